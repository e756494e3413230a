/*
 * Flies a blood dragon that drifts in front of its shooter for WAIT_TICKS ticks, then steers at a
 * target and strikes what it reaches. The constructors give it a random, near-vertical launch.
 * Each tick the server runs lifetime checks, then one of three movement modes is chosen, the
 * motion is added to the position, and on the server a block ray trace and an entity scan feed
 * onImpact. updateSegments lays a trail point every SEGMENT_LENGTH blocks into partPos, newest
 * first. On the server each new point corrodes nearby living entities; on the client
 * renderParticles draws every point.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import com.google.common.collect.Lists;
import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.narutomod.Particles;
import net.narutomod.item.ItemJutsu;
import net.narutomod.potion.PotionCorrosion;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Blood dragon jutsu entity of the Ketsuryugan.
 *
 * Damage is dealt through ItemJutsu.causeJutsuDamage() with the shooter as source.
 *
 * Config values:
 *   baseDamage  — base direct-hit damage before randomisation
 *   maxAirTicks — max ticks in flight before auto-despawn
 */
public class EntityShinobiBloodDragon extends Entity implements ItemJutsu.IJutsu {

	private static final float MODEL_SCALE     = 1.6F;
	/**
	 * Hover phase length; ticksAlive up to and including this value uses setWaitPosition instead
	 * of homing.
	 */
	private static final int   WAIT_TICKS      = 10;
	/**
	 * Spacing in blocks between trail points laid by updateSegments.
	 */
	private static final double SEGMENT_LENGTH = 1.1D;
	/**
	 * Extra ticks allowed without a target after the hover phase, so a targetless dragon despawns
	 * on the server once ticksAlive passes 10 + 300 = 310.
	 */
	private static final int   MAX_TARGETLESS  = 300;
	/**
	 * Speed set directly into the motion each homing tick; motion is added to the position once
	 * per tick, so this is blocks per tick.
	 */
	private static final float FLIGHT_SPEED    = 0.95F;


	public static final String DRAGON_IDS_KEY = "ShinobiKetsuryuganBloodDragonIDs";

	/**
	 * Excluded from both trail and head collisions; if it is null or no longer alive, the server
	 * despawns the dragon.
	 */
	public EntityLivingBase shootingEntity;
	/**
	 * Null until the shooter's gaze finds a living entity; once set, the dragon steers at its
	 * mid-height every tick.
	 */
	private EntityLivingBase target;
	/**
	 * Trail points with index 0 the most recent, since updateSegments inserts at the front.
	 */
	public final List<Vec3d> partPos = Lists.newArrayList();
	public int ticksAlive = 0;
	/**
	 * Counts only ticks after the hover phase and is compared with maxAirTicks, so the hover ticks
	 * never count against the flight limit.
	 */
	private int ticksInAir = 0;
	/**
	 * Last trail point laid; null until the first tick, which seeds it at mid-height.
	 */
	private Vec3d prevPos;

	/**
	 * The config fields are read on every call, so changed values apply to dragons already in
	 * flight.
	 */
	private static float baseDamage() { return KetsuryuganAbilityConfig.bloodDragon_baseDamage; }
	private static int maxAirTicks() { return KetsuryuganAbilityConfig.bloodDragon_maxAirTicks; }

	public EntityShinobiBloodDragon(World worldIn) {
		super(worldIn);
		this.func_70105_a(2.4f, 2.4f);
		this.field_70145_X = true;
		this.field_70178_ae = true;
		this.func_189654_d(true);
	}

	/** Spawns the dragon at the given position, rising in front of the shooter. */
	public EntityShinobiBloodDragon(EntityLivingBase shooter, double x, double y, double z) {
		this(shooter.field_70170_p);
		this.shootingEntity = shooter;
		// Yaw is the shooter's yaw plus a random offset in [-30, 30) degrees, and pitch lies in
		// [-90, -75), so the dragon starts almost straight up, e.g. nextFloat 0.5 for the yaw
		// gives exactly the shooter's yaw.
		this.func_70012_b(x, y, z,
				shooter.field_70177_z + (this.field_70146_Z.nextFloat() - 0.5F) * 60.0F,
				-90.0F + this.field_70146_Z.nextFloat() * 15.0F);
		// The launch direction from the pitch and yaw just chosen, scaled to length 3, becomes the
		// starting motion that setWaitPosition later damps away.
		Vec3d vec3d = Vec3d.func_189986_a(this.field_70125_A, this.field_70177_z).func_186678_a(3.0D);
		this.field_70159_w = vec3d.field_72450_a;
		this.field_70181_x = vec3d.field_72448_b;
		this.field_70179_y = vec3d.field_72449_c;
	}

