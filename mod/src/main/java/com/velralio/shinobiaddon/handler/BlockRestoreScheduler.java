package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.handler.dojutsuabilites.KuroyumeGenjutsuHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * BlockRestoreScheduler
 *
 * Centralized scheduler for delayed block restoration tasks.
 *
 * How it works:
 * 1. A jutsu/item calls `scheduleBlockRestore(world, id, ticks)` to queue water restoration.
 * 2. Each server tick, this class counts down all active tasks.
 * 3. When ticks reach 0, it signals the system to restore the water blocks.
 * Single-block tasks set their position to air when they expire.
 */
@Mod.EventBusSubscriber
public class BlockRestoreScheduler {

    // Stores all active restore tasks (id -> task details)
    private static final Map<UUID, RestoreTask> scheduledRestores = new HashMap<>();
    /**
     * Keyed by a fresh random UUID per call, so two tasks for the same position both run
     * independently.
     */
    private static final Map<UUID, SingleBlockTask> singleBlockRestores = new HashMap<>();

    /**
     * Internal task object:
     * - Holds the world to act on.
     * - Holds how many ticks remain until execution.
     */
    private static class RestoreTask {
        public final WorldServer world;
        public int ticksLeft;

        public RestoreTask(WorldServer world, int ticksLeft) {
            this.world = world;
            this.ticksLeft = ticksLeft;
        }
    }

    private static class SingleBlockTask {
        public final WorldServer world;
        public final BlockPos pos;
        public int ticksLeft;

        public SingleBlockTask(WorldServer world, BlockPos pos, int ticks) {
            this.world = world;
            this.pos = pos;
            this.ticksLeft = ticks;
        }
    }

    /**
     * Schedule a restore task.
     * @param world The world to restore in.
     * @param jutsuId A unique identifier for this restore task (used to call restoreWater).
     * @param delayTicks How long to wait before restoring (in game ticks).
     */
    public static void scheduleBlockRestore(WorldServer world, UUID jutsuId, int delayTicks) {
        // A HashMap put means scheduling again with the same jutsuId replaces the pending task and
        // restarts its countdown.
        scheduledRestores.put(jutsuId, new RestoreTask(world, delayTicks));
    }

    public static void scheduleSingleBlockRestore(WorldServer world, BlockPos pos, int delayTicks) {
        UUID id = UUID.randomUUID();
        singleBlockRestores.put(id, new SingleBlockTask(world, pos, delayTicks));
    }

    public static void scheduleJutsuBlocksRestore(WorldServer world, UUID jutsuId, int delayTicks) {
        // This does the same as scheduleBlockRestore and shares its map, so the two calls
        // overwrite each other for a given jutsuId.
        scheduledRestores.put(jutsuId, new RestoreTask(world, delayTicks));
    }

    /**
     * Server tick event listener:
     * - Runs at the end of each server tick.
     * - Counts down all tasks.
     * - When ticksLeft <= 0, triggers Kuroyume restoreWater() for that jutsu,
     *   or sets the single scheduled block to air.
     * - Removes task when done.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        // Both maps are drained in the same server tick for every world; each task carries its own
        // world.
        Iterator<Map.Entry<UUID, RestoreTask>> iter = scheduledRestores.entrySet().iterator();
        Iterator<Map.Entry<UUID, SingleBlockTask>> it = singleBlockRestores.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<UUID, RestoreTask> entry = iter.next();
            RestoreTask task = entry.getValue();

            // The decrement comes before the test, so delayTicks 1 fires at the end of the next
            // tick, and 0 or a negative value fires at that same first tick.
            task.ticksLeft--;

            if (task.ticksLeft <= 0) {
                // Restore blocks for this specific jutsuId
                KuroyumeGenjutsuHandler.restoreWater(task.world, entry.getKey());
                // Removal goes through the iterator because calling remove on the map during this
                // loop would throw ConcurrentModificationException.
                iter.remove();
            }
        }

        while (it.hasNext()) {
            Map.Entry<UUID, SingleBlockTask> e = it.next();
            SingleBlockTask task = e.getValue();
            task.ticksLeft--;
            if (task.ticksLeft <= 0) {
                task.world.func_175698_g(task.pos);
                it.remove();
            }
        }
    }
}
