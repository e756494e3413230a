/*
 * Implements a toggled melee jutsu. The Jutsu callback spawns or removes an EC entity for a player
 * and records its entity id in the player's persistent NBT, so later casts, isActivated and
 * deactivate can find it. On the server, each EC tick watches the user's swing flag. On the first
 * tick of a swing with a weapon held, it scales attack damage by a cooldown factor and spawns a
 * BlackFlameArc. It then damages, knocks back and applies Amaterasu and flame tags to nearby
 * visible targets. On the client, ArcRenderer draws the arc as a half circle of flame particles
 * from its synced scale, and Renderer adds flame particles along the chakra-flow segment.
 */
package com.velralio.shinobiaddon.entity.blaze;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.BlazeReleaseConfig;

import java.lang.reflect.Field;

import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Chakra;
import net.narutomod.Particles;
import net.narutomod.entity.EntityChakraFlow;
import net.narutomod.item.ItemJutsu;
import net.narutomod.potion.PotionAmaterasuFlame;
import net.narutomod.procedure.ProcedureUtils;

/**
 * EntityBlazeFlameSlice -- Blaze Flame Slice.
 *
 * Toggle jutsu. While active, each swing started with a held weapon releases a
 * horizontal arc of black flame that damages, knocks back and sets Amaterasu fire
 * on every visible target within reach.
 */
public class EntityBlazeFlameSlice {

    public static class EC extends EntityChakraFlow.Base {
        /**
         * Starts at 20, so the first swing after spawning counts as fully cooled for any attack
         * speed of at least 1, where the period is 20 ticks or less.
         */
        private int ticksSinceLastSwing = 20;
        /**
         * Holds the swing flag from the previous tick; comparing against it fires one slice per
         * swing instead of one on every tick the swing lasts.
         */
        private boolean prevSwingInProgress;

        public EC(World world) {
            super(world);
        }

        public EC(EntityLivingBase user) {
            super(user);
        }

        @Override
        public void func_70071_h_() {
            super.func_70071_h_();
            // Everything below runs only on the server and only while this entity is alive; on the
            // client only the base update runs.
            if (this.field_70170_p.field_72995_K || this.field_70128_L) return;

            EntityLivingBase user = this.getUser();
            if (user == null || !user.func_70089_S()) return;

            if (this.isUserHoldingWeapon()) {
                // Rising edge of the swing flag: true only on the first tick of a swing.
                boolean swingStarted = user.field_82175_bq && !prevSwingInProgress;
                if (swingStarted) {
                    // Reset happens after fireAoeSlice, so the cooldown factor there sees the
                    // ticks elapsed since the previous swing plus the 0.5 adjustment.
                    fireAoeSlice(user);
                    ticksSinceLastSwing = 0;
                }
                // Rare ambient crackle
                if (field_70146_Z.nextFloat() < 0.05F) {
                    func_184185_a(SoundEvents.field_187643_bs, 0.4F,
                            field_70146_Z.nextFloat() * 0.4F + 0.7F);
                }
            }
            // Updated even when no weapon is held, so equipping a weapon in the middle of a swing
            // does not count as a new swing start.
            prevSwingInProgress = user.field_82175_bq;
            // Incremented after the reset above, so the counter is 1 on the tick after a slice,
            // and a swing k ticks after the last one sees exactly k.
            ticksSinceLastSwing++;
        }

