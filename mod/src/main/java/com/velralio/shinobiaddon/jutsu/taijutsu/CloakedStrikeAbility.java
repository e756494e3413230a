/*
 * Deals one instant, rank-scaled hit to the living entity the player is looking at within 4
 * blocks. executeProcedure checks a per-player cooldown stored as an absolute world-time end, then
 * picks the target with getLookedAtEntity. It reads the rank from NinjaStatTracker, applies the
 * damage and particles, and only then records the next cooldown end.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;

public class CloakedStrikeAbility {
    private static final int COOLDOWN_TICKS = 60; // 3 seconds
    private static final double RANGE = 4.0;
    /**
     * Indexed by taijutsu rank; any rank above 6 uses the last entry, 30.
     */
    private static final float[] DAMAGE_PER_RANK = { 4f, 7f, 10f, 14f, 18f, 24f, 30f };

    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        // Returns when the player's world has field_72995_K set, so everything below runs only
        // where it is false.
        if (player.field_70170_p.field_72995_K) return;

        long now = player.field_70170_p.func_82737_E();
        Long cd = cooldowns.get(player.func_110124_au());
        // The stored value is an end time, so checking it is a plain comparison. The seconds shown
        // are rounded down: 30 ticks left prints 1s, and 15 ticks prints 0s.
        if (cd != null && now < cd) {
            long remaining = (cd - now) / 20;
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Cloaked Strike on cooldown: " + remaining + "s"), true);
            return;
        }

        EntityLivingBase target = getLookedAtEntity(player);
        if (target == null) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "No target in range."), true);
            return;
        }

        int rank = NinjaStatTracker.getTaijutsuRank(player);
        // Example: rank 3 gives 14, while rank 9 is clamped to index 6 and gives 30.
        float damage = DAMAGE_PER_RANK[Math.min(rank, DAMAGE_PER_RANK.length - 1)];

        // func_76348_h is applied to the player damage source; the message below labels the hit
        // armor-piercing.
        DamageSource source = DamageSource.func_76365_a(player).func_76348_h();
        target.field_70172_ad = 0;
        target.func_70097_a(source, damage);

        if (player.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) player.field_70170_p;
            ws.func_175739_a(EnumParticleTypes.CRIT_MAGIC, target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v, 10, 0.3, 0.4, 0.3, 0.05, new int[0]);
            ws.func_175739_a(EnumParticleTypes.SMOKE_NORMAL, target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v, 6, 0.2, 0.3, 0.2, 0.02, new int[0]);
        }

        // Set only after a hit, so misses and rejected uses never extend it. The new end is 60
        // ticks after now.
        cooldowns.put(player.func_110124_au(), now + COOLDOWN_TICKS);
        player.func_146105_b(new TextComponentString(TextFormatting.DARK_AQUA + "Cloaked Strike! " + TextFormatting.GRAY + "(" + damage + " armor-piercing)"), true);
    }

    /**
     * Casts a 4-block segment from func_174824_e(1.0f) along the look vector. It returns the
     * living entity whose box, grown by 0.3, the segment enters nearest its start, or null.
     */
    private static EntityLivingBase getLookedAtEntity(EntityPlayer player) {
        Vec3d start = player.func_174824_e(1.0f);
        Vec3d look = player.func_70040_Z();
        Vec3d end = start.func_72441_c(look.field_72450_a * RANGE, look.field_72448_b * RANGE, look.field_72449_c * RANGE);

        EntityLivingBase closest = null;
        // Starts at RANGE squared (16) and is compared against func_72436_e, so only intersections
        // nearer than that bound are kept.
        double closestDist = RANGE * RANGE;

        // Candidates come from the player's box grown by RANGE on every side; those with
        // field_70128_L set are skipped.
        for (Entity e : player.field_70170_p.func_72839_b(player, player.func_174813_aQ().func_186662_g(RANGE))) {
            if (!(e instanceof EntityLivingBase) || e.field_70128_L) continue;
            EntityLivingBase living = (EntityLivingBase) e;
            RayTraceResult hit = living.func_174813_aQ().func_186662_g(0.3).func_72327_a(start, end);
            if (hit != null) {
                double dist = start.func_72436_e(hit.field_72307_f);
                if (dist < closestDist) {
                    closestDist = dist;
                    closest = living;
                }
            }
        }
        return closest;
    }
}
