/*
 * A client particle that drifts with the given motion, shrinks, fades out and changes colour over
 * a life of 20 to 39 ticks, drawn at full brightness. The constructor sets motion, size, life and
 * colour and picks its texture. Each tick update moves it, slows its sideways drift and recomputes
 * alpha, scale and colour from its age.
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
     * Looked up once and shared by all instances; it stays null after a failed lookup, so later
     * particles try again.
     */
    private static TextureAtlasSprite BLACK_FLAME_SPRITE = null;
    private static final ResourceLocation BLACK_FLAME_TEXTURE = new ResourceLocation("dynamicdojutsu", "particle/black_flame");

    public ParticleBlackFlame(World worldIn, double posX, double posY, double posZ, double motionX, double motionY, double motionZ) {
        super(worldIn, posX, posY, posZ, motionX, motionY, motionZ);

        // Replaces the velocity the base constructor set, so the given motion is used as is.
        this.field_187129_i = motionX;
        this.field_187130_j = motionY;
        this.field_187131_k = motionZ;

        // Random per particle: scale 1.0 to 1.5 and life 20 to 39 ticks.
        this.field_70544_f = 1.0F + (float)(Math.random() * 0.5);
        this.field_70547_e = 20 + (int)(Math.random() * 20);

        this.field_70552_h = 1.0F;
        this.field_70553_i = 1.0F;
        this.field_70551_j = 1.0F;
        this.field_82339_as = 1.0F;

        this.field_70545_g = -0.004F;

        // Set up the texture
        this.setTexture();
    }

    /**
     * Sets the particle's texture using the sprite
     */
    private void setTexture() {
        if (BLACK_FLAME_SPRITE == null) {
            try {
                BLACK_FLAME_SPRITE = Minecraft.func_71410_x().func_147117_R()
                        .func_110572_b("dynamicdojutsu:particle/black_flame");
            } catch (Exception e) {
                BLACK_FLAME_SPRITE = null;
            }
        }

        if (BLACK_FLAME_SPRITE != null) {
            this.func_187117_a(BLACK_FLAME_SPRITE);
        } else {
            // Fallback to the flame texture index on the particle sheet
            this.func_70536_a(48);
        }
    }

    /**
     * Get EntityFX layer
     */
    public int func_70537_b() {
        // Layer 1 draws from the block texture atlas, the same map the sprite is looked up in.
        return 1;
    }

    /**
     * Updates the particle's position and motion for each tick
     */
    public void func_189213_a() {
        // Current position becomes the previous one so rendering can interpolate between ticks.
        this.field_187123_c = this.field_187126_f;
        this.field_187124_d = this.field_187127_g;
        this.field_187125_e = this.field_187128_h;

        // Age is checked before it increments: with life 20, the 21st update removes the particle.
        if (this.field_70546_d++ >= this.field_70547_e) {
            this.func_187112_i();
            return;
        }

        // 0.004 times the -0.004 gravity adds -0.000016 to vertical speed each tick.
        this.field_187130_j += 0.004D * this.field_70545_g;
        this.func_187110_a(this.field_187129_i, this.field_187130_j, this.field_187131_k);
        // Sideways speed keeps 96% each tick.
        this.field_187129_i *= 0.96D;
        this.field_187131_k *= 0.96D;

        float ageRatio = (float)this.field_70546_d / (float)this.field_70547_e;
        // Alpha is 1 minus the age ratio squared: 0.75 at half life, 0 at the end; scale keeps 98%
        // a tick, about 67% after 20 ticks.
        this.field_82339_as = 1.0F - ageRatio * ageRatio;
        this.field_70544_f *= 0.98F;

        // In the last 30% of life colorFade goes from 0 to 1, taking red from 1 to 0.3, green from
        // 0.8 to 0 and blue from 1 to 0.7; with life 30, the fade starts after age 21 and reaches
        // 1 at age 30.
        if (this.field_70546_d > this.field_70547_e * 0.7F) {
            float colorFade = (this.field_70546_d - this.field_70547_e * 0.7F) / (this.field_70547_e * 0.3F);
            this.field_70552_h = 1.0F - colorFade * 0.7F;
            this.field_70553_i = 0.8F - colorFade * 0.8F;
            this.field_70551_j = 1.0F - colorFade * 0.3F;
        }

        // On the ground, sideways speed drops to 70% and vertical speed turns upward at half size,
        // a small bounce.
        if (this.field_187132_l) {
            this.field_187129_i *= 0.7D;
            this.field_187131_k *= 0.7D;
            this.field_187130_j = Math.abs(this.field_187130_j) * 0.5D;
        }
    }

    @Override
    public void func_180434_a(BufferBuilder buffer, Entity entity, float partialTicks, float rotationX, float rotationZ, float rotationYZ, float rotationXY, float rotationXZ) {
        super.func_180434_a(buffer, entity, partialTicks, rotationX, rotationZ, rotationYZ, rotationXY, rotationXZ);
    }

    @Override
    public int func_189214_a(float partialTick)
    {
        // This forces the particle to be fully bright (glow)
        return 0xF000F0;
    }

    @Override
    public boolean func_187111_c()
    {
        return true;
    }
}
