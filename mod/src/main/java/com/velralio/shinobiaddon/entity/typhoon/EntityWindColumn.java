/*
 * Spawns a wind column that lives for a number of ticks scaled by power and rides along on its
 * caster. When locking is on, it also pins that caster in place. The caster is held both as a live
 * reference and as a UUID, but only the UUID, age, duration, power and lock settings are written
 * to NBT. After loading, the tick loop finds the caster again by UUID inside a box grown 120
 * blocks around the column. Each server tick ends by passing position, power, caster and age to
 * WindColumnEffectsHelper for effects and visuals.
 */
package com.velralio.shinobiaddon.entity.typhoon;

import com.velralio.shinobiaddon.config.TyphoonReleaseConfig;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.play.server.SPacketPlayerPosLook;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

public class EntityWindColumn extends Entity {

    /**
     * Counts ticks since spawn or load. The column is removed on the first tick where age exceeds
     * duration, so effects run for ages 1 through duration.
     */
    private int age = 0;
    private int duration = 100;
    private float power = 5.0f;

    /**
     * The live reference is never saved. It is cleared when the caster dies and refilled from
     * casterUUID on the server.
     */
    private EntityLivingBase caster;
    private UUID casterUUID = null;

    private boolean  lockCaster  = true;
    private double   lockStrength = 1.0;
    /**
     * The anchor is not saved. hasAnchor is false after loading or after the caster dies, so the
     * anchor is retaken from wherever the caster stands once it is found again.
     */
    private double   anchorX, anchorY, anchorZ;
    private boolean  hasAnchor   = false;

    public EntityWindColumn(World world) {
        super(world);
        func_70105_a(4.0f, 4.0f);
        this.field_70178_ae = true;
        this.field_70145_X  = true;
    }

    public EntityWindColumn(World world, double x, double y, double z,
                            float power, int duration, EntityLivingBase caster) {
        this(world);
        func_70107_b(x, y, z);
        // The duration below is computed from the power argument as passed, not from this capped
        // value.
        this.power    = Math.min(power, TyphoonReleaseConfig.windColumn_maxPower);
        this.duration = calculateDuration(power, duration);
        this.caster   = caster;
        if (caster != null) this.casterUUID = caster.func_110124_au();
    }

    public void setLockCaster(boolean lock) {
        this.lockCaster = lock;
    }

    public void setLockStrength(double strength) {
        // Clamps into the range 0.1 to 1.0, so 0.05 becomes 0.1 and 3.0 becomes 1.0.
        this.lockStrength = Math.min(Math.max(strength, 0.1), 1.0);
    }

    /**
     * Adds a flat bonus for the highest tier the power reaches and 8 ticks per power point,
     * truncated. For example, base 100 and power 5 that reaches tier 2 but not tier 3 gives 100 +
     * 60 + 40 = 200 ticks.
     */
    private int calculateDuration(float power, int base) {
        int bonus = 0;
        if (power >= TyphoonReleaseConfig.windColumn_tier4Power) bonus = 200;
        else if (power >= TyphoonReleaseConfig.windColumn_tier3Power) bonus = 120;
        else if (power >= TyphoonReleaseConfig.windColumn_tier2Power) bonus = 60;
        else if (power >= TyphoonReleaseConfig.windColumn_tier1Power) bonus = 20;
        return base + bonus + (int)(power * 8);
    }

    @Override protected void func_70088_a() {}

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74768_a("Age", age);
        compound.func_74768_a("Duration", duration);
        compound.func_74776_a("Power", power);
        compound.func_74757_a("LockCaster", lockCaster);
        compound.func_74780_a("LockStrength", lockStrength);
        if (casterUUID != null) compound.func_186854_a("CasterUUID", casterUUID);
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        age = compound.func_74762_e("Age");
        duration = compound.func_74762_e("Duration");
        power = compound.func_74760_g("Power");
        lockCaster  = compound.func_74767_n("LockCaster");
        lockStrength = compound.func_74769_h("LockStrength");
        if (compound.func_186855_b("CasterUUID")) {
            casterUUID = compound.func_186857_a("CasterUUID");
        }
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        age++;

