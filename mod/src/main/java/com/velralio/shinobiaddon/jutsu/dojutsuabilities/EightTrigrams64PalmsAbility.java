/*
 * Runs a timed, target-locked combo stance for a player, keeping all of its state in the player's
 * entity NBT data. `activate64PalmsStance` checks cooldown, chakra and target, then seeds that
 * data. Each `onPlayerHitEntity` call counts a strike and applies scaling damage and chakra drain,
 * milestone effects, and the 64- or 128-strike finishers. `tickStance` and `tickCooldown` must be
 * called repeatedly for the timer and cooldown to count down. Every way out of the stance goes
 * through `endStance`, which clears the data, removes the formation entity and sets the next
 * cooldown.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.ByakuganAbilityConfig;
import com.velralio.shinobiaddon.entity.dojutsu.EntityCustomEightTrigrams;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Holds no instance state: every method is static and reads or writes the given player's entity
 * data, so each player's combo is tracked separately.
 */
public class EightTrigrams64PalmsAbility {
    
    /**
     * Cooldown remaining, in ticks; a missing key reads as 0, so a player who has never used the
     * ability is off cooldown.
     */
    private static final String NBT_COOLDOWN = "sixty_four_palms_cooldown";
    private static final String NBT_STANCE_ACTIVE = "sixty_four_palms_active";
    private static final String NBT_STRIKE_COUNT = "sixty_four_palms_strikes";
    private static final String NBT_STANCE_TIMER = "sixty_four_palms_timer";
    /**
     * Stores world entity ids rather than references, so each later lookup goes back through the
     * world and gets nothing once that entity is gone.
     */
    private static final String NBT_FORMATION_ENTITY = "sixty_four_palms_formation";
    private static final String NBT_EXTENDED_MODE = "sixty_four_palms_extended";
    private static final String NBT_TARGET_ENTITY = "sixty_four_palms_target";
    
    /**
     * Strike counts that trigger milestone effects; the array index, not the count, drives
     * particle ring size and sound pitch, so reordering or inserting values shifts those effects.
     */
    private static final int[] MILESTONES = {2, 4, 8, 16, 32, 64, 80, 96, 112, 128};
    
