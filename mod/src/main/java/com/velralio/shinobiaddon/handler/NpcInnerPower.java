package com.velralio.shinobiaddon.handler;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.MobEffects;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.world.WorldServer;
import net.narutomod.procedure.ProcedureUtils;

/**
 * NPC inner power.
 * Eight Gates: each opened gate grants stronger buffs, the higher gates drain health,
 * and the Eighth Gate kills the NPC after a fixed time. Seven Heavens: breathing tiers
 * that grant buffs without self-harm.
 *
 * State is kept in the entity's persistent NBT (getEntityData()). Raising either tier
 * marks the NPC in AffectedEntityRegistry.
 */
public final class NpcInnerPower {

    private NpcInnerPower() {}

    // ---- NBT keys ----
    private static final String GATE = "npc_eight_gates";
    /**
     * Training XP is stored apart from the tier, so a tier set directly through setGate leaves the
     * XP untouched.
     */
    private static final String GATE_XP = "npc_eight_gates_xp";
    /**
     * Holds an absolute world time, not a countdown, so it is only meaningful when compared with
     * the world clock.
     */
    private static final String GATE_DEATH_AT = "npc_eight_gates_death_at";
    private static final String HEAVEN = "npc_seven_heavens";
    private static final String HEAVEN_XP = "npc_seven_heavens_xp";

    /**
     * Ticks after opening the Eighth Gate until the NPC takes lethal damage.
     */
    public static final int EIGHTH_GATE_LIFESPAN = 600; // 30s

    // ---- Training model ----
    // Cumulative XP needed to reach each tier; the steps grow with every tier.
    // Index = tier (0 = closed).
    private static final int[] GATE_XP_COST = { 0, 80, 190, 340, 560, 900, 1450, 2300, 3600 };
    /**
     * Example: 300 cumulative breathing XP reaches tier 2, and 560 is needed for tier 3.
     */
    private static final int[] HEAVEN_XP_COST = { 0, 120, 300, 560, 950, 1550, 2500, 3900 };

    // ---- Effect refresh: re-applied every REFRESH ticks for EFFECT_DURATION ticks,
    // so the effects run out shortly after the tier is closed. ----
    private static final int REFRESH = 15;
    /**
     * Effects last 25 ticks and are refreshed every 15, so 10 ticks of overlap keep them
     * continuous and they run out within 25 ticks of closing.
     */
    private static final int EFFECT_DURATION = REFRESH + 10;

    // ============ Eight Gates ============

    public static int getGate(EntityLivingBase npc) {
        // Stored values outside 0..8 read as the nearest bound.
        return npc == null ? 0 : clamp(npc.getEntityData().func_74762_e(GATE), 0, 8);
    }

    public static void setGate(EntityLivingBase npc, int tier) {
        if (npc == null || npc.field_70170_p.field_72995_K) return;
        int t = clamp(tier, 0, 8);
        NBTTagCompound d = npc.getEntityData();
        // Read before the write, so the death clock is armed only on the transition into gate 8,
        // and calling this again at 8 does not reset it.
        int prev = getGate(npc);
        d.func_74768_a(GATE, t);
        // Setting 0 here clears the clock but, unlike closeGates, applies no exhaustion.
        if (t == 0) {
            d.func_82580_o(GATE_DEATH_AT);
            return;
        }
        AffectedEntityRegistry.mark(npc);
        if (t >= 6) {
            // The later gates grant a brief burst of regeneration on opening.
            npc.func_70690_d(new PotionEffect(MobEffects.field_76428_l, 60, 1, false, false));
        }
        if (t == 8 && prev != 8) {
            // Opening the Eighth Gate arms the death clock.
            d.func_74772_a(GATE_DEATH_AT, npc.field_70170_p.func_82737_E() + EIGHTH_GATE_LIFESPAN);
        }
        burst(npc);
    }

