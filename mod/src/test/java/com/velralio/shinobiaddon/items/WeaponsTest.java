/*
 * Tests the add-on's weapons by swinging or using them on a live world and counting what they
 * leave behind. Each test snapshots the world's entities first, so spawned only counts entities
 * that appeared during the test. Afterwards, everything new except players is killed. Melee tests
 * log in a second player two blocks in front, facing back, and compare its health to exact sums of
 * damage. Ranged and summoning tests count spawned entities across repeated uses and cooldowns.
 */
package com.velralio.shinobiaddon.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.entity.flute.EntityDoki;
import com.velralio.shinobiaddon.entity.flute.EntityFluteNotes;
import com.velralio.shinobiaddon.items.weapons.ItemFlute;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.util.DamageSource;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumHand;
import net.narutomod.item.ItemBlackReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WeaponsTest extends HostTest {

    /**
     * Entities present before the test. Both spawned and the cleanup skip anything in this list.
     */
    private final List<Entity> before = new ArrayList<>();

    @Before
    public void rememberTheWorld() {
        before.addAll(player.field_70170_p.field_72996_f);
    }

    @After
    public void clearWhatTheWeaponsLeft() {
        for (Entity e : player.field_70170_p.field_72996_f) {
            if (!before.contains(e) && !(e instanceof EntityPlayer)) {
                e.func_70106_y();
            }
        }
    }

    /**
     * Counts entities of the given type that appeared since the snapshot, so pre-existing ones are
     * ignored.
     */
    private int spawned(Class<? extends Entity> type) {
        int n = 0;
        for (Entity e : player.field_70170_p.field_72996_f) {
            n += type.isInstance(e) && !before.contains(e) ? 1 : 0;
        }
        return n;
    }

    /** A player with 100 health two blocks in front of the test player, facing it. */
    private EntityPlayerMP targetWith100Health() {
        EntityPlayerMP target = server.func_184103_al().login("Target", false, p -> { });
        // The max value is raised to 100 before health is set to 100.
        target.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(100.0D);
        target.func_70606_j(100.0F);
        target.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v + 2.0D, 180.0F, 0.0F);
        return target;
    }

    private void hold(Item item) {
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(item));
    }

    @Test
    public void madarasShakujoHitsHardAndPinsItsTarget() {
        EntityPlayerMP target = targetWith100Health();
        hold(ShinobiAddonItems.MADARA_SHAKUJO);
        tick(1);

        mc.leftClick();

        // One swing must take exactly 30 off the 100, and the target must carry the extra effect
        // asserted below.
        assertEquals(100.0F - 30.0F, target.func_110143_aJ(), 0.01F);
        assertNotNull(target.func_70660_b(MobEffects.field_76421_d));
    }

    @Test
    public void aManifestedDrillAddsItsPiercingHitToTheSwordHit() {
        EntityPlayerMP target = targetWith100Health();
        hold(ShinobiAddonItems.SUSANOO_DRILL);
        // A new tag with susanoo_manifested set to true replaces any existing tag on the held
        // drill. The hit must then be 16 plus the extra 12.
        player.func_184614_ca().func_77982_d(new NBTTagCompound());
        player.func_184614_ca().func_77978_p().func_74757_a("susanoo_manifested", true);
        tick(1);

        mc.leftClick();

        assertEquals(100.0F - 16.0F - 12.0F, target.func_110143_aJ(), 0.01F);
    }

    @Test
    public void sevenHeavensHitsCountOnceTheTargetIsWalkedUpTo() throws Exception {
        EntityPlayerMP target = server.func_184103_al().login("Target", false, p -> { });
        target.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v + 5.0D, 180.0F, 0.0F);
        hold(ShinobiAddonItems.SEVEN_HEAVENS);
        // At five blocks, leftClick returns false and nothing is hit.
        assertFalse(mc.leftClick());

        // Holding this key binding for 12 ticks brings the player close enough for the next click
        // to land.
        mc.pressKey(mc.field_71474_y.field_74351_w, 12);
        tick(1);
        assertTrue(mc.leftClick());
        assertTrue(target.func_110143_aJ() < 20.0F);
        // A hit that lands must count once, as battleExperience 1 on the weapon's tag.
        assertEquals(1, player.func_184614_ca().func_77978_p().func_74762_e("battleExperience"));
    }

    @Test
    public void aShakujoFiresABlackReceiverAndRestsTwoSeconds() {
        hold(ShinobiAddonItems.OBITO_SHAKUJO);

        mc.rightClick(5);
        // Two uses in a row fire only one Black Receiver. After 40 ticks, two seconds, a third use
        // fires again.
        mc.rightClick(5);

        assertEquals(1, spawned(ItemBlackReceiver.EntityArrowCustom.class));
        tick(40);
        mc.rightClick(5);
        assertEquals(2, spawned(ItemBlackReceiver.EntityArrowCustom.class));
    }

    @Test
    public void theFlutePlaysItsMelodyThenRestsHalfAMinute() {
        hold(ShinobiAddonItems.FLUTE);

        mc.rightClick(1);
        // A second use right away plays nothing more, since the item is on cooldown. The cooldown
        // must still be running until the 600 ticks, half a minute, have passed.
        mc.rightClick(1);

        assertEquals(1, spawned(EntityFluteNotes.class));
        assertTrue(player.func_184811_cZ().func_185141_a(ShinobiAddonItems.FLUTE));
        tick(600);
        assertFalse(player.func_184811_cZ().func_185141_a(ShinobiAddonItems.FLUTE));
    }

    @Test
    public void theFlutesDokiHitWhoeverHurtTheirSummoner() {
        ItemStack flute = new ItemStack(ShinobiAddonItems.FLUTE);
        // Enables DOKI_SUMMON on a fresh flute and advances the selection once. One use then
        // summons exactly 3 Doki.
        ShinobiAddonItems.FLUTE.enableJutsu(flute, ItemFlute.DOKI_SUMMON, true);
        ShinobiAddonItems.FLUTE.setNextJutsu(flute);
        player.func_184611_a(EnumHand.MAIN_HAND, flute);
        mc.rightClick(1);
        assertEquals(3, spawned(EntityDoki.class));

        EntityPlayerMP attacker = server.func_184103_al().login("Attacker", false, p -> { });
        // The attacker is moved to one block along +x of each Doki in turn, so it ends beside the
        // last one found.
        for (Entity e : player.field_70170_p.field_72996_f) {
            if (e instanceof EntityDoki) {
                attacker.func_70012_b(e.field_70165_t + 1.0D, e.field_70163_u, e.field_70161_v, 0.0F, 0.0F);
            }
        }
        // A single point of damage credited to the attacker must be enough for the Doki to strike
        // it down to 10 health or less within five ticks.
        player.func_70097_a(DamageSource.func_76365_a(attacker), 1.0F);
        tick(5);

        assertTrue(attacker.func_110143_aJ() <= 10.0F);
    }
}
