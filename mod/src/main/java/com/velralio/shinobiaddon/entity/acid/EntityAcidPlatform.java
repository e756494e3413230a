/*
 * Keeps a nearly sizeless entity on top of its user and charges the user chakra while it lives.
 * The user's entity id travels in the synced USERID parameter, and the user's getEntityData stores
 * the platform's id under NBT_KEY. Jutsu and HurtHandler find the platform through that key and
 * accept it only if getUser points back to the same entity. Jutsu.createJutsu toggles: the first
 * use spawns the platform and records the key, and the next use removes it. Each tick moves the
 * platform to the user; every 20th tick, where field_72995_K is false, it burns chakra or removes
 * itself, and func_70106_y clears the user's key.
 */
package com.velralio.shinobiaddon.entity.acid;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.AcidReleaseConfig;
import com.velralio.shinobiaddon.potion.PotionCorrosive;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.narutomod.Chakra;
import net.narutomod.Particles;

/**
 * Acid Release Techniques - Acid Platform.
 *
 * The user stands on a platform of acid that follows them.
 * Every second (20 ticks) the user consumes chakra and gains short resistance and speed;
 * when chakra runs out the platform expires.
 *
 * Combat effects (applied server-side in {@link HurtHandler}):
 * <ul>
 *   <li><b>Incoming damage:</b> living attackers hurting the platform user gain Corrosive stacks.</li>
 * </ul>
 * Particle effects near the user are client-side only.
 */
public class EntityAcidPlatform extends Entity {

    /**
     * Holds the user's entity id, defaulting to -1 in func_70088_a; because it lives in the data
     * manager, getUser resolves on both sides.
     */
    private static final DataParameter<Integer> USERID = EntityDataManager
            .func_187226_a(EntityAcidPlatform.class, DataSerializers.field_187192_b);

    /**
     * Key in the user's getEntityData holding this platform's entity id; Jutsu and HurtHandler
     * treat 0 as "no platform".
     */
    private static final String NBT_KEY = "AcidPlatformEntityId";
    /** ARGB acid tint. */
    private static final int ACID_COLOR = 0xFF50FF05;
    /** Ticks this platform has existed. */
    private int age = 0;
    /** Chakra consumed every 20 ticks. */
    private double chakraBurnAmount = 12.0D;

    public EntityAcidPlatform(World world) {
        super(world);
        // The 0.01 size, field_70145_X set to true, and func_70067_L and func_70104_M returning
        // false keep the platform out of collision with its user.
        this.func_70105_a(0.01f, 0.01f);
        this.field_70145_X = true;
    }

    public EntityAcidPlatform(EntityLivingBase user) {
        this(user.field_70170_p);
        this.setUser(user);
        this.func_70107_b(user.field_70165_t, user.field_70163_u, user.field_70161_v);
        // Only this constructor reads the config; the world-only constructor keeps 12.0 until
        // func_70037_a replaces it.
        this.chakraBurnAmount = AcidReleaseConfig.acidPlatform_chakraBurnPerSecond;
    }

    @Override
    protected void func_70088_a() {
        this.func_184212_Q().func_187214_a(USERID, -1);
    }

    private void setUser(EntityLivingBase user) {
        this.func_184212_Q().func_187227_b(USERID, user.func_145782_y());
    }

    @Nullable
    public EntityLivingBase getUser() {
        // Returns null when the id matches no entity or a non-living one, for example -1 before
        // setUser.
        Entity e = this.field_70170_p.func_73045_a(this.func_184212_Q().func_187225_a(USERID));
        return (e instanceof EntityLivingBase) ? (EntityLivingBase) e : null;
    }

    /** Public accessor for the platform's age. */
    public int getPublicAge() {
        return this.age;
    }

    @Override
    public void func_70106_y() {
        // The key is cleared only if the user still resolves, and only once, guarded by
        // field_70128_L.
        if (!this.field_70170_p.field_72995_K && !this.field_70128_L) {
            EntityLivingBase user = this.getUser();
            if (user != null) {
                user.getEntityData().func_82580_o(NBT_KEY);
            }
        }
        super.func_70106_y();
    }