    /** Adds training XP; the tier rises wherever the cumulative XP crosses a threshold. */
    public static int trainGates(EntityLivingBase npc, int deltaXP) {
        if (npc == null || npc.field_70170_p.field_72995_K || deltaXP <= 0) return getGate(npc);
        NBTTagCompound d = npc.getEntityData();
        // One call can climb several tiers: from 0, adding 200 XP passes 80 and 190 but stops
        // below 340, giving gate 2.
        int xp = d.func_74762_e(GATE_XP) + deltaXP;
        d.func_74768_a(GATE_XP, xp);
        int tier = getGate(npc);
        while (tier < 8 && xp >= GATE_XP_COST[tier + 1]) tier++;
        // Training only raises the tier; a tier already above what the XP supports is kept.
        if (tier != getGate(npc)) setGate(npc, tier);
        else if (tier > 0) AffectedEntityRegistry.mark(npc); // no tier gained, still marks the NPC
        return tier;
    }

    public static void closeGates(EntityLivingBase npc) {
        if (npc == null) return;
        NBTTagCompound d = npc.getEntityData();
        // Captured before the reset, because the exhaustion below scales with it.
        int held = getGate(npc);
        d.func_74768_a(GATE, 0);
        d.func_82580_o(GATE_DEATH_AT);
        // Closing from gate 3 or higher leaves exhaustion scaled to the gate that was held.
        if (held >= 3 && !npc.field_70170_p.field_72995_K) {
            // Example: held 5 gives 500 ticks at amplifier 3; held 3 gives 300 ticks at amplifier
            // 1.
            npc.func_70690_d(new PotionEffect(MobEffects.field_76421_d, held * 100, Math.min(3, held - 2), false, false));
            npc.func_70690_d(new PotionEffect(MobEffects.field_76437_t, held * 100, Math.min(3, held - 2), false, false));
            // Example: held 5 gives 400 ticks.
            npc.func_70690_d(new PotionEffect(MobEffects.field_76419_f, held * 80, 2, false, false));
        }
    }

    private static void applyGates(EntityLivingBase npc) {
        int t = getGate(npc);
        if (t <= 0) return;
        if (npc.field_70173_aa % REFRESH == 0) {
            apply(npc, MobEffects.field_76424_c, t); // speed scales with the gate
            apply(npc, MobEffects.field_76420_g, t); // strength scales with the gate
            if (t >= 3) apply(npc, MobEffects.field_76422_e, t - 2);
            // Capped at amplifier 3, reached at gate 6.
            if (t >= 4) apply(npc, MobEffects.field_76429_m, Math.min(3, t - 3));
            if (t >= 6) apply(npc, MobEffects.field_76430_j, 3);
            if (t >= 7) apply(npc, MobEffects.field_76426_n, 0);
            if (t >= 8) apply(npc, MobEffects.field_76428_l, 2);
        }
        // From the Fourth Gate on the body takes periodic damage, faster from the Seventh,
        // as long as health stays above 15%.
        if (t >= 4 && npc.field_70173_aa % (t >= 7 ? 40 : 70) == 0
                && npc.func_110143_aJ() > npc.func_110138_aP() * 0.15F) {
            npc.field_70172_ad = 0; // the upkeep must always bite
            // Example: gate 4 deals 2 every 70 ticks; gate 7 deals 5 and gate 8 deals 6 every 40
            // ticks.
            npc.func_70097_a(ProcedureUtils.SPECIAL_DAMAGE, 1.0F + (t - 3));
        }
        if (npc.field_70173_aa % 6 == 0 && t >= 3) burst(npc);
        if (t == 8) {
            // When the Eighth Gate's clock runs out the NPC takes lethal damage.
            long diesAt = npc.getEntityData().func_74763_f(GATE_DEATH_AT);
            // A value of 0 or less means no clock is armed, and the NPC then stays at gate 8
            // without dying.
            if (diesAt > 0L && npc.field_70170_p.func_82737_E() >= diesAt) {
                // The state is cleared before the damage is dealt, so the kill does not re-enter
                // this branch; closeGates is bypassed, so no exhaustion is applied.
                npc.getEntityData().func_74768_a(GATE, 0);
                npc.getEntityData().func_82580_o(GATE_DEATH_AT);
                // Four times max health, so that no remaining health can survive the hit.
                npc.func_70097_a(ProcedureUtils.SPECIAL_DAMAGE, npc.func_110138_aP() * 4.0F);
            }
        }
    }

