/*
 * Defines a projectile entity that flies straight from just in front of its shooter's eyes, blows
 * up on the nearest entity or block in its path, and damages entities within three blocks of it,
 * apart from the shooter. A caller constructs it with the shooter, then calls shoot to set its
 * direction and speed. Each update tick plays a sound once, asks checkCollision for a hit on the
 * server, and then either runs onImpact or moves the orb by its velocity until its lifetime runs
 * out. The golden flag and the scale live in the synced data manager. The shooter is held both as
 * a live reference and as a UUID that survives saving and is resolved again through getShooter.
 */
package com.velralio.shinobiaddon.entity.byakugan;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.event.ForgeEventFactory;
import net.narutomod.Chakra;
import net.narutomod.procedure.ProcedureAoeCommand;

public class EntityTenseiganOrb extends Entity {
    /**
     * Both values are registered with the data manager so that the server's setting reaches
     * clients; their defaults are set in the data-init override below.
     */
    private static final DataParameter<Boolean> IS_GOLDEN = EntityDataManager.<Boolean>func_187226_a(EntityTenseiganOrb.class, DataSerializers.field_187198_h);
    /**
     * Scale defaults to 2.0 in data init.
     */
    private static final DataParameter<Float> SCALE = EntityDataManager.<Float>func_187226_a(EntityTenseiganOrb.class, DataSerializers.field_187193_c);
    
    // Explosion parameters
    private static final int EXPLOSION_SIZE = 5;
    
    // Combat parameters
    private static final float DAMAGE = 80.0F;
    /**
     * Amount of chakra taken from a living entity that is hit directly, before the explosion
     * happens.
     */
    private static final float CHAKRA_DRAIN_ON_HIT = 1.0F;
    
    // Projectile behavior
    private static final int MAX_LIFETIME = 100; // 5 seconds

    /**
     * Live reference to the shooter; it is null after loading from NBT until getShooter finds the
     * player again by shooterUUID. checkCollision and onImpact read this field directly.
     */
    @Nullable
    protected EntityLivingBase shooter;
    private UUID shooterUUID;
    /**
     * Counts the ticks in which the orb moved and is saved to NBT, so a reloaded orb keeps its
     * remaining lifetime; the orb is removed once the count passes MAX_LIFETIME, which is after
     * 101 moves.
     */
    protected int ticksInAir;

    public EntityTenseiganOrb(World worldIn) {
        super(worldIn);
        // Sets a 2 by 2 hitbox, and noClip stays off.
        this.func_70105_a(2.0F, 2.0F);
        this.field_70145_X = false;
    }

