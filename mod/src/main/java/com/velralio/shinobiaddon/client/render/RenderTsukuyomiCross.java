/*
 * Draws the cross model on the entity, turned to its interpolated yaw, with the renderer's fixed
 * texture and no tint, all inside one pushed matrix.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.client.model.ModelTsukuyomiCross;
import com.velralio.shinobiaddon.entity.dojutsu.EntityTsukuyomiCross;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class RenderTsukuyomiCross extends Render<EntityTsukuyomiCross> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("dynamicdojutsu", "textures/entity/tsukuyomi_cross.png");

    private final ModelTsukuyomiCross model = new ModelTsukuyomiCross();

    public RenderTsukuyomiCross(RenderManager renderManager) {
        super(renderManager);
    }

    @Override
    public void func_76986_a(EntityTsukuyomiCross entity, double x, double y, double z, float entityYaw, float partialTicks) {
        // The yaw is blended between the previous and current tick by the partial tick, so the
        // cross turns smoothly between updates.
        float yaw = entity.field_70126_B + (entity.field_70177_z - entity.field_70126_B) * partialTicks;
        GlStateManager.func_179094_E();
        // The model's root stands 24 units (1.5 blocks) below its origin, with y pointing down;
        // the shift and the flip stand it upright on the entity's position.
        GlStateManager.func_179109_b((float) x, (float) y + 1.5F, (float) z);
        // The turn is 180 minus the yaw: yaw 0 gives 180 degrees and yaw 30 gives 150.
        GlStateManager.func_179114_b(180.0F - yaw, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179152_a(-1.0F, -1.0F, 1.0F);
        this.func_180548_c(entity);
        // The motion arguments are passed as zero, and the last value, 1/16, makes 16 model units
        // one block.
        this.model.func_78088_a(entity, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0625F);
        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntityTsukuyomiCross entity) {
        return TEXTURE;
    }
}
