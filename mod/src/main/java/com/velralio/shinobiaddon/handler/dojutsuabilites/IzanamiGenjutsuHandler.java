/*
 * Keeps the whole Izanami trap as keys in the target's entity data, so every method shares that
 * one compound instead of using fields. applyIzanami writes the loop origin, duration, caster and
 * zeroed timers. handleIzanamiEffects, called once per living update by IzanamiHandler, counts the
 * duration down and tracks stillness toward release. Every 100 ticks it also teleports the target
 * back to the origin and damages it. Sixty still ticks or the duration reaching zero end the trap
 * through breakIzanami, which removes every key and notifies the caster. shouldPreventDeath lets a
 * death listener turn a death into another loop reset when the trap countered Izanagi.
 */
package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.handler.AffectedEntityRegistry;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.IzanamiAbility;

import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public class IzanamiGenjutsuHandler {

    // NBT Keys for tracking Izanami state
    private static final String IZANAMI_TAG = "izanami_loop";
    /**
     * Remaining ticks, decremented on each handleIzanamiEffects call; the trap ends once it
     * reaches zero or below.
     */
    private static final String IZANAMI_DURATION_TAG = "izanami_duration";
    /**
     * Caster id stored as a string; breakIzanami reads it back, and a missing or malformed value
     * only skips the caster notification.
     */
    private static final String IZANAMI_CASTER_TAG = "izanami_caster";
    /**
     * Loop origin, captured in applyIzanami and reused by every reset, so the target returns to
     * where it stood at the most recent apply.
     */
    private static final String IZANAMI_LOOP_X = "izanami_loop_x";
    private static final String IZANAMI_LOOP_Y = "izanami_loop_y";
    private static final String IZANAMI_LOOP_Z = "izanami_loop_z";
    /**
     * Ticks since the last reset; set back to zero whenever it reaches LOOP_INTERVAL.
     */
    private static final String IZANAMI_LOOP_TIMER = "izanami_loop_timer";
    /**
     * Consecutive still ticks; any movement sets it back to zero, so stillness must be unbroken
     * for ACCEPTANCE_REQUIRED_TICKS.
     */
    private static final String IZANAMI_ACCEPTANCE_TIMER = "izanami_acceptance_timer";
    private static final String IZANAMI_LAST_MOTION_X = "izanami_last_motion_x";
    private static final String IZANAMI_LAST_MOTION_Z = "izanami_last_motion_z";
    /**
     * Set when this trap counters Izanagi; shouldPreventDeath reads it to keep the target alive,
     * and the target's opening messages depend on it.
     */
    private static final String IZANAMI_COUNTERED_IZANAGI = "izanami_countered";

    // Loop reset interval (5 seconds = 100 ticks)
    private static final int LOOP_INTERVAL = 100;

    // Acceptance requirement (3 seconds = 60 ticks of standing still)
    private static final int ACCEPTANCE_REQUIRED_TICKS = 60;

    // Movement threshold for considering target "still"
    private static final double MOVEMENT_THRESHOLD = 0.01;

    /**
     * Apply Izanami Genjutsu - trap target in time loop
     */
    public static void applyIzanami(EntityLivingBase target, EntityLivingBase caster, int duration,
                                    boolean counteredIzanagi) {
        // Any existing trap is overwritten. The origin, duration, caster, both timers and the
        // counter flag are all replaced, so reapplying restarts the loop from the current
        // position.
        NBTTagCompound nbt = target.getEntityData();

        // Apply loop trap
        nbt.func_74757_a(IZANAMI_TAG, true);
        // Duration is counted in calls of handleIzanamiEffects. For example, 200 gives two resets,
        // at calls 100 and 200, and the second lands on the same call as the release.
        nbt.func_74768_a(IZANAMI_DURATION_TAG, duration);
        // The caster's func_110124_au value is kept as a string, which findCasterByUUID later
        // parses with UUID.fromString.
        nbt.func_74778_a(IZANAMI_CASTER_TAG, caster.func_110124_au().toString());

        // Save loop start position
        nbt.func_74780_a(IZANAMI_LOOP_X, target.field_70165_t);
        nbt.func_74780_a(IZANAMI_LOOP_Y, target.field_70163_u);
        nbt.func_74780_a(IZANAMI_LOOP_Z, target.field_70161_v);
        // Both timers start at zero, so the first reset comes LOOP_INTERVAL calls later and
        // acceptance starts from scratch.
        nbt.func_74768_a(IZANAMI_LOOP_TIMER, 0);
        nbt.func_74768_a(IZANAMI_ACCEPTANCE_TIMER, 0);

        // Track if this counters Izanagi (deadlier)
        nbt.func_74757_a(IZANAMI_COUNTERED_IZANAGI, counteredIzanagi);

        AffectedEntityRegistry.mark(target);

        // Apply visual/disorientation effects
        applyIzanamiEffects(target);

        // Create activation effects
        createIzanamiActivationEffects(target);

        // Message to target
        if (target instanceof EntityPlayer) {
            // Counter traps warn that death will not help, which matches shouldPreventDeath;
            // ordinary traps only hint at standing still.
            if (counteredIzanagi) {
                ((EntityPlayer) target).func_145747_a(
                        new TextComponentString(TextFormatting.DARK_RED +
                                "Your Izanagi has been countered! You are trapped in Izanami!")
                );
                ((EntityPlayer) target).func_145747_a(
                        new TextComponentString(TextFormatting.RED +
                                "Death will not save you. Accept your fate to escape.")
                );
            } else {
                ((EntityPlayer) target).func_145747_a(
                        new TextComponentString(TextFormatting.DARK_PURPLE +
                                "You have been trapped in Izanami!")
                );
                ((EntityPlayer) target).func_145747_a(
                        new TextComponentString(TextFormatting.GRAY +
                                "Accept your fate (stand still) to break free...")
                );
            }
        }
    }

    /**
     * Overload for normal Izanami (not countering Izanagi)
     */
    public static void applyIzanami(EntityLivingBase target, EntityLivingBase caster, int duration) {
        // Passing false means shouldPreventDeath will not intercept the target's death.
        applyIzanami(target, caster, duration, false);
    }

    /**
     * Check if entity is in Izanami loop
     */
    public static boolean isTrappedInIzanami(EntityLivingBase entity) {
        // A missing key reads as false, so entities that were never trapped, or were already
        // released, count as free.
        return entity.getEntityData().func_74767_n(IZANAMI_TAG);
    }

    /**
     * Get the caster of this Izanami
     */
    public static String getIzanamiCasterUUID(EntityLivingBase entity) {
        // Once breakIzanami has removed the key, this no longer yields the caster.
        return entity.getEntityData().func_74779_i(IZANAMI_CASTER_TAG);
    }

    /**
     * Check if Izanami counters Izanagi (prevents death)
     */
    public static boolean isCounteredIzanami(EntityLivingBase entity) {
        // Same flag shouldPreventDeath reads; false when the key is absent.
        return entity.getEntityData().func_74767_n(IZANAMI_COUNTERED_IZANAGI);
    }

    /**
     * Handle Izanami effects every tick
     */
    public static void handleIzanamiEffects(EntityLivingBase entity) {
        NBTTagCompound nbt = entity.getEntityData();
        // Returning when the flag is absent leaves the timers untouched for free entities, even if
        // a caller skips isTrappedInIzanami.
        if (!nbt.func_74767_n(IZANAMI_TAG)) return;

        int duration = nbt.func_74762_e(IZANAMI_DURATION_TAG);
        int loopTimer = nbt.func_74762_e(IZANAMI_LOOP_TIMER);
        int acceptanceTimer = nbt.func_74762_e(IZANAMI_ACCEPTANCE_TIMER);
        boolean counteredIzanagi = nbt.func_74767_n(IZANAMI_COUNTERED_IZANAGI);

        // Decrement duration
        duration--;
        nbt.func_74768_a(IZANAMI_DURATION_TAG, duration);

        // Apply ongoing disorientation effects every second
        if (duration % 20 == 0) {
            // Runs when the decremented duration is a multiple of 20, e.g. 180, 160 and so on. The
            // PotionEffect durations (30 to 100 ticks) all exceed that spacing, so each refresh
            // lands before the last set lapses.
            applyIzanamiEffects(entity);
        }

        // Check for acceptance (standing still)
        double currentMotionX = entity.field_70159_w;
        double currentMotionZ = entity.field_70179_y;
        double lastMotionX = nbt.func_74769_h(IZANAMI_LAST_MOTION_X);
        double lastMotionZ = nbt.func_74769_h(IZANAMI_LAST_MOTION_Z);

        // Calculate if entity is moving
        double motionChange = Math.abs(currentMotionX) +
                Math.abs(currentMotionZ);

        // Counts as still when the summed absolute values of currentMotionX and currentMotionZ are
        // under 0.01 and field_70122_E is set. For example, 0.004 and -0.003 sum to 0.007, which
        // counts as still.
        if (motionChange < MOVEMENT_THRESHOLD && entity.field_70122_E) {
            // Entity is standing still
            acceptanceTimer++;
            nbt.func_74768_a(IZANAMI_ACCEPTANCE_TIMER, acceptanceTimer);

            // Show progress
            if (acceptanceTimer % 10 == 0 && entity instanceof EntityPlayer) {
                // Integer division rounds down. At 10 and 20 still ticks this shows 2s, at 30 and
                // 40 it shows 1s, and at 50 it computes 0 and shows nothing.
                int secondsRemaining = (ACCEPTANCE_REQUIRED_TICKS - acceptanceTimer) / 20;
                if (secondsRemaining > 0) {
                    ((EntityPlayer) entity).func_146105_b(
                            new TextComponentString(TextFormatting.LIGHT_PURPLE +
                                    "Accepting fate... " + secondsRemaining + "s"),
                            true
                    );
                }
            }

            // Check if acceptance complete (3 seconds of stillness)
            if (acceptanceTimer >= ACCEPTANCE_REQUIRED_TICKS) {
                // Returns at once because breakIzanami has removed every key. Going on would write
                // the motion and loop timer back into the cleared compound, and could even reset
                // the target after release.
                breakIzanami(entity, true); // Broke free by accepting
                return;
            }
        } else {
            // Entity is moving - reset acceptance timer
            if (acceptanceTimer > 0) {
                // Only reset and warned when progress existed, so a target that keeps moving is
                // not sent the warning on every tick.
                nbt.func_74768_a(IZANAMI_ACCEPTANCE_TIMER, 0);

                if (entity instanceof EntityPlayer) {
                    ((EntityPlayer) entity).func_146105_b(
                            new TextComponentString(TextFormatting.RED +
                                    "You cannot escape by struggling!"),
                            true
                    );
                }
            }
        }

        // Store current motion for next tick
        nbt.func_74780_a(IZANAMI_LAST_MOTION_X, currentMotionX);
        nbt.func_74780_a(IZANAMI_LAST_MOTION_Z, currentMotionZ);

        // Update loop timer
        loopTimer++;
        nbt.func_74768_a(IZANAMI_LOOP_TIMER, loopTimer);

        // Check if it's time to reset the loop
        if (loopTimer >= LOOP_INTERVAL) {
            // The reset happens before the duration check, so when both fall on one tick the
            // target is teleported and damaged and only then released.
            resetToLoopPosition(entity);
            nbt.func_74768_a(IZANAMI_LOOP_TIMER, 0);

            // Apply reset damage/effects
            applyLoopDamage(entity);
        }

        // Check if duration expired
        if (duration <= 0) {
            // Reaching zero counts as a natural end, so the caster is notified with accepted set
            // to false.
            breakIzanami(entity, false); // Broke free by waiting (natural end)
        }
    }

    /**
     * Reset entity to loop start position
     */
    private static void resetToLoopPosition(EntityLivingBase entity) {
        NBTTagCompound nbt = entity.getEntityData();

        // Reads the origin saved by applyIzanami. This is also reached from shouldPreventDeath, so
        // a countered death sends the target to the same spot.
        double loopX = nbt.func_74769_h(IZANAMI_LOOP_X);
        double loopY = nbt.func_74769_h(IZANAMI_LOOP_Y);
        double loopZ = nbt.func_74769_h(IZANAMI_LOOP_Z);

        // Teleport back to loop position
        entity.func_70634_a(loopX, loopY, loopZ);

        // Reset velocity
        entity.field_70159_w = 0;
        entity.field_70181_x = 0;
        entity.field_70179_y = 0;

        // Sync to client
        entity.field_70133_I = true;

        if (entity instanceof EntityPlayer) {
            ((EntityPlayer) entity).func_146105_b(
                    new TextComponentString(TextFormatting.DARK_PURPLE +
                            "The loop begins again..."),
                    true
            );
        }

        // Visual effect at reset location
        createLoopResetParticles(entity);
    }

    /**
     * Apply Izanami visual/disorientation effects
     */
    private static void applyIzanamiEffects(EntityLivingBase target) {
        // Disorientation (vanilla effects)
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 30, 2));
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 30, 4));
        target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 30, 3));
        target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 100, 0));
        target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 40, 0));
    }

    /**
     * Apply damage during loop reset (represents the suffering endured)
     */
    private static void applyLoopDamage(EntityLivingBase target) {
        DamageSource izanamiDamage = new DamageSource("izanami_loop")
                .func_76348_h()
                .func_82726_p();

        float damage = 5.0f; // Moderate damage per loop
        // One reset per 100 ticks makes this 5.0 every LOOP_INTERVAL. For example, a 300-tick trap
        // resets at calls 100, 200 and 300, for 15.0 nominal in total.
        target.func_70097_a(izanamiDamage, damage);
    }

    /**
     * Break Izanami effect
     * @param accepted true if broken by accepting fate, false if naturally ended
     */
    public static void breakIzanami(EntityLivingBase target, boolean accepted) {
        NBTTagCompound nbt = target.getEntityData();
        // The caster string is read before the keys are removed; read afterwards it would no
        // longer name the caster, and the notification would be skipped.
        String casterUUID = nbt.func_74779_i(IZANAMI_CASTER_TAG);

        // Clear all Izanami NBT
        nbt.func_82580_o(IZANAMI_TAG);
        nbt.func_82580_o(IZANAMI_DURATION_TAG);
        nbt.func_82580_o(IZANAMI_CASTER_TAG);
        nbt.func_82580_o(IZANAMI_LOOP_X);
        nbt.func_82580_o(IZANAMI_LOOP_Y);
        nbt.func_82580_o(IZANAMI_LOOP_Z);
        nbt.func_82580_o(IZANAMI_LOOP_TIMER);
        nbt.func_82580_o(IZANAMI_ACCEPTANCE_TIMER);
        nbt.func_82580_o(IZANAMI_LAST_MOTION_X);
        nbt.func_82580_o(IZANAMI_LAST_MOTION_Z);
        nbt.func_82580_o(IZANAMI_COUNTERED_IZANAGI);

        // Remove effects
        target.func_184589_d(MobEffects.field_76421_d);
        // The same five potions that applyIzanamiEffects applies are removed here, so release ends
        // them at once instead of letting them run out.
        target.func_184589_d(MobEffects.field_76437_t);
        target.func_184589_d(MobEffects.field_76419_f);
        target.func_184589_d(MobEffects.field_76431_k);
        target.func_184589_d(MobEffects.field_76440_q);

        // Notify caster
        EntityPlayer caster = findCasterByUUID(target.field_70170_p, casterUUID);
        // No caster is notified when the stored string is empty or malformed, or when the lookup
        // in the target's world finds no one.
        if (caster != null) {
            IzanamiAbility.onTargetBreaksFree(caster, accepted);
        }

        // Message
        if (target instanceof EntityPlayer) {
            if (accepted) {
                ((EntityPlayer) target).func_145747_a(
                        new TextComponentString(TextFormatting.GREEN +
                                "You have accepted your fate and broken free from Izanami!")
                );
            } else {
                ((EntityPlayer) target).func_145747_a(
                        new TextComponentString(TextFormatting.YELLOW +
                                "Izanami has ended.")
                );
            }
        }

        // Visual effect
        createIzanamiBreakEffects(target, accepted);
    }

    /**
     * Helper to find caster by UUID
     */
    private static EntityPlayer findCasterByUUID(World world, String uuidString) {
        // Null or empty input returns null without attempting a parse.
        if (uuidString == null || uuidString.isEmpty()) return null;

        try {
            UUID uuid = UUID.fromString(uuidString);
            return world.func_152378_a(uuid);
        } catch (IllegalArgumentException e) {
            // UUID.fromString throws IllegalArgumentException on a malformed string, and that case
            // is treated as no caster.
            return null;
        }
    }

    /**
     * Check if entity should avoid death (countered Izanagi)
     */
    public static boolean shouldPreventDeath(EntityLivingBase entity) {
        // Untrapped entities and ordinary traps return false, letting the death go ahead.
        if (!isTrappedInIzanami(entity)) return false;

        NBTTagCompound nbt = entity.getEntityData();
        boolean counteredIzanagi = nbt.func_74767_n(IZANAMI_COUNTERED_IZANAGI);

        // For a countered trap this teleports the entity and changes its health. A caller should
        // therefore call it once per death and cancel the death when it returns true, as
        // IzanagiHandler does.
        if (counteredIzanagi) {
            // Izanami countered Izanagi - death does not end the loop
            if (entity instanceof EntityPlayer) {
                ((EntityPlayer) entity).func_146105_b(
                        new TextComponentString(TextFormatting.DARK_RED +
                                "Death cannot free you from this loop!"),
                        true
                );
            }

            // Reset to loop position instead of dying
            resetToLoopPosition(entity);
            // The value passed is the larger of func_110143_aJ and 10.0; for example, 0 becomes
            // 10.0 and 14.0 stays 14.0.
            entity.func_70606_j(Math.max(entity.func_110143_aJ(), 10.0f)); // Ensure they stay alive

            return true; // Prevent death
        }

        return false; // Allow death
    }

    /**
     * Create activation effects
     */
    private static void createIzanamiActivationEffects(EntityLivingBase target) {
        // Does nothing unless the entity's world is a WorldServer, whose func_175739_a is used
        // below.
        if (!(target.field_70170_p instanceof net.minecraft.world.WorldServer)) return;

        net.minecraft.world.WorldServer world = (net.minecraft.world.WorldServer) target.field_70170_p;

        // Swirling purple particles around target
        for (int i = 0; i < 30; i++) {
            // Each of the 30 points takes a random angle on a circle of radius 1.5 around the
            // target, one above field_70163_u. Angle 0 gives cos 1 and sin 0, so the whole offset
            // goes to the first coordinate.
            double angle = Math.random() * Math.PI * 2;
            double radius = 1.5;
            double x = target.field_70165_t + Math.cos(angle) * radius;
            double z = target.field_70161_v + Math.sin(angle) * radius;

            world.func_175739_a(
                    net.minecraft.util.EnumParticleTypes.SPELL_WITCH,
                    x, target.field_70163_u + 1, z,
                    3, 0.1, 0.5, 0.1, 0.02
            );
        }
    }

    /**
     * Create loop reset particles
     */
    private static void createLoopResetParticles(EntityLivingBase entity) {
        if (!(entity.field_70170_p instanceof net.minecraft.world.WorldServer)) return;

        net.minecraft.world.WorldServer world = (net.minecraft.world.WorldServer) entity.field_70170_p;

        // Portal-like vortex
        for (int i = 0; i < 20; i++) {
            // Each of the twenty points lies within plus or minus 1 of the entity on the first and
            // third coordinates, and 0 to 2 above on the second.
            world.func_175739_a(
                    net.minecraft.util.EnumParticleTypes.PORTAL,
                    entity.field_70165_t + (Math.random() - 0.5) * 2,
                    entity.field_70163_u + Math.random() * 2,
                    entity.field_70161_v + (Math.random() - 0.5) * 2,
                    1, 0.2, 0.2, 0.2, 0.5
            );
        }
    }

    /**
     * Create break effects
     */
    private static void createIzanamiBreakEffects(EntityLivingBase target, boolean accepted) {
        if (!(target.field_70170_p instanceof net.minecraft.world.WorldServer)) return;

        net.minecraft.world.WorldServer world = (net.minecraft.world.WorldServer) target.field_70170_p;

        // Accepting fate gives VILLAGER_HAPPY particles, while a natural end gives SMOKE_LARGE.
        net.minecraft.util.EnumParticleTypes particle = accepted ?
                net.minecraft.util.EnumParticleTypes.VILLAGER_HAPPY :
                net.minecraft.util.EnumParticleTypes.SMOKE_LARGE;

        for (int i = 0; i < 30; i++) {
            world.func_175739_a(
                    particle,
                    target.field_70165_t + (Math.random() - 0.5) * 2,
                    target.field_70163_u + Math.random() * 2,
                    target.field_70161_v + (Math.random() - 0.5) * 2,
                    2, 0.3, 0.3, 0.3, 0.05
            );
        }

        target.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                net.minecraft.init.SoundEvents.field_187561_bM,
                net.minecraft.util.SoundCategory.PLAYERS, 1.0f, 0.5f);
    }
}
