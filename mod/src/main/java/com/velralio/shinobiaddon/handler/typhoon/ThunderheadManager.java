package com.velralio.shinobiaddon.handler.typhoon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks which players are currently inside an active Thunderhead storm,
 * and which are on cooldown before they can activate it again.
 */
public class ThunderheadManager {

    /**
     * Remaining duration ticks for each player currently inside Thunderhead.
     */
    private static final Map<UUID, Integer> stormTimers = new ConcurrentHashMap<>();

    /**
     * Remaining cooldown ticks after a Thunderhead ends.
     */
    private static final Map<UUID, Integer> cooldownTimers = new ConcurrentHashMap<>();

    public static void activate(UUID uid, int durationTicks) {
        // put replaces any remaining time, so reactivating restarts the storm rather than
        // extending it.
        stormTimers.put(uid, durationTicks);
    }

    public static void deactivate(UUID uid) {
        stormTimers.remove(uid);
    }

    public static boolean isActive(UUID uid) {
        return stormTimers.getOrDefault(uid, 0) > 0;
    }

    public static int getRemaining(UUID uid) {
        return stormTimers.getOrDefault(uid, 0);
    }

    /**
     * Ticks the storm timer down by one.
     *
     * @return {@code true} when the storm has expired this tick
     */
    public static boolean tickStorm(UUID uid) {
        // The state is read before the decrement, so the expiry is reported on exactly one call.
        // Later calls find no entry and return false.
        boolean wasActive = isActive(uid);
        // Example: with 2 ticks left, this call leaves 1 and returns false. The next call removes
        // the entry and returns true.
        stormTimers.computeIfPresent(uid, (k, v) -> v <= 1 ? null : v - 1);
        return wasActive && !isActive(uid);
    }

    public static void startCooldown(UUID uid, int ticks) {
        // Like activate, this overwrites any cooldown still running.
        cooldownTimers.put(uid, ticks);
    }

    public static boolean isOnCooldown(UUID uid) {
        return cooldownTimers.getOrDefault(uid, 0) > 0;
    }

    public static int getCooldownRemaining(UUID uid) {
        return cooldownTimers.getOrDefault(uid, 0);
    }

    /**
     * Ticks the cooldown timer down by one.
     */
    public static void tickCooldown(UUID uid) {
        // The entry is removed on its last tick instead of storing 0, so isOnCooldown turns false
        // after the given number of calls.
        cooldownTimers.computeIfPresent(uid, (k, v) -> v <= 1 ? null : v - 1);
    }

    /**
     * Returns {@code true} if ANY player currently has an active Thunderhead storm.
     */
    public static boolean anyStormActive() {
        // This depends on tickStorm and deactivate removing entries rather than storing zeros.
        return !stormTimers.isEmpty();
    }

    /**
     * Both maps are cleared, so the player can activate again immediately.
     */
    public static void clearAll(UUID uid) {
        stormTimers.remove(uid);
        cooldownTimers.remove(uid);
    }
}
