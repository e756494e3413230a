// Stand-in for NarutoMod's EventSetBlocks, written from this project's calls: puts blocks into the world
// after a delay and puts the old ones back after a duration (ticked by NarutomodMod).
package net.narutomod.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Keeps the blocks it replaced and, once placed, leaves the shared list on its world's tick at
 * endTime, putting them back. A duration of 0 or less keeps the new blocks and drops the event at
 * once.
 */
public class EventSetBlocks {

    private static final List<EventSetBlocks> EVENTS = new ArrayList<>();
    private final World world;
    private final Map<BlockPos, IBlockState> blocks;
    private final Map<BlockPos, IBlockState> previous = new HashMap<>();
    private final long startTime;
    private final long endTime;
    private final boolean dropBlocks;
    private boolean placed;

    public EventSetBlocks(World world, Map<BlockPos, IBlockState> blocks, long delay, int duration, boolean dropBlocks, boolean playSound) {
        this.world = world;
        this.blocks = new HashMap<>(blocks);
        this.startTime = world.func_82737_E() + delay;
        this.endTime = duration > 0 ? this.startTime + duration : -1L;
        this.dropBlocks = dropBlocks;
        EVENTS.add(this);
        if (delay <= 0L) {
            this.place();
        }
    }

    private void place() {
        for (Map.Entry<BlockPos, IBlockState> e : this.blocks.entrySet()) {
            this.previous.put(e.getKey(), this.world.func_180495_p(e.getKey()));
            if (this.dropBlocks) {
                this.world.func_175655_b(e.getKey(), true);
            }
            this.world.func_175656_a(e.getKey(), e.getValue());
        }
        this.placed = true;
    }

    // host: places and restores the world's block events as their times come (NarutomodMod's world tick).
    public static void tickAll(World world) {
        for (Iterator<EventSetBlocks> it = EVENTS.iterator(); it.hasNext();) {
            EventSetBlocks ev = it.next();
            if (ev.world != world) {
                continue;
            }
            long now = world.func_82737_E();
            if (!ev.placed && now >= ev.startTime) {
                ev.place();
            }
            if (ev.placed && (ev.endTime < 0L || now >= ev.endTime)) {
                if (ev.endTime >= 0L) {
                    for (Map.Entry<BlockPos, IBlockState> e : ev.previous.entrySet()) {
                        world.func_175656_a(e.getKey(), e.getValue());
                    }
                }
                it.remove();
            }
        }
    }
}
