/*
 * Draws client-only smoke plumes rising from acid pools while the player is in the acid dimension.
 * On each client tick's END phase it advances every active plume and drops finished ones. Every 80
 * ticks it samples random columns around the player, finds acid open to air, and starts plumes
 * there. A plume runs 32 ticks: two 12-tick particle bursts with an 8-tick gap between them. The
 * plume list and counter are static and are cleared whenever the player is in any other dimension.
 */
package com.velralio.shinobiaddon.client.handler;

import com.velralio.shinobiaddon.blocks.BlockAcid;
import com.velralio.shinobiaddon.world.WorldAcidDimension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class AcidSmokeHandler {

    private static final Random rand = new Random();

    // How often to spawn a new plume (ticks)
    private static final int PLUME_INTERVAL = 80; // 4 seconds
    // How many plumes to spawn per interval
    private static final int PLUMES_PER_INTERVAL = 2;
    // Horizontal search range around the player
    private static final int SEARCH_RADIUS = 24;

    /**
     * Plumes still playing. Each one is advanced once per tick and removed on the call after it
     * reaches TOTAL_DURATION.
     */
    private static final List<PlumeState> activePlumes = new ArrayList<>();
    /**
     * Counts ticks spent in the acid dimension since the last reset. Plumes spawn when it is a
     * multiple of PLUME_INTERVAL, so the first ones appear 80 ticks after arrival.
     */
    private static int tickCounter = 0;

    @net.minecraftforge.fml.common.eventhandler.SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Ignoring the START phase makes this run once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        // While in menus or before joining a world there is no world or player to work with.
        if (mc.field_71441_e == null || mc.field_71439_g == null) return;
        if (mc.func_147113_T()) return; // don't tick when paused

        // Leaving the dimension throws away running plumes and restarts the count, so no acid
        // smoke carries over into other worlds.
        if (mc.field_71441_e.field_73011_w.getDimension() != WorldAcidDimension.DIMID) {
            activePlumes.clear();
            tickCounter = 0;
            return;
        }

        EntityPlayerSP player = mc.field_71439_g;
        World world = mc.field_71441_e;

        tickCounter++;

        // Tick all existing plumes
        Iterator<PlumeState> it = activePlumes.iterator();
        // Removal goes through the iterator, because removing from the list inside the loop would
        // throw ConcurrentModificationException.
        while (it.hasNext()) {
            PlumeState p = it.next();
            if (p.isDone()) {
                it.remove();
            } else {
                p.tick(world);
            }
        }

        // Spawn new plumes periodically
        if (tickCounter % PLUME_INTERVAL != 0) return;

        int spawned = 0;
        int attempts = 0;
        // The player's position is cast to whole blocks and used as the centre of the search
        // square.
        int px = (int) player.field_70165_t;
        int pz = (int) player.field_70161_v;

        // Stops at two plumes or 20 sampled columns, whichever comes first, so a dry area costs at
        // most 20 column scans per interval.
        while (spawned < PLUMES_PER_INTERVAL && attempts < 20) {
            attempts++;
            // nextInt(48) - 24 gives offsets from -24 to 23. For example, a player at x=100
            // samples columns 76 to 123.
            int rx = px + rand.nextInt(SEARCH_RADIUS * 2) - SEARCH_RADIUS;
            int rz = pz + rand.nextInt(SEARCH_RADIUS * 2) - SEARCH_RADIUS;
            int surfaceY = findAcidSurface(world, rx, rz);
            // A column with no exposed acid still uses up one attempt.
            if (surfaceY < 0) continue;
            // The plume's base is the air block just above the acid.
            activePlumes.add(new PlumeState(rx, surfaceY + 1, rz));
            spawned++;
        }
    }

    /**
     * Scans down from y=62 to y=5 and returns the first acid block found whose block above is air,
     * or -1 if there is none. Acid outside that height range is never found.
     */
    private int findAcidSurface(World world, int x, int z) {
        for (int y = 62; y >= 5; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            net.minecraft.block.state.IBlockState state = world.func_180495_p(pos);
            if (state.func_177230_c() instanceof BlockAcid) {
                net.minecraft.block.state.IBlockState above = world.func_180495_p(pos.func_177984_a());
                if (above.func_177230_c() == net.minecraft.init.Blocks.field_150350_a) return y;
            }
        }
        return -1;
    }

    /**
     * Timeline of one plume. x and z are shifted to block centres, y is the base height for
     * particles, and tick counts calls to tick().
     */
    private static class PlumeState {
        final double x, y, z;
        static final int BURST_DURATION  = 12; // ticks per burst
        static final int GAP_DURATION    = 8;  // ticks between bursts
        /**
         * 12 + 8 + 12 = 32 ticks per plume.
         */
        static final int TOTAL_DURATION  = BURST_DURATION * 2 + GAP_DURATION;

        int tick = 0;

        PlumeState(double x, double y, double z) {
            this.x = x + 0.5;
            this.y = y;
            this.z = z + 0.5;
        }

        boolean isDone() { return tick >= TOTAL_DURATION; }

        void tick(World world) {
            tick++;
            // tick is incremented first, so burst one covers ticks 1 to 12, the gap covers 13 to
            // 20 and burst two covers 21 to 32. Gap ticks spawn nothing.
            boolean inBurst1 = tick <= BURST_DURATION;
            boolean inBurst2 = tick > BURST_DURATION + GAP_DURATION;
            if (!inBurst1 && !inBurst2) return;

            Minecraft.func_71410_x();

            // How far into the current burst we are (0 = start, 1 = end)
            float burstProgress = inBurst1
                    ? (float) tick / BURST_DURATION
                    : (float) (tick - BURST_DURATION - GAP_DURATION) / BURST_DURATION;

            // Spawn a few particles per tick during each burst, rising and spreading
            int particlesPerTick = 2;
            // burstProgress runs from 1/12 to 1 within each burst. At tick 6 it is 0.5, so smoke
            // starts 0.75 above y and mist 1.0 above y. At tick 27 it is (27 - 20) / 12, about
            // 0.58.
            for (int i = 0; i < particlesPerTick; i++) {
                // Horizontal jitter stays within ±0.15 of the centre. The same offset, scaled by
                // 0.01, gives a slight outward drift.
                double ox = (rand.nextDouble() - 0.5) * 0.3;
                double oz = (rand.nextDouble() - 0.5) * 0.3;
                // Rise height increases with burst progress
                double oy = y + burstProgress * 1.5;

                // Large and normal smoke are equally likely.
                net.minecraft.util.EnumParticleTypes pType = rand.nextBoolean()
                        ? net.minecraft.util.EnumParticleTypes.SMOKE_LARGE
                        : net.minecraft.util.EnumParticleTypes.SMOKE_NORMAL;

                // Upward speed is 0.03 to 0.05. The empty int array passes no extra particle
                // arguments.
                world.func_175688_a(pType,
                        x + ox, oy, z + oz,
                        ox * 0.01,
                        0.03 + rand.nextDouble() * 0.02,
                        oz * 0.01, new int[0]);
            }

            // Occasional mist near the surface for ambience
            if (rand.nextInt(3) == 0) {
                // On about one tick in three a cloud particle appears within ±0.2 of the centre.
                // Its height climbs twice as fast with progress as the smoke does.
                world.func_175688_a(net.minecraft.util.EnumParticleTypes.CLOUD,
                        x + (rand.nextDouble() - 0.5) * 0.4,
                        y + burstProgress * 2.0,
                        z + (rand.nextDouble() - 0.5) * 0.4,
                        (rand.nextDouble() - 0.5) * 0.02,
                        0.015,
                        (rand.nextDouble() - 0.5) * 0.02, new int[0]);
            }
        }
    }
}
