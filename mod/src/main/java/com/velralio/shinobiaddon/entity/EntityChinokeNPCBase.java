/*
 * Abstract base for hostile NPCs that adds a chakra pool, a timed Ketsuryugan state, a genjutsu
 * debuff and a growing blood-pool damage bonus to a melee creature. Server-side work in
 * func_70071_h_ counts down cooldowns, drains chakra while Ketsuryugan is on, drives the genjutsu
 * target and decays the blood pool, then calls the subclass through onChinokeUpdate. Combat enters
 * through the func_70097_a override when the NPC is hit and through func_70652_k when it hits;
 * both can start genjutsu, blood attacks or subclass jutsu. Chakra lives in the inner
 * ChinokeChakraPathway, which mirrors its values into synced data parameters. Those values and the
 * cooldowns are saved and restored through NBT, and a synced flag keeps death rewards to a single
 * payout.
 */
package com.velralio.shinobiaddon.entity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIAttackMelee;
import net.minecraft.entity.ai.EntityAIHurtByTarget;
import net.minecraft.entity.ai.EntityAILookIdle;
import net.minecraft.entity.ai.EntityAIMoveTowardsTarget;
import net.minecraft.entity.ai.EntityAINearestAttackableTarget;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.ai.EntityAIWander;
import net.minecraft.entity.ai.EntityAIWatchClosest;
import net.minecraft.entity.monster.IMob;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.pathfinding.PathNavigate;
import net.minecraft.pathfinding.PathNavigateGround;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.Chakra;

/**
 * Base class for all Chinoke Village Hostile NPCs
 * Provides enhanced chakra system, Ketsuryugan abilities, and custom combat mechanics
 */
public abstract class EntityChinokeNPCBase extends EntityCreature implements IMob {
    // Enhanced DataParameters for synchronization
    private static final DataParameter<Boolean> HAS_GRANTED_REWARD = EntityDataManager
            .<Boolean>func_187226_a(EntityChinokeNPCBase.class, DataSerializers.field_187198_h);
    /**
     * CHAKRA_MAX and CHAKRA_CURRENT are the values ChinokeChakraPathway reads first. The pathway's
     * constructor writes chakraAmount over the 3800 defaults registered in func_70088_a.
     */
    private static final DataParameter<Float> CHAKRA_MAX = EntityDataManager
            .<Float>func_187226_a(EntityChinokeNPCBase.class, DataSerializers.field_187193_c);
    private static final DataParameter<Float> CHAKRA_CURRENT = EntityDataManager
            .<Float>func_187226_a(EntityChinokeNPCBase.class, DataSerializers.field_187193_c);
    /**
     * JUTSU_COOLDOWN mirrors jutsuCooldownTicks. The int field is what the logic reads, and this
     * class only ever writes the parameter.
     */
    private static final DataParameter<Integer> JUTSU_COOLDOWN = EntityDataManager
            .<Integer>func_187226_a(EntityChinokeNPCBase.class, DataSerializers.field_187192_b);
    private static final DataParameter<Boolean> KETSURYUGAN_ACTIVE = EntityDataManager
            .<Boolean>func_187226_a(EntityChinokeNPCBase.class, DataSerializers.field_187198_h);
    private static final DataParameter<Boolean> GENJUTSU_CASTING = EntityDataManager
            .<Boolean>func_187226_a(EntityChinokeNPCBase.class, DataSerializers.field_187198_h);
    /**
     * Built once in the constructor and never reassigned. Other chakra reads and spends in the
     * class go through getChakra, getMaxChakra and consumeChakra, which turn exceptions into
     * fallback values.
     */
    private final ChinokeChakraPathway chakraPathway;
    /**
     * The cooldown fields below count ticks. Each drops by one per server tick in func_70071_h_
     * until it reaches zero, and zero means ready.
     */
    private int jutsuCooldownTicks = 0;
    private int specialAttackCooldown = 0;
    private int genjutsuCooldown = 0;
    private int bloodManipulationCooldown = 0;
    /**
     * Counts down only while the synced Ketsuryugan flag is on. When it reaches zero, the eye
     * switches off on the next tick.
     */
    private int ketsuryuganDuration = 0;
    private static final int KETSURYUGAN_CHAKRA_COST_PER_TICK = 2;
    private EntityLivingBase genjutsuTarget = null;
    private int genjutsuDuration = 0;
    /**
     * Kept between 0 and MAX_BLOOD_POOL. performBloodAttack grows it, the tick handler drains 5
     * every 100 ticks, and performBloodExplosion resets it to 0. It raises blood-attack cost and
     * damage and gates the explosion at 50.
     */
    private int bloodPoolStrength = 0;
    private static final int MAX_BLOOD_POOL = 100;

