/*
 * Checks how play earns ninja stat XP: hits by weapon kind, damage taken, sprinting, training
 * weights and scrolls, and how XP turns into levels, ranks, skill points and caps. Levels and
 * rank-ups are reached by setting XP just below a boundary with the ninjastat command and then
 * making one hit. Stat modifiers are checked on the refresh interval, on login and after respawn,
 * and the value read on the client must match the server. Tests that change config statics restore
 * them in finally blocks.
 */
package com.velralio.shinobiaddon.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.config.NinjaStatConfig;
import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.scrolls.ItemStatScroll;

import java.util.Arrays;

import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.passive.EntityBat;
import net.minecraft.init.Items;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraftforge.fml.common.FMLCommonHandler;

import org.junit.Test;

/** Ninja stat XP as play earns it: hits, damage taken, levels, ranks, skill points, caps, stat modifiers. */
public class NinjaStatXpTest extends HostTest {

    /**
     * Spawns a bat at a fixed spot ahead of the player, puts the given stack in the main hand,
     * requires the left click to report a hit, then removes the bat so each call starts without
     * one.
     */
    private void hitWith(ItemStack held) {
        EntityBat target = new EntityBat(player.field_70170_p);
        target.func_70012_b(0.5D, 65.0D, 2.5D, 0.0F, 0.0F);
        player.field_70170_p.func_72838_d(target);
        player.func_184611_a(EnumHand.MAIN_HAND, held);
        assertTrue(mc.leftClick());
        target.func_70106_y();
    }

    private AttributeModifier taijutsuDamage() {
        return player.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111127_a(NinjaStatTracker.UUID_TAIJUTSU_DMG);
    }

    @Test
    public void barehandedHitsTrainTaijutsuAndBladesTrainKenjutsu() {
        hitWith(ItemStack.field_190927_a);
        // A bare-handed hit pays 2 Taijutsu XP and a battle-axe hit pays 2 Kenjutsu XP.
        assertEquals(2.0D, NinjaStatTracker.getTaijutsuXp(player), 1e-9);

        hitWith(new ItemStack(ShinobiAddonItems.BATTLE_AXE));
        assertEquals(2.0D, NinjaStatTracker.getKenjutsuXp(player), 1e-9);

        hitWith(new ItemStack(ShinobiAddonItems.SUSANOO_KATANAS));
        hitWith(new ItemStack(Items.field_151045_i));
        // Hits with the Susanoo katanas and with the vanilla item add nothing to either stat, so
        // both totals stay at 2.
        assertEquals(2.0D, NinjaStatTracker.getTaijutsuXp(player), 1e-9);
        assertEquals(2.0D, NinjaStatTracker.getKenjutsuXp(player), 1e-9);
    }

    @Test
    public void damageTakenTrainsStrengthUpToTwentyDamageAHit() {
        // Maximum and current health are raised to 100 so the 40-damage hit does not kill the
        // player.
        player.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(100.0D);
        player.func_70606_j(100.0F);

        player.func_70097_a(DamageSource.field_76377_j, 4.0F);
        // Damage pays Strength XP at 0.75 per point: 4 damage gives 3.
        assertEquals(3.0D, NinjaStatTracker.getStrengthXp(player), 1e-9);

        tick(20);
        player.func_70097_a(DamageSource.field_76377_j, 40.0F);
        // The 40-damage hit counts as only 20, giving 15 more, so the total is 3 + 15 = 18.
        assertEquals(18.0D, NinjaStatTracker.getStrengthXp(player), 1e-9);
    }

