/*
 * Turns the player's unlocked skill-node IDs into three stat totals and puts them on attack
 * damage, movement speed and armor toughness as one modifier each. computeBonuses sums what each
 * node adds through addBonusFor, and applyBonuses writes the totals through applyModifier, which
 * replaces a modifier only when its amount or operation differs and removes it when the total is
 * not positive. The getters recompute from the nodes and never read the attributes, so
 * applyBonuses has to run after the node set changes for the live stats to match.
 */
package com.velralio.shinobiaddon.stats;

import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.common.util.Constants;

/**
 * Applies and removes attribute modifiers from the taijutsu skill tree.
 *   damage    → ATTACK_DAMAGE     +X (operation 0, additive)
 *   speed     → MOVEMENT_SPEED    +X (operation 1, multiplies the base value)
 *   toughness → ARMOR_TOUGHNESS   +X (operation 0, additive)
 */
public class TaijutsuSkillBonuses {

    // Unique per-stat UUIDs — fixed so re-applying is idempotent
    private static final UUID UUID_SKILL_DAMAGE    = UUID.fromString("b2c3d4e5-0010-0000-0000-000000000010");
    /**
     * Each stat has its own constant UUID so applyModifier can find and replace the earlier
     * modifier rather than add another.
     */
    private static final UUID UUID_SKILL_SPEED     = UUID.fromString("b2c3d4e5-0011-0000-0000-000000000011");
    private static final UUID UUID_SKILL_TOUGHNESS = UUID.fromString("b2c3d4e5-0012-0000-0000-000000000012");

    /**
     * Fields start at 0.0, so a player with no matching nodes gets zero in all three totals.
     */
    private static class Bonuses {
        double damage;
        double speed;
        double toughness;
    }

    public static void applyBonuses(EntityPlayer player) {
        // Computed once, so all three modifiers come from a single read of the node set.
        Bonuses b = computeBonuses(player);
        applyModifier(player, SharedMonsterAttributes.field_111264_e,   UUID_SKILL_DAMAGE,    "skill_tree.damage",    b.damage,    Constants.AttributeModifierOperation.ADD);
        applyModifier(player, SharedMonsterAttributes.field_111263_d,   UUID_SKILL_SPEED,     "skill_tree.speed",     b.speed,     Constants.AttributeModifierOperation.ADD_MULTIPLE);
        applyModifier(player, SharedMonsterAttributes.field_189429_h,   UUID_SKILL_TOUGHNESS, "skill_tree.toughness", b.toughness, Constants.AttributeModifierOperation.ADD);
    }

    private static Bonuses computeBonuses(EntityPlayer player) {
        Bonuses b = new Bonuses();
        // A Set, so each node is counted once.
        Set<String> unlocked = NinjaStatTracker.getUnlockedSkillNodes(player);

        for (String id : unlocked) {
            addBonusFor(id, b);
        }
        return b;
    }

