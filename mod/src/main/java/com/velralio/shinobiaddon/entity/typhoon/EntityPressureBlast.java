/*
 * Runs the suck phase of a pressure-collapse blast at a fixed point. On each server tick it passes
 * position, clamped power, age and duration to PressureBlastEffectsHelper for visuals and effects,
 * and it removes itself once age passes the duration. On its first tick the server sends a
 * CollapsingRingPacket to tracking players and to the caster. Duration and ring radius are synced
 * so the client copy can time its own removal. Age, duration, power and caster UUID are saved, and
 * the caster reference is rebuilt from the UUID after loading.
 */
package com.velralio.shinobiaddon.entity.typhoon;

import com.velralio.shinobiaddon.config.TyphoonReleaseConfig;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.CollapsingRingPacket;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.Packet;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Pressure Collapse suck phase: drives the suck visuals and effects around its position
 * for the configured duration, then despawns.
 */
public class EntityPressureBlast extends Entity {

    /**
     * Synced because clients build this entity through the one-argument constructor and otherwise
     * never learn the server's duration or radius.
     */
    private static final DataParameter<Integer> SYNC_DURATION =
            EntityDataManager.func_187226_a(EntityPressureBlast.class, DataSerializers.field_187192_b);
    private static final DataParameter<Float> SYNC_RADIUS =
            EntityDataManager.func_187226_a(EntityPressureBlast.class, DataSerializers.field_187193_c);

    /**
     * Counts ticks lived; the tick increments it before the expiry check.
     */
    private int age = 0;
    private int suckDuration;
    private float power;
    private EntityLivingBase caster;
    private UUID casterUUID;
    final Set<UUID> alreadyHit = new HashSet<>();

    public EntityPressureBlast(World worldIn) {
        super(worldIn);
        this.func_70105_a(0.5F, 0.5F);
        this.field_70178_ae = true;
        this.field_70145_X = true;
        this.field_70158_ak = true;
        // These defaults hold on the client, and until the full constructor or an NBT load
        // replaces them.
        this.suckDuration = 25;
        this.power = 3.0F;
    }

    public EntityPressureBlast(World worldIn, double x, double y, double z, float power, EntityLivingBase caster) {
        this(worldIn);
        this.func_70107_b(x, y, z);
        // Requested power above the configured maximum is capped before anything uses it, for
        // example 9 requested against a maximum of 6 becomes 6.
        this.power = Math.min(power, TyphoonReleaseConfig.pressureCollapse_maxPower);
        this.suckDuration = TyphoonReleaseConfig.pressureCollapse_suckDurationTicks;
        this.caster = caster;
        if (caster != null) {
            this.casterUUID = caster.func_110124_au();
        }

        // Safe to write here because this(worldIn) has already registered both parameters through
        // the base constructor.
        this.field_70180_af.func_187227_b(SYNC_DURATION, this.suckDuration);
        this.field_70180_af.func_187227_b(SYNC_RADIUS, TyphoonReleaseConfig.pressureCollapse_blastMaxRadius);
    }

    @Override
    protected void func_70088_a() {
        // These match the no-argument defaults, 25 ticks and radius 10, until server values
        // arrive.
        this.field_70180_af.func_187214_a(SYNC_DURATION, 25);
        this.field_70180_af.func_187214_a(SYNC_RADIUS, 10.0F);
    }

    public int getSyncedDuration() {
        return this.field_70180_af.func_187225_a(SYNC_DURATION);
    }

    public float getMaxRadius() {
        return this.field_70180_af.func_187225_a(SYNC_RADIUS);
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74768_a("Age", this.age);
        compound.func_74768_a("SuckDuration", this.suckDuration);
        compound.func_74776_a("Power", this.power);
        if (this.casterUUID != null) {
            compound.func_186854_a("CasterUUID", this.casterUUID);
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        this.age = compound.func_74762_e("Age");
        this.suckDuration = compound.func_74762_e("SuckDuration");
        this.power = compound.func_74760_g("Power");
        if (compound.func_186855_b("CasterUUID")) {
            this.casterUUID = compound.func_186857_a("CasterUUID");
        }

        // Duration comes from the save, but the radius always comes from current config. Age is
        // restored too, so a reloaded blast resumes mid-phase and never reaches age 1 again for
        // the ring send.
        this.field_70180_af.func_187227_b(SYNC_DURATION, this.suckDuration);
        this.field_70180_af.func_187227_b(SYNC_RADIUS, TyphoonReleaseConfig.pressureCollapse_blastMaxRadius);
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        this.age++;

        // Clients read the synced duration because their own suckDuration stays at 25. With a
        // duration of 25, ages 1 to 25 run effects and the tick that reaches age 26 removes the
        // entity.
        if (this.age > (this.field_70170_p.field_72995_K ? this.getSyncedDuration() : this.suckDuration)) {
            this.func_70106_y();
            return;
        }

        // Rebuilds the caster after a load by scanning loaded living entities for the saved UUID;
        // until one matches, the scan repeats every tick and the helpers receive a null caster.
        if (this.caster == null && this.casterUUID != null && !this.field_70170_p.field_72995_K) {
            List<EntityLivingBase> list = this.field_70170_p.func_175644_a(EntityLivingBase.class,
                    e -> this.casterUUID.equals(e.func_110124_au()));
            if (!list.isEmpty()) {
                this.caster = list.get(0);
            }
        }

        if (!this.field_70170_p.field_72995_K) {
            // Send the collapsing ring to all players tracking this entity, and directly to the caster.
            if (this.age == 1 && this.field_70170_p instanceof WorldServer) {
                // The ring is centred one block above the entity, spans the configured max radius
                // and lasts the suck duration; it is converted once and that packet goes to every
                // tracker.
                float ringMax = TyphoonReleaseConfig.pressureCollapse_blastMaxRadius;
                CollapsingRingPacket pkt = new CollapsingRingPacket(
                        this.field_70165_t, this.field_70163_u + 1D, this.field_70161_v,
                        ringMax, this.suckDuration);
                Packet<?> nmsPkt = JutsuPacketHandler.INSTANCE.getPacketFrom(pkt);
                ((WorldServer) this.field_70170_p).func_73039_n().func_151247_a(this, nmsPkt);
                if (this.caster instanceof EntityPlayerMP) {
                    JutsuPacketHandler.INSTANCE.sendTo(pkt, (EntityPlayerMP) this.caster);
                }
            }
            // Both helpers run on every server tick that passes the expiry check and receive age
            // and suckDuration together.
            PressureBlastEffectsHelper.spawnSuckVisuals(
                    this.field_70170_p,
                    this.field_70165_t, this.field_70163_u, this.field_70161_v,
                    this.power, this.age, this.suckDuration);
            PressureBlastEffectsHelper.handleSuckEffects(
                    this.field_70170_p,
                    this.field_70165_t, this.field_70163_u, this.field_70161_v,
                    this.power, this.caster, this.age, this.suckDuration);
        }
    }

    public float getPower() {
        return this.power;
    }

    public int getAge() {
        return this.age;
    }

    /**
     * Server-side value; on a client it stays at the default, so client code should use
     * getSyncedDuration instead.
     */
    public int getDuration() {
        return this.suckDuration;
    }
}
