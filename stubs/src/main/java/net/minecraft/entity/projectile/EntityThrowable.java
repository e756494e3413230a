// Stand-in for Minecraft's EntityThrowable, written from this project's calls: flies by its
// motion with drag and gravity; what it hits (not its thrower in its first ticks) goes to onImpact
// unless Forge's projectile impact event is canceled.
package net.minecraft.entity.projectile;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.IProjectile;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class EntityThrowable extends Entity implements IProjectile {
    public int field_70191_b;
    protected EntityLivingBase field_70192_c;
    private UUID throwerId;
    public Entity field_184539_c;
    private int ignoreTime;
    private int ticksInAir;

    public EntityThrowable(World worldIn) {
        super(worldIn);
        this.func_70105_a(0.25F, 0.25F);
    }

    public EntityThrowable(World worldIn, double x, double y, double z) {
        this(worldIn);
        this.func_70107_b(x, y, z);
    }

    public EntityThrowable(World worldIn, EntityLivingBase throwerIn) {
        this(worldIn, throwerIn.field_70165_t, throwerIn.field_70163_u + throwerIn.func_70047_e() - 0.1D, throwerIn.field_70161_v);
        this.field_70192_c = throwerIn;
        this.throwerId = throwerIn.func_110124_au();
    }

    @Override
    protected void func_70088_a() {
    }

    @Override
    public void func_70186_c(double x, double y, double z, float velocity, float inaccuracy) {
        float f = MathHelper.func_76133_a(x * x + y * y + z * z);
        x = x / f + this.field_70146_Z.nextGaussian() * 0.0075D * inaccuracy;
        y = y / f + this.field_70146_Z.nextGaussian() * 0.0075D * inaccuracy;
        z = z / f + this.field_70146_Z.nextGaussian() * 0.0075D * inaccuracy;
        this.field_70159_w = x * velocity;
        this.field_70181_x = y * velocity;
        this.field_70179_y = z * velocity;
        float f1 = MathHelper.func_76133_a(x * x + z * z);
        this.field_70177_z = (float) (MathHelper.func_181159_b(x, z) * (180D / Math.PI));
        this.field_70125_A = (float) (MathHelper.func_181159_b(y, f1) * (180D / Math.PI));
        this.field_70126_B = this.field_70177_z;
        this.field_70127_C = this.field_70125_A;
    }

    /**
     * Sends a hit on a portal block to onImpact like any other hit, unlike Minecraft's, which
     * moves the projectile into the portal instead.
     */
    @Override
    public void func_70071_h_() {
        this.field_70142_S = this.field_70165_t;
        this.field_70137_T = this.field_70163_u;
        this.field_70136_U = this.field_70161_v;
        super.func_70071_h_();
        if (this.field_70191_b > 0) {
            --this.field_70191_b;
        }
        ++this.ticksInAir;
        Entity excluded = this.field_184539_c != null ? this.field_184539_c : this.field_70192_c;
        if (this.field_184539_c != null && this.ignoreTime++ > 2) {
            this.field_184539_c = null;
        }
        RayTraceResult result = ProjectileHelper.func_188802_a(this, true, this.ticksInAir >= 5 && this.field_184539_c == null, excluded);
        if (result != null && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent.Throwable(this, result))) {
            this.func_70184_a(result);
        }
        this.field_70165_t += this.field_70159_w;
        this.field_70163_u += this.field_70181_x;
        this.field_70161_v += this.field_70179_y;
        float horizontal = MathHelper.func_76133_a(this.field_70159_w * this.field_70159_w + this.field_70179_y * this.field_70179_y);
        this.field_70177_z = (float) (MathHelper.func_181159_b(this.field_70159_w, this.field_70179_y) * (180D / Math.PI));
        this.field_70125_A = (float) (MathHelper.func_181159_b(this.field_70181_x, horizontal) * (180D / Math.PI));
        float drag = this.func_70090_H() ? 0.8F : 0.99F;
        this.field_70159_w *= drag;
        this.field_70181_x *= drag;
        this.field_70179_y *= drag;
        if (!this.func_189652_ae()) {
            this.field_70181_x -= this.func_70185_h();
        }
        this.func_70107_b(this.field_70165_t, this.field_70163_u, this.field_70161_v);
    }

    protected float func_70185_h() {
        return 0.03F;
    }

    protected abstract void func_70184_a(RayTraceResult result);

    /**
     * Finds a missing thrower by scanning loaded entities for its UUID, unlike Minecraft's, which
     * looks up a player by the saved name first.
     */
    @Nullable
    public EntityLivingBase func_85052_h() {
        if (this.field_70192_c == null && this.throwerId != null && this.field_70170_p != null) {
            for (Entity e : this.field_70170_p.field_72996_f) {
                if (e instanceof EntityLivingBase && this.throwerId.equals(e.func_110124_au())) {
                    this.field_70192_c = (EntityLivingBase) e;
                }
            }
        }
        return this.field_70192_c;
    }

    /**
     * Saves only shake and the thrower's UUID under Thrower, unlike Minecraft's, which also saves
     * its tile position and ground state and stores the thrower under ownerName as a name.
     */
    @Override
    public void func_70014_b(NBTTagCompound compound) {
        compound.func_74774_a("shake", (byte) this.field_70191_b);
        if (this.throwerId != null) {
            compound.func_186854_a("Thrower", this.throwerId);
        }
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        this.field_70191_b = compound.func_74771_c("shake") & 255;
        if (compound.func_186855_b("Thrower")) {
            this.throwerId = compound.func_186857_a("Thrower");
            this.field_70192_c = null;
        }
    }
}
