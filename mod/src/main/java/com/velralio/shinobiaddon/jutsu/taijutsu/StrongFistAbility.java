package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Close-range punch on the nearest living entity inside a cone in front of the player. Unlike
 * ShadowLeafAbility, the cooldown map stores the time of last use, not an end time.
 */
public class StrongFistAbility {
    
    // Configuration
    private static final float BASE_DAMAGE = 18.0f;  // Heavy base damage
    private static final double PUNCH_RANGE = 4.0;   // Close range attack
    private static final int COOLDOWN_TICKS = 60;    // 3 seconds (60 ticks)
    /**
     * Multiplies the normalised look's x and z: a level look along +X sets the target's x motion
     * to 3.0.
     */
    private static final float KNOCKBACK_STRENGTH = 3.0f;  // Very strong knockback
    /**
     * In ticks; weakness below lasts twice this, 60 ticks.
     */
    private static final int STUN_DURATION = 30;     // 1.5 seconds stun
    
    // Cooldown tracking (stores the world time of the last use)
    private static final Map<java.util.UUID, Long> cooldowns = new HashMap<>();
    
    // Called when the skill execute method is called
    public static void executeProcedure(Map<String, Object> dependencies) {
        // Missing entity or world, or a non-player entity, ends the call with no cooldown set. The
        // cooldown is set only after a target is hit.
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
            long remaining = getCooldownRemaining(player);
            player.func_146105_b(new TextComponentString("Strong Fist on cooldown: " + (remaining / 20) + "s"), true);
            return;
        }
        
        // Find target in front of player
        EntityLivingBase target = findTargetInFront(player, world);
        if (target == null) {
            player.func_146105_b(new TextComponentString("No target in range!"), true);
            return;
        }
        
        // Perform the strong fist attack
        performStrongFist(player, target);
        
        // Set cooldown
        setCooldown(player);
        
