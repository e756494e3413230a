/*
 * Performs a jump-then-slam area attack. executeProcedure checks the cooldown, and
 * performMountainCrusher gives the player upward speed and starts a polling chain. scheduleImpact
 * re-checks field_70122_E until it is set or the check budget runs out, and executeImpact then
 * damages, pushes and slows each living entity near the player, with damage falling off with
 * distance. The chain alternates between the IMPACT_QUEUE thread, which only posts work, and tasks
 * posted through func_152344_a, which make the world changes. The cooldown map stores end ticks,
 * and cleanupPlayer clears it.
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
 * Mountain Crusher — jump up, then slam down with AOE damage
 * that falls off with distance from the impact point.
 */
public class MountainCrusherAbility {

    /**
     * Damage at the player's own position, falling linearly to half (20) at AOE_RADIUS.
     */
    private static final float BASE_DAMAGE = 40.0F;
    private static final double AOE_RADIUS = 5.0;
    private static final int COOLDOWN_TICKS = 180; // 9 seconds

    /**
     * Maps player UUID to the world tick at which the cooldown ends.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();
    // Posting from this thread queues a task for the next server tick instead of running it at once.
    private static final Executor IMPACT_QUEUE = Executors.newSingleThreadExecutor(r -> {
        // A single daemon thread runs the queued tasks one at a time, in submission order, and
        // does not keep the JVM running at shutdown.
        Thread t = new Thread(r, "MountainCrusher-Impact");
        t.setDaemon(true);
        return t;
    });

    /**
     * No target is needed: any player off cooldown triggers the jump and starts the cooldown, even
     * if nobody is in reach.
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;
        
        World world = (World) dependencies.get("world");
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        
        // Check cooldown
        if (isOnCooldown(player)) {
            long remaining = getCooldownRemaining(player);
            // remaining / 20 rounds down, so 179 ticks show as 8s.
            player.func_146105_b(new TextComponentString("Mountain Crusher on cooldown: " + (remaining / 20) + "s"), true);
            return;
        }
        
        // Perform Mountain Crusher
        performMountainCrusher(player);
        setCooldown(player);
        
        player.func_146105_b(new TextComponentString("Mountain Crusher!"), true);
    }

    private static void performMountainCrusher(EntityPlayer player) {
        World world = player.field_70170_p;
        
        // Jump high into the air
        player.field_70181_x = 0.8;
        player.field_70133_I = true;
        
        UUID playerId = player.func_110124_au();
        
        // Slam once the player lands, or after at most 15 checks
        world.func_73046_m().func_152344_a(() -> {
            // Starts the landing poll with a budget of 15 checks, from inside a posted task rather
            // than directly in this call.
            scheduleImpact(player, 15);
        });
    }

    /**
     * ticksDelay counts the checks left. Each posted check fires the impact if field_70122_E is
     * set or this is the last check; otherwise it re-enters with one fewer. Starting from 15, the
     * impact comes on the 15th check at the latest. The ticksDelay <= 0 branch is reached only
     * when the method is called directly with 0 or less.
     */
    private static void scheduleImpact(EntityPlayer player, int ticksDelay) {
        if (ticksDelay <= 0) {
            executeImpact(player);
            return;
        }
        
        // Each hop goes through IMPACT_QUEUE, whose task only posts back through func_152344_a.
        // The field_70122_E check and any impact therefore run inside the posted task, not on the
        // queue thread.
        IMPACT_QUEUE.execute(() -> player.field_70170_p.func_73046_m().func_152344_a(() -> {
            // Check if player has landed
            if (player.field_70122_E || ticksDelay == 1) {
                executeImpact(player);
            } else {
                scheduleImpact(player, ticksDelay - 1);
            }
        }));
    }