        private void fireAoeSlice(EntityLivingBase user) {
            double reach = ProcedureUtils.getReachDistance(user);
            // Computed once per slice, so every target in the loop below takes the same amount;
            // getCooledAttackStrength supplies the multiplier.
            float damage = (float) ProcedureUtils.getModifiedAttackDamage(user)
                    * getCooledAttackStrength(user, 0.5F);
            // Horizontal flame arc effect
            BlackFlameArc arc = new BlackFlameArc(user, 8.0F);
            // Scale 8 gives the client arc a radius of 8 × 0.35 = 2.8 blocks in ArcRenderer.
            user.field_70170_p.func_72838_d(arc);
            // Flame particles in front of the user
            Vec3d look = user.func_70040_Z();
            // Twelve flame particles, centred 1.5 blocks ahead of the user along the horizontal
            // look components and 1.2 blocks up, drifting slightly forward.
            Particles.spawnParticle(field_70170_p, Particles.Types.FLAME,
                    user.field_70165_t + look.field_72450_a * 1.5, user.field_70163_u + 1.2,
                    user.field_70161_v + look.field_72449_c * 1.5,
                    12, 0.8, 0.4, 0.8, look.field_72450_a * 0.05, 0.02, look.field_72449_c * 0.05,
                    new int[]{0xA0000000});
            // Flame blast sound
            net.minecraft.util.SoundEvent flamethrow = net.minecraft.util.SoundEvent.field_187505_a.func_82594_a(
                    new net.minecraft.util.ResourceLocation("narutomod:flamethrow"));
            // The sound is looked up by name in the sound registry on every slice; if nothing is
            // registered under that name, the slice goes on silently.
            if (flamethrow != null)
                func_184185_a(flamethrow, 1.0F,
                        field_70146_Z.nextFloat() * 0.4F + 0.9F);

            // Candidates come from the user's bounding box grown by reach horizontally and by 0.5
            // vertically, and the distance check trims the box corners to a sphere. With reach 5,
            // an entity 4 blocks east and 4 north is inside the box, but its squared distance of
            // 32 exceeds 25, so it is skipped.
            for (EntityLivingBase target : field_70170_p.func_72872_a(EntityLivingBase.class,
                    user.func_174813_aQ().func_72314_b(reach, 0.5, reach))) {
                // Skips the user, the user's teammates, anything outside the reach sphere or out
                // of line of sight, and anything ItemJutsu.canTarget rejects.
                if (target == user || user.func_184191_r(target)) continue;
                if (user.func_70068_e(target) > reach * reach) continue;
                if (!user.func_70685_l(target)) continue;
                if (!net.narutomod.item.ItemJutsu.canTarget(target)) continue;

                // Knock back along the user's facing direction
                target.func_70653_a(user, 0.5f, net.minecraft.util.math.MathHelper.func_76126_a(user.field_70177_z * 0.017453292F),
                        -net.minecraft.util.math.MathHelper.func_76134_b(user.field_70177_z * 0.017453292F));

                // Players get player damage and other users get mob damage, so the hit is
                // attributed to the user either way.
                DamageSource ds = user instanceof net.minecraft.entity.player.EntityPlayer
                        ? DamageSource.func_76365_a((net.minecraft.entity.player.EntityPlayer) user)
                        : DamageSource.func_76358_a(user);
                target.func_70097_a(ds, damage);

                // Read before the potion branch, so the flame tags below are written even when
                // PotionAmaterasuFlame.potion is null.
                int fireTicks = BlazeReleaseConfig.blazeFlameSlice_fireTicks;
                net.minecraft.potion.Potion p = PotionAmaterasuFlame.potion;
                // The effect is added only when the potion instance exists, using the configured
                // duration and amplifier, with the ambient flag off and particles shown.
                if (p != null) {
                    target.func_70690_d(new PotionEffect(p,
                            BlazeReleaseConfig.blazeFlameSlice_amaterasuDurationTicks,
                            BlazeReleaseConfig.blazeFlameSlice_amaterasuAmplifier, false, true));
                }
                // Written into the target's persistent entity data on every hit, overwriting any
                // earlier value, so repeated slices restart the count instead of adding to it.
                target.getEntityData().func_74768_a("eternal_flames_ticks", fireTicks);
                target.getEntityData().func_74757_a("eternal_flames_active", true);
            }
        }

        // Register the base class's USER_ID parameter, which is not accessible directly
        protected void func_70088_a() {
            // Reflection reads the static key declared by the base class and registers it on this
            // entity's data manager with a default of -1. Any reflective failure is rethrown
            // unchecked, so the entity cannot be constructed.
            try {
                Field f = EntityChakraFlow.Base.class.getDeclaredField("USER_ID");
                f.setAccessible(true);
                DataParameter<Integer> userId = (DataParameter<Integer>) f.get(null);
                this.field_70180_af.func_187214_a(userId, Integer.valueOf(-1));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("EntityBlazeFlameSlice: failed to register USER_ID", e);
            }
        }

        /**
         * Reading and writing NBT both do nothing, so no EC state, including the swing counter, is
         * saved with the world.
         */
        protected void func_70037_a(NBTTagCompound c) {}
        protected void func_70014_b(NBTTagCompound c) {}

        /**
         * The period is the number of ticks in a full charge, 20 divided by attack speed. The
         * clamped fraction f gives 0.2 + 0.8·f². For example, attack speed 4 gives a period of 5;
         * with ticksSinceLastSwing at 2, f = 2.5 / 5 = 0.5, and the result is 0.2 + 0.25 × 0.8 =
         * 0.4.
         */
        private float getCooledAttackStrength(EntityLivingBase entity, float adjustTicks) {
            float period = (float) (1.0D / ProcedureUtils.getAttackSpeed(entity) * 20.0D);
            float f = net.minecraft.util.math.MathHelper.func_76131_a((ticksSinceLastSwing + adjustTicks) / period, 0.0F, 1.0F);
            return 0.2F + f * f * 0.8F;
        }
    }