        // Optional success message
        player.func_146105_b(new TextComponentString("Strong Fist!"), true);
    }
    
    /**
     * Finds a target entity in front of the player
     */
    private static EntityLivingBase findTargetInFront(EntityPlayer player, World world) {
        Vec3d start = player.func_174824_e(1.0f);
        Vec3d lookVec = player.func_70040_Z();
        // The search box below spans this segment padded by 1 block on each side; the cone and
        // distance tests then narrow it.
        Vec3d end = start.func_178787_e(lookVec.func_186678_a(PUNCH_RANGE));
        
        // Create a box in front of the player
        AxisAlignedBB searchBox = new AxisAlignedBB(
            Math.min(start.field_72450_a, end.field_72450_a) - 1.0, Math.min(start.field_72448_b, end.field_72448_b) - 1.0, Math.min(start.field_72449_c, end.field_72449_c) - 1.0,
            Math.max(start.field_72450_a, end.field_72450_a) + 1.0, Math.max(start.field_72448_b, end.field_72448_b) + 1.0, Math.max(start.field_72449_c, end.field_72449_c) + 1.0
        );
        
        // Find living entities in the box, excluding the player and dead entities
        List<EntityLivingBase> entities = world.func_175647_a(EntityLivingBase.class, searchBox,
                new com.google.common.base.Predicate<EntityLivingBase>() {
                    public boolean apply(EntityLivingBase entity) {
                        return entity != player && !entity.field_70128_L;
                    }
                });
        
        // Find the closest entity that's actually in front
        EntityLivingBase closest = null;
        // Measured from the player's position with strict less-than. An entity in the padded box
        // but 4 or more blocks away is never chosen, and on ties the first in the list wins.
        double closestDist = PUNCH_RANGE;
        
        for (EntityLivingBase entity : entities) {
            Vec3d toEntity = new Vec3d(entity.field_70165_t - player.field_70165_t, entity.field_70163_u - player.field_70163_u, entity.field_70161_v - player.field_70161_v)
                    .func_72432_b();
            // toEntity is normalised, so this is the cosine of the angle to the look vector.
            double dot = lookVec.func_72430_b(toEntity);
            
            // Check if entity is roughly in front (dot product > 0.7 is about 45 degrees)
            if (dot < 0.7)
                continue;
            
            double distance = player.func_70032_d(entity);
            if (distance < closestDist) {
                closest = entity;
                closestDist = distance;
            }
        }
        
        return closest;
    }
    
    /**
     * Performs the strong fist attack
     */
    private static void performStrongFist(EntityPlayer player, EntityLivingBase target) {
        // Order: nudge the caster, damage, then knockback. The knockback assigns motion, so it
        // replaces whatever the target had after the damage call.
        World world = player.field_70170_p;
        
        // Charge-up effect - player gets slight forward boost
        Vec3d chargeDirection = player.func_70040_Z().func_186678_a(0.3);
        // Added to current motion with y untouched; looking almost straight down gives almost no
        // push.
        player.field_70159_w += chargeDirection.field_72450_a;
        player.field_70179_y += chargeDirection.field_72449_c;
        player.field_70133_I = true;
        
        // Windup particle effect
        createWindUpParticles(player);
        
        // Calculate damage based on player's experience level
        float damage = BASE_DAMAGE + player.field_71068_ca * 0.5f;
        
        // Apply damage
        DamageSource damageSource = DamageSource.func_76365_a(player);
        // Damage is 18 plus half the experience level: level 0 deals 18, level 10 deals 23.
        target.field_70172_ad = 0;  // Ignore invincibility frames
        target.func_70097_a(damageSource, damage);
        
        // Strong knockback with upward component
        Vec3d knockbackDir = player.func_70040_Z().func_72432_b();
        // Assigned, not added. Because the full look is normalised before taking x and z, looking
        // steeply down shrinks the horizontal launch while the 0.8 lift stays.
        target.field_70159_w = knockbackDir.field_72450_a * KNOCKBACK_STRENGTH;
        target.field_70181_x = 0.8;  // Brief upward launch
        target.field_70179_y = knockbackDir.field_72449_c * KNOCKBACK_STRENGTH;
        target.field_70133_I = true;
        
        // Stun effect (slowness to prevent movement, plus nausea and weakness)
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, STUN_DURATION, 4));
        // Amplifiers count from zero: slowness above is level V, nausea here level II, weakness
        // below level III.
        target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, STUN_DURATION, 1));
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, STUN_DURATION * 2, 2));
        
        // Impact effects
        createImpactEffects(target);
        
        // Play powerful sound effects
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.player.attack.strong")),
                SoundCategory.PLAYERS, 2.0f, 0.7f);
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.generic.explode")),
                SoundCategory.PLAYERS, 0.8f, 1.5f);
    }
    
    /**
     * Creates particles for the wind-up phase
     */
    private static void createWindUpParticles(EntityPlayer player) {
        if (player.field_70170_p.field_72995_K)
            return;
        WorldServer world = (WorldServer) player.field_70170_p;
        
        // Gather energy particles in the fist
        Vec3d lookVec = player.func_70040_Z();
        // x and z lead the player by 1.5 times the look components; y ignores pitch and stays 0.3
        // below func_70047_e() above the feet.
        double fistX = player.field_70165_t + lookVec.field_72450_a * 1.5;
        double fistY = player.field_70163_u + player.func_70047_e() - 0.3;
        double fistZ = player.field_70161_v + lookVec.field_72449_c * 1.5;
        
        // Convergence effect
        world.func_175739_a(EnumParticleTypes.CRIT, fistX, fistY, fistZ, 8, 0.2, 0.2, 0.2, 0.1);
        world.func_175739_a(EnumParticleTypes.CLOUD, fistX, fistY, fistZ, 5, 0.1, 0.1, 0.1, 0.05);
    }
    
    /**
     * Creates impact effects when the strong fist lands
     */
    private static void createImpactEffects(EntityLivingBase target) {
        if (target.field_70170_p.field_72995_K)
            return;
        WorldServer world = (WorldServer) target.field_70170_p;
        
        double x = target.field_70165_t;
        // A fixed 1 block above the feet regardless of target height, unlike the mid-height used
        // in ShadowLeafAbility.
        double y = target.field_70163_u + 1.0;
        double z = target.field_70161_v;
        
        // Multiple particle types for powerful impact
        world.func_175739_a(EnumParticleTypes.EXPLOSION_HUGE, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        world.func_175739_a(EnumParticleTypes.EXPLOSION_NORMAL, x, y, z, 30, 0.5, 0.5, 0.5, 0.3);
        // Sweep particles scattered randomly around the target
        for (int i = 0; i < 5; i++) {
            // (nextDouble - 0.5) * 2 spans -1 to +1, so the five sweeps fall within a 2 by 2
            // square around the target, each at its own point.
            world.func_175739_a(EnumParticleTypes.SWEEP_ATTACK, x + (world.field_73012_v.nextDouble() - 0.5) * 2.0, y,
                    z + (world.field_73012_v.nextDouble() - 0.5) * 2.0, 1, 0.0, 0.0, 0.0, 0.0);
        }
        
        // Damage indicators
        world.func_175739_a(EnumParticleTypes.DAMAGE_INDICATOR, x, y, z, 20, 0.5, 0.5, 0.5, 0.2);
        
        // Ground impact effect
        world.func_175739_a(EnumParticleTypes.SMOKE_LARGE, x, y, z, 15, 0.3, 0.3, 0.3, 0.1);
        if (target.field_70122_E) {
            world.func_175739_a(EnumParticleTypes.BLOCK_DUST, x, target.field_70163_u, z, 20, 0.5, 0.1, 0.5, 0.1,
                    Block.func_176210_f(world.func_180495_p(new BlockPos(target).func_177977_b())));
        }
    }
    
    /**
     * Checks if the player is on cooldown
     */
    private static boolean isOnCooldown(EntityPlayer player) {
        if (!cooldowns.containsKey(player.func_110124_au()))
            return false;
        
        long lastUse = cooldowns.get(player.func_110124_au());
        long currentTime = player.field_70170_p.func_82737_E();
        
        // Blocked while fewer than 60 ticks have passed: used at 1000, free again at 1060.
        return (currentTime - lastUse) < COOLDOWN_TICKS;
    }
    
    /**
     * Gets remaining cooldown in ticks
     */
    private static long getCooldownRemaining(EntityPlayer player) {
        if (!cooldowns.containsKey(player.func_110124_au()))
            return 0;
        
        long lastUse = cooldowns.get(player.func_110124_au());
        long currentTime = player.field_70170_p.func_82737_E();
        long elapsed = currentTime - lastUse;
        
        // Clamped so an old entry gives 0. With 60 ticks left the message shows 3s; with 19 it
        // shows 0s.
        return Math.max(0, COOLDOWN_TICKS - elapsed);
    }
    
    /**
     * Sets cooldown for the player
     */
    private static void setCooldown(EntityPlayer player) {
        // Overwrites any earlier entry with the current time.
        cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
    }
    
    /**
     * Clean up cooldown data for a player
     */
    public static void cleanupPlayer(java.util.UUID playerUUID) {
        // The only removal point; stale entries otherwise stay and fail the elapsed-time check.
        cooldowns.remove(playerUUID);
    }
}
