/*
 * Runs a boss NPC that picks a fight phase from its health fraction, casts techniques on a
 * phase-dependent interval, and saves its combat state to NBT. Each update tick runs
 * onChinokeUpdate. It refreshes the phase, counts down cooldowns, finishes a 25-tick preparation
 * by calling executeRandomJutsu, and keeps the Blood Prison casting timer running.
 * executeRandomJutsu draws one random float and walks a chain of thresholds, distance limits and
 * cooldowns to pick a technique; the base class can also reach it through performJutsu. One
 * Ketsuryugan builder makes both the equipped helmet and the optional drop, and getRewardItems
 * must run before getRewardMessages because the messages read the list it stores.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;
import com.velralio.shinobiaddon.entity.EntityChinokeNPCBase;
import com.velralio.shinobiaddon.handler.dojutsuabilites.BloodExplodeJutsuHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.BloodPrisonGenjutsu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.narutomod.item.ItemKunai;
import net.narutomod.item.ItemRyo100;
import net.narutomod.procedure.ProcedureUtils;

public class EntityChinoChinoike extends EntityChinokeNPCBase {

    /**
     * Set by onFirstAttack so the greeting is sent only once, and saved to NBT so a reload does
     * not repeat it.
     */
    private boolean hasShownFirstAttackMessage = false;
    /**
     * While true, onChinokeUpdate schedules no new preparation; it is cleared when
     * jutsuPreparationTimer reaches zero, just before executeRandomJutsu runs.
     */
    private boolean preparingJutsu = false;
    private int jutsuPreparationTimer = 0;

    // Chino-specific fields
    private boolean isCastingBloodPrison = false;
    /**
     * Counts down from 40 after a Blood Prison cast; while it runs, Chino keeps facing
     * bloodPrisonTarget and shouldUseJutsu refuses other techniques.
     */
    private int bloodPrisonTimer = 0;
    /**
     * Each of these per-technique cooldowns drops by one per update tick and gates its technique
     * in executeRandomJutsu only when it is zero or below.
     */
    private int bloodPrisonCooldown = 0;
    private EntityLivingBase bloodPrisonTarget = null;
    private int explodingHumanCooldown = 0;
    private int bloodDragonCooldown = 0;

    // Fight phases chosen by remaining health
    private enum FightPhase {
        /**
         * Phases run from full health to near death; the boolean picks the advanced branch of
         * executeRandomJutsu, the float scales the 5.0 base of performEnhancedBloodAttack, and the
         * text is spoken on a phase change and on the first attack.
         */
        CURIOUS(false, 1.0f, "You dare challenge the Chinoike?"),
        TESTING(false, 1.1f, "Let me see your resolve..."),
        SERIOUS(true, 1.3f, "I'll show you the power of the Ketsuryugan!"),
        VENGEFUL(true, 1.5f, "Feel the pain of my clan!"),
        DESPERATE(true, 1.7f, "I won't let our bloodline end here!");

        final boolean useAdvancedTechniques;
        final float damageMultiplier;
        final String dialogue;

        FightPhase(boolean advancedTech, float damageMult, String dialogue) {
            this.useAdvancedTechniques = advancedTech;
            this.damageMultiplier = damageMult;
            this.dialogue = dialogue;
        }
    }

    /**
     * Starts as CURIOUS and changes only in updateFightPhase or when read back from NBT.
     */
    private FightPhase currentPhase = FightPhase.CURIOUS;
    /**
     * While positive, updateFightPhase skips re-evaluation, so a burst of damage can move the
     * phase at most once per 100 ticks.
     */
    private int phaseTransitionCooldown = 0;
    /**
     * Only increases, and only in onAttackedBy; both counters are saved and restored with the
     * entity.
     */
    private int playerMeleeCount = 0;
    private int playerRangedCount = 0;

    /**
     * Keys updated with put(get(key) + 1) must be seeded in initializeAI, since get returns null
     * for a missing key and unboxing it throws; BLOOD_DRAGON is updated with merge, which inserts
     * 1 when absent, so it needs no seed.
     */
    private Map<String, Integer> jutsuSuccessCount = new HashMap<>();
    private Map<String, Integer> jutsuAttemptCount = new HashMap<>();

    /**
     * nameUUIDFromBytes is deterministic, so every Chino instance and every Ketsuryugan it creates
     * gets the same owner UUID across restarts.
     */
    private static final UUID CHINO_UUID = UUID.nameUUIDFromBytes("Chino".getBytes());

    // Track the exact rewards rolled so UI/messages match what actually drops.
    private List<ItemStack> lastRolledRewards;

    /**
     * The super call receives the chakra value first; setup then equips gear and fills the pool,
     * and the tracking maps are seeded last.
     */
    public EntityChinoChinoike(World worldIn) {
        super(worldIn, BossStatsConfig.chinoChakra);
        setupChinoSpecifics();
        initializeAI();
    }

    // Character-specific setup
    private void setupChinoSpecifics() {
        // An exception here is printed and swallowed, so the entity is still built but may lack
        // its name, gear or full chakra.
        try {
            // Set custom entity type
            this.getEntityData().func_74757_a("NpcSlimVariant", true);

            // Set custom name
            this.func_96094_a("Chino");

            // Equip signature weapon
            equipChinoGear();

            // Initialize chakra to a full pool
            if (this.getChakraPathway() != null) {
                this.getChakraPathway().setMax(BossStatsConfig.chinoChakra);
                this.getChakraPathway().set(BossStatsConfig.chinoChakra);
            }

        } catch (Exception e) {
            System.err.println("[ChinoChinoike] Error in setup: " + e.getMessage());
        }
    }

    /**
     * Seeds every counter that is later incremented with get plus one, so those increments never
     * see a missing key.
     */
    private void initializeAI() {
        // Initialize jutsu tracking
        jutsuSuccessCount.put("BLOOD_PRISON", 0);
        jutsuSuccessCount.put("BLOOD_ATTACK", 0);
        jutsuSuccessCount.put("BLOOD_EXPLOSION", 0);
        jutsuSuccessCount.put("EXPLODING_HUMAN", 0);

        jutsuAttemptCount.put("BLOOD_PRISON", 0);
        jutsuAttemptCount.put("BLOOD_ATTACK", 0);
        jutsuAttemptCount.put("BLOOD_EXPLOSION", 0);
        jutsuAttemptCount.put("EXPLODING_HUMAN", 0);
    }

    /**
     * Builds Chino's awakened Ketsuryugan, owned by Chino.
     */
    private ItemStack createChinoKetsuryugan() {
        // Builds a single helmet stack; it is called both when equipping and when rolling rewards,
        // so the worn and dropped eyes are set up the same way.
        ItemStack ketsuryugan = new ItemStack(ItemDynamicKetsuryugan.helmet, 1);
        ketsuryugan.func_151001_c(net.minecraft.util.text.TextFormatting.DARK_RED + "Chino's Ketsuryugan");

        ItemDynamicKetsuryugan.initializeKetsuryugan(ketsuryugan);
        ItemDynamicKetsuryugan.awakenKetsuryugan(ketsuryugan);
        ItemDynamicKetsuryugan.setKetsuryuganForm(ketsuryugan, ItemDynamicKetsuryugan.FORM_ACTIVATED);

        // Stamps the fixed CHINO_UUID as owner, so each copy from this builder carries identical
        // ownership data.
        setNPCOwnership(ketsuryugan, "Chino", CHINO_UUID);

        return ketsuryugan;
    }

    private void setNPCOwnership(ItemStack dojutsu, String npcName, UUID npcUUID) {
        // Attaches a new compound when the stack has none, so the compound fetched next can be
        // written to.
        if (!dojutsu.func_77942_o()) {
            dojutsu.func_77982_d(new NBTTagCompound());
        }

        NBTTagCompound nbt = dojutsu.func_77978_p();
        // The owner UUID is written both through ProcedureUtils and as plain strings under two
        // separate keys, so readers of any of those keys see the same value.
        ProcedureUtils.setOriginalOwner(dojutsu, npcUUID);
        nbt.func_74778_a("original_owner_uuid", npcUUID.toString());
        nbt.func_74757_a("is_owned", true);
        nbt.func_74778_a("owner_id", npcUUID.toString());
        nbt.func_74778_a("owner_name", npcName);
        // Marks the stack as an NPC dojutsu in addition to the owner name and id.
        nbt.func_74757_a("is_npc_dojutsu", true);
    }

    // Character-specific equipment
    private void equipChinoGear() {
        // Gear failures are printed and swallowed; if building the helmet throws, the kunai is
        // never equipped either, since it comes after in the same block.
        try {
            // Equip Chinoike Helmet (Ketsuryugan)
            ItemStack chinoHelmet = createChinoKetsuryugan();
            this.func_184201_a(EntityEquipmentSlot.HEAD, chinoHelmet);
            this.func_184642_a(EntityEquipmentSlot.HEAD, 0.0f);

            // Equip kunai as a weapon
            ItemStack kunai = new ItemStack(ItemKunai.block, 1);
            this.func_184201_a(EntityEquipmentSlot.MAINHAND, kunai);
            this.func_184642_a(EntityEquipmentSlot.MAINHAND, 0.15f);
        } catch (Exception e) {
            System.err.println("[ChinoChinoike] Error equipping gear: " + e.getMessage());
        }
    }

    @Override
    protected void initChinokeAI() {
        try {
            // Both task lists are emptied first, so only the entries added below remain, whatever
            // was registered before.
            this.field_70714_bg.field_75782_a.clear();
            this.field_70715_bh.field_75782_a.clear();

            // Base AI setup
            this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
            // Lower numbers win when tasks conflict, so swimming beats attacking, and attacking
            // beats moving, wandering and looking around.
            this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.2D, false));
            this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.0D, 32.0F));
            this.field_70714_bg.func_75776_a(3, new EntityAIWander(this, 1.0D));
            this.field_70714_bg.func_75776_a(4, new EntityAIWatchClosest(this, EntityPlayer.class, 10.0F));
            this.field_70714_bg.func_75776_a(5, new EntityAILookIdle(this));

            // Targeting first retaliates against whoever hurt Chino, then falls back to the
            // nearest player.
            this.field_70715_bh.func_75776_a(1, new EntityAIHurtByTarget(this, false, new Class[0]));
            this.field_70715_bh.func_75776_a(2, new EntityAINearestAttackableTarget(this, EntityPlayer.class, true));

        } catch (Exception e) {
            System.err.println("[ChinoChinoike] Error in AI setup: " + e.getMessage());
        }
    }

    @Override
    protected void applyChinokeAttributes() {
        try {
            // Health, damage, speed and armor come from BossStatsConfig; the two values after them
            // are fixed in code.
            this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(BossStatsConfig.chinoHealth);
            this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(BossStatsConfig.chinoDamage);
            this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(BossStatsConfig.chinoSpeed);
            this.func_110148_a(SharedMonsterAttributes.field_188791_g).func_111128_a(BossStatsConfig.chinoArmor);
            this.func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(0.4D);
            this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(35.0D);
            // Current health is set to the configured maximum so the boss starts full and
            // updateFightPhase begins in CURIOUS.
            this.func_70606_j((float) BossStatsConfig.chinoHealth);
        } catch (Exception e) {
            System.err.println("[ChinoChinoike] Error applying attributes: " + e.getMessage());
        }
    }

    // Character-specific update logic
    @Override
    protected void onChinokeUpdate() {
        // The phase is refreshed before cooldowns and the jutsu schedule run, so the interval and
        // branch used this tick match the current health.
        try {
            // Update fight phase
            updateFightPhase();

            // Update cooldowns
            if (explodingHumanCooldown > 0) explodingHumanCooldown--;
            if (bloodDragonCooldown > 0) bloodDragonCooldown--;
            if (bloodPrisonCooldown > 0) bloodPrisonCooldown--;
            if (phaseTransitionCooldown > 0) phaseTransitionCooldown--;

            // Handle jutsu preparation
            if (preparingJutsu && jutsuPreparationTimer > 0) {
                jutsuPreparationTimer--;

                if (jutsuPreparationTimer <= 0) {
                    // Cast jutsu
                    preparingJutsu = false;
                    executeRandomJutsu();
                }
            }

            // Update special states
            if (isCastingBloodPrison) {
                // Runs only while the casting flag is set; updateBloodPrison clears the flag
                // itself once its timer runs out.
                updateBloodPrison();
            }

            // Jutsu frequency depends on the phase
            EntityLivingBase target = this.func_70638_az();
            // A new preparation is scheduled only with a living target and none pending, so
            // preparations never overlap.
            if (target != null && target.func_70089_S() && !preparingJutsu) {
                int jutsuInterval = getJutsuIntervalForPhase();

                // The modulo makes preparation possible only on multiples of the phase interval;
                // in DESPERATE, with 40, that is one chance every 40 ticks, further gated by
                // canUseJutsu and the 100-chakra check in prepareJutsu.
                if (this.field_70173_aa % jutsuInterval == 0 && canUseJutsu()) {
                    prepareJutsu();
                }
            }

            // Ketsuryugan: activate as soon as there is a target and enough chakra
            if (target != null && !isKetsuryuganActive() && getChakra() > getMaxChakra() * 0.2) {
                activateKetsuryugan(1000);
            }

        } catch (Exception e) {
            // Silently catch errors
        }
    }

    // Fight phase management
    private void updateFightPhase() {
        // Returning here keeps the current phase for the rest of the cooldown, even if health has
        // already crossed another threshold.
        if (phaseTransitionCooldown > 0) return;

        // Each threshold is a strict greater-than, so exactly 80 percent health gives TESTING, not
        // CURIOUS; example: 50 out of 100 health is 0.5, which falls into SERIOUS.
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
        FightPhase newPhase = currentPhase;

        // Phase transitions based on health
        if (healthPercent > 0.8f) {
            newPhase = FightPhase.CURIOUS;
        } else if (healthPercent > 0.6f) {
            newPhase = FightPhase.TESTING;
        } else if (healthPercent > 0.4f) {
            newPhase = FightPhase.SERIOUS;
        } else if (healthPercent > 0.2f) {
            newPhase = FightPhase.VENGEFUL;
        } else {
            newPhase = FightPhase.DESPERATE;
        }

        // Health can also rise, so healing moves the phase back to an earlier one; if health
        // crosses two bands during the cooldown, the phase jumps straight to the later band and
        // the skipped phase's dialogue is never sent.
        if (newPhase != currentPhase) {
            currentPhase = newPhase;
            phaseTransitionCooldown = 100; // 5 second cooldown

            // Chino dialogue for phase change
            EntityPlayer nearestPlayer = findNearestPlayer();
            // The dialogue goes only to the nearest player found; with none, the phase still
            // changes silently.
            if (nearestPlayer != null) {
                nearestPlayer.func_146105_b(new net.minecraft.util.text.TextComponentString(
                        net.minecraft.util.text.TextFormatting.DARK_RED + "Chino: \"" + newPhase.dialogue + "\""
                ), false);
            }
        }
    }

    /**
     * Lower intervals mean more frequent preparation chances as health falls, from every 120 ticks
     * in CURIOUS down to every 40 in DESPERATE.
     */
    private int getJutsuIntervalForPhase() {
        switch (currentPhase) {
            case CURIOUS:
                return 120;
            case TESTING:
                return 100;
            case SERIOUS:
                return 80;
            case VENGEFUL:
                return 60;
            case DESPERATE:
                return 40;
            default:
                return 100;
        }
    }

    // Jutsu preparation system
    private void prepareJutsu() {
        // This check only reads chakra; nothing is spent until the chosen technique runs.
        if (getChakra() < 100) {
            // Not enough chakra
            return;
        }

        preparingJutsu = true;
        jutsuPreparationTimer = 25; // 1.25 seconds preparation

        // Face target
        EntityLivingBase target = this.func_70638_az();
        if (target != null) {
            // Turns toward the target at the start of preparation so the technique fires roughly
            // in its direction 25 ticks later.
            this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);
        }
    }

    // Main jutsu selection
    private void executeRandomJutsu() {
        EntityLivingBase target = this.func_70638_az();
        // A target that died or was dropped during preparation cancels the cast, and nothing is
        // spent.
        if (target == null || !target.func_70089_S()) return;

        double distance = this.func_70032_d(target);
        // One float drives the whole chain, so thresholds overlap: with blood pool strength at
        // least 50, a roll below 0.28 always picks Blood Explosion, leaving only rolls in [0.28,
        // 0.40) for Blood Prison.
        float random = this.func_70681_au().nextFloat();

        // Choose jutsu based on phase and situation
        if (currentPhase.useAdvancedTechniques) {
            // Advanced techniques for serious phases
            if (getBloodPoolStrength() >= 50 && random < 0.28f) {
                performBloodExplosionJutsu(target);
            } else if (bloodPrisonCooldown <= 0 && distance <= 12 && random < 0.40f) {
                castBloodPrisonJutsu(target);
            } else if (bloodDragonCooldown <= 0 && distance > 5 && random < 0.55f) {
                performBloodDragon(target);
            } else if (explodingHumanCooldown <= 0 && distance <= 4) {
                performExplodingHumanJutsu(target);
            } else {
                // Enhanced basic attacks
                performEnhancedBloodAttack(target);
            }
        } else {
            // Basic techniques for early phases
            if (bloodPrisonCooldown <= 0 && distance <= 10 && random < 0.35f) {
                castBloodPrisonJutsu(target);
            } else if (bloodDragonCooldown <= 0 && distance > 6 && random < 0.40f) {
                performBloodDragon(target);
            } else {
                performEnhancedBloodAttack(target);
            }
        }
    }

    // CHINO-SPECIFIC JUTSU METHODS
    private void castBloodPrisonJutsu(EntityLivingBase target) {
        // The first check on the target runs before any chakra is spent, so a failed check costs
        // nothing.
        if (!func_70685_l(target)) return;

        double chakraCost = KetsuryuganAbilityConfig.bloodPrison_chakraCost;
        // The attempt counter is bumped only after chakra is paid, so a cast refused for lack of
        // chakra is not counted as an attempt.
        if (!consumeChakra(chakraCost)) return;

        jutsuAttemptCount.put("BLOOD_PRISON", jutsuAttemptCount.get("BLOOD_PRISON") + 1);
        // Movement is cleared and Chino turns to the target so the cast does not happen
        // mid-stride.
        this.func_70661_as().func_75499_g();
        this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);

        // Apply Blood Prison genjutsu using BloodPrisonGenjutsu, capped at 6 seconds
        int prisonDuration = Math.min(120, KetsuryuganAbilityConfig.bloodPrison_duration);
        BloodPrisonGenjutsu.applyBloodPrison(this, target,
                prisonDuration,
                KetsuryuganAbilityConfig.bloodPrison_dotTicks,
                KetsuryuganAbilityConfig.bloodPrison_damagePerTick);

        isCastingBloodPrison = true;
        // The 40-tick casting timer is separate from the genjutsu duration passed above; it only
        // governs facing and blocking other techniques.
        bloodPrisonTimer = 40;
        bloodPrisonTarget = target;
        bloodPrisonCooldown = KetsuryuganAbilityConfig.bloodPrison_cooldown;
        jutsuSuccessCount.put("BLOOD_PRISON", jutsuSuccessCount.get("BLOOD_PRISON") + 1);

        EntityPlayer nearestPlayer = findNearestPlayer();
        if (nearestPlayer != null) {
            nearestPlayer.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.DARK_RED + "" +
                            net.minecraft.util.text.TextFormatting.BOLD + "Chino: \"Blood Prison Genjutsu!\""), false);
        }

        // Blood particle burst around the target
        if (field_70170_p instanceof net.minecraft.world.WorldServer) {
            ((net.minecraft.world.WorldServer) field_70170_p).func_175739_a(
                    net.minecraft.util.EnumParticleTypes.REDSTONE,
                    target.field_70165_t,
                    target.field_70163_u + 1.0,
                    target.field_70161_v,
                    30, 1.0, 1.0, 1.0, 0.1,
                    new int[0]
            );
        }
        // A shared cooldown is set on top of the technique's own cooldown.
        setJutsuCooldown(80);
    }

    /**
     * Called each tick while the casting flag is set; it ends the cast once the 40-tick timer
     * reaches zero.
     */
    private void updateBloodPrison() {
        // The prison effects are applied by BloodPrisonGenjutsu; this only tracks the casting timer

        if (bloodPrisonTimer > 0) {
            bloodPrisonTimer--;

            // Keep target facing
            EntityLivingBase t = bloodPrisonTarget;
            // A dead or missing target stops the facing, but the timer still runs down to zero.
            if (t != null && t.func_70089_S()) {
                this.func_70671_ap().func_75651_a(t, 30.0F, 30.0F);
            }
        }

        // Checked after the decrement, so the tick that reaches zero also clears the flag and
        // drops the target reference.
        if (bloodPrisonTimer <= 0) {
            isCastingBloodPrison = false;
            bloodPrisonTarget = null;
        }
    }

    private void performExplodingHumanJutsu(EntityLivingBase target) {
        double chakraCost = 200;
        // Only checks the cost here; chakra is taken after the handler reports a successful cast.
        if (getChakra() < chakraCost) return;

        jutsuAttemptCount.put("EXPLODING_HUMAN", jutsuAttemptCount.get("EXPLODING_HUMAN") + 1);
        this.func_70661_as().func_75499_g();
        faceTargetNow(target);

        boolean cast;
        try {
            // An empty stack is passed as the item; an exception from the handler is treated as a
            // failed cast.
            cast = new BloodExplodeJutsuHandler().createJutsu(ItemStack.field_190927_a, this, 1.0F);
        } catch (Exception e) {
            cast = false;
        }
        if (!cast) {
            // On failure, no chakra is spent and the technique cooldown is not started, so only a
            // short 20-tick shared cooldown delays the next try.
            setJutsuCooldown(20);
            return;
        }
        // The result of consumeChakra is not checked here, since the amount was already confirmed
        // above.
        consumeChakra(chakraCost);

        // Curse sound
        this.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                net.minecraft.util.SoundEvent.field_187505_a.func_82594_a(new net.minecraft.util.ResourceLocation("entity.elder_guardian.curse")),
                net.minecraft.util.SoundCategory.HOSTILE, 1.0f, 0.5f);

        // Enhanced visual feedback
        if (field_70170_p instanceof net.minecraft.world.WorldServer) {
            ((net.minecraft.world.WorldServer) field_70170_p).func_175739_a(
                    net.minecraft.util.EnumParticleTypes.SPELL_WITCH,
                    target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                    20, 0.5, 0.8, 0.5, 0.1, new int[0]
            );
        }

        EntityPlayer nearestPlayer = findNearestPlayer();
        if (nearestPlayer != null) {
            nearestPlayer.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.DARK_RED + "Chino: \"Your blood will betray you...\""), true
            );
        }

        // Sets a 240-tick cooldown for this technique plus a 60-tick shared one.
        explodingHumanCooldown = 240;
        setJutsuCooldown(60);
        jutsuSuccessCount.put("EXPLODING_HUMAN", jutsuSuccessCount.get("EXPLODING_HUMAN") + 1);
    }

    private void performBloodDragon(EntityLivingBase target) {
        double chakraCost = 220;
        // Chakra is paid before the dragon is built, so returning here means nothing else happens.
        if (!consumeChakra(chakraCost)) return;

        jutsuAttemptCount.merge("BLOOD_DRAGON", 1, Integer::sum);
        this.func_70661_as().func_75499_g();

        // Face target instantly
        faceTargetNow(target);

        // A thrown exception skips only the dragon spawn; sound, particles, cooldowns, message and
        // the success count still follow.
        try {
            com.velralio.shinobiaddon.entity.dojutsu.EntityShinobiBloodDragon dragon =
                    new com.velralio.shinobiaddon.entity.dojutsu.EntityShinobiBloodDragon(this,
                            field_70165_t,
                            field_70163_u + func_70047_e(),
                            field_70161_v,
                            target);
            // Calls trackAndShoot on the dragon before adding it to the world.
            dragon.trackAndShoot(target);
            this.field_70170_p.func_72838_d(dragon);
        } catch (Exception ignored) {}

        this.field_70170_p.func_184148_a(null, field_70165_t, field_70163_u, field_70161_v,
                net.minecraft.util.SoundEvent.field_187505_a.func_82594_a(new net.minecraft.util.ResourceLocation("entity.elder_guardian.curse")),
                net.minecraft.util.SoundCategory.HOSTILE, 1.0f, 0.7f);

        // Enhanced particle effect
        if (field_70170_p instanceof net.minecraft.world.WorldServer) {
            ((net.minecraft.world.WorldServer) field_70170_p).func_175739_a(
                    net.minecraft.util.EnumParticleTypes.REDSTONE,
                    field_70165_t, field_70163_u + 1.0, field_70161_v,
                    30, 0.6, 0.8, 0.6, 0.1, new int[0]
            );
        }

        // DESPERATE shortens the recast wait from 220 to 140 ticks.
        bloodDragonCooldown = currentPhase == FightPhase.DESPERATE ? 140 : 220;
        setJutsuCooldown(60);

        EntityPlayer nearestPlayer = findNearestPlayer();
        if (nearestPlayer != null) {
            nearestPlayer.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.DARK_RED + "Chino: \"Blood Dragon!\""), true
            );
        }

        jutsuSuccessCount.merge("BLOOD_DRAGON", 1, Integer::sum);
    }

    // Face target immediately
    private void faceTargetNow(EntityLivingBase target) {
        // dy compares eye heights, so the pitch aims eye to eye, not feet to feet.
        double dx = target.field_70165_t - this.field_70165_t;
        double dy = (target.field_70163_u + target.func_70047_e()) - (this.field_70163_u + this.func_70047_e());
        double dz = target.field_70161_v - this.field_70161_v;
        double horiz = Math.sqrt(dx * dx + dz * dz);

        // Example: a target straight along +z gives dx 0 and dz 5, atan2 of 90 degrees, so yaw 0;
        // a target along +x gives atan2 of 0, so yaw -90.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        // Negated so a target above gives a negative pitch; example: dy 3 over a horizontal
        // distance of 3 is 45 degrees, so pitch -45.
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horiz));

        // The computed yaw goes into two fields and the pitch into one, then the look helper is
        // also pointed at the target with wider turn limits than the other callers use.
        this.field_70177_z = yaw;
        this.field_70125_A = pitch;
        this.field_70759_as = yaw;

        this.func_70671_ap().func_75651_a(target, 60.0F, 60.0F);
    }

    /**
     * No chakra or blood-pool check happens here; both callers check that blood pool strength is
     * at least 50 before calling.
     */
    private void performBloodExplosionJutsu(EntityLivingBase target) {
        jutsuAttemptCount.put("BLOOD_EXPLOSION", jutsuAttemptCount.get("BLOOD_EXPLOSION") + 1);
        // The damage itself is done by performBloodExplosion; this method adds the particles,
        // sound, message, shared cooldown and counters.
        performBloodExplosion(target);

        // Massive blood particle burst
        if (field_70170_p instanceof net.minecraft.world.WorldServer) {
            ((net.minecraft.world.WorldServer) field_70170_p).func_175739_a(
                    net.minecraft.util.EnumParticleTypes.REDSTONE,
                    target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                    50, 2.0, 2.0, 2.0, 0.2, new int[0]
            );
        }

        this.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                net.minecraft.util.SoundEvent.field_187505_a.func_82594_a(new net.minecraft.util.ResourceLocation("entity.generic.explode")),
                net.minecraft.util.SoundCategory.HOSTILE, 0.8f, 0.6f);

        EntityPlayer nearestPlayer = findNearestPlayer();
        if (nearestPlayer != null) {
            nearestPlayer.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.DARK_RED + "" +
                            net.minecraft.util.text.TextFormatting.BOLD + "Chino: \"Blood Explosion!\""), true
            );
        }

        // The 120-tick shared cooldown is the longest set by any technique here.
        setJutsuCooldown(120);
        jutsuSuccessCount.put("BLOOD_EXPLOSION", jutsuSuccessCount.get("BLOOD_EXPLOSION") + 1);
    }

    /**
     * The fallback technique in both branches of executeRandomJutsu; it has no cooldown of its own
     * beyond the shared one.
     */
    private void performEnhancedBloodAttack(EntityLivingBase target) {
        jutsuAttemptCount.put("BLOOD_ATTACK", jutsuAttemptCount.get("BLOOD_ATTACK") + 1);

        // Scale damage by phase
        float damage = 5.0f * currentPhase.damageMultiplier;
        performBloodAttack(target, damage);

        setJutsuCooldown(30); // Faster cooldown for basic attacks
        jutsuSuccessCount.put("BLOOD_ATTACK", jutsuSuccessCount.get("BLOOD_ATTACK") + 1);
    }

    // Character-specific combat reactions
    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        // Runs only on the server side and only once per entity, since the flag is also saved to
        // NBT.
        if (!hasShownFirstAttackMessage && !this.field_70170_p.field_72995_K) {
            attacker.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.DARK_RED + "Chino: \"" + currentPhase.dialogue + "\""
            ), false);
            hasShownFirstAttackMessage = true;
        }
    }

    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        // Immediate aggro and switch target to the attacker
        this.func_70624_b(attacker);
        this.func_70604_c(attacker);

        // Track player behavior
        if (damage > 6) {
            playerMeleeCount++;
        }

        // React to heavy damage with a genjutsu
        if (damage > 12 && isKetsuryuganActive() && this.func_70681_au().nextFloat() < 0.35f) {
            castGenjutsu(attacker, 60);

            EntityPlayer nearestPlayer = findNearestPlayer();
            if (nearestPlayer != null) {
                nearestPlayer.func_146105_b(new net.minecraft.util.text.TextComponentString(
                        net.minecraft.util.text.TextFormatting.DARK_RED + "Chino: \"Caught in my genjutsu!\""), true
                );
            }
        }
    }

    // Override base class methods with Chino-specific logic
    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        // Both checks come before the distance roll, so no random number is drawn while jutsu are
        // unavailable or Blood Prison is being cast.
        if (!canUseJutsu()) return false;

        // Don't use basic jutsu if currently casting Blood Prison
        if (isCastingBloodPrison) return false;

        double distance = this.func_70032_d(target);

        // Three distance bands: above 3 and up to 10 gives 40 percent, 3 or less gives 30 percent,
        // beyond 10 gives 20 percent; exactly 3 falls in the 30 percent band.
        if (distance <= 10 && distance > 3) {
            return this.func_70681_au().nextFloat() < 0.4f;
        } else if (distance <= 3) {
            return this.func_70681_au().nextFloat() < 0.3f;
        } else {
            return this.func_70681_au().nextFloat() < 0.2f;
        }
    }

    @Override
    protected void performJutsu(EntityPlayer target) {
        // Ignores the passed player and uses the current attack target through executeRandomJutsu,
        // which gives up if that target is null or dead.
        executeRandomJutsu();
    }

    @Override
    protected boolean shouldUseSpecialAttack(EntityPlayer target) {
        // Blood explosion needs a strong blood pool and an advanced phase
        if (getBloodPoolStrength() >= 50 && currentPhase.useAdvancedTechniques) {
            // A 30 percent roll, reached only in the three advanced phases with blood pool
            // strength at least 50.
            return this.func_70681_au().nextFloat() < 0.30f;
        }
        return false;
    }

    @Override
    protected void performSpecialAttack(EntityPlayer target) {
        // The blood pool is checked again because it may change between the decision and the call.
        if (getBloodPoolStrength() >= 50) {
            performBloodExplosionJutsu(target);
        }
    }

    /**
     * Searches only the list stored by the last getRewardItems call; with no roll yet it reports
     * false.
     */
    private boolean hasItem(Item item) {
        if (lastRolledRewards == null) return false;
        for (ItemStack stack : lastRolledRewards) {
            // Empty stacks are skipped, and items are compared by identity.
            if (!stack.func_190926_b() && stack.func_77973_b() == item) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new ArrayList<>();

        if (ItemRyo100.block != null) {
            // Example: nextInt(6) gives 0 to 5, so the stack holds 5 to 10; no Ryo is added when
            // the item is not registered.
            rewards.add(new ItemStack(ItemRyo100.block, 5 + this.func_70681_au().nextInt(6)));
        }

        // 35% chance to drop Chino's Ketsuryugan
        if (this.func_70681_au().nextFloat() < 0.35F) {
            // The dropped eyes come from the same builder as the worn helmet, so they carry the
            // same name, form and owner data.
            rewards.add(createChinoKetsuryugan());
        }

        // Stored so getRewardMessages can report exactly what was rolled; a later roll replaces
        // it.
        lastRolledRewards = rewards;
        return rewards;
    }

    @Override
    protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<>();

        // Relies on getRewardItems having run first; without it, the list is null and the gray
        // message is chosen.
        boolean eyesDropped = hasItem(ItemDynamicKetsuryugan.helmet);

        if (eyesDropped) {
            messages.add(net.minecraft.util.text.TextFormatting.DARK_RED + "Chino: \"Perhaps you can carry on the Chinoike legacy...\"");
            messages.add(net.minecraft.util.text.TextFormatting.GOLD + "You have obtained Chino's Ketsuryugan!");
        } else {
            messages.add(net.minecraft.util.text.TextFormatting.GRAY + "Chino: \"The blood of the Chinoike... lives on in memory only.\"");
        }

        return messages;
    }

    @Override
    protected void writeChinokeToNBT(NBTTagCompound compound) {
        compound.func_74757_a("HasShownFirstMessage", hasShownFirstAttackMessage);
        // The phase is saved by ordinal, so reordering the FightPhase constants changes what older
        // saved ordinals load as.
        compound.func_74768_a("CurrentPhase", currentPhase.ordinal());
        compound.func_74768_a("ExplodingHumanCooldown", explodingHumanCooldown);
        compound.func_74768_a("BloodDragonCooldown", bloodDragonCooldown);
        compound.func_74768_a("BloodPrisonCooldown", bloodPrisonCooldown);
        compound.func_74768_a("PlayerMeleeCount", playerMeleeCount);
        compound.func_74768_a("PlayerRangedCount", playerRangedCount);
        // The casting flag and its timer are saved together so a reload resumes the 40-tick cast
        // where it stopped.
        compound.func_74757_a("IsCastingBloodPrison", isCastingBloodPrison);
        compound.func_74768_a("BloodPrisonTimer", bloodPrisonTimer);
    }

    @Override
    protected void readChinokeFromNBT(NBTTagCompound compound) {
        this.hasShownFirstAttackMessage = compound.func_74767_n("HasShownFirstMessage");
        int phaseOrdinal = compound.func_74762_e("CurrentPhase");
        // An ordinal outside the enum's range leaves the phase unchanged instead of throwing.
        if (phaseOrdinal >= 0 && phaseOrdinal < FightPhase.values().length) {
            currentPhase = FightPhase.values()[phaseOrdinal];
        }
        this.explodingHumanCooldown = compound.func_74762_e("ExplodingHumanCooldown");
        this.bloodDragonCooldown = compound.func_74762_e("BloodDragonCooldown");
        this.bloodPrisonCooldown = compound.func_74762_e("BloodPrisonCooldown");
        this.playerMeleeCount = compound.func_74762_e("PlayerMeleeCount");
        this.playerRangedCount = compound.func_74762_e("PlayerRangedCount");
        // A restored casting flag comes back without bloodPrisonTarget, so after a reload the
        // timer still runs out but no facing happens.
        this.isCastingBloodPrison = compound.func_74767_n("IsCastingBloodPrison");
        this.bloodPrisonTimer = compound.func_74762_e("BloodPrisonTimer");
    }

    @Override
    public String func_70005_c_() {
        // Returns the fixed string no matter what name tag was set.
        return "Chino";
    }

    // No loot table
    protected ResourceLocation func_184647_J() {
        return null;
    }
}
