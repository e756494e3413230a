/*
 * Keeps an invisible marker entity attached to a living user while a Twin Lion Fists technique
 * runs. It ends the technique when the user is gone or dead, fails
 * TwinLionFistsAbility.isStillValid, or cannot pay upkeep. The server owns the lifecycle: it takes
 * chakra every 20 ticks, removes the entity, and reports removal through
 * TwinLionFistsAbility.onEntityDespawned. Clients learn the user only as a synced entity ID, which
 * getUser resolves lazily. Periodic buffs run on both sides, and clients draw smoke at two points
 * that other code assigns to the public vectors.
 */
package com.velralio.shinobiaddon.entity.taijutsu;

import com.velralio.shinobiaddon.jutsu.taijutsu.TwinLionFistsAbility;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/**
 * An invisible, transient Entity whose existence represents an active
 * Twin Lion Fists technique. It follows its user and despawns once the
 * technique is no longer valid or the upkeep chakra can't be paid.
 */
public class EntityChakraLion extends Entity {

    // Tracks the entity ID of the user controlling this technique via data watcher.
    private static final DataParameter<Integer> USERID =
            EntityDataManager.func_187226_a(EntityChakraLion.class, DataSerializers.field_187192_b);

    /**
     * Null until setUser runs or getUser finds the synced ID in the world; a failed lookup leaves
     * it null, so the lookup is retried on the next call.
     */
    private EntityLivingBase userCached;
    // Chakra cost paid per upkeep period.
    private double chakraUsage;
    /**
     * Assigned from outside this class; particles are drawn only once clientVecRight is non-null.
     */
    public Vec3d clientVecRight;
    public Vec3d clientVecLeft;

    // Technique power passed to the periodic buffs
    public float power;

    public EntityChakraLion(World world) {
        super(world);
        this.func_70105_a(0.01F, 0.01F);
        this.field_70178_ae = true; // isImmuneToFire
    }

    public EntityChakraLion(EntityLivingBase user, float power, double chakraUsage) {
        // Chaining to the world constructor first lets the base Entity constructor register USERID
        // before setUser writes to it.
        this(user.field_70170_p);
        this.setUser(user);
        this.func_70107_b(user.field_70165_t, user.field_70163_u, user.field_70161_v);
        this.power = power;
        this.chakraUsage = chakraUsage;
    }

    @Override
    protected void func_70088_a() {
        // -1 is the synced value before any setUser call.
        this.field_70180_af.func_187214_a(USERID, -1);
    }

    // Data watcher values are only sent from server to client, but not other way around
    private void setUser(EntityLivingBase user) {
        this.field_70180_af.func_187227_b(USERID, user.func_145782_y());
        this.userCached = user;
    }

    @Nullable
    public EntityLivingBase getUser() {
        if (this.userCached == null) {
            Entity entity = this.field_70170_p.func_73045_a(this.field_70180_af.func_187225_a(USERID));
            this.userCached = entity instanceof EntityLivingBase ? (EntityLivingBase) entity : null;
        }
        return this.userCached;
    }

    public double getChakraUsage() {
        return this.chakraUsage;
    }

    @Override
    public void func_70106_y() {
        // The base removal runs first, then only the server reports the end of the technique, and
        // only when a user can still be resolved.
        super.func_70106_y();
        if (!this.field_70170_p.field_72995_K) {
            EntityLivingBase user = this.getUser();
            if (user != null) {
                TwinLionFistsAbility.onEntityDespawned(user);
            }
        }
    }

    @Override
    public void func_70071_h_() {
        EntityLivingBase user = this.getUser();
        // On the client this only stops the tick; removal is left to the server.
        if (user == null || !user.func_70089_S() || !TwinLionFistsAbility.isStillValid(user)) {
            if (!this.field_70170_p.field_72995_K)
                this.func_70106_y();
            return;
        }

        // Consume upkeep chakra periodically, server side only
        if (!this.field_70170_p.field_72995_K && this.field_70173_aa % 20 == 19 && !TwinLionFistsAbility.tryConsumeUpkeepChakra(user, chakraUsage)) {
            func_70106_y();
            return;
        }

        // Follow the user
        this.func_70012_b(user.field_70165_t, user.field_70163_u + user.field_70131_O * 0.4, user.field_70161_v, user.field_70177_z, user.field_70125_A);

        this.renderParticles();

        // Periodic effect application on both sides
        if (this.field_70173_aa % 20 == 2) { // offset from the upkeep tick
            // Fires on ticks 2, 22, 42 and so on, so buffs never share a tick with payment; this
            // also runs on the client.
            TwinLionFistsAbility.applyPeriodicBuffs(user, this.power);
        }
    }

    private void renderParticles() {
        if (!this.field_70170_p.field_72995_K || this.clientVecRight == null) {
            return;
        }

        for (int i = 0; i < 10; i++) {
            // Each of the 10 passes jitters both points by up to ±0.2 on every axis, giving 20
            // motionless smoke particles per tick.
            Vec3d vec = this.clientVecRight.func_72441_c((this.field_70146_Z.nextFloat() - 0.5F) * 0.4F, (this.field_70146_Z.nextFloat() - 0.5F) * 0.4F, (this.field_70146_Z.nextFloat() - 0.5F) * 0.4F);
            this.field_70170_p.func_175688_a(EnumParticleTypes.SMOKE_NORMAL, vec.field_72450_a, vec.field_72448_b, vec.field_72449_c, 0.0D, 0.0D, 0.0D);
            vec = this.clientVecLeft.func_72441_c((this.field_70146_Z.nextFloat() - 0.5F) * 0.4F, (this.field_70146_Z.nextFloat() - 0.5F) * 0.4F, (this.field_70146_Z.nextFloat() - 0.5F) * 0.4F);
            this.field_70170_p.func_175688_a(EnumParticleTypes.SMOKE_NORMAL, vec.field_72450_a, vec.field_72448_b, vec.field_72449_c, 0.0D, 0.0D, 0.0D);
        }
    }

    @Override
    public boolean func_70067_L() {
        return false;
    }

    @Override
    public boolean func_70104_M() {
        return false;
    }

    @Override
    protected void func_70037_a(NBTTagCompound tag) {
    }

    @Override
    protected void func_70014_b(NBTTagCompound tag) {
    }

    /**
     * Both save hooks return false and both NBT methods are empty, so none of this entity's state,
     * power and chakraUsage included, is written out.
     */
    @Override
    public boolean func_184198_c(NBTTagCompound nBTTagCompound) {
        return false;
    }

    @Override
    public boolean func_70039_c(NBTTagCompound compound) {
        return false;
    }
}
