/*
 * Draws a two-layer effect: a large ring quad that faces along the entity's yaw and spins, tinted
 * gold or left white, and a small dark orb quad that turns toward the camera. Both share a
 * timeline from age and growTime: the ring fades in over growTime and out over the following two
 * growTimes, while the orb fades out as growth completes. Blending, full brightness, no culling
 * and no lighting are set once for both quads and undone at the end; the ring sits in a nested
 * matrix push and pop so its scale and rotation do not reach the orb.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.dojutsu.EntityTenseiBakuSilverCustom;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.MathHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class RenderTenseiBakuSilverCustom extends Render<EntityTenseiBakuSilverCustom> {

    private static final ResourceLocation TEXTURE_RING_NORMAL = new ResourceLocation(
            "narutomod:textures/ring_green.png"
    );
    private static final ResourceLocation TEXTURE_RING_GOLDEN = new ResourceLocation(
            "shinobiaddon",
            "textures/entity/ring_gold.png"
    );
    private static final ResourceLocation TEXTURE_ORB = new ResourceLocation(
            "narutomod:textures/white_orb.png"
    );

    public RenderTenseiBakuSilverCustom(RenderManager renderManager) {
        super(renderManager);
        this.field_76989_e = 0.1F; // Shadow size
    }

    @Override
    public void func_76986_a(EntityTenseiBakuSilverCustom entity, double x, double y, double z,
                             float entityYaw, float partialTicks) {
        // Adds partialTicks so spin and fades move smoothly between ticks.
        float age = entity.field_70173_aa + partialTicks;
        int growTime = entity.getGrowTime();
        boolean isGolden = entity.isGolden();

        // Calculate alpha for fade in/out
        float alpha = age / (float)growTime;
        // With growTime 20: age 10 gives 0.5; age 30 gives ratio 1.5 and alpha 0.75; age 60 and
        // later give 0. A growTime of 0 makes the ratio infinite, so alpha is 0, or NaN at age 0.
        if (alpha > 1.0F) {
            // Fadeout effect
            alpha = Math.max(1.0F - (alpha - 1.0F) * 0.5F, 0.0F);
        }

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y + 0.5D, z);

        // Essential OpenGL state setup
        GlStateManager.func_179091_B(); // Rescale normals
        GlStateManager.func_179129_p(); // Disable face culling
        GlStateManager.func_179141_d();  // Enable alpha test
        GlStateManager.func_179147_l();  // Enable blending
        GlStateManager.func_179140_f();  // Disable lighting

        // Maximum light
        OpenGlHelper.func_77475_a(
                OpenGlHelper.field_77476_b,
                240.0F,
                240.0F
        );

        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();

        // Draw outer ring
        GlStateManager.func_179094_E();
        ResourceLocation ringTexture = isGolden ? TEXTURE_RING_GOLDEN : TEXTURE_RING_NORMAL;
        this.func_110776_a(ringTexture);

        // Larger ring scale
        float ringScale = 3.0F;
        // A scale of 3 makes the unit quad span 3 blocks; the yaw turn aligns it with the entity's
        // facing and the Z rotation spins it 9 degrees per tick, one full turn every 40 ticks.
        GlStateManager.func_179152_a(ringScale, ringScale, ringScale);
        GlStateManager.func_179114_b(-entity.field_70177_z, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(9.0F * age, 0.0F, 0.0F, 1.0F);

        float r, g, b;
        // The vertex color multiplies the texture, so white leaves the ring texture as drawn.
        if (isGolden) {
            r = 1.0F;
            g = 0.843F; // Gold color
            b = 0.0F;
        } else {
            r = 1.0F;
            g = 1.0F;
            b = 1.0F;
        }

        // Position, texture, color and normal format: each vertex below must supply all four in
        // that order.
        buffer.func_181668_a(
                GL11.GL_QUADS,
                DefaultVertexFormats.field_181712_l
        );

        // Corners run counterclockwise from bottom-left, with v 1 at the bottom so the image is
        // not upside down; culling is off, so both sides show.
        buffer.func_181662_b(-0.5D, -0.5D, 0.0D)
                .func_187315_a(0.0D, 1.0D)
                .func_181666_a(r, g, b, alpha)
                .func_181663_c(0.0F, 1.0F, 0.0F)
                .func_181675_d();

        buffer.func_181662_b(0.5D, -0.5D, 0.0D)
                .func_187315_a(1.0D, 1.0D)
                .func_181666_a(r, g, b, alpha)
                .func_181663_c(0.0F, 1.0F, 0.0F)
                .func_181675_d();

        buffer.func_181662_b(0.5D, 0.5D, 0.0D)
                .func_187315_a(1.0D, 0.0D)
                .func_181666_a(r, g, b, alpha)
                .func_181663_c(0.0F, 1.0F, 0.0F)
                .func_181675_d();

        buffer.func_181662_b(-0.5D, 0.5D, 0.0D)
                .func_187315_a(0.0D, 0.0D)
                .func_181666_a(r, g, b, alpha)
                .func_181663_c(0.0F, 1.0F, 0.0F)
                .func_181675_d();

        tessellator.func_78381_a();
        // Drops the ring's scale and rotations; the orb then draws in the outer matrix, which the
        // final pop resets.
        GlStateManager.func_179121_F();

        // Draw inner orb
        this.func_110776_a(TEXTURE_ORB);
        // Orb fades out as the effect grows
        float orbAlpha = MathHelper.func_76129_c(1.0F - Math.min(age / (float)growTime, 1.0F));

        // orbAlpha is the square root of the growth still remaining: progress 0 gives 1, 0.75
        // gives 0.5, and 1 or more gives 0. This 0.5 scale makes the orb a half-block quad.
        float orbScale = 0.5F;
        GlStateManager.func_179152_a(orbScale, orbScale, orbScale);
        // Turns the quad by the camera's view yaw and pitch so it faces the viewer; when the
        // view-mode setting equals 2 the pitch sign is flipped.
        GlStateManager.func_179114_b(180.0F - this.field_76990_c.field_78735_i, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(
                (float)(this.field_76990_c.field_78733_k.field_74320_O == 2 ? -1 : 1) * -this.field_76990_c.field_78732_j,
                1.0F, 0.0F, 0.0F
        );
        GlStateManager.func_179114_b(9.0F * age, 0.0F, 0.0F, 1.0F);

        buffer.func_181668_a(
                GL11.GL_QUADS,
                DefaultVertexFormats.field_181712_l
        );

        // Black vertex color turns the texture black, so orbAlpha alone decides how strongly the
        // orb shows.
        buffer.func_181662_b(-0.5D, -0.5D, 0.0D)
                .func_187315_a(0.0D, 1.0D)
                .func_181666_a(0.0F, 0.0F, 0.0F, orbAlpha)
                .func_181663_c(0.0F, 1.0F, 0.0F)
                .func_181675_d();

        buffer.func_181662_b(0.5D, -0.5D, 0.0D)
                .func_187315_a(1.0D, 1.0D)
                .func_181666_a(0.0F, 0.0F, 0.0F, orbAlpha)
                .func_181663_c(0.0F, 1.0F, 0.0F)
                .func_181675_d();

        buffer.func_181662_b(0.5D, 0.5D, 0.0D)
                .func_187315_a(1.0D, 0.0D)
                .func_181666_a(0.0F, 0.0F, 0.0F, orbAlpha)
                .func_181663_c(0.0F, 1.0F, 0.0F)
                .func_181675_d();

        buffer.func_181662_b(-0.5D, 0.5D, 0.0D)
                .func_187315_a(0.0D, 0.0D)
                .func_181666_a(0.0F, 0.0F, 0.0F, orbAlpha)
                .func_181663_c(0.0F, 1.0F, 0.0F)
                .func_181675_d();

        tessellator.func_78381_a();

        // Reverts the toggles made at the start before the outer pop.
        GlStateManager.func_179145_e();  // Re-enable lighting
        GlStateManager.func_179084_k();  // Disable blend
        GlStateManager.func_179089_o();  // Re-enable face culling
        GlStateManager.func_179101_C();  // Reset normal scaling
        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntityTenseiBakuSilverCustom entity) {
        // Texture based on golden state
        return entity.isGolden() ? TEXTURE_RING_GOLDEN : TEXTURE_RING_NORMAL;
    }
}
