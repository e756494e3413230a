/*
 * Grants a 40-tick counter stance. executeProcedure checks and sets a 70-tick per-player cooldown
 * and records a StanceData in activeStances. onPlayerTick, which must run each tick, ends the
 * stance after 40 ticks and draws a ring every fifth world tick. onPlayerHurt, fed from
 * LivingHurtEvent, uses up the stance on the first hit whose func_76346_g is a living entity,
 * strikes back through performCounter and halves the incoming amount. Both maps are static, keyed
 * by player UUID and shared by all players.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Gentle Step — counter stance.
 * Enters a 2-second stance. While active, the first hit from a living
 * entity is halved and answered with a counter strike dealing 14 damage
 * plus half of the incoming damage, with a small knockback.
 *
 * 3.5-second cooldown.
 */
public class GentleStepAbility {

        /**
         * Serves both as the expiry checked in onPlayerTick and as the length of the effect given
         * at activation.
         */
        private static final int STANCE_DURATION = 40; // 2 seconds in ticks
        /**
         * Longer than the 40-tick stance, so a new stance cannot start while the previous one is
         * still active.
         */
        private static final int COOLDOWN_TICKS = 70; // 3.5 seconds
        /**
         * For 10 incoming damage the counter deals 14 + 5 = 19, and the player takes 5.
         */
        private static final float COUNTER_DAMAGE = 14.0f; // Base counter damage

        // Cooldown management
        private static final Map<UUID, Long> cooldowns = new HashMap<>();

