/*
 * Runs a server-side lightning strike that a player casts on living entities and that lasts at
 * most its lifetime in ticks. The first tick spawns thunder around the caster. After a 20-tick
 * wind-up, each hit interval attackTarget damages the current target, marks it with paralysis data
 * and spawns arc or particle effects. The entity then jumps to the nearest entity in range that it
 * has not yet hit. A focused strike ends after one hit; a chain ends at the target cap, when no
 * target remains or when the caster is gone. The hit UUID set, the hit count and the settings are
 * saved to and restored from NBT.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import com.velralio.shinobiaddon.handler.AffectedEntityRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.effect.EntityLightningBolt;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.util.Constants;
import net.narutomod.entity.EntityLightningArc;
import net.narutomod.item.ItemJutsu;

public class EntityRaijinLightning extends Entity {
    /**
     * Synced integer slot registered in entityInit with -1 as its starting value.
     */
    private static final DataParameter<Integer> CASTER_ID = EntityDataManager.func_187226_a(EntityRaijinLightning.class, DataSerializers.field_187192_b);
    /**
     * Runtime reference only; it is not saved, so after a reload onUpdate rebuilds it from
     * casterUUID.
     */
    private EntityPlayer caster;
    private UUID casterUUID;
    private EntityLivingBase currentTarget;
    /**
     * Half the side of the cube searched for the next target, in blocks.
     */
    private double chainRange = 25.0;
    /**
     * Hard cap on age in ticks; onUpdate removes the entity once ticksExisted reaches it, so 400
     * is 20 seconds at 20 ticks per second.
     */
    private int lifetime = 400;
    private int hitDelay = 10;
    /**
     * Counts ticks since the last hit and only advances after the 20-tick wind-up.
     */
    private int ticksSinceLastHit = 0;
    private int maxChainTargets;
    private boolean isFocusedStrike;
    private int targetsHit = 0;
    /**
     * UUIDs of every entity struck so far. It is saved to NBT so that a reloaded chain still skips
     * entities it has already hit.
     */
    private Set<UUID> hitTargets = new HashSet<>();

    private static final float DEFAULT_FOCUSED_DAMAGE_PERCENT = 0.15f;
    private static final float DEFAULT_CHAIN_DAMAGE = 15.0f;

    /**
     * Scales only the flat chain damage. For example, 1.5 gives 15 × 1.5 = 22.5 per hit.
     */
    private float damageMultiplier = 1.0f;
    /**
     * Share of the target's max health dealt by a focused strike.
     */
    private float focusedDamagePercent = DEFAULT_FOCUSED_DAMAGE_PERCENT;

    private boolean isEMSVersion = false;

    /**
     * Constructor used when the world loads the entity; caster and target stay null until onUpdate
     * resolves them.
     */
    public EntityRaijinLightning(World worldIn) {
        super(worldIn);
        this.func_70105_a(0.5f, 0.5f);
        // noClip is set so the entity skips block collision when it is repositioned onto targets.
        this.field_70145_X = true;
    }

    public EntityRaijinLightning(World worldIn, EntityPlayer casterIn, EntityLivingBase initialTargetIn,
                                 int maxChains, boolean focused) {
        super(worldIn);
        this.caster = casterIn;
        this.casterUUID = casterIn.func_110124_au();
        this.currentTarget = initialTargetIn;
        this.maxChainTargets = maxChains;
        this.isFocusedStrike = focused;
        this.func_70105_a(0.5f, 0.5f);
        this.field_70145_X = true;

        // Starts at the target's mid-height, which is also where later arcs are aimed.
        this.func_70107_b(initialTargetIn.field_70165_t,
                initialTargetIn.field_70163_u + initialTargetIn.field_70131_O / 2.0f,
                initialTargetIn.field_70161_v);
    }

    public void setChainRange(double range) {
        this.chainRange = range;
    }

    public void setDamageMultiplier(float multiplier) {
        this.damageMultiplier = multiplier;
    }

    public void setFocusedDamagePercent(float percent) {
        this.focusedDamagePercent = percent;
    }

    /**
     * Passing true shortens the hit interval from 10 to 7 ticks; passing false leaves the current
     * interval unchanged.
     */
    public void setEMSVersion(boolean isEMS) {
        this.isEMSVersion = isEMS;
        if (isEMS) {
            this.hitDelay = 7;
        }
    }

    public boolean isEMSVersion() {
        return this.isEMSVersion;
    }

    @Override
    protected void func_70088_a() {
        // Registers the synced caster slot; the data manager requires this before the entity is
        // used.
        this.func_184212_Q().func_187214_a(CASTER_ID, -1);
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        // All timing, targeting and damage run on the server only; the client does nothing in this
        // method.
        if (!this.field_70170_p.field_72995_K) {
            // Resolve caster if needed
            if (this.caster == null && this.casterUUID != null) {
                Entity found = this.field_70170_p.func_152378_a(this.casterUUID);
                if (found instanceof EntityPlayer) {
                    this.caster = (EntityPlayer) found;
                }
            }

            // The caster is removed or was never found (for example, when the saved UUID belongs
            // to a player who is not in the world), or the lifetime has run out, so the strike
            // ends at once.
            if (this.caster == null || !this.caster.func_70089_S() || this.field_70173_aa >= this.lifetime) {
                this.func_70106_y();
                return;
            }

            // Spawn charge lightning at beginning
            if (this.field_70173_aa == 1) {
                this.spawnChargeLightning();
            }

            // The counter starts at tick 21, so the first hit lands at tick 30 with the default
            // 10-tick delay, or at tick 27 for the EMS version. Later hits follow every hitDelay
            // ticks.
            if (this.field_70173_aa > 20) {
                this.ticksSinceLastHit++;

                if (this.ticksSinceLastHit >= this.hitDelay) {
                    this.ticksSinceLastHit = 0;

                    // The cap is checked before attacking. A cap of 3 ends the entity on the hit
                    // tick after the third strike, and a cap of 0 ends it without any strike.
                    if (this.targetsHit >= this.maxChainTargets) {
                        this.func_70106_y();
                        return;
                    }

                    // The stored target may have died or already been struck since it was chosen,
                    // so a replacement is searched around this entity's position, which is the
                    // last target struck.
                    if (this.currentTarget == null || !this.currentTarget.func_70089_S() ||
                            this.hitTargets.contains(this.currentTarget.func_110124_au())) {
                        this.currentTarget = this.findNearestUnhitTarget(this.func_174791_d());
                    }

                    if (this.currentTarget == null) {
                        this.func_70106_y();
                        return;
                    }

                    // The count and the set are updated only after the attack. This lets
                    // attackTarget see targetsHit as 0 on the first hit and start the arc at the
                    // caster.
                    this.attackTarget();
                    this.targetsHit++;
                    this.hitTargets.add(this.currentTarget.func_110124_au());

                    // A focused strike hits exactly one entity and then ends.
                    if (this.isFocusedStrike) {
                        this.func_70106_y();
                        return;
                    }

                    Vec3d currentPos = new Vec3d(
                            this.currentTarget.field_70165_t,
                            this.currentTarget.field_70163_u + this.currentTarget.field_70131_O * 0.5,
                            this.currentTarget.field_70161_v
                    );

                    // The next target is chosen now from the struck entity's mid-height. It is
                    // checked again when the next hit tick comes round, in case it has died or
                    // moved.
                    EntityLivingBase nextTarget = this.findNearestUnhitTarget(currentPos);
                    if (nextTarget == null) {
                        this.func_70106_y();
                        return;
                    }

                    this.currentTarget = nextTarget;
                }
            }

            // Crackle sound every 15 ticks after the wind-up: ticks 30, 45, 60 and so on.
            if (this.field_70173_aa % 15 == 0 && this.field_70173_aa > 20) {
                this.func_184185_a(
                        SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:electricity")),
                        this.isEMSVersion ? 2.0f : 1.5f,
                        0.6f + this.field_70146_Z.nextFloat() * 0.4f
                );
            }
        }
    }

    private void spawnChargeLightning() {
        // Each bolt is created with the effect-only flag, so it shows and sounds like lightning
        // around the caster without fire or damage. Random offsets place each bolt within one
        // block on x and z.
        if (this.isFocusedStrike) {
            int boltCount = this.isEMSVersion ? 5 : 3;
            for (int i = 0; i < boltCount; i++) {
                EntityLightningBolt lightning = new EntityLightningBolt(this.field_70170_p,
                        this.caster.field_70165_t + (this.field_70146_Z.nextDouble() - 0.5) * 2,
                        this.caster.field_70163_u,
                        this.caster.field_70161_v + (this.field_70146_Z.nextDouble() - 0.5) * 2,
                        true);
                this.field_70170_p.func_72942_c(lightning);
            }
            this.field_70170_p.func_184148_a(null, this.caster.field_70165_t, this.caster.field_70163_u, this.caster.field_70161_v,
                    SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.lightning.thunder")),
                    SoundCategory.WEATHER, this.isEMSVersion ? 4.0f : 3.0f, 0.6f);
        } else {
            EntityLightningBolt lightning = new EntityLightningBolt(this.field_70170_p,
                    this.caster.field_70165_t, this.caster.field_70163_u, this.caster.field_70161_v, true);
            this.field_70170_p.func_72942_c(lightning);

            if (this.isEMSVersion) {
                EntityLightningBolt extraBolt = new EntityLightningBolt(this.field_70170_p,
                        this.caster.field_70165_t + (this.field_70146_Z.nextDouble() - 0.5) * 2,
                        this.caster.field_70163_u,
                        this.caster.field_70161_v + (this.field_70146_Z.nextDouble() - 0.5) * 2,
                        true);
                this.field_70170_p.func_72942_c(extraBolt);
            }

            this.field_70170_p.func_184148_a(null, this.caster.field_70165_t, this.caster.field_70163_u, this.caster.field_70161_v,
                    SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.lightning.thunder")),
                    SoundCategory.WEATHER, this.isEMSVersion ? 2.5f : 2.0f, 0.8f);
        }
    }

    private void attackTarget() {
        if (this.currentTarget == null) return;

        Vec3d sourcePos;
        // The first hit, and any hit up to tick 30, draws from the caster's chest height. Later
        // hits draw from this entity's position, which the previous attack left on the previous
        // target.
        if (this.field_70173_aa <= 30 || this.targetsHit == 0) {
            sourcePos = new Vec3d(this.caster.field_70165_t, this.caster.field_70163_u + 1.5, this.caster.field_70161_v);
        } else {
            sourcePos = this.func_174791_d();
        }

        Vec3d targetPos = new Vec3d(
                this.currentTarget.field_70165_t,
                this.currentTarget.field_70163_u + this.currentTarget.field_70131_O * 0.5,
                this.currentTarget.field_70161_v
        );

        // Moves the entity onto the target so that the next chain link and the next nearest-target
        // search start from here.
        this.func_70107_b(targetPos.field_72450_a, targetPos.field_72448_b, targetPos.field_72449_c);

        float damage;
        // Focused damage scales with the target, so a 40-health target at 0.15 takes 6. Chain
        // damage is flat at 15 times the multiplier.
        if (this.isFocusedStrike) {
            damage = this.currentTarget.func_110138_aP() * this.focusedDamagePercent;
        } else {
            damage = DEFAULT_CHAIN_DAMAGE * this.damageMultiplier;
        }

        // Damage is dealt by this entity, credited to the caster, and flagged as magic.
        DamageSource dmg = DamageSource.func_188403_a(this, this.caster).func_82726_p();
        this.currentTarget.func_70097_a(dmg, damage);

        // Paralysis data is written even when the damage call above does not land.
        applyParalysis(this.currentTarget);

        int color = this.isEMSVersion ? 0xFFFFAA00 : 0xFFFF0000;

        if (this.isFocusedStrike) {
            spawnFocusedStrikeEffects(sourcePos, targetPos, color);
        } else {
            spawnChainLightningEffects(sourcePos, targetPos);
        }
    }

    private EntityLivingBase findNearestUnhitTarget(Vec3d from) {
        // The search area is a cube, not a sphere. With the default range, a candidate in a corner
        // can be about 43 blocks away, since 25 × √3 ≈ 43.3.
        AxisAlignedBB searchBox = new AxisAlignedBB(
                from.field_72450_a - this.chainRange, from.field_72448_b - this.chainRange, from.field_72449_c - this.chainRange,
                from.field_72450_a + this.chainRange, from.field_72448_b + this.chainRange, from.field_72449_c + this.chainRange
        );

        // Excludes the caster, entities marked dead and any UUID already struck, so no entity is
        // hit twice by one strike.
        List<EntityLivingBase> entities = this.field_70170_p.func_175647_a(
                EntityLivingBase.class,
                searchBox,
                candidate -> candidate != null &&
                        candidate != this.caster &&
                        !candidate.field_70128_L &&
                        !this.hitTargets.contains(candidate.func_110124_au())
        );

        EntityLivingBase closest = null;
        double closestDist = Double.MAX_VALUE;

        for (EntityLivingBase entity : entities) {
            // Squared distance is enough for picking the minimum. When distances are equal, the
            // first entity returned by the world query wins.
            double dist = entity.func_70092_e(from.field_72450_a, from.field_72448_b, from.field_72449_c);
            if (dist < closestDist) {
                closestDist = dist;
                closest = entity;
            }
        }

        return closest;
    }

    private void applyParalysis(EntityLivingBase target) {
        NBTTagCompound nbt = target.getEntityData();
        // Duration in ticks: 100 focused or 60 chained, multiplied by 1.5 for EMS, giving 150 or
        // 90.
        int baseDuration = this.isFocusedStrike ? 100 : 60;
        int duration = this.isEMSVersion ? (int)(baseDuration * 1.5f) : baseDuration;

        // The values go into the entity's persistent custom data, where other code can read the
        // raijin keys.
        nbt.func_74757_a("raijin_paralyzed", true);
        nbt.func_74768_a("raijin_paralysis_duration", duration);

        if (this.casterUUID != null) {
            nbt.func_74778_a("raijin_caster", this.casterUUID.toString());
        }

        // Registers the target with the handler that reads these keys; the flag and duration above
        // are written before it is called.
        AffectedEntityRegistry.mark(target);
    }

    private void spawnChainLightningEffects(Vec3d start, Vec3d end) {
        // If creating or spawning the arc throws, a particle line along the same path is drawn
        // instead. The impact particles below are spawned either way.
        try {
            int color = this.isEMSVersion ? 0xFFFF4443 : 0xFFFF4444;
            EntityLightningArc.Base arc = new EntityLightningArc.Base(this.field_70170_p, start, end, color, 20, 0.15f);
            // The damage source is attached with an amount of 0, because the real damage was
            // already applied in attackTarget.
            arc.setDamage(ItemJutsu.causeJutsuDamage(this, this.caster), 0.0f, this.caster);
            this.field_70170_p.func_72838_d(arc);
        } catch (Exception e) {
            spawnFallbackParticles(start, end);
        }

        spawnImpactParticles(end);
    }

    private void spawnFocusedStrikeEffects(Vec3d start, Vec3d end, int color) {
        try {
            EntityLightningArc.Base arc = new EntityLightningArc.Base(this.field_70170_p, start, end, color,
                    this.isEMSVersion ? 40 : 30, this.isEMSVersion ? 0.35f : 0.25f);
            arc.setDamage(ItemJutsu.causeJutsuDamage(this, this.caster), 0.0f, this.caster);
            this.field_70170_p.func_72838_d(arc);

            // EMS adds a second, thinner arc shifted by up to 0.25 blocks on each axis to thicken
            // the bolt.
            if (this.isEMSVersion) {
                Vec3d offset = new Vec3d(
                        (this.field_70146_Z.nextDouble() - 0.5) * 0.5,
                        (this.field_70146_Z.nextDouble() - 0.5) * 0.5,
                        (this.field_70146_Z.nextDouble() - 0.5) * 0.5
                );
                EntityLightningArc.Base extraArc = new EntityLightningArc.Base(this.field_70170_p,
                        start.func_178787_e(offset), end.func_178787_e(offset), 0xFFFF4444, 25, 0.2f);
                this.field_70170_p.func_72838_d(extraArc);
            }
        } catch (Exception e) {
            spawnFallbackParticles(start, end);
        }

        spawnMassiveImpactParticles(end);
    }

    private void spawnFallbackParticles(Vec3d start, Vec3d end) {
        // Particle broadcasting needs a WorldServer, so nothing is drawn in any other world type.
        if (!(this.field_70170_p instanceof WorldServer)) return;

        WorldServer serverWorld = (WorldServer) this.field_70170_p;
        Vec3d direction = end.func_178788_d(start).func_72432_b();
        double distance = start.func_72438_d(end);

        // One burst every half block. For example, a 3-block gap gives six points at 0, 0.5 and so
        // on up to 2.5. Equal start and end give a distance of 0 and draw nothing.
        for (double d = 0; d < distance; d += 0.5) {
            double x = start.field_72450_a + direction.field_72450_a * d;
            double y = start.field_72448_b + direction.field_72448_b * d;
            double z = start.field_72449_c + direction.field_72449_c * d;

            serverWorld.func_175739_a(EnumParticleTypes.CRIT_MAGIC,
                    x, y, z, 2, 0.1, 0.1, 0.1, 0.05, new int[0]);
        }
    }

    private void spawnImpactParticles(Vec3d pos) {
        if (this.field_70170_p instanceof WorldServer) {
            WorldServer serverWorld = (WorldServer) this.field_70170_p;
            // EMS raises the particle counts: 50 instead of 30 redstone, and 15 instead of 10
            // crit.
            int particleCount = this.isEMSVersion ? 50 : 30;

            serverWorld.func_175739_a(EnumParticleTypes.REDSTONE,
                    pos.field_72450_a, pos.field_72448_b, pos.field_72449_c,
                    particleCount, 0.3, 0.3, 0.3, 1.0, new int[0]);

            serverWorld.func_175739_a(EnumParticleTypes.CRIT_MAGIC,
                    pos.field_72450_a, pos.field_72448_b, pos.field_72449_c,
                    this.isEMSVersion ? 15 : 10, 0.2, 0.2, 0.2, 0.1, new int[0]);
        }
    }

    private void spawnMassiveImpactParticles(Vec3d pos) {
        if (this.field_70170_p instanceof WorldServer) {
            WorldServer serverWorld = (WorldServer) this.field_70170_p;
            // The focused impact uses larger counts and spreads than the chain impact, adds
            // explosion particles, and adds flames for EMS.
            int baseCount = this.isEMSVersion ? 150 : 100;

            serverWorld.func_175739_a(EnumParticleTypes.REDSTONE,
                    pos.field_72450_a, pos.field_72448_b, pos.field_72449_c,
                    baseCount, 0.5, 0.5, 0.5, 1.5, new int[0]);

            serverWorld.func_175739_a(EnumParticleTypes.CRIT_MAGIC,
                    pos.field_72450_a, pos.field_72448_b, pos.field_72449_c,
                    this.isEMSVersion ? 75 : 50, 0.3, 0.3, 0.3, 0.2, new int[0]);

            serverWorld.func_175739_a(EnumParticleTypes.EXPLOSION_LARGE,
                    pos.field_72450_a, pos.field_72448_b, pos.field_72449_c,
                    this.isEMSVersion ? 8 : 5, 0.1, 0.1, 0.1, 0.0, new int[0]);

            if (this.isEMSVersion) {
                serverWorld.func_175739_a(EnumParticleTypes.FLAME,
                        pos.field_72450_a, pos.field_72448_b, pos.field_72449_c,
                        30, 0.4, 0.4, 0.4, 0.1, new int[0]);
            }
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        // The caster is stored as a UUID only; onUpdate resolves it back to a player.
        if (compound.func_186855_b("Caster")) {
            this.casterUUID = compound.func_186857_a("Caster");
        }
        this.lifetime = compound.func_74762_e("Lifetime");
        this.isFocusedStrike = compound.func_74767_n("FocusedStrike");
        this.maxChainTargets = compound.func_74762_e("MaxChains");
        this.targetsHit = compound.func_74762_e("TargetsHit");
        this.damageMultiplier = compound.func_74760_g("DamageMultiplier");
        this.focusedDamagePercent = compound.func_74760_g("FocusedDamagePercent");
        // Goes through the setter so that a restored EMS entity also gets its 7-tick hit interval
        // back.
        this.setEMSVersion(compound.func_74767_n("IsEMS"));
        // ChainRange keeps its 25-block default when the key is absent.
        if (compound.func_74764_b("ChainRange")) {
            this.chainRange = compound.func_74769_h("ChainRange");
        }
        // The set is cleared first so a repeated load replaces the struck UUIDs rather than
        // merging them.
        this.hitTargets.clear();
        // The list is read as compound tags, matching the writer below, in which each entry holds
        // one UUID under "Id".
        NBTTagList hitList = compound.func_150295_c("HitTargets", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < hitList.func_74745_c(); i++) {
            this.hitTargets.add(hitList.func_150305_b(i).func_186857_a("Id"));
        }
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        // The caster key is written only when a UUID exists; the reader checks for it in the same
        // way.
        if (this.casterUUID != null) {
            compound.func_186854_a("Caster", this.casterUUID);
        }
        compound.func_74768_a("Lifetime", this.lifetime);
        compound.func_74757_a("FocusedStrike", this.isFocusedStrike);
        compound.func_74768_a("MaxChains", this.maxChainTargets);
        compound.func_74768_a("TargetsHit", this.targetsHit);
        compound.func_74776_a("DamageMultiplier", this.damageMultiplier);
        compound.func_74776_a("FocusedDamagePercent", this.focusedDamagePercent);
        compound.func_74757_a("IsEMS", this.isEMSVersion);
        compound.func_74780_a("ChainRange", this.chainRange);
        // Each struck UUID is wrapped in its own compound under "Id", because the list holds tags,
        // not raw UUIDs.
        NBTTagList hitList = new NBTTagList();
        for (UUID id : this.hitTargets) {
            NBTTagCompound entry = new NBTTagCompound();
            entry.func_186854_a("Id", id);
            hitList.func_74742_a(entry);
        }
        compound.func_74782_a("HitTargets", hitList);
    }
}
