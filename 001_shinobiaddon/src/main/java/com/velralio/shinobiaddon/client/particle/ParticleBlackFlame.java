/*
 * Client-side particle that drifts with its spawn velocity, sinks very slightly, shrinks, fades
 * and shifts colour, then expires after 20 to 39 ticks. The constructor randomises size and
 * lifetime, starts it white and opaque, and picks a texture through setTexture, which looks up one
 * atlas sprite shared by every instance. func_189213_a advances it one tick per call, and
 * ParticleBlackFlameFactory creates instances.
 */
package com.velralio.shinobiaddon.client.particle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class ParticleBlackFlame extends Particle {
    /**
     * Shared by every instance; it stays null if the lookup throws, so each later construction
     * tries the lookup again.
     */
    private static TextureAtlasSprite BLACK_FLAME_SPRITE = null;
    private static final ResourceLocation BLACK_FLAME_TEXTURE =
        new ResourceLocation("shinobiaddon", "particle/black_flame");

    public ParticleBlackFlame(World world, double x, double y, double z,
                             double motionX, double motionY, double motionZ) {
        super(world, x, y, z, motionX, motionY, motionZ);

        this.field_187129_i = motionX;
        this.field_187130_j = motionY;
        this.field_187131_k = motionZ;

        // Scale falls in 1.0 to 1.5 and lifetime in 20 to 39 ticks, since the int cast truncates
        // Math.random() * 20 to 0 through 19.
        this.field_70544_f = 1.0f + (float)(Math.random() * 0.5);
        this.field_70547_e = 20 + (int)(Math.random() * 20);

        this.field_70552_h = 1.0f;
        this.field_70553_i = 1.0f;
        this.field_70551_j = 1.0f;
        this.field_82339_as = 1.0f;

        // In the tick this is multiplied by 0.004, so the vertical motion changes by -0.000016
        // each tick.
        this.field_70545_g = -0.004f;

        this.setTexture();
    }

    private void setTexture() {
        if (BLACK_FLAME_SPRITE == null) {
            try {
                BLACK_FLAME_SPRITE = Minecraft.func_71410_x().func_147117_R()
                    .func_110572_b("shinobiaddon:particle/black_flame");
            } catch (Exception e) {
                BLACK_FLAME_SPRITE = null;
            }
        }

        // Fall back to the vanilla particle sheet when the sprite is unavailable
        if (BLACK_FLAME_SPRITE != null) {
            this.func_187117_a(BLACK_FLAME_SPRITE);
        } else {
            this.func_70536_a(48);
        }
    }

    @Override
    public int func_70537_b() {
        return 1;
    }

    @Override
    public void func_189213_a() {
        this.field_187123_c = this.field_187126_f;
        this.field_187124_d = this.field_187127_g;
        this.field_187125_e = this.field_187128_h;

        // The counter is compared before it increments, so with a lifetime of 20 the update branch
        // runs for counter values 0 to 19 and the particle expires on the twenty-first call.
        if (this.field_70546_d++ >= this.field_70547_e) {
            this.func_187112_i();
        } else {
            this.field_187130_j += 0.004 * this.field_70545_g;
            this.func_187110_a(this.field_187129_i, this.field_187130_j, this.field_187131_k);
            // Horizontal drag is applied after the move, so it shapes the next tick's step rather
            // than this one.
            this.field_187129_i *= 0.96;
            this.field_187131_k *= 0.96;

            float agePercent = (float)this.field_70546_d / (float)this.field_70547_e;
            // Opacity falls with the square of age: at half its lifetime alpha is 0.75, and near
            // the end it is close to 0.
            this.field_82339_as = 1.0f - (agePercent * agePercent);
            this.field_70544_f *= 0.98f;

            if (this.field_70546_d > this.field_70547_e * 0.7f) {
                // Colour shifts only in the last 30% of life; with a lifetime of 20 this starts
                // past counter 14, and at counter 17 fadePercent is 0.5, giving red 0.65, green
                // 0.4 and blue 0.85.
                float fadePercent = (this.field_70546_d - this.field_70547_e * 0.7f) / (this.field_70547_e * 0.3f);
                this.field_70552_h = 1.0f - fadePercent * 0.7f;
                this.field_70553_i = 0.8f - fadePercent * 0.8f;
                this.field_70551_j = 1.0f - fadePercent * 0.3f;
            }

            // When field_187132_l is true, horizontal speed drops to 70% and vertical motion
            // becomes positive at half its size, so the flame rebounds upward.
            if (this.field_187132_l) {
                this.field_187129_i *= 0.7;
                this.field_187131_k *= 0.7;
                this.field_187130_j = Math.abs(this.field_187130_j) * 0.5;
            }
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
    public int func_189214_a(float partialTicks) {
        return 15 << 20 | 15 << 4;
    }

    @Override
    public boolean func_187111_c() {
        return true;
    }
}
