/*
 * Implements a fireball projectile that flies straight or homes on a nearby living target, and on
 * impact damages and burns an entity or sets fire beside a struck block. A shooter constructor
 * sets position and velocity, and chained setters configure damage, lifetime, homing, looks and
 * hit effects before the fireball enters the world. Each server tick removes it after maxLife
 * ticks or in water. After a configured delay it steers toward a target, then the server
 * ray-traces for hits that skip the shooter, and the fireball moves with 2% drag. Scale, color and
 * texture reach clients once through spawn data and are also written to saved data.
 */
package com.velralio.shinobiaddon.entity.fire;

import com.velralio.shinobiaddon.config.FireJutsuConfig;
import com.velralio.shinobiaddon.handler.blueflames.BlueFlameEffects;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.MoverType;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.ProjectileHelper;
import net.minecraft.init.Blocks;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.registry.IEntityAdditionalSpawnData;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Particles;
import net.narutomod.item.ItemJutsu;

/**
 * Phoenix Sage Flame: homing fireball projectiles.
 */
public class EntityPhoenixFire extends Entity implements ItemJutsu.IJutsu, IEntityAdditionalSpawnData {
	/**
	 * Owner skipped by the ray trace, the target search and impact handling; homing and hit
	 * detection both require it to be non-null.
	 */
	private EntityLivingBase shooter;

	private float damage = 15.0F;
	/**
	 * Lifetime in ticks, compared with the entity's tick counter on each server tick.
	 */
	private int maxLife = 60;
	private boolean hasHoming = true;
	/**
	 * Current homing target; setTarget can preset it, and it is replaced only once it is null or
	 * dead.
	 */
	private Entity target;
	/**
	 * While no target is held, the box search runs only on ticks divisible by this value.
	 */
	private static final int TARGET_SEARCH_INTERVAL = 10;

	private float scale = 0.7F;
	private int fireballColor = 0xFFFF6600;
	private ResourceLocation texture = DEFAULT_TEXTURE;

	/**
	 * Hit effects in turn: set burn time on any hit entity, apply the blue flame affliction to
	 * living entities, and place fire beside a hit block.
	 */
	private boolean igniteOnHit = true;
	private boolean enflameOnHit = false;
	private boolean placeFireOnHit = true;

	public static final ResourceLocation DEFAULT_TEXTURE =
			new ResourceLocation("narutomod:textures/fireball.png");

	/**
	 * No gravity and immune to fire, with a 0.3 by 0.3 hitbox.
	 */
	public EntityPhoenixFire(World world) {
		super(world);
		func_70105_a(0.3F, 0.3F);
		field_70178_ae = true;
		func_189654_d(true);
	}

	/**
	 * Sets velocity directly from the arguments; the shooter's facing is not used.
	 */
	public EntityPhoenixFire(EntityLivingBase shooter, double x, double y, double z,
			double motionX, double motionY, double motionZ) {
		this(shooter.field_70170_p);
		this.shooter = shooter;
		this.func_70107_b(x, y, z);
		this.field_70159_w = motionX;
		this.field_70181_x = motionY;
		this.field_70179_y = motionZ;
		func_189654_d(true);
	}

	/**
	 * The setters return this so a caller can chain them. Scale, color and texture must be set
	 * before spawning so spawn data carries them to clients.
	 */
	public EntityPhoenixFire setDamage(float dmg) {
		this.damage = dmg;
		return this;
	}

	public EntityPhoenixFire setHoming(boolean on) {
		this.hasHoming = on;
		return this;
	}

	public EntityPhoenixFire setTarget(Entity target) {
		this.target = target;
		return this;
	}

	public EntityPhoenixFire setScale(float scl) {
		this.scale = scl;
		return this;
	}

	public EntityPhoenixFire setMaxLife(int ticks) {
		this.maxLife = ticks;
		return this;
	}

	public EntityPhoenixFire setColor(int argb) {
		this.fireballColor = argb;
		return this;
	}

	public EntityPhoenixFire setTexture(ResourceLocation tex) {
		this.texture = tex;
		return this;
	}

	public EntityPhoenixFire setIgniteOnHit(boolean v) {
		this.igniteOnHit = v;
		return this;
	}

	public EntityPhoenixFire setEnflameOnHit(boolean v) {
		this.enflameOnHit = v;
		return this;
	}

	public EntityPhoenixFire setPlaceFireOnHit(boolean v) {
		this.placeFireOnHit = v;
		return this;
	}

	public float getScale() {
		return scale;
	}

	public ResourceLocation getTexture() {
		return texture;
	}

	public EntityLivingBase getShooter() {
		return shooter;
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.KATON;
	}

	/**
	 * Registers no synced parameters; visual state reaches clients only once, through spawn data.
	 */
	@Override
	protected void func_70088_a() {
	}

