/*
 * Keeps a spinning barrier entity centred on a player or living-entity owner. Each server tick it
 * snaps to the owner and damps the owner's motion. Every sixth tick it damages and knocks back
 * living entities inside a cube around it, and every tick it throws projectiles outward. Clients
 * only draw rotating particle rings. The owner is found through a cached player UUID, or, for NPC
 * owners, through a direct reference or an entity id checked against the UUID. Size, speed, golden
 * flag and owner string are synced to clients, and the barrier dies as soon as its owner is
 * missing, dead or in another world.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;

import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.IProjectile;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityThrowable;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.World;

public class EntityCustomKaiten extends Entity {

    /**
     * Entity's constructor registers these through func_70088_a before the subclass constructor
     * body runs, which is why the constructors below can already set them.
     */
    private static final DataParameter<Float> ROTATION_SPEED =
            EntityDataManager.func_187226_a(EntityCustomKaiten.class, DataSerializers.field_187193_c);
    private static final DataParameter<Float> BARRIER_SIZE =
            EntityDataManager.func_187226_a(EntityCustomKaiten.class, DataSerializers.field_187193_c);
    private static final DataParameter<Boolean> IS_GOLDEN =
            EntityDataManager.func_187226_a(EntityCustomKaiten.class, DataSerializers.field_187198_h);
    /**
     * Owner UUID as text, empty when unowned; getOwner parses it back whenever ownerUUID is null.
     */
    private static final DataParameter<String> OWNER_UUID_SYNC =
            EntityDataManager.func_187226_a(EntityCustomKaiten.class, DataSerializers.field_187194_d);

    private static final float BASE_ROTATION_SPEED = 360.0F;
    private static final float BASE_BARRIER_SIZE = 4.5F;
    private static final float DAMAGE_AMOUNT = 20.0F;
    /**
     * Ticks of wait between damage pulses; with the countdown in the tick method a pulse lands
     * every DAMAGE_COOLDOWN + 1 = 6 ticks.
     */
    private static final int DAMAGE_COOLDOWN = 5;

    private UUID ownerUUID;
    /**
     * Last player found by UUID, reused for up to 20 getOwner calls before a fresh lookup.
     */
    private EntityPlayer cachedOwner;
    private int ownerCacheTime = 0;

    /**
     * Starts at 0, so the first server tick with a valid owner already deals damage.
     */
    private int damageTimer = 0;

    // Entity-based owner (NPCs), stored directly and by entity id
    private EntityLivingBase npcOwner;
    /**
     * -1 means no NPC owner; it is saved to NBT so getOwnerEntity can find the NPC again by id
     * after a reload.
     */
    private int npcOwnerId = -1;
    /**
     * Only values above 0 cause a timed despawn; player-owned barriers keep -1 and last as long as
     * their owner stays valid.
     */
    private int maxLifespan = -1; // Auto-despawn timer

    public EntityCustomKaiten(World worldIn) {
        super(worldIn);
        // The hitbox is 9 × 9, twice the default barrier half-size of 4.5; fire immunity and
        // no-clip let it overlap flames and blocks around the owner.
        this.func_70105_a(9.0F, 9.0F);
        this.field_70178_ae = true;
        this.field_70145_X = true;
    }

    public EntityCustomKaiten(EntityPlayer owner) {
        this(owner.field_70170_p);
        // Sets the UUID, the cache and the synced string together; the lifespan stays -1.
        this.setOwnerSafely(owner);
        this.func_70107_b(owner.field_70165_t, owner.field_70163_u, owner.field_70161_v);

        // Golden only when the owner's head slot holds the Byakugan helmet item and that stack
        // reports the golden variant; an empty slot or any other item gives false.
        ItemStack helmet = owner.func_184582_a(EntityEquipmentSlot.HEAD);
        boolean isGolden = false;
        if (!helmet.func_190926_b() && helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            isGolden = ItemDynamicByakugan.isGoldenVariant(helmet);
        }
        this.field_70180_af.func_187227_b(IS_GOLDEN, isGolden);
    }

    // Constructor for entity-based owners (NPCs)
    public EntityCustomKaiten(EntityLivingBase owner, int lifespanTicks) {
        this(owner.field_70170_p);
        this.npcOwner = owner;
        this.npcOwnerId = owner.func_145782_y();
        // The NPC's UUID doubles as ownerUUID so getOwnerEntity can confirm that an entity found
        // by id is the same one.
        this.ownerUUID = owner.func_110124_au();
        // Example: a lifespanTicks of 0 or -5 becomes 120 ticks, six seconds at the standard 20
        // ticks per second.
        this.maxLifespan = lifespanTicks > 0 ? lifespanTicks : 120; // Default lifespan if none specified
        this.func_70107_b(owner.field_70165_t, owner.field_70163_u, owner.field_70161_v);

        // Set owner UUID for synchronization
        this.field_70180_af.func_187227_b(OWNER_UUID_SYNC, owner.func_110124_au().toString());

        boolean isGolden = false;
        ItemStack helmet = owner.func_184582_a(EntityEquipmentSlot.HEAD);
        if (!helmet.func_190926_b() && helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            isGolden = ItemDynamicByakugan.isGoldenVariant(helmet);
        }
        this.field_70180_af.func_187227_b(IS_GOLDEN, isGolden);
    }

    /**
     * A null player is ignored, leaving any earlier owner in place; resetting ownerCacheTime gives
     * the new player a full 20 cached calls.
     */
    private void setOwnerSafely(EntityPlayer player) {
        if (player != null) {
            this.ownerUUID = player.func_110124_au();
            this.cachedOwner = player;
            this.ownerCacheTime = 0;
            this.field_70180_af.func_187227_b(OWNER_UUID_SYNC, player.func_110124_au().toString());
        }
    }

    /**
     * If ownerUUID is unset, it is parsed from the synced string, and an empty or malformed string
     * yields null. A cached player is then returned while ownerCacheTime is under 20, each call
     * counting up. The 21st call, or any call with no cache, looks the player up in this world by
     * UUID and caches the result. That result is null when no such player is in this world, which
     * includes an NPC's UUID.
     */
    public EntityPlayer getOwner() {
        if (ownerUUID == null) {
            String syncedUUID = this.field_70180_af.func_187225_a(OWNER_UUID_SYNC);
            if (syncedUUID.isEmpty()) {
                return null;
            }
            try {
                this.ownerUUID = UUID.fromString(syncedUUID);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        if (cachedOwner != null && ownerCacheTime < 20) {
            ownerCacheTime++;
            return cachedOwner;
        }

        EntityPlayer player = this.field_70170_p.func_152378_a(ownerUUID);
        this.cachedOwner = player;
        this.ownerCacheTime = 0;
        return player;
    }

    /**
     * Get either the player owner or NPC owner
     */
    public EntityLivingBase getOwnerEntity() {
        // First try NPC owner
        if (npcOwner != null && !npcOwner.field_70128_L) {
            // A live direct reference wins; a dead one falls through to the id lookup.
            return npcOwner;
        }

        // Then try entity ID
        if (npcOwnerId != -1 && !this.field_70170_p.field_72995_K) {
            // Only the server looks an NPC up by id, which restores npcOwner after a reload. The
            // UUID comparison rejects any other entity that now holds the same numeric id.
            Entity e = this.field_70170_p.func_73045_a(npcOwnerId);
            if (e instanceof EntityLivingBase && e.func_110124_au().equals(this.ownerUUID)) {
                this.npcOwner = (EntityLivingBase) e;
                return this.npcOwner;
            }
        }

        // Finally try player owner
        return getOwner();
    }

    @Override
    protected void func_70088_a() {
        // Defaults used until something sets them: speed 360, barrier half-size 4.5, not golden,
        // and an empty owner string that getOwner treats as no owner.
        this.field_70180_af.func_187214_a(ROTATION_SPEED, BASE_ROTATION_SPEED);
        this.field_70180_af.func_187214_a(BARRIER_SIZE, BASE_BARRIER_SIZE);
        this.field_70180_af.func_187214_a(IS_GOLDEN, false);
        this.field_70180_af.func_187214_a(OWNER_UUID_SYNC, "");
    }

    public boolean isGoldenVariant() {
        return this.field_70180_af.func_187225_a(IS_GOLDEN);
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        // Clients only draw particles; despawn, owner checks, damage and deflection run on the
        // server alone.
        if (this.field_70170_p.field_72995_K) {
            spawnKaitenParticles();
            return;
        }

        // Check for auto-despawn for NPC-owned entities
        if (maxLifespan > 0 && this.field_70173_aa >= maxLifespan) {
            // The lifespan check only applies when it is positive; with 120, for example, the
            // entity dies once ticksExisted reaches 120.
            this.func_70106_y();
            return;
        }

        EntityLivingBase owner = getOwnerEntity();

        // An owner that is missing, dead or in another world ends the barrier, so it cannot linger
        // on its own.
        if (owner == null || owner.field_70128_L || owner.field_70170_p != this.field_70170_p) {
            this.func_70106_y();
            return;
        }

        // The barrier re-centres on the owner's position every tick rather than moving by its own
        // motion.
        this.func_70107_b(owner.field_70165_t, owner.field_70163_u, owner.field_70161_v);

        // Pull owner toward center of Kaiten
        double dx = this.field_70165_t - owner.field_70165_t;
        double dy = this.field_70163_u - owner.field_70163_u;
        double dz = this.field_70161_v - owner.field_70161_v;
        double distSq = dx * dx + dy * dy + dz * dz;

        if (distSq > 2.25) { // If owner is more than 1.5 blocks from center
            // Apply strong pull to owner toward center
            double factor = 0.3;
            owner.field_70159_w += dx * factor;
            // Vertical pull at half strength
            owner.field_70181_x += dy * factor * 0.5;
            owner.field_70179_y += dz * factor;
        }

        // Nearly stop horizontal movement while inside Kaiten
        owner.field_70159_w *= 0.05;
        // With the X factor above, a horizontal speed of 1.0 drops to 0.05 in one tick, and the
        // vertical factor cuts 1.0 to 0.3. Setting velocityChanged below makes the server send the
        // new motion to clients.
        owner.field_70179_y *= 0.05;

        // Dampen vertical movement
        owner.field_70181_x *= 0.3;

        // Force motion update for the owner
        owner.field_70133_I = true;

        // The timer counts 5 down to 0 between pulses. Example: a pulse at tick 0, ticks 1 to 5
        // decrement, and the next pulse comes at tick 6.
        if (damageTimer <= 0) {
            damageNearbyEntities();
            damageTimer = DAMAGE_COOLDOWN;
        } else {
            damageTimer--;
        }

        // Projectiles are handled on every server tick, unlike the timed damage.
        deflectProjectiles();
    }

    /**
     * Hits every living entity in the cube except the owner and players on the owner's team,
     * dealing 20 damage attributed to the owner. Knockback is added only when attackEntityFrom
     * returns true. It is also skipped when the target sits exactly on the vertical axis, since
     * the push direction is the unit horizontal vector away from the centre.
     */
    private void damageNearbyEntities() {
        EntityLivingBase owner = getOwnerEntity();
        if (owner == null) return;

        // The box is a cube, not a sphere: at size 4.5 it spans 9 blocks on each axis, and its
        // corners reach about 7.8 blocks from the centre.
        float radius = getBarrierSize();
        AxisAlignedBB aabb = new AxisAlignedBB(
                this.field_70165_t - radius, this.field_70163_u - radius, this.field_70161_v - radius,
                this.field_70165_t + radius, this.field_70163_u + radius, this.field_70161_v + radius
        );

        List<EntityLivingBase> entities = this.field_70170_p.func_72872_a(EntityLivingBase.class, aabb);

        for (EntityLivingBase entity : entities) {
            if (entity == owner) continue;
            // The team check applies only to player targets; non-player entities on the owner's
            // team are still hit.
            if (entity instanceof EntityPlayer && owner.func_184191_r(entity)) {
                continue;
            }

            // Damage source for a player or generic LivingEntity owner
            DamageSource src = (owner instanceof EntityPlayer)
                    ? DamageSource.func_76365_a((EntityPlayer) owner)
                    : DamageSource.func_76358_a(owner);

            boolean damaged = entity.func_70097_a(src, DAMAGE_AMOUNT);
            if (damaged) {
                double dx = entity.field_70165_t - this.field_70165_t;
                double dz = entity.field_70161_v - this.field_70161_v;
                // Example: a target 3 blocks along X and 4 along Z is 5 away, so its motion gains
                // 0.48 on X, 0.64 on Z and 0.3 upward.
                double distance = Math.sqrt(dx * dx + dz * dz);
                if (distance > 0) {
                    double knockbackStrength = 0.8;
                    entity.field_70159_w += (dx / distance) * knockbackStrength;
                    entity.field_70181_x += 0.3;
                    entity.field_70179_y += (dz / distance) * knockbackStrength;
                    entity.field_70133_I = true;
                }
            }
        }
    }

    /**
     * Every tick, each entity in the same cube that isProjectile accepts has its motion replaced,
     * not added to. It gets 1.5 straight out from the centre horizontally and 0.3 upward, whatever
     * its former heading. A projectile exactly above or below the centre keeps its motion.
     */
    private void deflectProjectiles() {
        float radius = getBarrierSize();
        AxisAlignedBB aabb = new AxisAlignedBB(
                this.field_70165_t - radius, this.field_70163_u - radius, this.field_70161_v - radius,
                this.field_70165_t + radius, this.field_70163_u + radius, this.field_70161_v + radius
        );

        List<Entity> projectiles = this.field_70170_p.func_175674_a(this, aabb,
                entity -> entity != null && isProjectile(entity));

        for (Entity projectile : projectiles) {
            double dx = projectile.field_70165_t - this.field_70165_t;
            double dz = projectile.field_70161_v - this.field_70161_v;
            double distance = Math.sqrt(dx * dx + dz * dz);

            if (distance > 0) {
                double deflectStrength = 1.5;
                projectile.field_70159_w = (dx / distance) * deflectStrength;
                projectile.field_70181_x = 0.3;
                projectile.field_70179_y = (dz / distance) * deflectStrength;
                projectile.field_70133_I = true;
            }

            if (this.field_70170_p.field_72995_K) {
                spawnDeflectParticles(projectile.field_70165_t, projectile.field_70163_u, projectile.field_70161_v);
            }
        }
    }

    /**
     * Checks the vanilla projectile interface and the throwable base class first. It then falls
     * back to substrings of the lowercase fully qualified class name, so a keyword anywhere in the
     * package path also matches. Any exception is printed to stderr and counts as not a
     * projectile.
     */
    private boolean isProjectile(Entity entity) {
        try {
            if (entity instanceof IProjectile) {
                return true;
            }
            if (entity instanceof EntityThrowable) {
                return true;
            }

            String className = entity.getClass().getName();
            String lowerName = className.toLowerCase();

            if (lowerName.contains("projectile")) return true;
            if (lowerName.contains("arrow")) return true;
            if (lowerName.contains("fireball")) return true;
            if (lowerName.contains("throwable")) return true;
            if (lowerName.contains("bullet")) return true;
            if (lowerName.contains("kunai")) return true;
            if (lowerName.contains("shuriken")) return true;
            if (lowerName.contains("entityninjutsuprojectile")) return true;
            if (lowerName.contains("entityjutsu")) return true;

            return false;
        } catch (Exception e) {
            System.err.println("[EntityCustomKaiten] Error in projectile detection: " + e.getMessage());
            return false;
        }
    }

    /**
     * Twenty particles sit 18° apart on a circle of 0.9 × barrier size, and the ring turns 0.5°
     * per tick. Heights scatter within ±0.75 × size, which is ±3.375 blocks at 4.5. Each particle
     * moves outward at 0.3, with a 40% chance of an extra sparkle and 20% of a crit. A
     * five-particle inner ring at 0.3 × size, 72° apart, turns 1° per tick. The golden flag swaps
     * the particle types.
     */
    private void spawnKaitenParticles() {
        if (!this.field_70170_p.field_72995_K) return;

        float radius = getBarrierSize();
        int particleCount = 20;
        boolean isGolden = isGoldenVariant();

        for (int i = 0; i < particleCount; i++) {
            double angle = (this.field_70173_aa * 0.5 + i * (360.0 / particleCount)) * Math.PI / 180.0;
            double x = this.field_70165_t + Math.cos(angle) * radius * 0.9;
            double y = this.field_70163_u + (field_70146_Z.nextDouble() - 0.5) * radius * 1.5;
            double z = this.field_70161_v + Math.sin(angle) * radius * 0.9;

            double vx = Math.cos(angle) * 0.3;
            double vz = Math.sin(angle) * 0.3;
            double vy = (field_70146_Z.nextDouble() - 0.5) * 0.1;

            EnumParticleTypes mainParticle = isGolden ? EnumParticleTypes.SPELL_INSTANT : EnumParticleTypes.CLOUD;
            this.field_70170_p.func_175688_a(mainParticle, x, y, z, vx, vy, vz);

            if (field_70146_Z.nextFloat() < 0.4f) {
                EnumParticleTypes sparkle = isGolden ? EnumParticleTypes.FIREWORKS_SPARK : EnumParticleTypes.SPELL_INSTANT;
                this.field_70170_p.func_175688_a(sparkle, x, y, z, vx * 0.5, vy * 0.5, vz * 0.5);
            }

            if (field_70146_Z.nextFloat() < 0.2f) {
                this.field_70170_p.func_175688_a(EnumParticleTypes.CRIT, x, y, z, vx * 0.7, vy * 0.7, vz * 0.7);
            }
        }

        for (int i = 0; i < 5; i++) {
            double innerAngle = (this.field_70173_aa * 1.0 + i * 72) * Math.PI / 180.0;
            double innerRadius = radius * 0.3;
            double innerX = this.field_70165_t + Math.cos(innerAngle) * innerRadius;
            double innerZ = this.field_70161_v + Math.sin(innerAngle) * innerRadius;
            double innerY = this.field_70163_u + (field_70146_Z.nextDouble() - 0.5) * 2.0;
            EnumParticleTypes innerParticle = isGolden ? EnumParticleTypes.FIREWORKS_SPARK : EnumParticleTypes.SPELL_INSTANT;
            this.field_70170_p.func_175688_a(innerParticle, innerX, innerY, innerZ, Math.cos(innerAngle) * 0.2, 0, Math.sin(innerAngle) * 0.2);
        }
    }

    /**
     * Five crit particles at the given point, each with random velocity of up to ±0.15 on every
     * axis.
     */
    private void spawnDeflectParticles(double x, double y, double z) {
        for (int i = 0; i < 5; i++) {
            this.field_70170_p.func_175688_a(EnumParticleTypes.CRIT,
                    x, y, z,
                    (field_70146_Z.nextDouble() - 0.5) * 0.3,
                    (field_70146_Z.nextDouble() - 0.5) * 0.3,
                    (field_70146_Z.nextDouble() - 0.5) * 0.3);
        }
    }

    public float getRotationSpeed() {
        return this.field_70180_af.func_187225_a(ROTATION_SPEED);
    }

    public void setRotationSpeed(float speed) {
        this.field_70180_af.func_187227_b(ROTATION_SPEED, speed);
    }

    /**
     * Half-width of the damage and deflection cubes and the scale of the particle rings; it is
     * read from synced data, so client effects match the server.
     */
    public float getBarrierSize() {
        return this.field_70180_af.func_187225_a(BARRIER_SIZE);
    }

    /**
     * No clamp is applied here, and the 9 × 9 hitbox does not change with the size.
     */
    public void setBarrierSize(float size) {
        this.field_70180_af.func_187227_b(BARRIER_SIZE, size);
    }

    /**
     * Not collidable and not pushable, so the large box neither blocks nor is moved by other
     * entities.
     */
    @Override
    public boolean func_70067_L() {
        return false;
    }

    @Override
    public boolean func_70104_M() {
        return false;
    }

    /**
     * Refuses riders, and updatePassenger leaves any passenger where it is.
     */
    @Override
    protected boolean func_184228_n(Entity entityIn) {
        return false;
    }

    @Override
    public void func_184232_k(Entity passenger) {
        // Empty - passengers are not repositioned
    }

    /**
     * Rejects all damage by returning false, so attacks cannot destroy the barrier.
     */
    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        return false;
    }

    /**
     * Renders in both pass 0 and the translucent pass 1.
     */
    @Override
    public boolean shouldRenderInPass(int pass) {
        return pass == 0 || pass == 1;
    }

    /**
     * The superclass tick calls this before the rest of the tick method's body runs. On the
     * server, an invalid owner therefore kills the barrier before the base entity update, and the
     * tick method checks again afterwards.
     */
    @Override
    public void func_70030_z() {
        // Skip entity update if owner is invalid
        EntityLivingBase owner = getOwnerEntity();
        if (!this.field_70170_p.field_72995_K
                && (owner == null || owner.field_70128_L || owner.field_70170_p != this.field_70170_p)) {
            this.func_70106_y();
            return;
        }
        super.func_70030_z();
    }

    /**
     * Only the references are cleared; the synced UUID string remains, so a later getOwner call
     * can parse it again.
     */
    @Override
    public void func_70106_y() {
        // Clear owner references
        this.cachedOwner = null;
        this.ownerUUID = null;
        this.npcOwner = null;
        super.func_70106_y();
    }

    /**
     * Missing RotationSpeed or BarrierSize keys read as 0, because getFloat returns 0 for absent
     * keys. The other values keep their defaults unless present. A stored owner UUID restores both
     * the field and the synced string and drops any stale cache.
     */
    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        setRotationSpeed(compound.func_74760_g("RotationSpeed"));
        setBarrierSize(compound.func_74760_g("BarrierSize"));

        if (compound.func_74764_b("IsGolden")) {
            this.field_70180_af.func_187227_b(IS_GOLDEN, compound.func_74767_n("IsGolden"));
        }

        if (compound.func_74764_b("MaxLifespan")) {
            this.maxLifespan = compound.func_74762_e("MaxLifespan");
        }

        if (compound.func_74764_b("NpcOwnerId")) {
            this.npcOwnerId = compound.func_74762_e("NpcOwnerId");
        }

        if (compound.func_186855_b("Owner")) {
            this.ownerUUID = compound.func_186857_a("Owner");
            this.field_70180_af.func_187227_b(OWNER_UUID_SYNC, ownerUUID.toString());
            this.cachedOwner = null;
            this.ownerCacheTime = 0;
        }
    }

    /**
     * Lifespan and NPC id are written even when they are -1, so a reload keeps the "none" value.
     * The NPC reference itself is not saved; getOwnerEntity finds it again by id.
     */
    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74776_a("RotationSpeed", getRotationSpeed());
        compound.func_74776_a("BarrierSize", getBarrierSize());
        compound.func_74757_a("IsGolden", isGoldenVariant());
        compound.func_74768_a("MaxLifespan", maxLifespan);
        compound.func_74768_a("NpcOwnerId", npcOwnerId);
        if (ownerUUID != null) {
            compound.func_186854_a("Owner", ownerUUID);
        }
    }
}
