/*
 * Runs a boss ninja NPC that fights players with teleport flickers, a mind-control cast, a pool of
 * elemental jutsu and a mounted Susano'o. Each tick, onEliteUpdate counts down the cooldowns,
 * keeps or cleans up the Susano'o, recomputes the fight phase from the health fraction, and then
 * tries abilities against a living player target. The phase sets the melee damage multiplier, how
 * often jutsu are checked, jutsu power and cooldown, and the flicker cooldown. While the Susano'o
 * is alive, flicker, Kotoamatsukami and jutsu are all switched off through isSusanooActive.
 * Cooldowns, flags and phase are saved to NBT, but the Susano'o reference and its remaining
 * lifespan are not.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.entity.EntityEliteNinjaNPCBase;
import com.velralio.shinobiaddon.handler.dojutsuabilites.KotoamatsukamiHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.KotoamatsukamiAbility;

import java.util.ArrayList;
import java.util.Collections;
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
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.entity.EntitySusanooClothed;
import net.narutomod.item.ItemFuton;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKaton;
import net.narutomod.item.ItemRaiton;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Shisui Uchiha boss NPC with Body Flicker, Kotoamatsukami and Susano'o.
 */
public class EntityShisuiUchiha extends EntityEliteNinjaNPCBase {
    

    /**
     * Set once in onFirstAttack and saved to NBT, so the greeting is not repeated after a reload.
     */
    private boolean hasShownFirstAttackMessage = false;
    /**
     * Ticks until the next flicker is allowed. onEliteUpdate lowers it by one each tick, and it is
     * set only when a flicker actually teleports (60, 100 or 160 by phase).
     */
    private int flickerCooldown = 0;
    /**
     * Set to the configured cooldown after a successful Kotoamatsukami, or to 200 ticks after a
     * failed one.
     */
    private int kotoCooldown = 0;
    /**
     * Becomes true after a successful Kotoamatsukami and is written to and read from NBT.
     */
    private boolean hasUsedKotoamatsukami = false;

    // === SUSANO'O STATE ===
    private static final double SUSANOO_CHAKRA_COST = 250.0;
    /**
     * Applied whenever the Susano'o is dismissed or is found dead, which blocks the next summon
     * for 800 ticks.
     */
    private static final int SUSANOO_COOLDOWN_TICKS = 800;
    /**
     * Length of the countdown in maintainSusanoo. The entity itself is given 100 ticks more, so
     * this countdown dismisses it before its own lifespan runs out.
     */
    private static final int SUSANOO_LIFESPAN_TICKS = 1400;
    /**
     * Packed RGB value written into the drill's NBT under "susanoo_color".
     */
    private static final int SHISUI_SUSANOO_COLOR = 0x51FF00;

    /**
     * Null when no Susano'o has been summoned. It can briefly hold a dead entity until
     * maintainSusanoo clears it.
     */
    private EntitySusanooClothed.EntityCustom susanooEntity = null;
    /**
     * Counts down one per tick in onEliteUpdate, and shouldSummonSusanoo requires it to be at 0 or
     * below.
     */
    private int susanooCooldown = 0;
    /**
     * Remaining Susano'o lifespan in ticks. It is set to 1400 on summon and reset to 0 on cleanup.
     */
    private int susanooActiveTicks = 0;

 // 3 phases
    
    private enum FightPhase {
        /**
         * Chosen by updatePhase: above 60% health is SWIFT, 60% down to above 30% is INTENSE, and
         * 30% or less is FINAL. Ordinals 0, 1 and 2 feed the jutsu power and cooldown formulas, so
         * reordering the constants changes them.
         */
        SWIFT(1.0f),       // Phase 1 - Speed
        INTENSE(1.15f),    // Phase 2 - Faster, more aggressive  
        FINAL(1.35f);      // Phase 3 - Desperation, all abilities
        
        /**
         * Melee damage factor in func_70652_k. For example, a base attack of 10 hits for 11.5 in
         * INTENSE and 13.5 in FINAL.
         */
        public final float damageMultiplier;
        FightPhase(float damageMultiplier) {
            this.damageMultiplier = damageMultiplier;
        }
    }
    
    /**
     * Recomputed every tick from health, and restored from NBT so a reload does not replay a
     * transition message.
     */
    private FightPhase currentPhase = FightPhase.SWIFT;

