package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Teleports the player next to a target in line of sight, hits it and starts a cooldown. The only
 * state is the static map from player UUID to the world time at which use is allowed again.
 */
public class ShadowLeafAbility {
    
    // Configuration
    private static final float BASE_DAMAGE = 20.0f;
    private static final double RANGE = 8.0;
    private static final int COOLDOWN_TICKS = 90; // 4.5 seconds (90 ticks)
    
    // Player cooldown tracking (stores the world time at which the cooldown ends)
    private static final Map<UUID, Long> cooldowns = new HashMap<>();
    
    /**
     * Returns silently if "entity" or "world" is missing or the entity is not a player. The
     * cooldown is set only after a target was found and hit, so a miss costs nothing.
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null)
            return;
        if (dependencies.get("world") == null)
            return;
        World world = (World) dependencies.get("world");
        
        if (!(dependencies.get("entity") instanceof EntityPlayer))
            return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        
        // Check cooldown
        if (isOnCooldown(player)) {
            // Integer division truncates: right after use (90 ticks left) this reads 4s, and with
            // 19 ticks left it reads 0s.
            long remaining = getCooldownRemaining(player);
            player.func_146105_b(new TextComponentString("Shadow Leaf on cooldown: " + (remaining / 20) + "s"), true);
            return;
        }
        
        // Find target in line of sight
        EntityLivingBase target = getLookedAtEntity(player);
        if (target == null) {
            player.func_146105_b(new TextComponentString("No target in range!"), true);
            return;
        }
        
        // Perform the shadow leaf
        performShadowLeaf(player, target);
        
        // Set cooldown
        setCooldown(player);
        
        // Success message
        player.func_146105_b(new TextComponentString("Shadow Leaf!"), true);
    }
    
    /**
     * Returns the living, non-dead entity whose inflated box the eye ray meets nearest, or null
     * when nothing is within RANGE along the look direction.
     */
    private static EntityLivingBase getLookedAtEntity(EntityPlayer player) {
        Vec3d eyePos = player.func_174824_e(1.0f);
        Vec3d lookVec = player.func_70040_Z();
        // End of the reach segment: the eye position plus RANGE times each look component.
        Vec3d maxPos = eyePos.func_72441_c(lookVec.field_72450_a * RANGE, lookVec.field_72448_b * RANGE, lookVec.field_72449_c * RANGE);
        
        EntityLivingBase closest = null;
        // Squared, to match the squared distances compared below; 8 blocks gives 64.
        double closestDistance = RANGE * RANGE;
        
        for (Entity entity : player.field_70170_p.func_72839_b(player,
                player.func_174813_aQ().func_186662_g(RANGE))) {
            if (!(entity instanceof EntityLivingBase))
                continue;
            EntityLivingBase living = (EntityLivingBase) entity;
            if (living.field_70128_L)
                continue;
            
            // Check if entity is in line of sight from the player's eye position
            AxisAlignedBB entityBox = living.func_174813_aQ().func_186662_g(0.3);
            // Null when the segment misses the box. The 0.3 padding lets a ray that passes just
            // beside a small entity still count.
            RayTraceResult intercept = entityBox.func_72327_a(eyePos, maxPos);
            
            if (intercept != null) {
                // Calculate squared distance from eye position to the intercept point
                double distance = eyePos.func_72436_e(intercept.field_72307_f);
                // Strict less-than: on equal distances the entity listed first is kept, and a hit
                // exactly at the segment end is never chosen.
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = living;
                }
            }
        }
        
