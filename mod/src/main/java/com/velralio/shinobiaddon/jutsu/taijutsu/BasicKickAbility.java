/*
 * Performs a melee kick from a dependency map that holds the acting entity and its world.
 * executeProcedure returns early unless the entity is a player whose cooldown has passed. It then
 * picks the nearest living entity in range, damages and pushes it, and only then starts the
 * cooldown. Cooldowns sit in a static map keyed by player UUID, holding the world tick at which
 * the kick is usable again; cleanupPlayer drops a player's entry.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public class BasicKickAbility {
    private static final float BASE_DAMAGE = 12.0f;
    private static final double KICK_RANGE = 3.0;
    private static final int COOLDOWN_TICKS = 25; // 1.25 seconds
    /**
     * Shared across all players and worlds, and entries stay until cleanupPlayer removes them. A
     * kick at world tick 1000 stores 1025, and because isOnCooldown uses a strict comparison, the
     * kick works again at exactly tick 1025.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) {
            return;
        }

        if (dependencies.get("world") == null) {
            return;
        }

        World world = (World)dependencies.get("world");

        if (!(dependencies.get("entity") instanceof EntityPlayer)) {
            return;
        }

        EntityPlayer player = (EntityPlayer)dependencies.get("entity");

        // On cooldown nothing happens and no message is shown. With no target the method returns
        // before setCooldown, so a miss costs no cooldown.
        if (!isOnCooldown(player)) {
            EntityLivingBase target = findTargetInFront(player, world);

            if (target == null) {
                player.func_146105_b(
                        new TextComponentString("No target in range!"),
                        true
                );

                return;
            }

            performBasicKick(player, target);

            setCooldown(player);
        }
    }

    private static EntityLivingBase findTargetInFront(EntityPlayer player, World world) {
        double reachDistance = KICK_RANGE;
        // A square reaching KICK_RANGE in every horizontal direction, from half a block below the
        // feet to 2.5 above, so entities behind the player are candidates too.
        AxisAlignedBB searchBox = new AxisAlignedBB(
                player.field_70165_t - reachDistance,
                player.field_70163_u - 0.5,
                player.field_70161_v - reachDistance,
                player.field_70165_t + reachDistance,
                player.field_70163_u + 2.5,
                player.field_70161_v + reachDistance
        );

        List<EntityLivingBase> nearbyEntities = world.func_175647_a(
                EntityLivingBase.class,
                searchBox,
                entity -> entity != player && !entity.field_70128_L
        );

        EntityLivingBase closestTarget = null;
        // Starting from the reach distance means only entities strictly closer than 3.0 blocks
        // (centre to centre) can win. Box corners up to about 4.2 blocks away are dropped here.
        double closestDistance = reachDistance;

        for (EntityLivingBase entity : nearbyEntities) {
            double distance = player.func_70032_d(entity);

            if (distance < closestDistance) {
                closestTarget = entity;
                closestDistance = distance;
            }
        }

        return closestTarget;
    }

    private static void performBasicKick(EntityPlayer player, EntityLivingBase target) {
        float damage = BASE_DAMAGE;

        DamageSource damageSource = DamageSource.func_76365_a(player);

        // Clearing the hurt-resistance timer lets the damage land even if the target was hit
        // moments before.
        target.field_70172_ad = 0;
        target.func_70097_a(damageSource, damage);

        // Knockback follows the player's yaw: yaw 0 gives x 0 and z 0.4, while yaw 90 gives x -0.4
        // and z about 0. It is added to the target's motion, and the flag marks the change to be
        // sent to clients.
        double knockbackX = -Math.sin(Math.toRadians(player.field_70177_z)) * 0.4;
        double knockbackZ = Math.cos(Math.toRadians(player.field_70177_z)) * 0.4;
        double knockbackY = 0.1;

        target.field_70159_w += knockbackX;
        target.field_70181_x += knockbackY;
        target.field_70179_y += knockbackZ;
        target.field_70133_I = true;

        createImpactParticles(target);
    }

    private static void createImpactParticles(EntityLivingBase target) {
        // Particles are spawned only by the server world, so on the client this returns before the
        // WorldServer cast.
        if (target.field_70170_p.field_72995_K) {
            return;
        }

        WorldServer world = (WorldServer)target.field_70170_p;

        world.func_175739_a(
                EnumParticleTypes.SWEEP_ATTACK,
                target.field_70165_t,
                target.field_70163_u + (target.field_70131_O / 2),
                target.field_70161_v,
                3,
                0.3, 0.3, 0.3,
                0.0
        );

        world.func_175739_a(
                EnumParticleTypes.CRIT,
                target.field_70165_t,
                target.field_70163_u + (target.field_70131_O / 2),
                target.field_70161_v,
                5,
                0.3, 0.3, 0.3,
                0.1
        );
    }

    private static boolean isOnCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();

        if (!cooldowns.containsKey(playerId)) {
            return false;
        }

        long cooldownEnd = cooldowns.get(playerId);

        return player.field_70170_p.func_82737_E() < cooldownEnd;
    }

    private static void setCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();

        cooldowns.put(playerId, player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
    }

    public static void cleanupPlayer(UUID playerId) {
        cooldowns.remove(playerId);
    }
}
