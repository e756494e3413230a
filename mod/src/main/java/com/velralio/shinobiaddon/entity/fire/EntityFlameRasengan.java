/*
 * Implements a held fire sphere that grows in its shooter's hand, follows that hand each tick, and
 * on contact damages, burns and knocks back another entity before removing itself. The shooter
 * constructor records the owner and a target size. The tick loop then scales the sphere from zero
 * to that size over GROW_TIME ticks and places it at the relayed hand position or at the shooter's
 * body. After growth the server checks the main hand and breaks and ignites overlapping blocks,
 * while the client spawns particles. Owner id and both scales are synced data, so the client
 * resolves the same owner and sees the same size.
 */
package com.velralio.shinobiaddon.entity.fire;

import com.velralio.shinobiaddon.config.FireJutsuConfig;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.Blocks;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.narutomod.Particles;
import net.narutomod.entity.EntityKageBunshin;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureSync;
import net.narutomod.procedure.ProcedureUtils;

public class EntityFlameRasengan {

	/**
	 * Entity that also accepts a Vec3d from client packets; that vector is kept in angles and used
	 * to place the sphere.
	 */
	public static class EC extends Entity implements ItemJutsu.IJutsu, ProcedureSync.CPacketVec3d.IHandler {
		/**
		 * Entity id of the owner, synced so both sides can resolve it through getOwner; it stays
		 * -1 until setOwner writes a real id.
		 */
		private static final DataParameter<Integer> OWNER_ID = EntityDataManager.<Integer>func_187226_a(EC.class, DataSerializers.field_187192_b);
		/**
		 * Current scale, rewritten every tick during growth and then held at the full scale.
		 */
		private static final DataParameter<Float> SCALE = EntityDataManager.<Float>func_187226_a(EC.class, DataSerializers.field_187193_c);
		/**
		 * Target scale, set by the shooter constructor or restored from saved data; growth, damage
		 * and burn time all derive from it.
		 */
		private static final DataParameter<Float> FULL_SCALE = EntityDataManager.<Float>func_187226_a(EC.class, DataSerializers.field_187193_c);
		/**
		 * Contact damage, block breaking and the main-hand check all wait until ticksAlive passes
		 * this value.
		 */
		public static final int GROW_TIME = 20;
		/**
		 * Hand position received from the client; while it is null the sphere sits at half eye
		 * height above the shooter's feet.
		 */
		public Vec3d angles;
		private DamageSource damageSource;
		/**
		 * Cached shooter; entities built from the world alone start without it and fill it from
		 * the synced owner id on their first tick.
		 */
		protected EntityLivingBase shootingEntity;
		protected int ticksAlive;

		public EC(World world) {
			super(world);
			this.func_70105_a(0.5f, 0.5f);
			this.field_70178_ae = true;
		}

		/**
		 * Starts the sphere at the shooter's feet; the first tick moves it to the hand.
		 */
		public EC(EntityLivingBase shooter, float scale) {
			this(shooter.field_70170_p);
			this.shootingEntity = shooter;
			this.setOwner(shooter);
			this.func_70012_b(shooter.field_70165_t, shooter.field_70163_u, shooter.field_70161_v, 0, 0);
			this.func_184212_Q().func_187227_b(FULL_SCALE, scale);
			this.damageSource = ItemJutsu.causeJutsuDamage(this, shooter).func_76361_j();
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.KATON;
		}

		@Override
		protected void func_70088_a() {
			// Registers the synced values: the owner id starts at -1 and both scales at zero until
			// the constructor or saved data fill them.
			this.func_184212_Q().func_187214_a(OWNER_ID, Integer.valueOf(-1));
			this.func_184212_Q().func_187214_a(SCALE, 0f);
			this.func_184212_Q().func_187214_a(FULL_SCALE, 0f);
		}

		public float getScale() {
			return this.func_184212_Q().func_187225_a(SCALE).floatValue();
		}

		public void setScale(float n) {
			this.func_184212_Q().func_187227_b(SCALE, n);
		}

		public float getFullScale() {
			return this.func_184212_Q().func_187225_a(FULL_SCALE).floatValue();
		}

		@Nullable
		public EntityLivingBase getOwner() {
			// Looks up the synced id in this world, so it works on either side; a missing or
			// non-living entity gives null.
			Entity entity = this.field_70170_p.func_73045_a(this.func_184212_Q().func_187225_a(OWNER_ID).intValue());
			return entity instanceof EntityLivingBase ? (EntityLivingBase) entity : null;
		}

		public void setOwner(EntityLivingBase entity) {
			this.func_184212_Q().func_187227_b(OWNER_ID, Integer.valueOf(entity.func_145782_y()));
		}

