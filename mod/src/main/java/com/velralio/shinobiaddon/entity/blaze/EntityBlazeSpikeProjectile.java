/*
 * Drives a jutsu spike that flies straight out from its caster, strikes the first living target or
 * block in its path, then flies back and removes itself near where it started. Each tick runs the
 * base throwable movement, captures the launch direction once, and hands off to the extending or
 * retracting step. While extending, the server checks for hits itself, and the base class's impact
 * callback can also trigger a hit. A hit deals direct and splash damage, applies a flame effect
 * and reverses the motion. The client draws black-flame trails, and the phase, distance and path
 * vectors are written to saved data.
 */
package com.velralio.shinobiaddon.entity.blaze;

import com.velralio.shinobiaddon.client.particle.ParticleBlackFlame;
import com.velralio.shinobiaddon.config.BlazeReleaseConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityThrowable;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemJutsu;
import net.narutomod.potion.PotionAmaterasuFlame;

/**
 * Blaze Spike projectile for Blaze Porcupine.
 *
 * Two-phase lifecycle: the spike extends until it hits an enemy / block or
 * travels the full range, then retracts back to its origin.
 */
public class EntityBlazeSpikeProjectile extends EntityThrowable {

    /**
     * The phase only moves from EXTENDING to RETRACTING; nothing sets it back.
     */
    private enum Phase { EXTENDING, RETRACTING }

    private Phase      phase           = Phase.EXTENDING;
    private int        ticksAlive      = 0;
    private double     distanceTraveled = 0;
    private EntityLivingBase caster;
    /**
     * Latches on the first hit, so one spike damages at most one direct target and runs one
     * splash.
     */
    private boolean    hasHit          = false;
    /**
     * Makes the one-time burst of particles play only on the first client tick.
     */
    private boolean    spawnedBurst    = false;
    /**
     * The point the spike returns to; once it comes within one block of this point it removes
     * itself.
     */
    private Vec3d      originPos;
    /**
     * Unit vector of the outgoing motion; its reverse becomes the return motion, so it must be set
     * before retracting can start.
     */
    private Vec3d      travelDir;

    /**
     * Leaves the caster null and the origin unset; the origin is then taken on the first tick that
     * has motion.
     */
    public EntityBlazeSpikeProjectile(World world) {
        super(world);
        this.func_70105_a(BlazeReleaseConfig.blazeSpike_hitboxSize, BlazeReleaseConfig.blazeSpike_hitboxSize);
    }

    public EntityBlazeSpikeProjectile(World world, EntityLivingBase caster) {
        super(world, caster);
        this.caster = caster;
        this.func_70105_a(BlazeReleaseConfig.blazeSpike_hitboxSize, BlazeReleaseConfig.blazeSpike_hitboxSize);
        // A first guess at the origin, made before any motion is set; the tick update replaces it
        // once the spike starts moving.
        this.originPos = new Vec3d(this.field_70165_t, this.field_70163_u, this.field_70161_v);
    }

    /**
     * Zero gravity keeps the spike on a straight line in both phases.
     */
    @Override
    protected float func_70185_h() { return 0f; }

    @Override
    public void func_70071_h_() {
        // The base update runs first, so the position and motion read below are those after this
        // tick's move.
        super.func_70071_h_();
        ticksAlive++;

        // Captures the path on the first tick with non-zero motion, which is later than
        // construction. The origin is reset to the spot reached at that moment, so the return
        // target sits one step ahead of the spawn point.
        if (travelDir == null && (this.field_70159_w != 0 || this.field_70181_x != 0 || this.field_70179_y != 0)) {
            this.originPos = new Vec3d(this.field_70165_t, this.field_70163_u, this.field_70161_v);
            this.travelDir = new Vec3d(this.field_70159_w, this.field_70181_x, this.field_70179_y).func_72432_b();
        }

        // A hard cap of twice the configured lifetime: with a lifetime of 40, the spike is removed
        // on tick 81 even if it never gets back to its origin.
        if (ticksAlive > BlazeReleaseConfig.blazeSpike_maxLifetimeTicks * 2) {
            this.func_70106_y();
            return;
        }

        if (phase == Phase.EXTENDING) tickExtending();
        else                          tickRetracting();

        // Particles are drawn on the client only. The server does the hit checks and spawns its
        // own particles.
        if (this.field_70170_p.field_72995_K) {
            if (!spawnedBurst) {
                spawnedBurst = true;
                spawnSpawnBurstParticles();
            }
            spawnTrailParticles();
        }
    }