    // -------------------------------------------------------------------------
    // BlackFlameArc -- short-lived horizontal flame arc spawned when a swing starts
    // -------------------------------------------------------------------------
    public static class BlackFlameArc extends Entity {
        /**
         * Synced key, so the client-side ArcRenderer reads the scale the server set when the arc
         * was spawned.
         */
        private static final DataParameter<Float> SCALE =
                EntityDataManager.func_187226_a(BlackFlameArc.class, DataSerializers.field_187193_c);

        public BlackFlameArc(World world) {
            super(world);
            // No-clip, so collision does not push the arc out of blocks.
            this.field_70145_X = true;
            this.func_70105_a(0.5F, 0.5F);
        }

        public BlackFlameArc(EntityLivingBase shooter, float scale) {
            super(shooter.field_70170_p);
            this.field_70145_X = true;
            this.func_70105_a(0.5F, 0.5F);
            // Placed at the shooter's eye position with the shooter's yaw and pitch; the yaw
            // decides where ArcRenderer centres the arc.
            Vec3d eye = shooter.func_174824_e(1.0F);
            this.func_70107_b(eye.field_72450_a, eye.field_72448_b, eye.field_72449_c);
            this.field_70177_z = shooter.field_70177_z;
            this.field_70125_A = shooter.field_70125_A;
            this.field_70180_af.func_187227_b(SCALE, scale);
        }

        public float getArcScale() {
            return this.field_70180_af.func_187225_a(SCALE);
        }

        @Override
        public void func_70071_h_() {
            super.func_70071_h_();
            // Removed on the server once ticksExisted passes 6, which gives the arc about seven
            // updates.
            if (!this.field_70170_p.field_72995_K && this.field_70173_aa > 6) {
                this.func_70106_y();
            }
        }

        @Override
        protected void func_70088_a() {
            // The default of 8 matches the scale fireAoeSlice passes, so an arc built from a world
            // alone renders at the same size.
            this.field_70180_af.func_187214_a(SCALE, 8.0F);
        }

        @Override
        protected void func_70037_a(NBTTagCompound c) {}

        @Override
        protected void func_70014_b(NBTTagCompound c) {}
    }

    // -------------------------------------------------------------------------
    // Jutsu callback
    // -------------------------------------------------------------------------
    public static class Jutsu implements ShinobiJutsuCallback {
        /**
         * A missing key reads back as 0, which every method here treats as no active slice.
         */
        private static final String ID_KEY = "BlazeFlameSliceEntityId";

        @Override
        public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
            if (!(entity instanceof EntityPlayer)) return false;
            EntityPlayer player = (EntityPlayer) entity;

            // Casting again toggles the jutsu. A live EC is killed, the key is cleared, Off is
            // shown on the action bar, and false is returned without spending chakra. An id that
            // resolves to nothing, or to a dead entity, is just cleared and the cast continues.
            int existingId = player.getEntityData().func_74762_e(ID_KEY);
            if (existingId != 0) {
                Entity existing = player.field_70170_p.func_73045_a(existingId);
                if (existing instanceof EC && !existing.field_70128_L) {
                    existing.func_70106_y();
                    player.getEntityData().func_82580_o(ID_KEY);
                    player.func_146105_b(new TextComponentString(
                            TextFormatting.GRAY + "Blaze Flame Slice: Off"), true);
                    return false;
                }
                player.getEntityData().func_82580_o(ID_KEY);
            }

            // Chakra is consumed before anything is spawned, so a failed consume leaves no entity
            // or key behind.
            if (!net.narutomod.Chakra.pathway(entity).consume(BlazeReleaseConfig.blazeFlameSlice_chakraCost)) {
                player.func_146105_b(new TextComponentString(
                        TextFormatting.RED + "Not enough chakra!"), true);
                return false;
            }

            EC ec = new EC(entity);
            entity.field_70170_p.func_72838_d(ec);
            // Lookups use the player's current world, so after a dimension change this id no
            // longer resolves, and the next cast treats it as stale.
            player.getEntityData().func_74768_a(ID_KEY, ec.func_145782_y());
            player.func_146105_b(new TextComponentString(
                    TextFormatting.GOLD + "Blaze Flame Slice: On"), true);
            return true;
        }

        public boolean isActivated(EntityLivingBase entity) {
            if (!(entity instanceof EntityPlayer)) return false;
            EntityPlayer player = (EntityPlayer) entity;
            int id = player.getEntityData().func_74762_e(ID_KEY);
            if (id == 0) return false;
            // True only when the id resolves to a living EC in the player's current world.
            Entity e = player.field_70170_p.func_73045_a(id);
            return e instanceof EC && !e.field_70128_L;
        }

        @Override
        public void deactivate(EntityLivingBase entity) {
            if (!(entity instanceof EntityPlayer)) return;
            EntityPlayer player = (EntityPlayer) entity;
            int id = player.getEntityData().func_74762_e(ID_KEY);
            // Kills the EC if the id still resolves to one and always clears the key, so a stale
            // id does not outlive deactivation.
            if (id != 0) {
                Entity e = player.field_70170_p.func_73045_a(id);
                if (e instanceof EC) e.func_70106_y();
                player.getEntityData().func_82580_o(ID_KEY);
            }
        }

