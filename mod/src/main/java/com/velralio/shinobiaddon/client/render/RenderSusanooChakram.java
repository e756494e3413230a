/*
 * Draws the chakram model at the entity, turned to its interpolated yaw and optionally tinted by
 * the entity's colour. The tint and the transforms are undone before returning, so they do not
 * carry into later draws.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.client.model.ModelEntityChakram;
import com.velralio.shinobiaddon.entity.susanoo.EntitySusanooChakram;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * The chakram spins with the entity's yaw, which the entity turns 25 degrees a tick, and is tinted
 * with the red, green and blue of its Susanoo colour (-1, unset, leaves it untinted).
 */
@SideOnly(Side.CLIENT)
public class RenderSusanooChakram extends Render<EntitySusanooChakram> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("dynamicdojutsu", "textures/entity/susanoo_chakram.png");

    private final ModelEntityChakram model = new ModelEntityChakram();

    public RenderSusanooChakram(RenderManager renderManager) {
        super(renderManager);
    }

    @Override
    public void func_76986_a(EntitySusanooChakram entity, double x, double y, double z, float entityYaw, float partialTicks) {
        // The yaw is blended between last tick and this one: previous 100 and current 125 at
        // partial 0.4 gives 110.
        float yaw = entity.field_70126_B + (entity.field_70177_z - entity.field_70126_B) * partialTicks;
        int color = entity.getSusanooColor();
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b((float) x, (float) y + 1.5F, (float) z);
        GlStateManager.func_179114_b(yaw, 0.0F, 1.0F, 0.0F);
        // The negative scale turns the model's y upside down and mirrors x.
        GlStateManager.func_179152_a(-1.0F, -1.0F, 1.0F);
        if (color != -1) {
            // Each colour byte becomes a 0 to 1 channel: 0xFF8000 gives red 1.0, green about 0.5
            // and blue 0. Alpha is always 1.
            GlStateManager.func_179131_c((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F,
                    (color & 255) / 255.0F, 1.0F);
        }
        this.func_180548_c(entity);
        this.model.func_78088_a(entity, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0625F);
        // Colour state persists after this call, so it is set back to white even when no tint was
        // applied.
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntitySusanooChakram entity) {
        return TEXTURE;
    }
}
