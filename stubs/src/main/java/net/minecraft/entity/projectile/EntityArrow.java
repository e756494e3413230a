// Stand-in for Minecraft's EntityArrow, written from this project's calls: flies with gravity,
// hurts the entity it hits by its speed times its damage (arrow damage from its shooter, Forge's
// projectile impact event first) and stops in the first solid block.
package net.minecraft.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.IProjectile;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

/**
 * Unlike the game's arrow, this stub gives no pickup when a player touches it, so the pickup
 * status and the arrow-stack method are never acted on here. A stuck arrow also stays stuck even
 * when its block is gone.
 */
public abstract class EntityArrow extends Entity implements IProjectile {
    private static final DataParameter<Byte> CRITICAL = EntityDataManager.func_187226_a(EntityArrow.class, DataSerializers.field_187191_a);
    public EntityArrow.PickupStatus field_70251_a = EntityArrow.PickupStatus.DISALLOWED;
    public int field_70249_b;
    public Entity field_70250_c;
    protected boolean field_70254_i;
    protected int field_184552_b;
    private int ticksInAir;
    private double damage = 2.0D;
    private int knockbackStrength;

    public EntityArrow(World worldIn) {
        super(worldIn);
        this.func_70105_a(0.5F, 0.5F);
    }

    public EntityArrow(World worldIn, double x, double y, double z) {
        this(worldIn);
        this.func_70107_b(x, y, z);
    }

    public EntityArrow(World worldIn, EntityLivingBase shooter) {
        this(worldIn, shooter.field_70165_t, shooter.field_70163_u + shooter.func_70047_e() - 0.1D, shooter.field_70161_v);
        this.field_70250_c = shooter;
        if (shooter instanceof EntityPlayer) {
            this.field_70251_a = EntityArrow.PickupStatus.ALLOWED;
        }
    }

    @Override
    protected void func_70088_a() {
        this.field_70180_af.func_187214_a(CRITICAL, (byte) 0);
    }