    /**
     * chakraAmount becomes both the maximum and the starting current chakra, because the pathway
     * constructor calls setMax and then set with it.
     */
    public EntityChinokeNPCBase(World world, double chakraAmount) {
        super(world);
        func_70105_a(0.6F, 1.8F);
        this.field_70138_W = 1.0F;
        this.chakraPathway = new ChinokeChakraPathway(this, chakraAmount);
        setupBaseAttributes();
    }

    private void setupBaseAttributes() {
        func_98053_h(true);
        func_96094_a(func_70005_c_());
        func_174805_g(true);
    }

    protected PathNavigate func_175447_b(World worldIn) {
        PathNavigateGround navigator = new PathNavigateGround(this, worldIn);
        navigator.func_179693_d(true);
        return navigator;
    }

    /**
     * All synced parameters are registered inside one try block. If one registration throws, the
     * rest are skipped, the error is logged, and the getters' catch blocks then return their
     * fallbacks, such as false for the flags.
     */
    protected void func_70088_a() {
        super.func_70088_a();
        try {
            func_184212_Q().func_187214_a(HAS_GRANTED_REWARD, Boolean.valueOf(false));
            func_184212_Q().func_187214_a(CHAKRA_MAX, Float.valueOf(3800.0F));
            func_184212_Q().func_187214_a(CHAKRA_CURRENT, Float.valueOf(3800.0F));
            func_184212_Q().func_187214_a(JUTSU_COOLDOWN, Integer.valueOf(0));
            func_184212_Q().func_187214_a(KETSURYUGAN_ACTIVE, Boolean.valueOf(false));
            func_184212_Q().func_187214_a(GENJUTSU_CASTING, Boolean.valueOf(false));
        } catch (Exception e) {
            System.err.println("[ChinokeNPCBase] Error in entityInit: " + e.getMessage());
        }
    }