    /**
     * Name-based (version 3) UUID, so every instance and every helmet it creates share the same
     * owner id.
     */
    private static final UUID SHISUI_UUID = UUID.nameUUIDFromBytes("Shisui".getBytes());
    
    // Shisui's jutsu pool
    private static final ItemJutsu.JutsuEnum[] SHISUI_JUTSU_POOL = {
        ItemKaton.GREATFIREBALL,
        ItemKaton.GREATFLAME,
        ItemKaton.GFANNIHILATION,
        ItemKaton.HIDINGINASH,
        ItemFuton.BIGBLOW,
        ItemFuton.WINDBLADE,
        ItemFuton.VACWAVE,
        ItemRaiton.GIAN
    };

    /**
     * Gear is equipped in the constructor, so every freshly built entity wears the Mangekyo before
     * any NBT is read.
     */
    public EntityShisuiUchiha(World world) {
        super(world);
        this.equipShisuiGear();
    }

    @Override protected double getBaseMaxChakra() { return BossStatsConfig.shisuiChakra; }

    @Override protected double getBaseHealth() { return BossStatsConfig.shisuiHealth; }
    
    // ==================== STATS ====================
    
    @Override
    protected double getBaseAttackDamage() { return BossStatsConfig.shisuiDamage; }
    
    @Override
    protected double getBaseMoveSpeed() { return BossStatsConfig.shisuiSpeed; }
    
    @Override
    protected double getBaseFollowRange() { return 55.0;
    }
    
    @Override
    protected double getBaseKnockbackResistance() { return 0.5;
    }
    
    @Override
    protected double getBaseArmor() { return BossStatsConfig.shisuiArmor;
    }
    
    @Override
    protected double getBaseArmorToughness() { return BossStatsConfig.shisuiArmorToughness; }

    
    /**
     * Does not call the parent version. It only resets current health to the configured base
     * health.
     */
    @Override
    protected void applyEliteAttributes() {
        // Set health back to base
        this.func_70606_j((float) this.getBaseHealth());
    }

    @Override
    protected double getPassiveChakraRegen() { return 120;
    }

    // Body replacement is not available on Shisui

    @Override protected boolean canUseBodyReplacement() { return false; }

    // ==================== EQUIPMENT ====================
    
    // No visible weapons, only the Mangekyo Sharingan
    
    private void equipShisuiGear() {
        try {
            // Mangekyo Sharingan on head
            this.func_184201_a(EntityEquipmentSlot.HEAD, this.createShisuiMangekyo());
            // A zero drop chance for the worn helmet. The reward helmet comes only from
            // getRewardItems, with its own configured chance.
            this.func_184642_a(EntityEquipmentSlot.HEAD, 0.0f);
        } catch (Exception e) {
            // Items not available
        }
    }
    
