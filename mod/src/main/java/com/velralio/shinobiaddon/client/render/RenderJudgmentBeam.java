/*
 * Draws the beam entity as an additive, full-bright, eight-sided tube that grows from the entity's
 * position along its facing. Render turns the local Y axis to the interpolated yaw and pitch. It
 * then builds a closed triangle strip whose length and far-end width follow a squared growth
 * factor, while the texture scrolls along the beam over time. The entity is never frustum culled
 * and casts no shadow.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.dark.EntityJudgmentBeam;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.MathHelper;
import org.lwjgl.opengl.GL11;

public class RenderJudgmentBeam extends Render<EntityJudgmentBeam>
{
    private static final ResourceLocation TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/judgmentbeam.png");

    public RenderJudgmentBeam(RenderManager renderManager)
    {
        super(renderManager);
        this.field_76989_e = 0.0F; // No shadow
    }

    /**
     * Always draws, so the beam still shows when its origin is off-screen but part of its length
     * is not.
     */
    @Override
    public boolean func_177071_a(EntityJudgmentBeam entity, ICamera camera, double camX, double camY, double camZ)
    {
        return true;
    }

    /**
     * Takes the short way round between two yaws by wrapping delta into [-180, 180) before
     * interpolating. For example, prev 170 and yaw -170 give a delta of -340, which wraps to 20,
     * so halfway through the tick the result is 180 rather than 0.
     */
    protected float interpolateRotation(float prevYaw, float yaw, float partialTicks)
    {
        float delta;

        for (delta = yaw - prevYaw; delta < -180.0F; delta += 360.0F)
        {
            ;
        }

        while (delta >= 180.0F)
        {
            delta -= 360.0F;
        }

        return prevYaw + partialTicks * delta;
    }

    @Override
    public void func_76986_a(EntityJudgmentBeam beam, double x, double y, double z, float yaw, float partialTicks)
    {
        float scroll = ((beam.field_70173_aa + partialTicks) * 0.01F);
        double maxLength = beam.getBeamLength();

        this.func_180548_c(beam);
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);

        // Interpolated rotation so the beam points along the entity's facing
        float interpolatedYaw = this.interpolateRotation(beam.field_70126_B, beam.field_70177_z, partialTicks);
        float interpolatedPitch = beam.field_70127_C + (beam.field_70125_A - beam.field_70127_C) * partialTicks;
        GlStateManager.func_179114_b(-interpolatedYaw, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(interpolatedPitch, 1.0F, 0.0F, 0.0F);
        // The tube is built along +Y, so this extra 90-degree turn about X lays it along the
        // direction that yaw and pitch point.
        GlStateManager.func_179114_b(90.0F, 1.0F, 0.0F, 0.0F);

        // Setup GL state
        GlStateManager.func_179147_l();
        GlStateManager.func_179129_p();
        GlStateManager.func_179103_j(GL11.GL_SMOOTH);
        GlStateManager.func_179140_f();
        GlStateManager.func_179132_a(false);
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);
        // SRC_ALPHA with ONE adds the beam's colour onto what is behind it, so overlapping parts
        // brighten instead of covering.
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);

        // Texture UV scrolling
        float texStart = 0.0F - scroll;
        // V spans length/32, so the texture repeats once every 32 blocks; subtracting the scroll
        // from both ends slides it 0.01 per tick.
        float texEnd = (float)maxLength / 32.0F - scroll;

        float grow = Math.min((beam.field_70173_aa + partialTicks) / beam.getGrowTime(), 1.0F);
        // Squaring eases the growth in: with a grow time of 20, at tick 10 the ratio 0.5 becomes
        // 0.25, giving a quarter of the length.
        grow = grow * grow;
        
        // Far end starts wide and narrows as the beam grows out
        float width = 0.5F + (1.0F - grow) * 2.5F;

        // At grow 0 the far radius is 0.2 × 3.0 = 0.6, and it shrinks to 0.2 × 0.5 = 0.1 at full
        // length; the grow 0.25 above gives width 2.375.
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();

        // Render the cylinder
        buffer.func_181668_a(GL11.GL_TRIANGLE_STRIP, DefaultVertexFormats.field_181709_i);

        float sinV;
        float cosV;

        // Nine steps for eight sides: j % 8 maps j = 8 back to angle 0, which closes the strip.
        // Each step adds a base vertex at radius 0.2 and a far vertex scaled by width.
        for (int j = 0; j <= 8; j++)
        {
            sinV = MathHelper.func_76126_a((j % 8) * ((float)Math.PI * 2F) / 8.0F) * 0.2F;
            cosV = MathHelper.func_76134_b((j % 8) * ((float)Math.PI * 2F) / 8.0F) * 0.2F;
            // U wraps with the angle too, so the closing pair reuses u = 0 rather than 1.
            float uv = (j % 8) / 8.0F; 

            // Bottom vertex with texture start
            buffer.func_181662_b(sinV, 0.0D, cosV).func_187315_a(uv, texStart).func_181666_a(0.4F, 0.0F, 0.6F, 0.9F).func_181675_d();
            
            // Top vertex with texture end
            buffer.func_181662_b(sinV * width, (float)maxLength * grow, cosV * width).func_187315_a(uv, texEnd).func_181666_a(0.15F, 0.0F, 0.3F, 0.7F * grow).func_181675_d();
        }

        tessellator.func_78381_a();

        GlStateManager.func_179132_a(true);
        GlStateManager.func_179145_e();
        GlStateManager.func_179089_o();
        GlStateManager.func_179084_k();
        GlStateManager.func_179103_j(GL11.GL_FLAT);
        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntityJudgmentBeam entity)
    {
        return TEXTURE;
    }
}
