/*
 * Fires a chakra-charged acid projectile. Its synced charge level sets the hitbox, the flight
 * smoke, the damage, the Corrosive strength and the number of puddles, splatters and particles it
 * leaves. The server adds a small sideways and vertical wobble to its motion, and the client draws
 * tinted smoke every other tick. On impact the server hurts and knocks back any hit entity other
 * than the caster, spawns acid entities, particles and a sound at the hit point, then removes the
 * ball. The charge is saved to NBT, and the hitbox is rebuilt from it on load.
 */
package com.velralio.shinobiaddon.entity.acid;

import com.velralio.shinobiaddon.config.AcidReleaseConfig;
import com.velralio.shinobiaddon.potion.PotionCorrosive;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityThrowable;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Chakra;
import net.narutomod.Particles;
import net.narutomod.item.ItemJutsu;

/**
 * Acid blob projectile whose size and strength scale with its chakra charge level.
 *
 * <p>On impact each projectile leaves multiple acid puddles
 * ({@link EntityAcidPuddle}) radiating outward, and applies the Corrosive
 * effect to the hit entity. Larger charge = more puddles + longer-lasting effect.
 */
public class EntityAcidBall extends EntityThrowable {

    /**
     * Registered with a default of 0 in func_70088_a, so a ball made by the world-only constructor
     * stays at charge 0 until NBT is read.
     */
    private static final DataParameter<Integer> CHARGE_LEVEL = EntityDataManager.func_187226_a(EntityAcidBall.class, DataSerializers.field_187192_b);
    /** Acid green tint applied to entity particles. */
    private static final int ACID_COLOR = -11469051;

    /**
     * Set only by the player constructor and not written to NBT, so it is null after a reload.
     * Then the entity-hit check excludes no one, and puddles and splatters get no owner.
     */
    private EntityLivingBase caster;

    public EntityAcidBall(World world) {
        super(world);
    }

    public EntityAcidBall(World world, EntityPlayer player, int chargeLevel) {
        super(world, player);
        this.caster = player;
        this.setChargeLevel(chargeLevel);
        // Same formula as getVisualSize, e.g. charge 2 gives 0.65 + 0.30 = 0.95 blocks wide and
        // tall. Keeping the two in step makes a reloaded ball's hitbox match its original one.
        float sz = 0.65f + chargeLevel * 0.15f;
        this.func_70105_a(sz, sz);
    }