    @Override
    public void func_70071_h_() {
        // age advances on both sides, but only the side where field_72995_K is false acts on the
        // 20-tick cadence; it is saved to NBT so the cadence survives a reload.
        this.age++;

        EntityLivingBase user = this.getUser();
        if (user != null) {
            this.func_70107_b(user.field_70165_t, user.field_70163_u, user.field_70161_v);

            if (!this.field_70170_p.field_72995_K) {
                // Every second consume chakra; expire when exhausted
                if (this.age % 20 == 0) {
                    // When consume returns false, the platform removes itself and returns before
                    // the buffs are reapplied.
                    if (!Chakra.pathway(user).consume(this.chakraBurnAmount)) {
                        this.func_70106_y();
                        return;
                    }
                    // The 21-tick duration outlasts the 20-tick interval by one tick, so the
                    // effects stay on without gaps while chakra lasts.
                    user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 21, 0, false, false));
                    user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 21, 0, false, false));
                }
            } else {
                // A 1-in-4 chance per tick spawns one smoke particle, spread 1.4 times the user's
                // width around them.
                if (this.field_70146_Z.nextInt(4) == 0) {
                    double ox = (this.field_70146_Z.nextDouble() - 0.5D) * user.field_70130_N * 1.4D;
                    double oy = this.field_70146_Z.nextDouble() * user.field_70131_O;
                    double oz = (this.field_70146_Z.nextDouble() - 0.5D) * user.field_70130_N * 1.4D;
                    Particles.spawnParticle(this.field_70170_p, Particles.Types.SMOKE,
                            user.field_70165_t + ox, user.field_70163_u + oy, user.field_70161_v + oz,
                            1, 0D, 0D, 0D,
                            (this.field_70146_Z.nextDouble() - 0.5D) * 0.02D,
                            this.field_70146_Z.nextDouble() * 0.025D,
                            (this.field_70146_Z.nextDouble() - 0.5D) * 0.02D,
                            new int[]{ACID_COLOR, 6, 12, 0});
                }
            }
        }

        // Also covers a user that never resolved; func_70106_y then has no user whose key it could
        // clear.
        if (!this.field_70170_p.field_72995_K && (user == null || !user.func_70089_S())) {
            this.func_70106_y();
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound nbt) {
        this.age = nbt.func_74762_e("acid_platform_age");
        // Falls back to the config value when the burn key is absent.
        this.chakraBurnAmount = nbt.func_74764_b("acid_platform_chakra_burn")
                ? nbt.func_74769_h("acid_platform_chakra_burn")
                : AcidReleaseConfig.acidPlatform_chakraBurnPerSecond;
    }

    @Override
    protected void func_70014_b(NBTTagCompound nbt) {
        nbt.func_74768_a("acid_platform_age", this.age);
        nbt.func_74780_a("acid_platform_chakra_burn", this.chakraBurnAmount);
    }

    @Override
    public boolean func_70067_L() { return false; }

    @Override
    public boolean func_70104_M() { return false; }

    // -------------------------------------------------------------------------
    // Jutsu callback
    // -------------------------------------------------------------------------

    public static class Jutsu implements ShinobiJutsuCallback {

        @Override
        public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
            // Only players can start it, and only on the side where field_72995_K is false.
            if (entity instanceof EntityPlayer && !entity.field_70170_p.field_72995_K) {
                // Acts as a toggle: it returns true when a platform is spawned and false when an
                // active one is switched off.
                if (!this.isActivated(entity)) {
                    EntityAcidPlatform ec = new EntityAcidPlatform(entity);
                    entity.field_70170_p.func_72838_d(ec);
                    // The id is stored after spawning, so Jutsu and HurtHandler can look the
                    // platform up later.
                    entity.getEntityData().func_74768_a(NBT_KEY, ec.func_145782_y());
                    return true;
                }
                this.deactivate(entity);
                return false;
            }
            return false;
        }

        public boolean isActivated(EntityLivingBase entity) {
            Entity ec = this.getJutsuEntity(entity);
            return ec != null && ec.func_70089_S();
        }

        @Nullable
        @Override
        public Entity getJutsuEntity(EntityLivingBase entity) {
            int id = entity.getEntityData().func_74762_e(NBT_KEY);
            // func_74762_e yields 0 for a missing key, which is read as "no platform". The getUser
            // check rejects an id that now belongs to another entity or another user's platform.
            if (id == 0) return null;
            Entity e = entity.field_70170_p.func_73045_a(id);
            return (e instanceof EntityAcidPlatform && ((EntityAcidPlatform) e).getUser() == entity) ? e : null;
        }

        @Override
        public void deactivate(EntityLivingBase entity) {
            Entity ec = this.getJutsuEntity(entity);
            // The key is removed even when no matching platform is found, so a stale id cannot
            // linger.
            if (ec != null && !ec.field_70128_L) ec.func_70106_y();
            entity.getEntityData().func_82580_o(NBT_KEY);
        }

        @Override
        public void onUsingTick(ItemStack stack, EntityLivingBase entity, float power) {
        }

        public float getBasePower() {
            return 0.0f;
        }

        @Override
        public float getPowerupDelay() {
            return 1.0f;
        }

        @Override
        public float getMaxPower() {
            return 0.5f;
        }
    }

    // -------------------------------------------------------------------------
    // Event handler
    // -------------------------------------------------------------------------

    /**
     * Gives Corrosive stacks to living attackers that hurt a platform user.
     * All corrosive effects are applied server-side.
     */
    public static class HurtHandler {

        @SubscribeEvent
        public void onLivingHurt(LivingHurtEvent event) {
            EntityLivingBase victim = event.getEntityLiving();
            // Corrosive is applied only where field_72995_K is false.
            if (victim.field_70170_p.field_72995_K) return;

            // victim=platform user: incoming attacker gets a Corrosive stack
            int id = victim.getEntityData().func_74762_e(NBT_KEY);
            if (id == 0) return;
            Entity platformEnt = victim.field_70170_p.func_73045_a(id);
            // A stale id, a different entity, another user's platform or a dead platform gives no
            // Corrosive.
            if (!(platformEnt instanceof EntityAcidPlatform) || platformEnt.field_70128_L
                    || ((EntityAcidPlatform) platformEnt).getUser() != victim) return;
            Entity src = event.getSource().func_76346_g();
            // Non-living sources and self-inflicted damage give no Corrosive.
            if (src instanceof EntityLivingBase && !src.equals(victim)) {
                EntityLivingBase attacker = (EntityLivingBase) src;
                PotionEffect existing = attacker.func_70660_b(PotionCorrosive.INSTANCE);
                int baseAmp = AcidReleaseConfig.acidPlatform_corrosiveAmplifier;
                // The first hit applies the configured amplifier, and later hits add 2, capped at
                // 9. For example, with a config of 0: 0, 2, 4, 6, 8, 9.
                int amp = (existing != null) ? Math.min(existing.func_76458_c() + 2, 9) : baseAmp;
                attacker.func_70690_d(new PotionEffect(PotionCorrosive.INSTANCE,
                        AcidReleaseConfig.acidPlatform_corrosiveDurationTicks, amp, false, true));
            }
        }
    }
}
