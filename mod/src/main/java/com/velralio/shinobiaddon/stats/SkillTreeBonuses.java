/*
 * Adds up stat bonuses from a player's unlocked skill nodes and applies them as vanilla attribute
 * modifiers. computeBonuses reads the unlocked node ids and their stored ranks, and addBonusFor
 * adds each node's share into one Bonuses total. applyBonuses then writes seven modifiers through
 * applyModifier, one per attribute, each under its own fixed UUID, so calling it again replaces
 * the old values. Crit chance, crit damage and dodge are never applied to an attribute and can
 * only be read through the getters, which recompute the whole total on every call.
 */
package com.velralio.shinobiaddon.stats;

import com.velralio.shinobiaddon.config.NinjaStatConfig;
import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.network.packets.TaijutsuNodeRegistry;

import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.common.util.Constants;

/**
 * SkillTreeBonuses — applies cumulative attribute modifiers from every unlocked
 * skill node to the player's vanilla attributes.
 *
 * Uses fixed UUIDs for each bonus type so modifiers are replaced (not duplicated)
 * whenever this method is called.
 */
public class SkillTreeBonuses {

    // ── Fixed UUIDs ──────────────────────────────────────────────────────────
    private static final UUID UUID_SKILL_DAMAGE    = UUID.fromString("b2c3d4e5-0010-0000-0000-000000000010");
    /**
     * Each bonus has its own UUID because applyModifier finds the previous modifier by UUID, so
     * two bonuses sharing one would overwrite each other.
     */
    private static final UUID UUID_SKILL_SPEED     = UUID.fromString("b2c3d4e5-0011-0000-0000-000000000011");
    private static final UUID UUID_SKILL_TOUGHNESS = UUID.fromString("b2c3d4e5-0012-0000-0000-000000000012");
    private static final UUID UUID_SKILL_ARMOR     = UUID.fromString("b2c3d4e5-0013-0000-0000-000000000013");
    private static final UUID UUID_SKILL_HEALTH    = UUID.fromString("b2c3d4e5-0014-0000-0000-000000000014");
    private static final UUID UUID_SKILL_ATK_SPEED = UUID.fromString("b2c3d4e5-0015-0000-0000-000000000015");
    private static final UUID UUID_SKILL_KB_RES    = UUID.fromString("b2c3d4e5-0016-0000-0000-000000000016");

