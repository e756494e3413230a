/*
 * Runs a timed lightning storm over a fixed circular zone taken from the caster's position when
 * the entity is built. Power, clamped by BlackLightningConfig caps, decides the radius, wave
 * count, bolts per wave and per-bolt damage. Each call of func_70071_h_ keeps the zone's cloud
 * particles going, waits out a short warm-up, then fires one wave, counts down waveCooldown and
 * fires the next, until every wave is spent. Each bolt damages valid targets near its ground point
 * and pins them through NBT keys in their entity data. The static enforceStuns reads those keys
 * back to hold each target in place until the stun ends.
 */
package com.velralio.shinobiaddon.entity.blacklightning;

import com.velralio.shinobiaddon.config.BlackLightningConfig;
import com.velralio.shinobiaddon.handler.AffectedEntityRegistry;

import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.effect.EntityLightningBolt;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Particles;
import net.narutomod.entity.EntityLightningArc;
import net.narutomod.item.ItemJutsu;

/**
 * Thousand Strike Descent — Black Lightning zone blitz.
 * The caster commands a storm over an area around their position, firing lightning
 * bolts at enemies in the zone and scattering the rest across it.
 *
 * - Wave count, bolts per wave, radius and damage scale with power up to configured caps
 * - Each bolt damages and briefly stuns targets near its impact point
 * - A configured share of each wave targets enemies directly, the rest carpet the zone
 * - The entity removes itself after the final wave
 */
public class EntityThousandStrikeDescent extends Entity {

    /**
     * Colour values handed to EntityLightningArc.Base: the primary one for main bolts and the
     * final ring arcs, the secondary one for bolt branches, and the impact one for cloud arcs,
     * mid-interval crackle and the final central arc.
     */
    private static final int ARC_COLOR_PRIMARY   = 0xFF292828;
    private static final int ARC_COLOR_SECONDARY = 0xFF060606;
    private static final int ARC_COLOR_IMPACT    = 0xFF060606;
    /**
     * Total vertical spread of cloud puffs around cloudY, so core puffs land within 1.5 above or
     * below it and inner puffs within 0.9.
     */
    private static final double CLOUD_HEIGHT_VARIANCE = 3.0;
    /**
     * The cloud layer spreads wider than the strike zone, for example a strikeRadius of 10 gives a
     * cloud radius of 12.
     */
    private static final double CLOUD_OVERSHOOT       = 1.2;

    // Stun tracking keys (stored in the target's entity data)
    private static final String NBT_TSD_STUNNED  = "tsd_stunned";
    /**
     * The end value is an absolute world time, the func_82737_E value at the hit plus
     * tsd_stunDuration, and the X/Y/Z keys hold the position the target is pinned back to.
     */
    private static final String NBT_TSD_STUN_END = "tsd_stun_end";
    private static final String NBT_TSD_STUN_X   = "tsd_stun_x";
    private static final String NBT_TSD_STUN_Y   = "tsd_stun_y";
    private static final String NBT_TSD_STUN_Z   = "tsd_stun_z";

    // Stun amplifier for full lock: 255 = Slowness 256, ~immobile
    private static final int STUN_AMPLIFIER = 255;

    /**
     * May be null: only the World-only constructor leaves it unset. Every use either null-checks
     * it or uses instanceof, and isValidTarget compares it by identity to exclude the caster.
     */
    private EntityLivingBase caster;
    private UUID casterUUID;
    private float power;

    /**
     * Derived once in the power constructor and never changed afterwards, and the World-only
     * constructor leaves all four at zero.
     */
    private double strikeRadius;
    private int totalWaves;
    private int boltsPerWave;
    private float boltDamage;

    /**
     * Zone centre, copied from the caster's position once, so the storm stays put even if the
     * caster moves away.
     */
    private double zoneX, zoneY, zoneZ;
    /**
     * currentWave counts waves already fired, from 0 up to totalWaves, and waveCooldown counts
     * calls left before the next wave may fire.
     */
    private int currentWave = 0;
    private int waveCooldown = 0;

    /**
     * Used alone, this leaves power, totalWaves and the zone at zero, so such an instance goes
     * straight to the final branch once the warm-up ends.
     */
    public EntityThousandStrikeDescent(World world) {
        super(world);
        this.func_70105_a(0.1F, 0.1F);
        this.func_189654_d(true);
        this.field_70145_X = true;
        this.func_82142_c(true);
    }

