/*
 * An orb hovers above its owner, drifts around them, circles and zaps nearby living targets, and
 * finally drops down to explode in a burst of chained lightning. Each server tick first re-finds
 * the owner, then picks one behaviour in priority order: dive, attack, follow or wander. The dive
 * starts once the orb's age or height rules trigger it. Only the dive state is synced to clients
 * through the data manager. Clients just count age and draw dive particles, while targeting,
 * movement and damage all run on the server. The orb's size, explosion radius and damage values
 * all grow with ageTicks, so an older orb hits harder.
 */
package com.velralio.shinobiaddon.entity.blacklightning;

import com.velralio.shinobiaddon.config.BlackLightningConfig;

import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.MoverType;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.narutomod.entity.EntityLightningArc;
import net.narutomod.item.ItemJutsu;

public class EntityBLStalkingOrb extends Entity {

        /**
         * Lets the owner reference be found again by UUID whenever the owner field is null; only
         * the owner constructor sets it.
         */
        private UUID ownerUUID;
        private EntityLivingBase owner;

        /**
         * Counted on both sides. It drives size growth, the auto-dive and lifetime checks, and
         * every age-scaled damage, range and radius.
         */
        private int ageTicks = 0;
        /**
         * Counts calls to updateSize so the hitbox is rescaled only once every 10 server ticks.
         */
        private int growthUpdate = 0; // track size update
        /**
         * Null until the first wander tick, then replaced whenever wanderTimer runs out.
         */
        private Vec3d wanderTarget = null;
        private int wanderTimer = 0;

        /**
         * Chosen at random among valid entities in range and kept until it dies or fails
         * isValidTarget.
         */
        private EntityLivingBase attackTarget = null;
        /**
         * Counts attack ticks toward the next strike and carries its count over from one target to
         * the next.
         */
        private int lightningCooldown = 0;

        /**
         * Server copy of the dive state; clients read only the synced DIVING value.
         */
        private boolean diving = false;
        private static final DataParameter<Boolean> DIVING =
                EntityDataManager.func_187226_a(EntityBLStalkingOrb.class, DataSerializers.field_187198_h);

        public EntityBLStalkingOrb(World world) {
                super(world);
                // Base hitbox of 0.6, which updateSize later scales up to at most 1.2.
                this.func_70105_a(0.6f, 0.6f);
                // The orb starts with no-clip so it floats through blocks; diveTickServer turns it
                // off so the fall can land. The next line also makes it immune to fire.
                this.field_70145_X = true;
                this.field_70178_ae = true;
        }

        public EntityBLStalkingOrb(World world, EntityLivingBase owner) {
                this(world);
                this.owner = owner;
                this.ownerUUID = owner.func_110124_au();

                // spawn above the owner

                Vec3d position = owner.func_174791_d();
                // Spawns 3 blocks above the owner's feet, the same height followOwnerTickServer
                // aims for.
                this.func_70107_b(position.field_72450_a, position.field_72448_b + 3.0, position.field_72449_c);
        }

        /* ================= DATA & HELPERS ================= */

        @Override protected void func_70088_a() {
                // Registers the synced dive flag with a default of false; only startDive ever sets
                // it to true.
                this.field_70180_af.func_187214_a(DIVING, false);
        }

        /**
         * Rejects null, dead entities and the owner. It is used for the attack search and every
         * dive hit, so other players count as targets.
         */
        private boolean isValidTarget(EntityLivingBase e) {
                return e != null
                        && e.func_70089_S()
                        && e != owner;
        }

        /* ================= CONTROL ================= */

        public void startDive() {
                // Sets both the local flag and the synced value; nothing clears either, so a dive
                // lasts until the orb explodes.
                this.diving = true;
                this.field_70180_af.func_187227_b(DIVING, true);
        }

        /* ================= TICK ================= */