    // ─────────────────────────────────────────────────────────────────────────
    //  Public entry point
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Re-applies all cumulative skill tree bonuses to the player's attributes.
     * Safe to call multiple times — existing modifiers are removed first.
     */
    public static void applyBonuses(EntityPlayer player) {
        // The totals are computed once and shared by all seven modifier calls below.
        Bonuses b = computeBonuses(player);

        applyModifier(player, SharedMonsterAttributes.field_111264_e,  // ATTACK_DAMAGE
            UUID_SKILL_DAMAGE, "skill_tree.damage",
            b.damage, Constants.AttributeModifierOperation.ADD);

        // Speed is the only multiplicative bonus: with this operation a total of 0.05 adds 5% of
        // the base movement speed, while the other bonuses add their amount directly.
        applyModifier(player, SharedMonsterAttributes.field_111263_d,  // MOVEMENT_SPEED
            UUID_SKILL_SPEED, "skill_tree.speed",
            b.speed, Constants.AttributeModifierOperation.ADD_MULTIPLE);

        applyModifier(player, SharedMonsterAttributes.field_188791_g,  // ARMOR
            UUID_SKILL_ARMOR, "skill_tree.armor",
            b.armor, Constants.AttributeModifierOperation.ADD);

        applyModifier(player, SharedMonsterAttributes.field_111267_a,  // MAX_HEALTH
            UUID_SKILL_HEALTH, "skill_tree.health",
            b.health, Constants.AttributeModifierOperation.ADD);

        applyModifier(player, SharedMonsterAttributes.field_188790_f,  // ATTACK_SPEED
            UUID_SKILL_ATK_SPEED, "skill_tree.attack_speed",
            b.attackSpeed, Constants.AttributeModifierOperation.ADD);

        applyModifier(player, SharedMonsterAttributes.field_111266_c,  // KNOCKBACK_RESISTANCE
            UUID_SKILL_KB_RES, "skill_tree.kb_res",
            b.kbRes, Constants.AttributeModifierOperation.ADD);

        // The value here is always 0.0, so applyModifier never adds a toughness modifier and only
        // removes one that is already there with a nonzero amount.
        applyModifier(player, SharedMonsterAttributes.field_189429_h,  // ARMOR_TOUGHNESS
            UUID_SKILL_TOUGHNESS, "skill_tree.toughness",
            0.0, Constants.AttributeModifierOperation.ADD);
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Bonus computation
    // ─────────────────────────────────────────────────────────────────────────

    private static class Bonuses {
        double damage;
        double speed;
        double armor;
        double health;
        double attackSpeed;
        double kbRes;
        /**
         * These three totals are only used by the getters at the end of the class; applyBonuses
         * does not apply them.
         */
        double critChance;
        double critDamage;
        double dodge;
    }

    /**
     * When the stat sheet is disabled the result is all zeros, so applyBonuses strips every skill
     * modifier instead of leaving old ones in place.
     */
    private static Bonuses computeBonuses(EntityPlayer player) {
        Bonuses b = new Bonuses();
        if (!NinjaStatConfig.enableStatSheet) return b;

        Set<String> unlocked = NinjaStatTracker.getUnlockedSkillNodes(player);
        NBTTagCompound ranks = ShinobiPersistedData.get(player)
            .func_74775_l("taijutsu_node_ranks");

        for (String id : unlocked) {
            // A node with no stored rank counts as rank 1, and a stored 0 or a negative rank is
            // raised to 1; a stored 3 stays 3.
            int rank = ranks.func_74764_b(id) ? Math.max(1, ranks.func_74762_e(id)) : 1;
            addBonusFor(id, rank, b);
        }
        return b;
    }

    /** Adds the per-rank bonuses for a single node to the running Bonuses total. */
    private static void addBonusFor(String id, int rank, Bonuses b) {
        // Skip nodes from disabled subsystems
        if (id.startsWith("gj_") && !TaijutsuConfig.enableGenjutsuSystem) return;
        // These prefix checks run before the switch, so a disabled subsystem's nodes also skip the
        // ranked and suffix rules in the default branch.
        if (id.startsWith("kj_") && !TaijutsuConfig.enableKenjutsuSystem) return;

        switch (id) {

            // ── Taijutsu ──────────────────────────────────────────────────────
            case "taijutsu_foundation": break;
            // Listing these base nodes with a bare break keeps them out of the default branch, so
            // they give no bonus.
            case "basic_strike":        break;
            case "basic_kick":          break;

            // This id ends in "_spirit", but the explicit case runs first, so it gets these flat
            // amounts and not the rank-scaled "_spirit" rule in the default branch.
            case "warrior_spirit":
                b.damage += 0.5; b.speed += 0.01; break;
            case "combat_instinct":
                b.damage += 0.5; b.speed += 0.02; b.critChance += 0.02; break;
            case "vital_strike":
                b.damage += 1.0; b.critChance += 0.05; break;

            case "peak_conditioning":
                b.damage += 1.0; b.speed += 0.02; b.armor += 2; b.health += 2; break;
            case "iron_will":
                b.damage += 1.0; b.armor += 2; break;

            case "centrifugal_power":
                b.damage += 1.0; b.speed += 0.02; break;
            case "impact_mastery":
                b.damage += 0.5; b.critDamage += 0.25; break;

            // ── Combat Refinement branches ────────────────────────────────────
            case "tipsy_courage":       b.damage += 0.5; b.dodge += 0.03; break;
            case "drunken_reflexes":    b.speed  += 0.01; b.dodge += 0.04; break;
            case "liquid_courage":      b.damage += 0.5; b.dodge += 0.03; break;
            case "swift_mind":          b.speed  += 0.01; b.critChance += 0.03; break;
            case "blind_spot":          b.critChance += 0.05; break;
            case "acrobatic_flow":      b.speed  += 0.02; b.dodge += 0.03; break;
            case "shadow_presence":     b.damage += 0.5; b.critChance += 0.02; break;
            case "ghost_walk":          b.speed  += 0.01; b.dodge += 0.03; break;
            case "shadow_blade":        b.critDamage += 0.30; break;
            case "stone_stance":        b.damage += 0.5; b.armor += 2; break;
            // This id ends in "_body"; because it matches here first, the ranked "_body" rule in
            // the default branch does not apply to it.
            case "mountain_body":       b.health += 4; b.armor += 1; break;
            case "vice_grip":           b.damage += 0.5; b.kbRes += 0.30; break;
            case "chakra_sight":        b.damage += 0.5; b.critChance += 0.02; break;
            case "tenketsu_sight":      b.critChance += 0.05; break;
            case "chakra_disruption":   b.damage += 0.5; b.critDamage += 0.20; break;

            // Ranked general taijutsu nodes
            case "gen_conditioning":    b.damage += 0.5 * rank; break;
            // Each ranked general node scales linearly, so gen_footwork at rank 3 adds 0.06 speed.
            case "gen_footwork":        b.speed  += 0.02 * rank; break;
            case "gen_resilience":      b.armor  += 1.0 * rank; break;

            // ── Body Gates ────────────────────────────────────────────────────
            case "gate_1": b.damage += 0.5; b.speed += 0.01; break;
            case "gate_2": b.health += 2; break;
            case "gate_3": b.damage += 1.0; break;
            case "gate_4": b.speed  += 0.02; break;
            case "gate_5": b.damage += 1.5; b.attackSpeed += 0.2; break;
            case "gate_6": b.damage += 1.0; b.speed += 0.03; break;
            case "gate_7": b.damage += 2.0; b.critChance += 0.1; break;
            // Each gate is counted separately, so with all eight unlocked the gates give 9.0
            // damage, 0.11 speed, 2 health, 0.2 attack speed, 0.1 crit chance and 0.5 crit damage.
            case "gate_8": b.damage += 3.0; b.speed += 0.05; b.critDamage += 0.5; break;

            // ── Heavenly Spirit ───────────────────────────────────────────────
            case "heaven_1": b.health += 2; break;
            case "heaven_2": b.speed  += 0.01; break;
            case "heaven_3": b.armor  += 1; break;
            case "heaven_4": b.damage += 0.5; b.health += 2; break;
            case "heaven_5": b.armor  += 2; b.kbRes  += 0.1; break;
            case "heaven_6": b.damage += 1.0; b.speed += 0.02; break;
            // With all seven Heavenly Spirit nodes unlocked the total is 3.0 damage, 0.03 speed, 8
            // health, 5 armor and 0.1 knockback resistance.
            case "heaven_7": b.damage += 1.5; b.health += 4; b.armor += 2; break;

            // ── Genjutsu ──────────────────────────────────────────────────────
            case "gj_awareness": b.dodge += 0.02 * rank; break;
            // gj_awareness above scales with rank (rank 2 adds 0.04 dodge), while gj_master is
            // flat.
            case "gj_master":    b.dodge += 0.02; break;

            // ── Kenjutsu ──────────────────────────────────────────────────────
            case "kj_precision": b.critChance += 0.05; break;
            case "kj_balance":   b.dodge       += 0.03; break;
            case "kj_zanshin":   b.critDamage  += 0.15; break;
            case "kj_master":    b.damage += 0.5; b.critChance += 0.05; b.critDamage += 0.10; break;

            // Any id not listed above lands here.
            default:
                // Generic ranked nodes, matched by suffix or id
                if (TaijutsuNodeRegistry.getType(id) == TaijutsuNodeRegistry.NodeType.RANKED) {
                    // Only nodes the registry marks as ranked use these rules, and the first one
                    // that matches wins because each break leaves the switch.
                    if (id.endsWith("_body"))    { b.damage += 0.5 * rank; break; }
                    if (id.endsWith("_motion"))  { b.speed  += 0.02 * rank; break; }
                    // Example: "x_spirit" at rank 2 adds 1.0 damage and 0.02 speed.
                    if (id.endsWith("_spirit"))  { b.damage += 0.5 * rank; b.speed += 0.01 * rank; break; }
                    if ("kj_grip".equals(id))         { b.damage += 0.4 * rank; break; }
                    if ("kj_footwork".equals(id))     { b.speed  += 0.02 * rank; break; }
                    if ("kj_discipline".equals(id))   { b.damage += 0.3 * rank; b.speed += 0.01 * rank; break; }
                }
                // Generic node suffix fallbacks (catches any node id we haven't explicitly listed)
                if (id.endsWith("_speed_i") || id.endsWith("_speed_ii") ||
                    id.endsWith("_flow_i")  || id.endsWith("_agility_i")) {
                    // The suffix fallbacks ignore rank and also catch ranked nodes that matched
                    // none of the ranked rules, so "x_power_ii" at any rank adds a flat 0.5
                    // damage.
                    b.speed += 0.01; break;
                }
                if (id.endsWith("_power_i") || id.endsWith("_power_ii") ||
                    id.endsWith("_strike_i") || id.endsWith("_force_i") ||
                    id.endsWith("_drive_i") || id.endsWith("_focus_i")) {
                    b.damage += 0.5; break;
                }
                if (id.endsWith("_will_i") || id.endsWith("_mastery_i")) {
                    b.damage += 0.5; b.speed += 0.01; break;
                }
                // An id that matches nothing adds no bonus.
                break;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Attribute helper
    // ─────────────────────────────────────────────────────────────────────────

    private static void applyModifier(EntityPlayer player, IAttribute attribute,
                                      UUID uuid, String name, double value, int operation) {
        // If the player has no instance of this attribute, nothing is changed.
        IAttributeInstance inst = player.func_110148_a(attribute);
        if (inst == null) return;

        AttributeModifier existing = inst.func_111127_a(uuid);
        if (existing != null) {
            // When the stored amount and operation already match, the modifier is left alone,
            // which avoids removing and re-adding it on every call.
            if (existing.func_111164_d() == value && existing.func_111169_c() == operation)
                return;
            // The old modifier is removed first because the attribute instance will not accept a
            // second modifier with the same UUID.
            inst.func_111124_b(existing);
        }
        // A total of zero leaves no modifier at all, so resetting every node removes the bonus
        // entirely.
        if (value > 0) {
            inst.func_111121_a(new AttributeModifier(uuid, name, value, operation));
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Public read-only accessors for other systems
    // ─────────────────────────────────────────────────────────────────────────

    /** Total additive damage bonus from all unlocked skill nodes. */
    public static double getTotalDamageBonus(EntityPlayer player) {
        // Each getter reruns the full node loop and reads no attribute, so it reflects the current
        // nodes even if applyBonuses has not run since they changed.
        return computeBonuses(player).damage;
    }

    /** Total multiplicative speed bonus from all unlocked skill nodes. */
    public static double getTotalSpeedBonus(EntityPlayer player) {
        return computeBonuses(player).speed;
    }

    /** Total armor bonus from all unlocked skill nodes. */
    public static double getTotalArmorBonus(EntityPlayer player) {
        return computeBonuses(player).armor;
    }

    /** Total max-health bonus from all unlocked skill nodes. */
    public static double getTotalHealthBonus(EntityPlayer player) {
        return computeBonuses(player).health;
    }

    /** Total critical hit chance from all unlocked skill nodes. */
    public static double getCritChance(EntityPlayer player) {
        // Crit chance exists only here, because applyBonuses never writes it to an attribute.
        return computeBonuses(player).critChance;
    }

    /** Total critical hit damage multiplier bonus from all unlocked skill nodes. */
    public static double getCritDamageBonus(EntityPlayer player) {
        return computeBonuses(player).critDamage;
    }

    /** Total dodge chance from all unlocked skill nodes. */
    public static double getDodgeChance(EntityPlayer player) {
        // Dodge is summed from the Combat Refinement, Genjutsu and Kenjutsu nodes; the Genjutsu
        // and Kenjutsu ones count only while their config switch is on.
        return computeBonuses(player).dodge;
    }
}
