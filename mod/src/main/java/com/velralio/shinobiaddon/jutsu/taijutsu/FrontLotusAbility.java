/*
 * Runs a three-phase combo on the nearest living entity within 4 blocks, with the phases driven by
 * onPlayerTick, which must be called every player tick. executeProcedure checks the cooldown,
 * picks the target, launches both upward, stores a LotusData in activeLotus and then sets a
 * 240-tick cooldown. onPlayerTick moves ASCENDING to SPINNING at 20 elapsed ticks and SPINNING to
 * SLAMMING at 40, where both are driven downward. In SLAMMING it calls scheduleImpact each tick
 * until the damage lands and the entry is removed. Both static maps are keyed by player UUID;
 * lotus entries leave on impact, on a lost target or through cleanupPlayer, and cooldown entries
 * leave only through cleanupPlayer.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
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
 * Front Lotus.
 *
 * Launches the player and the nearest target upward, keeps the target
 * close to the player while rising and spinning, then slams both down
 * and deals heavy damage once the target lands.
 *
 * Phases are advanced from the player tick; the landing check after the
 * slam is repeated on later player ticks.
 */
public class FrontLotusAbility {

        /**
         * Flat damage with no rank scaling, dealt once per lotus in executeImpactDamage.
         */
        private static final float BASE_DAMAGE = 50.0f;
        private static final double RANGE = 4.0;
        private static final int COOLDOWN_TICKS = 240; // 12 seconds

