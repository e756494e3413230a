package com.velralio.shinobiaddon.client.render;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * For entities that are seen only through their particles or effects: draws nothing, not even a
 * shadow or a name.
 */
@SideOnly(Side.CLIENT)
public class RenderInvisible extends Render<Entity> {

    public RenderInvisible(RenderManager renderManager) {
        super(renderManager);
    }

    @Override
    public void func_76986_a(Entity entity, double x, double y, double z, float entityYaw, float partialTicks) {
    }

    @Override
    @Nullable
    protected ResourceLocation func_110775_a(Entity entity) {
        return null;
    }
}
