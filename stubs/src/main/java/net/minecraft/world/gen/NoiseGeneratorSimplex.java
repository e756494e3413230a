// Stand-in for Minecraft's NoiseGeneratorSimplex, written from this project's calls: smooth 2D
// gradient noise in about [-1, 1] from a seeded permutation.
package net.minecraft.world.gen;

import java.util.Random;

public class NoiseGeneratorSimplex {
    private final int[] p = new int[512];

    public NoiseGeneratorSimplex(Random seed) {
        for (int i = 0; i < 256; ++i) {
            this.p[i] = i;
        }
        for (int i = 0; i < 256; ++i) {
            int j = seed.nextInt(256 - i) + i;
            int k = this.p[i];
            this.p[i] = this.p[j];
            this.p[j] = k;
            this.p[i + 256] = this.p[i];
        }
    }

    private double grad(int hash, double x, double y) {
        double angle = (hash & 15) * (Math.PI / 8.0D);
        return Math.cos(angle) * x + Math.sin(angle) * y;
    }

    private static double fade(double t) {
        return t * t * t * (t * (t * 6.0D - 15.0D) + 10.0D);
    }

    /**
     * Interpolates gradients on a square grid, unlike Minecraft's simplex-lattice noise, so values
     * differ from Minecraft's for the same seed.
     */
    public double func_151605_a(double x, double y) {
        int xi = (int) Math.floor(x);
        int yi = (int) Math.floor(y);
        double xf = x - xi;
        double yf = y - yi;
        int a = this.p[xi & 255] + (yi & 255);
        int b = this.p[xi + 1 & 255] + (yi & 255);
        double u = fade(xf);
        double v = fade(yf);
        double n00 = this.grad(this.p[a & 511], xf, yf);
        double n10 = this.grad(this.p[b & 511], xf - 1.0D, yf);
        double n01 = this.grad(this.p[a + 1 & 511], xf, yf - 1.0D);
        double n11 = this.grad(this.p[b + 1 & 511], xf - 1.0D, yf - 1.0D);
        double nx0 = n00 + u * (n10 - n00);
        double nx1 = n01 + u * (n11 - n01);
        return (nx0 + v * (nx1 - nx0)) * 1.41D;
    }
}