        @Override
        public void func_70071_h_() {
                super.func_70071_h_();
                ageTicks++;

                // The client side only draws dive particles from the synced flag; everything below
                // runs on the server.
                if (field_70170_p.field_72995_K) {
                        if (field_70180_af.func_187225_a(DIVING)) spawnDiveParticles();
                        return;
                }

                // Must run before every branch below, since follow, wander and damage all use the
                // owner.
                resolveOwnerServer();
                // An owner that cannot be found, or is dead, removes the orb without an explosion.
                if (owner == null || owner.field_70128_L) {
                        func_70106_y();
                        return;
                }

                // age dive

                int autoDiveAge = BlackLightningConfig.blStalkingOrbs_autoDiveAge;
                // start diving when old enough and high enough
                if (!diving && ageTicks >= autoDiveAge && this.field_70163_u > owner.field_70163_u + 2.0) {
                        // Fires only when the orb is more than 2 blocks above the owner's Y;
                        // wander points sit 3.5 to 6 above, so a wandering orb qualifies. The
                        // return means the descent begins next tick.
                        startDive();
                        return;
                }
                // dive on lifetime expiry
                if (ageTicks >= BlackLightningConfig.blStalkingOrbs_maxLifetime) {
                        // Lifetime expiry forces a dive at any height and falls through, so the
                        // descent begins this same tick.
                        startDive();
                }

                // Runs before the dive branch, so the orb keeps growing while it falls.
                updateSize();

                if (diving) {
                        diveTickServer();
                        return;
                }

                // maintain target
                if (attackTarget != null && !attackTarget.func_70089_S()) {
                        // Clearing a dead target here lets the search below choose a replacement
                        // in the same tick.
                        attackTarget = null;
                }

                if (attackTarget == null) {
                        findAttackTargetServer();
                }

                if (attackTarget != null) {
                        attackTickServer();
                } else {
                        // Distance is measured to the owner's feet; beyond maxRange the orb flies
                        // back, otherwise it wanders near the owner.
                        double maxRange = BlackLightningConfig.blStalkingOrbs_maxRange;
                        double distanceToOwner = this.func_174791_d().func_72438_d(owner.func_174791_d());
                        if (distanceToOwner > maxRange) {
                                // too far from owner -> return
                                followOwnerTickServer();
                        } else {
                                // if close by, chill
                                wanderTickServer();
                        }
                }
        }

        /* ================= RESOLVE OWNER ================= */

        private void resolveOwnerServer() {
                // Searches only when the reference is lost, looking at living entities within 64
                // blocks of the orb and taking the first UUID match. An owner farther away stays
                // null, and the tick then removes the orb.
                if (owner == null && ownerUUID != null) {
                        for (EntityLivingBase e :
                                field_70170_p.func_72872_a(EntityLivingBase.class,
                                        func_174813_aQ().func_186662_g(64.0))) {
                                if (ownerUUID.equals(e.func_110124_au())) {
                                        owner = e;
                                        break;
                                }
                        }
                }
        }

        /* ================= SIZE ================= */

        private void updateSize() {
                // Example: at ageTicks 100 the scale is 1.5, giving a 0.9 hitbox; from ageTicks
                // 200 on it stays capped at 2.0, a 1.2 hitbox.
                if (++growthUpdate < 10) return;
                growthUpdate = 0;
                float scale = Math.min(1.0f + ageTicks / 200.0f, 2.0f);
                func_70105_a(0.6f * scale, 0.6f * scale);
        }

        /* ================= PARTICLES ================= */

        private void spawnDiveParticles() {
                // One arc particle per client tick, spread by a Gaussian 0.2 sideways and up to
                // 0.5 upward.
                EntityLightningArc.spawnAsParticle(
                        field_70170_p,
                        field_70165_t + field_70146_Z.nextGaussian() * 0.2,
                        field_70163_u + field_70146_Z.nextDouble() * 0.5,
                        field_70161_v + field_70146_Z.nextGaussian() * 0.2,
                        0.8, 0.0, 0.1, 0, BlackLightningConfig.blStalkingOrbs_arcColor);
        }

        /* ================= DIVE ================= */