    /**
     * In each list a lower priority number is preferred by the task scheduler, so swimming
     * outranks melee, and melee outranks wandering. The second list picks targets: whatever hurt
     * the NPC comes first, then the nearest player. initChinokeAI runs last, so subclass tasks
     * join these same lists.
     */
    protected void func_184651_r() {
        this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
        this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.1D, false));
        this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 0.9D, 32.0F));
        this.field_70714_bg.func_75776_a(3, new EntityAIWander(this, 1.0D));
        this.field_70714_bg.func_75776_a(4, new EntityAIWatchClosest(this, EntityPlayer.class, 8.0F));
        this.field_70714_bg.func_75776_a(5, new EntityAILookIdle(this));
        this.field_70715_bh.func_75776_a(1, new EntityAIHurtByTarget(this, false, new Class[0]));
        this.field_70715_bh.func_75776_a(2, new EntityAINearestAttackableTarget(this, EntityPlayer.class,
                false));
        initChinokeAI();
    }

    /**
     * Registers the attack attribute that func_70652_k reads for its damage and sets base values
     * for three more attributes. applyChinokeAttributes runs afterwards, so any value a subclass
     * sets there replaces these.
     */
    protected void func_110147_ax() {
        super.func_110147_ax();
        func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111264_e);
        func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.28D);
        func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(0.5D);
        func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(35.0D);
        applyChinokeAttributes();
    }

    /**
     * All logic runs only when field_72995_K is false. Any exception silently ends that tick's
     * remaining work, including onChinokeUpdate.
     */
    public void func_70071_h_() {
        super.func_70071_h_();
        try {
            if (!field_70170_p.field_72995_K) {
                this.chakraPathway.onUpdate();
                // The synced mirror is rewritten on every decrement, so it follows the field down
                // to zero.
                if (this.jutsuCooldownTicks > 0) {
                    this.jutsuCooldownTicks--;
                    func_184212_Q().func_187227_b(JUTSU_COOLDOWN, Integer.valueOf(this.jutsuCooldownTicks));
                }
                if (this.specialAttackCooldown > 0)
                    this.specialAttackCooldown--;
                if (this.genjutsuCooldown > 0)
                    this.genjutsuCooldown--;
                if (this.bloodManipulationCooldown > 0)
                    this.bloodManipulationCooldown--;
                // While active, the duration drops by one per tick, and 40 chakra is paid whenever
                // field_70173_aa is a multiple of 20. A failed payment or an expired timer turns
                // the eye off. For example, an 800-tick activation costs 80 to start plus up to 40
                // × 40 = 1600 more.
                if (isKetsuryuganActive()) {
                    if (this.ketsuryuganDuration > 0) {
                        this.ketsuryuganDuration--;
                        if (this.field_70173_aa % 20 == 0 && !consumeChakra(40.0D))
                            deactivateKetsuryugan();
                    } else {
                        deactivateKetsuryugan();
                    }
                }
                // The duration drops before effects are applied, so a cast of 80 gives 80 ticks of
                // effects. It is released when the duration hits zero, when func_70089_S on the
                // target returns false, or when func_70032_d to the target exceeds 30.
                if (this.genjutsuTarget != null && this.genjutsuDuration > 0) {
                    this.genjutsuDuration--;
                    applyGenjutsuEffects(this.genjutsuTarget);
                    if (this.genjutsuDuration <= 0 || !this.genjutsuTarget.func_70089_S()
                            || func_70032_d(this.genjutsuTarget) > 30.0D)
                        releaseGenjutsu();
                }
                // The pool decays by 5 every 100 ticks and never goes below 0. A full pool of 100
                // needs 20 such steps, or 2000 ticks, to empty if no blood attacks land.
                if (this.bloodPoolStrength > 0 && this.field_70173_aa % 100 == 0)
                    this.bloodPoolStrength = Math.max(0, this.bloodPoolStrength - 5);
                // Every 80 ticks, while chakra is below 85% of max, this passes -45 to
                // consumeChakra. With a max of 3800, the gate is 3230.
                if (this.field_70173_aa % 80 == 0 && getChakra() < getMaxChakra() * 0.85D)
                    consumeChakra(-45.0D);
                // Re-checked every tick: with a target and chakra above 40% of max (1520 of 3800),
                // the eye reactivates for 800 ticks. Each activation pays 80 again.
                if (func_70638_az() != null && !isKetsuryuganActive() && getChakra() > getMaxChakra() * 0.4D)
                    activateKetsuryugan(800);
                onChinokeUpdate();
            }
        } catch (Exception e) {}
    }

    /**
     * Nothing changes unless the 80 chakra is paid. Calling this while the eye is already active
     * restarts the timer and charges again.
     */
    public void activateKetsuryugan(int durationTicks) {
        if (consumeChakra(80.0D)) {
            this.ketsuryuganDuration = durationTicks;
            func_184212_Q().func_187227_b(KETSURYUGAN_ACTIVE, Boolean.valueOf(true));
            field_70170_p.func_184148_a(null, field_70165_t, field_70163_u, field_70161_v, SoundEvent.field_187505_a
                            .func_82594_a(new ResourceLocation("entity.elder_guardian.curse")), SoundCategory.HOSTILE, 0.7F,
                    0.5F);
        }
    }

    /**
     * Clearing both the timer and the synced flag stops the per-tick drain in func_70071_h_.
     */
    public void deactivateKetsuryugan() {
        this.ketsuryuganDuration = 0;
        func_184212_Q().func_187227_b(KETSURYUGAN_ACTIVE, Boolean.valueOf(false));
    }

    /**
     * Reads the synced flag rather than ketsuryuganDuration. If the parameter cannot be read, it
     * reports false.
     */
    public boolean isKetsuryuganActive() {
        try {
            return func_184212_Q().func_187225_a(KETSURYUGAN_ACTIVE).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Refuses while on cooldown or without Ketsuryugan, then pays 200. Only after payment does it
     * replace any current target, without calling releaseGenjutsu on the old one. The 300-tick
     * cooldown starts at the moment of casting.
     */
    public boolean castGenjutsu(EntityLivingBase target, int duration) {
        if (this.genjutsuCooldown > 0 || !isKetsuryuganActive())
            return false;
        double chakraCost = 200.0D;
        if (!consumeChakra(chakraCost))
            return false;
        this.genjutsuTarget = target;
        this.genjutsuDuration = duration;
        this.genjutsuCooldown = 300;
        func_184212_Q().func_187227_b(GENJUTSU_CASTING, Boolean.valueOf(true));
        // Only players get the text. Other living targets receive just the sound and the periodic
        // effects.
        if (target instanceof EntityPlayer) {
            ((EntityPlayer) target).func_146105_b(new net.minecraft.util.text.TextComponentString(TextFormatting.DARK_RED + "" +
                            TextFormatting.OBFUSCATED + "|||" +
                            TextFormatting.RESET + TextFormatting.DARK_RED +
                            " Your blood burns... " +
                            TextFormatting.OBFUSCATED + "|||"
            ), true);
        }
        field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v, SoundEvent.field_187505_a
                        .func_82594_a(new ResourceLocation("entity.illusion_illager.cast_spell")), SoundCategory.HOSTILE, 1.0F,
                0.6F);
        return true;
    }

    /**
     * Throttled by field_70173_aa. Every 20 ticks it applies two effects and deals 2 damage, and
     * every 40 ticks it also applies an amplifier-1 effect. Over an 80-tick cast, that is four
     * hits of 2 damage.
     */
    protected void applyGenjutsuEffects(EntityLivingBase target) {
        if (this.field_70173_aa % 20 == 0) {
            target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 60, 0, false, false));
            target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 30, 0, false, false));
            target.func_70097_a(DamageSource.field_76376_m, 2.0F);
        }
        if (this.field_70173_aa % 40 == 0)
            target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 1, false, false));
    }

    /**
     * Works with a null target: the message is skipped, but the duration and the synced flag are
     * still reset.
     */
    public void releaseGenjutsu() {
        if (this.genjutsuTarget != null && this.genjutsuTarget instanceof EntityPlayer)
            ((EntityPlayer) this.genjutsuTarget).func_146105_b(new net.minecraft.util.text.TextComponentString(
                    TextFormatting.GRAY + "The illusion fades..."), true);
        this.genjutsuTarget = null;
        this.genjutsuDuration = 0;
        func_184212_Q().func_187227_b(GENJUTSU_CASTING, Boolean.valueOf(false));
    }

    public boolean isCastingGenjutsu() {
        try {
            return func_184212_Q().func_187225_a(GENJUTSU_CASTING).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Cost and damage both scale with the pool's value before it grows. Example: with a pool of 40
     * and baseDamage 4, the cost is 80, the bonus is 1.4 and the damage is 5.6. The pool then
     * becomes 50 with Ketsuryugan or 45 without.
     */
    public void performBloodAttack(EntityLivingBase target, float baseDamage) {
        if (this.bloodManipulationCooldown > 0)
            return;
        double chakraCost = 60.0D + (this.bloodPoolStrength * 0.5D);
        if (!consumeChakra(chakraCost))
            return;
        float bloodBonus = 1.0F + this.bloodPoolStrength / 100.0F;
        float damage = baseDamage * bloodBonus;
        target.field_70172_ad = 0;
        target.func_70097_a(DamageSource.func_76354_b(this, this), damage);
        if (isKetsuryuganActive()) {
            this.bloodPoolStrength = Math.min(MAX_BLOOD_POOL, this.bloodPoolStrength + 10);
        } else {
            this.bloodPoolStrength = Math.min(MAX_BLOOD_POOL, this.bloodPoolStrength + 5);
        }
        // The threshold is checked after the increment, so a hit that lifts the pool from 25 to 35
        // already applies the effect. Pools of 70 or more use amplifier 1.
        if (this.bloodPoolStrength >= 30) {
            int witherLevel = (this.bloodPoolStrength >= 70) ? 1 : 0;
            target.func_70690_d(new PotionEffect(MobEffects.field_82731_v, 80, witherLevel, false, true));
        }
        this.bloodManipulationCooldown = 40;
        field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v, SoundEvent.field_187505_a
                        .func_82594_a(new ResourceLocation("entity.player.attack.crit")), SoundCategory.HOSTILE, 0.8F,
                0.7F);
    }

    /**
     * Needs a pool of at least 50 and 300 chakra. Damage is 10 plus a fifth of the pool: a pool of
     * 80 gives 26 to the target and 13 to each living entity other than this NPC found in the
     * target's box grown by 4.
     */
    public void performBloodExplosion(EntityLivingBase target) {
        if (this.bloodPoolStrength < 50)
            return;
        if (!consumeChakra(300.0D))
            return;
        float damage = 10.0F + (this.bloodPoolStrength * 0.2F);
        List<Entity> nearbyEntities = field_70170_p.func_72839_b(this, target
                .func_174813_aQ().func_186662_g(4.0D));
        for (Entity entity : nearbyEntities) {
            if (entity instanceof EntityLivingBase && entity != this) {
                ((EntityLivingBase) entity).func_70097_a(DamageSource.func_76354_b(this, this), damage * 0.5F);
                ((EntityLivingBase) entity).func_70690_d(new PotionEffect(MobEffects.field_82731_v, 100, 1, false, true));
            }
        }
        target.func_70097_a(DamageSource.func_76354_b(this, this), damage);
        target.func_70690_d(new PotionEffect(MobEffects.field_82731_v, 160, 2, false, true));
        // Emptying the pool returns the blood attack to its base cost of 60 and a damage bonus of
        // 1.0 until the pool builds up again.
        this.bloodPoolStrength = 0;
        field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v, SoundEvent.field_187505_a
                        .func_82594_a(new ResourceLocation("entity.generic.explode")), SoundCategory.HOSTILE, 1.0F,
                0.5F);
    }

    public int getBloodPoolStrength() {
        return this.bloodPoolStrength;
    }

    /**
     * Each chakra wrapper turns a pathway exception into a fixed fallback: 0 current, 1000 max, a
     * ratio of 1.0, or a failed spend.
     */
    public double getChakra() {
        try {
            return this.chakraPathway.getAmount();
        } catch (Exception e) {
            return 0.0D;
        }
    }

    public double getMaxChakra() {
        try {
            return this.chakraPathway.getMax();
        } catch (Exception e) {
            return 1000.0D;
        }
    }

    public float remainingChakra() {
        try {
            return (float) (getChakra() / getMaxChakra());
        } catch (Exception e) {
            return 1.0F;
        }
    }

    /**
     * The boolean tells callers whether the spend went through, and every ability here returns
     * early on false. The tick and regain paths pass negative amounts through the same call.
     */
    public boolean consumeChakra(double amount) {
        try {
            return this.chakraPathway.consume(amount);
        } catch (Exception e) {
            return false;
        }
    }

    public ChinokeChakraPathway getChakraPathway() {
        return this.chakraPathway;
    }

    /**
     * Jutsu needs both an expired cooldown and a non-null func_70638_az. Special attacks check
     * only their own cooldown.
     */
    public boolean canUseJutsu() {
        return (this.jutsuCooldownTicks <= 0 && func_70638_az() != null);
    }

    /**
     * Sets the field and its synced mirror together. The tick handler then counts both down.
     */
    public void setJutsuCooldown(int ticks) {
        this.jutsuCooldownTicks = ticks;
        func_184212_Q().func_187227_b(JUTSU_COOLDOWN, Integer.valueOf(ticks));
    }

    public int getJutsuCooldown() {
        return this.jutsuCooldownTicks;
    }

    public boolean canUseSpecialAttack() {
        return (this.specialAttackCooldown <= 0);
    }

    /**
     * Unlike setJutsuCooldown, this cooldown has no synced mirror.
     */
    public void setSpecialAttackCooldown(int ticks) {
        this.specialAttackCooldown = ticks;
    }

    /**
     * The side effects run before super applies the hit, and their exceptions are swallowed so
     * they never block the damage. A 25% roll may cast an 80-tick genjutsu on a living attacker,
     * still subject to castGenjutsu's own checks. onFirstAttack fires when func_110143_aJ equals
     * func_110138_aP as read before this hit. onAttackedBy receives the raw amount for every
     * player hit.
     */
    public boolean func_70097_a(DamageSource source, float amount) {
        try {
            if (source.func_76346_g() instanceof EntityLivingBase && isKetsuryuganActive() && this.genjutsuCooldown <= 0 && func_70681_au()
                    .nextFloat() < 0.25F)
                castGenjutsu((EntityLivingBase) source.func_76346_g(), 80);
            if (func_110143_aJ() == func_110138_aP() && source.func_76346_g() instanceof EntityPlayer) {
                EntityPlayer attacker = (EntityPlayer) source.func_76346_g();
                onFirstAttack(attacker);
            }
            if (source.func_76346_g() instanceof EntityPlayer)
                onAttackedBy((EntityPlayer) source.func_76346_g(), amount);
        } catch (Exception e) {}
        return super.func_70097_a(source, amount);
    }

    public boolean func_70652_k(Entity entityIn) {
        // The extra effects below run only when the hit lands.
        super.func_70652_k(entityIn);
        // After super runs, the NPC deals damage itself using the attack attribute. Only this
        // second call's result decides success and is returned.
        boolean success = entityIn.func_70097_a(DamageSource.func_76358_a(this), (float) func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e());
        try {
            if (success && entityIn instanceof EntityLivingBase) {
                EntityLivingBase target = (EntityLivingBase) entityIn;
                float baseDamage = (float) func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
                // The blood attack uses 40% of the attack value as its base; for example, 10 gives
                // 4. It can silently do nothing on its own cooldown or chakra check, and the chain
                // below still runs.
                performBloodAttack(target, baseDamage * 0.4F);
                if (entityIn instanceof EntityPlayer) {
                    EntityPlayer player = (EntityPlayer) entityIn;
                    // At most one follow-up runs per player hit, tried in order: genjutsu (20%),
                    // blood explosion (30%, pool at least 50), the subclass special attack, then
                    // the subclass jutsu. The pool check sees the value the blood attack just
                    // raised.
                    if (isKetsuryuganActive() && this.genjutsuCooldown <= 0 && func_70681_au().nextFloat() < 0.2F) {
                        castGenjutsu(player, 100);
                    } else if (this.bloodPoolStrength >= 50 && func_70681_au().nextFloat() < 0.3F) {
                        performBloodExplosion(player);
                    } else if (canUseSpecialAttack() && shouldUseSpecialAttack(player)) {
                        performSpecialAttack(player);
                    } else if (canUseJutsu() && shouldUseJutsu(player)) {
                        performJutsu(player);
                    }
                }
            }
        } catch (Exception e) {}
        return success;
    }

    protected void func_70609_aI() {
        super.func_70609_aI();
        try {
            // Rewards are handled on the server on the tick when field_70725_aQ is 1. Because the
            // flag is synced and saved, a reloaded entity does not pay out again.
            if (!field_70170_p.field_72995_K && !hasGrantedReward() && this.field_70725_aQ == 1) {
                grantRewards();
                setHasGrantedReward(true);
            }
        } catch (Exception e) {
            System.err.println("[ChinokeNPCBase] Error in death update: " + e.getMessage());
        }
    }

    /**
     * Everything goes to the single nearest player within 32.0 of the NPC. With nobody in range,
     * nothing is granted, yet the caller still sets the reward flag.
     */
    private void grantRewards() {
        try {
            EntityPlayer player = findNearestPlayer();
            if (player == null)
                return;
            List<ItemStack> rewards = getRewardItems(player);
            List<String> messages = getRewardMessages();
            for (ItemStack reward : rewards) {
                // Any stack that func_70441_a refuses is passed to func_71019_a instead.
                if (!player.field_71071_by.func_70441_a(reward))
                    player.func_71019_a(reward, false);
            }
            for (String message : messages)
                broadcastMessage(message);
            field_70170_p.func_184148_a(null, field_70165_t, field_70163_u, field_70161_v, SoundEvent.field_187505_a
                            .func_82594_a(new ResourceLocation("entity.enderdragon.death")), SoundCategory.HOSTILE, 1.0F,
                    0.7F);
            System.out.println("[" + getClass().getSimpleName() + "] " + func_70005_c_() + " granted rewards to " + player
                    .func_70005_c_());
        } catch (Exception e) {
            System.err.println("[ChinokeNPCBase] Error granting rewards: " + e.getMessage());
        }
    }

    public boolean hasGrantedReward() {
        try {
            return func_184212_Q().func_187225_a(HAS_GRANTED_REWARD).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }

    public void setHasGrantedReward(boolean granted) {
        try {
            func_184212_Q().func_187227_b(HAS_GRANTED_REWARD, Boolean.valueOf(granted));
        } catch (Exception e) {
            System.err.println("[ChinokeNPCBase] Error setting reward status: " + e.getMessage());
        }
    }

    @Nullable
    protected EntityPlayer findNearestPlayer() {
        try {
            return field_70170_p.func_184137_a(field_70165_t, field_70163_u, field_70161_v, 32.0D, false);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sends only to the nearest player within 32.0, so other players in the area see nothing.
     */
    protected void broadcastMessage(String message) {
        try {
            EntityPlayer nearestPlayer = findNearestPlayer();
            if (nearestPlayer != null)
                nearestPlayer.func_146105_b(new TextComponentString(message), false);
        } catch (Exception e) {
            System.err.println("[ChinokeNPCBase] Error broadcasting message: " + e.getMessage());
        }
    }

    /**
     * Saves the synced state and the plain counters. The subclass writes last into the same
     * compound, so a key it reuses would overwrite one of these.
     */
    public void func_70014_b(NBTTagCompound compound) {
        super.func_70014_b(compound);
        try {
            compound.func_74757_a("HasGrantedReward", hasGrantedReward());
            compound.func_74780_a("MaxChakra", getMaxChakra());
            compound.func_74780_a("Chakra", getChakra());
            compound.func_74768_a("JutsuCooldown", this.jutsuCooldownTicks);
            compound.func_74768_a("SpecialAttackCooldown", this.specialAttackCooldown);
            compound.func_74768_a("GenjutsuCooldown", this.genjutsuCooldown);
            compound.func_74768_a("BloodManipulationCooldown", this.bloodManipulationCooldown);
            compound.func_74757_a("KetsuryuganActive", isKetsuryuganActive());
            compound.func_74768_a("KetsuryuganDuration", this.ketsuryuganDuration);
            compound.func_74768_a("BloodPoolStrength", this.bloodPoolStrength);
            writeChinokeToNBT(compound);
        } catch (Exception e) {
            System.err.println("[ChinokeNPCBase] Error writing NBT: " + e.getMessage());
        }
    }

    /**
     * Max is restored before current, so the current value is set against the saved max. Missing
     * keys read as 0 or false, and a MaxChakra of 0 makes getMax defer to the parent's value.
     */
    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        try {
            setHasGrantedReward(compound.func_74767_n("HasGrantedReward"));
            this.chakraPathway.setMax(compound.func_74769_h("MaxChakra"));
            this.chakraPathway.set(compound.func_74769_h("Chakra"));
            this.jutsuCooldownTicks = compound.func_74762_e("JutsuCooldown");
            this.specialAttackCooldown = compound.func_74762_e("SpecialAttackCooldown");
            this.genjutsuCooldown = compound.func_74762_e("GenjutsuCooldown");
            this.bloodManipulationCooldown = compound.func_74762_e("BloodManipulationCooldown");
            this.ketsuryuganDuration = compound.func_74762_e("KetsuryuganDuration");
            this.bloodPoolStrength = compound.func_74762_e("BloodPoolStrength");
            // The eye flag is restored only when time remains. Otherwise the flag keeps its
            // default of false.
            if (compound.func_74767_n("KetsuryuganActive") && this.ketsuryuganDuration > 0)
                func_184212_Q().func_187227_b(KETSURYUGAN_ACTIVE, Boolean.valueOf(true));
            readChinokeFromNBT(compound);
        } catch (Exception e) {
            // On a read failure, only the reward flag is forced back to false. Fields already read
            // keep their loaded values.
            setHasGrantedReward(false);
        }
    }

    /**
     * Returns false for every instance; subclasses inherit this unless they override it.
     */
    protected boolean func_70692_ba() {
        return false;
    }

    // Abstract methods
    protected abstract void initChinokeAI();

    protected abstract void applyChinokeAttributes();

    /**
     * Called at the end of each server tick after the built-in timers. It is skipped for that tick
     * if an earlier step threw.
     */
    protected abstract void onChinokeUpdate();

    protected abstract void onFirstAttack(EntityPlayer attacker);

    protected abstract void onAttackedBy(EntityPlayer attacker, float amount);

    protected abstract boolean shouldUseJutsu(EntityPlayer target);

    protected abstract void performJutsu(EntityPlayer target);

    protected abstract boolean shouldUseSpecialAttack(EntityPlayer target);

    protected abstract void performSpecialAttack(EntityPlayer target);

    /**
     * Returned stacks go to the nearest player. With an empty list, the messages and the sound
     * still play.
     */
    protected abstract List<ItemStack> getRewardItems(EntityPlayer player);

    protected abstract List<String> getRewardMessages();

    protected abstract void writeChinokeToNBT(NBTTagCompound compound);

    protected abstract void readChinokeFromNBT(NBTTagCompound compound);

    /**
     * Extends Chakra.Pathway by mirroring current and max chakra into the owner's synced
     * parameters. Reads prefer the synced value and writes update both, so the parent's own
     * storage serves as the fallback when the data manager throws.
     */
    public class ChinokeChakraPathway extends Chakra.Pathway<EntityChinokeNPCBase> {
        protected ChinokeChakraPathway(EntityChinokeNPCBase entityIn, double max) {
            super(entityIn);
            setMax(max);
            set(max);
        }

        public double getAmount() {
            try {
                return EntityChinokeNPCBase.this.func_184212_Q().func_187225_a(EntityChinokeNPCBase.CHAKRA_CURRENT).floatValue();
            } catch (Exception e) {
                return super.getAmount();
            }
        }

        public void set(double amountIn) {
            try {
                EntityChinokeNPCBase.this.func_184212_Q().func_187227_b(EntityChinokeNPCBase.CHAKRA_CURRENT, Float.valueOf((float) amountIn));
            } catch (Exception e) {}
            super.set(amountIn);
        }

        public double getMax() {
            try {
                float maxFromSync = EntityChinokeNPCBase.this.func_184212_Q().func_187225_a(EntityChinokeNPCBase.CHAKRA_MAX).floatValue();
                // A synced max of 0 counts as unset and defers to the parent's value.
                return (maxFromSync == 0.0F) ? super.getMax() : maxFromSync;
            } catch (Exception e) {
                return super.getMax();
            }
        }

        public Chakra.Pathway<EntityChinokeNPCBase> setMax(double d) {
            try {
                EntityChinokeNPCBase.this.func_184212_Q().func_187227_b(EntityChinokeNPCBase.CHAKRA_MAX, Float.valueOf((float) d));
            } catch (Exception e) {}
            return super.setMax(d);
        }

        /**
         * Every 40 ticks, while the owner has no target or its target fails func_70089_S, this
         * passes -35 to consume. It runs in addition to the owner's 85%-gated -45 step.
         */
        protected void onUpdate() {
            if ((this.user.func_70638_az() == null || !this.user
                    .func_70638_az().func_70089_S()) && this.user.field_70173_aa % 40 == 0)
                consume(-35.0D);
        }
    }
}