    @Test
    public void crossingALevelRaisesRankAndPaysRankAndMilestonePoints() {
        String name = player.func_70005_c_();
        command("/ninjastat set taijutsu " + name + " 2499");
        actionBar.clear();
        chat.clear();

        // Starting from 2499, one 2 XP hit gives 2501, which passes level 10 and D-Rank in one
        // step.
        hitWith(ItemStack.field_190927_a);

        assertEquals(10, NinjaStatTracker.getTaijutsuLevel(player));
        assertEquals(1, NinjaStatTracker.getTaijutsuRank(player));
        assertTrue(actionBar.contains("Taijutsu Level Up! Lv.10"));
        assertTrue(chat.contains("[ Taijutsu rank increased to D-Rank ]"));
        assertTrue(chat.contains("+2 Taijutsu Skill Points (rank-up bonus)"));
        // The rank-up pays 2 points and the level milestone pays pointsPerMilestone; the value
        // read on the client must match.
        assertEquals(2 + TaijutsuConfig.pointsPerMilestone, NinjaStatTracker.getSkillPoints(player));
        assertEquals(NinjaStatTracker.getSkillPoints(player), NinjaStatTracker.getSkillPoints(mc.field_71439_g));

        command("/ninjastat set taijutsu " + name + " 2999");
        int before = NinjaStatTracker.getSkillPoints(player);
        chat.clear();
        // From 2999, one hit gives 3001, which passes a milestone without a new rank, so only
        // pointsPerMilestone is added.
        hitWith(ItemStack.field_190927_a);
        assertEquals(before + TaijutsuConfig.pointsPerMilestone, NinjaStatTracker.getSkillPoints(player));
        assertTrue(chat.contains("+" + TaijutsuConfig.pointsPerMilestone + " Skill Points"));

        command("/ninjastat set kenjutsu " + name + " 2499");
        before = NinjaStatTracker.getSkillPoints(player);
        // Kenjutsu crossing the same boundary pays the same 2 + pointsPerMilestone, so the bonus
        // does not depend on the stat.
        hitWith(new ItemStack(ShinobiAddonItems.BATTLE_AXE));
        assertEquals(1, NinjaStatTracker.getKenjutsuRank(player));
        assertEquals(before + 2 + TaijutsuConfig.pointsPerMilestone, NinjaStatTracker.getSkillPoints(player));
    }

    @Test
    public void sprintingTrainsSpeedWhereWalkingDoesNot() throws Exception {
        GameSettings keys = mc.field_71474_y;
        mc.pressKey(keys.field_74351_w, 20);
        tick(2);
        // Twenty ticks of plain walking pay no Speed XP, while twenty ticks of sprinting forward
        // pay speedXpPerTick each.
        assertEquals(0.0D, NinjaStatTracker.getSpeedXp(player), 1e-9);

        mc.pressKeys(Arrays.asList(keys.field_151444_V, keys.field_74351_w), 20);
        tick(2);
        assertEquals(20 * NinjaStatConfig.speedXpPerTick, NinjaStatTracker.getSpeedXp(player), 1e-9);
    }

    @Test
    public void walkingInTrainingWeightsTrainsSpeedWhereStandingDoesNot() throws Exception {
        player.func_184201_a(EntityEquipmentSlot.LEGS, new ItemStack(ShinobiAddonItems.TRAINING_WEIGHTS_LIGHT));
        // Standing for 400 ticks in the weights pays nothing, and 200 ticks of walking pay exactly
        // one interval's worth.
        tick(400);
        assertEquals(0.0D, NinjaStatTracker.getSpeedXp(player), 1e-9);

        mc.pressKey(mc.field_71474_y.field_74351_w, 200);
        assertEquals(ShinobiAddonItems.TRAINING_WEIGHTS_LIGHT.getSpeedXpPerInterval(), NinjaStatTracker.getSpeedXp(player), 1e-9);
    }

    @Test
    public void statScrollsTrainSpeedWithoutSkillPointsUntilTheCap() {
        player.func_184611_a(EnumHand.MAIN_HAND, ItemStatScroll.makeStack(ShinobiAddonItems.STAT_SCROLL,
                ItemStatScroll.TYPE_SPEED, ItemStatScroll.TIER_GRAND, 2));
        mc.rightClick(0);

        // Reading a grand Speed scroll gives 1000 XP, enough for level 10 and D-Rank, but unlike
        // hits it pays no skill points; one scroll of the stack of two is used.
        assertEquals(1000.0D, NinjaStatTracker.getSpeedXp(player), 1e-9);
        assertTrue(actionBar.contains("Speed Level Up! Lv.10"));
        assertTrue(chat.contains("[ Speed rank increased to D-Rank ]"));
        assertEquals(0, NinjaStatTracker.getSkillPoints(player));
        assertEquals(1, player.func_184614_ca().func_190916_E());

        // Speed is set to maxLevel times speedXpPerLevel, the highest value allowed, so the next
        // scroll is refused and the stack stays at 1.
        command("/ninjastat set speed " + player.func_70005_c_() + " " + NinjaStatConfig.maxLevel * NinjaStatConfig.speedXpPerLevel);
        tick(11);
        mc.rightClick(0);
        assertTrue(chat.contains("Your Speed is already at maximum XP. The scroll is not consumed."));
        assertEquals(1, player.func_184614_ca().func_190916_E());
    }

