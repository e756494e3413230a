/*
 * An invisible, zero-size driver that walks a point forward in fixed steps and places a row of
 * three EntityEarthPillar on the ground at each step, then removes itself. All the work happens in
 * func_70071_h_ while field_72995_K is false. On later steps, walkX and walkZ advance by the
 * direction times stepDistance, and walkY is re-found with findGround. spawnPillarRow then uses
 * the walk position and direction to place, aim and configure each pillar. The walk state and
 * counters round-trip through NBT under matching keys.
 */
package com.velralio.shinobiaddon.entity.bashosen;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.narutomod.item.ItemJutsu;

/**
 * EntityEarthWaveCoordinator — invisible proxy entity.
 *
 * Walks forward in steps. At each step spawns three EntityEarthPillar
 * entities in a forward-spread row. Self-destructs after the last step.
 *
 * Jutsu type: DOTON
 */
public class EntityEarthWaveCoordinator extends Entity implements ItemJutsu.IJutsu {

    /**
     * Passed to every pillar both through its constructor and through setShooter, so the pillars
     * spare this entity and credit their damage to it.
     */
    private EntityLivingBase shooter;

    // ── Configuration ──────────────────────────────────────────────────────
    public float power = 1.0F;
    /**
     * The actual step is stepDistance times the length of (dirX, dirZ); a unit direction moves
     * exactly 4 blocks with the default.
     */
    public int stepDistance = 4;
    public int totalSteps = 5;
    /**
     * With the defaults, rows appear on updates 1, 13, 25, 37 and 49, and the coordinator is
     * removed on update 50. The centres lie 0, 4, 8, 12 and 16 blocks along the direction.
     */
    public int ticksPerStep = 12; // ticks between steps
    public int pillarDespawn = 70; // ticks each pillar lasts

    // ── State ──────────────────────────────────────────────────────────────
    private int stepsCompleted = 0;
    /**
     * Counts updates since the last row and is reset to 0 each time a row fires.
     */
    private int stepTimer = 0;
    /**
     * walkY holds the Y of the solid block found, not the surface above it; pillars are placed one
     * block higher.
     */
    private double walkX, walkY, walkZ;
    /**
     * Taken as given from the caller; nothing here normalises them.
     */
    private double dirX, dirZ; // horizontal direction of travel

    public EntityEarthWaveCoordinator(World world) {
        super(world);
        this.func_70105_a(0.01F, 0.01F);
        this.field_70145_X = true;
        this.func_189654_d(true);
    }

    /**
     * Only the position is set here; the first row is spawned at this start point on the first
     * update.
     */
    public EntityEarthWaveCoordinator(EntityLivingBase shooter,
                                      double startX, double startY, double startZ,
                                      double dirX,   double dirZ) {
        this(shooter.field_70170_p);
        this.shooter = shooter;
        this.walkX = startX;
        this.walkY = startY;
        this.walkZ = startZ;
        this.dirX  = dirX;
        this.dirZ  = dirZ;
        this.func_70107_b(startX, startY, startZ);
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.DOTON;
    }

    @Override
    protected void func_70088_a() {}

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (this.field_70170_p.field_72995_K) return;

        // Checked before the timer, so removal happens on the update after the last row.
        if (stepsCompleted >= totalSteps) {
            this.func_70106_y();
            return;
        }