        // Active stance tracking: playerUUID -> stance data
        private static final Map<UUID, StanceData> activeStances = new HashMap<>();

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
                        // Rounds down, so 69 ticks left reads 3s.
                        long remaining = getCooldownRemaining(player);
                        player.func_146105_b(
                                        new TextComponentString("Gentle Step on cooldown: " + (remaining / 20) + "s"),
                                        true);
                        return;
                }

                // Activate Gentle Step stance
                activateGentleStep(player);

                // Set cooldown
                setCooldown(player);
                player.func_146105_b(
                                new TextComponentString("Gentle Step - Counter Stance!"), true);
        }

        private static void activateGentleStep(EntityPlayer player) {
                UUID playerId = player.func_110124_au();
                long startTime = player.field_70170_p.func_82737_E();

                // put replaces any earlier entry for the player, which resets startTime.
                activeStances.put(playerId, new StanceData(startTime));

                // Apply stance potion effect and particles
                player.func_70690_d(
                                new PotionEffect(MobEffects.field_76444_x, STANCE_DURATION, 1, false,
                                                true));
                createStanceParticles(player);
        }

        public static void onPlayerTick(EntityPlayer player) {
                UUID playerId = player.func_110124_au();
                if (!activeStances.containsKey(playerId))
                        return;

                StanceData stance = activeStances.get(playerId);
                long currentTime = player.field_70170_p.func_82737_E();
                long elapsed = currentTime - stance.startTime;

                // A stance started at tick t ends on the first call at t + 40 or later. A stance
                // already used up by a counter is gone from the map, so it never reaches this
                // message.
                if (elapsed >= STANCE_DURATION) {
                        // Stance expired
                        activeStances.remove(playerId);
                        player.func_146105_b(
                                        new TextComponentString("Counter stance ended"), true);
                        return;
                }

                // Visual effect during stance
                if (currentTime % 5 == 0) {
                        createStanceParticles(player);
                }
        }

        /**
         * Acts only on players with a stance entry. Damage from a source whose func_76346_g is not
         * living leaves both the stance and the amount untouched.
         */
        public static void onPlayerHurt(LivingHurtEvent event) {
                if (!(event.getEntityLiving() instanceof EntityPlayer))
                        return;
                EntityPlayer player = (EntityPlayer) event.getEntityLiving();
                UUID playerId = player.func_110124_au();

                // Check if player has active stance
                if (!activeStances.containsKey(playerId))
                        return;

                StanceData stance = activeStances.get(playerId);

                // Check if damage comes from a living entity
                if (event.getSource().func_76346_g() instanceof EntityLivingBase) {
                        EntityLivingBase attacker = (EntityLivingBase) event.getSource().func_76346_g();

                        // Remove the stance before the counter
                        stance.countersUsed++;
                        // Only one counter per stance, since the entry is removed at the first
                        // qualifying hit, before the counter strikes: an attacker in its own
                        // stance answers once and the exchange ends.
                        activeStances.remove(playerId);

                        // Strike back at the attacker
                        performCounter(player, attacker, event.getAmount());

                        // Reduce incoming damage
                        event.setAmount(event.getAmount() * 0.5f); // Reduce damage by 50%

                        player.func_146105_b(
                                        new TextComponentString("Counter!"), true);
                }
        }

        private static void performCounter(EntityPlayer player, EntityLivingBase attacker, float incomingDamage) {
                // Deal counter damage to the attacker
                float counterDamage = COUNTER_DAMAGE + (incomingDamage * 0.5f); // 14 + 50% of incoming

                DamageSource damageSource = DamageSource.func_76365_a(player);
                attacker.field_70172_ad = 0;
                attacker.func_70097_a(damageSource, counterDamage);

                // Launch attacker backwards
                double knockbackX = attacker.field_70165_t - player.field_70165_t;
                double knockbackZ = attacker.field_70161_v - player.field_70161_v;
                double distance = Math.sqrt(knockbackX * knockbackX + knockbackZ * knockbackZ);

                // An attacker at the same X and Z has distance 0, so the push is skipped and the
                // division by zero never happens.
                if (distance > 0) {
                        attacker.field_70159_w += (knockbackX / distance) * 0.5;
                        attacker.field_70179_y += (knockbackZ / distance) * 0.5;
                        attacker.field_70133_I = true;
                }

                // Create counter particles
                createCounterParticles(player, attacker);
        }

        private static void createStanceParticles(EntityPlayer player) {
                if (player.field_70170_p.field_72995_K)
                        return;
                WorldServer world = (WorldServer) player.field_70170_p;

                // Create a ring of particles around the player
                double radius = 1.0;
                int particleCount = 8;

                for (int i = 0; i < particleCount; i++) {
                        double angle = (double) i / particleCount * Math.PI * 2;
                        double x = player.field_70165_t + Math.cos(angle) * radius;
                        double z = player.field_70161_v + Math.sin(angle) * radius;

                        world.func_175739_a(
                                        EnumParticleTypes.ENCHANTMENT_TABLE,
                                        x, player.field_70163_u + 0.5, z,
                                        1, 0, 0.2, 0, 0.1);
                }
        }

        private static void createCounterParticles(EntityPlayer player, EntityLivingBase attacker) {
                if (player.field_70170_p.field_72995_K)
                        return;
                WorldServer world = (WorldServer) player.field_70170_p;

                // Effect at player
                world.func_175739_a(
                                EnumParticleTypes.CRIT_MAGIC,
                                player.field_70165_t, player.field_70163_u + 1, player.field_70161_v,
                                10, 0.5, 0.5, 0.5, 0.2);

                // Trail from player to attacker
                double dx = attacker.field_70165_t - player.field_70165_t;
                double dy = attacker.field_70163_u + attacker.field_70131_O / 2 - (player.field_70163_u + 1);
                double dz = attacker.field_70161_v - player.field_70161_v;

                for (int i = 0; i < 5; i++) {
                        double offset = i / 5.0;
                        world.func_175739_a(
                                        EnumParticleTypes.FIREWORKS_SPARK,
                                        player.field_70165_t + dx * offset,
                                        player.field_70163_u + 1 + dy * offset,
                                        player.field_70161_v + dz * offset,
                                        1, 0, 0, 0, 0);
                }

                // Effect at attacker
                world.func_175739_a(
                                EnumParticleTypes.EXPLOSION_NORMAL,
                                attacker.field_70165_t, attacker.field_70163_u + attacker.field_70131_O / 2,
                                attacker.field_70161_v,
                                10, 0.3, 0.3, 0.3, 0.1);
        }

        /**
         * True from activation until expiry, the first counter or cleanupPlayer.
         */
        public static boolean isInStance(EntityPlayer player) {
                return activeStances.containsKey(player.func_110124_au());
        }

        private static boolean isOnCooldown(EntityPlayer player) {
                // False when the player has no entry. Otherwise true only while the world tick is
                // strictly below the stored end tick.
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
                // Clamped at 0, so the message never shows a negative wait.
                return Math.max(0, cooldownEnd - player.field_70170_p.func_82737_E());
        }

        private static void setCooldown(EntityPlayer player) {
                UUID playerId = player.func_110124_au();
                cooldowns.put(playerId, player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
        }

        /**
         * Drops both the cooldown and any active stance, so the player can activate again right
         * away.
         */
        public static void cleanupPlayer(UUID playerId) {
                cooldowns.remove(playerId);
                activeStances.remove(playerId);
        }

        // Helper class to track stance data
        private static class StanceData {
                /**
                 * startTime is the activation tick that onPlayerTick measures expiry from.
                 * countersUsed starts at 0 and is raised once when the stance is used up.
                 */
                long startTime;
                int countersUsed;

                StanceData(long startTime) {
                        this.startTime = startTime;
                        this.countersUsed = 0;
                }
        }
}