		@Override
		public void handleClientPacket(Vec3d v3d) {
			// Stores the vector from a client packet, which setPositionToHand uses only if it is
			// within reach.
			this.angles = v3d;
		}

		@Override
		public void func_70106_y() {
			super.func_70106_y();
		}

		@Override
		public void func_70071_h_() {
			super.func_70071_h_();
			++this.ticksAlive;
			// Client copies start without a cached shooter and recover it here through the synced
			// owner id.
			if (this.shootingEntity == null)
				this.shootingEntity = getOwner();
			// Without a living owner there is no hand to follow, so the sphere removes itself and
			// skips the rest of the tick.
			if (this.shootingEntity == null || !this.shootingEntity.func_70089_S()) {
				this.func_70106_y();
				return;
			}
			// the client relays the hand position to the server
			if (this.field_70170_p.field_72995_K && this.angles != null)
				ProcedureSync.CPacketVec3d.sendToServer(this, this.angles);
			// Worked example: with full scale 2, tick 5 gives 2 * 5 / 20 = 0.5 and tick 20 gives
			// 2; float division keeps the fractional steps.
			float fs = getFullScale();
			// grows to full size over GROW_TIME ticks
			if (this.ticksAlive <= GROW_TIME)
				setScale(fs * this.ticksAlive / GROW_TIME);
			else
				setScale(fs);
			// Runs after scaling and before the server checks, so block collisions below use this
			// tick's position.
			this.setPositionToHand();
			// Once grown, holding any non-jutsu item in the main hand cancels the sphere, while an
			// empty hand keeps it.
			if (!this.field_70170_p.field_72995_K && this.ticksAlive > GROW_TIME) {
				ItemStack mainhand = this.shootingEntity.func_184614_ca();
				if (!mainhand.func_190926_b() && !(mainhand.func_77973_b() instanceof ItemJutsu.Base)) {
					this.func_70106_y();
					return;
				}
			}
			if (!this.field_70170_p.field_72995_K && this.ticksAlive > GROW_TIME) {
				// Collects the boxes of blocks overlapping the sphere; the center of each box
				// becomes the block position.
				List<AxisAlignedBB> collisions = this.field_70170_p.func_184144_a(null, this.func_174813_aQ());
				breakBlocks(collisions);
			}
			if (this.field_70170_p.field_72995_K) {
				spawnParticles();
			}
		}

		private void spawnParticles() {
			float s = getScale();
			// The third value in the int array is scale times 15, so scale 2 passes 30, and the
			// particle follows the current growth.
			Particles.spawnParticle(this.field_70170_p, Particles.Types.SEAL_FORMULA, this.field_70165_t, this.field_70163_u, this.field_70161_v, 1, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, new int[]{0xFFFF6600, 5, (int)(s * 15f), 160});
		}

		private void breakBlocks(List<AxisAlignedBB> list) {
			// One config switch turns off both breaking and ignition, because fire is placed only
			// inside this loop.
			if (!FireJutsuConfig.flameRasengan_breakBlocks) return;
			for (AxisAlignedBB aabb : list) {
				BlockPos pos = new BlockPos(ProcedureUtils.BB.getCenter(aabb));
				ProcedureUtils.breakBlockAndDropWithChance(this.field_70170_p, pos, 5.0f,
						FireJutsuConfig.flameRasengan_blockBreakChance, 0.3f);
				// A separate roll, independent of whether the block broke, places fire on the
				// block above, and only when that space is air.
				if (this.field_70146_Z.nextFloat() < FireJutsuConfig.flameRasengan_fireIgniteChance) {
					BlockPos firePos = pos.func_177984_a();
					if (this.field_70170_p.func_175623_d(firePos)) {
						this.field_70170_p.func_175656_a(firePos, Blocks.field_150480_ab.func_176223_P());
					}
				}
			}
		}

		private void setPositionToHand() {
			EntityLivingBase entity = this.shootingEntity;
			// The relayed hand position is used only within reach of the shooter's eyes; otherwise
			// the sphere falls back to half eye height above the feet.
			if (this.angles != null && isWithinReach(entity, this.angles))
				this.func_70107_b(angles.field_72450_a, angles.field_72448_b, angles.field_72449_c);
			else
				this.func_70107_b(entity.field_70165_t, entity.field_70163_u + entity.func_70047_e() * 0.5D, entity.field_70161_v);
		}

