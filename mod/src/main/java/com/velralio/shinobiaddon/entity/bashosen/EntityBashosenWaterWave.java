/*
 * A ground-following water projectile that steers toward nearby living entities and strikes the
 * first one it touches. In func_70071_h_, the branch where field_72995_K is false removes the wave
 * once it passes maxLife or has no shooter. That branch then refreshes target through
 * findNearestTarget, bends the horizontal motion toward it, caps that motion at speed, and runs
 * checkContactDamage, which damages, slows and pushes one entity and then removes the wave. On
 * every update the vertical motion is recomputed from findGroundY before the move, and
 * spawnWaveParticles draws the wake afterwards. func_70014_b and func_70037_a store and restore
 * six of the public tuning fields under matching keys.
 */
package com.velralio.shinobiaddon.entity.bashosen;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.MoverType;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Particles;
import net.narutomod.item.ItemJutsu;

public class EntityBashosenWaterWave extends Entity implements ItemJutsu.IJutsu {

    /**
     * Set only by the second constructor. It is excluded from hits and from the target search, and
     * it is passed to causeJutsuDamage; while it is null the wave removes itself on its next
     * update with field_72995_K false.
     */
    private EntityLivingBase shooter;
    /**
     * Cached between updates and replaced only when it is null or fails func_70089_S, and then
     * only on updates where field_70173_aa is a multiple of TARGET_SEARCH_INTERVAL.
     */
    private EntityLivingBase target;

    public float damage = 30.0F;
    public int maxLife = 160;
    /**
     * An upper bound on the length of the horizontal motion, not a fixed speed: a shorter starting
     * motion keeps growing under steering until it reaches this cap.
     */
    public double speed = 0.55;
    public float steerStrength = 0.06F;
    /**
     * Added to both horizontal sides of the bounding box when checking for contact; the box grows
     * by 0.5 vertically.
     */
    public float hitRadius = 2.0F;
    public float scale = 1.0F;
    /**
     * Scales only the horizontal part of the push; the vertical part is applied unscaled.
     */
    public float knockbackStrength = 0.15F;

    private static final int TARGET_SEARCH_INTERVAL = 8;
    /**
     * findGroundY checks GROUND_SCAN_DEPTH + 1 = 7 levels, from one block above the wave's floored
     * Y down to five blocks below it.
     */
    private static final int GROUND_SCAN_DEPTH = 6;

    public EntityBashosenWaterWave(World world) {
        super(world);
        this.func_70105_a(2.5F, 1.2F);
        this.field_70145_X = true;
    }

    /**
     * The caller supplies the position and a purely horizontal starting motion. The length of (mx,
     * mz) is not normalised here; it is only capped later against speed.
     */
    public EntityBashosenWaterWave(EntityLivingBase shooter, double x, double y, double z,
                                    double mx, double mz) {
        this(shooter.field_70170_p);
        this.shooter = shooter;
        this.func_70107_b(x, y, z);
        this.field_70159_w = mx;
        this.field_70181_x = 0;
        this.field_70179_y = mz;
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.SUITON;
    }

    @Override
    protected void func_70088_a() {
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        if (!this.field_70170_p.field_72995_K) {
            // A wave built with the World-only constructor has a null shooter, so it is removed on
            // its first update here.
            if (this.field_70173_aa > this.maxLife || this.shooter == null) {
                this.func_70106_y();
                return;
            }
            // With the default interval of 8, a wave that loses its target at age 13 searches
            // again at age 16, 24, 32 and so on until it finds one.
            if ((this.target == null || !this.target.func_70089_S())
                    && this.field_70173_aa % TARGET_SEARCH_INTERVAL == 0) {
                this.target = findNearestTarget();
            }
            if (this.target != null && this.target.func_70089_S()) {
                // Y is zeroed so that steering stays horizontal, and the vector is normalised so
                // each update adds at most steerStrength to the motion, whatever the distance.
                Vec3d toTarget = new Vec3d(
                    this.target.field_70165_t - this.field_70165_t,
                    0.0,
                    this.target.field_70161_v - this.field_70161_v
                ).func_72432_b();
                this.field_70159_w += toTarget.field_72450_a * this.steerStrength;
                this.field_70179_y += toTarget.field_72449_c * this.steerStrength;
            }
            double horizLen = Math.sqrt(this.field_70159_w * this.field_70159_w
                                       + this.field_70179_y * this.field_70179_y);
            // Example: motion (0.55, 0) plus a steer of 0.06 on Z gives a length of about 0.5533.
            // This is over 0.55, so both parts are scaled back, which turns the wave without
            // speeding it up.
            if (horizLen > this.speed && horizLen > 0.001) {
                this.field_70159_w = this.field_70159_w / horizLen * this.speed;
                this.field_70179_y = this.field_70179_y / horizLen * this.speed;
            }
            
            // Runs after the motion is final but before the move. If it removes the wave, the rest
            // of this update still moves it and spawns particles.
            checkContactDamage();

            // The sound repeats on every 12th value of field_70173_aa.
            if (this.field_70173_aa % 12 == 0) {
                this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                    SoundEvents.field_187917_gq, SoundCategory.PLAYERS, 1.5F, 0.9F);
            }
        }