	@Override
	public void func_70071_h_() {
		super.func_70071_h_();

		// The previous position is copied before moving, so render interpolation starts from this
		// tick's location.
		field_70169_q = field_70165_t;
		field_70167_r = field_70163_u;
		field_70166_s = field_70161_v;

		if (!field_70170_p.field_72995_K && (field_70173_aa > maxLife || func_70090_H())) {
			func_70106_y();
			return;
		}

		// Steering runs on both sides but only with a shooter and after the configured delay;
		// until then the fireball flies straight.
		if (hasHoming && shooter != null && field_70173_aa > FireJutsuConfig.phoenixSageFire_homingDelayTicks) {
			updateHoming();
		}

		if (!field_70170_p.field_72995_K && shooter != null) {
			// Traces along this tick's velocity, including entities but excluding the shooter, and
			// runs before the move is applied.
			RayTraceResult raytraceresult = ProjectileHelper.func_188802_a(this, true, true, shooter);
			if (raytraceresult != null && raytraceresult.field_72313_a != RayTraceResult.Type.MISS) {
				onImpact(raytraceresult);
			}
		}

		// Moves with block collision, then applies 0.98 drag: without homing a speed of 1 falls to
		// about 0.30 after 60 ticks.
		func_70091_d(MoverType.SELF, this.field_70159_w, this.field_70181_x, this.field_70179_y);
		this.field_70159_w *= 0.98;
		this.field_70181_x *= 0.98;
		this.field_70179_y *= 0.98;

		if (field_70170_p.field_72995_K) {
			spawnFlameParticles();
		}

		// Plays a crackle every 8 ticks, with a random pitch from 1.0 up to 1.4.
		if (!field_70170_p.field_72995_K && field_70173_aa % 8 == 0) {
			this.func_184185_a(SoundEvents.field_187643_bs, 0.3F, 1.0F + field_70146_Z.nextFloat() * 0.4F);
		}
	}

	private void updateHoming() {
		// A new search runs only on every tenth tick, so after a target dies steering can pause
		// for up to 9 ticks.
		if ((target == null || !target.func_70089_S()) && field_70173_aa % TARGET_SEARCH_INTERVAL == 0) {
			target = findNearestTarget();
		}

		if (target != null && target.func_70089_S()) {
			// steer toward the target's eyes
			Vec3d direction = target.func_174824_e(1.0F)
					.func_178788_d(func_174791_d()).func_72432_b();

			// Acceleration is added along the unit direction each tick: with strength 0.1 and a
			// target straight above, vertical speed rises by 0.1.
			double accel = FireJutsuConfig.phoenixSageFire_homingStrength;
			this.field_70159_w += direction.field_72450_a * accel;
			this.field_70181_x += direction.field_72448_b * accel;
			this.field_70179_y += direction.field_72449_c * accel;

			double maxSpeed = FireJutsuConfig.phoenixSageFire_homingMaxSpeed;
			Vec3d velocity = new Vec3d(this.field_70159_w, this.field_70181_x, this.field_70179_y);
			double speed = velocity.func_72433_c();
			// Rescaling keeps the direction and caps the length, so a speed of 2 with a maximum of
			// 1.5 becomes 1.5 along the same line.
			if (speed > maxSpeed) {
				velocity = velocity.func_72432_b().func_186678_a(maxSpeed);
				this.field_70159_w = velocity.field_72450_a;
				this.field_70181_x = velocity.field_72448_b;
				this.field_70179_y = velocity.field_72449_c;
			}
		}
	}

	private EntityLivingBase findNearestTarget() {
		double searchRadius = FireJutsuConfig.phoenixSageFire_homingSearchRadius;
		// The box grows by the radius on every side, so the search area is a cube rather than a
		// sphere.
		AxisAlignedBB searchBox = func_174813_aQ().func_186662_g(searchRadius);

		List<EntityLivingBase> candidates = field_70170_p.func_175647_a(EntityLivingBase.class,
				searchBox, e -> e != null && e.func_70089_S() && e != shooter);

		if (candidates.isEmpty()) return null;

		// The vector is normalized only above 0.01; a zero velocity gives a dot product of 0, so
		// every candidate scores as behind.
		Vec3d forwardDir = new Vec3d(field_70159_w, field_70181_x, field_70179_y);
		double forwardLength = forwardDir.func_72433_c();
		if (forwardLength > 0.01) {
			forwardDir = forwardDir.func_186678_a(1.0 / forwardLength);
		}

		EntityLivingBase closest = null;
		double closestScore = Double.MAX_VALUE;

		for (EntityLivingBase candidate : candidates) {
			// Only players on the same team as a player shooter are skipped; no other candidate is
			// filtered by team.
			if (shooter instanceof EntityPlayer
					&& candidate instanceof EntityPlayer
					&& shooter.func_184191_r(candidate)) continue;

			// The distance is squared, so the 3x penalty applies to squared distance: a target 4
			// blocks behind scores 48 and loses to one 6 blocks ahead at 36.
			double distance = func_70068_e(candidate);
			Vec3d directionToCandidate = candidate.func_174791_d().func_178788_d(func_174791_d()).func_72432_b();
			double dotProduct = forwardDir.func_72430_b(directionToCandidate);

			// candidates behind the fireball count as three times farther away
			double angleScore = dotProduct > 0 ? 1.0 : 3.0;
			double score = distance * angleScore;

			if (score < closestScore) {
				closestScore = score;
				closest = candidate;
			}
		}

		return closest;
	}

