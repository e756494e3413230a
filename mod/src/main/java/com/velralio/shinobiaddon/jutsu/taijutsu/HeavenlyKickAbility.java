/*
 * Implements a single-target kick. executeProcedure reads the player and world from a dependency
 * map and refuses while the player's cooldown runs. It then picks the nearest living entity within
 * 3 blocks, damages it, sets its vertical motion, pushes it along the player's yaw, applies three
 * potion effects and spawns particles. Cooldown state is one static map shared by every call,
 * holding the world time at which each player may kick again. setCooldown runs only after a kick
 * lands, so a miss costs nothing, and cleanupPlayer is the only way entries leave the map.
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

/**
 * Heavenly Kick - High strike/combo finisher
 * Launches targets upward with powerful kick, high damage, crowd control
 * Cooldown: 8 seconds (160 ticks)
 */
public class HeavenlyKickAbility {
    private static final float BASE_DAMAGE = 32.0f;
    private static final double RANGE = 3.0;
    private static final int COOLDOWN_TICKS = 160; // 8 seconds

    // Track individual player cooldowns (world time at which the cooldown ends)
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    /**
     * Main procedure
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        // Both keys must be present; a missing or null entry ends the call silently without
        // touching the cooldown.
        if (dependencies.get("entity") == null)
            return;
        if (dependencies.get("world") == null)
            return;

        World world = (World) dependencies.get("world");

        // Only players can use the kick, because the cooldown map is keyed by player UUID and all
        // feedback goes through func_146105_b; any other entity is ignored.
        if (!(dependencies.get("entity") instanceof EntityPlayer))
            return;

        EntityPlayer player = (EntityPlayer) dependencies.get("entity");

        // Check cooldown
        if (isOnCooldown(player)) {
            // Remaining ticks are shown in whole seconds by integer division, so 150 ticks reads
            // as 7s and anything under 20 ticks reads as 0s.
            long remaining = getCooldownRemaining(player);
            player.func_146105_b(
                    new TextComponentString("Heavenly Kick on cooldown: " + (remaining / 20) + "s"),
                    true);
            return;
        }

        // Find target
        EntityLivingBase target = findTargetInFront(player, world);
        // With no target, the method returns before setCooldown, so the player can retry on the
        // very next call.
        if (target == null) {
            player.func_146105_b(
                    new TextComponentString("No target in range!"),
                    true);
            return;
        }

        // Execute kick
        performHeavenlyKick(player, target);

        // Set cooldown
        setCooldown(player);

        // Feedback
        player.func_146105_b(
                new TextComponentString("Heavenly Kick!"),
                true);
    }

    /**
     * Find closest living target around the player
     */
    private static EntityLivingBase findTargetInFront(EntityPlayer player, World world) {
        // The box spans 3 blocks each way horizontally and runs from 1 below to 3 above
        // field_70163_u, so it reaches higher than it reaches lower; the loop below trims it
        // further.
        AxisAlignedBB searchBox = new AxisAlignedBB(
                player.field_70165_t - RANGE, player.field_70163_u - 1,
                player.field_70161_v - RANGE,
                player.field_70165_t + RANGE, player.field_70163_u + 3,
                player.field_70161_v + RANGE);

        // The filter drops the player itself and any entity whose field_70128_L is true.
        List<EntityLivingBase> nearbyEntities = world.func_175647_a(
                EntityLivingBase.class,
                searchBox,
                entity -> entity != player && !entity.field_70128_L);

        EntityLivingBase closestTarget = null;
        // Starting at RANGE means an entity is picked only when func_70032_d gives less than 3.0,
        // which can reject entities the box still contains; which way the player faces plays no
        // part.
        double closestDistance = RANGE;

        for (EntityLivingBase entity : nearbyEntities) {
            double distance = player.func_70032_d(entity);
            // Strict less-than keeps the earlier entity in list order when two values tie.
            if (distance < closestDistance) {
                closestTarget = entity;
                closestDistance = distance;
            }
        }

        return closestTarget;
    }

