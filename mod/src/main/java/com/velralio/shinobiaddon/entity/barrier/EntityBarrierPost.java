/*
 * Runs one post of a four-post barrier formation, keyed by a leader UUID in
 * FourVioletFlamesFormationJutsu.ACTIVE_BARRIERS. On the server each tick counts down a lifetime,
 * holds either a clone entity or the owning player on the post, and, at fixed tick multiples,
 * damages and pushes non-members touching a wall, draws the wall segment to the next post, and
 * drains the owner's chakra. On the client the post only emits particles around itself. Expiry, a
 * missing clone, an empty chakra pool, lost health or a struck clone all end in collapseBarrier,
 * which tears down the whole formation through the leader's entry.
 */
package com.velralio.shinobiaddon.entity.barrier;

import com.velralio.shinobiaddon.jutsu.barrier.FourVioletFlamesFormationJutsu;

import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.narutomod.Chakra;

public class EntityBarrierPost extends Entity {

    /**
     * Starting health, reduced by func_70097_a in whole points until it reaches zero.
     */
    private static final int MAX_HEALTH = 2_500;
    /**
     * Chakra taken from the owner on each drain. A failed consume collapses the formation.
     */
    private static final double CHAKRA_DRAIN = 65.0;
    /**
     * Tick modulus for drainMembersChakra, tested against field_70173_aa.
     */
    private static final int DRAIN_INTERVAL = 20;

    /**
     * UUID of the player standing on this post, or for clone posts the owner entity's UUID. Every
     * post's value is excluded from wall damage and is messaged on collapse.
     */
    private UUID ownerUUID;
    /**
     * Key into ACTIVE_BARRIERS. While it is null, the wall check, the wall particles and the
     * formation-wide collapse are all skipped.
     */
    private UUID leaderUUID;
    private int ticksRemaining;
    private int health;
    /**
     * -1 means no clone. Any other value makes this a clone post, which pins that entity and does
     * not drain chakra.
     */
    private int cloneEntityId  = -1;
    /** Set when cloneEntityId was read from a saved tag, where it no longer names the clone. */
    private boolean cloneIdStale = false;

    /**
     * Tag names shared by func_70014_b and func_70037_a, so the two must stay in step.
     */
    private static final String NBT_OWNER       = "BarrierOwner";
    private static final String NBT_LEADER      = "BarrierLeader";
    private static final String NBT_TICKS       = "BarrierTicks";
    private static final String NBT_HEALTH      = "BarrierHealth";
    private static final String NBT_CLONE       = "BarrierCloneId";

    /**
     * Base state used by every constructor: 600 ticks of life and full health. The other
     * constructors overwrite what they know.
     */
    public EntityBarrierPost(World world) {
        super(world);
        this.field_70145_X = true;
        this.field_70178_ae = true;
        this.ticksRemaining = 600;
        this.health = MAX_HEALTH;
        this.func_70105_a(0.5F, 2.5F);
    }

    /**
     * Player-post constructor. The owner is the player passed in, and there is no clone, so the
     * tick holds the player and drains their chakra.
     */
    public EntityBarrierPost(World world, EntityPlayer owner, UUID leaderUUID, int durationTicks) {
        this(world);
        this.ownerUUID      = owner.func_110124_au();
        this.leaderUUID     = leaderUUID;
        this.ticksRemaining = durationTicks;
    }

    /**
     * Clone-post constructor. The leader argument is not stored; only the UUIDs and the clone id
     * are kept.
     */
    public EntityBarrierPost(World world, EntityPlayer leader, UUID leaderUUID,
                             int durationTicks, UUID ownerEntityUUID, int cloneEntityId) {
        this(world);
        this.ownerUUID      = ownerEntityUUID;
        this.leaderUUID     = leaderUUID;
        this.ticksRemaining = durationTicks;
        this.cloneEntityId  = cloneEntityId;
        // Only the clone constructor registers on the bus, and only on the server. collapseBarrier,
        // or onCloneAttacked once this post has left the world, is the matching unregister.
        if (!world.field_72995_K && cloneEntityId != -1) {
            MinecraftForge.EVENT_BUS.register(this);
        }
    }

    @Override
    protected void func_70088_a() {}

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        // field_72995_K marks the client side (the constructor registers only when it is false),
        // so the client never runs the countdown, the wall logic or the drain.
        if (field_70170_p.field_72995_K) {
            spawnPostParticles();
            return;
        }

