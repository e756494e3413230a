/*
 * Records a server-side timeline for each player and can move a player back along it. Recording
 * happens only while the player's active dojutsu helmet is an active Dynamic Sharingan at mangekyo
 * level, and is either of type izuna or eternal with an izuna donor pattern. Each player tick
 * bumps a per-player counter, and every tenth counted tick appends a snapshot of position,
 * rotation, motion, health and dimension to a capped list. A rewind picks one snapshot by the
 * requested seconds and restores it. It then drops the list and the counter, so recording starts
 * over. All state lives in static maps keyed by player UUID.
 */
package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class TimeRewindHandler {

    // PLAYER TRACKING
    private static final Map<UUID, LinkedList<PlayerSnapshot>> snapshotHistory = new HashMap<>();
    /**
     * Counts only the ticks on which the player passed the compatibility check. It is removed on
     * cleanup and after a rewind, so numbering restarts from zero.
     */
    private static final Map<UUID, Integer> playerTickCounters = new HashMap<>();
    /**
     * Holds the UUIDs that passed the check. It is used to run cleanup once when a player stops
     * qualifying, and for the debug readout.
     */
    private static final Set<UUID> activeIzunaUsers = new HashSet<>();

    // CONFIGURATION
    private static final int SNAPSHOT_INTERVAL = 10; // Every 0.5 seconds (10 ticks)
    /**
     * 120 snapshots at 10 ticks each is 1200 ticks, which is 60 seconds at 20 ticks per second.
     * Older entries are dropped.
     */
    private static final int MAX_SNAPSHOTS = 120;

    // Helper method to get config values
    private static int getMinRewindSnapshots() {
        // Converts the configured minimum seconds into a snapshot count. For example, 3 seconds
        // gives 3 * 20 / 10 = 6 snapshots.
        return MSAbilityConfig.timeRewind_minRewindSeconds * 20 / SNAPSHOT_INTERVAL;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The tick event fires in two phases, so filtering on END counts each tick once.
        if (event.phase != TickEvent.Phase.END) return;
        // Client worlds are skipped, so history exists only on the server.
        if (event.player.field_70170_p.field_72995_K) return;

        EntityPlayer player = event.player;
        UUID uuid = player.func_110124_au();

        // Check if player has helmet equipped and is ready for Izuna compatibility
        boolean isCompatible = isCompatibleTimeRewindUser(player);

        // Losing compatibility, for example by removing or deactivating the helmet, discards the
        // whole history. The contains check keeps players who never qualified from triggering
        // cleanup every tick.
        if (!isCompatible) {
            // Player no longer compatible - clean up
            if (activeIzunaUsers.contains(uuid)) {
                cleanupPlayerData(uuid);
            }
            return;
        }

        // Add to active users
        activeIzunaUsers.add(uuid);

        // Increment tick counter
        int tickCounter = playerTickCounters.getOrDefault(uuid, 0);
        tickCounter++;
        playerTickCounters.put(uuid, tickCounter);

        // Take snapshot every SNAPSHOT_INTERVAL ticks
        if (tickCounter % SNAPSHOT_INTERVAL == 0) {
            // The counter is 1 on the first counted tick, so the first snapshot is taken on the
            // tenth compatible tick.
            takeSnapshotSafe(player);
        }
    }

    /**
     * Any failed condition or thrown exception yields false. Only a matching, active,
     * mangekyo-level helmet of the izuna kind reaches true.
     */
    private static boolean isCompatibleTimeRewindUser(EntityPlayer player) {
        try {
            // Use the helper method to get the active dojutsu helmet
            ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
            if (helmet.func_190926_b()) return false;

            Item item = helmet.func_77973_b();

            // Check if it's the Dynamic Sharingan helmet
            if (item != ShinobiAddonItems.DYNAMIC_SHARINGAN.helmet) return false;

            // Check if the helmet is active
            if (!ItemDynamicSharingan.isActive(helmet)) return false;

            // Check if helmet has Izuna Mangekyo OR Eternal Mangekyo copying Izuna
            if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) return false;

            String mangekyoType = ItemDynamicSharingan.getMangekyoType(helmet);
            // Calling equalsIgnoreCase on the literal means a null type gives false instead of
            // throwing.
            if ("izuna".equalsIgnoreCase(mangekyoType)) {
                return true; // Pure Izuna Mangekyo
            }

            // Check if it's Eternal copying Izuna
            if (ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
                NBTTagCompound data = helmet.func_77978_p();
                if (data != null) {
                    String donorPattern = data.func_74779_i("ems_donor_pattern");
                    // Any donor pattern other than izuna, in any letter case, fails the check.
                    return "izuna".equalsIgnoreCase(donorPattern);
                }
            }

            return false; // Not Izuna compatible

        } catch (Exception e) {
            System.err.println("[TimeRewind] Error checking helmet: " + e.getMessage());
            return false;
        }
    }

    /**
     * Removes the player from all three structures together, so they stay in step.
     */
    private static void cleanupPlayerData(UUID uuid) {
        snapshotHistory.remove(uuid);
        playerTickCounters.remove(uuid);
        activeIzunaUsers.remove(uuid);
    }
    /**
     * A snapshot that is not valid is skipped. Any exception is logged, so a bad snapshot never
     * stops the tick handler.
     */
    private static void takeSnapshotSafe(EntityPlayer player) {
        try {
            UUID uuid = player.func_110124_au();
            LinkedList<PlayerSnapshot> snapshots = snapshotHistory.computeIfAbsent(uuid, k -> new LinkedList<>());

            PlayerSnapshot newSnapshot = new PlayerSnapshot(player);
            if (newSnapshot.isValid()) {
                snapshots.addLast(newSnapshot);

                // Limit history size - remove oldest if exceeding max
                while (snapshots.size() > MAX_SNAPSHOTS) {
                    // Only one snapshot is added per call, so this normally removes at most one
                    // entry and keeps the list at 120.
                    snapshots.removeFirst();
                }
            }
        } catch (Exception e) {
            System.err.println("[TimeRewind] Error taking snapshot: " + e.getMessage());
        }
    }

    public static int getSnapshotCount(UUID uuid) {
        LinkedList<PlayerSnapshot> snapshots = snapshotHistory.get(uuid);
        // Returns 0 when the player has no list at all.
        return snapshots != null ? snapshots.size() : 0;
    }

    public static boolean executeTimeRewind(EntityPlayer player) {
        // Uses 15 seconds when the caller gives no duration.
        return executeTimeRewind(player, 15); // Default 15 seconds
    }

    // Handles variable rewind times
    public static boolean executeTimeRewind(EntityPlayer player, int targetSeconds) {
        // On the client this returns false at once, since history exists only on the server.
        if (player.field_70170_p.field_72995_K) return false;

        UUID uuid = player.func_110124_au();
        LinkedList<PlayerSnapshot> snapshots = snapshotHistory.get(uuid);

        if (snapshots == null || snapshots.isEmpty()) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "No timeline data available! Keep your Mangekyo active to record your timeline."), true);
            return false;
        }

        // Check if we have enough timeline for any rewind
        int minSnapshotsForRewind = getMinRewindSnapshots();
        // Refuses with a message until the list holds at least the configured minimum number of
        // snapshots.
        if (snapshots.size() < minSnapshotsForRewind) {
            int requiredSeconds = MSAbilityConfig.timeRewind_minRewindSeconds;
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Timeline too short! Need " + requiredSeconds + " seconds of recorded movement."), true);
            return false;
        }

        try {
            // Calculate how many snapshots to go back based on requested seconds
            int snapshotsBack = (targetSeconds * 20) / SNAPSHOT_INTERVAL;
            snapshotsBack = Math.min(snapshotsBack, snapshots.size() - 1); // Don't go further back than available
            // The maximum is applied after the minimum, so it can exceed size - 1. With exactly 6
            // stored and a minimum of 6 the result is 6, the index becomes -1, and the clamp below
            // turns it into 0.
            snapshotsBack = Math.max(snapshotsBack, minSnapshotsForRewind); // Don't go less than minimum

            // Get target snapshot (rewind by specified time)
            int targetIndex = snapshots.size() - 1 - snapshotsBack;
            targetIndex = Math.max(0, targetIndex); // Prevent negative index

            PlayerSnapshot targetSnapshot = snapshots.get(targetIndex);

            if (targetSnapshot == null || !targetSnapshot.isValid()) {
                player.func_146105_b(new TextComponentString(TextFormatting.RED + "Timeline data corrupted!"), true);
                return false;
            }

            // Calculate actual rewind time
            long ageMs = targetSnapshot.getAge();
            // The age is wall-clock time and is only used in the log line. It can differ from the
            // requested seconds when clamping applies.
            double actualRewindSeconds = ageMs / 1000.0;

            // Restore player to target state
            boolean restoreSuccess = targetSnapshot.restoreToPlayer(player);

            if (!restoreSuccess) {
                player.func_146105_b(new TextComponentString(TextFormatting.RED + "Time rewind failed!"), true);
                return false;
            }

            // Clear history after successful rewind to force fresh start
            snapshotHistory.remove(uuid);
            playerTickCounters.remove(uuid);

            System.out.println("[TimeRewind] Successfully rewound " + player.func_70005_c_() +
                    " by " + String.format("%.1f", actualRewindSeconds) + " seconds (requested: " + targetSeconds + "s)");
            return true;

        } catch (Exception e) {
            System.err.println("[TimeRewind] Error during rewind execution: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    public static void clearSnapshots(EntityPlayer player) {
        // A null player is ignored.
        if (player == null) return;
        cleanupPlayerData(player.func_110124_au());
    }

    public static void clearAllSnapshots() {
        // Wipes every player's state at once.
        snapshotHistory.clear();
        playerTickCounters.clear();
        activeIzunaUsers.clear();
    }

    // Utility methods
    public static int getAvailableRewindTime(EntityPlayer player) {
        UUID uuid = player.func_110124_au();
        LinkedList<PlayerSnapshot> snapshots = snapshotHistory.get(uuid);
        if (snapshots == null || snapshots.isEmpty()) return 0;

        // Rounds down. For example, 7 snapshots give 7 * 10 / 20 = 3 seconds.
        return (snapshots.size() * SNAPSHOT_INTERVAL) / 20; // Convert to seconds
    }

    public static boolean hasEnoughTimeline(EntityPlayer player, int requiredSeconds) {
        // Compares against the rounded-down seconds, so 7 snapshots meet a 3-second requirement
        // but not a 4-second one.
        return getAvailableRewindTime(player) >= requiredSeconds;
    }

    // Debug method
    public static void debugTimeRewindStatus(EntityPlayer player) {
        UUID uuid = player.func_110124_au();
        // Prints the player's membership, snapshot count, available seconds and a fresh
        // compatibility check. The check runs independently of the tick handler.
        player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "=== Time Rewind Debug ==="), false);
        player.func_146105_b(new TextComponentString("Active user: " + activeIzunaUsers.contains(uuid)), false);
        player.func_146105_b(new TextComponentString("Snapshots: " + getSnapshotCount(uuid)), false);
        player.func_146105_b(new TextComponentString("Available rewind: " + getAvailableRewindTime(player) + "s"), false);
        player.func_146105_b(new TextComponentString("Compatible: " + isCompatibleTimeRewindUser(player)), false);
    }

    // PLAYER SNAPSHOT CLASS
    public static class PlayerSnapshot {
        /**
         * Milliseconds from the system clock, used only for the age reported by getAge.
         */
        private final long timestamp;
        private final double x, y, z;
        private final float pitch, yaw;
        private final float health;
        private final double motionX, motionY, motionZ;
        /**
         * False only when the constructor was given a null player or one with its field_70128_L
         * flag set. All stored values are then zero.
         */
        private final boolean isValid;
        private final int dimension;

        public PlayerSnapshot(EntityPlayer player) {
            this.timestamp = System.currentTimeMillis();

            // Store position and movement data
            if (player == null || player.field_70128_L) {
                this.x = 0;
                this.y = 0;
                this.z = 0;
                this.pitch = 0;
                this.yaw = 0;
                this.health = 0;
                this.motionX = 0;
                this.motionY = 0;
                this.motionZ = 0;
                this.isValid = false;
                this.dimension = 0;
            } else {
                this.x = player.field_70165_t;
                this.y = player.field_70163_u;
                this.z = player.field_70161_v;
                this.pitch = player.field_70125_A;
                this.yaw = player.field_70177_z;
                this.health = player.func_110143_aJ();
                this.motionX = player.field_70159_w;
                this.motionY = player.field_70181_x;
                this.motionZ = player.field_70179_y;
                this.isValid = true;
                this.dimension = player.field_71093_bK;
            }
        }

        public boolean isValid() {
            return isValid;
        }

        /**
         * Measured against the current system clock at the moment of the call.
         */
        public long getAge() {
            return System.currentTimeMillis() - timestamp;
        }

        public float getHealth() {
            return health;
        }

        public boolean restoreToPlayer(EntityPlayer player) {
            // Restoring is refused for an invalid snapshot, a null target, or a target with its
            // field_70128_L flag set.
            if (!isValid || player == null || player.field_70128_L) {
                return false;
            }
            // A snapshot from another dimension is never restored.
            if (player.field_71093_bK != dimension) {
                // The dimension is compared because the snapshot stores only coordinates and has
                // no way to move the player between dimensions.
                return false;
            }

            try {
                // Restore rotation
                player.field_70125_A = pitch;
                player.field_70177_z = yaw;
                player.field_70127_C = pitch;
                player.field_70126_B = yaw;

                // Restore position
                player.func_70634_a(x, y, z);

                // Restore motion
                player.field_70159_w = motionX;
                player.field_70181_x = motionY;
                player.field_70179_y = motionZ;

                // Force update
                player.field_70133_I = true;

                // Restore health (but don't exceed max health)
                float restoredHealth = Math.min(health, player.func_110138_aP());
                player.func_70606_j(restoredHealth);

                // Reached only after rotation, position, motion and health have all been written.
                return true;
            } catch (Exception e) {
                System.err.println("[TimeRewind] Error restoring snapshot: " + e.getMessage());
                return false;
            }
        }

    }
}
