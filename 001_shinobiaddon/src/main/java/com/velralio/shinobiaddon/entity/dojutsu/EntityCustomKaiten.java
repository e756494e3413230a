/*
 * Spawns a barrier that stays on its owning player. Each server tick it pins the player's
 * movement, hits living entities inside a cube around it and flings projectiles away, while
 * clients only draw a turning particle ring. The owner is kept as a UUID and copied into a synced
 * string so clients can look it up; getOwner also holds a player reference and looks the player up
 * again after twenty calls. Barrier size, rotation speed and the golden flag live in synced data
 * and are saved to and loaded from NBT. The barrier removes itself once the owner is gone, dead or
 * in another world.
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

/**
 * Entity with no collision, pushing, riding or damage of its own. Its 9 by 9 bounds are separate
 * from its reach, which is the synced barrier size used as a half-width around the centre.
 */
public class EntityCustomKaiten extends Entity {
    // DataManager parameters
    private static final DataParameter<Float> ROTATION_SPEED =
            EntityDataManager.func_187226_a(EntityCustomKaiten.class, DataSerializers.field_187193_c);
    /**
     * Half-width of the cube searched for targets and projectiles, and the radius the particle
     * ring is built on. The default of 4.5 gives a 9 block cube.
     */
    private static final DataParameter<Float> BARRIER_SIZE =
            EntityDataManager.func_187226_a(EntityCustomKaiten.class, DataSerializers.field_187193_c);
    /**
     * Synced so the client can choose the golden or plain particle set.
     */
    private static final DataParameter<Boolean> IS_GOLDEN =
            EntityDataManager.func_187226_a(EntityCustomKaiten.class, DataSerializers.field_187198_h);
    /**
     * Owner UUID as a string, empty when unset. A copy built only from the world constructor has
     * no owner fields, so getOwner rebuilds ownerUUID from this string.
     */
    private static final DataParameter<String> OWNER_UUID_SYNC =
            EntityDataManager.func_187226_a(EntityCustomKaiten.class, DataSerializers.field_187194_d);

    private static final float BASE_ROTATION_SPEED = 360.0F;
    private static final float BASE_BARRIER_SIZE = 4.5F;

    // Damage settings
    private static final float DAMAGE_AMOUNT = 20.0F; // 10 hearts
    /**
     * After a hit the timer is set to 5 and counts down 4, 3, 2, 1, 0 over the next ticks. The
     * tick that finds it at 0 hits again, so hits land every sixth tick, about 3.3 per second.
     */
    private static final int DAMAGE_COOLDOWN = 5; // ticks between hits

    private UUID ownerUUID;
    /**
     * Player reference reused by getOwner. ownerCacheTime counts getOwner calls, not ticks, and
     * several calls can happen in one tick.
     */
    private EntityPlayer cachedOwner;
    private int ownerCacheTime = 0;
    private int damageTimer = 0;

    public EntityCustomKaiten(World worldIn) {
        super(worldIn);
        // Fire immunity and no-clip let the barrier sit inside the owner and inside blocks without
        // burning or being pushed out.
        this.func_70105_a(9.0F, 9.0F);
        this.field_70178_ae = true;
        this.field_70145_X = true;
    }

    /**
     * Binds the owner, places the barrier at the owner's position and fixes the golden flag once
     * from the head slot. Swapping helmets later does not change the flag.
     */
    public EntityCustomKaiten(EntityPlayer owner) {
        this(owner.field_70170_p);
        setOwnerSafely(owner);
        this.func_70107_b(owner.field_70165_t, owner.field_70163_u, owner.field_70161_v);

        // Check if player is wearing golden dynamic helmet
        ItemStack helmet = owner.func_184582_a(EntityEquipmentSlot.HEAD);
        boolean isGolden = false;
        // Only this helmet item is checked. An empty slot or any other head item leaves the
        // barrier plain.
        if(!helmet.func_190926_b() && helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            isGolden = ItemDynamicByakugan.isGoldenVariant(helmet);
        }
        this.field_70180_af.func_187227_b(IS_GOLDEN, isGolden);
    }