    private void tickExtending() {
        // The length of the motion vector is the distance covered this tick, so adding it up gives
        // the path length. For example, at 1.5 blocks per tick and a range of 15, retracting
        // starts after about 10 ticks.
        double spd = Math.sqrt(this.field_70159_w * this.field_70159_w + this.field_70181_x * this.field_70181_x
                + this.field_70179_y * this.field_70179_y);
        distanceTraveled += spd;

        // Hits are checked on the server only. Once a target is hit, the scan stops for the rest
        // of the outgoing flight.
        if (!hasHit && !this.field_70170_p.field_72995_K) {
            checkEntityCollisionsExtending();
        }

        if (distanceTraveled >= BlazeReleaseConfig.blazePorcupine_maxRange) {
            startRetracting();
        }
    }

    private void startRetracting() {
        // Without a captured direction there is no way back, so the spike is simply removed.
        if (travelDir == null) { this.func_70106_y(); return; }
        phase = Phase.RETRACTING;
        // The return speed is set fresh from the config instead of reusing the current speed.
        float spd = BlazeReleaseConfig.blazePorcupine_spikeSpeed;
        this.field_70159_w = -travelDir.field_72450_a * spd;
        this.field_70181_x = -travelDir.field_72448_b * spd;
        this.field_70179_y = -travelDir.field_72449_c * spd;

        // Server-side particles at the turning point, sent out to nearby clients.
        if (!this.field_70170_p.field_72995_K && this.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) this.field_70170_p;
            ws.func_175739_a(EnumParticleTypes.SMOKE_NORMAL, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                    4, 0.2, 0.2, 0.2, 0.01);
            ws.func_175739_a(EnumParticleTypes.PORTAL, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                    6, 0.3, 0.3, 0.3, 0.08);
        }
    }

    private void tickRetracting() {
        if (originPos == null) { this.func_70106_y(); return; }
        // One block of tolerance, because a moving step seldom lands exactly on the origin.
        if (this.func_174791_d().func_72438_d(originPos) <= 1.0) {
            this.func_70106_y();
        }
    }

    /**
     * Broadphase AABB collision check while the spike is extending.
     */
    private void checkEntityCollisionsExtending() {
        // Traces blocks along the segment this tick's motion will cover; a solid block turns the
        // spike back before any entity check runs.
        Vec3d start = new Vec3d(this.field_70165_t, this.field_70163_u, this.field_70161_v);
        Vec3d end   = new Vec3d(this.field_70165_t + this.field_70159_w, this.field_70163_u + this.field_70181_x,
                this.field_70161_v + this.field_70179_y);
        RayTraceResult mop = this.field_70170_p.func_147447_a(start, end, false, true, false);
        if (mop != null && mop.field_72313_a == RayTraceResult.Type.BLOCK) {
            startRetracting();
            return;
        }

        // Sweep the box along this tick's motion, padded by at least 0.3 blocks.
        double sweepPad = Math.max(0.3, BlazeReleaseConfig.blazeSpike_hitboxSize);
        for (Entity entity : this.field_70170_p.func_72839_b(
                this, this.func_174813_aQ().func_72321_a(this.field_70159_w, this.field_70181_x, this.field_70179_y)
                        .func_186662_g(sweepPad))) {
            // Each living non-caster in the box is passed on, but hitTarget returns early after
            // the first, so only the first one listed takes the direct hit.
            if (entity instanceof EntityLivingBase && entity != caster) {
                hitTarget((EntityLivingBase) entity);
            }
        }
    }

    @Override
    protected void func_70184_a(RayTraceResult result) {
        // Impacts are ignored on the client and during the return, so a spike flying back deals no
        // damage.
        if (this.field_70170_p.field_72995_K || phase != Phase.EXTENDING) return;
        // An entity that is the caster or not living, and is not a block hit, is ignored and the
        // spike keeps going.
        if (result.field_72308_g instanceof EntityLivingBase && result.field_72308_g != caster) {
            hitTarget((EntityLivingBase) result.field_72308_g);
        } else if (result.field_72313_a == RayTraceResult.Type.BLOCK) {
            startRetracting();
        }
    }

    private void hitTarget(EntityLivingBase target) {
        if (hasHit) return;
        hasHit = true;

        float baseDmg = BlazeReleaseConfig.blazeSpike_damage;
        // The direct hit does the full configured damage through the jutsu damage source, with the
        // spike as the direct source and the caster as the attacker.
        target.func_70097_a(ItemJutsu.causeJutsuDamage(this, caster), baseDmg);
        applyAmaterasuFlame(target);

        // Only a player caster gets the action-bar message about the hit.
        if (caster instanceof EntityPlayer) {
            ((EntityPlayer) caster).func_146105_b(
                    new TextComponentString(TextFormatting.GOLD + "Blaze spike hit " + target.func_70005_c_() + "!"), true);
        }

        float splashRadius = BlazeReleaseConfig.blazePorcupine_splashRadius;
        float splashMult   = BlazeReleaseConfig.blazePorcupine_splashDamageMultiplier;

        // Splash covers entities in the spike's box grown by the radius. For example, with 10 base
        // damage and a 0.5 multiplier, each bystander takes 5. The caster and the direct target
        // are left out.
        for (Entity nearby : this.field_70170_p.func_72839_b(
                this, this.func_174813_aQ().func_186662_g(splashRadius))) {
            if (nearby instanceof EntityLivingBase && nearby != caster && nearby != target) {
                nearby.func_70097_a(ItemJutsu.causeJutsuDamage(this, caster), baseDmg * splashMult);
                applyAmaterasuFlame((EntityLivingBase) nearby);
            }
        }

        if (this.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) this.field_70170_p;
            ws.func_175739_a(EnumParticleTypes.SMOKE_LARGE, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                    6, 0.3, 0.3, 0.3, 0.02);
            ws.func_175739_a(EnumParticleTypes.PORTAL, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                    10, 0.4, 0.4, 0.4, 0.1);
        }

        // Every successful hit ends the outgoing flight, so a spike cannot pass through a target.
        startRetracting();
    }

    private void applyAmaterasuFlame(EntityLivingBase target) {
        Potion p = PotionAmaterasuFlame.potion;
        // The flame potion may be unregistered; if so, the effect is skipped but the damage has
        // already been done.
        if (p != null) {
            // Amplifier 5 gives level VI. The two false flags make the effect not ambient and hide
            // its particles.
            target.func_70690_d(new PotionEffect(p, BlazeReleaseConfig.blazeSpike_amaterasuDuration, 5, false, false));
        }
    }

    @SideOnly(Side.CLIENT)
    private void spawnSpawnBurstParticles() {
        // Eight flames evenly spaced around a circle at random speeds, tilted slightly upward
        // because the vertical factor runs from -0.3 to 0.7.
        for (int i = 0; i < 8; i++) {
            double angle = (i / 8.0) * Math.PI * 2.0;
            double speed = 0.18 + field_70146_Z.nextDouble() * 0.12;
            Particle p = new ParticleBlackFlame(this.field_70170_p, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                    Math.cos(angle) * speed, (field_70146_Z.nextDouble() - 0.3) * speed, Math.sin(angle) * speed);
            Minecraft.func_71410_x().field_71452_i.func_78873_a(p);
        }
        this.field_70170_p.func_175688_a(EnumParticleTypes.SMOKE_NORMAL, this.field_70165_t, this.field_70163_u,
                this.field_70161_v, 0.0, 0.0, 0.05, 0);
    }

    @SideOnly(Side.CLIENT)
    private void spawnTrailParticles() {
        boolean retracting = phase == Phase.RETRACTING;
        // Fewer trail flames are drawn on the return (3 instead of 5), and each one drifts against
        // the motion at a quarter of its speed.
        int fc = retracting ? 3 : 5;

        for (int i = 0; i < fc; i++) {
            Particle p = new ParticleBlackFlame(this.field_70170_p,
                    this.field_70165_t + (field_70146_Z.nextDouble() - 0.5) * 0.15,
                    this.field_70163_u + (field_70146_Z.nextDouble() - 0.5) * 0.15,
                    this.field_70161_v + (field_70146_Z.nextDouble() - 0.5) * 0.15,
                    -this.field_70159_w * 0.25 + (field_70146_Z.nextDouble() - 0.5) * 0.04,
                    -this.field_70181_x * 0.25 + (field_70146_Z.nextDouble() - 0.5) * 0.04,
                    -this.field_70179_y * 0.25 + (field_70146_Z.nextDouble() - 0.5) * 0.04);
            Minecraft.func_71410_x().field_71452_i.func_78873_a(p);
        }

        // On even ticks while extending, two flames sit 0.12 blocks to either side of the path,
        // one for each sign.
        if (!retracting && ticksAlive % 2 == 0) {
            Vec3d perp = getPerpendicular(new Vec3d(this.field_70159_w, this.field_70181_x, this.field_70179_y))
                    .func_72432_b().func_186678_a(0.12);
            for (int sign = -1; sign <= 1; sign += 2) {
                Particle p = new ParticleBlackFlame(this.field_70170_p,
                        this.field_70165_t + perp.field_72450_a * sign,
                        this.field_70163_u + perp.field_72448_b * sign + 0.05,
                        this.field_70161_v + perp.field_72449_c * sign,
                        -this.field_70159_w * 0.10, 0.02, -this.field_70179_y * 0.10);
                Minecraft.func_71410_x().field_71452_i.func_78873_a(p);
            }
        }

        // On every third tick while extending, a six-flame ring bursts outward at 0.18 per tick.
        if (!retracting && ticksAlive % 3 == 0) {
            for (int i = 0; i < 6; i++) {
                double a = (i / 6.0) * Math.PI * 2.0;
                Particle p = new ParticleBlackFlame(this.field_70170_p, this.field_70165_t, this.field_70163_u,
                        this.field_70161_v,
                        Math.cos(a) * 0.18, (field_70146_Z.nextDouble() - 0.5) * 0.09, Math.sin(a) * 0.18);
                Minecraft.func_71410_x().field_71452_i.func_78873_a(p);
            }
        }

        // Smoke has a 50% chance per tick going out and 25% coming back.
        if (field_70146_Z.nextFloat() < (retracting ? 0.25f : 0.5f)) {
            this.field_70170_p.func_175688_a(EnumParticleTypes.SMOKE_NORMAL,
                    this.field_70165_t + (field_70146_Z.nextDouble() - 0.5) * 0.2,
                    this.field_70163_u + (field_70146_Z.nextDouble() - 0.5) * 0.2,
                    this.field_70161_v + (field_70146_Z.nextDouble() - 0.5) * 0.2,
                    -this.field_70159_w * 0.05, 0.02, -this.field_70179_y * 0.05);
        }

        // Portal particles appear only while extending, in a quarter of ticks, and drift backward
        // at half the spike's speed.
        if (!retracting && field_70146_Z.nextFloat() < 0.25f) {
            this.field_70170_p.func_175688_a(EnumParticleTypes.PORTAL,
                    this.field_70165_t + (field_70146_Z.nextDouble() - 0.5) * 0.3,
                    this.field_70163_u + (field_70146_Z.nextDouble() - 0.5) * 0.3,
                    this.field_70161_v + (field_70146_Z.nextDouble() - 0.5) * 0.3,
                    -this.field_70159_w * 0.5, -this.field_70181_x * 0.5, -this.field_70179_y * 0.5);
        }
    }

    private Vec3d getPerpendicular(Vec3d v) {
        // Crossing with the up vector gives a sideways vector. For nearly vertical motion that
        // result is about zero, so the X axis is used instead; for example (0,1,0) crossed with
        // (1,0,0) gives (0,0,-1).
        Vec3d cross = v.func_72431_c(new Vec3d(0, 1, 0));
        if (cross.func_189985_c() < 0.001) cross = v.func_72431_c(new Vec3d(1, 0, 0));
        return cross;
    }

    @Override
    public void func_70014_b(NBTTagCompound c) {
        // The phase is stored by its enum name. The tick counter, hit flag and caster are not
        // saved, so after a reload the lifetime count restarts and the caster is null.
        c.func_74778_a("SpikePhase", phase.name());
        c.func_74780_a("DistTraveled", distanceTraveled);
        // The origin and direction are written only once set, so a spike saved before its first
        // moving tick reloads without them.
        if (originPos != null) {
            c.func_74780_a("OriginX", originPos.field_72450_a);
            c.func_74780_a("OriginY", originPos.field_72448_b);
            c.func_74780_a("OriginZ", originPos.field_72449_c);
        }
        if (travelDir != null) {
            c.func_74780_a("DirX", travelDir.field_72450_a);
            c.func_74780_a("DirY", travelDir.field_72448_b);
            c.func_74780_a("DirZ", travelDir.field_72449_c);
        }
    }

    @Override
    public void func_70037_a(NBTTagCompound c) {
        // An unrecognised stored name leaves the phase unchanged instead of failing the load.
        try { phase = Phase.valueOf(c.func_74779_i("SpikePhase")); } catch (Exception ignored) {}
        distanceTraveled = c.func_74769_h("DistTraveled");
        // Only the X key is checked; the Y and Z values are assumed to have been written with it.
        if (c.func_74764_b("OriginX"))
            originPos = new Vec3d(c.func_74769_h("OriginX"), c.func_74769_h("OriginY"), c.func_74769_h("OriginZ"));
        if (c.func_74764_b("DirX"))
            travelDir = new Vec3d(c.func_74769_h("DirX"), c.func_74769_h("DirY"), c.func_74769_h("DirZ"));
    }
}
