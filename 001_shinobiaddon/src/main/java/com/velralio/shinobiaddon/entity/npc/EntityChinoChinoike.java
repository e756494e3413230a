/*
 * Runs a boss NPC whose fight moves through five phases picked from its health ratio. Each phase
 * sets a jutsu interval, a damage multiplier and a line of dialogue. The per-tick hook
 * onChinokeUpdate drives the fight: it refreshes the phase, counts down cooldowns, finishes a
 * 25-tick wind-up started by prepareJutsu by calling executeRandomJutsu, and advances an active
 * Blood Prison. Selection picks one of four techniques from the phase, distance, blood pool
 * strength and a single random roll, and every technique that runs sets a shared cooldown through
 * the base class. Base-class hooks also route hit reactions, reward rolls and messages, and NBT
 * saving here; getRewardMessages reads the list cached by getRewardItems, so the roll must come
 * first.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.entity.EntityChinokeNPCBase;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;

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
import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.item.ItemKunai;
import net.narutomod.item.ItemRyo100;
import net.narutomod.item.ItemRyo1000;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Boss NPC built on the shared Chinoike NPC base, whose chakra, genjutsu, blood attack and
 * cooldown methods the techniques below call.
 */
public class EntityChinoChinoike extends EntityChinokeNPCBase {
    
    // Combat state variables
    private boolean hasShownFirstAttackMessage = false;
    /**
     * True during the wind-up between prepareJutsu and executeRandomJutsu; while set,
     * onChinokeUpdate starts no other preparation.
     */
    private boolean preparingJutsu = false;
    /**
     * Ticks left in the wind-up; it counts down only while preparingJutsu is true, and the jutsu
     * fires on the update where it reaches zero.
     */
    private int jutsuPreparationTimer = 0;
    /**
     * Set only after castGenjutsu succeeds for Blood Prison; while true, updateBloodPrison runs
     * every update, shouldUseJutsu returns false, and neither selection branch picks Blood Prison
     * again.
     */
    private boolean isCastingBloodPrison = false;
    /**
     * Ticks left in the prison, set to 160 and lowered by one per update.
     */
    private int bloodPrisonTimer = 0;
    /**
     * Entity held by the prison; it is cleared together with isCastingBloodPrison whenever the
     * prison ends.
     */
    private EntityLivingBase bloodPrisonTarget = null;
    /**
     * Ticks before Exploding Human may be chosen again; set to 200 after a cast.
     */
    private int explodingHumanCooldown = 0;
    
    // Fight phases, selected by remaining health
    private enum FightPhase {
        /**
         * Constants run from the highest health band to the lowest, and NBT stores their ordinal,
         * so reordering them changes which phase saved entities load into.
         */
        CURIOUS(false, 1.0f, "You dare challenge the Chinoike?"),
        TESTING(false, 1.1f, "Let me see your resolve..."),
        /**
         * From SERIOUS on, useAdvancedTechniques opens Blood Explosion and Exploding Human in
         * executeRandomJutsu and lets shouldUseSpecialAttack return true.
         */
        SERIOUS(true, 1.3f, "I'll show you the power of the Ketsuryugan!"),
        VENGEFUL(true, 1.5f, "Feel the pain of my clan!"),
        DESPERATE(true, 1.7f, "I won't let our bloodline end here!");

        final boolean useAdvancedTechniques;
        /**
         * Scales prison pulse damage (base 3) and enhanced blood attack damage (base 5); for
         * example VENGEFUL gives 3 × 1.5 = 4.5 per pulse.
         */
        final float damageMultiplier;
        /**
         * Sent to the nearest player when this phase begins, and to the first attacker as whatever
         * phase is current at that moment.
         */
        final String dialogue;

        FightPhase(boolean advanced, float damage, String dialogue) {
            this.useAdvancedTechniques = advanced;
            this.damageMultiplier = damage;
            this.dialogue = dialogue;
        }
    }
    
