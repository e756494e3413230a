package com.velralio.shinobiaddon.entity.barrier;

import com.velralio.shinobiaddon.jutsu.barrier.FourRedYangFormationJutsu;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.IProjectile;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.narutomod.Chakra;

/**
 * Entity placed at each of the four corners of a Red Yang Formation barrier.
 *
 * Responsibilities:
 *  - Stays alive for the barrier duration, draining the casting member's chakra
 *    every second.
 *  - May own a stationary shadow clone as a physical post. If the clone is gone
 *    or struck, OR the owner's chakra runs out, the entire barrier collapses and
 *    a message is sent to all formation members.
 *  - All 4 posts in a formation share the same {@link #leaderUUID}.
 */
public class EntityRedYangPost extends Entity {

    /**
     * Health is counted in whole points, and each hit removes ceil(amount).
     */
    private static final int    MAX_HEALTH        = 5000;

    /** Chakra drained per second from the barrier owner. */
    private static final double CHAKRA_DRAIN = 240.0;

    /** How often (in ticks) to tick chakra drain. 20 ticks = 1 second. */
    private static final int DRAIN_INTERVAL = 20;

    private UUID     ownerUUID;
    private UUID     leaderUUID;
    private int      ticksRemaining;
    private int      health;

    /** Entity ID of the shadow-clone acting as a physical post (or -1). */
    private int cloneEntityId = -1;

    // ── NBT keys ──────────────────────────────────────────────────────────────
    private static final String NBT_OWNER  = "RedYangOwner";
    private static final String NBT_LEADER = "RedYangLeader";
    private static final String NBT_TICKS  = "RedYangTicks";
    private static final String NBT_HEALTH = "RedYangHealth";
    private static final String NBT_CLONE  = "RedYangCloneId";

    // ── Constructors ──────────────────────────────────────────────────────────

    public EntityRedYangPost(World world) {
        super(world);
        this.field_70145_X    = true;
        this.field_70178_ae = true;
        // This is only a fallback. Both owner constructors overwrite it with durationTicks.
        this.ticksRemaining = 20 * 60;  // default 60 s
        this.health    = MAX_HEALTH;
        this.func_70105_a(0.5F, 2.5F);
        if (!world.field_72995_K) MinecraftForge.EVENT_BUS.register(this);
    }

    public EntityRedYangPost(World world, EntityPlayer owner, UUID leaderUUID, int durationTicks) {
        this(world);
        this.ownerUUID      = owner.func_110124_au();
        this.leaderUUID     = leaderUUID;
        this.ticksRemaining = durationTicks;
    }

    public EntityRedYangPost(World world, EntityPlayer leader, UUID leaderUUID, int durationTicks,
                              UUID ownerEntityUUID, int cloneEntityId) {
        this(world);
        this.ownerUUID      = ownerEntityUUID;
        this.leaderUUID     = leaderUUID;
        this.ticksRemaining = durationTicks;
        this.cloneEntityId  = cloneEntityId;
        // This constructor registers on the event bus again when a clone id is given, after
        // this(world) has already registered.
        if (!world.field_72995_K && cloneEntityId != -1)
            MinecraftForge.EVENT_BUS.register(this);
    }

    @Override protected void func_70088_a() {}

    // ── Tick ──────────────────────────────────────────────────────────────────

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        if (field_70170_p.field_72995_K) {
            spawnPostParticles();
            return;
        }

        // Pre-decrement means a post built with durationTicks of 1 collapses on its first tick,
        // and a stored count of 0 or less collapses on the next one. For 1200 ticks, collapse
        // happens on the 1200th tick.
        if (--ticksRemaining <= 0) {
            collapseBarrier(TextFormatting.RED + "The Red Yang barrier has expired.");
            return;
        }

