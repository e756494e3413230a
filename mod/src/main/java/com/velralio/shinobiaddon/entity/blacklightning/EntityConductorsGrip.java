/*
 * Runs an invisible, non-colliding entity that follows its caster, grabs nearby living targets,
 * pins each one at the spot where it was grabbed, damages them at an interval and draws dark
 * lightning arcs to them. Each tick, targets are found by scanAndGrabTargets, filtered through
 * isValidTarget, stored as GrippedTarget records and pinned by holdTargetInPlace. When holdTimer
 * reaches zero, the caster stops being alive, or forceRelease is called, releaseAllTargets throws
 * every held target away from the caster, damages it and spawns release arcs. Then the entity
 * calls func_70106_y. Nothing is written to or read from NBT, so caster, timer and targets exist
 * only in memory.
 */
package com.velralio.shinobiaddon.entity.blacklightning;

import com.velralio.shinobiaddon.config.BlackLightningConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.entity.EntityLightningArc;
import net.narutomod.item.ItemJutsu;

public class EntityConductorsGrip extends Entity {
    private static final int ARC_COLOR = 0xFF060606;            // Very dark gray
    private static final int ARC_COLOR_SECONDARY = 0xFF292828;  // Dark gray lightning

    /**
     * The entity every range check, damage source, sound and arc is measured from. When it is null
     * or not alive, the next tick releases and ends the grip.
     */
    private EntityLivingBase caster;
    private UUID casterUUID;
    private float power;

    /**
     * Ticks left before auto-release. It starts at the configured hold duration and drops by one
     * on each tick that reaches the countdown.
     */
    private int holdTimer;
    /**
     * Set on the first call to releaseAllTargets so that knockback and release damage happen at
     * most once, even when forceRelease runs and the tick method runs afterwards.
     */
    private boolean released = false;

    /**
     * Kept in grab order, which decides how the chained arcs link targets. Adding stops at the
     * configured maximum, and an identity check skips entities already held.
     */
    private final List<GrippedTarget> grippedTargets = new ArrayList<>();

    /**
     * Data class to track each grabbed target and their locked position.
     */
    private static class GrippedTarget {
        final EntityLivingBase entity;
        /**
         * Captured once when the record is built and never updated, so the target is pinned to
         * where it stood when grabbed, not to where the caster later goes.
         */
        final Vec3d lockedPos;

        GrippedTarget(EntityLivingBase entity) {
            this.entity = entity;
            this.lockedPos = entity.func_174791_d();
        }
    }

    /**
     * This constructor leaves caster null, so an instance built only from a World ends on its
     * first tick past the field_72995_K check.
     */
    public EntityConductorsGrip(World world) {
        super(world);
        this.func_70105_a(0.1F, 0.1F);
        this.func_82142_c(true); // Invisible
        this.field_70145_X = true;
    }

    public EntityConductorsGrip(World world, EntityLivingBase caster, float power) {
        this(world);
        this.caster = caster;
        this.casterUUID = caster.func_110124_au();
        this.power = power;
        this.holdTimer = BlackLightningConfig.conductorsGrip_holdDuration;
        // Starts at the caster's position. The tick method re-syncs the entity to the caster on
        // every tick after this.
        this.func_70107_b(caster.field_70165_t, caster.field_70163_u, caster.field_70161_v);
    }

    @Override
    protected void func_70088_a() {
    }

    @Override
    public boolean func_70067_L() {
        return false;
    }

    @Override
    public boolean func_70104_M() {
        return false;
    }

    /**
     * The step order matters. Stale targets are purged before holding and damage, so dead or
     * far-away entities are never pinned or hit. Release is checked last, so the final tick still
     * holds, damages and draws arcs before targets are thrown. A target dropped by the purge, such
     * as one more than twice the grab range away (grab range 8 means beyond 16 blocks), is simply
     * let go with no knockback.
     */
    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        // All grip logic is skipped whenever the world's field_72995_K flag is set.
        if (this.field_70170_p.field_72995_K)
            return;

        // If already released, just die
        if (this.released) {
            this.func_70106_y();
            return;
        }

        // Validate caster - releases if caster dies
        if (this.caster == null || !this.caster.func_70089_S()) {
            this.releaseAllTargets();
            this.func_70106_y();
            return;
        }

        // Follow caster position
        this.func_70107_b(this.caster.field_70165_t, this.caster.field_70163_u, this.caster.field_70161_v);

        // Initial scan for targets
        if (this.field_70173_aa == 1) {
            // The first scan happens on tick 1, so targets are caught right away instead of
            // waiting for the first chain-scan interval.
            this.scanAndGrabTargets();
        }