    // Activate the formation stance
    public static void activate64PalmsStance(EntityPlayerMP player) {
        // Only the server world handles activation; on the client this returns without touching
        // any data.
        if (player == null || player.field_70170_p.field_72995_K) return;
        
        // A second activation while active changes nothing and only reports progress against 64 or
        // 128, depending on extended mode.
        if (isStanceActive(player)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "Already in 64 Palms stance! (" + 
                getStrikeCount(player) + "/" + 
                (isExtendedMode(player) ? "128" : "64") + ")"), true);
            return;
        }
        
        if (isOnCooldown(player)) {
            // Integer division by 20 ticks per second rounds down, so 39 remaining ticks show as
            // "1s".
            int remainingTicks = player.getEntityData().func_74762_e(NBT_COOLDOWN);
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "64 Palms on cooldown! (" + (remainingTicks / 20) + "s)"), true);
            return;
        }
        
        // Check chakra
        Chakra.PathwayPlayer pathway = Chakra.pathway(player);
        // Chakra is only checked here; it is consumed further down, after a target is found, so a
        // failed target search costs nothing.
        if (pathway.getAmount() < ByakuganAbilityConfig.eightTrigrams_activationCost) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Not enough chakra for 64 Palms! (Need: " + 
                (int)ByakuganAbilityConfig.eightTrigrams_activationCost + ")"), true);
            pathway.warningDisplay();
            return;
        }
        
        // Try to find a target - if none found, show error and don't activate
        EntityLivingBase target = findTarget(player);
        // With no target the stance never starts, and no cooldown or chakra change happens.
        if (target == null) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "No valid target found! Look at an enemy to begin."), true);
            return;
        }
        
        // Any exception from here on is only logged, and steps already done, such as the chakra
        // spent, are not undone.
        try {
            // Only consume chakra and activate AFTER we have a valid target
            pathway.consume(ByakuganAbilityConfig.eightTrigrams_activationCost);
            
            // Spawn the Byakugan formation visual
            spawnTrigramsFormation(player);
            
            // Set stance active
            player.getEntityData().func_74757_a(NBT_STANCE_ACTIVE, true);
            // Resets the strike count and sets the timer to the configured stance duration in
            // ticks, which `tickStance` counts down.
            player.getEntityData().func_74768_a(NBT_STRIKE_COUNT, 0);
            player.getEntityData().func_74768_a(NBT_STANCE_TIMER, ByakuganAbilityConfig.eightTrigrams_stanceDuration);
            player.getEntityData().func_74757_a(NBT_EXTENDED_MODE, false);
            // Locks onto this target's entity id; `tickStance` ends the stance as soon as this id
            // no longer resolves to a living entity.
            player.getEntityData().func_74768_a(NBT_TARGET_ENTITY, target.func_145782_y());
            
            // Apply combat buffs
            player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, ByakuganAbilityConfig.eightTrigrams_stanceDuration, 1));
            // Amplifiers are zero-based, so together with the line above this gives Speed II and
            // Haste IV for the length of the stance.
            player.func_70690_d(new PotionEffect(MobEffects.field_76422_e, ByakuganAbilityConfig.eightTrigrams_stanceDuration, 3));
            
            // Sound effect
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v, 
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:HakkeRokujuuyonShou")), 
                SoundCategory.PLAYERS, 1.0f, 1.0f);
            
            player.func_146105_b(new TextComponentString(
                TextFormatting.AQUA + "✦ Eight Trigrams 64 Palms - BEGIN!"), true);
            
        } catch (Exception e) {
            // Logs to standard error and leaves the player's data as it stood when the exception
            // was thrown.
            System.err.println("[64 Palms] Failed to activate: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    // Handle player hitting an entity during stance
    public static void onPlayerHitEntity(EntityPlayer player, EntityLivingBase target, float damage) {
        // Any hit by a player not in the stance is ignored, and client-side calls never count
        // strikes.
        if (player.field_70170_p.field_72995_K || !isStanceActive(player)) return;
        
        // The count rises before anything else reads it, so the first hit is strike 1 and a hit of
        // exactly 2 is the first milestone.
        int strikes = getStrikeCount(player);
        strikes++;
        player.getEntityData().func_74768_a(NBT_STRIKE_COUNT, strikes);
        
        boolean isExtended = isExtendedMode(player);
        // Index of the highest milestone reached, e.g. 70 strikes gives index 5 (threshold 64).
        int currentMilestone = getCurrentMilestone(strikes);
        
        // Drain chakra from target
        double chakraDrain = ByakuganAbilityConfig.eightTrigrams_baseChakraDrain * (1 + (strikes / 64.0));
        // Drain grows linearly with strikes: at 32 strikes it is base × 1.5, and at 96 strikes in
        // extended mode it is base × 2.5 × 2 = base × 5.
        if (isExtended && strikes > 64) chakraDrain *= 2.0;
        
        // Only player targets have a chakra pathway here, so mobs take the damage but lose no
        // chakra.
        if (target instanceof EntityPlayer) {
            Chakra.PathwayPlayer targetPathway = Chakra.pathway((EntityPlayer)target);
            targetPathway.consume(chakraDrain);
        }
        
        // Apply damage bonus (increases with strikes)
        float bonusDamage = ByakuganAbilityConfig.eightTrigrams_baseDamageBonus * (1 + strikes / 32.0f);
        // Bonus grows by one base amount every 32 strikes: 16 strikes gives base × 1.5, 64 gives
        // base × 3, and 80 in extended mode gives base × 3.5 × the configured multiplier.
        if (isExtended && strikes > 64) bonusDamage *= ByakuganAbilityConfig.eightTrigrams_extendedDamageMultiplier;
        
        // This bonus is dealt as its own player-sourced damage, separate from the hit that
        // triggered the call.
        target.func_70097_a(DamageSource.func_76365_a(player), bonusDamage);
        
        // Visual feedback
        spawnHitParticles(player, target, isExtended && strikes > 64);
        
        // Check for milestone
        boolean isMilestone = isMilestoneStrike(strikes);
        
        // A milestone strike replaces the plain "Strike n/64" message with the milestone text and
        // adds the ring, sound and bonus effects.
        if (isMilestone) {
            // Milestone effects
            updateFormationVisual(player, currentMilestone, strikes);
            
            // Pitch rises 0.1 per milestone index: strike 2 (index 0) plays at 1.5, and strike 64
            // (index 5) plays at 2.0.
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvents.field_187689_f, SoundCategory.PLAYERS, 0.5f, 1.5f + (currentMilestone * 0.1f));
            
            // Apply special milestone effects
            applyMilestoneBonus(player, target, strikes);
            
            // Red above 64 strikes and gold up to 64 marks the extended phase in the message
            // colour.
            String milestoneText = getMilestoneText(strikes);
            player.func_146105_b(new TextComponentString(
                (strikes > 64 ? TextFormatting.RED : TextFormatting.GOLD) + milestoneText), true);
                
        } else {
            // Regular hit feedback
            TextFormatting color = isExtended && strikes > 64 ? TextFormatting.RED : TextFormatting.AQUA;
            // Strikes above 64 are shown in red only once extended mode is on.
            player.func_146105_b(new TextComponentString(
                color + "Strike " + strikes + "/" + (isExtended ? "128" : "64")), true);
        }
        
        // Check for 64-palm completion (if not in extended mode yet)
        if (strikes == 64 && !isExtended) {
            // `isExtended` was read before this strike, so the 64th strike of a normal stance
            // always runs the finisher, which either ends the stance or switches it to extended
            // mode.
            offer128Extension(player, target);
        } 
        // Check for 128-palm completion
        else if (strikes >= 128) {
            // Reaching 128 runs the final finisher, which ends the stance with the 128 flag set.
            complete128Combo(player, target);
        }
    }
    
    // Offer extended 128-palm mode after standard 64
    private static void offer128Extension(EntityPlayer player, EntityLivingBase target) {
        // Standard 64-palm completion effect
        target.func_70097_a(DamageSource.func_76365_a(player), 
            ByakuganAbilityConfig.eightTrigrams_64PalmsFinisherDamage);
        
        // The extra drain hits player targets only, on top of the per-strike drain already applied
        // for this strike.
        if (target instanceof EntityPlayer) {
            Chakra.pathway((EntityPlayer)target).consume(ByakuganAbilityConfig.eightTrigrams_64PalmsChakraDrain);
        }
        
        // Apply debuffs
        int debuffDuration = ByakuganAbilityConfig.eightTrigrams_64PalmsDebuffDuration;
        // Amplifier 3 makes these Slowness IV, Weakness IV and Mining Fatigue IV, each lasting the
        // configured debuff duration.
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, debuffDuration, 3));
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, debuffDuration, 3));
        target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, debuffDuration, 3));
        
        // Launch target
        double dx = target.field_70165_t - player.field_70165_t;
        double dz = target.field_70161_v - player.field_70161_v;
        double distance = Math.sqrt(dx * dx + dz * dz);
        // The knockback direction is the horizontal vector from the player to the target,
        // normalised, so a target at the player's exact horizontal position gets no launch.
        if (distance > 0) {
            target.field_70159_w = (dx / distance) * 2.0;
            target.field_70181_x = 0.8;
            target.field_70179_y = (dz / distance) * 2.0;
            // Flags the velocity as changed so the new motion is sent out rather than only set on
            // the server copy.
            target.field_70133_I = true;
        }
        
        // Particles are spawned at the target's position before the launch motion has moved it.
        spawnCompleteParticles(player, target);
        
        // Sound is played at the player's position, not the target's.
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvents.field_187539_bB, SoundCategory.PLAYERS, 1.0f, 1.2f);
        
        // Check if target is still alive BEFORE resetting
        if (target.field_70128_L || target.func_110143_aJ() <= 0) {
            // Target defeated - end stance
            player.func_146105_b(new TextComponentString(
                TextFormatting.GOLD + "✦ " + TextFormatting.AQUA + "SIXTY-FOUR PALMS!!!"), true);
            // A kill on the 64th strike counts as a success, so the full cooldown is applied
            // without the 128-combo reduction.
            endStance(player, true, false);
        } else {
            // Target still alive - offer extension
            player.func_146105_b(new TextComponentString(
                TextFormatting.GOLD + "✦ " + TextFormatting.AQUA + "SIXTY-FOUR PALMS!!!"), true);
            // Sends an empty status message before the warning lines.
            player.func_146105_b(new TextComponentString(""), true);
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "⚠ " + TextFormatting.YELLOW + "Target still standing! Continue to 128 Palms?"), true);
            player.func_146105_b(new TextComponentString(
                TextFormatting.DARK_RED + "Unleash DEVASTATING power - " + ByakuganAbilityConfig.eightTrigrams_extendedDamageMultiplier + "x damage per strike!"), true);
            
            // Enter extended mode automatically
            extendTo128Mode(player, target);
        }
    }
    
    // Auto-extend to 128-palm mode
    private static void extendTo128Mode(EntityPlayer player, EntityLivingBase target) {
        // From here on every later strike counts as extended; the strike count stays at 64 and
        // continues from there.
        player.getEntityData().func_74757_a(NBT_EXTENDED_MODE, true);
        // Strikes are already at 64, they'll increment to 65+ in onPlayerHitEntity
        
        // Extend timer
        int currentTimer = player.getEntityData().func_74762_e(NBT_STANCE_TIMER);
        // Adds the extra duration to what is left rather than resetting the timer, e.g. 140 ticks
        // left plus a 400-tick extension gives 540.
        player.getEntityData().func_74768_a(NBT_STANCE_TIMER, 
            currentTimer + ByakuganAbilityConfig.eightTrigrams_extendedDuration);
        
        // Apply enhanced buffs
        int extendedDuration = ByakuganAbilityConfig.eightTrigrams_extendedDuration;
        // These buffs last the extension length and replace the stance buffs with higher
        // amplifiers: Speed IV, Haste V, Strength IV and Regeneration II.
        player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, extendedDuration, 3));
        player.func_70690_d(new PotionEffect(MobEffects.field_76422_e, extendedDuration, 4));
        player.func_70690_d(new PotionEffect(MobEffects.field_76420_g, extendedDuration, 3));
        player.func_70690_d(new PotionEffect(MobEffects.field_76428_l, extendedDuration, 1));
        
        // Update formation to extended visual
        updateFormationVisual(player, 6, 65);
        
        // Plays the extension sound at the player's position.
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvents.field_187525_aO, SoundCategory.PLAYERS, 1.0f, 1.5f);
        
        // Sends an empty status message, then announces the extension with its added seconds and
        // the damage multiplier.
        player.func_146105_b(new TextComponentString(""), true);
        player.func_146105_b(new TextComponentString(
            TextFormatting.DARK_RED + "✦ " + TextFormatting.RED + "EXTENDING TO 128 PALMS!"), true);
        player.func_146105_b(new TextComponentString(
            TextFormatting.YELLOW + "+" + (extendedDuration / 20) + " seconds | Enhanced buffs | " + 
            ByakuganAbilityConfig.eightTrigrams_extendedDamageMultiplier + "x damage | PURE DEVASTATION!"), true);
    }
    
    // Complete the 128-palm combo
    private static void complete128Combo(EntityPlayer player, EntityLivingBase target) {
        // MASSIVE finisher damage
        target.func_70097_a(DamageSource.func_76365_a(player), 
            ByakuganAbilityConfig.eightTrigrams_128PalmsFinisherDamage);
        
        if (target instanceof EntityPlayer) {
            Chakra.PathwayPlayer targetPathway = Chakra.pathway((EntityPlayer)target);
            targetPathway.consume(ByakuganAbilityConfig.eightTrigrams_128PalmsChakraDrain);
        }
        
        // APOCALYPTIC debuffs from config
        int debuffDuration = ByakuganAbilityConfig.eightTrigrams_128PalmsDebuffDuration;
        int witherDuration = debuffDuration / 2; // Half the regular debuff duration
        // Amplifier 5 makes these level VI, stronger than the level IV debuffs of the 64-strike
        // finisher.
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, debuffDuration, 5));
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, debuffDuration, 5));
        target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, debuffDuration, 5));
        // Wither IV, Blindness and Nausea use half the debuff duration, e.g. 200 ticks of debuffs
        // gives 100 ticks of these three.
        target.func_70690_d(new PotionEffect(MobEffects.field_82731_v, witherDuration, 3));
        target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, witherDuration, 0));
        target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, witherDuration, 0));
        
        // Launch target HIGH into the air
        double dx = target.field_70165_t - player.field_70165_t;
        double dz = target.field_70161_v - player.field_70161_v;
        double distance = Math.sqrt(dx * dx + dz * dz);
        // Same direction rule as the 64 finisher but twice the horizontal speed; a target with
        // zero horizontal distance is not launched.
        if (distance > 0) {
            target.field_70159_w = (dx / distance) * 4.0;
            target.field_70181_x = 2.0; // Much higher launch
            target.field_70179_y = (dz / distance) * 4.0;
            target.field_70133_I = true;
        }
        
        // EPIC particle effects
        spawn128CompleteParticles(player, target);
        
        // Layered impact sounds
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvents.field_187539_bB, SoundCategory.PLAYERS, 2.0f, 0.8f);
        
        // Three sounds at different volumes and pitches are played one after another at the
        // player's position.
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvents.field_187849_gA, SoundCategory.PLAYERS, 1.0f, 1.5f);
        
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvents.field_187754_de, SoundCategory.PLAYERS, 1.0f, 1.0f);
        
        // Sends an empty status message before the final combo messages.
        player.func_146105_b(new TextComponentString(""), true);
        player.func_146105_b(new TextComponentString(
            TextFormatting.DARK_RED + "✦✦✦ " + TextFormatting.RED + "ONE HUNDRED TWENTY-EIGHT PALMS!!!" + 
            TextFormatting.DARK_RED + " ✦✦✦"), true);
        player.func_146105_b(new TextComponentString(
            TextFormatting.GOLD + "Ultimate technique mastered! Total domination achieved!"), true);
        
        // End stance as a completed 128-palm combo
        endStance(player, true, true);
    }
    
    // Update during stance
    public static void tickStance(EntityPlayer player) {
        // Does nothing outside the stance, so it can be called every tick for every player.
        if (!isStanceActive(player)) return;
        
        // Check if target still exists
        int targetId = player.getEntityData().func_74762_e(NBT_TARGET_ENTITY);
        // The stored id is resolved through the world each tick; an unloaded or removed entity
        // yields null.
        Entity targetEntity = player.field_70170_p.func_73045_a(targetId);
        
        // A missing, non-living, dead or zero-health target ends the stance as a success, so a
        // kill by any means counts.
        if (!(targetEntity instanceof EntityLivingBase) || targetEntity.field_70128_L || ((EntityLivingBase)targetEntity).func_110143_aJ() <= 0) {
            // Target defeated - auto complete
            int strikes = getStrikeCount(player);
            player.func_146105_b(new TextComponentString(
                TextFormatting.GOLD + "✦ Target defeated! (" + strikes + " strikes)"), true);
            // The 128 cooldown reduction applies only if the extended combo had actually reached
            // 128 strikes.
            endStance(player, true, isExtendedMode(player) && strikes >= 128);
            return;
        }
        
        // The target check runs before the countdown, so on the last tick a dead target still
        // counts as a success rather than a timeout.
        int timer = player.getEntityData().func_74762_e(NBT_STANCE_TIMER);
        timer--;
        
        // Running out of time is the only failure path and gives the partial cooldown in
        // `endStance`.
        if (timer <= 0) {
            // Timeout - partial reset
            endStance(player, false, false);
            return;
        }
        
        // The new timer value is only stored when the stance goes on, since `endStance` clears it
        // anyway.
        player.getEntityData().func_74768_a(NBT_STANCE_TIMER, timer);
        
        if (timer == 100) { // 5 seconds left warning
            int strikes = getStrikeCount(player);
            boolean isExtended = isExtendedMode(player);
            // Because the timer drops by exactly one per call, it equals 100 on a single call, so
            // this warning shows once, unless an extension raises the timer above 100 again.
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "⚠ 5 seconds remaining! (" + strikes + "/" + 
                (isExtended ? "128" : "64") + ")"), true);
        }
    }
    
    /**
     * Single exit point for the stance: `success` picks full or partial cooldown, and `is128`
     * applies the configured reduction factor on top of a successful cooldown.
     */
    private static void endStance(EntityPlayer player, boolean success, boolean is128) {
        // Read first, because the data is zeroed right after and the partial cooldown needs the
        // count.
        int strikes = getStrikeCount(player);
        // Read before the stance data is cleared
        boolean wasExtended = isExtendedMode(player);
        
        // Clear stance data
        player.getEntityData().func_74757_a(NBT_STANCE_ACTIVE, false);
        // These keys are written as zero or false rather than removed; the readers treat both the
        // same.
        player.getEntityData().func_74768_a(NBT_STRIKE_COUNT, 0);
        player.getEntityData().func_74768_a(NBT_STANCE_TIMER, 0);
        player.getEntityData().func_74757_a(NBT_EXTENDED_MODE, false);
        player.getEntityData().func_74768_a(NBT_TARGET_ENTITY, 0);
        
        // Remove formation
        removeFormation(player);
        
        // Success scales the base cooldown by the player's cooldown modifier, e.g. base 600 with
        // modifier 0.5 gives 300 ticks.
        if (success) {
            // Apply cooldown
            double cooldownModifier = ProcedureUtils.getCooldownModifier(player);
            int cooldown = (int)(ByakuganAbilityConfig.eightTrigrams_baseCooldown * cooldownModifier);
            // With a reduction factor of 0.5, that 300-tick cooldown becomes 150 after a full 128
            // combo.
            if (is128) cooldown = (int)(cooldown * ByakuganAbilityConfig.eightTrigrams_128PalmsCooldownReduction);
            player.getEntityData().func_74768_a(NBT_COOLDOWN, cooldown);
        } else {
            // Partial cooldown based on progress
            double progress = strikes / (wasExtended ? 128.0 : 64.0);
            // Failure gives at most half the base cooldown, shrinking with progress; the cooldown
            // modifier is not applied here. For example, 32 of 64 strikes gives base × 0.5 × 0.5,
            // so 600 becomes 150, and 0 strikes gives 300.
            int reducedCooldown = (int)(ByakuganAbilityConfig.eightTrigrams_baseCooldown * 0.5 * (1 - progress));
            player.getEntityData().func_74768_a(NBT_COOLDOWN, reducedCooldown);
            
            // Only a failure sends the incomplete-combo message from here; success messages are
            // sent by the callers.
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Combo incomplete! (" + strikes + "/" + (wasExtended ? "128" : "64") + " strikes)"), true);
        }
    }
    
    /**
     * A failure to spawn is only logged and does not stop activation, which then continues without
     * a formation entity.
     */
    private static void spawnTrigramsFormation(EntityPlayer player) {
        try {
            // Create the Eight Trigrams Byakugan formation
            EntityCustomEightTrigrams trigrams = new EntityCustomEightTrigrams(player);
            player.field_70170_p.func_72838_d(trigrams);
            // The id is kept so `removeFormation` can find and kill this entity when the stance
            // ends.
            player.getEntityData().func_74768_a(NBT_FORMATION_ENTITY, trigrams.func_145782_y());
            
        } catch (Exception e) {
            System.err.println("[64 Palms] Failed to spawn formation: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    private static void updateFormationVisual(EntityPlayer player, int milestone, int strikes) {
        // Ring size is three particles per milestone index, so index 5 gives 15 particles spaced
        // 24 degrees apart.
        int particleCount = milestone * 3;
        EnumParticleTypes particleType = strikes > 64 ? EnumParticleTypes.REDSTONE : EnumParticleTypes.SPELL_INSTANT;
        
        for (int i = 0; i < particleCount; i++) {
            // Spreads the particles evenly around a full circle, converting degrees to radians.
            double angle = (i * 360.0 / particleCount) * Math.PI / 180.0;
            // Past 64 strikes the ring widens from 3 to 4.5 blocks and its particles rise faster
            // (1.5 instead of 0.5).
            double radius = 3.0 + (strikes > 64 ? 1.5 : 0.0);
            double x = player.field_70165_t + Math.cos(angle) * radius;
            double z = player.field_70161_v + Math.sin(angle) * radius;
            
            spawnParticle(player, particleType,
                x, player.field_70163_u + 0.1, z,
                0, (strikes > 64 ? 1.5 : 0.5), 0);
        }
    }
    
    /**
     * An id of 0 means no formation is recorded, so nothing is looked up or cleared.
     */
    private static void removeFormation(EntityPlayer player) {
        int entityId = player.getEntityData().func_74762_e(NBT_FORMATION_ENTITY);
        if (entityId != 0) {
            Entity entity = player.field_70170_p.func_73045_a(entityId);
            // The type check skips removal if the id now belongs to a different kind of entity.
            if (entity instanceof EntityCustomEightTrigrams) {
                EntityCustomEightTrigrams formation = (EntityCustomEightTrigrams)entity;
                formation.func_70106_y();
            }
            // The stored id is cleared even when the entity was already gone.
            player.getEntityData().func_74768_a(NBT_FORMATION_ENTITY, 0);
        }
    }
    
    /**
     * Particles are only spawned from a server world, which sends them to nearby clients; in any
     * other world this does nothing.
     */
    private static void spawnParticle(EntityPlayer player, EnumParticleTypes type, double x, double y, double z, double dx, double dy, double dz) {
        // With a count of 0 the server sends one particle and uses dx, dy and dz, scaled by the
        // speed argument of 1.0, as its motion.
        if (player.field_70170_p instanceof WorldServer) {
            ((WorldServer)player.field_70170_p).func_175739_a(type, x, y, z, 0, dx, dy, dz, 1.0);
        }
    }
    
    /**
     * `isExtended` here means extended mode beyond strike 64, which switches to red particles and
     * three times as many of them.
     */
    private static void spawnHitParticles(EntityPlayer player, EntityLivingBase target, boolean isExtended) {
        EnumParticleTypes particleType = isExtended ? EnumParticleTypes.REDSTONE : EnumParticleTypes.CRIT;
        // Each particle gets a random offset of up to half a block around the target's mid-height.
        int count = isExtended ? 15 : 5;
        
        for (int i = 0; i < count; i++) {
            spawnParticle(player, particleType,
                target.field_70165_t + (player.field_70170_p.field_73012_v.nextDouble() - 0.5),
                target.field_70163_u + target.field_70131_O / 2,
                target.field_70161_v + (player.field_70170_p.field_73012_v.nextDouble() - 0.5),
                (player.field_70170_p.field_73012_v.nextDouble() - 0.5) * 0.5,
                0.2,
                (player.field_70170_p.field_73012_v.nextDouble() - 0.5) * 0.5);
        }
        
        // Extra chakra drain visual
        spawnParticle(player, EnumParticleTypes.SPELL_INSTANT,
            target.field_70165_t, target.field_70163_u + target.field_70131_O / 2, target.field_70161_v,
            0, 0, 0);
    }
    
    /**
     * Burst for the 64 finisher, with motion components drawn from -1 to 1.
     */
    private static void spawnCompleteParticles(EntityPlayer player, EntityLivingBase target) {
        // Explosion of particles
        for (int i = 0; i < 50; i++) {
            spawnParticle(player, EnumParticleTypes.SPELL_INSTANT,
                target.field_70165_t, target.field_70163_u + target.field_70131_O / 2, target.field_70161_v,
                (player.field_70170_p.field_73012_v.nextDouble() - 0.5) * 2,
                (player.field_70170_p.field_73012_v.nextDouble() - 0.5) * 2,
                (player.field_70170_p.field_73012_v.nextDouble() - 0.5) * 2);
        }
        
        // Smoke burst
        for (int i = 0; i < 20; i++) {
            // Smoke particles are scattered up to a block horizontally and anywhere over the
            // target's height.
            spawnParticle(player, EnumParticleTypes.EXPLOSION_LARGE,
                target.field_70165_t + (player.field_70170_p.field_73012_v.nextDouble() - 0.5) * 2,
                target.field_70163_u + player.field_70170_p.field_73012_v.nextDouble() * target.field_70131_O,
                target.field_70161_v + (player.field_70170_p.field_73012_v.nextDouble() - 0.5) * 2,
                0, 0, 0);
        }
    }
    
    /**
     * 128 finisher burst: triple the particle count and twice the spread of the 64 version.
     */
    private static void spawn128CompleteParticles(EntityPlayer player, EntityLivingBase target) {
        // MASSIVE explosion of particles
        for (int i = 0; i < 150; i++) {
            spawnParticle(player, EnumParticleTypes.REDSTONE,
                target.field_70165_t, target.field_70163_u + target.field_70131_O / 2, target.field_70161_v,
                (player.field_70170_p.field_73012_v.nextDouble() - 0.5) * 4,
                (player.field_70170_p.field_73012_v.nextDouble() - 0.5) * 4,
                (player.field_70170_p.field_73012_v.nextDouble() - 0.5) * 4);
        }
        
        // Apocalyptic smoke bursts
        for (int i = 0; i < 75; i++) {
            // Spawns 75 large explosion particles scattered up to 2 blocks around the target and
            // up to twice its height.
            spawnParticle(player, EnumParticleTypes.EXPLOSION_HUGE,
                target.field_70165_t + (player.field_70170_p.field_73012_v.nextDouble() - 0.5) * 4,
                target.field_70163_u + player.field_70170_p.field_73012_v.nextDouble() * target.field_70131_O * 2,
                target.field_70161_v + (player.field_70170_p.field_73012_v.nextDouble() - 0.5) * 4,
                0, 0, 0);
        }
        
        // Chakra consumption effect
        for (int i = 0; i < 50; i++) {
            // Stacks chakra particles in a column up to three times the target's height.
            spawnParticle(player, EnumParticleTypes.SPELL_INSTANT,
                target.field_70165_t, target.field_70163_u + player.field_70170_p.field_73012_v.nextDouble() * target.field_70131_O * 3, target.field_70161_v,
                0, 0, 0);
        }
    }
    
    /**
     * Only strikes 2, 4, 8, 16, 32, 80, 96 and 112 have bonuses; milestones 64 and 128 fall
     * through, because their finishers handle those strikes.
     */
    private static void applyMilestoneBonus(EntityPlayer player, EntityLivingBase target, int strikes) {
        // Special effects at certain milestones
        switch (strikes) {
            case 2:
                // Double strike - gain speed
                player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 100, 2));
                break;
            case 4:
                // Slow target
                target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 0));
                break;
            case 8:
                // Weaken target
                target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 80, 0));
                break;
            case 16:
                // Chakra disruption
                if (target instanceof EntityPlayer) {
                    Chakra.PathwayPlayer targetPathway = Chakra.pathway((EntityPlayer)target);
                    // Fixed drain of 30 chakra, for player targets only.
                    targetPathway.consume(30.0);
                }
                break;
            case 32:
                // Stronger slow on target
                target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 100, 1));
                break;
            case 80:
                // Regeneration and absorption for the user
                player.func_70690_d(new PotionEffect(MobEffects.field_76428_l, 100, 2));
                player.func_70690_d(new PotionEffect(MobEffects.field_76444_x, 100, 1));
                
                // Massive chakra drain
                if (target instanceof EntityPlayer) {
                    Chakra.PathwayPlayer targetPathway = Chakra.pathway((EntityPlayer)target);
                    targetPathway.consume(75.0);
                }
                break;
            case 96:
                // Rotation Palm Fury
                target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 120, 3));
                target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 120, 3));
                break;
            case 112:
                // Heavy chakra drain
                if (target instanceof EntityPlayer) {
                    Chakra.PathwayPlayer targetPathway = Chakra.pathway((EntityPlayer)target);
                    // A 150-chakra drain for player targets only, while the Wither III below
                    // applies to any target.
                    targetPathway.consume(150.0);
                }
                // Wither the target
                target.func_70690_d(new PotionEffect(MobEffects.field_82731_v, 120, 2));
                break;
        }
    }
    
    /**
     * A direct line-of-sight hit within the configured distance is preferred; the cone search runs
     * only if that misses or is filtered out.
     */
    private static EntityLivingBase findTarget(EntityPlayer player) {
        // First try raytrace
        RayTraceResult result = ProcedureUtils.objectEntityLookingAt(player, 
            ByakuganAbilityConfig.eightTrigrams_maxTargetDistance);
        
        if (result != null && result.field_72308_g instanceof EntityLivingBase) {
            EntityLivingBase hit = (EntityLivingBase)result.field_72308_g;
            // The self and dead checks here are also done inside `isValidTarget`.
            if (hit != player && !hit.field_70128_L && isValidTarget(player, hit)) {
                return hit;
            }
        }
        
        // Fallback to cone search
        return findClosestInCone(player);
    }
    
    /**
     * Returns the valid living entity horizontally closest to the player inside a 60-degree
     * half-angle cone around the facing direction, or null if there is none.
     */
    private static EntityLivingBase findClosestInCone(EntityPlayer player) {
        double searchRadius = ByakuganAbilityConfig.eightTrigrams_maxTargetDistance;
        // The box is square horizontally and only 3 blocks up and down; the distance check below
        // trims it to a circle.
        AxisAlignedBB searchBox = new AxisAlignedBB(
            player.field_70165_t - searchRadius, player.field_70163_u - 3, player.field_70161_v - searchRadius,
            player.field_70165_t + searchRadius, player.field_70163_u + 3, player.field_70161_v + searchRadius);
        
        List<EntityLivingBase> entities = player.field_70170_p.func_72872_a(EntityLivingBase.class, searchBox);
        
        EntityLivingBase closest = null;
        // Starting at the maximum with a strict less-than means an entity exactly at max range is
        // never picked.
        double closestDistance = ByakuganAbilityConfig.eightTrigrams_maxTargetDistance;
        
        // Horizontal look vector from yaw: yaw 0 gives (0, 1), facing +Z, and yaw 90 gives (-1,
        // 0), facing -X.
        double lookX = -Math.sin(Math.toRadians(player.field_70177_z));
        double lookZ = Math.cos(Math.toRadians(player.field_70177_z));
        
        for (EntityLivingBase entity : entities) {
            if (entity == player || entity.field_70128_L || !isValidTarget(player, entity)) continue;
            
            double dx = entity.field_70165_t - player.field_70165_t;
            double dz = entity.field_70161_v - player.field_70161_v;
            double distance = Math.sqrt(dx * dx + dz * dz);
            
            if (distance > ByakuganAbilityConfig.eightTrigrams_maxTargetDistance) continue;
            
            // Check if within 60 degrees of the look direction
            double dotProduct = (lookX * dx + lookZ * dz) / distance;
            // A dot product of at least 0.5 (cos 60°) keeps an entity; e.g. facing +Z, one at
            // dx=1, dz=1 scores 0.707 and is kept. At zero distance the dot product is NaN and,
            // written this way, passes.
            if (!(dotProduct < 0.5) && distance < closestDistance) {
                closest = entity;
                closestDistance = distance;
            }
        }
        
        return closest;
    }
    
    private static boolean isValidTarget(EntityPlayer player, EntityLivingBase target) {
        // Rejects the player, dead entities and any entity reporting itself invulnerable to the
        // null damage source.
        if (target == player || target.field_70128_L || target.func_180431_b(null)) {
            return false;
        }
        
        // Don't target players on same team
        if (target instanceof EntityPlayer) {
            EntityPlayer targetPlayer = (EntityPlayer)target;
            // Teammates are excluded only for player targets; mobs are not checked for teams.
            if (player.func_184191_r(targetPlayer)) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Strikes below the first milestone (0 or 1) also return index 0, the same as strike 2.
     */
    private static int getCurrentMilestone(int strikes) {
        for (int i = MILESTONES.length - 1; i >= 0; i--) {
            if (strikes >= MILESTONES[i]) {
                return i;
            }
        }
        return 0;
    }
    
    /**
     * Exact-match test, so a count that jumps past a milestone never triggers it.
     */
    private static boolean isMilestoneStrike(int strikes) {
        for (int milestone : MILESTONES) {
            if (strikes == milestone) return true;
        }
        return false;
    }
    
    /**
     * Called only on milestone strikes, so the default text is never shown by the current caller.
     */
    private static String getMilestoneText(int strikes) {
        switch (strikes) {
            case 2: return "✦ TWO PALMS!";
            case 4: return "✦ FOUR PALMS!";
            case 8: return "✦ EIGHT PALMS!";
            case 16: return "✦ SIXTEEN PALMS!";
            case 32: return "✦ THIRTY-TWO PALMS!";
            case 64: return "✦ SIXTY-FOUR PALMS!!!";
            case 80: return "✦✦ EIGHTY PALMS!!";
            case 96: return "✦✦ NINETY-SIX PALMS!!";
            case 112: return "✦✦ ONE HUNDRED TWELVE PALMS!!";
            case 128: return "✦✦✦ ONE HUNDRED TWENTY-EIGHT PALMS!!!";
            default: return "Strike " + strikes;
        }
    }
    
    // Count down cooldown
    public static void tickCooldown(EntityPlayer player) {
        // Ticks down by one per call and stops at zero, never going negative.
        int cooldown = player.getEntityData().func_74762_e(NBT_COOLDOWN);
        if (cooldown > 0) {
            player.getEntityData().func_74768_a(NBT_COOLDOWN, cooldown - 1);
        }
    }
    
    /**
     * Reads false when the key is missing, so new players start outside the stance.
     */
    public static boolean isStanceActive(EntityPlayer player) {
        return player.getEntityData().func_74767_n(NBT_STANCE_ACTIVE);
    }
    
    public static boolean isExtendedMode(EntityPlayer player) {
        return player.getEntityData().func_74767_n(NBT_EXTENDED_MODE);
    }
    
    /**
     * Reads 0 when no stance has been started.
     */
    public static int getStrikeCount(EntityPlayer player) {
        return player.getEntityData().func_74762_e(NBT_STRIKE_COUNT);
    }
    
    /**
     * Reads the same key as `getRemainingCooldown`, in ticks.
     */
    public static boolean isOnCooldown(EntityPlayer player) {
        return player.getEntityData().func_74762_e(NBT_COOLDOWN) > 0;
    }
    
    /**
     * Returns ticks, not seconds; divide by 20 for display as the activation message does.
     */
    public static int getRemainingCooldown(EntityPlayer player) {
        return player.getEntityData().func_74762_e(NBT_COOLDOWN);
    }
}
