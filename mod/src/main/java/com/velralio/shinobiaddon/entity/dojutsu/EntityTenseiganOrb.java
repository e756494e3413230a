/*
 * Implements a projectile that flies in a straight line and explodes on contact. The shooter
 * constructor places it one look-vector length in front of the shooter's eyes with a random
 * sideways spread, and copies the golden flag from the Byakugan helmet. shoot() then sets its
 * velocity and facing. On each server tick, checkCollision() traces the next step against blocks
 * and entities before the move is applied. A hit goes to onImpact(), which drains chakra,
 * explodes, deals area damage and removes the orb. The shooter is kept both by reference and by
 * UUID, and getShooter() rebuilds the reference from the player list after a reload.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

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
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.event.ForgeEventFactory;
import net.narutomod.Chakra;
import net.narutomod.procedure.ProcedureAoeCommand;

public class EntityTenseiganOrb extends Entity {
	/**
	 * IS_GOLDEN and SCALE are kept in the data manager so the server's values reach clients; their
	 * defaults (false, 2.0) are registered in the init override below.
	 */
	private static final DataParameter<Boolean> IS_GOLDEN = EntityDataManager.<Boolean>func_187226_a(EntityTenseiganOrb.class, DataSerializers.field_187198_h);
	private static final DataParameter<Float> SCALE = EntityDataManager.<Float>func_187226_a(EntityTenseiganOrb.class, DataSerializers.field_187193_c);
	
	private static final int EXPLOSION_SIZE = 5;
	private static final float DAMAGE = 80.0F;
	private static final float CHAKRA_DRAIN_ON_HIT = 1.0F;
	/**
	 * Checked against ticksInAir after each move, so the orb is removed on its 101st moving tick,
	 * about five seconds at 20 ticks per second.
	 */
	private static final int MAX_LIFETIME = 100; // ticks before auto-despawn
	
	@Nullable
	protected EntityLivingBase shooter;
	private java.util.UUID shooterUUID;
	protected int ticksInAir;

	/**
	 * Constructor with no shooter, used when the entity is recreated from save or network; it sets
	 * a 2x2 box.
	 */
	public EntityTenseiganOrb(World worldIn) {
		super(worldIn);
		this.func_70105_a(2.0F, 2.0F);
		this.field_70145_X = false;
	}

	public EntityTenseiganOrb(World worldIn, EntityLivingBase shooter) {
		this(worldIn);
		this.shooter = shooter;
		this.shooterUUID = shooter.func_110124_au();
		
		// Spawn in front of the shooter's eyes, with a random yaw offset
		Vec3d lookVec = shooter.func_70040_Z();
		// Rotates the look vector about the vertical axis by (r - 0.5) * 60 degrees, with r in [0,
		// 1), giving -30 to +30; for example r = 0.75 gives +15 degrees. The look vector has unit
		// length, so the orb spawns one block from the eyes.
		lookVec = lookVec.func_178785_b((float) Math.toRadians((this.field_70146_Z.nextFloat() - 0.5F) * 60.0F));
		this.func_70107_b(
				shooter.field_70165_t + lookVec.field_72450_a,
				shooter.field_70163_u + shooter.func_70047_e() + lookVec.field_72448_b,
				shooter.field_70161_v + lookVec.field_72449_c);
		
		// Check if shooter has golden Tenseigan
		if (shooter instanceof EntityPlayer) {
			ItemStack helmet = ((EntityPlayer) shooter).func_184582_a(EntityEquipmentSlot.HEAD);
			// The flag is copied only when the head slot holds the Byakugan helmet; otherwise it
			// keeps its false default.
			if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
				this.setGolden(ItemDynamicByakugan.isGoldenVariant(helmet));
			}
		}
	}

	@Override
	protected void func_70088_a() {
		this.field_70180_af.func_187214_a(IS_GOLDEN, false);
		this.field_70180_af.func_187214_a(SCALE, 2.0F);
	}

	public boolean isGolden() {
		return this.field_70180_af.<Boolean>func_187225_a(IS_GOLDEN).booleanValue();
	}

	public void setGolden(boolean golden) {
		this.field_70180_af.func_187227_b(IS_GOLDEN, golden);
	}

	public float getEntityScale() {
		return this.field_70180_af.<Float>func_187225_a(SCALE).floatValue();
	}

	public void setEntityScale(float scale) {
		this.field_70180_af.func_187227_b(SCALE, scale);
	}

	@Nullable
	public EntityLivingBase getShooter() {
		// Only the player list is searched and only on the server, so a non-player shooter stays
		// null after a reload, and clients never resolve one.
		if (this.shooter == null && this.shooterUUID != null && !this.field_70170_p.field_72995_K) {
			// Try to find shooter by UUID (server-side only)
			for (net.minecraft.entity.player.EntityPlayer player : this.field_70170_p.field_73010_i) {
				if (player.func_110124_au().equals(this.shooterUUID)) {
					this.shooter = player;
					break;
				}
			}
		}
		return this.shooter;
	}

	/**
	 * Returning true keeps explosions, including the orb's own blast in onImpact, from affecting
	 * it.
	 */
	@Override
	public boolean func_180427_aV() {
		return true;
	}

	/**
	 * The empty body keeps knockback and pushes from changing the path set by shoot().
	 */
	@Override
	public void func_70024_g(double x, double y, double z) {
		// Ignores externally added velocity
	}

	@Override
	public boolean func_70097_a(DamageSource source, float amount) {
		return false; // Can't be damaged
	}

	/**
	 * Normalizes the direction, adds jitter, then scales it by velocity. For example, (3, 0, 4)
	 * with velocity 2 and inaccuracy 0 becomes (0.6, 0, 0.8) and then motion (1.2, 0, 1.6).
	 */
	public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
		// Normalize and apply velocity
		float magnitude = MathHelper.func_76133_a(x * x + y * y + z * z);
		x /= (double) magnitude;
		y /= (double) magnitude;
		z /= (double) magnitude;
		
		// Add inaccuracy
		x += this.field_70146_Z.nextGaussian() * 0.0075D * (double) inaccuracy;
		y += this.field_70146_Z.nextGaussian() * 0.0075D * (double) inaccuracy;
		z += this.field_70146_Z.nextGaussian() * 0.0075D * (double) inaccuracy;
		
		// Apply velocity
		this.field_70159_w = x * (double) velocity;
		this.field_70181_x = y * (double) velocity;
		this.field_70179_y = z * (double) velocity;
		
		// Set rotation for visual effect
		float horizontalMag = MathHelper.func_76133_a(x * x + z * z);
		// Yaw is atan2(x, z) and pitch is atan2(y, horizontal length), both in degrees. The
		// previous rotations are set to match, so the first frame does not interpolate from zero.
		this.field_70177_z = (float) (MathHelper.func_181159_b(x, z) * (180D / Math.PI));
		this.field_70125_A = (float) (MathHelper.func_181159_b(y, (double) horizontalMag) * (180D / Math.PI));
		this.field_70126_B = this.field_70177_z;
		this.field_70127_C = this.field_70125_A;
	}

	@Override
	public void func_70071_h_() {
		super.func_70071_h_();
		
		// Sound on the fifth tick
		if (this.field_70173_aa == 5) {
			SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:throwpunch"));
			if (sound != null) {
				this.func_184185_a(sound, 0.1F, this.field_70146_Z.nextFloat() * 0.6F + 0.5F);
			}
		}
		
		// Check for collisions (block and entity)
		if (!this.field_70170_p.field_72995_K) {
			RayTraceResult rayTrace = this.checkCollision();
			if (rayTrace != null) {
				this.onImpact(rayTrace);
				// Returning here skips the move and the lifetime count, because onImpact has
				// already removed the orb.
				return;
			}
		}
		
		// Move the entity
		this.field_70165_t += this.field_70159_w;
		this.field_70163_u += this.field_70181_x;
		this.field_70161_v += this.field_70179_y;
		this.func_70107_b(this.field_70165_t, this.field_70163_u, this.field_70161_v);
		
		// Lifetime management
		this.ticksInAir++;
		if (this.ticksInAir > MAX_LIFETIME) {
			this.func_70106_y();
		}
	}
	
	@Nullable
	protected RayTraceResult checkCollision() {
		// Traces the segment from the current position to the next one, checking blocks first and
		// then entities along the possibly shortened segment.
		Vec3d currentPos = new Vec3d(this.field_70165_t, this.field_70163_u, this.field_70161_v);
		Vec3d nextPos = new Vec3d(
			this.field_70165_t + this.field_70159_w, 
			this.field_70163_u + this.field_70181_x, 
			this.field_70161_v + this.field_70179_y
		);
		
		// Check for block collision
		RayTraceResult blockHit = this.field_70170_p.func_147447_a(
			currentPos, 
			nextPos, 
			false, // stopOnLiquid
			true,  // ignoreBlockWithoutBoundingBox
			false  // returnLastUncollidableBlock
		);
		
		// If block hit, update nextPos to block position
		if (blockHit != null) {
			// Cutting the segment at the block hit means entities behind a wall cannot be reached.
			nextPos = new Vec3d(
				blockHit.field_72307_f.field_72450_a,
				blockHit.field_72307_f.field_72448_b,
				blockHit.field_72307_f.field_72449_c
			);
		}
		
		// Check for entity collision
		net.minecraft.entity.Entity hitEntity = null;
		double closestDistance = Double.MAX_VALUE;
		
		// The box is stretched along the motion and grown by 1, so it covers the whole sweep of
		// this tick.
		net.minecraft.util.math.AxisAlignedBB searchBox = this.func_174813_aQ()
			.func_72321_a(this.field_70159_w, this.field_70181_x, this.field_70179_y)
			.func_186662_g(1.0);
		
		List<net.minecraft.entity.Entity> entities = this.field_70170_p.func_72839_b(this, searchBox);
		
		for (net.minecraft.entity.Entity entity : entities) {
			// Calling getShooter() here resolves the shooter field before the same-shooter check
			// below compares against it.
			if (entity.func_70067_L() && !entity.equals(this.getShooter())) {
				// Don't hit other orbs from the same shooter
				if (entity instanceof EntityTenseiganOrb) {
					EntityTenseiganOrb otherOrb = (EntityTenseiganOrb) entity;
					if (otherOrb.getShooter() != null && otherOrb.getShooter().equals(this.shooter)) {
						continue;
					}
				}
				
				// Each candidate box is grown by 0.3, so a path passing within 0.3 blocks of an
				// entity still counts as a hit.
				net.minecraft.util.math.AxisAlignedBB entityBox = entity.func_174813_aQ().func_186662_g(0.3);
				RayTraceResult entityHit = entityBox.func_72327_a(currentPos, nextPos);
				
				if (entityHit != null) {
					// Squared distance is enough to pick the nearest intercept.
					double distance = currentPos.func_72436_e(entityHit.field_72307_f);
					if (distance < closestDistance) {
						closestDistance = distance;
						hitEntity = entity;
					}
				}
			}
		}
		
		// Return whichever was hit first
		if (hitEntity != null) {
			// An entity hit always wins, because it must lie on the segment that was already cut
			// at any block hit.
			return new RayTraceResult(hitEntity);
		}
		
		return blockHit;
	}
	
	/**
	 * Runs the impact effects at the orb's current position, not at the hit point.
	 */
	protected void onImpact(RayTraceResult result) {
		if (this.field_70170_p.field_72995_K) return;
		
		// Drain chakra on hit
		if (result.field_72308_g instanceof EntityLivingBase) {
			Chakra.pathway((EntityLivingBase) result.field_72308_g).consume(CHAKRA_DRAIN_ON_HIT);
		}
		
		// The mob-griefing event decides whether the explosion breaks blocks; the shooter passed
		// in may be null.
		boolean mobGriefing = ForgeEventFactory.getMobGriefingEvent(this.field_70170_p, this.shooter);
		// Create explosion
		this.field_70170_p.func_72885_a(this.shooter, field_70165_t, field_70163_u, field_70161_v, 
				EXPLOSION_SIZE, false, mobGriefing);
		// The shooter is excluded from the area damage.
		ProcedureAoeCommand.set(this, 0d, 3d).exclude(this.shooter).damageEntities(DamageSource.func_76354_b(this, this.shooter), DAMAGE);
		
		this.func_70106_y();
	}

	@Override
	protected void func_70037_a(NBTTagCompound compound) {
		// Missing keys read as false or 0, so data without "Scale" loads with scale 0 rather than
		// the 2.0 default.
		this.setGolden(compound.func_74767_n("IsGolden"));
		this.setEntityScale(compound.func_74760_g("Scale"));
		this.ticksInAir = compound.func_74762_e("TicksInAir");
		// Only the UUID is restored; the shooter reference is filled lazily by getShooter().
		if (compound.func_186855_b("ShooterUUID")) {
			this.shooterUUID = compound.func_186857_a("ShooterUUID");
		}
	}

	@Override
	protected void func_70014_b(NBTTagCompound compound) {
		compound.func_74757_a("IsGolden", this.isGolden());
		compound.func_74776_a("Scale", this.getEntityScale());
		compound.func_74768_a("TicksInAir", this.ticksInAir);
		if (this.shooterUUID != null) {
			compound.func_186854_a("ShooterUUID", this.shooterUUID);
		}
	}

	@Override
	public boolean func_70067_L() {
		return true; // Can collide with entities
	}

	@Override
	public boolean func_70104_M() {
		return false;
	}

	@Override
	public float func_70013_c() {
		return 1.0F;
	}

	@Override
	public int func_70070_b() {
		return 15728880; // Full brightness
	}

	/**
	 * The argument is a squared distance, so 4096 is a render range of 64 blocks.
	 */
	@Override
	public boolean func_70112_a(double distance) {
		return distance < 4096.0D;
	}
}
