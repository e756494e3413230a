package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.steel.EntitySteelBlades;

import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * The earth pillar is a steel blades entity that grows taller; it is drawn the same way, in stone.
 */
@SideOnly(Side.CLIENT)
public class RenderEarthPillar extends RenderSteelBlades {

    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/blocks/stone.png");

    public RenderEarthPillar(RenderManager renderManager) {
        super(renderManager);
    }

    @Override
    protected ResourceLocation func_110775_a(EntitySteelBlades entity) {
        return TEXTURE;
    }
}
