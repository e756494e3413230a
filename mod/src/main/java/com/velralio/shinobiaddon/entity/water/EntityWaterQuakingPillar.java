/*
 * Drives a temporary water pillar entity that rises, holds at full height and then sinks over a
 * fixed tick schedule, with height and width both scaled by a synced power value. Each tick,
 * onUpdate works out the current height from the tick count and publishes it through the data
 * manager. On the server only, it also runs a single damage burst when the rise ends, periodic
 * outward pushes while holding, particles and sounds. The caster is left out of both damage and
 * push, and is found again by UUID after a save.
 */
package com.velralio.shinobiaddon.entity.water;

import com.velralio.shinobiaddon.config.WaterJutsuConfig;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Particles;
import net.narutomod.item.ItemJutsu;

public class EntityWaterQuakingPillar extends Entity {

	/**
	 * Power and height are kept in the data manager so that client copies of the entity see the
	 * values set on the server.
	 */
	private static final DataParameter<Float> POWER = EntityDataManager.<Float>func_187226_a(EntityWaterQuakingPillar.class,
			DataSerializers.field_187193_c);

	private static final DataParameter<Float> PILLAR_HEIGHT = EntityDataManager
			.<Float>func_187226_a(EntityWaterQuakingPillar.class, DataSerializers.field_187193_c);

	// Phase constants
	public static final int PHASE_RISING = 0;
	public static final int PHASE_HOLDING = 1;
	public static final int PHASE_FALLING = 2;

	private EntityLivingBase caster;
	private int casterId;
	private UUID casterUuid;

	private boolean hasDoneInitialDamage = false;

	/**
	 * Size is 1×1 with no clipping and fire immunity, so the pillar passes through blocks and
	 * never burns.
	 */
	public EntityWaterQuakingPillar(World world) {
		super(world);
		this.func_70105_a(1.0f, 1.0f);
		this.field_70145_X = true;
		this.field_70178_ae = true;
	}

	/**
	 * setPower must run after this(world), because entity initialisation registers POWER with a
	 * default of 1.0.
	 */
	public EntityWaterQuakingPillar(World world, EntityLivingBase caster, float power) {
		this(world);
		this.caster = caster;
		this.casterId = caster.func_145782_y();
		this.setPower(power);
		this.func_70107_b(caster.field_70165_t, caster.field_70163_u, caster.field_70161_v);
	}

	/**
	 * Registers defaults of power 1.0 and height 0.0; a pillar built only from the world starts at
	 * these values.
	 */
	protected void func_70088_a() {
		this.func_184212_Q().func_187214_a(POWER, Float.valueOf(1.0f));
		this.func_184212_Q().func_187214_a(PILLAR_HEIGHT, Float.valueOf(0.0f));
	}

	public float getPower() {
		return (float) this.func_184212_Q().func_187225_a(POWER);
	}

	public void setPower(float power) {
		this.func_184212_Q().func_187227_b(POWER, Float.valueOf(power));
	}

	public float getPillarHeight() {
		return (float) this.func_184212_Q().func_187225_a(PILLAR_HEIGHT);
	}

	public void setPillarHeight(float height) {
		this.func_184212_Q().func_187227_b(PILLAR_HEIGHT, Float.valueOf(height));
	}

	@Nullable
	public EntityLivingBase getCaster() {
		// A casterId of 0 counts as no caster. After a load only the UUID is known, since entity ids
		// do not persist, so the entity is looked up lazily.
		if (this.caster == null && this.casterUuid != null) {
			Entity e = this.field_70170_p instanceof WorldServer
					? ((WorldServer) this.field_70170_p).func_175733_a(this.casterUuid)
					: null;
			if (e instanceof EntityLivingBase) {
				this.caster = (EntityLivingBase) e;
			}
		} else if (this.caster == null && this.casterId != 0) {
			Entity e = this.field_70170_p.func_73045_a(this.casterId);
			if (e instanceof EntityLivingBase) {
				this.caster = (EntityLivingBase) e;
			}
		}
		return this.caster;
	}

	/**
	 * Both radius and max height grow linearly with power: power 2 doubles the configured base
	 * radius and base height.
	 */
	public float getRadius() {
		return WaterJutsuConfig.waterQuakingPillar_baseRadius * this.getPower();
	}