    /**
     * Maps each skill node ID to its stat contribution. Unlisted IDs are
     * matched by suffix; anything else contributes nothing.
     */
    private static void addBonusFor(String id, Bonuses b) {
        // Explicit cases take precedence over the suffix rules under default. Example:
        // warrior_spirit, power_i and defense_i add up to damage 1.5, speed 0.01 and toughness
        // 1.0.
        switch (id) {
            case "warrior_spirit":    b.damage += 1.0; b.speed += 0.01; return;
            case "combat_instinct":   b.damage += 1.0; b.speed += 0.02; return;
            case "vital_strike":      b.damage += 1.5;                 return;
            case "peak_conditioning": b.damage += 1.5; b.speed += 0.02; b.toughness += 2.0; return;
            case "iron_will":         b.damage += 1.5;                 b.toughness += 1.5; return;
            case "centrifugal_power": b.damage += 2.0; b.speed += 0.02; return;
            case "impact_mastery":    b.damage += 2.0;                 b.toughness += 1.5; return;

            case "tipsy_courage":
            case "drunken_reflexes":
            case "liquid_courage":    b.damage += 1.0; b.speed += 0.01; return;

            case "swift_mind":
            case "blind_spot":
            case "acrobatic_flow":    b.damage += 0.5; b.speed += 0.02; return;

            case "shadow_presence":
            case "ghost_walk":
            case "shadow_blade":      b.damage += 1.0; b.speed += 0.01; return;
            case "stone_stance":
            case "mountain_body":
            case "vice_grip":         b.damage += 1.0; b.toughness += 2.0; return;

            case "chakra_sight":
            case "tenketsu_sight":
            case "chakra_disruption": b.damage += 0.5;                   return;

            // ── Small stat nodes ──────────────────────────────────────────────
            case "speed_i":                  b.speed += 0.01; return;

            // These IDs have no leading underscore, so without these cases they would not match
            // the "_power_i" style suffixes below.
            case "power_i":
            case "power_ii":
            case "sweep_i":
            case "footwork_i":
            case "flash_i":
            case "vanish_i":
            case "combo_i":           b.damage += 0.5; return;

            case "defense_i":
            case "defense_ii":        b.toughness += 1.0; return;

            // ── Base anchor (no stat) ───────────────────────────────────────
            case "taijutsu_foundation":
            case "basic_strike":
            case "basic_kick":        return;

            default:
                // Small stat nodes matched by suffix
                if (id.endsWith("_speed_i") || id.endsWith("_speed_ii")
                        || id.endsWith("_flow_i") || id.endsWith("_agility_i")) {
                    b.speed += 0.01;
                    return;
                }
                if (id.endsWith("_power_i") || id.endsWith("_power_ii")
                        || id.endsWith("_strike_i") || id.endsWith("_force_i")
                        || id.endsWith("_drive_i") || id.endsWith("_focus_i")) {
                    // Example: an ID ending in "_focus_i" adds 0.5 damage and nothing else.
                    b.damage += 0.5;
                    return;
                }
                if (id.endsWith("_will_i") || id.endsWith("_mastery_i")) {
                    b.damage += 0.5;
                    b.speed  += 0.01;
                    return;
                }
                // IDs that match no case and no suffix add nothing.
                return;
        }
    }

    private static void applyModifier(EntityPlayer player, IAttribute attribute,
                                      UUID uuid, String name, double value, int operation) {
        IAttributeInstance inst = player.func_110148_a(attribute);
        if (inst == null) return;

        // A modifier with the same amount and operation, compared as exact doubles, is left alone;
        // any other one is removed first, because the attribute instance rejects a second modifier
        // with a UUID it already holds.
        AttributeModifier existing = inst.func_111127_a(uuid);
        if (existing != null) {
            if (existing.func_111164_d() == value && existing.func_111169_c() == operation) return;
            inst.func_111124_b(existing);
        }

        // Zero or less leaves no modifier, so a toughness total of 0.0 removes an earlier 2.0
        // modifier, and a player with no nodes ends with none of the three.
        if (value > 0) {
            // For speed, operation 1 adds base times amount: 0.01 on a base of 0.1 with no other
            // modifiers gives 0.101.
            inst.func_111121_a(new AttributeModifier(uuid, name, value, operation));
        }
    }

    /** Returns the total flat damage bonus currently active for this player. */
    public static double getTotalDamageBonus(EntityPlayer player) {
        // Recomputed from the nodes on each call, so the result is what applyBonuses would set,
        // not necessarily the modifier now applied.
        return computeBonuses(player).damage;
    }

    /** Returns the total movement-speed bonus (a multiplier of base speed) for this player. */
    public static double getTotalSpeedBonus(EntityPlayer player) {
        // Returned as a fraction, so 0.02 means base speed raised by 2 percent.
        return computeBonuses(player).speed;
    }

    /** Returns the total armor-toughness bonus for this player. */
    public static double getTotalToughnessBonus(EntityPlayer player) {
        // A plain sum: peak_conditioning plus defense_i gives 3.0.
        return computeBonuses(player).toughness;
    }
}
