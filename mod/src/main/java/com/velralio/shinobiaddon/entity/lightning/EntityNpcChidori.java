/*
 * Runs a server-side Chidori whose tick keeps it at the owner's hand, turns the owner toward a
 * resolved target, and roots the owner for the first chargeTicks ticks. After that it re-dashes
 * the owner every dashInterval ticks until the owner is within contactRange of the target, then
 * strikes. Owner and target ids are synced so clients can find both entities. getOwner and
 * resolveTarget cache entity references, falling back to the ids whenever a cached entity is gone.
 * Config and hit count survive save and load; the dash timer and the cached references are not
 * saved.
 */
package com.velralio.shinobiaddon.entity.lightning;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureUtils;

/**
 * NPC-driven Chidori. Sits at the owner's hand while charging, then dashes the
 * owner at the target and strikes it with lightning on contact. The target is
 * the synced target id, the owner's attack target, or the entity the owner is
 * looking at. The entity despawns once {@code maxHits} strikes have landed, when
 * no target is left after charging, or when {@code durationTicks} elapse.
 */
public class EntityNpcChidori extends Entity implements ItemJutsu.IJutsu {
	/**
	 * Synced owner entity id, or -1 when unset; client copies rebuild the owner from this id.
	 */
	private static final DataParameter<Integer> OWNER_ID =
			EntityDataManager.<Integer>func_187226_a(EntityNpcChidori.class, DataSerializers.field_187192_b);
	/**
	 * Synced target id, reset to -1 after every strike so the next tick picks a target again.
	 */
	private static final DataParameter<Integer> TARGET_ID =
			EntityDataManager.<Integer>func_187226_a(EntityNpcChidori.class, DataSerializers.field_187192_b);

	// ---- config (NBT-persisted) ----------------------------------------
	private float damage = 16.0F;
	/**
	 * Ages up to and including this value count as charging; zero skips straight to the launch
	 * phase.
	 */
	private int chargeTicks = 25;
	/**
	 * Compared against the entity's age, so the Chidori despawns after this many ticks whatever
	 * happens.
	 */
	private int durationTicks = 120;
	/**
	 * Scales the owner-to-target offset, so dash speed grows with distance rather than being
	 * fixed.
	 */
	private double dashSpeed = 0.4D;
	private int dashInterval = 6;
	/**
	 * Compared squared against the owner-to-target distance; 3.0 means a strike at 9 or less.
	 */
	private double contactRange = 3.0D;
	private int maxHits = 1;
	private int paralysisTicks = 30;
	private int arcColor = 0x20FF;
	private int arcSections = 1;
	private boolean rootDuringCharge = true;

	// ---- runtime ----------------------------------------------------------
	private EntityLivingBase cachedOwner;
	/**
	 * Cleared after each strike so a multi-hit Chidori re-targets from scratch.
	 */
	private EntityLivingBase cachedTarget;
	private int hitsLanded = 0;
	/**
	 * Starts at zero, so the first launch tick decrements to -1 and dashes at once.
	 */
	private int dashTimer = 0;

	public EntityNpcChidori(World world) {
		super(world);
		// The body is 0.1 by 0.1, passes through blocks and is immune to fire, so it only acts as
		// an effect anchor.
		this.func_70105_a(0.1F, 0.1F);
		this.field_70145_X = true;
		this.field_70178_ae = true;
	}

	public EntityNpcChidori(EntityLivingBase owner) {
		this(owner, null);
	}

	public EntityNpcChidori(EntityLivingBase owner, EntityLivingBase target) {
		this(owner.field_70170_p);
		this.cachedOwner = owner;
		this.cachedTarget = target;
		this.field_70180_af.func_187227_b(OWNER_ID, Integer.valueOf(owner.func_145782_y()));
		this.field_70180_af.func_187227_b(TARGET_ID, Integer.valueOf(target != null ? target.func_145782_y() : -1));
		this.positionAtOwnerHand(owner);
	}

