/*
 * Spawns an expanding ring of blue fire at the caster's position, driven by the server. Its radius
 * grows by a configured speed each tick until it reaches a maximum set by the charge level, and
 * then the ring removes itself. On each server tick three bands are swept: one at the wavefront
 * and two at 4 and 8 blocks behind it. The hitEntities set is shared by all bands, so each entity
 * is hit at most once per wave. Radius and charge are synced through the data manager, the client
 * draws its own particle rings from them, and Jutsu turns jutsu power into a charge level from 0
 * to 5.
 */
package com.velralio.shinobiaddon.entity.blueflames;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.BlueFlamesConfig;
import com.velralio.shinobiaddon.handler.blueflames.BlueFlameEffects;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Particles;

/**
 * Blue Flame Wave Jutsu.
 *
 * A ring of blue fire erupts from the caster and expands outward in three
 * concentric bands. Living entities caught in a band are damaged and knocked
 * back, each at most once per wave.
 */
public class EntityBlueWaveFlames extends Entity {

    // ─── Synced data ──────────────────────────────────────────────────────
    private static final DataParameter<Integer> CHARGE_LEVEL =
            EntityDataManager.func_187226_a(EntityBlueWaveFlames.class, DataSerializers.field_187192_b);
    // Current wave radius broadcast to clients for particle rendering
    private static final DataParameter<Float> WAVE_RADIUS =
            EntityDataManager.func_187226_a(EntityBlueWaveFlames.class, DataSerializers.field_187193_c);

    // ─── Internal state ───────────────────────────────────────────────────
    private float waveRadius = 0f;
    /**
     * On the server this holds last tick's radius, read from the synced value before it is
     * updated; each band is swept from this value to the new radius.
     */
    public  float prevWaveRadius = 0f;
    /**
     * The default of 10 is replaced by the caster constructor and by NBT loading.
     */
    private float maxRadius  = 10f;
    /**
     * Not written to NBT, so a wave reloaded from disk has no caster and damage uses the fallback
     * source.
     */
    private EntityLivingBase caster;
    /**
     * Entity IDs already hit by any band; because the three bands share it, an entity that crosses
     * from one band into the next is not hit again.
     */
    private final Set<Integer> hitEntities = new HashSet<>();

    // Distance between the three concentric bands.
    public static final float WAVE_GAP = 4.0f;

    // ─── Constructor ──────────────────────────────────────────────────────
    public EntityBlueWaveFlames(World world) {
        super(world);
        // No-clip and no gravity keep the wave fixed where it spawned.
        this.func_70105_a(0.5f, 0.5f);
        this.field_70145_X = true;
        this.func_189654_d(true);
    }

    public EntityBlueWaveFlames(World world, EntityLivingBase caster, int chargeLevel) {
        this(world);
        this.caster = caster;
        this.setChargeLevel(chargeLevel);
        // The radius grows linearly with charge: with a base of 8 and 2 per charge, charge 3 stops
        // at 14.
        this.maxRadius = BlueFlamesConfig.blueWaveFlames_baseRadius
                + chargeLevel * BlueFlamesConfig.blueWaveFlames_radiusPerCharge;
        this.func_70107_b(caster.field_70165_t, caster.field_70163_u, caster.field_70161_v);
    }

    @Override
    protected void func_70088_a() {
        this.field_70180_af.func_187214_a(CHARGE_LEVEL, 0);
        this.field_70180_af.func_187214_a(WAVE_RADIUS, 0f);
    }

    public int   getChargeLevelSync()  { return this.field_70180_af.func_187225_a(CHARGE_LEVEL); }
    private void setChargeLevel(int v) { this.field_70180_af.func_187227_b(CHARGE_LEVEL, v); }
    public float getWaveRadius()       { return this.field_70180_af.func_187225_a(WAVE_RADIUS); }

    // ─── Tick ─────────────────────────────────────────────────────────────