        private void diveTickServer() {
                // Collision must be on for the move to set the on-ground flag that triggers the
                // explosion.
                field_70145_X = false;
                field_70181_x = -0.8;
                func_70091_d(MoverType.SELF, 0, field_70181_x, 0);

                // Explodes on landing or, with nothing below, once Y reaches 0 or lower.
                if (field_70122_E || field_70163_u <= 0) {
                        explodeOnDive();
                }
        }

        private void explodeOnDive() {
                // With no owner there is no damage source, so the orb just disappears.
                if (owner == null) { func_70106_y(); return; }

                Vec3d center = func_174791_d();

                // The age term is capped at max minus base, so the radius never exceeds
                // diveMaxRadius. Example: base 2, per-age 0.01, max 5 and ageTicks 400 give 2 +
                // min(4, 3) = 5.
                float radius = BlackLightningConfig.blStalkingOrbs_diveBaseRadius
                        + Math.min(ageTicks * BlackLightningConfig.blStalkingOrbs_diveRadiusPerAge,
                        BlackLightningConfig.blStalkingOrbs_diveMaxRadius - BlackLightningConfig.blStalkingOrbs_diveBaseRadius);

                // Unlike the radius, the base damage, chain damage and chain range below grow with
                // age without any cap.
                float baseDamage = BlackLightningConfig.blStalkingOrbs_diveBaseDamage
                        + ageTicks * BlackLightningConfig.blStalkingOrbs_diveDamagePerAge;

                float chainDamage = BlackLightningConfig.blStalkingOrbs_diveChainDamage
                        + ageTicks * BlackLightningConfig.blStalkingOrbs_diveChainDamagePerAge;

                float chainRange = BlackLightningConfig.blStalkingOrbs_diveChainRange
                        + ageTicks * BlackLightningConfig.blStalkingOrbs_diveChainRangePerAge;

                // burst arcs

                int burstCount = BlackLightningConfig.blStalkingOrbs_burstArcCount;
                // Random arcs reach up to 3 blocks out horizontally and 0 to 3 blocks up; they
                // spawn even when no target is found.
                for (int i = 0; i < burstCount; i++) {
                        Vec3d end = center.func_72441_c(
                                (field_70146_Z.nextDouble() - 0.5) * 6.0,
                                field_70146_Z.nextDouble() * 3.0,
                                (field_70146_Z.nextDouble() - 0.5) * 6.0
                        );

                        EntityLightningArc.Base arc =
                                new EntityLightningArc.Base(field_70170_p, center, end,
                                        BlackLightningConfig.blStalkingOrbs_arcColor, 26, 0.22f);
                        arc.setDamage(ItemJutsu.causeJutsuDamage(this, owner), 0, owner);
                        field_70170_p.func_72838_d(arc);
                }

                // find entity for chain

                List<EntityLivingBase> targets =
                        field_70170_p.func_175647_a(
                                EntityLivingBase.class,
                                func_174813_aQ().func_186662_g(chainRange),
                                e -> isValidTarget(e));

                // Candidates come from the orb's box grown by chainRange, so the search area
                // widens with age.
                if (targets.isEmpty()) {
                        // This explosion is credited to the owner, and both flags are false, so it
                        // starts no fire and breaks no blocks.
                        field_70170_p.func_72885_a(owner, field_70165_t, field_70163_u, field_70161_v, radius, false, false);
                        func_70106_y();
                        return;
                }

                // direct impact

                for (EntityLivingBase t : targets) {
                        // The first pass gives each candidate baseDamage; the chain pass below
                        // hits survivors again with chainDamage.
                        if (!isValidTarget(t)) continue;
                        t.func_70097_a(ItemJutsu.causeJutsuDamage(this, owner), baseDamage);
                }

                // Sorted nearest first by squared distance to the impact point, so the chain hops
                // outward from the centre.
                targets.sort((first, second) -> Double.compare(
                        first.func_70092_e(center.field_72450_a, center.field_72448_b, center.field_72449_c),
                        second.func_70092_e(center.field_72450_a, center.field_72448_b, center.field_72449_c)
                ));

                // chain arcs

                EntityLivingBase current = null;

                // The first arc starts at the impact point and each later one at the previous
                // target, ending at the next target's mid-height. Targets killed by the first pass
                // are skipped, and current ends on the last one hit.
                for (EntityLivingBase next : targets) {
                        if (!isValidTarget(next)) continue;

                        Vec3d start = (current == null) ? center : current.func_174791_d();
                        Vec3d end = next.func_174791_d().func_72441_c(0, next.field_70131_O * 0.5, 0);

                        EntityLightningArc.Base chain =
                                new EntityLightningArc.Base(
                                        field_70170_p, start, end,
                                        BlackLightningConfig.blStalkingOrbs_chainArcColor,
                                        30, 0.25f);
                        chain.setDamage(ItemJutsu.causeJutsuDamage(this, owner), 0, owner);
                        field_70170_p.func_72838_d(chain);

                        next.func_70097_a(ItemJutsu.causeJutsuDamage(this, owner), chainDamage);
                        current = next;
                }

                // arcs from the latest enemy

                if (current != null) {
                        // Runs only if at least one chain hit landed: four arcs fan out from the
                        // last target, up to 4 blocks sideways and 3 blocks up.
                        for (int i = 0; i < 4; i++) {
                                Vec3d rnd = current.func_174791_d().func_72441_c(
                                        (field_70146_Z.nextDouble() - 0.5) * 8.0,
                                        field_70146_Z.nextDouble() * 3.0,
                                        (field_70146_Z.nextDouble() - 0.5) * 8.0
                                );
                                EntityLightningArc.Base extra =
                                        new EntityLightningArc.Base(
                                                field_70170_p,
                                                current.func_174791_d(),
                                                rnd,
                                                0xFF4477FF, 22, 0.2f);
                                extra.setDamage(ItemJutsu.causeJutsuDamage(this, owner), 0, owner);
                                field_70170_p.func_72838_d(extra);
                        }
                }

                // Same non-destructive explosion as in the no-target case, followed by removal.
                field_70170_p.func_72885_a(owner, field_70165_t, field_70163_u, field_70161_v, radius, false, false);
                func_70106_y();
        }

