/*
 * A beam entity that sits at its shooter's eye position, copies the shooter's yaw and pitch, grows
 * to full length over growTime ticks, then stays durationTicks more. On the server, a damage pass
 * every damageInterval ticks samples points along the shooter's look vector and hits nearby living
 * entities with a fixed share of the total damage plus knockback. On the client, the same length
 * drives a ring of particles. The shooter travels as a UUID through spawn data and NBT, and is
 * looked up again whenever the reference is null.
 */
package com.velralio.shinobiaddon.entity.dark;

import com.velralio.shinobiaddon.config.DarkReleaseConfig;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.registry.IEntityAdditionalSpawnData;

public class EntityJudgmentBeam extends Entity implements IEntityAdditionalSpawnData {
    private EntityLivingBase shooter;
    private UUID shooterUUID;
    private float damage;
    private int ticksAlive;
    private int growTime;
    private float beamLength = 1.0F;
    private float maxBeamLength;

    public float field_70126_B;
    public float field_70127_C;

    public float field_70177_z;
    public float field_70125_A;

    private int damageTickCounter = 0;
    private int durationTicks;
    private double beamWidth;
    /**
     * Clamped to at least 1 so the pass counter can fire and the tickDamage divisor is never zero.
     */
    private int damageInterval;
    private float tickDamage;

    private DamageSource judgmentDamageSource;
    /**
     * Maps each target's UUID to the ticksAlive value of its last hit.
     */
    private final Map<UUID, Integer> hitCooldowns = new HashMap<>();

    public EntityJudgmentBeam(World world) {
        super(world);
        // Size, timing and width are read from DarkReleaseConfig when the beam is constructed, and
        // kept from then on.
        this.func_70105_a(DarkReleaseConfig.judgmentEntitySize, DarkReleaseConfig.judgmentEntitySize);
        this.growTime = DarkReleaseConfig.judgmentGrowTimeTicks;
        this.maxBeamLength = DarkReleaseConfig.judgmentMaxBeamLength;
        this.durationTicks = DarkReleaseConfig.judgmentDurationTicks;
        this.beamWidth = DarkReleaseConfig.judgmentBeamWidth;
        this.damageInterval = Math.max(1, DarkReleaseConfig.judgmentDamageIntervalTicks);
        this.buildDamageSource();
    }

    public EntityJudgmentBeam(World world, EntityLivingBase shooter, float damage) {
        this(world);
        this.shooter = shooter;
        this.shooterUUID = (shooter != null) ? shooter.func_110124_au() : null;
        this.damage = damage;
        // Total damage is split across the damage passes in growTime plus durationTicks. For
        // example, 120 ticks at an interval of 10 gives 12 passes, so 24 damage lands as 2 per hit.
        // A lifetime shorter than the interval puts the full damage in each hit.
        this.tickDamage = damage / Math.max(1f, (float) (this.durationTicks + this.growTime) / this.damageInterval);
        if (shooter != null) {
            this.func_70107_b(shooter.field_70165_t, shooter.field_70163_u + (double)shooter.func_70047_e(), shooter.field_70161_v);
        }
    }

    private void buildDamageSource() {
        this.judgmentDamageSource = new DamageSource("dark_judgment");
        if (DarkReleaseConfig.judgmentIsMagicDamage) this.judgmentDamageSource.func_82726_p();
        if (DarkReleaseConfig.judgmentBypassesArmor) this.judgmentDamageSource.func_76348_h();
        if (DarkReleaseConfig.judgmentIsAbsoluteDamage) this.judgmentDamageSource.func_151518_m();
    }

    @Override
    public void writeSpawnData(ByteBuf buffer) {
        // The shooter UUID goes out as two longs, then the damage, and readSpawnData must read
        // them in that order. A null shooter is written as two zero longs.
        buffer.writeLong(this.shooterUUID != null ? this.shooterUUID.getMostSignificantBits() : 0L);
        buffer.writeLong(this.shooterUUID != null ? this.shooterUUID.getLeastSignificantBits() : 0L);
        buffer.writeFloat(this.damage);
    }

    @Override
    public void readSpawnData(ByteBuf data) {
        long msb = data.readLong();
        long lsb = data.readLong();
        if (msb != 0 || lsb != 0) this.shooterUUID = new UUID(msb, lsb);
        this.damage = data.readFloat();
        // tickDamage is recomputed here because the receiving side never ran the shooter
        // constructor.
        this.tickDamage = this.damage / Math.max(1f, (float) (this.durationTicks + this.growTime) / this.damageInterval);
    }

