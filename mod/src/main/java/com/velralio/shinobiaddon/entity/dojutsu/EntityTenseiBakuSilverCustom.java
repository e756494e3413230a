package com.velralio.shinobiaddon.entity.dojutsu;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;

import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/**
 * Silver Wheel ring summoned in front of the caster by TenseiBakuSilverJutsu. The ring grows for
 * GROW_TIME ticks, then bursts once, hurting and throwing back every living entity within a radius
 * that scales with the charged power, and fades out until it is removed at three grow times.
 * The ring is golden when the caster wears the golden Tenseigan.
 */
public class EntityTenseiBakuSilverCustom extends Entity {

    /**
     * Synced so the client renderer picks the golden ring texture without its own helmet check.
     */
    private static final DataParameter<Boolean> IS_GOLDEN =
            EntityDataManager.func_187226_a(EntityTenseiBakuSilverCustom.class, DataSerializers.field_187198_h);

    private static final int GROW_TIME = 20;
    /**
     * The renderer's alpha reaches zero at three grow times.
     */
    private static final int LIFETIME = GROW_TIME * 3;

    private EntityLivingBase shooter;
    private UUID shooterId;
    private float power;

    public EntityTenseiBakuSilverCustom(World world) {
        super(world);
        this.func_70105_a(1.0F, 1.0F);
        this.field_70178_ae = true;
    }

    public EntityTenseiBakuSilverCustom(World world, EntityLivingBase shooter, float power) {
        this(world);
        this.shooter = shooter;
        this.shooterId = shooter.func_110124_au();
        this.power = power;

        // Two blocks in front of the caster's eyes, facing the way they look.
        Vec3d look = shooter.func_70040_Z();
        this.func_70012_b(shooter.field_70165_t + look.field_72450_a * 2.0D,
                shooter.field_70163_u + shooter.func_70047_e() + look.field_72448_b * 2.0D - 0.5D,
                shooter.field_70161_v + look.field_72449_c * 2.0D, shooter.field_70177_z, 0.0F);

        if (shooter instanceof EntityPlayer) {
            ItemStack helmet = ((EntityPlayer) shooter).func_184582_a(EntityEquipmentSlot.HEAD);
            if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
                this.setGolden(ItemDynamicByakugan.isGoldenVariant(helmet));
            }
        }
    }

    @Override
    protected void func_70088_a() {
        this.field_70180_af.func_187214_a(IS_GOLDEN, false);
    }

    public boolean isGolden() {
        return this.field_70180_af.<Boolean>func_187225_a(IS_GOLDEN).booleanValue();
    }

    public void setGolden(boolean golden) {
        this.field_70180_af.func_187227_b(IS_GOLDEN, golden);
    }

    public int getGrowTime() {
        return GROW_TIME;
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (this.field_70170_p.field_72995_K) return;

        if (this.field_70173_aa == GROW_TIME) {
            this.burst();
        }
        if (this.field_70173_aa >= LIFETIME) {
            this.func_70106_y();
        }
    }

    private void burst() {
        // Power 5 reaches 3.5 blocks for 4 damage; the full 60 reaches 9 blocks for 48.
        double radius = 3.0D + this.power * 0.1D;
        float damage = this.power * 0.8F;
        double cx = this.field_70165_t;
        double cy = this.field_70163_u + 0.5D;
        double cz = this.field_70161_v;

        List<Entity> entities = this.field_70170_p.func_72839_b(this,
                new AxisAlignedBB(cx - radius, cy - radius, cz - radius, cx + radius, cy + radius, cz + radius));
        for (Entity entity : entities) {
            if (!(entity instanceof EntityLivingBase) || entity == this.shooter
                    || entity.func_110124_au().equals(this.shooterId)) continue;
            double dx = entity.field_70165_t - cx;
            double dy = entity.field_70163_u + entity.field_70131_O * 0.5D - cy;
            double dz = entity.field_70161_v - cz;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (dist > radius) continue;

            entity.func_70097_a(DamageSource.func_76354_b(this, this.shooter), damage);
            // Thrown straight out from the ring's centre, harder the closer it stood.
            if (dist > 0.0D) {
                double push = 1.5D * (1.0D - dist / radius) + 0.3D;
                entity.func_70024_g(dx / dist * push, 0.3D, dz / dist * push);
                entity.field_70133_I = true;
            }
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        this.power = compound.func_74760_g("Power");
        this.setGolden(compound.func_74767_n("IsGolden"));
        this.field_70173_aa = compound.func_74762_e("Age");
        if (compound.func_186855_b("Shooter")) {
            this.shooterId = compound.func_186857_a("Shooter");
        }
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74776_a("Power", this.power);
        compound.func_74757_a("IsGolden", this.isGolden());
        compound.func_74768_a("Age", this.field_70173_aa);
        if (this.shooterId != null) {
            compound.func_186854_a("Shooter", this.shooterId);
        }
    }
}
