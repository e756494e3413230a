/*
 * Fires a timed cone of damaging particles, by default fire, from a fixed point in front of the
 * user along the aim captured at creation. After waitTicks, each server update calls shoot, which
 * spawns StreamParticle entities that do the actual damage, plus a batch of purely visual
 * particles through Particles.Renderer. Range and width shrink quadratically as the stream ages,
 * and a looping sound repeats until 20 ticks before the end. Each StreamParticle moves on its own
 * with drag and gentle lift. On its first contact with a living non-shooter entity it deals
 * damage, optional fire and optional knockback, and on hitting a block it may place fire; either
 * way it then removes itself.
 */
package com.velralio.shinobiaddon.entity.bashosen;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.MoverType;
import net.minecraft.init.Blocks;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Particles;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureUtils;

public class EntityBashosenStream extends Entity implements ItemJutsu.IJutsu {

    /**
     * During these first ticks the entity exists and is pinned to its origin, but shoot is skipped
     * up to and including tick waitTicks.
     */
    public int waitTicks = 10;
    /**
     * This value is both the lifetime and the denominator of the fade progress, so progress
     * reaches 1.0 only on the last tick.
     */
    public int maxLife = 80;
    /**
     * This is the base stream radius passed to shoot and saved under "width". As a double field it
     * hides the inherited field of the same name, so code in this class reads this value, not the
     * entity's box size.
     */
    public double field_70130_N = 3.0;
    public double range = 30.0;
    public float damage = 25.0f;
    public int streamColor = 0xFFFF4500;
    public int particleColor = 0xFFFF6600;
    public Particles.Types visualParticleType = Particles.Types.FLAME;
    /**
     * It is returned by getJutsuType and copied into each StreamParticle. Like visualParticleType
     * it is not saved, so a stream restored from a save reverts to the default.
     */
    public ItemJutsu.JutsuEnum.Type jutsuType = ItemJutsu.JutsuEnum.Type.KATON;
    /**
     * The flag makes particles ignite living targets for fireDuration seconds and place fire in
     * the air block beside any block they strike.
     */
    public boolean setFire = true;
    public int fireDuration = 5;
    public boolean applyKnockback = false;
    public float knockbackStrength = 1.5f;
    public String loopSoundKey = "narutomod:flamethrow";

    /**
     * Not saved, so a stream restored from a save has no shooter and removes itself on its next
     * server update.
     */
    private EntityLivingBase shooter;
    /**
     * The emission point is one block ahead of the shooter's eyes along the look vector, lowered
     * by 0.2.
     */
    private double originX, originY, originZ;
    /**
     * Aim is captured once at creation, so turning afterwards does not steer the stream.
     */
    private float lockedYaw, lockedPitch;

    public EntityBashosenStream(World world) {
        super(world);
        this.func_70105_a(0.01F, 0.01F);
        this.field_70178_ae = true;
        this.field_70145_X = true;
    }

