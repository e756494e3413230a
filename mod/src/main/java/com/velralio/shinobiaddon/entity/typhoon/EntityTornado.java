/*
 * Moves a large no-clip tornado for a limited lifetime and, on the server, passes its position and
 * a tier-scaled power to TornadoEffectsHelper every tick. Power is compared against configured
 * tier thresholds, and the tier sets the damage multiplier, friction, speed bonus, vertical drift
 * and how often movement is replanned. Target search and replanning run only on the server, each
 * on its own age counter, while friction and the move itself run on both sides every tick. The
 * tornado either wanders or chases the nearest living non-caster, orbiting it once within three
 * blocks. Only age, duration, power and caster UUID survive saving.
 */
package com.velralio.shinobiaddon.entity.typhoon;

import com.velralio.shinobiaddon.config.TyphoonReleaseConfig;

import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.MoverType;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public class EntityTornado extends Entity {
    private int age = 0;
    private int duration = 400;
    private float power = 5.0F;
    private EntityLivingBase caster;
    private UUID casterUUID = null;  // Track caster UUID for persistence across saves

    // "AI" state
    private int nextMoveUpdate = 0;
    /**
     * NaN marks that no heading has been chosen yet; applyWander picks a random one on first use.
     */
    private double wanderAngle = Double.NaN;
    private EntityLivingBase currentTarget = null;
    private int nextTargetSearch = 0;

    public EntityTornado(World worldIn) {
        super(worldIn);
        // Entity bounding box (width/height)
        this.func_70105_a(6.0F, 6.0F);
        // Immune to fire
        this.field_70178_ae = true;
        // No-clip: pass through blocks
        this.field_70145_X = true;
    }

    public EntityTornado(World worldIn, double x, double y, double z, float power, int duration, EntityLivingBase caster) {
        this(worldIn);
        this.func_70107_b(x, y, z);
        // Clamp requested power then scale duration by incoming power
        this.power = Math.min(power, TyphoonReleaseConfig.tornado_maxPower);
        // Adds five ticks per unit of the unclamped power, truncated: duration 200 with power 3.7
        // gives 218, even when the stored power was capped lower.
        this.duration = duration + (int)(power * 5);
        this.caster = caster;
        if (caster != null) {
            this.casterUUID = caster.func_110124_au();
        }
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74768_a("Age", this.age);
        compound.func_74768_a("Duration", this.duration);
        compound.func_74776_a("Power", this.power);
        if (this.casterUUID != null) {
            compound.func_186854_a("CasterUUID", this.casterUUID);
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        this.age = compound.func_74762_e("Age");
        this.duration = compound.func_74762_e("Duration");
        this.power = compound.func_74760_g("Power");
        if (compound.func_186855_b("CasterUUID")) {
            this.casterUUID = compound.func_186857_a("CasterUUID");
        }
    }

    @Override
    protected void func_70088_a() {}

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        this.age++;

        // Age is incremented first, so the tornado acts on ages 1 through duration, exactly
        // duration ticks.
        if (this.age > this.duration) {
            this.func_70106_y();
            return;
        }

        // Restore caster reference if we don't have it but have the UUID (e.g. after loading)
        if (this.caster == null && this.casterUUID != null && !this.field_70170_p.field_72995_K) {
            // Searches only 100 blocks around the bounding box; a caster farther away stays
            // unresolved and the scan runs again next tick.
            for (EntityLivingBase entity : this.field_70170_p.func_72872_a(EntityLivingBase.class, func_174813_aQ().func_186662_g(100.0))) {
                if (this.casterUUID.equals(entity.func_110124_au())) {
                    this.caster = entity;
                    break;
                }
            }
        }

        // Periodically search: nearest living entity within modest range.
        if (!this.field_70170_p.field_72995_K && this.age >= this.nextTargetSearch) {
            // The first search happens at age 1 because nextTargetSearch starts at 0; on clients
            // currentTarget is never set.
            this.currentTarget = this.findNearestTarget();
            this.nextTargetSearch = this.age + 20; // 1 second
        }

        // Movement AI throttled (server only)
        if (!this.field_70170_p.field_72995_K && this.age > this.nextMoveUpdate) {
            // Replans once age passes the randomized due age; between replans the velocity only
            // decays.
            this.updateTornadoMovement();
            this.nextMoveUpdate = this.age + this.getMovementUpdateInterval();
        }

        // Apply current velocity with friction scaled by power
        this.field_70159_w *= this.getFrictionFactor();
        this.field_70179_y *= this.getFrictionFactor();
        this.func_70091_d(MoverType.SELF, this.field_70159_w, this.field_70181_x, this.field_70179_y);

        if (!this.field_70170_p.field_72995_K) {
            // Apply damage/effects using power tier multiplier
            float effectivePower = getEffectivePowerForDamage();
            TornadoEffectsHelper.spawnTornadoVisuals(this.field_70170_p, this.field_70165_t, this.field_70163_u, this.field_70161_v, effectivePower, this.age);
            TornadoEffectsHelper.handleTornadoEffects(this.field_70170_p, this.field_70165_t, this.field_70163_u, this.field_70161_v, effectivePower, this.caster, this.age);
        }
    }

    /**
     * Tiers are tested from the highest down, so the first threshold met wins, and below tier 1
     * the raw power is returned. The result equals power times getDamageMultiplier(), so the two
     * tier ladders must change together. For example, with a tier 2 threshold of 10 and a
     * multiplier of 1.5, power 12 below tier 3 yields 18.
     */
    private float getEffectivePowerForDamage() {
        float basePower = this.power;
        if (basePower >= TyphoonReleaseConfig.tornado_tier4Power) return basePower * TyphoonReleaseConfig.tornado_tier4DamageMultiplier;
        if (basePower >= TyphoonReleaseConfig.tornado_tier3Power) return basePower * TyphoonReleaseConfig.tornado_tier3DamageMultiplier;
        if (basePower >= TyphoonReleaseConfig.tornado_tier2Power) return basePower * TyphoonReleaseConfig.tornado_tier2DamageMultiplier;
        if (basePower >= TyphoonReleaseConfig.tornado_tier1Power) return basePower * TyphoonReleaseConfig.tornado_tier1DamageMultiplier;
        return basePower;
    }

    private int getMovementUpdateInterval() {
        // Higher power -> more frequent updates (base interval 20..50 ticks plus random spread)
        if (this.power >= TyphoonReleaseConfig.tornado_tier4Power) return 20 + this.field_70170_p.field_73012_v.nextInt(20);
        if (this.power >= TyphoonReleaseConfig.tornado_tier3Power) return 30 + this.field_70170_p.field_73012_v.nextInt(30);
        if (this.power >= TyphoonReleaseConfig.tornado_tier2Power) return 40 + this.field_70170_p.field_73012_v.nextInt(40);
        return 50 + this.field_70170_p.field_73012_v.nextInt(50);
    }

    private float getFrictionFactor() {
        // Lower friction (closer to 1) for higher tiers
        if (this.power >= TyphoonReleaseConfig.tornado_tier4Power) return 0.99F;
        if (this.power >= TyphoonReleaseConfig.tornado_tier3Power) return 0.97F;
        if (this.power >= TyphoonReleaseConfig.tornado_tier2Power) return 0.95F;
        // Tier 1 and tier 0 share this value.
        return 0.92F;
    }

    private void updateTornadoMovement() {
        // Scale base speed by power to make strong tornadoes faster
        float baseSpeed = TyphoonReleaseConfig.tornado_baseSpeed;
        // Grows linearly with the fraction of max power: with speedPerPower 0.1, power at half the
        // max gives 1 + 0.5 × 0.1 × 10 = 1.5.
        float speedMultiplier = 1.0F + (this.power / TyphoonReleaseConfig.tornado_maxPower) * TyphoonReleaseConfig.tornado_speedPerPower * 10.0F;
        if (this.power >= TyphoonReleaseConfig.tornado_tier3Power) baseSpeed *= 1.3F; // extra kick for tier 3+
        double moveSpeed = baseSpeed * speedMultiplier;

        // With random movement on, the target is ignored even though the search keeps running.
        if (TyphoonReleaseConfig.tornado_randomMovement) {
            this.applyWander(moveSpeed);
            this.applyVerticalDrift();
            return;
        }

        // Validate target; drop if dead or if it's now the caster.
        if (this.currentTarget != null) {
            // A target picked up to 20 ticks earlier may have died since, so it is checked again
            // at replan time.
            boolean invalid = !this.currentTarget.func_70089_S() || (this.casterUUID != null && this.casterUUID.equals(this.currentTarget.func_110124_au()));
            if (invalid) this.currentTarget = null;
        }

        if (this.currentTarget != null) {
            double dx = this.currentTarget.field_70165_t - this.field_70165_t;
            double dz = this.currentTarget.field_70161_v - this.field_70161_v;
            // Only horizontal distance counts, so height differences neither trigger nor prevent
            // orbiting.
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Requiring more than 3 blocks also keeps the division below away from zero.
            if (dist > 3.0) {
                // Approach with slight swirl offset
                double nx = dx / dist;
                double nz = dz / dist;
                // Add a fixed perpendicular swirl influence
                double swirlStrength = 0.35;
                double perpX = -nz;
                double perpZ = nx;
                // The perpendicular is the direction turned a quarter turn; mixing 65% toward the
                // target with 35% sideways gives about 0.74 × moveSpeed, since sqrt(0.65² + 0.35²)
                // ≈ 0.738.
                this.field_70159_w = (nx * (1.0 - swirlStrength) + perpX * swirlStrength) * moveSpeed;
                this.field_70179_y = (nz * (1.0 - swirlStrength) + perpZ * swirlStrength) * moveSpeed;
            } else {
                // Orbit: compute current angle and advance slightly
                double currentAngle = Math.atan2(this.field_70161_v - this.currentTarget.field_70161_v, this.field_70165_t - this.currentTarget.field_70165_t);
                double orbitSpeed = 0.18; // radians per update baseline
                double targetAngle = currentAngle + orbitSpeed;
                // Velocity is tangent to the orbit at the tornado's bearing from the target,
                // advanced by 0.18 rad (about 10°), at 60% of moveSpeed.
                this.field_70159_w = -Math.sin(targetAngle) * moveSpeed * 0.6; // slightly slower than approach
                this.field_70179_y = Math.cos(targetAngle) * moveSpeed * 0.6;
            }
        } else {
            // If no target and random disabled, fall back to wander for continuity
            this.applyWander(moveSpeed);
        }
        this.applyVerticalDrift();
    }

    private void applyWander(double moveSpeed) {
        if (Double.isNaN(this.wanderAngle)) {
            this.wanderAngle = this.field_70170_p.field_73012_v.nextDouble() * Math.PI * 2.0;
        }
        // Each call has a 20% chance of a brand-new heading and otherwise turns by up to ±0.3π
        // (±54°); speed is always the full moveSpeed.
        if (this.field_70170_p.field_73012_v.nextFloat() < 0.2f) {
            this.wanderAngle = this.field_70170_p.field_73012_v.nextDouble() * Math.PI * 2.0;
        } else {
            this.wanderAngle += (this.field_70170_p.field_73012_v.nextDouble() - 0.5) * Math.PI * 0.6;
        }
        this.field_70159_w = Math.cos(this.wanderAngle) * moveSpeed;
        this.field_70179_y = Math.sin(this.wanderAngle) * moveSpeed;
    }

    private void applyVerticalDrift() {
        // Tier 3 and above get a random vertical speed in [-0.025, 0.025); lower tiers are held
        // level.
        this.field_70181_x = (this.power >= TyphoonReleaseConfig.tornado_tier3Power) ? (this.field_70170_p.field_73012_v.nextDouble() - 0.5) * 0.05 : 0.0;
    }

    /**
     * Acquire nearest living entity within seek range that is not the caster (by UUID if available).
     */
    private EntityLivingBase findNearestTarget() {
        // Power 5 gives 12 + 11.5 = 23.5 blocks. The box query is square, and the squared-distance
        // test below narrows it to a sphere around the entity's position.
        double seekRange = 12.0 + (this.power * 2.3); // expand search with power
        EntityLivingBase nearest = null;
        double nearestSq = seekRange * seekRange;
        for (EntityLivingBase e : this.field_70170_p.func_72872_a(EntityLivingBase.class, func_174813_aQ().func_186662_g(seekRange))) {
            if (!e.func_70089_S()) continue;
            if (e == this.caster) continue;
            if (this.casterUUID != null && this.casterUUID.equals(e.func_110124_au())) continue;
            double dSq = e.func_70092_e(this.field_70165_t, this.field_70163_u, this.field_70161_v);
            // Strict < keeps the first entity found on ties, and anything beyond seekRange is
            // rejected because nearestSq starts at seekRange squared.
            if (dSq < nearestSq) {
                nearestSq = dSq;
                nearest = e;
            }
        }
        return nearest;
    }

    public int getPowerTier() {
        // Uses the same thresholds as getEffectivePowerForDamage; 0 means below tier 1.
        if (this.power >= TyphoonReleaseConfig.tornado_tier4Power) return 4;
        if (this.power >= TyphoonReleaseConfig.tornado_tier3Power) return 3;
        if (this.power >= TyphoonReleaseConfig.tornado_tier2Power) return 2;
        if (this.power >= TyphoonReleaseConfig.tornado_tier1Power) return 1;
        return 0;
    }

    public float getPower() { return this.power; }

    public float getDamageMultiplier() {
        switch (getPowerTier()) {
            case 1: return TyphoonReleaseConfig.tornado_tier1DamageMultiplier;
            case 2: return TyphoonReleaseConfig.tornado_tier2DamageMultiplier;
            case 3: return TyphoonReleaseConfig.tornado_tier3DamageMultiplier;
            case 4: return TyphoonReleaseConfig.tornado_tier4DamageMultiplier;
            // Tier 0 gets 1.0, matching the raw power getEffectivePowerForDamage returns below
            // tier 1.
            default: return 1.0F;
        }
    }
}
