/*
 * Server-driven expanding ink ring. Each server tick the radius grows by EXPAND_SPEED up to
 * maxRadius and is written into WAVE_RADIUS for clients. Living entities in the band between the
 * previous and new radius get slowness, blindness and an outward push, and players also lose
 * chakra. Puddles and smoke columns spawn near the front. Clients only read the synced radius and
 * charge level to draw ring smoke, and hitEntities ensures each entity is struck once. The entity
 * removes itself once the radius reaches maxRadius.
 */
package com.velralio.shinobiaddon.entity.ink;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Chakra;
import net.narutomod.Particles;

/** Expanding ring of ink that slows and blinds entities it passes, drains player chakra
 *  and leaves ink puddles behind its front. */
public class EntityInkWave extends Entity {
    /**
     * Synced so that clients can scale ring particle count, height and the argument after the
     * colour. The server also reads it for effect durations, chakra cost and puddle and eruption
     * counts.
     */
    private static final DataParameter<Integer> CHARGE_LEVEL =
        EntityDataManager.func_187226_a(EntityInkWave.class, DataSerializers.field_187192_b);
    /**
     * Client-visible copy of waveRadius, written by the server every tick and read through
     * getWaveRadius.
     */
    private static final DataParameter<Float> WAVE_RADIUS =
        EntityDataManager.func_187226_a(EntityInkWave.class, DataSerializers.field_187193_c);

    private static final int INK_COLOR = 0xFF060608;
    // Radius growth per tick, in blocks.
    private static final float EXPAND_SPEED = 0.55F;

    /**
     * Only advanced on the server, while prevWaveRadius is read back from the synced value instead
     * of from this field.
     */
    private float waveRadius = 0.0F;
    /** Wave radius of the previous tick. */
    public float prevWaveRadius = 0.0F;
    /**
     * Keeps 8 only for waves built with the world-only constructor, because the player constructor
     * and loading saved data both replace it.
     */
    private float maxRadius = 8.0F;
    /**
     * Null for waves built with the world-only constructor, in which case no target is excluded
     * and puddles get no owner.
     */
    private EntityLivingBase caster;
    /**
     * Entity ids already struck, so a target that stays inside the ring on later ticks is not
     * affected again.
     */
    private final Set<Integer> hitEntities = new HashSet<>();

    public EntityInkWave(World world) {
        super(world);
        this.func_70105_a(0.5F, 0.5F);
        this.field_70145_X = true;
        this.func_189654_d(true);
    }

    public EntityInkWave(World world, EntityPlayer player, int chargeLevel) {
        this(world);
        this.caster = player;
        this.setChargeLevel(chargeLevel);
        // 8 blocks, plus 4 per charge level
        this.maxRadius = 8.0F + chargeLevel * 4.0F;
        this.func_70107_b(player.field_70165_t, player.field_70163_u, player.field_70161_v);
    }

    @Override
    protected void func_70088_a() {
        this.func_184212_Q().func_187214_a(CHARGE_LEVEL, 0);
        this.func_184212_Q().func_187214_a(WAVE_RADIUS, 0.0F);
    }

    public int getChargeLevelSync() { return this.func_184212_Q().func_187225_a(CHARGE_LEVEL); }
    private void setChargeLevel(int v) { this.func_184212_Q().func_187227_b(CHARGE_LEVEL, v); }
    public float getWaveRadius() { return this.func_184212_Q().func_187225_a(WAVE_RADIUS); }

