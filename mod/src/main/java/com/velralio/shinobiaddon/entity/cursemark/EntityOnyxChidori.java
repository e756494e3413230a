/*
 * Keeps a Raiton jutsu entity attached to a living user and, on the server, drains the user's
 * chakra every 20 ticks. It removes itself when the user is missing or dead, no longer in curse
 * mark stage 1 or 2, past its age limit, or short of chakra. Once past GROW_TIME it picks a
 * target: a mob's attack target, or whatever a player looks at on a certain tick. It then turns
 * and pushes the user toward that target for up to 12 ticks. Within 5 blocks it deals scaled
 * damage, spawns two arcs, plays a sound and drops the target. The owner is shared through the
 * OWNER_ID data parameter and a saved UUID, both resolved by getUser, and the bow-pose tag stays
 * on the owner until removal.
 */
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
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;
import net.narutomod.PlayerTracker;
import net.narutomod.entity.EntityLightningArc;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureSync;
import net.narutomod.procedure.ProcedureUtils;

import java.util.UUID;

/**
 * Curse Mark (stage 1 / 2) Chidori.
 * The user lunges at its attack target or the entity it is looking at; on contact
 * two lightning arcs strike the target for Raiton damage.
 * Chakra drain: 40 per second.
 */
public class EntityOnyxChidori extends Entity
        implements ProcedureSync.CPacketVec3d.IHandler, ItemJutsu.IJutsu {

    /**
     * Holds the user's entity id, -1 until the owner constructor or getUser sets it, so both sides
     * can resolve the user from it.
     */
    private static final DataParameter<Integer> OWNER_ID = EntityDataManager.func_187226_a(
            EntityOnyxChidori.class, DataSerializers.field_187192_b);

    /** EntityNBTTag key that forces the biped bow pose on the user. */
    private static final String FORCE_BOW_POSE = "ForceBipedBowPose";

    /**
     * Consumed once every 20 ticks of the tick counter, which gives the 40 per second named in the
     * class comment.
     */
    private static final double CHAKRA_BURN = 40;
    public static final int GROW_TIME = 40;
    private static final float BASE_DAMAGE = 30;
    /**
     * Squared distance, compared against func_70068_e, so contact means the target is within 5
     * blocks of the user.
     */
    private static final double CONTACT_DIST_SQ = 5 * 5;
    private static final int ARC_COLOR = 0xFF0A0014;
    private static final int ARC_COLOR_ACCENT = 0xFF1A0030;

    /**
     * Cached user; ownerUUID is filled only from saved NBT and serves as a fallback when the id
     * lookup fails.
     */
    private EntityLivingBase summoner;
    private UUID ownerUUID;
    private int maxAge;
    private Entity target;
    private int ticksSinceLastSwing;
    /**
     * Snapshot of ticksSinceLastSwing taken when a target is picked; damageMultiplier reads it as
     * the windup.
     */
    private int savedTicksSinceLastSwing;
    /**
     * Reset to 0 on each pick; lunges happen at 0 and 6 and the attack window closes at 12.
     */
    private int attackTimer;
    public Vec3d handPos;

    public EntityOnyxChidori(World world) {
        super(world);
        this.func_70105_a(0.1F, 0.1F);
        this.field_70145_X = true;
    }

    /**
     * age is the maxAge limit the tick counter is checked against; the entity starts one block
     * above the owner's feet.
     */
    public EntityOnyxChidori(EntityLivingBase owner, int age) {
        this(owner.field_70170_p);
        this.summoner = owner;
        this.maxAge = age;
        this.field_70180_af.func_187227_b(OWNER_ID, this.summoner.func_145782_y());
        this.func_70107_b(owner.field_70165_t, owner.field_70163_u + 1, owner.field_70161_v);
    }

    @Override
    protected void func_70088_a() {
        this.field_70180_af.func_187214_a(OWNER_ID, -1);
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.RAITON;
    }

    @Override
    public void handleClientPacket(Vec3d vec) {
        this.handPos = vec;
    }

    /**
     * Fraction of GROW_TIME elapsed, capped at 1: tick 20 gives 0.5, tick 40 or later gives 1.0.
     */
    public float getGrowth() {
        return Math.min((float) this.field_70173_aa / GROW_TIME, 1.0f);
    }

    /**
     * Tries the cached user first, then the synced id, then the saved UUID on a server world, and
     * writes the found id back so clients learn it too.
     */
    public EntityLivingBase getUser() {
        if (this.summoner == null) {
            Entity e = this.field_70170_p.func_73045_a(this.field_70180_af.func_187225_a(OWNER_ID));
            this.summoner = e instanceof EntityLivingBase ? (EntityLivingBase) e : null;
            if (this.summoner == null && this.ownerUUID != null && this.field_70170_p instanceof WorldServer) {
                Entity u = ((WorldServer) this.field_70170_p).func_175733_a(this.ownerUUID);
                if (u instanceof EntityLivingBase) {
                    this.summoner = (EntityLivingBase) u;
                    this.field_70180_af.func_187227_b(OWNER_ID, this.summoner.func_145782_y());
                }
            }
        }
        return this.summoner;
    }

    private void setPositionToSummoner() {
        EntityLivingBase owner = this.getUser();
        if (owner == null) return;
        // Subtracting half the height centres the entity on the reported hand point; without a
        // packet it sits 1.4 above the owner's feet.
        if (this.handPos != null) {
            this.func_70107_b(
                    this.handPos.field_72450_a,
                    this.handPos.field_72448_b - this.field_70131_O * 0.5,
                    this.handPos.field_72449_c);
        } else {
            this.func_70107_b(owner.field_70165_t, owner.field_70163_u + 1.4, owner.field_70161_v);
        }
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        EntityLivingBase owner = this.getUser();

        if (owner != null) {
            if (!this.field_70170_p.field_72995_K) {
                // The tag is set only when absent, so it is not re-synced every tick.
                if (!owner.getEntityData().func_74767_n(FORCE_BOW_POSE)) {
                    ProcedureSync.EntityNBTTag.setAndSync(owner, FORCE_BOW_POSE, true);
                }
            }
            this.setPositionToSummoner();
        }

        // Everything below runs only on the server.
        if (this.field_70170_p.field_72995_K) return;

        if (owner == null || !owner.func_70089_S()) {
            this.func_70106_y();
            return;
        }

        if (!isCurseMarkActive(owner)) {
            this.func_70106_y();
            return;
        }

        if (this.field_70173_aa > this.maxAge) {
            this.func_70106_y();
            return;
        }

        // Tick 0 also passes this test, so chakra is drawn as soon as the entity starts updating.
        if (this.field_70173_aa % 20 == 0) {
            if (!Chakra.pathway(owner).consume(CHAKRA_BURN)) {
                this.func_70106_y();
                return;
            }
        }

        if (this.field_70173_aa > GROW_TIME) {
            boolean isWatching = owner instanceof EntityLiving
                    && ((EntityLiving) owner).func_70638_az() != null;
            // A player counts as picking a target only on the tick its field_110158_av equals 1.
            boolean hasTarget = owner instanceof EntityPlayer && owner.field_110158_av == 1;
            // Each new pick overwrites the target (possibly with null from a missed ray) and
            // restarts both counters.
            if (isWatching || hasTarget) {
                if (isWatching) {
                    this.target = ((EntityLiving) owner).func_70638_az();
                } else {
                    RayTraceResult rtr = ProcedureUtils.objectEntityLookingAt(owner, 20, 1, this);
                    this.target = rtr != null ? rtr.field_72308_g : null;
                }
                this.savedTicksSinceLastSwing = this.ticksSinceLastSwing;
                this.ticksSinceLastSwing = 0;
                this.attackTimer = 0;
            }
            // After 12 ticks without contact the target is kept but no longer chased, until the
            // next pick.
            if (this.target instanceof EntityLivingBase && this.attackTimer < 12) {
                owner.field_70177_z = ProcedureUtils.getYawFromVec(
                        this.target.func_174791_d().func_178788_d(owner.func_174791_d()));

                if (this.attackTimer % 6 == 0) {
                    this.launchAtTarget((EntityLivingBase) this.target);
                }

                if (this.target.func_70068_e(owner) < CONTACT_DIST_SQ) {
                    // For a player at ninja level 120 with a full windup: 30 × 3 × 1 = 90 damage.
                    float dmg = BASE_DAMAGE * this.damageMultiplier();
                    EntityLightningArc.onStruck(this.target, ItemJutsu.causeJutsuDamage(this, owner), dmg);

                    Vec3d handPos = this.handPos != null
                            ? this.handPos
                            : new Vec3d(owner.field_70165_t, owner.field_70163_u + owner.field_70131_O * 0.5, owner.field_70161_v);
                    Vec3d targetPos = new Vec3d(
                            this.target.field_70165_t,
                            this.target.field_70163_u + this.target.field_70131_O * 0.5,
                            this.target.field_70161_v);
                    // Any exception while creating or spawning the arcs is dropped, so the damage
                    // already dealt stands and the sound still plays.
                    try {
                        EntityLightningArc.Base chidoriArc =
                                new EntityLightningArc.Base(this.field_70170_p, handPos, targetPos, ARC_COLOR, 6, 0.14f);
                        this.field_70170_p.func_72838_d(chidoriArc);
                        this.field_70170_p.func_72838_d(new EntityLightningArc.Base(
                                this.field_70170_p, handPos, targetPos, ARC_COLOR_ACCENT, 4, 0.07f));
                    } catch (Exception ignored) {}

                    SoundEvent snd = SoundEvent.field_187505_a.func_82594_a(
                            new ResourceLocation("narutomod:electricity"));
                    if (snd != null) {
                        this.field_70170_p.func_184148_a(null, owner.field_70165_t, owner.field_70163_u, owner.field_70161_v, snd,
                                SoundCategory.PLAYERS, 1.5f, 0.5f);
                    }
                    // Clearing the target ends this attack, so one pick deals damage at most once.
                    this.target = null;
                }
            }
        }

        // Both counters advance on every server tick that survives the checks, including before
        // growth.
        this.ticksSinceLastSwing++;
        this.attackTimer++;
    }

    /**
     * Sets the user's velocity to 0.4 of the offset to the target plus 0.02 upward per horizontal
     * block. A target 10 blocks east on the same level gives vx 4, vy 0.2, vz 0.
     */
    private void launchAtTarget(EntityLivingBase t) {
        EntityLivingBase owner = this.getUser();
        if (owner == null) return;

        double dx = t.field_70165_t - owner.field_70165_t;
        double dy = t.field_70163_u - owner.field_70163_u;
        double dz = t.field_70161_v - owner.field_70161_v;
        double hdist = MathHelper.func_76133_a(dx * dx + dz * dz);

        double speed = 0.40;
        double vx = dx * speed;
        double vy = dy * speed + hdist * 0.02;
        double vz = dz * speed;

        ProcedureUtils.setVelocity(owner, vx, vy, vz);
    }

    /**
     * The result is levelMult times windupMult; a non-player user gets 1 × 1. For a player the
     * level is divided by 40 and clamped to 1..6. The windup is savedTicksSinceLastSwing divided
     * by one swing's length in ticks, clamped to 0..1. At attack speed 4 one swing is 5 ticks, so
     * 10 saved ticks give a full 1.0, while 0 saved ticks give a multiplier, and damage, of 0.
     */
    private float damageMultiplier() {
        EntityLivingBase owner = this.getUser();
        if (owner == null) return 1.0f;
        float levelMult = 1.0f;
        if (owner instanceof EntityPlayer) {
            levelMult = MathHelper.func_76131_a(
                    (float) PlayerTracker.getNinjaLevel((EntityPlayer) owner) / 40.0f, 1.0f, 6.0f);
        }
        float windupMult = 0.0f;
        if (owner instanceof EntityPlayer) {
            float ticksToSwing = (float) (1.0 / ProcedureUtils.getAttackSpeed(owner) * 20.0);
            windupMult = MathHelper.func_76131_a(
                    this.savedTicksSinceLastSwing / ticksToSwing, 0.0f, 1.0f);
        } else if (owner != null) {
            windupMult = 1.0f;
        }
        return levelMult * windupMult;
    }

    @Override
    public void func_70106_y() {
        super.func_70106_y();
        if (!this.field_70170_p.field_72995_K) {
            EntityLivingBase owner = this.getUser();
            if (owner != null && owner.getEntityData().func_74767_n(FORCE_BOW_POSE)) {
                ProcedureSync.EntityNBTTag.removeAndSync(owner, FORCE_BOW_POSE);
            }
            if (owner != null) {
                SoundEvent snd = SoundEvent.field_187505_a.func_82594_a(
                        new ResourceLocation("narutomod:electricity"));
                if (snd != null) {
                    this.field_70170_p.func_184148_a(null, owner.field_70165_t, owner.field_70163_u, owner.field_70161_v, snd,
                            SoundCategory.PLAYERS, 1.2f, 0.5f);
                }
            }
        }
    }

    /** Checks whether the owner is still in a Curse Mark stage that allows Chidori. */
    private boolean isCurseMarkActive(EntityLivingBase owner) {
        // Scans the world's loaded entities; the first curse mark whose user id matches decides
        // the answer, and no matching mark means false.
        int ownerId = owner.func_145782_y();
        for (Object obj : owner.field_70170_p.field_72996_f) {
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
    protected void func_70037_a(NBTTagCompound compound) {
        // maxAge and the owner's UUID are persisted. The owner is looked up again by UUID after
        // loading.
        this.maxAge = compound.func_74762_e("MaxDuration");
        // The UUID is optional; without it, getUser can rely only on the synced id.
        if (compound.func_186855_b("OwnerUUID")) {
            this.ownerUUID = compound.func_186857_a("OwnerUUID");
        }
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74768_a("MaxDuration", this.maxAge);
        EntityLivingBase owner = this.getUser();
        // The resolved owner's UUID is preferred, and a stored UUID is written back when none
        // resolves, so it survives repeated saves.
        if (owner != null) {
            compound.func_186854_a("OwnerUUID", owner.func_110124_au());
        } else if (this.ownerUUID != null) {
            compound.func_186854_a("OwnerUUID", this.ownerUUID);
        }
    }

}