    /**
     * The pitch offset is ignored here; the game adds it to the pitch for the vertical part of the
     * aim.
     */
    public void func_184547_a(Entity shooter, float pitch, float yaw, float pitchOffset, float velocity, float inaccuracy) {
        float x = -MathHelper.func_76126_a(yaw * 0.017453292F) * MathHelper.func_76134_b(pitch * 0.017453292F);
        float y = -MathHelper.func_76126_a(pitch * 0.017453292F);
        float z = MathHelper.func_76134_b(yaw * 0.017453292F) * MathHelper.func_76134_b(pitch * 0.017453292F);
        this.func_70186_c(x, y, z, velocity, inaccuracy);
        this.field_70159_w += shooter.field_70159_w;
        this.field_70179_y += shooter.field_70179_y;
        if (!shooter.field_70122_E) {
            this.field_70181_x += shooter.field_70181_x;
        }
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

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (this.field_70249_b > 0) {
            --this.field_70249_b;
        }
        if (this.field_70254_i) {
            if (!this.field_70170_p.field_72995_K && ++this.field_184552_b >= 1200) {
                this.func_70106_y();
            }
            return;
        }
        ++this.ticksInAir;
        RayTraceResult result = ProjectileHelper.func_188802_a(this, true, this.ticksInAir >= 5, this.field_70250_c);
        if (result != null && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent.Arrow(this, result))) {
            this.func_184549_a(result);
        }
        if (this.field_70254_i || this.field_70128_L) {
            return;
        }
        this.field_70165_t += this.field_70159_w;
        this.field_70163_u += this.field_70181_x;
        this.field_70161_v += this.field_70179_y;
        float horizontal = MathHelper.func_76133_a(this.field_70159_w * this.field_70159_w + this.field_70179_y * this.field_70179_y);
        this.field_70177_z = (float) (MathHelper.func_181159_b(this.field_70159_w, this.field_70179_y) * (180D / Math.PI));
        this.field_70125_A = (float) (MathHelper.func_181159_b(this.field_70181_x, horizontal) * (180D / Math.PI));
        float drag = this.func_70090_H() ? 0.6F : 0.99F;
        this.field_70159_w *= drag;
        this.field_70181_x *= drag;
        this.field_70179_y *= drag;
        if (!this.func_189652_ae()) {
            this.field_70181_x -= 0.05D;
        }
        this.func_70107_b(this.field_70165_t, this.field_70163_u, this.field_70161_v);
    }

    protected void func_184549_a(RayTraceResult raytraceResultIn) {
        Entity entity = raytraceResultIn.field_72308_g;
        if (entity != null) {
            float speed = MathHelper.func_76133_a(this.field_70159_w * this.field_70159_w + this.field_70181_x * this.field_70181_x
                    + this.field_70179_y * this.field_70179_y);
            int amount = MathHelper.func_76143_f(speed * this.damage);
            if (this.func_70241_g()) {
                amount += this.field_70146_Z.nextInt(amount / 2 + 2);
            }
            DamageSource source = DamageSource.func_76353_a(this, this.field_70250_c == null ? this : this.field_70250_c);
            // Sets the target on fire even if it is an enderman, which the game skips.
            if (this.func_70027_ad()) {
                entity.func_70015_d(5);
            }
            if (entity.func_70097_a(source, amount)) {
                if (entity instanceof EntityLivingBase) {
                    EntityLivingBase living = (EntityLivingBase) entity;
                    if (this.knockbackStrength > 0 && horizontalSpeed() > 0.0F) {
                        living.func_70024_g(this.field_70159_w * this.knockbackStrength * 0.6D / horizontalSpeed(), 0.1D,
                                this.field_70179_y * this.knockbackStrength * 0.6D / horizontalSpeed());
                    }
                    this.func_184548_a(living);
                }
                this.func_70106_y();
            } else {
                // Unlike the game, this bounce keeps the air-tick count and never drops or removes
                // an arrow that has slowed down.
                this.field_70159_w *= -0.1D;
                this.field_70181_x *= -0.1D;
                this.field_70179_y *= -0.1D;
                this.field_70177_z += 180.0F;
                this.field_70126_B += 180.0F;
            }
        } else {
            // The game stops the arrow just short of the hit point, plays a hit sound and tells
            // the block of the collision; here the arrow sits at the hit point with no motion.
            this.field_70159_w = 0.0D;
            this.field_70181_x = 0.0D;
            this.field_70179_y = 0.0D;
            this.func_70107_b(raytraceResultIn.field_72307_f.field_72450_a, raytraceResultIn.field_72307_f.field_72448_b,
                    raytraceResultIn.field_72307_f.field_72449_c);
            this.field_70254_i = true;
            this.field_70249_b = 7;
            this.func_70243_d(false);
        }
    }

    private float horizontalSpeed() {
        return MathHelper.func_76133_a(this.field_70159_w * this.field_70159_w + this.field_70179_y * this.field_70179_y);
    }

    protected void func_184548_a(EntityLivingBase living) {
    }

    protected abstract ItemStack func_184550_j();

    public void func_70239_b(double damageIn) {
        this.damage = damageIn;
    }

    public double func_70242_d() {
        return this.damage;
    }

    public void func_70240_a(int knockbackStrengthIn) {
        this.knockbackStrength = knockbackStrengthIn;
    }

    public void func_70243_d(boolean critical) {
        byte b = this.field_70180_af.func_187225_a(CRITICAL);
        this.field_70180_af.func_187227_b(CRITICAL, (byte) (critical ? b | 1 : b & -2));
    }

    public boolean func_70241_g() {
        return (this.field_70180_af.func_187225_a(CRITICAL) & 1) != 0;
    }

    @Override
    public boolean func_70075_an() {
        return false;
    }

    @Override
    public void func_70014_b(NBTTagCompound compound) {
        // Saves no shake, ground time or block, all of which the game also writes.
        compound.func_74757_a("inGround", this.field_70254_i);
        compound.func_74774_a("pickup", (byte) this.field_70251_a.ordinal());
        compound.func_74780_a("damage", this.damage);
        compound.func_74757_a("crit", this.func_70241_g());
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        this.field_70254_i = compound.func_74767_n("inGround");
        if (compound.func_150297_b("damage", 99)) {
            this.damage = compound.func_74769_h("damage");
        }
        this.field_70251_a = EntityArrow.PickupStatus.func_188795_a(compound.func_74771_c("pickup"));
        this.func_70243_d(compound.func_74767_n("crit"));
    }

    public enum PickupStatus {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY;

        public static EntityArrow.PickupStatus func_188795_a(int ordinal) {
            if (ordinal < 0 || ordinal > values().length) {
                ordinal = 0;
            }
            return values()[ordinal];
        }
    }
}
