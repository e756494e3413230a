// Stand-in for Minecraft's ProjectileHelper, written from this project's calls: what a projectile
// hits along its motion this tick (first block, or a nearer entity).
package net.minecraft.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

public final class ProjectileHelper {
    @Nullable
    public static RayTraceResult func_188802_a(Entity projectile, boolean includeEntities, boolean ignoreExcludedEntity, @Nullable Entity excludedEntity) {
        World world = projectile.field_70170_p;
        Vec3d start = new Vec3d(projectile.field_70165_t, projectile.field_70163_u, projectile.field_70161_v);
        Vec3d end = new Vec3d(projectile.field_70165_t + projectile.field_70159_w, projectile.field_70163_u + projectile.field_70181_x,
                projectile.field_70161_v + projectile.field_70179_y);
        RayTraceResult result = world.func_147447_a(start, end, false, true, false);
        if (includeEntities) {
            if (result != null) {
                end = result.field_72307_f;
            }
            Entity hitEntity = null;
            Vec3d hitVec = null;
            double best = 0.0D;
            AxisAlignedBB sweep = projectile.func_174813_aQ().func_72321_a(projectile.field_70159_w, projectile.field_70181_x, projectile.field_70179_y)
                    .func_186662_g(1.0D);
            for (Entity e : world.func_72839_b(projectile, sweep)) {
                if (!e.func_70067_L() || e.field_70145_X || !ignoreExcludedEntity && e == excludedEntity) {
                    continue;
                }
                RayTraceResult hit = e.func_174813_aQ().func_186662_g(0.3D).func_72327_a(start, end);
                if (hit != null) {
                    double d = start.func_72436_e(hit.field_72307_f);
                    if (hitEntity == null || d < best) {
                        hitEntity = e;
                        hitVec = hit.field_72307_f;
                        best = d;
                    }
                }
            }
            if (hitEntity != null) {
                // The entity result keeps the point where the path meets the grown box; the game's
                // builds it from the entity alone, so its hit vector is the entity's position.
                result = new RayTraceResult(hitEntity, hitVec);
            }
        }
        return result;
    }
}
