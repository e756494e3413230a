package com.velralio.shinobiaddon.stats;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Central place for awarding Genjutsu XP to ninjas.
 *
 * <p>Hook this from your genjutsu spell casting code by calling:
 * <pre>{@code
 *   GenjutsuXpHelper.awardCastXp(caster, victim, tier);
 * }</pre>
 *
 * <p>All awards are:
 * <ul>
 *   <li>Bonused +25 % per rank of the {@code gj_resonance} skill-tree node.</li>
 *   <li>Gated by a per-source cooldown (200 ticks = 10 s) stored in the
 *       player's NBT.</li>
 * </ul>
 */
public final class GenjutsuXpHelper {

    /**
     * Static helper only; never instantiated.
     */
    private GenjutsuXpHelper() {}

    // ── XP grids ─────────────────────────────────────────────────────────────

    /** XP awarded when casting a Genjutsu, indexed by effect tier (0–2). */
    private static final double[] CAST_XP = { 20.0, 35.0, 60.0 };

    /** XP awarded when the player breaks out of a Genjutsu, indexed by effect tier (0–2). */
    private static final double[] BREAKOUT_XP = { 15.0, 25.0, 45.0 };

    // ── NBT cooldown keys ─────────────────────────────────────────────────────

    private static final String NBT_LAST_CAST_XP     = "genjutsu_xp_last_cast";
    private static final String NBT_LAST_BREAKOUT_XP = "genjutsu_xp_last_breakout";

    /** Minimum ticks between awards from the same source (10 seconds). */
    private static final int COOLDOWN_TICKS = 200;

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Award Genjutsu XP to {@code caster} for successfully applying a Genjutsu
     * using the given {@code tier} (0 = low, 1 = mid, 2 = high).
     *
     * @param caster the player casting (or the entity responsible); only
     *               {@link EntityPlayer} instances receive XP.
     * @param victim the entity being affected; no XP is awarded if it is
     *               {@code null} or the caster itself.
     * @param tier   the tier of the Genjutsu cast (clamped to 0–2).
     */
    public static void awardCastXp(Entity caster, EntityLivingBase victim, int tier) {
        // Only players earn XP. A null caster also fails this test and returns before the victim
        // is checked.
        if (!(caster instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) caster;
        // Skips the client world, so XP and the cooldown stamp are only ever written on the
        // server.
        if (player.field_70170_p.field_72995_K) return;
        if (victim == null || victim == player) return; // no self-casting

        // Passing the cooldown stamps the time at once, so the award that follows always uses up
        // the 200-tick window.
        if (!passesCooldown(player, NBT_LAST_CAST_XP)) return;

        // tier 5 becomes 2 and tier -1 becomes 0. The clamp is sized from CAST_XP, so BREAKOUT_XP
        // must keep the same length.
        double base  = CAST_XP[clampTier(tier)];
        // Example: tier 2 with 2 resonance ranks gives 60 × 1.5 = 90 XP.
        double award = base * resonanceMultiplier(player);

        NinjaStatTracker.addGenjutsuXp(player, award);
    }

    /**
     * Award Genjutsu XP to {@code victim} for breaking free from a Genjutsu.
     *
     * @param victim the player who escaped.
     * @param tier   the tier of the Genjutsu that was escaped (clamped 0–2).
     */
    public static void awardBreakoutXp(EntityPlayer victim, int tier) {
        if (victim == null || victim.field_70170_p.field_72995_K) return;

        // This key is separate from the cast key, so casting and breaking out never block each
        // other.
        if (!passesCooldown(victim, NBT_LAST_BREAKOUT_XP)) return;

        double base  = BREAKOUT_XP[clampTier(tier)];
        double award = base * resonanceMultiplier(victim);

        NinjaStatTracker.addGenjutsuXp(victim, award);
    }

    // ── Resonance multiplier ─────────────────────────────────────────────────

    /**
     * Returns 1.0 + (0.25 × ranksSpent) for the {@code gj_resonance} node.
     */
    private static double resonanceMultiplier(EntityPlayer player) {
        int ranks = NinjaStatTracker.getNodeRank(player, "gj_resonance");
        // 0 ranks gives 1.0 and 4 ranks gives 2.0. No upper bound is applied here.
        return 1.0 + 0.25 * ranks;
    }

    // ── Cooldown ──────────────────────────────────────────────────────────────

    /**
     * Checks the per-player cooldown for the given key.
     * If the cooldown has elapsed, stamps the current time and returns true
     * (award allowed). Otherwise returns false.
     */
    private static boolean passesCooldown(EntityPlayer player, String nbtKey) {
        // The cooldown lives in the entity's own data, not in ShinobiPersistedData.
        NBTTagCompound data = player.getEntityData();
        long worldTime      = player.field_70170_p.func_82737_E();
        // An absent key reads as 0, so the first award needs a total world time of at least 200
        // ticks.
        long lastAward      = data.func_74763_f(nbtKey);

        // Example: last award at 1000. A call at 1150 (150 ticks later) is refused, and one at
        // 1200 passes.
        if (worldTime - lastAward < COOLDOWN_TICKS) return false;

        data.func_74772_a(nbtKey, worldTime);
        return true;
    }

    // ── Utilities ─────────────────────────────────────────────────────────────

    private static int clampTier(int tier) {
        return Math.max(0, Math.min(tier, CAST_XP.length - 1));
    }
}