	private float getMaxHeight() {
		return WaterJutsuConfig.waterQuakingPillar_maxHeight * this.getPower();
	}

	private int getRiseTicks() {
		return WaterJutsuConfig.waterQuakingPillar_riseTicks;
	}

	private int getHoldTicks() {
		return WaterJutsuConfig.waterQuakingPillar_holdTicks;
	}

	private int getFallTicks() {
		return WaterJutsuConfig.waterQuakingPillar_fallTicks;
	}

	private int getTotalDuration() {
		return this.getRiseTicks() + this.getHoldTicks() + this.getFallTicks();
	}

	/**
	 * The tick counter has already been incremented by super, so the first tick is 1. With rise
	 * 20, hold 40 and fall 20: tick 10 gives easeOutQuad(0.5)=0.75 of max height, ticks 21–60 hold
	 * at max, tick 70 gives 1−0.25=0.75, and tick 81 removes the entity. There is no division by
	 * zero here: if riseTicks is 0 the first branch never runs, and if fallTicks is 0 the earlier
	 * branches catch every tick.
	 */
	@Override
	public void func_70071_h_() {
		super.func_70071_h_();

		float power = this.getPower();
		float radius = this.getRadius();
		float maxHeight = this.getMaxHeight();
		int riseTicks = this.getRiseTicks();
		int holdTicks = this.getHoldTicks();
		int fallTicks = this.getFallTicks();
		int totalDuration = this.getTotalDuration();

		float currentHeight;

		// Rising phase
		if (this.field_70173_aa <= riseTicks) {
			float progress = (float) this.field_70173_aa / riseTicks;
			currentHeight = maxHeight * easeOutQuad(progress);
		}
		// Holding phase
		else if (this.field_70173_aa <= riseTicks + holdTicks) {
			currentHeight = maxHeight;
		}
		// Falling phase
		else if (this.field_70173_aa <= totalDuration) {
			float progress = (float) (this.field_70173_aa - riseTicks - holdTicks) / fallTicks;
			currentHeight = maxHeight * (1.0f - easeInQuad(progress));
		}
		// Dead
		else {
			this.func_70106_y();
			return;
		}

		this.setPillarHeight(currentHeight);

		// Server-side effects
		if (!this.field_70170_p.field_72995_K) {
			// Burst damage once the pillar has fully risen
			if (!hasDoneInitialDamage && this.field_70173_aa >= riseTicks) {
				performBurstDamage(power, radius, maxHeight);
				hasDoneInitialDamage = true;
			}

			// Periodic outward push during hold phase
			if (this.field_70173_aa > riseTicks && this.field_70173_aa <= riseTicks + holdTicks) {
				if (this.field_70173_aa % 5 == 0) { // Every 0.25 seconds
					pushEntitiesAway(power, radius);
				}
			}

			// Spawn water pillar particles
			spawnWaterPillarParticles(currentHeight, radius);

			// Play initial sound
			if (this.field_70173_aa == 1) {
				this.func_184185_a(SoundEvent.field_187505_a
						.func_82594_a(new ResourceLocation("minecraft:entity.generic.splash")),
						3.0f * power, 0.5f);
				this.func_184185_a(SoundEvent.field_187505_a
						.func_82594_a(new ResourceLocation("minecraft:block.water.ambient")),
						2.0f * power, 0.7f);
			}

			// Continuous rumbling sound during rise and hold
			if (this.field_70173_aa % 10 == 0 && this.field_70173_aa < riseTicks + holdTicks) {
				this.func_184185_a(
						SoundEvent.field_187505_a
								.func_82594_a(new ResourceLocation("minecraft:block.water.ambient")),
						1.5f, 0.9f + this.field_70146_Z.nextFloat() * 0.2f);
			}
		}
	}