    @Override
    public void func_70071_h_() {
        // Capture previous radius before super update.
        this.prevWaveRadius = this.getWaveRadius();
        super.func_70071_h_();
        if (!this.field_70170_p.field_72995_K) {
            // The clamp makes the last step land exactly on maxRadius, so the >= check below ends
            // the wave; with the default 8 the wave stops after 15 ticks (14 × 0.55 = 7.7, then
            // clamped).
            this.waveRadius = Math.min(this.maxRadius, this.waveRadius + EXPAND_SPEED);
            this.func_184212_Q().func_187227_b(WAVE_RADIUS, this.waveRadius);

            // The band runs from last tick's synced radius to the new one, so only the strip the
            // front just crossed is checked, widened by the margins in hitEntitiesInRing.
            hitEntitiesInRing(this.prevWaveRadius, this.waveRadius);

            // Spawn ink puddles in front wave (every 3 ticks)
            if (this.field_70173_aa % 3 == 0) {
                spawnFrontPuddles(this.waveRadius);
            }
            // Random eruption, on average every 5 ticks.
            // Each event spawns a tall upward column of smoke at the leading edge.
            if (this.field_70146_Z.nextInt(5) == 0) {
                spawnTentacleEruption(this.waveRadius);
            }

            // Removal comes after this tick's hit check and spawns, so the ring at full radius
            // still applies its effects once.
            if (this.waveRadius >= this.maxRadius) {
                this.func_70106_y();
            }
        } else if (this.field_70173_aa % 2 == 0) {
            // Clients take only this visual branch, and only on even ticks.
            spawnWaveParticles();
        }
    }