        // ── Clone alive check ─────────────────────────────────────────────────
        if (cloneEntityId != -1) {
            Entity clone = field_70170_p.func_73045_a(cloneEntityId);
            if (clone == null || clone.field_70128_L) {
                collapseBarrier(TextFormatting.RED + "A shadow clone was destroyed — the Red Yang barrier collapsed!");
                return;
            }
            // Keep clone stationary
            clone.field_70159_w = 0;
            clone.field_70181_x = 0;
            clone.field_70179_y = 0;
            if (clone instanceof EntityCreature) {
                EntityCreature creature = (EntityCreature) clone;
                // Any current path is cleared before the AI is disabled, so the clone does not
                // keep following a path it already had.
                if (creature.func_70661_as().func_75505_d() != null) {
                    creature.func_70661_as().func_75499_g();
                }
                // Disable AI so the clone does not wander
                creature.func_94061_f(true);
            }
            // Pin the clone exactly at this post's position
            clone.func_70634_a(field_70165_t, field_70163_u, field_70161_v);
            clone.field_70133_I = true; // sync the zeroed motion to clients
        } else if (ownerUUID != null) {
            // A post without a clone holds its owner in place instead. Slowness lasting 4 ticks is
            // reapplied every tick, horizontal motion is zeroed, and a player on the server is
            // moved onto the post each tick.
            EntityPlayer owner = field_70170_p.func_152378_a(ownerUUID);
            if (owner != null) {
                // Freeze the player via a brief massive slowness pulse
                owner.func_70690_d(new PotionEffect(
                    MobEffects.field_76421_d, 4, 10, false, false));
                owner.field_70159_w = 0;
                owner.field_70179_y = 0;
                if (owner instanceof EntityPlayerMP) {
                    ((EntityPlayerMP) owner).func_70634_a(
                        field_70165_t, field_70163_u, field_70161_v);
                }
            }
        }

        // ── Enforce wall: push wall-crossing entities every 2 ticks ──────────
        if (field_70173_aa % 2 == 0) checkAndKnockbackWallCrossers();

        // ── Stream visual particles between adjacent posts every 4 ticks ──────
        if (field_70173_aa % 4 == 0) streamWallParticles();