        // Ground hugging
        this.field_70181_x = 0.0;
        // The ground is probed at the position the wave is about to move to, so it starts climbing
        // or dropping before it reaches a step.
        double groundY = findGroundY(this.field_70165_t + this.field_70159_w, this.field_70161_v + this.field_70179_y);
        double dy = groundY - this.field_70163_u;
        // A gap of more than half a block is closed by 40% per update, while a smaller gap is
        // closed at once. Example: ground 2 below gives -0.8 this update, while ground 0.3 above
        // gives exactly +0.3.
        if (Math.abs(dy) > 0.5) {
            this.field_70181_x = dy * 0.4;
        } else {
            this.field_70181_x = dy;
        }
        // The vertical motion here always comes from the ground logic above, on both values of
        // field_72995_K.
        this.func_70091_d(MoverType.SELF, this.field_70159_w, this.field_70181_x, this.field_70179_y);

        if (this.field_70159_w != 0 || this.field_70179_y != 0) {
            // Yaw follows the horizontal motion: moving along +Z gives 0 degrees and moving along
            // +X gives -90. It is left unchanged while the wave is stationary.
            this.field_70177_z = (float) Math.toDegrees(Math.atan2(-this.field_70159_w, this.field_70179_y));
        }

        if (!this.field_70170_p.field_72995_K && this.field_70170_p instanceof WorldServer) {
            spawnWaveParticles((WorldServer) this.field_70170_p);
        }
    }

    /**
     * Walks down from one block above the current Y and returns the top face (Y + 1) of the first
     * block that fails func_175623_d while the block above it passes. Only the column at the
     * floored x and z is checked.
     */
    private double findGroundY(double x, double z) {
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        int startY = (int) Math.floor(this.field_70163_u) + 1;
        for (int dy = 0; dy <= GROUND_SCAN_DEPTH; dy++) {
            BlockPos below = new BlockPos(bx, startY - dy, bz);
            if (!this.field_70170_p.func_175623_d(below) && this.field_70170_p.func_175623_d(below.func_177984_a())) {
                return below.func_177956_o() + 1.0;
            }
        }
        // Returning the current Y makes dy zero, so the wave keeps its height when no surface lies
        // within the scanned range.
        return this.field_70163_u;
    }

    /**
     * Only the first qualifying entity is hit: after one hit the wave removes itself and returns,
     * so every wave damages at most one target.
     */
    private void checkContactDamage() {
        AxisAlignedBB hitBox = this.func_174813_aQ().func_72314_b(hitRadius, 0.5, hitRadius);
        List<Entity> nearby = this.field_70170_p.func_72839_b(this, hitBox);
        for (Entity e : nearby) {
            if (!(e instanceof EntityLivingBase) || e == this.shooter) continue;
            // The team check from func_184191_r applies only when the shooter and the candidate
            // are both players; a non-player shooter can hit any living entity except itself.
            if (this.shooter instanceof EntityPlayer && e instanceof EntityPlayer
                    && this.shooter.func_184191_r(e)) continue;
            EntityLivingBase target = (EntityLivingBase) e;
            target.func_70097_a(ItemJutsu.causeJutsuDamage(this, this.shooter), damage);
            // The effect lasts 60 with amplifier 1 and is reapplied on each hit.
            target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 1));
            
            // Upward knockback, horizontal part scaled down
            Vec3d push = new Vec3d(this.field_70159_w, 0.35, this.field_70179_y).func_72432_b();
            // Example: for a wave moving at (0.55, 0), push normalises (0.55, 0.35, 0) to about
            // (0.844, 0.537, 0). The target gets about +0.127 on X and the full +0.537 upward.
            target.field_70159_w += push.field_72450_a * this.knockbackStrength;
            target.field_70181_x += push.field_72448_b;
            target.field_70179_y += push.field_72449_c * this.knockbackStrength;
            target.field_70133_I = true;
            
            // The hit particles are centred on the target and not on the wave.
            if (this.field_70170_p instanceof WorldServer) {
                WorldServer ws = (WorldServer) this.field_70170_p;
                ws.func_175739_a(EnumParticleTypes.WATER_SPLASH, target.field_70165_t,
                    target.field_70163_u + 0.5, target.field_70161_v, 50, 0.8, 0.8, 0.8, 0.45);
                ws.func_175739_a(EnumParticleTypes.WATER_DROP, target.field_70165_t,
                    target.field_70163_u + 1.0, target.field_70161_v, 30, 1.0, 0.5, 1.0, 0.30);
                ws.func_175739_a(EnumParticleTypes.WATER_WAKE, target.field_70165_t,
                    target.field_70163_u + 0.1, target.field_70161_v, 40, 1.5, 0.1, 1.5, 0.20);
                ws.func_175739_a(EnumParticleTypes.WATER_BUBBLE, target.field_70165_t,
                    target.field_70163_u + 0.1, target.field_70161_v, 20, 0.8, 0.3, 0.8, 0.15);
            }
            
            this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                SoundEvents.field_187547_bF, SoundCategory.PLAYERS, 2.0F, 0.8F);
            // The return stops the loop, so any other entities inside hitBox are left untouched.
            this.func_70106_y();
            return;
        }
    }

    /**
     * Picks among living entities within 40 blocks horizontally and 10 vertically, excluding the
     * shooter and the shooter's player teammates. Entities ahead of the current motion are
     * favoured.
     */
    private EntityLivingBase findNearestTarget() {
        double radius = 40.0;
        net.minecraft.util.math.AxisAlignedBB box = this.func_174813_aQ().func_72314_b(radius, 10.0, radius);
        List<EntityLivingBase> candidates = this.field_70170_p.func_175647_a(
            EntityLivingBase.class, box,
            e -> e != null && e.func_70089_S() && e != this.shooter
        );
        // With no candidates the method returns null, so the wave keeps its current heading until
        // a later search.
        if (candidates.isEmpty()) return null;
        Vec3d forward = new Vec3d(this.field_70159_w, 0.0, this.field_70179_y).func_72432_b();
        EntityLivingBase best = null;
        double bestScore = Double.MAX_VALUE;
        for (EntityLivingBase c : candidates) {
            if (this.shooter instanceof EntityPlayer && c instanceof EntityPlayer
                    && this.shooter.func_184191_r(c)) continue;
            // Score uses the value from func_70068_e as it stands, with no square root.
            double dist = this.func_70068_e(c);
            Vec3d toC = new Vec3d(c.field_70165_t - this.field_70165_t, 0.0,
                    c.field_70161_v - this.field_70161_v).func_72432_b();
            double dot = forward.func_72430_b(toC);
            // Candidates behind or exactly sideways (dot <= 0) cost 2.5 times as much. Example:
            // one ahead with dist 100 scores 100, while one behind with dist 50 scores 125, so the
            // one ahead is chosen.
            double score = dist * (dot > 0 ? 1.0 : 2.5);
            if (score < bestScore) { bestScore = score; best = c; }
        }
        return best;
    }

    /**
     * Every particle count is multiplied by scale and truncated by the int cast, so scale 0.5
     * turns 22 into 11 and 10 into 5. Spreads along X and Z also grow with scale.
     */
    private void spawnWaveParticles(WorldServer ws) {
        float s = this.scale;
        ws.func_175739_a(EnumParticleTypes.WATER_WAKE,   this.field_70165_t, this.field_70163_u + 0.1, this.field_70161_v,
            (int)(22 * s), 1.8 * s, 0.15, 1.8 * s, 0.18);
        ws.func_175739_a(EnumParticleTypes.WATER_SPLASH, this.field_70165_t, this.field_70163_u + 0.3, this.field_70161_v,
            (int)(18 * s), 1.4 * s, 0.8 * s, 1.4 * s, 0.35);
        // Rotating (mx, mz) by 90 degrees gives the sideways axis on which the two splash columns
        // are placed, 1.2 * scale to either side.
        double perpX = -this.field_70179_y;
        double perpZ =  this.field_70159_w;
        double perpLen = Math.sqrt(perpX * perpX + perpZ * perpZ);
        // When there is no horizontal motion the vector stays zero, so both side splashes are
        // placed at the wave's centre.
        if (perpLen > 0.001) { perpX /= perpLen; perpZ /= perpLen; }
        ws.func_175739_a(EnumParticleTypes.WATER_SPLASH,
            this.field_70165_t + perpX * 1.2 * s, this.field_70163_u + 0.5, this.field_70161_v + perpZ * 1.2 * s,
            (int)(10 * s), 0.4, 0.6 * s, 0.4, 0.30);
        ws.func_175739_a(EnumParticleTypes.WATER_SPLASH,
            this.field_70165_t - perpX * 1.2 * s, this.field_70163_u + 0.5, this.field_70161_v - perpZ * 1.2 * s,
            (int)(10 * s), 0.4, 0.6 * s, 0.4, 0.30);
        if (this.field_70173_aa % 2 == 0) {
            ws.func_175739_a(EnumParticleTypes.WATER_DROP, this.field_70165_t, this.field_70163_u + 1.2 * s, this.field_70161_v,
                (int)(14 * s), 1.6 * s, 0.3, 1.6 * s, 0.15);
        }
        ws.func_175739_a(EnumParticleTypes.WATER_BUBBLE, this.field_70165_t, this.field_70163_u + 0.05, this.field_70161_v,
            (int)(10 * s), 1.5 * s, 0.1, 1.5 * s, 0.05);
        
        // Torrent smoke effect
        Particles.Renderer renderer = new Particles.Renderer(this.field_70170_p);
        renderer.spawnParticles(Particles.Types.SMOKE, this.field_70165_t, this.field_70163_u + 0.8,
            this.field_70161_v, 6, 1.2 * s, 0.3, 1.2 * s, 0.0, 0.025, 0.0,
            new int[] {0xFFAADDFF, 20, 10, 0x90});
        // The trailing smoke sits three motion steps behind the wave; at the default speed of 0.55
        // that is 1.65 blocks back.
        renderer.spawnParticles(Particles.Types.SMOKE, this.field_70165_t - this.field_70159_w * 3.0,
            this.field_70163_u + 0.4, this.field_70161_v - this.field_70179_y * 3.0,
            4, 1.0 * s, 0.2, 1.0 * s, 0.0, 0.010, 0.0,
            new int[] {0xFFCCEEFF, 25, 8, 0x60});
        renderer.send();
        
        // Whirlpool spiral effect under the wave
        if (this.field_70173_aa % 3 == 0) {
            Particles.Renderer renderer2 = new Particles.Renderer(this.field_70170_p);
            renderer2.spawnParticles(Particles.Types.WHIRLPOOL, this.field_70165_t, this.field_70163_u + 0.2,
                this.field_70161_v, 2, 0.8 * s, 0.1, 0.8 * s, 0.0, 0.0, 0.0,
                new int[] {0xFF1E90FF, 12, (int)(8 * s), 0xCC});
            renderer2.send();
        }
    }

    @Override
    @SideOnly(Side.CLIENT)
    public boolean func_70112_a(double distance) {
        // Returns true for any distance below 4096.
        return distance < 4096.0;
    }

    @Override
    protected void func_70037_a(net.minecraft.nbt.NBTTagCompound compound) {
        // Keys missing from the compound read as zero, so maxLife 0 removes the wave on its first
        // update past age 0.
        this.damage = compound.func_74760_g("damage");
        this.maxLife = compound.func_74762_e("maxLife");
        this.speed = compound.func_74769_h("speed");
        this.steerStrength = compound.func_74760_g("steerStrength");
        this.hitRadius = compound.func_74760_g("hitRadius");
        this.scale = compound.func_74760_g("scale");
    }

    @Override
    protected void func_70014_b(net.minecraft.nbt.NBTTagCompound compound) {
        // Writes the same six keys that func_70037_a reads back.
        compound.func_74776_a("damage", this.damage);
        compound.func_74768_a("maxLife", this.maxLife);
        compound.func_74780_a("speed", this.speed);
        compound.func_74776_a("steerStrength", this.steerStrength);
        compound.func_74776_a("hitRadius", this.hitRadius);
        compound.func_74776_a("scale", this.scale);
    }
}
