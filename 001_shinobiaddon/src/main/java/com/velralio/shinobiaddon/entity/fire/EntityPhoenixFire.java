/*
 * A fireball projectile that a shooter launches with a starting velocity and that can steer itself
 * toward living targets. On each tick it expires on the server once it is older than maxLife.
 * Otherwise it steers toward a target once it is past the configured homing delay, tests its path
 * for hits on the server, and then moves with 2% drag. Hits go to onImpact, which damages and sets
 * fire to an entity or may place fire beside a struck block, then spawns flame particles and ends
 * the projectile. The fluent setters configure an instance before it is spawned. Damage, lifetime,
 * homing, scale and color are saved to NBT, but the shooter and target are not.
 */
package com.velralio.shinobiaddon.entity.fire;

import com.velralio.shinobiaddon.config.FireJutsuConfig;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.MoverType;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.ProjectileHelper;
import net.minecraft.init.Blocks;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Particles;
import net.narutomod.item.ItemJutsu;

/**
 * A fireball projectile that homes in on targets.
 */
public class EntityPhoenixFire extends Entity implements ItemJutsu.IJutsu {

	/**
	 * The world-only constructor leaves this null, and so does loading from NBT. With no shooter
	 * the tick skips both homing and hit testing, so such a projectile only flies and expires.
	 */
	private EntityLivingBase shooter;
	private float damage = 15.0f;
	/**
	 * The tick compares age with maxLife using a strict greater-than, so the default of 60 lets
	 * the projectile act through age 60 and expire at age 61.
	 */
	private int maxLife = 60;
	private boolean hasHoming = true;
	/**
	 * This is either preset through setTarget or picked by findNearestTarget. It is replaced only
	 * when it is null or no longer passes the alive check.
	 */
	private Entity target;

	// Homing search interval in ticks
	private static final int TARGET_SEARCH_INTERVAL = 10;

	// Scale of the fireball
	private float scale = 0.7f;

	/**
	 * This is passed as the first int argument of both particle calls and is saved under the Color
	 * key.
	 */
	private int fireballColor = 0xFFFF6600;

	public EntityPhoenixFire(World world) {
		super(world);
		this.func_70105_a(0.3F, 0.3F);
		this.field_70178_ae = true;
		this.func_189654_d(true);
	}

	/**
	 * The motion values are per-tick velocity. Drag multiplies them by 0.98 after every move, so
	 * with homing off a launch speed of 1.0 drops to about 0.82 after 10 ticks.
	 */
	public EntityPhoenixFire(EntityLivingBase shooter, double x, double y, double z,
			double motionX, double motionY, double motionZ) {
		this(shooter.field_70170_p);
		this.shooter = shooter;
		this.func_70107_b(x, y, z);
		this.field_70159_w = motionX;
		this.field_70181_x = motionY;
		this.field_70179_y = motionZ;
		this.func_189654_d(true);
	}

	/**
	 * None of the setters validates its argument. For example, a negative maxLife makes the
	 * projectile expire on its first server tick, because any age of 0 or more is already past it.
	 */
	public EntityPhoenixFire setDamage(float damage) {
		this.damage = damage;
		return this;
	}

	public EntityPhoenixFire setHoming(boolean homing) {
		this.hasHoming = homing;
		return this;
	}

	public EntityPhoenixFire setTarget(Entity target) {
		this.target = target;
		return this;
	}

	public EntityPhoenixFire setScale(float scale) {
		this.scale = scale;
		return this;
	}

	public EntityPhoenixFire setMaxLife(int ticks) {
		this.maxLife = ticks;
		return this;
	}

	public EntityPhoenixFire setColor(int color) {
		this.fireballColor = color;
		return this;
	}

	/**
	 * Scale is only stored, saved and returned here; the 0.3 hitbox set in the constructor does
	 * not depend on it.
	 */
	public float getScale() {
		return this.scale;
	}

	public EntityLivingBase getShooter() {
		return this.shooter;
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.KATON;
	}

	@Override
	protected void func_70088_a() {
	}