        /* ================= ATTACK ================= */

        private void findAttackTargetServer() {
                if (attackTarget != null) return;
                double attackRange = BlackLightningConfig.blStalkingOrbs_attackRange;
                // Cube centred on the orb with half-size attackRange.
                AxisAlignedBB box =
                        new AxisAlignedBB(field_70165_t - attackRange, field_70163_u - attackRange, field_70161_v - attackRange,
                                field_70165_t + attackRange, field_70163_u + attackRange, field_70161_v + attackRange);

                List<EntityLivingBase> list =
                        field_70170_p.func_175647_a(
                                EntityLivingBase.class, box, e -> isValidTarget(e));

                if (!list.isEmpty()) {
                        // Picks at random rather than the nearest.
                        attackTarget = list.get(field_70146_Z.nextInt(list.size()));
                }
        }

        private void attackTickServer() {
                // Rechecked each tick, since the target may have died or turned invalid since the
                // last one.
                if (!isValidTarget(attackTarget)) {
                        attackTarget = null;
                        return;
                }

                double attackHeight = BlackLightningConfig.blStalkingOrbs_attackHeight;
                Vec3d center = attackTarget.func_174791_d().func_72441_c(0, attackHeight, 0);
                // The angle advances 0.25 radians per tick, and the entity ID term offsets each
                // orb's phase so several orbs around one target spread out.
                double angle = field_70173_aa * 0.25 + func_145782_y() * 15;
                double radius = 2.0;

                Vec3d targetPos = new Vec3d(
                        center.field_72450_a + Math.cos(angle) * radius,
                        center.field_72448_b,
                        center.field_72449_c + Math.sin(angle) * radius
                );

                double attackSpeed = BlackLightningConfig.blStalkingOrbs_attackSpeed;
                // Moves a fixed fraction of the remaining gap each tick, so the orb slows as it
                // nears the orbit point. Example: attackSpeed 0.2 and a 10-block gap give a
                // 2-block step, then 1.6.
                Vec3d motion = targetPos.func_178788_d(func_174791_d()).func_186678_a(attackSpeed);
                func_70091_d(MoverType.SELF, motion.field_72450_a, motion.field_72448_b, motion.field_72449_c);

                int cooldownMax = BlackLightningConfig.blStalkingOrbs_lightningCooldownTicks;
                // One strike every cooldownMax attack ticks; for example, 20 gives one strike per
                // second.
                if (++lightningCooldown >= cooldownMax) {
                        lightningCooldown = 0;

                        Vec3d start = func_174791_d();
                        Vec3d end = attackTarget.func_174791_d()
                                .func_72441_c(0, attackTarget.field_70131_O * 0.5, 0);

                        EntityLightningArc.Base arc =
                                new EntityLightningArc.Base(
                                        field_70170_p, start, end,
                                        0xFF000000, 20, 0.2f);
                        arc.setDamage(ItemJutsu.causeJutsuDamage(this, owner), 0, owner);
                        field_70170_p.func_72838_d(arc);

                        // ageTicks is in ticks, so dividing by 20 applies the per-second rate.
                        // Example: base 4, 0.5 per second and ageTicks 200 give 4 + 200 × 0.5 / 20
                        // = 9.
                        float damage = BlackLightningConfig.blStalkingOrbs_attackBaseDamage
                                + ageTicks * BlackLightningConfig.blStalkingOrbs_attackDamagePerSecond / 20.0f;

                        attackTarget.func_70097_a(ItemJutsu.causeJutsuDamage(this, owner), damage);
                }
        }