        // The expiry check comes before any caster handling, so the expiring tick does nothing
        // else.
        if (age > duration) {
            func_70106_y();
            return;
        }

        // Dropping the anchor together with the dead reference means a later match on the same
        // UUID is pinned at its new position, not the old one.
        if (caster != null && caster.field_70128_L) {
            caster = null;
            hasAnchor = false;
        }

        // Acquire caster
        if (caster == null && casterUUID != null && !field_70170_p.field_72995_K) {
            for (Object obj : field_70170_p.func_72872_a(
                    EntityLivingBase.class, func_174813_aQ().func_186662_g(120))) {
                EntityLivingBase e = (EntityLivingBase) obj;
                if (casterUUID.equals(e.func_110124_au())) {
                    caster = e;
                    break;
                }
            }
        }

        // Follow caster
        if (caster != null) {
            // The column snaps to the caster before the lock step, so once the caster is pinned
            // the column sits on the anchor too.
            func_70107_b(caster.field_70165_t, caster.field_70163_u, caster.field_70161_v);
        }

        // Lock caster in place
        if (lockCaster && caster != null && !field_70170_p.field_72995_K) {
            // The anchor is captured on the first locked tick with a known caster and then held
            // until reset.
            if (!hasAnchor) {
                anchorX = caster.field_70165_t;
                anchorY = caster.field_70163_u;
                anchorZ = caster.field_70161_v;
                hasAnchor = true;
            }
            if (caster instanceof EntityPlayerMP) {
                EntityPlayerMP playerMP = (EntityPlayerMP) caster;
                // Players are teleported back to the anchor every tick. The relative rotation
                // flags with zero yaw and pitch leave their facing unchanged, so they can still
                // look around.
                playerMP.field_71135_a.func_175089_a(
                        anchorX, anchorY, anchorZ,
                        0f, 0f,
                        EnumSet.of(
                                SPacketPlayerPosLook.EnumFlags.Y_ROT,
                                SPacketPlayerPosLook.EnumFlags.X_ROT
                        )
                );
                caster.field_70159_w = 0;
                caster.field_70179_y = 0;
                caster.field_70181_x = 0;
                caster.field_70133_I = true;
            } else {
                caster.field_70159_w = 0;
                caster.field_70179_y = 0;
                caster.field_70133_I = true;
            }
            // With age counted per tick, the warning repeats every 60 ticks while the lock holds.
            if (caster instanceof EntityPlayer && age %60 == 0) {
                ((EntityPlayer) caster).func_146105_b(
                        new TextComponentString(TextFormatting.RED
                                + "Eye of the storm — you are exposed!"), true);
            }
        }

        // Effects and visuals are both driven only from the server side and receive the current
        // age so they can pace themselves.
        if (!field_70170_p.field_72995_K) {
            WindColumnEffectsHelper.handleHurricaneEffects(
                    field_70170_p, field_70165_t, field_70163_u, field_70161_v, power, caster, age);
            WindColumnEffectsHelper.spawnHurricaneVisuals(
                    field_70170_p, field_70165_t, field_70163_u, field_70161_v, power, age);
        }
    }

    /**
     * Uses the same thresholds as the duration bonus. Power below tier 1 gives tier 0.
     */
    public int getPowerTier() {
        if (power >= TyphoonReleaseConfig.windColumn_tier4Power) return 4;
        if (power >= TyphoonReleaseConfig.windColumn_tier3Power) return 3;
        if (power >= TyphoonReleaseConfig.windColumn_tier2Power) return 2;
        if (power >= TyphoonReleaseConfig.windColumn_tier1Power) return 1;
        return 0;
    }

    public float getPower() { return power; }
}
