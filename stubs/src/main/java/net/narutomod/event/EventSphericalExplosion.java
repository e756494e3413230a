// Stand-in for NarutoMod's EventSphericalExplosion, written from this project's calls: clears the blocks
// in a sphere (those that can be broken).
package net.narutomod.event;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class EventSphericalExplosion {

    public EventSphericalExplosion(World world, Entity exploder, int x, int y, int z, int radius, long delay) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dy * dy + dz * dz <= radius * radius) {
                        BlockPos pos = new BlockPos(x + dx, y + dy, z + dz);
                        if (!world.func_175623_d(pos) && world.func_180495_p(pos).func_185887_b(world, pos) >= 0.0f) {
                            world.func_175698_g(pos);
                        }
                    }
                }
            }
        }
    }
}