    // ============ Seven Heavens (breathing) ============

    public static int getBreathing(EntityLivingBase npc) {
        return npc == null ? 0 : clamp(npc.getEntityData().func_74762_e(HEAVEN), 0, 7);
    }

    public static void setBreathing(EntityLivingBase npc, int tier) {
        if (npc == null || npc.field_70170_p.field_72995_K) return;
        int t = clamp(tier, 0, 7);
        npc.getEntityData().func_74768_a(HEAVEN, t);
        if (t > 0) {
            AffectedEntityRegistry.mark(npc);
            burst(npc);
        }
    }

    /** Adds training XP; the tier rises wherever the cumulative XP crosses a threshold. */
    public static int trainBreathing(EntityLivingBase npc, int deltaXP) {
        if (npc == null || npc.field_70170_p.field_72995_K || deltaXP <= 0) return getBreathing(npc);
        NBTTagCompound d = npc.getEntityData();
        int xp = d.func_74762_e(HEAVEN_XP) + deltaXP;
        d.func_74768_a(HEAVEN_XP, xp);
        int tier = getBreathing(npc);
        while (tier < 7 && xp >= HEAVEN_XP_COST[tier + 1]) tier++;
        if (tier != getBreathing(npc)) setBreathing(npc, tier);
        else if (tier > 0) AffectedEntityRegistry.mark(npc);
        return tier;
    }

    public static void closeBreathing(EntityLivingBase npc) {
        if (npc != null) npc.getEntityData().func_74768_a(HEAVEN, 0);
    }

    private static void applyBreathing(EntityLivingBase npc) {
        int t = getBreathing(npc);
        if (t <= 0) return;
        if (npc.field_70173_aa % REFRESH != 0) return;
        // Example: tiers 1 and 2 give amplifier 1, and tier 7 gives 4.
        apply(npc, MobEffects.field_76420_g, (t + 1) / 2);  // strength
        apply(npc, MobEffects.field_76424_c, (t + 1) / 2);  // speed
        if (t >= 2) apply(npc, MobEffects.field_76429_m, Math.min(2, t / 3));
        // Unlike the line above, this runs from tier 1: amplifier 1 for tiers 1-5 and 2 for 6-7
        // (amplifier 0 would never heal within the short refreshed duration).
        apply(npc, MobEffects.field_76428_l, Math.max(1, Math.min(2, t / 3))); // breathing steadies the body
        // Amplifier 1 at tier 6 and 2 at tier 7.
        if (t >= 6) apply(npc, MobEffects.field_76444_x, t - 5);
        if (npc.field_70173_aa % 30 == 0) burst(npc);
    }

    // ============ Shared ============

    public static boolean isActive(EntityLivingBase npc) {
        return getGate(npc) > 0 || getBreathing(npc) > 0;
    }

    /** Per-tick update of both gates and breathing (server side, living entities only). */
    public static void tick(EntityLivingBase npc) {
        // Gates and breathing are independent and can both be active at the same time.
        if (npc == null || npc.field_70170_p.field_72995_K || !npc.func_70089_S()) return;
        applyGates(npc);
        applyBreathing(npc);
    }

    private static void apply(EntityLivingBase npc, Potion potion, int amplifier) {
        // Negative amplifiers are raised to 0.
        npc.func_70690_d(new PotionEffect(potion, EFFECT_DURATION, Math.max(0, amplifier), false, false));
    }

    private static void burst(EntityLivingBase npc) {
        if (!(npc.field_70170_p instanceof WorldServer)) return;
        ((WorldServer) npc.field_70170_p).func_175739_a(EnumParticleTypes.CRIT_MAGIC,
                npc.field_70165_t, npc.field_70163_u + npc.field_70131_O * 0.5, npc.field_70161_v,
                12, 0.35D, 0.5D, 0.35D, 0.02D);
    }

    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
