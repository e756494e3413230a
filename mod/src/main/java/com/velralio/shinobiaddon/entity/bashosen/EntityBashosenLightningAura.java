/*
 * Runs a server-side lightning storm fixed at the spot where its user stood when it was created.
 * Each update checks that the user is alive and that the aura is still within its lifetime. On
 * every arcInterval-th tick, spawnStrikeBurst strikes each eligible living entity within radius
 * from high above, damaging and slowing it, then drops a ring of harmless bolts onto the nearby
 * ground. Every bolt goes through fireStrike, with findGroundY choosing where ring bolts land. The
 * tuning fields are public and stored in NBT, but the user reference is not.
 */
package com.velralio.shinobiaddon.entity.bashosen;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.entity.EntityLightningArc;
import net.narutomod.item.ItemJutsu;

public class EntityBashosenLightningAura extends Entity implements ItemJutsu.IJutsu {

    /**
     * Compared against ticksExisted, and the aura removes itself on the first server update where
     * the counter exceeds this value, so the default of 80 allows a final burst on tick 80.
     */
    public int lifetime = 80;
    /**
     * Must be positive because it is the divisor of a modulo in the update; a tag lacking this key
     * loads it as 0.
     */
    public int arcInterval = 5;
    public int arcsPerBurst = 8;
    public float radius = 10f;
    public float damage = 6f;
    public int arcColor = 0xFFFFFF44;

    /**
     * Not written to NBT, so an aura restored from a save has no shooter and deletes itself on its
     * first server update.
     */
    private EntityLivingBase shooter;
    private static final double SKY_HEIGHT = 24.0;

    public EntityBashosenLightningAura(World world) {
        super(world);
        // The aura has no block collision and no gravity, so it does not fall from the position
        // the user constructor gives it.
        this.func_70105_a(0.1f, 0.1f);
        this.field_70145_X = true;
        this.func_189654_d(true);
    }

    public EntityBashosenLightningAura(EntityLivingBase user) {
        this(user.field_70170_p);
        this.shooter = user;
        // The aura is placed at the user's feet once; it does not follow the user afterwards.
        this.func_70107_b(user.field_70165_t, user.field_70163_u, user.field_70161_v);
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.RAITON;
    }

    @Override
    protected void func_70088_a() {
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        // All logic runs on the server; clients see only the arcs and particles it spawns.
        if (field_70170_p.field_72995_K)
            return;

        // The aura ends with its user, so a null or dead shooter removes it before any strike.
        if (shooter == null || !shooter.func_70089_S()) {
            func_70106_y();
            return;
        }

        if (this.field_70173_aa > lifetime) {
            func_70106_y();
            return;
        }

        // With arcInterval 5, bursts land on ticks 5, 10, 15 and so on, while aura particles are
        // sent on every tick.
        if (this.field_70173_aa % arcInterval == 0) {
            spawnStrikeBurst();
        }
        spawnAuraParticles();
    }

