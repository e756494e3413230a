/*
 * Renders an orb model that grows and fades in over its first 10 ticks, spins about the vertical
 * axis and draws full-bright and translucent, tinted gold or pale blue-green by the golden flag.
 * After popping its own matrix it calls the base renderer's render method with the original
 * arguments.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.client.model.ModelBLStalkingOrbs;
import com.velralio.shinobiaddon.entity.dojutsu.EntityTenseiganOrb;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class RenderTenseiganOrb extends Render<EntityTenseiganOrb> {

    private static final ResourceLocation TEXTURE_NORMAL = new ResourceLocation(
            "shinobiaddon",
            "textures/entity/tenseigan_orb.png"
    );

    private static final ResourceLocation TEXTURE_GOLDEN = new ResourceLocation(
            "shinobiaddon",
            "textures/entity/tenseigan_orb_golden.png"
    );

    private final ModelBLStalkingOrbs model;

    public RenderTenseiganOrb(RenderManager renderManager) {
        super(renderManager);
        this.model = new ModelBLStalkingOrbs();
        this.field_76989_e = 0.1f; // shadow size
    }

    @Override
    public void func_76986_a(EntityTenseiganOrb entity, double x, double y, double z, float entityYaw, float partialTicks) {
        // Age over 10 ticks, capped at 1: age 5 gives 0.5 and age 10 or more gives 1; it drives
        // both scale and alpha.
        float fadeIn = Math.min((entity.field_70173_aa + partialTicks) / 10f, 1.0f);

        GlStateManager.func_179094_E();

        GlStateManager.func_179137_b(x, y + 0.25D, z);

        float scale = entity.getEntityScale() * fadeIn;
        GlStateManager.func_179152_a(scale, scale, scale);

        // 5 degrees per tick, one full turn every 72 ticks.
        float rotation = (entity.field_70173_aa + partialTicks) * 5f;
        GlStateManager.func_179114_b(rotation, 0f, 1f, 0f);

        this.func_110776_a(entity.isGolden() ? TEXTURE_GOLDEN : TEXTURE_NORMAL);

        // Lighting off plus a lightmap of 240 on both axes keeps the orb equally bright at any
        // world light level.
        GlStateManager.func_179140_f();
        OpenGlHelper.func_77475_a(
                OpenGlHelper.field_77476_b,
                240.0f,
                240.0f
        );
        GlStateManager.func_179147_l();
        // Standard alpha blending lets the fadeIn alpha in the tint make the orb translucent.
        GlStateManager.func_187401_a(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA
        );

        if (entity.isGolden()) {
            GlStateManager.func_179131_c(1.0f, 0.843f, 0.0f, fadeIn);
        } else {
            GlStateManager.func_179131_c(0.592f, 0.984f, 0.91f, fadeIn);
        }

        // 0.0625 is 1/16, the model-unit to block scale; every animation input is zero.
        this.model.func_78088_a(entity, 0f, 0f, 0f, 0f, 0f, 0.0625f);

        GlStateManager.func_179084_k();
        GlStateManager.func_179145_e();
        GlStateManager.func_179121_F();

        super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
    }

    @Override
    protected ResourceLocation func_110775_a(EntityTenseiganOrb entity) {
        return entity.isGolden() ? TEXTURE_GOLDEN : TEXTURE_NORMAL;
    }
}
