/*
 * Defines a boss NPC on the Uchiha NPC base that fights with a sword, fire jutsu and a single
 * heal-and-teleport escape, and pays out ryo, XP and sometimes its own Mangekyo helmet when it
 * dies. On the server, every 10 ticks it reads the target's health ratio into a fight phase. That
 * phase then sets how far it keeps from the target, how often and how likely a jutsu is, and the
 * chance to spend chakra on a melee hit. Casting a jutsu stops navigation and starts a 40-tick
 * preparation timer, which the per-tick override counts down while holding horizontal motion at
 * zero. Base-class hooks for jutsu, rewards, attack events and saved data are overridden to use
 * the same phase state.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.entity.EntityUchihaNPCBase;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemBow;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.PlayerTracker;
import net.narutomod.item.ItemChokuto;
import net.narutomod.item.ItemKaton;
import net.narutomod.procedure.ProcedureUtils;

public class EntityIzunaUchiha extends EntityUchihaNPCBase {
    /**
     * Set once the opening line has been sent, by either the damage override or onFirstAttack, and
     * saved to NBT so a reloaded boss does not greet again.
     */
    private boolean hasShownFirstAttackMessage = false;
    /**
     * True from the moment a jutsu starts until the tick after jutsuPreparationTimer reaches zero;
     * isPreparingJutsu reads it together with the timer.
     */
    private boolean preparingJutsu = false;
    /**
     * Ticks of preparation left; setPreparingJutsu sets it to 40 and the tick override lowers it
     * by one each tick.
     */
    private int jutsuPreparationTimer = 0;
    /**
     * Set only after the 200 chakra has actually been paid, so a refused payment leaves the escape
     * available; saved to NBT so it survives reloads.
     */
    private boolean hasUsedTimeRewind = false; // Track if time rewind has been used
    /**
     * Written by getRewardItems and read by getRewardMessages, so the items must be rolled before
     * the messages are built or the text reports the previous roll.
     */
    private boolean eyesInLastRewardRoll = false; // Whether the last reward roll included the eyes


    // AI Analysis fields
    private int playerDodgeCount = 0;
    /**
     * These counters only grow. analyzePlayerBehavior adds to them on each 10-tick sample,
     * onAttackedBy adds to the melee count, and the NBT methods save and restore all three.
     */
    private int playerBlockCount = 0;
    private int playerMeleeCount = 0;
    private long lastPlayerMovement = 0;
    /**
     * The zero vector marks that no sample has been taken yet; analyzePlayerBehavior skips its
     * comparisons while the field still holds it.
     */
    private Vec3d lastPlayerPos = Vec3d.field_186680_a;

    // Fight state tracking
    private enum FightPhase {
        TESTING,    // 90-100% HP
        AGGRESSIVE, // 75-90% HP
        TACTICAL,   // 50-75% HP
        DESPERATE   // 0-50% HP
    }

    /**
     * Recomputed from the health ratio on each 10-tick analysis and forced to DESPERATE by the
     * time rewind. It chooses the movement bands, jutsu interval and odds, melee enhancement
     * chance and greeting text.
     */
    private FightPhase currentPhase = FightPhase.TESTING;
    /**
     * Keyed by jutsu name. initializeAI seeds both maps with zero for the two fire jutsu, and
     * performIntelligentJutsu raises both counts together only when a cast goes through.
     */
    private Map<String, Integer> jutsuSuccessCount = new HashMap<>();
    private Map<String, Integer> jutsuAttemptCount = new HashMap<>();
    private String lastUsedJutsu = "";
    private boolean canCombo = false;
    private int comboChain = 0;
    private long lastAttackTime = 0;

    // Environmental Awareness
    private boolean hasAnalyzedEnvironment = false;
    private boolean playerFavorsHighGround = false;
    private boolean playerUsesWater = false;

    // Emergency Protocols
    private boolean emergencyMode = false;
    private int conservationLevel = 0; // 0 = normal, 1 = conserve, 2 = critical

    /**
     * The configured chakra is passed to the base constructor and then applied again as both max
     * and current value in setupIzunaSpecifics.
     */
    public EntityIzunaUchiha(World world) {
        super(world, BossStatsConfig.izunaChakra);
        this.setupIzunaSpecifics();
        this.initializeAI();
    }

    /**
     * Setup for Izuna Uchiha NPC
     */
    private void setupIzunaSpecifics(){
        // A failure in any step skips the steps after it. equipIzunaGear catches its own
        // exceptions, though, so a gear failure does not stop the chakra setup.
        try {
            // Mark as male Uchiha NPC
            this.getEntityData().func_74757_a("UchihaSlimVariant", false);

            // Set display name
            this.func_96094_a("Izuna Uchiha");

            // Equip special gear and weapons
            this.equipIzunaGear();

            // Setup chakra pathway with BossStatsConfig values
            if (this.getChakraPathway() != null) {
                // The max is set first and the current value second, which leaves the pathway full
                // at the configured amount.
                this.getChakraPathway().setMax(BossStatsConfig.izunaChakra);
                this.getChakraPathway().set(BossStatsConfig.izunaChakra);
            }
        } catch (Exception e) {
            // If dynamic setup fails, continue with base setup
        }
    }
    
    // Method to initialize AI tracking
    private void initializeAI() {
        // Initialize jutsu tracking
        jutsuSuccessCount.put("GREATFIREBALL", 0);
        // performIntelligentJutsu writes only these two names, so the seeded keys are the full key
        // set of both maps.
        jutsuSuccessCount.put("GFANNIHILATION", 0);
        jutsuAttemptCount.put("GREATFIREBALL", 0);
        jutsuAttemptCount.put("GFANNIHILATION", 0);
    }

    /**
     * Name-based UUID built from a fixed string, so it is the same on every spawn and every server
     * start, and every helmet this boss creates carries one owner id.
     */
    private static final UUID IZUNA_UUID = UUID.nameUUIDFromBytes("Izuna".getBytes());

    /**
     * Create Izuna's Mangekyo Sharingan
     */
    private ItemStack createIzunaMangekyo() {
        // Builds a new helmet on each call. It is used both for the worn helmet and for the reward
        // drop, so the drop is a separate stack from the one on the head.
        ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
        helmet.func_151001_c(TextFormatting.BLUE + "Izuna's Mangekyo Sharingan");

        // Initialize as active dojutsu
        ItemDynamicSharingan.initializeSharingan(helmet);
        ItemDynamicSharingan.setTomoeLevel(helmet, 3);
        ItemDynamicSharingan.unlockMangekyo(helmet, "izuna");
        ItemDynamicSharingan.setSharinganForm(helmet, 2);

        // Ownership is stamped last, after all dojutsu data, so each returned helmet carries the
        // boss's fixed UUID and name.
        this.setNPCOwnership(helmet, "Izuna", IZUNA_UUID);

        return helmet;
    }

    private void setNPCOwnership(ItemStack dojutsu, String npcName, UUID npcUUID) {
        // An untagged stack first gets an empty compound, so the writes below have a tag to work
        // on.
        if (!dojutsu.func_77942_o()) {
            dojutsu.func_77982_d(new NBTTagCompound());
        }

        NBTTagCompound nbt = dojutsu.func_77978_p();

        // The library helper records the owner in its own way; the keys written after it store the
        // same UUID as strings, plus the name and an owned flag.
        ProcedureUtils.setOriginalOwner(dojutsu, npcUUID);

        // Set NPC-specific ownership
        nbt.func_74778_a("original_owner_uuid", npcUUID.toString());
        nbt.func_74757_a("is_owned", true);
        nbt.func_74778_a("owner_id", npcUUID.toString());
        nbt.func_74778_a("owner_name", npcName);
    }
    /**
     * Equip Izuna with a chokuto and Mangekyo
     */
    private void equipIzunaGear() {
        try {
            // Helmet slot - Mangekyo Sharingan
            ItemStack izunaHelmet = this.createIzunaMangekyo();
            // A drop chance of 0 keeps the worn helmet out of the normal equipment drop; the eyes
            // reach players only through getRewardItems and its configured chance.
            this.func_184201_a(EntityEquipmentSlot.HEAD, izunaHelmet);
            this.func_184642_a(EntityEquipmentSlot.HEAD, 0.0f);


            // Main hand - chokuto sword
            ItemStack chokutoSword = new ItemStack(ItemChokuto.block, 1);
            this.func_184201_a(EntityEquipmentSlot.MAINHAND, chokutoSword);
            // A 0.15 drop chance lets the chokuto drop on some deaths through the normal equipment
            // drop roll.
            this.func_184642_a(EntityEquipmentSlot.MAINHAND, 0.15f);

        } catch (Exception e) {
            // Equipment setup failed
        }
    }

    @Override
    protected void initGuardianAI() {
        try {
            // Clear default AI tasks for Izuna NPC
            this.field_70714_bg.field_75782_a.clear();
            this.field_70715_bh.field_75782_a.clear();

            // Izuna NPC AI
            this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
            // Melee at speed 1.5 outranks the approach task. performIntelligentMovement also
            // issues its own navigation orders on top of these tasks every 10 ticks.
            this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.5D, false)); // Melee combat
            this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.2D, 20.0F)); // Stay aggressive
            this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 1.0D)); // Uses default wander range
            this.field_70714_bg.func_75776_a(6, new EntityAIWatchClosest(this, EntityPlayer.class, 15.0F));
            this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));

            // Target selection
            this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false));
            this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget(this, EntityPlayer.class, true));

        } catch (Exception e) {
            // AI setup failed
        }
    }

    @Override
    protected void applyGuardianAttributes() {
        try {
            // Apply Izuna NPC attributes from BossStatsConfig
            this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(BossStatsConfig.izunaHealth);
            this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(BossStatsConfig.izunaDamage);
            this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(BossStatsConfig.izunaSpeed);
            this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(55.0D); // Keep higher follow range
            this.func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(0.7D);
            this.func_110148_a(SharedMonsterAttributes.field_188791_g).func_111128_a(BossStatsConfig.izunaArmor);
            this.func_110148_a(SharedMonsterAttributes.field_189429_h).func_111128_a(BossStatsConfig.izunaArmorToughness);

            // Set full health
            this.func_70606_j((float)BossStatsConfig.izunaHealth);

        } catch (Exception e) {
            // Attributes application failed
        }
    }

    @Override
    protected void onGuardianUpdate() {
        // Everything below runs only on the server side.
        if (!field_70170_p.field_72995_K) {
            // Float in water
            if (this.func_70090_H() && !this.func_70055_a(Material.field_151586_h)) {
                this.field_70181_x = 0.08D;
                this.field_70122_E = true;
            }

            // AI analysis runs every 10 ticks
            if (field_70173_aa % 10 == 0) {
                EntityPlayer currentTarget = this.func_70638_az() instanceof EntityPlayer
                        ? (EntityPlayer) this.func_70638_az() : null;

                // A live player within 30 blocks keeps the current target; otherwise a new one is
                // looked for.
                if (currentTarget != null && currentTarget.func_70089_S() && !(this.func_70032_d(currentTarget) > 30)) {
                    this.analyzePlayerBehavior(currentTarget);
                    this.updateFightPhase();
                    this.analyzeEnvironment(currentTarget);
                    this.manageResources();
                    this.performIntelligentMovement(currentTarget);
                } else {
                    // No target or target too far away, find a new one
                    EntityPlayer nearestPlayer = this.field_70170_p.func_72890_a(this, 30.0D);
                    // Creative and spectator players are skipped, and the chosen player becomes
                    // both the attack target and the revenge target.
                    if (nearestPlayer != null && !nearestPlayer.field_71075_bZ.field_75098_d && !nearestPlayer.func_175149_v()) {
                        this.func_70624_b(nearestPlayer);
                        this.func_70604_c(nearestPlayer);
                    }
                }
            }
            // Checked every tick, not only on analysis ticks. At or below 20% of max health, with
            // the rewind unused and at least 200 chakra, each tick has a 40% chance. With max
            // health 300 the threshold is 60, and the chance of no rewind within 5 ticks is 0.6^5,
            // about 8%.
            if (this.func_110143_aJ() <= this.func_110138_aP() * 0.2f && !hasUsedTimeRewind &&
                    getChakra() >= 200 && this.func_70681_au().nextFloat() < 0.4f) {
                performTimeRewind();
            }
            // Check if Izuna has a target
            if (this.func_70638_az() instanceof EntityPlayer) {
                EntityPlayer target = (EntityPlayer) this.func_70638_az();

                if (target != null && target.func_70089_S()) {
                    // Restore chakra
                    if (this.getChakra() < 50.0) {
                        try {
                            this.getChakraPathway().set(BossStatsConfig.izunaChakra);
                        } catch (Exception e) {
                            // Chakra restoration failed
                        }
                    }

                    // Jutsu frequency based on combat phase
                    int jutsuFrequency = getJutsuFrequency();
                    if (this.field_70173_aa % jutsuFrequency == 0 && shouldUseIntelligentJutsu(target)) {
                        // Stop moving before jutsu
                        this.func_70661_as().func_75499_g();

                        // Set preparing state for stillness
                        setPreparingJutsu(true);

                        performIntelligentJutsu(target);
                    }
                }
            }
        }
    }

    private void analyzePlayerBehavior(EntityPlayer player) {
        Vec3d currentPos = player.func_174791_d();

        // Detect movement patterns
        if (!lastPlayerPos.equals(Vec3d.field_186680_a)) {
            // Distance covered between two samples taken 10 ticks apart; more than 2 blocks counts
            // as a dodge. For example, moving from x=0 to x=2.5 in that window adds one.
            double movement = currentPos.func_72438_d(lastPlayerPos);
            if (movement > 2.0) {
                playerDodgeCount++;
                lastPlayerMovement = field_70170_p.func_82737_E();
            }

            // Detect blocking
            if (player.func_184585_cz()) {
                playerBlockCount++;
            }

            // Detect melee usage
            if (this.func_70032_d(player) < 3.0f && player.field_70733_aJ > 0.0f) {
                playerMeleeCount++;
            }
        }

        // Stored after the checks so the next sample is compared against this one.
        lastPlayerPos = currentPos;
    }

    private void updateFightPhase() {
        // The bands use strict greater-than, so exactly 90% health is AGGRESSIVE and exactly 50%
        // is DESPERATE. For example, 160 of 200 health is 0.8, which gives AGGRESSIVE. Healing can
        // move the phase back up.
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();

        if (healthPercent > 0.9f) {
            currentPhase = FightPhase.TESTING;
        } else if (healthPercent > 0.75f) {
            currentPhase = FightPhase.AGGRESSIVE;
        } else if (healthPercent > 0.5f) {
            currentPhase = FightPhase.TACTICAL;
        } else {
            currentPhase = FightPhase.DESPERATE;
            emergencyMode = true;
        }
    }

    private Vec3d predictPlayerPosition(EntityPlayer player) {
        Vec3d velocity = new Vec3d(
                player.field_70165_t - player.field_70169_q,
                player.field_70163_u - player.field_70167_r,
                player.field_70161_v - player.field_70166_s
        );

        // Predict 1-2 seconds ahead based on phase
        double predictionTime = currentPhase == FightPhase.TESTING ? 1.0 : 2.0;

        return player.func_174791_d().func_178787_e(velocity.func_186678_a(predictionTime * 20)); // 20 ticks per second
    }

    private String selectIntelligentJutsu() {
        String bestJutsu = "GREATFIREBALL";
        double bestSuccessRate = 0;

        for (String jutsu : jutsuSuccessCount.keySet()) {
            int attempts = jutsuAttemptCount.getOrDefault(jutsu, 1);
            int successes = jutsuSuccessCount.getOrDefault(jutsu, 0);
            double successRate = (double) successes / attempts;

            if (successRate > bestSuccessRate) {
                bestSuccessRate = successRate;
                bestJutsu = jutsu;
            }
        }

        // Mix it up - 30% random choice
        if (this.func_70681_au().nextFloat() < 0.3f) {
            return this.func_70681_au().nextBoolean() ? "GREATFIREBALL" : "GFANNIHILATION";
        }

        return bestJutsu;
    }

    private void analyzeEnvironment(EntityPlayer player) {
        if (!hasAnalyzedEnvironment) {
            playerFavorsHighGround = player.field_70163_u > this.field_70163_u + 2.0;
            playerUsesWater = player.func_70090_H();
            hasAnalyzedEnvironment = true;
        }
    }

    private void manageResources() {
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
        double chakraPercent = this.getChakra() / this.getMaxChakra();

        if (healthPercent < 0.4f && chakraPercent < 0.5) {
            conservationLevel = 2; // Critical conservation
        } else if (healthPercent < 0.7f && chakraPercent < 0.7f) {
            conservationLevel = 1; // Normal conservation
        } else {
            conservationLevel = 0; // No conservation
        }
    }

    private void performIntelligentMovement(EntityPlayer target) {
        float distance = this.func_70032_d(target);

        // Movement orders are skipped while a jutsu is being prepared, so they do not undo the
        // freeze in the tick override.
        if (!isPreparingJutsu()) {
            switch (currentPhase) {
                case TESTING:
                    // Maintain optimal distance
                    if (distance > 15) {
                        this.func_70661_as().func_75497_a(target, 1.2);
                    } else if (distance < 6) {
                        this.func_70661_as().func_75499_g();
                    }
                    break;

                case AGGRESSIVE:
                    // Close distance for melee
                    if (distance > 4) {
                        this.func_70661_as().func_75497_a(target, 1.5);
                    }
                    break;

                case TACTICAL:
                    // Keep a medium distance
                    if (distance > 12) {
                        this.func_70661_as().func_75497_a(target, 1.3);
                    } else if (distance < 5) {
                        this.func_70661_as().func_75499_g();
                    }
                    break;

                case DESPERATE:
                    // Aggressive chase
                    this.func_70661_as().func_75497_a(target, 2.0);
                    break;
            }
        }

        // Always look at the target
        this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);
    }

    private int getJutsuFrequency() {
        // Used as a modulus on the tick counter in onGuardianUpdate, so smaller values mean more
        // frequent jutsu checks. All four phases are listed, so the default branch is not reached.
        switch (currentPhase) {
            case TESTING: return 80;
            case AGGRESSIVE: return 70;
            case TACTICAL: return 60;
            case DESPERATE: return 50;
            default: return 80;
        }
    }

    /**
     * Prevent movement during jutsu preparation
     */
    @Override
    public void func_70071_h_() {
        // The base tick runs first; the freeze below then overwrites the motion it produced.
        super.func_70071_h_();

        // If preparing for jutsu, stop all movement
        if (jutsuPreparationTimer > 0) {
            // The timer counts down on both sides. When it is already zero but the flag is still
            // set, the else branch clears the flag on that tick, and movement orders resume.
            jutsuPreparationTimer--;

            if (preparingJutsu) {
                // Stop movement during preparation
                this.func_70661_as().func_75499_g();
                this.field_70159_w = 0;
                this.field_70179_y = 0;
                // Upward motion is kept but falling is cancelled, so the boss stays in place
                // rather than dropping while preparing.
                this.field_70181_x = Math.max(this.field_70181_x, 0); // No downward movement

                // Keep looking at target during preparation
                if (this.func_70638_az() instanceof EntityPlayer) {
                    EntityPlayer target = (EntityPlayer) this.func_70638_az();
                    this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);

                    // Show preparation message
                    if (!field_70170_p.field_72995_K && jutsuPreparationTimer % 20 == 0) { // Every second
                        target.func_146105_b(new TextComponentString(
                                TextFormatting.YELLOW + "Izuna is preparing a powerful jutsu... " +
                                        (jutsuPreparationTimer / 20 + 1) + " seconds remaining"
                        ), true);
                    }
                }
            }
        } else if (preparingJutsu) {
            // Preparation complete, clear the flag
            setPreparingJutsu(false);
        }
    }

    @Override
    public boolean func_70652_k(Entity entityIn) {
        // Damage is the current attack attribute value, dealt through a mob damage source from
        // this boss.
        float attackDamage = (float)this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        DamageSource damageSource = DamageSource.func_76358_a(this);
        this.func_184609_a(EnumHand.MAIN_HAND);
        boolean attackSuccess = entityIn.func_70097_a(damageSource, attackDamage);

        // The effects below run only if the damage was accepted and the victim is a player.
        if (attackSuccess && entityIn instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entityIn;

            // The push points from the boss toward the player, with a fixed vertical part of 0.2,
            // normalised and scaled to 0.6. With the player 3 blocks east and 4 south, (3, 0.2, 4)
            // has length about 5.004, giving roughly (0.36, 0.024, 0.48).
            try {
                // Knockback effect
                Vec3d knockback = new Vec3d(
                        entityIn.field_70165_t - this.field_70165_t,
                        0.2,
                        entityIn.field_70161_v - this.field_70161_v
                ).func_72432_b().func_186678_a(0.6);

                entityIn.func_70024_g(knockback.field_72450_a, knockback.field_72448_b, knockback.field_72449_c);

                if (!field_70170_p.field_72995_K) {
                    player.func_146105_b(new TextComponentString(
                            TextFormatting.AQUA + "Izuna's Swift Strike!"
                    ), true);
                }

                // Set combo state
                lastAttackTime = field_70170_p.func_82737_E();
                canCombo = true;
                comboChain++;

                // Chance to enhance the attack with chakra based on phase
                float enhanceChance = getChakraEnhancementChance();
                // An enhancement needs at least 50 chakra and a phase-based roll. consumeChakra is
                // checked as well, so a refused spend gives no extra push. The extra push is half
                // the horizontal knockback plus 0.1 upward, added on top of the first push.
                if (this.getChakra() >= 50 && this.func_70681_au().nextFloat() < enhanceChance) {
                    if (consumeChakra(50)) {
                        // Enhanced attack with chakra
                        entityIn.func_70024_g(knockback.field_72450_a * 0.5, knockback.field_72448_b + 0.1, knockback.field_72449_c * 0.5);
                        if (!field_70170_p.field_72995_K) {
                            player.func_146105_b(new TextComponentString(
                                    TextFormatting.YELLOW + "Enhanced with chakra!"
                            ), true);
                        }
                    }
                }

            } catch (Exception e) {
                // Enhanced attack effects failed
            }
        }

        return attackSuccess;
    }

    private float getChakraEnhancementChance() {
        switch (currentPhase) {
            // These are chances per landed hit. For example, 0.5 in DESPERATE means about every
            // other hit spends 50 chakra when at least 50 is available; AGGRESSIVE is higher than
            // TACTICAL.
            case TESTING: return 0.1f;
            case AGGRESSIVE: return 0.3f;
            case TACTICAL: return 0.2f;
            case DESPERATE: return 0.5f;
            default: return 0.2f;
        }
    }

    /**
     * Override the base class condition with Izuna's phase-based condition
     */
    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        // Sends the base class's jutsu check to the same phase-based test the update loop uses.
        return shouldUseIntelligentJutsu(target);
    }

    protected boolean shouldUseIntelligentJutsu(EntityPlayer target) {
        float distance = this.func_70032_d(target);
        double chakra = this.getChakra();

        // Returns false inside 4 blocks, leaving close range to melee, and also returns false when
        // there is no line of sight to the target.
        if (distance < 4.0f)
            return false;

        boolean hasLineOfSight = this.func_70635_at().func_75522_a(target);
        if (!hasLineOfSight)
            return false;
        // Below 50 chakra nothing is attempted. Otherwise the phase sets the chance, and each of
        // the four phases replaces the 0.5 starting value.
        if (chakra >= 50) {
            float baseChance = 0.5f;
            switch (currentPhase) {
                case TESTING: baseChance = 0.35f; break;  // 35% chance - occasional testing throws
                case AGGRESSIVE: baseChance = 0.45f; break; // 45% chance - more frequent in aggressive phase
                case TACTICAL: baseChance = 0.65f; break; // 65% chance - focus on jutsu in tactical phase
                case DESPERATE: baseChance = 0.75f; break; // 75% chance - maximum jutsu usage when desperate
            }

            return this.func_70681_au().nextFloat() < baseChance;
        }
        
        return false;
    }

    /**
     * Check if player is in a vulnerable state (hungry, sneaking, slowed or holding a bow)
     */
    private boolean isPlayerVulnerable(EntityPlayer target) {
        // Player is able to eat
        if (target.func_71043_e(false)) {
            return true;
        }

        // Player is sneaking (defensive stance)
        if (target.func_70093_af()) {
            return true;
        }

        // Player has slowness effect
        if (target.func_70660_b(MobEffects.field_76421_d) != null) {
            return true;
        }

        // Player is holding a bow
        ItemStack mainHand = target.func_184614_ca();
        if (mainHand.func_77973_b() instanceof ItemBow) {
            return true;
        }

        return false;
    }

    /**
     * Override to use Izuna's fire jutsu
     */
    @Override
    protected void performJutsu(EntityPlayer target) {
        // Base-class jutsu calls go to the same casting routine as the update loop.
        performIntelligentJutsu(target);
    }

    protected void performIntelligentJutsu(EntityPlayer target) {
        // Stops the path, turns to the target and starts the 40-tick freeze before a jutsu is
        // chosen, so the freeze starts even if no jutsu can be paid for.
        this.func_70661_as().func_75499_g();
        this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);
        setPreparingJutsu(true);
        try {
            boolean jutsuSuccess = false;
            String selectedJutsu = "";

            // Try ultimate fire annihilation first
            if (this.getChakra() >= 300 && this.func_70681_au().nextBoolean()) {
                selectedJutsu = "GFANNIHILATION";
                if (consumeChakra(300)) {
                    // Gives the boss 140 ticks (7 seconds) of fire resistance before the jutsu is
                    // created; the fireball branch gives 120 ticks.
                    this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 140, 0));

                    ItemStack dummyStack = ItemStack.field_190927_a;
                    // The jutsu is created with an empty stack and this boss as the user; 15.0 is
                    // passed as its float argument here, and 6.0 in the fireball branch.
                    ItemKaton.GFANNIHILATION.jutsu.createJutsu(dummyStack, this, 15.0f);

                    if (!field_70170_p.field_72995_K) {
                        target.func_146105_b(new TextComponentString(
                                TextFormatting.DARK_RED + "Izuna: \"Katon: GREAT FIRE ANNIHILATION!\""
                        ), false);
                    }

                    // Cooldowns are set through the base class: 600 ticks here and 200 for the
                    // fireball.
                    this.setJutsuCooldown(600);
                    jutsuSuccess = true;
                }
            }

            // Try great fireball if ultimate wasn't used
            if (!jutsuSuccess && this.getChakra() >= 100) {
                selectedJutsu = "GREATFIREBALL";
                if (consumeChakra(100)) {
                    this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 120, 0));

                    ItemStack dummyStack = ItemStack.field_190927_a;
                    ItemKaton.GREATFIREBALL.jutsu.createJutsu(dummyStack, this, 6.0f);

                    if (!field_70170_p.field_72995_K) {
                        target.func_146105_b(new TextComponentString(
                                TextFormatting.RED + "Izuna: \"Katon: Great Fireball!\""
                        ), false);
                    }

                    this.setJutsuCooldown(200);
                    jutsuSuccess = true;
                }
            }

            // Attempt and success counts rise together, and only for a cast that went through; the
            // name is also stored as the last used jutsu.
            if (jutsuSuccess && !selectedJutsu.isEmpty()) {
                jutsuAttemptCount.put(selectedJutsu, jutsuAttemptCount.getOrDefault(selectedJutsu, 0) + 1);
                jutsuSuccessCount.put(selectedJutsu, jutsuSuccessCount.getOrDefault(selectedJutsu, 0) + 1);
                lastUsedJutsu = selectedJutsu;
            }

        } catch (Exception e) {
            // Jutsu execution failed
        }
    }

    @Override
    protected boolean shouldUseSpecialAttack(EntityPlayer target) {
        // Special attacks are declined for every target; fire jutsu go through performJutsu
        // instead.
        return false; // Izuna doesn't use special attacks, prefers jutsu
    }

    @Override
    protected void performSpecialAttack(EntityPlayer target) {
        // Not used for Izuna
    }

    @Override
    protected void performBasicChakraAttack(EntityPlayer target) {
        // Only sends a server-side action-bar line; no chakra is spent and no damage is done here.
        if (!field_70170_p.field_72995_K) {
            target.func_146105_b(new TextComponentString(
                    TextFormatting.BLUE + "Izuna channels chakra!"
            ), true);
        }
    }

    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        // Guarded by the shared flag, so the line appears once even though the damage override
        // also sets the flag after calling this.
        if (!hasShownFirstAttackMessage && !field_70170_p.field_72995_K) {
            String phaseMessage = "";
            // The text follows the current phase. The damage override calls this only at full
            // health, so it is normally the TESTING line.
            switch (currentPhase) {
                case TESTING: phaseMessage = "\"Let me see your strength...\""; break;
                case AGGRESSIVE: phaseMessage = "\"Now I'm getting serious!\""; break;
                case TACTICAL: phaseMessage = "\"You're stronger than I thought...\""; break;
                case DESPERATE: phaseMessage = "\"I won't lose to you!\""; break;
            }

            attacker.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "Izuna Uchiha: " + phaseMessage
            ), false);

            hasShownFirstAttackMessage = true;
        }
    }

    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        // Any player hit makes that player both the attack target and the revenge target; hits
        // above 10 damage also add to the melee counter.
        this.func_70624_b(attacker);
        this.func_70604_c(attacker);

        if (damage > 10.0f) {
            playerMeleeCount++;
        }
    }

    @Override
    protected List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new ArrayList<>();
        // There is always one ryo drop; 3 + nextInt(3) passes 3, 4 or 5 as the count argument
        // alongside 1000.
        rewards.add(ryoDrop(1000, 3 + this.func_70681_au().nextInt(3)));

        // A single roll against the configured chance. With izunaDropChance 0.1, nextFloat falls
        // below 0.1 about one time in ten, which adds a newly built helmet.
        eyesInLastRewardRoll = this.func_70681_au().nextFloat() < BossStatsConfig.izunaDropChance;
        if (eyesInLastRewardRoll) {
            rewards.add(createIzunaMangekyo());
        }

        return rewards;
    }

    @Override
    protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<>();

        // Reads the result of the latest getRewardItems roll, so the items must be rolled first
        // for the text to match.
        boolean eyesDropped = eyesInLastRewardRoll;

        if (eyesDropped) {
            messages.add(TextFormatting.BLUE + "Izuna: \"Your intelligence in battle... it rivals my own.\"");
            messages.add(TextFormatting.GOLD + "You have gained Izuna's Mangekyo Sharingan!");
        } else {
            messages.add(TextFormatting.BLUE + "Izuna: \"You have proven yourself worthy in battle.\"");
            messages.add(TextFormatting.GRAY + "Perhaps next time you'll earn my eyes...");
        }

        return messages;
    }

    /**
     * Override death update to add reward granting
     */
    @Override
    protected void func_70609_aI() {
        // The base death update runs first. The reward block then checks the base's
        // hasGrantedReward and fires only when the death counter equals 1, so it runs on a single
        // tick.
        super.func_70609_aI();

        // Grant reward to the nearest player on the first death tick
        if (!this.field_70170_p.field_72995_K && !this.hasGrantedReward() && this.field_70725_aQ == 1) {
            try {
                EntityPlayer player = this.findNearestPlayer();
                if (player != null) {
                    // Add Ninja XP
                    int ninjaXP = 100 + this.func_70681_au().nextInt(901); // 100-1000 range
                    PlayerTracker.addBattleXp(player, ninjaXP);
                    player.func_146105_b(new TextComponentString(TextFormatting.GREEN + "Gained " + ninjaXP + " Ninja XP!"), false);

                    // Add Jutsu XP if player has jutsu equipped
                    if (this.playerHasAnyJutsu(player)) {
                        int jutsuXP = 1 + this.func_70681_au().nextInt(100); // 1-100 range
                        this.addJutsuXPToHeldItems(player, jutsuXP);
                        player.func_146105_b(new TextComponentString(TextFormatting.BLUE + "Gained " + jutsuXP + " Jutsu XP!"), false);
                    }
                }
            } catch (Exception e) {
                // Reward granting failed
            }
        }
    }

    /**
     * Add jutsu XP through the addxp2jutsu command
     */
    private void addJutsuXPToHeldItems(EntityPlayer player, int xp) {
        try {
            if (!field_70170_p.field_72995_K) {
                // Runs the addxp2jutsu command through the server's command manager, with the
                // server as sender. The player's name and the XP amount are joined into the
                // command text, and nothing happens when there is no server.
                MinecraftServer server = field_70170_p.func_73046_m();
                if (server != null) {
                    server.func_71187_D().func_71556_a(server,
                            "/addxp2jutsu " + player.func_70005_c_() + " " + xp);
                }
            }
        } catch (Exception e) {
            // XP addition failed
        }
    }

    /**
     * Check if player holds any jutsu in either hand
     */
    private boolean playerHasAnyJutsu(EntityPlayer player) {
        try {
            // Check main hand
            ItemStack mainHand = player.func_184614_ca();
            // The main hand is checked first, then the offhand; any exception is read as no jutsu.
            if (isJutsu(mainHand)) return true;

            // Check offhand
            ItemStack offHand = player.func_184592_cb();
            if (isJutsu(offHand)) return true;

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check if an item is a jutsu
     */
    private boolean isJutsu(ItemStack stack) {
        // Empty stacks return false before any class lookup.
        if (stack.func_190926_b()) return false;

        try {
            // Matching uses the item's simple class name, so any item class with one of these
            // names counts, whatever package it is in. The four addon release items are then
            // matched by identity.
            String itemClassName = stack.func_77973_b().getClass().getSimpleName();

            // Check for different jutsu types
            if (itemClassName.equals("ItemKaton") || itemClassName.equals("ItemSuiton") ||
                    itemClassName.equals("ItemDoton") || itemClassName.equals("ItemFuton") ||
                    itemClassName.equals("ItemRaiton") || itemClassName.equals("ItemInton") ||
                    itemClassName.equals("ItemYoton")) {
                return true;
            }

            // Check for custom jutsu
            if (itemClassName.equals("ItemYooton") || itemClassName.equals("ItemShakuton") ||
                    itemClassName.equals("ItemHyoton") || itemClassName.equals("ItemRanton") ||
                    itemClassName.equals("ItemBakuton") || itemClassName.equals("ItemJiton") ||
                    itemClassName.equals("ItemFutton") ||  itemClassName.equals("ItemJinton")) {
                return true;
            }

            // Specific items
            if (stack.func_77973_b() == ShinobiAddonItems.STEEL_RELEASE ||
                    stack.func_77973_b() == ShinobiAddonItems.SWIFT_RELEASE ||
                    stack.func_77973_b() == ShinobiAddonItems.TYPHOON_RELEASE ||
                    stack.func_77973_b() == ShinobiAddonItems.DARK_RELEASE) {
                return true;
            }

            return false;

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void writeGuardianToNBT(NBTTagCompound compound) {
        // Saves the greeting and rewind flags, the three player counters and the phase name.
        // Timers, jutsu counts and the reward roll are not saved and start from their defaults
        // after loading.
        compound.func_74757_a("hasShownFirstMessage", hasShownFirstAttackMessage);
        compound.func_74757_a("hasUsedTimeRewind", hasUsedTimeRewind);
        compound.func_74768_a("playerDodgeCount", playerDodgeCount);
        compound.func_74768_a("playerBlockCount", playerBlockCount);
        compound.func_74768_a("playerMeleeCount", playerMeleeCount);
        compound.func_74778_a("currentPhase", currentPhase.name());
    }

    @Override
    protected void readGuardianFromNBT(NBTTagCompound compound) {
        hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstMessage");
        hasUsedTimeRewind = compound.func_74767_n("hasUsedTimeRewind");
        playerDodgeCount = compound.func_74762_e("playerDodgeCount");
        playerBlockCount = compound.func_74762_e("playerBlockCount");
        playerMeleeCount = compound.func_74762_e("playerMeleeCount");

        try {
            // A missing or unknown phase name makes valueOf throw, and the catch falls back to
            // TESTING.
            currentPhase = FightPhase.valueOf(compound.func_74779_i("currentPhase"));
        } catch (Exception e) {
            currentPhase = FightPhase.TESTING;
        }
    }

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        // Show first attack message
        if (this.func_110143_aJ() == this.func_110138_aP() &&
                source.func_76346_g() instanceof EntityPlayer &&
                !hasShownFirstAttackMessage) {

            onFirstAttack((EntityPlayer) source.func_76346_g());
            hasShownFirstAttackMessage = true;
        }

        return super.func_70097_a(source, amount);
    }

    @Override
    public String func_70005_c_() {
        // A fixed name is returned regardless of any custom name set on the entity.
        return "Izuna Uchiha";
    }

    @Override
    public void func_70645_a(DamageSource cause) {
        // Before the base death handling, every player inside the bounding box grown by 35 blocks
        // gets two chat lines.
        if (!field_70170_p.field_72995_K) {
            List<EntityPlayer> nearbyPlayers = this.field_70170_p.func_72872_a(
                    EntityPlayer.class,
                    this.func_174813_aQ().func_186662_g(35.0D)
            );

            for (EntityPlayer player : nearbyPlayers) {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.BLUE + "Izuna Uchiha has been defeated!"
                ));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GRAY + "\"Brother... I leave the clan's future to you...\""
                ));
            }
        }

        super.func_70645_a(cause);
    }

    private boolean isPreparingJutsu() {
        // Both the flag and a positive timer are needed, so movement orders resume once the timer
        // reaches zero, even before the flag is cleared.
        return preparingJutsu && jutsuPreparationTimer > 0;
    }

    /**
     * Set the preparing state and timer based on current phase
     */
    private void setPreparingJutsu(boolean preparing) {
        preparingJutsu = preparing;

        // Every phase sets the same 40 ticks, which is two seconds at 20 ticks per second; passing
        // false zeroes the timer at once.
        if (preparing) {
            // Set preparation time based on phase
            switch (currentPhase) {
                case TESTING:
                    jutsuPreparationTimer = 40;  // 2 seconds
                    break;
                case AGGRESSIVE:
                    jutsuPreparationTimer = 40;  // 2 seconds
                    break;
                case TACTICAL:
                    jutsuPreparationTimer = 40;  // 2 seconds
                    break;
                case DESPERATE:
                    jutsuPreparationTimer = 40;  // 2 seconds
                    break;
            }
        } else {
            jutsuPreparationTimer = 0;
        }
    }

    private void performTimeRewind() {
        // Client copies return at once; the rest runs only on the server.
        if (field_70170_p.field_72995_K) return;

        try {
            // Check if we have enough chakra
            if (!consumeChakra(200)) return;

            // The flag is set only after the 200 chakra is taken, so a refused spend lets a later
            // tick try again.
            hasUsedTimeRewind = true;

            EntityPlayer target = this.func_70638_az() instanceof EntityPlayer
                    ? (EntityPlayer) this.func_70638_az() : null;
            // Without a player target the boss keeps its own position and only heals.
            double teleportX = this.field_70165_t, teleportY = this.field_70163_u, teleportZ = this.field_70161_v;

            // Calculate a good position to teleport to
            if (target != null) {
                // The destination is 12 blocks from the target, on the same side as the boss, in
                // the horizontal plane. With the boss 3 east and 4 south of the target, the unit
                // direction is (0.6, 0, 0.8), giving a point 7.2 east and 9.6 south of the target.
                Vec3d direction = new Vec3d(
                        this.field_70165_t - target.field_70165_t, 0, this.field_70161_v - target.field_70161_v
                ).func_72432_b();
                teleportX = target.field_70165_t + direction.field_72450_a * 12;
                teleportZ = target.field_70161_v + direction.field_72449_c * 12;

                // Find ground
                BlockPos groundPos = new BlockPos(teleportX, this.field_70163_u, teleportZ);
                // Scans from 5 blocks above the boss's current height down to 4 below it for the
                // first air block sitting on a non-air block; if none is found, the boss keeps its
                // current height.
                for (int y = (int)this.field_70163_u + 5; y > (int)this.field_70163_u - 5; y--) {
                    BlockPos checkPos = new BlockPos(teleportX, y, teleportZ);
                    if (field_70170_p.func_180495_p(checkPos).func_177230_c() == Blocks.field_150350_a &&
                            field_70170_p.func_180495_p(checkPos.func_177977_b()).func_177230_c() != Blocks.field_150350_a) {
                        teleportY = y;
                        break;
                    }
                }
            }

            // Spawn teleport effects at origin
            if (field_70170_p instanceof WorldServer) {
                // Particles are spawned at the old spot before the heal and teleport, then at the
                // new spot afterwards.
                WorldServer serverWorld = (WorldServer) field_70170_p;
                serverWorld.func_175739_a(EnumParticleTypes.PORTAL,
                        field_70165_t, field_70163_u + 1, field_70161_v, 15, 1.0, 1.0, 1.0, 0.1);
            }

            // Instantly heal to full health
            this.func_70606_j(this.func_110138_aP());

            // Teleport the entity
            this.func_70634_a(teleportX, teleportY, teleportZ);

            // Spawn teleport effects at destination
            if (field_70170_p instanceof WorldServer) {
                WorldServer serverWorld = (WorldServer) field_70170_p;
                serverWorld.func_175739_a(EnumParticleTypes.PORTAL,
                        teleportX, teleportY + 1, teleportZ, 15, 1.0, 1.0, 1.0, 0.1);
            }

            // Play teleport sound
            field_70170_p.func_184148_a(null, teleportX, teleportY, teleportZ,
                    SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.endermen.teleport")),
                    SoundCategory.HOSTILE, 2.0f, 0.5f);

            // Announce the dramatic teleportation
            if (target != null) {
                // The rewind line goes only to the target, while every player within 25 blocks,
                // the target included, gets the escape line. Afterwards, 40 ticks of hurt
                // resistance are set and the phase is forced to DESPERATE; the next analysis then
                // recomputes the phase from the full health.
                target.func_146105_b(new TextComponentString(
                        TextFormatting.DARK_PURPLE + "Izuna's Mangekyo Sharingan: \"Time Rewind!\""
                ), false);

                // Also notify nearby players
                for (EntityPlayer player : field_70170_p.func_72872_a(EntityPlayer.class, this.func_174813_aQ().func_186662_g(25.0))) {
                    player.func_146105_b(new TextComponentString(
                            TextFormatting.RED + "Izuna has used his ultimate technique and escaped!"
                    ), false);
                }
            }

            // Make Izuna briefly invulnerable after teleport
            this.field_70172_ad = 40;

            // Switch to the desperate phase
            this.currentPhase = FightPhase.DESPERATE;

        } catch (Exception e) {
            // Time rewind failed
        }
    }
}