    public EntityThousandStrikeDescent(World world, EntityLivingBase caster, float power) {
        this(world);
        this.caster = caster;
        this.casterUUID = caster.func_110124_au();
        this.power = power;

        // Linear in power, capped at tsd_maxRadius. If base were 8, per-power 0.5 and power 10,
        // the radius would be 13, unless the cap is lower.
        this.strikeRadius = Math.min(
                BlackLightningConfig.tsd_baseRadius + power * BlackLightningConfig.tsd_radiusPerPower,
                BlackLightningConfig.tsd_maxRadius);

        // The power term is truncated before adding, so with 0.5 waves per power a power of 7 adds
        // 3 waves, not 3.5. Bolts per wave below follow the same rule.
        this.totalWaves = Math.min(
                BlackLightningConfig.tsd_baseWaves + (int)(power * BlackLightningConfig.tsd_wavesPerPower),
                BlackLightningConfig.tsd_maxWaves);

        this.boltsPerWave = Math.min(
                BlackLightningConfig.tsd_baseBolts + (int)(power * BlackLightningConfig.tsd_boltsPerPower),
                BlackLightningConfig.tsd_maxBoltsPerWave);

        // Unlike radius, waves and bolts, damage has no cap and keeps growing with power.
        this.boltDamage = BlackLightningConfig.tsd_baseDamage + power * BlackLightningConfig.tsd_damagePerPower;

        // Both the zone centre and the entity position come from the caster at construction time.
        this.zoneX = caster.field_70165_t;
        this.zoneY = caster.field_70163_u;
        this.zoneZ = caster.field_70161_v;

        this.func_70107_b(zoneX, zoneY, zoneZ);
    }

    public int getTotalWaves()   { return this.totalWaves; }
    public int getBoltsPerWave() { return this.boltsPerWave; }
    public double getStrikeRadius() { return this.strikeRadius; }

    @Override
    protected void func_70088_a() {}

    @Override
    public boolean func_70067_L() { return false; }

    @Override
    public boolean func_70104_M() { return false; }

    @Override
    public void func_70071_h_() {
        // The superclass update runs first, before the early return below.
        super.func_70071_h_();

        // When field_70170_p.field_72995_K is set, nothing below runs, so clouds, waves, damage
        // and removal happen only on the other side.
        if (field_70170_p.field_72995_K) return;

        // Pins the entity back to the zone centre on every call.
        this.func_70107_b(zoneX, zoneY, zoneZ);

        // Maintain storm clouds over the target zone
        this.spawnStormClouds();

        // Warm-up: while field_70173_aa is below 5, only clouds run, and the pre-storm burst plays
        // once when it equals 1. The first wave fires on the first call at 5 or later.
        if (this.field_70173_aa < 5) {
            if (this.field_70173_aa == 1) {
                this.spawnPreStormEffects();
            }
            return;
        }

        int ticksBetweenWaves = BlackLightningConfig.tsd_ticksBetweenWaves;

        // Between waves the call only counts down. The wave branch runs again on the call after
        // waveCooldown reaches zero.
        if (waveCooldown > 0) {
            waveCooldown--;
            // Mid-interval slow crackle on the cloud deck
            if (waveCooldown == (ticksBetweenWaves / 2)) {
                this.spawnInterWaveCrackle();
            }
            return;
        }

        // totalWaves is greater than zero inside this branch, so the division for pitchBase below
        // cannot divide by zero.
        if (currentWave < totalWaves) {
            this.fireWave(currentWave);
            // Incremented after fireWave, so fireWave gets a zero-based index while the pitch,
            // volume and message below use the one-based count.
            currentWave++;
            waveCooldown = ticksBetweenWaves;

            // Pitch rises as waves progress. After wave 1 of 4 it is 0.5 + 0.25 × 0.3 = 0.575,
            // plus up to 0.2 random, and the volume is 1.5 + 1 × 0.2 = 1.7.
            float pitchBase = 0.5F + ((float) currentWave / totalWaves) * 0.3F;
            SoundEvent thunder = SoundEvent.field_187505_a.func_82594_a(
                    new ResourceLocation("entity.lightning.thunder"));
            if (thunder != null) {
                field_70170_p.func_184148_a(null, zoneX, zoneY, zoneZ, thunder, SoundCategory.WEATHER,
                        1.5F + currentWave * 0.2F, pitchBase + field_70170_p.field_73012_v.nextFloat() * 0.2F);
            }

            // Only player casters get the progress line, for example "Wave 2/5 (12 bolts)".
            if (caster instanceof EntityPlayer) {
                ((EntityPlayer) caster).func_146105_b(
                        new TextComponentString(TextFormatting.DARK_PURPLE
                                + "Wave " + currentWave + "/" + totalWaves
                                + TextFormatting.GRAY + " (" + boltsPerWave + " bolts)"),
                        true);
            }

        } else {
            // Reached once currentWave equals totalWaves and the last cooldown has run out. The
            // closing effects play, then func_70106_y is called.
            this.spawnFinalEffect();
            this.func_70106_y();
        }
    }