	public static EntityNpcChidori spawn(EntityLivingBase owner, EntityLivingBase target) {
		// Spawning happens only on the server; a null owner or a client world returns null, and
		// callers must handle that.
		if (owner == null || owner.field_70170_p.field_72995_K) return null;
		EntityNpcChidori chidori = new EntityNpcChidori(owner, target);
		owner.field_70170_p.func_72838_d(chidori);
		return chidori;
	}

	public EntityNpcChidori setDamage(float value) {
		// The setters clamp their inputs, for example setContactRange(0.2) stores 0.5 and
		// setDashInterval(0) stores 1.
		this.damage = Math.max(0.0F, value);
		return this;
	}

	public EntityNpcChidori setChargeTicks(int ticks) {
		this.chargeTicks = Math.max(0, ticks);
		return this;
	}

	public EntityNpcChidori setDurationTicks(int ticks) {
		this.durationTicks = Math.max(1, ticks);
		return this;
	}

	public EntityNpcChidori setDashSpeed(double speed) {
		this.dashSpeed = Math.max(0.0D, speed);
		return this;
	}

	public EntityNpcChidori setDashInterval(int ticks) {
		this.dashInterval = Math.max(1, ticks);
		return this;
	}

	public EntityNpcChidori setContactRange(double range) {
		this.contactRange = Math.max(0.5D, range);
		return this;
	}

	public EntityNpcChidori setMaxHits(int hits) {
		this.maxHits = Math.max(1, hits);
		return this;
	}

	public EntityNpcChidori setParalysisTicks(int ticks) {
		this.paralysisTicks = Math.max(0, ticks);
		return this;
	}

	public EntityNpcChidori setRootDuringCharge(boolean root) {
		this.rootDuringCharge = root;
		return this;
	}

	public EntityNpcChidori setArcColor(int color, int sections) {
		this.arcColor = color;
		this.arcSections = Math.max(0, sections);
		return this;
	}

	@Override
	protected void func_70088_a() {
		// Registers both synced ids with -1 as "none", which resolveTarget checks with syncedId >=
		// 0.
		this.field_70180_af.func_187214_a(OWNER_ID, Integer.valueOf(-1));
		this.field_70180_af.func_187214_a(TARGET_ID, Integer.valueOf(-1));
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.RAITON;
	}

	public EntityLivingBase getOwner() {
		// Whenever the cached owner is missing or dead, the owner is looked up again from the
		// synced id; a client copy starts with no cache, so it always takes this path first.
		if (this.cachedOwner == null || !this.cachedOwner.func_70089_S()) {
			Entity e = this.field_70170_p.func_73045_a(this.field_70180_af.func_187225_a(OWNER_ID).intValue());
			this.cachedOwner = e instanceof EntityLivingBase ? (EntityLivingBase)e : null;
		}
		return this.cachedOwner;
	}

	/**
	 * Resolves the target in priority order: live cached target, live synced id, the owner's
	 * attack target (also written back to the synced id), then whatever the owner looks at within
	 * 24 blocks. Only the last choice stays unsynced, and null means nothing was found.
	 */
	private EntityLivingBase resolveTarget(EntityLivingBase owner) {
		if (this.cachedTarget != null && this.cachedTarget.func_70089_S()) return this.cachedTarget;
		int syncedId = this.field_70180_af.func_187225_a(TARGET_ID).intValue();
		if (syncedId >= 0) {
			Entity e = this.field_70170_p.func_73045_a(syncedId);
			if (e instanceof EntityLivingBase && e.func_70089_S()) {
				this.cachedTarget = (EntityLivingBase)e;
				return this.cachedTarget;
			}
		}
		if (owner instanceof EntityLiving && ((EntityLiving)owner).func_70638_az() != null) {
			this.cachedTarget = ((EntityLiving)owner).func_70638_az();
			this.field_70180_af.func_187227_b(TARGET_ID, Integer.valueOf(this.cachedTarget.func_145782_y()));
			return this.cachedTarget;
		}
		RayTraceResult rtr = ProcedureUtils.objectEntityLookingAt(owner, 24.0D, 1.0D, this);
		if (rtr != null && rtr.field_72308_g instanceof EntityLivingBase) {
			this.cachedTarget = (EntityLivingBase)rtr.field_72308_g;
			return this.cachedTarget;
		}
		return null;
	}