    /**
     * A null player is ignored, so the owner stays unset and the first tick removes the barrier.
     * Writing the synced string is what lets clients find the owner.
     */
    private void setOwnerSafely(EntityPlayer player) {
        if(player != null) {
            this.ownerUUID = player.func_110124_au();
            this.cachedOwner = player;
            this.ownerCacheTime = 0;
            this.field_70180_af.func_187227_b(OWNER_UUID_SYNC, player.func_110124_au().toString());
        }
    }

    /**
     * Takes the UUID from the field, or parses it from the synced string when the field is null.
     * It then returns the held player for up to 20 calls before querying the world again. Returns
     * null for an empty or malformed string, or when no player with that UUID is in this world.
     */
    public EntityPlayer getOwner() {
        if(this.ownerUUID == null) {
            String syncedUUID = this.field_70180_af.func_187225_a(OWNER_UUID_SYNC);
            if(syncedUUID.isEmpty()) return null;
            try {
                this.ownerUUID = UUID.fromString(syncedUUID);
            } catch(IllegalArgumentException e) {
                return null;
            }
        }

        // Example: after a lookup the counter is 0. The next 20 calls return the held player and
        // raise the counter from 1 to 20, and the 21st call looks the player up again.
        if(this.cachedOwner != null && this.ownerCacheTime < 20) {
            this.ownerCacheTime++;
            return this.cachedOwner;
        }

        // A null result leaves cachedOwner null, so the next call queries the world again instead
        // of reusing the counter.
        EntityPlayer player = this.field_70170_p.func_152378_a(this.ownerUUID);
        this.cachedOwner = player;
        this.ownerCacheTime = 0;
        return player;
    }

    @Override
    protected void func_70088_a() {
        // These defaults hold until the constructor or an NBT load overrides them; an empty owner
        // string means no owner.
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
        // The superclass tick runs the onEntityUpdate override below, which may already mark the
        // barrier dead.
        super.func_70071_h_();

        // Clients only draw particles. The server checks the owner again, snaps the barrier to
        // them and damps their motion, then runs damage on its cooldown and deflection on every
        // tick.
        if(this.field_70170_p.field_72995_K) {
            spawnKaitenParticles();
            return;
        }

        EntityPlayer owner = getOwner();
        if(owner == null || owner.field_70128_L || owner.field_70170_p != this.field_70170_p) {
            this.func_70106_y();
            return;
        }

        // Follow owner with anti-knockback compensation
        this.func_70107_b(owner.field_70165_t, owner.field_70163_u, owner.field_70161_v);

        // Velocity compensation for knockback
        double dx = this.field_70165_t - owner.field_70165_t;
        double dy = this.field_70163_u - owner.field_70163_u;
        double dz = this.field_70161_v - owner.field_70161_v;
        double distSq = dx * dx + dy * dy + dz * dz;

        if(distSq > 2.25) { // 1.5^2
            double factor = 0.3;
            owner.field_70159_w += dx * factor;
            owner.field_70181_x += dy * factor * 0.5;
            owner.field_70179_y += dz * factor;
        }

        // Dampen owner's movement
        owner.field_70159_w *= 0.05;
        // Horizontal motion is cut to 5% and vertical motion to 30% each tick, so the owner barely
        // moves while the barrier exists. Flagging the change sends the new motion to the player's
        // client.
        owner.field_70179_y *= 0.05;
        owner.field_70181_x *= 0.3;
        owner.field_70133_I = true;

        // Damage nearby entities whenever the cooldown has run out
        if(this.damageTimer <= 0) {
            damageNearbyEntities();
            this.damageTimer = DAMAGE_COOLDOWN;
        } else {
            this.damageTimer--;
        }

        // Deflect nearby projectiles
        deflectProjectiles();
    }

