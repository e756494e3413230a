// Stand-in for NarutoMod's ProcedureAoeCommand, written from this project's calls: an area command over the
// entities whose boxes come between two radii of a point (exclude some, damage, effects, knock back).
package net.narutomod.procedure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

public class ProcedureAoeCommand {

    private final World world;
    private final Vec3d center;
    private final List<Entity> entities = new ArrayList<>();

    private ProcedureAoeCommand(World world, double x, double y, double z, double minRadius, double maxRadius) {
        this.world = world;
        this.center = new Vec3d(x, y, z);
        AxisAlignedBB box = new AxisAlignedBB(x - maxRadius, y - maxRadius, z - maxRadius, x + maxRadius, y + maxRadius, z + maxRadius);
        for (Entity e : world.func_72872_a(Entity.class, box)) {
            AxisAlignedBB b = e.func_174813_aQ();
            double dx = Math.max(0.0D, Math.max(b.field_72340_a - x, x - b.field_72336_d));
            double dy = Math.max(0.0D, Math.max(b.field_72338_b - y, y - b.field_72337_e));
            double dz = Math.max(0.0D, Math.max(b.field_72339_c - z, z - b.field_72334_f));
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (d >= minRadius && d <= maxRadius) {
                this.entities.add(e);
            }
        }
    }

    public static ProcedureAoeCommand set(Entity entity, double minRadius, double maxRadius) {
        ProcedureAoeCommand cmd = new ProcedureAoeCommand(entity.field_70170_p, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, minRadius, maxRadius);
        return cmd.exclude(entity);
    }

    public static ProcedureAoeCommand set(World world, double x, double y, double z, double minRadius, double maxRadius) {
        return new ProcedureAoeCommand(world, x, y, z, minRadius, maxRadius);
    }

    public ProcedureAoeCommand exclude(Entity entity) {
        this.entities.remove(entity);
        return this;
    }

    public ProcedureAoeCommand damageEntities(DamageSource source, float amount) {
        for (Entity e : this.entities) {
            if (e instanceof EntityLivingBase) {
                e.func_70097_a(source, amount);
            }
        }
        return this;
    }

    // Duration in seconds.
    public ProcedureAoeCommand effect(Potion potion, int seconds, int amplifier, boolean showParticles) {
        for (Entity e : this.entities) {
            if (e instanceof EntityLivingBase) {
                ((EntityLivingBase) e).func_70690_d(new PotionEffect(potion, seconds * 20, amplifier, false, showParticles));
            }
        }
        return this;
    }

    public ProcedureAoeCommand knockback(float strength) {
        for (Entity e : this.entities) {
            Vec3d dir = e.func_174791_d().func_178788_d(this.center);
            Vec3d push = (dir.func_72433_c() > 1.0E-4 ? dir.func_72432_b() : new Vec3d(0.0, 1.0, 0.0)).func_186678_a(strength);
            ProcedureUtils.setVelocity(e, push.field_72450_a, push.field_72448_b, push.field_72449_c);
        }
        return this;
    }

    public ProcedureAoeCommand noGravity(boolean noGravity) {
        for (Entity e : this.entities) {
            e.func_189654_d(noGravity);
        }
        return this;
    }
}