    /**
     * Gathers living entities in a box reaching 1.8 blocks past outerR and from 1 below to 4 above
     * the wave, then keeps those whose horizontal distance lies in [innerR − 0.5, outerR + 1.8].
     * Effects scale with charge; for example, charge 2 gives slowness amplifier 2 for 220 ticks,
     * blindness for 80 ticks, and a chakra cost of 130 for players.
     */
    private void hitEntitiesInRing(float innerR, float outerR) {
        int charge = getChargeLevelSync();
        float checkOuter = outerR + 1.8F;
        AxisAlignedBB box = new AxisAlignedBB(
            this.field_70165_t - checkOuter, this.field_70163_u - 1.0, this.field_70161_v - checkOuter,
            this.field_70165_t + checkOuter, this.field_70163_u + 4.0, this.field_70161_v + checkOuter);
        List<EntityLivingBase> targets = this.field_70170_p.func_72872_a(
            EntityLivingBase.class, box);
        for (EntityLivingBase target : targets) {
            if (target == this.caster || this.hitEntities.contains(target.func_145782_y())) continue;
            double dx = target.field_70165_t - this.field_70165_t;
            double dz = target.field_70161_v - this.field_70161_v;
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist >= innerR - 0.5 && dist <= outerR + 1.8) {
                this.hitEntities.add(target.func_145782_y());
                target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 160 + charge * 30, 2, false, true));
                target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 50 + charge * 15, 0, false, true));
                // Skips the push for a target at the centre, where dividing by dist would blow up;
                // otherwise the push is 0.7 outward plus 0.28 upward.
                if (dist > 0.01) {
                    target.func_70024_g(dx / dist * 0.7, 0.28, dz / dist * 0.7);
                }
                if (target instanceof EntityPlayerMP) {
                    ((EntityPlayerMP) target).field_70133_I = true;
                }
                if (target instanceof EntityPlayer) {
                    Chakra.pathway((EntityPlayer) target).consume(80.0 + charge * 25.0);
                }
            }
        }
    }

    /**
     * Scatters 3 + charge puddles at random angles within 1.25 blocks of the radius. Each one is
     * placed on top of the first block, scanning 0 to 4 below wave height, for which func_175623_d
     * is false, and stays at wave height if no such block is found.
     */
    private void spawnFrontPuddles(float radius) {
        int count = 3 + getChargeLevelSync();
        for (int i = 0; i < count; i++) {
            double angle = this.field_70146_Z.nextDouble() * 2.0 * Math.PI;
            double r = radius + (this.field_70146_Z.nextDouble() - 0.5) * 2.5;
            double px = this.field_70165_t + Math.cos(angle) * r;
            double pz = this.field_70161_v + Math.sin(angle) * r;
            // Find ground level below the wave position to avoid floating
            double py = this.field_70163_u;
            for (int dy = 0; dy >= -4; dy--) {
                BlockPos bp = new BlockPos(px, py + dy, pz);
                if (!this.field_70170_p.func_175623_d(bp)) { py = py + dy + 1.0; break; }
            }
            EntityInkPuddle puddle = new EntityInkPuddle(this.field_70170_p, px, py, pz);
            if (this.caster != null) puddle.setOwner(this.caster.func_110124_au());
            this.field_70170_p.func_72838_d(puddle);
        }
    }

    /** Ink chunks burst upward at the leading edge. Server-side. */
    private void spawnTentacleEruption(float radius) {
        // Sending particles from the server needs a WorldServer, so any other world skips the
        // eruption.
        if (!(this.field_70170_p instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) this.field_70170_p;
        double angle = this.field_70146_Z.nextDouble() * 2.0 * Math.PI;
        // The column centre lies within 1.75 blocks of the front, at a random angle.
        double r = radius + (this.field_70146_Z.nextDouble() - 0.5) * 3.5;
        double px = this.field_70165_t + Math.cos(angle) * r;
        double pz = this.field_70161_v + Math.sin(angle) * r;
        // For example, charge 2 gives 13 particles jittered within 0.3 blocks, each with a
        // vertical argument between 0.28 and 0.66.
        int count = 7 + getChargeLevelSync() * 3;
        for (int i = 0; i < count; i++) {
            ws.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
                px + (this.field_70146_Z.nextDouble() - 0.5) * 0.6,
                this.field_70163_u + this.field_70146_Z.nextDouble() * 0.2,
                pz + (this.field_70146_Z.nextDouble() - 0.5) * 0.6,
                0, (this.field_70146_Z.nextDouble() - 0.5) * 0.1, 0.28 + this.field_70146_Z.nextDouble() * 0.38, (this.field_70146_Z.nextDouble() - 0.5) * 0.1, 1.0);
        }
    }

    /** Client-side ink smoke spread along the current ring. */
    @SideOnly(Side.CLIENT)
    private void spawnWaveParticles() {
        // Reads the synced radius because waveRadius only changes on the server, and draws nothing
        // until the radius reaches 0.5.
        float radius = getWaveRadius();
        if (radius < 0.5F) return;
        int charge = getChargeLevelSync();
        // For example, charge 1 gives 7 puffs per call, spread up to 1 block either side of the
        // ring, between 0.05 and 0.8 blocks above the wave, and with 8 as the argument after the
        // colour.
        int count = 5 + charge * 2;
        for (int i = 0; i < count; i++) {
            double angle = this.field_70146_Z.nextDouble() * 2.0 * Math.PI;
            double r = radius + (this.field_70146_Z.nextDouble() - 0.5) * 2.0;
            Particles.spawnParticle(this.field_70170_p, Particles.Types.SMOKE,
                this.field_70165_t + Math.cos(angle) * r,
                this.field_70163_u + 0.05 + this.field_70146_Z.nextDouble() * (0.5 + charge * 0.25),
                this.field_70161_v + Math.sin(angle) * r,
                1, 0, 0, 0,
                (this.field_70146_Z.nextDouble() - 0.5) * 0.05,
                0.025 + this.field_70146_Z.nextDouble() * 0.04,
                (this.field_70146_Z.nextDouble() - 0.5) * 0.05,
                INK_COLOR, 6 + charge * 2, 20, 0);
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        // Restores the radius and writes it into WAVE_RADIUS, so clients draw the ring at the
        // saved size instead of starting from 0.
        this.waveRadius = compound.func_74760_g("wave_radius");
        this.maxRadius = compound.func_74760_g("max_radius");
        this.func_184212_Q().func_187227_b(WAVE_RADIUS, this.waveRadius);
        int[] ids = compound.func_74759_k("hit_entities");
        for (int id : ids) this.hitEntities.add(id);
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74776_a("wave_radius", this.waveRadius);
        compound.func_74776_a("max_radius", this.maxRadius);
        // Stores the struck-id set as an int array, which func_70037_a adds back into hitEntities.
        compound.func_74783_a("hit_entities", this.hitEntities.stream().mapToInt(Integer::intValue).toArray());
    }

    @Override
    public boolean func_70067_L() { return false; }

    @Override
    public boolean func_70104_M() { return false; }
}
