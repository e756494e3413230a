/*
 * Holds a countdown of stun ticks for each UUID in a concurrent map; callers add stun, check it,
 * and call tick once per tick so it runs out.
 */
package com.velralio.shinobiaddon.handler.typhoon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PressureStunManager {

    // UUID -> remaining stun ticks
    private static final Map<UUID, Integer> stunMap = new ConcurrentHashMap<>();

    // -------------------------
    // ADD STUN
    // -------------------------
    public static void addStun(UUID uid, int ticks) {
        // merge keeps the larger of the stored and new counts, so a shorter stun never cuts a
        // longer one: 30 stored, then addStun(uid, 10), stays 30.
        stunMap.merge(uid, ticks, Math::max); // extend if stronger
    }

    // -------------------------
    // CHECK STUN
    // -------------------------
    public static boolean isStunned(UUID uid) {
        return stunMap.getOrDefault(uid, 0) > 0;
    }

    // -------------------------
    // TICK DOWN
    // -------------------------
    public static void tick(UUID uid) {
        // Returning null removes the entry, so a count of 1 or less drops the UUID instead of
        // storing 0; absent UUIDs are untouched.
        stunMap.computeIfPresent(uid, (k, v) -> v <= 1 ? null : v - 1);
    }

    // -------------------------
    // CLEAR
    // -------------------------
    public static void clearStun(UUID uid) {
        stunMap.remove(uid);
    }
}