	/** Same as above, with an explicit target. */
	public EntityShinobiBloodDragon(EntityLivingBase shooter, double x, double y, double z,
			EntityLivingBase targetIn) {
		// The target is stored only after the base constructor, but the hover phase still runs
		// first because movement checks ticksAlive before the target.
		this(shooter, x, y, z);
		this.target = targetIn;
	}

	// ── Entity overrides ────────────────────────────────────────────────────────
	@Override protected void func_70088_a() { }
	@Override public void func_70037_a(NBTTagCompound compound) { }
	@Override public void func_70014_b(NBTTagCompound compound) { }
	@Override public ItemJutsu.JutsuEnum.Type getJutsuType() { return ItemJutsu.JutsuEnum.Type.KETSURYUGAN; }
	@Override public float getEntityScale() { return MODEL_SCALE; }


	// ── Movement logic ──────────────────────────────────────────────────────────
	private void setWaitPosition() {
		if (this.shootingEntity == null) return;
		// Push grows linearly over the hover: at ticksAlive 5, f = 0.4 * 5 / 10 = 0.2 along the
		// shooter's look vector.
		float f = 0.4F * this.ticksAlive / WAIT_TICKS;
		Vec3d vec3d = this.shootingEntity.func_70040_Z().func_186678_a(f);
		this.field_70159_w += vec3d.field_72450_a;
		this.field_70181_x += vec3d.field_72448_b;
		this.field_70179_y += vec3d.field_72449_c;
		// Damping by 0.8 each hover tick lets the launch speed of 3 fade (3 * 0.8^10 is about 0.32
		// after ten ticks) while the look-direction push takes over.
		this.field_70159_w *= 0.8D;
		this.field_70181_x *= 0.8D;
		this.field_70179_y *= 0.8D;
	}

	private void shootToward(Vec3d vec3d) {
		double dist = vec3d.func_72433_c();
		// A near-zero offset would give a zero-length normal and undefined angles, so the previous
		// motion and rotation are kept.
		if (dist < 0.001D) return;
		Vec3d dir = vec3d.func_72432_b();
		// Motion is replaced, not added, so homing speed stays exactly FLIGHT_SPEED regardless of
		// earlier bounces.
		this.field_70159_w = dir.field_72450_a * (double) FLIGHT_SPEED;
		this.field_70181_x = dir.field_72448_b * (double) FLIGHT_SPEED;
		this.field_70179_y = dir.field_72449_c * (double) FLIGHT_SPEED;
		double f = Math.sqrt(dir.field_72450_a * dir.field_72450_a + dir.field_72449_c * dir.field_72449_c);
		// Yaw is the negated atan2 of x over z: direction (0,0,1) gives 0 degrees, (1,0,0) gives
		// -90.
		this.field_70177_z = (float) -Math.toDegrees(Math.atan2(dir.field_72450_a, dir.field_72449_c));
		this.field_70125_A = (float) (-Math.toDegrees(Math.atan2(dir.field_72448_b, f)));
	}

	public void trackAndShoot(@Nullable EntityLivingBase target) {
		// Only stores the target; a null argument sends the dragon back to gaze searching on the
		// next tick after the hover phase.
		this.target = target;
	}

	public void updateSegments() {
		Vec3d vec3d = this.func_174791_d().func_178788_d(this.prevPos);
		// Whole segments covered since prevPos, truncated; e.g. 2.5 blocks of travel gives 2
		// points and the remaining 0.3 carries over because prevPos advances only in full steps.
		int i = (int) (vec3d.func_72433_c() / SEGMENT_LENGTH);
		for (int j = 0; j < i; j++) {
			// The direction is taken from the starting prevPos once, so all points laid in one
			// call lie on a straight line, each 1.1 blocks past the last.
			Vec3d vec3d1 = vec3d.func_72432_b().func_186678_a(SEGMENT_LENGTH).func_178787_e(this.prevPos);
			this.prevPos = vec3d1;
			this.partPos.add(0, vec3d1);
			if (!this.field_70170_p.field_72995_K) {
				double d1 = vec3d1.field_72450_a;
				double d2 = vec3d1.field_72448_b;
				double d3 = vec3d1.field_72449_c;
				double d4 = 1.1D;
				// Each new point corrodes every living entity except the shooter in a box reaching
				// 1.1 blocks from it, so one entity can be hit by several points in one tick.
				for (EntityLivingBase entity1 : this.field_70170_p.func_175647_a(
						EntityLivingBase.class,
						new AxisAlignedBB(d1 - d4, d2 - d4, d3 - d4, d1 + d4, d2 + d4, d3 + d4),
						(T) -> (T != this.shootingEntity)))
					this.onBodyCollide(entity1);
			}
		}
	}