    /**
     * Builds a new helmet stack on each call (three tomoe, Mangekyo unlocked under "shisui",
     * Mangekyo form, fixed owner UUID, green name). It is used both for the worn helmet and for
     * the reward drop.
     */
    private ItemStack createShisuiMangekyo() {
        ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
        ItemDynamicSharingan.initializeSharingan(helmet);
        ItemDynamicSharingan.setTomoeLevel(helmet, 3);
        ItemDynamicSharingan.unlockMangekyo(helmet, "shisui");
        ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_MANGEKYO);
        ProcedureUtils.setOriginalOwner(helmet, SHISUI_UUID);
        helmet.func_151001_c(TextFormatting.GREEN + "Shisui's Mangekyo Sharingan");
        return helmet;
    }
    
    @Override
    protected void initEliteAI() {
        // Both task lists are cleared first, so any goals registered earlier do not run alongside
        // these.
        this.field_70714_bg.field_75782_a.clear();
        this.field_70715_bh.field_75782_a.clear();
        
        this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
        // Lower numbers win conflicts: swimming, then melee at 1.8 speed, then closing in on
        // targets within 24 blocks, then wandering and looking around.
        this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.8, false));
        this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.5, 24.0f));
        this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 1.2));
        this.field_70714_bg.func_75776_a(6, new EntityAIWatchClosest(this, EntityPlayer.class, 20.0f));
        this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));
        
        // Retaliating against whoever hurt it takes precedence over picking the nearest player,
        // and the sight check (true) limits the player search to visible players.
        this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false, new Class[0]));
        this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget<>(this, EntityPlayer.class, true));
    }
    
    @Override
    protected void onEliteUpdate() {
        // Float at the water surface
        if (this.func_70090_H() && !this.func_70055_a(Material.field_151586_h)) {
            // When in water but not submerged at eye level, an upward motion of 0.08 plus an
            // on-ground flag keep it bobbing at the surface.
            this.field_70181_x = 0.08;
            this.field_70122_E = true;
        }
        
        // Cooldowns count down before any ability is checked, so a cooldown of N blocks exactly N
        // ticks.
        if (flickerCooldown > 0) flickerCooldown--;
        if (kotoCooldown > 0) kotoCooldown--;
        if (susanooCooldown > 0) susanooCooldown--;

        // Maintain Susano'o state
        maintainSusanoo();
        
        // Update phase
        updatePhase();
        
        // Everything above runs even with no target. Only ability use needs a living player
        // target.
        if (!(this.func_70638_az() instanceof EntityPlayer)) return;
        EntityPlayer target = (EntityPlayer) this.func_70638_az();
        if (!target.func_70089_S()) return;
        
        float distance = this.func_70032_d(target);
        
        // Body flicker - the signature move
        // Skip user-level body flicker while Susano'o is active (rider is always mounted)
        if (flickerCooldown <= 0 && !isSusanooActive() && distance < 30) {
            // Flicker is tried every tick within 30 blocks while off cooldown. A failed ground
            // check leaves the cooldown at 0, so the next tick retries.
            performBodyFlicker(target);
        }
        
        // Phase abilities
        if (currentPhase != FightPhase.SWIFT) {
            // Summon Susanoo
            if (field_70173_aa % 10 == 0 && shouldSummonSusanoo()) {
                // Checked every 10 ticks with a 25% roll, so once eligible a summon comes on
                // average after about 40 ticks.
                if (this.func_70681_au().nextFloat() < 0.25F) {
                    summonSusanoo();
                }
            }

            // Kotoamatsukami - the signature
            if (shouldCastKotoamatsukami(target, distance)) {
                // Kotoamatsukami is never tried in SWIFT, because this whole block is skipped at
                // that phase.
                castKotoamatsukami(target);
            }
        }
        
        // Jutsu usage — Susano'o suppresses all jutsu casting
        int jutsuCheck = currentPhase == FightPhase.FINAL ? 45 : (currentPhase == FightPhase.INTENSE ? 70 : 100);
        // The interval is 100, 70 or 45 ticks by phase, matched against the entity's tick counter.
        // For example, in FINAL the check fires at ticks 45, 90, 135 and so on. Susano'o
        // suppression lives inside shouldUseJutsu.
        if (field_70173_aa % jutsuCheck == 0 && shouldUseJutsu(target)) {
            performJutsu(target);
        }
    }
    
    private void updatePhase() {
        // For example, 55 of 100 health gives 0.55, which is INTENSE, and exactly 30 gives 0.3,
        // which is FINAL because the comparisons use <=.
        float healthPercent = func_110143_aJ() / func_110138_aP();
        FightPhase oldPhase = currentPhase;
        
        if (healthPercent <= 0.3f) {
            currentPhase = FightPhase.FINAL;
        } else if (healthPercent <= 0.6f) {
            currentPhase = FightPhase.INTENSE;
        } else {
            currentPhase = FightPhase.SWIFT;
        }
        
        if (currentPhase != oldPhase) {
            // Fires on every change in either direction. A move back to SWIFT after healing hits
            // no switch case, so nothing is sent or applied.
            onPhaseTransition(currentPhase);
        }
    }
    
    private void onPhaseTransition(FightPhase newPhase) {
        // Collects players within 30 blocks of the bounding box to receive the phase line.
        List<EntityPlayer> nearby = field_70170_p.func_72872_a(EntityPlayer.class, func_174813_aQ().func_186662_g(30));
        
        switch (newPhase) {
            case INTENSE:
                nearby.forEach(p -> p.func_145747_a(new TextComponentString(
                    TextFormatting.GREEN + "Shisui Uchiha: " + TextFormatting.WHITE + 
                    "Not bad. Let's see if you can keep up with my speed.")));
                // The effects last 9999 ticks. Amplifier 0 is level I. FINAL adds the same effects
                // with higher amplifiers.
                this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 9999, 0)); // Speed I
                this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 9999, 1)); // Strength II
                break;
            case FINAL:
                nearby.forEach(p -> p.func_145747_a(new TextComponentString(
                    TextFormatting.GREEN + "Shisui Uchiha: " + TextFormatting.RED + 
                    "This ends now. I won't let you leave this place with your free will intact!")));
                this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 9999, 1)); // Speed II
                this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 9999, 2)); // Strength III
                this.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 9999, 0)); // Resistance I
                break;
        }
    }

    // ==================== SUSANO'O ====================

    private boolean isSusanooActive() {
        // An entity that has died counts as inactive, which lets maintainSusanoo spot an external
        // death.
        return susanooEntity != null && susanooEntity.func_70089_S();
    }

    private boolean shouldSummonSusanoo() {
        return !isSusanooActive()
            && susanooCooldown <= 0
            && getChakra() >= SUSANOO_CHAKRA_COST;
    }

    private void summonSusanoo() {
        // Chakra is spent here, and a failed spend aborts the summon before any entity is created.
        if (!consumeChakra(SUSANOO_CHAKRA_COST)) return;

        this.susanooEntity = new EntitySusanooClothed.EntityCustom(this, false);
        // The lifespan is 1500 against the 1400-tick countdown, so maintainSusanoo normally
        // removes it first.
        this.susanooEntity.setLifeSpan(SUSANOO_LIFESPAN_TICKS + 100); // buffer for maintenance 
        this.susanooEntity.func_184201_a(EntityEquipmentSlot.MAINHAND, createSusanooDrill());
        this.susanooEntity.func_184642_a(EntityEquipmentSlot.MAINHAND, 0.0f);

        field_70170_p.func_72838_d(this.susanooEntity);
        // Spawned before mounting. The forced mount is repeated in maintainSusanoo if the rider
        // ever comes off.
        this.func_184205_a(this.susanooEntity, true); // force-mount

        // Starts the countdown that maintainSusanoo decrements each tick.
        this.susanooActiveTicks = SUSANOO_LIFESPAN_TICKS;

        // Activation line
        if (this.func_70638_az() instanceof EntityPlayer) {
            ((EntityPlayer) this.func_70638_az()).func_145747_a(new TextComponentString(
                TextFormatting.GREEN + "Shisui: \"Susanoo.\""));
        }
        // The target hears the activation line, then the arrival is broadcast.
        broadcastMessage(TextFormatting.GREEN + "Shisui's Susanoo rises around him, drill in hand!");
    }

    /**
     * Gives the drill a fresh tag holding only the manifested flag and the color.
     */
    private ItemStack createSusanooDrill() {
        ItemStack drill = new ItemStack(ShinobiAddonItems.SUSANOO_DRILL, 1);
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74757_a("susanoo_manifested", true);
        tag.func_74768_a("susanoo_color", SHISUI_SUSANOO_COLOR);
        drill.func_77982_d(tag);
        return drill;
    }

    /**
     * Called every tick before abilities. After 1400 living ticks it dismisses the Susano'o, and
     * until then it re-mounts the rider whenever they are not riding it. If the entity died some
     * other way, only the reference is cleared and the 800-tick cooldown set, with no fade
     * message.
     */
    private void maintainSusanoo() {
        if (isSusanooActive()) {
            susanooActiveTicks--;
            if (susanooActiveTicks <= 0) {
                // Lifespan expired -- clean up
                dismissSusanoo();
            }
            // Re-mount if for some reason we dismounted
            else if (this.func_184187_bx() != susanooEntity) {
                this.func_184205_a(susanooEntity, true);
            }
        } else if (susanooEntity != null) {
            // Entity died externally -- clean up our reference
            susanooEntity = null;
            susanooActiveTicks = 0;
            susanooCooldown = SUSANOO_COOLDOWN_TICKS;
        }
    }

    /**
     * Dismounts before removing the entity, then always applies the 800-tick cooldown and
     * broadcasts the fade, even if the reference was already null.
     */
    private void dismissSusanoo() {
        if (susanooEntity != null) {
            if (this.func_184187_bx() == susanooEntity) {
                this.func_184210_p(); // dismount
            }
            susanooEntity.func_70106_y(); // remove
            susanooEntity = null;
        }
        susanooActiveTicks = 0;
        susanooCooldown = SUSANOO_COOLDOWN_TICKS;
        broadcastMessage(TextFormatting.GREEN + "Shisui's Susanoo fades away...");
    }
    
    /**
     * Body Flicker - the signature move
    */
    private void performBodyFlicker(EntityPlayer target) {
        // Any exception thrown while picking or reaching a spot is swallowed, so a failed flicker
        // just leaves the cooldown unchanged.
        try {
            if (isSusanooActive()) return; // Susano'o rider stays mounted

            Vec3d targetPos = target.func_174791_d();
            Vec3d targetLook = target.func_70040_Z();
            
            // Teleport beside or in front of the target
            double angle = ((this.func_70681_au().nextInt(3) - 1) * 90); // Left, right or ahead
            double rad = Math.toRadians(angle);
            
            // Rotates the look vector in the XZ plane. For example, with a look of x=0, z=1 and an
            // angle of 90, offsetX = -1 and offsetZ = 0. The look vector includes pitch, so a
            // target looking up or down gives a horizontal offset shorter than 2.5 blocks.
            double offsetX = targetLook.field_72450_a * Math.cos(rad) - targetLook.field_72449_c * Math.sin(rad);
            double offsetZ = targetLook.field_72450_a * Math.sin(rad) + targetLook.field_72449_c * Math.cos(rad);
            
            double flickerX = targetPos.field_72450_a + offsetX * 2.5;
            // The destination keeps the target's foot height, and only the block below it is
            // tested.
            double flickerY = targetPos.field_72448_b;
            double flickerZ = targetPos.field_72449_c + offsetZ * 2.5;
            
            // Check safe position
            BlockPos checkPos = new BlockPos(flickerX, flickerY - 1, flickerZ);
            // Only the block under the destination must be solid; the destination block itself is
            // not checked. The 80 chakra is spent only when the check passes; otherwise
            // flickerCooldown stays 0, so the next tick tries again.
            if (field_70170_p.func_180495_p(checkPos).func_185904_a().func_76220_a() && consumeChakra(80)) {
                // Particle effect at origin
                if (field_70170_p instanceof WorldServer) {
                    ((WorldServer) field_70170_p).func_175739_a(
                        EnumParticleTypes.PORTAL,
                        field_70165_t, field_70163_u + 1, field_70161_v, 15, 0.3, 0.5, 0.3, 0.05);
                }
                
                // The first particle burst used the position before this teleport. The second
                // reads the updated position, so it lands at the destination.
                this.func_70634_a(flickerX, flickerY, flickerZ);
                
                // Particle effect at destination
                if (field_70170_p instanceof WorldServer) {
                    ((WorldServer) field_70170_p).func_175739_a(
                        EnumParticleTypes.PORTAL,
                        field_70165_t, field_70163_u + 1, field_70161_v, 15, 0.3, 0.5, 0.3, 0.05);
                }
                
                // Shorter cooldown at higher phases
                flickerCooldown = currentPhase == FightPhase.FINAL ? 60 : 
                                 (currentPhase == FightPhase.INTENSE ? 100 : 160);
            }
        } catch (Exception e) {}
    }
    
    /**
     * Kotoamatsukami - Shisui's signature, mind manipulation
     */
    private boolean shouldCastKotoamatsukami(EntityPlayer target, float distance) {
        // Requires, in order: off cooldown, no Susano'o, within the configured range, in line of
        // sight, enough chakra, a target not already hypnotized, and a target in neither creative
        // nor spectator mode.
        if (kotoCooldown > 0) return false;
        if (isSusanooActive()) return false;
        if (distance > MSAbilityConfig.kotoamatsukami_range) return false;
        if (!this.func_70635_at().func_75522_a(target)) return false;
        if (getChakra() < MSAbilityConfig.kotoamatsukami_chakraCost) return false;
        if (KotoamatsukamiHandler.isHypnotized(target)) return false;
        if (target.field_71075_bZ.field_75098_d || target.func_175149_v()) return false;
        
        return true;
    }
    
    private void castKotoamatsukami(EntityPlayer target) {
        if (!consumeChakra(MSAbilityConfig.kotoamatsukami_chakraCost)) return;

        // Navigation is cleared and the NPC turned to face the target before casting, so it stops
        // moving during the cast.
        this.func_70661_as().func_75499_g();
        faceEntityInstant(target);
        
        boolean ok = KotoamatsukamiAbility.castByNpc(this, target, false);
        if (ok) {
            hasUsedKotoamatsukami = true;
            kotoCooldown = MSAbilityConfig.kotoamatsukami_cooldown;
            broadcastMessage(TextFormatting.LIGHT_PURPLE + "Shisui: \"Kotoamatsukami. You won't even know it was me.\"");
        } else {
            // A failed cast still costs the chakra spent above, and retries after 200 ticks.
            kotoCooldown = 200;
        }
    }
    
    // ==================== JUTSU ====================
    
    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        // Besides no Susano'o, it needs the target within 26 blocks, the shared jutsu cooldown at
        // zero, and at least 120 chakra.
        return !isSusanooActive()
            && func_70032_d(target) < 26 && getJutsuCooldown() <= 0 && getChakra() >= 120;
    }
    
    @Override
    protected void performJutsu(EntityPlayer target) {
        this.func_70661_as().func_75499_g();
        faceEntityInstant(target);
        
        List<Integer> order = new ArrayList<>();
        // A shuffled list of indices, so each jutsu is tried at most once per call, in random
        // order.
        for (int i = 0; i < SHISUI_JUTSU_POOL.length; i++) order.add(i);
        Collections.shuffle(order, this.field_70146_Z);
        
        int cooldown = getPhaseScaledJutsuCooldown();
        // Power is 6, 8 or 10 for SWIFT, INTENSE or FINAL.
        float power = 6.0f + (currentPhase.ordinal() * 2.0f);
        
        for (int idx : order) {
            ItemJutsu.JutsuEnum jutsuEnum = SHISUI_JUTSU_POOL[idx];
            // Jutsu that cannot be afforded are skipped rather than ending the loop.
            if (!canUseJutsu() || getChakra() < jutsuEnum.chakraUsage) continue;
            
            boolean cast = false;
            // Cast with an empty stack. An exception counts as a failed cast and moves on to the
            // next jutsu.
            try { cast = jutsuEnum.jutsu.createJutsu(ItemStack.field_190927_a, this, power); } catch (Exception e) { cast = false; }
            if (!cast) continue;
            
            // Chakra and cooldown are charged only after a cast succeeds. A 120-tick fire
            // resistance effect is then applied.
            consumeChakra(jutsuEnum.chakraUsage);
            setJutsuCooldown(cooldown);
            this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 120, 0));
            
            // false sends the name as a chat line to the target rather than to the action bar.
            target.func_146105_b(new TextComponentString(TextFormatting.GREEN + "Shisui: \"" + jutsuEnum.getName() + "!\""), false);
            return;
        }
        // If nothing could be cast, it retries after 20 ticks instead of waiting a full cooldown.
        setJutsuCooldown(20);
    }
    
    private int getPhaseScaledJutsuCooldown() {
        // Gives 200, 150 or 100 ticks by phase. The 60 floor never applies with three phases.
        return java.lang.Math.max(60, 200 - (currentPhase.ordinal() * 50));
    }
    
    // ==================== ATTACKS ====================
    
    @Override
    public boolean func_70652_k(Entity entityIn) {
        // Reads the current attack attribute, so potion and attribute changes are included before
        // the phase multiplier.
        float damage = (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        damage *= currentPhase.damageMultiplier;
        
        this.func_184609_a(EnumHand.MAIN_HAND);
        boolean success = entityIn.func_70097_a(DamageSource.func_76358_a(this), damage);
        
        if (success && entityIn instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entityIn;
            
            // Horizontal direction to the target plus 0.25 up, normalized and scaled to 0.6. For
            // example, a target 3 blocks east gets about (0.598, 0.050, 0).
            Vec3d knockback = new Vec3d(entityIn.field_70165_t - field_70165_t, 0.25, 
                                        entityIn.field_70161_v - field_70161_v).func_72432_b().func_186678_a(0.6);
            entityIn.func_70024_g(knockback.field_72450_a, knockback.field_72448_b, knockback.field_72449_c);
            
            // Body flicker follow-up in aggressive phases (user-level only, skip during Susano'o)
            if (currentPhase != FightPhase.SWIFT && flickerCooldown <= 0 && !isSusanooActive() && getChakra() >= 140) {
                performBodyFlicker(player);
                // Because the cooldown was at zero before the call, a positive value means the
                // teleport happened. The message shows only if the extra 60 chakra can be paid.
                if (flickerCooldown > 0 && consumeChakra(60)) {
                    player.func_146105_b(new TextComponentString(TextFormatting.GREEN + "Shisui's Body Flicker Strike!"), true);
                }
            }
        }
        
        return success;
    }
    
    /**
     * Special attacks are disabled for this boss, so performSpecialAttack is never reached through
     * this check.
     */
    @Override
    protected boolean shouldUseSpecialAttack(EntityPlayer target) { return false; }
    
    @Override
    protected void performSpecialAttack(EntityPlayer target) { }
    
    @Override
    protected void performBasicChakraAttack(EntityPlayer target) {
        target.func_146105_b(new TextComponentString(TextFormatting.GREEN + "Shisui strikes faster than the eye can follow!"), true);
    }
    
    // ==================== DIALOG ====================
    
    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        // The flag limits this greeting to one per entity, including across reloads.
        if (!hasShownFirstAttackMessage) {
            field_70170_p.func_72872_a(EntityPlayer.class, func_174813_aQ().func_186662_g(30))
                .forEach(p -> p.func_145747_a(new TextComponentString(
                    TextFormatting.GREEN + "Shisui Uchiha: " + TextFormatting.WHITE + 
                    "You want to fight me? I respect the courage. But can your eyes even follow my movements?")));
            hasShownFirstAttackMessage = true;
        }
    }
    
    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        // Retaliate against the attacker
        this.func_70624_b(attacker);
        // Sets both the attack target and the revenge target, then rolls a 40% chance of
        // flickering to the attacker.
        this.func_70604_c(attacker);
        
        if (flickerCooldown <= 0 && !isSusanooActive() && this.func_70681_au().nextFloat() < 0.4f) {
            performBodyFlicker(attacker);
        }
    }
    
    // ==================== DROPS ====================
    
    @Override
    protected List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new ArrayList<>();
        // Always adds one ryo drop with a second argument of 1 to 3, and rolls separately for a
        // new Mangekyo helmet.
        rewards.add(ryoDrop(1000, 1 + this.func_70681_au().nextInt(3)));
        
        if (this.func_70681_au().nextFloat() < BossStatsConfig.shisuiDropChance) {
            rewards.add(this.createShisuiMangekyo());
        }
        
        return rewards;
    }
    
    @Override
    protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<>();
        messages.add(TextFormatting.GREEN + "Shisui Uchiha has been defeated!");
        messages.add(TextFormatting.GRAY + "\"...Itachi... protect the village... and the clan...\"");
        return messages;
    }
    
    @Override
    public void func_70645_a(DamageSource cause) {
        // Broadcast before the parent death handling runs.
        broadcastMessage(TextFormatting.DARK_GREEN + "Shisui's Body Flicker falls still.");
        super.func_70645_a(cause);
    }
    
    // ==================== NBT ====================
    
    @Override
    protected void writeEliteToNBT(NBTTagCompound compound) {
        // The phase is stored by enum name, so renaming a constant breaks loading of older saves,
        // which then fall back to SWIFT.
        compound.func_74757_a("hasShownFirstAttackMessage", hasShownFirstAttackMessage);
        compound.func_74757_a("hasUsedKotoamatsukami", hasUsedKotoamatsukami);
        compound.func_74768_a("flickerCooldown", flickerCooldown);
        compound.func_74768_a("kotoCooldown", kotoCooldown);
        compound.func_74768_a("susanooCooldown", susanooCooldown);
        compound.func_74778_a("currentPhase", currentPhase.name());
    }

    @Override
    protected void readEliteFromNBT(NBTTagCompound compound) {
        hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstAttackMessage");
        hasUsedKotoamatsukami = compound.func_74767_n("hasUsedKotoamatsukami");
        flickerCooldown = compound.func_74762_e("flickerCooldown");
        kotoCooldown = compound.func_74762_e("kotoCooldown");
        susanooCooldown = compound.func_74762_e("susanooCooldown");
        susanooActiveTicks = 0; // Susano'o lifespan is in-memory only -- don't restore
        // A missing or unrecognised name makes valueOf throw, which leaves SWIFT. updatePhase
        // corrects the phase from health on the next tick.
        try { currentPhase = FightPhase.valueOf(compound.func_74779_i("currentPhase")); }
        catch (Exception e) { currentPhase = FightPhase.SWIFT; }
    }
    
    /**
     * Fixed display name, regardless of any custom name.
     */
    @Override
    public String func_70005_c_() { return "Shisui Uchiha"; }
}
