/*
 * Adds a toggled blue-flame slash. While a chakra-flow EC entity stays alive for a player, each
 * new arm swing with a held weapon fires an area slice that damages, knocks back and afflicts
 * nearby living entities. Each slice also spawns a short-lived BlueFlameArc for visuals. Jutsu
 * toggles the EC and keeps its entity ID in the player's persistent NBT under one key, so later
 * calls can find and kill it. Slice damage scales with a cooldown factor computed from the ticks
 * since the EC's last slice. Renderer and ArcRenderer run only on the client and draw blue
 * particles for the flow and the arc from the two shared colour constants.
 */
package com.velralio.shinobiaddon.entity.blueflames;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.BlueFlamesConfig;
import com.velralio.shinobiaddon.handler.blueflames.BlueFlameEffects;

import java.lang.reflect.Field;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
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
import net.narutomod.procedure.ProcedureUtils;

public class EntityBlueFlameSlice {

    /**
     * Both colours share the low three bytes and differ only in the top byte; BLUE_FULL colours
     * the flow and burst particles, BLUE_SEMI the arc particles.
     */
    private static final int BLUE_FULL = 0xFF1060FF;
    private static final int BLUE_SEMI = 0xA01060FF;

    // ──────────────────────────────────────────────────────────────
    //  EC — Chakra flow entity that fires an AoE slice on each swing while active.
    // ──────────────────────────────────────────────────────────────

    public static class EC extends EntityChakraFlow.Base {

        /**
         * Starts at 20, so the first slice after spawning already gets full strength whenever the
         * attack period is at most 20 ticks (attack speed 1 or more); it is reset to 0 on each
         * slice and grows by one every server tick.
         */
        private int ticksSinceLastSwing = 20;
        /**
         * Swing flag from the previous tick; comparing against it turns the continuous
         * swing-in-progress flag into a single rising edge, so one swing fires one slice.
         */
        private boolean prevSwingInProgress;

        public EC(World worldIn) { super(worldIn); }
        public EC(EntityLivingBase user) { super(user); }

        @Override
        public void func_70071_h_() {
            super.func_70071_h_();
            // Slices, sounds and damage happen only on the server and only while this flow entity
            // is alive; the client side just runs the base update.
            if (field_70170_p.field_72995_K || field_70128_L) return;

            EntityLivingBase user = this.getUser();
            // A missing or dead user ends the tick early, which also skips updating
            // prevSwingInProgress and the counter.
            if (user == null || !user.func_70089_S()) return;

            if (isUserHoldingWeapon()) {
                // Detect the exact tick the swing starts
                boolean swingStarted = user.field_82175_bq && !prevSwingInProgress;
                if (swingStarted) {
                    fireAoeSlice(user);
                    ticksSinceLastSwing = 0;
                }
                // Ambient sizzle while waiting
                if (field_70146_Z.nextFloat() < 0.05f) {
                    this.func_184185_a(SoundEvents.field_187643_bs, 0.4f, field_70146_Z.nextFloat() * 0.4f + 0.7f);
                }
            }

            // Recorded even when no weapon is held, so drawing a weapon in the middle of a swing
            // does not count as a new swing start.
            prevSwingInProgress = user.field_82175_bq;
            ticksSinceLastSwing++;  // no cap needed since getCooledAttackStrength clamps
        }

