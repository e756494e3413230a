/*
 * Launches the player upward, then slams down to hit every living entity in a box around them.
 * Each hit deals damage that falls off with distance, applies knockback and adds a timed effect.
 * executeProcedure checks its dependencies and a per-player cooldown, calls
 * performMountainCrusher, and sets the cooldown at once, before the impact has happened. The
 * impact is reached through a chain of scheduleImpact calls, and each hop goes through
 * IMPACT_QUEUE's background thread and back through func_152344_a. The chain ends once the
 * player's field_70122_E is set or the countdown runs out. The cooldowns map stores the tick at
 * which each player's cooldown ends.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.minecraft.block.Block;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Mountain Crusher Technique
 * 
 * Jump and slam into the ground to create an AOE shockwave that knocks back and damages enemies.
 */
public class MountainCrusherAbility {

    private static final float BASE_DAMAGE = 40.0f;
    private static final double AOE_RADIUS = 5.0;
    private static final int COOLDOWN_TICKS = 180; // 9 seconds
    /**
     * Maps a player's UUID to the tick when the move becomes usable again, not to the tick of last
     * use.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();
    // Posting from this thread queues a task for the next server tick instead of running it at once.
    private static final Executor IMPACT_QUEUE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MountainCrusher-Impact");
        t.setDaemon(true);
        return t;
    });

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;
        World world = (World) dependencies.get("world");
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");

        // Check cooldown
        if (isOnCooldown(player)) {
            long remaining = getCooldownRemaining(player);
            player.func_146105_b(
                    new TextComponentString("Mountain Crusher on cooldown: " + (remaining / 20) + "s"), true);
            return;
        }

        // Perform the jump and slam
        performMountainCrusher(player);
        // The cooldown starts when the jump begins, so it is already running while the slam is
        // still pending.
        setCooldown(player);
        player.func_146105_b(new TextComponentString("Mountain Crusher!"), true);
    }

    private static void performMountainCrusher(EntityPlayer player) {
        World world = player.field_70170_p;
        
        // Jump effect - set upward velocity
        player.field_70181_x = 0.8;
        player.field_70133_I = true;
        
        // Schedule the slam impact
        UUID playerId = player.func_110124_au();
        // The first scheduleImpact call, with a countdown of 15, is posted through the world's
        // func_73046_m().func_152344_a rather than run directly.
        world.func_73046_m().func_152344_a(() -> {
            scheduleImpact(player, 15); // Impact after jump begins
        });
    }

    private static void scheduleImpact(EntityPlayer player, int ticksDelay) {
        // A countdown of 0 or less fires the impact at once. A positive countdown never reaches 0
        // through the recursion, because the ticksDelay == 1 branch fires first.
        if (ticksDelay <= 0) {
            executeImpact(player);
            return;
        }
        
        // Each hop posts to IMPACT_QUEUE, and that thread posts back through func_152344_a.
        // Starting from 15 there are at most 15 hops, and the chain ends early the first time
        // player.field_70122_E is true when a hop runs.
        IMPACT_QUEUE.execute(() -> player.field_70170_p.func_73046_m().func_152344_a(() -> {
            if (player.field_70122_E || ticksDelay == 1) {
                executeImpact(player);
            } else {
                scheduleImpact(player, ticksDelay - 1);
            }
        }));
    }

    private static void executeImpact(EntityPlayer player) {
        World world = player.field_70170_p;
        
        // Downward velocity for slam
        player.field_70181_x = -1.5;
        player.field_70133_I = true;
        
        // Get nearby enemies in AOE
        AxisAlignedBB searchBox = new AxisAlignedBB(
                player.field_70165_t - AOE_RADIUS, player.field_70163_u - 2, player.field_70161_v - AOE_RADIUS,
                player.field_70165_t + AOE_RADIUS, player.field_70163_u + 3, player.field_70161_v + AOE_RADIUS);
        
        // The box reaches AOE_RADIUS (5) blocks horizontally, and from 2 below to 3 above the
        // player's position. Only the player and entities with field_70128_L set are left out.
        List<EntityLivingBase> targets = world.func_175647_a(
                EntityLivingBase.class, searchBox,
                e -> e != player && !e.field_70128_L);
        
        // Apply damage and knockback
        for (EntityLivingBase target : targets) {
            // Calculate distance falloff
            double distance = player.func_70032_d(target);
            // The multiplier is 1 - distance/10, giving 40 damage at 0 blocks, 30 at 2.5 and 20 at
            // 5. The box corners lie beyond 5 blocks, and there the multiplier keeps falling; at 7
            // blocks it is 0.3, which gives 12 damage.
            float damageMultiplier = (float) (1.0 - (distance / AOE_RADIUS * 0.5)); // 50% falloff at max range
            float damage = BASE_DAMAGE * damageMultiplier;
            
            // Apply damage
            DamageSource damageSource = DamageSource.func_76365_a(player);
            target.func_70097_a(damageSource, damage);
            
            // Apply knockback away from player
            double dx = target.field_70165_t - player.field_70165_t;
            double dz = target.field_70161_v - player.field_70161_v;
            double distXZ = Math.sqrt(dx * dx + dz * dz);
            
            // distXZ > 0 skips the push for a target straight above or below, where the horizontal
            // direction would divide by zero. Such a target still takes the damage and the slow
            // effect.
            if (distXZ > 0) {
                double knockbackStrength = 0.6;
                // The push is added to the target's existing motion: 0.6 along the unit horizontal
                // direction away from the player, plus 0.4 upward.
                target.field_70159_w += (dx / distXZ) * knockbackStrength;
                target.field_70181_x += 0.4;
                target.field_70179_y += (dz / distXZ) * knockbackStrength;
                target.field_70133_I = true;
            }
            
            // Apply slow effect
            target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 1));
        }
        
        // Execute visual effects
        createImpactParticles(player);
        createShockwaveParticles(player);
        
        // Brief blindness on impact
        player.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 10, 0, false, false));
    }

    private static void createImpactParticles(EntityPlayer player) {
        // Returns before the WorldServer cast when field_72995_K is set. createShockwaveParticles
        // does the same.
        if (player.field_70170_p.field_72995_K) return;
        
        WorldServer world = (WorldServer) player.field_70170_p;
        
        // Explosion at impact point
        world.func_175739_a(EnumParticleTypes.EXPLOSION_HUGE, 
                player.field_70165_t, player.field_70163_u, player.field_70161_v, 
                1, 0, 0, 0, 0);
        
        // Surrounding dust cloud
        world.func_175739_a(EnumParticleTypes.CLOUD,
                player.field_70165_t, player.field_70163_u + 0.1, player.field_70161_v,
                50, 2.5, 0.5, 2.5, 0.1);
        
        // Ground crack particles
        world.func_175739_a(EnumParticleTypes.BLOCK_CRACK,
                player.field_70165_t, player.field_70163_u, player.field_70161_v,
                30, 1.5, 0.2, 1.5, 0.2, Block.func_176210_f(Blocks.field_150348_b.func_176223_P()));
    }

    private static void createShockwaveParticles(EntityPlayer player) {
        if (player.field_70170_p.field_72995_K) return;
        
        WorldServer world = (WorldServer) player.field_70170_p;
        
        // Expanding ring of particles showing the shockwave
        int particleCount = 32;
        for (int i = 0; i < particleCount; i++) {
            // 32 angles 11.25 degrees apart each get rings at radius 1 to 5 in 1-block steps. That
            // spawns 32 * 5 = 160 single particles just above the player's feet.
            double angle = (double) i / particleCount * Math.PI * 2;
            
            for (double radius = 1.0; radius <= AOE_RADIUS; radius += 1.0) {
                double x = player.field_70165_t + Math.cos(angle) * radius;
                double z = player.field_70161_v + Math.sin(angle) * radius;
                
                world.func_175739_a(EnumParticleTypes.EXPLOSION_NORMAL,
                        x, player.field_70163_u + 0.1, z,
                        1, 0, 0, 0, 0);
            }
        }
    }

    // Cooldown helpers
    private static boolean isOnCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId)) return false;
        
        // The move stays blocked while the current tick is below the stored end tick. A use at
        // tick 1000 stores 1180, so it is blocked through tick 1179.
        long cooldownEnd = cooldowns.get(playerId);
        return player.field_70170_p.func_82737_E() < cooldownEnd;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId)) return 0;
        
        long cooldownEnd = cooldowns.get(playerId);
        // At tick 1100 with an end of 1180 this returns 80, which shows as 4s. max(0, ...) keeps
        // an expired entry from reporting negative time.
        return Math.max(0, cooldownEnd - player.field_70170_p.func_82737_E());
    }

    private static void setCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        cooldowns.put(playerId, player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
    }

    public static void cleanupPlayer(UUID playerId) {
        // Removes the player's cooldown entry, which would otherwise stay in the map.
        cooldowns.remove(playerId);
    }
}