        // ── Chakra drain every second ─────────────────────────────────────────
        if (field_70173_aa % DRAIN_INTERVAL == 0) {
            drainMembersChakra();
        }
    }

    // ── Wall collision ────────────────────────────────────────────────────────

    /**
     * Checks every non-member living entity inside the closed wall segments.
     * Only runs if this post is post-index 0 (the "lead post") to avoid
     * processing the same segments 4 times per tick.
     * The push direction is perpendicular to the wall, toward the side the
     * entity is on, so it is knocked back away from the wall.
     */
    private void checkAndKnockbackWallCrossers() {
        if (leaderUUID == null) return;
        List<Integer> ids = FourRedYangFormationJutsu.ACTIVE_RED_BARRIERS.get(leaderUUID);
        // The wall is only enforced when the group holds exactly four ids. Running it only on the
        // post at index 0 means each victim is pushed and damaged once per pass, not four times.
        if (ids == null || ids.size() != 4) return;

        // Only the lead post (index 0) runs the collision logic
        if (ids.indexOf(this.func_145782_y()) != 0) return;

        // Resolve all four post entities
        EntityRedYangPost[] posts = new EntityRedYangPost[4];
        for (int i = 0; i < 4; i++) {
            Entity e = field_70170_p.func_73045_a(ids.get(i));
            // If any of the four posts cannot be resolved, the whole pass is skipped for this tick
            // rather than enforcing a partial wall.
            if (!(e instanceof EntityRedYangPost)) return;
            posts[i] = (EntityRedYangPost) e;
        }

        // Build member UUID list for quick lookup
        List<UUID> memberUUIDs = new ArrayList<>();
        for (EntityRedYangPost post : posts)
            if (post.ownerUUID != null) memberUUIDs.add(post.ownerUUID);

        // Segment i runs from post i to post (i+1)%4, so gate 3 is the side from post 3 back to
        // post 0. A value of -1 means no gate, and all four sides are enforced.
        int openGate = FourRedYangFormationJutsu.OPEN_GATE.getOrDefault(leaderUUID, -1);

        // Check each of the 4 wall segments
        for (int i = 0; i < 4; i++) {
            if (i == openGate) continue; // open gate — no collision enforced
            // Segment exists between post[i] and post[(i+1)%4]
            AxisAlignedBB wall = buildWallAABB(posts[i], posts[(i + 1) % 4]);
            List<EntityLivingBase> victims = field_70170_p.func_72872_a(
                EntityLivingBase.class, wall);
            for (EntityLivingBase victim : victims) {
                // Exemption goes by owner UUID. A clone-backed post stores its clone's own UUID,
                // so the clones pinned at the posts pass through freely, as players holding posts do.
                if (memberUUIDs.contains(victim.func_110124_au())) continue;

                // Compute the horizontal normal of this wall segment that
                // points toward the entity's side, then push the entity that way.
                Vec3d normal = getWallOutwardNormal(posts[i], posts[(i + 1) % 4], victim);

                // Apply knockback + upward nudge
                victim.field_70159_w += normal.field_72450_a * 2.5D;
                victim.field_70181_x += 0.4D;
                victim.field_70179_y += normal.field_72449_c * 2.5D;
                victim.field_70133_I = true;
                // Each push also costs 1 damage. With the pass every 2 ticks, an entity that stays
                // inside a wall box takes up to 10 hits per second.
                victim.func_70097_a(DamageSource.field_76377_j, 1.0F);
            }
        }
    }

    /**
     * Returns the horizontal unit normal of the wall (segment between
     * {@code postA} and {@code postB}) that points toward {@code entity}'s
     * current position.
     */
    private Vec3d getWallOutwardNormal(EntityRedYangPost postA, EntityRedYangPost postB,
                                       EntityLivingBase entity) {
        // Wall direction vector
        double wallDx = postB.field_70165_t - postA.field_70165_t;
        double wallDz = postB.field_70161_v - postA.field_70161_v;

        // Two candidate normals (rotate wall direction 90°) in horizontal plane
        Vec3d n1 = new Vec3d(-wallDz, 0, wallDx).func_72432_b();
        Vec3d n2 = new Vec3d( wallDz, 0,-wallDx).func_72432_b();

        // Wall midpoint
        double midX = (postA.field_70165_t + postB.field_70165_t) / 2.0;
        double midZ = (postA.field_70161_v + postB.field_70161_v) / 2.0;

        // Entity offset from wall midpoint
        Vec3d toEntity = new Vec3d(entity.field_70165_t - midX, 0, entity.field_70161_v - midZ);

        // Pick the normal that agrees with the entity's offset
        return n1.func_72430_b(toEntity) > 0 ? n1 : n2;
    }

    // ── Projectile blocking ───────────────────────────────────────────────────

    /**
     * Cancels any projectile entering the Red Yang wall.
     * Projectiles that hit a wall segment are deflected (velocity reversed)
     * rather than passing through.
     */
    @SubscribeEvent
    public void onProjectileImpact(ProjectileImpactEvent event) {
        if (field_70170_p == null || field_70170_p.field_72995_K) return;
        if (leaderUUID == null) return;
        if (this.field_70128_L) return;
        // Only the lead post (index 0) runs wall-blocking logic
        List<Integer> ids = FourRedYangFormationJutsu.ACTIVE_RED_BARRIERS.get(leaderUUID);
        if (ids == null || ids.indexOf(this.func_145782_y()) != 0) return;

        Entity projectile = event.getEntity();
        if (!(projectile instanceof IProjectile)) return;

        EntityRedYangPost[] posts = new EntityRedYangPost[4];
        for (int i = 0; i < 4; i++) {
            Entity e = field_70170_p.func_73045_a(ids.get(i));
            if (!(e instanceof EntityRedYangPost)) return;
            posts[i] = (EntityRedYangPost) e;
        }

        int openGate = FourRedYangFormationJutsu.OPEN_GATE.getOrDefault(leaderUUID, -1);

        for (int i = 0; i < 4; i++) {
            if (i == openGate) continue;
            AxisAlignedBB wall = buildWallAABB(posts[i], posts[(i + 1) % 4]);
            // Only the projectile's current position is tested, using the same boxes and gate as
            // the walking check. Its motion is reversed and scaled to 80%, so a bounced projectile
            // leaves slower than it came.
            if (wall.func_72318_a(projectile.func_174791_d())) {
                // Cancel the projectile — reverse it so it bounces off the wall
                event.setCanceled(true);
                projectile.field_70159_w *= -0.8;
                projectile.field_70181_x *= -0.8;
                projectile.field_70179_y *= -0.8;
                return;
            }
        }
    }

    // ── Chakra drain ──────────────────────────────────────────────────────────

    private void drainMembersChakra() {
        if (ownerUUID == null) return;
        // Clone-backed posts do not drain chakra
        if (cloneEntityId != -1) return;
        EntityPlayer member = field_70170_p.func_152378_a(ownerUUID);
        if (member == null) return;

        // 240 is taken once every DRAIN_INTERVAL ticks. A single failed consume collapses the
        // whole formation, not just this post.
        boolean hadChakra = Chakra.pathway(member).consume(CHAKRA_DRAIN);
        if (!hadChakra) {
            // Chakra depleted — collapse the barrier
            collapseBarrier(TextFormatting.RED + member.func_70005_c_()
                + " ran out of chakra — the barrier collapsed!");
        }
    }

    // ── Wall AABB helper ──────────────────────────────────────────────────────

    private AxisAlignedBB buildWallAABB(EntityRedYangPost postA, EntityRedYangPost postB) {
        double WALL_HEIGHT = 5.0D;
        double THICKNESS   = 0.75D;
        double dx = Math.abs(postA.field_70165_t - postB.field_70165_t);
        double dz = Math.abs(postA.field_70161_v - postB.field_70161_v);
        // The height is measured from the lower of the two posts, so on uneven ground the wall top
        // is 5 above the lower post.
        double minY = Math.min(postA.field_70163_u, postB.field_70163_u);
        // The box is axis-aligned even when the posts are not. A diagonal side is boxed along its
        // longer axis and is 1.5 thick around the midpoint on the other axis. For posts at
        // (0,64,0) and (10,65,3), dx=10 is at least dz=3, so the box spans x 0..10, y 64..69 and z
        // 0.75..2.25.
        if (dx >= dz) {
            // Wall runs along X, thickness along Z
            double midZ = (postA.field_70161_v + postB.field_70161_v) / 2.0;
            return new AxisAlignedBB(
                Math.min(postA.field_70165_t, postB.field_70165_t), minY,                midZ - THICKNESS,
                Math.max(postA.field_70165_t, postB.field_70165_t), minY + WALL_HEIGHT,  midZ + THICKNESS);
        } else {
            // Wall runs along Z, thickness along X
            double midX = (postA.field_70165_t + postB.field_70165_t) / 2.0;
            return new AxisAlignedBB(
                midX - THICKNESS,                 minY,               Math.min(postA.field_70161_v, postB.field_70161_v),
                midX + THICKNESS,                 minY + WALL_HEIGHT, Math.max(postA.field_70161_v, postB.field_70161_v));
        }
    }

    // ── Wall streaming particles ──────────────────────────────────────────────

    /**
     * Every few ticks, streams flame / redstone particles upward from the ground
     * along the line connecting this post to the next post, making the wall
     * visually readable from a distance.
     */
    private void streamWallParticles() {
        if (leaderUUID == null) return;
        java.util.List<Integer> ids = FourRedYangFormationJutsu.ACTIVE_RED_BARRIERS.get(leaderUUID);
        if (ids == null || ids.size() != 4) return;
        // A post no longer listed in its group draws no wall particles.
        int myIdx = ids.indexOf(this.func_145782_y());
        if (myIdx < 0) return;
        int openGate = FourRedYangFormationJutsu.OPEN_GATE.getOrDefault(leaderUUID, -1);
        // The wall segment starts at this post and ends at the next post
        Entity neighbour = field_70170_p.func_73045_a(ids.get((myIdx + 1) % 4));
        if (neighbour == null) return;
        boolean isGateSegment = (myIdx == openGate);
        // Stream particles along the segment from the ground up
        int steps = 10;
        for (int s = 0; s <= steps; s++) {
            double t  = (double) s / steps;
            double px = this.field_70165_t + t * (neighbour.field_70165_t - this.field_70165_t);
            double pz = this.field_70161_v + t * (neighbour.field_70161_v - this.field_70161_v);
            for (double dy = 0; dy <= 4.0D; dy += 1.0D) {
                double py = this.field_70163_u + dy + field_70170_p.field_73012_v.nextDouble() * 0.4;
                // The gate side draws sparse smoke, about 30% of points, and no base flames, so
                // the opening stays visible.
                if (isGateSegment) {
                    // Gate: faint grey smoke so players know where the entrance is
                    if (field_70170_p.field_73012_v.nextFloat() < 0.3f) {
                        field_70170_p.func_175688_a(EnumParticleTypes.SMOKE_NORMAL,
                            px, py, pz, 0.0D, 0.02D, 0.0D);
                    }
                } else {
                    field_70170_p.func_175688_a(EnumParticleTypes.REDSTONE,
                        px, py, pz, 1.0D, 0.0D, 0.0D);
                }
            }
            // Flame tongues at base on solid sections only
            if (!isGateSegment) {
                field_70170_p.func_175688_a(EnumParticleTypes.FLAME,
                    px, this.field_70163_u + 0.1D, pz, 0.0D, 0.02D, 0.0D);
            }
        }
    }

    // ── Particles ─────────────────────────────────────────────────────────────

    private void spawnPostParticles() {
        // Five particle pairs are drawn per tick around the post, up to 3.5 above its base, with
        // flames at half that height.
        for (int i = 0; i < 5; i++) {
            double ox = (field_70170_p.field_73012_v.nextDouble() - 0.5D) * 0.4D;
            double oz = (field_70170_p.field_73012_v.nextDouble() - 0.5D) * 0.4D;
            double oy =  field_70170_p.field_73012_v.nextDouble() * 3.5D;
            field_70170_p.func_175688_a(EnumParticleTypes.REDSTONE,
                field_70165_t + ox, field_70163_u + oy, field_70161_v + oz, 1.0D, 0.0D, 0.0D);
            field_70170_p.func_175688_a(EnumParticleTypes.FLAME,
                field_70165_t + ox, field_70163_u + oy * 0.5D, field_70161_v + oz, 0.0D, 0.02D, 0.0D);
        }
    }

    // ── Clone attack detection ────────────────────────────────────────────────

    /**
     * Listens for attacks on any living entity.  If the target matches our
     * registered clone, the attack is cancelled and the whole barrier
     * collapses immediately.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onCloneAttacked(LivingAttackEvent event) {
        // Running at HIGHEST priority cancels the attack before lower-priority listeners see it.
        // The check on field_70128_L stops a post that has already collapsed from collapsing the
        // group again.
        if (field_70170_p == null || field_70170_p.field_72995_K) return;
        // Only clone-backed posts react to attacks on their clone
        if (cloneEntityId == -1 || this.field_70128_L) return;
        // Only the clone whose id this post stores is matched. Other posts in the group ignore
        // attacks on clones they do not own.
        if (event.getEntity().func_145782_y() != cloneEntityId) return;

        // Cancel the damage so the clone does not actually die.
        event.setCanceled(true);

        // Still collapse the barrier — the clone itself remains alive.
        collapseBarrier(TextFormatting.RED + "A barrier post was struck — the Red Yang formation collapsed!");
    }

    // ── Damage handling ───────────────────────────────────────────────────────

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        if (field_70170_p.field_72995_K) return false;
        // Damage is rounded up, so a hit of 0.1 still removes 1 of the 5000 points. The method
        // returns true even after health is spent.
        this.health -= (int) Math.ceil(amount);
        if (this.health <= 0) {
            collapseBarrier(TextFormatting.RED + "A Red Yang barrier post was destroyed — the formation collapsed!");
        }
        return true;
    }

    /**
     * Collapses the entire barrier group: notifies all online post owners with
     * {@code message}, lifts their slowness, unregisters every post from the
     * event bus and dismisses the barrier.
     */
    private void collapseBarrier(String message) {
        // Without a leader UUID, only this post is unregistered and removed, and the rest of the
        // group is left as is.
        if (leaderUUID != null) {
            List<Integer> ids = FourRedYangFormationJutsu.ACTIVE_RED_BARRIERS.get(leaderUUID);
            if (ids != null) {
                // Every post of the group is messaged and unregistered here, not only this one. An
                // owner listed on several posts gets the message once per post.
                for (int id : ids) {
                    Entity e = field_70170_p.func_73045_a(id);
                    if (e instanceof EntityRedYangPost) {
                        EntityRedYangPost post = (EntityRedYangPost) e;
                        // Notify each online post owner and lift the slowness
                        EntityPlayer owner = field_70170_p.func_152378_a(post.ownerUUID);
                        if (owner != null) {
                            owner.func_145747_a(new TextComponentString(message));
                            owner.func_184589_d(MobEffects.field_76421_d);
                        }
                        // Unregister before killing
                        try { MinecraftForge.EVENT_BUS.unregister(e); } catch (Exception ignored) {}
                    }
                }
            }
            // dismissBarrier runs after the loop, so every post is still resolvable by id while
            // owners are notified.
            FourRedYangFormationJutsu.dismissBarrier(field_70170_p, leaderUUID);
        }
        // This post is unregistered again here, because it is also reached without a leader UUID.
        // Any exception is swallowed so the removal below always runs.
        try { MinecraftForge.EVENT_BUS.unregister(this); } catch (Exception ignored) {}
        this.func_70106_y();
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    public void func_70014_b(NBTTagCompound compound) {
        if (ownerUUID  != null) compound.func_74778_a(NBT_OWNER,  ownerUUID.toString());
        if (leaderUUID != null) compound.func_74778_a(NBT_LEADER, leaderUUID.toString());
        compound.func_74768_a(NBT_TICKS,  ticksRemaining);
        compound.func_74768_a(NBT_HEALTH, health);
        compound.func_74768_a(NBT_CLONE,  cloneEntityId);
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        if (compound.func_74764_b(NBT_OWNER))  ownerUUID  = UUID.fromString(compound.func_74779_i(NBT_OWNER));
        if (compound.func_74764_b(NBT_LEADER)) leaderUUID = UUID.fromString(compound.func_74779_i(NBT_LEADER));
        // A missing key reads as 0 here, which collapses the post on its next tick.
        ticksRemaining = compound.func_74762_e(NBT_TICKS);
        health         = compound.func_74762_e(NBT_HEALTH);
        // A missing clone key restores -1, so older saves load as posts without a clone.
        cloneEntityId  = compound.func_74764_b(NBT_CLONE) ? compound.func_74762_e(NBT_CLONE) : -1;
    }

    @Override public boolean func_70067_L()   { return false; }
    @Override public boolean func_70104_M()         { return false; }
    @Override public boolean func_180431_b(DamageSource src) { return false; }
}