        // Cooldowns and active Front Lotus instances
        private static final Map<UUID, Long> cooldowns = new HashMap<>();
        /**
         * One active lotus per player. Another put for the same player replaces the earlier entry.
         */
        private static final Map<UUID, LotusData> activeLotus = new HashMap<>();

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
                        // Integer division rounds down, so 239 ticks left shows 11s.
                        long remaining = getCooldownRemaining(player);
                        player.func_146105_b(
                                        new TextComponentString(
                                                        "Front Lotus on cooldown: " + (remaining / 20) + "s"),
                                        true);
                        return;
                }

                // Find target in front
                EntityLivingBase target = findTargetInFront(player, world);
                // Returns before setCooldown, so an activation with no target costs no cooldown.
                if (target == null) {
                        player.func_146105_b(
                                        new TextComponentString("No target in range!"), true);
                        return;
                }

                // Start the Front Lotus!
                startFrontLotus(player, target);

                setCooldown(player);
                player.func_146105_b(
                                new TextComponentString("Front Lotus!"), true);
        }

        private static EntityLivingBase findTargetInFront(EntityPlayer player, World world) {
                // The box spans 8 by 8 blocks horizontally and runs from 1 below to 3 above the
                // player's y.
                AxisAlignedBB searchBox = new AxisAlignedBB(
                                player.field_70165_t - RANGE, player.field_70163_u - 1, player.field_70161_v - RANGE,
                                player.field_70165_t + RANGE, player.field_70163_u + 3, player.field_70161_v + RANGE);

                List<EntityLivingBase> entities = world.func_175647_a(
                                EntityLivingBase.class, searchBox,
                                entity -> entity != player && !entity.field_70128_L);

                EntityLivingBase closestTarget = null;
                // Starts at RANGE, so only entities whose func_70032_d is below 4.0 qualify, even
                // though the box corners reach further. On a tie the first entity in list order is
                // kept.
                double closestDistance = RANGE;

                for (EntityLivingBase entity : entities) {
                        double distance = player.func_70032_d(entity);
                        if (distance < closestDistance) {
                                closestTarget = entity;
                                closestDistance = distance;
                        }
                }

                return closestTarget;
        }

        private static void startFrontLotus(EntityPlayer player, EntityLivingBase target) {
                UUID playerId = player.func_110124_au();
                // Both get the same 1.5 so they rise together, and field_70133_I is set on each,
                // as it is after every velocity change in this class.
                double launchPower = 1.5;

                // Launch player and target upward
                player.field_70181_x = launchPower;
                target.field_70181_x = launchPower;
                player.field_70133_I = true;
                target.field_70133_I = true;

                // Store lotus data
                activeLotus.put(playerId, new LotusData(
                                target.func_110124_au(),
                                target.func_145782_y(),
                                player.field_70170_p.func_82737_E(),
                                LotusPhase.ASCENDING));

                // Apply levitation to the player
                player.func_70690_d(new PotionEffect(
                                MobEffects.field_188424_y, 80, 0, false, false));

                // Create visual effects
                createLaunchParticles(player, target);
        }

        /**
         * Returns at once for players without an entry. Otherwise it resolves the target by id and
         * measures elapsed from startTime, so the 20, 40 and 60 thresholds are all counted from
         * activation.
         */
        public static void onPlayerTick(EntityPlayer player) {
                UUID playerId = player.func_110124_au();
                if (!activeLotus.containsKey(playerId))
                        return;

                LotusData lotus = activeLotus.get(playerId);
                long currentTime = player.field_70170_p.func_82737_E();
                long elapsed = currentTime - lotus.startTime;

                // Get the target
                EntityLivingBase target = getTarget(player.field_70170_p, lotus.targetEntityId);
                // A target that is missing, not living or flagged field_70128_L ends the lotus
                // with no slam and no damage.
                if (target == null || target.field_70128_L) {
                        // Target gone, end Front Lotus
                        activeLotus.remove(playerId);
                        return;
                }

                switch (lotus.phase) {
                        // On the tick that switches to SPINNING, keepTargetNearby still runs below
                        // in this same case.
                        case ASCENDING:
                                // Phase 1: Rising up (1 second)
                                if (elapsed >= 20) {
                                        lotus.phase = LotusPhase.SPINNING;
                                        lotus.spinStartTime = currentTime;
                                }
                                // Keep target with player
                                keepTargetNearby(player, target);
                                break;

                        case SPINNING:
                                // Phase 2: Spinning until 2 seconds after the start
                                if (elapsed >= 40) {
                                        // The phase changes before the slam, so on the next tick
                                        // the SLAMMING case takes over. The return skips the spin
                                        // and particles on the slam tick.
                                        lotus.phase = LotusPhase.SLAMMING;
                                        executeLotusSlam(player, target);
                                        // The entry stays until scheduleImpact applies the damage.
                                        return;
                                }

                                // Spin the player
                                player.field_70177_z += 20;
                                keepTargetNearby(player, target);
                                createSpinParticles(player, target);
                                break;

                        case SLAMMING:
                                // Phase 3: Check for landing, up to 20 ticks after the slam
                                scheduleImpact(player, target, (int) (60 - elapsed));
                                break;
                }
        }

        private static void keepTargetNearby(EntityPlayer player, EntityLivingBase target) {
                // Keep target within a small radius of the player
                double offsetAngle = Math.toRadians(player.field_70177_z);
                double offsetDistance = 1.0;
                double targetX = player.field_70165_t + Math.sin(offsetAngle) * offsetDistance;
                double targetZ = player.field_70161_v + Math.cos(offsetAngle) * offsetDistance;

                // The target is also snapped to the player's y on every call, in all phases that
                // call this.
                target.func_70107_b(targetX, player.field_70163_u, targetZ);

                // Match the player's upward velocity
                if (player.field_70181_x > 0) {
                        target.field_70181_x = player.field_70181_x;
                        target.field_70133_I = true;
                }
        }

        private static void executeLotusSlam(EntityPlayer player, EntityLivingBase target) {
                // Launch player and target downward
                player.field_70181_x = -2.0;
                // The target is sent down faster than the player, at -2.5 against -2.0.
                target.field_70181_x = -2.5;
                player.field_70133_I = true;
                target.field_70133_I = true;

                // Removes the levitation added in startFrontLotus, so the downward push is not
                // countered by it.
                player.func_184589_d(MobEffects.field_188424_y);

                // Wait until they land, then apply damage
                scheduleImpact(player, target, 20); // Retry up to 20 times
        }

        /**
         * Damage applies on the first check where the target is on the ground, no longer passes
         * func_70089_S(), or maxTicks has reached 0. So 20 ticks after the slam it hits wherever the
         * target is. A target flagged field_70128_L gets nothing.
         */
        private static void scheduleImpact(EntityPlayer player, EntityLivingBase target, int maxTicks) {
                if (target.field_70128_L)
                        return;

                // Check if target hit the ground
                if (target.field_70122_E || !target.func_70089_S() || maxTicks <= 0) {
                        // The entry is removed before the damage, so this branch runs at most once
                        // per lotus.
                        activeLotus.remove(player.func_110124_au());
                        executeImpactDamage(player, target);
                }
                // Otherwise onPlayerTick checks again on the next tick
        }

        private static void executeImpactDamage(EntityPlayer player, EntityLivingBase target) {
                // Deal massive damage to the target
                DamageSource damageSource = DamageSource.func_76365_a(player);
                // Zeroed right before the hit, as the other abilities here also do before they
                // deal damage.
                target.field_70172_ad = 0;
                target.func_70097_a(damageSource, BASE_DAMAGE);

                // Apply stun
                target.func_70690_d(new PotionEffect(
                                MobEffects.field_76421_d, 60, 5)); // Extreme slowness = stun
                target.func_70690_d(new PotionEffect(
                                MobEffects.field_76437_t, 60, 2));

                // Create impact particles
                createImpactParticles(target);
        }

        private static void createLaunchParticles(EntityPlayer player, EntityLivingBase target) {
                // The field_72995_K guard comes before the cast, so the WorldServer cast below
                // runs only past it. The other two particle methods use the same order.
                if (player.field_70170_p.field_72995_K)
                        return;
                WorldServer world = (WorldServer) player.field_70170_p;

                // Upward launch effect
                world.func_175739_a(
                                EnumParticleTypes.EXPLOSION_LARGE,
                                player.field_70165_t, player.field_70163_u, player.field_70161_v,
                                1, 0, 0, 0, 0);
        }

        private static void createSpinParticles(EntityPlayer player, EntityLivingBase target) {
                if (player.field_70170_p.field_72995_K)
                        return;
                WorldServer world = (WorldServer) player.field_70170_p;

                // Spinning particles
                world.func_175739_a(
                                EnumParticleTypes.CLOUD,
                                target.field_70165_t, target.field_70163_u + 1, target.field_70161_v,
                                3, 0.3, 0.3, 0.3, 0.02);
        }

        private static void createImpactParticles(EntityLivingBase target) {
                if (target.field_70170_p.field_72995_K)
                        return;
                WorldServer world = (WorldServer) target.field_70170_p;

                // Massive ground impact effect
                world.func_175739_a(
                                EnumParticleTypes.EXPLOSION_HUGE,
                                target.field_70165_t, target.field_70163_u, target.field_70161_v,
                                1, 0, 0, 0, 0);

                // Ground shockwave effect
                world.func_175739_a(
                                EnumParticleTypes.CLOUD,
                                target.field_70165_t, target.field_70163_u + 0.1, target.field_70161_v,
                                50, 2.0, 0.5, 2.0, 0.1);

                // Particles around impact
                world.func_175739_a(
                                EnumParticleTypes.BLOCK_CRACK,
                                target.field_70165_t, target.field_70163_u, target.field_70161_v,
                                30, 1.5, 0.2, 1.5, 0.2,
                                Block.func_176210_f(Blocks.field_150346_d.func_176223_P()));
        }

        /**
         * Returns null when the id resolves to nothing or to an entity that is not living.
         * onPlayerTick treats that null as a lost target.
         */
        private static EntityLivingBase getTarget(World world, int entityId) {
                Entity e = world.func_73045_a(entityId);
                return (e instanceof EntityLivingBase) ? (EntityLivingBase) e : null;
        }

        /**
         * False when the player has no entry. Otherwise true only while the world tick is strictly
         * below the stored end tick.
         */
        private static boolean isOnCooldown(EntityPlayer player) {
                UUID playerId = player.func_110124_au();
                if (!cooldowns.containsKey(playerId))
                        return false;
                long cooldownEnd = cooldowns.get(playerId);
                return player.field_70170_p.func_82737_E() < cooldownEnd;
        }

        private static long getCooldownRemaining(EntityPlayer player) {
                UUID playerId = player.func_110124_au();
                if (!cooldowns.containsKey(playerId))
                        return 0;
                long cooldownEnd = cooldowns.get(playerId);
                // Clamped at 0, so an old entry never yields a negative wait.
                return Math.max(0, cooldownEnd - player.field_70170_p.func_82737_E());
        }

        private static void setCooldown(EntityPlayer player) {
                UUID playerId = player.func_110124_au();
                cooldowns.put(playerId, player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
        }

        /**
         * Drops both the cooldown and any running lotus for the player, so a later activation
         * starts with no cooldown.
         */
        public static void cleanupPlayer(UUID playerId) {
                cooldowns.remove(playerId);
                activeLotus.remove(playerId);
        }

        /**
         * Phases only move forward, from ASCENDING to SPINNING to SLAMMING.
         */
        private enum LotusPhase {
                ASCENDING, SPINNING, SLAMMING
        }

        /**
         * Mutable. onPlayerTick changes phase and spinStartTime in place, so the map entry never
         * needs to be put again.
         */
        private static class LotusData {
                UUID targetUUID;
                int targetEntityId;
                long startTime;
                long spinStartTime;
                LotusPhase phase;

                LotusData(UUID targetUUID, int targetEntityId, long startTime, LotusPhase phase) {
                        this.targetUUID = targetUUID;
                        this.targetEntityId = targetEntityId;
                        this.startTime = startTime;
                        this.phase = phase;
                }
        }
}
