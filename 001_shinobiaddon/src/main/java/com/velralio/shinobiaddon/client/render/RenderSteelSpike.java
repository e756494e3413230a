/*
 * Draws a spike entity as a gray, untextured cone built vertex by vertex with the tessellator
 * instead of a model. The render method moves to the entity, orients the cone from interpolated
 * yaw and pitch, scales it by the entity's scale and switches 2D texturing off just around
 * renderCone. renderCone emits a 12-sided mantle as separate triangles, then a base disc as a fan,
 * and sets the GL color back to white at the end.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.steel.EntitySteelSpike;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class RenderSteelSpike extends Render<EntitySteelSpike> {

    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "shinobiaddon",
            "textures/blocks/steel_shield_block.png");

    public RenderSteelSpike(RenderManager renderManager) {
        super(renderManager);
        this.field_76989_e = 0.1f; // Shadow size
    }

    @Override
    public void func_76986_a(EntitySteelSpike entity, double x, double y, double z, float entityYaw, float partialTicks) {
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);

        // Align mesh rotation with entity movement
        float yaw = entity.field_70126_B + (entity.field_70177_z - entity.field_70126_B) * partialTicks;
        float pitch = entity.field_70127_C + (entity.field_70125_A - entity.field_70127_C) * partialTicks;
        GlStateManager.func_179114_b(yaw - 90F, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(pitch, 0.0F, 0.0F, 1.0F);
        // Applied to the vertices first, this turns the cone's +Y tip onto +X; pitch then tilts it
        // about Z and yaw minus 90 swings it about Y.
        GlStateManager.func_179114_b(-90F, 0.0F, 0.0F, 1.0F);

        // Apply growth scaling
        float scale = entity.getScale();
        GlStateManager.func_179152_a(scale, scale, scale);

        // Texturing must be on again before the pop, because GL state is not part of the matrix
        // stack.
        GlStateManager.func_179090_x(); // Disable texture
        renderCone();
        GlStateManager.func_179098_w(); // Enable texture

        GlStateManager.func_179121_F();
    }

    private void renderCone() {
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();

        // Cone of height 0.625 and base radius 0.1 with its base at y 0, before the entity scale
        // is applied.
        float h = 0.625f;
        float y = 0.0f;
        float r = 0.1f;
        final int sides = 12;

        // The vertex format carries position and normal only, so this GL color tints every vertex.
        GlStateManager.func_179131_c(0.5F, 0.5F, 0.55F, 1.0F);  // More gray
        GlStateManager.func_179145_e(); // Enable lighting for now
        buffer.func_181668_a(GL11.GL_TRIANGLES, DefaultVertexFormats.field_181708_h);

        for (int i = 0; i < sides; i++) {
            float angle1 = (float) (i * 2 * Math.PI / sides);
            float angle2 = (float) ((i + 1) * 2 * Math.PI / sides);

            float x1 = (float)Math.cos(angle1) * r;
            float z1 = (float)Math.sin(angle1) * r;
            float x2 = (float)Math.cos(angle2) * r;
            float z2 = (float)Math.sin(angle2) * r;

            // Calculate normal for this face segment
            float midAngle = (angle1 + angle2) / 2;
            float nx = (float)Math.cos(midAngle);
            float nz = (float)Math.sin(midAngle);
            // Side normal before normalising: a unit horizontal part plus r/h upward, 0.1/0.625 =
            // 0.16; the length is about 1.013, so ny ends near 0.158.
            float ny = r / h; // Cone normal
            float normalLength = (float)Math.sqrt(nx * nx + ny * ny + nz * nz);
            nx /= normalLength;
            ny /= normalLength;
            nz /= normalLength;

            // Tip, then the two rim points; all three share one normal, so each of the 12 faces
            // shades flat.
            buffer.func_181662_b(0, y + h, 0)
                    .func_181663_c(nx, ny, nz)
                    .func_181675_d();

            buffer.func_181662_b(x1, y, z1)
                    .func_181663_c(nx, ny, nz)
                    .func_181675_d();

            buffer.func_181662_b(x2, y, z2)
                    .func_181663_c(nx, ny, nz)
                    .func_181675_d();
        }

        tessellator.func_78381_a();

        buffer.func_181668_a(GL11.GL_TRIANGLE_FAN, DefaultVertexFormats.field_181708_h);
        buffer.func_181662_b(0, y, 0)
                .func_181663_c(0, -1, 0)
                .func_181675_d();

        // Counts down from 12 to 0, giving 13 rim points with the first and last both at angle 0
        // to close the fan, and walks the rim opposite to the mantle's order.
        for (int i = sides; i >= 0; i--) {
            float angle = (float) (i * 2 * Math.PI / sides);
            float x = (float)Math.cos(angle) * r;
            float z = (float)Math.sin(angle) * r;

            buffer.func_181662_b(x, y, z)
                    .func_181663_c(0, -1, 0)
                    .func_181675_d();
        }
        tessellator.func_78381_a();

        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
    }

    @Nullable
    @Override
    protected ResourceLocation func_110775_a(EntitySteelSpike entity) {
        return TEXTURE;
    }
}
