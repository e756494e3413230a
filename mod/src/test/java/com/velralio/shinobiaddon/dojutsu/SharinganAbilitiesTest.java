/*
 * Exercises each dojutsu ability key against live server state. Each test equips an eye, usually
 * awakening it with a pattern through awakenedSharingan, and calls veteran() before casting. It
 * then presses a key and checks the action bar or chat message along with the effect on the
 * opponent, the world or the player's chakra. Several tests overwrite static MSAbilityConfig
 * fields or place a stone block. Each of them restores that state in a finally block, because
 * every test in the run shares it. The opponent stands four blocks ahead along z, which the
 * Amenotejikara swap confirms.
 */
package com.velralio.shinobiaddon.dojutsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.entity.dojutsu.EntityMirageCrow;
import com.velralio.shinobiaddon.handler.dojutsuabilites.GenjutsuBreakoutHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.CoercionSharinganAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.ItachiTsukuyomi;
import com.velralio.shinobiaddon.potion.PotionDynamicAmaterasu;

import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.narutomod.Chakra;
import net.narutomod.potion.PotionFlight;

import org.junit.Test;

public class SharinganAbilitiesTest extends EyeTestBase {

    /**
     * Equips a new basic eye, resets it to awakened, optionally unlocks the named pattern, then
     * toggles it open. A null pattern leaves only the base Sharingan. No form step is taken, so
     * each test moves up through the forms itself when it needs to.
     */
    private void awakenedSharingan(String pattern) throws Exception {
        wear(ItemDynamicSharingan.createBasicSharingan(player));
        command("/dojutsu reset " + player.func_70005_c_());
        if (pattern != null) command("/dojutsu unlock " + player.func_70005_c_() + " " + pattern);
        press("sharingan_toggle");
    }

    @Test
    public void baseSharinganCastsCoercionOnTheOneInSight() throws Exception {
        EntityPlayerMP opponent = opponent(4.0D);
        wear(ItemDynamicSharingan.createBasicSharingan(player));
        command("/dojutsu reset " + player.func_70005_c_());
        press("ability1");
        assertEquals("Activate your Sharingan first!", lastActionBar());

        // Opening the eye alone is not enough. The next refusal is about chakra, which veteran()
        // below supplies.
        press("sharingan_toggle");
        press("ability1");
        assertEquals("Not enough chakra! Need 300", lastActionBar());

        veteran();
        double before = Chakra.pathway(player).getAmount();
        press("ability1");
        assertEquals("Coercion Sharingan! (3-Tomoe)", lastActionBar());
        // The cost is checked only as a lower bound: more than 250 must be spent, against the 300
        // quoted in the refusal.
        assertTrue(Chakra.pathway(player).getAmount() < before - 250.0D);
        assertTrue(CoercionSharinganAbility.isAffectedByCoercion(opponent));
        assertTrue(GenjutsuBreakoutHandler.hasActiveChallenge(opponent));

        press("ability1");
        // The remaining cooldown time varies, so only the message prefix is compared.
        assertTrue(lastActionBar().startsWith("Coercion Sharingan on cooldown: "));
        press("ability2");
        assertEquals("Awaken your Mangekyo to use more abilities.", lastActionBar());
    }

    @Test
    public void coercionOnAnEyeImmuneToItSpendsNothing() throws Exception {
        EntityPlayerMP opponent = opponent(4.0D);
        // The target wears an Eternal Mangekyo built directly on the item, so no command affects
        // the opponent's eye.
        ItemStack eternal = ItemDynamicSharingan.createForPlayer(opponent, 3, "itachi");
        ItemDynamicSharingan.awakenEternalMangekyo(eternal);
        opponent.func_184201_a(EntityEquipmentSlot.HEAD, eternal);
        awakenedSharingan("madara");
        veteran();
        float resistance = MSAbilityConfig.coercion_resistanceEMS;
        // The EMS resistance is a static shared by all tests, so its old value is saved and always
        // put back in finally.
        MSAbilityConfig.coercion_resistanceEMS = 0.0F;
        try {
            press("ability2");
            // A full chakra bar after the cast shows that a resisted coercion is turned away
            // before any cost is taken.
            assertEquals(Chakra.pathway(player).getMax(), Chakra.pathway(player).getAmount(), 0.01D);
            assertEquals("Target's dojutsu resisted your genjutsu!", lastActionBar());
            assertFalse(GenjutsuBreakoutHandler.hasActiveChallenge(opponent));
        } finally {
            MSAbilityConfig.coercion_resistanceEMS = resistance;
        }
    }