        /**
         * Damage is the user's modified attack damage times the cooldown factor, read before the
         * caller resets ticksSinceLastSwing, so it measures the gap since the previous slice. The
         * user's reach sets both the search box and the distance cut-off.
         */
        private void fireAoeSlice(EntityLivingBase user) {
            double reach = ProcedureUtils.getReachDistance(user);
            float damage = (float) ProcedureUtils.getModifiedAttackDamage(user)
                    * getCooledAttackStrength(user, 0.5f);

            // Spawn visual arc entity at the user's eyes
            user.field_70170_p.func_72838_d(new BlueFlameArc(user, 8.0f));

            // Particle burst in front of the user
            Vec3d look = user.func_70040_Z();
            Particles.spawnParticle(field_70170_p, Particles.Types.FLAME,
                    user.field_70165_t + look.field_72450_a * 1.5, user.field_70163_u + 1.2,
                    user.field_70161_v + look.field_72449_c * 1.5,
                    12, 0.8, 0.4, 0.8, look.field_72450_a * 0.05, 0.02, look.field_72449_c * 0.05,
                    BLUE_FULL);

            // Looked up by name in the sound registry; if nothing is registered under that name
            // the lookup yields null and the slice stays silent.
            SoundEvent flamethrow = SoundEvent.field_187505_a.func_82594_a(
                    new ResourceLocation("narutomod:flamethrow"));
            if (flamethrow != null)
                this.func_184185_a(flamethrow, 1.0f, field_70146_Z.nextFloat() * 0.4f + 0.9f);

            // Damage entities in AoE
            for (EntityLivingBase target : field_70170_p.func_72872_a(
                    EntityLivingBase.class,
                    user.func_174813_aQ().func_72314_b(reach, 0.5, reach))) {

                // Skips the user, teammates, anything beyond reach by squared distance (reach 4
                // compares against 16), anything out of the user's line of sight, and anything
                // ItemJutsu.canTarget rejects.
                if (target == user) continue;
                if (user.func_184191_r(target)) continue;
                if (user.func_70068_e(target) > reach * reach) continue;
                if (!user.func_70685_l(target)) continue;
                if (!ItemJutsu.canTarget(target)) continue;

                // Knockback of strength 0.5 along the user's horizontal facing: yaw is turned into
                // radians and passed as sin and negative cos, the same pair vanilla melee uses to
                // push a target away from the attacker.
                target.func_70653_a(user, 0.5f,
                        MathHelper.func_76126_a(user.field_70177_z * 0.017453292f),
                        -MathHelper.func_76134_b(user.field_70177_z * 0.017453292f));

                // Players get a player damage source and other users a mob source, so the hit is
                // credited to the user.
                DamageSource ds = user instanceof EntityPlayer
                        ? DamageSource.func_76365_a((EntityPlayer) user)
                        : DamageSource.func_76358_a(user);
                target.func_70097_a(ds, damage);

                BlueFlameEffects.afflict(target);
                // Adds a potion effect lasting 60 ticks at amplifier 1, applied after the damage
                // and the blue-flame affliction.
                target.func_70690_d(
                        new PotionEffect(
                                MobEffects.field_76437_t, 60, 1, false, true));
            }
        }

        @Override
        protected void func_70088_a() {
            // Registers the base class's USER_ID parameter, fetched through reflection, with
            // default -1; super is not called here, so this is the only entry set up at this
            // point. If the field cannot be read, construction fails with a RuntimeException.
            try {
                Field f = EntityChakraFlow.Base.class
                        .getDeclaredField("USER_ID");
                f.setAccessible(true);
                DataParameter<Integer> userId =
                        (DataParameter<Integer>) f.get(null);
                this.field_70180_af.func_187214_a(userId, -1);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("EntityBlueFlameSlice: failed to register USER_ID", e);
            }
        }

        @Override protected void func_70037_a(NBTTagCompound c) {}
        @Override protected void func_70014_b(NBTTagCompound c) {}

        /**
         * Returns 0.2 right after the previous swing, rising to 1.0 once a full
         * attack cooldown has passed, so rapid swings deal reduced damage.
         *
         * @param entity      the attacker
         * @param adjustTicks ticks of look-ahead (+0.5 to target the middle of the tick)
         */
        private float getCooledAttackStrength(EntityLivingBase entity, float adjustTicks) {
            // The cooldown period in ticks is 20 divided by attack speed, so speed 4 gives 5
            // ticks. With period 5, a slice 2 ticks after the previous one gives (2 + 0.5) / 5 =
            // 0.5 and a factor of 0.2 + 0.25 * 0.8 = 0.4. At 5 ticks or more the ratio clamps to 1
            // and the factor is 1.0.
            float period = (float)(1.0 / ProcedureUtils.getAttackSpeed(entity) * 20.0);
            float f = MathHelper.func_76131_a((ticksSinceLastSwing + adjustTicks) / period, 0.0f, 1.0f);
            return 0.2f + f * f * 0.8f;
        }
    }

    // ──────────────────────────────────────────────────────────────
    //  BlueFlameArc — short-lived entity representing the AoE arc.
    //  Client renderer draws flame particles in a semicircle.
    // ──────────────────────────────────────────────────────────────

    public static class BlueFlameArc extends Entity {

        /**
         * Scale is synced so the client-side ArcRenderer can read the value set on the server.
         */
        private static final DataParameter<Float> SCALE =
                EntityDataManager.func_187226_a(
                        BlueFlameArc.class, DataSerializers.field_187193_c);