	/**
	 * The hit box is a square of side 2·radius, running from the pillar's base up to the full
	 * height. Damage falls off with 3D distance: dist/(1.5·radius), capped at 0.7, gives a factor
	 * between 0.3 and 1. With radius 4, a target 3 blocks away takes 0.5 of full damage, and one 6
	 * or more blocks away takes 0.3. Targets are also extinguished.
	 */
	private void performBurstDamage(float power, float radius, float height) {
		float damage = WaterJutsuConfig.waterQuakingPillar_burstDamage * power;
		double knockbackStrength = WaterJutsuConfig.waterQuakingPillar_horizontalKnockback * power;
		double verticalKnockback = WaterJutsuConfig.waterQuakingPillar_verticalKnockback * power;

		AxisAlignedBB aabb = new AxisAlignedBB(
				this.field_70165_t - radius, this.field_70163_u,
				this.field_70161_v - radius, this.field_70165_t + radius,
				this.field_70163_u + height, this.field_70161_v + radius);

		List<EntityLivingBase> entities = this.field_70170_p
				.func_175647_a(EntityLivingBase.class, aabb,
						e -> e != this.getCaster() && e.func_70089_S());

		// Without a resolvable caster, the damage falls back to a built-in vanilla source in place
		// of jutsu damage.
		DamageSource damageSource = (this.getCaster() != null)
				? ItemJutsu.causeJutsuDamage(this, this.getCaster())
				: DamageSource.field_76369_e;

		for (EntityLivingBase target : entities) {
			double dist = this.func_70032_d(target);
			float distFactor = 1.0f - (float) Math.min(dist / (radius * 1.5), 0.7);

			target.func_70097_a(damageSource, damage * distFactor);
			target.func_70066_B();

			// Knockback - push horizontally and upward
			Vec3d knockbackDir = target.func_174791_d()
					.func_178786_a(this.field_70165_t, this.field_70163_u, this.field_70161_v).func_72432_b();

			// A target straight above or below the centre has no horizontal direction, so it is
			// given a random, mostly upward direction. Vertical knockback is added in full
			// whatever the direction.
			if (knockbackDir.field_72450_a == 0 && knockbackDir.field_72449_c == 0) {
				knockbackDir = new Vec3d(
						(this.field_70146_Z.nextDouble() - 0.5) * 0.5, 1.0,
						(this.field_70146_Z.nextDouble() - 0.5) * 0.5)
								.func_72432_b();
			}

			target.field_70159_w += knockbackDir.field_72450_a * knockbackStrength;
			target.field_70181_x += verticalKnockback;
			target.field_70179_y += knockbackDir.field_72449_c * knockbackStrength;
			target.field_70133_I = true;
		}
	}

	/**
	 * The entity's 1×1 box is grown by radius sideways and by the current height in both vertical
	 * directions, so the area covers below the base as well.
	 */
	private void pushEntitiesAway(float power, float radius) {
		double pushStrength = WaterJutsuConfig.waterQuakingPillar_pushStrength * power;
		AxisAlignedBB aabb = this.func_174813_aQ().func_72314_b(radius, this.getPillarHeight(), radius);

		List<EntityLivingBase> entities = this.field_70170_p
				.func_175647_a(EntityLivingBase.class, aabb,
						e -> e != this.getCaster() && e.func_70089_S());

		for (EntityLivingBase target : entities) {
			// Push entities horizontally away from the pillar's axis
			Vec3d pushDir = target.func_174791_d()
					.func_178786_a(this.field_70165_t, target.field_70163_u, this.field_70161_v)
					.func_72432_b();

			// A target exactly on the axis normalises to a zero vector and is not moved, but it is
			// still extinguished.
			if (pushDir.func_189985_c() > 0) {
				target.field_70159_w += pushDir.field_72450_a * pushStrength;
				target.field_70179_y += pushDir.field_72449_c * pushStrength;
				target.field_70133_I = true;
			}

			target.func_70066_B();
		}
	}

