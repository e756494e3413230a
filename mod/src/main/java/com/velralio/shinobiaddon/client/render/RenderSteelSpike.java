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

// Procedural renderer: renders the steel spike as an elongated 3D cone.
// No model file is needed — the cone is drawn with raw vertices each frame.
@SideOnly(Side.CLIENT)
public class RenderSteelSpike extends Render<EntitySteelSpike> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("dynamicdojutsu", "textures/blocks/steel_shield_block.png");

    public RenderSteelSpike(RenderManager renderManager) {
        super(renderManager);
        this.field_76989_e = 0.1F; // tiny shadow
    }

    @Override
    public void func_76986_a(EntitySteelSpike entity, double x, double y, double z, float entityYaw, float pt) {
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);

        // Apply entity rotation so the spike points in the launch direction.
        // Cone is built along +Y; rotate Y-axis to align with the entity's yaw/pitch.
        float yaw   = entity.field_70126_B + (entity.field_70177_z - entity.field_70126_B) * pt;
        float pitch = entity.field_70127_C + (entity.field_70125_A - entity.field_70127_C) * pt;
        // Rotate from +Y to horizontal toward the entity's yaw, then apply pitch.
        GlStateManager.func_179114_b(yaw - 90.0F, 0, 1, 0);
        GlStateManager.func_179114_b(pitch, 0, 0, 1);
        GlStateManager.func_179114_b(-90.0F, 0, 0, 1); // tip the Y-axis cone to point forward (+X)

        // Scale covers the whole cone: at 2 the spike is 1.25 long with a 0.2 base radius.
        float s = entity.getScale();
        GlStateManager.func_179152_a(s, s, s);

        // The vertex format has no texture coordinates, so texturing stays off while the cone is
        // drawn.
        GlStateManager.func_179090_x(); // disable textures — draw solid color cone
        renderCone();
        GlStateManager.func_179098_w(); // re-enable textures

        GlStateManager.func_179121_F();
    }

    // Renders a cone with a fixed base radius, tip at y=+0.625, base at y=0.
    // Uses TRIANGLES (mode 4) for the side + TRIANGLE_FAN (mode 6) for the base.
    private void renderCone() {
        Tessellator tess = Tessellator.func_178181_a();
        BufferBuilder vb = tess.func_178180_c();

        float H = 0.625f;        // cone height
        float R = 0.10f;         // base radius
        int   N = 12;            // polygon sides

        GlStateManager.func_179131_c(0.5F, 0.5F, 0.55F, 1.0F); // light grey-blue steel
        GlStateManager.func_179145_e(); // enable lighting

        // Side: one triangle per segment from tip to base ring
        vb.func_181668_a(GL11.GL_TRIANGLES, DefaultVertexFormats.field_181708_h);
        for (int i = 0; i < N; i++) {
            float a1 = (float)(2 * Math.PI * i / N);
            float a2 = (float)(2 * Math.PI * (i + 1) / N);
            float x1 = (float)Math.cos(a1) * R, z1 = (float)Math.sin(a1) * R;
            float x2 = (float)Math.cos(a2) * R, z2 = (float)Math.sin(a2) * R;
            // Simple outward normal (approximate cone normal)
            float nx = (float)Math.cos((a1 + a2) / 2);
            float nz = (float)Math.sin((a1 + a2) / 2);
            // R/H is the slope of the side, so (cos, R/H, sin) is perpendicular to the face along
            // its centre line. Here 0.1/0.625 = 0.16 before normalising.
            float ny = R / H;
            float nl = (float)Math.sqrt(nx * nx + ny * ny + nz * nz);
            nx /= nl; ny /= nl; nz /= nl;
            // All three vertices share one normal, so each side face is lit flat.
            vb.func_181662_b(0,  H, 0 ).func_181663_c(nx, ny, nz).func_181675_d(); // tip
            vb.func_181662_b(x2, 0, z2).func_181663_c(nx, ny, nz).func_181675_d();
            vb.func_181662_b(x1, 0, z1).func_181663_c(nx, ny, nz).func_181675_d();
        }
        tess.func_78381_a();

        // Base cap: triangle fan from base centre outward
        vb.func_181668_a(GL11.GL_TRIANGLE_FAN, DefaultVertexFormats.field_181708_h);
        vb.func_181662_b(0, 0, 0).func_181663_c(0, -1, 0).func_181675_d();
        // Counts from 0 up to N inclusive, giving N+1 rim points. The first and last sit at the
        // same angle and close the fan, and the order runs the same way as the side loop.
        for (int i = 0; i <= N; i++) {
            float a = (float)(2 * Math.PI * i / N);
            vb.func_181662_b((float)Math.cos(a) * R, 0, (float)Math.sin(a) * R)
              .func_181663_c(0, -1, 0).func_181675_d();
        }
        tess.func_78381_a();

        // Without this, later drawing would inherit the grey tint.
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F); // reset colour
    }

    @Override
    @Nullable
    protected ResourceLocation func_110775_a(EntitySteelSpike entity) {
        return TEXTURE;
    }
}
