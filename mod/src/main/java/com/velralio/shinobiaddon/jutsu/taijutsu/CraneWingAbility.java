/*
 * Lands one close-range strike on the nearest living entity within 3.5 blocks, with a 35% chance
 * of 1.5 times damage. executeProcedure checks the tick-based cooldown and finds the target.
 * performCraneWing then applies damage, two 100-tick effects, a small push along the player's yaw
 * and a particle trail. The cooldown is set only after a target is found; each entry holds the
 * world time when use is allowed again, and cleanupPlayer drops it.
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

public class CraneWingAbility {
    /**
     * Deals 24 normally and 36 on a critical hit.
     */
    private static final float BASE_DAMAGE = 24.0f;
    private static final double RANGE = 3.5;
    /**
     * Measured in world ticks, so 110 ticks is 5.5 s at 20 ticks per second; it is stored as an
     * end time.
     */
    private static final int COOLDOWN_TICKS = 110;
    private static final float CRIT_CHANCE = 0.35f;

    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        // Requires both keys and an EntityPlayer, otherwise it returns silently.
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;

        World world = (World) dependencies.get("world");
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");

        if (isOnCooldown(player)) {
            long remaining = getCooldownRemaining(player);
            // getCooldownRemaining returns ticks, and dividing by 20 rounds down, so 110 left
            // shows 5s and 19 left shows 0s.
            player.func_146105_b(new TextComponentString("Crane Wing on cooldown: " + remaining / 20 + "s"), true);
            return;
        }

        EntityLivingBase target = findTargetInFront(player, world);
        if (target == null) {
            player.func_146105_b(new TextComponentString("No target in range!"), true);
            return;
        }

        performCraneWing(player, target);
        setCooldown(player);
        player.func_146105_b(new TextComponentString("Crane Wing!"), true);
    }

    /**
     * Makes no facing check. The box spans ±3.5 in x and z and runs from 1 below to 3 above the
     * player's y, and the nearest entity strictly closer than 3.5 wins, or null.
     */
    private static EntityLivingBase findTargetInFront(EntityPlayer player, World world) {
        AxisAlignedBB searchBox = new AxisAlignedBB(
            player.field_70165_t - RANGE, player.field_70163_u - 1.0, player.field_70161_v - RANGE,
            player.field_70165_t + RANGE, player.field_70163_u + 3.0, player.field_70161_v + RANGE
        );

        // Excludes the player and entities with field_70128_L set.
        List<EntityLivingBase> nearbyEntities = world.func_175647_a(EntityLivingBase.class, searchBox,
            candidate -> candidate != player && !candidate.field_70128_L);

        EntityLivingBase closestTarget = null;
        // Starting at RANGE means entities in the box's corners, beyond 3.5, are never chosen. On
        // equal distances, the first found stays.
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

    private static void performCraneWing(EntityPlayer player, EntityLivingBase target) {
        float damage = BASE_DAMAGE;
        // A Math.random() value below 0.35 makes a crit, which raises the damage to 36 and changes
        // the particles and message.
        boolean isCrit = Math.random() < CRIT_CHANCE;

        if (isCrit) {
            damage *= 1.5f;
        }

        DamageSource damageSource = DamageSource.func_76365_a(player);
        target.field_70172_ad = 0;
        target.func_70097_a(damageSource, damage);

        // Gives the target two effects lasting 100 ticks at amplifier 1.
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 100, 1));
        target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 100, 1));

        // Pushes the target by 0.2 along the player's yaw, added to its existing motion. Yaw 0
        // gives (0, +0.2) in x and z, and yaw 90 gives about (−0.2, 0).
        double knockbackX = -Math.sin(Math.toRadians(player.field_70177_z)) * 0.2;
        double knockbackZ = Math.cos(Math.toRadians(player.field_70177_z)) * 0.2;
        target.field_70159_w += knockbackX;
        target.field_70179_y += knockbackZ;
        target.field_70133_I = true;

        createCraneWingParticles(player, target, isCrit);

        if (isCrit) {
            player.func_146105_b(new TextComponentString("Critical Hit!"), true);
        }
    }

    private static void createCraneWingParticles(EntityPlayer player, EntityLivingBase target, boolean isCrit) {
        // Returns when field_72995_K is set; otherwise the world is treated as a WorldServer.
        if (player.field_70170_p.field_72995_K) return;

        WorldServer world = (WorldServer) player.field_70170_p;

        double dx = target.field_70165_t - player.field_70165_t;
        double dy = (target.field_70163_u + target.field_70131_O / 2.0f) - (player.field_70163_u + player.field_70131_O / 2.0f);
        double dz = target.field_70161_v - player.field_70161_v;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

        int particleCount = 10;
        // Ten sparks run from the player's mid-height toward the target's, at 0%, 10% and so on up
        // to 90% of the way, so none sits on the target itself.
        for (int i = 0; i < particleCount; i++) {
            double ratio = (double)i / particleCount;
            double x = player.field_70165_t + dx * ratio;
            double y = player.field_70163_u + player.field_70131_O / 2.0f + dy * ratio;
            double z = player.field_70161_v + dz * ratio;

            world.func_175739_a(EnumParticleTypes.FIREWORKS_SPARK, x, y, z, 1, 0.0, 0.0, 0.0, 0.0, new int[0]);
        }

        // Crits get 15 CRIT_MAGIC particles and normal hits get 10 CRIT; a small cloud follows in
        // both cases.
        if (isCrit) {
            world.func_175739_a(EnumParticleTypes.CRIT_MAGIC, target.field_70165_t,
                target.field_70163_u + target.field_70131_O / 2.0f, target.field_70161_v,
                15, 0.5, 0.5, 0.5, 0.3, new int[0]);
        } else {
            world.func_175739_a(EnumParticleTypes.CRIT, target.field_70165_t,
                target.field_70163_u + target.field_70131_O / 2.0f, target.field_70161_v,
                10, 0.3, 0.3, 0.3, 0.2, new int[0]);
        }

        world.func_175739_a(EnumParticleTypes.CLOUD, target.field_70165_t,
            target.field_70163_u + target.field_70131_O / 2.0f, target.field_70161_v,
            5, 0.2, 0.2, 0.2, 0.02, new int[0]);
    }

    private static boolean isOnCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId)) return false;

        long cooldownEnd = cooldowns.get(playerId);
        // Use is allowed again once world time reaches the stored end tick.
        return player.field_70170_p.func_82737_E() < cooldownEnd;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId)) return 0;

        long cooldownEnd = cooldowns.get(playerId);
        // Remaining ticks, never negative.
        return Math.max(0, cooldownEnd - player.field_70170_p.func_82737_E());
    }

    private static void setCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        cooldowns.put(playerId, player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
    }

    /**
     * Removes only the cooldown entry for the given UUID.
     */
    public static void cleanupPlayer(UUID playerId) {
        cooldowns.remove(playerId);
    }
}
