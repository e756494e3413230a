// Stand-in for Minecraft's RenderBiped, written from this project's calls: a biped mob renderer (drawing does nothing).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.EntityLiving;
import net.minecraft.util.ResourceLocation;

public class RenderBiped<T extends EntityLiving> extends RenderLiving<T> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("textures/entity/steve.png");

    public RenderBiped(RenderManager renderManager, ModelBiped model, float shadowSize) {
        super(renderManager, model, shadowSize);
    }

    @Override
    protected ResourceLocation func_110775_a(T entity) {
        return DEFAULT_TEXTURE;
    }
}