    public void setShooter(EntityLivingBase shooter) {
        this.shooter = shooter;
        this.shooterUUID = (shooter != null) ? shooter.func_110124_au() : null;
    }

    public int getGrowTime() {
        return this.growTime;
    }

    public EntityLivingBase getShooter() {
        return this.shooter;
    }

    public void setDamage(float damage) {
        this.damage = damage;
        this.tickDamage = damage / Math.max(1f, (float) (this.durationTicks + this.growTime) / this.damageInterval);
    }

    public float getBeamLength() {
        return this.beamLength;
    }

    @Override
    protected void func_70088_a() { }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        this.ticksAlive++;

        this.field_70126_B = this.field_70177_z;
        this.field_70127_C = this.field_70125_A;

        // Resolve the shooter from its UUID when the entity reference is missing.
        if (this.shooter == null && this.shooterUUID != null) {
            // Runs every tick, on both sides, until an entity whose UUID matches is found; the
            // first match is used.
            List<EntityLivingBase> hits = this.field_70170_p.func_175644_a(EntityLivingBase.class,
                    e -> this.shooterUUID.equals(e.func_110124_au()));
            if (!hits.isEmpty()) this.shooter = hits.get(0);
        }

        if (this.shooter != null) {
            this.func_70107_b(this.shooter.field_70165_t, this.shooter.field_70163_u + (double)this.shooter.func_70047_e(), this.shooter.field_70161_v);
            this.field_70177_z = this.shooter.field_70177_z;
            this.field_70125_A = this.shooter.field_70125_A;
        }

        // ticksAlive was incremented above, so length grows linearly: with growTime 20 and
        // maxBeamLength 30, tick 5 gives 7.5 and tick 20 onward gives 30. A growTime of 0 makes
        // the ratio infinite, which min caps to full length at once.
        this.beamLength = this.maxBeamLength * Math.min(1.0F, (float) this.ticksAlive / this.growTime);

        this.spawnBeamParticles();

        // The counter resets after each pass, so passes land every damageInterval ticks: at
        // interval 10, that is ticks 10, 20, 30.
        if (!this.field_70170_p.field_72995_K && this.shooter != null) {
            this.damageTickCounter++;
            if (this.damageTickCounter >= this.damageInterval) {
                this.dealDamage();
                this.damageTickCounter = 0;
            }
        }