    /**
     * Hits every living entity in the cube around the barrier for 20 damage credited to the owner,
     * except the owner and players on the owner's team. Knockback follows only when the hit is
     * accepted, so targets that refuse the damage are not pushed.
     */
    private void damageNearbyEntities() {
        EntityPlayer owner = getOwner();
        if(owner == null) return;

        float radius = getBarrierSize();
        AxisAlignedBB aabb = new AxisAlignedBB(
                this.field_70165_t - radius,
                this.field_70163_u - radius,
                this.field_70161_v - radius,
                this.field_70165_t + radius,
                this.field_70163_u + radius,
                this.field_70161_v + radius
        );

        List<EntityLivingBase> entities = this.field_70170_p.func_72872_a(EntityLivingBase.class, aabb);
        for(EntityLivingBase entity : entities) {
            // Skip owner
            if(entity == owner) continue;

            // Skip allies (if entity is player, check allied status)
            if(entity instanceof EntityPlayer) {
                EntityPlayer targetPlayer = (EntityPlayer) entity;
                // The team check applies only to players; other living entities are always
                // attacked.
                if(owner.func_184191_r(targetPlayer)) continue;
            }

            // Apply damage
            boolean damaged = entity.func_70097_a(DamageSource.func_76365_a(owner), DAMAGE_AMOUNT);
            if(damaged) {
                // Apply knockback
                double dx = entity.field_70165_t - this.field_70165_t;
                double dz = entity.field_70161_v - this.field_70161_v;
                // The push is 0.8 along the horizontal direction away from the centre, plus 0.3
                // upward. For example, an entity 3 east and 4 south is 5 away and gains 0.48 and
                // 0.64. An entity exactly on the centre column has distance 0 and gets no push.
                double distance = Math.sqrt(dx * dx + dz * dz);

                if(distance > 0) {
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
     * On every server tick, replaces rather than adds to the motion of each projectile in the same
     * cube. The new motion is 1.5 horizontally outward from the centre plus 0.3 upward, whatever
     * direction the projectile came from. A projectile directly above or below the centre keeps
     * its motion.
     */
    private void deflectProjectiles() {
        // Check for projectiles within barrier radius
        float radius = getBarrierSize();
        AxisAlignedBB aabb = new AxisAlignedBB(
                this.field_70165_t - radius,
                this.field_70163_u - radius,
                this.field_70161_v - radius,
                this.field_70165_t + radius,
                this.field_70163_u + radius,
                this.field_70161_v + radius
        );

        // Find projectiles using the correct method signature
        List<net.minecraft.entity.Entity> projectiles = this.field_70170_p.func_175674_a(
                this,
                aabb,
                (net.minecraft.entity.Entity entity) -> {
                    if(entity == null) return false;
                    return isProjectile(entity);
                }
        );

        for(net.minecraft.entity.Entity projectile : projectiles) {
            // Deflect projectile
            double dx = projectile.field_70165_t - this.field_70165_t;
            double dz = projectile.field_70161_v - this.field_70161_v;
            double distance = Math.sqrt(dx * dx + dz * dz);

            if(distance > 0) {
                double deflectStrength = 1.5;
                projectile.field_70159_w = (dx / distance) * deflectStrength;
                projectile.field_70181_x = 0.3;
                projectile.field_70179_y = (dz / distance) * deflectStrength;
                projectile.field_70133_I = true;
            }

            // Spawn particles on deflection (client-side)
            if(this.field_70170_p.field_72995_K) {
                spawnDeflectParticles(projectile.field_70165_t, projectile.field_70163_u, projectile.field_70161_v);
            }
        }
    }

    /**
     * Matches the projectile interface, throwable entities, or any keyword found in the lowercased
     * fully qualified class name, so a package name containing one of the words also matches. Any
     * exception is logged and counts as not a projectile.
     */
    private boolean isProjectile(net.minecraft.entity.Entity entity) {
        try {
            // Check for common projectile types

            // 1. Check for IProjectile interface
            if(entity instanceof IProjectile) {
                return true;
            }

            // 2. Check for EntityThrowable
            if(entity instanceof EntityThrowable) {
                return true;
            }

            // 3. Check class name for common projectile keywords
            String className = entity.getClass().getName().toLowerCase();
            if(className.contains("projectile")) return true;
            if(className.contains("arrow")) return true;
            if(className.contains("fireball")) return true;
            if(className.contains("throwable")) return true;
            if(className.contains("bullet")) return true;
            if(className.contains("kunai")) return true;
            if(className.contains("shuriken")) return true;

            // 4. Check for specific NNR Craft projectiles
            if(className.contains("entityninjutsuprojectile")) return true;
            if(className.contains("entityjutsu")) return true;

            return false;
        } catch(Exception e) {
            System.err.println("[EntityCustomKaiten] Error in projectile detection: " + e.getMessage());
            return false;
        }
    }

    /**
     * Each client tick draws 20 particles 18 degrees apart on a ring at 90% of the barrier size,
     * turned by half a degree per tick of age. Their heights are random within 0.75 of the barrier
     * size above or below the centre. With size 4.5 the ring radius is 4.05 and heights span about
     * ±3.4.
     */
    private void spawnKaitenParticles() {
        if(!this.field_70170_p.field_72995_K) return;

        float radius = getBarrierSize();
        int particleCount = 20;
        boolean isGolden = isGoldenVariant();

        // Spawn particles in a ring around the entity with random height
        for(int i = 0; i < particleCount; i++) {
            // Calculate orbital position
            double angle = (this.field_70173_aa * 0.5 + i * (360.0 / particleCount)) * Math.PI / 180.0;
            double heightOffset = (this.field_70146_Z.nextDouble() - 0.5) * radius * 1.5;

            // Position on the ring
            double offsetX = Math.cos(angle) * radius * 0.9;
            double offsetZ = Math.sin(angle) * radius * 0.9;

            // Outward motion for expanding effect
            double velocityX = Math.cos(angle) * 0.3;
            double velocityZ = Math.sin(angle) * 0.3;
            double velocityY = (this.field_70146_Z.nextDouble() - 0.5) * 0.1;

            // Use different particle types for variety
            EnumParticleTypes mainParticle = isGolden ? EnumParticleTypes.SPELL_INSTANT : EnumParticleTypes.CLOUD;

            // Golden barriers draw instant spell particles and plain ones draw clouds, each moving
            // outward at 0.3 along its ring angle.
            this.field_70170_p.func_175688_a(
                    mainParticle,
                    this.field_70165_t + offsetX,
                    this.field_70163_u + heightOffset,
                    this.field_70161_v + offsetZ,
                    velocityX, velocityY, velocityZ,
                    new int[0]
            );

            // Add sparkle particles
            if(this.field_70146_Z.nextFloat() < 0.4f) {
                // Sparkles appear at about 40% of ring points at half the ring speed: fireworks
                // sparks when golden, instant spell otherwise.
                EnumParticleTypes sparkle = isGolden ? EnumParticleTypes.FIREWORKS_SPARK : EnumParticleTypes.SPELL_INSTANT;
                this.field_70170_p.func_175688_a(
                        sparkle,
                        this.field_70165_t + offsetX,
                        this.field_70163_u + heightOffset,
                        this.field_70161_v + offsetZ,
                        velocityX * 0.5, velocityY * 0.5, velocityZ * 0.5,
                        new int[0]
                );
            }

            // Add crit particles occasionally for extra effect
            if(this.field_70146_Z.nextFloat() < 0.2f) {
                // Crits appear at about 20% of ring points at 70% of the ring speed.
                this.field_70170_p.func_175688_a(
                        EnumParticleTypes.CRIT,
                        this.field_70165_t + offsetX,
                        this.field_70163_u + heightOffset,
                        this.field_70161_v + offsetZ,
                        velocityX * 0.7, velocityY * 0.7, velocityZ * 0.7,
                        new int[0]
                );
            }
        }

        // Add some swirling particles in the center for visual interest
        for(int i = 0; i < 5; i++) {
            // Five inner particles 72 degrees apart circle at 30% of the barrier size. They turn
            // one degree per tick, twice the ring's rate, with heights jittered by up to one
            // block.
            double innerAngle = (this.field_70173_aa * 1.0 + i * 72) * Math.PI / 180.0;
            double innerRadius = radius * 0.3;

            double innerX = Math.cos(innerAngle) * innerRadius;
            double innerZ = Math.sin(innerAngle) * innerRadius;
            double innerY = (this.field_70146_Z.nextDouble() - 0.5) * 2.0;

            EnumParticleTypes innerParticle = isGolden ? EnumParticleTypes.FIREWORKS_SPARK : EnumParticleTypes.SPELL_INSTANT;

            this.field_70170_p.func_175688_a(
                    innerParticle,
                    this.field_70165_t + innerX,
                    this.field_70163_u + innerY,
                    this.field_70161_v + innerZ,
                    Math.cos(innerAngle) * 0.2, 0, Math.sin(innerAngle) * 0.2,
                    new int[0]
            );
        }
    }

    /**
     * Five crit particles with random motion of up to ±0.15 on each axis at the given point.
     */
    private void spawnDeflectParticles(double x, double y, double z) {
        for(int i = 0; i < 5; i++) {
            this.field_70170_p.func_175688_a(
                    EnumParticleTypes.CRIT,
                    x, y, z,
                    (this.field_70146_Z.nextDouble() - 0.5) * 0.3,
                    (this.field_70146_Z.nextDouble() - 0.5) * 0.3,
                    (this.field_70146_Z.nextDouble() - 0.5) * 0.3,
                    new int[0]
            );
        }
    }

    public float getRotationSpeed() {
        return this.field_70180_af.func_187225_a(ROTATION_SPEED);
    }

    public void setRotationSpeed(float speed) {
        this.field_70180_af.func_187227_b(ROTATION_SPEED, speed);
    }

    public float getBarrierSize() {
        return this.field_70180_af.func_187225_a(BARRIER_SIZE);
    }

    /**
     * The damage cube, the deflection cube and the particle ring all read the size fresh, so a
     * change applies from the next tick, and clients see it through synced data.
     */
    public void setBarrierSize(float size) {
        this.field_70180_af.func_187227_b(BARRIER_SIZE, size);
    }

    // Non-physical entity configuration
    @Override
    public boolean func_70067_L() { return false; }

    @Override
    public boolean func_70104_M() { return false; }

    @Override
    protected boolean func_184228_n(Entity entityIn) { return false; }

    @Override
    public void func_184232_k(Entity passenger) { }

    /**
     * Refuses all damage, so attacks cannot destroy the barrier.
     */
    @Override
    public boolean func_70097_a(DamageSource source, float amount) { return false; }

    public boolean shouldRenderInPass(int pass) {
        // Renders in both the solid and the translucent pass.
        return pass == 0 || pass == 1;
    }

    /**
     * Per-tick base update, run from the main tick. It runs only while the owner is present, alive
     * and in this world; otherwise it marks the barrier dead. On clients this depends on the
     * synced UUID string.
     */
    @Override
    public void func_70030_z() {
        EntityPlayer owner = getOwner();
        if(owner != null && !owner.field_70128_L && owner.field_70170_p == this.field_70170_p) {
            super.func_70030_z();
        } else {
            this.func_70106_y();
        }
    }

    @Override
    public void func_70106_y() {
        // Clearing both owner fields drops the player reference; afterwards getOwner can only
        // rebuild the UUID from the synced string.
        this.cachedOwner = null;
        this.ownerUUID = null;
        super.func_70106_y();
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        // Missing float keys read as 0, so a tag without BarrierSize gives a zero-size barrier.
        setRotationSpeed(compound.func_74760_g("RotationSpeed"));
        setBarrierSize(compound.func_74760_g("BarrierSize"));
        // An absent golden flag or owner keeps its current value. Loading an owner also updates
        // the synced string and forces a fresh player lookup.
        if(compound.func_74764_b("IsGolden")) {
            this.field_70180_af.func_187227_b(IS_GOLDEN, compound.func_74767_n("IsGolden"));
        }
        if(compound.func_186855_b("Owner")) {
            this.ownerUUID = compound.func_186857_a("Owner");
            this.field_70180_af.func_187227_b(OWNER_UUID_SYNC, this.ownerUUID.toString());
            this.cachedOwner = null;
            this.ownerCacheTime = 0;
        }
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74776_a("RotationSpeed", getRotationSpeed());
        compound.func_74776_a("BarrierSize", getBarrierSize());
        // The golden flag is always written. The owner is written only when set, so a barrier
        // whose fields were cleared by setDead saves no owner.
        compound.func_74757_a("IsGolden", isGoldenVariant());
        if(this.ownerUUID != null) {
            compound.func_186854_a("Owner", this.ownerUUID);
        }
    }
}
