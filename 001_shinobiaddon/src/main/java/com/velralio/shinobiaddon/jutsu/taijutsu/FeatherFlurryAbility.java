/*
 * Runs a multi-hit strike on the server side. executeProcedure checks the caller's cooldown and
 * picks the nearest living entity along the player's line of sight within RANGE. It then reads the
 * damage for the player's taijutsu rank, stores the cooldown and starts scheduleHit. scheduleHit
 * chains itself through queued Runnables, one per hit, so up to MAX_HITS hits land about
 * TICKS_BETWEEN ticks apart. The static cooldowns map is shared state keyed by player UUID, and it
 * holds the tick at which the ability can be used again.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;

public class FeatherFlurryAbility {
    private static final int MAX_HITS = 4;
    private static final int TICKS_BETWEEN = 4;
    /**
     * Added to the current tick to form the expiry tick stored in cooldowns.
     */
    private static final int COOLDOWN_TICKS = 160; // 8 seconds
    /**
     * Serves as both the length of the aim segment and the growth of the search box, so targets
     * farther than 4 blocks along the look line are never picked.
     */
    private static final double RANGE = 4.0;
    /**
     * Indexed by taijutsu rank and clamped to the last entry: rank 2 deals 5.0, and any rank of 5
     * or more deals 12.0.
     */
    private static final float[] DAMAGE_PER_RANK = {2.0f, 3.5f, 5.0f, 7.0f, 9.0f, 12.0f};
    /**
     * Maps player UUID to expiry tick. This class never removes entries; an entry simply stops
     * blocking once world time passes it.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        // Returns early when field_72995_K is set or the world is not a WorldServer, because
        // scheduleHit casts the world to WorldServer.
        if (player.field_70170_p.field_72995_K) return;
        if (!(player.field_70170_p instanceof WorldServer)) return;

        long now = player.field_70170_p.func_82737_E();
        UUID id = player.func_110124_au();

        Long cd = cooldowns.get(id);
        if (cd != null && now < cd) {
            // Integer division truncates, so 35 ticks left shows as 1s and anything under 20 ticks
            // shows as 0s.
            long remaining = (cd - now) / 20;
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Feather Flurry on cooldown: " + remaining + "s"), true);
            return;
        }

        // A miss returns before the cooldown is stored, so aiming at nothing costs no cooldown.
        EntityLivingBase target = getLookedAtEntity(player);
        if (target == null) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "No target in range."), true);
            return;
        }

        int rank = NinjaStatTracker.getTaijutsuRank(player);
        float damage = DAMAGE_PER_RANK[Math.min(rank, DAMAGE_PER_RANK.length - 1)];

        player.func_146105_b(new TextComponentString(
                TextFormatting.DARK_AQUA + "Feather Flurry!"), true);

        // The cooldown is stored once at cast time, before any hit lands, so it runs in full even
        // if the target drops out after the first hit.
        cooldowns.put(id, now + COOLDOWN_TICKS);

        // Schedule hits using world task scheduler
        scheduleHit((WorldServer) player.field_70170_p, player, target, damage, now, 0);
    }

    /**
     * Queues hit number hitNumber for tick startTime + hitNumber * TICKS_BETWEEN + 1, and the
     * Runnable queues the next hit when it finishes. With startTime 1000 the hits are due at ticks
     * 1001, 1005, 1009 and 1013, and a hitNumber of 4 ends the chain.
     */
    private static void scheduleHit(WorldServer world, EntityPlayer player, EntityLivingBase target,
                                    float damage, long startTime, int hitNumber) {
        if (hitNumber >= MAX_HITS) return;

        long targetTick = startTime + hitNumber * TICKS_BETWEEN + 1;

        // Effectively-final copy so the anonymous Runnable can capture the hit index.
        int currentHit = hitNumber;
        world.func_152344_a(new Runnable() {
            @Override
            public void run() {
                // Not due yet: queue this task again
                if (player.field_70170_p.func_82737_E() < targetTick) {
                    // Queued from another thread so it waits for the next task drain
                    Runnable self = this;
                    // When run before targetTick, the same Runnable is handed back to the queue
                    // from a short-lived daemon thread and then returns. It is checked again on
                    // each later run until the world tick reaches targetTick.
                    WorldServer ws = (WorldServer) player.field_70170_p;
                    Thread requeue = new Thread(() -> ws.func_152344_a(self));
                    requeue.setDaemon(true);
                    requeue.start();
                    return;
                }

                // If either entity is flagged by field_70128_L or the target fails func_70089_S,
                // the hit is skipped but the chain still advances, so the remaining slots are
                // still walked through.
                if (!player.field_70128_L && !target.field_70128_L && target.func_70089_S()) {
                    DamageSource source = DamageSource.func_76365_a(player);
                    target.func_70097_a(source, damage);

                    // Flash particle at target
                    if (player.field_70170_p instanceof WorldServer) {
                        WorldServer ws = (WorldServer) player.field_70170_p;
                        // The random offsets scatter the particles within 0.3 blocks horizontally
                        // and 0.2 blocks vertically of a point one block above the target's
                        // position.
                        ws.func_175739_a(EnumParticleTypes.CRIT,
                                target.field_70165_t + (Math.random() - 0.5) * 0.6,
                                target.field_70163_u + 1.0 + (Math.random() - 0.5) * 0.4,
                                target.field_70161_v + (Math.random() - 0.5) * 0.6,
                                3, 0.1, 0.1, 0.1, 0.02);
                    }

                    // Hit sound (pitch increases each hit)
                    float pitch = 1.3f + (currentHit * 0.15f);
                    // Over the four hits the pitch runs 1.3, 1.45, 1.6 and 1.75.
                    player.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u,
                            target.field_70161_v, SoundEvents.field_187730_dW,
                            SoundCategory.PLAYERS, 0.5f, pitch);
                }

                // Schedule next hit
                FeatherFlurryAbility.scheduleHit(
                        (WorldServer) player.field_70170_p, player, target, damage, startTime, currentHit + 1);
            }
        });
    }

    /**
     * Builds a segment of length RANGE from func_174824_e along func_70040_Z and tests every
     * entity in the player's box grown by RANGE. It keeps the living entity whose hit point is
     * nearest the start, and returns null when nothing qualifies.
     */
    private static EntityLivingBase getLookedAtEntity(EntityPlayer player) {
        Vec3d start = player.func_174824_e(1.0f);
        Vec3d look = player.func_70040_Z();
        Vec3d end = start.func_72441_c(look.field_72450_a * RANGE, look.field_72448_b * RANGE, look.field_72449_c * RANGE);

        EntityLivingBase closest = null;
        // Starts at RANGE squared and is compared with the func_72436_e value of each intercept
        // point.
        double closestDist = RANGE * RANGE;

        for (Entity e : player.field_70170_p.func_72839_b(player,
                player.func_174813_aQ().func_186662_g(RANGE))) {
            if (!(e instanceof EntityLivingBase)) continue;
            EntityLivingBase living = (EntityLivingBase) e;
            if (living.field_70128_L) continue;

            // Growing each candidate's box by 0.3 widens the aim tolerance. A null result means
            // the segment misses that box.
            RayTraceResult hit = living.func_174813_aQ()
                    .func_186662_g(0.3).func_72327_a(start, end);
            if (hit == null) continue;

            double dist = start.func_72436_e(hit.field_72307_f);
            if (dist < closestDist) {
                closestDist = dist;
                closest = living;
            }
        }
        return closest;
    }
}
