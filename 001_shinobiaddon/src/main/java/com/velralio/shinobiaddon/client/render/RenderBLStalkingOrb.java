/*
 * Draws the black lightning stalking orb on the client. It pushes a matrix, moves to the entity's
 * camera-relative position, binds one fixed texture and renders the orb model once, then pops the
 * matrix; the texture lookup returns that same texture.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.client.model.ModelBLStalkingOrbs;
import com.velralio.shinobiaddon.entity.blacklightning.EntityBLStalkingOrb;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class RenderBLStalkingOrb extends Render<EntityBLStalkingOrb> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("shinobiaddon:textures/entity/bl_stalking_orb.png");

    private final ModelBLStalkingOrbs model;

    public RenderBLStalkingOrb(RenderManager rm) {
        super(rm);
        this.model = new ModelBLStalkingOrbs();
        // Zeroes the inherited shadow size, so no ground shadow is drawn under the orb.
        this.field_76989_e = 0.0F;
    }

    @Override
    public void func_76986_a(EntityBLStalkingOrb entity, double x, double y, double z,
                             float yaw, float partialTicks) {
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);
        GlStateManager.func_179152_a(1.0F, 1.0F, 1.0F);
        this.func_110776_a(TEXTURE);
        // The last argument, 1/16, is the model scale: model boxes are measured in pixels, sixteen
        // to a block, so a 16-unit box comes out one block wide.
        model.func_78088_a(entity, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F / 16.0F);
        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntityBLStalkingOrb entity) {
        return TEXTURE;
    }
}
