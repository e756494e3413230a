/*
 * A fire ball held at the user's hand. It grows from zero to a full scale, then breaks blocks
 * around it and strikes the first other entity that touches it. The owner's id and both scales
 * live in the entity data manager so clients can read them, while ticksAlive, shootingEntity and
 * damageSource are plain fields. Each tick re-resolves the owner, grows the scale, repositions the
 * ball and checks whether it should vanish. On the client, a non-null angles is sent to the server
 * every tick, where handleClientPacket accepts it only within the owner's reach. A contact applies
 * damage, fire, knockback and a particle trail and then removes the ball, and removal on the
 * server releases the owner's forced bow pose.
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
import net.narutomod.procedure.ProcedureOnLivingUpdate;
import net.narutomod.procedure.ProcedureSync;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Flame Rasengan entity: a fire ball held at the user's hand that damages,
 * ignites and knocks back entities it touches.
 */
public class EntityFlameRasengan {

    // =========================================================================
    //  MAIN ENTITY CLASS
    // =========================================================================
    /**
     * Flame Rasengan entity.
     * <ul>
     *   <li><b>Growing phase ({@code ticksAlive <= GROW_TIME}):</b> ball grows and follows
     *       the user's hand.</li>
     *   <li><b>Active phase ({@code ticksAlive > GROW_TIME}):</b> ball breaks blocks, damages and
     *       ignites anything it touches, and vanishes if the main hand holds a non-jutsu item.</li>
     * </ul>
     */
    public static class EC extends Entity implements ItemJutsu.IJutsu, ProcedureSync.CPacketVec3d.IHandler {

        /**
         * Owner entity id, -1 until setOwner runs. getOwner uses it to recover the owner when
         * shootingEntity is null, as it is for an entity built with the world-only constructor.
         */
        private static final DataParameter<Integer> OWNER_ID =
                EntityDataManager.func_187226_a(EC.class, DataSerializers.field_187192_b);
        /**
         * Current scale, rewritten every tick from FULL_SCALE and ticksAlive.
         */
        private static final DataParameter<Float> SCALE =
                EntityDataManager.func_187226_a(EC.class, DataSerializers.field_187193_c);
        /**
         * Target scale. It is set by the shooter constructor, read every tick and saved to NBT.
         */
        private static final DataParameter<Float> FULL_SCALE =
                EntityDataManager.func_187226_a(EC.class, DataSerializers.field_187193_c);
        /** Ticks the ball spends growing to its full scale. */
        public static final int GROW_TIME = 20;

        /**
         * Position the ball sits at when this is set; when it is null, setPositionToHand falls
         * back to half the shooter's eye height.
         */
        @Nullable
        public Vec3d angles;

        /**
         * Built once, in the shooter constructor, from the jutsu damage source with func_76361_j
         * applied.
         */
        private DamageSource damageSource;
        protected EntityLivingBase shootingEntity;
        protected int ticksAlive;

        public EC(World world) {
            super(world);
            this.func_70105_a(0.5F, 0.5F);
            this.field_70178_ae = true;
        }

