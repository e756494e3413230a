/*
 * Draws the stalking orb entity with a fixed texture at its render position, with no shadow and no
 * rotation. Neither yaw nor partial ticks affect the pose, and the matrix push and pop keep the
 * translation from leaking into other renders.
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
            new ResourceLocation("dynamicdojutsu:textures/entity/bl_stalking_orb.png");
    private final ModelBLStalkingOrbs model = new ModelBLStalkingOrbs();

    public RenderBLStalkingOrb(RenderManager rm) {
        super(rm);
        // A shadow size of zero suppresses the ground shadow for this entity.
        this.field_76989_e = 0.0F; // no shadow
    }

    @Override
    public void func_76986_a(EntityBLStalkingOrb entity, double x, double y, double z,
                         float entityYaw, float partialTicks) {
        GlStateManager.func_179094_E();

        // Appear at entity position
        GlStateManager.func_179137_b(x, y, z);

        // 1 = normal size
        GlStateManager.func_179152_a(1.0F, 1.0F, 1.0F);

        // Texture
        this.func_110776_a(TEXTURE);

        // Draw the model
        this.model.func_78088_a(entity, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0625F);

        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntityBLStalkingOrb entity) {
        return TEXTURE;
    }
}
