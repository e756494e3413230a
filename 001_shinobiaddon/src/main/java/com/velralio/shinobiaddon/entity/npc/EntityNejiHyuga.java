/*
 * Defines a boss NPC that picks escalating fight behaviour from its remaining health and spends
 * its own chakra on three ranged or close-range techniques. The base class drives it through
 * hooks: onHyugaUpdate runs every update and ticks all cooldowns, advances a pending jutsu and any
 * running 64 Palms sequence, then may queue a new jutsu. Every technique is chosen by
 * executeRandomJutsu, and FightPhase supplies the interval, damage multiplier and dialogue it
 * uses. The per-jutsu count maps must be seeded before any technique runs. Rewards are rolled
 * first and then reused to pick the closing message, so getRewardItems must run before
 * getRewardMessages.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.entity.EntityHyugaNPCBase;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;

import java.util.ArrayList;
import java.util.List;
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
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.item.ItemKunai;
import net.narutomod.item.ItemNinjaArmorKonoha;
import net.narutomod.item.ItemRyo100;
import net.narutomod.item.ItemRyo1000;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Neji Hyuga NPC
 * 
 * Equipment:
 * - Konoha ninja armor (body)
 * - Konoha ninja armor (legs)
 * - Dynamic Byakugan (head)
 * - Kunai weapon
 * 
 * Techniques:
 * - Vacuum Palm
* - Hakke 64 Palms
* - Hakkesho Kaiten (Eight Trigrams Rotation)
* - Juken (Gentle Fist)
 */
public class EntityNejiHyuga extends EntityHyugaNPCBase {
    
    /**
     * Set once the first-attack line has been sent, and persisted so a reloaded entity does not
     * repeat it.
     */
    private boolean hasShownFirstAttackMessage = false;
    /**
     * True while a jutsu is charging; while set, no new jutsu is queued and onHyugaUpdate counts
     * jutsuPreparationTimer down to zero before firing executeRandomJutsu.
     */
    private boolean preparingJutsu = false;
    private int jutsuPreparationTimer = 0;
    /**
     * The 64 Palms sequence state: the flag, the strikes landed so far, the remaining tick budget
     * and the locked target all live together and are reset as one group by end64Palms.
     */
    private boolean isPerforming64Palms = false;
    private int palmsStrikeCount = 0;
    private int palmsTimer = 0;
    /**
     * Locked when the sequence starts, so later changes to the attack target do not redirect the
     * strikes.
     */
    private net.minecraft.entity.EntityLivingBase palmsTarget = null;
    
    // Fight phases driven by remaining health
    private enum FightPhase {
        /**
         * Each constant holds whether close-range 64 Palms may be chosen, a multiplier applied to
         * every technique's damage, and the line spoken on entering the phase; the order matters
         * because updateFightPhase maps falling health to later constants and the ordinal is what
         * gets saved.
         */
        OBSERVING(false, 1.0f, "Your movements are predictable..."),
        ENGAGED(false, 1.1f, "You have some skill."),
        SERIOUS(true, 1.3f, "I'll show you the power of the Hyuga!"),
        PRODIGY(true, 1.5f, "Witness the true Gentle Fist!"),
        DESPERATE(true, 1.7f, "I will not fall here!");
        
        final boolean useAdvancedTechniques;
        final float damageMultiplier;
        final String dialogue;
        
        FightPhase(boolean advanced, float damage, String dialogue) {
            this.useAdvancedTechniques = advanced;
            this.damageMultiplier = damage;
            this.dialogue = dialogue;
        }
    }
    
    /**
     * Starts at OBSERVING and changes only through updateFightPhase or a saved ordinal read back
     * in readHyugaFromNBT.
     */
    private FightPhase currentPhase = FightPhase.OBSERVING;
    /**
     * Ticks left before the phase may be re-evaluated; this keeps health that hovers around a
     * threshold from flipping phases and spamming dialogue every tick.
     */
    private int phaseTransitionCooldown = 0;
    private int vacuumPalmCooldown = 0;
    private int playerMeleeCount = 0;
    private int playerRangedCount = 0;
    private int playerDodgeCount = 0;
    /**
     * Both maps are updated with put(get + 1), so every key used must already be present;
     * initializeAI seeds them, and a missing key would fail when the null is unboxed.
     */
    private java.util.Map<String, Integer> jutsuSuccessCount = new java.util.HashMap<>();
    private java.util.Map<String, Integer> jutsuAttemptCount = new java.util.HashMap<>();
    /**
     * A name-based UUID built from a fixed byte string, so it comes out identical on every run and
     * every item created by createNejiByakugan carries the same owner id.
     */
    private static final UUID NEJI_UUID = UUID.nameUUIDFromBytes("Neji".getBytes());
    private java.util.List<ItemStack> lastRolledRewards;
    