        // Chain more targets periodically
        if (this.field_70173_aa % BlackLightningConfig.conductorsGrip_chainScanInterval == 0
                && this.grippedTargets.size() < BlackLightningConfig.conductorsGrip_maxTargets) {
            // With an interval of 20, new targets are picked up on ticks 20, 40, 60 and so on, but
            // only while the grip has room below the configured maximum.
            this.scanAndGrabTargets();
        }

        // Clean up dead/invalid targets
        this.grippedTargets.removeIf(gripped ->
                gripped.entity == null ||
                !gripped.entity.func_70089_S() ||
                gripped.entity.func_70032_d(this.caster) > BlackLightningConfig.conductorsGrip_grabRange * 2.0
        );

        // Hold all targets in place
        for (GrippedTarget gt : this.grippedTargets) {
            // Runs on every tick, so any movement a target gets between ticks is undone before it
            // can build up.
            this.holdTargetInPlace(gt);
        }

        // Apply tick damage
        if (this.field_70173_aa % BlackLightningConfig.conductorsGrip_tickDamageInterval == 0 && !this.grippedTargets.isEmpty()) {
            // Each held target takes the configured tick damage once per interval. With an
            // interval of 10, that is four hits over 40 ticks. The damage source is built from
            // this entity and the caster, then passed through func_82726_p.
            for (GrippedTarget gt : this.grippedTargets) {
                gt.entity.func_70097_a(
                        ItemJutsu.causeJutsuDamage(this, this.caster).func_82726_p(),
                        BlackLightningConfig.conductorsGrip_tickDamage
                );
            }
        }

        // Spawn lightning arcs from caster to targets
        if (this.field_70173_aa % BlackLightningConfig.conductorsGrip_arcSpawnInterval == 0) {
            this.spawnLightningArcs();
        }

        // Electric sound every 15 ticks
        if (this.field_70173_aa % 15 == 0 && !this.grippedTargets.isEmpty()) {
            // The sound is looked up by resource location. If the lookup gives null, the sound is
            // skipped. Pitch varies randomly between 0.7 and 1.0.
            SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:electricity"));
            if (sound != null) {
                this.field_70170_p.func_184148_a(null, this.caster.field_70165_t, this.caster.field_70163_u, this.caster.field_70161_v,
                        sound, SoundCategory.PLAYERS, 1.0F, 0.7F + this.field_70170_p.field_73012_v.nextFloat() * 0.3F);
            }
        }

