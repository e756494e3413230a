// Stand-in for NarutoMod's EntitySusanooWinged, written from this project's calls: the winged Susanoo and
// its ranged attack.
package net.narutomod.entity;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/**
 * The ranged hit tests each entity's box, grown by 0.3, against the ray. It deals the
 * attack-damage attribute (10 by default) as mob damage from the Susanoo.
 */
public class EntitySusanooWinged {

    public static class EntityCustom extends EntitySusanooBase {
        public EntityCustom(World world) {
            super(world);
        }

        public EntityCustom(EntityLivingBase owner) {
            super(owner);
        }

        // Hits the first living entity (not the owner) within 64 blocks along the direction.
        public void attackEntityRanged(double x, double y, double z) {
            Vec3d start = this.func_174824_e(1.0f);
            Vec3d end = start.func_178787_e(new Vec3d(x, y, z).func_72432_b().func_186678_a(64.0));
            Entity nearest = null;
            double nearestDist = Double.MAX_VALUE;
            for (Entity e : this.field_70170_p.func_72839_b(this, this.func_174813_aQ().func_72321_a(end.field_72450_a - start.field_72450_a, end.field_72448_b - start.field_72448_b, end.field_72449_c - start.field_72449_c))) {
                RayTraceResult hit = e.func_174813_aQ().func_186662_g(0.3).func_72327_a(start, end);
                if (hit != null && e instanceof EntityLivingBase && e != this.getOwnerPlayer() && start.func_72438_d(hit.field_72307_f) < nearestDist) {
                    nearest = e;
                    nearestDist = start.func_72438_d(hit.field_72307_f);
                }
            }
            if (nearest != null) {
                nearest.func_70097_a(DamageSource.func_76358_a(this), (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e());
            }
        }
    }
}