        /* ================= MOVEMENT ================= */

        private void followOwnerTickServer() {
                // Aims 3 blocks above the owner's feet, using the same proportional step as the
                // attack movement.
                Vec3d target = owner.func_174791_d().func_72441_c(0, 3.0, 0);
                double followSpeed = BlackLightningConfig.blStalkingOrbs_followSpeed;
                Vec3d motion = target.func_178788_d(func_174791_d()).func_186678_a(followSpeed);
                func_70091_d(MoverType.SELF, motion.field_72450_a, motion.field_72448_b, motion.field_72449_c);
        }

        private void wanderTickServer() {
                // The post-decrement tests the old value, so a point is kept for timer + 1 ticks,
                // which is 41 to 70 ticks. The point stays fixed where it was picked even if the
                // owner moves.
                if (wanderTarget == null || wanderTimer-- <= 0) {
                        wanderTimer = 40 + field_70146_Z.nextInt(30);
                        // Only X and Z of this centre are used; Y is chosen separately below.
                        Vec3d center = owner.func_174791_d().func_72441_c(0, 3.0, 0);
                        double angle = field_70146_Z.nextDouble() * Math.PI * 2;
                        double wanderRadius = BlackLightningConfig.blStalkingOrbs_wanderRadius;
                        double r = field_70146_Z.nextDouble() * wanderRadius;
                        double x = center.field_72450_a + Math.cos(angle) * r;
                        double z = center.field_72449_c + Math.sin(angle) * r;
                        // A height of 3.5 to 6 blocks above the owner's feet keeps a wandering orb
                        // above the auto-dive threshold of owner + 2.
                        double yMin = owner.field_70163_u + 3.5;
                        double yMax = owner.field_70163_u + 6.0;
                        double y = yMin + field_70146_Z.nextDouble() * (yMax - yMin);
                        wanderTarget = new Vec3d(x, y, z);
                }

                double wanderSpeed = BlackLightningConfig.blStalkingOrbs_wanderSpeed;
                Vec3d motion = wanderTarget.func_178788_d(func_174791_d()).func_186678_a(wanderSpeed);
                func_70091_d(MoverType.SELF, motion.field_72450_a, motion.field_72448_b, motion.field_72449_c);
        }

        /* ================= NBT ================= */

        @Override
        protected void func_70037_a(NBTTagCompound compound) {}

        /**
         * Writes nothing, matching the empty read above, so owner, age and dive state exist only
         * in memory.
         */
        @Override
        protected void func_70014_b(NBTTagCompound compound) {}
}
