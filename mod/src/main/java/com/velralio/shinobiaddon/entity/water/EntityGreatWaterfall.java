/*
 * Drives a summoned water column through four timed phases: it rises above the caster's starting
 * spot, travels at height toward a target point, drops onto it, then lingers before removing
 * itself. The tick handler reads the synced phase and scale, calls one phase updater, and spawns
 * particles that match the phase on a WorldServer. Each updater measures its progress from
 * phaseStartTick, which setPhase resets, so phases must change only through setPhase. Pulling,
 * damage, knockback, the one-time impact explosion and the temporary water blocks run only where
 * the world flag tested in each method allows.
 */
package com.velralio.shinobiaddon.entity.water;

import com.google.common.collect.Maps;
import com.velralio.shinobiaddon.config.WaterJutsuConfig;
import com.velralio.shinobiaddon.util.ShinobiProcedureUtils;

import java.util.List;
import java.util.Map;

import net.minecraft.block.BlockLiquid;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.Blocks;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.event.EventSetBlocks;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureAoeCommand;

/**
 * Entità della tecnica della Grande Cascata.
 * Invoca una colonna d'acqua gigantesca che collassa sull'area di impatto.
 * 
 * Fasi:
 * 0 - RISING: Crescita della colonna d'acqua sotto i piedi del caster
 * 1 - MOVING: Movimento verso la posizione del target
 * 2 - CRASHING: Schianto sul target con collasso verticale
 * 3 - AFTERMATH: Effetti post-impatto (spruzzi, diffusione)
 */
public class EntityGreatWaterfall extends Entity implements ItemJutsu.IJutsu {

    /**
     * Scale and phase live in the data manager so both sides can read them; the caster, positions,
     * height and phase start tick are plain fields.
     */
    private static final DataParameter<Float> SCALE = EntityDataManager.func_187226_a(EntityGreatWaterfall.class, DataSerializers.field_187193_c);
    private static final DataParameter<Integer> PHASE = EntityDataManager.func_187226_a(EntityGreatWaterfall.class, DataSerializers.field_187192_b);

    // Fasi della colonna d'acqua
    public static final int PHASE_RISING = 0;
    public static final int PHASE_MOVING = 1;
    public static final int PHASE_CRASHING = 2;
    public static final int PHASE_AFTERMATH = 3;

    /**
     * Null whenever the world-only constructor is used, and the tick handler then removes the
     * entity instead of running any phase.
     */
    private EntityLivingBase caster;
    private Vec3d targetPos;
    private Vec3d startPos;
    private double maxHeight;
    /**
     * Makes sure onImpact runs at most once, and it also stops the per-tick crash damage after
     * impact.
     */
    private boolean hasCrashed = false;
    /**
     * Tick count at the last setPhase call; getTicksInPhase subtracts it from the current tick
     * count to give the time spent in the phase.
     */
    private int phaseStartTick = 0;

    public EntityGreatWaterfall(World world) {
        super(world);
        func_70105_a(3.0f, 10.0f);
        this.field_70145_X = true;
    }

    public EntityGreatWaterfall(EntityLivingBase caster, Vec3d target, float power) {
        this(caster.field_70170_p);
        this.caster = caster;
        this.targetPos = target;
        this.startPos = caster.func_174791_d();
        // Power sets both the column height and the synced scale, so power 2 gives a height of 15
        // + 2 * 5 = 25 blocks and scale 2.
        this.maxHeight = 15.0 + (power * 5.0); // Altezza basata sulla potenza
        
        // The entity starts at the caster's feet, which is also startPos, so the rising phase
        // begins with no jump.
        this.func_70107_b(caster.field_70165_t, caster.field_70163_u, caster.field_70161_v);
        this.setScale(power);
        this.setPhase(PHASE_RISING);
    }

    @Override
    protected void func_70088_a() {
        // Defaults used until the constructor or NBT loading writes real values.
        this.field_70180_af.func_187214_a(SCALE, 1.0f);
        this.field_70180_af.func_187214_a(PHASE, PHASE_RISING);
    }

