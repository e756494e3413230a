// Stand-in for Minecraft's RenderBat, written from this project's calls: the bat renderer (drawing does nothing).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ModelBase;
import net.minecraft.entity.passive.EntityBat;
import net.minecraft.util.ResourceLocation;

public class RenderBat extends RenderLiving<EntityBat> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/bat.png");

    public RenderBat(RenderManager renderManager) {
        super(renderManager, new ModelBase() {
        }, 0.25F);
    }

    @Override
    protected ResourceLocation func_110775_a(EntityBat entity) {
        return TEXTURE;
    }
}
