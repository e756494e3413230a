/*
 * Gives the blue wave flame entity a renderer that draws nothing: the render call has an empty
 * body, so it touches no matrix, texture or GL state.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.blueflames.EntityBlueWaveFlames;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Client-side renderer for blue wave flame projectiles.
 *
 * This renders nothing; the projectile itself is invisible.
 */
@SideOnly(Side.CLIENT)
public class RenderBlueWaveFlames extends Render<EntityBlueWaveFlames> {

    public RenderBlueWaveFlames(RenderManager renderManager) {
        super(renderManager);
    }

    @Override
    public void func_76986_a(EntityBlueWaveFlames entity, double x, double y, double z,
                             float entityYaw, float partialTicks) {
        // Intentionally invisible.
    }

    @Override
    protected ResourceLocation func_110775_a(EntityBlueWaveFlames entity) {
        // Returns a null texture; the render call here never binds an entity texture, so this
        // value goes unused on the shown path.
        return null;
    }
}
