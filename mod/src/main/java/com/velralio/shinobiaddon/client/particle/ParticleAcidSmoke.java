/*
 * Client-side yellow-green smoke particle that rises steadily, spreads sideways with growing
 * random jitter, swells and then shrinks, and fades out over 80 to 139 ticks. The constructor
 * randomises colour, size and lifetime. It stores the starting scale so that each tick recomputes
 * size from it instead of compounding it. ParticleAcidSmokeFactory creates instances.
 */
package com.velralio.shinobiaddon.client.particle;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.entity.Entity;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class ParticleAcidSmoke extends Particle {
    private final float initialScale;

    public ParticleAcidSmoke(World world, double x, double y, double z,
                            double motionX, double motionY, double motionZ) {
        super(world, x, y, z, motionX, motionY, motionZ);

        this.field_187129_i = motionX;
        // Adds a lift of 0.03 to 0.05 on top of the given vertical speed.
        this.field_187130_j = motionY + 0.03 + this.field_187136_p.nextDouble() * 0.02;
        this.field_187131_k = motionZ;

        this.field_70552_h = 0.65f + this.field_187136_p.nextFloat() * 0.15f;
        this.field_70553_i = 0.8f + this.field_187136_p.nextFloat() * 0.15f;
        this.field_70551_j = 0.1f + this.field_187136_p.nextFloat() * 0.1f;

        this.field_82339_as = 0.6f;
        this.field_70544_f = 1.5f + this.field_187136_p.nextFloat() * 1.5f;
        this.initialScale = this.field_70544_f;
        this.field_70547_e = 80 + this.field_187136_p.nextInt(60);
        this.func_70536_a(7);

        this.field_70545_g = 0.0f;
    }

    @Override
    public void func_189213_a() {
        this.field_187123_c = this.field_187126_f;
        this.field_187124_d = this.field_187127_g;
        this.field_187125_e = this.field_187128_h;

        if (this.field_70546_d++ >= this.field_70547_e) {
            this.func_187112_i();
        } else {
            float agePercent = (float) field_70546_d / (float) field_70547_e;

            // The jitter range grows from 0.008 at birth to 0.024 at the end; each kick lies
            // within half that range in either direction.
            double spreadFactor = 0.008 * (1.0 + agePercent * 2.0);
            this.field_187129_i += (this.field_187136_p.nextDouble() - 0.5) * spreadFactor;
            this.field_187131_k += (this.field_187136_p.nextDouble() - 0.5) * spreadFactor;

            // The rise slows by 2% a tick but never drops below 0.005, so the smoke never starts
            // sinking.
            this.field_187130_j = Math.max(0.005, this.field_187130_j * 0.98);

            this.field_187129_i *= 0.94;
            this.field_187131_k *= 0.94;

            this.func_187110_a(this.field_187129_i, this.field_187130_j, this.field_187131_k);

            if (agePercent < 0.5f) {
                // Scale grows to 1.4 times the start by half-life; the second formula then starts
                // from 1.8 times and falls to 1.0 at the end, with a floor of 0.1.
                this.field_70544_f = initialScale * (1.0f + agePercent * 0.8f);
            } else {
                this.field_70544_f = initialScale * (1.8f - (agePercent - 0.5f) * 1.6f);
                this.field_70544_f = Math.max(0.1f, this.field_70544_f);
            }

            if (agePercent > 0.7f) {
                // Alpha holds at 0.6 until 70% of life, then drops linearly: at 85% it is 0.3.
                this.field_82339_as = 0.6f * (1.0f - (agePercent - 0.7f) / 0.3f);
            }

            // Green rises and blue falls by 0.001 a tick, at most 0.139 over the longest life.
            this.field_70553_i = Math.min(1.0f, this.field_70553_i + 0.001f);
            this.field_70551_j = Math.max(0.0f, this.field_70551_j - 0.001f);
        }
    }

    @Override
    public void func_180434_a(BufferBuilder buffer, Entity entityIn,
                               float partialTicks, float rotationX, float rotationZ,
                               float rotationYZ, float rotationXY, float rotationXZ) {
        super.func_180434_a(buffer, entityIn, partialTicks, rotationX, rotationZ,
                            rotationYZ, rotationXY, rotationXZ);
    }

    @Override
    public int func_70537_b() {
        return 0;
    }

    @Override
    public boolean func_187111_c() {
        return false;
    }
}
