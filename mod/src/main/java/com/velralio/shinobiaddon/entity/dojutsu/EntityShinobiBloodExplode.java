/*
 * Attaches an invisible marker to a living target that waits until the target has lost more than 8
 * health from its starting value, then lifts the target, plays a growing charge-up and explodes
 * around it. The target is stored as a synced entity ID so server and client copies resolve the
 * same entity. Activation on the server is mirrored to clients through entity status byte 101.
 * After activation, the shared counter activationTicks drives the phases in order: growth,
 * heartbeat, a widening effect during the buildup, and the blast on one exact tick, after which
 * the entity removes itself. Timings are read from KetsuryuganAbilityConfig on every call, so
 * config changes apply to later ticks.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;
import net.narutomod.Particles;
import net.narutomod.entity.EntitySpecialEffect;
import net.narutomod.event.EventSphericalExplosion;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureAoeCommand;
import net.narutomod.procedure.ProcedureUtils;

public class EntityShinobiBloodExplode extends Entity {
    private static final String INFUSED_KEY = "ExplodingHumanChakraInfusedByShinobi";
    private static final String CREATE_TIME_KEY = "ShinobiBloodExplodeCreateTime";
    private static int growTime() { return KetsuryuganAbilityConfig.explodingHuman_growTime; }
    /**
     * detonationTime is growTime plus 60 ticks, and the blast comes detonationBuildup ticks after
     * that; e.g. growTime 100 and buildup 40 put the blast on activation tick 200.
     */
    private static int detonationTime() { return growTime() + 60; }
    private static int detonationBuildup() { return KetsuryuganAbilityConfig.explodingHuman_detonationBuildup; }
    private static int detonationRadius() { return KetsuryuganAbilityConfig.explodingHuman_blastRadius; }
    private static float detonationDamage() { return KetsuryuganAbilityConfig.explodingHuman_blastDamage; }

    /**
     * Target entity ID, synced to clients; -1 means no target. targetCached is only a lookup cache
     * of this ID.
     */
    private static final DataParameter<Integer> TARGETID = EntityDataManager.func_187226_a(EntityShinobiBloodExplode.class, DataSerializers.field_187192_b);
    private EntityLivingBase targetCached;
    private EntitySpecialEffect.EntityCustom effectEntity;
    /**
     * Ticks since activation: 0 means waiting, 1 is the first active tick, and it is incremented
     * once per tick after the phase logic has run.
     */
    public int activationTicks;
    /**
     * Y of this entity at activation; the lift is measured from here.
     */
    private double activationPosY;
    /**
     * Target health when created with a target, used as the baseline for the activation threshold;
     * it stays 0 with the world-only constructor.
     */
    private float targetHealth;

    /**
     * Gives a near-zero 0.01 block box and leaves the target ID at -1 until setTarget is called.
     */
    public EntityShinobiBloodExplode(World world) {
        super(world);
        this.func_70105_a(0.01f, 0.01f);
        this.field_70178_ae = true;
    }

    public EntityShinobiBloodExplode(EntityLivingBase target) {
        this(target.field_70170_p);
        this.setTarget(target);
        // Starts at the target's mid-height, the same spot the waiting phase keeps it at.
        this.func_70107_b(target.field_70165_t, target.field_70163_u + (double)target.field_70131_O * 0.5, target.field_70161_v);
        this.targetHealth = target.func_110143_aJ();
    }

    @Override
    protected void func_70088_a() {
        // Registers the target ID with -1 before any target is set.
        this.field_70180_af.func_187214_a(TARGETID, -1);
    }

    /**
     * Nothing is read from or written to NBT, so the activation progress and the target are held
     * only in memory.
     */
    @Override
    protected void func_70037_a(NBTTagCompound compound) {}

    @Override
    protected void func_70014_b(NBTTagCompound compound) {}

    private void setTarget(EntityLivingBase target) {
        this.field_70180_af.func_187227_b(TARGETID, target.func_145782_y());
        this.targetCached = target;
    }

    @Nullable
    public EntityLivingBase getTarget() {
        // Resolves lazily: if the world does not know the synced ID yet, null is returned and the
        // lookup is retried on the next call; once found, the cache is not re-checked against the
        // ID.
        if (this.targetCached == null) {
            Entity entity = this.field_70170_p.func_73045_a(this.field_70180_af.func_187225_a(TARGETID));
            this.targetCached = entity instanceof EntityLivingBase ? (EntityLivingBase)entity : null;
        }
        return this.targetCached;
    }

    public void activate() {
        // Guarded so it runs only once per side; later calls do nothing.
        if (this.activationTicks == 0) {
            this.activationTicks = 1;
            this.activationPosY = this.field_70163_u;
            // The server notifies clients with status 101, handled in func_70103_a, and the client
            // side of this same method spawns 100 splash particles with random offsets, speeds and
            // lifetimes of 10 to 20 ticks.
            if (!this.field_70170_p.field_72995_K) {
                this.field_70170_p.func_72960_a(this, (byte)101);
            } else {
                for (int i = 0; i < 100; ++i) {
                    Particles.spawnParticle(this.field_70170_p, Particles.Types.WATER_SPLASH,
                        this.field_70165_t + (double)((this.field_70146_Z.nextFloat() - 0.5f) * 0.6f),
                        this.field_70163_u + (double)(this.field_70146_Z.nextFloat() - 0.5f),
                        this.field_70161_v + (double)((this.field_70146_Z.nextFloat() - 0.5f) * 0.6f),
                        1, 0.0, 0.0, 0.0,
                        (this.field_70146_Z.nextFloat() - 0.5f) * 0.1f,
                        (this.field_70146_Z.nextFloat() - 0.5f) * 0.1f,
                        (this.field_70146_Z.nextFloat() - 0.5f) * 0.1f,
                        10 + this.field_70146_Z.nextInt(11), 0xB0801010);
                }
            }
        }
    }

    public boolean isActivated() {
        return this.activationTicks > 0;
    }

    public boolean hasDetonated() {
        // True only after the blast tick: the blast runs when activationTicks equals
        // detonationTime plus buildup, the counter is then incremented, and the next update sees
        // this and removes the entity.
        return this.activationTicks > detonationTime() + detonationBuildup();
    }

    @Override
    public void func_70103_a(byte id) {
        // Client side of the activation broadcast sent by activate.
        if (id == (byte)101) {
            this.activate();
        } else {
            super.func_70103_a(id);
        }
    }

    public float getGrowProgress(float partialTicks) {
        // Fraction of the lift done, reaching 1 ten ticks after growTime; with growTime 100 at
        // tick 55 it gives 55/110 = 0.5.
        return Math.min((partialTicks + (float)this.activationTicks) / ((float)growTime() + 10.0f), 1.0f);
    }

    @Override
    public void func_70071_h_() {
        EntityLivingBase target = this.getTarget();
        // Removal is done only on the server; the client only stops updating.
        if (target == null || !target.func_70089_S() || target.field_71093_bK != this.field_71093_bK) {
            if (!this.field_70170_p.field_72995_K) {
                this.func_70106_y();
            }
            return;
        }
        if (this.hasDetonated()) {
            if (!this.field_70170_p.field_72995_K) {
                this.func_70106_y();
            }
            return;
        }
        if (this.activationTicks > 0) {
            // activationPosY minus half the target height is about the target's feet at
            // activation, so the target is lifted by up to 2 blocks as progress goes from 0 to 1;
            // the check below keeps the entity from ever moving down.
            double newY = this.activationPosY + (this.getGrowProgress(0.0f) * 2.0f - target.field_70131_O * 0.5);
            if (newY > this.field_70163_u) {
                this.func_70107_b(this.field_70165_t, newY, this.field_70161_v);
            }
            // Pins the target under the entity every tick and halves its fall distance each tick
            // while it is held.
            target.func_70107_b(this.field_70165_t, this.field_70163_u - (double)target.field_70131_O * 0.5, this.field_70161_v);
            target.field_70143_R *= 0.5f;

            // Client effects switch from the growth look to heartbeats after growEnd; the server
            // starts its effect entity 10 ticks before growEnd.
            int growEnd = growTime() - 10;
            if (this.field_70170_p.field_72995_K) {
                if (this.activationTicks <= growEnd) {
                    // Plays on ticks 5, 45, 85 and so on during growth.
                    if (this.activationTicks % 40 == 5) {
                        this.playSoundSafe("narutomod:ground_charge", 0.8f, this.field_70146_Z.nextFloat() * 0.4f + 0.7f);
                    }

                    float shrink = (float)this.activationTicks;
                    for (int i = 0; i < 5; ++i) {
                        // alpha fades out as the growth phase progresses
                        int c = 255 - (int)((shrink / (float)growEnd) * 240.0f);
                        // With growEnd 90, tick 45 gives 255 - 120 = 135; the value is shifted
                        // into the top byte of the colour.
                        Particles.spawnParticle(this.field_70170_p, Particles.Types.EXPANDING_SPHERE,
                            this.field_70165_t + (double)((this.field_70146_Z.nextFloat() - 0.5f) * target.field_70130_N),
                            this.field_70163_u + (double)((this.field_70146_Z.nextFloat() - 0.5f) * target.field_70130_N),
                            this.field_70161_v + (double)((this.field_70146_Z.nextFloat() - 0.5f) * target.field_70130_N),
                            1, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                            this.activationTicks * 2 + 2, 40, c << 24, 10 + this.field_70146_Z.nextInt(11));
                    }
                } else if (this.activationTicks % 20 == 0) {
                    this.playSoundSafe("narutomod:heartbeat", 5.0f, 1.0f);
                }
            } else if (this.activationTicks > growEnd - 10) {
                // Server-only branch, which starts at tick growEnd - 9.
                if (this.effectEntity == null) {
                    // The lifetime is chosen to end on the blast tick: with growTime 100 and
                    // buildup 40 the effect spawns at tick 81 with 79 + 40 = 119 ticks left,
                    // ending at tick 200.
                    int remainingTicks = detonationTime() - this.activationTicks;
                    this.effectEntity = EntitySpecialEffect.spawn(this.field_70170_p,
                        EntitySpecialEffect.Type.ROTATING_LINES_COLOR_END,
                        0x80FF1000, 2.0f, remainingTicks + detonationBuildup(),
                        this.field_70165_t, this.field_70163_u - 0.5, this.field_70161_v);
                    setEffectDensity(this.effectEntity, 40);
                } else {
                    this.effectEntity.func_70107_b(this.field_70165_t, this.field_70163_u - 0.5, this.field_70161_v);
                    if (this.activationTicks >= detonationTime()) {
                        // Buildup fraction from 0 to 1: halfway through a 40-tick buildup f is
                        // 0.5, giving radius 7 and density 80.
                        float f = (float)(this.activationTicks - detonationTime()) / (float)detonationBuildup();
                        setEffectRadius(this.effectEntity, 2.0f + 10.0f * f);
                        setEffectDensity(this.effectEntity, 40 + (int)(f * 80.0f));
                        // Fires once, 15 ticks before the blast.
                        if (this.activationTicks - detonationTime() == detonationBuildup() - 15) {
                            Particles.spawnParticle(this.field_70170_p, Particles.Types.EXPANDING_SPHERE,
                                this.field_70165_t, this.field_70163_u, this.field_70161_v, 1, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                                600, 15, 0x20FFFF00, 15, 240);
                        }
                    }
                }
                // The blast happens on exactly one tick, at the position the lift has reached.
                if (this.activationTicks == detonationTime() + detonationBuildup()) {
                    int radius = detonationRadius();
                    new EventSphericalExplosion(this.field_70170_p, null,
                        MathHelper.func_76128_c(this.field_70165_t),
                        MathHelper.func_76128_c(this.field_70163_u),
                        MathHelper.func_76128_c(this.field_70161_v),
                        radius, 0L);
                    // Damages entities within the radius, with a damage source built from this
                    // entity and the target.
                    ProcedureAoeCommand.set(this.field_70170_p, this.field_70165_t, this.field_70163_u, this.field_70161_v, 0.0, radius)
                        .damageEntities(ItemJutsu.causeJutsuDamage(this, target), detonationDamage());
                    AxisAlignedBB pushBox = new AxisAlignedBB(
                        this.field_70165_t - (double)radius, this.field_70163_u - (double)radius, this.field_70161_v - (double)radius,
                        this.field_70165_t + (double)radius, this.field_70163_u + (double)radius, this.field_70161_v + (double)radius);
                    // The box is the radius cube and the distance check trims it to a sphere; the
                    // held target is not pushed.
                    for (Entity entity : this.field_70170_p.func_72872_a(Entity.class, pushBox)) {
                        if (entity != target && entity.func_70011_f(this.field_70165_t, this.field_70163_u, this.field_70161_v) <= (double)radius) {
                            ProcedureUtils.pushEntity(this, entity, radius, 1.25f);
                        }
                    }
                }
            }
            ++this.activationTicks;
        } else {
            // Waiting phase: follows the target's mid-height and activates on the server once
            // health falls more than 8 below the starting value, e.g. from 20 to below 12. Client
            // copies activate only through status 101.
            this.func_70107_b(target.field_70165_t, target.field_70163_u + (double)target.field_70131_O * 0.5, target.field_70161_v);
            if (!this.field_70170_p.field_72995_K && target.func_110143_aJ() < this.targetHealth - 8.0f) {
                this.activate();
            }
        }
    }

    @Override
    public void func_70106_y() {
        super.func_70106_y();
        // Clears the target's two infused-key entries only when the removal follows a blast;
        // removal because the target died or changed dimension leaves them in place.
        if (!this.field_70170_p.field_72995_K) {
            EntityLivingBase target = this.getTarget();
            if (target != null && this.hasDetonated()) {
                target.getEntityData().func_82580_o(INFUSED_KEY + "Most");
                target.getEntityData().func_82580_o(INFUSED_KEY + "Least");
            }
        }
    }

    private static void setEffectRadius(EntitySpecialEffect.EntityCustom effect, float radius) {
        try {
            // getDeclaredMethod searches only the runtime class itself, not its superclasses; any
            // lookup or invoke failure is swallowed and the effect keeps its current value.
            Method m = effect.getClass().getDeclaredMethod("setRadius", float.class);
            m.setAccessible(true);
            m.invoke(effect, radius);
        } catch (Exception ignored) {
        }
    }

    private static void setEffectDensity(EntitySpecialEffect.EntityCustom effect, int density) {
        try {
            Method m = effect.getClass().getDeclaredMethod("setDensity", int.class);
            m.setAccessible(true);
            m.invoke(effect, density);
        } catch (Exception ignored) {
        }
    }

    private void playSoundSafe(String soundId, float volume, float pitch) {
        // Looks the sound up in the registry by ID, so an unregistered ID plays nothing instead of
        // failing. Called only from the client branch of the update.
        SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation(soundId));
        if (sound == null) {
            return;
        }
        this.field_70170_p.func_184134_a(this.field_70165_t, this.field_70163_u, this.field_70161_v,
                sound, SoundCategory.PLAYERS, volume, pitch, false);
    }
}