    @Test
    public void xpStopsAtTheLevelCapAndHintsAtABreakthrough() {
        String name = player.func_70005_c_();
        double cap = NinjaStatConfig.maxLevel * NinjaStatConfig.taijutsuXpPerLevel;
        command("/ninjastat set taijutsu " + name + " " + (cap - 1));
        // The limit break is added so the cap message can mention breakthrough; from cap minus 1,
        // a 2 XP hit stops at the cap.
        command("/ninjastat limitbreak " + name + " add");
        chat.clear();

        hitWith(ItemStack.field_190927_a);
        assertEquals(cap, NinjaStatTracker.getTaijutsuXp(player), 1e-9);
        assertTrue(chat.contains("Taijutsu strains against its limit \u2014 use /breakthrough taijutsu to transcend it."));

        chat.clear();
        // A second hit at the cap adds nothing and does not repeat the hint.
        hitWith(ItemStack.field_190927_a);
        assertEquals(cap, NinjaStatTracker.getTaijutsuXp(player), 1e-9);
        assertFalse(chat.stream().anyMatch(line -> line.contains("strains against its limit")));
    }

    @Test
    public void rankModifiersAreAppliedOnTheConfiguredRefreshAndOnLogin() {
        command("/ninjastat set taijutsu " + player.func_70005_c_() + " 2499");
        // Ticks until this counter modulo 40 is 1, so the default refresh of every 40 ticks is far
        // off when the level-10 hit lands and cannot add the modifier early.
        while (player.field_70173_aa % 40 != 1) {
            tick(1);
        }
        hitWith(ItemStack.field_190927_a);
        assertNull(taijutsuDamage());

        // With the interval at 5, the next refresh adds the 0.5 rank modifier; turning off the
        // stat sheet removes it at the following refresh.
        NinjaStatConfig.statRefreshInterval = 5;
        try {
            tick(5);
            assertEquals(0.5D, taijutsuDamage().func_111164_d(), 1e-9);

            NinjaStatConfig.enableStatSheet = false;
            tick(5);
            assertNull(taijutsuDamage());
        } finally {
            // The defaults restored here are true and 40, which the alignment loop above assumes.
            NinjaStatConfig.enableStatSheet = true;
            NinjaStatConfig.statRefreshInterval = 40;
        }

        // Firing the login event adds the modifier again straight away and syncs the client's XP
        // to the server value.
        FMLCommonHandler.instance().firePlayerLoggedIn(player);
        assertEquals(0.5D, taijutsuDamage().func_111164_d(), 1e-9);
        assertEquals(NinjaStatTracker.getTaijutsuXp(player), NinjaStatTracker.getTaijutsuXp(mc.field_71439_g), 1e-9);
    }

    @Test
    public void statsAndTheirModifiersOutliveDeathThroughTheRespawnButton() throws Exception {
        String name = player.func_70005_c_();
        command("/ninjastat set taijutsu " + name + " 2500");
        // One hundred damage kills the player, who starts at 20 health, so the respawn button
        // appears.
        player.func_70097_a(DamageSource.field_76377_j, 100.0F);
        tick(1);

        assertTrue(mc.clickButton("Respawn"));
        tick(1);

        // Respawning creates a new player object, so the test looks it up again by name before
        // checking health, XP, modifier and the client's copy.
        player = server.func_184103_al().func_152612_a(name);
        assertEquals(20.0F, player.func_110143_aJ(), 0.0F);
        assertEquals(2500.0D, NinjaStatTracker.getTaijutsuXp(player), 1e-9);
        assertEquals(0.5D, taijutsuDamage().func_111164_d(), 1e-9);
        assertEquals(2500.0D, NinjaStatTracker.getTaijutsuXp(mc.field_71439_g), 1e-9);
    }
}