        // With growTime 20 and durationTicks 100, the last tick the beam is kept is 120.
        if (!this.field_70170_p.field_72995_K && this.ticksAlive > this.durationTicks + this.growTime) {
            this.func_70106_y();
        }
    }

    private void dealDamage() {
        Vec3d start = new Vec3d(this.field_70165_t, this.field_70163_u, this.field_70161_v);
        Vec3d dir = (this.shooter != null) ? this.shooter.func_70040_Z() : new Vec3d(0, 0, 1);
        Vec3d end = start.func_178787_e(dir.func_186678_a(this.beamLength));

        // The line is sampled at steps + 1 evenly spaced points, where steps = floor(length) + 1.
        // A 7.5-block beam gives steps 8, so nine points about 0.94 blocks apart, each checked
        // with a cube reaching beamWidth in every direction.
        int steps = (int)this.beamLength + 1;
        // This check runs only inside a pass, so the sound plays when a pass falls on a multiple
        // of 10 ticks: every pass at interval 10, but only every 30 ticks at interval 3.
        if (this.ticksAlive % 10 == 0) {
            this.field_70170_p.func_184148_a(null,
                    this.field_70165_t, this.field_70163_u, this.field_70161_v,
                    SoundEvents.field_187853_gC, SoundCategory.HOSTILE,
                    0.3F, 0.5F + this.field_70170_p.field_73012_v.nextFloat() * 0.3F);
        }

        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3d pos = start.func_178787_e(end.func_178788_d(start).func_186678_a(t));

            AxisAlignedBB aabb = new AxisAlignedBB(
                    pos.field_72450_a - beamWidth, pos.field_72448_b - beamWidth, pos.field_72449_c - beamWidth,
                    pos.field_72450_a + beamWidth, pos.field_72448_b + beamWidth, pos.field_72449_c + beamWidth);

            List<Entity> entities = this.field_70170_p.func_72839_b(this, aabb);
            for (Entity target : entities) {
                if (target instanceof EntityLivingBase && target != this.shooter) {
                    UUID uid = target.func_110124_au();
                    Integer lastHit = this.hitCooldowns.get(uid);

                    // Skip entities within their per-target iframe window.
                    if (lastHit != null && this.ticksAlive - lastHit < this.damageInterval) continue;

                    // Recording the hit before dealing damage means an entity overlapping several
                    // sample cubes is hit once per pass, since its difference is then 0.
                    this.hitCooldowns.put(uid, this.ticksAlive);
                    target.func_70097_a(this.judgmentDamageSource, this.tickDamage);

                    // Knockback away from the beam origin.
                    Vec3d knockDir = new Vec3d(
                            target.field_70165_t - this.field_70165_t,
                            target.field_70163_u - this.field_70163_u,
                            target.field_70161_v - this.field_70161_v
                    ).func_72432_b();

                    // Vertical push is a tenth of the direction's vertical part plus a fixed lift
                    // from config. The WorldServer cast below relies on dealDamage being reached
                    // only from the server branch.
                    target.func_70024_g(
                            knockDir.field_72450_a * DarkReleaseConfig.judgmentKnockbackHorizontal,
                            knockDir.field_72448_b * 0.1 + DarkReleaseConfig.judgmentKnockbackVertical,
                            knockDir.field_72449_c * DarkReleaseConfig.judgmentKnockbackHorizontal
                    );

                    ((WorldServer)this.field_70170_p).func_175739_a(
                            EnumParticleTypes.SMOKE_LARGE,
                            target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.5, target.field_70161_v,
                            4, target.field_70130_N * 0.5, target.field_70131_O * 0.25, target.field_70130_N * 0.5, 0.05D);
                }
            }
        }

        // Prevent the cooldown map from growing unbounded during long beam durations.
        if (this.ticksAlive % 40 == 0) {
            // Dropping entries cannot allow an early hit: passes are damageInterval ticks apart,
            // so any stored hit is already that old by the next pass.
            this.hitCooldowns.entrySet().removeIf(entry -> this.ticksAlive - entry.getValue() > 40);
        }
    }

    private void spawnBeamParticles() {
        // Needs a resolved shooter for the look vector, and uses field_70173_aa rather than
        // ticksAlive for timing.
        if (!this.field_70170_p.field_72995_K) return;
        if (this.shooter == null) return;

        // Spawn particles only every other tick.
        if (this.field_70173_aa % 2 != 0) return;

        Vec3d start = new Vec3d(this.field_70165_t, this.field_70163_u, this.field_70161_v);
        Vec3d look = this.shooter.func_70040_Z();

        // Points sit every 4 blocks along the look vector, each offset on a 0.4-radius circle. The
        // angle advances 25 degrees per tick and 45 degrees per point, and every second point also
        // gets a witch-spell particle 0.2 higher.
        for (int i = 0; i < (int)this.beamLength; i += 4) {
            Vec3d pos = start.func_178787_e(look.func_186678_a(i));

            double angle = (this.field_70173_aa * 25 + i * 45) * Math.PI / 180.0D;
            double ox = Math.cos(angle) * 0.4D;
            double oz = Math.sin(angle) * 0.4D;

            this.field_70170_p.func_175688_a(EnumParticleTypes.SMOKE_NORMAL,
                    pos.field_72450_a + ox, pos.field_72448_b, pos.field_72449_c + oz,
                    0.0D, 0.01D, 0.0D);

            if (i % 8 == 0) {
                this.field_70170_p.func_175688_a(EnumParticleTypes.SPELL_WITCH,
                        pos.field_72450_a, pos.field_72448_b + 0.2D, pos.field_72449_c,
                        0.0D, 0.0D, 0.0D);
            }
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        // Only damage, ticksAlive and the shooter UUID are stored. tickDamage is rebuilt from
        // current config values, so a config change alters a reloaded beam's split.
        this.damage = compound.func_74760_g("Damage");
        this.tickDamage = this.damage / Math.max(1f, (float) (this.durationTicks + this.growTime) / this.damageInterval);
        this.ticksAlive = compound.func_74762_e("TicksAlive");
        if (compound.func_186855_b("ShooterUUID")) {
            this.shooterUUID = compound.func_186857_a("ShooterUUID");
        }
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74776_a("Damage", this.damage);
        compound.func_74768_a("TicksAlive", this.ticksAlive);
        if (this.shooterUUID != null) {
            compound.func_186854_a("ShooterUUID", this.shooterUUID);
        }
    }
}