        /**
         * Values are read from config on every call, so config changes take effect without
         * recreating the callback.
         */
        public float getBasePower()    { return BlazeReleaseConfig.blazeFlameSlice_basePower; }
        @Override public float getPowerupDelay() { return BlazeReleaseConfig.blazeFlameSlice_powerupDelay; }
        @Override public float getMaxPower()     { return BlazeReleaseConfig.blazeFlameSlice_maxPower; }
    }

    // -------------------------------------------------------------------------
    // Renderers
    // -------------------------------------------------------------------------

    @SideOnly(Side.CLIENT)
    public static class Renderer extends EntityChakraFlow.RenderCustom<EC> {
        public Renderer(RenderManager rm) {
            super(rm);
        }

        protected void spawnParticles(EntityLivingBase entity, Vec3d startVec, Vec3d endVec, float partialTicks) {
            // No particles are spawned while the entity is at zero health.
            if (entity.func_110143_aJ() == 0f) return;
            Vec3d vec = endVec.func_178788_d(startVec);
            Vec3d vel = vec.func_186678_a(0.04d);
            // Three particles per call, each placed at a random point 10% to 100% of the way from
            // startVec to endVec, with a velocity of 4% of the segment vector.
            for (int i = 0; i < 3; i++) {
                Vec3d pos = startVec.func_178787_e(vec.func_186678_a(entity.func_70681_au().nextDouble() * 0.9d + 0.1d));
                Particles.spawnParticle(entity.field_70170_p, Particles.Types.FLAME,
                        pos.field_72450_a, pos.field_72448_b, pos.field_72449_c,
                        1, 0.025d, 0.025d, 0.025d, vel.field_72450_a, vel.field_72448_b, vel.field_72449_c, new int[]{0xA0000000});
            }
        }

        /**
         * This override and the two below only defer to EntityChakraFlow.RenderCustom.
         */
        protected ResourceLocation func_110775_a(EC entity) {
            return super.func_110775_a(entity);
        }

        @Override
        public void func_76986_a(EC entity, double x, double y, double z, float entityYaw, float partialTicks) {
            super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
        }

        public boolean func_177071_a(EC entity, ICamera camera, double x, double y, double z) {
            return super.func_177071_a(entity, camera, x, y, z);
        }
    }

    @SideOnly(Side.CLIENT)
    public static class ArcRenderer extends Render<BlackFlameArc> {
        public ArcRenderer(RenderManager rm) {
            super(rm);
        }

        @Override
        public void func_76986_a(BlackFlameArc entity, double x, double y, double z, float entityYaw, float partialTicks) {
            // Nothing is drawn on the arc's first tick.
            if (entity.field_70173_aa < 1) return;
            float scale = entity.getArcScale();
            // At the default scale of 8, the radius is 2.8 blocks.
            float radius = scale * 0.35F;
            float yawRad = entity.field_70177_z * 0.017453292F;
            // Spawn a horizontal arc of flame particles
            int arcPoints = 16;
            for (int i = 0; i < arcPoints; i++) {
                // Angles run from yaw − π/2 at i = 0 to yaw + π/2 at i = 15, a half circle.
                // Because (−sin, cos) of the yaw is the facing direction, the arc bows out in
                // front of the entity.
                float angle = yawRad + ((float) i / (arcPoints - 1) - 0.5F) * (float) Math.PI;
                double px = entity.field_70165_t - Math.sin(angle) * radius;
                // Height varies randomly from 0.15 below to 0.35 above the spawn position.
                double py = entity.field_70163_u + (entity.field_70170_p.field_73012_v.nextFloat() - 0.3F) * 0.5F;
                double pz = entity.field_70161_v + Math.cos(angle) * radius;
                // Each particle drifts outward along its own radial direction while rising slowly.
                double vx = -Math.sin(angle) * 0.05D;
                double vz = Math.cos(angle) * 0.05D;
                // Size is the scale times a random factor in [1, 4), so after truncation it is 8
                // to 31 at scale 8.
                int size = (int) (scale * (entity.field_70170_p.field_73012_v.nextFloat() * 3F + 1F));
                Particles.spawnParticle(entity.field_70170_p, Particles.Types.FLAME,
                        px, py, pz, 1, 0.0D, 0.0D, 0.0D, vx, 0.02D, vz, new int[]{0xA0000000, size});
            }
        }

        /**
         * doRender above never binds a texture; the arc is drawn only with particles.
         */
        @Override
        protected ResourceLocation func_110775_a(BlackFlameArc entity) {
            return null;
        }
    }
}
