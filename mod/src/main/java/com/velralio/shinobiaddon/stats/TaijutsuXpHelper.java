/*
 * Maps a taijutsu move id to an XP amount and adds it to the player's taijutsu XP through
 * NinjaStatTracker. Basic strikes and unknown ids give nothing, keystone moves give
 * TaijutsuConfig.keystoneUseXp and the listed common moves give TaijutsuConfig.moveUseXp.
 */
package com.velralio.shinobiaddon.stats;

import com.velralio.shinobiaddon.config.TaijutsuConfig;

import net.minecraft.entity.player.EntityPlayer;

public class TaijutsuXpHelper {

    /**
     * Returns for a null player or when the world's field_72995_K flag is set; a config value of
     * zero or less adds nothing.
     */
    public static void awardMoveXp(EntityPlayer player, String moveId) {
        if (player == null || player.field_70170_p.field_72995_K) return;

        double xpGained = getXpForMove(moveId);

        if (xpGained > 0) {
            NinjaStatTracker.addTaijutsuXp(player, xpGained);
        }
    }

    /**
     * moveId must not be null, since a switch on a null String throws NullPointerException;
     * matching is case-sensitive, so "Strong_Fist" falls to default and gives 0.0.
     */
    private static double getXpForMove(String moveId) {
        switch (moveId) {
            // --- BASIC MOVES (No XP) ---
            case "basic_strike": // Basic Punch
            case "basic_kick":   // Basic Kick
                return 0.0;

            // --- KEYSTONE MOVES ---
            case "strong_fist":
            case "black_dragon_fist":
            case "drunken_master":
            case "acrobat":
            case "muon_no_ken":
            case "nirvana_strike":
            case "twin_lion_fists":
                return TaijutsuConfig.keystoneUseXp;

            // --- COMMON MOVES ---
            case "leaf_gale":
            case "shadow_leaf":
            case "lion_barrage":
            case "dynamic_entry":
            case "leaf_whirlwind":
            case "front_lotus":
            case "reverse_lotus":
            case "stumbling_entry":
            case "falling_drunkard":
            case "weaving_strike":
            case "bottle_smash":
            case "feint_step":
            case "multi_angle_strike":
            case "seven_swords_dance":
            case "lariat":
            case "owls_feathers":
            case "silent_step":
            case "cloaked_strike":
            case "feather_flurry":
            case "earth_shaking_palm":
            case "iron_body_stance":
            case "bear_hug_crush":
            case "sumo_slam":
            case "palm_bottom":
            case "tenketsu_needle":
            case "gentle_step_waltz":
            case "one_blow_body":
                return TaijutsuConfig.moveUseXp;

            default:
                return 0.0;
        }
    }
}