    @Override
    public void func_70071_h_() {
        // Read before super and before this tick's growth, so on both sides prevWaveRadius is the
        // radius synced on the previous tick.
        prevWaveRadius = getWaveRadius();
        super.func_70071_h_();

        if (!field_70170_p.field_72995_K) {
            // Growth is clamped at maxRadius, so the last step may be shorter and the wavefront
            // ends exactly at maxRadius.
            waveRadius = Math.min(maxRadius, waveRadius + BlueFlamesConfig.blueWaveFlames_expandSpeed);
            this.field_70180_af.func_187227_b(WAVE_RADIUS, waveRadius);

            // Three concentric damage bands at 0, WAVE_GAP, 2×WAVE_GAP behind the wavefront.
            hitRingEntities(prevWaveRadius, waveRadius);
            // With prev 9 and current 10 the bands are [9, 10], [5, 6] and [1, 2]; with prev 5 and
            // current 6 the third band would end at -2 and is skipped.
            float r2 = waveRadius - WAVE_GAP, r2prev = prevWaveRadius - WAVE_GAP;
            // The inner radius is clamped at 0 for a band that has just emerged from the centre.
            if (r2 > 0.5f) hitRingEntities(Math.max(0f, r2prev), r2);
            float r3 = waveRadius - WAVE_GAP * 2, r3prev = prevWaveRadius - WAVE_GAP * 2;
            if (r3 > 0.5f) hitRingEntities(Math.max(0f, r3prev), r3);

            // Flame particles clustered around the front rim
            if (this.field_70173_aa % 3 == 0) spawnFrontFlames(waveRadius);

            // Removal comes after this tick's hits and flames, so the trailing bands stop at
            // maxRadius - 4 and maxRadius - 8.
            if (waveRadius >= maxRadius) this.func_70106_y();

        } else {
            // Client instances never deal damage; they draw rings from the synced radius every
            // tick.
            spawnWaveParticles();
        }
    }

    // ─── Server helpers ───────────────────────────────────────────────────

    private void hitRingEntities(float innerR, float outerR) {
        if (outerR < 0.5f) return;  // band too small to hit anything

        int charge = getChargeLevelSync();
        // The search box reaches outerR + 1.8 horizontally, matching the widest distance the band
        // accepts, and spans from 1 below to 4 above the wave.
        float check = outerR + 1.8f;
        AxisAlignedBB box = new AxisAlignedBB(
                field_70165_t - check, field_70163_u - 1, field_70161_v - check,
                field_70165_t + check, field_70163_u + 4, field_70161_v + check);

        List<EntityLivingBase> targets = field_70170_p.func_72872_a(EntityLivingBase.class, box);
        for (EntityLivingBase target : targets) {
            if (target == caster || hitEntities.contains(target.func_145782_y())) continue;
            double dx = target.field_70165_t - field_70165_t;
            double dz = target.field_70161_v - field_70161_v;
            // Only horizontal distance is measured; for example, band [5, 6] accepts distances
            // from 4.5 to 7.8.
            double dist = Math.sqrt(dx * dx + dz * dz);
            // band: inner_r - 0.5 to outer_r + 1.8
            if (dist < innerR - 0.5 || dist > outerR + 1.8) continue;
            // Recorded before the damage is applied, so the entity stays marked even if the damage
            // does not land.
            hitEntities.add(target.func_145782_y());

            // Damage is the same for every band: the base amount plus the per-charge amount times
            // the synced charge level.
            float damage = BlueFlamesConfig.blueWaveFlames_baseDamage
                    + charge * BlueFlamesConfig.blueWaveFlames_damagePerCharge;

            // When there is no caster, the fixed source at the end is used.
            DamageSource src = caster instanceof EntityPlayer
                    ? DamageSource.func_76365_a((EntityPlayer) caster)
                    : caster != null ? DamageSource.func_76358_a(caster) : DamageSource.field_76377_j;
            target.func_70097_a(src, damage);

            BlueFlameEffects.afflict(target);

            // Knockback pushes straight away from the centre at 0.65 horizontally with 0.28 of
            // lift. A target within 0.01 of the centre gets none, which also avoids dividing by
            // zero.
            if (dist > 0.01) {
                target.func_70024_g(dx / dist * 0.65, 0.28, dz / dist * 0.65);
            }
            // Marking the velocity as changed makes the server send the new motion to that
            // player's client.
            if (target instanceof EntityPlayerMP) ((EntityPlayerMP) target).field_70133_I = true;
        }
    }