	private void spawnWaterPillarParticles(float height, float radius) {
		if (!(this.field_70170_p instanceof WorldServer)) {
			return;
		}

		WorldServer serverWorld = (WorldServer) this.field_70170_p;
		float power = this.getPower();
		int riseTicks = this.getRiseTicks();
		int holdTicks = this.getHoldTicks();

		// Particles at base (ground level) while rising/holding
		if (this.field_70173_aa <= riseTicks + holdTicks) {
			for (int i = 0; i < 360; i += 15) {
				double angle = Math.toRadians(i);
				double px = this.field_70165_t + Math.cos(angle) * radius;
				double pz = this.field_70161_v + Math.sin(angle) * radius;
				serverWorld.func_175739_a(EnumParticleTypes.WATER_SPLASH, px, this.field_70163_u + 0.5, pz,
						(int) (5 * power), 0.3, 0.5, 0.3, 0.1);
			}
		}

		// Particles along the height of the pillar
		int particleLayers = (int) (height / 2.0f);
		for (int layer = 0; layer < particleLayers; layer++) {
			double layerY = this.field_70163_u + (layer * 2);

			// Ring of water particles at this height
			for (int i = 0; i < 8; i++) {
				// The 8-point ring turns 10 degrees per tick, giving the column a spinning look.
				double angle = Math.toRadians(i * 45 + this.field_70173_aa * 10);
				double px = this.field_70165_t + Math.cos(angle) * (radius * 0.8);
				double pz = this.field_70161_v + Math.sin(angle) * (radius * 0.8);

				serverWorld.func_175739_a(EnumParticleTypes.WATER_SPLASH, px, layerY, pz, 3, 0.2, 0.3, 0.2, 0.05);
			}

			// Center column particles
			serverWorld.func_175739_a(EnumParticleTypes.WATER_DROP, this.field_70165_t, layerY,
					this.field_70161_v, (int) (10 * power), radius * 0.5, 0.5, radius * 0.5, 0.0);
		}

		// Top of pillar - extra dramatic effect
		if (height > 2.0f) {
			double topY = this.field_70163_u + height;

			serverWorld.func_175739_a(EnumParticleTypes.WATER_SPLASH, this.field_70165_t, topY, this.field_70161_v,
					(int) (30 * power), radius * 0.7, 1.0, radius * 0.7, 0.3);

			serverWorld.func_175739_a(EnumParticleTypes.WATER_DROP, this.field_70165_t, topY, this.field_70161_v,
					(int) (15 * power), radius * 0.3, 0.5, radius * 0.3, 0.2);
		}

		// Water ring effect using Particles.Types.SMOKE with bluish tint
		if (this.field_70173_aa % 2 == 0) {
			Particles.spawnParticle(this.field_70170_p, Particles.Types.SMOKE,
					this.field_70165_t, this.field_70163_u + height / 2.0f, this.field_70161_v,
					(int) (20 * power), radius * 0.6, height * 0.3, radius * 0.6, 0, 0.3, 0,
					new int[] { 0x401E90FF, 30, (int) (8 * power), 192, 0 });
		}
	}

	/**
	 * easeOutQuad(0.5)=0.75 and easeInQuad(0.5)=0.25, so the rise starts fast and the fall ends
	 * fast.
	 */
	private float easeOutQuad(float t) {
		return 1.0f - (1.0f - t) * (1.0f - t);
	}

	private float easeInQuad(float t) {
		return t * t;
	}

	/**
	 * Returning false means the pillar cannot be hit or selected and other entities do not push
	 * it.
	 */
	@Override
	public boolean func_70067_L() {
		return false;
	}

	@Override
	public boolean func_70104_M() {
		return false;
	}

	/**
	 * Restoring the tick count lets a reloaded pillar carry on in the same phase. Only the UUID is
	 * read back, and getCaster resolves it on the next lookup.
	 */
	@Override
	protected void func_70037_a(NBTTagCompound compound) {
		this.setPower(compound.func_74760_g("Power"));
		if (compound.func_186855_b("CasterUUID")) {
			this.casterUuid = compound.func_186857_a("CasterUUID");
		}
		this.hasDoneInitialDamage = compound.func_74767_n("HasDoneInitialDamage");
		this.field_70173_aa = compound.func_74762_e("TicksExisted");
	}

	/**
	 * A live caster is written using its current UUID. Otherwise a UUID that has not yet been
	 * resolved is carried over, so the caster survives repeated saves.
	 */
	@Override
	protected void func_70014_b(NBTTagCompound compound) {
		compound.func_74776_a("Power", this.getPower());
		if (this.caster != null) {
			compound.func_74768_a("CasterId", this.caster.func_145782_y());
			compound.func_186854_a("CasterUUID", this.caster.func_110124_au());
		} else if (this.casterUuid != null) {
			compound.func_186854_a("CasterUUID", this.casterUuid);
		}
		compound.func_74757_a("HasDoneInitialDamage", this.hasDoneInitialDamage);
		compound.func_74768_a("TicksExisted", this.field_70173_aa);
	}
}