    /**
     * Starts at CURIOUS; updateFightPhase recomputes it from health on every update that is not
     * inside the phase lock.
     */
    private FightPhase currentPhase = FightPhase.CURIOUS;
    /**
     * Phase lock in ticks; while above zero, updateFightPhase returns before looking at health.
     */
    private int phaseTransitionCooldown = 0;
    /**
     * Counts incoming hits above 6 damage in onAttackedBy; it is saved and loaded with NBT.
     */
    private int playerMeleeCount = 0;
    private int playerRangedCount = 0;
    
    // Jutsu success tracking
    private Map<String, Integer> jutsuSuccessCount = new HashMap<>();
    /**
     * Only Blood Prison can add an attempt without a success, when castGenjutsu returns false; the
     * other techniques add one to both maps in the same call.
     */
    private Map<String, Integer> jutsuAttemptCount = new HashMap<>();
    
    /**
     * Name-based UUID built from the bytes of "Chino", so every instance and every eye it creates
     * records the same owner id.
     */
    private static final UUID CHINO_UUID = UUID.nameUUIDFromBytes("Chino".getBytes());

    /**
     * Passes the configured chakra amount to the base, then names and equips the NPC and seeds the
     * jutsu counters.
     */
    public EntityChinoChinoike(World world) {
        super(world, BossStatsConfig.chinoChakra);
        setupChinoSpecifics();
        initializeAI();
    }
    
    /**
     * The catch logs and swallows any exception, so a failure while naming, equipping or filling
     * chakra does not stop construction, though the steps after the failing one in the block are
     * skipped.
     */
    private void setupChinoSpecifics() {
        try {
            // Set NPC variant
            this.getEntityData().func_74757_a("NpcSlimVariant", true);
            this.func_96094_a("Chino");
            
            // Equip starting gear
            equipChinoGear();
            
            // Initialize chakra
            if (getChakraPathway() != null) {
                getChakraPathway().setMax(BossStatsConfig.chinoChakra);
                getChakraPathway().set(BossStatsConfig.chinoChakra);
            }
        } catch (Exception e) {
            System.err.println("[ChinoChinoike] Error in setup: " + e.getMessage());
        }
    }
    