    private void spawnStrikeBurst() {
        double cx = field_70165_t, cy = field_70163_u, cz = field_70161_v;

        // The scan covers a square of side 2 × radius around the aura, from 4 blocks below it to 8
        // above; at radius 10 that is 20 × 12 × 20 blocks.
        AxisAlignedBB scanBox = new AxisAlignedBB(
                cx - radius, cy - 4, cz - radius,
                cx + radius, cy + 8, cz + radius);

        // The filter skips dead entities and the shooter, and when both the shooter and the
        // candidate are players it also skips the shooter's teammates.
        List<EntityLivingBase> targets = field_70170_p.func_175647_a(
                EntityLivingBase.class, scanBox,
                e -> e != null && e.func_70089_S() && e != shooter
                        && !(shooter instanceof EntityPlayer && e instanceof EntityPlayer
                        && shooter.func_184191_r(e)));

        for (EntityLivingBase target : targets) {
            // The bolt ends at the target's mid-height and starts SKY_HEIGHT above its feet,
            // jittered up to one block each way horizontally.
            Vec3d groundPos = new Vec3d(target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.5, target.field_70161_v);
            Vec3d skyPos = new Vec3d(
                    target.field_70165_t + (field_70146_Z.nextDouble() - 0.5) * 2.0,
                    target.field_70163_u + SKY_HEIGHT,
                    target.field_70161_v + (field_70146_Z.nextDouble() - 0.5) * 2.0);

            fireStrike(skyPos, groundPos, true);
            // Damage and a 40-tick Slowness at amplifier 1 are applied here directly, separately
            // from the damage source handed to the arc.
            target.func_70097_a(ItemJutsu.causeJutsuDamage(this, shooter), damage);
            target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 40, 1));
        }

        for (int bolt = 0; bolt < arcsPerBurst; bolt++) {
            // Directions are evenly spaced (45 degrees apart for 8 bolts), each nudged by up to
            // ±0.3 radians. Distance lies between 30% and 100% of radius, so 3 to 10 blocks at
            // radius 10.
            double angle = (Math.PI * 2.0 / arcsPerBurst) * bolt + (field_70146_Z.nextDouble() - 0.5) * 0.6;
            double dist = radius * 0.3 + field_70146_Z.nextDouble() * (radius * 0.7);

            double gx = cx + Math.cos(angle) * dist;
            double gz = cz + Math.sin(angle) * dist;
            double gy = findGroundY(gx, cy, gz);

            Vec3d groundPos = new Vec3d(gx, gy, gz);
            Vec3d skyPos = new Vec3d(
                    gx + (field_70146_Z.nextDouble() - 0.5) * 3.0,
                    gy + SKY_HEIGHT + (field_70146_Z.nextDouble() - 0.5) * 4.0,
                    gz + (field_70146_Z.nextDouble() - 0.5) * 3.0);

            fireStrike(skyPos, groundPos, false);
        }

        // The sound is looked up by name in the sound registry, and if it is not registered the
        // burst plays no sound.
        SoundEvent thunder = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:electricity"));
        if (thunder != null)
            field_70170_p.func_184148_a(null, cx, cy, cz, thunder, SoundCategory.PLAYERS, 1.8f, 0.7f + field_70146_Z.nextFloat() * 0.3f);
    }

    /**
     * When damaging is true, the main arc carries jutsu damage attributed to the shooter; ring
     * bolts pass false.
     */
    private void fireStrike(Vec3d sky, Vec3d ground, boolean damaging) {
        try {
            EntityLightningArc.Base arc = new EntityLightningArc.Base(
                    field_70170_p, sky, ground, arcColor, 12, 0.2f);
            if (damaging)
                arc.setDamage(ItemJutsu.causeJutsuDamage(this, shooter), 0, shooter);
            field_70170_p.func_72838_d(arc);

            // Two short branches fork from the impact point to spots up to 1.5 blocks sideways
            // each way and up to 1.5 above.
            for (int b = 0; b < 2; b++) {
                Vec3d bEnd = ground.func_72441_c(
                        (field_70146_Z.nextDouble() - 0.5) * 3.0,
                        field_70146_Z.nextDouble() * 1.5,
                        (field_70146_Z.nextDouble() - 0.5) * 3.0);
                field_70170_p.func_72838_d(new EntityLightningArc.Base(field_70170_p, ground, bEnd, arcColor, 8, 0.08f));
            }

            if (field_70170_p instanceof WorldServer) {
                WorldServer ws = (WorldServer) field_70170_p;
                ws.func_175739_a(EnumParticleTypes.CRIT_MAGIC, ground.field_72450_a, ground.field_72448_b + 0.2, ground.field_72449_c,
                        8, 0.3, 0.2, 0.3, 0.1);
                ws.func_175739_a(EnumParticleTypes.FIREWORKS_SPARK, ground.field_72450_a, ground.field_72448_b + 0.1, ground.field_72449_c,
                        5, 0.2, 0.1, 0.2, 0.08);
            }

        } catch (Exception e) {
            // Fallback: trace the bolt with particles if the arc entity cannot be spawned
            if (field_70170_p instanceof WorldServer) {
                WorldServer ws = (WorldServer) field_70170_p;
                // The fallback places one particle per block of the sky-to-ground distance,
                // stepping from the sky end toward the ground along the unit direction.
                Vec3d dir = ground.func_178788_d(sky).func_72432_b();
                double len = sky.func_72438_d(ground);
                for (double d = 0; d < len; d += 1.0) {
                    ws.func_175739_a(EnumParticleTypes.CRIT_MAGIC,
                            sky.field_72450_a + dir.field_72450_a * d, sky.field_72448_b + dir.field_72448_b * d, sky.field_72449_c + dir.field_72449_c * d,
                            1, 0.05, 0.05, 0.05, 0.0);
                }
            }
        }
    }

    private double findGroundY(double x, double startY, double z) {
        // The search checks 13 heights, from 4 above startY down to 8 below. It takes the first
        // non-air block with air directly above and lands the bolt on its top face; if none
        // matches, it returns startY unchanged.
        for (int dy = 4; dy >= -8; dy--) {
            BlockPos check = new BlockPos(MathHelper.func_76128_c(x), MathHelper.func_76128_c(startY) + dy, MathHelper.func_76128_c(z));
            if (!field_70170_p.func_175623_d(check) && field_70170_p.func_175623_d(check.func_177984_a())) {
                return check.func_177956_o() + 1.0;
            }
        }
        return startY;
    }

    private void spawnAuraParticles() {
        if (!(field_70170_p instanceof WorldServer))
            return;
        WorldServer ws = (WorldServer) field_70170_p;
        ws.func_175739_a(EnumParticleTypes.CRIT_MAGIC, field_70165_t, field_70163_u + 1, field_70161_v,
                4, 0.5, 0.8, 0.5, 0.12);
        ws.func_175739_a(EnumParticleTypes.END_ROD, field_70165_t, field_70163_u + 0.5, field_70161_v,
                2, 0.4, 0.5, 0.4, 0.06);
        // Large smoke is added only on every fourth tick, in smaller numbers than the other two
        // particle types.
        if (this.field_70173_aa % 4 == 0) {
            ws.func_175739_a(EnumParticleTypes.SMOKE_LARGE, field_70165_t, field_70163_u + 0.3, field_70161_v,
                    2, 0.6, 0.3, 0.6, 0.02);
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        // Loaded values replace the field defaults; any key missing from the tag reads as 0.
        lifetime = compound.func_74762_e("lifetime");
        arcInterval = compound.func_74762_e("arcInterval");
        arcsPerBurst = compound.func_74762_e("arcsPerBurst");
        radius = compound.func_74760_g("radius");
        damage = compound.func_74760_g("damage");
        arcColor = compound.func_74762_e("arcColor");
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74768_a("lifetime", lifetime);
        compound.func_74768_a("arcInterval", arcInterval);
        compound.func_74768_a("arcsPerBurst", arcsPerBurst);
        compound.func_74776_a("radius", radius);
        compound.func_74776_a("damage", damage);
        compound.func_74768_a("arcColor", arcColor);
    }

    /**
     * The aura reports itself out of render range at every distance, so its visible effect comes
     * only from arcs and particles.
     */
    @Override
    public boolean func_70112_a(double distance) {
        return false;
    }

}
