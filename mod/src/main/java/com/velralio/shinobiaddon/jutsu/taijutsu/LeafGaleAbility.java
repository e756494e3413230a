/*
 * Implements an area sweep. executeProcedure checks the dependency map and a per-player cooldown,
 * then collects every living entity in a low box around the player. If any were found, it hands
 * them to performLeafGale. That method dips and turns the player, damages, slows and weakens each
 * target, pushes it straight away from the player, and plays particles and a sound. The static
 * cooldown map stores the world time of the last use rather than an end time, and is written only
 * after a sweep that found targets.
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
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Leaf Gale - Light foot sweep
 * Sweeping kick that knocks back and damages nearby enemies
 * Cooldown: 2 seconds (40 ticks)
 */
public class LeafGaleAbility {
    private static final float BASE_DAMAGE = 8.0f;
    private static final double SWEEP_RANGE = 3.0;
    private static final int COOLDOWN_TICKS = 40; // 2 seconds
    private static final float KNOCKBACK_STRENGTH = 0.5f;

    // Last use time per player
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null)
            return;
        if (dependencies.get("world") == null)
            return;

        World world = (World) dependencies.get("world");

        if (!(dependencies.get("entity") instanceof EntityPlayer))
            return;

        EntityPlayer player = (EntityPlayer) dependencies.get("entity");

        if (isOnCooldown(player)) {
            // Shown in whole seconds by integer division: with at most 40 ticks left, 20 or more
            // remaining ticks show 1s and anything less shows 0s.
            long remaining = getCooldownRemaining(player);
            player.func_146105_b(
                    new TextComponentString("Leaf Gale on cooldown: " + (remaining / 20) + "s"),
                    true);
            return;
        }

        List<EntityLivingBase> targets = findTargetsInRange(player, world);

        // An empty result sends a message and returns before setCooldown, so a sweep that finds
        // nothing does not start the 40-tick wait.
        if (targets.isEmpty()) {
            player.func_146105_b(
                    new TextComponentString("No targets in range!"),
                    true);
            return;
        }

        performLeafGale(player, targets);
        setCooldown(player);

        player.func_146105_b(
                new TextComponentString("Leaf Gale!"),
                true);
    }

    private static List<EntityLivingBase> findTargetsInRange(EntityPlayer player, World world) {
        // The box is 6 blocks wide but only 2 tall, from 0.5 below to 1.5 above field_70163_u, so
        // entities well above or below the player are missed. Nothing trims it by distance, so a
        // target at a corner offset of 3 and 3 is hit about 4.24 blocks away.
        AxisAlignedBB searchBox = new AxisAlignedBB(
                player.field_70165_t - SWEEP_RANGE, player.field_70163_u - 0.5,
                player.field_70161_v - SWEEP_RANGE,
                player.field_70165_t + SWEEP_RANGE, player.field_70163_u + 1.5,
                player.field_70161_v + SWEEP_RANGE);

        return world.func_175647_a(
                EntityLivingBase.class,
                searchBox,
                entity -> entity != player && !entity.field_70128_L);
    }

    private static void performLeafGale(EntityPlayer player, List<EntityLivingBase> targets) {
        World world = player.field_70170_p;

        // Brief spin motion
        double originalY = player.field_70163_u;
        // The player is lowered 0.3 through func_70107_b while the hits run and set back to
        // originalY at the end; X and Z are read again at that point, so only the height is
        // restored.
        player.func_70107_b(player.field_70165_t, player.field_70163_u - 0.3, player.field_70161_v);
        // This 180-degree change to field_70177_z is not reversed later, so each use leaves the
        // player facing the other way.
        player.field_70177_z += 180;

        // Sweep particle effect
        createSweepParticles(player);

        // Damage and knockback all targets
        for (EntityLivingBase target : targets) {
            // Damage scales with experience level
            float damage = BASE_DAMAGE + (player.field_71068_ca * 0.3f);
            // Damage is 8 plus 0.3 per point of field_71068_ca, recomputed for each target with
            // the same result; at 10 it gives 11 to every target.
            DamageSource damageSource = DamageSource.func_76365_a(player);

            target.field_70172_ad = 0;
            target.func_70097_a(damageSource, damage);

            // Apply effects
            target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 40, 2)); // Heavy slowdown
            // This and the previous effect both last 40 ticks, 2 seconds, the same length as the
            // cooldown.
            target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 40, 1)); // Briefly weakened

            // Knockback away from the player
            double dx = target.field_70165_t - player.field_70165_t;
            double dz = target.field_70161_v - player.field_70161_v;
            // Only horizontal offsets are used, so a difference in height does not change the
            // direction or strength of the push.
            double distance = Math.sqrt(dx * dx + dz * dz);

            // A target at exactly the player's X and Z gives distance 0; it is damaged but not
            // pushed, which avoids dividing by zero.
            if (distance > 0) {
                // Motion is overwritten, not added. Dividing by distance makes a unit vector, so
                // offsets dx 3 and dz 4 (distance 5) give 0.3 and 0.4, a total of 0.5 however far
                // away the target is.
                target.field_70159_w = (dx / distance) * KNOCKBACK_STRENGTH;
                target.field_70179_y = (dz / distance) * KNOCKBACK_STRENGTH;
                target.field_70181_x = 0.1; // Slight upward pop
                target.field_70133_I = true;
            }

            // Hit particles
            createImpactParticles(target);
        }

        // Sweep sound
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(
                        new ResourceLocation("entity.player.attack.sweep")),
                SoundCategory.PLAYERS, 1.0f, 1.0f);

        // Return to original position
        player.func_70107_b(player.field_70165_t, originalY, player.field_70161_v);
    }

    private static void createSweepParticles(EntityPlayer player) {
        // Returns without particles when field_72995_K is true; otherwise the world is cast to
        // WorldServer for func_175739_a.
        if (player.field_70170_p.field_72995_K)
            return;

        WorldServer world = (WorldServer) player.field_70170_p;
        double playerX = player.field_70165_t;
        double playerY = player.field_70163_u + 0.2;
        double playerZ = player.field_70161_v;

        // Create circular sweep pattern
        int particleCount = 16;
        for (int i = 0; i < particleCount; i++) {
            // Sixteen evenly spaced angles, 22.5 degrees apart, on a ring of radius 2.4 (0.8 of
            // SWEEP_RANGE) at 0.2 above field_70163_u.
            double angle = (i / (double) particleCount) * Math.PI * 2;
            double radius = SWEEP_RANGE * 0.8;
            double x = playerX + Math.cos(angle) * radius;
            double z = playerZ + Math.sin(angle) * radius;

            world.func_175739_a(EnumParticleTypes.SWEEP_ATTACK,
                    x, playerY, z,
                    1, 0, 0, 0, 0);
        }

        // Central burst
        world.func_175739_a(EnumParticleTypes.CLOUD,
                playerX, playerY, playerZ,
                10, SWEEP_RANGE * 0.5, 0.2, SWEEP_RANGE * 0.5, 0.05);
    }

    private static void createImpactParticles(EntityLivingBase target) {
        // Uses the same field_72995_K guard as the sweep particles, checked on the target's world.
        if (target.field_70170_p.field_72995_K)
            return;

        WorldServer world = (WorldServer) target.field_70170_p;

        world.func_175739_a(EnumParticleTypes.CRIT,
                target.field_70165_t, target.field_70163_u + 0.5, target.field_70161_v,
                5, 0.3, 0.3, 0.3, 0.1);

        world.func_175739_a(EnumParticleTypes.DAMAGE_INDICATOR,
                target.field_70165_t, target.field_70163_u + 1, target.field_70161_v,
                3, 0.2, 0.2, 0.2, 0.1);
    }

    private static boolean isOnCooldown(EntityPlayer player) {
        if (!cooldowns.containsKey(player.func_110124_au())) {
            return false;
        }

        long lastUse = cooldowns.get(player.func_110124_au());
        long currentTime = player.field_70170_p.func_82737_E();

        // Here the map holds the last use time. After a use at tick 1000, tick 1039 gives 39,
        // which is under 40 and blocks; tick 1040 is free.
        return (currentTime - lastUse) < COOLDOWN_TICKS;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        if (!cooldowns.containsKey(player.func_110124_au())) {
            return 0;
        }

        long lastUse = cooldowns.get(player.func_110124_au());
        long currentTime = player.field_70170_p.func_82737_E();
        long elapsed = currentTime - lastUse;

        // After a use at tick 1000, tick 1025 gives 15, which the caller shows as 0s.
        return Math.max(0, COOLDOWN_TICKS - elapsed);
    }

    private static void setCooldown(EntityPlayer player) {
        // Stores the current world time itself, not the current time plus COOLDOWN_TICKS as the
        // other two abilities' maps do.
        cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
    }

    public static void cleanupPlayer(UUID playerUUID) {
        // Removes the player's last-use entry; if this is never called, the entry remains in the
        // static map.
        cooldowns.remove(playerUUID);
    }
}