        return closest;
    }
    
    /**
     * Order matters: vanish particles at the old spot, turn, move, then appear particles at the
     * new spot, so the two bursts mark both ends of the jump.
     */
    private static void performShadowLeaf(EntityPlayer player, EntityLivingBase target) {
        // Shadow clone vanishing particles at player position
        createVanishParticles(player);
        
        // Position player 2 blocks from the target along the target's facing direction
        double angle = Math.toRadians(target.field_70177_z);
        // With a target yaw of 0 the offset is (0, +2); with 90 it is (-2, 0). The horizontal
        // distance to the target is always 2, at the target's foot height.
        double offsetX = -Math.sin(angle) * 2;
        double offsetZ = Math.cos(angle) * 2;
        
        // Make player face the target
        Vec3d lookVec = new Vec3d(-offsetX, 0, -offsetZ).func_72432_b();
        // From the new spot, this horizontal vector is the reverse of the offset, so it
        // always has length 2 before normalising. atan2(-x, z) gives -90 degrees for a target due
        // +X and 0 for due +Z. Pitch is left unchanged.
        double yaw = Math.toDegrees(Math.atan2(-lookVec.field_72450_a, lookVec.field_72449_c));
        player.field_70177_z = (float) yaw;
        
        player.func_70634_a(target.field_70165_t + offsetX, target.field_70163_u, target.field_70161_v + offsetZ);
        
        // Particle effect for appearing
        createAppearParticles(player);
        
        // Speed boost effect for the attack
        player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 40, 2, false, false));
        
        // Calculate damage
        float damage = BASE_DAMAGE;
        // Fixed 20 * 1.5 = 30 damage per use; nothing here scales it.
        damage *= 1.5f; // 50% bonus damage
        
        // Apply damage to target
        DamageSource damageSource = DamageSource.func_76365_a(player);
        // Reset immediately before the damage call, so a target hit moments earlier still takes
        // the full 30.
        target.field_70172_ad = 0; // Ignore invincibility frames
        target.func_70097_a(damageSource, damage);
        
        // Add nausea effect to target (simulating stunned/surprised)
        target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 40, 0));
        
        // Cool impact particle effect
        createImpactParticles(target);
        
        // Knockback
        double knockbackX = Math.sin(angle) * 0.3;
        // Opposite to the reposition, so the push goes away from the caster, against the target's
        // own facing, at most 0.3 per axis, added to its current motion.
        double knockbackZ = -Math.cos(angle) * 0.3;
        target.field_70159_w += knockbackX;
        target.field_70179_y += knockbackZ;
        target.field_70133_I = true;
    }
    
    private static void createVanishParticles(EntityPlayer player) {
        // The WorldServer cast below relies on this early return.
        if (player.field_70170_p.field_72995_K)
            return;
        WorldServer world = (WorldServer) player.field_70170_p;
        
        // Smoke puff for vanishing
        world.func_175739_a(EnumParticleTypes.CLOUD, player.field_70165_t, player.field_70163_u + 1.0,
                player.field_70161_v, 15, 0.3, 0.5, 0.3, 0.05);
        
        // Dark particles
        world.func_175739_a(EnumParticleTypes.SMOKE_NORMAL, player.field_70165_t, player.field_70163_u + 1.0,
                player.field_70161_v, 10, 0.3, 0.5, 0.3, 0.02);
    }
    
    private static void createAppearParticles(EntityPlayer player) {
        if (player.field_70170_p.field_72995_K)
            return;
        WorldServer world = (WorldServer) player.field_70170_p;
        
        // Appearing effect
        world.func_175739_a(EnumParticleTypes.PORTAL, player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v, 20, 0.3, 0.5, 0.3, 0.5);
    }
    
    private static void createImpactParticles(EntityLivingBase target) {
        if (target.field_70170_p.field_72995_K)
            return;
        WorldServer world = (WorldServer) target.field_70170_p;
        
        // Backstab impact effect
        world.func_175739_a(EnumParticleTypes.CRIT, target.field_70165_t, target.field_70163_u + target.field_70131_O / 2.0F, target.field_70161_v, 15, 0.5, 0.5,
                0.5, 0.2);
        // Zero spread and speed: all three sweep particles share one point at half the target's
        // height.
        world.func_175739_a(EnumParticleTypes.SWEEP_ATTACK, target.field_70165_t, target.field_70163_u + target.field_70131_O / 2.0F, target.field_70161_v, 3,
                0.0, 0.0, 0.0, 0.0);
    }
    
    /**
     * Blocked while world time is strictly below the stored end; at exactly the end tick use is
     * allowed. No entry means no cooldown.
     */
    private static boolean isOnCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId))
            return false;
        long cooldownEnd = cooldowns.get(playerId);
        return player.field_70170_p.func_82737_E() < cooldownEnd;
    }
    
    /**
     * Clamped at 0 so an expired entry still in the map never gives a negative value.
     */
    private static long getCooldownRemaining(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId))
            return 0;
        long cooldownEnd = cooldowns.get(playerId);
        return Math.max(0, cooldownEnd - player.field_70170_p.func_82737_E());
    }
    
    /**
     * Overwrites any earlier entry: a use at time 1000 blocks until 1090.
     */
    private static void setCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        cooldowns.put(playerId, player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
    }
    
    // Cleanup method
    public static void cleanupPlayer(UUID playerId) {
        // The only place entries leave the map; expired ones otherwise stay but fail the time
        // check.
        cooldowns.remove(playerId);
    }
}
