/*
 * Runs a boss NPC that builds its gear and stats from BossStatsConfig and then fights through a
 * server-side state machine. Each update, onGuardianUpdate recomputes a FightPhase from health,
 * fight length, hit counters and the target's detected abilities, and only then lets
 * monitorEternalMangekyoHealth read that phase to switch the Eternal form on or off. Player damage
 * arriving in func_70097_a feeds the counters used by the phase logic and can start a Flame
 * Formation, whose timer later fires a Great Fire Annihilation follow-up. The phase also sets
 * melee scaling, movement ranges, jutsu frequency and which jutsu pool performLegendaryJutsu draws
 * from. getRewardItems must run before getRewardMessages, which reads the list it stores.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.entity.EntityUchihaNPCBase;
import com.velralio.shinobiaddon.entity.dojutsu.CustomMadaraLimboClone;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.block.material.Material;
import net.minecraft.entity.Entity;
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
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.item.ItemChokuto;
import net.narutomod.item.ItemDoton;
import net.narutomod.item.ItemFuton;
import net.narutomod.item.ItemGunbai;
import net.narutomod.item.ItemKaton;
import net.narutomod.item.ItemMangekyoSharingan;
import net.narutomod.item.ItemMangekyoSharinganEternal;
import net.narutomod.item.ItemMangekyoSharinganObito;
import net.narutomod.item.ItemRaiton;
import net.narutomod.item.ItemScytheMadara;
import net.narutomod.item.ItemSenjutsu;
import net.narutomod.item.ItemSharingan;
import net.narutomod.procedure.ProcedureUtils;

public class EntityMadaraUchiha extends EntityUchihaNPCBase {

    /**
     * Set by onFirstAttack and saved as "hasShownFirstMessage", so the greeting is sent once per
     * entity, including across a save and reload.
     */
    private boolean hasShownFirstAttackMessage = false;

    // Jutsu preparation system
    private boolean preparingJutsu = false;
    /**
     * Ticks left in the preparation freeze. setPreparingJutsu(true) sets it to 40, func_70071_h_
     * counts it down, and isPreparingJutsu needs both the flag and a positive value.
     */
    private int jutsuPreparationTimer = 0;

    // Limbo clone system
    private boolean hasUsedLimboClones = false;
    /**
     * Ticks until another clone may spawn. performLimboCloneAbility sets it to 1200 once chakra
     * has been paid, and the random trigger and the SERIOUS-transition trigger both require it to
     * be at or below zero.
     */
    private int limboCloneCooldown = 0;

    // Defensive Flame Formation system
    private boolean isInFlameFormation = false;
    /**
     * Counts down once per server update from a random 100–200. Reaching zero ends the formation
     * and may fire the follow-up attack.
     */
    private int flameFormationTimer = 0;
    /**
     * Cleared before the follow-up runs, so one formation leads to at most one follow-up. If the
     * target is no longer a player when the timer ends, the flag is left set.
     */
    private boolean shouldFollowWithGFAnnihilation = false;
    /**
     * Number of player hits since the last quiet gap of more than 100 ticks. Five or more is one
     * of the Flame Formation triggers, and the formation resets it to zero.
     */
    private int recentDamageCounter = 0;
    /**
     * Tick of the latest player hit. onGuardianUpdate compares it with the current tick to clear
     * recentDamageCounter.
     */
    private int lastDamageTime = 0;

    // Eternal Mangekyo state tracking
    private boolean hasEternalMangekyoActive = false;
    /**
     * Once true, activateEternalMangekyo returns at once, so the full transformation with its heal
     * happens only once. Later switches back into the form come from the under-25% path in
     * monitorEternalMangekyoHealth.
     */
    private boolean hasShownEternalTransformation = false;
    /**
     * Start tick of the full transformation. Deactivation waits until 2400 ticks have passed since
     * this tick. The re-activation path does not change it.
     */
    private int eternalMangekyoActivationTime = 0;

    // Track last rolled items for reward messages
    private List<ItemStack> lastRolledRewards;

    // Advanced AI Phase System
    private enum FightPhase {
        /**
         * The constructor arguments are clone use, ultimate flag, melee multiplier and
         * announcement text. The declaration order also counts: onPhaseTransition compares
         * ordinals (AWAKENING 0 up to FINAL_STAND 7) and the chakra-strike chance grows by 0.05
         * per ordinal, so reordering constants changes both.
         */
        AWAKENING(false, false, 1.0f, "Testing your strength..."),           // Basic jutsu only
        IMPRESSED(false, true, 1.1f, "You fight well!"),         // 10% damage boost
        SERIOUS(true, true, 1.3f, "Time to get serious..."),               // Uses limbo clones + boost
        LEGENDARY(true, true, 1.5f, "Witness true Uchiha power!"),           // 50% damage boost
        COUNTER_SHARINGAN(true, true, 1.4f, "Your Sharingan cannot match mine!"),  // Counters player Sharingan
        COUNTER_SAGE(true, true, 1.6f, "Sage Mode? Impressive, but futile!"),     // Counters player Sage Mode
        DESPERATE(true, true, 1.7f, "You push me to my limits!"),       // High boost + all abilities
        FINAL_STAND(true, true, 2.0f, "BEHOLD THE ETERNAL MANGEKYO!"); // Maximum power + Eternal abilities

        /**
         * Checked by the random clone trigger in onGuardianUpdate. Only AWAKENING and IMPRESSED
         * have it false.
         */
        public final boolean useLimboClones;
        public final boolean useUltimateJutsu;
        /**
         * Multiplies both melee damage and knockback in func_70652_k. For example, an attack
         * attribute of 20 becomes 20 × 1.5 = 30 in LEGENDARY.
         */
        public final float damageMultiplier;
        /**
         * Sent in chat as Madara's line when the phase is first entered, at most once until
         * resetPhaseMessages clears the flags.
         */
        public final String phaseMessage;

        /**
         * Stores the four per-phase settings in final fields, which are read directly by the
         * update, melee and announcement code.
         */
        FightPhase(boolean limbo, boolean ultimate, float damage, String message) {
            this.useLimboClones = limbo;
            this.useUltimateJutsu = ultimate;
            this.damageMultiplier = damage;
            this.phaseMessage = message;
        }
    }

    // Advanced AI tracking system
    private FightPhase currentPhase = FightPhase.AWAKENING;

    // Fight statistics and player ability tracking
    private int fightStartTime = -1;
    /**
     * Counts every melee attempt against a player, incremented before the damage call and whatever
     * its outcome. It is the divisor in calculatePlayerPerformance.
     */
    private int successfulHitsDealt = 0;
    /**
     * Counts each damage call from a player source before the base handler runs. Besides
     * performance, it feeds the SERIOUS (>10) and IMPRESSED (>3) thresholds.
     */
    private int successfulHitsTaken = 0;
    /**
     * Increased on each performLegendaryJutsu call, even when no jutsu could be paid for. Each
     * call adds 0.1 to Madara's performance score.
     */
    private int jutsuUsedCount = 0;
    /**
     * This flag and the two below are refreshed only when calculateOptimalPhase runs with a player
     * target, and all three are set to false if detection throws.
     */
    private boolean playerHasSharinganActive = false;
    private boolean playerHasSageModeActive = false;
    private boolean playerUsedHighLevelJutsu = false;

    // Phase history
    private boolean hasAnnouncedPhase = false;
    /**
     * Holds the phase that was current before the latest transition.
     */
    private FightPhase lastPhase = FightPhase.AWAKENING;

    // Flags tracking which phases have been announced (prevents repeat messages)
    private boolean hasAnnouncedAwakening = false;
    /**
     * Cleared as a group by resetPhaseMessages when the Eternal form ends, so the phase lines can
     * be announced again after that.
     */
    private boolean hasAnnouncedImpressed = false;
    private boolean hasAnnouncedSerious = false;
    private boolean hasAnnouncedLegendary = false;
    private boolean hasAnnouncedCounterSharingan = false;
    private boolean hasAnnouncedCounterSage = false;
    private boolean hasAnnouncedDesperate = false;
    private boolean hasAnnouncedFinalStand = false;

    /**
     * Passes the configured chakra to the base constructor and then applies the Madara-specific
     * name, gear and full chakra pool.
     */
    public EntityMadaraUchiha(World world) {
        super(world, BossStatsConfig.madaraChakra);
        setupMadaraSpecifics();
    }

    /**
     * Wrapped in a catch-all so a failure in gear or chakra setup cannot stop the entity from
     * being constructed. Any step after the failing one is skipped.
     */
    private void setupMadaraSpecifics() {
        try {
            // Stores the slim-variant flag as false in the entity's persistent data, where the
            // base or rendering code can look for it.
            this.getEntityData().func_74757_a("UchihaSlimVariant", false);

            // Uses the same text that func_70005_c_ returns, so the custom name and the plain name
            // match.
            this.func_96094_a("Madara's Shadow");

            equipMadaraGear();

            // The pathway is checked for null because the base constructor may not have created
            // one. Without it the pool simply stays as the base left it.
            if (getChakraPathway() != null) {
                // The maximum is set before the current value, so the fill is not limited by an
                // older, lower maximum.
                getChakraPathway().setMax(BossStatsConfig.madaraChakra);
                getChakraPathway().set(BossStatsConfig.madaraChakra);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A name-based UUID built from the bytes of "Madara". It is the same on every run, so every
     * helmet this class creates records the same owner id.
     */
    private static final UUID MADARA_UUID = UUID.nameUUIDFromBytes("Madara".getBytes());

    /**
     * Creates the custom Madara Mangekyo Sharingan
     */
    private ItemStack createMadaraMangekyo() {
        // Builds the form-2 Mangekyo helmet: initialise, three tomoe, unlock the "madara" pattern,
        // then set the form. This helmet is worn normally, restored after the Eternal form ends
        // and used as the rare reward drop. Form 2 is also what checkForMangekyoSharingan counts
        // as Mangekyo.
        ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
        // Renames the stack, with a dark-red colour prefix, as Madara's Mangekyo.
        helmet.func_151001_c(TextFormatting.DARK_RED + "Madara's Mangekyo Sharingan");

        ItemDynamicSharingan.initializeSharingan(helmet);
        ItemDynamicSharingan.setTomoeLevel(helmet, 3);
        ItemDynamicSharingan.unlockMangekyo(helmet, "madara");
        ItemDynamicSharingan.setSharinganForm(helmet, 2);

        // Set NPC ownership
        setNPCOwnership(helmet, "Madara", MADARA_UUID);

        return helmet;
    }

    /**
     * Creates Madara Eternal Mangekyo for when he awakens it
     */
    private ItemStack createMadaraEMS() {
        // Same build steps as createMadaraMangekyo, plus awakenEternalMangekyo before the form is
        // set. Used for both the first activation and the re-activation of the Eternal form.
        ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
        helmet.func_151001_c(TextFormatting.DARK_PURPLE + "Madara's Eternal Mangekyo Sharingan");

        ItemDynamicSharingan.initializeSharingan(helmet);
        ItemDynamicSharingan.setTomoeLevel(helmet, 3);
        ItemDynamicSharingan.unlockMangekyo(helmet, "madara");
        ItemDynamicSharingan.awakenEternalMangekyo(helmet);
        // Form 3, against form 2 for the ordinary Mangekyo.
        ItemDynamicSharingan.setSharinganForm(helmet, 3);

        // Set NPC ownership
        setNPCOwnership(helmet, "Madara", MADARA_UUID);

        return helmet;
    }

    /**
     * Sets NPC ownership on a Mangekyo Sharingan helmet
     */
    private void setNPCOwnership(ItemStack dojutsu, String npcName, UUID npcUUID) {
        // Attaches an empty tag compound first when the stack has none, so the compound fetched
        // next can be written to.
        if (!dojutsu.func_77942_o()) {
            dojutsu.func_77982_d(new NBTTagCompound());
        }

        NBTTagCompound nbt = dojutsu.func_77978_p();

        // Set ownership using the ownership system
        ProcedureUtils.setOriginalOwner(dojutsu, npcUUID);

        // Store owner details directly in the NBT
        nbt.func_74778_a("original_owner_uuid", npcUUID.toString());
        // The owner UUID is stored under two keys, beside the flag and the display name, next to
        // what ProcedureUtils.setOriginalOwner records.
        nbt.func_74757_a("is_owned", true);
        nbt.func_74778_a("owner_id", npcUUID.toString());
        nbt.func_74778_a("owner_name", npcName);
    }

    /**
     * Fills head, main hand and off hand. If any step throws, the catch puts a chokuto in each
     * hand. Slots filled before the failure keep their items, so the helmet can stay even when the
     * weapons fall back.
     */
    private void equipMadaraGear() {
        try {
            ItemStack madaraHelmet = createMadaraMangekyo();
            this.func_184201_a(EntityEquipmentSlot.HEAD, madaraHelmet);
            // A drop chance of 0 means the worn eye is not dropped as equipment. The eye reaches
            // players only through getRewardItems.
            this.func_184642_a(EntityEquipmentSlot.HEAD, 0.0f);

            ItemStack gunbaiSword = new ItemStack(ItemGunbai.block, 1);
            this.func_184201_a(EntityEquipmentSlot.MAINHAND, gunbaiSword);
            // Gunbai at 5% and scythe at 10% drop chance, against zero for the helmet.
            this.func_184642_a(EntityEquipmentSlot.MAINHAND, 0.05f);

            ItemStack madaraScythe = new ItemStack(ItemScytheMadara.block, 1);
            this.func_184201_a(EntityEquipmentSlot.OFFHAND, madaraScythe);
            this.func_184642_a(EntityEquipmentSlot.OFFHAND, 0.1f);

        } catch (Exception e) {
            try {
                ItemStack basicSwordR = new ItemStack(ItemChokuto.block, 1);
                this.func_184201_a(EntityEquipmentSlot.MAINHAND, basicSwordR);
                ItemStack basicSwordL = new ItemStack(ItemChokuto.block, 1);
                this.func_184201_a(EntityEquipmentSlot.OFFHAND, basicSwordL);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Both task lists are cleared first, so none of the base class's tasks remain. Lower numbers
     * are higher priority: swimming, then melee at speed 1.4, then moving to the target within 32
     * blocks. Idle wandering and looking come last.
     */
    @Override
    protected void initGuardianAI() {
        try {
            this.field_70714_bg.field_75782_a.clear();
            this.field_70715_bh.field_75782_a.clear();

            this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
            this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.4D, false));
            this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.2D, 32.0F));
            this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 0.9D));
            this.field_70714_bg.func_75776_a(6, new EntityAIWatchClosest(this, EntityPlayer.class, 25.0F));
            this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));

            // Retaliation against whoever hurt him comes before picking the nearest player, and
            // the nearest-player task requires line of sight.
            this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false));
            this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget(this, EntityPlayer.class, true));

        } catch (Exception e) {
        }
    }

    /**
     * Sets the base attribute values from config, with a fixed 32-block follow range and 0.9
     * knockback resistance. Health is then set to the new maximum, so the boss starts full rather
     * than at the base class's default health.
     */
    @Override
    protected void applyGuardianAttributes() {
        try {
            this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a( // GENERIC_MAX_HEALTH
                    BossStatsConfig.madaraHealth);
            this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a( // GENERIC_ATTACK_DAMAGE
                    BossStatsConfig.madaraDamage);
            this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a( // GENERIC_MOVEMENT_SPEED
                    BossStatsConfig.madaraSpeed);

            // 32 blocks matches the range of the move-towards-target task.
            this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(32.0D); // GENERIC_FOLLOW_RANGE
            this.func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(0.9D); // GENERIC_KNOCKBACK_RESISTANCE
            this.func_110148_a(SharedMonsterAttributes.field_188791_g).func_111128_a( // GENERIC_ARMOR
                    BossStatsConfig.madaraArmor);
            this.func_110148_a(SharedMonsterAttributes.field_189429_h).func_111128_a( // GENERIC_ARMOR_TOUGHNESS
                    BossStatsConfig.madaraArmorToughness);

            // The health attribute must be raised before this call, otherwise the new health would
            // be clamped to the old maximum.
            this.func_70606_j((float) BossStatsConfig.madaraHealth);
        } catch (Exception e) {
        }
    }

    /**
     * Server-only main loop. The phase is computed first so that the Eternal monitor, the
     * cooldowns, movement and jutsu all read the phase for this tick.
     */
    @Override
    protected void onGuardianUpdate() {
        if (this.field_70170_p.field_72995_K) {
            return;
        }

        // When he is in water but his head is not submerged, a small upward speed and the
        // on-ground flag keep him at the surface instead of sinking.
        if (this.func_70090_H() && !this.func_70055_a(Material.field_151586_h)) {
            this.field_70181_x = 0.1D;
            this.field_70122_E = true;
        }

        // Must run before monitorEternalMangekyoHealth, which reacts to the FINAL_STAND phase this
        // call may set.
        updateFightPhase();

        // Monitor Eternal Mangekyo health
        monitorEternalMangekyoHealth();

        // Handle Limbo Clone cooldown
        if (limboCloneCooldown > 0) {
            limboCloneCooldown--;
        }

        // Handle Flame Formation timer
        if (flameFormationTimer > 0) {
            // Ticks down only while positive, so the end-of-formation branch runs once, on the
            // tick the value reaches zero.
            flameFormationTimer--;
            if (flameFormationTimer <= 0) {
                isInFlameFormation = false;

                // If we should follow with GF Annihilation
                if (shouldFollowWithGFAnnihilation && this.func_70638_az() instanceof EntityPlayer) {
                    shouldFollowWithGFAnnihilation = false;
                    EntityPlayer target = (EntityPlayer) this.func_70638_az();
                    if (!this.field_70170_p.field_72995_K) {
                        target.func_146105_b(new TextComponentString(TextFormatting.DARK_RED +
                                "Madara: \"Now feel the flames of my wrath!\""), false);
                    }
                    // Needs 500 chakra and returns silently without it. The follow-up flag is
                    // already cleared by then, so a short pool loses the follow-up rather than
                    // delaying it.
                    performDefensiveGFAnnihilation(target);
                }
            }
        }

        // Reset the damage counter after 5 seconds without player damage
        if (this.field_70173_aa - lastDamageTime > 100) {
            recentDamageCounter = 0;
        }

        // Target checks, movement and the clone roll run every 10 ticks, not every tick.
        if (this.field_70173_aa % 10 == 0) {
            EntityPlayer currentTarget = this.func_70638_az() instanceof EntityPlayer
                    ? (EntityPlayer) this.func_70638_az() : null;

            // Written as "not more than 35" rather than "less than 35", so a distance of exactly
            // 35 still counts as in range.
            if (currentTarget != null && currentTarget.func_70089_S() &&
                    !(this.func_70032_d(currentTarget) > 35)) {
                float distance = this.func_70032_d(currentTarget);

                // Movement is skipped while preparing so it does not restart the path that
                // func_70071_h_ keeps clearing.
                if (!isPreparingJutsu()) {
                    performIntelligentMovement(currentTarget, distance);
                }

                // Limbo clone ability
                if (currentPhase.useLimboClones && limboCloneCooldown <= 0 &&
                        distance > 8.0F && distance < 20.0F &&
                        this.func_70681_au().nextFloat() < 0.3f) {
                    performLimboCloneAbility(currentTarget);
                }
            } else {
                // Without a usable target he picks the closest player within 35 blocks, skipping
                // creative and spectator players, and sets it as both attack and revenge target.
                EntityPlayer nearestPlayer = this.field_70170_p.func_72890_a(this, 35.0D);
                if (nearestPlayer != null && !nearestPlayer.field_71075_bZ.field_75098_d &&
                        !nearestPlayer.func_175149_v()) {
                    this.func_70624_b(nearestPlayer);
                    this.func_70604_c(nearestPlayer);
                }
            }
        }

        if (this.func_70638_az() instanceof EntityPlayer) {
            EntityPlayer target = (EntityPlayer) this.func_70638_az();

            if (target != null && target.func_70089_S()) {
                // Regenerate chakra
                if (getChakra() < 200.0) {
                    try {
                        getChakraPathway().set(BossStatsConfig.madaraChakra);
                    } catch (Exception e) {
                    }
                }

                // Jutsu attempts happen only on ticks that are a multiple of the phase frequency,
                // for example every 10 ticks in FINAL_STAND and every 40 in AWAKENING.
                if (this.field_70173_aa % getJutsuFrequency() == 0) {
                    if (shouldUseLegendaryJutsu(target)) {
                        // The path is cleared and the 40-tick preparation freeze starts before the
                        // jutsu is cast, so func_70071_h_ keeps him still and facing the target.
                        this.func_70661_as().func_75499_g();
                        setPreparingJutsu(true);
                        performLegendaryJutsu(target);
                    }
                }
            }
        }
    }

    /**
     * Works out the phase for this tick and applies a change. Transition effects run while
     * currentPhase still holds the old phase, so, for example, a clone spawned on entering SERIOUS
     * takes its message from the previous phase.
     */
    private void updateFightPhase() {
        // Set on the first tick with an attack target, and reset to -1 whenever the target is lost.
        if (fightStartTime == -1 && this.func_70638_az() != null) {
            fightStartTime = this.field_70173_aa;
        } else if (this.func_70638_az() == null) {
            fightStartTime = -1;
        }

        // Health as a fraction of maximum, such as 300 of 1000 giving 0.3, which meets the
        // under-0.4 LEGENDARY check.
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
        // Ticks since the target was first acquired. For example, a start at tick 500 gives 1300
        // at tick 1800, past the 1200 threshold for SERIOUS.
        int fightDuration = this.field_70173_aa - fightStartTime;
        EntityPlayer target = this.func_70638_az() instanceof EntityPlayer
                ? (EntityPlayer) this.func_70638_az() : null;

        FightPhase newPhase = calculateOptimalPhase(healthPercent, fightDuration, target);

        // Effects and announcements only happen on an actual change, so staying in a phase costs
        // nothing after its first tick.
        if (newPhase != currentPhase) {
            onPhaseTransition(currentPhase, newPhase, target);
            lastPhase = currentPhase;
            currentPhase = newPhase;

            // Only announce if we haven't announced this phase before
            if (target != null && !this.field_70170_p.field_72995_K && shouldAnnouncePhase(newPhase)) {
                target.func_146105_b(new TextComponentString(TextFormatting.DARK_RED +
                        "Madara: \"" + currentPhase.phaseMessage + "\""), false);
                markPhaseAsAnnounced(newPhase);
                System.out.println("[MadaraGuardian] Announced phase: " + newPhase);
            }
        }
    }

    /**
     * Checks if a phase should be announced (hasn't been announced before)
     */
    private boolean shouldAnnouncePhase(FightPhase phase) {
        // The switch covers all eight constants, so the default case is reached only if a new
        // constant is added without a flag.
        switch (phase) {
            case AWAKENING: return !hasAnnouncedAwakening;
            case IMPRESSED: return !hasAnnouncedImpressed;
            case SERIOUS: return !hasAnnouncedSerious;
            case LEGENDARY: return !hasAnnouncedLegendary;
            case COUNTER_SHARINGAN: return !hasAnnouncedCounterSharingan;
            case COUNTER_SAGE: return !hasAnnouncedCounterSage;
            case DESPERATE: return !hasAnnouncedDesperate;
            case FINAL_STAND: return !hasAnnouncedFinalStand;
            default: return false;
        }
    }

    /**
     * Marks a phase as announced
     */
    private void markPhaseAsAnnounced(FightPhase phase) {
        // Must be kept in step with shouldAnnouncePhase. A constant missing here would be
        // announced on every entry.
        switch (phase) {
            case AWAKENING: hasAnnouncedAwakening = true; break;
            case IMPRESSED: hasAnnouncedImpressed = true; break;
            case SERIOUS: hasAnnouncedSerious = true; break;
            case LEGENDARY: hasAnnouncedLegendary = true; break;
            case COUNTER_SHARINGAN: hasAnnouncedCounterSharingan = true; break;
            case COUNTER_SAGE: hasAnnouncedCounterSage = true; break;
            case DESPERATE: hasAnnouncedDesperate = true; break;
            case FINAL_STAND: hasAnnouncedFinalStand = true; break;
        }
    }

    /**
     * Monitor health for Eternal Mangekyo transformation
     */
    private void monitorEternalMangekyoHealth() {
        if (this.field_70170_p.field_72995_K) {
            return;
        }

        // Read after updateFightPhase, so a heal from activation in the same tick is included.
        // From 14% health a heal to 54% stays: the deactivation check below waits until the form
        // has lasted as long as its buffs.
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
        EntityPlayer target = this.func_70638_az() instanceof EntityPlayer
                ? (EntityPlayer) this.func_70638_az() : null;

        // Check for Eternal Mangekyo activation during FINAL_STAND
        if (currentPhase == FightPhase.FINAL_STAND &&
                !hasEternalMangekyoActive && !hasShownEternalTransformation) {
            // Also covers FINAL_STAND restored from NBT. In that case the phase does not change,
            // so onPhaseTransition never runs the activation.
            activateEternalMangekyo(target);
        }

        // Check for deactivation when health > 50%, once the form has been on for its 120 seconds
        if (hasEternalMangekyoActive && healthPercent > 0.5f
                && this.field_70173_aa - eternalMangekyoActivationTime >= 20 * 120) {
            // Both conditions are needed. For example, a form started at tick 10000 can end no
            // earlier than tick 12400, and only while health is above half.
            deactivateEternalMangekyo(target);
        }

        // Check for re-activation when health < 25%
        if (!hasEternalMangekyoActive && hasShownEternalTransformation && healthPercent < 0.25f) {
            // The weaker return: Strength II for 60 seconds and Regeneration II for 5 seconds,
            // with no heal and no particles. eternalMangekyoActivationTime is not updated, so once
            // the original 2400 ticks are past, health above 50% ends this state on the next
            // check.
            try {
                hasEternalMangekyoActive = true;
                this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 20 * 60, 1));
                this.func_70690_d(new PotionEffect(MobEffects.field_76428_l, 5 * 20, 1));

                ItemStack emsHelmet = createMadaraEMS();
                this.func_184201_a(EntityEquipmentSlot.HEAD, emsHelmet);

                if (target != null && !this.field_70170_p.field_72995_K) {
                    target.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE +
                            "Madara: \"I will not be defeated so easily!\""));
                }

                System.out.println("[MadaraGuardian] Re-activated Eternal Mangekyo (reduced effects)");

            } catch (Exception e) {
                System.err.println("[MadaraGuardian] Re-activation failed: " + e.getMessage());
            }
        }
    }

    /**
     * Calculate the optimal phase based on multiple factors
     */
    private FightPhase calculateOptimalPhase(float healthPercent, int fightDuration, EntityPlayer target) {
        // Emergency phases takes priority
        if (healthPercent < 0.15f) return FightPhase.FINAL_STAND;

        // Counter-strategy phases based on player abilities
        if (target != null) {
            // Refreshes the three ability flags, which calculatePlayerPerformance below also
            // reads.
            updatePlayerAbilityDetection(target);

            if (playerHasSharinganActive && playerHasSageModeActive) {
                return FightPhase.FINAL_STAND;
            }

            if (playerHasSageModeActive && healthPercent < 0.7f) {
                return FightPhase.COUNTER_SAGE;
            }

            if (playerHasSharinganActive && healthPercent < 0.6f) {
                return FightPhase.COUNTER_SHARINGAN;
            }
        }

        // Performance-based phases
        float playerPerformance = calculatePlayerPerformance();
        float madaraPerformance = calculateMadaraPerformance();

        // For example, 8 hits taken against 10 dealt is 0.8, plus 0.2 for Sharingan, giving 1.0,
        // which is above 0.8. At 65% health that gives DESPERATE.
        if (playerPerformance > 0.8f && healthPercent < 0.7f) {
            return FightPhase.DESPERATE;
        }

        // Holds him in AWAKENING while Madara's score is above 0.9. The score is 1.0 until a
        // player hit is counted, so a fight with no such hits stays in AWAKENING however long it
        // runs, unless an earlier check returned.
        if (madaraPerformance > 0.9f && currentPhase == FightPhase.AWAKENING) {
            return FightPhase.AWAKENING;
        }

        // Standard phase progression
        if (fightDuration > 3600 || healthPercent < 0.25f) return FightPhase.DESPERATE;
        if (fightDuration > 2400 || healthPercent < 0.4f) return FightPhase.LEGENDARY;
        if (fightDuration > 1200 || healthPercent < 0.6f || successfulHitsTaken > 10) return FightPhase.SERIOUS;
        if (successfulHitsTaken > 3 || playerUsedHighLevelJutsu) return FightPhase.IMPRESSED;

        return FightPhase.AWAKENING;
    }

    /**
     * Sharingan counts if ItemSharingan.hasAny reports one or a Mangekyo is found. Sage Mode
     * counts from ItemSenjutsu or from either of two boolean keys in the player's entity data.
     */
    private void updatePlayerAbilityDetection(EntityPlayer target) {
        try {
            playerHasSharinganActive = ItemSharingan.hasAny(target) ||
                    checkForMangekyoSharingan(target);

            playerHasSageModeActive = ItemSenjutsu.isSageModeActivated(target) ||
                    target.getEntityData().func_74767_n("SlugSageModeActive") ||
                    target.getEntityData().func_74767_n("AxolotlSageModeActive");

            playerUsedHighLevelJutsu = checkPlayerHighLevelJutsu(target);

        } catch (Exception e) {
            playerHasSharinganActive = false;
            playerHasSageModeActive = false;
            playerUsedHighLevelJutsu = false;
        }
    }

    /**
     * If the player wears the dynamic helmet, the answer comes from its form alone: 2 or higher
     * counts and lower forms return false without further checks. Otherwise the player's inventory
     * is searched for any of the three fixed Mangekyo helmets.
     */
    private boolean checkForMangekyoSharingan(EntityPlayer target) {
        try {
            ItemStack helmet = target.func_184582_a(EntityEquipmentSlot.HEAD);

            if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
                int form = ItemDynamicSharingan.getSharinganForm(helmet);
                return form >= 2;
            }

            return target.field_71071_by.func_70431_c(new ItemStack(ItemMangekyoSharingan.helmet)) ||
                    target.field_71071_by.func_70431_c(new ItemStack(ItemMangekyoSharinganEternal.helmet)) ||
                    target.field_71071_by.func_70431_c(new ItemStack(ItemMangekyoSharinganObito.helmet));

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Carrying any Katon, Raiton, Futon or Doton item counts as high-level jutsu. This is a
     * possession check, not a record of jutsu being cast.
     */
    private boolean checkPlayerHighLevelJutsu(EntityPlayer target) {
        try {
            return target.field_71071_by.func_70431_c(new ItemStack(ItemKaton.block)) ||
                    target.field_71071_by.func_70431_c(new ItemStack(ItemRaiton.block)) ||
                    target.field_71071_by.func_70431_c(new ItemStack(ItemFuton.block)) ||
                    target.field_71071_by.func_70431_c(new ItemStack(ItemDoton.block));

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns 0 until Madara has swung at a player, which also avoids dividing by zero. For
     * example, 6 taken and 12 dealt gives 0.5, and Sage Mode adds 0.3 to reach 0.8, which is not
     * above the 0.8 DESPERATE cutoff.
     */
    private float calculatePlayerPerformance() {
        if (successfulHitsDealt == 0) return 0.0f;

        float hitRatio = (float) successfulHitsTaken / successfulHitsDealt;
        float abilityBonus = 0.0f;

        if (playerHasSharinganActive) abilityBonus += 0.2f;
        if (playerHasSageModeActive) abilityBonus += 0.3f;
        if (playerUsedHighLevelJutsu) abilityBonus += 0.2f;

        return Math.min(1.0f, hitRatio + abilityBonus);
    }

    /**
     * Madara's share of all hits plus 0.1 per jutsu call, capped at 1.0. For example, 5 dealt, 5
     * taken and 5 jutsu gives 0.5 + 0.5 = 1.0.
     */
    private float calculateMadaraPerformance() {
        if (successfulHitsTaken == 0) return 1.0f;

        float hitRatio = (float) successfulHitsDealt / (successfulHitsDealt + successfulHitsTaken);
        float jutsuEffectiveness = Math.min(1.0f, jutsuUsedCount * 0.1f);

        return Math.min(1.0f, hitRatio + jutsuEffectiveness);
    }

    private void onPhaseTransition(FightPhase oldPhase, FightPhase newPhase, EntityPlayer target) {
        try {
            switch (newPhase) {
                case SERIOUS:
                    if (target != null && limboCloneCooldown <= 0) {
                        performLimboCloneAbility(target);
                    }
                    break;

                case LEGENDARY:
                    this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 1200, 0));
                    break;

                case FINAL_STAND:
                    activateEternalMangekyo(target);
                    break;
            }

            // The jutsu cooldown is cleared only when the phase jumps forward by more than one
            // ordinal. AWAKENING (0) to SERIOUS (2) resets it, IMPRESSED (1) to SERIOUS (2) does
            // not, and any move backwards does not.
            if (newPhase.ordinal() > oldPhase.ordinal() + 1) {
                setJutsuCooldown(0);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Activate Eternal Mangekyo form (one-time transformation)
     */
    private void activateEternalMangekyo(EntityPlayer target) {
        // Both flags are checked, so this returns both while the form is on and after it has been
        // shown once, even if it has since been turned off.
        if (hasEternalMangekyoActive || hasShownEternalTransformation) {
            return; // Already activated or shown once
        }

        try {
            hasEternalMangekyoActive = true;
            hasShownEternalTransformation = true;
            // Recorded for the 2400-tick minimum before monitorEternalMangekyoHealth may end the
            // form.
            eternalMangekyoActivationTime = this.field_70173_aa;

            // Enhanced stats for Eternal form
            this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 20 * 120, 2)); // Long strength
            this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 20 * 120, 1)); // Long speed
            this.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 20 * 120, 1)); // Long resistance
            this.func_70690_d(new PotionEffect(MobEffects.field_76428_l, 10 * 20, 2)); // 10s Regeneration III

            ItemStack emsHelmet = createMadaraEMS();
            this.func_184201_a(EntityEquipmentSlot.HEAD, emsHelmet);

            float currentHealth = this.func_110143_aJ();
            float maxHealth = this.func_110138_aP();
            // Heals by 40% of maximum, capped at 60% of maximum. For example, with a maximum of
            // 1000, health 140 becomes min(600, 540) = 540, and health 300 becomes min(600, 700) =
            // 600.
            float targetHealth = Math.min(maxHealth * 0.6f, currentHealth + (maxHealth * 0.4f));
            this.func_70606_j(targetHealth);

            // Particles are spawned only when the world is a WorldServer, since that type is
            // needed for the spawn call.
            if (this.field_70170_p instanceof WorldServer) {
                WorldServer serverWorld = (WorldServer) this.field_70170_p;
                serverWorld.func_175739_a(EnumParticleTypes.PORTAL,
                        this.field_70165_t, this.field_70163_u + 1.0, this.field_70161_v,
                        30, 2.0, 2.0, 2.0, 0.1);
                serverWorld.func_175739_a(EnumParticleTypes.ENCHANTMENT_TABLE,
                        this.field_70165_t, this.field_70163_u + 1.0, this.field_70161_v,
                        20, 1.5, 1.5, 1.5, 0.1);
            }

            if (target != null && !this.field_70170_p.field_72995_K) {
                target.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE +
                        "Madara: \"I'll let you have a glimpse of my true power...\""));
                target.func_145747_a(new TextComponentString(TextFormatting.LIGHT_PURPLE +
                        "Madara: \"ETERNAL MANGEKYO SHARINGAN!\""));
            }

            // Unlike the two lines sent only to the target, this one goes to every player within
            // 35 blocks.
            broadcastMessage(TextFormatting.DARK_RED + "Madara has awakened his Eternal Mangekyo Sharingan!", false);

            System.out.println("[MadaraGuardian] Activated Eternal Mangekyo Sharingan transformation");

        } catch (Exception e) {
            System.err.println("[MadaraGuardian] Eternal Mangekyo activation failed: " + e.getMessage());
        }
    }

    /**
     * Deactivate Eternal Mangekyo and return to custom Mangekyo form
     */
    private void deactivateEternalMangekyo(EntityPlayer target) {
        if (!hasEternalMangekyoActive) {
            return;
        }

        try {
            hasEternalMangekyoActive = false;

            this.func_184589_d(MobEffects.field_76428_l);

            // Apply weakened state
            this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 20 * 60, 1)); // 60s Strength II
            this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 20 * 60, 0)); // 60s Speed I

            resetPhaseMessages();

            // Return to custom Mangekyo Sharingan
            ItemStack msHelmet = createMadaraMangekyo();
            this.func_184201_a(EntityEquipmentSlot.HEAD, msHelmet);

            // Transformation visual effect
            if (this.field_70170_p instanceof WorldServer) {
                WorldServer serverWorld = (WorldServer) this.field_70170_p;
                serverWorld.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
                        this.field_70165_t, this.field_70163_u + 1.0, this.field_70161_v,
                        15, 1.0, 1.0, 1.0, 0.1);
            }

            if (target != null && !this.field_70170_p.field_72995_K) {
                target.func_145747_a(new TextComponentString(TextFormatting.GRAY +
                        "Madara: \"I pity you child. I'll give you a fair chance...\""));
            }

            System.out.println("[MadaraGuardian] Deactivated Eternal Mangekyo Sharingan and reset phase messages");

        } catch (Exception e) {
            System.err.println("[MadaraGuardian] Eternal Mangekyo deactivation failed: " + e.getMessage());
        }
    }

    /**
     * Reset all phase announcement flags
     */
    private void resetPhaseMessages() {
        hasAnnouncedAwakening = false;
        hasAnnouncedImpressed = false;
        hasAnnouncedSerious = false;
        hasAnnouncedLegendary = false;
        hasAnnouncedCounterSharingan = false;
        hasAnnouncedCounterSage = false;
        hasAnnouncedDesperate = false;
        hasAnnouncedFinalStand = false;

        System.out.println("[MadaraGuardian] Reset phase message flags");
    }

    /**
     * Keeps a distance band per phase. In AWAKENING he closes in beyond 20 blocks and stops inside
     * 8. IMPRESSED and SERIOUS close in beyond 6. The later phases close in beyond 15 and stop
     * inside 6. Between the bounds the current path is left as it is. He turns to face the target
     * in every case.
     */
    private void performIntelligentMovement(EntityPlayer target, float distance) {
        switch (currentPhase) {
            case AWAKENING:
                if (distance > 20.0F) {
                    this.func_70661_as().func_75497_a(target, 1.2D);
                } else if (distance < 8.0F) {
                    this.func_70661_as().func_75499_g();
                }
                break;

            case IMPRESSED:
            case SERIOUS:
                if (distance > 6.0F) {
                    this.func_70661_as().func_75497_a(target, 1.4D);
                }
                break;

            case LEGENDARY:
            case COUNTER_SHARINGAN:
            case COUNTER_SAGE:
            case DESPERATE:
            case FINAL_STAND:
                if (distance > 15.0F) {
                    this.func_70661_as().func_75497_a(target, 1.5D);
                } else if (distance < 6.0F) {
                    this.func_70661_as().func_75499_g();
                }
                break;
        }

        this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);
    }

    /**
     * Madara's signature ability - spawn a limbo clone near the target
     */
    private void performLimboCloneAbility(EntityPlayer target) {
        try {
            if (getChakra() < 300) return;

            getChakraPathway().consume(300);
            limboCloneCooldown = 20 * 60; // 1 minute cooldown

            // Create custom Limbo clone
            double angle = this.func_70681_au().nextFloat() * Math.PI * 2;
            double offsetX = Math.cos(angle) * 5.0;
            double offsetZ = Math.sin(angle) * 5.0;

            CustomMadaraLimboClone.EntityCustom clone = new CustomMadaraLimboClone.EntityCustom(this);
            clone.func_70012_b(target.field_70165_t + offsetX, target.field_70163_u,
                    target.field_70161_v + offsetZ, 0, 0);
            // The target is set as both the attack and revenge target, so the clone goes straight
            // for the player instead of searching for one.
            clone.func_70624_b(target);
            clone.func_70604_c(target);

            this.field_70170_p.func_72838_d(clone);

            if (this.field_70170_p instanceof WorldServer) {
                WorldServer serverWorld = (WorldServer) this.field_70170_p;
                serverWorld.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
                        this.field_70165_t, this.field_70163_u + 1.0, this.field_70161_v,
                        15, 1.0, 1.0, 1.0, 0.1);
            }

            // Phase-appropriate message
            String message = "Madara: \"Limbo: Border Jail!\"";
            // Phases not listed keep the default Border Jail line. The phase read here is the one
            // current when the method runs.
            switch (currentPhase) {
                case COUNTER_SHARINGAN:
                    message = "Madara: \"Your eyes cannot perceive this dimension!\"";
                    break;
                case COUNTER_SAGE:
                    message = "Madara: \"Sage Mode cannot detect what exists beyond!\"";
                    break;
                case FINAL_STAND:
                    message = "Madara: \"LIMBO: INVISIBLE WORLD!\"";
                    break;
            }

            target.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + message), false);

            System.out.println("[MadaraGuardian] Used Limbo Clone ability - Phase: " + currentPhase);

        } catch (Exception e) {
            System.err.println("[MadaraGuardian] Limbo clone failed: " + e.getMessage());
        }
    }

    /**
     * Check if Madara should use defensive Flame Formation
     * Triggered by heavy hits, rapid player damage or low health
     */
    private boolean shouldUseDefensiveFlameFormation(float damageAmount, EntityPlayer attacker) {
        if (isInFlameFormation || preparingJutsu || flameFormationTimer > 0 || getJutsuCooldown() > 0 || getChakra() < 400) {
            return false;
        }

        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();

        // Conditions for triggering Flame Formation:
        // 1. Heavy single hit
        boolean heavySingleHit = damageAmount >= 25.0f;

        // 2. Multiple rapid hits (recent damage counter reached threshold)
        boolean rapidDamage = recentDamageCounter >= 5;

        // 3. Low health emergency
        boolean lowHealthEmergency = healthPercent < 0.4f && damageAmount >= 15.0f;

        // 4. Strong hit during an advanced phase
        boolean advancedPhaseDefensive = (currentPhase == FightPhase.LEGENDARY ||
                currentPhase == FightPhase.DESPERATE ||
                currentPhase == FightPhase.FINAL_STAND) && damageAmount >= 20.0f;

        return heavySingleHit || rapidDamage || lowHealthEmergency || advancedPhaseDefensive;
    }

    /**
     * Perform defensive Flame Formation against heavy player jutsu
     * Madara creates a flame barrier and retreats strategically
     */
    private void performDefensiveFlameFormation(EntityPlayer target) {
        if (getChakra() < 400) return;

        try {
            // Stop movement and face the player
            this.func_70661_as().func_75499_g();
            this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);

            // Consume chakra for Flame Formation
            getChakraPathway().consume(400);

            // Set flame formation state - random duration
            isInFlameFormation = true;
            // nextInt(101) returns 0 to 100, so the timer is 100 to 200 ticks.
            flameFormationTimer = 100 + this.func_70681_au().nextInt(101); // 5-10 seconds
            shouldFollowWithGFAnnihilation = true; // Always follow with GF Annihilation

            // Apply defensive buffs
            this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 20 * 15, 2)); // 15s Fire Resistance

            // Use the Flame Formation
            ItemStack dummyStack = ItemStack.field_190927_a;
            // The jutsu is created with the empty ItemStack as its item argument and Madara as the
            // user, at power 5.
            ItemKaton.BARRIER.jutsu.createJutsu(dummyStack, this, 5.0f);

            // Set cooldown to prevent spam but allow follow-up
            setJutsuCooldown(flameFormationTimer + 60);

            // Reset damage tracking
            recentDamageCounter = 0;

            // Context-sensitive Flame Formation message
            String message = "Madara: \"Katon: Flame Formation! Let me show you true defense!\"";
            switch (currentPhase) {
                case LEGENDARY:
                    message = "Madara: \"You think you can overwhelm me? Foolish!\"";
                    break;
                case COUNTER_SHARINGAN:
                    message = "Madara: \"Your Sharingan cannot predict this defensive strategy!\"";
                    break;
                case COUNTER_SAGE:
                    message = "Madara: \"Sage Mode cannot penetrate my flame barriers!\"";
                    break;
                case DESPERATE:
                    message = "Madara: \"Enough! Time for a strategic retreat!\"";
                    break;
                case FINAL_STAND:
                    message = "Madara: \"DEFENSIVE FLAME FORMATION! Prepare for annihilation!\"";
                    break;
            }

            if (!this.field_70170_p.field_72995_K) {
                target.func_146105_b(new TextComponentString(TextFormatting.GOLD + message), false);
                target.func_146105_b(new TextComponentString(TextFormatting.YELLOW +
                        "Madara retreats into his flame barrier..."), true);
            }

            System.out.println("[MadaraGuardian] Activated defensive Flame Formation sequence - Phase: " + currentPhase);

        } catch (Exception e) {
            // All three formation fields are reset so a failed start leaves no pending follow-up.
            // Chakra already consumed is not returned.
            System.err.println("[MadaraGuardian] Defensive Flame Formation failed: " + e.getMessage());
            // Reset state if failed
            isInFlameFormation = false;
            flameFormationTimer = 0;
            shouldFollowWithGFAnnihilation = false;
        }
    }

    /**
     * Perform follow-up GF Annihilation after Flame Formation
     */
    private void performDefensiveGFAnnihilation(EntityPlayer target) {
        if (getChakra() < 500) return;

        try {
            // Ensure we're facing the target
            this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);

            // Consume extra chakra for follow-up attack
            getChakraPathway().consume(500);

            // Fire resistance for the counter-attack
            this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 250, 2));

            // Use GF Annihilation with enhanced power
            ItemStack dummyStack = ItemStack.field_190927_a;

            // Power scales with phase - more dangerous in higher phases
            float power = 25.0f;
            switch (currentPhase) {
                case LEGENDARY: power = 30.0f; break;
                case COUNTER_SHARINGAN:
                case COUNTER_SAGE: power = 32.0f; break;
                case DESPERATE: power = 35.0f; break;
                case FINAL_STAND: power = 40.0f; break;
            }

            ItemKaton.GFANNIHILATION.jutsu.createJutsu(dummyStack, this, power);

            // Announce the counter-attack
            if (!this.field_70170_p.field_72995_K) {
                target.func_146105_b(new TextComponentString(TextFormatting.DARK_RED +
                        "Madara emerges from the flames!"), false);
                target.func_146105_b(new TextComponentString(TextFormatting.RED +
                        "Madara: \"KATON: GREAT FIRE ANNIHILATION!\""), false);
            }

            // Set longer cooldown after using this powerful combo
            setJutsuCooldown(200);

            System.out.println("[MadaraGuardian] Executed defensive GF Annihilation follow-up - Phase: " + currentPhase);

        } catch (Exception e) {
            System.err.println("[MadaraGuardian] Defensive GF Annihilation failed: " + e.getMessage());
        }
    }

    /**
     * Ticks between jutsu attempts in onGuardianUpdate. Every constant has a case, so the default
     * is not reached with the current enum.
     */
    private int getJutsuFrequency() {
        switch (currentPhase) {
            case AWAKENING: return 40;
            case IMPRESSED: return 35;
            case SERIOUS: return 30;
            case LEGENDARY: return 25;
            case COUNTER_SHARINGAN: return 20;
            case COUNTER_SAGE: return 20;
            case DESPERATE: return 15;
            case FINAL_STAND: return 10;
            default: return 35;
        }
    }

    /**
     * Runs every tick after the base update, so the preparation freeze is applied on top of
     * whatever movement the base produced that tick.
     */
    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        if (jutsuPreparationTimer > 0) {
            jutsuPreparationTimer--;

            // Clears the path and horizontal motion and caps vertical motion at zero from below,
            // so he cannot drift or fall while preparing but can still rise.
            if (preparingJutsu) {
                this.func_70661_as().func_75499_g();
                this.field_70159_w = 0.0D;
                this.field_70179_y = 0.0D;
                this.field_70181_x = Math.max(this.field_70181_x, 0.0D);

                if (this.func_70638_az() instanceof EntityPlayer) {
                    EntityPlayer target = (EntityPlayer) this.func_70638_az();
                    this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);

                    // The timer has already been decremented here. Starting from 40, messages
                    // appear at 20 ("2 seconds remaining") and at 0 ("1 seconds remaining").
                    if (!this.field_70170_p.field_72995_K && jutsuPreparationTimer % 20 == 0) {
                        target.func_146105_b(new TextComponentString(TextFormatting.DARK_RED +
                                "Madara is preparing a devastating jutsu... " +
                                (jutsuPreparationTimer / 20 + 1) + " seconds remaining"), true);
                    }
                }
            }
        } else if (preparingJutsu) {
            // On the first tick the timer is zero, the still-set flag is cleared, which ends the
            // freeze.
            setPreparingJutsu(false);
        }
    }

    /**
     * Melee hit: attack attribute times the phase multiplier, for example 20 × 1.3 = 26 in
     * SERIOUS. A successful hit on a player also gets knockback and a chance of an extra chakra
     * strike.
     */
    @Override
    public boolean func_70652_k(Entity entityIn) {
        if (entityIn instanceof EntityPlayer) {
            successfulHitsDealt++;
        }

        float attackDamage = (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        attackDamage *= currentPhase.damageMultiplier;

        DamageSource damageSource = DamageSource.func_76358_a(this);
        this.func_184609_a(EnumHand.MAIN_HAND);

        boolean attackSuccess = entityIn.func_70097_a(damageSource, attackDamage);

        if (attackSuccess && entityIn instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entityIn;

            try {
                // The direction is the horizontal offset to the player with a fixed 0.3 upward
                // part, normalised and then scaled. For example, a player 3 blocks east gives
                // about (0.995, 0.0995, 0), or about (0.80, 0.08, 0) at multiplier 1.0.
                Vec3d knockback = new Vec3d(
                        entityIn.field_70165_t - this.field_70165_t,
                        0.3D,
                        entityIn.field_70161_v - this.field_70161_v
                ).func_72432_b().func_186678_a(0.8D * currentPhase.damageMultiplier);

                entityIn.func_70024_g(knockback.field_72450_a, knockback.field_72448_b, knockback.field_72449_c);

                // The chance is 0.2 plus 0.05 per ordinal, capped at 0.5: 20% in AWAKENING, 50% in
                // DESPERATE, and still 50% in FINAL_STAND, where the formula gives 0.55.
                float chakraChance = Math.min(0.5f, 0.2f + (currentPhase.ordinal() * 0.05f));
                if (getChakra() >= 100 && this.func_70681_au().nextFloat() < chakraChance) {
                    if (consumeChakra(100)) {
                        // A second push at half the horizontal strength with 0.2 more lift, plus
                        // four seconds of fire on the target.
                        entityIn.func_70024_g(knockback.field_72450_a * 0.5D, knockback.field_72448_b + 0.2D, knockback.field_72449_c * 0.5D);
                        entityIn.func_70015_d(4);

                        String chakraMsg = "Chakra-enhanced strike!";
                        if (!this.field_70170_p.field_72995_K) {
                            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + chakraMsg), true);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        return attackSuccess;
    }

    /**
     * For player-caused damage, the counters and timestamp are updated and a Flame Formation may
     * start before the base handler applies the damage, so the hit counts whether or not the base
     * then accepts it.
     */
    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        if (source.func_76346_g() instanceof EntityPlayer) {
            successfulHitsTaken++;
            lastDamageTime = this.field_70173_aa;
            recentDamageCounter++;

            EntityPlayer attacker = (EntityPlayer) source.func_76346_g();

            // Check if we should use defensive Flame Formation
            if (shouldUseDefensiveFlameFormation(amount, attacker)) {
                performDefensiveFlameFormation(attacker);
            }
        }
        return super.func_70097_a(source, amount);
    }

    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        return shouldUseLegendaryJutsu(target);
    }

    /**
     * Refuses during a formation, outside 6–25 blocks, without line of sight, while on cooldown or
     * under 150 chakra. Otherwise a phase-based roll decides. For example, FINAL_STAND checked
     * every 10 ticks passes 95% of the rolls.
     */
    protected boolean shouldUseLegendaryJutsu(EntityPlayer target) {
        if (isInFlameFormation || flameFormationTimer > 0) return false;

        float distance = this.func_70032_d(target);
        double chakra = getChakra();

        if (distance < 6.0F || distance > 25.0F) return false;
        if (!this.func_70635_at().func_75522_a(target)) return false;
        if (getJutsuCooldown() > 0) return false;
        if (chakra < 150) return false;

        float baseChance = 0.4F;
        switch (currentPhase) {
            case AWAKENING: baseChance = 0.35F; break;
            case IMPRESSED: baseChance = 0.45F; break;
            case SERIOUS: baseChance = 0.55F; break;
            case LEGENDARY: baseChance = 0.65F; break;
            case COUNTER_SHARINGAN: baseChance = 0.75F; break;
            case COUNTER_SAGE: baseChance = 0.80F; break;
            case DESPERATE: baseChance = 0.85F; break;
            case FINAL_STAND: baseChance = 0.95F; break;
        }

        return this.func_70681_au().nextFloat() < baseChance;
    }

    @Override
    protected void performJutsu(EntityPlayer target) {
        performLegendaryJutsu(target);
    }

    /**
     * Picks one random option for the phase and tries only that one. If its chakra check fails,
     * the 150-chakra Great Fireball fallback is used instead. For example, SERIOUS rolling 0 with
     * 300 chakra misses the 350 cost and falls back with a 60-tick cooldown. jutsuUsedCount rises
     * even when nothing is cast.
     */
    protected void performLegendaryJutsu(EntityPlayer target) {
        this.func_70661_as().func_75499_g();
        this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);
        jutsuUsedCount++;

        try {
            boolean jutsuSuccess = false;
            String selectedJutsu = "";

            switch (currentPhase) {
                case AWAKENING:
                    // Basic jutsu to test player
                    int basicChoice = this.func_70681_au().nextInt(4);
                    if (basicChoice == 0 && getChakra() >= 200) {
                        selectedJutsu = "GREATFIREBALL";
                        getChakraPathway().consume(200);
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 20 * 6, 0));
                        ItemStack dummyStack1 = ItemStack.field_190927_a;
                        ItemKaton.GREATFIREBALL.jutsu.createJutsu(dummyStack1, this, 8.0F);
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.GOLD + "Madara: \"Katon: Great Fireball!\""), false);
                        }
                        setJutsuCooldown(90);
                        jutsuSuccess = true;
                    } else if (basicChoice == 1 && getChakra() >= 180) {
                        selectedJutsu = "EARTHWALL";
                        getChakraPathway().consume(180);
                        ItemStack dummyStack2 = ItemStack.field_190927_a;
                        ItemDoton.EARTHWALL.jutsu.createJutsu(dummyStack2, this, 6.0F);
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Madara: \"Doton: Earth Wall!\""), false);
                        }
                        setJutsuCooldown(80);
                        jutsuSuccess = true;
                    } else if (basicChoice == 2 && getChakra() >= 160) {
                        selectedJutsu = "VACUUM";
                        getChakraPathway().consume(160);
                        ItemStack dummyStack3 = ItemStack.field_190927_a;
                        ItemFuton.VACUUMS.jutsu.createJutsu(dummyStack3, this, 5.0F);
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Madara: \"Futon: Vacuum!\""), false);
                        }
                        setJutsuCooldown(70);
                        jutsuSuccess = true;
                    } else if (basicChoice == 3 && getChakra() >= 220) {
                        selectedJutsu = "EARTHGOLEM";
                        getChakraPathway().consume(220);
                        ItemStack dummyStack4 = ItemStack.field_190927_a;
                        ItemDoton.GOLEM.jutsu.createJutsu(dummyStack4, this, 3.0F);
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.GREEN + "Madara: \"Doton: Earth Golem Technique!\""), false);
                        }
                        setJutsuCooldown(120);
                        jutsuSuccess = true;
                    }
                    break;

                case IMPRESSED:
                case SERIOUS:
                    // Intermediate jutsu - uses GF Annihilation regularly
                    int intermediateChoice = this.func_70681_au().nextInt(4);
                    if (intermediateChoice == 0 && getChakra() >= 350) {
                        selectedJutsu = "GFANNIHILATION";
                        getChakraPathway().consume(350);
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 20 * 7, 0));
                        ItemStack dummyStack1 = ItemStack.field_190927_a;
                        ItemKaton.GFANNIHILATION.jutsu.createJutsu(dummyStack1, this, 15.0F);
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.RED + "Madara: \"Katon: Great Fire Annihilation!\""), false);
                        }
                        setJutsuCooldown(150);
                        jutsuSuccess = true;
                    } else if (intermediateChoice == 1 && getChakra() >= 300) {
                        selectedJutsu = "EARTHWALL";
                        getChakraPathway().consume(300);
                        ItemStack dummyStack2 = ItemStack.field_190927_a;
                        ItemDoton.EARTHWALL.jutsu.createJutsu(dummyStack2, this, 12.0F);
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Madara: \"Doton: Earth Wall!\""), false);
                        }
                        setJutsuCooldown(100);
                        jutsuSuccess = true;
                    } else if (intermediateChoice == 2 && getChakra() >= 280) {
                        selectedJutsu = "FLAMEFORMATION";
                        getChakraPathway().consume(280);
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 130, 0));
                        ItemStack dummyStack3 = ItemStack.field_190927_a;
                        ItemKaton.BARRIER.jutsu.createJutsu(dummyStack3, this, 2.0F);
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.GOLD + "Madara: \"Katon: Flame Formation!\""), false);
                        }
                        setJutsuCooldown(110);
                        jutsuSuccess = true;
                    } else if (intermediateChoice == 3 && getChakra() >= 250) {
                        selectedJutsu = "VACUUMWAVE";
                        getChakraPathway().consume(250);
                        ItemStack dummyStack4 = ItemStack.field_190927_a;
                        ItemFuton.VACWAVE.jutsu.createJutsu(dummyStack4, this, 8.0F);
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.AQUA + "Madara: \"Futon: Vacuum Wave!\""), false);
                        }
                        setJutsuCooldown(100);
                        jutsuSuccess = true;
                    }
                    break;

                case LEGENDARY:
                case COUNTER_SHARINGAN:
                case COUNTER_SAGE:
                    // Advanced jutsu - heavy use of GF Annihilation and multiple attacks
                    int advancedChoice = this.func_70681_au().nextInt(4);
                    if (advancedChoice == 0 && getChakra() >= 450) {
                        selectedJutsu = "GFANNIHILATION";
                        getChakraPathway().consume(450);
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 20 * 8, 0));
                        ItemStack dummyStack1 = ItemStack.field_190927_a;
                        ItemKaton.GFANNIHILATION.jutsu.createJutsu(dummyStack1, this, 20.0F);
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.RED + "Madara: \"Katon: Great Fire Annihilation!\""), false);
                        }
                        setJutsuCooldown(200);
                        jutsuSuccess = true;
                    } else if (advancedChoice == 1 && getChakra() >= 400) {
                        selectedJutsu = "EARTHGOLEM";
                        getChakraPathway().consume(400);
                        ItemStack dummyStack2 = ItemStack.field_190927_a;
                        // The golem jutsu is created twice in a row for the same 400-chakra cost,
                        // and the loop at the next tier creates it three times for 500.
                        for (int i = 0; i < 2; i++) {
                            ItemDoton.GOLEM.jutsu.createJutsu(dummyStack2, this, 4.0F);
                        }
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.GREEN + "Madara: \"Doton: Twin Earth Golem Technique!\""), false);
                        }
                        setJutsuCooldown(180);
                        jutsuSuccess = true;
                    } else if (advancedChoice == 2 && getChakra() >= 350) {
                        selectedJutsu = "FLAMEFORMATION";
                        getChakraPathway().consume(350);
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 150, 0));
                        ItemStack dummyStack3 = ItemStack.field_190927_a;
                        ItemKaton.BARRIER.jutsu.createJutsu(dummyStack3, this, 3.0F);
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.GOLD + "Madara: \"Katon: Flame Formation!\""), false);
                        }
                        setJutsuCooldown(150);
                        jutsuSuccess = true;
                    } else if (advancedChoice == 3 && getChakra() >= 300) {
                        selectedJutsu = "WINDBLADE";
                        getChakraPathway().consume(300);
                        ItemStack dummyStack4 = ItemStack.field_190927_a;
                        ItemFuton.WINDBLADE.jutsu.createJutsu(dummyStack4, this, 5.0F);
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Madara: \"Futon: Wind Blade!\""), false);
                        }
                        setJutsuCooldown(120);
                        jutsuSuccess = true;
                    }
                    break;

                case DESPERATE:
                case FINAL_STAND:
                    // Ultimate jutsu - maximum power, often using GF Annihilation
                    int ultimateChoice = this.func_70681_au().nextInt(3);
                    if (ultimateChoice == 0 && getChakra() >= 600) {
                        selectedJutsu = "GFANNIHILATION";
                        getChakraPathway().consume(600);
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 20 * 10, 0));
                        ItemStack dummyStack1 = ItemStack.field_190927_a;
                        ItemKaton.GFANNIHILATION.jutsu.createJutsu(dummyStack1, this, 30.0F);
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "Madara: \"Katon: Great Fire Annihilation!\""), false);
                        }
                        setJutsuCooldown(300);
                        jutsuSuccess = true;
                    } else if (ultimateChoice == 1 && getChakra() >= 500) {
                        selectedJutsu = "EARTHGOLEM";
                        getChakraPathway().consume(500);
                        ItemStack dummyStack2 = ItemStack.field_190927_a;
                        for (int i = 0; i < 3; i++) {
                            ItemDoton.GOLEM.jutsu.createJutsu(dummyStack2, this, 5.0F);
                        }
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.DARK_GREEN + "Madara: \"Doton: Multiple Earth Golem Technique!\""), false);
                        }
                        setJutsuCooldown(250);
                        jutsuSuccess = true;
                    } else if (ultimateChoice == 2 && getChakra() >= 450) {
                        selectedJutsu = "VACUUMWAVE";
                        getChakraPathway().consume(450);
                        ItemStack dummyStack3 = ItemStack.field_190927_a;
                        ItemFuton.VACWAVE.jutsu.createJutsu(dummyStack3, this, 9.0F);
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.AQUA + "Madara: \"Futon: Vacuum Wave!\""), false);
                        }
                        setJutsuCooldown(200);
                        jutsuSuccess = true;
                    }
                    break;
            }

            // Fallback jutsu if none could be used
            if (!jutsuSuccess && getChakra() >= 150) {
                selectedJutsu = "GREATFIREBALL_FALLBACK";
                getChakraPathway().consume(150);
                this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 20 * 5, 0));
                ItemStack dummyStack = ItemStack.field_190927_a;
                ItemKaton.GREATFIREBALL.jutsu.createJutsu(dummyStack, this, 6.0F);
                if (!this.field_70170_p.field_72995_K) {
                    target.func_146105_b(new TextComponentString(TextFormatting.GOLD + "Madara: \"Katon: Great Fireball!\""), false);
                }
                setJutsuCooldown(60);
                jutsuSuccess = true;
            }

            if (jutsuSuccess) {
                System.out.println("[MadaraGuardian] Used jutsu: " + selectedJutsu + " (Phase: " + currentPhase + ")");
            }

        } catch (Exception e) {
            System.err.println("[MadaraGuardian] Jutsu failed: " + e.getMessage());
        }
    }

    /**
     * Returning false disables the base class's special-attack path, which is why
     * performSpecialAttack is empty.
     */
    @Override
    protected boolean shouldUseSpecialAttack(EntityPlayer target) {
        return false;
    }

    @Override
    protected void performSpecialAttack(EntityPlayer target) {
    }

    /**
     * Sends an action-bar notice only and applies no effect of its own.
     */
    @Override
    protected void performBasicChakraAttack(EntityPlayer target) {
        if (!this.field_70170_p.field_72995_K) {
            target.func_146105_b(new TextComponentString(TextFormatting.DARK_PURPLE +
                    "Madara channels overwhelming chakra!"), true);
        }
    }

    /**
     * Guarded by the saved flag, so only the first attack of the entity's life sends the line.
     */
    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        if (!hasShownFirstAttackMessage && !this.field_70170_p.field_72995_K) {
            attacker.func_146105_b(new TextComponentString(TextFormatting.DARK_RED +
                    "Madara's Shadow: \"So, another seeks the power of the Eternal Mangekyo?\""), false);
            hasShownFirstAttackMessage = true;
        }
    }

    /**
     * Each new attacker replaces both the attack and the revenge target, so he turns on whoever
     * hit him last.
     */
    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        this.func_70624_b(attacker);
        this.func_70604_c(attacker);
    }

    /**
     * Looks through the list stored by the latest getRewardItems call, skipping empty stacks.
     * Returns false before any roll has been made.
     */
    private boolean hasItem(Item item) {
        if (lastRolledRewards == null) return false;
        for (ItemStack stack : lastRolledRewards) {
            if (!stack.func_190926_b() && stack.func_77973_b() == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * The tag is built fresh and set on the stack, recording an "origin" string and a power of 100
     * on the cells.
     */
    private ItemStack createHashiCells() {
        ItemStack stack = new ItemStack(ShinobiAddonItems.HASHIRAMA_CELLS);
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74778_a("origin", "Madara");
        tag.func_74768_a("power", 100);
        stack.func_77982_d(tag);
        return stack;
    }

    /**
     * Ryo is added every time, with a second argument of 3 to 5 (nextInt(3) gives 0 to 2). The eye
     * and the cells are rolled separately against their config chances, so a kill can give both,
     * either or neither. The list is kept for getRewardMessages.
     */
    @Override
    protected List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new ArrayList<>();
        rewards.add(ryoDrop(1000, 3 + this.func_70681_au().nextInt(3)));
        if (this.func_70681_au().nextFloat() < BossStatsConfig.madaraMSDropChance) {
            rewards.add(createMadaraMangekyo());
        }
        if (this.func_70681_au().nextFloat() < BossStatsConfig.madaraCellsDropChance) {
            rewards.add(createHashiCells());
        }
        lastRolledRewards = rewards;
        return rewards;
    }

    @Override
    protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<>();
        // The eye check matches any ItemDynamicSharingan helmet, which is the item
        // createMadaraMangekyo adds.
        boolean eyesDropped = hasItem(ItemDynamicSharingan.helmet);
        boolean cellsDropped = hasItem(ShinobiAddonItems.HASHIRAMA_CELLS);

        if (eyesDropped) {
            messages.add(TextFormatting.DARK_RED + "Madara: \"Your strength reminds me of ancient battles...\"");
            messages.add(TextFormatting.GOLD + "You have gained Madara's Mangekyo Sharingan!");
        }

        if (cellsDropped) {
            messages.add(TextFormatting.GREEN + "You obtained Hashirama Cells!");
        }

        // The consolation lines are used only when neither rare item dropped, whatever the ryo
        // amount.
        if (!eyesDropped && !cellsDropped) {
            messages.add(TextFormatting.DARK_RED + "Madara: \"You fought well, but the Eternal Mangekyo remains beyond you.\"");
            messages.add(TextFormatting.GRAY + "\"Return when you have surpassed even the strongest Uchiha.\"");
        }

        return messages;
    }

    /**
     * Saves the phase by constant name along with the Eternal, formation, clone and announcement
     * state. Fight start time, hit counters, detected abilities and the preparation freeze are not
     * saved, so after a reload they start again from their field defaults.
     */
    @Override
    protected void writeGuardianToNBT(NBTTagCompound compound) {
        compound.func_74757_a("hasShownFirstMessage", hasShownFirstAttackMessage);
        compound.func_74757_a("hasUsedLimboClones", hasUsedLimboClones);
        compound.func_74768_a("limboCloneCooldown", limboCloneCooldown);
        compound.func_74778_a("currentPhase", currentPhase.name());
        compound.func_74757_a("hasEternalMangekyoActive", hasEternalMangekyoActive);
        compound.func_74757_a("hasShownEternalTransformation", hasShownEternalTransformation);
        compound.func_74768_a("eternalMangekyoActivationTime", eternalMangekyoActivationTime);
        compound.func_74757_a("isInFlameFormation", isInFlameFormation);
        compound.func_74768_a("flameFormationTimer", flameFormationTimer);
        compound.func_74757_a("shouldFollowWithGFAnnihilation", shouldFollowWithGFAnnihilation);
        compound.func_74768_a("recentDamageCounter", recentDamageCounter);
        compound.func_74768_a("lastDamageTime", lastDamageTime);

        // Save phase announcement flags
        compound.func_74757_a("hasAnnouncedAwakening", hasAnnouncedAwakening);
        compound.func_74757_a("hasAnnouncedImpressed", hasAnnouncedImpressed);
        compound.func_74757_a("hasAnnouncedSerious", hasAnnouncedSerious);
        compound.func_74757_a("hasAnnouncedLegendary", hasAnnouncedLegendary);
        compound.func_74757_a("hasAnnouncedCounterSharingan", hasAnnouncedCounterSharingan);
        compound.func_74757_a("hasAnnouncedCounterSage", hasAnnouncedCounterSage);
        compound.func_74757_a("hasAnnouncedDesperate", hasAnnouncedDesperate);
        compound.func_74757_a("hasAnnouncedFinalStand", hasAnnouncedFinalStand);
    }

    @Override
    protected void readGuardianFromNBT(NBTTagCompound compound) {
        hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstMessage");
        hasUsedLimboClones = compound.func_74767_n("hasUsedLimboClones");
        limboCloneCooldown = compound.func_74762_e("limboCloneCooldown");
        try {
            // A missing or unknown name makes valueOf throw, and the catch falls back to
            // AWAKENING.
            currentPhase = FightPhase.valueOf(compound.func_74779_i("currentPhase"));
        } catch (Exception e) {
            currentPhase = FightPhase.AWAKENING;
        }
        hasEternalMangekyoActive = compound.func_74767_n("hasEternalMangekyoActive");
        hasShownEternalTransformation = compound.func_74767_n("hasShownEternalTransformation");
        eternalMangekyoActivationTime = compound.func_74762_e("eternalMangekyoActivationTime");
        isInFlameFormation = compound.func_74767_n("isInFlameFormation");
        flameFormationTimer = compound.func_74762_e("flameFormationTimer");
        shouldFollowWithGFAnnihilation = compound.func_74767_n("shouldFollowWithGFAnnihilation");
        recentDamageCounter = compound.func_74762_e("recentDamageCounter");
        lastDamageTime = compound.func_74762_e("lastDamageTime");

        // Load phase announcement flags
        hasAnnouncedAwakening = compound.func_74767_n("hasAnnouncedAwakening");
        hasAnnouncedImpressed = compound.func_74767_n("hasAnnouncedImpressed");
        hasAnnouncedSerious = compound.func_74767_n("hasAnnouncedSerious");
        hasAnnouncedLegendary = compound.func_74767_n("hasAnnouncedLegendary");
        hasAnnouncedCounterSharingan = compound.func_74767_n("hasAnnouncedCounterSharingan");
        hasAnnouncedCounterSage = compound.func_74767_n("hasAnnouncedCounterSage");
        hasAnnouncedDesperate = compound.func_74767_n("hasAnnouncedDesperate");
        hasAnnouncedFinalStand = compound.func_74767_n("hasAnnouncedFinalStand");
    }

    @Override
    public String func_70005_c_() {
        return "Madara's Shadow";
    }

    /**
     * Both broadcasts go out before the base death handling runs.
     */
    @Override
    public void func_70645_a(DamageSource cause) {
        broadcastMessage(TextFormatting.DARK_RED + "Madara's Shadow has been defeated!", true);
        broadcastMessage("\"The Eternal Mangekyo... passes to a worthy successor...\"", false);
        super.func_70645_a(cause);
    }

    /**
     * Both parts are needed: the flag stays set for one tick after the timer reaches zero, until
     * func_70071_h_ clears it.
     */
    private boolean isPreparingJutsu() {
        return preparingJutsu && jutsuPreparationTimer > 0;
    }

    /**
     * 40 ticks is two seconds of freeze. Setting false also zeroes the timer, so the two fields
     * change together.
     */
    private void setPreparingJutsu(boolean preparing) {
        this.preparingJutsu = preparing;
        if (preparing) {
            this.jutsuPreparationTimer = 40;
        } else {
            this.jutsuPreparationTimer = 0;
        }
    }

    /**
     * Server only. Targets every player whose box meets Madara's bounding box grown by 35 blocks,
     * and each send has its own catch so one failure does not stop the rest.
     */
    private void broadcastMessage(String message, boolean actionBar) {
        if (this.field_70170_p.field_72995_K) return;

        List<EntityPlayer> nearbyPlayers = this.field_70170_p.func_72872_a(EntityPlayer.class,
                this.func_174813_aQ().func_186662_g(35.0D));

        for (EntityPlayer player : nearbyPlayers) {
            try {
                TextComponentString text = new TextComponentString(message);
                if (actionBar) {
                    player.func_146105_b(text, true);
                } else {
                    player.func_145747_a(text);
                }
            } catch (Exception e) {
            }
        }
    }
}
