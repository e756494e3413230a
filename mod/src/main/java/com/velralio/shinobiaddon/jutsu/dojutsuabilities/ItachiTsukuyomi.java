package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.entity.dojutsu.EntityTsukuyomiCross;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.GenjutsuBreakoutHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.sound.ShinobiAddonSounds;
import com.velralio.shinobiaddon.stats.GenjutsuXpHelper;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Itachi's Tsukuyomi (月読) - Moon Reading
 * 
 * Mangekyo genjutsu that traps a single target the caster looks at directly.
 * The trapped target takes damage over time, loses chakra and receives heavy debuffs.
 * 
 * DURATION SCALING:
 * Base duration from config, scaled by the caster's power multiplier.
 * 
 * Caster level advantage: +5 ticks per caster level
 * Target level resistance: -3 ticks per target level
 * 
 * Target Sharingan advantage:
 * - Form 3: -60% duration
 * - Form 2: -40% duration
 * - Any other non-zero form: -20% duration
 * 
 * The result is clamped to the configured min/max duration.
 */
public class ItachiTsukuyomi {

    private static final String ABILITY_NAME = "Tsukuyomi";
    
    // NBT keys for state management
    private static final String NBT_TSUKUYOMI_TRAPPED = "tsukuyomi_trapped";
    private static final String NBT_TSUKUYOMI_UNBREAKABLE = "tsukuyomi_unbreakable";
    private static final String NBT_TSUKUYOMI_LAST_DAMAGE = "tsukuyomi_last_damage_time";

    /**
     * Get power multiplier from entity.
     * Returns 1.0 if no power multiplier is set.
     */
    private static float getPowerMultiplier(EntityPlayer player) {
        // The read gives 0 when the key was never written, so 0 is treated as "no multiplier" and
        // mapped to 1.0. Any other stored value, negative ones included, is used as it is.
        float power = player.getEntityData().func_74760_g("sharingan_power_multiplier");
        return (power == 0f) ? 1.0f : power;
    }

    /**
     * Execute Tsukuyomi ability on the closest entity the player is looking directly at.
     * Handles validation, cooldown, and performing the genjutsu effect.
     */
    public static void executeTsukuyomi(EntityPlayer player) {
        if (player == null || player.field_70170_p == null) return;
        World world = player.field_70170_p;
        // Runs only on the server side, because chakra, NBT state and cooldowns are changed below.
        if (world.field_72995_K) return;

        // Validate player has Mangekyo Sharingan
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // canUseTsukuyomi sends its own failure message, so nothing more is sent here.
        if (!canUseTsukuyomi(player, helmet)) return;

        // Get power multiplier for scaling
        float powerMultiplier = getPowerMultiplier(player);
        // EMS picks the separate ems* config values for cooldown, range, duration, drain and
        // debuffs throughout.
        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);

        // Determine cooldown (reduced by power level)
        int baseCooldown = isEMS ? MSAbilityConfig.tsukuyomi_emsCooldown : MSAbilityConfig.tsukuyomi_cooldown;
        // The value is truncated to an int, for example 600 / 1.5 = 400 ticks. It only feeds the
        // cooldown message here. The stored end time comes from setCooldown.
        int cooldownTicks = (int)(baseCooldown / powerMultiplier);
        