    public EntityTenseiganOrb(World worldIn, EntityLivingBase shooterIn) {
        this(worldIn);
        this.shooter = shooterIn;
        this.shooterUUID = shooterIn.func_110124_au();

        // Spawn in front of the shooter's eyes, with a random yaw offset
        Vec3d looking = shooterIn.func_70040_Z().func_178785_b((float)Math.toRadians((field_70146_Z.nextFloat() - 0.5F) * 60f));
        // The look vector is rotated by a random yaw of up to 30 degrees either way, from
        // (nextFloat − 0.5) × 60; for example, a roll of 0.9 gives +24 degrees. The orb is then
        // placed one look-vector length out from the eyes.
        this.func_70107_b(
            shooterIn.field_70165_t + looking.field_72450_a,
            shooterIn.field_70163_u + shooterIn.func_70047_e() + looking.field_72448_b,
            shooterIn.field_70161_v + looking.field_72449_c
        );
        
        // Check if shooter has golden Tenseigan (check helmet type)
        if (shooterIn instanceof EntityPlayer) {
            ItemStack helmet = ((EntityPlayer) shooterIn).func_184582_a(EntityEquipmentSlot.HEAD);
            // Golden is set only when the player wears this helmet; otherwise the flag keeps its
            // default of false.
            if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
                this.setGolden(ItemDynamicByakugan.isGoldenVariant(helmet));
            }
        }
    }

    @Override
    protected void func_70088_a() {
        this.field_70180_af.func_187214_a(IS_GOLDEN, false);
        this.field_70180_af.func_187214_a(SCALE, 2.0F);
    }

    public boolean isGolden() {
        return this.field_70180_af.func_187225_a(IS_GOLDEN);
    }

    public void setGolden(boolean golden) {
        this.field_70180_af.func_187227_b(IS_GOLDEN, golden);
    }

    public float getEntityScale() {
        return this.field_70180_af.func_187225_a(SCALE);
    }

    public void setEntityScale(float scale) {
        this.field_70180_af.func_187227_b(SCALE, scale);
    }

    @Nullable
    public EntityLivingBase getShooter() {
        // The lookup runs only on the server and searches only players, so a shooter that is not a
        // player is never found again after a reload; once found, the reference is cached in
        // shooter.
        if (this.shooter == null && this.shooterUUID != null && !this.field_70170_p.field_72995_K) {
            for (EntityPlayer player : this.field_70170_p.field_73010_i) {
                if (player.func_110124_au().equals(this.shooterUUID)) {
                    this.shooter = player;
                    break;
                }
            }
        }
        return this.shooter;
    }

    @Override
    public boolean func_180427_aV() {
        // Explosions, including the orb's own explosion on impact, do not affect it.
        return true;
    }

    @Override
    public void func_70024_g(double x, double y, double z) {
        // Don't allow external velocity manipulation
    }

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        return false; // Immune to damage
    }

    /**
     * Precondition: the direction must be nonzero, because it is divided by its length. After
     * normalising, each axis gets Gaussian noise with standard deviation 0.0075 × inaccuracy and
     * is then scaled by velocity, so velocity is in blocks per tick; for example, (0, 0, 3) with
     * velocity 2 and inaccuracy 0 moves the orb 2 blocks along +z each tick.
     */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        // Normalize direction
        float magnitude = MathHelper.func_76133_a(x * x + y * y + z * z);
        x = x / (double)magnitude;
        y = y / (double)magnitude;
        z = z / (double)magnitude;

        // Add randomness
        x = x + this.field_70146_Z.nextGaussian() * 0.0075D * (double)inaccuracy;
        y = y + this.field_70146_Z.nextGaussian() * 0.0075D * (double)inaccuracy;
        z = z + this.field_70146_Z.nextGaussian() * 0.0075D * (double)inaccuracy;

        // Set velocity
        this.field_70159_w = x * (double)velocity;
        this.field_70181_x = y * (double)velocity;
        this.field_70179_y = z * (double)velocity;

        // Set rotation
        float horizontalMag = MathHelper.func_76133_a(x * x + z * z);
        // Yaw and pitch come from atan2 of the noisy direction; the previous angles are set equal
        // so that rendering does not interpolate from an old rotation.
        this.field_70177_z = (float)(MathHelper.func_181159_b(x, z) * (180D / Math.PI));
        this.field_70125_A = (float)(MathHelper.func_181159_b(y, (double)horizontalMag) * (180D / Math.PI));
        this.field_70126_B = this.field_70177_z;
        this.field_70127_C = this.field_70125_A;
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        
        // Firing sound on the fifth tick
        if (this.field_70173_aa == 5) {
            SoundEvent fireSound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:throwpunch"));
            if (fireSound != null) {
                this.func_184185_a(fireSound, 0.1F, this.field_70146_Z.nextFloat() * 0.6F + 0.5F);
            }
        }

        // Collision is decided only on the server, and clients just move the orb by its velocity.
        // On impact the method returns before moving, so the orb explodes where it stands.
        if (!this.field_70170_p.field_72995_K) {
            RayTraceResult raytraceresult = this.checkCollision();
            if (raytraceresult != null) {
                this.onImpact(raytraceresult);
                return;
            }
        }

        // Apply velocity
        this.field_70165_t += this.field_70159_w;
        this.field_70163_u += this.field_70181_x;
        this.field_70161_v += this.field_70179_y;
        this.func_70107_b(this.field_70165_t, this.field_70163_u, this.field_70161_v);

        this.ticksInAir++;

        // Despawn if exceeded max lifetime
        if (this.ticksInAir > MAX_LIFETIME) {
            this.func_70106_y();
        }
    }

    /**
     * Returns the nearest entity hit along this tick's path, or else the block hit, or else null.
     */
    @Nullable
    protected RayTraceResult checkCollision() {
        Vec3d currentPos = new Vec3d(this.field_70165_t, this.field_70163_u, this.field_70161_v);
        Vec3d nextPos = new Vec3d(this.field_70165_t + this.field_70159_w, this.field_70163_u + this.field_70181_x, this.field_70161_v + this.field_70179_y);
        RayTraceResult raytraceresult = this.field_70170_p.func_147447_a(currentPos, nextPos, false, true, false);
        // When a block is hit, the segment end is pulled back to the hit point, so entities behind
        // the block are not considered.
        if (raytraceresult != null) {
            nextPos = new Vec3d(raytraceresult.field_72307_f.field_72450_a, raytraceresult.field_72307_f.field_72448_b, raytraceresult.field_72307_f.field_72449_c);
        }

        Entity hitEntity = null;
        double closestDistance = Double.MAX_VALUE;
        
        // Search along the motion path, grown by 1.0
        AxisAlignedBB aabb_check = this.func_174813_aQ().func_72321_a(this.field_70159_w, this.field_70181_x, this.field_70179_y).func_186662_g(1.0D);
        List<Entity> list = this.field_70170_p.func_72839_b(this, aabb_check);

        for (Entity candidate : list) {
            // Skips entities that cannot be collided with, and the shooter. An orb whose shooter
            // is null is never treated as a sibling.
            if (candidate.func_70067_L() && !candidate.equals(this.shooter)) {
                // Skip orbs fired by the same shooter
                if (candidate instanceof EntityTenseiganOrb && ((EntityTenseiganOrb) candidate).shooter != null && ((EntityTenseiganOrb) candidate).shooter.equals(this.shooter)) continue;

                // Standard collision margin of 0.3
                AxisAlignedBB axisalignedbb = candidate.func_174813_aQ().func_186662_g(0.3D);
                RayTraceResult entityHit = axisalignedbb.func_72327_a(currentPos, nextPos);

                if (entityHit != null) {
                    // Squared distance is enough for comparing; the nearest entity intercept
                    // replaces any block result.
                    double distance = currentPos.func_72436_e(entityHit.field_72307_f);
                    if (distance < closestDistance) {
                        hitEntity = candidate;
                        closestDistance = distance;
                    }
                }
            }
        }

        if (hitEntity != null) {
            raytraceresult = new RayTraceResult(hitEntity);
        }

        return raytraceresult;
    }

    /**
     * Runs on the server only. It drains chakra from a directly hit living target, makes an
     * explosion of size 5 that sets no fire and breaks blocks only if the mob-griefing rule
     * allows, deals 80 damage to entities within 3 blocks except the shooter, and finally removes
     * the orb so that it cannot hit twice.
     */
    protected void onImpact(RayTraceResult result) {
        if (this.field_70170_p.field_72995_K) return;

        // Apply impact effects (explosion + AOE damage)
        if (result.field_72308_g instanceof EntityLivingBase) {
            // Consume target's chakra
            Chakra.pathway((EntityLivingBase) result.field_72308_g).consume(CHAKRA_DRAIN_ON_HIT);
        }
        
        // Explosion effect
        boolean mobGriefing = ForgeEventFactory.getMobGriefingEvent(this.field_70170_p, this.shooter);
        this.field_70170_p.func_72885_a(this.shooter, this.field_70165_t, this.field_70163_u, this.field_70161_v, EXPLOSION_SIZE, false, mobGriefing);
        
        // AOE damage
        ProcedureAoeCommand.set(this, 0.0d, 3d).exclude(this.shooter).damageEntities(DamageSource.func_76354_b(this, this.shooter), DAMAGE);
        
        this.func_70106_y();
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        // Missing keys read as false or 0, so a missing Scale becomes 0. ShooterUUID is restored
        // only if present, which leaves getShooter to find the player later.
        this.setGolden(compound.func_74767_n("IsGolden"));
        this.setEntityScale(compound.func_74760_g("Scale"));
        this.ticksInAir = compound.func_74762_e("TicksInAir");
        if (compound.func_186855_b("ShooterUUID")) {
            this.shooterUUID = compound.func_186857_a("ShooterUUID");
        }
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74757_a("IsGolden", this.isGolden());
        compound.func_74776_a("Scale", this.getEntityScale());
        compound.func_74768_a("TicksInAir", this.ticksInAir);
        // An orb without a shooter UUID saves none.
        if (this.shooterUUID != null) {
            compound.func_186854_a("ShooterUUID", this.shooterUUID);
        }
    }

    @Override
    public boolean func_70067_L() {
        return true;
    }

    @Override
    public boolean func_70112_a(double distance) {
        // Compares a squared distance, so the orb renders up to 64 blocks away.
        return distance < 4096.0D;
    }
    
    @Override
    public float func_70013_c() {
        return 1.0f;
    }
    
    @Override
    public boolean func_70104_M() {
        // Other entities do not push the orb, which matches addVelocity ignoring outside motion.
        return false;
    }
    
    @Override
    public int func_70070_b() {
        // Packed light value with block light and sky light both at maximum, so the orb is drawn
        // fully lit.
        return 0xF000F0;
    }
}