    @Test
    public void mangekyoKeysCastThePatternsAbilities() throws Exception {
        EntityPlayerMP opponent = opponent(4.0D);
        awakenedSharingan("itachi");
        veteran();
        press("ability1");
        assertEquals("Tsukuyomi!", lastActionBar());
        assertTrue(ItachiTsukuyomi.isTrappedInTsukuyomi(opponent));

        // Holding the second key for 30 ticks channels Amaterasu. The engulf message must be in
        // the history, and the release message must be the last one.
        mc.pressKey(key("key.dynamicdojutsu.ability2"), 30);
        tick(2);
        assertTrue(actionBar.contains("Amaterasu engulfs Opponent!"));
        assertEquals("Amaterasu released", lastActionBar());
        assertTrue(opponent.func_70644_a(PotionDynamicAmaterasu.INSTANCE));

        // For this pattern the third key is a forbidden-technique slot that isn't learned yet, and
        // the fourth key has nothing assigned.
        press("ability3");
        assertEquals("You haven't learned a forbidden eye technique yet.", lastActionBar());
        press("ability4");
        assertEquals("No ability assigned to this key.", lastActionBar());
    }

    @Test
    public void tsukuyomiNeedsTheTargetInSightPastAWall() throws Exception {
        EntityPlayerMP opponent = opponent(4.0D);
        // The offset (0, 1, 2) from the player's block puts stone two blocks forward at head
        // height, squarely between the player and the opponent four blocks away.
        BlockPos wall = new BlockPos(player).func_177982_a(0, 1, 2);
        player.field_70170_p.func_175656_a(wall, Blocks.field_150348_b.func_176223_P());
        try {
            awakenedSharingan("itachi");
            veteran();
            press("ability1");
            assertEquals("Tsukuyomi requires direct eye contact!", lastActionBar());
            assertFalse(ItachiTsukuyomi.isTrappedInTsukuyomi(opponent));
        } finally {
            player.field_70170_p.func_175698_g(wall);
        }
    }

    @Test
    public void theOtherEyeContactJutsuNeedTheTargetInSightPastAWall() throws Exception {
        opponent(4.0D);
        BlockPos wall = new BlockPos(player).func_177982_a(0, 1, 2);
        player.field_70170_p.func_175656_a(wall, Blocks.field_150348_b.func_176223_P());
        // Each row holds a pattern, the key to press and the expected refusal. The pattern and key
        // also serve as the assertion message, so a failure shows which row broke.
        String[][] casts = {{"naka", "ability1", "Kuroyume requires direct eye contact!"},
            {"naori", "ability1", "Izanami requires direct eye contact!"},
            {"baru", "ability2", "Transcribe Izanagi requires eye contact with another player!"},
            {"naori", "ability2", "Transcribe Izanami requires eye contact with another player!"}};
        try {
            for (String[] cast : casts) {
                // Every row wears a new basic eye through awakenedSharingan, so one row's eye
                // state doesn't carry into the next.
                awakenedSharingan(cast[0]);
                veteran();
                press(cast[1]);
                assertEquals(cast[0] + " " + cast[1], cast[2], lastActionBar());
            }
        } finally {
            player.field_70170_p.func_175698_g(wall);
        }
    }

    @Test
    public void theClientShowsTheMirageCrowsAsLongAsTheServerKeepsThem() throws Exception {
        awakenedSharingan("rai");
        veteran();
        int duration = MSAbilityConfig.mirageCrow_duration;
        // The crow duration is set to 320 ticks and the loop runs 330. That leaves ten ticks past
        // expiry, by which point the server world must hold no crows at all.
        MSAbilityConfig.mirageCrow_duration = 320;
        try {
            press("ability2");
            // This ability announces itself in chat, not on the action bar.
            assertEquals("Demonic Illusion: Mirage Crow!", chat.get(chat.size() - 1));
            for (int t = 0; t < 330; t++) {
                tick(1);
                // Each tick, the crow count in the server world must equal the count in the client
                // world, so the client never shows crows the server has dropped or misses ones it
                // still has.
                assertEquals(player.field_70170_p.func_175644_a(EntityMirageCrow.EntityCustom.class, e -> true).size(),
                        mc.field_71441_e.func_175644_a(EntityMirageCrow.EntityCustom.class, e -> true).size());
            }
            assertTrue(player.field_70170_p.func_175644_a(EntityMirageCrow.EntityCustom.class, e -> true).isEmpty());
        } finally {
            MSAbilityConfig.mirageCrow_duration = duration;
        }
    }