    public float getScale() {
        return this.field_70180_af.func_187225_a(SCALE);
    }

    public void setScale(float scale) {
        this.field_70180_af.func_187227_b(SCALE, scale);
    }

    public int getPhase() {
        return this.field_70180_af.func_187225_a(PHASE);
    }

    public void setPhase(int phase) {
        // Resetting the start tick here keeps every phase's progress starting at 0, whichever code
        // path changes the phase.
        this.field_70180_af.func_187227_b(PHASE, phase);
        this.phaseStartTick = this.field_70173_aa;
    }

    private int getTicksInPhase() {
        return this.field_70173_aa - this.phaseStartTick;
    }

    /**
     * Durations come from the config and are in ticks; 40 is the fallback for an unknown phase
     * number.
     */
    private int getPhaseDuration(int phase) {
        switch (phase) {
            case PHASE_RISING: return WaterJutsuConfig.greatWaterfall_riseDuration;
            case PHASE_MOVING: return WaterJutsuConfig.greatWaterfall_moveDuration;
            case PHASE_CRASHING: return WaterJutsuConfig.greatWaterfall_crashDuration;
            case PHASE_AFTERMATH: return WaterJutsuConfig.greatWaterfall_aftermathDuration;
            default: return 40;
        }
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        // Whenever the caster is null or fails the alive check, no phase logic runs; removal waits
        // until the entity has more than 10 ticks on the side where the flag allows it.
        if (this.caster == null || !this.caster.func_70089_S()) {
            if (!this.field_70170_p.field_72995_K && this.field_70173_aa > 10) {
                this.func_70106_y();
            }
            return;
        }

        int phase = this.getPhase();
        float scale = this.getScale();

        // A phase value outside 0 to 3 matches no case, so the entity stays put, but particles
        // still run.
        switch (phase) {
            case PHASE_RISING:
                updateRisingPhase(scale);
                break;
            case PHASE_MOVING:
                updateMovingPhase(scale);
                break;
            case PHASE_CRASHING:
                updateCrashingPhase(scale);
                break;
            case PHASE_AFTERMATH:
                updateAftermathPhase();
                break;
        }

        // Particelle acqua costanti
        if (this.field_70170_p instanceof WorldServer) {
            spawnWaterParticles(phase, scale);
        }
    }