        // Countdown and action bar
        this.holdTimer--;
        // The timer is decremented before this check, so with a 100-tick duration the bar appears
        // at 80, 60, 40, 20 and 0, showing 4s down to 0s. At 0 the release message then replaces
        // it.
        if (this.caster instanceof EntityPlayer && this.holdTimer % 20 == 0) {
            int secondsLeft = this.holdTimer / 20;
            int targetCount = this.grippedTargets.size();
            if (targetCount > 0) {
                ((EntityPlayer) this.caster).func_146105_b(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Conductor's Grip " +
                    TextFormatting.WHITE + "[" + targetCount + " held] " +
                    TextFormatting.GRAY + secondsLeft + "s"
                ), true);
            }
        }

        // Auto-release after hold time
        if (this.holdTimer <= 0) {
            // Any value at or below zero counts. With a 100-tick duration this fires on the
            // hundredth counted tick.
            this.releaseAllTargets();
            this.func_70106_y();
        }
    }

    /**
     * Search for valid EntityLivingBase targets within grab range and add them to the grip.
     */
    private void scanAndGrabTargets() {
        // The box spans the grab range on each horizontal side but only half of it vertically. For
        // range 8 that means ±8 blocks in x and z and ±4 in y around the caster.
        double range = BlackLightningConfig.conductorsGrip_grabRange;
        int maxTargets = BlackLightningConfig.conductorsGrip_maxTargets;

        AxisAlignedBB searchBox = new AxisAlignedBB(
                this.caster.field_70165_t - range, this.caster.field_70163_u - range / 2,
                this.caster.field_70161_v - range,
                this.caster.field_70165_t + range, this.caster.field_70163_u + range / 2,
                this.caster.field_70161_v + range
        );

        List<EntityLivingBase> nearby = this.field_70170_p.func_175647_a(EntityLivingBase.class, searchBox,
                candidate -> isValidTarget(candidate));

        // Which candidates are taken once the maximum is near depends on the order of the list the
        // world returns. Each new grab plays a higher-pitched sound at the target.
        for (EntityLivingBase target : nearby) {
            if (this.grippedTargets.size() >= maxTargets) break;

            // Skip if already gripped
            boolean alreadyGripped = false;
            // The comparison is by reference identity, so the same entity is never recorded twice,
            // even when the tick-1 scan and a chain scan fall on the same tick.
            for (GrippedTarget gt : this.grippedTargets) {
                if (gt.entity == target) {
                    alreadyGripped = true;
                    break;
                }
            }
            if (alreadyGripped) continue;

            this.grippedTargets.add(new GrippedTarget(target));

            // Grab sound
            SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:lightning"));
            if (sound != null) {
                this.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                        sound, SoundCategory.PLAYERS, 0.8F, 1.2F);
            }
        }
    }

    /**
     * Check if an entity is a valid target using the standard Jutsu targeting check,
     * then additionally exclude creative/spectator players.
     */
    private boolean isValidTarget(EntityLivingBase entity) {
        // Cheap checks run first. The caster itself is excluded so the grip can never pin the
        // entity it follows.
        if (entity == null || !entity.func_70089_S()) return false;
        if (entity == this.caster) return false;
        // First check standard Jutsu targeting
        if (!ItemJutsu.canTarget(entity)) return false;
        // Additionally exclude creative/spectator players
        if (entity instanceof EntityPlayer) {
            EntityPlayer p = (EntityPlayer) entity;
            if (p.func_184812_l_() || p.func_175149_v()) return false;
        }
        return true;
    }

    /**
     * Hold a target at its locked position. Zero velocity, fix position.
     */
    private void holdTargetInPlace(GrippedTarget gt) {
        // Position is forced back to the locked point. The three motion fields are zeroed,
        // field_70133_I is set and field_70143_R is reset, so no velocity carries into the next
        // tick.
        EntityLivingBase target = gt.entity;
        Vec3d locked = gt.lockedPos;
        target.func_70107_b(locked.field_72450_a, locked.field_72448_b, locked.field_72449_c);
        target.field_70159_w = 0;
        target.field_70181_x = 0;
        target.field_70179_y = 0;
        target.field_70133_I = true;
        target.field_70143_R = 0;
    }

    /**
     * Release all gripped targets — push them away from the caster.
     */
    private void releaseAllTargets() {
        // The flag is set before the caster null check, so a grip with no caster is still marked
        // released even though its targets are neither thrown nor cleared.
        if (this.released) return;
        this.released = true;

        if (this.caster == null) return;

        Vec3d casterPos = this.caster.func_174791_d();

        // Release thunder sound
        SoundEvent releaseSound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:lightning"));
        if (releaseSound != null) {
            this.field_70170_p.func_184148_a(null, this.caster.field_70165_t, this.caster.field_70163_u, this.caster.field_70161_v,
                    releaseSound, SoundCategory.PLAYERS, 2.0F, 0.4F);
        }

        double knockback = BlackLightningConfig.conductorsGrip_releaseKnockback;
        double lift = BlackLightningConfig.conductorsGrip_releaseLift;
        float releaseDmg = BlackLightningConfig.conductorsGrip_releaseDamage;

        for (GrippedTarget gt : this.grippedTargets) {
            EntityLivingBase target = gt.entity;
            if (target == null || !target.func_70089_S()) continue;

            // Calculate push direction (away from caster)
            Vec3d targetPos = target.func_174791_d();
            Vec3d direction = targetPos.func_178788_d(casterPos);
            double distance = direction.func_72433_c();
            // A target standing almost exactly on the caster gets a random horizontal direction,
            // because normalizing a near-zero vector would give no usable direction.
            if (distance < 0.1) {
                // If too close, use random horizontal direction
                double angle = this.field_70170_p.field_73012_v.nextDouble() * Math.PI * 2.0;
                direction = new Vec3d(Math.cos(angle), 0.3, Math.sin(angle));
            } else {
                direction = direction.func_72432_b();
            }

            // Apply knockback velocity
            target.field_70159_w = direction.field_72450_a * knockback;
            target.field_70181_x = lift;
            target.field_70179_y = direction.field_72449_c * knockback;
            target.field_70133_I = true;

            // Release damage
            target.func_70097_a(
                    ItemJutsu.causeJutsuDamage(this, this.caster).func_82726_p(),
                    releaseDmg
            );

            // Visual lightning on each thrown target
            spawnReleaseArc(target);
        }

        // Action bar message
        if (this.caster instanceof EntityPlayer && !this.grippedTargets.isEmpty()) {
            ((EntityPlayer) this.caster).func_146105_b(new TextComponentString(
                TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + "RELEASE!" +
                TextFormatting.RESET + TextFormatting.GRAY + " (" + this.grippedTargets.size() + " targets thrown)"
            ), true);
        }

        // The list is cleared only after the message is built, so the count there includes every
        // record, even targets skipped above because they had died.
        this.grippedTargets.clear();
    }

    /**
     * Force release, called externally.
     */
    public void forceRelease() {
        // Callers get an immediate throw. The released flag makes any later tick simply call
        // func_70106_y.
        this.releaseAllTargets();
        this.func_70106_y();
    }

    /**
     * Spawn Lightning arcs from caster's chest to each held target.
     */
    private void spawnLightningArcs() {
        // Arcs run from 0.6 of the caster's height to mid-height on each target.
        if (this.caster == null || this.grippedTargets.isEmpty()) return;

        Vec3d casterPos = new Vec3d(
                this.caster.field_70165_t,
                this.caster.field_70163_u + this.caster.field_70131_O * 0.6,
                this.caster.field_70161_v
        );

        // The lifespan is two ticks longer than the spawn interval, so each set of arcs overlaps
        // the next. An interval of 5 gives arcs that last 7 ticks.
        int arcLifespan = BlackLightningConfig.conductorsGrip_arcSpawnInterval + 2;
        GrippedTarget previous = null;

        for (GrippedTarget gt : this.grippedTargets) {
            EntityLivingBase target = gt.entity;
            if (target == null || !target.func_70089_S()) continue;

            Vec3d targetPos = new Vec3d(
                    target.field_70165_t,
                    target.field_70163_u + target.field_70131_O * 0.5,
                    target.field_70161_v
            );

            // Caster -> Target
            try {
                EntityLightningArc.Base arc = new EntityLightningArc.Base(
                        this.field_70170_p, casterPos, targetPos, ARC_COLOR, arcLifespan, 0.2F
                );
                this.field_70170_p.func_72838_d(arc);
            } catch (Exception e) {
                // If building or adding the main arc throws, a particle trail is drawn instead, so
                // the link stays visible.
                this.spawnFallbackParticles(casterPos, targetPos);
            }

            // Chain: previous target -> current target
            if (previous != null && previous.entity.func_70089_S()) {
                Vec3d prevPos = new Vec3d(
                        previous.entity.field_70165_t,
                        previous.entity.field_70163_u + previous.entity.field_70131_O * 0.5,
                        previous.entity.field_70161_v
                );
                try {
                    EntityLightningArc.Base chainArc = new EntityLightningArc.Base(
                            this.field_70170_p, prevPos, targetPos, ARC_COLOR_SECONDARY, arcLifespan, 0.15F
                    );
                    this.field_70170_p.func_72838_d(chainArc);
                } catch (Exception e) {
                    // Ignore
                }
            }

            // Only set for targets that passed the alive check, so a dead entry never becomes the
            // start of a chain arc.
            previous = gt;
        }
    }

    /**
     * Spawn a thick lightning arc on release for each thrown target.
     */
    private void spawnReleaseArc(EntityLivingBase target) {
        // Arcs use the same chest-to-mid-height points as the held arcs, but are thicker and
        // longer-lived.
        if (this.caster == null) return;

        Vec3d start = new Vec3d(
                this.caster.field_70165_t,
                this.caster.field_70163_u + this.caster.field_70131_O * 0.6,
                this.caster.field_70161_v
        );
        Vec3d end = new Vec3d(
                target.field_70165_t,
                target.field_70163_u + target.field_70131_O * 0.5,
                target.field_70161_v
        );

        try {
            // Main bright arc
            EntityLightningArc.Base arc = new EntityLightningArc.Base(
                    this.field_70170_p, start, end, 0xFF6600FF, 30, 0.35F
            );
            this.field_70170_p.func_72838_d(arc);

            // Scatter arcs near target
            for (int i = 0; i < 3; i++) {
                // Each scatter end is offset up to ±2 blocks horizontally and 0 to 2 blocks upward
                // from the target's mid-height.
                Vec3d randomEnd = end.func_72441_c(
                        (this.field_70170_p.field_73012_v.nextDouble() - 0.5) * 4.0,
                        this.field_70170_p.field_73012_v.nextDouble() * 2.0,
                        (this.field_70170_p.field_73012_v.nextDouble() - 0.5) * 4.0
                );
                EntityLightningArc.Base scatter = new EntityLightningArc.Base(
                        this.field_70170_p, end, randomEnd, ARC_COLOR, 20, 0.15F
                );
                this.field_70170_p.func_72838_d(scatter);
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Fallback particle trail between two points.
     */
    private void spawnFallbackParticles(Vec3d start, Vec3d end) {
        // Particles are only sent when the world is a WorldServer.
        if (!(this.field_70170_p instanceof WorldServer)) return;
        WorldServer serverWorld = (WorldServer) this.field_70170_p;
        Vec3d dir = end.func_178788_d(start).func_72432_b();
        double dist = start.func_72438_d(end);
        // One particle is placed every half block. A 3-block gap gives six particles at distances
        // 0 to 2.5. When both points match, the distance is zero and the loop never runs.
        for (double d = 0; d < dist; d += 0.5) {
            serverWorld.func_175739_a(EnumParticleTypes.CRIT_MAGIC,
                    start.field_72450_a + dir.field_72450_a * d,
                    start.field_72448_b + dir.field_72448_b * d,
                    start.field_72449_c + dir.field_72449_c * d,
                    1, 0.05, 0.05, 0.05, 0);
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
    }
}
