/*
 * Draws an orb model that fades in and grows to its entity scale over its first 10 ticks while
 * spinning about the vertical axis. The golden flag picks both the texture and the colour tint.
 * Lighting is off and the lightmap is at full brightness, so the orb looks self-lit. Standard
 * alpha blending uses the tint's alpha to carry the fade.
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

    private static final ResourceLocation TEXTURE_NORMAL =
        new ResourceLocation("dynamicdojutsu", "textures/entity/tenseigan_orb.png");
    private static final ResourceLocation TEXTURE_GOLDEN =
        new ResourceLocation("dynamicdojutsu", "textures/entity/tenseigan_orb_golden.png");

    private final ModelBLStalkingOrbs model = new ModelBLStalkingOrbs();

    public RenderTenseiganOrb(RenderManager renderManager) {
        super(renderManager);
        this.field_76989_e = 0.1f;
    }

    @Override
    public void func_76986_a(final EntityTenseiganOrb entity, final double x, final double y, final double z, final float entityYaw, final float partialTicks) {
        // The grow factor reaches 1 at tick 10 and stays there. At 5 ticks it is 0.5, which halves
        // both the size and the alpha set below.
        final float growFactor = Math.min((entity.field_70173_aa + partialTicks) / 10.0F, 1.0F);

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y + 0.25D, z);
        float s = entity.getEntityScale() * growFactor;
        GlStateManager.func_179152_a(s, s, s);

        float ticks = entity.field_70173_aa + partialTicks;
        // Five degrees per tick gives a full turn every 72 ticks.
        float rotationY = ticks * 5.0F;
        GlStateManager.func_179114_b(rotationY, 0.0F, 1.0F, 0.0F);

        func_110776_a(entity.isGolden() ? TEXTURE_GOLDEN : TEXTURE_NORMAL);
        GlStateManager.func_179140_f();
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);

        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        if (entity.isGolden()) {
            GlStateManager.func_179131_c(1.0F, 0.843F, 0.0F, growFactor);
        } else {
            GlStateManager.func_179131_c(0.592F, 0.984F, 0.910F, growFactor);
        }
        this.model.func_78088_a(entity, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0625F);
        GlStateManager.func_179084_k();
        // Restores blending and lighting before the pop, so later entities are not drawn blended
        // or unlit.
        GlStateManager.func_179145_e();
        GlStateManager.func_179121_F();
        // Runs after the pop, so the base class works at the entity's plain position without this
        // method's scale and spin.
        super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
    }

    @Override
    protected ResourceLocation func_110775_a(EntityTenseiganOrb entity) {
        return entity.isGolden() ? TEXTURE_GOLDEN : TEXTURE_NORMAL;
    }
}