    // ── DataWatcher ───────────────────────────────────────────────────────────

    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        this.func_184212_Q().func_187214_a(CHARGE_LEVEL, Integer.valueOf(0));
    }

    public int getChargeLevel() {
        return this.func_184212_Q().func_187225_a(CHARGE_LEVEL);
    }

    private void setChargeLevel(int level) {
        this.func_184212_Q().func_187227_b(CHARGE_LEVEL, Integer.valueOf(level));
    }

    public float getVisualSize() {
        return 0.65f + this.getChargeLevel() * 0.15f;
    }

    // ── Physics ───────────────────────────────────────────────────────────────

    @Override
    protected float func_70185_h() {
        // Per-tick downward pull; the small value keeps the flight path almost flat.
        return 0.005f;
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        // Runs on the server only and skips ticks 0 to 2. The changed motion then reaches clients
        // through normal entity motion sync.
        if (!this.field_70170_p.field_72995_K && this.field_70173_aa > 2) {
            // (-motionZ, 0, motionX) is perpendicular to the horizontal heading. Normalised and
            // scaled by sin(age * 0.9) * 0.012, it pushes the ball left, then right, as the sine
            // changes sign.
            net.minecraft.util.math.Vec3d perp = new net.minecraft.util.math.Vec3d(
                    -this.field_70179_y, 0.0, this.field_70159_w)
                    .func_72432_b()
                    .func_186678_a(Math.sin(this.field_70173_aa * 0.9) * 0.012);
            this.field_70159_w += perp.field_72450_a;
            this.field_70179_y += perp.field_72449_c;
            // Adds a small cosine bob on the vertical axis, with a different period from the
            // sideways sway.
            this.field_70181_x += Math.cos(this.field_70173_aa * 0.6) * 0.003;
        }
        if (this.field_70170_p.field_72995_K && this.field_70173_aa % 2 == 0) {
            this.spawnFlightParticles();
        }
    }

    @SideOnly(Side.CLIENT)
    private void spawnFlightParticles() {
        // Scatters the spawn points across a cube the size of the ball, so larger charges give a
        // wider trail.
        float sz = this.getVisualSize();
        for (int i = 0; i < 3; i++) {
            Particles.spawnParticle(this.field_70170_p, Particles.Types.SMOKE,
                    this.field_70165_t + (this.field_70146_Z.nextDouble() - 0.5) * sz,
                    this.field_70163_u + (this.field_70146_Z.nextDouble() - 0.5) * sz,
                    this.field_70161_v + (this.field_70146_Z.nextDouble() - 0.5) * sz,
                    1,
                    0.0, 0.0, 0.0,
                    (this.field_70146_Z.nextDouble() - 0.5) * 0.03,
                    this.field_70146_Z.nextDouble() * -0.02,
                    (this.field_70146_Z.nextDouble() - 0.5) * 0.03,
                    new int[] { ACID_COLOR, 5 + this.getChargeLevel() * 2, 12, 0 });
        }
    }

    // ── Impact ────────────────────────────────────────────────────────────────

    @Override
    protected void func_70184_a(RayTraceResult result) {
        // Runs on the server only; clients just see the spawned entities, particles and the entity
        // removal.
        if (this.field_70170_p.field_72995_K) return;

        int charge = this.getChargeLevel();
        net.minecraft.util.math.Vec3d hitPos;

        // Only an entity that is not the caster takes damage. Block hits, misses and hits on the
        // caster all fall to the else branch.
        if (result.field_72313_a == RayTraceResult.Type.ENTITY
                && result.field_72308_g != null
                && result.field_72308_g != this.caster) {
            hitPos = new net.minecraft.util.math.Vec3d(
                    result.field_72308_g.field_70165_t,
                    result.field_72308_g.field_70163_u,
                    result.field_72308_g.field_70161_v);
            // Damage grows linearly with charge from the two config values.
            float damage = AcidReleaseConfig.acidBall_baseDamage
                    + charge * AcidReleaseConfig.acidBall_damagePerCharge;
            result.field_72308_g.func_70097_a(ItemJutsu.causeJutsuDamage(this, this.caster), damage);
            if (result.field_72308_g instanceof EntityLivingBase) {
                EntityLivingBase target = (EntityLivingBase) result.field_72308_g;
                net.minecraft.util.math.Vec3d dir = new net.minecraft.util.math.Vec3d(
                        this.field_70159_w, 0, this.field_70179_y).func_72432_b();
                // Pushes the target 1.5 along the ball's horizontal heading and 0.4 upward.
                target.func_70024_g(dir.field_72450_a * 1.5, 0.4, dir.field_72449_c * 1.5);
                // Apply corrosive + extra chakra drain matching the ball's intensity
                net.minecraft.potion.PotionEffect existingCorr = target.func_70660_b(PotionCorrosive.INSTANCE);
                // A missing effect counts as -1, so the new amplifier is old + 2 + charge, capped
                // at 9. A fresh hit at charge 0 gives 1; an existing 3 hit at charge 2 gives 7.
                // Duration is 120 + 40 * charge ticks, e.g. 240 at charge 3.
                int baseAmp = existingCorr != null ? existingCorr.func_76458_c() : -1;
                target.func_70690_d(new net.minecraft.potion.PotionEffect(PotionCorrosive.INSTANCE,
                        120 + charge * 40,
                        Math.min(baseAmp + 2 + charge, 9),
                        false, true));
                // Extra chakra drain scaled by charge level
                if (target instanceof EntityPlayer) {
                    // Drains 150 + 50 * charge chakra, e.g. 250 at charge 2.
                    Chakra.pathway((EntityPlayer) target).consume(150.0 + charge * 50.0);
                }
                // Marks the player's velocity as changed, so the server sends the knockback to
                // that client.
                if (target instanceof net.minecraft.entity.player.EntityPlayerMP) {
                    ((net.minecraft.entity.player.EntityPlayerMP) target).field_70133_I = true;
                }
            }
        } else {
            // Uses the ray-trace hit point when there is one, else the ball's current position.
            hitPos = result.field_72307_f != null ? result.field_72307_f : this.func_174791_d();
        }

        // These spawns run before func_70106_y, while the ball's fields and world reference are
        // still in use.
        spawnImpactPuddles(hitPos, charge);
        spawnSplatters(hitPos, charge);
        spawnImpactParticles(hitPos, charge);

        this.field_70170_p.func_184148_a(null,
                hitPos.field_72450_a, hitPos.field_72448_b, hitPos.field_72449_c,
                SoundEvents.field_187825_fO,
                SoundCategory.PLAYERS, 1.4f, 0.6f + charge * 0.08f);

        this.func_70106_y();
    }

    // ── Impact helpers ────────────────────────────────────────────────────────

    private void spawnImpactPuddles(net.minecraft.util.math.Vec3d pos, int charge) {
        // Ring of puddles around the impact, each at a random distance and snapped down to the ground
        int count = 10 + charge * 4;
        // Charge 1 gives 14 puddles, each placed between 1 and 3.5 blocks from the impact.
        double maxDist = 2.5 + charge * 1.0;
        for (int i = 0; i < count; i++) {
            double angleBase = Math.PI * 2.0 * i / count;
            // Jitters each puddle within plus or minus half of its own angular slot, so the ring
            // stays even but not regular.
            double angle = angleBase + (this.field_70146_Z.nextDouble() - 0.5) * (Math.PI * 2.0 / count);
            double dist  = 1.0 + this.field_70146_Z.nextDouble() * (maxDist - 1.0);
            double px = pos.field_72450_a + Math.cos(angle) * dist;
            double pz = pos.field_72449_c + Math.sin(angle) * dist;
            double py = pos.field_72448_b;
            // Scans from the impact height down through 4 blocks below it. The first solid block
            // puts the puddle on its top face; if every block is air, the puddle stays at the
            // impact height.
            for (int dy = 0; dy >= -4; dy--) {
                net.minecraft.util.math.BlockPos bp = new net.minecraft.util.math.BlockPos(px, py + dy, pz);
                if (!this.field_70170_p.func_175623_d(bp)) {
                    py = py + dy + 1.0;
                    break;
                }
            }
            EntityAcidPuddle puddle = new EntityAcidPuddle(this.field_70170_p, px, py, pz);
            // Gives the puddle the caster's UUID when a caster is known.
            if (this.caster != null) puddle.setOwner(this.caster.func_110124_au());
            this.field_70170_p.func_72838_d(puddle);
        }
    }

    private void spawnSplatters(net.minecraft.util.math.Vec3d pos, int charge) {
        // Charge 2 gives 10 splatters, each launched at a random heading with random outward and
        // upward speeds.
        int count = 6 + charge * 2;
        for (int i = 0; i < count; i++) {
            double angle = this.field_70146_Z.nextDouble() * 2 * Math.PI;
            double outSpeed = 0.25 + this.field_70146_Z.nextDouble() * 0.35;
            double upSpeed  = 0.35 + this.field_70146_Z.nextDouble() * 0.45;
            EntityAcidSplatter splatter = new EntityAcidSplatter(this.field_70170_p,
                    pos.field_72450_a, pos.field_72448_b + 0.2, pos.field_72449_c,
                    Math.cos(angle) * outSpeed, upSpeed, Math.sin(angle) * outSpeed);
            if (this.caster != null) splatter.setOwner(this.caster.func_110124_au());
            this.field_70170_p.func_72838_d(splatter);
        }
    }

    private void spawnImpactParticles(net.minecraft.util.math.Vec3d pos, int charge) {
        // Particle broadcasting needs a WorldServer, so any other world gets no burst.
        if (!(this.field_70170_p instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) this.field_70170_p;
        // Charge 1 gives 32 large smoke puffs clustered within 0.2 blocks of the impact.
        int count = 24 + charge * 8;
        for (int i = 0; i < count; i++) {
            ws.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
                    pos.field_72450_a + (this.field_70146_Z.nextDouble() - 0.5) * 0.4,
                    pos.field_72448_b + this.field_70146_Z.nextDouble() * 0.5,
                    pos.field_72449_c + (this.field_70146_Z.nextDouble() - 0.5) * 0.4,
                    1,
                    (this.field_70146_Z.nextDouble() - 0.5) * 0.35,
                    this.field_70146_Z.nextDouble() * 0.4,
                    (this.field_70146_Z.nextDouble() - 0.5) * 0.35,
                    0.02);
        }
        // Evenly spaced radial smoke jets. Each jet sends 3 + charge particles outward along its
        // angle.
        int spokes = 6 + charge * 2;
        for (int i = 0; i < spokes; i++) {
            double angle = Math.PI * 2 * i / spokes;
            ws.func_175739_a(EnumParticleTypes.SMOKE_NORMAL,
                    pos.field_72450_a, pos.field_72448_b + 0.1, pos.field_72449_c,
                    3 + charge,
                    Math.cos(angle) * 0.18, 0.06, Math.sin(angle) * 0.18, 0.01);
        }
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    public void func_70014_b(NBTTagCompound nbt) {
        super.func_70014_b(nbt);
        // The only extra state saved; the caster is not stored.
        nbt.func_74768_a("charge_level", this.getChargeLevel());
    }

    @Override
    public void func_70037_a(NBTTagCompound nbt) {
        super.func_70037_a(nbt);
        // A missing key reads as 0, so such a ball loads at charge 0.
        this.setChargeLevel(nbt.func_74762_e("charge_level"));
        // Rebuilds the charge-based hitbox, because the world-only constructor leaves the default
        // size.
        float sz = this.getVisualSize();
        this.func_70105_a(sz, sz);
    }
}