    /**
     * The base constructor receives the configured chakra, then gear and name are applied, and the
     * count maps are seeded last.
     */
    public EntityNejiHyuga(World world) {
        super(world, BossStatsConfig.nejiChakra);
        setupNejiSpecifics();
        initializeAI();
    }
    
    private void setupNejiSpecifics() {
        // Any failure here is printed and swallowed, so the entity still spawns, possibly without
        // gear or with the base chakra values.
        try {
            // Set NPC name
            this.func_96094_a("Neji Hyuga");
            
            // Equip Neji-specific gear
            equipNejiGear();
            
            // Configure chakra system
            if (this.getChakraPathway() != null) {
                // The maximum is set before the current value so the fill to full is not limited
                // by an older, smaller maximum.
                this.getChakraPathway().setMax(BossStatsConfig.nejiChakra);
                this.getChakraPathway().set(BossStatsConfig.nejiChakra);
            }
            
        } catch (Exception e) {
            System.err.println("[NejiHyuga] Error in setup: " + e.getMessage());
        }
    }
    
    /**
     * Seeds a zero for every key the technique methods increment; a new technique needs its key
     * added here in both maps.
     */
    private void initializeAI() {
        // Initialize jutsu success tracking
        jutsuSuccessCount.put("KAITEN", 0);
        jutsuSuccessCount.put("VACUUM_PALM", 0);
        jutsuSuccessCount.put("64_PALMS", 0);
        
        jutsuAttemptCount.put("KAITEN", 0);
        jutsuAttemptCount.put("VACUUM_PALM", 0);
        jutsuAttemptCount.put("64_PALMS", 0);
    }
    
    /**
     * Builds a fresh helmet stack on each call; the same method equips the NPC and creates the
     * reward drop, so both copies are set up the same way.
     */
    private ItemStack createNejiByakugan() {
        // Create Neji's dynamic byakugan in helmet slot
        ItemStack helmet = new ItemStack(ItemDynamicByakugan.helmet, 1);
        
        // Set custom display name
        helmet.func_151001_c(net.minecraft.util.text.TextFormatting.WHITE + "Neji's Byakugan");
        
        // Initialize Byakugan with Neji's specific setup
        ItemDynamicByakugan.initializeByakugan(helmet);
        // The byakugan is initialised, then awakened, then switched to form 1; the form is set
        // last, after the item has been prepared and awakened.
        ItemDynamicByakugan.awakenByakugan(helmet); // Pre-awakened
        ItemDynamicByakugan.setCurrentForm(helmet, 1);
        
        // Mark as owned by the NPC
        setNPCOwnership(helmet, "Neji", NEJI_UUID);
        
        return helmet;
    }
    
    /**
     * Makes sure the stack has a tag compound before reading it, so the compound fetched next is
     * never the missing one; the ownership helper is then called, and the NPC marker keys are
     * written into that compound afterwards.
     */
    private void setNPCOwnership(ItemStack dojutsu, String npcName, UUID npcUUID) {
        if (!dojutsu.func_77942_o()) {
            dojutsu.func_77982_d(new net.minecraft.nbt.NBTTagCompound());
        }
        
        net.minecraft.nbt.NBTTagCompound nbt = dojutsu.func_77978_p();
        
        // Set ownership using the utility method
        ProcedureUtils.setOriginalOwner(dojutsu, npcUUID);
        
        // NPC-specific ownership markers
        nbt.func_74778_a("original_owner_uuid", npcUUID.toString());
        // The UUID is written under both the original-owner key and the owner id key, alongside
        // the display name and the NPC flag.
        nbt.func_74757_a("is_owned", true);
        nbt.func_74778_a("owner_id", npcUUID.toString());
        nbt.func_74778_a("owner_name", npcName);
        
        // Flag as an NPC dojutsu
        nbt.func_74757_a("is_npc_dojutsu", true);
    }
    