        /**
         * Places the ball at the shooter's feet with SCALE still 0; the first tick moves it to the
         * hand and starts growth toward the requested scale.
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
            // Registers the three synced values with their defaults. The Entity constructor calls
            // this, so the values exist before setOwner or any scale setter runs.
            this.func_184212_Q().func_187214_a(OWNER_ID, -1);
            this.func_184212_Q().func_187214_a(SCALE, 0.0F);
            this.func_184212_Q().func_187214_a(FULL_SCALE, 0.0F);
        }

        public float getScale() {
            return this.func_184212_Q().func_187225_a(SCALE);
        }

        public void setScale(float scale) {
            this.func_184212_Q().func_187227_b(SCALE, scale);
        }

        public float getFullScale() {
            return this.func_184212_Q().func_187225_a(FULL_SCALE);
        }

        @Nullable
        public EntityLivingBase getOwner() {
            // Looks up the synced id in this entity's world; an id of -1, a missing entity or a
            // non-living entity gives null.
            Entity entity = this.field_70170_p.func_73045_a(this.func_184212_Q().func_187225_a(OWNER_ID));
            return entity instanceof EntityLivingBase ? (EntityLivingBase) entity : null;
        }

        public void setOwner(EntityLivingBase owner) {
            this.func_184212_Q().func_187227_b(OWNER_ID, owner.func_145782_y());
        }

        @Override
        public void handleClientPacket(Vec3d vec) {
            // A vector outside the owner's reach clears angles rather than keeping the old value,
            // so the ball returns to the default hand position.
            this.angles = this.isWithinOwnerReach(vec) ? vec : null;
        }

        private boolean isWithinOwnerReach(@Nullable Vec3d vec) {
            // Uses the cached shooter first and falls back to the synced owner id.
            EntityLivingBase owner = this.shootingEntity != null ? this.shootingEntity : this.getOwner();
            if (vec == null || owner == null) {
                return false;
            }
            double dx = vec.field_72450_a - owner.field_70165_t;
            double dy = vec.field_72448_b - (owner.field_70163_u + owner.field_70131_O * 0.5);
            double dz = vec.field_72449_c - owner.field_70161_v;
            // Reach is measured from the owner's mid-height and equals height plus width. For a
            // 1.8 by 0.6 owner it is 2.4, so a point 2 blocks from the chest passes and one 3
            // blocks away fails; comparing squares avoids a square root.
            double reach = owner.field_70131_O + owner.field_70130_N;
            return dx * dx + dy * dy + dz * dz <= reach * reach;
        }

        @Override
        public void func_70106_y() {
            // The parent removal runs first. On the server, the owner's forced bow pose is then
            // switched off, undoing what each tick switches on.
            super.func_70106_y();
            if (!this.field_70170_p.field_72995_K && this.shootingEntity != null) {
                ProcedureOnLivingUpdate.forceBowPose(this.shootingEntity, false);
            }
        }

        @Override
        public void func_70071_h_() {
            super.func_70071_h_();
            this.ticksAlive++;

            // On the client, or for an entity built by the world-only constructor, the shooter is
            // taken from the synced owner id.
            if (this.shootingEntity == null) {
                this.shootingEntity = this.getOwner();
            }
            // Without a living owner the ball removes itself before scaling and positioning, both
            // of which read shootingEntity.
            if (this.shootingEntity == null || !this.shootingEntity.func_70089_S()) {
                this.func_70106_y();
                return;
            }

            // The pose is set only when it is not already forced, so a forced owner costs just the
            // check.
            if (!this.field_70170_p.field_72995_K && !ProcedureOnLivingUpdate.isForcedBowPose(this.shootingEntity)) {
                ProcedureOnLivingUpdate.forceBowPose(this.shootingEntity, true);
            }
            // On the client, a non-null angles is sent every tick; the server checks it against
            // the owner's reach in handleClientPacket.
            if (this.field_70170_p.field_72995_K && this.angles != null) {
                ProcedureSync.CPacketVec3d.sendToServer(this, this.angles);
            }

            float fs = this.getFullScale();
            // Growth is linear. With full scale 2, tick 5 gives 2 × 5 / 20 = 0.5 and tick 20 gives
            // 2; after that the scale stays at full.
            if (this.ticksAlive <= GROW_TIME) {
                this.setScale(fs * this.ticksAlive / GROW_TIME);
            } else {
                this.setScale(fs);
            }
            // Runs on both sides every tick, after the scale update.
            this.setPositionToHand();

            // Once grown, vanish if the main hand holds a non-jutsu item.
            if (!this.field_70170_p.field_72995_K && this.ticksAlive > GROW_TIME) {
                ItemStack mainhand = this.shootingEntity.func_184614_ca();
                // An empty main hand or any ItemJutsu.Base item keeps the ball. Any other item
                // removes it and returns before block breaking this tick.
                if (!mainhand.func_190926_b() && !(mainhand.func_77973_b() instanceof ItemJutsu.Base)) {
                    this.func_70106_y();
                    return;
                }
            }

            if (!this.field_70170_p.field_72995_K && this.ticksAlive > GROW_TIME) {
                // The boxes returned for this entity's bounding box go to breakBlocks, which works
                // on the block at each box's centre.
                List<AxisAlignedBB> list = this.field_70170_p.func_184144_a(null, this.func_174813_aQ());
                this.breakBlocks(list);
            }

            if (this.field_70170_p.field_72995_K) {
                this.spawnParticles();
            }
        }

        // ----------------------------------------------------------------
        //  Particles
        // ----------------------------------------------------------------

        private void spawnParticles() {
            // The passed value (int)(s × 15) follows the current scale, so it is 0 at spawn and 15
            // at scale 1.
            float s = this.getScale();
            Particles.spawnParticle(this.field_70170_p, Particles.Types.SEAL_FORMULA,
                    this.field_70165_t, this.field_70163_u, this.field_70161_v, 1, 0, 0, 0, 0, 0, 0, 0xFFFF6600, 5, (int)(s * 15.0f), 160);
        }

        // ----------------------------------------------------------------
        //  Block breaking
        // ----------------------------------------------------------------
        private void breakBlocks(List<AxisAlignedBB> list) {
            // When the config switch is off, no block is broken or ignited.
            if (!FireJutsuConfig.flameRasengan_breakBlocks) {
                return;
            }
            for (AxisAlignedBB aabb : list) {
                // Each box is reduced to the block position containing its centre.
                BlockPos pos = new BlockPos(ProcedureUtils.BB.getCenter(aabb));

                // Standard block break
                ProcedureUtils.breakBlockAndDropWithChance(this.field_70170_p, pos, 5.0F,
                        FireJutsuConfig.flameRasengan_blockBreakChance, 0.3f);

                // Chance to ignite surface
                if (this.field_70146_Z.nextFloat() < FireJutsuConfig.flameRasengan_fireIgniteChance) {
                    // Fire goes on the position above the broken block, and only where
                    // func_175623_d holds for that position.
                    BlockPos firePos = pos.func_177984_a();
                    if (this.field_70170_p.func_175623_d(firePos)) {
                        this.field_70170_p.func_175656_a(firePos, Blocks.field_150480_ab.func_176223_P());
                    }
                }
            }
        }

        // ----------------------------------------------------------------
        //  Hand positioning
        // ----------------------------------------------------------------

        private void setPositionToHand() {
            EntityLivingBase entity = this.shootingEntity;
            if (this.angles != null) {
                this.func_70107_b(this.angles.field_72450_a, this.angles.field_72448_b, this.angles.field_72449_c);
            } else {
                // By default the ball sits at the shooter's x and z, half its eye height above its
                // feet.
                this.func_70107_b(entity.field_70165_t, entity.field_70163_u + entity.func_70047_e() * 0.5, entity.field_70161_v);
            }
        }

        // ----------------------------------------------------------------
        //  Collision rules
        // ----------------------------------------------------------------
        @Override
        public boolean func_70067_L() {
            return true;
        }

        @Override
        public boolean func_70104_M() {
            return true;
        }

        // ----------------------------------------------------------------
        //  Bunshin friendly-fire check
        // ----------------------------------------------------------------
        private boolean bunshinHasSameSummoner(Entity entityIn) {
            // Only a clone shooter is checked. It spares its own summoner and any clone with the
            // same summoner; a null summoner spares no one.
            if (this.shootingEntity instanceof EntityKageBunshin.EC) {
                EntityLivingBase summoner =
                        ((EntityKageBunshin.EC) this.shootingEntity).getSummoner();
                if (summoner == null) return false;
                if (summoner.equals(entityIn)) return true;
                if (entityIn instanceof EntityKageBunshin.EC
                        && summoner.equals(((EntityKageBunshin.EC) entityIn).getSummoner()))
                    return true;
            }
            return false;
        }

        // ----------------------------------------------------------------
        //  Core: damage, ignite and knock back entities on contact
        // ----------------------------------------------------------------
        @Override
        public void func_70108_f(Entity entityIn) {
            float fullScale = this.getFullScale();
            // A contact counts only on the server after growth, with a known shooter, and never
            // against the shooter or its clone group.
            if (!this.field_70170_p.field_72995_K
                    && this.ticksAlive > GROW_TIME
                    && this.shootingEntity != null
                    && !entityIn.equals(this.shootingEntity)
                    && !this.bunshinHasSameSummoner(entityIn)) {
                // Damage grows with the square of the full scale: base 10, multiplier 2 and full
                // scale 3 give 10 + 9 × 2 = 28.
                float damage = FireJutsuConfig.flameRasengan_baseDamage
                        + (fullScale * fullScale * FireJutsuConfig.flameRasengan_damageScaleMultiplier);
                // Fire, sound, knockback and the trail follow only when the damage call returns
                // true.
                if (entityIn.func_70097_a(this.damageSource, damage)) {
                    // Only the scale part is truncated: base 3, per-scale 1.5 and full scale 3
                    // give 3 + (int) 4.5 = 7.
                    int burnDuration = FireJutsuConfig.flameRasengan_burnDuration
                            + (int)(fullScale * FireJutsuConfig.flameRasengan_burnDurationPerScale);
                    entityIn.func_70015_d(burnDuration);

                    this.func_184185_a(SoundEvents.field_187539_bB, 1.0f,
                            this.field_70146_Z.nextFloat() * 0.5f + 0.5f);

                    // The vector returned by pushEntity sets both the direction and the spacing of
                    // the trail below.
                    Vec3d vec = ProcedureUtils.pushEntity(this.shootingEntity, entityIn,
                            FireJutsuConfig.flameRasengan_knockbackDistance,
                            FireJutsuConfig.flameRasengan_knockbackStrength);
                    // vec1 is the sum of the shooter's func_70040_Z and func_174824_e(1.0f)
                    // vectors and is the origin of every trail particle.
                    Vec3d vec1 = this.shootingEntity.func_70040_Z()
                            .func_178787_e(this.shootingEntity.func_174824_e(1.0f));
                    double vecLength = Math.sqrt(vec.field_72450_a * vec.field_72450_a
                            + vec.field_72448_b * vec.field_72448_b + vec.field_72449_c * vec.field_72449_c);
                    Vec3d vecNorm = vec.func_72432_b();

                    // Thirty particles start at the same origin with motion along the push
                    // direction. Particle i gets i × length × 0.15, so a push of length 2 gives
                    // 0.3 for the first and 9 for the last.
                    for (int i = 1; i <= 30; i++) {
                        double d = i * vecLength * 0.15D;
                        Vec3d vec2 = vecNorm.func_186678_a(d);
                        Particles.spawnParticle(this.field_70170_p, Particles.Types.WHIRLPOOL,
                                vec1.field_72450_a, vec1.field_72448_b, vec1.field_72449_c, 1, 0, 0, 0,
                                vec2.field_72450_a, vec2.field_72448_b, vec2.field_72449_c,
                                0xFFFF6600, (int)(d * 20), (int) d, 240);
                    }
                }
                // Any qualifying contact uses up the ball, whether or not the damage landed.
                this.func_70106_y();
            }
        }

        // ----------------------------------------------------------------
        //  NBT
        // ----------------------------------------------------------------
        @Override
        protected void func_70037_a(NBTTagCompound compound) {
            // Only ticksAlive and FULL_SCALE are read back, so a ball saved past GROW_TIME comes
            // back at full size on its next tick.
            this.ticksAlive = compound.func_74762_e("ticksAlive");
            this.func_184212_Q().func_187227_b(FULL_SCALE, compound.func_74760_g("fullScale"));
        }

        @Override
        protected void func_70014_b(NBTTagCompound compound) {
            compound.func_74768_a("ticksAlive", this.ticksAlive);
            compound.func_74776_a("fullScale", this.getFullScale());
        }
    }
}
