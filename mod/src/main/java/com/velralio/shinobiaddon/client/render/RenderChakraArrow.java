/*
 * Renders the chakra arrow entity as a model tinted with the entity's own colour, with a
 * brightness that pulses over time. It orients the model with interpolated yaw and pitch, then
 * scales and offsets it in 1/16 units. It draws with alpha blending and resets colour and blending
 * afterwards.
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
    private static final ResourceLocation TEXTURE = new ResourceLocation("dynamicdojutsu", "textures/entity/susanoo_arrow.png");
    private final ModelSusanooArrow model = new ModelSusanooArrow();

    public RenderChakraArrow(RenderManager renderManager) {
        super(renderManager);
    }

    @Override
    public void func_76986_a(EntityChakraArrow entity, double x, double y, double z, float entityYaw, float partialTicks) {
        this.func_180548_c(entity);

        // Get color from entity
        int color = entity.getSusanooColor();
        // Unpacks 0xRRGGBB, e.g. 0xFF8000 gives red 1.0, green about 0.5, blue 0.0.
        float red = (float)((color >> 16) & 255) / 255.0F;
        float green = (float)((color >> 8) & 255) / 255.0F;
        float blue = (float)(color & 255) / 255.0F;
        // Pulse swings between 0.7 and 1.0; with 0.2 radians per tick, one cycle takes about 31.4
        // ticks.
        float pulse = MathHelper.func_76126_a(entity.field_70173_aa * 0.2F) * 0.15F + 0.85F;

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);

        // Linear interpolation with no wrap handling, so a yaw crossing ±180 between ticks can
        // spin for one frame.
        float interpYaw = entity.field_70126_B + (entity.field_70177_z - entity.field_70126_B) * partialTicks;
        float interpPitch = entity.field_70127_C + (entity.field_70125_A - entity.field_70127_C) * partialTicks;

        // The −90 offset lines up the model's authored axis with the entity's heading.
        GlStateManager.func_179114_b(interpYaw - 90.0F, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(interpPitch, 1.0F, 0.0F, 0.0F);

        float scale = 0.0625F;
        // GL scale is 1/16 while the model is rendered with scale 1.0, so model coordinates act as
        // pixels.
        GlStateManager.func_179152_a(scale, scale, scale);
        // Applied after the scale, so −24 units is 1.5 blocks and 0.425 is about 0.027 blocks.
        GlStateManager.func_179109_b(0.425F, -24.0F, -0.0832F);

        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA
        );

        // Apply color with pulse
        GlStateManager.func_179131_c(
                red * pulse,
                green * pulse,
                blue * pulse,
                0.95F
        );

        model.func_78088_a(entity, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F);

        // Resetting to white keeps the tint from colouring whatever renders next.
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179084_k();
        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntityChakraArrow entity) {
        return TEXTURE;
    }
}