    /**
     * Seeds both maps with zero for the four keys the technique methods use; those methods add one
     * with get(...) + 1, which unboxes the value, so any new technique key must be seeded here
     * first or the increment throws.
     */
    private void initializeAI() {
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
     * Builds a new helmet stack on each call; the worn gear and the reward drop both come from
     * here, so they share the dark red name, the awakened state, form 1 and the NPC ownership
     * tags. Ownership is written last, onto the finished stack.
     */
    private ItemStack createChinoKetsuryugan() {
        ItemStack helmet = new ItemStack(ItemDynamicKetsuryugan.helmet, 1);
        helmet.func_151001_c(TextFormatting.DARK_RED + "Chino's Ketsuryugan");
        
        // Initialize and awaken the Ketsuryugan
        ItemDynamicKetsuryugan.initializeKetsuryugan(helmet);
        ItemDynamicKetsuryugan.awakenKetsuryugan(helmet);
        ItemDynamicKetsuryugan.setKetsuryuganForm(helmet, 1);
        
        setNPCOwnership(helmet, "Chino", CHINO_UUID);
        
        return helmet;
    }
    
    /**
     * Adds an empty tag compound when the stack has none, so nbt below is never null. It then
     * records the UUID as original owner both through ProcedureUtils and as plain string keys, and
     * flags the stack as owned and as NPC gear.
     */
    private void setNPCOwnership(ItemStack dojutsu, String npcName, UUID npcUUID) {
        if (!dojutsu.func_77942_o()) {
            dojutsu.func_77982_d(new NBTTagCompound());
        }
        NBTTagCompound nbt = dojutsu.func_77978_p();
        
        ProcedureUtils.setOriginalOwner(dojutsu, npcUUID);
        nbt.func_74778_a("original_owner_uuid", npcUUID.toString());
        nbt.func_74757_a("is_owned", true);
        nbt.func_74778_a("owner_id", npcUUID.toString());
        nbt.func_74778_a("owner_name", npcName);
        nbt.func_74757_a("is_npc_dojutsu", true);
    }
    
    /**
     * Puts the eye on the head and a kunai in the main hand. The float set per slot is that slot's
     * drop chance: 0 for the helmet, so the eye leaves only through the reward roll, and 0.15 for
     * the kunai.
     */
    private void equipChinoGear() {
        try {
            // Equip Chino's Ketsuryugan
            ItemStack chinoHelmet = createChinoKetsuryugan();
            this.func_184201_a(EntityEquipmentSlot.HEAD, chinoHelmet);
            this.func_184642_a(EntityEquipmentSlot.HEAD, 0.0F);
            
            // Equip kunai as weapon
            ItemStack kunai = new ItemStack(ItemKunai.block, 1);
            this.func_184201_a(EntityEquipmentSlot.MAINHAND, kunai);
            this.func_184642_a(EntityEquipmentSlot.MAINHAND, 0.15F);
        } catch (Exception e) {
            System.err.println("[ChinoChinoike] Error equipping gear: " + e.getMessage());
        }
    }
    
    /**
     * Clears both task lists so tasks added earlier do not run twice, then re-registers them. In
     * the vanilla scheduler a lower number means higher priority, so swimming (0) beats melee (1)
     * and chasing within 32 blocks (2), and wandering and looking around fill idle time.
     */
    @Override
    protected void initChinokeAI() {
        try {
            // Clear default AI
            this.field_70714_bg.field_75782_a.clear();
            this.field_70715_bh.field_75782_a.clear();
            
            // Core AI tasks
            this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
            
            // Move towards and attack player
            this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.2D, false));
            this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.0D, 32.0f));
            
            // Idle behaviors
            this.field_70714_bg.func_75776_a(3, new EntityAIWander(this, 1.0D));
            this.field_70714_bg.func_75776_a(4, new EntityAIWatchClosest(this, EntityPlayer.class, 10.0f));
            this.field_70714_bg.func_75776_a(5, new EntityAILookIdle(this));
            
            // Target selection
            this.field_70715_bh.func_75776_a(1, new EntityAIHurtByTarget(this, false));
            this.field_70715_bh.func_75776_a(2, new EntityAINearestAttackableTarget<EntityPlayer>(
                this, EntityPlayer.class, true));
        } catch (Exception e) {
            System.err.println("[ChinoChinoike] Error in AI setup: " + e.getMessage());
        }
    }
    
    /**
     * Sets base values for max health, attack damage, movement speed and armor from
     * BossStatsConfig, with fixed knockback resistance 0.4 and follow range 35. It then sets
     * current health to the configured maximum, so the NPC starts at full health with the new cap.
     */
    @Override
    protected void applyChinokeAttributes() {
        try {
            net.minecraft.entity.ai.attributes.IAttributeInstance healthModifier = 
                this.func_110148_a(SharedMonsterAttributes.field_111267_a);
            
            // Apply config-based attributes
            healthModifier.func_111128_a(BossStatsConfig.chinoHealth);
            this.func_110148_a(SharedMonsterAttributes.field_111264_e)
                .func_111128_a(BossStatsConfig.chinoDamage);
            this.func_110148_a(SharedMonsterAttributes.field_111263_d)
                .func_111128_a(BossStatsConfig.chinoSpeed);
            this.func_110148_a(SharedMonsterAttributes.field_188791_g)
                .func_111128_a(BossStatsConfig.chinoArmor);
                
            // Fixed values
            this.func_110148_a(SharedMonsterAttributes.field_111266_c)
                .func_111128_a(0.4D);
            this.func_110148_a(SharedMonsterAttributes.field_111265_b)
                .func_111128_a(35.0D);
                
            this.func_70606_j((float)BossStatsConfig.chinoHealth);
        } catch (Exception e) {
            System.err.println("[ChinoChinoike] Error applying attributes: " + e.getMessage());
        }
    }
    
    /**
     * Order matters here. The phase is refreshed before the interval is read, and a finished
     * wind-up fires before the new-jutsu check. The !preparingJutsu guard stops a second wind-up
     * from starting while one is running.
     */
    @Override
    protected void onChinokeUpdate() {
        try {
            // Update fight phase
            updateFightPhase();
            
            // Update cooldowns
            if (explodingHumanCooldown > 0) explodingHumanCooldown--;
            if (phaseTransitionCooldown > 0) phaseTransitionCooldown--;
            
            // Handle jutsu preparation
            if (preparingJutsu && jutsuPreparationTimer > 0) {
                jutsuPreparationTimer--;
                
                if (jutsuPreparationTimer <= 0) {
                    preparingJutsu = false;
                    executeRandomJutsu();
                }
            }
            
            // Handle ongoing Blood Prison
            if (isCastingBloodPrison) {
                updateBloodPrison();
            }
            
            // Attack logic
            EntityLivingBase target = this.func_70638_az();
            // A wind-up is tried only when the tick counter is a multiple of the phase interval
            // and canUseJutsu allows it; for example DESPERATE tries every 40 ticks and CURIOUS
            // every 120.
            if (target != null && target.func_70089_S() && !preparingJutsu) {
                // Use jutsu based on phase
                int jutsuInterval = getJutsuIntervalForPhase();
                if (this.field_70173_aa % jutsuInterval == 0 && canUseJutsu()) {
                    prepareJutsu();
                }
            }
            
            // Activate Ketsuryugan while chakra is above 20%
            if (target != null && !isKetsuryuganActive() && 
                getChakra() > getMaxChakra() * 0.2) {
                // With a maximum of 1000 chakra, this runs only while chakra is above 200 and the
                // eye is not already active.
                activateKetsuryugan(1000);
            }
        } catch (Exception e) {
            // Silently handle
        }
    }
    
    /**
     * Maps current/max health to a phase using strict lower bounds, with 0.2 or less giving
     * DESPERATE. For example 50 of 100 health is 0.5, which fails > 0.6 and passes > 0.4, so the
     * phase is SERIOUS. The bands are recomputed every time, so healing can move the phase back
     * up.
     */
    private void updateFightPhase() {
        if (phaseTransitionCooldown > 0) return;
        
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
        FightPhase newPhase = currentPhase;
        
        // Health-based phase changes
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
        
        // Update phase if changed
        if (newPhase != currentPhase) {
            currentPhase = newPhase;
            // During the 100-tick lock the phase stays put even if health crosses more bands.
            // After the lock it jumps straight to the band health is in by then, so each
            // announcement is at least 100 ticks apart.
            phaseTransitionCooldown = 100;
            
            EntityPlayer nearestPlayer = findNearestPlayer();
            if (nearestPlayer != null) {
                nearestPlayer.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_RED + "Chino: \"" + newPhase.dialogue + "\""
                ), false);
            }
        }
    }
    
    /**
     * Ticks between wind-up attempts, 20 fewer per phase from 120 down to 40. Every value is
     * positive, which the modulo in onChinokeUpdate needs. The default branch cannot be reached
     * with the five constants.
     */
    private int getJutsuIntervalForPhase() {
        switch (currentPhase) {
            case CURIOUS: return 120;
            case TESTING: return 100;
            case SERIOUS: return 80;
            case VENGEFUL: return 60;
            case DESPERATE: return 40;
            default: return 100;
        }
    }
    
    /**
     * Below 100 chakra it returns without changing state, so the next try waits for the following
     * interval. Otherwise it starts the wind-up and turns the head toward the target, at most 30
     * degrees per step in yaw and pitch.
     */
    private void prepareJutsu() {
        if (getChakra() < 100) {
            return;
        }
        
        preparingJutsu = true;
        jutsuPreparationTimer = 25; // 1.25 seconds preparation
        
        // Look at target while preparing
        EntityLivingBase target = this.func_70638_az();
        if (target != null) {
            this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);
        }
    }
    
    /**
     * One random float is drawn and tested against every threshold, so the branches overlap. In
     * advanced phases with pool strength 50 or more, a roll under 0.3 always gives Blood
     * Explosion. Example with strength 60 and no prison active: a roll of 0.35 at 8 blocks gives
     * Blood Prison (0.35 < 0.5). The same roll at 12 blocks fails the 10-block limit and gives
     * Exploding Human if its cooldown is clear. Early phases only choose between Blood Prison
     * within 8 blocks and the blood attack.
     */
    private void executeRandomJutsu() {
        EntityLivingBase target = this.func_70638_az();
        if (target == null || !target.func_70089_S()) return;
        
        double distance = this.func_70032_d(target);
        float random = this.func_70681_au().nextFloat();
        
        // Phase-based jutsu selection
        if (currentPhase.useAdvancedTechniques) {
            if (getBloodPoolStrength() >= 50 && random < 0.3f) {
                performBloodExplosionJutsu(target);
            } else if (distance <= 10 && random < 0.5f && !isCastingBloodPrison) {
                castBloodPrisonJutsu(target);
            } else if (distance > 6 && explodingHumanCooldown <= 0 && random < 0.4f) {
                performExplodingHumanJutsu(target);
            } else {
                performEnhancedBloodAttack(target);
            }
        } else {
            // Early phases
            if (distance <= 8 && random < 0.4f && !isCastingBloodPrison) {
                castBloodPrisonJutsu(target);
            } else {
                performEnhancedBloodAttack(target);
            }
        }
    }
    
    /**
     * Needs 250 chakra; if consumeChakra refuses, it returns and records nothing. Only a
     * successful genjutsu starts the prison, which lasts for the same 160 ticks passed to
     * castGenjutsu.
     */
    private void castBloodPrisonJutsu(EntityLivingBase target) {
        double chakraCost = 250;
        if (!consumeChakra(chakraCost)) return;
        
        jutsuAttemptCount.put("BLOOD_PRISON", 
            jutsuAttemptCount.get("BLOOD_PRISON") + 1);
        
        if (castGenjutsu(target, 160)) {
            isCastingBloodPrison = true;
            bloodPrisonTimer = 160;
            bloodPrisonTarget = target;
            
            jutsuSuccessCount.put("BLOOD_PRISON", 
                jutsuSuccessCount.get("BLOOD_PRISON") + 1);
            
            EntityPlayer nearestPlayer = findNearestPlayer();
            if (nearestPlayer != null) {
                nearestPlayer.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_RED + "" + TextFormatting.BOLD + 
                    "Chino: \"Blood Prison Genjutsu!\""
                ), false);
            }
            
            // Visual effects
            if (this.field_70170_p instanceof WorldServer) {
                ((WorldServer)this.field_70170_p).func_175739_a(
                    EnumParticleTypes.REDSTONE,
                    target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                    30, 1.0, 1.0, 1.0, 0.1
                );
            }
        }
        
        // Reached whether or not the genjutsu took hold, so a failed cast still costs chakra and
        // 100 ticks of cooldown.
        setJutsuCooldown(100);
    }
    
    /**
     * If the target is gone or dead, it ends the prison without calling releaseGenjutsu. Otherwise
     * it counts down one tick per update and pulses on every 20th tick. A full 160 ticks holds
     * eight pulses, for example 8 × 3.9 = 31.2 magic damage in SERIOUS if every pulse lands.
     */
    private void updateBloodPrison() {
        if (bloodPrisonTarget == null || !bloodPrisonTarget.func_70089_S()) {
            isCastingBloodPrison = false;
            bloodPrisonTarget = null;
            return;
        }
        
        bloodPrisonTimer--;
        
        // Apply effects every second
        if (this.field_70173_aa % 20 == 0) {
            float damage = 3.0f * currentPhase.damageMultiplier;
            bloodPrisonTarget.func_70097_a(DamageSource.field_76376_m, damage);
            // Amplifier 2 means Slowness III and 1 means Weakness II; each lasts 30 ticks, longer
            // than the 20-tick gap, so the next pulse renews them before they run out.
            bloodPrisonTarget.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 30, 2, false, false));
            bloodPrisonTarget.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 30, 1, false, false));
            
            // Blood wall particles
            if (this.field_70170_p instanceof WorldServer) {
                ((WorldServer)this.field_70170_p).func_175739_a(
                    EnumParticleTypes.REDSTONE,
                    bloodPrisonTarget.field_70165_t, bloodPrisonTarget.field_70163_u + 1.0, bloodPrisonTarget.field_70161_v,
                    10, 0.5, 0.8, 0.5, 0.05
                );
            }
        }
        
        // releaseGenjutsu is called only when the timer runs out, never on the early exit above.
        if (bloodPrisonTimer <= 0) {
            isCastingBloodPrison = false;
            bloodPrisonTarget = null;
            releaseGenjutsu();
        }
    }
    
    /**
     * Needs 200 chakra. It gives the target 100 ticks of Wither II and Glowing, stores 100 under
     * "chinoike_exploding" in the target's entity data, and plays a low-pitched curse sound at the
     * target. It also locks this technique for 200 ticks on top of a 60-tick shared cooldown.
     */
    private void performExplodingHumanJutsu(EntityLivingBase target) {
        double chakraCost = 200;
        if (!consumeChakra(chakraCost)) return;
        
        jutsuAttemptCount.put("EXPLODING_HUMAN", 
            jutsuAttemptCount.get("EXPLODING_HUMAN") + 1);
        
        // Apply unstable blood effects
        target.func_70690_d(new PotionEffect(MobEffects.field_82731_v, 100, 1, false, true));
        target.func_70690_d(new PotionEffect(MobEffects.field_188423_x, 100, 0, false, true));
        
        // Mark target as having unstable blood
        target.getEntityData().func_74768_a("chinoike_exploding", 100);
        
        // Audio and visual effects
        this.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
            SoundEvent.field_187505_a.func_82594_a(
                new ResourceLocation("entity.elder_guardian.curse")),
            SoundCategory.HOSTILE, 1.0F, 0.5F);
        
        if (this.field_70170_p instanceof WorldServer) {
            ((WorldServer)this.field_70170_p).func_175739_a(
                EnumParticleTypes.SPELL_WITCH,
                target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                20, 0.5, 0.8, 0.5, 0.1
            );
        }
        
        EntityPlayer nearestPlayer = findNearestPlayer();
        if (nearestPlayer != null) {
            // The true flag sends the line to the action bar instead of the chat log, as in the
            // other technique shouts.
            nearestPlayer.func_146105_b(new TextComponentString(
                TextFormatting.DARK_RED + "Chino: \"Your blood will betray you...\""
            ), true);
        }
        
        explodingHumanCooldown = 200;
        setJutsuCooldown(60);
        
        jutsuSuccessCount.put("EXPLODING_HUMAN", 
            jutsuSuccessCount.get("EXPLODING_HUMAN") + 1);
    }
    
    /**
     * Nothing in this method spends chakra. The base's performBloodExplosion does the actual
     * effect, and this method adds 50 particles in a 2-block spread, an explosion sound, an
     * action-bar shout and the longest shared cooldown, 120 ticks.
     */
    private void performBloodExplosionJutsu(EntityLivingBase target) {
        jutsuAttemptCount.put("BLOOD_EXPLOSION", 
            jutsuAttemptCount.get("BLOOD_EXPLOSION") + 1);
        
        performBloodExplosion(target);
        
        // Enhanced effects
        if (this.field_70170_p instanceof WorldServer) {
            ((WorldServer)this.field_70170_p).func_175739_a(
                EnumParticleTypes.REDSTONE,
                target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                50, 2.0, 2.0, 2.0, 0.2
            );
        }
        
        this.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
            SoundEvent.field_187505_a.func_82594_a(
                new ResourceLocation("entity.generic.explode")),
            SoundCategory.HOSTILE, 0.8F, 0.6F);
        
        EntityPlayer nearestPlayer = findNearestPlayer();
        if (nearestPlayer != null) {
            nearestPlayer.func_146105_b(new TextComponentString(
                TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "Chino: \"Blood Explosion!\""
            ), true);
        }
        
        setJutsuCooldown(120);
        
        jutsuSuccessCount.put("BLOOD_EXPLOSION", 
            jutsuSuccessCount.get("BLOOD_EXPLOSION") + 1);
    }
    
    /**
     * Fallback technique dealing 5 × the phase multiplier, from 5.0 in CURIOUS up to 8.5 in
     * DESPERATE, with the shortest cooldown, 30 ticks.
     */
    private void performEnhancedBloodAttack(EntityLivingBase target) {
        jutsuAttemptCount.put("BLOOD_ATTACK", 
            jutsuAttemptCount.get("BLOOD_ATTACK") + 1);
        
        float damage = 5.0f * currentPhase.damageMultiplier;
        performBloodAttack(target, damage);
        
        setJutsuCooldown(30);
        
        jutsuSuccessCount.put("BLOOD_ATTACK", 
            jutsuSuccessCount.get("BLOOD_ATTACK") + 1);
    }
    
    /**
     * Runs only on the server and only once per NPC; the flag is saved to NBT, so reloading does
     * not repeat the line. It speaks the current phase's dialogue, which need not be CURIOUS.
     */
    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        if (!hasShownFirstAttackMessage && !this.field_70170_p.field_72995_K) {
            attacker.func_146105_b(new TextComponentString(
                TextFormatting.DARK_RED + "Chino: \"" + currentPhase.dialogue + "\""
            ), false);
            hasShownFirstAttackMessage = true;
        }
    }
    
    /**
     * Makes the attacker both the attack target and the revenge target, so both targeting paths
     * point at it.
     */
    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        // Retaliate against the attacker
        this.func_70624_b(attacker);
        this.func_70604_c(attacker);
        
        // Any hit above 6 damage counts here, whatever its source.
        if (damage > 6.0f) {
            playerMeleeCount++;
        }
        
        // Chance to cast genjutsu when heavily hit
        if (damage > 12.0f && isKetsuryuganActive() && 
            this.func_70681_au().nextFloat() < 0.35f) {
            castGenjutsu(attacker, 60);
            
            EntityPlayer nearestPlayer = findNearestPlayer();
            if (nearestPlayer != null) {
                nearestPlayer.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_RED + "Chino: \"Caught in my genjutsu!\""
                ), true);
            }
        }
    }
    
    /**
     * The odds depend on range: 40% for more than 3 up to 10 blocks, 30% within 3, and 20% beyond
     * 10. For example exactly 3.0 blocks falls in the second branch, because the first needs more
     * than 3.
     */
    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        if (!canUseJutsu()) return false;
        if (isCastingBloodPrison) return false;
        
        double distance = this.func_70032_d(target);
        
        // Range-based preferences
        if (distance <= 10 && distance > 3) {
            return this.func_70681_au().nextFloat() < 0.4f;
        } else if (distance <= 3) {
            return this.func_70681_au().nextFloat() < 0.3f;
        } else {
            return this.func_70681_au().nextFloat() < 0.2f;
        }
    }
    
    /**
     * Goes straight to selection with no 25-tick wind-up. Selection uses the current attack
     * target, not the player passed in.
     */
    @Override
    protected void performJutsu(EntityPlayer target) {
        executeRandomJutsu();
    }
    
    /**
     * Returns true on a 30% roll, only from SERIOUS on and only with pool strength of at least 50.
     */
    @Override
    protected boolean shouldUseSpecialAttack(EntityPlayer target) {
        // Use blood explosion if available and in later phases
        if (getBloodPoolStrength() >= 50 && currentPhase.useAdvancedTechniques) {
            return this.func_70681_au().nextFloat() < 0.3f;
        }
        return false;
    }
    
    /**
     * Rechecks only the pool strength, not the phase.
     */
    @Override
    protected void performSpecialAttack(EntityPlayer target) {
        if (getBloodPoolStrength() >= 50) {
            performBloodExplosionJutsu(target);
        }
    }
    
    /**
     * The list from the last getRewardItems call, read by hasItem; it is null until the first
     * roll, and hasItem then returns false.
     */
    private List<ItemStack> lastRolledRewards;
    
    /**
     * Matches by item type only and skips empty stacks, so any helmet of this type in the list
     * counts, whatever its tags.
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
     * Rolls again on every call and replaces the cache. The ryo count is 5 + nextInt(6), so 5 to
     * 10, and the eye has a 35% chance to drop as a new stack carrying Chino's ownership tags.
     */
    @Override
    protected List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new ArrayList<>();
        
        // Drop some money
        if (ItemRyo1000.block != null) {
            rewards.add(new ItemStack(ItemRyo100.block, 5 + this.func_70681_au().nextInt(6)));
        }
        
        // 35% chance for Chino's eyes
        if (this.func_70681_au().nextFloat() < 0.35f) {
            rewards.add(createChinoKetsuryugan());
        }
        
        lastRolledRewards = rewards;
        return rewards;
    }
    
    /**
     * Depends on getRewardItems having run for the same kill; otherwise it reports on the previous
     * roll, or gives the no-eyes line if there was none.
     */
    @Override
    protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<>();
        
        boolean eyesDropped = hasItem(ItemDynamicKetsuryugan.helmet);
        if (eyesDropped) {
            messages.add(TextFormatting.DARK_RED + "Chino: \"Perhaps you can carry on the Chinoike legacy...\"");
            messages.add(TextFormatting.GOLD + "You have obtained Chino's Ketsuryugan!");
        } else {
            messages.add(TextFormatting.GRAY + "Chino: \"The blood of the Chinoike... lives on in memory only.\"");
        }
        
        return messages;
    }
    
    /**
     * The phase is stored by ordinal. The wind-up state, the phase lock and the jutsu counters are
     * not written, so they start again from their initial values after loading.
     */
    @Override
    protected void writeChinokeToNBT(NBTTagCompound compound) {
        compound.func_74757_a("HasShownFirstMessage", hasShownFirstAttackMessage);
        compound.func_74768_a("CurrentPhase", currentPhase.ordinal());
        compound.func_74768_a("ExplodingHumanCooldown", explodingHumanCooldown);
        compound.func_74768_a("PlayerMeleeCount", playerMeleeCount);
        compound.func_74768_a("PlayerRangedCount", playerRangedCount);
        compound.func_74757_a("IsCastingBloodPrison", isCastingBloodPrison);
        compound.func_74768_a("BloodPrisonTimer", bloodPrisonTimer);
    }
    
    /**
     * An out-of-range ordinal leaves the phase as it was. Missing keys read as false or 0. Either
     * way, updateFightPhase resets the phase from health on the first update, because the lock
     * starts at zero.
     */
    @Override
    protected void readChinokeFromNBT(NBTTagCompound compound) {
        hasShownFirstAttackMessage = compound.func_74767_n("HasShownFirstMessage");
        
        int phaseOrdinal = compound.func_74762_e("CurrentPhase");
        if (phaseOrdinal >= 0 && phaseOrdinal < FightPhase.values().length) {
            currentPhase = FightPhase.values()[phaseOrdinal];
        }
        
        explodingHumanCooldown = compound.func_74762_e("ExplodingHumanCooldown");
        playerMeleeCount = compound.func_74762_e("PlayerMeleeCount");
        playerRangedCount = compound.func_74762_e("PlayerRangedCount");
        // The prison target is not restored, so a prison saved as active ends on the first
        // updateBloodPrison call after loading.
        isCastingBloodPrison = compound.func_74767_n("IsCastingBloodPrison");
        bloodPrisonTimer = compound.func_74762_e("BloodPrisonTimer");
    }
    
    /**
     * Returning null gives no vanilla loot table, so drops come from the equipment drop chances
     * and the reward roll.
     */
    @Override
    protected ResourceLocation func_184647_J() {
        return null;
    }
    
    /**
     * The reported name is always "Chino", the same string set as the custom name in
     * setupChinoSpecifics.
     */
    @Override
    public String func_70005_c_() {
        return "Chino";
    }
}
