// Stand-in for NarutoMod's SpecialEvent, written from this project's calls: starts a spherical explosion.
package net.narutomod.event;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class SpecialEvent {

    public static void setSphericalExplosionEvent(World world, int x, int y, int z, int radius, Entity exploder) {
        new EventSphericalExplosion(world, exploder, x, y, z, radius, 0L);
    }
}