        if (isOnCooldown(player, world, cooldownTicks)) {
            // Integer division rounds down, so 39 remaining ticks show as "1s" and 19 ticks as
            // "0s".
            int remainingSeconds = getRemainingCooldown(player, world, cooldownTicks) / 20;
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + ABILITY_NAME + " is on cooldown! (" + remainingSeconds + "s remaining)"), true);
            return;
        }

        // Check chakra (not reduced by power level)
        double chakraCost = getChakraCost(player, isEMS);
        // The chakra check comes before the target search, but chakra is consumed only after every
        // target check passes, so a failed cast costs nothing.
        if (Chakra.pathway(player).getAmount() < chakraCost) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Not enough chakra! Need " + (int)chakraCost + " chakra."), true);
            return;
        }

        // Find valid target - the caster must look directly at it (range enhanced by power)
        double maxRange = (isEMS ? MSAbilityConfig.tsukuyomi_emsRange : MSAbilityConfig.tsukuyomi_range) * powerMultiplier;
        // The range scales with power, for example a range of 20 at power 1.5 becomes 30 blocks.
        EntityLivingBase target = findTargetThroughEyeContact(player, world, maxRange);
        if (target == null) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + ABILITY_NAME + " requires direct eye contact!"), true);
            return;
        }

        // Check if target is already trapped
        if (target.getEntityData().func_74767_n(NBT_TSUKUYOMI_TRAPPED)) {
            // This rejects re-trapping, which would otherwise overwrite the end time and stack a
            // second cross entity on the target.
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "Target is already trapped in " + ABILITY_NAME + "!"), true);
            return;
        }

        // Check if target can be affected by genjutsu
        if (!canBeAffectedByGenjutsu(target)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Target cannot be affected by genjutsu!"), true);
            return;
        }

        // Consume chakra
        Chakra.pathway(player).consume(chakraCost);

        // Apply eye strain
        EyeStrainHandler.applyStrain(player, helmet, MSAbilityConfig.tsukuyomi_eyeStrain, ABILITY_NAME);

        // Set cooldown
        setCooldown(player, world, isEMS);

        // Get base duration (enhanced by power level)
        int baseDuration = isEMS ? MSAbilityConfig.tsukuyomi_emsDuration : MSAbilityConfig.tsukuyomi_duration;
        // Power scales the base before level and Sharingan adjustments, for example 200 * 1.5 =
        // 300 ticks.
        baseDuration = (int)(baseDuration * powerMultiplier);
        
        // This is a fraction of the target's current chakra, used in trapInTsukuyomi, so power
        // raises the share drained, for example 0.3 * 1.5 = 0.45.
        double chakraDrain = (isEMS ? MSAbilityConfig.tsukuyomi_emsChakraDrain : MSAbilityConfig.tsukuyomi_chakraDrain) * powerMultiplier;

        // Calculate duration based on level difference, with power boost affecting base
        int duration = calculateDuration(player, target, baseDuration);

        // Apply Tsukuyomi effect on target
        trapInTsukuyomi(target, player, duration, chakraDrain, isEMS);
        
        // Award Genjutsu XP to attacker for successfully landing the technique
        GenjutsuXpHelper.awardCastXp(player, target, 2);

        // Start interactive breakout challenge for player targets
        if (target instanceof EntityPlayerMP && MSAbilityConfig.tsukuyomi_breakoutEnabled) {
            // This is started after trapInTsukuyomi so the trapped NBT state already exists when
            // the challenge begins.
            GenjutsuBreakoutHandler.startBreakoutChallenge(
                    (EntityPlayerMP) target, isEMS ? "Eternal Tsukuyomi" : "Tsukuyomi", GenjutsuBreakoutHandler.TIER_STRONG);
        }

        // Play effects for both caster and target
        playTsukuyomiEffects(player, target, isEMS);

        // Display success message with appropriate formatting
        if (isEMS) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "ETERNAL " + ABILITY_NAME + "!"), true);
        } else {
            player.func_146105_b(new TextComponentString(
                TextFormatting.DARK_PURPLE + ABILITY_NAME + "!"), true);
        }
    }

    /**
     * Update Tsukuyomi effect each tick for a single trapped target.
     * Handles expiry and damage over time.
     */
    public static void updateTsukuyomi(EntityLivingBase target) {
        if (target.field_70170_p.field_72995_K) return;

        NBTTagCompound data = target.getEntityData();
        if (!data.func_74767_n(NBT_TSUKUYOMI_TRAPPED)) return;

        long currentTime = target.field_70170_p.func_82737_E();
        // A missing key reads as 0, which makes currentTime >= endTime true and releases at once.
        long endTime = data.func_74763_f("tsukuyomi_end_time");

        // Check if duration expired
        if (currentTime >= endTime) {
            // Expiry goes through the same release path as every other release, which also ends
            // any breakout challenge.
            releaseTsukuyomi(target);
            return;
        }

        // Apply damage over time
        boolean isEMS = data.func_74767_n("tsukuyomi_is_ems");
        float damage = isEMS ? 
            MSAbilityConfig.tsukuyomi_emsDotDamage : 
            MSAbilityConfig.tsukuyomi_dotDamage;

        // A configured damage of 0 or less turns off the damage over time but not the trap itself.
        if (damage > 0) {
            // This key is not cleared on release. On a later trap it is only an old time, so the
            // first hit comes on the first update.
            long lastDamage = data.func_74763_f(NBT_TSUKUYOMI_LAST_DAMAGE);
            int interval = MSAbilityConfig.tsukuyomi_dotInterval;

            // With an interval of 40 ticks, damage lands every 2 seconds. An interval of 0 or less
            // hits every tick.
            if (currentTime - lastDamage >= interval) {
                // The time is stored before the hit, so the interval counts from this tick even if
                // the damage is blocked.
                data.func_74772_a(NBT_TSUKUYOMI_LAST_DAMAGE, currentTime);
                
                // Apply psychological damage
                target.func_70097_a(ProcedureUtils.SPECIAL_DAMAGE, damage);

                // Spawn psychological effect particles
                if (target.field_70170_p instanceof WorldServer) {
                    ((WorldServer) target.field_70170_p).func_175739_a(
                        EnumParticleTypes.SPELL_WITCH,
                        target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                        8, 0.3, 0.3, 0.3, 0, new int[0]);
                }
                
                // Display psychological torture message
                if (target instanceof EntityPlayer) {
                    ((EntityPlayer) target).func_146105_b(new TextComponentString(
                        TextFormatting.DARK_PURPLE + "The nightmare tears at your mind..."), true);
                }
            }
        }
    }

    /**
     * Validate that the player has the ability to use Tsukuyomi.
     * Checks for Mangekyo Sharingan and proper setup.
     */
    private static boolean canUseTsukuyomi(EntityPlayer player, ItemStack helmet) {
        // The checks run in a fixed order, each with its own message: item type, blindness,
        // Mangekyo level, ability access, then activation and ownership.
        if (!helmet.func_190926_b() && helmet.func_77973_b() == ShinobiAddonItems.DYNAMIC_SHARINGAN.helmet) {
            if (EyeStrainHandler.isBlinded(helmet)) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_GRAY + "Your blinded Sharingan cannot use " + ABILITY_NAME + "..."), true);
                return false;
            }
            if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You must activate your Mangekyo Sharingan first!"), true);
                return false;
            }
            
            if (!EMSAbilityRegistry.hasAbilityAccess(helmet, "tsukuyomi")) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You don't have access to Tsukuyomi!"), true);
                return false;
            }
            
            return validateOwnershipAndActive(player, helmet);
        }

        player.func_146105_b(new TextComponentString(
            TextFormatting.RED + "You need a Mangekyo Sharingan to use " + ABILITY_NAME + "!"), true);
        return false;
    }

    /**
     * Validate Sharingan activation and ownership.
     */
    private static boolean validateOwnershipAndActive(EntityPlayer player, ItemStack helmet) {
        if (!ItemDynamicSharingan.isActive(helmet)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "You must activate your Sharingan first!"), true);
            return false;
        }

        if (!EyeStrainHandler.checkOwnership(helmet, player)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.DARK_RED + "These foreign eyes resist your command..."), true);
            return false;
        }

        return true;
    }

    /**
     * Find a target through direct eye contact (dot product > 0.9).
     * The caster must look directly at the target; the closest such entity is chosen.
     */
    private static EntityLivingBase findTargetThroughEyeContact(EntityPlayer caster, World world, double maxRange) {
        Vec3d eyePos = caster.func_174824_e(1.0f);
        Vec3d lookVec = caster.func_70040_Z();

        // Create search bounding box
        AxisAlignedBB searchBox = new AxisAlignedBB(
            eyePos.field_72450_a - maxRange, eyePos.field_72448_b - maxRange, eyePos.field_72449_c - maxRange,
            eyePos.field_72450_a + maxRange, eyePos.field_72448_b + maxRange, eyePos.field_72449_c + maxRange
        );

        EntityLivingBase closestTarget = null;
        // Starting just above maxRange makes any entity closer than maxRange + 1 qualify. This
        // also drops entities in the corners of the cubic search box, which can be up to maxRange
        // * √3 away.
        double closestDistance = maxRange + 1.0;

        // Find all living entities in range
        List<EntityLivingBase> entities = world.func_175647_a(
            EntityLivingBase.class, searchBox,
            entity -> entity != caster && !entity.field_70128_L
        );

        for (EntityLivingBase entity : entities) {
            // Check if the caster is looking toward the entity's eyes
            Vec3d toEntity = entity.func_174824_e(1.0f).func_178788_d(eyePos).func_72432_b();
            // Both vectors are unit length, so the dot product is the cosine of the angle. A value
            // above 0.9 means within about 25.8° of the look direction, measured eye to eye.
            double dot = lookVec.func_72430_b(toEntity);

            // Require strong eye contact (dot > 0.9 for direct gaze) with no block between the eyes
            if (dot > 0.9 && caster.func_70685_l(entity)) {
                // The distance is measured between entity positions, not eye positions, so it can
                // differ slightly from the gaze vector length.
                double distance = caster.func_70032_d(entity);
                if (distance < closestDistance) {
                    closestTarget = entity;
                    closestDistance = distance;
                }
            }
        }

        return closestTarget;
    }

    /**
     * Check if a target can be affected by genjutsu.
     * Prevents mindless undead entities from being targeted.
     */
    private static boolean canBeAffectedByGenjutsu(EntityLivingBase target) {
        // Always allow players
        if (target instanceof EntityPlayer) {
            // Players pass even when other checks would say otherwise. Only non-players are
            // filtered by the undead check.
            return true;
        }

        // Reject mindless entities (undead)
        return !target.func_70662_br();
    }

    /**
     * Trap target in Tsukuyomi endless nightmare.
     * Applies chakra drain, weakness, and immobilization debuffs,
     * and spawns an EntityTsukuyomiCross at the target.
     */
    public static void trapInTsukuyomi(EntityLivingBase target, EntityLivingBase caster, int duration, double chakraDrain, boolean isEMS) {
        NBTTagCompound targetData = target.getEntityData();

        // Apply trapped state
        targetData.func_74757_a(NBT_TSUKUYOMI_TRAPPED, true);
        // Every Tsukuyomi trap is marked unbreakable for its whole duration. Only releaseTsukuyomi
        // clears the flag.
        targetData.func_74757_a(NBT_TSUKUYOMI_UNBREAKABLE, true);
        // Both the entity id and the UUID are stored. getTsukuyomiCaster reads only the UUID.
        targetData.func_74768_a("tsukuyomi_caster_id", caster.func_145782_y());
        targetData.func_186854_a("tsukuyomi_caster_uuid", caster.func_110124_au());
        targetData.func_74768_a("tsukuyomi_duration", duration);
        targetData.func_74772_a("tsukuyomi_start_time", target.field_70170_p.func_82737_E());
        // updateTsukuyomi releases once world time reaches this value, so the trap lasts exactly
        // `duration` ticks of world time.
        targetData.func_74772_a("tsukuyomi_end_time", target.field_70170_p.func_82737_E() + duration);
        targetData.func_74757_a("tsukuyomi_is_ems", isEMS);

        // Drain a fraction of the target's current chakra
        if (target instanceof EntityPlayer) {
            // Only players lose chakra. Other targets get just the debuffs and the damage over
            // time.
            EntityPlayer targetPlayer = (EntityPlayer) target;
            Chakra.Pathway pathway = Chakra.pathway(targetPlayer);
            double currentChakra = pathway.getAmount();
            // For example, 1000 current chakra at a drain of 0.45 removes 450, so a target with 0
            // chakra loses nothing.
            double chakraToDrain = currentChakra * chakraDrain;
            pathway.consume(chakraToDrain);
            
            if (isEMS) {
                targetPlayer.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_RED + "" + TextFormatting.BOLD + 
                    "ETERNAL TSUKUYOMI - There is no escape from this nightmare..."), true);
            } else {
                targetPlayer.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "You have been trapped in Tsukuyomi's endless nightmare..."), true);
            }
        }

        // Apply strong debuffs
        int weaknessAmp = isEMS ? MSAbilityConfig.tsukuyomi_emsWeaknessAmp : MSAbilityConfig.tsukuyomi_weaknessAmp;
        int nauseaAmp = isEMS ? MSAbilityConfig.tsukuyomi_emsNauseaAmp : MSAbilityConfig.tsukuyomi_nauseaAmp;
        
        // The last two arguments turn off the ambient flag and the particles. releaseTsukuyomi
        // removes the same set of effects.
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, duration, 255, false, false));
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, duration, weaknessAmp, false, false));
        target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, duration, 0, false, false));
        target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, duration, nauseaAmp, false, false));
        target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, duration, 10, false, false));

        // Eternal Tsukuyomi adds an extra effect for half the duration
        if (isEMS) {
            // This lasts half the trap, for example 150 ticks of a 300-tick trap.
            target.func_70690_d(new PotionEffect(MobEffects.field_82731_v, duration / 2, 0, false, false));
        }

        // Spawn EntityTsukuyomiCross at the target
        try {
            // Any exception is caught, so the trap, NBT state and debuffs above stay in place even
            // if the cross cannot spawn.
            EntityTsukuyomiCross boundary = 
                new EntityTsukuyomiCross(target.field_70170_p, target, duration);
            boundary.func_70107_b(target.field_70165_t, target.field_70163_u, target.field_70161_v);
            boundary.setDuration(duration);
            target.field_70170_p.func_72838_d(boundary);
        } catch (Exception e) {
            System.err.println("[DynamicTsukuyomi] Could not spawn EntityTsukuyomiCross: " + e.getMessage());
        }
    }

    /**
     * Calculate Tsukuyomi duration based on level difference and Sharingan type.
     */
    private static int calculateDuration(EntityPlayer caster, EntityLivingBase target, int baseDuration) {
        // Worked example: base 300, caster level 10 gives +50 = 350, target level 20 gives −60 =
        // 290, Sharingan form 3 gives (int)(290 * 0.4) = 116, and the result is then clamped.
        int duration = baseDuration;

        // Level advantage: caster gains +5 ticks per level
        int levelBonus = caster.field_71068_ca * 5;
        duration += levelBonus;

        // Target level resistance: target loses -3 ticks per level
        if (target instanceof EntityPlayer) {
            EntityPlayer targetPlayer = (EntityPlayer) target;
            int targetLevel = targetPlayer.field_71068_ca;
            // This can drive the duration to zero or below. The final clamp lifts it back to the
            // configured minimum.
            duration -= targetLevel * 3;

            // Check target's Sharingan form for resistance
            ItemStack targetHelmet = DojutsuSlotHelper.getActiveDojutsuHelmet(targetPlayer);
            if (!targetHelmet.func_190926_b() && targetHelmet.func_77973_b() == ShinobiAddonItems.DYNAMIC_SHARINGAN.helmet) {
                // Form 0 leaves the duration unchanged. Any other form not listed below gets the
                // 20% cut.
                int targetForm = ItemDynamicSharingan.getSharinganForm(targetHelmet);
                if (targetForm == 3) {
                    duration = (int)(duration * 0.4); // -60% duration
                } else if (targetForm == 2) {
                    duration = (int)(duration * 0.6); // -40% duration
                } else if (targetForm != 0) {
                    duration = (int)(duration * 0.8); // -20% duration
                }
            }
        }

        // Clamp duration
        return Math.max(MSAbilityConfig.tsukuyomi_minDuration, 
                       Math.min(MSAbilityConfig.tsukuyomi_maxDuration, duration));
    }

    /**
     * Check if player is on cooldown.
     */
    public static boolean isOnCooldown(EntityPlayer player, World world, int cooldownTicks) {
        long cooldownEnd = player.getEntityData().func_74763_f("tsukuyomi_cooldown_end");
        // The stored end time alone decides this. A missing key reads as 0, so a player who never
        // cast is never on cooldown.
        return world.func_82737_E() < cooldownEnd;
    }

    /**
     * Get remaining cooldown in ticks.
     */
    public static int getRemainingCooldown(EntityPlayer player, World world, int cooldownTicks) {
        long cooldownEnd = player.getEntityData().func_74763_f("tsukuyomi_cooldown_end");
        // The result is clamped to 0 so that an expired cooldown never shows as negative.
        return (int) Math.max(0, cooldownEnd - world.func_82737_E());
    }

    /**
     * Set cooldown for Tsukuyomi.
     */
    private static void setCooldown(EntityPlayer player, World world, boolean isEMS) {
        int cooldownTicks = isEMS ? MSAbilityConfig.tsukuyomi_emsCooldown : MSAbilityConfig.tsukuyomi_cooldown;
        // The end time uses the configured cooldown as it is, without the power multiplier.
        long cooldownEnd = world.func_82737_E() + cooldownTicks;
        player.getEntityData().func_74772_a("tsukuyomi_cooldown_end", cooldownEnd);
    }

    /**
     * Get chakra cost for Tsukuyomi.
     */
    private static double getChakraCost(EntityPlayer player, boolean isEMS) {
        double baseCost = isEMS ? 
            MSAbilityConfig.tsukuyomi_emsChakraCost : 
            MSAbilityConfig.tsukuyomi_chakraCost;

        // Adjust by the player's cooldown modifier
        double cooldownMod = ProcedureUtils.getCooldownModifier(player);
        // The cost scales with the player's cooldown modifier but not with power, for example 100
        // * 0.8 = 80 chakra.
        return baseCost * cooldownMod;
    }

    /**
     * Play Tsukuyomi particles and sounds for both caster and target.
     */
    private static void playTsukuyomiEffects(EntityPlayer caster, EntityLivingBase target, boolean isEMS) {
        // Particle and sound calls below need a WorldServer, so nothing plays otherwise.
        if (!(caster.field_70170_p instanceof WorldServer)) return;
        
        WorldServer world = (WorldServer) caster.field_70170_p;
        
        // === CASTER EFFECTS ===
        
        // Particle burst at caster's eye position
        world.func_175739_a(EnumParticleTypes.REDSTONE, 
            caster.field_70165_t, caster.field_70163_u + caster.func_70047_e(), caster.field_70161_v, 
            15, 0.15, 0.05, 0.15, 0, new int[0]);

        // Line connecting caster's eyes to target (visual effect)
        Vec3d start = caster.func_174824_e(1.0f);
        // The line ends at the target's mid-height rather than its eyes.
        Vec3d end = target.func_174791_d().func_72441_c(0, target.field_70131_O / 2.0f, 0);
        Vec3d direction = end.func_178788_d(start).func_72432_b();
        double distance = start.func_72438_d(end);
        
        // This places a particle every 0.3 blocks, so a 9-block gap gives about 30 particles.
        for (double d = 0; d < distance; d += 0.3) {
            double x = start.field_72450_a + direction.field_72450_a * d;
            double y = start.field_72448_b + direction.field_72448_b * d;
            double z = start.field_72449_c + direction.field_72449_c * d;
            
            // Particles forming the visual link line
            EnumParticleTypes particleType = isEMS ? EnumParticleTypes.END_ROD : EnumParticleTypes.REDSTONE;
            world.func_175739_a(particleType, x, y, z, 1, 0.02, 0.02, 0.02, 0, new int[0]);
        }

        // === TARGET EFFECTS ===
        
        // Ring of particles around target
        for (int i = 0; i < 30; i++) {
            // This makes 30 points 12° apart on a circle of radius 1.5 around the target's feet.
            double angle = (i / 30.0) * Math.PI * 2;
            double x = target.field_70165_t + Math.cos(angle) * 1.5;
            double z = target.field_70161_v + Math.sin(angle) * 1.5;
            
            world.func_175739_a(EnumParticleTypes.SPELL_WITCH, 
                x, target.field_70163_u + 0.1, z, 
                2, 0.1, 0.0, 0.1, 0, new int[0]);
        }

        // Scattered particles around target for Eternal Tsukuyomi
        if (isEMS) {
            for (int i = 0; i < 50; i++) {
                // Particles fall within a 4 × 4 block area centred on the target, from 0 to 3
                // blocks above its feet.
                double x = target.field_70165_t + (Math.random() - 0.5) * 4;
                double y = target.field_70163_u + Math.random() * 3;
                double z = target.field_70161_v + (Math.random() - 0.5) * 4;
                
                world.func_175739_a(EnumParticleTypes.DRAGON_BREATH, x, y, z, 1, 0, 0, 0, 0, new int[0]);
            }
        }

        // === SOUND EFFECTS ===
        
        // Genjutsu cast sound at caster position
        world.func_184133_a(null, caster.func_180425_c(), ShinobiAddonSounds.GENJUTSU, SoundCategory.PLAYERS, 0.9f, 1.0f);
        
        // Horror sound at target position
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
            SoundEvents.field_187514_aD,
            SoundCategory.PLAYERS, 1.0f, isEMS ? 0.5f : 0.8f);
    }

    /**
     * Check if entity is under unbreakable genjutsu.
     */
    public static boolean isUnbreakableGenjutsu(EntityLivingBase entity) {
        // This is true from the moment of trapping until release.
        return entity.getEntityData().func_74767_n(NBT_TSUKUYOMI_UNBREAKABLE);
    }

    /**
     * Check if entity is affected by Tsukuyomi.
     */
    public static boolean isTrappedInTsukuyomi(EntityLivingBase entity) {
        return entity.getEntityData().func_74767_n(NBT_TSUKUYOMI_TRAPPED);
    }

    /**
     * Get the caster UUID from Tsukuyomi-affected entity.
     */
    public static UUID getTsukuyomiCaster(EntityLivingBase entity) {
        // It returns null whenever the entity is not trapped, even if a stale UUID key exists.
        if (!isTrappedInTsukuyomi(entity)) return null;
        return entity.getEntityData().func_186857_a("tsukuyomi_caster_uuid");
    }

    /**
     * Release target from Tsukuyomi.
     */
    public static void releaseTsukuyomi(EntityLivingBase target) {
        NBTTagCompound targetData = target.getEntityData();

        // Clear NBT data
        targetData.func_74757_a(NBT_TSUKUYOMI_TRAPPED, false);
        // The last-damage key is left in place on purpose. Only the keys written by
        // trapInTsukuyomi are removed.
        targetData.func_74757_a(NBT_TSUKUYOMI_UNBREAKABLE, false);
        targetData.func_82580_o("tsukuyomi_caster_id");
        targetData.func_82580_o("tsukuyomi_caster_uuid");
        targetData.func_82580_o("tsukuyomi_duration");
        targetData.func_82580_o("tsukuyomi_start_time");
        targetData.func_82580_o("tsukuyomi_end_time");
        targetData.func_82580_o("tsukuyomi_is_ems");

        // Remove all potion effects applied
        target.func_184589_d(MobEffects.field_76421_d);
        target.func_184589_d(MobEffects.field_76437_t);
        target.func_184589_d(MobEffects.field_76440_q);
        target.func_184589_d(MobEffects.field_76431_k);
        target.func_184589_d(MobEffects.field_76419_f);
        target.func_184589_d(MobEffects.field_82731_v);

        // Stop genjutsu breakout challenge
        if (target instanceof EntityPlayerMP) {
            // The challenge is ended on every release path, including natural expiry.
            GenjutsuBreakoutHandler.forceEndChallenge((EntityPlayerMP) target);
        }

        // Send release message
        if (target instanceof EntityPlayer) {
            ((EntityPlayer) target).func_146105_b(new TextComponentString(
                TextFormatting.GREEN + "You have been released from Tsukuyomi..."), true);
        }
    }
}
