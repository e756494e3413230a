// Stand-in for NarutoMod's Particles, written from this project's calls: particle spawning, which draws
// nothing here.
package net.narutomod;

import net.minecraft.world.World;

public class Particles {

    public enum Types {
        SMOKE, FLAME, EXPANDING_SPHERE, SONIC_BOOM, WHIRLPOOL, WATER_SPLASH, SEAL_FORMULA
    }

    public static void spawnParticle(World world, Types type, double x, double y, double z, int count,
            double ox, double oy, double oz, double mx, double my, double mz, int... args) {
    }

    public static class Renderer {
        private final World world;

        public Renderer(World world) {
            this.world = world;
        }

        public void spawnParticles(Types type, double x, double y, double z, int count,
                double ox, double oy, double oz, double mx, double my, double mz, int... args) {
        }

        public void send() {
        }
    }
}
