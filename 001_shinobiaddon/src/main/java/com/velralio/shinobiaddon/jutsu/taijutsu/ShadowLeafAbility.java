/*
 * Performs a single-hit teleport attack. executeProcedure checks the dependency map, stops if the
 * player is on cooldown or has no living entity within 8 blocks, and otherwise runs
 * performShadowLeaf and starts a 90-tick cooldown. performShadowLeaf moves the player two blocks
 * out from the target along the target's yaw, turns the player toward it, and then damages,
 * nauseates and pushes the target away. Vanish particles appear at the old spot before the
 * teleport and appear particles at the new spot after it.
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
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public class ShadowLeafAbility {
    private static final float BASE_DAMAGE = 20.0F;
    private static final double RANGE = 8.0;
    private static final int COOLDOWN_TICKS = 90;
    
    /**
     * Maps a player UUID to the world total-time tick when the ability frees up; an entry stays
     * until it is overwritten or removed by cleanupPlayer.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    /**
     * Uses the same dependency contract as SevenStarStrikeAbility: missing keys or a non-player
     * entity return silently, while a cooldown or a missing target return with a message to the
     * player.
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
            // With a 90-tick cooldown the message starts at 4s (89 / 20 by integer division) and
            // shows 0s for the last 19 ticks.
            player.func_146105_b(new TextComponentString("Shadow Leaf on cooldown: " + (remaining / 20) + "s"), true);
            return;
        }
        
        // Find target in range
        EntityLivingBase target = findTargetInRange(player, world);
        if (target == null) {
            player.func_146105_b(new TextComponentString("No target in range!"), true);
            return;
        }
        
        // Perform shadow step attack
        performShadowLeaf(player, target);
        
        // Set cooldown
        setCooldown(player);
        
        player.func_146105_b(new TextComponentString("Shadow Leaf!"), true);
    }
    
    /**
     * Picks the entity nearest the player among those passing the filter, by distance alone. The
     * box reaches 8 blocks horizontally and from 2 below to 4 above the player, and the strict
     * test excludes anything 8 or more away.
     */
    private static EntityLivingBase findTargetInRange(EntityPlayer player, World world) {
        // Get all living entities in range
        AxisAlignedBB searchBox = new AxisAlignedBB(
            player.field_70165_t - RANGE, player.field_70163_u - 2, player.field_70161_v - RANGE,
            player.field_70165_t + RANGE, player.field_70163_u + 4, player.field_70161_v + RANGE
        );
        
        List<EntityLivingBase> nearbyEntities = world.func_175647_a(EntityLivingBase.class, searchBox, 
            e -> e != player && !e.field_70128_L);
        
        // Return closest target
        EntityLivingBase closestTarget = null;
        // Seeding with RANGE means null comes back when nothing is closer than 8.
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
    
    private static void performShadowLeaf(EntityPlayer player, EntityLivingBase target) {
        // Create vanish effect at player's position
        createVanishParticles(player);
        
        // Teleport player two blocks along the target's facing direction
        double angle = Math.toRadians(target.field_70177_z);
        // Yaw 0 gives an offset of (0, 2) on x and z, and yaw 90 gives (-2, 0); the player lands
        // at the target's own y.
        double offsetX = -Math.sin(angle) * 2.0;
        double offsetZ = Math.cos(angle) * 2.0;
        
        player.func_70634_a(
            target.field_70165_t + offsetX,
            target.field_70163_u,
            target.field_70161_v + offsetZ
        );
        
        // Make player face the target
        Vec3d lookVec = new Vec3d(
            target.field_70165_t - player.field_70165_t,
            0,
            target.field_70161_v - player.field_70161_v
        ).func_72432_b();
        
        // The look vector points from the new position back to the target, which is the offset
        // negated. atan2 of its negated x and its z gives the yaw: for target yaw 0 the vector is
        // (0, 0, -1), so the player's yaw becomes 180. Only yaw is set and pitch is left
        // unchanged.
        double yaw = Math.toDegrees(Math.atan2(-lookVec.field_72450_a, lookVec.field_72449_c));
        player.field_70177_z = (float) yaw;
        
        // Create appear effect at new location
        createAppearParticles(player);
        
        // Apply speed effect briefly
        player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 40, 2, false, false));
        
        // Calculate damage
        float damage = BASE_DAMAGE;
        // Damage is always 20 scaled to 30; no input changes it.
        damage *= 1.5F;
        
        // Deal surprise attack damage
        DamageSource damageSource = DamageSource.func_76365_a(player);
        // The hit is dealt after the teleport and the facing change, so the player is already at
        // the new spot.
        target.func_70097_a(damageSource, damage);
        
        // Apply nausea to target
        target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 40, 0));
        
        // Create impact effect
        createImpactParticles(target);
        
        // Apply knockback
        double knockbackX = Math.sin(angle) * 0.3;
        // This is the teleport offset negated and scaled from 2 to 0.3, so the push points away
        // from where the player now stands. For target yaw 0 it adds -0.3 to field_70179_y.
        double knockbackZ = -Math.cos(angle) * 0.3;
        target.field_70159_w += knockbackX;
        target.field_70179_y += knockbackZ;
        target.field_70133_I = true;
    }
    
    private static void createVanishParticles(EntityPlayer player) {
        // When field_72995_K is true nothing spawns; the check keeps the WorldServer cast below
        // from running on such a world.
        if (player.field_70170_p.field_72995_K) {
            return;
        }
        
        WorldServer world = (WorldServer) player.field_70170_p;
        
        // Create smoke/vanish effect
        world.func_175739_a(EnumParticleTypes.CLOUD, 
            player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v, 
            15, 0.3, 0.5, 0.3, 0.05);
        
        world.func_175739_a(EnumParticleTypes.SMOKE_NORMAL, 
            player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v, 
            10, 0.3, 0.5, 0.3, 0.02);
    }
    
    private static void createAppearParticles(EntityPlayer player) {
        if (player.field_70170_p.field_72995_K) {
            return;
        }
        
        WorldServer world = (WorldServer) player.field_70170_p;
        
        // Create appear effect
        world.func_175739_a(EnumParticleTypes.PORTAL, 
            player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v, 
            20, 0.3, 0.5, 0.3, 0.5);
    }
    
    /**
     * Both bursts are centred half the target's field_70131_O above its y.
     */
    private static void createImpactParticles(EntityLivingBase target) {
        if (target.field_70170_p.field_72995_K) {
            return;
        }
        
        WorldServer world = (WorldServer) target.field_70170_p;
        
        world.func_175739_a(EnumParticleTypes.CRIT, 
            target.field_70165_t, target.field_70163_u + target.field_70131_O/2, target.field_70161_v, 
            15, 0.5, 0.5, 0.5, 0.2);
        
        world.func_175739_a(EnumParticleTypes.SWEEP_ATTACK, 
            target.field_70165_t, target.field_70163_u + target.field_70131_O/2, target.field_70161_v, 
            3, 0, 0, 0, 0);
    }
    
    /**
     * The end tick is exclusive: used at tick 500, the ability is blocked through tick 589 and
     * usable at 590.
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
        return Math.max(0, cooldownEnd - player.field_70170_p.func_82737_E());
    }
    
    private static void setCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        cooldowns.put(playerId, player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
    }
    
    /**
     * Cooldowns are the only per-player state here, so removing this entry is the whole cleanup.
     */
    public static void cleanupPlayer(UUID playerId) {
        cooldowns.remove(playerId);
    }
}
