// Stand-in for Minecraft's Particle, written from this project's calls: a particle that moves and ages (drawing does
// nothing).
package net.minecraft.client.particle;

import java.util.Random;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class Particle {
    protected double field_187123_c;
    protected double field_187124_d;
    protected double field_187125_e;
    protected double field_187126_f;
    protected double field_187127_g;
    protected double field_187128_h;
    protected double field_187129_i;
    protected double field_187130_j;
    protected double field_187131_k;
    protected boolean field_187132_l;
    protected boolean field_187133_m;
    protected Random field_187136_p = new Random();
    protected int field_70546_d;
    protected int field_70547_e;
    protected float field_70544_f;
    protected float field_70545_g;
    protected float field_70552_h = 1.0F;
    protected float field_70553_i = 1.0F;
    protected float field_70551_j = 1.0F;
    protected float field_82339_as = 1.0F;

    protected Particle(World world, double x, double y, double z) {
        this.field_187126_f = this.field_187123_c = x;
        this.field_187127_g = this.field_187124_d = y;
        this.field_187128_h = this.field_187125_e = z;
        this.field_70547_e = (int) (4.0F / (this.field_187136_p.nextFloat() * 0.9F + 0.1F));
        this.field_70544_f = 1.0F;
    }

    public Particle(World world, double x, double y, double z, double motionX, double motionY, double motionZ) {
        this(world, x, y, z);
        // Motion is kept exactly as given, while Minecraft's constructor adds random jitter and
        // rescales it, with an upward push.
        this.field_187129_i = motionX;
        this.field_187130_j = motionY;
        this.field_187131_k = motionZ;
    }

    public void func_189213_a() {
        this.field_187123_c = this.field_187126_f;
        this.field_187124_d = this.field_187127_g;
        this.field_187125_e = this.field_187128_h;
        if (this.field_70546_d++ >= this.field_70547_e) {
            this.func_187112_i();
        }
        this.field_187130_j -= 0.04D * this.field_70545_g;
        // No 0.98 drag or ground friction follows, unlike Minecraft's update.
        this.func_187110_a(this.field_187129_i, this.field_187130_j, this.field_187131_k);
    }

    public void func_180434_a(BufferBuilder buffer, Entity entity, float partialTicks, float rotationX,
            float rotationZ, float rotationYZ, float rotationXY, float rotationXZ) {
    }

    public int func_70537_b() {
        return 0;
    }

    public int func_189214_a(float partialTick) {
        return 0;
    }

    public boolean func_187111_c() {
        return false;
    }

    public void func_70536_a(int index) {
    }

    public void func_187117_a(TextureAtlasSprite sprite) {
    }

    public void func_187112_i() {
        this.field_187133_m = true;
    }

    public boolean func_187113_k() {
        return !this.field_187133_m;
    }

    /**
     * Offsets are added with no collision and the ground flag is never set, while Minecraft's move
     * clips against the world.
     */
    public void func_187110_a(double x, double y, double z) {
        this.field_187126_f += x;
        this.field_187127_g += y;
        this.field_187128_h += z;
    }
}