    public EntityBashosenStream(EntityLivingBase shooter) {
        this(shooter.field_70170_p);
        this.shooter = shooter;
        Vec3d look = shooter.func_70040_Z();
        this.originX = shooter.field_70165_t + look.field_72450_a;
        this.originY = shooter.field_70163_u + shooter.func_70047_e() + look.field_72448_b - 0.2;
        this.originZ = shooter.field_70161_v + look.field_72449_c;
        this.func_70107_b(this.originX, this.originY, this.originZ);
        this.lockedYaw = shooter.field_70177_z;
        this.lockedPitch = shooter.field_70125_A;
    }

    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return jutsuType;
    }

    protected void func_70088_a() {
    }

    public void func_70071_h_() {
        super.func_70071_h_();
        if (field_70170_p.field_72995_K) return;

        if (this.field_70173_aa > maxLife || this.field_70128_L || shooter == null || !shooter.func_70089_S()) {
            this.func_70106_y();
            return;
        }

        // Position is reset to the origin every tick, so anything that moves the entity is undone.
        this.func_70107_b(this.originX, this.originY, this.originZ);
        if (this.field_70173_aa <= waitTicks) return;

        float yaw = this.lockedYaw;
        float pitch = this.lockedPitch;
        // Example at tick 40 of 80: progress is 0.5, fadeFactor is 1 − 0.25 × 0.8 = 0.8, so with
        // defaults shoot gets range 24 and radius 2.4. On the last tick, fadeFactor is 0.2, giving
        // range 6 and radius 0.6.
        double progress = (double) this.field_70173_aa / (double) this.maxLife;
        double fadeFactor = 1.0 - (progress * progress * 0.8);
        this.shoot(yaw, pitch, this.range * fadeFactor, this.field_70130_N * fadeFactor);

        // The sound repeats on ticks ending in 1 (11, 21, 31, ...) and stops once within 20 ticks
        // of maxLife.
        if (this.field_70173_aa < this.maxLife - 20) {
            if (this.field_70173_aa % 10 == 1) {
                SoundEvent loopSound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation(this.loopSoundKey));
                if (loopSound != null) {
                    // Volume depends on the configured range, not the faded one, so only streams
                    // configured above 30 blocks play loud.
                    this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v, loopSound, SoundCategory.PLAYERS, range > 30.0 ? 5.0f : 1.0f, 1.0F);
                }
            }
        }
    }

    private void shoot(float directionYaw, float directionPitch, double range, double radius) {
        // The damaging particle count grows with the square root of radius: radius 2.4 gives
        // (int)(1.549 × 4) = 6, and radius 3 gives 6 as well.
        int particleCount = (int) (Math.sqrt(radius) * 4.0);
        double spreadAngle = 3.0;

        for (int i = 0; i < particleCount; i++) {
            double angle = field_70146_Z.nextDouble() * 2.0 * Math.PI;
            double radialDist = field_70146_Z.nextDouble() * radius;
            double yawRad = Math.toRadians(directionYaw);
            // By the angle-sum identities, offsetX and offsetZ are cos and sin of (angle + yaw)
            // times radialDist, while offsetY uses sin(angle) alone.
            double offsetX = (Math.cos(angle) * Math.cos(yawRad) - Math.sin(angle) * Math.sin(yawRad)) * radialDist;
            double offsetY = Math.sin(angle) * radialDist;
            double offsetZ = (Math.cos(angle) * Math.sin(yawRad) + Math.sin(angle) * Math.cos(yawRad)) * radialDist;
            // Each velocity follows the locked pitch and yaw, each varied by up to ±1.5 degrees,
            // with length range × 0.1; at range 30 that is 3 blocks per tick.
            Vec3d vec = Vec3d.func_189986_a(
                    directionPitch + (float) ((field_70146_Z.nextDouble() - 0.5) * spreadAngle),
                    directionYaw + (float) ((field_70146_Z.nextDouble() - 0.5) * spreadAngle)
            ).func_186678_a(range * 0.1);

            // Each damaging particle gets the stream's damage multiplied by a random factor from
            // 1.0 up to 1.2.
            StreamParticle particle = new StreamParticle(
                    shooter,
                    this.field_70165_t + offsetX, this.field_70163_u + offsetY, this.field_70161_v + offsetZ,
                    vec.field_72450_a, vec.field_72448_b, vec.field_72449_c,
                    streamColor, 2.5f, damage * (1.0f + field_70146_Z.nextFloat() * 0.2f),
                    setFire, fireDuration, applyKnockback, knockbackStrength, jutsuType
            );
            field_70170_p.func_72838_d(particle);
        }

        Particles.Renderer renderer = new Particles.Renderer(this.field_70170_p);
        // The visual particle count scales with range × radius: at tick 40 with defaults, (int)(24
        // × 2.4 × 0.8) = 46.
        int visualCount = (int) (range * radius * 0.8);
        for (int i = 0; i < visualCount; i++) {
            double angle = field_70146_Z.nextDouble() * 2.0 * Math.PI;
            double radialDist = field_70146_Z.nextDouble() * radius;
            double yawRad = Math.toRadians(directionYaw);
            double offsetX = (Math.cos(angle) * Math.cos(yawRad) - Math.sin(angle) * Math.sin(yawRad)) * radialDist;
            double offsetY = Math.sin(angle) * radialDist;
            double offsetZ = (Math.cos(angle) * Math.sin(yawRad) + Math.sin(angle) * Math.cos(yawRad)) * radialDist;
            Vec3d vec = Vec3d.func_189986_a(
                    directionPitch + (float) ((field_70146_Z.nextDouble() - 0.5) * spreadAngle),
                    directionYaw + (float) ((field_70146_Z.nextDouble() - 0.5) * spreadAngle)
            ).func_186678_a(range * 0.1);

            // The int array passes particleColor together with the velocity length times 50 plus a
            // random 0 to 19.
            renderer.spawnParticles(
                    this.visualParticleType,
                    this.field_70165_t + offsetX, this.field_70163_u + offsetY, this.field_70161_v + offsetZ,
                    1,
                    0.0, 0.0, 0.0,
                    vec.field_72450_a, vec.field_72448_b, vec.field_72449_c,
                    new int[]{this.particleColor, (int) (vec.func_72433_c() * 50.0) + field_70146_Z.nextInt(20)}
            );
        }
        // The renderer is sent once, after all visual particles for this tick have been added.
        renderer.send();
    }

    /**
     * Values missing from the tag read as 0, false or an empty string, so the loop sound key can
     * load as empty.
     */
    protected void func_70037_a(NBTTagCompound compound) {
        waitTicks = compound.func_74762_e("waitTicks");
        maxLife = compound.func_74762_e("maxLife");
        field_70130_N = compound.func_74769_h("width");
        range = compound.func_74769_h("range");
        damage = compound.func_74760_g("damage");
        streamColor = compound.func_74762_e("streamColor");
        particleColor = compound.func_74762_e("particleColor");
        setFire = compound.func_74767_n("setFire");
        fireDuration = compound.func_74762_e("fireDuration");
        applyKnockback = compound.func_74767_n("applyKnockback");
        knockbackStrength = compound.func_74760_g("knockbackStrength");
        loopSoundKey = compound.func_74779_i("loopSoundKey");
        originX = compound.func_74769_h("originX");
        originY = compound.func_74769_h("originY");
        originZ = compound.func_74769_h("originZ");
        lockedYaw = compound.func_74760_g("lockedYaw");
        lockedPitch = compound.func_74760_g("lockedPitch");
    }

    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74768_a("waitTicks", waitTicks);
        compound.func_74768_a("maxLife", maxLife);
        compound.func_74780_a("width", field_70130_N);
        compound.func_74780_a("range", range);
        compound.func_74776_a("damage", damage);
        compound.func_74768_a("streamColor", streamColor);
        compound.func_74768_a("particleColor", particleColor);
        compound.func_74757_a("setFire", setFire);
        compound.func_74768_a("fireDuration", fireDuration);
        compound.func_74757_a("applyKnockback", applyKnockback);
        compound.func_74776_a("knockbackStrength", knockbackStrength);
        compound.func_74778_a("loopSoundKey", loopSoundKey);
        compound.func_74780_a("originX", originX);
        compound.func_74780_a("originY", originY);
        compound.func_74780_a("originZ", originZ);
        compound.func_74776_a("lockedYaw", lockedYaw);
        compound.func_74776_a("lockedPitch", lockedPitch);
    }

    /**
     * The stream entity reports itself out of render range at every distance, so only its
     * particles are seen.
     */
    @SideOnly(Side.CLIENT)
    public boolean func_70112_a(double distance) {
        return false;
    }


    /**
     * A projectile that carries the stream's damage. It moves under its own motion, tests for hits
     * only on the server, and removes itself at the first living target or block it meets, or when
     * its age runs out.
     */
    public static class StreamParticle extends Entity {
        private EntityLivingBase shooter;
        private float damage;
        private boolean setFire;
        private int fireDuration;
        private boolean applyKnockback;
        private float knockbackStrength;
        private ItemJutsu.JutsuEnum.Type jutsuType;
        private int color;
        private float scale;
        private int maxAge;
        private int age;

        public StreamParticle(World world) {
            super(world);
            this.func_70105_a(0.3F, 0.3F);
            this.field_70178_ae = true;
            // Block collision is on, so the move call stops this particle at solid blocks.
            this.field_70145_X = false;
        }

        public StreamParticle(EntityLivingBase shooter, double x, double y, double z, double mx, double my, double mz,
                              int color, float scale, float damage, boolean setFire, int fireDuration,
                              boolean applyKnockback, float knockbackStrength, ItemJutsu.JutsuEnum.Type jutsuType) {
            this(shooter.field_70170_p);
            this.shooter = shooter;
            this.func_70107_b(x, y, z);
            this.field_70159_w = mx;
            this.field_70181_x = my;
            this.field_70179_y = mz;
            this.color = color;
            this.scale = scale;
            this.damage = damage;
            this.setFire = setFire;
            this.fireDuration = fireDuration;
            this.applyKnockback = applyKnockback;
            this.knockbackStrength = knockbackStrength;
            this.jutsuType = jutsuType;
            // The random divisor lies between 0.2 and 1.0, so maxAge ranges from 8/1.0 + 4 = 12 up
            // to 8/0.2 + 4 = 44 ticks, biased toward shorter lives.
            this.maxAge = (int) (8.0 / (field_70146_Z.nextDouble() * 0.8 + 0.2)) + 4;
        }

        protected void func_70088_a() {
        }

        public void func_70071_h_() {
            // This update does not call the superclass, so previous positions are recorded here by
            // hand before moving.
            this.field_70169_q = this.field_70165_t;
            this.field_70167_r = this.field_70163_u;
            this.field_70166_s = this.field_70161_v;
            // age is compared before it is incremented, so the particle gets maxAge + 1 moving
            // updates before it is removed.
            if (this.age++ > this.maxAge) {
                this.func_70106_y();
                return;
            }

            // A small upward push each tick, which the 0.96 drag below also damps.
            this.field_70181_x += 0.003;

            // Hit tests need a shooter. A particle restored from a save has none, so it only
            // drifts until maxAge.
            if (!field_70170_p.field_72995_K && shooter != null) {
                // The ray covers exactly this tick's step. The flags pass through liquids and
                // ignore blocks without a collision box.
                RayTraceResult result = field_70170_p.func_147447_a(
                        new Vec3d(this.field_70165_t, this.field_70163_u, this.field_70161_v),
                        new Vec3d(this.field_70165_t + this.field_70159_w, this.field_70163_u + this.field_70181_x, this.field_70161_v + this.field_70179_y),
                        false, true, false
                );

                // Entity contact is checked before the block ray result, so a living entity within
                // 0.3 of the box counts even if a block lies ahead; non-living entities are passed
                // over.
                for (Entity entity : field_70170_p.func_72839_b(this, this.func_174813_aQ().func_186662_g(0.3))) {
                    if (entity == shooter) continue;

                    if (entity instanceof EntityLivingBase) {
                        this.onHitEntity((EntityLivingBase) entity);
                        this.func_70106_y();
                        return;
                    }
                }

                // When setFire is on, fire goes in the block adjacent to the struck face, and only
                // if that space is air.
                if (result != null && result.field_72313_a == RayTraceResult.Type.BLOCK) {
                    if (setFire) {
                        BlockPos pos = result.func_178782_a().func_177972_a(result.field_178784_b);
                        if (field_70170_p.func_175623_d(pos)) {
                            // Flag 3 both notifies neighbours and sends the change to clients.
                            field_70170_p.func_180501_a(pos, Blocks.field_150480_ab.func_176223_P(), 3);
                        }
                    }
                    this.func_70106_y();
                    return;
                }
            }

            // After moving, motion keeps 96% per tick, and ground contact cuts horizontal speed
            // further to 67.2% of its previous value.
            this.func_70091_d(MoverType.SELF, this.field_70159_w, this.field_70181_x, this.field_70179_y);
            this.field_70159_w *= 0.96;
            this.field_70181_x *= 0.96;
            this.field_70179_y *= 0.96;
            if (this.field_70122_E) {
                this.field_70159_w *= 0.7;
                this.field_70179_y *= 0.7;
            }
        }

        private void onHitEntity(EntityLivingBase target) {
            // The damage source comes from causeJutsuDamage with this particle and the shooter,
            // passed through one further modifier before use.
            DamageSource src = ItemJutsu.causeJutsuDamage(this, shooter).func_76361_j();
            target.func_70097_a(src, damage);
            // setFire takes seconds, so the default fireDuration of 5 burns for five seconds.
            if (setFire) target.func_70015_d(fireDuration);
            if (applyKnockback && shooter != null) {
                ProcedureUtils.pushEntity(shooter, target, knockbackStrength, knockbackStrength);
            }
        }

        /**
         * Only combat values and age are restored; shooter, color, scale and jutsuType stay unset
         * after loading.
         */
        protected void func_70037_a(NBTTagCompound compound) {
            this.damage = compound.func_74760_g("damage");
            this.setFire = compound.func_74767_n("setFire");
            this.fireDuration = compound.func_74762_e("fireDuration");
            this.applyKnockback = compound.func_74767_n("applyKnockback");
            this.knockbackStrength = compound.func_74760_g("knockbackStrength");
            this.maxAge = compound.func_74762_e("maxAge");
            this.age = compound.func_74762_e("age");
        }

        protected void func_70014_b(NBTTagCompound compound) {
            compound.func_74776_a("damage", this.damage);
            compound.func_74757_a("setFire", this.setFire);
            compound.func_74768_a("fireDuration", this.fireDuration);
            compound.func_74757_a("applyKnockback", this.applyKnockback);
            compound.func_74776_a("knockbackStrength", this.knockbackStrength);
            compound.func_74768_a("maxAge", this.maxAge);
            compound.func_74768_a("age", this.age);
        }

        @SideOnly(Side.CLIENT)
        public boolean func_70112_a(double distance) {
            // The argument is a squared distance, so 4096 allows rendering up to 64 blocks away.
            return distance < 4096.0;
        }
    }
}
