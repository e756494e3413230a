// Stand-in for Minecraft's RenderLiving, written from this project's calls: a mob renderer (drawing does nothing).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ModelBase;
import net.minecraft.entity.EntityLiving;

public abstract class RenderLiving<T extends EntityLiving> extends RenderLivingBase<T> {
    public RenderLiving(RenderManager renderManager, ModelBase model, float shadowSize) {
        super(renderManager, model, shadowSize);
    }
}