	protected void onImpact(RayTraceResult raytraceresult) {
		if (field_70170_p.field_72995_K) return;

		if (raytraceresult.field_72308_g != null) {
			// A hit on the shooter returns before removal, so the fireball keeps flying.
			if (raytraceresult.field_72308_g.equals(shooter)) return;
			// The burn and the blue flame effect are applied even if the damage call is rejected.
			raytraceresult.field_72308_g.func_70097_a(
					ItemJutsu.causeJutsuDamage(this, shooter).func_76361_j(), damage);

			if (igniteOnHit) {
				raytraceresult.field_72308_g.func_70015_d(FireJutsuConfig.phoenixSageFire_burnDuration);
			}

			if (enflameOnHit && raytraceresult.field_72308_g instanceof EntityLivingBase) {
				BlueFlameEffects.afflict((EntityLivingBase) raytraceresult.field_72308_g);
			}
		} else if (raytraceresult.field_72313_a == RayTraceResult.Type.BLOCK) {
			// Fire needs both this fireball's flag and the global config, then a 1 in fireChance
			// roll; a fireChance of 3 ignites about a third of block hits.
			if (placeFireOnHit && FireJutsuConfig.phoenixSageFire_placeFire
					&& field_70146_Z.nextInt(FireJutsuConfig.phoenixSageFire_fireChance) == 0) {
				// Fire goes on the side of the struck face and only into air; flag 3 both notifies
				// neighbors and sends the change to clients.
				BlockPos firePos = raytraceresult.func_178782_a().func_177972_a(raytraceresult.field_178784_b);
				if (field_70170_p.func_175623_d(firePos)) {
					field_70170_p.func_180501_a(firePos, Blocks.field_150480_ab.func_176223_P(), 3);
				}
			}
		}

		// Every server impact, whether or not fire was placed, ends in the particle burst and
		// removal.
		spawnImpactParticles();
		func_70106_y();
	}

	@SideOnly(Side.CLIENT)
	private void spawnFlameParticles() {
		// Particles are emitted opposite the motion at a tenth of its speed, so they trail behind
		// the fireball.
		int lifetime = 15;
		Particles.spawnParticle(field_70170_p, Particles.Types.FLAME,
				field_70165_t, field_70163_u, field_70161_v, 2,
				0.1, 0.1, 0.1,
				-field_70159_w * 0.1, -field_70181_x * 0.1, -field_70179_y * 0.1,
				new int[]{fireballColor, lifetime});
	}

	private void spawnImpactParticles() {
		// The burst is spawned only from the server world, as eight particles drifting upward.
		if (field_70170_p instanceof WorldServer) {
			Particles.spawnParticle(field_70170_p, Particles.Types.FLAME,
					field_70165_t, field_70163_u, field_70161_v, 8,
					0.3, 0.3, 0.3,
					0.0, 0.05, 0.0,
					new int[]{fireballColor, 20});
		}
	}

	@Override
	protected void func_70037_a(NBTTagCompound compound) {
		this.damage = compound.func_74760_g("Damage");
		this.maxLife = compound.func_74762_e("MaxLife");
		this.hasHoming = compound.func_74767_n("Homing");
		this.scale = compound.func_74760_g("Scale");
		this.fireballColor = compound.func_74762_e("Color");
		// Texture is restored only when the key exists; otherwise the default set at construction
		// stays.
		if (compound.func_74764_b("Texture")) {
			this.texture = new ResourceLocation(compound.func_74779_i("Texture"));
		}
	}

	@Override
	protected void func_70014_b(NBTTagCompound compound) {
		compound.func_74776_a("Damage", damage);
		compound.func_74768_a("MaxLife", maxLife);
		compound.func_74757_a("Homing", hasHoming);
		compound.func_74776_a("Scale", scale);
		compound.func_74768_a("Color", fireballColor);
		compound.func_74778_a("Texture", texture.toString());
	}

	@Override
	public void writeSpawnData(ByteBuf buffer) {
		// The write order must match readSpawnData: scale, then color, then the texture string.
		buffer.writeFloat(scale);
		buffer.writeInt(fireballColor);
		ByteBufUtils.writeUTF8String(buffer, texture.toString());
	}

	@Override
	public void readSpawnData(ByteBuf additionalData) {
		scale = additionalData.readFloat();
		fireballColor = additionalData.readInt();
		texture = new ResourceLocation(ByteBufUtils.readUTF8String(additionalData));
	}

}