	/** Applies the corrosion debuff to an entity touched by the dragon. */
	private void onBodyCollide(EntityLivingBase entity) {
		// Corrosion for 200 ticks at amplifier 5, with the two boolean flags off.
		entity.func_70690_d(new PotionEffect(PotionCorrosion.potion, 200, 5, false, false));
	}

	@Override
	public void func_70071_h_() {
		this.field_70127_C = this.field_70125_A;
		this.field_70126_B = this.field_70177_z;
		// The first call seeds the trail at half the dragon's height above its position, giving
		// updateSegments a start point.
		if (this.prevPos == null) {
			this.prevPos = this.func_174791_d().func_72441_c(0.0D, this.field_70131_O * 0.5D, 0.0D);
			this.partPos.add(0, this.prevPos);
		}
		++this.field_70173_aa;
		++this.ticksAlive;

		// ── Lifetime checks — auto-despawn only ──────────────────────────────
		if (!this.field_70170_p.field_72995_K) {
			// All four despawn conditions are checked only on the server, and the early return
			// skips movement, collision and trail work for that tick.
			boolean targetless = this.target == null && this.ticksAlive > WAIT_TICKS + MAX_TARGETLESS;
			boolean tooLong = this.ticksInAir > maxAirTicks();
			boolean shooterGone = this.shootingEntity == null || !this.shootingEntity.func_70089_S();
			boolean targetGone = this.target != null && !this.target.func_70089_S();

			if (targetless || tooLong || shooterGone || targetGone) {
				this.func_70106_y();
				return;
			}
		}

		if (this.ticksAlive <= WAIT_TICKS) {
			this.setWaitPosition();
		} else if (this.target == null) {
			// Re-search for the entity the shooter is looking at each tick until one is found
			if (!this.field_70170_p.field_72995_K && this.shootingEntity != null) {
				// Looks for an entity along the shooter's gaze within 32 blocks; the search
				// repeats every tick until it succeeds or the targetless limit is reached.
				RayTraceResult raytraceresult = ProcedureUtils.objectEntityLookingAt(this.shootingEntity, 32.0D, 3.0D);
				if (raytraceresult != null && raytraceresult.field_72308_g instanceof EntityLivingBase) {
					this.target = (EntityLivingBase) raytraceresult.field_72308_g;
				} else {
					// No target found — slow down
					this.field_70159_w *= 0.8D;
					// Without a target the remaining motion decays by 20% per tick, so the dragon
					// drifts to a stop while waiting.
					this.field_70181_x *= 0.8D;
					this.field_70179_y *= 0.8D;
				}
			}
		} else {
			// Offset from the dragon's position to the target's mid-height.
			Vec3d vec3d = this.target.func_174791_d()
					.func_72441_c(0.0D, (double) (this.target.field_70131_O * 0.5F), 0.0D)
					.func_178788_d(this.func_174791_d());
			this.shootToward(vec3d);
		}

		this.field_70165_t += this.field_70159_w;
		this.field_70163_u += this.field_70181_x;
		this.field_70161_v += this.field_70179_y;
		this.func_70107_b(this.field_70165_t, this.field_70163_u, this.field_70161_v);
		this.updateInFlightRotations();
		// Counted after moving, so the first airborne tick is ticksAlive 11.
		if (this.ticksAlive > WAIT_TICKS) ++this.ticksInAir;

		// ── Collision with blocks and the first entity in reach ───────────────
		if (!this.field_70170_p.field_72995_K && this.ticksAlive > WAIT_TICKS) {
			// Traces the path just moved, from the position minus this tick's motion to the
			// current position, so blocks inside the step are not skipped.
			RayTraceResult raytraceresult = this.field_70170_p.func_147447_a(
					new Vec3d(this.field_70165_t - this.field_70159_w, this.field_70163_u - this.field_70181_x,
							this.field_70161_v - this.field_70179_y),
					new Vec3d(this.field_70165_t, this.field_70163_u, this.field_70161_v),
					false, true, false);
			if (raytraceresult != null && raytraceresult.field_72313_a == RayTraceResult.Type.BLOCK)
				this.onImpact(raytraceresult);
			// The box is grown by 0.3 and only the first living entity returned is hit; the dragon
			// is not removed on a hit, so an entity still in reach is struck again on later ticks.
			Iterator<EntityLivingBase> iterator = this.field_70170_p.func_175647_a(EntityLivingBase.class,
					this.func_174813_aQ().func_186662_g(0.3D),
					(T) -> (T != this.shootingEntity && !T.equals(this))).iterator();
			if (iterator.hasNext()) {
				EntityLivingBase entity2 = iterator.next();
				this.onImpact(new RayTraceResult(entity2, entity2.func_174791_d()));
			}
		}

		// Runs on both sides so the client builds its own trail for particles.
		this.updateSegments();
		if (this.field_70170_p.field_72995_K) this.renderParticles();
	}

