/*
 * Client-side renderer that draws the steel armor model around a non-player user, and draws
 * nothing when the entity has no user or its user is a player. It lifts the origin 1.5 blocks,
 * turns the model to the interpolated yaw, mirrors X and Y, binds the armor texture and renders
 * the model, all inside one matrix push and pop.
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

    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "shinobiaddon:textures/entity/steel_armor.png"
    );

    private final ModelSteelArmor model;

    public RenderSteelImperviousArmor(RenderManager renderManager) {
        super(renderManager);
        this.model = new ModelSteelArmor();
    }

    @Override
    public void func_76986_a(EntitySteelImperviousArmor entity, double x, double y, double z, float entityYaw, float partialTicks) {
        EntityLivingBase user = entity.getUser();
        // Returns before the matrix push, so this path leaves no GL state to undo.
        if (user == null || user instanceof EntityPlayer) {
            return;
        }

        // Blends previous and current yaw linearly, with no wrap at 180: previous 10, current 20
        // and partialTicks 0.5 give 15.
        float interpolatedYaw = entity.field_70126_B + (entity.field_70177_z - entity.field_70126_B) * partialTicks;

        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b((float) x, (float) y + 1.5f, (float) z);
        GlStateManager.func_179114_b(180.0F - interpolatedYaw, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179152_a(-1.0F, -1.0F, 1.0F);

        this.func_110776_a(TEXTURE);

        this.model.func_78088_a(entity, 0f, 0f, 0f, 0f, 0f, 0.0625f);

        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntitySteelImperviousArmor entity) {
        return TEXTURE;
    }
}