    /**
     * Progress goes from 0 to 1 over the rise duration. With a duration of 40 and height 25, tick
     * 10 gives progress 0.25 and lifts the column to startY + 6.25.
     */
    private void updateRisingPhase(float scale) {
        int phaseDuration = getPhaseDuration(PHASE_RISING);
        int ticksInPhase = getTicksInPhase();
        double progress = (double) ticksInPhase / phaseDuration;

        // Crescita verticale della colonna
        double targetY = startPos.field_72448_b + (maxHeight * progress);
        func_70107_b(startPos.field_72450_a, targetY, startPos.field_72449_c);

        // Risucchio entità vicine durante la crescita
        if (!this.field_70170_p.field_72995_K && ticksInPhase % 5 == 0) {
            applyVortexPull(scale, false);
        }

        // The sound plays once at the new height as the column starts moving; ticks are counted
        // again from 0 for the moving phase.
        if (ticksInPhase >= phaseDuration) {
            setPhase(PHASE_MOVING);
            if (!this.field_70170_p.field_72995_K) {
                this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                        SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:block.water.ambient")),
                        SoundCategory.NEUTRAL, 3.0f, 0.6f);
            }
        }
    }

    /**
     * Linear interpolation at a fixed height band. The column leaves from startPos raised by the
     * full height and arrives at targetPos raised by 0.8 of it, so at progress 0.5 with height 25
     * it sits halfway across at the average of startY + 25 and targetY + 20.
     */
    private void updateMovingPhase(float scale) {
        int phaseDuration = getPhaseDuration(PHASE_MOVING);
        int ticksInPhase = getTicksInPhase();
        double progress = (double) ticksInPhase / phaseDuration;

        // Interpolazione della posizione verso il target
        Vec3d highStart = startPos.func_72441_c(0, maxHeight, 0);
        Vec3d highTarget = targetPos.func_72441_c(0, maxHeight * 0.8, 0);

        double newX = highStart.field_72450_a + (highTarget.field_72450_a - highStart.field_72450_a) * progress;
        double newY = highStart.field_72448_b + (highTarget.field_72448_b - highStart.field_72448_b) * progress;
        double newZ = highStart.field_72449_c + (highTarget.field_72449_c - highStart.field_72449_c) * progress;

        func_70107_b(newX, newY, newZ);

        // Continua risucchio e danni durante il movimento
        if (!this.field_70170_p.field_72995_K && ticksInPhase % 3 == 0) {
            applyVortexPull(scale, true);
            applyVortexDamage(scale);
        }

        if (ticksInPhase >= phaseDuration) {
            setPhase(PHASE_CRASHING);
        }
    }

    /**
     * The column drops from 0.8 times the height above the target down to the target. At height 25
     * and progress 0.5 it is at targetY + 10.
     */
    private void updateCrashingPhase(float scale) {
        int phaseDuration = getPhaseDuration(PHASE_CRASHING);
        int ticksInPhase = getTicksInPhase();
        double progress = (double) ticksInPhase / phaseDuration;

        // Collasso verticale sul target
        double crashY = targetPos.field_72448_b + (maxHeight * 0.8 * (1 - progress));
        func_70107_b(targetPos.field_72450_a, crashY, targetPos.field_72449_c);

        // Applicazione danni e knockback
        if (!this.field_70170_p.field_72995_K && !hasCrashed) {
            applyDamageAndEffects(scale, progress);
        }

        if (ticksInPhase >= phaseDuration) {
            // The impact happens when the phase's time is up, before switching to the aftermath.
            // hasCrashed keeps it from running again if this branch is reached twice.
            if (!hasCrashed) {
                hasCrashed = true;
                onImpact(scale);
            }
            setPhase(PHASE_AFTERMATH);
        }
    }

    /**
     * The column stays pinned at the target point until the aftermath duration passes, and then it
     * removes itself.
     */
    private void updateAftermathPhase() {
        int phaseDuration = getPhaseDuration(PHASE_AFTERMATH);
        int ticksInPhase = getTicksInPhase();

        // Posizione fissa alla base
        func_70107_b(targetPos.field_72450_a, targetPos.field_72448_b, targetPos.field_72449_c);

        if (ticksInPhase >= phaseDuration) {
            this.func_70106_y();
        }
    }

    /**
     * Pulls targetable entities toward the column's current position. The box reaches one radius
     * below the column and two radii above it, and the radius scales with the synced scale.
     */
    private void applyVortexPull(float scale, boolean strongPull) {
        double radius = WaterJutsuConfig.greatWaterfall_damageRadius * scale;
        float knockbackStrength = WaterJutsuConfig.greatWaterfall_knockbackStrength;

        AxisAlignedBB area = new AxisAlignedBB(
                this.field_70165_t - radius, this.field_70163_u - radius, this.field_70161_v - radius,
                this.field_70165_t + radius, this.field_70163_u + radius * 2, this.field_70161_v + radius);

        List<Entity> entities = this.field_70170_p.func_72839_b(this, area);

        for (Entity entity : entities) {
            // The caster and entities that ItemJutsu.canTarget rejects are skipped before any
            // motion change.
            if (entity == this.caster || !ItemJutsu.canTarget(entity)) continue;

            // Calcola direzione verso il centro
            Vec3d toCenter = new Vec3d(
                    this.field_70165_t - entity.field_70165_t,
                    this.field_70163_u - entity.field_70163_u,
                    this.field_70161_v - entity.field_70161_v);

            double dist = toCenter.func_72433_c();
            // Entities within 0.5 blocks of the center get no push, which avoids normalizing a
            // near-zero vector. They still have their fire put out.
            if (dist > 0.5) {
                toCenter = toCenter.func_72432_b();

                // Forza di risucchio
                double pullStrength = knockbackStrength * Math.max(0.0, 1 - dist / radius);
                if (strongPull) pullStrength *= 1.5;

                entity.field_70159_w += toCenter.field_72450_a * pullStrength * 0.3;
                entity.field_70179_y += toCenter.field_72449_c * pullStrength * 0.3;
                // The upward lift does not depend on distance: every pulled entity gains 0.15 *
                // scale vertical motion on each call.
                entity.field_70181_x += 0.15 * scale;
                entity.field_70133_I = true;
            }

            // Estingui fuoco
            if (entity.func_70027_ad()) {
                entity.func_70066_B();
            }
        }
    }

    /**
     * The damage box is 0.6 of the pull radius, so only entities close to the column are hurt.
     * Each pulse deals one tenth of the scaled max damage: with max 20 and scale 1 that is 2 per
     * pulse.
     */
    private void applyVortexDamage(float scale) {
        double radius = WaterJutsuConfig.greatWaterfall_damageRadius * scale * 0.6;
        float damage = WaterJutsuConfig.greatWaterfall_maxDamage * scale * 0.1f;

        AxisAlignedBB area = new AxisAlignedBB(
                this.field_70165_t - radius, this.field_70163_u - radius, this.field_70161_v - radius,
                this.field_70165_t + radius, this.field_70163_u + radius * 2, this.field_70161_v + radius);

        List<EntityLivingBase> entities = this.field_70170_p.func_72872_a(EntityLivingBase.class, area);

        for (EntityLivingBase target : entities) {
            // Unlike the pull, this step also skips entities that fail the alive check.
            if (target == this.caster || !target.func_70089_S()) continue;

            target.func_70097_a(ItemJutsu.causeJutsuDamage(this, this.caster), damage);
            target.func_70066_B();
        }
    }

    /**
     * Damage ramps with crash progress up to 0.3 of the scaled max. With max 20, scale 1 and
     * progress 0.5 a target takes 3 on that tick.
     */
    private void applyDamageAndEffects(float scale, double progress) {
        float damage = WaterJutsuConfig.greatWaterfall_maxDamage * 0.3f * scale * (float) progress;
        double radius = WaterJutsuConfig.greatWaterfall_damageRadius * scale;

        // The search box is the entity's own bounding box grown by the radius horizontally and by
        // twice the radius vertically.
        List<EntityLivingBase> entities = this.field_70170_p.func_72872_a(EntityLivingBase.class,
                this.func_174813_aQ().func_72314_b(radius, radius * 2, radius));

        for (EntityLivingBase target : entities) {
            if (target == this.caster) continue;

            target.func_70097_a(ItemJutsu.causeJutsuDamage(this, this.caster), damage);

            // Knockback verso il basso e l'esterno
            double knockback = WaterJutsuConfig.greatWaterfall_knockbackStrength * 0.4 * scale;
            // Horizontal knockback points in a random direction, each axis in [-0.5, 0.5) times
            // the knockback, while the vertical part always pushes down by 0.5 * scale.
            target.field_70159_w += (this.field_70146_Z.nextDouble() - 0.5) * knockback;
            target.field_70181_x -= 0.5 * scale; // Spinta verso il basso
            target.field_70179_y += (this.field_70146_Z.nextDouble() - 0.5) * knockback;
            target.field_70133_I = true;

            target.func_70066_B();
        }
    }

    /**
     * Reached once per column from updateCrashingPhase. It returns at once on the side where the
     * world flag is set, so explosion, area damage, water and knockback happen on the other side
     * only.
     */
    private void onImpact(float scale) {
        if (this.field_70170_p.field_72995_K) return;

        // Esplosione d'acqua
        float explosionRadius = WaterJutsuConfig.greatWaterfall_explosionRadius * scale;
        // The explosion is centered on targetPos, not on the entity's position. The result of the
        // mob-griefing event is passed as the last argument.
        this.field_70170_p.func_72885_a(this.caster, this.targetPos.field_72450_a, this.targetPos.field_72448_b, this.targetPos.field_72449_c,
                explosionRadius, false, ForgeEventFactory.getMobGriefingEvent(this.field_70170_p, this.caster));

        // Danno massivo nell'area
        double damageRadius = WaterJutsuConfig.greatWaterfall_damageRadius * scale;
        float maxDamage = WaterJutsuConfig.greatWaterfall_maxDamage * scale;

        // Area damage at full scaled strength from ProcedureAoeCommand, with the caster excluded.
        ProcedureAoeCommand.set(this, 0, damageRadius).exclude(this.caster)
                .damageEntities(ItemJutsu.causeJutsuDamage(this, this.caster), maxDamage);

        // Crea pozzanghere d'acqua
        Map<BlockPos, IBlockState> waterBlocks = Maps.newHashMap();
        BlockPos center = new BlockPos(this.targetPos);
        
        // The cast to int truncates, so a config radius of 3 with scale 1.5 gives 4.
        int waterRadius = (int)(WaterJutsuConfig.greatWaterfall_waterRadius * scale);
        // Only air blocks found by ShinobiProcedureUtils.getAllAirBlocks are filled, within the
        // water radius horizontally and 2 blocks up or down from the impact block.
        for (BlockPos pos : ShinobiProcedureUtils.getAllAirBlocks(this.field_70170_p, new AxisAlignedBB(center).func_72314_b(waterRadius, 2, waterRadius))) {
            // Each filled block gets the same liquid state with its level property set to 1.
            waterBlocks.put(pos, Blocks.field_150358_i.func_176223_P().func_177226_a(BlockLiquid.field_176367_b, 1));
        }
        
        // An EventSetBlocks is created only when there is at least one block, and it gets the
        // configured drain ticks.
        if (!waterBlocks.isEmpty()) {
            int drainTicks = WaterJutsuConfig.greatWaterfall_waterDrainTicks;
            new EventSetBlocks(this.field_70170_p, waterBlocks, 0, drainTicks, false, false);
        }

        // Knockback massivo
        float knockbackStrength = WaterJutsuConfig.greatWaterfall_knockbackStrength * scale;
        // This box uses the damage radius on all three axes around the impact block.
        List<EntityLivingBase> entities = this.field_70170_p.func_72872_a(EntityLivingBase.class,
                new AxisAlignedBB(center).func_186662_g(damageRadius));

        for (EntityLivingBase target : entities) {
            if (target == this.caster) continue;

            // Targets are pushed away from the impact point along the normalized direction.
            Vec3d knockbackDir = target.func_174791_d().func_178788_d(this.targetPos).func_72432_b();
            // A normalized vector has length 1 or 0, so this fallback only fires when a target
            // stands right on the impact point. It then gets a random outward direction that tilts
            // upward.
            if (knockbackDir.func_189985_c() < 0.1) {
                knockbackDir = new Vec3d((this.field_70146_Z.nextDouble() - 0.5) * 2, 0.5, (this.field_70146_Z.nextDouble() - 0.5) * 2).func_72432_b();
            }

            target.field_70159_w += knockbackDir.field_72450_a * knockbackStrength;
            // The upward push of 0.8 * scale is added on top of any vertical part of the
            // direction, while the horizontal push uses the scaled knockback strength.
            target.field_70181_x += 0.8 * scale; // Spinta verso l'alto
            target.field_70179_y += knockbackDir.field_72449_c * knockbackStrength;
            target.field_70133_I = true;
            target.func_70066_B();
        }

        // Effetti sonori
        this.field_70170_p.func_184148_a(null, this.targetPos.field_72450_a, this.targetPos.field_72448_b, this.targetPos.field_72449_c,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:entity.generic.explode")),
                SoundCategory.NEUTRAL, 2.0f * scale, 0.7f);
        // Both sounds play at the impact point, and their volumes scale with scale.
        this.field_70170_p.func_184148_a(null, this.targetPos.field_72450_a, this.targetPos.field_72448_b, this.targetPos.field_72449_c,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("minecraft:entity.generic.splash")),
                SoundCategory.NEUTRAL, 3.0f * scale, 0.5f);
    }

    /**
     * The cast is safe because the caller only calls this on a WorldServer. Particle count scales
     * with scale and is truncated, so scale 1.5 gives 75 and the spread is 3.
     */
    private void spawnWaterParticles(int phase, float scale) {
        WorldServer serverWorld = (WorldServer) this.field_70170_p;
        int particleCount = (int) (50 * scale);
        double spread = 2.0 * scale;

        switch (phase) {
            case PHASE_RISING:
                // Particelle di crescita dal basso
                serverWorld.func_175739_a(EnumParticleTypes.WATER_SPLASH, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                        particleCount, spread, spread * 2, spread, 0.3, new int[0]);
                serverWorld.func_175739_a(EnumParticleTypes.WATER_WAKE, this.field_70165_t, this.field_70163_u - 2, this.field_70161_v,
                        particleCount / 2, spread, 1.0, spread, 0.1, new int[0]);
                // Effetto vortice
                if (this.field_70173_aa % 2 == 0) {
                    double angle = Math.toRadians(this.field_70173_aa * 20);
                    double spiralRadius = spread * 0.8;
                    serverWorld.func_175739_a(EnumParticleTypes.WATER_DROP,
                            this.field_70165_t + Math.cos(angle) * spiralRadius, this.field_70163_u,
                            this.field_70161_v + Math.sin(angle) * spiralRadius,
                            10, 0.2, 0.5, 0.2, 0.1, new int[0]);
                }
                break;

            case PHASE_MOVING:
                // Colonna mobile con vortice
                serverWorld.func_175739_a(EnumParticleTypes.WATER_DROP, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                        particleCount * 2, spread, spread * 3, spread, 0.1, new int[0]);
                serverWorld.func_175739_a(EnumParticleTypes.CLOUD, this.field_70165_t, this.field_70163_u + 2, this.field_70161_v,
                        particleCount / 3, spread, 1.0, spread, 0.05, new int[0]);
                // Vortice del risucchio
                if (this.field_70173_aa % 2 == 0) {
                    // Spirale di risucchio
                    for (int i = 0; i < 8; i++) {
                        double angle = Math.toRadians(this.field_70173_aa * 15 + i * 45);
                        double vortexRadius = spread * 1.5;
                        serverWorld.func_175739_a(EnumParticleTypes.WATER_SPLASH,
                                this.field_70165_t + Math.cos(angle) * vortexRadius, this.field_70163_u + i * 0.5,
                                this.field_70161_v + Math.sin(angle) * vortexRadius,
                                5, 0.3, 0.3, 0.3, 0.2, new int[0]);
                    }
                }
                serverWorld.func_175739_a(EnumParticleTypes.WATER_WAKE, this.field_70165_t, this.field_70163_u - 1, this.field_70161_v,
                        particleCount / 2, spread * 2, 0.5, spread * 2, 0.05, new int[0]);
                break;

            case PHASE_CRASHING:
                // Esplosione d'acqua
                serverWorld.func_175739_a(EnumParticleTypes.WATER_SPLASH, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                        particleCount * 3, spread * 2, spread * 4, spread * 2, 0.5, new int[0]);
                serverWorld.func_175739_a(EnumParticleTypes.EXPLOSION_LARGE, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                        5, spread, spread, spread, 0.0, new int[0]);
                serverWorld.func_175739_a(EnumParticleTypes.WATER_WAKE, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                        particleCount * 2, spread * 3, 1.0, spread * 3, 0.2, new int[0]);
                // Onde d'acqua che si espandono
                double crashProgress = (double) getTicksInPhase() / getPhaseDuration(PHASE_CRASHING);
                double ringRadius = spread * 2.0 * crashProgress;
                for (int i = 0; i < 16; i++) {
                    double angle = Math.toRadians(i * 22.5);
                    serverWorld.func_175739_a(EnumParticleTypes.WATER_SPLASH,
                            this.field_70165_t + Math.cos(angle) * ringRadius, this.field_70163_u,
                            this.field_70161_v + Math.sin(angle) * ringRadius,
                            3, 0.2, 0.3, 0.2, 0.3, new int[0]);
                }
                break;

            case PHASE_AFTERMATH:
                // Pioggia e nebbia
                serverWorld.func_175739_a(EnumParticleTypes.WATER_WAKE, this.field_70165_t, this.field_70163_u + 1, this.field_70161_v,
                        particleCount / 2, spread * 2, 0.5, spread * 2, 0.02, new int[0]);
                serverWorld.func_175739_a(EnumParticleTypes.CLOUD, this.field_70165_t, this.field_70163_u + 2, this.field_70161_v,
                        particleCount / 4, spread * 2, 1.0, spread * 2, 0.01, new int[0]);
                // Every fifth tick one cluster of drops falls 3 blocks above the column, at a
                // random horizontal offset within the doubled spread.
                if (this.field_70173_aa % 5 == 0) {
                    serverWorld.func_175739_a(EnumParticleTypes.WATER_DROP,
                            this.field_70165_t + (this.field_70146_Z.nextDouble() - 0.5) * spread * 2,
                            this.field_70163_u + 3,
                            this.field_70161_v + (this.field_70146_Z.nextDouble() - 0.5) * spread * 2,
                            5, 0.5, 0.2, 0.5, 0.0, new int[0]);
                }
                break;
        }
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.SUITON;
    }

    @Override
    public EntityLivingBase getShooter() {
        return this.caster;
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        this.setScale(compound.func_74760_g("Scale"));
        // setPhase also writes the current tick count into phaseStartTick, so the saved start tick
        // has to be read after it or it would be overwritten.
        this.setPhase(compound.func_74762_e("Phase"));
        this.phaseStartTick = compound.func_74762_e("PhaseStartTick");
        this.hasCrashed = compound.func_74767_n("HasCrashed");
        // Positions are read only when saved, so a compound without them leaves startPos or
        // targetPos unchanged.
        if (compound.func_74764_b("StartX")) {
            this.startPos = new Vec3d(compound.func_74769_h("StartX"), compound.func_74769_h("StartY"), compound.func_74769_h("StartZ"));
        }
        if (compound.func_74764_b("TargetX")) {
            this.targetPos = new Vec3d(compound.func_74769_h("TargetX"), compound.func_74769_h("TargetY"), compound.func_74769_h("TargetZ"));
        }
        // If the key is missing, the NBT getter gives 0, which would flatten the rise and travel
        // heights.
        this.maxHeight = compound.func_74769_h("MaxHeight");
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74776_a("Scale", this.getScale());
        compound.func_74768_a("Phase", this.getPhase());
        compound.func_74768_a("PhaseStartTick", this.phaseStartTick);
        compound.func_74757_a("HasCrashed", this.hasCrashed);
        // The start and target positions are written only when not null, which matches the key
        // checks used when reading them back.
        if (this.startPos != null) {
            compound.func_74780_a("StartX", this.startPos.field_72450_a);
            compound.func_74780_a("StartY", this.startPos.field_72448_b);
            compound.func_74780_a("StartZ", this.startPos.field_72449_c);
        }
        if (this.targetPos != null) {
            compound.func_74780_a("TargetX", this.targetPos.field_72450_a);
            compound.func_74780_a("TargetY", this.targetPos.field_72448_b);
            compound.func_74780_a("TargetZ", this.targetPos.field_72449_c);
        }
        compound.func_74780_a("MaxHeight", this.maxHeight);
    }

    @Override
    public boolean func_70067_L() {
        return false;
    }

    @Override
    public boolean func_70104_M() {
        return false;
    }

    @Override
    @SideOnly(Side.CLIENT)
    public boolean func_70112_a(double distance) {
        // The threshold 16384 equals 128 squared.
        return distance < 16384.0;
    }
}
