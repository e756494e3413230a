/*
 * Abstract base for hostile elite ninja NPCs that adds a chakra pool, several cooldown-gated
 * abilities, a technique meter, brawl-event rivalry and a one-time death reward to vanilla melee
 * and targeting AI. A server-only per-tick update counts down every timer, ends expired abilities,
 * regenerates chakra and then hands control to subclasses through onEliteUpdate. Incoming damage
 * first passes through defensive stance, counter, first-attack and body-replacement logic, and
 * outgoing melee hits pick between a special attack, a jutsu and a chance-based chakra attack.
 * Subclasses supply combat decisions, rewards and extra NBT through abstract hooks. Chakra and
 * several ability flags live in synced data parameters, so clients read the same values the server
 * writes.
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
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.narutomod.Chakra;
import net.narutomod.item.ItemNinjutsu;
import net.narutomod.item.ItemRyo100;
import net.narutomod.item.ItemRyo1000;
import net.narutomod.item.ItemRyo10000;

public abstract class EntityEliteNinjaNPCBase extends EntityCreature implements net.minecraft.entity.monster.IMob {

    /**
     * Synced copy of hasGrantedReward. The server decides from the plain field, and the death
     * update and NBT load keep the two equal.
     */
    private static final DataParameter<Boolean> HAS_GRANTED_REWARD =
            EntityDataManager.func_187226_a(EntityEliteNinjaNPCBase.class, DataSerializers.field_187198_h);

    /**
     * Chakra max and current are held as floats in synced data, and EliteChakraPathway reads and
     * writes them, so chakra values are stored at float precision.
     */
    private static final DataParameter<Float> CHAKRA_MAX =
            EntityDataManager.func_187226_a(EntityEliteNinjaNPCBase.class, DataSerializers.field_187193_c);
    private static final DataParameter<Float> CHAKRA_CURRENT =
            EntityDataManager.func_187226_a(EntityEliteNinjaNPCBase.class, DataSerializers.field_187193_c);

    /**
     * Mirrors jutsuCooldownTicks and is rewritten on every decrement so clients see the countdown.
     */
    private static final DataParameter<Integer> JUTSU_COOLDOWN =
            EntityDataManager.func_187226_a(EntityEliteNinjaNPCBase.class, DataSerializers.field_187192_b);

    private static final DataParameter<Integer> BODY_REPLACEMENT_COOLDOWN =
            EntityDataManager.func_187226_a(EntityEliteNinjaNPCBase.class, DataSerializers.field_187192_b);

    /**
     * This parameter, not eyeTechniqueDurationTicks, is what isEyeTechniqueActive reads, so it is
     * the real on/off state of the eye technique.
     */
    private static final DataParameter<Boolean> EYE_TECHNIQUE_ACTIVE =
            EntityDataManager.func_187226_a(EntityEliteNinjaNPCBase.class, DataSerializers.field_187198_h);

    /**
     * Read by isDefensiveStanceActive. The damage reduction in the damage handler applies while it
     * is true.
     */
    private static final DataParameter<Boolean> DEFENSIVE_STANCE_ACTIVE =
            EntityDataManager.func_187226_a(EntityEliteNinjaNPCBase.class, DataSerializers.field_187198_h);

    private static final DataParameter<Boolean> GENJUTSU_CASTING =
            EntityDataManager.func_187226_a(EntityEliteNinjaNPCBase.class, DataSerializers.field_187198_h);

    /**
     * Created after super(world) returns, so it is null during construction and nothing reached
     * from the super constructor may call getChakra or consumeChakra.
     */
    private final EliteChakraPathway chakraPathway;

    private int jutsuCooldownTicks = 0;
    /**
     * Only a plain field, never synced, unlike the jutsu cooldown.
     */
    private int specialAttackCooldownTicks = 0;

    private int bodyReplacementCooldownTicks = 0;

    /**
     * Remaining ticks of the eye technique. If it reaches 0 while the synced flag is still true,
     * the next tick turns the technique off.
     */
    private int eyeTechniqueDurationTicks = 0;

    private int defensiveStanceCooldownTicks = 0;
    /**
     * Counts the current stance down to its end. It is not saved to NBT, so a reloaded NPC has no
     * active stance.
     */
    private int defensiveStanceDurationTicks = 0;

    /**
     * The entity currently under genjutsu. It and its duration are not saved to NBT, so genjutsu
     * does not survive a reload.
     */
    private EntityLivingBase genjutsuTarget = null;
    private int genjutsuDurationTicks = 0;
    private int genjutsuCooldownTicks = 0;

    /**
     * Capped at getMaxTechniqueMeter() by buildTechniqueMeter and never exceeds it through that
     * path.
     */
    private int techniqueMeter = 0;
    /**
     * Only counted down when the meter does not decay gradually. It restarts on each build and
     * clears the meter when it runs out.
     */
    private int meterResetTimer = 0;

    private boolean hasGrantedReward = false;

    /** Entity-data tag holding the brawl-event id this EE takes part in. Set via {@link #enableBrawlMode(long)}. */
    public static final String BRAWL_EVENT_ID_KEY = "BrawlEventId";
    /** Set true when a player deals the killing blow while {@link #BRAWL_EVENT_ID_KEY} is present; a brawl EE
     *  only drops loot when slain by a player. */
    public static final String BRAWL_KILLED_BY_PLAYER_KEY = "BrawlKilledByPlayer";
    /** Guards adding the brawl AI targeting tasks only once per instance. */
    private boolean brawlTaskAdded = false;

    protected EntityEliteNinjaNPCBase(World world) {
        super(world);
        this.func_70105_a(0.6f, 1.8f);
        this.field_70138_W = 1.0f;
        this.func_98053_h(true);
        this.func_96094_a(this.func_70005_c_());
        this.func_174805_g(true);
        // The pathway wraps this entity and reads and writes the CHAKRA_MAX and CHAKRA_CURRENT
        // parameters registered in func_70088_a.
        this.chakraPathway = new EliteChakraPathway(this);
    }

    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        // Registers every synced parameter with its starting value. Both chakra values start at
        // getBaseMaxChakra(), so a fresh NPC spawns with full chakra (4000 by default).
        this.func_184212_Q().func_187214_a(HAS_GRANTED_REWARD, false);
        this.func_184212_Q().func_187214_a(CHAKRA_MAX, (float) this.getBaseMaxChakra());
        this.func_184212_Q().func_187214_a(CHAKRA_CURRENT, (float) this.getBaseMaxChakra());
        this.func_184212_Q().func_187214_a(JUTSU_COOLDOWN, 0);
        this.func_184212_Q().func_187214_a(BODY_REPLACEMENT_COOLDOWN, 0);
        this.func_184212_Q().func_187214_a(EYE_TECHNIQUE_ACTIVE, false);
        this.func_184212_Q().func_187214_a(DEFENSIVE_STANCE_ACTIVE, false);
        this.func_184212_Q().func_187214_a(GENJUTSU_CASTING, false);
    }

    @Override
    protected net.minecraft.pathfinding.PathNavigate func_175447_b(World worldIn) {
        net.minecraft.pathfinding.PathNavigateGround navigator = new net.minecraft.pathfinding.PathNavigateGround(this, worldIn);
        navigator.func_179693_d(true);
        return navigator;
    }

    @Override
    protected void func_184651_r() {
        // Lower numbers win when tasks conflict, so swimming comes before melee, melee before
        // moving toward the target (within 32 blocks), and wandering and looking come last.
        this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
        this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.2, false));
        this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 0.9, 32.0f));
        this.field_70714_bg.func_75776_a(3, new EntityAIWander(this, 1.0));
        this.field_70714_bg.func_75776_a(4, new EntityAIWatchClosest(this, EntityPlayer.class, 8.0f));
        this.field_70714_bg.func_75776_a(5, new EntityAILookIdle(this));

        // Retaliation against whoever hurt it takes priority over picking the nearest player.
        // Non-player targets chosen here are cleared again in the tick update unless they are
        // brawl rivals.
        this.field_70715_bh.func_75776_a(1, new EntityAIHurtByTarget(this, false, new Class[0]));
        this.field_70715_bh.func_75776_a(2, new EntityAINearestAttackableTarget(this, EntityPlayer.class, false));

        // Runs after the default tasks so subclass tasks are added on top of them.
        this.initEliteAI();
    }

    protected void initEliteAI() {
    }

    @Override
    protected void func_110147_ax() {
        super.func_110147_ax();

        // Attack damage is registered here because the creature base does not register it, and the
        // base value set a few lines down would fail without it.
        this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111264_e);

        this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(this.getBaseHealth());

        this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(this.getBaseMoveSpeed());

        this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(this.getBaseAttackDamage());

        this.func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(this.getBaseKnockbackResistance());

        this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(this.getBaseFollowRange());

        this.func_110148_a(SharedMonsterAttributes.field_188791_g).func_111128_a(this.getBaseArmor());

        this.func_110148_a(SharedMonsterAttributes.field_189429_h).func_111128_a(this.getBaseArmorToughness());

        // Called after every base value is set, so changes made by a subclass here override the
        // getters below.
        this.applyEliteAttributes();
    }

    /**
     * Default stats. Subclasses override these getters to scale an NPC, and func_110147_ax reads
     * each one once.
     */
    protected double getBaseHealth() {
        return 100.0;
    }

    protected double getBaseMoveSpeed() {
        return 0.28;
    }

    protected double getBaseAttackDamage() {
        return 5.0;
    }

    protected double getBaseKnockbackResistance() {
        return 0.6;
    }

    protected double getBaseFollowRange() {
        return 35.0;
    }

    protected double getBaseArmor() {
        return 0.0;
    }

    protected double getBaseArmorToughness() {
        return 0.0;
    }

    protected void applyEliteAttributes() {
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        // Every timer, ability and regen step below runs only on the server. Clients see only the
        // synced parameters.
        if (this.field_70170_p.field_72995_K) {
            return;
        }

        // Clears any target that is neither a player nor a rival in the same brawl event. For
        // example, a mob chosen by retaliation is dropped on the next tick.
        if (this.func_70638_az() != null && !(this.func_70638_az() instanceof EntityPlayer) && !this.isBrawlRival(this.func_70638_az())) {
            this.func_70624_b(null);
        }

        // Lets the chakra pathway run its own per-tick logic before cooldowns and upkeep use
        // chakra.
        this.chakraPathway.onUpdate();

        if (this.jutsuCooldownTicks > 0) {
            this.jutsuCooldownTicks--;
            this.func_184212_Q().func_187227_b(JUTSU_COOLDOWN, this.jutsuCooldownTicks);
        }
        if (this.specialAttackCooldownTicks > 0) {
            this.specialAttackCooldownTicks--;
        }

        if (this.bodyReplacementCooldownTicks > 0) {
            this.bodyReplacementCooldownTicks--;
            this.func_184212_Q().func_187227_b(BODY_REPLACEMENT_COOLDOWN, this.bodyReplacementCooldownTicks);
        }

        if (this.defensiveStanceCooldownTicks > 0) {
            this.defensiveStanceCooldownTicks--;
        }
        // The stance ends on the tick its duration reaches zero, so a duration of 20 keeps it
        // active for 20 ticks.
        if (this.defensiveStanceDurationTicks > 0) {
            this.defensiveStanceDurationTicks--;
            if (this.defensiveStanceDurationTicks <= 0) {
                this.deactivateDefensiveStance();
            }
        }

        if (this.genjutsuCooldownTicks > 0) {
            this.genjutsuCooldownTicks--;
        }

        // Upkeep is charged when the tick counter is a multiple of 20, which is once per second.
        // If chakra can't pay it, the technique ends early. If the duration has already run out,
        // the flag is cleared here.
        if (this.isEyeTechniqueActive()) {
            if (this.eyeTechniqueDurationTicks > 0) {
                this.eyeTechniqueDurationTicks--;
                if (this.field_70173_aa % 20 == 0) {
                    if (!this.consumeChakra(this.getEyeTechniqueUpkeepPerSecond())) {
                        this.deactivateEyeTechnique();
                    }
                }
            } else {
                this.deactivateEyeTechnique();
            }
        }

        // applyGenjutsuEffects is called every tick but acts only once per second. The genjutsu is
        // released when its time runs out, when the target dies or when the target is more than 30
        // blocks away.
        if (this.genjutsuTarget != null && this.genjutsuDurationTicks > 0) {
            this.genjutsuDurationTicks--;
            this.applyGenjutsuEffects(this.genjutsuTarget);
            if (this.genjutsuDurationTicks <= 0 || !this.genjutsuTarget.func_70089_S() || this.func_70032_d(this.genjutsuTarget) > 30.0) {
                this.releaseGenjutsu();
            }
        }

        // There are two meter modes. In gradual mode the decay amount (5 by default) is subtracted
        // every 100 ticks, never going below 0. Otherwise the meter resets to 0 once
        // meterResetTimer runs out after the last build.
        if (this.techniqueMeterDecaysGradually()) {
            if (this.techniqueMeter > 0 && this.field_70173_aa % 100 == 0) {
                this.techniqueMeter = Math.max(0, this.techniqueMeter - this.getTechniqueMeterDecayAmount());
            }
        } else {
            if (this.meterResetTimer > 0) {
                this.meterResetTimer--;
                if (this.meterResetTimer <= 0) {
                    this.techniqueMeter = 0;
                }
            }
        }

        // Every 100 ticks, if chakra is below 80% of max, consumeChakra is called with the negated
        // regen amount. With defaults this means +50 per 100 ticks below 3200 of 4000, and the
        // step can overshoot 3200, as from 3190 to 3240.
        if (this.field_70173_aa % 100 == 0 && this.getChakra() < this.getMaxChakra() * 0.8) {
            this.consumeChakra(-this.getPassiveChakraRegen());
        }

        // Auto-activation is opt-in, needs a current target and needs chakra above the threshold
        // fraction. With a threshold of 0.3 and a max of 4000, that means more than 1200.
        if (this.autoActivateEyeTechniqueInCombat() && this.func_70638_az() != null && !this.isEyeTechniqueActive()) {
            if (this.getChakra() > this.getMaxChakra() * this.getAutoActivateChakraThreshold()) {
                this.activateEyeTechnique(this.getEyeTechniqueDefaultDuration());
            }
        }

        // The subclass hook runs only while the NPC is alive, after all shared timers have
        // advanced.
        if (this.func_70089_S()) {
            this.onEliteUpdate();
        }
    }

    protected void onEliteUpdate() {
    }

    protected double getPassiveChakraRegen() {
        return 50.0;
    }

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        if (!this.field_70170_p.field_72995_K) {
            // A successful auto-stance cancels the whole hit, not just part of it. With the
            // defaults the cooldown (100 ticks) is longer than the stance (20 ticks), so further
            // hits during the stance fail to reactivate it and fall through to the damage
            // reduction.
            if (this.shouldAutoDefensiveStance(source)) {
                if (this.tryActivateDefensiveStance(this.getDefensiveStanceAutoDuration())) {
                    return false;
                }
            }

            if (this.isDefensiveStanceActive()) {
                // With the default reduction of 0.8, a 10-damage hit becomes 2. The reduced amount
                // is what the later hooks and body replacement see.
                amount = (float)(amount * (1.0 - this.getDefensiveStanceDamageReduction()));
            }

            // Called for any living attacker, not only players, and before the first-attack check.
            if (source.func_76346_g() instanceof EntityLivingBase) {
                this.onCounterOpportunity((EntityLivingBase) source.func_76346_g());
            }

            // Check for first attack BEFORE damage is applied, so health hasn't decreased yet.
            if (this.func_110143_aJ() == this.func_110138_aP() && source.func_76346_g() instanceof EntityPlayer) {
                this.onFirstAttack((EntityPlayer) source.func_76346_g());
            }
            if (source.func_76346_g() instanceof EntityPlayer) {
                this.onAttackedBy((EntityPlayer) source.func_76346_g(), amount);
                // Remember that a player dealt the killing blow to a brawl EE, so it still drops loot.
                if (amount >= this.func_110143_aJ() && this.getEntityData().func_74764_b(BRAWL_EVENT_ID_KEY)) {
                    this.getEntityData().func_74757_a(BRAWL_KILLED_BY_PLAYER_KEY, true);
                }
            }

            // Runs after every hook and after the killing-blow flag, so those still fire even when
            // the hit goes to a clone. Returning false leaves this NPC's health untouched.
            if (this.tryBodyReplacement(source, amount)) {
                return false;
            }
        }
        return super.func_70097_a(source, amount);
    }

    @Override
    public boolean func_70652_k(Entity entityIn) {
        // Damage comes from the attack-damage attribute, so applyEliteAttributes or attribute
        // changes alter it.
        float damage = (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        boolean success = entityIn.func_70097_a(DamageSource.func_76358_a(this), damage);
        if (success && entityIn instanceof EntityLivingBase) {
            EntityLivingBase target = (EntityLivingBase) entityIn;

            this.onMeleeHit(target);

            if (entityIn instanceof EntityPlayer) {
                EntityPlayer player = (EntityPlayer) entityIn;
                // Priority order: special attack, then jutsu, then a 25% roll for a basic chakra
                // attack that costs 100 chakra. The roll only runs when neither of the first two
                // fires. All of this applies only to player targets.
                if (this.canUseSpecialAttack() && this.shouldUseSpecialAttack(player)) {
                    this.performSpecialAttack(player);
                } else if (this.canUseJutsu() && this.shouldUseJutsu(player)) {
                    this.performJutsu(player);
                } else {
                    if (this.field_70146_Z.nextFloat() < 0.25f) {
                        if (this.consumeChakra(100.0)) {
                            this.performBasicChakraAttack(player);
                        }
                    }
                }
            }

            // Horizontal push away from the NPC, normalized and scaled to 0.4, plus 0.2 upward. A
            // target 3 blocks due east gets (0.4, 0.2, 0). A target standing on the same x/z gets
            // no push, since a zero vector can't be normalized.
            net.minecraft.util.math.Vec3d knockback = new net.minecraft.util.math.Vec3d(
                    target.field_70165_t - this.field_70165_t,
                    0,
                    target.field_70161_v - this.field_70161_v
            );
            if (knockback.func_72433_c() > 0.0001) {
                knockback = knockback.func_72432_b().func_186678_a(0.4);
                target.func_70024_g(knockback.field_72450_a, 0.2, knockback.field_72449_c);
            }
        }
        return success;
    }

    protected void onMeleeHit(EntityLivingBase target) {
    }

    protected void onCounterOpportunity(EntityLivingBase attacker) {
    }

    protected abstract void onFirstAttack(EntityPlayer player);

    protected abstract void onAttackedBy(EntityPlayer player, float damage);

    protected abstract boolean shouldUseJutsu(EntityPlayer player);

    protected abstract void performJutsu(EntityPlayer player);

    protected abstract boolean shouldUseSpecialAttack(EntityPlayer player);

    protected abstract void performSpecialAttack(EntityPlayer player);

    protected abstract void performBasicChakraAttack(EntityPlayer player);

    @Override
    protected boolean func_70692_ba() {
        return false;
    }

    /** Snap body and head rotation to face a target in a single tick. */
    protected void faceEntityInstant(net.minecraft.entity.EntityLivingBase target) {
        double dx = target.field_70165_t - this.field_70165_t;
        double dy = (target.field_70163_u + target.func_70047_e()) - (this.field_70163_u + this.func_70047_e());
        double dz = target.field_70161_v - this.field_70161_v;
        double horizontalDist = Math.sqrt(dx * dx + dz * dz);
        // Subtracting 90 degrees from atan2(dz, dx) turns it into Minecraft's yaw, where 0 faces
        // +z. A target directly at +z gives atan2(1, 0) = 90 degrees, so yaw is 0. Pitch is
        // negative when the target's eyes are higher than this NPC's eyes.
        this.field_70177_z = (float)(Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        this.field_70125_A = (float)(-Math.toDegrees(Math.atan2(dy, horizontalDist)));
        this.field_70759_as = this.field_70177_z;
        this.func_70671_ap().func_75651_a(target, 30.0f, 30.0f);
    }

    /**
     * Put this EE into brawl mode for the specified brawl event. After this is
     * called, the EE will prioritize targeting other entities that share the
     * same brawl event id (in addition to the normal player-focus task).
     */
    public void enableBrawlMode(long eventId) {
        // The id is written on every call, so a later call moves the NPC to another event. The AI
        // tasks, however, are added only on the first call.
        this.getEntityData().func_74772_a(BRAWL_EVENT_ID_KEY, eventId);
        if (this.brawlTaskAdded) {
            return;
        }
        this.brawlTaskAdded = true;

        // At priority 0 this rivalry targeting runs ahead of retaliation and player targeting. The
        // arguments are a 10 chance value, true and false, and a filter that accepts only brawl
        // rivals.
        this.field_70715_bh.func_75776_a(0, new net.minecraft.entity.ai.EntityAINearestAttackableTarget(
                this, net.minecraft.entity.EntityLivingBase.class, 10, true, false,
                candidate -> this.isBrawlRival((net.minecraft.entity.EntityLivingBase) candidate)));

        // A second priority-2 move task, faster than the default one (1.15 against 0.9) and with a
        // longer reach (40 against 32).
        this.field_70714_bg.func_75776_a(2, new net.minecraft.entity.ai.EntityAIMoveTowardsTarget(this, 1.15, 40.0f));
    }

    /**
     * A rival is a living non-player, other than this NPC, whose stored brawl id equals this NPC's
     * non-zero id. A missing tag reads as 0, so an NPC without an id never has rivals. For
     * example, two NPCs both tagged 7 are rivals, and a player never is.
     */
    private boolean isBrawlRival(EntityLivingBase candidate) {
        if (candidate == this) {
            return false;
        }
        if (candidate instanceof EntityPlayer) {
            return false;
        }
        if (!candidate.func_70089_S()) {
            return false;
        }
        long mine = this.getEntityData().func_74763_f(BRAWL_EVENT_ID_KEY);
        if (mine == 0L) {
            return false;
        }
        long theirs = candidate.getEntityData().func_74763_f(BRAWL_EVENT_ID_KEY);
        return theirs == mine;
    }

    /** The brawl-event id this EE is enlisted in (0 if not a brawl participant). */
    public long getBrawlEventId() {
        return this.getEntityData().func_74763_f(BRAWL_EVENT_ID_KEY);
    }

    protected double getBaseMaxChakra() {
        return 4000.0;
    }

    public EliteChakraPathway getChakraPathway() {
        return this.chakraPathway;
    }

    public double getChakra() {
        return this.chakraPathway.getAmount();
    }

    public double getMaxChakra() {
        return this.chakraPathway.getMax();
    }

    public float remainingChakra() {
        // Fraction of chakra left, for example 1000 of 4000 gives 0.25. A max of 0 or less returns
        // 0 instead of dividing.
        double max = this.getMaxChakra();
        return max > 0.0 ? (float)(this.getChakra() / max) : 0.0f;
    }

    public boolean consumeChakra(double amount) {
        return this.chakraPathway.consume(amount);
    }

    public boolean canUseJutsu() {
        // Also needs a current target, so jutsu can't start out of combat.
        return this.jutsuCooldownTicks <= 0 && this.func_70638_az() != null;
    }

    public int getJutsuCooldown() {
        return this.jutsuCooldownTicks;
    }

    public void setJutsuCooldown(int ticks) {
        this.jutsuCooldownTicks = ticks;
        this.func_184212_Q().func_187227_b(JUTSU_COOLDOWN, ticks);
    }

    /**
     * Checks come first so no chakra is spent when the cooldown or the lack of a target blocks the
     * jutsu. The cooldown starts only after chakra has been paid.
     */
    public boolean tryUseJutsu(double chakraCost, int cooldownTicks) {
        if (!this.canUseJutsu()) {
            return false;
        }
        if (!this.consumeChakra(chakraCost)) {
            return false;
        }
        this.setJutsuCooldown(cooldownTicks);
        return true;
    }

    public boolean canUseSpecialAttack() {
        return this.specialAttackCooldownTicks <= 0;
    }

    public int getSpecialAttackCooldown() {
        return this.specialAttackCooldownTicks;
    }

    public void setSpecialAttackCooldown(int ticks) {
        // Not synced, so clients never see this cooldown.
        this.specialAttackCooldownTicks = ticks;
    }

    protected boolean canUseBodyReplacement() {
        return true;
    }

    protected double getBodyReplacementChakraCost() {
        return 30.0;
    }

    protected int getBodyReplacementCooldown() {
        return 200;
    }

    /**
     * Same pattern as tryUseJutsu but with its own synced cooldown and no target requirement.
     */
    private boolean tryUseBodyReplacementJutsu(double chakraCost, int cooldownTicks) {
        if (this.bodyReplacementCooldownTicks > 0) {
            return false;
        }
        if (!this.consumeChakra(chakraCost)) {
            return false;
        }
        this.bodyReplacementCooldownTicks = cooldownTicks;
        this.func_184212_Q().func_187227_b(BODY_REPLACEMENT_COOLDOWN, cooldownTicks);
        return true;
    }

    /**
     * Only damage with a living source entity qualifies, so damage without one never triggers it.
     * With defaults it costs 30 chakra and can fire at most once per 200 ticks. The clone is
     * spawned and takes the hit with the same source and amount instead of this NPC.
     */
    private boolean tryBodyReplacement(DamageSource source, float amount) {
        if (!this.canUseBodyReplacement()) {
            return false;
        }
        Entity attacker = source.func_76346_g();
        if (!(attacker instanceof EntityLivingBase)) {
            return false;
        }

        if (!this.tryUseBodyReplacementJutsu(this.getBodyReplacementChakraCost(), this.getBodyReplacementCooldown())) {
            return false;
        }

        ItemNinjutsu.EntityReplacementClone clone = new ItemNinjutsu.EntityReplacementClone(this, attacker);
        this.field_70170_p.func_72838_d(clone);
        clone.func_70097_a(source, amount);
        return true;
    }

    protected double getEyeTechniqueActivationCost() {
        return 50.0;
    }

    protected double getEyeTechniqueUpkeepPerSecond() {
        return 20.0;
    }

    protected int getEyeTechniqueDefaultDuration() {
        return 600;
    }

    protected boolean autoActivateEyeTechniqueInCombat() {
        return false;
    }

    protected double getAutoActivateChakraThreshold() {
        return 0.3;
    }

    /**
     * Does not check whether the technique is already active, so calling it again charges the
     * activation cost again and restarts the duration. With defaults a full 600-tick run costs 50
     * plus 20 per second, which is up to 650.
     */
    public boolean activateEyeTechnique(int durationTicks) {
        if (!this.consumeChakra(this.getEyeTechniqueActivationCost())) {
            return false;
        }
        this.eyeTechniqueDurationTicks = durationTicks;
        this.func_184212_Q().func_187227_b(EYE_TECHNIQUE_ACTIVE, true);
        this.onEyeTechniqueActivate();
        return true;
    }

    protected void onEyeTechniqueActivate() {
    }

    public void deactivateEyeTechnique() {
        this.eyeTechniqueDurationTicks = 0;
        this.func_184212_Q().func_187227_b(EYE_TECHNIQUE_ACTIVE, false);
    }

    public boolean isEyeTechniqueActive() {
        return this.func_184212_Q().func_187225_a(EYE_TECHNIQUE_ACTIVE);
    }

    /**
     * Returns false by default, so an NPC enters the stance automatically on a hit only when a
     * subclass opts in.
     */
    protected boolean shouldAutoDefensiveStance(DamageSource source) {
        return false;
    }

    protected int getDefensiveStanceAutoDuration() {
        return 20;
    }

    protected double getDefensiveStanceChakraCost() {
        return 150.0;
    }

    protected int getDefensiveStanceCooldown() {
        return 100;
    }

    protected double getDefensiveStanceDamageReduction() {
        return 0.8;
    }

    protected double getDefensiveStanceKnockbackRadius() {
        return 3.0;
    }

    /**
     * The cooldown is set when the stance activates and counts down during it. With defaults (100
     * against 20 ticks), the next activation is possible 80 ticks after the stance ends.
     * Activation also pushes nearby living entities away.
     */
    public boolean tryActivateDefensiveStance(int durationTicks) {
        if (this.defensiveStanceCooldownTicks > 0) {
            return false;
        }
        if (!this.consumeChakra(this.getDefensiveStanceChakraCost())) {
            return false;
        }
        this.defensiveStanceDurationTicks = durationTicks;
        this.defensiveStanceCooldownTicks = this.getDefensiveStanceCooldown();
        this.func_184212_Q().func_187227_b(DEFENSIVE_STANCE_ACTIVE, true);
        this.knockbackNearby(this.getDefensiveStanceKnockbackRadius());
        this.onDefensiveStanceActivate();
        return true;
    }

    protected void onDefensiveStanceActivate() {
    }

    private void deactivateDefensiveStance() {
        this.defensiveStanceDurationTicks = 0;
        this.func_184212_Q().func_187227_b(DEFENSIVE_STANCE_ACTIVE, false);
    }

    public boolean isDefensiveStanceActive() {
        return this.func_184212_Q().func_187225_a(DEFENSIVE_STANCE_ACTIVE);
    }

    private void knockbackNearby(double radius) {
        // The area is a box grown by the radius around this NPC's bounding box, not a sphere.
        for (Entity entity : this.field_70170_p.func_72839_b(this, this.func_174813_aQ().func_186662_g(radius))) {
            if (!(entity instanceof EntityLivingBase)) {
                continue;
            }
            // The direction includes the height difference before normalizing. An entity 2 blocks
            // east at the same height gets +1.5 motion east, while one straight above gets only
            // the flat 0.3 lift.
            net.minecraft.util.math.Vec3d dir = entity.func_174791_d().func_178788_d(this.func_174791_d());
            if (dir.func_189985_c() > 0.0001) {
                dir = dir.func_72432_b();
                entity.field_70159_w += dir.field_72450_a * 1.5;
                entity.field_70181_x += 0.3;
                entity.field_70179_y += dir.field_72449_c * 1.5;
                entity.field_70133_I = true;
            }
        }
    }

    protected boolean requiresEyeTechniqueForGenjutsu() {
        return true;
    }

    protected double getGenjutsuChakraCost() {
        return 200.0;
    }

    protected int getGenjutsuCooldown() {
        return 300;
    }

    /**
     * Checks run in this order: cooldown, then the eye-technique requirement (on by default), then
     * chakra. So chakra is spent only when the first two pass, and the cooldown starts at cast
     * time, not at release.
     */
    public boolean castGenjutsu(EntityLivingBase target, int durationTicks) {
        if (this.genjutsuCooldownTicks > 0) {
            return false;
        }
        if (this.requiresEyeTechniqueForGenjutsu() && !this.isEyeTechniqueActive()) {
            return false;
        }
        if (!this.consumeChakra(this.getGenjutsuChakraCost())) {
            return false;
        }
        this.genjutsuTarget = target;
        this.genjutsuDurationTicks = durationTicks;
        this.genjutsuCooldownTicks = this.getGenjutsuCooldown();
        this.func_184212_Q().func_187227_b(GENJUTSU_CASTING, true);
        this.onGenjutsuCast(target);
        return true;
    }

    protected void onGenjutsuCast(EntityLivingBase target) {
    }

    protected void applyGenjutsuEffects(EntityLivingBase target) {
        // Re-applies both potion effects once per second (60 and 30 ticks, amplifier 0). Since
        // each lasts longer than 20 ticks, both stay on the target for as long as the genjutsu
        // holds.
        if (this.field_70173_aa % 20 == 0) {
            target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 60, 0));
            target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 30, 0));
        }
    }

    public void releaseGenjutsu() {
        // The release hook sees the target before it is cleared. It can be null when nothing is
        // active, and the cooldown is left running.
        this.onGenjutsuRelease(this.genjutsuTarget);
        this.genjutsuTarget = null;
        this.genjutsuDurationTicks = 0;
        this.func_184212_Q().func_187227_b(GENJUTSU_CASTING, false);
    }

    protected void onGenjutsuRelease(@Nullable EntityLivingBase target) {
    }

    public boolean isCastingGenjutsu() {
        return this.func_184212_Q().func_187225_a(GENJUTSU_CASTING);
    }

    protected int getMaxTechniqueMeter() {
        return 100;
    }

    protected boolean techniqueMeterDecaysGradually() {
        return false;
    }

    protected int getTechniqueMeterDecayAmount() {
        return 5;
    }

    protected int getMeterResetDelay() {
        return 60;
    }

    public void buildTechniqueMeter(int amount) {
        // Clamped to the max, so 90 plus 25 gives 100 with the default cap. Every build restarts
        // the reset timer.
        this.techniqueMeter = Math.min(this.getMaxTechniqueMeter(), this.techniqueMeter + amount);
        this.meterResetTimer = this.getMeterResetDelay();
    }

    public int getTechniqueMeter() {
        return this.techniqueMeter;
    }

    public void resetTechniqueMeter() {
        this.techniqueMeter = 0;
        this.meterResetTimer = 0;
    }

    @Override
    protected void func_70609_aI() {
        super.func_70609_aI();
        // The reward logic runs once, on the server, and only on the tick where field_70725_aQ
        // equals 1.
        if (this.field_70170_p.field_72995_K || this.hasGrantedReward) {
            return;
        }
        if (this.field_70725_aQ == 1) {
            // A brawl NPC grants loot only when a player's blow was flagged as the killing one.
            // Either way hasGrantedReward is set, so the reward is never retried.
            boolean brawlNoLoot = this.getEntityData().func_74764_b(BRAWL_EVENT_ID_KEY)
                    && !this.getEntityData().func_74767_n(BRAWL_KILLED_BY_PLAYER_KEY);
            if (!brawlNoLoot) {
                this.grantRewards();
            }
            this.hasGrantedReward = true;
            this.func_184212_Q().func_187227_b(HAS_GRANTED_REWARD, true);
        }
    }

    private void grantRewards() {
        // Rewards go to the nearest player within 32 blocks, who may not be the killer. With no
        // player in range there are no items, messages or sound.
        EntityPlayer player = this.findNearestPlayer();
        if (player == null) {
            return;
        }

        for (ItemStack reward : this.getRewardItems(player)) {
            // Items that don't fit in the inventory are dropped at the player instead. A copy is
            // handed over, so the rolled stacks stay whole for getRewardMessages.
            ItemStack given = reward.func_77946_l();
            if (!player.field_71071_by.func_70441_a(given)) {
                player.func_71019_a(given, false);
            }
        }

        for (String message : this.getRewardMessages()) {
            this.broadcastMessage(message);
        }

        // A null player argument plays the sound at the NPC's position for those nearby, with
        // volume 1.0 and pitch 0.8. The sound event is looked up in the registry by name.
        this.field_70170_p.func_184148_a(
                null,
                this.field_70165_t,
                this.field_70163_u,
                this.field_70161_v,
                net.minecraft.util.SoundEvent.field_187505_a.func_82594_a(
                        new net.minecraft.util.ResourceLocation("entity.enderdragon.death")
                ),
                net.minecraft.util.SoundCategory.HOSTILE,
                1.0f,
                0.8f
        );
    }

    protected abstract List<ItemStack> getRewardItems(EntityPlayer player);

    protected abstract List<String> getRewardMessages();

    public boolean hasGrantedReward() {
        return this.hasGrantedReward;
    }

    @Nullable
    protected EntityPlayer findNearestPlayer() {
        return this.field_70170_p.func_184137_a(this.field_70165_t, this.field_70163_u, this.field_70161_v, 32.0, false);
    }

    protected void broadcastMessage(String message) {
        // Sends the message only to the single nearest player within 32 blocks, and does nothing
        // if there is none.
        EntityPlayer nearestPlayer = this.findNearestPlayer();
        if (nearestPlayer != null) {
            nearestPlayer.func_146105_b(new TextComponentString(message), false);
        }
    }

    protected static ItemStack ryoDrop(int denomination, int count) {
        net.minecraft.item.Item item;
        // 100 and 10000 pick their own items, and 1000 or any other value falls through to the
        // 1000 item, so ryoDrop(500, 3) yields three of that item. A null item or a count of zero
        // or less gives an empty stack.
        switch (denomination) {
            case 100:
                item = ItemRyo100.block;
                break;
            case 10000:
                item = ItemRyo10000.block;
                break;
            case 1000:
            default:
                item = ItemRyo1000.block;
        }
        return (item != null && count > 0) ? new ItemStack(item, count) : ItemStack.field_190927_a;
    }

    @Override
    public void func_70014_b(NBTTagCompound compound) {
        // Stance duration and genjutsu target and duration are not written, so an active stance or
        // genjutsu is gone after a reload.
        super.func_70014_b(compound);
        compound.func_74757_a("HasGrantedReward", this.hasGrantedReward);
        compound.func_74780_a("MaxChakra", this.getMaxChakra());
        compound.func_74780_a("Chakra", this.getChakra());
        compound.func_74768_a("JutsuCooldown", this.jutsuCooldownTicks);
        compound.func_74768_a("SpecialAttackCooldown", this.specialAttackCooldownTicks);
        compound.func_74768_a("BodyReplacementCooldown", this.bodyReplacementCooldownTicks);
        compound.func_74757_a("EyeTechniqueActive", this.isEyeTechniqueActive());
        compound.func_74768_a("EyeTechniqueDuration", this.eyeTechniqueDurationTicks);
        compound.func_74768_a("DefensiveStanceCooldown", this.defensiveStanceCooldownTicks);
        compound.func_74768_a("GenjutsuCooldown", this.genjutsuCooldownTicks);
        compound.func_74768_a("TechniqueMeter", this.techniqueMeter);
        compound.func_74768_a("MeterResetTimer", this.meterResetTimer);
        this.writeEliteToNBT(compound);
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        this.hasGrantedReward = compound.func_74767_n("HasGrantedReward");
        this.func_184212_Q().func_187227_b(HAS_GRANTED_REWARD, this.hasGrantedReward);
        // Max is restored before current. When either key is absent, the value stays at the base
        // max set up in func_70088_a.
        if (compound.func_74764_b("MaxChakra")) {
            this.chakraPathway.setMax(compound.func_74769_h("MaxChakra"));
        }
        if (compound.func_74764_b("Chakra")) {
            this.chakraPathway.set(compound.func_74769_h("Chakra"));
        }
        // Absent int keys read as 0, so older saves load with every cooldown ready. This setter
        // also syncs the jutsu cooldown.
        this.setJutsuCooldown(compound.func_74762_e("JutsuCooldown"));
        this.specialAttackCooldownTicks = compound.func_74762_e("SpecialAttackCooldown");

        this.bodyReplacementCooldownTicks = compound.func_74762_e("BodyReplacementCooldown");
        this.func_184212_Q().func_187227_b(BODY_REPLACEMENT_COOLDOWN, this.bodyReplacementCooldownTicks);

        this.eyeTechniqueDurationTicks = compound.func_74762_e("EyeTechniqueDuration");
        // The eye technique comes back active only if it was saved active with ticks left, so an
        // active flag with zero duration is not revived.
        this.func_184212_Q().func_187227_b(EYE_TECHNIQUE_ACTIVE, compound.func_74767_n("EyeTechniqueActive") && this.eyeTechniqueDurationTicks > 0);

        this.defensiveStanceCooldownTicks = compound.func_74762_e("DefensiveStanceCooldown");
        this.genjutsuCooldownTicks = compound.func_74762_e("GenjutsuCooldown");
        this.techniqueMeter = compound.func_74762_e("TechniqueMeter");
        this.meterResetTimer = compound.func_74762_e("MeterResetTimer");
        this.readEliteFromNBT(compound);
    }

    protected abstract void writeEliteToNBT(NBTTagCompound compound);

    protected abstract void readEliteFromNBT(NBTTagCompound compound);

    /**
     * Keeps the pathway's amount and max in the entity's synced parameters, so server and clients
     * read the same chakra values. Both setters write the parameter first and then call the parent
     * logic.
     */
    public class EliteChakraPathway extends Chakra.Pathway<EntityEliteNinjaNPCBase> {
        protected EliteChakraPathway(EntityEliteNinjaNPCBase entityIn) {
            super(entityIn);
        }

        @Override
        public double getAmount() {
            // Returns the synced float, widened to double.
            return EntityEliteNinjaNPCBase.this.func_184212_Q().func_187225_a(EntityEliteNinjaNPCBase.CHAKRA_CURRENT);
        }

        @Override
        public void set(double amountIn) {
            EntityEliteNinjaNPCBase.this.func_184212_Q().func_187227_b(EntityEliteNinjaNPCBase.CHAKRA_CURRENT, (float) amountIn);
            super.set(amountIn);
        }

        @Override
        public double getMax() {
            return EntityEliteNinjaNPCBase.this.func_184212_Q().func_187225_a(EntityEliteNinjaNPCBase.CHAKRA_MAX);
        }

        @Override
        public Chakra.Pathway<EntityEliteNinjaNPCBase> setMax(double d) {
            EntityEliteNinjaNPCBase.this.func_184212_Q().func_187227_b(EntityEliteNinjaNPCBase.CHAKRA_MAX, (float) d);
            return super.setMax(d);
        }

        @Override
        protected void onUpdate() {
            // Called once per server tick from the entity's update, before any cooldowns are
            // processed.
            super.onUpdate();
        }
    }
}
