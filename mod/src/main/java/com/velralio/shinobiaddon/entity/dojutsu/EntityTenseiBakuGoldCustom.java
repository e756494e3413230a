/*
 * The server runs the beam, and the client only reads the synced length and the position sent to
 * it. Each server tick re-anchors the beam to a living shooter, hurts entities every
 * DAMAGE_INTERVAL ticks after growth, and removes the beam after GROW_TIME plus DURATION. A hit
 * check first lists entities in a box around the beam, then tests each entity's centre against the
 * segment. After a reload only the shooter's UUID, power, length and age come back, so the beam
 * stops following anyone but still skips the caster.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;

/**
 * Golden Wheel beam fired from the caster's eyes by TenseiBakuGoldJutsu. It stays anchored at the
 * caster's eyes and follows their aim, grows to full length over GROW_TIME ticks, then burns every
 * living entity on its line each DAMAGE_INTERVAL ticks for DURATION ticks. Length and damage scale
 * with the charged power.
 */
public class EntityTenseiBakuGoldCustom extends Entity {

    /**
     * Synced so the client renderer draws the beam at the length the server chose.
     */
    private static final DataParameter<Float> BEAM_LENGTH =
            EntityDataManager.func_187226_a(EntityTenseiBakuGoldCustom.class, DataSerializers.field_187193_c);

    private static final int GROW_TIME = 20;
    private static final int DURATION = 40;
    private static final int DAMAGE_INTERVAL = 10;
    private static final double BEAM_RADIUS = 1.5D;

    /**
     * Set only by the spawning constructor and null after a reload, which is why the tick checks
     * it before following.
     */
    private EntityLivingBase shooter;
    private UUID shooterId;
    private float power;

    public EntityTenseiBakuGoldCustom(World world) {
        super(world);
        this.func_70105_a(0.5F, 0.5F);
        this.field_70178_ae = true;
    }

    public EntityTenseiBakuGoldCustom(World world, EntityLivingBase shooter, float power) {
        this(world);
        this.shooter = shooter;
        this.shooterId = shooter.func_110124_au();
        this.power = power;
        // Power 10 gives a 24-block beam, the full 100 a 60-block one.
        this.setBeamLength(20.0F + power * 0.4F);
        // Places the beam at the caster's eyes with their aim; copying that rotation into the
        // previous values keeps the first frame from turning in from zero.
        this.followShooter();
        this.field_70126_B = this.field_70177_z;
        this.field_70127_C = this.field_70125_A;
    }

    @Override
    protected void func_70088_a() {
        // 20 is the length at power 0 and holds until the spawning constructor sets the real one.
        this.field_70180_af.func_187214_a(BEAM_LENGTH, 20.0F);
    }

    public double getBeamLength() {
        return this.field_70180_af.<Float>func_187225_a(BEAM_LENGTH).floatValue();
    }

    private void setBeamLength(float length) {
        this.field_70180_af.func_187227_b(BEAM_LENGTH, length);
    }

    public int getGrowTime() {
        return GROW_TIME;
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (this.field_70170_p.field_72995_K) return;

        // If the shooter dies, the beam freezes at its last eye position and aim until it expires.
        if (this.shooter != null && this.shooter.func_70089_S()) {
            this.followShooter();
        }

        // The beam hurts only once fully grown, at ticks 30, 40, 50 and 60.
        int active = this.field_70173_aa - GROW_TIME;
        if (active > 0 && active % DAMAGE_INTERVAL == 0) {
            this.damageAlongBeam();
        }

        // This first passes on tick 61, one tick after the last hit.
        if (this.field_70173_aa > GROW_TIME + DURATION) {
            this.func_70106_y();
        }
    }

    private void followShooter() {
        this.func_70012_b(this.shooter.field_70165_t, this.shooter.field_70163_u + this.shooter.func_70047_e(),
                this.shooter.field_70161_v, this.shooter.field_70177_z, this.shooter.field_70125_A);
    }

    private void damageAlongBeam() {
        // Unit vector of the beam from its yaw and pitch.
        float yaw = this.field_70177_z * 0.017453292F;
        float pitch = this.field_70125_A * 0.017453292F;
        // Yaw 0 and pitch 0 give (0, 0, 1), pointing along +Z; pitch 90 gives (0, -1, 0), straight
        // down.
        double dx = -MathHelper.func_76126_a(yaw) * MathHelper.func_76134_b(pitch);
        double dy = -MathHelper.func_76126_a(pitch);
        double dz = MathHelper.func_76134_b(yaw) * MathHelper.func_76134_b(pitch);
        double length = this.getBeamLength();

        double ex = this.field_70165_t + dx * length;
        double ey = this.field_70163_u + dy * length;
        double ez = this.field_70161_v + dz * length;
        // A coarse box from eyes to tip padded by BEAM_RADIUS; for yaw 0, pitch 0 and length 24 it
        // spans z from -1.5 to 25.5 around the eyes.
        AxisAlignedBB box = new AxisAlignedBB(
                Math.min(this.field_70165_t, ex) - BEAM_RADIUS, Math.min(this.field_70163_u, ey) - BEAM_RADIUS,
                Math.min(this.field_70161_v, ez) - BEAM_RADIUS, Math.max(this.field_70165_t, ex) + BEAM_RADIUS,
                Math.max(this.field_70163_u, ey) + BEAM_RADIUS, Math.max(this.field_70161_v, ez) + BEAM_RADIUS);

        // Power 10 burns for 3 per hit, the full 100 for 30.
        float damage = this.power * 0.3F;
        List<Entity> entities = this.field_70170_p.func_72839_b(this, box);
        for (Entity entity : entities) {
            // Both checks are needed, since after a reload the reference is null and only the UUID
            // still matches the caster.
            if (!(entity instanceof EntityLivingBase) || entity == this.shooter
                    || entity.func_110124_au().equals(this.shooterId)) continue;

            // Distance from the entity's centre to the beam segment.
            double px = entity.field_70165_t - this.field_70165_t;
            double py = entity.field_70163_u + entity.field_70131_O * 0.5D - this.field_70163_u;
            double pz = entity.field_70161_v - this.field_70161_v;
            // Clamping the projection to 0..length makes points behind the eyes or past the tip
            // measure to the nearest end, so the hit zone is a capsule.
            double along = Math.max(0.0D, Math.min(length, px * dx + py * dy + pz * dz));
            double ox = px - dx * along;
            double oy = py - dy * along;
            double oz = pz - dz * along;
            // A player 0.6 wide is reached within 1.8 blocks of the beam's axis.
            double reach = BEAM_RADIUS + entity.field_70130_N * 0.5D;
            if (ox * ox + oy * oy + oz * oz <= reach * reach) {
                entity.func_70097_a(DamageSource.func_76354_b(this, this.shooter), damage);
            }
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        // Missing keys read as 0, which gives a zero-length, harmless beam; restoring the age
        // keeps the grow, hit and removal ticks in step.
        this.power = compound.func_74760_g("Power");
        this.setBeamLength(compound.func_74760_g("BeamLength"));
        this.field_70173_aa = compound.func_74762_e("Age");
        if (compound.func_186855_b("Shooter")) {
            this.shooterId = compound.func_186857_a("Shooter");
        }
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74776_a("Power", this.power);
        compound.func_74776_a("BeamLength", (float) this.getBeamLength());
        compound.func_74768_a("Age", this.field_70173_aa);
        if (this.shooterId != null) {
            compound.func_186854_a("Shooter", this.shooterId);
        }
    }
}