    private void spawnStormClouds() {
        if (!(field_70170_p instanceof WorldServer)) return;
        WorldServer sw = (WorldServer) field_70170_p;

        // The cloud deck sits tsd_boltSkyHeight above the zone, the same height the bolts start
        // from.
        double skyHeight = BlackLightningConfig.tsd_boltSkyHeight;
        double cloudY = zoneY + skyHeight;
        double cloudRadius = strikeRadius * CLOUD_OVERSHOOT;
        double cloudHeightVariance = CLOUD_HEIGHT_VARIANCE;

        // Intensity grows with the share of waves fired plus 0.2, capped at 1. After 2 of 5 waves
        // it is 0.6, and it falls back to 0.3 when totalWaves is 0.
        float intensity = totalWaves > 0
                ? Math.min(1.0f, (float)currentWave / totalWaves + 0.2f)
                : 0.3f;

        // During the warm-up intensity ramps instead: 0.1 at field_70173_aa 0, up to 0.3 at 4.
        if (this.field_70173_aa < 5) {
            intensity = 0.1f + (this.field_70173_aa * 0.05f);
        }

        // At intensity 0.2 this gives 17 core puff groups, and at 1.0 it gives 45. The inner and
        // under layers below scale the same way.
        int coreCount = 10 + (int)(intensity * 35);
        int darkColor   = 0x60303030;
        int stormColor  = 0x60202020;
        // Above 0.6 intensity the darker stormColor replaces darkColor for the core layer.
        int particleColor = intensity > 0.6f ? stormColor : darkColor;

        Particles.Renderer particles = new Particles.Renderer(field_70170_p);

        for (int i = 0; i < coreCount; i++) {
            double angle = field_70170_p.field_73012_v.nextDouble() * Math.PI * 2;
            double dist  = field_70170_p.field_73012_v.nextDouble() * cloudRadius;
            double cx = zoneX + Math.cos(angle) * dist;
            double cz = zoneZ + Math.sin(angle) * dist;
            double cy = cloudY + (field_70170_p.field_73012_v.nextDouble() - 0.5) * cloudHeightVariance;
            // Each core group spawns 10 smoke particles spread around a random point in the full
            // cloud disc. The int array carries the colour and two values that grow with
            // intensity.
            particles.spawnParticles(Particles.Types.SMOKE, cx, cy, cz, 10,
                    0.6, 0.15, 0.6, 0, 0, 0,
                    new int[]{particleColor, (int)(30.0f + intensity * 20.0f), 15 + (int)(intensity * 10)});
        }

        // A denser inner layer confined to half the cloud radius, with its height spread cut to
        // 60%.
        int innerCount = 5 + (int)(intensity * 20);
        for (int i = 0; i < innerCount; i++) {
            double angle = field_70170_p.field_73012_v.nextDouble() * Math.PI * 2;
            double dist  = field_70170_p.field_73012_v.nextDouble() * cloudRadius * 0.5;
            double cx = zoneX + Math.cos(angle) * dist;
            double cz = zoneZ + Math.sin(angle) * dist;
            double cy = cloudY + (field_70170_p.field_73012_v.nextDouble() - 0.5) * cloudHeightVariance * 0.6;
            particles.spawnParticles(Particles.Types.SMOKE, cx, cy, cz, 5,
                    0.3, 0.1, 0.3, 0, 0, 0,
                    new int[]{0x70181818, (int)(35.0f + intensity * 25.0f), 18 + (int)(intensity * 12)});
        }
        // Sends the core and inner batches together. The under layer below goes straight through
        // WorldServer and is not part of this batch.
        particles.send();

        // Large smoke 1.5 to 4 blocks below cloudY and within 85% of the cloud radius, forming the
        // cloud's underside.
        int underCount = 3 + (int)(intensity * 10);
        for (int i = 0; i < underCount; i++) {
            double angle = field_70170_p.field_73012_v.nextDouble() * Math.PI * 2;
            double dist  = field_70170_p.field_73012_v.nextDouble() * cloudRadius * 0.85;
            double cx = zoneX + Math.cos(angle) * dist;
            double cz = zoneZ + Math.sin(angle) * dist;
            double cy = cloudY - 1.5 - field_70170_p.field_73012_v.nextDouble() * 2.5;
            sw.func_175739_a(net.minecraft.util.EnumParticleTypes.SMOKE_LARGE,
                    cx, cy, cz, 20, 0.8, 0.2, 0.8, 0.002);
        }

        // Cloud-to-cloud arcs start only after the first wave. They are tried on every seventh
        // call and spawn with a probability equal to intensity.
        if (currentWave > 0 && this.field_70173_aa % 7 == 0) {
            if (field_70170_p.field_73012_v.nextFloat() < intensity) {
                double a1 = field_70170_p.field_73012_v.nextDouble() * Math.PI * 2;
                // The second endpoint's angle lies within ±0.6π of the first, so arcs tend to
                // cross part of the disc rather than its full width.
                double a2 = a1 + (field_70170_p.field_73012_v.nextDouble() - 0.5) * Math.PI * 1.2;
                double d1 = field_70170_p.field_73012_v.nextDouble() * cloudRadius * 0.6;
                double d2 = field_70170_p.field_73012_v.nextDouble() * cloudRadius * 0.6;
                Vec3d arcStart = new Vec3d(
                        zoneX + Math.cos(a1) * d1, cloudY + (field_70170_p.field_73012_v.nextDouble() - 0.5) * 2.0,
                        zoneZ + Math.sin(a1) * d1);
                Vec3d arcEnd = new Vec3d(
                        zoneX + Math.cos(a2) * d2, cloudY + (field_70170_p.field_73012_v.nextDouble() - 0.5) * 2.0,
                        zoneZ + Math.sin(a2) * d2);
                // Any exception from creating or spawning the arc is caught and dropped, so the
                // rest of the cloud pass still runs.
                try {
                    field_70170_p.func_72838_d(new net.narutomod.entity.EntityLightningArc.Base(
                            field_70170_p, arcStart, arcEnd, ARC_COLOR_IMPACT,
                            8 + field_70170_p.field_73012_v.nextInt(6), 0.06f));
                } catch (Exception e) {}
            }
        }

        // Every fourth call, once intensity passes 0.3, hanging columns are drawn below the deck.
        // There are 1 to 4 columns, since 1 + int(intensity × 3) reaches 4 only at intensity 1.
        if (this.field_70173_aa % 4 == 0 && intensity > 0.3f) {
            int tendrilCount = 1 + (int)(intensity * 3);
            Particles.Renderer tendrilParticles = new Particles.Renderer(field_70170_p);
            for (int i = 0; i < tendrilCount; i++) {
                double angle = field_70170_p.field_73012_v.nextDouble() * Math.PI * 2;
                double dist  = field_70170_p.field_73012_v.nextDouble() * cloudRadius * 0.5;
                double tx = zoneX + Math.cos(angle) * dist;
                double tz = zoneZ + Math.sin(angle) * dist;
                // Five puffs per column, at cloudY − 2, −4, −6, −8 and −10, given a slight
                // downward motion.
                for (int y = 0; y < 5; y++) {
                    tendrilParticles.spawnParticles(Particles.Types.SMOKE,
                            tx, cloudY - 2.0 - y * 2.0, tz, 10,
                            0.1, 0.3, 0.1, 0, -0.02, 0,
                            new int[]{0x40404040, 15 + y * 3, 10});
                }
            }
            tendrilParticles.send();
        }
    }