    private static void executeImpact(EntityPlayer player) {
        World world = player.field_70170_p;
        
        // Slam down forcefully
        player.field_70181_x = -1.5;
        player.field_70133_I = true;
        
        // AOE damage around landing point
        AxisAlignedBB searchBox = new AxisAlignedBB(
            player.field_70165_t - AOE_RADIUS, player.field_70163_u - 2, player.field_70161_v - AOE_RADIUS,
            player.field_70165_t + AOE_RADIUS, player.field_70163_u + 3, player.field_70161_v + AOE_RADIUS
        );
        
        // The box is a square 5 blocks out on X and Z, from 2 below to 3 above the player, so its
        // corners reach about 7.7 blocks away.
        List<EntityLivingBase> targets = world.func_175647_a(
            EntityLivingBase.class, searchBox,
            e -> e != player && !e.field_70128_L
        );
        
        for (EntityLivingBase target : targets) {
            // Calculate damage based on distance
            double distance = player.func_70032_d(target);
            // Linear falloff from 1.0 at distance 0 to 0.5 at distance 5; 2 blocks, for example,
            // gives 0.8 and 32 damage. A box corner at about 7.7 gives about 0.23, so the factor
            // stays positive for anything the box can hold.
            float damageMultiplier = (float)(1.0 - (distance / AOE_RADIUS) * 0.5);
            
            float damage = BASE_DAMAGE * damageMultiplier;
            
            DamageSource damageSource = DamageSource.func_76365_a(player);
            // Reset before each damage call, so this hit is applied whatever value field_70172_ad
            // had before.
            target.field_70172_ad = 0;
            target.func_70097_a(damageSource, damage);
            
            // Knockback away
            double dx = target.field_70165_t - player.field_70165_t;
            double dz = target.field_70161_v - player.field_70161_v;
            double distXZ = Math.sqrt(dx * dx + dz * dz);
            
            // A target directly above or below the player has distXZ 0 and is skipped, which
            // avoids dividing by zero. It gets neither the 0.6 push nor the 0.4 lift, though it is
            // still damaged and slowed.
            if (distXZ > 0) {
                double knockbackStrength = 0.6;
                // The velocities are added to rather than replaced, so the push stacks with
                // whatever motion the target already had.
                target.field_70159_w += (dx / distXZ) * knockbackStrength;
                target.field_70181_x += 0.4;
                target.field_70179_y += (dz / distXZ) * knockbackStrength;
                target.field_70133_I = true;
            }
            
            // Apply slowness
            target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 1));
        }
        
        // Particle effects for crater
        createImpactParticles(player);
        createShockwaveParticles(player);
        
        // Brief blindness on impact
        player.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 10, 0, false, false));
    }

    /**
     * All three bursts are centred on the player's position at impact. The method returns before
     * the WorldServer cast when field_72995_K is set.
     */
    private static void createImpactParticles(EntityPlayer player) {
        if (player.field_70170_p.field_72995_K) return;
        
        WorldServer world = (WorldServer) player.field_70170_p;
        
        // Large explosion
        world.func_175739_a(
            net.minecraft.util.EnumParticleTypes.EXPLOSION_HUGE,
            player.field_70165_t, player.field_70163_u, player.field_70161_v,
            1, 0, 0, 0, 0
        );
        
        // Dust cloud
        world.func_175739_a(
            net.minecraft.util.EnumParticleTypes.CLOUD,
            player.field_70165_t, player.field_70163_u + 0.1, player.field_70161_v,
            50, 2.5, 0.5, 2.5, 0.1
        );
        
        // Stone particles
        world.func_175739_a(
            net.minecraft.util.EnumParticleTypes.BLOCK_CRACK,
            player.field_70165_t, player.field_70163_u, player.field_70161_v,
            30, 1.5, 0.2, 1.5, 0.2,
            Block.func_176210_f(Blocks.field_150348_b.func_176223_P())
        );
    }

    /**
     * Draws five rings at radii 1 to 5 blocks, with 32 points per ring spaced 11.25 degrees apart.
     * One particle is spawned per point, for 160 spawn calls in all.
     */
    private static void createShockwaveParticles(EntityPlayer player) {
        if (player.field_70170_p.field_72995_K) return;
        
        WorldServer world = (WorldServer) player.field_70170_p;
        int particleCount = 32;
        
        for (int i = 0; i < particleCount; i++) {
            double angle = (double) i / particleCount * Math.PI * 2;
            
            for (double radius = 1.0; radius <= AOE_RADIUS; radius += 1.0) {
                double x = player.field_70165_t + Math.cos(angle) * radius;
                double z = player.field_70161_v + Math.sin(angle) * radius;
                
                world.func_175739_a(
                    net.minecraft.util.EnumParticleTypes.EXPLOSION_NORMAL,
                    x, player.field_70163_u + 0.1, z,
                    1, 0, 0, 0, 0
                );
            }
        }
    }

    /**
     * A missing entry means the player has not used the move since the last cleanup, so the player
     * is not on cooldown.
     */
    private static boolean isOnCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId)) return false;
        
        long cooldownEnd = cooldowns.get(playerId);
        return player.field_70170_p.func_82737_E() < cooldownEnd;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId)) return 0;
        
        long cooldownEnd = cooldowns.get(playerId);
        // Clamped at 0, so a stale end tick never reports a negative time.
        return Math.max(0, cooldownEnd - player.field_70170_p.func_82737_E());
    }

    private static void setCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        // Stores now + 180; for example, a cast at tick 5000 blocks the move until tick 5180.
        cooldowns.put(playerId, player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
    }

    /**
     * Only the cooldown is dropped. An impact chain that is already polling keeps its own player
     * reference.
     */
    public static void cleanupPlayer(UUID playerId) {
        cooldowns.remove(playerId);
    }
}