        public BlueFlameArc(World worldIn) {
            super(worldIn);
            // Both constructors turn on noClip and use a 0.5 cube; when the entity is built from a
            // spawn through this constructor, SCALE keeps its registered default of 8.
            this.field_70145_X = true;
            this.func_70105_a(0.5f, 0.5f);
        }

        public BlueFlameArc(EntityLivingBase shooter, float scale) {
            super(shooter.field_70170_p);
            this.field_70145_X = true;
            this.func_70105_a(0.5f, 0.5f);
            // Placed at the shooter's eye position with the shooter's yaw and pitch, so
            // ArcRenderer centres the half circle on where the shooter faced at the moment of the
            // swing.
            Vec3d eye = shooter.func_174824_e(1.0f);
            this.func_70107_b(eye.field_72450_a, eye.field_72448_b, eye.field_72449_c);
            this.field_70177_z = shooter.field_70177_z;
            this.field_70125_A = shooter.field_70125_A;
            this.field_70180_af.func_187227_b(SCALE, scale);
        }

        public float getArcScale() { return this.field_70180_af.func_187225_a(SCALE); }

        @Override
        public void func_70071_h_() {
            super.func_70071_h_();
            if (field_70170_p.field_72995_K) return;
            // The server removes the arc once it is older than 6 ticks, which happens on its
            // seventh update.
            if (this.field_70173_aa > 6) this.func_70106_y();
        }

        @Override protected void func_70088_a() { this.field_70180_af.func_187214_a(SCALE, 8.0f); }
        @Override protected void func_70037_a(NBTTagCompound c) {}
        @Override protected void func_70014_b(NBTTagCompound c) {}
    }

    // ──────────────────────────────────────────────────────────────
    //  Jutsu — toggle: activates/deactivates the EC on the player.
    // ──────────────────────────────────────────────────────────────

    public static class Jutsu implements ShinobiJutsuCallback {

        /**
         * Key in the player's persistent entity NBT holding the active EC's entity ID. A missing
         * key reads as 0, which every method here treats as no active flow.
         */
        private static final String ID_KEY = "BlueFlameSliceEntityId";

        @Override
        public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
            if (!(entity instanceof EntityPlayer)) return false;
            EntityPlayer player = (EntityPlayer) entity;

            // A stored ID that still resolves to a live EC means the jutsu is on, so this call
            // kills it and returns false. A stale ID (entity gone, dead or of another type) is
            // cleared, and the call falls through to activation.
            int existingId = player.getEntityData().func_74762_e(ID_KEY);

            // Toggle off
            if (existingId != 0) {
                Entity existing = player.field_70170_p.func_73045_a(existingId);
                if (existing instanceof EC && !existing.field_70128_L) {
                    existing.func_70106_y();
                    player.getEntityData().func_82580_o(ID_KEY);
                    player.func_146105_b(new TextComponentString(
                            TextFormatting.GRAY + "Blue Flame Slice: Off"), true);
                    return false;
                }
                player.getEntityData().func_82580_o(ID_KEY);
            }

            // Chakra cost check
            if (!Chakra.pathway(entity).consume(BlueFlamesConfig.blueFlameSlice_chakraCost)) {
                player.func_146105_b(new TextComponentString(
                        TextFormatting.RED + "Not enough chakra!"), true);
                return false;
            }

            // Spawn the chakra-flow entity and store its ID
            EC ec = new EC(entity);
            entity.field_70170_p.func_72838_d(ec);
            // The ID is saved after spawning so that isActivated, deactivate and the next
            // createJutsu can find this EC.
            player.getEntityData().func_74768_a(ID_KEY, ec.func_145782_y());

            // Grant caster immunity
            BlueFlameEffects.grantCasterImmunity(entity);