        // Pre-decrement: a post with ticksRemaining of 1 collapses on its next server tick.
        if (--ticksRemaining <= 0) {
            collapseBarrier("The violet flames formation has expired.");
            return;
        }

        if (cloneEntityId != -1) {
            // After loading, cloneIdStale forces the clone to count as missing, so a reloaded
            // clone post collapses the formation on its first tick that gets this far.
            Entity clone = cloneIdStale ? null : field_70170_p.func_73045_a(cloneEntityId);
            if (clone == null || clone.field_70128_L) {
                collapseBarrier(TextFormatting.RED + "A shadow clone was destroyed — the formation collapsed!");
                return;
            }

            // Pin the clone in place on this post
            clone.field_70159_w = 0;
            clone.field_70181_x = 0;
            clone.field_70179_y = 0;
            // Clearing an existing navigator path and calling func_94061_f(true) stop the creature
            // from walking off before the teleport below.
            if (clone instanceof EntityCreature) {
                EntityCreature creature = (EntityCreature) clone;
                if (creature.func_70661_as().func_75505_d() != null) {
                    creature.func_70661_as().func_75499_g();
                }
                creature.func_94061_f(true);
            }
            // Zeroing motion, then teleporting to the post's coordinates and setting
            // field_70133_I, is repeated every server tick, which keeps the clone fixed to the
            // post.
            clone.func_70634_a(field_70165_t, field_70163_u, field_70161_v);
            clone.field_70133_I = true;
        } else if (ownerUUID != null) {
            // The player branch zeroes only horizontal motion, and only an EntityPlayerMP is
            // teleported onto the post.
            EntityPlayer owner = field_70170_p.func_152378_a(ownerUUID);
            if (owner != null) {
                // Renewed every tick with a 4-tick duration and amplifier 10, so the effect runs
                // out soon after the post stops ticking. collapseBarrier also removes it.
                owner.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 4, 10, false, false));
                owner.field_70159_w = 0;
                owner.field_70179_y = 0;
                if (owner instanceof EntityPlayerMP) {
                    ((EntityPlayerMP) owner).func_70634_a(field_70165_t, field_70163_u, field_70161_v);
                }
            }
        }

        // The three periodic jobs share field_70173_aa: the wall check on multiples of 2,
        // particles on multiples of 4 and the drain on multiples of 20, so a tick of 20 runs all
        // three.
        if (this.field_70173_aa % 2 == 0) {
            checkAndDamageWallCrossers();
        }

        if (this.field_70173_aa % 4 == 0) {
            streamWallParticles();
        }

        if (this.field_70173_aa % DRAIN_INTERVAL == 0) {
            drainMembersChakra();
        }
    }

    /**
     * Only player posts drain, and each drains its own owner, so with four player posts each
     * member pays 65 per interval.
     */
    private void drainMembersChakra() {
        if (ownerUUID == null) {
            return;
        }

        if (cloneEntityId != -1) {
            return;
        }

        EntityPlayer member = field_70170_p.func_152378_a(ownerUUID);
        if (member == null) {
            return;
        }

        boolean hadChakra = Chakra.pathway(member).consume(CHAKRA_DRAIN);
        if (!hadChakra) {
            collapseBarrier(TextFormatting.RED
                    + member.func_70005_c_() + " ran out of chakra — the barrier collapsed!");
        }
    }

    /**
     * Damages and pushes every non-member living entity within 1.2 blocks horizontally of any of
     * the four wall segments. The check gives up when the formation does not list exactly four ids
     * or when any id fails to resolve to a post.
     */
    private void checkAndDamageWallCrossers() {
        if (leaderUUID == null) {
            return;
        }

        java.util.List<Integer> ids =
                FourVioletFlamesFormationJutsu.ACTIVE_BARRIERS.get(leaderUUID);
        // The index check below keeps the work to one post per formation per run.
        if (ids == null || ids.size() != 4) {
            return;
        }

        // Only the first post of the formation runs the wall check
        if (ids.indexOf(this.func_145782_y()) != 0) {
            return;
        }

        // All four posts must be loaded; a single missing or non-post entity skips the whole
        // check.
        EntityBarrierPost[] posts = new EntityBarrierPost[4];
        for (int i = 0; i < 4; i++) {
            Entity e = field_70170_p.func_73045_a(ids.get(i));
            if (!(e instanceof EntityBarrierPost)) {
                return;
            }
            posts[i] = (EntityBarrierPost) e;
        }

        // Owners of all four posts are exempt, so a member standing near another member's wall is
        // not hurt.
        java.util.List<java.util.UUID> memberUUIDs = new java.util.ArrayList<>();
        for (EntityBarrierPost post : posts) {
            if (post.ownerUUID != null) {
                memberUUIDs.add(post.ownerUUID);
            }
        }

        net.minecraft.util.math.AxisAlignedBB broadPhase = buildBroadPhaseAABB(posts);
        java.util.List<EntityLivingBase> candidates =
                field_70170_p.func_72872_a(EntityLivingBase.class, broadPhase);

        // Segments run from post i to post (i+1)%4, closing the loop. An entity within range of
        // two segments, for example near a corner, is damaged and pushed once for each.
        for (int i = 0; i < 4; i++) {
            EntityBarrierPost a = posts[i];
            EntityBarrierPost b = posts[(i + 1) % 4];

            for (EntityLivingBase victim : candidates) {
                if (memberUUIDs.contains(victim.func_110124_au())) {
                    continue;
                }

                if (!isNearWallSegment(victim, a, b, 1.2)) {
                    continue;
                }
                
                // Each hit deals 2.0 through DamageSource.field_76370_b, then calls
                // func_70015_d(2) on the same entity.
                victim.func_70097_a(DamageSource.field_76370_b, 2.0f);
                victim.func_70015_d(2); 


                pushEntityAwayFromWall(victim, a, b);
            }
        }
    }

    /**
     * The wall is a vertical slab 4 blocks tall, starting at the lower of the two posts' Y. The
     * entity must overlap that height band and lie within the threshold horizontally.
     */
    private boolean isNearWallSegment(EntityLivingBase entity,
                                      EntityBarrierPost a, EntityBarrierPost b,
                                      double threshold) {
        final double WALL_HEIGHT = 4.0;
        double minY = Math.min(a.field_70163_u, b.field_70163_u);
        double maxY = minY + WALL_HEIGHT;

        // Uses field_70131_O as the entity's vertical extent: feet at 62 with an extent of 1.8
        // reach 63.8, below a wall starting at 64, so the entity is rejected.
        if (entity.field_70163_u + entity.field_70131_O < minY || entity.field_70163_u > maxY) {
            return false;
        }

        double dist = distanceToSegmentXZ(
                entity.field_70165_t, entity.field_70161_v,
                a.field_70165_t, a.field_70161_v,
                b.field_70165_t, b.field_70161_v);
        return dist <= threshold;
    }

    /**
     * Projects the point onto the segment and clamps. For a=(0,0), b=(4,0), p=(2,1): t=8/16=0.5,
     * nearest (2,0), distance 1. For p=(6,1): t=1.5 clamps to 1, nearest (4,0), distance √5≈2.24.
     */
    private double distanceToSegmentXZ(double px, double pz,
                                       double ax, double az,
                                       double bx, double bz) {
        double dx = bx - ax, dz = bz - az;
        double lenSq = dx * dx + dz * dz;
        // Two posts in the same XZ column would divide by zero, so this falls back to
        // point-to-point distance.
        if (lenSq == 0) {
            return Math.sqrt((px - ax) * (px - ax) + (pz - az) * (pz - az));
        }
        double t = ((px - ax) * dx + (pz - az) * dz) / lenSq;
        t = Math.max(0, Math.min(1, t));
        double nearX = ax + t * dx;
        double nearZ = az + t * dz;
        return Math.sqrt((px - nearX) * (px - nearX) + (pz - nearZ) * (pz - nearZ));
    }

    /**
     * Adds 0.5 of horizontal motion along the wall's unit normal, on the side the entity is
     * already on.
     */
    private void pushEntityAwayFromWall(EntityLivingBase entity,
                                        EntityBarrierPost a, EntityBarrierPost b) {
        double wallDx = b.field_70165_t - a.field_70165_t;
        double wallDz = b.field_70161_v - a.field_70161_v;
        double midX   = (a.field_70165_t + b.field_70165_t) / 2.0;
        double midZ   = (a.field_70161_v + b.field_70161_v) / 2.0;

        // Rotating the wall direction by 90° gives the normal. A zero-length wall has no
        // direction, so it returns without pushing.
        double nx = -wallDz;
        double nz =  wallDx;
        double len = Math.sqrt(nx * nx + nz * nz);
        if (len == 0) return;
        nx /= len; nz /= len;

        // Flip the normal so it points towards the entity's side of the wall
        double toEntityX = entity.field_70165_t - midX;
        double toEntityZ = entity.field_70161_v - midZ;
        // For the wall (0,0)→(4,0) the normal is (0,1). An entity at (2,−1) has a dot product of
        // −1, so the normal flips to (0,−1) and motion Z gains −0.5.
        if (nx * toEntityX + nz * toEntityZ < 0) {
            nx = -nx; nz = -nz;
        }

        double pushStrength = 0.5;
        entity.field_70159_w += nx * pushStrength;
        entity.field_70179_y += nz * pushStrength;
        entity.field_70133_I = true;
    }

    /**
     * A box around all four posts narrows the entity query before the per-segment tests. Posts
     * spanning X and Z 0..4 at Y 64 give (−1.5,64,−1.5) to (5.5,69,5.5), which covers the 4-block
     * wall height.
     */
    private net.minecraft.util.math.AxisAlignedBB buildBroadPhaseAABB(
            EntityBarrierPost[] posts) {
        double minX = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

        for (EntityBarrierPost p : posts) {
            minX = Math.min(minX, p.field_70165_t); maxX = Math.max(maxX, p.field_70165_t);
            minZ = Math.min(minZ, p.field_70161_v); maxZ = Math.max(maxZ, p.field_70161_v);
            minY = Math.min(minY, p.field_70163_u); maxY = Math.max(maxY, p.field_70163_u);
        }

        double margin = 1.5;
        return new net.minecraft.util.math.AxisAlignedBB(
                minX - margin, minY,        minZ - margin,
                maxX + margin, maxY + 5.0,  maxZ + margin);
    }


    /**
     * Each post draws only the segment to the next id in the list, so together the four posts draw
     * the whole loop.
     */
    private void streamWallParticles() {
        if (leaderUUID == null) {
            return;
        }

        java.util.List<Integer> ids =
                FourVioletFlamesFormationJutsu.ACTIVE_BARRIERS.get(leaderUUID);
        if (ids == null || ids.size() != 4) {
            return;
        }

        // A post not listed under its leader draws nothing.
        int myIdx = ids.indexOf(this.func_145782_y());
        if (myIdx < 0) {
            return;
        }

        Entity neighbour = field_70170_p.func_73045_a(ids.get((myIdx + 1) % 4));
        if (neighbour == null) {
            return;
        }

        int steps = 10;
        // The cast relies on the client return in the tick, since this is reached only on the
        // server.
        WorldServer ws = (WorldServer) field_70170_p;
        // Eleven sample points from this post to the neighbour, each with four SPELL_WITCH
        // particles at heights 0–3 with up to 0.4 of jitter, plus one FLAME at the base: 55
        // particles per call.
        for (int s = 0; s <= steps; s++) {
            double t  = (double) s / steps;
            double px = field_70165_t + t * (neighbour.field_70165_t - field_70165_t);
            double pz = field_70161_v + t * (neighbour.field_70161_v - field_70161_v);

            for (double dy = 0; dy <= 3.0; dy += 1.0) {
                double py = field_70163_u + dy + field_70170_p.field_73012_v.nextDouble() * 0.4;
                ws.func_175739_a(EnumParticleTypes.SPELL_WITCH,
                        px, py, pz, 0, 0, 0.03, 0, 1.0);
            }

            ws.func_175739_a(EnumParticleTypes.FLAME,
                    px, field_70163_u + 0.1, pz, 0, 0, 0.02, 0, 1.0);
        }
    }

    /**
     * Client-only. Five random points within ±0.2 horizontally and 0–3.5 up, with a flame at half
     * each point's height.
     */
    private void spawnPostParticles() {
        for (int i = 0; i < 5; i++) {
            double ox = (field_70170_p.field_73012_v.nextDouble() - 0.5) * 0.4;
            double oz = (field_70170_p.field_73012_v.nextDouble() - 0.5) * 0.4;
            double oy = field_70170_p.field_73012_v.nextDouble() * 3.5;
            field_70170_p.func_175688_a(EnumParticleTypes.SPELL_WITCH, 
                field_70165_t + ox, field_70163_u + oy, field_70161_v + oz, 0, 0.05, 0);
            field_70170_p.func_175688_a(EnumParticleTypes.FLAME, 
                field_70165_t + ox, field_70163_u + oy * 0.5, field_70161_v + oz, 0, 0.02, 0);
        }
    }

    /**
     * Only the server takes damage. Amounts round up, so 2.3 costs 3 health, and reaching zero
     * collapses the formation.
     */
    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        if (field_70170_p.field_72995_K) {
            return false;
        }
        this.health -= (int) Math.ceil(amount);
        if (this.health <= 0) {
            collapseBarrier(TextFormatting.RED
                    + "A barrier post was destroyed — the formation collapsed!");
        }
        return true;
    }

    /**
     * Registered only for server clone posts, at HIGHEST priority. An attack on the clone is
     * cancelled and ends the formation.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onCloneAttacked(LivingAttackEvent event) {
        if (field_70170_p == null || field_70170_p.field_72995_K) {
            return;
        }
        if (cloneEntityId == -1) {
            return;
        }
        // A post flagged field_70128_L, or no longer returned for its own id, is out of the world.
        // It unregisters itself here, because nothing else would.
        if (this.field_70128_L || field_70170_p.func_73045_a(this.func_145782_y()) != this) {
            MinecraftForge.EVENT_BUS.unregister(this);
            return;
        }
        if (event.getEntity().func_145782_y() != cloneEntityId) {
            return;
        }
        // Cancelling before collapsing means the clone never takes the hit.
        event.setCanceled(true);
        collapseBarrier(TextFormatting.RED + "The barrier post was struck — the formation collapsed!");
    }

    /**
     * Messages the owner of every post in the formation and removes field_76421_d from them, hands
     * the leader to dismissBarrier, drops the bus registration of a clone post and calls
     * func_70106_y on this post.
     */
    private void collapseBarrier(String ownerMessage) {
        if (leaderUUID != null) {
            java.util.List<Integer> ids =
                    FourVioletFlamesFormationJutsu.ACTIVE_BARRIERS.get(leaderUUID);
            if (ids != null) {
                // Owners are found through the posts listed in ACTIVE_BARRIERS, so this runs
                // before dismissBarrier is given the leader.
                for (int id : ids) {
                    Entity e = field_70170_p.func_73045_a(id);
                    if (e instanceof EntityBarrierPost) {
                        EntityPlayer owner = field_70170_p.func_152378_a(
                                ((EntityBarrierPost) e).ownerUUID);
                        if (owner != null) {
                            owner.func_145747_a(
                                    new TextComponentString(ownerMessage));
                            owner.func_184589_d(MobEffects.field_76421_d);
                        }
                    }
                }
            }
            FourVioletFlamesFormationJutsu.dismissBarrier(field_70170_p, leaderUUID);
        }
        // Guarded the same way as registration, so player posts never unregister. A failed
        // unregister is swallowed so that removal still happens.
        if (cloneEntityId != -1) {
            try {
                MinecraftForge.EVENT_BUS.unregister(this);
            } catch (Exception ignored) {}
        }
        this.func_70106_y();
    }

    /**
     * UUIDs are written only when present and stored as strings. The clone id is always written,
     * including -1.
     */
    @Override
    public void func_70014_b(NBTTagCompound compound) {
        if (ownerUUID != null) {
            compound.func_74778_a(NBT_OWNER, ownerUUID.toString());
        }
        if (leaderUUID != null) {
            compound.func_74778_a(NBT_LEADER, leaderUUID.toString());
        }
        compound.func_74768_a(NBT_TICKS, ticksRemaining);
        compound.func_74768_a(NBT_HEALTH, this.health);
        compound.func_74768_a(NBT_CLONE, cloneEntityId);
    }

    /**
     * A saved clone id refers to an entity from the earlier session, so it is marked stale and the
     * tick treats the clone as gone.
     */
    @Override
    public void func_70037_a(NBTTagCompound compound) {
        if (compound.func_74764_b(NBT_OWNER))  {
            ownerUUID  = UUID.fromString(compound.func_74779_i(NBT_OWNER));
        }
        if (compound.func_74764_b(NBT_LEADER)) {
            leaderUUID = UUID.fromString(compound.func_74779_i(NBT_LEADER));
        }
        ticksRemaining = compound.func_74762_e(NBT_TICKS);
        this.health    = compound.func_74762_e(NBT_HEALTH);
        cloneEntityId  = compound.func_74764_b(NBT_CLONE) ? compound.func_74762_e(NBT_CLONE) : -1;
        cloneIdStale   = cloneEntityId != -1;
    }

    /**
     * All three answer false for every input.
     */
    @Override public boolean func_70067_L()                       { return false; }
    @Override public boolean func_70104_M()                       { return false; }
    @Override public boolean func_180431_b(DamageSource src)      { return false; }
}
