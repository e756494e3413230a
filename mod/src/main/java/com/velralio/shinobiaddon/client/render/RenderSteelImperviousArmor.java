/*
 * Draws the steel armor model on a non-player wearer, placed at the entity, turned to its smoothed
 * yaw and textured from one fixed sheet. The entity supplies the wearer through getUser. When
 * there is none, or it is a player, the method returns before touching the matrix stack, so no
 * push is left without its pop.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.client.model.ModelSteelArmor;
import com.velralio.shinobiaddon.entity.steel.EntitySteelImperviousArmor;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class RenderSteelImperviousArmor extends Render<EntitySteelImperviousArmor> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("dynamicdojutsu:textures/entity/steel_armor.png");

    private final ModelSteelArmor model = new ModelSteelArmor();

    public RenderSteelImperviousArmor(RenderManager renderManager) {
        super(renderManager);
    }

    @Override
    public void func_76986_a(EntitySteelImperviousArmor entity, double x, double y, double z,
                                  float entityYaw, float partialTicks) {
        EntityLivingBase user = entity.getUser();
        if (user == null || user instanceof EntityPlayer) return;

        // Blends last tick's yaw toward this tick's by the partial tick; for example, 10 and 30 at
        // partialTicks 0.25 give 15.
        float interpYaw = entity.field_70126_B + (entity.field_70177_z - entity.field_70126_B) * partialTicks;

        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b((float)x, (float)y + 1.5f, (float)z);
        GlStateManager.func_179114_b(180.0f - interpYaw, 0.0f, 1.0f, 0.0f);
        // Negating X and Y turns the model upright. The 1.5 lift is applied before this, so the
        // lift itself is not flipped.
        GlStateManager.func_179152_a(-1.0f, -1.0f, 1.0f);

        this.func_110776_a(TEXTURE);
        // 0.0625 is one sixteenth, so each model unit is a sixteenth of a block.
        this.model.func_78088_a(entity, 0, 0, 0, 0, 0, 0.0625f);

        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntitySteelImperviousArmor entity) {
        return TEXTURE;
    }
}