    /**
     * Perform the kick - massive upward launch
     */
    private static void performHeavenlyKick(EntityPlayer player, EntityLivingBase target) {
        // Major damage
        float damage = BASE_DAMAGE;
        DamageSource damageSource = DamageSource.func_76365_a(player);

        target.field_70172_ad = 0;
        target.func_70097_a(damageSource, damage);

        // Launch target upward dramatically
        target.field_70181_x = 0.9;  // Major upward launch

        // Slight forward momentum
        double knockbackX = -Math.sin(Math.toRadians(player.field_70177_z)) * 0.3;
        // The push follows the player's yaw. At 0 degrees it adds 0.3 to field_70179_y and nothing
        // to field_70159_w; at 90 degrees it adds -0.3 to field_70159_w. Unlike the vertical
        // value, which is overwritten, these are added to existing motion.
        double knockbackZ = Math.cos(Math.toRadians(player.field_70177_z)) * 0.3;
        target.field_70159_w += knockbackX;
        target.field_70179_y += knockbackZ;
        target.field_70133_I = true;

        // Apply effects
        target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 100, 2));  // Mining fatigue
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 100, 1));  // Weakness
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 1));   // Slowness

        // Create dramatic particles
        createHeavenlyKickParticles(player, target);
    }

    /**
     * Create dramatic kick particles
     */
    private static void createHeavenlyKickParticles(EntityPlayer player, EntityLivingBase target) {
        // No particles are spawned when the world's field_72995_K is true; past this check the
        // world is cast to WorldServer, the type that declares func_175739_a.
        if (player.field_70170_p.field_72995_K)
            return;

        WorldServer world = (WorldServer) player.field_70170_p;

        // Upward sparkle trail
        for (int i = 0; i < 10; i++) {
            // Ten sparks step up by 0.3, from field_70163_u to 2.7 above it.
            double y = target.field_70163_u + (i * 0.3);
            world.func_175739_a(EnumParticleTypes.FIREWORKS_SPARK,
                    target.field_70165_t, y, target.field_70161_v,
                    3, 0.2, 0, 0.2, 0.05);
        }

        // Impact flash at target
        world.func_175739_a(EnumParticleTypes.CRIT_MAGIC,
                target.field_70165_t, target.field_70163_u + 0.5, target.field_70161_v,
                15, 0.3, 0.2, 0.3, 0.3);

        // Enchant particles around target
        world.func_175739_a(EnumParticleTypes.ENCHANTMENT_TABLE,
                target.field_70165_t, target.field_70163_u + target.field_70131_O / 2, target.field_70161_v,
                20, 0.5, 0.5, 0.5, 0.5);

        // Sweep attack at target
        world.func_175739_a(EnumParticleTypes.SWEEP_ATTACK,
                target.field_70165_t, target.field_70163_u + 1, target.field_70161_v,
                3, 0, 0, 0, 0);

        // Final burst at apex
        world.func_175739_a(EnumParticleTypes.EXPLOSION_NORMAL,
                target.field_70165_t, target.field_70163_u + 2.5, target.field_70161_v,
                10, 0.3, 0.3, 0.3, 0.1);
    }

    /**
     * Cooldown management
     */
    private static boolean isOnCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId)) {
            return false;
        }

        long cooldownEnd = cooldowns.get(playerId);
        // The stored value is an end time, so the player is free again on the exact tick it is
        // reached.
        return player.field_70170_p.func_82737_E() < cooldownEnd;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId)) {
            return 0;
        }

        long cooldownEnd = cooldowns.get(playerId);
        // Clamped at zero, so an entry whose end time has already passed reports no remaining
        // time.
        return Math.max(0, cooldownEnd - player.field_70170_p.func_82737_E());
    }

    private static void setCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        // For example, kicking at world time 5000 stores 5160 and blocks further kicks until then.
        long cooldownEnd = player.field_70170_p.func_82737_E() + COOLDOWN_TICKS;
        cooldowns.put(playerId, cooldownEnd);
    }

    public static void cleanupPlayer(UUID playerId) {
        // Removes only the cooldown; without a call here, entries stay in the static map for as
        // long as the class is loaded.
        cooldowns.remove(playerId);
    }
}