    /**
     * Fires one wave of bolts.
     * A configured share targets enemies in the zone directly; the rest carpet-strike the zone.
     */
    private void fireWave(int waveIndex) {
        // Enemies are gathered once per wave, so anything entering the zone mid-wave is picked up
        // only by the next wave's list.
        List<EntityLivingBase> enemies = getEnemiesInZone();
        // Targeted bolts are limited by the number of enemies. With 10 bolts, a ratio of 0.6 and 2
        // enemies, 2 are targeted and 8 are random. With no enemies all 10 are random, and the
        // loop below does not run.
        int targetedCount = Math.min(
                (int)(boltsPerWave * BlackLightningConfig.tsd_targetedBoltRatio),
                enemies.size());
        int randomCount = boltsPerWave - targetedCount;

        // Since targetedCount never exceeds enemies.size(), each enemy in list order gets at most
        // one bolt, landing up to 1.5 blocks away from it on each horizontal axis.
        for (int i = 0; i < targetedCount; i++) {
            EntityLivingBase target = enemies.get(i % enemies.size());
            double offsetX = (field_70170_p.field_73012_v.nextDouble() - 0.5) * 3.0;
            double offsetZ = (field_70170_p.field_73012_v.nextDouble() - 0.5) * 3.0;
            double sx = target.field_70165_t + offsetX;
            double sz = target.field_70161_v + offsetZ;
            double sy = getGroundY(sx, sz);
            spawnBoltStrike(sx, sy, sz, waveIndex);
        }

        // Distance is uniform in radius rather than area, so random bolts cluster more densely
        // near the zone centre than near its edge.
        for (int i = 0; i < randomCount; i++) {
            double angle = field_70170_p.field_73012_v.nextDouble() * Math.PI * 2;
            double dist  = field_70170_p.field_73012_v.nextDouble() * strikeRadius;
            double sx = zoneX + Math.cos(angle) * dist;
            double sz = zoneZ + Math.sin(angle) * dist;
            double sy = getGroundY(sx, sz);
            spawnBoltStrike(sx, sy, sz, waveIndex);
        }
    }

