package com.velralio.shinobiaddon.handler.typhoon;

import com.velralio.shinobiaddon.config.TyphoonReleaseConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.EntityLivingBase;

/**
 * Manages Pressure stacks for all entities affected by Typhoon Release.
 *
 * <p><b>Stacking model:</b> Each call to {@link #addStacks} adds the given number of
 * stacks up to the configured maximum. Stacks decay one-by-one every
 * {@code pressure_decayIntervalTicks} ticks once the entity stops being hit.</p>
 *
 * <p><b>Decay tracking:</b> Each entry stores a {@code [stacks, ticksUntilNextDecay]}
 * pair in a single array to avoid two map lookups per entity per tick.</p>
 */
public class PressureManager {

    /** Maps entity UUID -> [currentStacks, ticksUntilDecay] */
    private static final Map<UUID, int[]> pressureMap = new ConcurrentHashMap<>();

    // -------------------------------------------------------------------------
    // Write
    // -------------------------------------------------------------------------

    /**
     * Adds {@code stacks} Pressure stacks to {@code entity}, capped at
     * {@link TyphoonReleaseConfig#pressure_maxStacks}. Resets the decay timer.
     */
    public static void addStacks(EntityLivingBase entity, int stacks) {
        // When Pressure is disabled no entry is ever created, so every reader sees 0 stacks and a
        // knockback multiplier of exactly 1.0.
        if (!TyphoonReleaseConfig.pressure_enabled) return;

        final int max = TyphoonReleaseConfig.pressure_maxStacks;

        // compute updates this key atomically on the ConcurrentHashMap, so two hits landing
        // together cannot overwrite each other's stacks.
        pressureMap.compute(entity.func_110124_au(), (id, data) -> {
            if (data == null) {
                // A new entry starts at 0 stacks. Its timer is overwritten two lines below anyway.
                data = new int[]{0, TyphoonReleaseConfig.pressure_decayIntervalTicks};
            }
            // Capped at max, never raised past it: with max 5, 4 stacks plus 3 gives 5.
            data[0] = Math.min(data[0] + stacks, max);
            // Every hit restarts the full interval, so decay begins only after the entity has gone
            // one whole interval without being hit.
            data[1] = TyphoonReleaseConfig.pressure_decayIntervalTicks; // refresh decay timer
            return data;
        });
    }

    // -------------------------------------------------------------------------
    // Read
    // -------------------------------------------------------------------------

    /** Returns the current Pressure stack count on {@code entity} (0 if none). */
    public static int getStacks(EntityLivingBase entity) {
        int[] data = pressureMap.get(entity.func_110124_au());
        return data == null ? 0 : data[0];
    }

    /** Returns the current Pressure stack count for a UUID directly. */
    public static int getStacks(UUID uid) {
        int[] data = pressureMap.get(uid);
        return data == null ? 0 : data[0];
    }

    // -------------------------------------------------------------------------
    // Clear / cleanup
    // -------------------------------------------------------------------------

    /** Immediately removes all Pressure stacks from {@code entity}. */
    public static void clearStacks(EntityLivingBase entity) {
        pressureMap.remove(entity.func_110124_au());
    }

    /** Removes tracking data for {@code uid} without touching the live entity (on logout). */
    public static void cleanup(UUID uid) {
        pressureMap.remove(uid);
    }

    // -------------------------------------------------------------------------
    // Derived values
    // -------------------------------------------------------------------------

    /**
     * Returns the knockback multiplier that the next hit on {@code entity} should apply.
     * Each stack adds {@code pressure_knockbackBonusPerStack} to the base 1.0.
     */
    public static float getKnockbackBonus(EntityLivingBase entity) {
        int stacks = getStacks(entity);
        // Example: 3 stacks at 0.1 per stack gives a multiplier of 1.3.
        if (stacks <= 0) return 1.0f;
        return 1.0f + (stacks * TyphoonReleaseConfig.pressure_knockbackBonusPerStack);
    }

    /**
     * Returns {@code true} if the entity is at or above the high-pressure threshold.
     */
    public static boolean isAtHighPressure(EntityLivingBase entity) {
        // The comparison is inclusive, so a threshold of 5 is met at exactly 5 stacks.
        return getStacks(entity) >= TyphoonReleaseConfig.pressure_highStackThreshold;
    }

    // -------------------------------------------------------------------------
    // Tick — decrement stacks
    // -------------------------------------------------------------------------

    /**
     * Decrements the decay timer for {@code uid}. When it reaches 0, removes one stack
     * and refreshes the timer. Returns {@code true} if a stack was removed and the tracked
     * data changed (used by the tick handler to decide whether to send a sync packet).
     */
    static boolean tickDecay(UUID uid) {
        int[] data = pressureMap.get(uid);
        if (data == null) return false;

        // get returns the stored array itself, so these in-place writes need no put back into the
        // map.
        data[1]--;
        // Example: with an interval of 40, one stack is lost every 40 ticks. An entity with 3
        // stacks and no further hits is cleared after 120 ticks.
        if (data[1] <= 0) {
            data[0]--;
            data[1] = TyphoonReleaseConfig.pressure_decayIntervalTicks;
            if (data[0] <= 0) {
                // Once the entry is removed, getStacks returns 0 through its null path, and the
                // map drops entities that no longer carry Pressure.
                pressureMap.remove(uid); // no more stacks — clean up fully
            }
            // This is also true when the last stack goes, so the caller still syncs the final 0.
            return true; // stack count changed
        }
        return false;
    }
}