    /**
     * Each slot gets a new stack followed by its drop chance: 0.0 for the byakugan, as the inline
     * comment notes, and 0.1 for the armour and kunai.
     */
    private void equipNejiGear() {
        try {
            // Helmet slot - Dynamic Byakugan with NPC ownership
            ItemStack nejiHelmet = createNejiByakugan();
            this.func_184201_a(EntityEquipmentSlot.HEAD, nejiHelmet);
            this.func_184642_a(EntityEquipmentSlot.HEAD, 0.0F); // Never drop
            
            // Body slot - Konoha ninja armor
            ItemStack konohaBody = new ItemStack(ItemNinjaArmorKonoha.body, 1);
            this.func_184201_a(EntityEquipmentSlot.CHEST, konohaBody);
            this.func_184642_a(EntityEquipmentSlot.CHEST, 0.1F);
            
            // Leg slot - Konoha ninja armor
            ItemStack konohaLegs = new ItemStack(ItemNinjaArmorKonoha.legs, 1);
            this.func_184201_a(EntityEquipmentSlot.LEGS, konohaLegs);
            this.func_184642_a(EntityEquipmentSlot.LEGS, 0.1F);
            
            // Main hand - Kunai
            ItemStack kunai = new ItemStack(ItemKunai.block, 1);
            this.func_184201_a(EntityEquipmentSlot.MAINHAND, kunai);
            this.func_184642_a(EntityEquipmentSlot.MAINHAND, 0.1F);
            
        } catch (Exception e) {
            System.err.println("[NejiHyuga] Error equipping gear: " + e.getMessage());
        }
    }
    