        stepTimer++;
        // The first row fires at once instead of after a full interval.
        if (stepTimer >= ticksPerStep || stepsCompleted == 0) {
            stepTimer = 0;

            // Advance
            if (stepsCompleted > 0) {
                walkX += dirX * stepDistance;
                walkZ += dirZ * stepDistance;
                // The scan starts from the previous walkY, so the walk can follow terrain up to 4
                // blocks higher or 8 blocks lower per step.
                BlockPos ground = findGround((int)Math.floor(walkX),
                                              (int)Math.floor(walkY),
                                              (int)Math.floor(walkZ));
                // When no ground is found, walkY keeps its old value and the step goes ahead at
                // that height.
                if (ground != null) walkY = ground.func_177956_o();
                this.func_70107_b(walkX, walkY, walkZ);
            }

            spawnPillarRow();
            stepsCompleted++;

            // Looked up by name on every step; if nothing is registered under that name, the row
            // spawns silently.
            SoundEvent earthSound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:rocks"));
            if (earthSound != null) {
                this.field_70170_p.func_184148_a(null, walkX, walkY, walkZ,
                    earthSound, SoundCategory.PLAYERS, 3.5F, 0.6F + field_70146_Z.nextFloat() * 0.2F);
            }
        }
    }

    /**
     * Spawns three EntityEarthPillar in a row across the direction of travel
     * (left, centre, right), centred on walkX/Y/Z, with the outer ones angled outward.
     */
    private void spawnPillarRow() {
        // perpendicular to direction
        Vec3d perp = new Vec3d(-dirZ, 0, dirX);
        // The side pillars sit sep blocks from the centre before rounding to whole blocks.
        int sep = 3; // blocks between pillars

        // The yaw matches the facing formula used for the wave: a +Z direction gives 0 degrees and
        // the outer pillars turn 25 degrees outward from it.
        double baseYaw = Math.toDegrees(Math.atan2(-dirX, dirZ));
        // Each row holds X offset, Z offset, yaw and pitch. The outer pillars lean at -18 pitch
        // and the centre one at -8.
        double[][] cfgs = {
            {-perp.field_72450_a * sep, -perp.field_72449_c * sep, baseYaw - 25.0, -18.0},
            {0,                          0,                         baseYaw,       -8.0},
            { perp.field_72450_a * sep,  perp.field_72449_c * sep, baseYaw + 25.0, -18.0},
        };

        for (double[] cfg : cfgs) {
            // Offsets are rounded to whole blocks. Example: a diagonal direction (0.707, 0.707)
            // gives side offsets of about ±2.12, which round to 2.
            int ox = (int) Math.round(cfg[0]);
            int oz = (int) Math.round(cfg[1]);
            BlockPos groundPos = findGround((int)Math.floor(walkX) + ox,
                                             (int)Math.floor(walkY),
                                             (int)Math.floor(walkZ) + oz);
            // With no ground in range, the pillar is placed as if the walk's own block were the
            // ground.
            if (groundPos == null) {
                groundPos = new BlockPos(
                    (int)Math.floor(walkX) + ox,
                    (int)Math.floor(walkY),
                    (int)Math.floor(walkZ) + oz);
            }

            EntityEarthPillar pillar = new EntityEarthPillar(this.shooter, this.field_70170_p);
            pillar.setShooter(this.shooter);
            // The pillar is centred on the block in X and Z and stands on the block's top face.
            pillar.func_70107_b(groundPos.func_177958_n() + 0.5,
                                groundPos.func_177956_o() + 1.0,
                                groundPos.func_177952_p() + 0.5);
            pillar.field_70177_z = (float) cfg[2];
            pillar.field_70125_A = (float) cfg[3];
            // This overrides the pillar's own default despawnTime of 80.
            pillar.despawnTime = pillarDespawn;
            this.field_70170_p.func_72838_d(pillar);
        }
    }

    /**
     * Scans from 4 above startY down to 8 below it and returns the highest block that fails
     * func_175623_d while the block above it passes. Returns null when none of the 13 levels
     * match.
     */
    private BlockPos findGround(int bx, int startY, int bz) {
        for (int dy = 4; dy >= -8; dy--) {
            BlockPos check = new BlockPos(bx, startY + dy, bz);
            if (!this.field_70170_p.func_175623_d(check)
                    && this.field_70170_p.func_175623_d(check.func_177984_a())) {
                return check;
            }
        }
        return null;
    }

    @Override
    protected void func_70037_a(NBTTagCompound c) {
        // Keys missing from the compound read as zero, so totalSteps 0 removes the coordinator on
        // its next update.
        this.power         = c.func_74760_g("power");
        this.stepDistance  = c.func_74762_e("stepDistance");
        this.totalSteps    = c.func_74762_e("totalSteps");
        this.ticksPerStep  = c.func_74762_e("ticksPerStep");
        this.pillarDespawn = c.func_74762_e("pillarDespawn");
        this.stepsCompleted= c.func_74762_e("stepsCompleted");
        this.stepTimer     = c.func_74762_e("stepTimer");
        this.walkX         = c.func_74769_h("walkX");
        this.walkY         = c.func_74769_h("walkY");
        this.walkZ         = c.func_74769_h("walkZ");
        this.dirX          = c.func_74769_h("dirX");
        this.dirZ          = c.func_74769_h("dirZ");
    }

    @Override
    protected void func_70014_b(NBTTagCompound c) {
        c.func_74776_a("power",         this.power);
        c.func_74768_a("stepDistance",  this.stepDistance);
        c.func_74768_a("totalSteps",    this.totalSteps);
        c.func_74768_a("ticksPerStep",  this.ticksPerStep);
        c.func_74768_a("pillarDespawn", this.pillarDespawn);
        c.func_74768_a("stepsCompleted",this.stepsCompleted);
        c.func_74768_a("stepTimer",     this.stepTimer);
        c.func_74780_a("walkX",         this.walkX);
        c.func_74780_a("walkY",         this.walkY);
        c.func_74780_a("walkZ",         this.walkZ);
        c.func_74780_a("dirX",          this.dirX);
        c.func_74780_a("dirZ",          this.dirZ);
    }

    @Override
    public boolean func_70112_a(double distance) { return false; }
}