	@Override
	public void func_70071_h_() {
		super.func_70071_h_();
		this.field_70169_q = this.field_70165_t;
		this.field_70167_r = this.field_70163_u;
		this.field_70166_s = this.field_70161_v;

		// Check lifetime
		if (!this.field_70170_p.field_72995_K && (this.field_70173_aa > this.maxLife || this.func_70090_H())) {
			this.func_70106_y();
			// Returning here skips homing, hit testing and movement on the tick the projectile
			// expires.
			return;
		}

		// Homing behavior
		if (this.hasHoming && this.shooter != null && this.field_70173_aa > FireJutsuConfig.phoenixSageFire_homingDelayTicks) {
			// There is no side check, so the client and the server each steer their own copy with
			// the same rule.
			updateHoming();
		}

		// Check for collision with entities
		if (!this.field_70170_p.field_72995_K && this.shooter != null) {
			// The shooter is passed to the raytrace so the projectile does not hit its own caster.
			// The test runs before this tick's move, using the current motion.
			RayTraceResult raytraceresult = ProjectileHelper.func_188802_a(this, true, true, this.shooter);
			if (raytraceresult != null && raytraceresult.field_72313_a != RayTraceResult.Type.MISS) {
				this.onImpact(raytraceresult);
			}
		}

		// Move
		this.func_70091_d(MoverType.SELF, this.field_70159_w, this.field_70181_x, this.field_70179_y);
		// Drag is applied after the move and after any homing boost, so the speed cap inside
		// updateHoming limits only the velocity used for this tick's move.
		this.field_70159_w *= 0.98D;
		this.field_70181_x *= 0.98D;
		this.field_70179_y *= 0.98D;

		// Spawn trail particles on client
		if (this.field_70170_p.field_72995_K) {
			this.spawnFlameParticles();
		}

		// Play fire sound occasionally
		if (!this.field_70170_p.field_72995_K && this.field_70173_aa % 8 == 0) {
			// This runs every 8 ticks. The pitch is random between 1.0 and 1.4.
			this.func_184185_a(SoundEvents.field_187643_bs, 0.3F, 1.0F + this.field_70146_Z.nextFloat() * 0.4F);
		}
	}

	/**
	 * A search runs only when the target is missing or no longer alive, and only on ticks that are
	 * a multiple of 10, so the projectile can fly straight for up to 9 ticks after losing its
	 * target. Steering adds the unit direction toward the target, scaled by the configured
	 * strength, to the velocity and then caps the speed. For example, with strength 0.1 and
	 * maxSpeed 0.8, a velocity of (1,0,0) aimed at a target straight above becomes (1,0.1,0),
	 * about 1.005 long, and is then scaled down to length 0.8.
	 */
	private void updateHoming() {
		// Find or update target
		if (this.target == null || !this.target.func_70089_S()) {
			if (this.field_70173_aa % TARGET_SEARCH_INTERVAL == 0) {
				// This may return null when nothing qualifies, and the steering block below then
				// does nothing.
				this.target = findNearestTarget();
			}
		}

		if (this.target != null && this.target.func_70089_S()) {
			// Steer toward target
			Vec3d toTarget = this.target.func_174824_e(1.0f)
					.func_178788_d(this.func_174791_d()).func_72432_b();
			double homingStrength = FireJutsuConfig.phoenixSageFire_homingStrength;

			this.field_70159_w += toTarget.field_72450_a * homingStrength;
			this.field_70181_x += toTarget.field_72448_b * homingStrength;
			this.field_70179_y += toTarget.field_72449_c * homingStrength;

			// Cap max speed
			double maxSpeed = FireJutsuConfig.phoenixSageFire_homingMaxSpeed;
			Vec3d motion = new Vec3d(this.field_70159_w, this.field_70181_x, this.field_70179_y);
			double speed = motion.func_72433_c();
			if (speed > maxSpeed) {
				motion = motion.func_72432_b().func_186678_a(maxSpeed);
				this.field_70159_w = motion.field_72450_a;
				this.field_70181_x = motion.field_72448_b;
				this.field_70179_y = motion.field_72449_c;
			}
		}
	}

	/**
	 * The search box is the bounding box grown by the radius on every side, so its corners reach
	 * farther than the radius. The filter drops dead entities and the shooter. Targets are scored
	 * by distance, and the score is tripled when the target lies at 90 degrees or more from the
	 * flight direction. For example, a target behind at distance 12 scores 36 and loses to one
	 * ahead at 30.
	 */
	private EntityLivingBase findNearestTarget() {
		double searchRadius = FireJutsuConfig.phoenixSageFire_homingSearchRadius;
		AxisAlignedBB searchBox = this.func_174813_aQ().func_186662_g(searchRadius);
		List<EntityLivingBase> list = this.field_70170_p.func_175647_a(EntityLivingBase.class, searchBox,
				e -> e != null && e.func_70089_S() && e != this.shooter);

		if (list.isEmpty()) {
			return null;
		}

		// Get current flight direction
		Vec3d forward = new Vec3d(this.field_70159_w, this.field_70181_x, this.field_70179_y);
		double forwardLen = forward.func_72433_c();
		// At near-zero speed, forward stays un-normalized and close to zero. Every dot product is
		// then about zero, so candidates mostly get the same threefold penalty and are ranked
		// mainly by distance.
		if (forwardLen > 0.01) {
			forward = forward.func_186678_a(1.0 / forwardLen);
		}

		EntityLivingBase best = null;
		double bestScore = Double.MAX_VALUE;
		for (EntityLivingBase e : list) {
			// Skip allies of shooter
			if (this.shooter instanceof EntityPlayer && e instanceof EntityPlayer
					&& this.shooter.func_184191_r(e)) {
				continue;
			}

			double distance = this.func_70068_e(e);
			Vec3d toEntity = e.func_174791_d().func_178788_d(this.func_174791_d()).func_72432_b();

			// Penalize targets that are behind us (90+ degree angle from forward)
			double dot = forward.func_72430_b(toEntity);
			double score = distance * (dot > 0 ? 1.0 : 3.0); // 3x penalty for targets behind

			if (score < bestScore) {
				bestScore = score;
				best = e;
			}
		}
		return best;
	}