		private boolean isWithinReach(EntityLivingBase entity, Vec3d vec) {
			// Reach is height plus width: an entity 1.8 tall and 0.6 wide gives 2.4 blocks,
			// measured from the eye position.
			double reach = entity.field_70131_O + entity.field_70130_N;
			return vec.func_178788_d(entity.func_174824_e(1.0f)).func_72433_c() <= reach;
		}

		@Override
		public boolean func_70104_M() {
			return true;
		}

		@Override
		public boolean func_70067_L() {
			return true;
		}

		/**
		 * True only when the shooter is an EntityKageBunshin.EC with a summoner, and the other
		 * entity is that summoner or another EntityKageBunshin.EC with the same summoner.
		 */
		private boolean bunshinHasSameSummoner(Entity entityIn) {
			if (this.shootingEntity instanceof EntityKageBunshin.EC) {
				EntityLivingBase summoner = ((EntityKageBunshin.EC) this.shootingEntity).getSummoner();
				if (summoner == null)
					return false;
				if (summoner.equals(entityIn))
					return true;
				if (entityIn instanceof EntityKageBunshin.EC && summoner.equals(((EntityKageBunshin.EC) entityIn).getSummoner()))
					return true;
			}
			return false;
		}

		/**
		 * Collision callback; the sphere removes itself after the first qualifying contact, so it
		 * hits at most one entity.
		 */
		public void func_70108_f(Entity entityIn) {
			float fullScale = getFullScale();
			// Contact counts only on the server and after growth, never with the owner or a clone
			// sharing its summoner. The entity is removed even if the damage is rejected.
			if (!this.field_70170_p.field_72995_K && this.ticksAlive > GROW_TIME && this.shootingEntity != null && !entityIn.equals(this.shootingEntity) && !bunshinHasSameSummoner(entityIn)) {
				// Damage grows with the square of full scale: with base 10, multiplier 2 and scale
				// 3 it is 10 + 9 * 2 = 28.
				float damage = FireJutsuConfig.flameRasengan_baseDamage + fullScale * fullScale * FireJutsuConfig.flameRasengan_damageScaleMultiplier;
				if (entityIn.func_70097_a(this.damageSource, damage)) {
					// The per-scale bonus is truncated to int: scale 0.5 at 10 per scale adds 5
					// seconds of burning.
					int burnDuration = FireJutsuConfig.flameRasengan_burnDuration +
							(int)(fullScale * FireJutsuConfig.flameRasengan_burnDurationPerScale);
					entityIn.func_70015_d(burnDuration);
					this.func_184185_a(SoundEvents.field_187539_bB, 1.0f, this.field_70146_Z.nextFloat() * 0.5f + 0.5f);
					// The length of the returned push vector sets the spacing of the particle
					// trail, and its direction sets the trail's heading.
					Vec3d vec = ProcedureUtils.pushEntity(this.shootingEntity, entityIn,
							FireJutsuConfig.flameRasengan_knockbackDistance, FireJutsuConfig.flameRasengan_knockbackStrength);
					// The trail starts one block ahead of the shooter's eyes along its look
					// vector.
					Vec3d vec1 = this.shootingEntity.func_70040_Z().func_178787_e(this.shootingEntity.func_174824_e(1.0f));
					double vecLength = Math.sqrt(vec.field_72450_a * vec.field_72450_a + vec.field_72448_b * vec.field_72448_b + vec.field_72449_c * vec.field_72449_c);
					vec = vec.func_72432_b();
					for (int i = 1; i <= 30; i += 1) {
						// Offsets step by 0.15 of the push length: a push of length 2 places 30
						// particles from 0.3 out to 9.0.
						double d = i * vecLength * 0.15d;
						Vec3d vec2 = vec.func_186678_a(d);
						Particles.spawnParticle(this.field_70170_p, Particles.Types.WHIRLPOOL, vec1.field_72450_a, vec1.field_72448_b, vec1.field_72449_c, 1, 0, 0, 0, vec2.field_72450_a, vec2.field_72448_b, vec2.field_72449_c,
								new int[]{0xFFFF6600, (int)(d * 20), (int)d, 240});
					}
				}
				this.func_70106_y();
			}
		}

		@Override
		protected void func_70037_a(NBTTagCompound compound) {
			// A restored ticksAlive past GROW_TIME makes the reloaded sphere start at full size
			// right away.
			this.ticksAlive = compound.func_74762_e("ticksAlive");
			this.func_184212_Q().func_187227_b(FULL_SCALE, compound.func_74760_g("fullScale"));
		}

		@Override
		protected void func_70014_b(NBTTagCompound compound) {
			compound.func_74768_a("ticksAlive", this.ticksAlive);
			compound.func_74776_a("fullScale", getFullScale());
		}
	}

}