    /**
     * A single bolt strike: lightning arcs and impact effects, damage and a brief stun.
     */
    private void spawnBoltStrike(double x, double y, double z, int waveIndex) {
        double skyHeight = BlackLightningConfig.tsd_boltSkyHeight;

        // Each bolt starts from a random point up to 2 blocks aside and 0 to 5 blocks above
        // tsd_boltSkyHeight over the ground point.
        Vec3d skyPos = new Vec3d(
                x + (field_70170_p.field_73012_v.nextDouble() - 0.5) * 4.0,
                y + skyHeight + field_70170_p.field_73012_v.nextDouble() * 5.0,
                z + (field_70170_p.field_73012_v.nextDouble() - 0.5) * 4.0);

        Vec3d groundPos = new Vec3d(x, y, z);

        // If building or spawning an arc throws, the catch spawns a plain EntityLightningBolt at
        // the ground point instead of the arcs.
        try {
            EntityLightningArc.Base mainArc = new EntityLightningArc.Base(
                    field_70170_p, skyPos, groundPos, ARC_COLOR_PRIMARY,
                    12 + field_70170_p.field_73012_v.nextInt(8), 0.18f + field_70170_p.field_73012_v.nextFloat() * 0.12f);

            // The arc is handed the caster's jutsu damage and a 0.0 amount only when a caster
            // exists. The damage that uses boltDamage is applied separately below.
            if (caster != null) {
                mainArc.setDamage(ItemJutsu.causeJutsuDamage(this, caster), 0.0f, caster);
            }
            field_70170_p.func_72838_d(mainArc);

            // Half of all bolts get a thinner branch arc. It starts partway down the main bolt's
            // height and ends up to 1.5 blocks aside and 2 blocks above the ground point.
            if (field_70170_p.field_73012_v.nextFloat() < 0.5f) {
                Vec3d branchEnd = groundPos.func_72441_c(
                        (field_70170_p.field_73012_v.nextDouble() - 0.5) * 3.0,
                        field_70170_p.field_73012_v.nextDouble() * 2.0,
                        (field_70170_p.field_73012_v.nextDouble() - 0.5) * 3.0);
                Vec3d branchStart = skyPos.func_72441_c(
                        (field_70170_p.field_73012_v.nextDouble() - 0.5) * 2.0,
                        -field_70170_p.field_73012_v.nextDouble() * skyHeight * 0.5,
                        (field_70170_p.field_73012_v.nextDouble() - 0.5) * 2.0);
                field_70170_p.func_72838_d(new EntityLightningArc.Base(
                        field_70170_p, branchStart, branchEnd, ARC_COLOR_SECONDARY,
                        10, 0.08f));
            }
        } catch (Exception e) {
            field_70170_p.func_72838_d(new EntityLightningBolt(field_70170_p, x, y, z, true));
        }

        // Impact sparks and smoke at the ground point, shown only when the world is a WorldServer.
        if (field_70170_p instanceof WorldServer) {
            WorldServer sw = (WorldServer) field_70170_p;
            sw.func_175739_a(net.minecraft.util.EnumParticleTypes.CRIT_MAGIC,
                    x, y + 0.2, z, 12, 0.4, 0.2, 0.4, 0.1);
            sw.func_175739_a(net.minecraft.util.EnumParticleTypes.SMOKE_NORMAL,
                    x, y + 0.1, z, 5, 0.3, 0.1, 0.3, 0.02);
            sw.func_175739_a(net.minecraft.util.EnumParticleTypes.FIREWORKS_SPARK,
                    x, y + 0.3, z, 6, 0.2, 0.3, 0.2, 0.06);
        }

        SoundEvent elec = SoundEvent.field_187505_a.func_82594_a(
                new ResourceLocation("narutomod:electricity"));
        if (elec != null) {
            field_70170_p.func_184148_a(null, x, y, z, elec, SoundCategory.PLAYERS,
                    0.4f + field_70170_p.field_73012_v.nextFloat() * 0.3f,
                    0.7f + field_70170_p.field_73012_v.nextFloat() * 0.5f);
        }

        // Apply damage + short stun to entities in the hit area
        double hitRadius = BlackLightningConfig.tsd_boltHitRadius;
        // The hit box reaches 1 block below and 3 above the ground point, and tsd_boltHitRadius to
        // each side horizontally.
        AxisAlignedBB hitBox = new AxisAlignedBB(
                x - hitRadius, y - 1.0, z - hitRadius,
                x + hitRadius, y + 3.0, z + hitRadius);

        // isValidTarget also applies the zone's horizontal distance check. A bolt landing near or
        // past the zone edge therefore hurts only entities still within strikeRadius of the zone
        // centre, not everything inside its hit box.
        List<EntityLivingBase> hitEntities = field_70170_p.func_175647_a(
                EntityLivingBase.class, hitBox,
                entity -> isValidTarget(entity));

        // Without a caster, the bolt falls back to the fixed DamageSource.field_180137_b.
        DamageSource dmgSource = caster != null
                ? ItemJutsu.causeJutsuDamage(this, caster).func_82726_p()
                : DamageSource.field_180137_b;

        // Each entity in the box takes the full boltDamage and a stun. Overlapping bolts in one
        // wave hit and re-stun the same entity again.
        for (EntityLivingBase hit : hitEntities) {
            hit.func_70097_a(dmgSource, boltDamage);
            applyBriefStun(hit);

            if (field_70170_p instanceof WorldServer) {
                ((WorldServer) field_70170_p).func_175739_a(net.minecraft.util.EnumParticleTypes.CRIT_MAGIC,
                        hit.field_70165_t, hit.field_70163_u + hit.field_70131_O * 0.5, hit.field_70161_v,
                        10, 0.3, 0.4, 0.3, 0.15);
            }
        }
    }