	protected void onImpact(RayTraceResult result) {
		// Impact effects and ending the projectile happen only on the server.
		if (this.field_70170_p.field_72995_K) return;

		if (result.field_72308_g != null) {
			// Don't hit the shooter
			if (result.field_72308_g.equals(this.shooter)) return;

			// Deal fire damage
			result.field_72308_g.func_70097_a(
					ItemJutsu.causeJutsuDamage(this, this.shooter).func_76361_j(),
					this.damage);
			// The burn duration comes from config, and the entity is set on fire after the damage
			// call.
			result.field_72308_g.func_70015_d(FireJutsuConfig.phoenixSageFire_burnDuration);
		} else if (result.field_72313_a == RayTraceResult.Type.BLOCK) {
			// Optionally place fire on the block
			if (FireJutsuConfig.phoenixSageFire_placeFire &&
					this.field_70146_Z.nextInt(FireJutsuConfig.phoenixSageFire_fireChance) == 0) {
				// Fire goes on the position next to the struck block, on the face that was hit,
				// not into the block itself.
				BlockPos firePos = result.func_178782_a().func_177972_a(result.field_178784_b);
				if (this.field_70170_p.func_175623_d(firePos)) {
					this.field_70170_p.func_180501_a(firePos, Blocks.field_150480_ab.func_176223_P(), 3);
				}
			}
		}

		// Spawn impact effect
		this.spawnImpactParticles();

		// The projectile ends after any entity hit (unless it was the shooter) and after any block
		// hit, whether or not fire was placed.
		this.func_70106_y();
	}

	/**
	 * This is called only from the client branch of the tick. Two particles are given velocity
	 * opposite to the motion at a tenth of its size, so the trail drifts backward.
	 */
	@SideOnly(Side.CLIENT)
	private void spawnFlameParticles() {
		// Spawn flame particles along the trail (uses NarutoMod particle system)
		Particles.spawnParticle(this.field_70170_p, Particles.Types.FLAME,
				this.field_70165_t, this.field_70163_u, this.field_70161_v,
				2, 0.1, 0.1, 0.1,
				-this.field_70159_w * 0.1, -this.field_70181_x * 0.1, -this.field_70179_y * 0.1,
				new int[]{this.fireballColor, 15});
	}

	private void spawnImpactParticles() {
		// onImpact already returns early on the client, so this check mostly guards direct calls.
		// The burst has 8 particles with a slight upward drift.
		if (this.field_70170_p instanceof WorldServer) {
			// Spawn explosion of flame particles on impact
			Particles.spawnParticle(this.field_70170_p, Particles.Types.FLAME,
					this.field_70165_t, this.field_70163_u, this.field_70161_v,
					8, 0.3, 0.3, 0.3,
					0, 0.05, 0,
					new int[]{this.fireballColor, 20});
		}
	}

	@Override
	protected void func_70037_a(NBTTagCompound compound) {
		// Keys that are missing read as zero or false. A compound without MaxLife therefore gives
		// a maxLife of 0, so the projectile expires almost at once.
		this.damage = compound.func_74760_g("Damage");
		this.maxLife = compound.func_74762_e("MaxLife");
		this.hasHoming = compound.func_74767_n("Homing");
		this.scale = compound.func_74760_g("Scale");
		this.fireballColor = compound.func_74762_e("Color");
	}

	@Override
	protected void func_70014_b(NBTTagCompound compound) {
		compound.func_74776_a("Damage", this.damage);
		compound.func_74768_a("MaxLife", this.maxLife);
		compound.func_74757_a("Homing", this.hasHoming);
		compound.func_74776_a("Scale", this.scale);
		compound.func_74768_a("Color", this.fireballColor);
	}
}