	private void positionAtOwnerHand(EntityLivingBase owner) {
		Vec3d look = owner.func_70040_Z();
		double hx = owner.field_70165_t + look.field_72450_a * 0.6D;
		// Places the effect 0.6 blocks ahead along the look vector and 0.35 below eye height.
		double hy = owner.field_70163_u + owner.func_70047_e() - 0.35D;
		double hz = owner.field_70161_v + look.field_72449_c * 0.6D;
		this.func_70107_b(hx, hy, hz);
	}

	private Vec3d handPos(EntityLivingBase owner) {
		return new Vec3d(this.field_70165_t, this.field_70163_u, this.field_70161_v);
	}

	@Override
	public void func_70071_h_() {
		super.func_70071_h_();
		EntityLivingBase owner = getOwner();
		// Runs before the client check so both sides move the effect with the owner's hand.
		if (owner != null) this.positionAtOwnerHand(owner);
		if (this.field_70170_p.field_72995_K) return;
		// Expire when the caster is gone or the duration elapses.
		if (owner == null || !owner.func_70089_S() || this.field_70173_aa > this.durationTicks) {
			this.func_70106_y();
			return;
		}
		EntityLivingBase target = resolveTarget(owner);
		if (target != null) {
			// Turns body and head yaw toward the target each tick, even while charging.
			owner.field_70177_z = ProcedureUtils.getYawFromVec(target.func_174791_d().func_178788_d(owner.func_174791_d()));
			owner.field_70759_as = owner.field_70177_z;
		}
		boolean charging = this.field_70173_aa <= this.chargeTicks;
		// Arc size ramps with charge progress, e.g. age 10 of 25 gives 0.4, so arcs span 0.16 to
		// 0.36 before full growth.
		float growth = this.chargeTicks > 0 ? MathHelper.func_76131_a((float)this.field_70173_aa / (float)this.chargeTicks, 0.0F, 1.0F) : 1.0F;
		if (this.field_70173_aa % 2 == 0) {
			net.narutomod.entity.EntityLightningArc.spawnAsParticle(this.field_70170_p,
					this.field_70165_t, this.field_70163_u, this.field_70161_v,
					(double)growth * (0.4D + this.field_70146_Z.nextDouble() * 0.5D), 0.0D, 0.0D, 0.0D,
					new int[]{this.arcColor, this.arcSections});
		}
		// The charge sound plays only at age 1.
		if (this.field_70173_aa == 1) this.playSound("narutomod:chidori", 1.0F, 1.0F);
		if (charging) {
			if (this.rootDuringCharge) {
				// Each charging tick cuts horizontal motion to a fifth, which roots the owner in
				// place; vertical motion is left alone.
				owner.field_70159_w *= 0.2D;
				owner.field_70179_y *= 0.2D;
			}
			// Returning here means a missing target only ends the jutsu once charging is over.
			return;
		}
		// Launch phase: dash toward target, despawn once maxHits strikes have landed.
		if (target == null || !target.func_70089_S() || owner.func_70068_e(target) > 900.0D) {
			this.func_70106_y();
			return;
		}
		if (--this.dashTimer <= 0) {
			this.dashTimer = this.dashInterval;
			this.dashAt(owner, target);
		}
		// The check uses the owner's distance, not this entity's, so the strike lands when the
		// caster reaches the target.
		if (owner.func_70068_e(target) <= this.contactRange * this.contactRange) {
			this.deliverStrike(owner, target);
			++this.hitsLanded;
			this.cachedTarget = null;
			this.field_70180_af.func_187227_b(TARGET_ID, Integer.valueOf(-1));
			// With the default maxHits of 1, the first strike ends the jutsu.
			if (this.hitsLanded >= this.maxHits) this.func_70106_y();
		}
	}

