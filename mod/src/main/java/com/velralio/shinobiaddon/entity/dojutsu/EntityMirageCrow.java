/*
 * Registers a crow-like flying entity and, on the client, draws it with the bat renderer using a
 * crow texture. Each crow circles a stored centre point. On the server, every tick advances an
 * angle, derives a target point on the circle and sets the velocity toward it. The server also
 * counts the lifespan down and removes the crow with smoke when it runs out. Collision and damage
 * depend on mirageIsReal, while the circle comes from the long constructor or setCircleProperties;
 * lifespan, owner, flag and circle are saved to and restored from NBT.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import java.util.UUID;

import net.minecraft.client.renderer.entity.RenderBat;
import net.minecraft.entity.passive.EntityBat;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.registry.EntityEntryBuilder;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.ElementsNarutomodMod;
import net.narutomod.entity.EntityCrow;

@ElementsNarutomodMod.ModElement.Tag
public class EntityMirageCrow extends ElementsNarutomodMod.ModElement {
	
	/**
	 * Passed to the superclass constructor and used again as the numeric id in the entity
	 * registration below.
	 */
	public static final int ENTITYID = 340;
	public static final int ENTITYID_RANGED = 341;

	public EntityMirageCrow(ElementsNarutomodMod instance) {
		super(instance, ENTITYID);
	}

	@Override
	public void initElements() {
		// The entry is built inside a lambda, so it is created only when the lambda is called; it
		// binds EntityCustom to the dynamicdojutsu:mirage_crow id with tracker settings 64, 3,
		// true.
		elements.entities.add(() -> EntityEntryBuilder.create()
			.entity(EntityCustom.class)
			.id(new ResourceLocation("dynamicdojutsu", "mirage_crow"), ENTITYID)
			.name("mirage_crow")
			.tracker(64, 3, true)
			.egg(-0x1000000, -0xCCCCCD)
			.build());
	}

	@SideOnly(Side.CLIENT)
	@Override
	public void preInit(FMLPreInitializationEvent event) {
		// Client only: EntityCustom uses the bat renderer, whose texture lookup is overridden to
		// return one crow texture created per renderer instance.
		RenderingRegistry.registerEntityRenderingHandler(EntityCustom.class, renderManager -> {
			return new RenderBat(renderManager) {
				private final ResourceLocation texture = new ResourceLocation("narutomod:textures/crow.png");
				@Override
				protected ResourceLocation func_110775_a(EntityBat entity) {
					return texture;
				}
			};
		});
	}

	public static class EntityCustom extends EntityCrow.EntityCustom {
		/**
		 * Ticks left before the server removes the crow; lowered once per server tick in
		 * func_70071_h_ and also exposed by getRemainingLife.
		 */
		public int mirageLifeSpan;
		/**
		 * While false the crow has no collision and func_70097_a rejects every hit; only
		 * setMirageProperties or NBT loading can make it true.
		 */
		public boolean mirageIsReal = false;
		public UUID mirageOwnerUUID;
		private double circleCenterX, circleCenterY, circleCenterZ;
		private double circleRadius;
		/**
		 * Radians, advanced by circleSpeed each server tick and pulled back into range by a single
		 * subtraction of 2π.
		 */
		private double circleAngle;
		private double circleSpeed;
		/**
		 * Scales the 0.1 base speed toward the target, e.g. 1.5 gives 0.15 blocks per tick.
		 */
		private float speedFactor;
		/**
		 * Recomputed by updateTargetPosition from the circle fields; never saved to NBT.
		 */
		private double targetX, targetY, targetZ;

		public EntityCustom(World world) {
			super(world);
			// 傀儡烏鴉生命壽命200-299 tick (約10秒到15秒)
			this.mirageLifeSpan = 200 + this.field_70146_Z.nextInt(100);
			this.speedFactor = 1.0F;
			this.circleSpeed = 0.05;
			this.circleRadius = 2.0;
			this.field_70178_ae = true; // 免疫火焰
			this.func_189654_d(true); // 無重力影響
		}

		/**
		 * Overrides the random lifespan and defaults set by the World constructor, then computes
		 * the first target so the fields agree before the first tick; mirageIsReal stays false
		 * here unless setMirageProperties is called afterwards.
		 */
		public EntityCustom(World world, UUID ownerUUID, int lifespan, double centerX, double centerY, 
				double centerZ, double radius, double startAngle, double speed, float speedVal) {
			this(world);
			this.mirageOwnerUUID = ownerUUID;
			this.mirageLifeSpan = lifespan;
			this.circleCenterX = centerX;
			this.circleCenterY = centerY;
			this.circleCenterZ = centerZ;
			this.circleRadius = radius;
			this.circleAngle = startAngle;
			this.circleSpeed = speed;
			this.speedFactor = speedVal;
			updateTargetPosition();
		}

		@Override
		public SoundEvent func_184639_G() {
			// About one call in ten (nextInt(100) below 10) returns the crow_call sound looked up
			// in the registry; the rest return null.
			return (this.field_70146_Z.nextInt(100) < 10)
					? SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:crow_call"))
					: null;
		}

		@Override
		public SoundEvent func_184601_bQ(DamageSource ds) {
			return null;
		}

		@Override
		public SoundEvent func_184615_bR() {
			return null;
		}

		@Override
		protected float func_70599_aP() {
			return 0.5F;
		}

		@Override
		public boolean func_70067_L() {
			return this.mirageIsReal; // 只有真實的幻影烏鴉才有碰撞
		}

		@Override
		public boolean func_70097_a(DamageSource source, float amount) {
			// 只有真實的幻影烏鴉才能被攻擊
			return this.mirageIsReal && super.func_70097_a(source, amount); 
		}

		@Override
		public void func_70071_h_() {
			field_70145_X = true;
			// 讓傀儡烏鴉環繞飛行
			// Only the server knows the centre and the lifespan, so it alone steers and counts down;
			// the client copy follows the server's updates and goes when the server removes it.
			if (!this.field_70170_p.field_72995_K && this.mirageLifeSpan > 0) {
				updateCircleMovement();
			}
			
			super.func_70071_h_();

			// 更新壽命
			if (!this.field_70170_p.field_72995_K && --this.mirageLifeSpan <= 0) {
				this.func_70106_y();
				spawnDeathParticles();
			}

			// 偶發幻影煙霧粒子
			if (this.field_70173_aa % 5 == 0 && this.field_70170_p.field_72995_K) {
				spawnMirageParticles();
			}
			field_70145_X = false;
		}

		/**
		 * Server only, while lifespan remains: advance the angle, recompute the target, set
		 * velocity toward it, then face the motion.
		 */
		private void updateCircleMovement() {
			// 更新圓周運動角度
			this.circleAngle += this.circleSpeed;
			// E.g. 6.27 + 0.05 = 6.32 exceeds 2π ≈ 6.283 and becomes about 0.037.
			if (this.circleAngle > Math.PI * 2) {
				this.circleAngle -= Math.PI * 2;
			}

			// 更新目標位置
			updateTargetPosition();

			// 以固定速度移動到目標位置
			double deltaX = this.targetX - this.field_70165_t;
			double deltaY = this.targetY - this.field_70163_u;
			double deltaZ = this.targetZ - this.field_70161_v;
			double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);

			// Within 0.1 of the target the velocity is zeroed rather than divided by a near-zero
			// distance; at 2 blocks away with speedFactor 1 the velocity is length 0.1 along the
			// unit direction.
			if (distance > 0.1) {
				double interpolationSpeed = 0.1 * this.speedFactor;
				this.field_70159_w = deltaX / distance * interpolationSpeed;
				this.field_70181_x = deltaY / distance * interpolationSpeed;
				this.field_70179_y = deltaZ / distance * interpolationSpeed;

				// 添加上下飄忽效果
				this.field_70181_x += Math.sin(this.field_70173_aa * 0.5) * 0.02;
			} else {
				this.field_70159_w = 0.0;
				this.field_70181_x = 0.0;
				this.field_70179_y = 0.0;
			}

			// 旋轉朝向運動方向
			if (this.field_70159_w != 0 || this.field_70179_y != 0) {
				this.field_70177_z = (float) (Math.atan2(this.field_70179_y, this.field_70159_w) * 180.0 / Math.PI) - 90.0F;
			}

			// 微微的上下傾斜
			this.field_70125_A = (float) Math.sin(this.field_70173_aa * 0.5) * 15.0F;
		}

		/**
		 * X and Z sit on the circle at circleAngle; Y bobs ±0.5 around the centre, driven by
		 * field_70173_aa at 0.1 rad per tick rather than by the angle.
		 */
		private void updateTargetPosition() {
			this.targetX = this.circleCenterX + Math.cos(this.circleAngle) * this.circleRadius;
			this.targetY = this.circleCenterY + Math.sin(this.field_70173_aa * 0.1) * 0.5; // 上下飄忽
			this.targetZ = this.circleCenterZ + Math.sin(this.circleAngle) * this.circleRadius;
		}

		/**
		 * Eight puffs within ±0.15 horizontally and up to 0.5 above, sent through WorldServer to
		 * watching players; the early return is what makes the cast hold.
		 */
		private void spawnDeathParticles() {
			// Death smoke is sent from the server-side world to the players watching.
			if (this.field_70170_p.field_72995_K)
				return;

			// 生成消散煙霧效果
			for (int i = 0; i < 8; i++) {
				double offsetX = (this.field_70146_Z.nextDouble() - 0.5) * 0.3;
				double offsetY = this.field_70146_Z.nextDouble() * 0.5;
				double offsetZ = (this.field_70146_Z.nextDouble() - 0.5) * 0.3;

				((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.SMOKE_NORMAL, this.field_70165_t + offsetX,
						this.field_70163_u + offsetY, this.field_70161_v + offsetZ, 1, 0, 0, 0, 0);
			}
		}

		private void spawnMirageParticles() {
			// 生成輕微的幻影煙霧
			if (this.field_70146_Z.nextInt(3) == 0) {
				double offsetX = (this.field_70146_Z.nextDouble() - 0.5) * 0.2;
				double offsetY = this.field_70146_Z.nextDouble() * 0.2;
				double offsetZ = (this.field_70146_Z.nextDouble() - 0.5) * 0.2;

				// Spawned directly in the client world, within ±0.1 horizontally and up to 0.2
				// upward.
				this.field_70170_p.func_175688_a(EnumParticleTypes.SMOKE_NORMAL, this.field_70165_t + offsetX,
						this.field_70163_u + offsetY, this.field_70161_v + offsetZ, 0, 0, 0, 0);
			}
		}

		@Override
		public void func_70014_b(NBTTagCompound compound) {
			super.func_70014_b(compound);
			// Mirrors func_70037_a key for key; the owner is written only when set.
			compound.func_74768_a("mirageLifeSpan", this.mirageLifeSpan);
			compound.func_74757_a("mirageIsReal", this.mirageIsReal);
			if (this.mirageOwnerUUID != null) {
				compound.func_186854_a("mirageOwnerUUID", this.mirageOwnerUUID);
			}
			compound.func_74780_a("circleCenterX", this.circleCenterX);
			compound.func_74780_a("circleCenterY", this.circleCenterY);
			compound.func_74780_a("circleCenterZ", this.circleCenterZ);
			compound.func_74780_a("circleRadius", this.circleRadius);
			compound.func_74780_a("circleAngle", this.circleAngle);
			compound.func_74780_a("circleSpeed", this.circleSpeed);
			compound.func_74776_a("speedFactor", this.speedFactor);
		}

		@Override
		public void func_70037_a(NBTTagCompound compound) {
			super.func_70037_a(compound);
			this.mirageLifeSpan = compound.func_74762_e("mirageLifeSpan");
			this.mirageIsReal = compound.func_74767_n("mirageIsReal");
			// A missing owner key leaves the field untouched, so a fresh instance keeps null and
			// isMirageCrow returns false.
			if (compound.func_186855_b("mirageOwnerUUID")) {
				this.mirageOwnerUUID = compound.func_186857_a("mirageOwnerUUID");
			}
			this.circleCenterX = compound.func_74769_h("circleCenterX");
			this.circleCenterY = compound.func_74769_h("circleCenterY");
			this.circleCenterZ = compound.func_74769_h("circleCenterZ");
			this.circleRadius = compound.func_74769_h("circleRadius");
			this.circleAngle = compound.func_74769_h("circleAngle");
			this.circleSpeed = compound.func_74769_h("circleSpeed");
			this.speedFactor = compound.func_74760_g("speedFactor");
		}

		// Mirage Crow specific methods
		public void setMirageProperties(UUID ownerUUID, int lifespan, boolean isReal) {
			this.mirageOwnerUUID = ownerUUID;
			this.mirageLifeSpan = lifespan;
			this.mirageIsReal = isReal;
		}

		public void setCircleProperties(double centerX, double centerY, double centerZ, double radius,
				double startAngle, double speed) {
			this.circleCenterX = centerX;
			this.circleCenterY = centerY;
			this.circleCenterZ = centerZ;
			this.circleRadius = radius;
			this.circleAngle = startAngle;
			this.circleSpeed = speed;
			// Refreshes the target at once so it matches the new circle before the next tick.
			this.updateTargetPosition();
		}

		public void setSpeedFactor(float factor) {
			this.speedFactor = factor;
		}

		/**
		 * Based on having an owner, not on mirageIsReal.
		 */
		public boolean isMirageCrow() {
			return this.mirageOwnerUUID != null;
		}

		public UUID getMirageOwner() {
			return this.mirageOwnerUUID;
		}

		public int getRemainingLife() {
			return this.mirageLifeSpan;
		}
	}

}
