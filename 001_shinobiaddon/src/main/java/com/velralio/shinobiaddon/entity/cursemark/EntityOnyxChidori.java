package com.velralio.shinobiaddon.entity.cursemark;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.narutomod.Chakra;
import net.narutomod.PlayerTracker;
import net.narutomod.entity.EntityLightningArc;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureSync;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Curse Mark (stage 1 / 2) Chidori.
 * The user lunges at its attack target or the entity it is looking at; on contact
 * two lightning arcs strike the target for Raiton damage.
 * Chakra drain: 40 per second.
 */
public class EntityOnyxChidori extends Entity
        implements ProcedureSync.CPacketVec3d.IHandler, ItemJutsu.IJutsu {

    private static final DataParameter<Integer> OWNER_ID = EntityDataManager.createKey(
            EntityOnyxChidori.class, DataSerializers.VARINT);

    /** EntityNBTTag key that forces the biped bow pose on the user. */
    private static final String FORCE_BOW_POSE = "ForceBipedBowPose";

    private static final double CHAKRA_BURN = 40;
    public static final int GROW_TIME = 40;
    private static final float BASE_DAMAGE = 30;
    private static final double CONTACT_DIST_SQ = 5 * 5;
    private static final int ARC_COLOR = 0xFF0A0014;
    private static final int ARC_COLOR_ACCENT = 0xFF1A0030;

    private EntityLivingBase summoner;
    private int maxAge;
    private Entity target;
    private int ticksSinceLastSwing;
    private int savedTicksSinceLastSwing;
    private int attackTimer;
    public Vec3d handPos;

    public EntityOnyxChidori(World world) {
        super(world);
        this.setSize(0.1F, 0.1F);
        this.noClip = true;
    }

    public EntityOnyxChidori(EntityLivingBase owner, int age) {
        this(owner.world);
        this.summoner = owner;
        this.maxAge = age;
        this.dataManager.set(OWNER_ID, this.summoner.getEntityId());
        this.setPosition(owner.posX, owner.posY + 1, owner.posZ);
    }

    @Override
    protected void entityInit() {
        this.dataManager.register(OWNER_ID, -1);
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.RAITON;
    }

    @Override
    public void handleClientPacket(Vec3d vec) {
        this.handPos = vec;
    }

    public float getGrowth() {
        // Growth ramps linearly to 1 over GROW_TIME ticks. For example, at tick 20 it is 20 / 40 =
        // 0.5, and from tick 40 on it stays at 1.
        return Math.min((float) this.ticksExisted / GROW_TIME, 1.0f);
    }

    public EntityLivingBase getUser() {
        if (this.summoner == null) {
            // The client-side instance is built with only a World, so the owner has to be looked
            // up through the synced OWNER_ID. The result is cached after the first successful
            // lookup. With the default -1, no entity is found and this returns null.
            Entity e = this.world.getEntityByID(this.dataManager.get(OWNER_ID));
            this.summoner = e instanceof EntityLivingBase ? (EntityLivingBase) e : null;
        }
        return this.summoner;
    }

    private void setPositionToSummoner() {
        EntityLivingBase owner = this.getUser();
        if (owner == null) return;
        if (this.handPos != null) {
            this.setPosition(
                    this.handPos.x,
                    this.handPos.y - this.height * 0.5,
                    this.handPos.z);
        } else {
            this.setPosition(owner.posX, owner.posY + 1.4, owner.posZ);
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();

        EntityLivingBase owner = this.getUser();

        if (owner != null) {
            if (!this.world.isRemote) {
                // The tag is written only when it is missing, so it is not re-synced every tick.
                if (!owner.getEntityData().getBoolean(FORCE_BOW_POSE)) {
                    ProcedureSync.EntityNBTTag.setAndSync(owner, FORCE_BOW_POSE, true);
                }
            }
            // This runs on both sides, before the server-only section, so the client also keeps
            // the entity at the hand position.
            this.setPositionToSummoner();
        }

        if (this.world.isRemote) return;

        if (owner == null || !owner.isEntityAlive()) {
            this.setDead();
            return;
        }

        // This check comes after the null check because isCurseMarkActive dereferences the owner.
        if (!isCurseMarkActive(owner)) {
            this.setDead();
            return;
        }

        if (this.ticksExisted > this.maxAge) {
            this.setDead();
            return;
        }

        // Chakra is drained once every 20 ticks, 40 each time, which gives 40 per second. If the
        // owner cannot pay, the jutsu ends.
        if (this.ticksExisted % 20 == 0) {
            if (!Chakra.pathway(owner).consume(CHAKRA_BURN)) {
                this.setDead();
                return;
            }
        }

        if (this.ticksExisted > GROW_TIME) {
            boolean isWatching = owner instanceof EntityLiving
                    && ((EntityLiving) owner).getAttackTarget() != null;
            // swingProgressInt equals 1 only on the first tick of a swing, so a player acquires a
            // target once per swing.
            boolean hasTarget = owner instanceof EntityPlayer && owner.swingProgressInt == 1;
            if (isWatching || hasTarget) {
                if (isWatching) {
                    this.target = ((EntityLiving) owner).getAttackTarget();
                } else {
                    RayTraceResult rtr = ProcedureUtils.objectEntityLookingAt(owner, 20, 1, this);
                    this.target = rtr != null ? rtr.entityHit : null;
                }
                // The gap since the previous swing is kept for damageMultiplier's wind-up factor
                // before the counter resets.
                this.savedTicksSinceLastSwing = this.ticksSinceLastSwing;
                this.ticksSinceLastSwing = 0;
                this.attackTimer = 0;
            }
            // The attack window is 12 ticks. Launches happen at attackTimer 0 and 6, so there are
            // two lunges per acquisition.
            if (this.target instanceof EntityLivingBase && this.attackTimer < 12) {
                owner.rotationYaw = ProcedureUtils.getYawFromVec(
                        this.target.getPositionVector().subtract(owner.getPositionVector()));

                if (this.attackTimer % 6 == 0) {
                    this.launchAtTarget((EntityLivingBase) this.target);
                }

                // Both sides of this comparison are squared, so contact means within 5 blocks.
                if (this.target.getDistanceSq(owner) < CONTACT_DIST_SQ) {
                    float dmg = BASE_DAMAGE * this.damageMultiplier();
                    EntityLightningArc.onStruck(this.target, ItemJutsu.causeJutsuDamage(this, owner), dmg);

                    Vec3d handPos = this.handPos != null
                            ? this.handPos
                            : new Vec3d(owner.posX, owner.posY + owner.height * 0.5, owner.posZ);
                    Vec3d targetPos = new Vec3d(
                            this.target.posX,
                            this.target.posY + this.target.height * 0.5,
                            this.target.posZ);
                    try {
                        EntityLightningArc.Base chidoriArc =
                                new EntityLightningArc.Base(this.world, handPos, targetPos, ARC_COLOR, 6, 0.14f);
                        this.world.spawnEntity(chidoriArc);
                        this.world.spawnEntity(new EntityLightningArc.Base(
                                this.world, handPos, targetPos, ARC_COLOR_ACCENT, 4, 0.07f));
                    } catch (Exception ignored) {}

                    SoundEvent snd = SoundEvent.REGISTRY.getObject(
                            new ResourceLocation("narutomod:electricity"));
                    if (snd != null) {
                        this.world.playSound(null, owner.posX, owner.posY, owner.posZ, snd,
                                SoundCategory.PLAYERS, 1.5f, 0.5f);
                    }
                    // Clearing the target limits each acquisition to a single hit.
                    this.target = null;
                }
            }
        }

        // These counters advance only on the server, and they do so on every tick, including ticks
        // before GROW_TIME.
        this.ticksSinceLastSwing++;
        this.attackTimer++;
    }

    private void launchAtTarget(EntityLivingBase t) {
        EntityLivingBase owner = this.getUser();
        if (owner == null) return;

        double dx = t.posX - owner.posX;
        double dy = t.posY - owner.posY;
        double dz = t.posZ - owner.posZ;
        double hdist = MathHelper.sqrt(dx * dx + dz * dz);

        double speed = 0.40;
        double vx = dx * speed;
        // Each block of horizontal distance adds 0.02 of upward lift. For example, a target 10
        // blocks ahead on level ground gives vx 4 and vy 0.2.
        double vy = dy * speed + hdist * 0.02;
        double vz = dz * speed;

        ProcedureUtils.setVelocity(owner, vx, vy, vz);
    }

    private float damageMultiplier() {
        EntityLivingBase owner = this.getUser();
        if (owner == null) return 1.0f;
        float levelMult = 1.0f;
        if (owner instanceof EntityPlayer) {
            // The ninja level is divided by 40 and clamped to between 1 and 6. Level 120 gives 3,
            // and anything under 40 gives 1.
            levelMult = MathHelper.clamp(
                    (float) PlayerTracker.getNinjaLevel((EntityPlayer) owner) / 40.0f, 1.0f, 6.0f);
        }
        float windupMult = 0.0f;
        if (owner instanceof EntityPlayer) {
            // This is the number of ticks for a full swing, 20 / attackSpeed. With an attack speed
            // of 4 that is 5 ticks, so a 2-tick gap scores 0.4 and 5 or more scores 1. Final
            // damage is 30 × level × wind-up.
            float ticksToSwing = (float) (1.0 / ProcedureUtils.getAttackSpeed(owner) * 20.0);
            windupMult = MathHelper.clamp(
                    this.savedTicksSinceLastSwing / ticksToSwing, 0.0f, 1.0f);
        } else if (owner != null) {
            // Non-player owners always hit with full wind-up.
            windupMult = 1.0f;
        }
        return levelMult * windupMult;
    }

    @Override
    public void setDead() {
        super.setDead();
        // On the server, this undoes the bow pose that onUpdate forced and plays the ending sound.
        if (!this.world.isRemote) {
            EntityLivingBase owner = this.getUser();
            if (owner != null && owner.getEntityData().getBoolean(FORCE_BOW_POSE)) {
                ProcedureSync.EntityNBTTag.removeAndSync(owner, FORCE_BOW_POSE);
            }
            if (owner != null) {
                SoundEvent snd = SoundEvent.REGISTRY.getObject(
                        new ResourceLocation("narutomod:electricity"));
                if (snd != null) {
                    this.world.playSound(null, owner.posX, owner.posY, owner.posZ, snd,
                            SoundCategory.PLAYERS, 1.2f, 0.5f);
                }
            }
        }
    }

    /** Checks whether the owner is still in a Curse Mark stage that allows Chidori. */
    private boolean isCurseMarkActive(EntityLivingBase owner) {
        int ownerId = owner.getEntityId();
        // The first curse mark whose user id matches decides the result. If none matches, the
        // jutsu ends.
        for (Object obj : owner.world.loadedEntityList) {
            if (obj instanceof EntityCurseMark) {
                EntityCurseMark cm = (EntityCurseMark) obj;
                if (cm.getUserId() == ownerId) {
                    int stage = cm.getStage();
                    return stage == 1 || stage == 2;
                }
            }
        }
        return false;
    }

    @Override
    protected void readEntityFromNBT(NBTTagCompound compound) {
        // Only maxAge is persisted. OWNER_ID stays at -1 after loading, so the next server tick
        // finds no owner and the entity kills itself.
        this.maxAge = compound.getInteger("MaxDuration");
    }

    @Override
    protected void writeEntityToNBT(NBTTagCompound compound) {
        compound.setInteger("MaxDuration", this.maxAge);
    }

}