	private void dashAt(EntityLivingBase owner, EntityLivingBase target) {
		double dx = target.field_70165_t - owner.field_70165_t;
		double dy = (target.field_70163_u + target.field_70131_O * 0.5D) - (owner.field_70163_u + owner.field_70131_O * 0.5D);
		double dz = target.field_70161_v - owner.field_70161_v;
		double horiz = MathHelper.func_76133_a(dx * dx + dz * dz);
		// A target 10 blocks away horizontally at dashSpeed 0.4 gives a horizontal velocity of 4,
		// plus a lift of 10 * 0.02 = 0.2 on top of the vertical offset term.
		ProcedureUtils.setVelocity(owner, dx * this.dashSpeed, dy * this.dashSpeed + horiz * 0.02D, dz * this.dashSpeed);
	}

	private void deliverStrike(EntityLivingBase owner, EntityLivingBase target) {
		// Applies damage and paralysis through the lightning helper, with the owner as the jutsu
		// damage source.
		net.narutomod.entity.EntityLightningArc.onStruck(target,
				ItemJutsu.causeJutsuDamage(this, owner), this.damage, this.paralysisTicks);
		Vec3d from = handPos(owner);
		Vec3d to = new Vec3d(target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.5D, target.field_70161_v);
		try {
			// Spawns two visual arcs from the hand to the target's mid-height, a wider one and a
			// thinner one; a failure to create them does not stop the strike sound.
			this.field_70170_p.func_72838_d(new net.narutomod.entity.EntityLightningArc.Base(this.field_70170_p, from, to, this.arcColor, 6, 0.16F));
			this.field_70170_p.func_72838_d(new net.narutomod.entity.EntityLightningArc.Base(this.field_70170_p, from, to, this.arcColor, 4, 0.07F));
		} catch (Exception ignored) {}
		this.playSound("narutomod:electricity", 1.4F, 0.5F);
	}

	private void playSound(String id, float volume, float pitch) {
		SoundEvent snd = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation(id));
		// An id missing from the sound registry plays nothing; with no player excluded, every
		// nearby listener hears it.
		if (snd != null) this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v, snd, SoundCategory.HOSTILE, volume, pitch);
	}

	@Override
	protected void func_70037_a(NBTTagCompound compound) {
		this.damage = compound.func_74760_g("Damage");
		this.chargeTicks = compound.func_74762_e("ChargeTicks");
		// Loading re-applies the minimum of 1 to the duration, dash interval and max hits, as
		// their setters do.
		this.durationTicks = Math.max(1, compound.func_74762_e("DurationTicks"));
		this.dashSpeed = compound.func_74769_h("DashSpeed");
		this.dashInterval = Math.max(1, compound.func_74762_e("DashInterval"));
		this.contactRange = compound.func_74769_h("ContactRange");
		this.maxHits = Math.max(1, compound.func_74762_e("MaxHits"));
		this.paralysisTicks = compound.func_74762_e("ParalysisTicks");
		this.arcColor = compound.func_74762_e("ArcColor");
		this.arcSections = compound.func_74762_e("ArcSections");
		this.rootDuringCharge = compound.func_74767_n("RootDuringCharge");
		// Restoring the hit count lets a reloaded multi-hit Chidori continue toward maxHits
		// instead of starting over.
		this.hitsLanded = compound.func_74762_e("HitsLanded");
	}

	@Override
	protected void func_70014_b(NBTTagCompound compound) {
		// These keys and types must match the read method one for one, or saved values come back
		// as zero.
		compound.func_74776_a("Damage", this.damage);
		compound.func_74768_a("ChargeTicks", this.chargeTicks);
		compound.func_74768_a("DurationTicks", this.durationTicks);
		compound.func_74780_a("DashSpeed", this.dashSpeed);
		compound.func_74768_a("DashInterval", this.dashInterval);
		compound.func_74780_a("ContactRange", this.contactRange);
		compound.func_74768_a("MaxHits", this.maxHits);
		compound.func_74768_a("ParalysisTicks", this.paralysisTicks);
		compound.func_74768_a("ArcColor", this.arcColor);
		compound.func_74768_a("ArcSections", this.arcSections);
		compound.func_74757_a("RootDuringCharge", this.rootDuringCharge);
		compound.func_74768_a("HitsLanded", this.hitsLanded);
	}
}
