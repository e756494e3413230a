/*
 * Draws the phoenix fire entity as one textured quad, a block across before scaling, turned each
 * frame to face the camera and drawn blended and full-bright. Texture and scale are read from the
 * entity every frame, so one renderer serves every look an entity carries.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.fire.EntityPhoenixFire;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import org.lwjgl.opengl.GL11;

/**
 * Draws the fireball as a full-bright square facing the camera, in the entity's texture and
 * scale (both sent with its spawn data).
 */
@SideOnly(Side.CLIENT)
public class RenderPhoenixFire extends Render<EntityPhoenixFire> {

    public RenderPhoenixFire(RenderManager renderManager) {
        super(renderManager);
    }

    @Override
    public void func_76986_a(EntityPhoenixFire entity, double x, double y, double z, float entityYaw, float partialTicks) {
        float scale = entity.getScale();
        GlStateManager.func_179094_E();
        // The texture is bound before the quad is built, so the draw at the end uses it.
        this.func_180548_c(entity);
        // Centred on the middle of the 0.3-block entity.
        GlStateManager.func_179137_b(x, y + 0.15D, z);
        // The quad spans -0.5 to 0.5, so a scale of 2 makes it two blocks wide.
        GlStateManager.func_179152_a(scale, scale, scale);
        // Turning by the camera's yaw and then its pitch keeps the quad square to the viewer. In
        // the front-facing third-person view the pitch sign flips, so the quad still faces the
        // camera.
        GlStateManager.func_179114_b(180.0F - this.field_76990_c.field_78735_i, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b((this.field_76990_c.field_78733_k.field_74320_O == 2 ? -1 : 1) * -this.field_76990_c.field_78732_j, 1.0F, 0.0F, 0.0F);
        // Blending is switched on so the texture's transparent parts show through, and it is
        // switched off again after drawing.
        GlStateManager.func_179147_l();
        GlStateManager.func_179140_f();
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder bufferbuilder = tessellator.func_178180_c();
        bufferbuilder.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181710_j);
        // Texture v is 1 at the bottom corners and 0 at the top, so the image stands upright.
        bufferbuilder.func_181662_b(-0.5D, -0.5D, 0.0D).func_187315_a(0.0D, 1.0D).func_181663_c(0.0F, 1.0F, 0.0F).func_181675_d();
        bufferbuilder.func_181662_b(0.5D, -0.5D, 0.0D).func_187315_a(1.0D, 1.0D).func_181663_c(0.0F, 1.0F, 0.0F).func_181675_d();
        bufferbuilder.func_181662_b(0.5D, 0.5D, 0.0D).func_187315_a(1.0D, 0.0D).func_181663_c(0.0F, 1.0F, 0.0F).func_181675_d();
        bufferbuilder.func_181662_b(-0.5D, 0.5D, 0.0D).func_187315_a(0.0D, 0.0D).func_181663_c(0.0F, 1.0F, 0.0F).func_181675_d();
        tessellator.func_78381_a();
        GlStateManager.func_179145_e();
        GlStateManager.func_179084_k();
        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntityPhoenixFire entity) {
        return entity.getTexture();
    }
}
