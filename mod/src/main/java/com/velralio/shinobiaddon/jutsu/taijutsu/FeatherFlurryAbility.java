/*
 * Runs a four-hit melee combo for a player on a WorldServer. It checks a per-player cooldown,
 * finds the nearest living entity crossed by a 4-block look segment, picks damage from the
 * Taijutsu rank, writes the new cooldown and starts the chain in scheduleHit. Each queued hit
 * queues the next one only after it has run, so the hits stay in order and stay spaced from the
 * activation tick. The static cooldowns map is the only state shared across calls, and it is keyed
 * by player UUID.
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

/**
 * Feather Flurry — Fast melee combo.
 *
 * Damage scales with Taijutsu Rank. 8-second cooldown.
 * Uses the server task queue to apply up to 4 hits ~4 ticks apart.
 */
public class FeatherFlurryAbility {

    private static final int MAX_HITS = 4;
    private static final int TICKS_BETWEEN = 4;
    private static final int COOLDOWN_TICKS = 160; // 8 seconds
    private static final double RANGE = 4.0;

    /**
     * Indexed by the rank, capped at the last slot. Rank 2 gives 5.0 per hit and rank 9 falls back
     * to 15.0.
     */
    private static final float[] DAMAGE_PER_RANK = {
            2.0f, 3.5f, 5.0f, 7.0f, 9.0f, 12.0f, 15.0f
    };

    /**
     * Maps a player UUID to the func_82737_E tick when the ability may be used again. It is shared
     * by all players, and this class overwrites entries but never removes them.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer))
            return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");

        // Bails out when field_72995_K is set, and then again unless the world is a WorldServer,
        // so the later casts to WorldServer in this class hold.
        if (player.field_70170_p.field_72995_K)
            return;

        if (!(player.field_70170_p instanceof WorldServer))
            return;
        long now = player.field_70170_p.func_82737_E();
        UUID id = player.func_110124_au();
        Long cd = cooldowns.get(id);

        if (cd != null && now < cd) {
            // Rounds down to whole seconds, so 39 ticks left reads 1s and 19 ticks left reads 0s.
            long remaining = (cd - now) / 20L;
            player.func_146105_b(
                    new TextComponentString(
                            TextFormatting.YELLOW + "Feather Flurry on cooldown: " + remaining + "s"),
                    true);
            return;
        }

        EntityLivingBase target = getLookedAtEntity(player);
        // Returns before the cooldown is written, so a miss does not start the 160-tick wait.
        if (target == null) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "No target in range."), true);
            return;
        }

        int rank = NinjaStatTracker.getTaijutsuRank(player);
        float damage = DAMAGE_PER_RANK[Math.min(rank, DAMAGE_PER_RANK.length - 1)];

        player.func_146105_b(
                new TextComponentString(TextFormatting.DARK_AQUA + "Feather Flurry!"), true);

        // Written before any hit lands, so a second activation during the 13-tick combo is refused
        // by the check above.
        cooldowns.put(id, now + COOLDOWN_TICKS);

        scheduleHit((WorldServer) player.field_70170_p, player, target, damage, now, 0);
    }

    private static void scheduleHit(WorldServer world, EntityPlayer player,
            EntityLivingBase target, float damage, long startTime, int hitNumber) {
        if (hitNumber >= MAX_HITS)
            return;

        // Hit n fires at startTime + 4n + 1. With start tick 1000 the hits land at 1001, 1005,
        // 1009 and 1013, and n = 4 stops the chain.
        long targetTick = startTime + (hitNumber * TICKS_BETWEEN) + 1;

        // Copied into a final local so the anonymous task keeps its own hit index for the pitch
        // and for the next scheduleHit call.
        int currentHit = hitNumber;

        world.func_152344_a(new Runnable() {
            @Override
            public void run() {
                // Re-queues the same task until the world reaches targetTick. That keeps the hit
                // spacing tied to world ticks, not queue passes. It is queued from another thread,
                // so it waits for the next task drain instead of running again at once.
                if (player.field_70170_p.func_82737_E() < targetTick) {
                    // Captures this same Runnable, so the re-queued task keeps its targetTick and
                    // currentHit.
                    Runnable self = this;
                    WorldServer ws = (WorldServer) player.field_70170_p;
                    Thread requeue = new Thread(() -> ws.func_152344_a(self));
                    requeue.setDaemon(true);
                    requeue.start();
                    return;
                }

                // Skip the hit but keep the combo going while either side is dead
                if (!player.field_70128_L && !target.field_70128_L && target.func_70089_S()) {
                    DamageSource source = DamageSource.func_76365_a(player);
                    target.field_70172_ad = 0;
                    target.func_70097_a(source, damage);

                    if (player.field_70170_p instanceof WorldServer) {
                        WorldServer ws = (WorldServer) player.field_70170_p;
                        ws.func_175739_a(EnumParticleTypes.CRIT,
                                target.field_70165_t + (Math.random() - 0.5) * 0.6,
                                target.field_70163_u + 1.0 + (Math.random() - 0.5) * 0.4,
                                target.field_70161_v + (Math.random() - 0.5) * 0.6,
                                3, 0.1, 0.1, 0.1, 0.02);
                    }

                    // Pitch rises by 0.15 per hit: 1.3, 1.45, 1.6 and 1.75.
                    float pitch = 1.3f + (currentHit * 0.15f);
                    player.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u,
                            target.field_70161_v,
                            SoundEvents.field_187730_dW,
                            SoundCategory.PLAYERS, 0.5f, pitch);
                }

                // Runs whether or not the hit landed, so the chain always reaches MAX_HITS.
                // Because startTime is passed along unchanged, a late task does not push the later
                // hits back.
                scheduleHit((WorldServer) player.field_70170_p, player, target, damage, startTime,
                        currentHit + 1);
            }
        });
    }

    /**
     * Builds a segment RANGE long from func_174824_e(1.0f) along func_70040_Z. It then tests each
     * living, unflagged entity in the player's box grown by RANGE against that entity's own box
     * grown by 0.3, and returns the one whose intersection point is nearest the start, or null if
     * there is none.
     */
    private static EntityLivingBase getLookedAtEntity(EntityPlayer player) {
        Vec3d start = player.func_174824_e(1.0f);
        Vec3d look = player.func_70040_Z();
        Vec3d end = start.func_72441_c(look.field_72450_a * RANGE, look.field_72448_b * RANGE,
                look.field_72449_c * RANGE);
        EntityLivingBase closest = null;
        // Starts at RANGE * RANGE (16.0). A candidate replaces the best only when its func_72436_e
        // value from start is strictly smaller, so on a tie the first entity in list order wins.
        double closestDist = RANGE * RANGE;

        for (Entity e : player.field_70170_p.func_72839_b(player,
                player.func_174813_aQ().func_186662_g(RANGE))) {
            if (!(e instanceof EntityLivingBase))
                continue;
            EntityLivingBase living = (EntityLivingBase) e;
            if (living.field_70128_L)
                continue;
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
