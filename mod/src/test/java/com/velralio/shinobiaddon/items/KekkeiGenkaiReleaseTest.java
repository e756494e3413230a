/*
 * Exercises the add-on's kekkei genkai release items end to end on a live world. Some releases
 * only answer to the right pair of nature items carried in slots 5 and 6, others to the right
 * tailed beast. Others cast injected jutsu, which castInjected first enables on a fresh stack and
 * then selects with the switch-jutsu key. Outcomes are read from the action bar, chat, spawned
 * entities and block states. Each test starts with 2000 extra chakra and a snapshot of the world's
 * entities. Afterwards, everything spawned since then except players is killed, so jutsu entities
 * do not leak between tests.
 */
package com.velralio.shinobiaddon.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.entity.barrier.EntityBarrierPost;
import com.velralio.shinobiaddon.entity.barrier.EntityRedYangPost;
import com.velralio.shinobiaddon.entity.fire.EntityFireDragon;
import com.velralio.shinobiaddon.entity.npc.EntityGeninNinja;
import com.velralio.shinobiaddon.entity.steel.EntitySteelShieldDome;
import com.velralio.shinobiaddon.entity.typhoon.EntityWindColumn;
import com.velralio.shinobiaddon.entity.water.EntityGreatWaterfall;
import com.velralio.shinobiaddon.items.KGs.ItemBarrierRelease;
import com.velralio.shinobiaddon.items.KGs.ItemBlackLightningRelease;
import com.velralio.shinobiaddon.items.KGs.ItemDarkRelease;
import com.velralio.shinobiaddon.items.KGs.ItemSteelRelease;
import com.velralio.shinobiaddon.items.KGs.ItemTyphoonRelease;
import com.velralio.shinobiaddon.jutsu.ShinobiAddonInjectedJutsu;
import com.velralio.shinobiaddon.jutsu.sagemode.AxolotlSageModeJutsu;
import com.velralio.shinobiaddon.jutsu.sagemode.SlugSageModeJutsu;
import com.velralio.shinobiaddon.jutsu.typhoon.ThunderheadFormationJutsu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityXPOrb;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.GameType;
import net.narutomod.Chakra;
import net.narutomod.entity.EntityBijuManager;
import net.narutomod.entity.EntityEightTails;
import net.narutomod.entity.EntitySixTails;
import net.narutomod.entity.EntityTwoTails;
import net.narutomod.item.ItemDoton;
import net.narutomod.item.ItemFuton;
import net.narutomod.item.ItemInton;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKaton;
import net.narutomod.item.ItemRaiton;
import net.narutomod.item.ItemSuiton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KekkeiGenkaiReleaseTest extends HostTest {

    /**
     * Entities that existed before the test. The cleanup kills only entities missing from this
     * list that are not players, so the test player and any logged-in helpers survive.
     */
    private final List<Entity> before = new ArrayList<>();

    @Before
    public void plentyOfChakra() {
        before.addAll(player.field_70170_p.field_72996_f);
        // A negative amount passed to consume raises the chakra pool, so jutsu costs do not cause
        // refusals.
        Chakra.pathway(player).consume(-2000.0D, true);
    }

    @After
    public void clearWhatTheJutsuLeft() {
        for (Entity e : player.field_70170_p.field_72996_f) {
            if (!before.contains(e) && !(e instanceof EntityPlayer)) {
                e.func_70106_y();
            }
        }
    }

    /**
     * The action bar is cleared right before the click. That way callers' actionBar.get(0) and
     * isEmpty checks see only the messages from this one use. A new stack is made each call, so no
     * state carries over from earlier stacks.
     */
    private void use(Item release) {
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(release));
        actionBar.clear();
        mc.rightClick(1);
    }

    @Test
    public void steelReleaseAnswersOnlyToEarthAndFire() {
        player.field_71071_by.field_70462_a.set(5, new ItemStack(ItemDoton.block));
        use(ShinobiAddonItems.STEEL_RELEASE);
        // With only Doton carried, the steel release must say nothing at all, not even a refusal.
        // Adding Katon in slot 6 below makes the same use activate it.
        assertTrue(actionBar.isEmpty());

        player.field_71071_by.field_70462_a.set(6, new ItemStack(ItemKaton.block));
        use(ShinobiAddonItems.STEEL_RELEASE);
        assertEquals("\u26ca Steel Armor activated", actionBar.get(0));
    }

    @Test
    public void swiftReleaseAnswersOnlyToWindAndLightning() {
        player.field_71071_by.field_70462_a.set(5, new ItemStack(ItemRaiton.block));
        use(ShinobiAddonItems.SWIFT_RELEASE);
        // Raiton alone gives no message; Futon is added next, and the pair activates the release.
        assertTrue(actionBar.isEmpty());

        player.field_71071_by.field_70462_a.set(6, new ItemStack(ItemFuton.block));
        use(ShinobiAddonItems.SWIFT_RELEASE);
        assertEquals("\u26a1 Shadowless Flight activated!", actionBar.get(0));
    }

    @Test
    public void tailedBeastReleasesAreRefusedToAPlayerWithoutThatBeast() {
        // No biju manager names the player here, so each of the three releases must report the
        // beast it needs. Because use clears the bar, get(0) is that release's own refusal.
        use(ShinobiAddonItems.ACID_RELEASE);
        assertEquals("Requires Six-Tails (Saiken) as your Tailed Beast", actionBar.get(0));
        use(ShinobiAddonItems.BLUE_FLAMES_RELEASE);
        assertEquals("Requires Two-Tails (Matatabi) as your Tailed Beast", actionBar.get(0));
        use(ShinobiAddonItems.INK_RELEASE);
        assertEquals("Requires Eight-Tails (Gy\u016bki) as your Tailed Beast", actionBar.get(0));
    }

    @Test
    public void eachTailedBeastReleaseAnswersToItsJinchuriki() {
        // releases[i] is paired with beasts[i] by index. The player is made jinchuriki of each
        // beast in turn, and earlier bindings are left in place. Success is checked only by the
        // absence of any line starting with "Requires", with the whole bar given as the failure
        // message.
        Item[] releases = {ShinobiAddonItems.BLUE_FLAMES_RELEASE, ShinobiAddonItems.ACID_RELEASE, ShinobiAddonItems.INK_RELEASE};
        EntityBijuManager<?>[] beasts = {EntityTwoTails.getBijuManager(), EntitySixTails.getBijuManager(), EntityEightTails.getBijuManager()};
        for (int i = 0; i < releases.length; i++) {
            beasts[i].setJinchurikiPlayer(player);
            use(releases[i]);
            assertTrue(actionBar.toString(), actionBar.stream().noneMatch(line -> line.startsWith("Requires")));
        }
    }

    @Test
    public void blueFlameBallBurnsAGeninThreeBlocksInFront() {
        EntityTwoTails.getBijuManager().setJinchurikiPlayer(player);
        EntityGeninNinja genin = new EntityGeninNinja(player.field_70170_p);
        Vec3d look = player.func_70040_Z();
        // The genin stands three blocks along the horizontal part of the look vector, at the
        // player's feet height; look's y part is ignored.
        genin.func_70107_b(player.field_70165_t + look.field_72450_a * 3, player.field_70163_u, player.field_70161_v + look.field_72449_c * 3);
        player.field_70170_p.func_72838_d(genin);
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.BLUE_FLAMES_RELEASE));
        // The ball is fired by the long hold, and five more ticks give it time to reach the genin
        // three blocks away.
        mc.rightClick(40);
        tick(5);
        assertTrue(genin.func_110143_aJ() < genin.func_110138_aP());
    }

    /** The contract is held past its cooldown and charged, with chakra to spare. */
    private void enterSageMode(Item contract) {
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(contract));
        tick(300);
        Chakra.pathway(player).consume(-20000.0D, true);
        mc.rightClick(2100);
    }

    @Test
    public void slugSageModeLastsWhileItsNatureEnergyIsDrained() {
        enterSageMode(ShinobiAddonItems.SLUG_SENJUTSU);
        assertEquals("Slug Sage Mode Activated!", actionBar.get(actionBar.size() - 1));
        // Still checked 100 ticks after activation, so the mode must survive the drain over that
        // time rather than end at once.
        tick(100);
        assertTrue(SlugSageModeJutsu.isInSageMode(player));
    }

    @Test
    public void axolotlSageModeRunningOutLeavesTheSaturationOfACookie() {
        enterSageMode(ShinobiAddonItems.AXOLOTL_SENJUTSU);
        assertTrue(AxolotlSageModeJutsu.isInSageMode(player));
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.SUGAR_COOKIES));
        // The cookie is eaten while in Axolotl sage mode. The effect asserted at the end must be
        // the one it left, and it must outlive the mode ending.
        mc.rightClick(32);

        // Consumes the whole current amount, leaving zero chakra. One tick then lets the mode
        // notice and end.
        Chakra.pathway(player).consume(Chakra.pathway(player).getAmount());
        tick(1);

        assertFalse(AxolotlSageModeJutsu.isInSageMode(player));
        assertTrue(player.func_70644_a(MobEffects.field_76443_y));
    }

    /** Learns the add-on's jutsu on a new release stack, holds it, picks it with the switch key and casts it. */
    private void castInjected(Item release, ItemJutsu.JutsuEnum jutsu) throws Exception {
        ItemStack stack = new ItemStack(release);
        ((ItemJutsu.Base) release).enableJutsu(stack, jutsu, true);
        player.func_184611_a(EnumHand.MAIN_HAND, stack);
        // Walks all key bindings, but only the one described as key.narutomod.switchjutsu enters
        // the inner loop. That loop presses it until the stack now in the main hand shows the
        // wanted jutsu. It stops after at most 10 presses, and the cast then goes ahead with
        // whatever is selected.
        for (KeyBinding key : mc.field_71474_y.field_74324_K) {
            for (int i = 0; i < 10 && key.func_151464_g().equals("key.narutomod.switchjutsu")
                    && ((ItemJutsu.Base) release).getCurrentJutsu(player.func_184614_ca()) != jutsu; i++) {
                mc.pressKey(key, 1);
            }
        }
        mc.rightClick(40);
    }

    @Test
    public void waterfallAndFireDragonAreCastStandingOnTheGround() throws Exception {
        // Both casts happen back to back, each on its own new stack, and both resulting entities
        // are looked for afterwards.
        castInjected(ItemSuiton.block, ShinobiAddonInjectedJutsu.GREAT_WATERFALL);
        castInjected(ItemKaton.block, ShinobiAddonInjectedJutsu.FIRE_DRAGON_BULLET);

        assertTrue(player.field_70170_p.field_72996_f.stream().anyMatch(e -> e instanceof EntityGreatWaterfall));
        assertTrue(player.field_70170_p.field_72996_f.stream().anyMatch(e -> e instanceof EntityFireDragon.EC));
    }

    @Test
    public void divingStalkingOrbBurstsOnTheGroundBesideAGenin() throws Exception {
        // in creative the sneaking cast that sends the orb diving is not held back by a cooldown
        player.func_71033_a(GameType.CREATIVE);
        castInjected(ShinobiAddonItems.BLACK_LIGHTNING_RELEASE, ItemBlackLightningRelease.BL_STALKING_ORBS);
        // Sneaking is held only around this second click, which sends the orb diving, and is
        // released straight after.
        mc.setSneaking(true);
        mc.rightClick(1);
        mc.setSneaking(false);
        EntityGeninNinja genin = new EntityGeninNinja(player.field_70170_p);
        // The genin is placed two blocks along +x after the orb has been sent. The 100 ticks give
        // the orb time to burst near it.
        genin.func_70107_b(player.field_70165_t + 2.0D, player.field_70163_u, player.field_70161_v);
        player.field_70170_p.func_72838_d(genin);
        tick(100);
        assertTrue(genin.func_110143_aJ() < genin.func_110138_aP());
    }

    @Test
    public void steelDomeLeavesTheGrassBesideItsCaster() throws Exception {
        player.field_71071_by.field_70462_a.set(5, new ItemStack(ItemDoton.block));
        player.field_71071_by.field_70462_a.set(6, new ItemStack(ItemKaton.block));
        BlockPos feet = new BlockPos(player);
        // Grass is laid at x offsets 2 through 15 on the feet level. The dome must exist right
        // after the cast and be gone after 620 ticks, and every one of those blocks must still be
        // grass.
        for (int x = 2; x <= 15; x++) {
            player.field_70170_p.func_175656_a(feet.func_177982_a(x, 0, 0), Blocks.field_150349_c.func_176223_P());
        }
        castInjected(ShinobiAddonItems.STEEL_RELEASE, ItemSteelRelease.DOME_STEEL_SHIELD_CUSTOM);
        assertTrue(player.field_70170_p.field_72996_f.stream().anyMatch(e -> e instanceof EntitySteelShieldDome));
        tick(620);
        assertTrue(player.field_70170_p.field_72996_f.stream().noneMatch(e -> e instanceof EntitySteelShieldDome));
        for (int x = 2; x <= 15; x++) {
            assertEquals(Blocks.field_150349_c, player.field_70170_p.func_180495_p(feet.func_177982_a(x, 0, 0)).func_177230_c());
        }
    }

    @Test
    public void windColumnDoesNotPullItsRespawnedCasterBack() throws Exception {
        String name = player.func_70005_c_();
        player.field_71071_by.field_70462_a.set(5, new ItemStack(ItemFuton.block));
        player.field_71071_by.field_70462_a.set(6, new ItemStack(ItemSuiton.block));
        // The caster is moved 30 blocks along x before casting. A pull back toward the column
        // after respawn would show as a gap between the final x and the spawn x.
        player.func_70634_a(player.field_70165_t + 30.0D, player.field_70163_u, player.field_70161_v);
        Chakra.pathway(player).consume(-20000.0D, true);
        castInjected(ShinobiAddonItems.TYPHOON_RELEASE, ItemTyphoonRelease.EXTREME_WINDS);
        assertTrue(player.field_70170_p.field_72996_f.stream().anyMatch(e -> e instanceof EntityWindColumn));
        // The 100 points of damage kill the player. The 25 ticks let the death screen open, so its
        // Respawn button can be clicked.
        player.func_70097_a(DamageSource.field_76377_j, 100.0F);
        tick(25);

        assertTrue(mc.clickButton("Respawn"));
        tick(1);
        // Respawning puts a new player entity on the server, so the field is looked up again by
        // the saved name. The old reference would still point at the dead entity.
        player = server.func_184103_al().func_152612_a(name);
        double spawnX = player.field_70170_p.func_175694_M().func_177958_n();
        tick(20);
        // Twenty ticks after respawning, the player must still be within one block of the spawn x.
        assertEquals(spawnX, player.field_70165_t, 1.0D);
    }

    /** The player lets go of a barrier release held for a second, with the given formation picked. */
    private static void formBarrier(EntityPlayerMP caster, ItemJutsu.JutsuEnum formation) {
        ItemBarrierRelease release = ShinobiAddonItems.BARRIER_RELEASE;
        ItemStack stack = new ItemStack(release);
        while (release.getCurrentJutsu(stack) != formation) release.setNextJutsu(stack);
        caster.func_71033_a(GameType.CREATIVE);
        Chakra.pathway(caster).consume(-2000.0D, true);
        // The release's handler is called directly with the caster passed in. This lets players
        // logged in on the server without a client take part in the formation.
        release.func_77615_a(stack, caster.field_70170_p, caster, release.func_77626_a(stack) - 20);
    }

    private int livePosts(Class<? extends Entity> type) {
        // Counts live entities of the type across the whole world list, not only ones spawned in
        // this test.
        return (int) player.field_70170_p.field_72996_f.stream().filter(e -> type.isInstance(e) && !e.field_70128_L).count();
    }

    @Test
    public void aSecondRedYangFormationTakesDownTheLeadersFirst() {
        // Four members: the test player plus three players logged in with a no-op callback. Two
        // full rounds each form Four Red Yang. The second round must replace the first set, so
        // exactly 4 posts remain instead of 8.
        EntityPlayerMP[] members = {player, server.func_184103_al().login("RedYangB", false, p -> { }),
                server.func_184103_al().login("RedYangC", false, p -> { }), server.func_184103_al().login("RedYangD", false, p -> { })};
        for (int round = 0; round < 2; round++) {
            for (EntityPlayerMP member : members) formBarrier(member, ItemBarrierRelease.FOUR_RED_YANG);
        }
        assertEquals(4, livePosts(EntityRedYangPost.class));
    }

    @Test
    public void violetFlamesLeaveNoPostsWhenAMemberLeftBeforeTheFourthJoined() {
        EntityPlayerMP second = server.func_184103_al().login("VioletB", false, p -> { });
        EntityPlayerMP third = server.func_184103_al().login("VioletC", false, p -> { });
        EntityPlayerMP fourth = server.func_184103_al().login("VioletD", false, p -> { });
        formBarrier(player, ItemBarrierRelease.FOUR_VIOLET_FLAMES);
        formBarrier(second, ItemBarrierRelease.FOUR_VIOLET_FLAMES);
        formBarrier(third, ItemBarrierRelease.FOUR_VIOLET_FLAMES);
        // The third member is removed from the world before the fourth forms. The formation must
        // then leave no barrier posts standing.
        third.field_70170_p.func_72900_e(third);
        formBarrier(fourth, ItemBarrierRelease.FOUR_VIOLET_FLAMES);
        assertEquals(0, livePosts(EntityBarrierPost.class));
    }

    @Test
    public void inhalingMawLeavesAnExperienceOrbInFrontAlone() {
        player.field_71071_by.field_70462_a.set(5, new ItemStack(ItemInton.block));
        Vec3d look = player.func_70040_Z();
        // The orb, worth 5, sits two blocks along the horizontal look direction and one block
        // above the feet.
        EntityXPOrb orb = new EntityXPOrb(player.field_70170_p, player.field_70165_t + look.field_72450_a * 2,
                player.field_70163_u + 1, player.field_70161_v + look.field_72449_c * 2, 5);
        player.field_70170_p.func_72838_d(orb);
        use(ShinobiAddonItems.DARK_RELEASE);
        // A cooldown on Inhaling Maw shows the jutsu really was cast, yet the orb in front must
        // not have been killed by it.
        assertTrue(ShinobiAddonItems.DARK_RELEASE.getJutsuCooldown(player.func_184614_ca(), ItemDarkRelease.INHALING_MAW) > 0);
        assertFalse(orb.field_70128_L);
    }

    @Test
    public void typhoonReleaseCarriedInClearWeatherTellsOfTheStormItRaises() throws Exception {
        player.field_71071_by.field_70462_a.set(5, new ItemStack(ItemFuton.block));
        player.field_71071_by.field_70462_a.set(6, new ItemStack(ItemSuiton.block));
        castInjected(ShinobiAddonItems.TYPHOON_RELEASE, ItemTyphoonRelease.THUNDERHEAD_FORMATION);
        tick(2);
        // The weather is stopped before the assertion, so a failing check still leaves the world's
        // weather reset.
        ThunderheadFormationJutsu.stopWeather(player.field_70170_p);
        assertTrue(chat.toString(), chat.contains("Storm Energy Detected! Typhoon Release techniques empowered!"));
    }
}
