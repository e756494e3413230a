/*
 * Renders a chakra arrow as a tinted, translucent model. The entity's packed RGB colour, dimmed by
 * a slow pulse, becomes the GL colour, and the interpolated yaw and pitch orient the model along
 * its flight. Blending and colour are set only around the single model draw and are reset right
 * after it.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.client.model.ModelSusanooArrow;
import com.velralio.shinobiaddon.entity.susanoo.EntityChakraArrow;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.MathHelper;

public class RenderChakraArrow extends Render<EntityChakraArrow> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("shinobiaddon", "textures/entity/susanoo_arrow.png");
    private final ModelSusanooArrow model = new ModelSusanooArrow();

    public RenderChakraArrow(RenderManager renderManager) {
        super(renderManager);
    }

    @Override
    public void func_76986_a(EntityChakraArrow entity, double x, double y, double z,
            float entityYaw, float partialTicks) {
        func_180548_c(entity);

        int rgb = entity.getSusanooColor();
        // Unpacks 0xRRGGBB into channels from 0 to 1; for example, 0xFF8000 gives r 1.0, g about
        // 0.50 and b 0.0.
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        // Takes the sine of age times 0.2, scales it to ±0.15 around 0.85, and so swings
        // brightness between 0.70 and 1.00 about every 31 ticks.
        float pulse = MathHelper.func_76126_a(entity.field_70173_aa * 0.2F) * 0.15F + 0.85F;

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);

        float yaw = entity.field_70126_B + (entity.field_70177_z - entity.field_70126_B) * partialTicks;
        float pitch = entity.field_70127_C + (entity.field_70125_A - entity.field_70127_C) * partialTicks;
        GlStateManager.func_179114_b(yaw - 90.0F, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(pitch, 1.0F, 0.0F, 0.0F);

        float scale = 0.0625F;
        GlStateManager.func_179152_a(scale, scale, scale);
        // Applied after the 1/16 scale, so these values are model pixels: -24 moves the model 1.5
        // blocks along the rotated Y axis.
        GlStateManager.func_179109_b(0.425F, -24.0F, -0.0832F);


        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(
            GlStateManager.SourceFactor.SRC_ALPHA,
            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        GlStateManager.func_179131_c(r * pulse, g * pulse, b * pulse, 0.95F);

        this.model.func_78088_a(entity, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F);

        // Resets the colour to opaque white before blending is disabled, so renders that follow
        // are not tinted by the arrow colour.
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179084_k();

        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntityChakraArrow entity) {
        return TEXTURE;
    }
}