    /**
     * Runs every third server tick; these particles go through the server world, so nearby clients
     * see them.
     */
    private void spawnFrontFlames(float radius) {
        if (!(field_70170_p instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) field_70170_p;
        // Each ring gets 4 flames plus one per charge level, at random angles and up to 1 block
        // inside or outside the ring.
        int count = 4 + getChargeLevelSync();
        // Spawn flames on all three band rings so the trailing glow looks connected
        for (float ringRadius : new float[]{radius, radius - WAVE_GAP, radius - WAVE_GAP * 2}) {
            if (ringRadius < 0.5f) continue;
            for (int i = 0; i < count; i++) {
                double angle = field_70146_Z.nextDouble() * 2.0 * Math.PI;
                double r = ringRadius + (field_70146_Z.nextDouble() - 0.5) * 2.0;
                // With a count of 0, the three offsets act as the motion of a single particle
                // scaled by 0.01, which gives a mostly upward drift.
                ws.func_175739_a(EnumParticleTypes.FLAME,
                        field_70165_t + Math.cos(angle) * r,
                        field_70163_u + 0.1 + field_70146_Z.nextDouble() * 0.8,
                        field_70161_v + Math.sin(angle) * r,
                        0,
                        (field_70146_Z.nextDouble() - 0.5) * 0.04,
                        0.08 + field_70146_Z.nextDouble() * 0.10,
                        (field_70146_Z.nextDouble() - 0.5) * 0.04,
                        0.01);
            }
        }
    }

    // ─── Client particles — 3-tier ring ───────────────────────────────────

    @SideOnly(Side.CLIENT)
    private void spawnWaveParticles() {
        // Uses the synced radius because the client never grows waveRadius itself.
        float radius = getWaveRadius();
        if (radius < 0.5f) return;
        int charge = getChargeLevelSync();
        // Three bands: leading edge and two trailing rings
        spawnRingParticles(radius, charge);
        float r2 = radius - WAVE_GAP;
        if (r2 > 0.5f) spawnRingParticles(r2, charge);
        float r3 = radius - WAVE_GAP * 2;
        if (r3 > 0.5f) spawnRingParticles(r3, charge);
    }

    @SideOnly(Side.CLIENT)
    private void spawnRingParticles(float radius, int charge) {
        // Each ring gets 14 particles plus 2 per charge (24 at charge 5), spaced evenly with up to
        // ±0.15 radians of jitter and ±0.5 blocks of radial spread.
        int count = 14 + charge * 2;
        for (int i = 0; i < count; i++) {
            double angle = (2.0 * Math.PI * i / count) + (field_70146_Z.nextDouble() - 0.5) * 0.30;
            double r = radius + (field_70146_Z.nextDouble() - 0.5) * 1.0;
            double px = field_70165_t + Math.cos(angle) * r;
            double pz = field_70161_v + Math.sin(angle) * r;

            // Blue with a random green component for colour variation
            int color = 0xFF_0000FF | (64 + field_70146_Z.nextInt(128)) << 8;

            // Spawn height and particle size both grow with charge: particles start up to 0.5 +
            // 0.15 * charge above the base and have size 10 + charge.
            Particles.spawnParticle(field_70170_p,
                    Particles.Types.FLAME,
                    px,
                    field_70163_u + 0.1 + field_70146_Z.nextDouble() * (0.5 + charge * 0.15),
                    pz,
                    1,
                    0.1, 0.0, 0.1,
                    Math.cos(angle) * 0.03,
                    0.07 + field_70146_Z.nextDouble() * 0.07,
                    Math.sin(angle) * 0.03,
                    color, 10 + charge);
        }
    }

    // ─── NBT ──────────────────────────────────────────────────────────────

    @Override
    protected void func_70037_a(NBTTagCompound c) {
        // Charge level is not stored, so after loading it stays at its default of 0. The radius,
        // the limit and the hit set are restored, and the radius is pushed into the synced value
        // so clients resume at the same size.
        waveRadius = c.func_74760_g("wave_radius");
        maxRadius  = c.func_74760_g("max_radius");
        this.field_70180_af.func_187227_b(WAVE_RADIUS, waveRadius);
        for (int id : c.func_74759_k("hit_entities")) hitEntities.add(id);
    }

    @Override
    protected void func_70014_b(NBTTagCompound c) {
        c.func_74776_a("wave_radius", waveRadius);
        c.func_74776_a("max_radius",  maxRadius);
        c.func_74783_a("hit_entities", hitEntities.stream().mapToInt(Integer::intValue).toArray());
    }

    /**
     * This and the next override report false, so the wave neither blocks collisions nor gets
     * pushed.
     */
    @Override public boolean func_70067_L() { return false; }

    public boolean func_70104_M() { return false; }

    // ══════════════════════════════════════════════════════════════════════
    // Jutsu
    // ══════════════════════════════════════════════════════════════════════

    public static class Jutsu implements ShinobiJutsuCallback {

        @Override
        public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
            // Server only; on the client the call returns false without spawning anything.
            if (entity.field_70170_p.field_72995_K) return false;
            // Charge level rises by one per 0.5 power above 0.5, capped at 5
            int chargeLevel = (int) Math.max(0, Math.min(5, (power - 0.5f) * 2.0f));
            EntityBlueWaveFlames wave = new EntityBlueWaveFlames(entity.field_70170_p, entity, chargeLevel);
            entity.field_70170_p.func_72838_d(wave);
            BlueFlameEffects.grantCasterImmunity(entity);
            return true;
        }

        /**
         * Power settings are read from BlueFlamesConfig on each call.
         */
        public float getBasePower()   { return BlueFlamesConfig.blueWaveFlames_basePower; }
        @Override public float getPowerupDelay() { return BlueFlamesConfig.blueWaveFlames_powerupDelay; }
        @Override public float getMaxPower()     { return BlueFlamesConfig.blueWaveFlames_maxPower; }
    }
}