            player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "Blue Flame Slice: On"), true);
            return true;
        }

        /**
         * True only while the stored ID resolves to a live EC in the player's current world.
         */
        public boolean isActivated(EntityLivingBase entity) {
            if (!(entity instanceof EntityPlayer)) return false;
            EntityPlayer player = (EntityPlayer) entity;
            int id = player.getEntityData().func_74762_e(ID_KEY);
            if (id == 0) return false;
            Entity e = player.field_70170_p.func_73045_a(id);
            return e instanceof EC && !e.field_70128_L;
        }

        @Override
        public void deactivate(EntityLivingBase entity) {
            if (!(entity instanceof EntityPlayer)) return;
            EntityPlayer player = (EntityPlayer) entity;
            int id = player.getEntityData().func_74762_e(ID_KEY);
            if (id != 0) {
                Entity e = player.field_70170_p.func_73045_a(id);
                if (e instanceof EC) e.func_70106_y();
                player.getEntityData().func_82580_o(ID_KEY);
            }
        }

        /**
         * All three power values come straight from BlueFlamesConfig on each call.
         */
        public float getBasePower()   { return BlueFlamesConfig.blueFlameSlice_basePower; }
        @Override public float getPowerupDelay() { return BlueFlamesConfig.blueFlameSlice_powerupDelay; }
        @Override public float getMaxPower()     { return BlueFlamesConfig.blueFlameSlice_maxPower; }
    }

    // ──────────────────────────────────────────────────────────────
    //  Renderer — client-side particle spray while chakra flow is active.
    // ──────────────────────────────────────────────────────────────

    @SideOnly(Side.CLIENT)
    public static class Renderer extends EntityChakraFlow.RenderCustom<EC> {

        public Renderer(RenderManager renderManager) {
            super(renderManager);
        }

        /**
         * Spawns three particles per call at random points 10% to 100% of the way from startVec to
         * endVec, each with motion equal to 4% of that segment. Nothing is drawn once the entity's
         * health is 0.
         */
        protected void spawnParticles(EntityLivingBase entity, Vec3d startVec,
                                      Vec3d endVec, float partialTicks) {
            if (entity.func_110143_aJ() == 0.0f) return;
            Vec3d vec    = endVec.func_178788_d(startVec);
            Vec3d motion = vec.func_186678_a(0.04);
            for (int i = 0; i < 3; i++) {
                Vec3d pos = startVec.func_178787_e(vec.func_186678_a(entity.func_70681_au().nextDouble() * 0.9 + 0.1));
                Particles.spawnParticle(entity.field_70170_p, Particles.Types.FLAME,
                        pos.field_72450_a, pos.field_72448_b, pos.field_72449_c, 1,
                        0.025, 0.025, 0.025,
                        motion.field_72450_a, motion.field_72448_b, motion.field_72449_c, BLUE_FULL);
            }
        }
    }

    // ──────────────────────────────────────────────────────────────
    //  ArcRenderer — draws a semicircular spray of particles in
    //  the direction the player was looking when they attacked.
    // ──────────────────────────────────────────────────────────────

    @SideOnly(Side.CLIENT)
    public static class ArcRenderer extends Render<BlueFlameArc> {

        public ArcRenderer(RenderManager renderManager) { super(renderManager); }

        @Override
        public void func_76986_a(BlueFlameArc entity, double x, double y, double z,
                                 float entityYaw, float partialTicks) {
            // Nothing is drawn on the arc's first tick. After that, each call places 16 particles
            // on a half circle of radius scale * 0.35 around the arc entity, with the middle
            // points in front of the saved facing.
            if (entity.field_70173_aa < 1) return;
            float scale = entity.getArcScale();
            float radius = scale * 0.35f;
            float yawRad = entity.field_70177_z * 0.017453292f;
            int arcPoints = 16;
            for (int i = 0; i < arcPoints; i++) {
                // i / 15 - 0.5 spans -0.5 to 0.5, so i = 0 sits at yaw - π/2 and i = 15 at yaw +
                // π/2.
                float angle = yawRad + ((float) i / (arcPoints - 1) - 0.5f) * (float) Math.PI;
                double px = entity.field_70165_t - Math.sin(angle) * radius;
                // Height jitters from -0.15 to +0.35 around the arc's position, biased upward.
                double py = entity.field_70163_u + (entity.field_70170_p.field_73012_v.nextFloat() - 0.3f) * 0.5f;
                double pz = entity.field_70161_v + Math.cos(angle) * radius;
                // Each particle drifts outward along its own radial direction at 0.05, with a
                // fixed upward 0.02.
                double vx = -Math.sin(angle) * 0.05;
                double vz =  Math.cos(angle) * 0.05;
                // Size is scale times a random factor in [1, 4), truncated, so with scale 8 it
                // falls between 8 and 31.
                int size = (int)(scale * (entity.field_70170_p.field_73012_v.nextFloat() * 3f + 1f));
                Particles.spawnParticle(entity.field_70170_p, Particles.Types.FLAME,
                        px, py, pz, 1, 0, 0, 0, vx, 0.02, vz, BLUE_SEMI, size);
            }
        }

        @Override
        protected ResourceLocation func_110775_a(BlueFlameArc entity) {
            // No texture is returned because this renderer only spawns particles.
            return null;
        }
    }
}