    private void applyBriefStun(EntityLivingBase target) {
        // The stun state lives in the target's own entity data, so it stays with the target after
        // this storm entity is gone.
        NBTTagCompound nbt = target.getEntityData();
        long currentTime = field_70170_p.func_82737_E();
        int stunDuration = BlackLightningConfig.tsd_stunDuration;

        nbt.func_74757_a(NBT_TSD_STUNNED, true);
        // A repeat hit overwrites the end time and the lock position, so it both extends the stun
        // and re-pins the target where it now stands.
        nbt.func_74772_a(NBT_TSD_STUN_END, currentTime + stunDuration);
        nbt.func_74780_a(NBT_TSD_STUN_X, target.field_70165_t);
        nbt.func_74780_a(NBT_TSD_STUN_Y, target.field_70163_u);
        nbt.func_74780_a(NBT_TSD_STUN_Z, target.field_70161_v);

        // The target is registered with AffectedEntityRegistry each time it is stunned.
        AffectedEntityRegistry.mark(target);

        // Zeroing all three motion fields drops any speed the target already had at the moment of
        // the hit.
        target.field_70159_w = 0;
        target.field_70181_x = 0;
        target.field_70179_y = 0;
        target.field_70133_I = true;

        // Both potion effects last 5 longer than the NBT stun, the first at STUN_AMPLIFIER and the
        // second at amplifier 3, with both boolean flags false.
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d,
                stunDuration + 5, STUN_AMPLIFIER, false, false));
        target.func_70690_d(new PotionEffect(MobEffects.field_76419_f,
                stunDuration + 5, 3, false, false));
    }

    /**
     * Holds an entity stunned by applyBriefStun. It takes effect only when called for that entity,
     * and it skips entities whose world has field_72995_K set.
     */
    public static void enforceStuns(EntityLivingBase entity) {
        if (entity.field_70170_p.field_72995_K) return;

        NBTTagCompound nbt = entity.getEntityData();
        if (!nbt.func_74767_n(NBT_TSD_STUNNED)) return;

        long stunEnd = nbt.func_74763_f(NBT_TSD_STUN_END);
        long currentTime = entity.field_70170_p.func_82737_E();

        // Once world time reaches the stored end, all five keys are removed and nothing is
        // enforced. Without the flag, the method returns earlier above.
        if (currentTime >= stunEnd) {
            nbt.func_82580_o(NBT_TSD_STUNNED);
            nbt.func_82580_o(NBT_TSD_STUN_END);
            nbt.func_82580_o(NBT_TSD_STUN_X);
            nbt.func_82580_o(NBT_TSD_STUN_Y);
            nbt.func_82580_o(NBT_TSD_STUN_Z);
            return;
        }

        double lockX = nbt.func_74769_h(NBT_TSD_STUN_X);
        double lockY = nbt.func_74769_h(NBT_TSD_STUN_Y);
        double lockZ = nbt.func_74769_h(NBT_TSD_STUN_Z);

        // Drift beyond 0.1 blocks from the lock point snaps the entity back with func_70634_a, and
        // smaller drift is left alone.
        if (entity.func_70011_f(lockX, lockY, lockZ) > 0.1) {
            entity.func_70634_a(lockX, lockY, lockZ);
        }

        entity.field_70159_w = 0;
        // Horizontal motion is zeroed, but the vertical value is kept at −0.08 or lower, so it can
        // still go down.
        entity.field_70181_x = Math.min(entity.field_70181_x, -0.08);
        entity.field_70179_y = 0;
        entity.field_70133_I = true;
    }

    private List<EntityLivingBase> getEnemiesInZone() {
        // The search box spans 3 below and 10 above the zone centre. isValidTarget then trims its
        // square corners to the circle.
        AxisAlignedBB searchBox = new AxisAlignedBB(
                zoneX - strikeRadius, zoneY - 3.0, zoneZ - strikeRadius,
                zoneX + strikeRadius, zoneY + 10.0, zoneZ + strikeRadius);

        return field_70170_p.func_175647_a(EntityLivingBase.class, searchBox,
                entity -> isValidTarget(entity));
    }

    /**
     * Rejects null or func_70089_S-false entities, the caster, anything ItemJutsu.canTarget
     * refuses, and players for which func_184812_l_ or func_175149_v is true.
     */
    private boolean isValidTarget(EntityLivingBase entity) {
        if (entity == null || !entity.func_70089_S()) return false;
        if (entity == caster) return false;
        if (!ItemJutsu.canTarget(entity)) return false;
        if (entity instanceof EntityPlayer) {
            EntityPlayer p = (EntityPlayer) entity;
            if (p.func_184812_l_() || p.func_175149_v()) return false;
        }
        double dx = entity.field_70165_t - zoneX;
        double dz = entity.field_70161_v - zoneZ;
        // Only horizontal distance counts, so the zone is a vertical cylinder. A box corner at (r,
        // r) lies r√2 away and is excluded.
        return Math.sqrt(dx * dx + dz * dz) <= strikeRadius;
    }

    /**
     * Scans down from 5 blocks above the zone centre, checking at most 10 blocks. For a zone
     * centre at 64, it checks 69 down to 60, and the first block where func_175623_d is false at
     * 63 returns 64. If none is found, it returns zoneY.
     */
    private double getGroundY(double x, double z) {
        BlockPos pos = new BlockPos(x, zoneY + 5.0, z);
        for (int i = 0; i < 10; i++) {
            if (!field_70170_p.func_175623_d(pos)) {
                return pos.func_177956_o() + 1;
            }
            pos = pos.func_177977_b();
        }
        return zoneY;
    }

    /**
     * Played once at warm-up. Twenty large smoke puffs 15 to 20 blocks up within half the radius,
     * eight magic crits at ground level within 30% of it, and a low-pitched electricity sound.
     */
    private void spawnPreStormEffects() {
        if (!(field_70170_p instanceof WorldServer)) return;
        WorldServer sw = (WorldServer) field_70170_p;

        for (int i = 0; i < 20; i++) {
            double angle = field_70170_p.field_73012_v.nextDouble() * Math.PI * 2;
            double dist  = field_70170_p.field_73012_v.nextDouble() * strikeRadius * 0.5;
            sw.func_175739_a(net.minecraft.util.EnumParticleTypes.SMOKE_LARGE,
                    zoneX + Math.cos(angle) * dist,
                    zoneY + 15.0 + field_70170_p.field_73012_v.nextDouble() * 5.0,
                    zoneZ + Math.sin(angle) * dist,
                    3, 2.0, 0.5, 2.0, 0.01);
        }

        for (int i = 0; i < 8; i++) {
            double angle = field_70170_p.field_73012_v.nextDouble() * Math.PI * 2;
            double dist  = field_70170_p.field_73012_v.nextDouble() * strikeRadius * 0.3;
            sw.func_175739_a(net.minecraft.util.EnumParticleTypes.CRIT_MAGIC,
                    zoneX + Math.cos(angle) * dist, zoneY + 0.5,
                    zoneZ + Math.sin(angle) * dist,
                    3, 0.2, 0.1, 0.2, 0.05);
        }

        SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(
                new ResourceLocation("narutomod:electricity"));
        if (sound != null) {
            field_70170_p.func_184148_a(null, zoneX, zoneY, zoneZ, sound, SoundCategory.PLAYERS, 1.5f, 0.3f);
        }
    }

    /**
     * Draws two arcs 18 to 23 blocks above the zone, within 70% of its radius. Their integer
     * argument is tsd_ticksBetweenWaves, the same value as the wave spacing.
     */
    private void spawnInterWaveCrackle() {
        for (int i = 0; i < 2; i++) {
            double a1 = field_70170_p.field_73012_v.nextDouble() * Math.PI * 2;
            double a2 = a1 + (field_70170_p.field_73012_v.nextDouble() - 0.5) * Math.PI;
            double d1 = field_70170_p.field_73012_v.nextDouble() * strikeRadius * 0.7;
            double d2 = field_70170_p.field_73012_v.nextDouble() * strikeRadius * 0.7;
            Vec3d start = new Vec3d(
                    zoneX + Math.cos(a1) * d1,
                    zoneY + 18.0 + field_70170_p.field_73012_v.nextDouble() * 5.0,
                    zoneZ + Math.sin(a1) * d1);
            Vec3d end = new Vec3d(
                    zoneX + Math.cos(a2) * d2,
                    zoneY + 18.0 + field_70170_p.field_73012_v.nextDouble() * 5.0,
                    zoneZ + Math.sin(a2) * d2);
            try {
                field_70170_p.func_72838_d(new net.narutomod.entity.EntityLightningArc.Base(
                        field_70170_p, start, end, ARC_COLOR_IMPACT,
                        BlackLightningConfig.tsd_ticksBetweenWaves, 0.1f));
            } catch (Exception e) {}
        }
    }

    /**
     * Ends the storm with a long central arc from 10 blocks above the cloud deck to the zone
     * centre, plus a ring of arcs, cloud bursts, smoke, an explosion, a thunderclap and a message
     * to player casters.
     */
    private void spawnFinalEffect() {
        if (!(field_70170_p instanceof WorldServer)) return;
        WorldServer sw = (WorldServer) field_70170_p;

        double skyHeight = BlackLightningConfig.tsd_boltSkyHeight;

        try {
            field_70170_p.func_72838_d(new net.narutomod.entity.EntityLightningArc.Base(
                    field_70170_p,
                    new Vec3d(zoneX, zoneY + skyHeight + 10.0, zoneZ),
                    new Vec3d(zoneX, zoneY, zoneZ),
                    ARC_COLOR_IMPACT, 30, 0.5f));
        } catch (Exception e) {}

        for (int i = 0; i < 8; i++) {
            // Eight evenly spaced angles 45 degrees apart, so for example i = 2 gives π/2. Each
            // arc runs from 80% of the radius inward to 2 blocks above the centre.
            double angle = Math.PI * 2 * i / 8;
            Vec3d edge = new Vec3d(
                    zoneX + Math.cos(angle) * strikeRadius * 0.8, zoneY + 0.5,
                    zoneZ + Math.sin(angle) * strikeRadius * 0.8);
            Vec3d center = new Vec3d(zoneX, zoneY + 2.0, zoneZ);
            try {
                field_70170_p.func_72838_d(new net.narutomod.entity.EntityLightningArc.Base(
                        field_70170_p, edge, center, ARC_COLOR_PRIMARY, 25, 0.15f));
            } catch (Exception e) {}
        }

        double cloudY = zoneY + skyHeight;
        // Eighty cloud puffs scattered up to 20% past the zone edge around the cloud deck, then
        // thirty large smoke puffs just below it.
        for (int i = 0; i < 80; i++) {
            double angle = field_70170_p.field_73012_v.nextDouble() * Math.PI * 2;
            double dist  = field_70170_p.field_73012_v.nextDouble() * strikeRadius * 1.2;
            double cy = cloudY + (field_70170_p.field_73012_v.nextDouble() - 0.5) * 5.0;
            sw.func_175739_a(net.minecraft.util.EnumParticleTypes.CLOUD,
                    zoneX + Math.cos(angle) * dist, cy,
                    zoneZ + Math.sin(angle) * dist,
                    2, 2.0, 0.8, 2.0, 0.12);
        }

        for (int i = 0; i < 30; i++) {
            double angle = field_70170_p.field_73012_v.nextDouble() * Math.PI * 2;
            double dist  = field_70170_p.field_73012_v.nextDouble() * strikeRadius;
            sw.func_175739_a(net.minecraft.util.EnumParticleTypes.SMOKE_LARGE,
                    zoneX + Math.cos(angle) * dist,
                    cloudY - 2.0 + field_70170_p.field_73012_v.nextDouble() * 3.0,
                    zoneZ + Math.sin(angle) * dist,
                    2, 1.5, 0.5, 1.5, 0.1);
        }

        // A single huge explosion particle at the centre, then 100 magic crits spread over 40% of
        // the radius on each horizontal axis.
        sw.func_175739_a(net.minecraft.util.EnumParticleTypes.EXPLOSION_HUGE,
                zoneX, zoneY + 1.0, zoneZ, 1, 0, 0, 0, 0);
        sw.func_175739_a(net.minecraft.util.EnumParticleTypes.CRIT_MAGIC,
                zoneX, zoneY + 0.5, zoneZ, 100,
                strikeRadius * 0.4, 0.5, strikeRadius * 0.4, 0.2);

        SoundEvent thunder = SoundEvent.field_187505_a.func_82594_a(
                new ResourceLocation("entity.lightning.thunder"));
        if (thunder != null) {
            field_70170_p.func_184148_a(null, zoneX, zoneY, zoneZ, thunder, SoundCategory.WEATHER, 4.0f, 0.3f);
        }

        if (caster instanceof EntityPlayer) {
            ((EntityPlayer) caster).func_146105_b(
                    new TextComponentString(TextFormatting.DARK_PURPLE
                            + "" + TextFormatting.BOLD + "DESCENT COMPLETE!"),
                    true);
        }
    }

    /**
     * Neither NBT method reads or writes anything, so the zone, the wave counters, power and the
     * caster exist only in the fields and are not restored from NBT.
     */
    @Override
    protected void func_70037_a(NBTTagCompound compound) {}

    @Override
    protected void func_70014_b(NBTTagCompound compound) {}
}