    /**
     * Clears both task lists first so this fixed set fully replaces whatever tasks were registered
     * before; lower numbers win when tasks compete, so swimming outranks melee, melee outranks
     * closing in, and wandering and looking around only run when nothing higher is active.
     */
    @Override
    protected void initHyugaAI() {
        try {
            this.field_70714_bg.field_75782_a.clear();
            this.field_70715_bh.field_75782_a.clear();
            
            this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
            this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.4D, false));
            this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.1D, 32.0F));
            this.field_70714_bg.func_75776_a(3, new EntityAIWander(this, 1.0D));
            this.field_70714_bg.func_75776_a(4, new EntityAIWatchClosest(this, EntityPlayer.class, 12.0F));
            this.field_70714_bg.func_75776_a(5, new EntityAILookIdle(this));
            
            // On the target list, retaliating against whoever hurt the NPC runs at priority 1,
            // ahead of seeking the nearest player at priority 2.
            this.field_70715_bh.func_75776_a(1, new EntityAIHurtByTarget(this, false, new Class[0]));
            this.field_70715_bh.func_75776_a(2, new EntityAINearestAttackableTarget(this, EntityPlayer.class, true));
            
        } catch (Exception e) {
            System.err.println("[NejiHyuga] Error in AI setup: " + e.getMessage());
        }
    }
    
    /**
     * Health, damage, speed and armour come from BossStatsConfig; knockback resistance and follow
     * range are fixed values, and the final call passes the configured health again.
     */
    @Override
    protected void applyHyugaAttributes() {
        try {
            this.func_110148_a(SharedMonsterAttributes.field_111267_a)
                .func_111128_a(BossStatsConfig.nejiHealth);
            this.func_110148_a(SharedMonsterAttributes.field_111264_e)
                .func_111128_a(BossStatsConfig.nejiDamage);
            this.func_110148_a(SharedMonsterAttributes.field_111263_d)
                .func_111128_a(BossStatsConfig.nejiSpeed);
            this.func_110148_a(SharedMonsterAttributes.field_188791_g)
                .func_111128_a(BossStatsConfig.nejiArmor);
            this.func_110148_a(SharedMonsterAttributes.field_111266_c)
                .func_111128_a(0.7D); // Knockback resistance
            this.func_110148_a(SharedMonsterAttributes.field_111265_b)
                .func_111128_a(45.0D); // Follow range
            this.func_70606_j((float) BossStatsConfig.nejiHealth);
            
        } catch (Exception e) {
            System.err.println("[NejiHyuga] Error applying attributes: " + e.getMessage());
        }
    }
    
    /**
     * The order matters: the phase is refreshed before any damage is computed, cooldowns tick
     * before they are tested, and a jutsu that finishes charging fires before the check for
     * queuing a new one; every exception is swallowed so a failure never stops the entity from
     * updating.
     */
    @Override
    protected void onHyugaUpdate() {
        try {
            // Update fight phase based on health
            updateFightPhase();
            
            // Update vacuum palm cooldown
            if (vacuumPalmCooldown > 0) {
                vacuumPalmCooldown--;
            }
            
            // Update phase transition cooldown
            if (phaseTransitionCooldown > 0) {
                phaseTransitionCooldown--;
            }
            // Handle jutsu preparation
            if (preparingJutsu && jutsuPreparationTimer > 0) {
                jutsuPreparationTimer--;
                if (jutsuPreparationTimer <= 0) {
                    preparingJutsu = false;
                    executeRandomJutsu();
                }
            }
            
            // Handle 64 Palms sequence
            if (isPerforming64Palms) {
                update64PalmsSequence();
            }
            
            // Check if should prepare jutsu based on fight phase
            EntityLivingBase target = this.func_70638_az();
            // A new charge starts only for a living target and only when nothing is charging or
            // running, so techniques never overlap.
            if (target != null && target.func_70089_S() && !preparingJutsu && !isPerforming64Palms) {
                // Phase-based jutsu usage rates
                int jutsuInterval = getJutsuIntervalForPhase();
                
                // Fires only on ticks where the counter field_70173_aa is a multiple of the phase
                // interval; in DESPERATE (40) that allows at most one attempt every 40 ticks, and
                // prepareJutsu may still refuse for low chakra.
                if (this.field_70173_aa % jutsuInterval == 0 && canUseJutsu()) {
                    prepareJutsu();
                }
            }
            
            // Activate Byakugan when fighting
            if (target != null && !this.isByakuganActive() && this.getChakra() > this.getMaxChakra() * 0.2) {
                this.activateByakugan(1200); // 1 minute duration
            }
            
        } catch (Exception e) {
            // Silent error handling
        }
    }
    
    /**
     * The phase follows current health, so healing can move Neji back to an earlier phase; ties
     * fall to the later phase, since each test is strictly greater than. For example, 50 of 100
     * health gives 0.5, which fails >0.6 but passes >0.4, so SERIOUS, and exactly 0.8 gives
     * ENGAGED.
     */
    private void updateFightPhase() {
        if (phaseTransitionCooldown > 0) return;
        
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
        FightPhase newPhase = currentPhase;
        
        // Phase transitions based on health
        if (healthPercent > 0.8f) {
            newPhase = FightPhase.OBSERVING;
        } else if (healthPercent > 0.6f) {
            newPhase = FightPhase.ENGAGED;
        } else if (healthPercent > 0.4f) {
            newPhase = FightPhase.SERIOUS;
        } else if (healthPercent > 0.2f) {
            newPhase = FightPhase.PRODIGY;
        } else {
            newPhase = FightPhase.DESPERATE;
        }
        
        // On a change the 100-tick lock is set and the new phase's line goes only to the nearest
        // player, not to everyone nearby.
        if (newPhase != currentPhase) {
            currentPhase = newPhase;
            phaseTransitionCooldown = 100;
            
            // Announce phase change
            EntityPlayer nearestPlayer = findNearestPlayer();
            if (nearestPlayer != null) {
                nearestPlayer.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.WHITE + "Neji: \"" + newPhase.dialogue + "\""), false);
            }
        }
    }
    
    /**
     * Ticks between jutsu attempts: lower health means shorter gaps, from 100 ticks while
     * OBSERVING down to 40 when DESPERATE.
     */
    private int getJutsuIntervalForPhase() {
        switch (currentPhase) {
            case OBSERVING: return 100;  // Less frequent
            case ENGAGED: return 80;
            case SERIOUS: return 60;
            case PRODIGY: return 50;
            case DESPERATE: return 40;   // More frequent
            default: return 80;
        }
    }
    
    /**
     * Requires 100 chakra only to start charging; the technique chosen later checks and spends its
     * own cost, so a charge can still end with nothing happening.
     */
    private void prepareJutsu() {
        if (this.getChakra() < 100.0) return; // Need enough chakra
        
        preparingJutsu = true;
        jutsuPreparationTimer = 30; // 1.5 seconds to execute
        
        // Look at target while preparing
        EntityLivingBase target = this.func_70638_az();
        if (target != null) {
            this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);
        }
    }
    
    /**
     * Selection uses range first: beyond 8 blocks with Vacuum Palm ready it fires that; within 4
     * blocks in a phase with advanced techniques, 40% start 64 Palms and the rest use Gentle Fist;
     * everything else uses Gentle Fist. At 10 blocks with Vacuum Palm still cooling down, the last
     * branch applies and Gentle Fist is attempted anyway.
     */
    private void executeRandomJutsu() {
        EntityLivingBase target = this.func_70638_az();
        if (target == null || !target.func_70089_S()) return;
        
        double distance = this.func_70032_d(target);
        
        // Jutsu selection based on phase and distance
        if (distance > 8.0 && vacuumPalmCooldown <= 0) {
            // Long range - Vacuum Palm with burst damage
            performVacuumPalm(target);
        } else if (distance <= 4.0 && currentPhase.useAdvancedTechniques) {
            // Close range - 64 Palms in higher phases
            if (this.func_70681_au().nextFloat() < 0.4f) {
                start64Palms(target);
            } else {
                // Fallback to enhanced Gentle Fist
                performEnhancedGentleFist(target);
            }
        } else {
            // Medium range or limited options - Gentle Fist
            performEnhancedGentleFist(target);
        }
    }
    
    /**
     * Spends 150 chakra up front and returns without counting an attempt if that fails; the
     * particle trail is only drawn on the server world instance.
     */
    private void performVacuumPalm(EntityLivingBase target) {
        // High chakra cost
        double chakraCost = 150.0;
        if (!this.consumeChakra(chakraCost)) return;
        
        jutsuAttemptCount.put("VACUUM_PALM", jutsuAttemptCount.get("VACUUM_PALM") + 1);
        
        // Direction the NPC is looking
        net.minecraft.util.math.Vec3d lookVec = this.func_70040_Z();
        net.minecraft.util.math.Vec3d startPos = new net.minecraft.util.math.Vec3d(
            this.field_70165_t, this.field_70163_u + this.func_70047_e(), this.field_70161_v);
        
        // Visual effects
        if (this.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) this.field_70170_p;
            // Particle trail
            for (int i = 0; i < 20; i++) {
                // Twenty puffs are placed at fractions 0 to 0.95 of a 15-block line along the look
                // direction, so the last one sits 14.25 blocks out.
                double progress = i / 20.0;
                double px = startPos.field_72450_a + lookVec.field_72450_a * progress * 15;
                double py = startPos.field_72448_b + lookVec.field_72448_b * progress * 15;
                double pz = startPos.field_72449_c + lookVec.field_72449_c * progress * 15;
                ws.func_175739_a(EnumParticleTypes.CLOUD, px, py, pz,
                    3, 0.2, 0.2, 0.2, 0.05, new int[0]);
            }
        }
        
        // Concentrated damage with phase multiplier
        float damage = 8.0F * currentPhase.damageMultiplier;
        target.func_70097_a(DamageSource.func_76354_b(this, this), damage);
        
        // Strong knockback
        net.minecraft.util.math.Vec3d knockback = target.func_174791_d().func_178788_d(
            this.func_174791_d()).func_72432_b();
        target.field_70159_w += knockback.field_72450_a * 1.5;
        target.field_70181_x += 0.4;
        target.field_70179_y += knockback.field_72449_c * 1.5;
        target.field_70133_I = true;
        
        // Deplete target's chakra
        if (target instanceof EntityPlayer) {
            // The target loses 50 chakra; any exception from the chakra call is ignored so the
            // rest of the technique still runs.
            try {
                net.narutomod.Chakra.pathway((EntityPlayer) target).consume(50.0);
            } catch (Exception e) {
                // Ignore if can't deplete chakra
            }
        }
        
        // Sound
        this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v,
            SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.shulker.shoot")),
            SoundCategory.HOSTILE, 1.0F, 0.8F);
        
        // Set cooldowns
        vacuumPalmCooldown = 60; // 3 seconds
        this.setJutsuCooldown(40);
        jutsuSuccessCount.put("VACUUM_PALM", jutsuSuccessCount.get("VACUUM_PALM") + 1);
        
        // Dialogue
        if (this.func_70681_au().nextFloat() < 0.3f) {
            EntityPlayer nearestPlayer = findNearestPlayer();
            if (nearestPlayer != null) {
                nearestPlayer.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.WHITE + "Neji: \"Hakke Kusho!\""), true);
            }
        }
    }
    
    /**
     * Spends 200 chakra and sets up a sequence that onHyugaUpdate drives tick by tick through
     * update64PalmsSequence until end64Palms clears it.
     */
    private void start64Palms(EntityLivingBase target) {
        // High chakra cost for 64 Palms
        double chakraCost = 200.0;
        if (!this.consumeChakra(chakraCost)) return;
        
        jutsuAttemptCount.put("64_PALMS", jutsuAttemptCount.get("64_PALMS") + 1);
        
        isPerforming64Palms = true;
        palmsStrikeCount = 0;
        palmsTimer = 200; // 10 seconds maximum
        palmsTarget = target;
        
        // Pre-jutsu dialogue
        EntityPlayer nearestPlayer = findNearestPlayer();
        if (nearestPlayer != null) {
            nearestPlayer.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.WHITE + "" + net.minecraft.util.text.TextFormatting.BOLD +
                "Neji: \"You are within my field of divination!\""), false);
        }
        
        // Initial sound
        this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v,
            SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.player.attack.sweep")),
            SoundCategory.HOSTILE, 1.0F, 1.2F);
    }
    
    /**
     * A dead or missing target ends the sequence as a failure; this also covers a sequence
     * restored from saved data, since the target itself is not saved.
     */
    private void update64PalmsSequence() {
        if (palmsTarget == null || !palmsTarget.func_70089_S()) {
            end64Palms(false);
            return;
        }
        
        // Must stay close to target
        if (this.func_70032_d(palmsTarget) > 5.0) {
            // Move closer
            this.func_70661_as().func_75497_a(palmsTarget, 1.5);
            palmsTimer--;
            if (palmsTimer <= 0) {
                end64Palms(false);
            }
            return;
        }
        
        // Perform strikes at increasing speed
        int strikeInterval = Math.max(2, 6 - (palmsStrikeCount / 16));
        
        if (this.field_70173_aa % strikeInterval == 0) {
            performPalmStrike();
        }
        
        palmsTimer--;
        
        // Check if sequence complete
        if (palmsTimer <= 0 || palmsStrikeCount >= 64) {
            end64Palms(palmsStrikeCount >= 64);
        }
    }
    
    /**
     * Each strike raises the count before damage is computed, so the combo bonus counts the
     * current hit. Strike 64 in DESPERATE deals 1.5 × (1 + 64 × 0.02) × 1.7 = 1.5 × 2.28 × 1.7 ≈
     * 5.81.
     */
    private void performPalmStrike() {
        if (palmsTarget == null) return;
        
        palmsStrikeCount++;
        
        // Calculate damage based on number of strikes
        float baseDamage = 1.5F;
        float comboMultiplier = 1.0F + (palmsStrikeCount * 0.02F);
        float damage = baseDamage * comboMultiplier * currentPhase.damageMultiplier;
        
        // Apply damage
        palmsTarget.func_70097_a(DamageSource.func_76354_b(this, this), damage);
        
        // Special effects at milestones
        if (palmsStrikeCount == 2) {
            announceStrike("Two Palms!");
        } else if (palmsStrikeCount == 4) {
            announceStrike("Four Palms!");
        } else if (palmsStrikeCount == 8) {
            announceStrike("Eight Palms!");
            palmsTarget.func_70690_d(new net.minecraft.potion.PotionEffect(
                net.minecraft.init.MobEffects.field_76421_d, 40, 0));
        } else if (palmsStrikeCount == 16) {
            announceStrike("Sixteen Palms!");
            palmsTarget.func_70690_d(new net.minecraft.potion.PotionEffect(
                net.minecraft.init.MobEffects.field_76437_t, 60, 0));
        } else if (palmsStrikeCount == 32) {
            announceStrike("Thirty-Two Palms!");
            palmsTarget.func_70690_d(new net.minecraft.potion.PotionEffect(
                net.minecraft.init.MobEffects.field_76421_d, 80, 1));
            palmsTarget.func_70690_d(new net.minecraft.potion.PotionEffect(
                net.minecraft.init.MobEffects.field_76437_t, 80, 1));
        } else if (palmsStrikeCount == 64) {
            announceStrike(net.minecraft.util.text.TextFormatting.GOLD + "" + 
                          net.minecraft.util.text.TextFormatting.BOLD + "SIXTY-FOUR PALMS!");
            // Final massive damage
            palmsTarget.func_70097_a(DamageSource.func_76354_b(this, this), 15.0F);
            palmsTarget.func_70690_d(new net.minecraft.potion.PotionEffect(
                net.minecraft.init.MobEffects.field_76421_d, 200, 2));
            palmsTarget.func_70690_d(new net.minecraft.potion.PotionEffect(
                net.minecraft.init.MobEffects.field_76437_t, 200, 2));
            palmsTarget.func_70690_d(new net.minecraft.potion.PotionEffect(
                net.minecraft.init.MobEffects.field_76419_f, 200, 1));
            
            // Deplete target's chakra
            if (palmsTarget instanceof EntityPlayer) {
                try {
                    net.narutomod.Chakra.pathway((EntityPlayer) palmsTarget).consume(200.0);
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
        
        // Effects for each strike
        if (this.field_70170_p instanceof WorldServer) {
            ((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.CRIT,
                palmsTarget.field_70165_t, palmsTarget.field_70163_u + 1.0, palmsTarget.field_70161_v,
                3, 0.3, 0.5, 0.3, 0.1, new int[0]);
        }
        
        // Play strike sound (pitch rises with strike count)
        if (palmsStrikeCount % 4 == 0) {
            this.field_70170_p.func_184148_a(null, palmsTarget.field_70165_t, palmsTarget.field_70163_u,
                palmsTarget.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.player.attack.crit")),
                SoundCategory.HOSTILE, 0.7F, 1.0F + (palmsStrikeCount * 0.01F));
        }
    }
    
    /**
     * Sends the message only to the nearest player; the true flag is the same one used for the
     * other short combat lines.
     */
    private void announceStrike(String message) {
        EntityPlayer nearestPlayer = findNearestPlayer();
        if (nearestPlayer != null) {
            nearestPlayer.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.WHITE + "Neji: \"" + message + "\""), true);
        }
    }
    
    /**
     * Always clears the flag and target, so update64PalmsSequence stops on the next update;
     * success sets a 200-tick shared cooldown and failure a 60-tick one, and only success
     * increments the success count.
     */
    private void end64Palms(boolean success) {
        isPerforming64Palms = false;
        palmsTarget = null;
        
        if (success) {
            jutsuSuccessCount.put("64_PALMS", jutsuSuccessCount.get("64_PALMS") + 1);
            this.setJutsuCooldown(200); // 10 seconds on success
        } else {
            this.setJutsuCooldown(60); // 3 seconds on failure
        }
        
        palmsStrikeCount = 0;
        palmsTimer = 0;
    }
    
    /**
     * Costs 50 chakra and does nothing if that cannot be paid; damage is 6 scaled by phase, e.g. 6
     * × 1.5 = 9 in PRODIGY, delivered through the base class strike.
     */
    private void performEnhancedGentleFist(EntityLivingBase target) {
        if (!this.consumeChakra(50.0)) return;
        
        // Damage scales with the fight phase
        float damage = 6.0F * currentPhase.damageMultiplier;
        this.performGentleFistStrike(target, damage);
        
        this.setJutsuCooldown(20);
    }
    
    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        // Runs only on the server side and only once per entity; it speaks the current phase line,
        // so a first hit in a later phase quotes that phase.
        if (!this.hasShownFirstAttackMessage && !this.field_70170_p.field_72995_K) {
            attacker.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.WHITE + "Neji Hyuga: \"" + currentPhase.dialogue + "\""), false);
            this.hasShownFirstAttackMessage = true;
        }
    }
    
    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        // The attacker is set as the target before anything else, so later update ticks and
        // technique choices aim at whoever struck last.
        this.func_70624_b(attacker);
        this.func_70604_c(attacker);
        
        // Track player attack patterns
        if (damage > 8.0f) {
            // Hits over 8 damage are counted as melee; the counter is saved, and no other code in
            // the file reads it.
            playerMeleeCount++;
        }
        
        // Adaptive defense - use Rotation when heavily damaged
        if (damage > 15.0f && canRotate() && this.func_70681_au().nextFloat() < 0.5f) {
            performRotation(30);
            EntityPlayer nearestPlayer = findNearestPlayer();
            if (nearestPlayer != null) {
                nearestPlayer.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.WHITE + "Neji: \"Hakkesho Kaiten!\""), true);
            }
        }
    }
    
    /**
     * The base class asks this before calling performJutsu. The range threshold here is 6 blocks,
     * while the choice in executeRandomJutsu uses 8, so at 7 blocks this returns true but the
     * jutsu chosen is Gentle Fist.
     */
    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        if (!canUseJutsu()) return false;
        if (isPerforming64Palms) return false; // Can't start new jutsu during 64 Palms
        
        double distance = this.func_70032_d(target);
        
        // Phase-based jutsu usage
        if (distance > 6.0 && vacuumPalmCooldown <= 0) {
            return true;
        } else if (distance <= 4.0 && currentPhase.useAdvancedTechniques) {
            return this.func_70681_au().nextFloat() < 0.3f;
        }
        
        return this.func_70681_au().nextFloat() < 0.2f;
    }
    
    @Override
    protected void performJutsu(EntityPlayer target) {
        // Selection uses the current attack target, not the given player
        executeRandomJutsu();
    }
    
    /**
     * Within 4 blocks in a phase with advanced techniques, 25% of checks return true; otherwise it
     * never does.
     */
    @Override
    protected boolean shouldUseSpecialAttack(EntityPlayer target) {
        // Use 64 Palms with low probability in higher phases
        if (currentPhase.useAdvancedTechniques && this.func_70032_d(target) <= 4.0) {
            return this.func_70681_au().nextFloat() < 0.25f;
        }
        return false;
    }
    
    @Override
    protected void performSpecialAttack(EntityPlayer target) {
        // Rechecks distance and refuses to restart a running sequence, since starting again would
        // reset the strike count.
        if (this.func_70032_d(target) <= 4.0 && !isPerforming64Palms) {
            start64Palms(target);
        }
    }
    
    /**
     * Reads the list stored by the most recent getRewardItems call; before any roll it returns
     * false, and empty stacks are skipped.
     */
    private boolean hasItem(net.minecraft.item.Item item) {
        if (lastRolledRewards == null) return false;
        for (ItemStack stack : lastRolledRewards) {
            if (!stack.func_190926_b() && stack.func_77973_b() == item) return true;
        }
        return false;
    }
    
    /**
     * Each call rolls again: 5–10 coin stacks when the checked item is registered, and a fresh
     * byakugan with probability nejiDropChance. The result is kept so getRewardMessages can report
     * what actually dropped.
     */
    @Override
    protected List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new ArrayList<>();
        
        if (ItemRyo1000.block != null) {
            rewards.add(new ItemStack(ItemRyo100.block, 5 + this.func_70681_au().nextInt(6)));
        }
        
        if (this.func_70681_au().nextFloat() < BossStatsConfig.nejiDropChance) {
            rewards.add(createNejiByakugan());
        }
        
        this.lastRolledRewards = rewards;
        return rewards;
    }
    
    @Override
    protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<>();
        boolean eyesDropped = hasItem(ItemDynamicByakugan.helmet);
        
        // The message depends on whether the byakugan was in the last roll, so calling this before
        // getRewardItems always yields the no-drop line.
        if (eyesDropped) {
            messages.add(net.minecraft.util.text.TextFormatting.WHITE + "Neji: \"Perhaps... fate can be changed after all...\"");
            messages.add(net.minecraft.util.text.TextFormatting.GOLD + "You have obtained Neji's Byakugan!");
        } else {
            messages.add(net.minecraft.util.text.TextFormatting.GRAY + "Neji: \"You have proven your strength... but my eyes remain my own.\"");
        }
        
        return messages;
    }
    
    /**
     * Saves phase, cooldowns, counters and whether 64 Palms is running; the target and tick budget
     * are not saved, so a reloaded sequence ends on its first update.
     */
    @Override
    protected void writeHyugaToNBT(net.minecraft.nbt.NBTTagCompound compound) {
        compound.func_74757_a("HasShownFirstMessage", hasShownFirstAttackMessage);
        compound.func_74768_a("CurrentPhase", currentPhase.ordinal());
        compound.func_74768_a("VacuumPalmCooldown", vacuumPalmCooldown);
        compound.func_74768_a("PlayerMeleeCount", playerMeleeCount);
        compound.func_74768_a("PlayerRangedCount", playerRangedCount);
        compound.func_74757_a("IsPerforming64Palms", isPerforming64Palms);
        compound.func_74768_a("PalmsStrikeCount", palmsStrikeCount);
    }
    
    @Override
    protected void readHyugaFromNBT(net.minecraft.nbt.NBTTagCompound compound) {
        hasShownFirstAttackMessage = compound.func_74767_n("HasShownFirstMessage");
        int phaseOrdinal = compound.func_74762_e("CurrentPhase");
        // Only an ordinal inside the enum's range is applied; anything else leaves the phase as it
        // was, OBSERVING for a new entity.
        if (phaseOrdinal >= 0 && phaseOrdinal < FightPhase.values().length) {
            currentPhase = FightPhase.values()[phaseOrdinal];
        }
        vacuumPalmCooldown = compound.func_74762_e("VacuumPalmCooldown");
        playerMeleeCount = compound.func_74762_e("PlayerMeleeCount");
        playerRangedCount = compound.func_74762_e("PlayerRangedCount");
        isPerforming64Palms = compound.func_74767_n("IsPerforming64Palms");
        palmsStrikeCount = compound.func_74762_e("PalmsStrikeCount");
    }

    @Override
    public String func_70005_c_() {
        return "Neji Hyuga";
    }
    
    /**
     * Returning no loot table leaves getRewardItems as the only source of drops defined here.
     */
    @Override
    protected ResourceLocation func_184647_J() {
        // No loot table; rewards come from getRewardItems
        return null;
    }
}