    @Test
    public void jikanModoshiDoesNotRewindIntoAnotherDimension() throws Exception {
        awakenedSharingan("izuna");
        veteran();
        // The player spends 400 ticks in the ice dimension and comes back before rewinding, so any
        // rewind point from that stay lies in another dimension.
        command("/dimtp ice");
        tick(400);
        command("/dimtp overworld");
        // Closes whatever screen the dimension change left open, so the key press reaches the
        // game.
        mc.closeScreen();
        press("ability1");
        assertEquals("Time rewind failed!", lastActionBar());
        // Dimension id 0 is the overworld, so the failed rewind left the player where they were.
        assertEquals(0, player.field_71093_bK);
    }

    @Test
    public void izanagiIsRefusedOnceTheEyeSwornToItIsGone() throws Exception {
        awakenedSharingan("itachi");
        // Granting the Mangekyo-opened advancement lets the Izanagi scroll be used. Right-clicking
        // it and choosing "Right Eye" swears that eye to the technique.
        command("/advancement grant " + player.func_70005_c_() + " only narutomod:mangekyosharinganopened");
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.IZANAGI_SCROLL));
        mc.rightClick(0);
        mc.clickButton("Right Eye");
        tick(1);
        veteran();
        press("ability3");
        assertEquals("Izanagi activated! Your right eye is at risk.", lastActionBar());

        // A 100-point hit must not kill the player. Surviving it, with right_eye_blinded set on
        // the worn eye, shows Izanagi spent the right eye in place of the player's life.
        player.func_70097_a(DamageSource.field_76377_j, 100.0F);
        assertTrue(player.func_110143_aJ() > 0.0F);
        assertTrue(head().func_77978_p().func_74767_n("right_eye_blinded"));

        press("ability3");
        assertEquals("Your right eye has already been sacrificed...", lastActionBar());
    }

    @Test
    public void kotoamatsukamiHypnotizesThePlayerInSight() throws Exception {
        EntityPlayerMP opponent = opponent(4.0D);
        awakenedSharingan("shisui");
        veteran();
        press("ability1");
        assertEquals("Kotoamatsukami: Celestial Hypnosis!", lastActionBar());
        assertTrue(heard.contains("*** KOTOAMATSUKAMI ***"));

        // Ten ticks give the hypnosis time to put all four checked effects and a chakra drain on
        // the opponent.
        tick(10);
        assertTrue(opponent.func_70644_a(MobEffects.field_76431_k) && opponent.func_70644_a(MobEffects.field_76421_d)
                && opponent.func_70644_a(MobEffects.field_76419_f) && opponent.func_70644_a(MobEffects.field_76437_t));
        assertTrue(Chakra.pathway(opponent).getAmount() < Chakra.pathway(opponent).getMax());
    }

    @Test
    public void kamuiLeavesASurvivalPlayerUnableToFly() throws Exception {
        awakenedSharingan("obito");
        veteran();
        // While the key is held for 10 ticks the player is flying. Two ticks after release, both
        // the flying flag and the permission to fly must be cleared for the survival player.
        mc.pressKey(key("key.dynamicdojutsu.ability1"), 10);
        assertTrue(player.field_71075_bZ.field_75100_b);
        tick(2);
        assertFalse(player.field_71075_bZ.field_75100_b);
        assertFalse(player.field_71075_bZ.field_75101_c);
    }

    @Test
    public void bishamontenEnsnaresThePlayersAround() throws Exception {
        opponent(4.0D);
        awakenedSharingan("fugaku");
        veteran();
        press("ability1");
        // The count in the chat line is asserted exactly as the ability prints it, with one
        // opponent in range.
        assertTrue(chat.contains("#1 enemies ensnared in the genjutsu."));
        assertTrue(heard.contains("You've been caught in Bishamonten!"));
    }

    @Test
    public void yachihokoAbsorbsTheChakraOfThePlayersAround() throws Exception {
        EntityPlayerMP opponent = opponent(4.0D);
        awakenedSharingan("nanashi");
        veteran();
        press("ability1");
        // The exact chat line, including the leading star and the absorbed amount, is matched. The
        // opponent's chakra must then be below 1.
        assertTrue(chat.contains("\u2726 Yachihoko! 1 player(s) | +30 chakra absorbed"));
        assertTrue(Chakra.pathway(opponent).getAmount() < 1.0D);
    }

    @Test
    public void shacklingStakesHurtANinjaOverTime() throws Exception {
        EntityLiving genin = summon(ShinobiAddonItems.CUSTOM_SPAWN_EGG_GENIN_NINJA, 4.0D);
        awakenedSharingan("fugaku");
        veteran();
        press("ability2");
        tick(25);
        // Expected health is maximum health minus exactly one damagePerTick (within 0.01), so one
        // tick of stake damage has landed within these 25 ticks.
        assertEquals(genin.func_110138_aP() - MSAbilityConfig.shacklingStakes_damagePerTick, genin.func_110143_aJ(), 0.01F);
    }

    @Test
    public void aBorrowedEyeCastsOnlyItsPrimary() throws Exception {
        // A second player logs in and runs the share command as themselves. The borrowed eye is
        // expected in the first slot of the main inventory.
        EntityPlayerMP lender = server.func_184103_al().login("Lender", true, p -> { });
        lender.func_184201_a(EntityEquipmentSlot.HEAD, ItemDynamicSharingan.createForPlayer(lender, 3, "itachi"));
        server.func_71187_D().func_71556_a(lender, "dojutsu share " + player.func_70005_c_());
        ItemStack borrowed = player.field_71071_by.field_70462_a.get(0);
        assertTrue(ItemDynamicSharingan.isBorrowed(borrowed));

        // A copy is worn and the inventory slot is emptied, so only the worn stack remains.
        wear(borrowed.func_77946_l());
        player.field_71071_by.field_70462_a.set(0, ItemStack.field_190927_a);
        // Two form steps reach the Mangekyo, so the refusal that follows comes from the eye being
        // borrowed and not from the form.
        press("sharingan_form_up");
        press("sharingan_form_up");
        press("ability2");
        assertEquals("Borrowed eyes can only use the primary ability (R key)!", lastActionBar());
    }

    @Test
    public void rinneganKeysPushAwayAndSwitchPaths() throws Exception {
        EntityPlayerMP opponent = opponent(3.0D);
        awakenedSharingan("itachi");
        // Unlocking the EMS comes before awakening the Rinnegan, and the path checks below rely on
        // it.
        command("/dojutsu unlock ems " + player.func_70005_c_());
        command("/dojutsu rinnegan awaken " + player.func_70005_c_());
        veteran();
        press("ability1");
        assertTrue(actionBar.contains("ALMIGHTY PUSH!"));
        tick(5);
        // After five ticks the opponent, who started three blocks ahead, must be more than four
        // blocks ahead along z.
        assertTrue(opponent.field_70161_v > player.field_70161_v + 4.0D);

        press("ability4");
        // The fourth key switches paths. The first switch lands on the Asura Path.
        assertEquals("Path: Asura Path", lastActionBar());
    }

    @Test
    public void tengaiShinseiGivesNoFlightWhenItsChakraIsShort() throws Exception {
        awakenedSharingan("itachi");
        command("/dojutsu unlock ems " + player.func_70005_c_());
        command("/dojutsu rinnegan awaken " + player.func_70005_c_());
        veteran();
        // Chakra is set to 1000 after veteran(). Holding sneak while pressing the third key picks
        // Tengai Shinsei, whose cost is higher than that.
        Chakra.pathway(player).set(1000.0D);
        mc.setSneaking(true);
        press("ability3");
        mc.setSneaking(false);
        assertEquals("Not enough chakra", lastActionBar());
        assertFalse(player.func_70644_a(PotionFlight.potion));
    }

    @Test
    public void rinneTomoeKeysSwapPlacesAndCycleItsJutsu() throws Exception {
        EntityPlayerMP opponent = opponent(4.0D);
        awakenedSharingan("itachi");
        command("/dojutsu unlock ems " + player.func_70005_c_());
        command("/dojutsu rinnetomoe awaken " + player.func_70005_c_());
        veteran();
        press("ability3");
        assertEquals("Amenotejikara! (Swapped with Opponent)", lastActionBar());
        // The player (z 0.5) and the opponent (z 4.5) have traded z positions.
        assertEquals(4.5D, player.field_70161_v, 0.01D);
        assertEquals(0.5D, opponent.field_70161_v, 0.01D);

        // The switchjutsu key cycles the Rinne-Tomoe jutsu. The form keys then step down to the
        // Eternal Mangekyo and back up.
        mc.pressKey(key("key.narutomod.switchjutsu"), 1);
        tick(1);
        assertEquals("Rinnegan Jutsu: Universal Pull (Hold)", lastActionBar());
        press("sharingan_form_down");
        assertEquals("Sharingan: Itachi Eternal Mangekyo", lastActionBar());
        press("sharingan_form_up");
        assertEquals("Sharingan: Rinne-Tomoe (Itachi)", lastActionBar());
    }
}
