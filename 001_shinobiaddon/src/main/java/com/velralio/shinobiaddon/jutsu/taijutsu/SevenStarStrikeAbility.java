/*
 * Runs a timed seven-hit melee combo. executeProcedure checks the dependency map and stops if the
 * player is on cooldown or has no living entity within range. Otherwise it stores a StrikeData
 * entry and starts the cooldown. The combo then advances only through onPlayerTick, which must be
 * called each tick for the player: it lands a strike every sixth tick from the start, then a
 * heavier final blow with debuffs and particles. Both static maps are keyed by player UUID and
 * shared by every world, and cleanupPlayer drops a player's entries.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public class SevenStarStrikeAbility {
    private static final float DAMAGE_PER_HIT = 6.5F;
    private static final double RANGE = 4.0;
    private static final int COOLDOWN_TICKS = 220;
    private static final int STRIKES = 7;
    private static final int TICKS_BETWEEN_STRIKES = 6;
    
    /**
     * Maps a player UUID to the world total-time tick at which the ability becomes usable again;
     * an entry stays after it expires until it is overwritten or cleaned up.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Holds one in-progress combo per player; a put for the same player replaces whatever entry
     * was stored before.
     */
    private static final Map<UUID, StrikeData> activeStrikes = new HashMap<>();

    /**
     * Expects the keys "entity" and "world". A missing key or a non-player entity returns
     * silently, while a cooldown or a missing target returns with a message to the player.
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) {
            return;
        }
        
        if (dependencies.get("world") == null) {
            return;
        }
        
        World world = (World) dependencies.get("world");
        
        if (!(dependencies.get("entity") instanceof EntityPlayer)) {
            return;
        }
        
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        
        // Check cooldown
        if (isOnCooldown(player)) {
            long remaining = getCooldownRemaining(player);
            // Remaining ticks become whole seconds by integer division, so 219 ticks shows 10s and
            // anything under 20 ticks shows 0s.
            player.func_146105_b(new TextComponentString("Seven Star Strike on cooldown: " + (remaining / 20) + "s"), true);
            return;
        }
        
        // Find target in range
        EntityLivingBase target = findTargetInFront(player, world);
        if (target == null) {
            player.func_146105_b(new TextComponentString("No target in range!"), true);
            return;
        }
        
        // Start the seven-strike combo
        startSevenStarStrike(player, target);
        
        // Set cooldown
        setCooldown(player);
        
        player.func_146105_b(new TextComponentString("Seven Star Strike!"), true);
    }
    
    /**
     * Picks the entity nearest the player among those passing the filter (not the player,
     * field_70128_L false), by distance alone; the way the player faces is not checked. The box
     * spans 4 blocks each way horizontally and from 1 below to 3 above the player, and the strict
     * distance test drops box corners farther than 4, so an entity at exactly 4.0 is never chosen.
     */
    private static EntityLivingBase findTargetInFront(EntityPlayer player, World world) {
        // Get all living entities in range
        AxisAlignedBB searchBox = new AxisAlignedBB(
            player.field_70165_t - RANGE, player.field_70163_u - 1, player.field_70161_v - RANGE,
            player.field_70165_t + RANGE, player.field_70163_u + 3, player.field_70161_v + RANGE
        );
        
        List<EntityLivingBase> nearbyEntities = world.func_175647_a(EntityLivingBase.class, searchBox, 
            e -> e != player && !e.field_70128_L);
        
        // Return closest target
        EntityLivingBase closestTarget = null;
        // Seeding with RANGE instead of a huge value makes the method return null when every
        // candidate is 4 or more away.
        double closestDistance = RANGE;
        
        for (EntityLivingBase entity : nearbyEntities) {
            double distance = player.func_70032_d(entity);
            if (distance < closestDistance) {
                closestTarget = entity;
                closestDistance = distance;
            }
        }
        
        return closestTarget;
    }
    
    /**
     * The start tick stored here is the reference for all strike timing in onPlayerTick, and
     * strikesDealt begins at zero. The speed effect on the player lasts 42 ticks at amplifier 2,
     * covering the strike ticks.
     */
    private static void startSevenStarStrike(EntityPlayer player, EntityLivingBase target) {
        UUID playerId = player.func_110124_au();
        
        // Store strike data
        activeStrikes.put(playerId, new StrikeData(
            target.func_110124_au(),
            0, // strikes dealt so far
            player.field_70170_p.func_82737_E() // start time
        ));
        
        // Speed effect for the combo
        player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 42, 2));
    }
    
    /**
     * Must run once per tick for each player, and elapsed counts ticks since the start tick.
     * Strikes fire when elapsed is 0, 6, 12, 18, 24, 30 and 36, so the seventh lands at 36 and the
     * final effect follows in the same call, inside the 52-tick window. A strike lands only on a
     * processed tick whose elapsed value is a multiple of 6.
     */
    public static void onPlayerTick(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        
        if (!activeStrikes.containsKey(playerId)) {
            return;
        }
        
        StrikeData strikeData = activeStrikes.get(playerId);
        long currentTime = player.field_70170_p.func_82737_E();
        long elapsed = currentTime - strikeData.startTime;
        
        // Check if combo duration expired (52 ticks)
        if (elapsed > 52) {
            activeStrikes.remove(playerId);
            return;
        }
        
        // Get the target
        EntityLivingBase target = getTargetFromUUID(player.field_70170_p, strikeData.targetUUID);
        
        // The target is looked up by UUID on every tick. If it is no longer found in this player's
        // world, or its field_70128_L is set, the combo ends with no final blow.
        if (target == null || target.field_70128_L) {
            activeStrikes.remove(playerId);
            return;
        }
        
        // Deal strike if it's time
        if (elapsed % TICKS_BETWEEN_STRIKES == 0 && strikeData.strikesDealt < STRIKES) {
            // strikesDealt is read before the increment, so the index passed is 0 for the first
            // strike and 6 for the seventh. The increment changes the StrikeData object held in
            // the map in place.
            performStrike(player, target, strikeData.strikesDealt);
            strikeData.strikesDealt++;
            
            // Final blow after 7th strike
            if (strikeData.strikesDealt >= STRIKES) {
                // Reached only right after the seventh strike; removing the entry after the final
                // effect makes sure that effect runs once per combo.
                performFinalEffect(player, target);
                activeStrikes.remove(playerId);
            }
        }
    }
    
    /**
     * Each strike deals 6.5, so seven strikes total 45.5 before the 13 of the final blow.
     * field_70172_ad is zeroed right before each damage call, as performFinalEffect also does.
     */
    private static void performStrike(EntityPlayer player, EntityLivingBase target, int strikeNumber) {
        // Deal damage
        float damage = DAMAGE_PER_HIT;
        DamageSource damageSource = DamageSource.func_76365_a(player);
        target.field_70172_ad = 0;
        target.func_70097_a(damageSource, damage);
        
        // Create star particle effect at target location
        createStarParticle(target, strikeNumber);
        
        // Apply slight knockback in player's facing direction (rotating with each strike)
        double angle = Math.toRadians(player.field_70177_z + (strikeNumber * 51)); // Rotate with each strike
        // The angle turns 51 degrees per strike from the player's yaw, sweeping 0 to 306 degrees
        // across the seven strikes. At yaw 0 on strike 0, sin is 0 and cos is 1, so 0.1 is added
        // to field_70179_y and nothing to field_70159_w.
        double knockbackX = -Math.sin(angle) * 0.1;
        double knockbackZ = Math.cos(angle) * 0.1;
        target.field_70159_w += knockbackX;
        target.field_70179_y += knockbackZ;
        target.field_70133_I = true;
    }
    
    /**
     * Deals a flat 13 and applies four effects lasting 100, 100, 80 and 20 ticks at amplifiers 2,
     * 2, 1 and 0. The particles are spawned last, at the target's position after the hit.
     */
    private static void performFinalEffect(EntityPlayer player, EntityLivingBase target) {
        // Called from onPlayerTick after the 7th strike
        // Apply the final massive effect
        DamageSource damageSource = DamageSource.func_76365_a(player);
        target.field_70172_ad = 0;
        target.func_70097_a(damageSource, 13.0F);
        
        // Apply debuffs from the final blow
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 100, 2)); // Weakness
        target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 100, 2)); // Mining fatigue
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 80, 1)); // Slowness
        target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 20, 0)); // Blindness
        
        // Create constellation effect
        createConstellationEffect(target);
    }
    
    private static void createStarParticle(EntityLivingBase target, int strikeNumber) {
        // When field_72995_K is true nothing spawns; the check keeps the WorldServer cast below
        // from running on such a world.
        if (target.field_70170_p.field_72995_K) {
            return;
        }
        
        WorldServer world = (WorldServer) target.field_70170_p;
        
        // Vary particle position based on strike number
        double heightOffset = 0.3 + (strikeNumber * 0.25);
        
        // Spawn star creation particles
        world.func_175739_a(EnumParticleTypes.FIREWORKS_SPARK, 
            target.field_70165_t, target.field_70163_u + heightOffset, target.field_70161_v, 
            5, 0.1, 0.1, 0.1, 0.1);
        
        world.func_175739_a(EnumParticleTypes.ENCHANTMENT_TABLE, 
            target.field_70165_t, target.field_70163_u + heightOffset, target.field_70161_v, 
            10, 0.2, 0.2, 0.2, 0.5);
        
        world.func_175739_a(EnumParticleTypes.CRIT_MAGIC, 
            target.field_70165_t, target.field_70163_u + heightOffset, target.field_70161_v, 
            3, 0.1, 0.1, 0.1, 0.1);
    }
    
    private static void createConstellationEffect(EntityLivingBase target) {
        if (target.field_70170_p.field_72995_K) {
            return;
        }
        
        WorldServer world = (WorldServer) target.field_70170_p;
        
        // Create a star burst effect around the target (7 points for 7 strikes)
        for (int i = 0; i < 7; i++) {
            // Seven points spaced 2π/7 apart on a circle of radius 1, with i = 0 sitting at +1 on
            // x. Their heights rise 0.2 per point, from 0.5 to 1.7 above the target's y.
            double angle = (i / 7.0 ) * Math.PI * 2;
            double radius = 1.0;
            
            double x = target.field_70165_t + Math.cos(angle) * radius;
            double z = target.field_70161_v + Math.sin(angle) * radius;
            double y = target.field_70163_u + 0.5 + (i * 0.2);
            
            world.func_175739_a(EnumParticleTypes.FIREWORKS_SPARK, 
                x, y, z, 
                1, 0, 0, 0, 0);
        }
        
        // Central explosion
        world.func_175739_a(EnumParticleTypes.EXPLOSION_LARGE, 
            target.field_70165_t, target.field_70163_u + target.field_70131_O/2, target.field_70161_v, 
            1, 0, 0, 0, 0);
        
        world.func_175739_a(EnumParticleTypes.ENCHANTMENT_TABLE, 
            target.field_70165_t, target.field_70163_u + target.field_70131_O/2, target.field_70161_v, 
            30, 0.5, 0.5, 0.5, 1.0);
    }
    
    /**
     * Scans every living entity the world returns and compares UUIDs, so the cost grows with
     * entity count. It returns null when no entity in this world has that UUID.
     */
    private static EntityLivingBase getTargetFromUUID(World world, UUID targetUUID) {
        // Find entity by UUID
        for (EntityLivingBase entity : world.func_175644_a(EntityLivingBase.class, e -> true)) {
            if (entity.func_110124_au().equals(targetUUID)) {
                return entity;
            }
        }
        return null;
    }
    
    /**
     * The stored end tick is exclusive: used at tick 1000, the ability is blocked through tick
     * 1219 and usable at 1220.
     */
    private static boolean isOnCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId)) {
            return false;
        }
        
        long cooldownEnd = cooldowns.get(playerId);
        return player.field_70170_p.func_82737_E() < cooldownEnd;
    }
    
    private static long getCooldownRemaining(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId)) {
            return 0;
        }
        
        long cooldownEnd = cooldowns.get(playerId);
        // Clamped at zero so an expired entry never yields a negative count.
        return Math.max(0, cooldownEnd - player.field_70170_p.func_82737_E());
    }
    
    private static void setCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        cooldowns.put(playerId, player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
    }
    
    /**
     * Clears both maps for a player; any combo in progress stops, since onPlayerTick then finds no
     * entry.
     */
    public static void cleanupPlayer(UUID playerId) {
        cooldowns.remove(playerId);
        activeStrikes.remove(playerId);
    }
    
    /**
     * Mutable per-combo state; after creation only strikesDealt changes.
     */
    private static class StrikeData {
        UUID targetUUID;
        int strikesDealt;
        long startTime;
        
        StrikeData(UUID targetUUID, int strikesDealt, long startTime) {
            this.targetUUID = targetUUID;
            this.strikesDealt = strikesDealt;
            this.startTime = startTime;
        }
    }
}
