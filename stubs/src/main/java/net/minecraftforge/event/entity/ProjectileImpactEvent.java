// Stand-in for Forge's ProjectileImpactEvent, written from this project's calls: a projectile hits
// something (canceled: the impact is ignored).
package net.minecraftforge.event.entity;

import net.minecraft.entity.Entity;
import net.minecraft.entity.projectile.EntityArrow;
import net.minecraft.entity.projectile.EntityThrowable;
import net.minecraft.util.math.RayTraceResult;
import net.minecraftforge.fml.common.eventhandler.Cancelable;

@Cancelable
public class ProjectileImpactEvent extends EntityEvent {

    private final RayTraceResult ray;

    public ProjectileImpactEvent(Entity entity, RayTraceResult ray) {
        super(entity);
        this.ray = ray;
    }

    public RayTraceResult getRayTraceResult() {
        return ray;
    }

    @Cancelable
    public static class Arrow extends ProjectileImpactEvent {
        public Arrow(EntityArrow arrow, RayTraceResult ray) {
            super(arrow, ray);
        }
    }

    @Cancelable
    public static class Throwable extends ProjectileImpactEvent {
        public Throwable(EntityThrowable throwable, RayTraceResult ray) {
            super(throwable, ray);
        }
    }
}
