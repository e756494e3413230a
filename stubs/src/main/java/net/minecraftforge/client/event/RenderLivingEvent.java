// Stand-in for Forge's RenderLivingEvent, written from this project's calls: posted before (may
// cancel) and after a living entity is drawn.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.entity.RenderLivingBase;
import net.minecraft.entity.EntityLivingBase;
import net.minecraftforge.fml.common.eventhandler.Cancelable;
import net.minecraftforge.fml.common.eventhandler.Event;

public abstract class RenderLivingEvent<T extends EntityLivingBase> extends Event {

    private final EntityLivingBase entity;
    private final RenderLivingBase<T> renderer;
    private final float partialRenderTick;
    private final double x;
    private final double y;
    private final double z;

    public RenderLivingEvent(EntityLivingBase entity, RenderLivingBase<T> renderer, float partialRenderTick, double x, double y, double z) {
        this.entity = entity;
        this.renderer = renderer;
        this.partialRenderTick = partialRenderTick;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public EntityLivingBase getEntity() {
        return entity;
    }

    public RenderLivingBase<T> getRenderer() {
        return renderer;
    }

    public float getPartialRenderTick() {
        return partialRenderTick;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    @Cancelable
    public static class Pre<T extends EntityLivingBase> extends RenderLivingEvent<T> {
        public Pre(EntityLivingBase entity, RenderLivingBase<T> renderer, float partialRenderTick, double x, double y, double z) {
            super(entity, renderer, partialRenderTick, x, y, z);
        }
    }

    public static class Post<T extends EntityLivingBase> extends RenderLivingEvent<T> {
        public Post(EntityLivingBase entity, RenderLivingBase<T> renderer, float partialRenderTick, double x, double y, double z) {
            super(entity, renderer, partialRenderTick, x, y, z);
        }
    }
}
