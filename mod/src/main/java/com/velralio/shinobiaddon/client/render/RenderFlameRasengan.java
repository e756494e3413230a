/*
 * Draws the flame rasengan entity as a single 8-unit cube. The cube is moved, scaled, spun and lit
 * full-bright inside one pushed matrix that is popped at the end, so none of those changes reach
 * later draws. The nested factory hands Forge a new renderer for the class.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.fire.EntityFlameRasengan;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.client.registry.IRenderFactory;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * The flame ball as a full-bright half-block cube centred on the entity, tumbling as it spins and
 * grown with the entity's synced scale.
 */
@SideOnly(Side.CLIENT)
public class RenderFlameRasengan extends Render<EntityFlameRasengan.EC> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("dynamicdojutsu", "textures/entity/flame_rasengan.png");

    private final ModelRenderer ball = new ModelRenderer(new ModelBase() {});

    public RenderFlameRasengan(RenderManager renderManager) {
        super(renderManager);
        // A shadow size of zero means no shadow is drawn under the ball.
        this.field_76989_e = 0.0F;
        this.ball.field_78804_l.add(new ModelBox(this.ball, 0, 0, -4.0F, -4.0F, -4.0F, 8, 8, 8, 0.0F, false));
    }

    @Override
    public void func_76986_a(EntityFlameRasengan.EC entity, double x, double y, double z, float entityYaw, float partialTicks) {
        float scale = entity.getScale();
        // The spin grows 20 degrees per tick, and partial ticks smooth it between ticks: age 9 at
        // partial 0.5 gives 190 degrees about y and 95 about x.
        float spin = (entity.field_70173_aa + partialTicks) * 20.0F;
        GlStateManager.func_179094_E();
        // The cube reaches 0.25 blocks each way, so lifting it by 0.25 sets its bottom on the
        // entity's position at scale 1. The scale applied after the lift grows it about its
        // centre.
        GlStateManager.func_179137_b(x, y + 0.25D, z);
        GlStateManager.func_179152_a(scale, scale, scale);
        GlStateManager.func_179114_b(spin, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(spin * 0.5F, 1.0F, 0.0F, 0.0F);
        GlStateManager.func_179140_f();
        // With lighting off and the lightmap at its maximum, the ball looks equally bright in
        // darkness and in daylight.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);
        this.func_180548_c(entity);
        this.ball.func_78785_a(0.0625F);
        GlStateManager.func_179145_e();
        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntityFlameRasengan.EC entity) {
        return TEXTURE;
    }

    /**
     * Each call builds a fresh renderer on the given manager.
     */
    public static class Factory implements IRenderFactory<EntityFlameRasengan.EC> {
        @Override
        public Render<? super EntityFlameRasengan.EC> createRenderFor(RenderManager manager) {
            return new RenderFlameRasengan(manager);
        }
    }
}
