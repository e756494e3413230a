/*
 * Defines a Hyuga boss NPC that equips fixed gear and stats at construction, then runs a
 * per-update combat loop from onHyugaUpdate. Each update re-derives a FightPhase from the health
 * fraction. The phase sets how often a jutsu is wound up, whether advanced techniques are allowed,
 * and a damage multiplier shared by every technique. A wind-up of 30 updates ends in
 * executeRandomJutsu, which picks Kaiten, Vacuum Palm, the 64 Palms sequence or a Gentle Fist
 * strike by distance and chance. The 64 Palms sequence then runs across many updates through
 * shared fields until end64Palms resets them. Reward rolls are cached in lastRolledRewards so the
 * reward messages can tell whether the Byakugan dropped.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.entity.EntityHyugaNPCBase;
import com.velralio.shinobiaddon.entity.dojutsu.EntityCustomEightTrigrams;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.VacuumPalmAbility;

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
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.Chakra;
import net.narutomod.item.ItemRyo100;
import net.narutomod.procedure.ProcedureUtils;

public class EntityNejiHyuga extends EntityHyugaNPCBase {
    /**
     * Set once by onFirstAttack and saved to NBT, so the greeting is not repeated after a reload.
     */
    private boolean hasShownFirstAttackMessage = false;
    /**
     * preparingJutsu and jutsuPreparationTimer form the wind-up state: prepareJutsu sets them, and
     * onHyugaUpdate counts the timer down and fires executeRandomJutsu when it reaches zero.
     */
    private boolean preparingJutsu = false;
    private int jutsuPreparationTimer = 0;
    /**
     * The five fields below hold the live 64 Palms sequence; start64Palms fills them,
     * update64PalmsSequence and performPalmStrike advance them, and end64Palms clears them.
     */
    private boolean isPerforming64Palms = false;
    private int palmsStrikeCount = 0;
    private int palmsTimer = 0;
    private EntityLivingBase palmsTarget = null;
    private EntityCustomEightTrigrams trigramsFormation = null;
    /**
     * Counted down once per onHyugaUpdate; performVacuumPalm sets it to 70, and Vacuum Palm is
     * only chosen again once it is back to zero.
     */
    private int vacuumPalmCooldown = 0;
    
    /**
     * Phases are ordered from healthiest to most wounded; the multiplier scales every technique's
     * damage, and only the last three phases allow Kaiten and 64 Palms from executeRandomJutsu.
     */
    private enum FightPhase {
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
     * Blocks phase changes for 100 updates after each transition, so health hovering at a boundary
     * cannot flip the phase and repeat dialogue every tick.
     */
    private FightPhase currentPhase = FightPhase.OBSERVING;
    private int phaseTransitionCooldown = 0;
    private int playerMeleeCount = 0;
    private int playerRangedCount = 0;
    private int playerDodgeCount = 0;
    /**
     * Keyed by the technique strings seeded in initializeAI; the increments elsewhere read the
     * current value and add one, so each key must already be present.
     */
    private Map<String, Integer> jutsuSuccessCount = new HashMap<>();
    private Map<String, Integer> jutsuAttemptCount = new HashMap<>();
    /**
     * nameUUIDFromBytes is deterministic, so every Neji instance and every session stamps the same
     * owner UUID onto its Byakugan.
     */
    private static final UUID NEJI_UUID = UUID.nameUUIDFromBytes("Neji".getBytes());
    /**
     * Holds the list from the most recent getRewardItems call; getRewardMessages inspects it, so
     * messages always describe the last roll.
     */
    private List<ItemStack> lastRolledRewards;
    
    public EntityNejiHyuga(World world) {
        // The base class receives the configured chakra; setupNejiSpecifics then sets the
        // pathway's max and current value to the same amount so the NPC starts full.
        super(world, BossStatsConfig.nejiChakra);
        setupNejiSpecifics();
        initializeAI();
    }
    
    private void setupNejiSpecifics() {
        // Any exception in naming, gear or chakra setup is printed and swallowed, so a failed
        // piece leaves the entity spawnable with whatever was applied before the failure.
        try {
            this.func_96094_a("Neji Hyuga");
            equipNejiGear();

            // The pathway may be null here, in which case the chakra values from the constructor
            // are left as they are.
            if (this.getChakraPathway() != null) {
                this.getChakraPathway().setMax(BossStatsConfig.nejiChakra);
                this.getChakraPathway().set(BossStatsConfig.nejiChakra);
            }
        } catch (Exception e) {
            System.err.println("[NejiHyuga] Error in setup: " + e.getMessage());
        }
    }
    
    /**
     * Seeds every key with zero; without this the first get(...) + 1 on a missing key would unbox
     * null and throw.
     */
    private void initializeAI() {
        jutsuSuccessCount.put("KAITEN", 0);
        jutsuSuccessCount.put("VACUUM_PALM", 0);
        jutsuSuccessCount.put("64_PALMS", 0);
        jutsuAttemptCount.put("KAITEN", 0);
        jutsuAttemptCount.put("VACUUM_PALM", 0);
        jutsuAttemptCount.put("64_PALMS", 0);
    }
    
    // =============================================
    // DOJUTSU CREATION
    // =============================================
    
    private ItemStack createNejiByakugan() {
        // Builds a fully awakened Byakugan in its Byakugan form; the same method supplies both the
        // worn helmet and the reward drop, so both carry identical NPC ownership tags.
        ItemStack helmet = new ItemStack(ItemDynamicByakugan.helmet, 1);
        helmet.func_151001_c(TextFormatting.WHITE + "Neji's Byakugan");
        ItemDynamicByakugan.initializeByakugan(helmet);
        ItemDynamicByakugan.awakenByakugan(helmet);
        ItemDynamicByakugan.setCurrentForm(helmet, ItemDynamicByakugan.FORM_BYAKUGAN);
        setNPCOwnership(helmet, "Neji", NEJI_UUID);
        return helmet;
    }
    
    private void setNPCOwnership(ItemStack dojutsu, String npcName, UUID npcUUID) {
        // A tag compound is attached first when the stack has none, so the later put calls always
        // have a compound to write into.
        if (!dojutsu.func_77942_o()) dojutsu.func_77982_d(new NBTTagCompound());
        NBTTagCompound nbt = dojutsu.func_77978_p();
        // Ownership is recorded both through ProcedureUtils and as explicit string and boolean
        // keys on the same tag.
        ProcedureUtils.setOriginalOwner(dojutsu, npcUUID);
        nbt.func_74778_a("original_owner_uuid", npcUUID.toString());
        nbt.func_74757_a("is_owned", true);
        nbt.func_74778_a("owner_id", npcUUID.toString());
        nbt.func_74778_a("owner_name", npcName);
        nbt.func_74757_a("is_npc_dojutsu", true);
    }
    
    private void equipNejiGear() {
        try {
            // Helmet: Byakugan
            ItemStack nejiHelmet = createNejiByakugan();
            // Each slot gets its stack followed by a float for that slot: 0.0 for the Byakugan
            // head and 0.1 for the armour and kunai.
            this.func_184201_a(EntityEquipmentSlot.HEAD, nejiHelmet);
            this.func_184642_a(EntityEquipmentSlot.HEAD, 0.0f);
            
            // Chest: Konoha vest
            ItemStack konohaBody = new ItemStack(net.narutomod.item.ItemNinjaArmorKonoha.body, 1);
            this.func_184201_a(EntityEquipmentSlot.CHEST, konohaBody);
            this.func_184642_a(EntityEquipmentSlot.CHEST, 0.1f);
            
            // Legs: Konoha pants
            ItemStack konohaLegs = new ItemStack(net.narutomod.item.ItemNinjaArmorKonoha.legs, 1);
            this.func_184201_a(EntityEquipmentSlot.LEGS, konohaLegs);
            this.func_184642_a(EntityEquipmentSlot.LEGS, 0.1f);
            
            // Hand: Kunai
            ItemStack kunai = new ItemStack(net.narutomod.item.ItemKunai.block, 1);
            this.func_184201_a(EntityEquipmentSlot.MAINHAND, kunai);
            this.func_184642_a(EntityEquipmentSlot.MAINHAND, 0.1f);
        } catch (Exception e) {
            System.err.println("[NejiHyuga] Error equipping gear: " + e.getMessage());
        }
    }
    
    // =============================================
    // AI SETUP
    // =============================================
    
    @Override
    protected void initHyugaAI() {
        try {
            // Both task lists are emptied before registering, so entries added earlier do not
            // remain alongside the ones below.
            this.field_70714_bg.field_75782_a.clear();
            this.field_70715_bh.field_75782_a.clear();
            
            // High mobility and precision fighting style
            this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
            this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.4D, false));
            this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.1D, 32.0F));
            this.field_70714_bg.func_75776_a(3, new EntityAIWander(this, 1.0D));
            this.field_70714_bg.func_75776_a(4, new EntityAIWatchClosest(this, EntityPlayer.class, 12.0F));
            this.field_70714_bg.func_75776_a(5, new EntityAILookIdle(this));
            
            // Retaliation against whoever hit the NPC is tried before searching for the nearest
            // player.
            this.field_70715_bh.func_75776_a(1, new EntityAIHurtByTarget(this, false, new Class[0]));
            this.field_70715_bh.func_75776_a(2, new EntityAINearestAttackableTarget(this, EntityPlayer.class, true));
        } catch (Exception e) {
            System.err.println("[NejiHyuga] Error in AI setup: " + e.getMessage());
        }
    }
    
    @Override
    protected void applyHyugaAttributes() {
        try {
            // Four attributes come from BossStatsConfig and two are fixed at 0.7 and 45.0; health
            // is then set to the configured value so it matches the new maximum.
            this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(BossStatsConfig.nejiHealth);
            this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(BossStatsConfig.nejiDamage);
            this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(BossStatsConfig.nejiSpeed);
            this.func_110148_a(SharedMonsterAttributes.field_188791_g).func_111128_a(BossStatsConfig.nejiArmor);
            this.func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(0.7D);
            this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(45.0D);
            this.func_70606_j((float)BossStatsConfig.nejiHealth);
        } catch (Exception e) {
            System.err.println("[NejiHyuga] Error applying attributes: " + e.getMessage());
        }
    }
    
    // =============================================
    // COMBAT SYSTEM
    // =============================================
    
    @Override
    protected void onHyugaUpdate() {
        // Exceptions from any step abandon the rest of this update without logging, and the next
        // update starts again from the top.
        try {
            // Update fight phase
            updateFightPhase();
            
            // Update cooldowns
            if (vacuumPalmCooldown > 0) {
                vacuumPalmCooldown--;
            }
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
            
            // Random jutsu attempts based on phase
            EntityLivingBase target = this.func_70638_az();
            // A new wind-up starts only when no wind-up or 64 Palms sequence is running, so
            // techniques never overlap.
            if (target != null && target.func_70089_S() && !preparingJutsu && !isPerforming64Palms) {
                int jutsuInterval = getJutsuIntervalForPhase();
                // The check fires on updates where field_70173_aa is a multiple of the phase
                // interval; in SERIOUS that is every 60th, for example.
                if (this.field_70173_aa % jutsuInterval == 0 && canUseJutsu()) {
                    prepareJutsu();
                }
            }
            
            // Auto-activate Byakugan at appropriate threshold if not active
            if (target != null && !this.isByakuganActive() && this.getChakra() > this.getMaxChakra() * 0.2) {
                activateByakugan(1200);
            }
        } catch (Exception e) {
            // Silently continue
        }
    }
    
    private void updateFightPhase() {
        // While the transition cooldown runs, the phase is frozen even if health crosses another
        // boundary.
        if (phaseTransitionCooldown > 0) {
            return;
        }
        
        // Boundaries are strict: at exactly 80% health the phase is ENGAGED, and 50 of 100 health
        // gives 0.5, which falls in SERIOUS.
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
        FightPhase newPhase = currentPhase;
        
        // Transition based on health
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
        
        if (newPhase != currentPhase) {
            currentPhase = newPhase;
            phaseTransitionCooldown = 100;
            
            // Announce phase change
            EntityPlayer nearestPlayer = findNearestPlayer();
            if (nearestPlayer != null) {
                nearestPlayer.func_146105_b(new TextComponentString(
                    TextFormatting.WHITE + "Neji: \"" + newPhase.dialogue + "\""), false);
            }
        }
    }
    
    /**
     * Wounded phases act more often: 100 updates between wind-ups in OBSERVING down to 40 in
     * DESPERATE.
     */
    private int getJutsuIntervalForPhase() {
        switch (currentPhase) {
            case OBSERVING: return 100;
            case ENGAGED: return 80;
            case SERIOUS: return 60;
            case PRODIGY: return 50;
            case DESPERATE: return 40;
            default: return 80;
        }
    }
    
    private void prepareJutsu() {
        // Needs at least 100 chakra to begin; the chosen technique checks its own cost again
        // through consumeChakra when it fires 30 updates later.
        if (this.getChakra() < 100) return;
        
        preparingJutsu = true;
        jutsuPreparationTimer = 30;
        
        EntityLivingBase target = this.func_70638_az();
        if (target != null) {
            this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);
        }
    }
    
    private void executeRandomJutsu() {
        EntityLivingBase target = this.func_70638_az();
        // Also reached from performJutsu with no wind-up, so the target is re-checked here.
        if (target == null || !target.func_70089_S()) return;
        
        double distance = this.func_70032_d(target);
        
        // Branches are tried in order, so Kaiten is only considered at close range in advanced
        // phases, with a 30% roll. Vacuum Palm needs distance above 5 and no cooldown. Otherwise
        // 64 Palms gets a 45% roll within 4.5. Anything left, such as distance 6 with Vacuum Palm
        // still cooling down, falls to Gentle Fist.
        if (currentPhase.useAdvancedTechniques && distance <= 3.5 && canRotate() && this.func_70681_au().nextFloat() < 0.3f) {
            doKaiten(30, true);
        } else if (distance > 5.0 && vacuumPalmCooldown <= 0) {
            performVacuumPalm(target);
        } else if (distance <= 4.5 && currentPhase.useAdvancedTechniques && this.func_70681_au().nextFloat() < 0.45f) {
            start64Palms(target);
        } else {
            performEnhancedGentleFist(target);
        }
    }
    
    // =============================================
    // JUTSU IMPLEMENTATIONS
    // =============================================
    
    private void doKaiten(int durationTicks, boolean announce) {
        // performRotation receives the duration; the particles and announcement only add feedback
        // on top of it.
        if (!canRotate()) return;
        performRotation(durationTicks);

        // Extra particle feedback for a more dramatic effect
        if (field_70170_p instanceof net.minecraft.world.WorldServer) {
            ((net.minecraft.world.WorldServer) field_70170_p).func_175739_a(
                    net.minecraft.util.EnumParticleTypes.CLOUD,
                    this.field_70165_t,
                    this.field_70163_u + 1.0D,
                    this.field_70161_v,
                    60,
                    1.6, 0.8, 1.6,
                    0.12,
                    new int[0]
            );
            ((net.minecraft.world.WorldServer) field_70170_p).func_175739_a(
                    net.minecraft.util.EnumParticleTypes.SWEEP_ATTACK,
                    this.field_70165_t,
                    this.field_70163_u + 1.0D,
                    this.field_70161_v,
                    6,
                    1.2, 0.3, 1.2,
                    0.0,
                    new int[0]
            );
        }

        // Callers pass true from both executeRandomJutsu and onAttackedBy, so each Kaiten in this
        // class is announced.
        if (announce) {
            EntityPlayer nearestPlayer = findNearestPlayer();
            if (nearestPlayer != null) {
                nearestPlayer.func_146105_b(
                        new TextComponentString(TextFormatting.WHITE + "Neji: \"Hakkesho Kaiten!\""),
                        true
                );
            }
        }
    }
    
    private void performVacuumPalm(EntityLivingBase target) {
        // If the 150 chakra cannot be consumed, nothing happens: no attempt is counted and no
        // cooldown starts.
        double chakraCost = 150;
        if (!consumeChakra(chakraCost)) return;
        
        // The attempt is counted only after the chakra is paid.
        jutsuAttemptCount.put("VACUUM_PALM", jutsuAttemptCount.get("VACUUM_PALM") + 1);
        
        // Stop movement for accuracy and face the target
        this.func_70661_as().func_75499_g();
        this.func_70671_ap().func_75651_a(target, 60F, 60F);

        // Compute projectile start and direction toward target's chest
        net.minecraft.util.math.Vec3d start = new net.minecraft.util.math.Vec3d(this.field_70165_t, this.field_70163_u + this.func_70047_e(), this.field_70161_v);
        net.minecraft.util.math.Vec3d dir = new net.minecraft.util.math.Vec3d(
                target.field_70165_t - start.field_72450_a,
                (target.field_70163_u + target.field_70131_O * 0.5) - start.field_72448_b,
                target.field_70161_v - start.field_72449_c);
        // When the target sits almost exactly at the launch point the difference vector has no
        // usable direction, so this entity's own func_70040_Z vector is used instead.
        if (dir.func_72433_c() < 1.0e-4) dir = this.func_70040_Z();

        // Spawn projectile using the vacuum palm mechanics
        VacuumPalmAbility.EntityVacuumPalm palm = new VacuumPalmAbility.EntityVacuumPalm(this.field_70170_p, this, dir);
        // Damage scales with phase, e.g. 9 × 1.3 = 11.7 in SERIOUS and 9 × 1.7 = 15.3 in
        // DESPERATE.
        palm.setDamage(9.0F * currentPhase.damageMultiplier);
        palm.func_70107_b(start.field_72450_a, start.field_72448_b, start.field_72449_c);
        this.field_70170_p.func_72838_d(palm);

        // Sound and cooldown
        this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                net.minecraft.util.SoundEvent.field_187505_a.func_82594_a(new net.minecraft.util.ResourceLocation("entity.shulker.shoot")),
                net.minecraft.util.SoundCategory.HOSTILE, 1.0f, 0.8f);
        // vacuumPalmCooldown blocks only this technique, while setJutsuCooldown(45) goes to the
        // base class.
        vacuumPalmCooldown = 70;
        setJutsuCooldown(45);
        jutsuSuccessCount.put("VACUUM_PALM", jutsuSuccessCount.get("VACUUM_PALM") + 1);
        
        EntityPlayer nearestPlayer = findNearestPlayer();
        if (nearestPlayer != null) {
            nearestPlayer.func_146105_b(
                new TextComponentString(TextFormatting.WHITE + "Neji: \"Hakke Kusho!\""), true);
        }
    }
    
    private void start64Palms(EntityLivingBase target) {
        double chakraCost = 200;
        // Costs 200 chakra; without it the sequence does not start and executeRandomJutsu does
        // nothing this time.
        if (!consumeChakra(chakraCost)) return;
        
        jutsuAttemptCount.put("64_PALMS", jutsuAttemptCount.get("64_PALMS") + 1);
        isPerforming64Palms = true;
        palmsStrikeCount = 0;
        // The sequence has a 300-update budget, counted down in update64PalmsSequence whether or
        // not the target is in reach.
        palmsTimer = 300;
        palmsTarget = target;
        
        try {
            // The formation is optional; if creating or spawning it throws, the strikes still
            // proceed, and end64Palms only removes it when it was stored.
            trigramsFormation = new EntityCustomEightTrigrams(this);
            trigramsFormation.func_70107_b(this.field_70165_t, this.field_70163_u, this.field_70161_v);
            field_70170_p.func_72838_d(trigramsFormation);
        } catch (Exception e) {
            // Continue without trigrams formation
        }
        
        EntityPlayer nearestPlayer = findNearestPlayer();
        if (nearestPlayer != null) {
            nearestPlayer.func_146105_b(new TextComponentString(
                TextFormatting.WHITE + "" + TextFormatting.BOLD + "Neji: \"You are within my field of divination!\""), false);
        }
        
        this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v,
            net.minecraft.util.SoundEvent.field_187505_a.func_82594_a(new net.minecraft.util.ResourceLocation("entity.player.attack.sweep")),
            net.minecraft.util.SoundCategory.HOSTILE, 1.0f, 1.2f);
    }
    
    private void update64PalmsSequence() {
        // Also ends a sequence restored from NBT, since palmsTarget is not saved and is null after
        // loading.
        if (palmsTarget == null || !palmsTarget.func_70089_S()) {
            end64Palms(false);
            return;
        }
        
        double distance = this.func_70032_d(palmsTarget);
        // Beyond 5 blocks the NPC chases at speed 1.5 instead of striking, but the budget still
        // runs down, so a target that keeps out of reach makes the sequence fail.
        if (distance > 5.0) {
            this.func_70661_as().func_75497_a(palmsTarget, 1.5);
            palmsTimer--;
            if (palmsTimer <= 0) {
                end64Palms(false);
            }
            return;
        }
        
        // The gap shortens as strikes land: 6 updates for strikes 0–15, then 5, 4 and 3 for 48–63.
        // At about 16 × (6 + 5 + 4 + 3) = 288 updates, the full 64 barely fits the 300 budget with
        // no chasing.
        int strikeInterval = Math.max(2, 6 - palmsStrikeCount / 16);
        if (this.field_70173_aa % strikeInterval == 0) {
            performPalmStrike();
        }
        
        palmsTimer--;
        // Success requires all 64 strikes before the 300-tick budget runs out. Otherwise the
        // shorter failure cooldown applies.
        if (palmsTimer <= 0 || palmsStrikeCount >= 64) {
            end64Palms(palmsStrikeCount >= 64);
        }
    }
    
    private void performPalmStrike() {
        if (palmsTarget == null) return;
        
        // The count is raised before damage, so the first strike already uses a combo of 1.02.
        palmsStrikeCount++;
        float baseDamage = 1.5f;
        float comboMultiplier = 1.0f + (palmsStrikeCount * 0.02f);
        // Example: strike 1 in OBSERVING deals 1.5 × 1.02 × 1.0 = 1.53; strike 64 in DESPERATE
        // deals 1.5 × 2.28 × 1.7 ≈ 5.81, followed by the flat 15 below.
        float damage = baseDamage * comboMultiplier * currentPhase.damageMultiplier;
        
        palmsTarget.func_70097_a(DamageSource.func_76354_b(this, this), damage);
        
        // Only the doubling counts 2, 4, 8, 16, 32 and 64 announce; from 8 on each adds potion
        // effects, with longer durations and higher amplifiers at 32 and 64.
        if (palmsStrikeCount == 2) {
            announceStrike("Two Palms!");
        } else if (palmsStrikeCount == 4) {
            announceStrike("Four Palms!");
        } else if (palmsStrikeCount == 8) {
            announceStrike("Eight Palms!");
            palmsTarget.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 40, 0));
        } else if (palmsStrikeCount == 16) {
            announceStrike("Sixteen Palms!");
            palmsTarget.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 60, 0));
        } else if (palmsStrikeCount == 32) {
            announceStrike("Thirty-Two Palms!");
            palmsTarget.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 80, 1));
            palmsTarget.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 80, 1));
        } else if (palmsStrikeCount == 64) {
            announceStrike(TextFormatting.GOLD + "" + TextFormatting.BOLD + "SIXTY-FOUR PALMS!");
            palmsTarget.func_70097_a(DamageSource.func_76354_b(this, this), 15.0f);
            palmsTarget.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 200, 2));
            palmsTarget.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 200, 2));
            palmsTarget.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 200, 1));
            
            // The 200 chakra drain applies only to player targets; any exception from the pathway
            // is ignored so the finisher still completes.
            if (palmsTarget instanceof EntityPlayer) {
                try {
                    Chakra.pathway((EntityPlayer)palmsTarget).consume(200.0);
                } catch (Exception e) {
                    // Continue without chakra drain
                }
            }
        }
        
        if (field_70170_p instanceof net.minecraft.world.WorldServer) {
            ((net.minecraft.world.WorldServer)field_70170_p).func_175739_a(
                net.minecraft.util.EnumParticleTypes.CRIT,
                palmsTarget.field_70165_t, palmsTarget.field_70163_u + 1.0, palmsTarget.field_70161_v,
                3, 0.3, 0.5, 0.3, 0.1, new int[0]);
        }
        
        // A crit sound plays on every fourth strike, 16 times in a full sequence, with pitch
        // rising from 1.04 to 1.64.
        if (palmsStrikeCount % 4 == 0) {
            this.field_70170_p.func_184148_a(null, palmsTarget.field_70165_t, palmsTarget.field_70163_u, palmsTarget.field_70161_v,
                net.minecraft.util.SoundEvent.field_187505_a.func_82594_a(new net.minecraft.util.ResourceLocation("entity.player.attack.crit")),
                net.minecraft.util.SoundCategory.HOSTILE, 0.7f, 1.0f + palmsStrikeCount * 0.01f);
        }
    }
    
    /**
     * Sent to the nearest player with the boolean true, the same flag used for the technique
     * shouts rather than the phase dialogue.
     */
    private void announceStrike(String message) {
        EntityPlayer nearestPlayer = findNearestPlayer();
        if (nearestPlayer != null) {
            nearestPlayer.func_146105_b(
                new TextComponentString(TextFormatting.WHITE + "Neji: \"" + message + "\""), true);
        }
    }
    
    /**
     * Every exit path of the sequence funnels through here, so the shared fields and the formation
     * entity are always cleared together.
     */
    private void end64Palms(boolean success) {
        isPerforming64Palms = false;
        palmsTarget = null;
        
        if (trigramsFormation != null) {
            trigramsFormation.func_70106_y();
            trigramsFormation = null;
        }
        
        if (success) {
            jutsuSuccessCount.put("64_PALMS", jutsuSuccessCount.get("64_PALMS") + 1);
            // A completed sequence gets a 200-update cooldown and a counted success; an aborted or
            // timed-out one gets only 60.
            setJutsuCooldown(200);
        } else {
            setJutsuCooldown(60);
        }
        
        palmsStrikeCount = 0;
        palmsTimer = 0;
    }
    
    private void performEnhancedGentleFist(EntityLivingBase target) {
        // The fallback technique costs 50 chakra and does nothing when it cannot be paid.
        if (!consumeChakra(50)) return;
        
        // Example: 6 × 1.5 = 9 damage in PRODIGY.
        float damage = 6.0f * currentPhase.damageMultiplier;
        performGentleFistStrike(target, damage);
        setJutsuCooldown(20);
    }
    
    // =============================================
    // INTERACTION & DIALOGUE
    // =============================================
    
    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        // Shown only once per entity and only when field_72995_K is false; the text is the current
        // phase's line, normally OBSERVING's at the first hit.
        if (!hasShownFirstAttackMessage && !this.field_70170_p.field_72995_K) {
            attacker.func_146105_b(new TextComponentString(
                TextFormatting.WHITE + "Neji Hyuga: \"" + currentPhase.dialogue + "\""), false);
            hasShownFirstAttackMessage = true;
        }
    }
    
    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        // Always engage on attack
        this.func_70624_b(attacker);
        this.func_70604_c(attacker);
        
        // Track combat style
        if (damage > 8.0f) {
            playerMeleeCount++;
        }
        
        // Strategic Kaiten usage
        if (damage > 12.0f && canRotate() && this.func_70681_au().nextFloat() < 0.55f) {
            doKaiten(30, true);
        }
    }
    
    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        // Refuses while the base jutsu cooldown runs or 64 Palms is in progress.
        if (!canUseJutsu()) return false;
        if (isPerforming64Palms) return false;
        
        double distance = this.func_70032_d(target);
        
        // These thresholds differ from executeRandomJutsu's: a 5.5-block distance gets the 20%
        // roll here, and once performJutsu runs it still picks Vacuum Palm there because 5.5 is
        // above 5.0.
        if (distance > 6.0 && vacuumPalmCooldown <= 0) {
            return true;
        }
        
        if (distance <= 4.0 && currentPhase.useAdvancedTechniques) {
            return this.func_70681_au().nextFloat() < 0.3f;
        }
        
        return this.func_70681_au().nextFloat() < 0.2f;
    }
    
    @Override
    protected void performJutsu(EntityPlayer target) {
        executeRandomJutsu();
    }
    
    @Override
    protected boolean shouldUseSpecialAttack(EntityPlayer target) {
        // Only advanced phases within 4 blocks qualify, with a 25% roll each call.
        if (currentPhase.useAdvancedTechniques && this.func_70032_d(target) <= 4.0) {
            return this.func_70681_au().nextFloat() < 0.25f;
        }
        return false;
    }
    
    @Override
    protected void performSpecialAttack(EntityPlayer target) {
        // Use 64 Palms as special attack
        if (this.func_70032_d(target) <= 4.0 && !isPerforming64Palms) {
            start64Palms(target);
        }
    }
    
    // =============================================
    // REWARDS SYSTEM
    // =============================================
    
    private boolean hasItem(net.minecraft.item.Item item) {
        // Returns false when no roll has happened yet, so messages asked for before any roll
        // report that the eyes were kept.
        if (lastRolledRewards == null) return false;
        for (ItemStack stack : lastRolledRewards) {
            // Matches by item only, so any Byakugan helmet stack in the roll counts, whatever its
            // tag.
            if (!stack.func_190926_b() && stack.func_77973_b() == item) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new ArrayList<>();

        // Ryo rewards
        if (ItemRyo100.block != null) {
            rewards.add(new ItemStack(ItemRyo100.block, 5 + this.func_70681_au().nextInt(6))); // 5-10 Ryo
        }

        // Byakugan drop chance
        if (this.func_70681_au().nextFloat() < BossStatsConfig.nejiDropChance) {
            rewards.add(createNejiByakugan());
        }

        // Kept for getRewardMessages, which has no access to the returned list.
        lastRolledRewards = rewards;
        return rewards;
    }
    
    @Override
    protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<>();
        // The message chosen depends on the last getRewardItems call, so rewards must be rolled
        // before messages are requested.
        boolean eyesDropped = hasItem(ItemDynamicByakugan.helmet);
        
        if (eyesDropped) {
            messages.add(TextFormatting.WHITE + "Neji: \"Perhaps... fate can be changed after all...\"");
            messages.add(TextFormatting.GOLD + "You have obtained Neji's Byakugan!");
        } else {
            messages.add(TextFormatting.GRAY + "Neji: \"You have proven your strength... but my eyes remain my own.\"");
        }
        
        return messages;
    }
    
    // =============================================
    // NBT PERSISTENCE
    // =============================================
    
    @Override
    protected void writeHyugaToNBT(NBTTagCompound compound) {
        compound.func_74757_a("HasShownFirstMessage", hasShownFirstAttackMessage);
        // The phase is stored by ordinal, so reordering or inserting FightPhase constants would
        // change what saved values load as.
        compound.func_74768_a("CurrentPhase", currentPhase.ordinal());
        compound.func_74768_a("VacuumPalmCooldown", vacuumPalmCooldown);
        compound.func_74768_a("PlayerMeleeCount", playerMeleeCount);
        compound.func_74768_a("PlayerRangedCount", playerRangedCount);
        compound.func_74757_a("IsPerforming64Palms", isPerforming64Palms);
        compound.func_74768_a("PalmsStrikeCount", palmsStrikeCount);
    }
    
    @Override
    protected void readHyugaFromNBT(NBTTagCompound compound) {
        hasShownFirstAttackMessage = compound.func_74767_n("HasShownFirstMessage");
        int phaseOrdinal = compound.func_74762_e("CurrentPhase");
        // Out-of-range ordinals leave currentPhase unchanged, OBSERVING on a fresh entity; a
        // missing key reads as 0, which is also OBSERVING.
        if (phaseOrdinal >= 0 && phaseOrdinal < FightPhase.values().length) {
            currentPhase = FightPhase.values()[phaseOrdinal];
        }
        vacuumPalmCooldown = compound.func_74762_e("VacuumPalmCooldown");
        playerMeleeCount = compound.func_74762_e("PlayerMeleeCount");
        playerRangedCount = compound.func_74762_e("PlayerRangedCount");
        // Fields not read here, such as the palms timer, target and transition cooldown, keep
        // their initial values after loading.
        isPerforming64Palms = compound.func_74767_n("IsPerforming64Palms");
        palmsStrikeCount = compound.func_74762_e("PalmsStrikeCount");
    }
    
    @Override
    public String func_70005_c_() {
        return "Neji Hyuga";
    }
    
    @Override
    protected net.minecraft.util.ResourceLocation func_184647_J() {
        return null;
    }
}