	/**
	 * Called when the dragon head hits an entity or a block.
	 */
	protected void onImpact(RayTraceResult result) {
		// A hit result naming the shooter is ignored outright.
		if (result.field_72308_g != null && result.field_72308_g.equals(this.shootingEntity)) return;

		if (!this.field_70170_p.field_72995_K) {
			if (result.field_72308_g instanceof EntityLivingBase) {
				EntityLivingBase target = (EntityLivingBase) result.field_72308_g;

				// Randomise damage within ±10% of configured baseDamage
				float damage = baseDamage() * (0.9F + this.field_70146_Z.nextFloat() * 0.2F);

				// Corrosion is applied only when the damage call returns true.
				if (target.func_70097_a(
						ItemJutsu.causeJutsuDamage(this, this.shootingEntity),
						damage)) {
					// Apply corrosion when the hit lands
					this.onBodyCollide(target);
				}

			} else if (result.field_72313_a == RayTraceResult.Type.BLOCK) {
				// Bounce off blocks
				if (result.field_178784_b.func_176740_k() == EnumFacing.Axis.X)
					this.field_70159_w *= -0.8D;
				if (result.field_178784_b.func_176740_k() == EnumFacing.Axis.Y)
					this.field_70181_x *= -0.8D;
				if (result.field_178784_b.func_176740_k() == EnumFacing.Axis.Z)
					this.field_70179_y *= -0.8D;
			}
		}
	}

	private void updateInFlightRotations() {
		// Target heading from the current motion: yaw from the horizontal components, pitch from
		// vertical against horizontal speed.
		double d0 = Math.sqrt(this.field_70159_w * this.field_70159_w + this.field_70179_y * this.field_70179_y);
		float f = (float) -Math.toDegrees(Math.atan2(this.field_70159_w, this.field_70179_y));
		float f1 = (float) -Math.toDegrees(Math.atan2(this.field_70181_x, d0));
		// Both updates together move yaw 36% of the way to the heading per call: yaw 0 with
		// heading 100 gives the previous-yaw field 20 and yaw 36, overwriting the values saved at
		// the start of the tick.
		this.field_70126_B = f - (f - this.field_70177_z) * 0.8F;
		this.field_70127_C = f1 - (f1 - this.field_70125_A) * 0.8F;
		this.field_70177_z = this.field_70126_B + (f - this.field_70126_B) * 0.2F;
		this.field_70125_A = this.field_70127_C + (f1 - this.field_70127_C) * 0.2F;
	}

	@Override public boolean func_70067_L() { return true; }

	@Override
	public void func_70106_y() {
		super.func_70106_y();
		// Emptying the trail after despawning stops renderParticles from drawing leftover points.
		this.partPos.clear();
	}

	// ── Client rendering ────────────────────────────────────────────────────────
	public void renderParticles() {
		// One splash per trail point, jittered across the dragon's width and up to its height, so
		// the particle count grows with partPos.
		for (Vec3d vec3d : this.partPos) {
			Particles.spawnParticle(this.field_70170_p, Particles.Types.WATER_SPLASH,
					vec3d.field_72450_a + (this.field_70146_Z.nextFloat() - 0.5F) * this.field_70130_N,
					vec3d.field_72448_b + this.field_70146_Z.nextFloat() * this.field_70131_O,
					vec3d.field_72449_c + (this.field_70146_Z.nextFloat() - 0.5F) * this.field_70130_N,
					1, 0.0D, 0.0D, 0.0D,
					(this.field_70146_Z.nextFloat() - 0.5F) * 0.2F,
					this.field_70146_Z.nextFloat() * 0.1F,
					(this.field_70146_Z.nextFloat() - 0.5F) * 0.2F,
					new int[] {20 + this.field_70146_Z.nextInt(21), 0xB0801010});
		}
		// A single sphere particle marks the head at half the dragon's height.
		Particles.spawnParticle(this.field_70170_p, Particles.Types.EXPANDING_SPHERE,
				this.field_70165_t, this.field_70163_u + this.field_70131_O * 0.5D, this.field_70161_v, 1,
				0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
				new int[] {4, 8, 0xCC160008, 6});
	}
}
