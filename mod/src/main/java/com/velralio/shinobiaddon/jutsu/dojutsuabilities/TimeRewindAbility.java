/*
 * Server-side Jikan Modoshi ability that rewinds the player through TimeRewindHandler after checks
 * on the eyes, a cooldown and chakra. executeTimeRewind first checks the helmet through
 * canUseTimeRewind and validateOwnershipAndActive, then the cooldown tick stored in the player's
 * entity data, then chakra. Chakra, cooldown, strain, healing, effects and messages follow only if
 * the handler reports success. The helmet's eternal flag selects the EMS or normal config value at
 * each step. getRemainingCooldown and isReady recompute the cooldown from the same entity-data key
 * and formula.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.TimeRewindHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;
import net.narutomod.procedure.ProcedureUtils;

/**
 * TimeRewindAbility - Jikan Modoshi: Time Reversal Technique
 *
 * Requires Izuna's Mangekyo Sharingan.
 * EMS improves cooldown, rewind duration and health restoration (all configurable).
 */
public class TimeRewindAbility {

    /**
     * Shown in every player message and the log line, and passed to EyeStrainHandler.applyStrain
     * as the ability label.
     */
    private static final String ABILITY_NAME = "Jikan Modoshi";

    private static float getPowerMultiplier(EntityPlayer player) {
        // An unset float key reads as zero, which is mapped to 1.0 below, so a player with no
        // stored multiplier gets unscaled cooldown and rewind length.
        float power = player.getEntityData().func_74760_g("sharingan_power_multiplier");
        return power == 0 ? 1.0F : power;
    }

    /**
     * Execute Jikan Modoshi - Time Rewind technique
     */
    public static void executeTimeRewind(EntityPlayer player) {
        if (player == null || player.field_70170_p == null) {
            return;
        }

        // Client worlds return here, so cooldown writes, chakra use and healing only run on the
        // server.
        if (player.field_70170_p.field_72995_K) {
            return;
        }

        // Get active dojutsu helmet
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        // Validate Izuna's Mangekyo Sharingan
        if (!canUseTimeRewind(player, helmet)) {
            // canUseTimeRewind has already sent the player the reason for the refusal.
            return;
        }

        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);

        // Get power multiplier for cooldown and effectiveness scaling
        float powerMultiplier = getPowerMultiplier(player);
        int baseCooldown = isEMS ? MSAbilityConfig.timeRewind_emsCooldown
                                  : MSAbilityConfig.timeRewind_cooldown;
        // Integer truncation after division, e.g. a base of 1200 ticks with multiplier 2.0 gives
        // 600 ticks, and multiplier 0.5 gives 2400.
        int cooldownTicks = (int)(baseCooldown / powerMultiplier);  // Higher power = shorter cooldown

        // Check cooldown
        long currentTick = player.field_70170_p.func_82737_E();
        // A missing key reads as 0, so on a first use the elapsed time is the whole world time,
        // which normally clears the cooldown.
        long lastUseTick = player.getEntityData().func_74763_f("time_rewind_cooldown");
        if (currentTick - lastUseTick < cooldownTicks) {
            // Ticks are turned into whole seconds at 20 per second, e.g. 1500 ticks left gives 75
            // s, shown as "1m 15s"; under 20 ticks shows "0s".
            int remainingSeconds = (int)((cooldownTicks - (currentTick - lastUseTick)) / 20);
            int minutes = remainingSeconds / 60;
            int seconds = remainingSeconds % 60;

            String timeStr = minutes > 0 ? minutes + "m " + seconds + "s" : seconds + "s";
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.YELLOW + ABILITY_NAME + " on cooldown: " +
                timeStr + " remaining"), true);
            return;
        }

        // Calculate chakra cost
        double chakraCost = getChakraCost(player, isEMS);
        // Chakra is only checked here; it is consumed later and only if the rewind succeeds, so a
        // failed rewind costs nothing.
        if (Chakra.pathway(player).getAmount() < chakraCost) {
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.RED + "Not enough chakra for " +
                ABILITY_NAME + "! Need " + (int)chakraCost), true);
            return;
        }

        // Store health values before the rewind; max health caps the later restoration
        float healthBeforeRewind = player.func_110143_aJ();
        // Read before the handler runs, so the healing cap below uses the max health from before
        // the rewind.
        float maxHealth = player.func_110138_aP();

        // Get rewind duration - apply power multiplier for longer rewind
        int baseRewindSeconds = isEMS ? MSAbilityConfig.timeRewind_emsRewindSeconds
                                       : MSAbilityConfig.timeRewind_rewindSeconds;
        // Unlike the cooldown, the rewind length is multiplied by the power multiplier and floored
        // at the config minimum, e.g. a base of 10 s with multiplier 0.3 gives 3, raised to the
        // minimum if that is larger.
        int rewindSeconds = Math.max(MSAbilityConfig.timeRewind_minRewindSeconds, (int)(baseRewindSeconds * powerMultiplier));

        // Execute time rewind
        boolean success = TimeRewindHandler.executeTimeRewind(player, rewindSeconds);

        // On a false result nothing below happens: no chakra, no cooldown stamp, no strain and no
        // message from this method.
        if (success) {
            // Consume chakra
            Chakra.pathway(player).consume(chakraCost);

            // Set cooldown
            player.getEntityData().func_74772_a("time_rewind_cooldown", currentTick);

            // Apply eye strain
            EyeStrainHandler.applyStrain(player, helmet, MSAbilityConfig.timeRewind_eyeStrain, ABILITY_NAME);

            // Partial health restoration
            float healthRestorePercent = isEMS ? MSAbilityConfig.timeRewind_emsHealthRestore
                                                : MSAbilityConfig.timeRewind_healthRestore;

            // The config value is used directly as a fraction of missing health, so zero or less
            // turns healing off.
            if (healthRestorePercent > 0) {
                float currentHealth = player.func_110143_aJ();
                float missingHealth = maxHealth - currentHealth;

                // Heal a percentage of missing health
                float healAmount = missingHealth * healthRestorePercent;
                if (healAmount > 0) {
                    player.func_70606_j(Math.min(maxHealth, currentHealth + healAmount));
                }
            }

            // Play visual and sound effects
            playTimeRewindEffects(player, isEMS);

            // Feedback
            if (isEMS) {
                // The status call with true shows on the action bar, while func_145747_a below
                // sends a chat line with the rewind length.
                player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.LIGHT_PURPLE + "" +
                    net.minecraft.util.text.TextFormatting.BOLD + "ETERNAL " + ABILITY_NAME +
                    " - Transcending Time!"), true);
                player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.GREEN + "Time reversed by " + rewindSeconds +
                    " seconds. Health partially restored."));
            } else {
                player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.LIGHT_PURPLE + ABILITY_NAME + " - Reversing Time!"), true);
                player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.GRAY + "Time reversed by " + rewindSeconds + " seconds."));
            }

            // Log usage
            String message = "[TimeRewind] " + player.func_70005_c_() + " used " + ABILITY_NAME +
                           " (rewound " + rewindSeconds + "s)" + (isEMS ? " (EMS)" : "");
            // Written to standard output rather than a logger.
            System.out.println(message);
        }
    }

    /**
     * Check if player can use Jikan Modoshi
     * REQUIREMENTS:
     * - Izuna's Mangekyo Sharingan (Dynamic Sharingan item), not blinded
     * - Mangekyo level, ability access, active and owned eyes
     */
    private static boolean canUseTimeRewind(EntityPlayer player, ItemStack helmet) {
        // Check for Izuna's Mangekyo Sharingan (dynamic_sharingan)
        if (helmet.func_190926_b() ||
            helmet.func_77973_b() != ShinobiAddonItems.DYNAMIC_SHARINGAN.helmet) {
            // Checks run in a fixed order and the first failure returns with its own message: item
            // type, blindness, Mangekyo level, ability access, then active state and ownership.
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.RED + "You need Izuna's Mangekyo Sharingan to use " +
                ABILITY_NAME + "!"), true);
            return false;
        }

        // Check if eyes are blinded
        if (EyeStrainHandler.isBlinded(helmet)) {
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.DARK_GRAY + "Your blinded Sharingan cannot use " +
                ABILITY_NAME + "..."), true);
            return false;
        }

        // Check if in Mangekyo transformation
        if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) {
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.RED + "You must activate your Mangekyo Sharingan first!"), true);
            return false;
        }

        // Check if the "jikan_modoshi" ability is unlocked
        if (!EMSAbilityRegistry.hasAbilityAccess(helmet, "jikan_modoshi")) {
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.RED + "You don't have access to Time Rewind!"), true);
            return false;
        }

        // Ownership and active state are checked last, in a separate method.
        return validateOwnershipAndActive(player, helmet);
    }

    /**
     * Validate that the user is active and owns their eyes
     */
    private static boolean validateOwnershipAndActive(EntityPlayer player, ItemStack helmet) {
        // Check if active
        if (!ItemDynamicSharingan.isActive(helmet)) {
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.RED + "You must activate your Sharingan first!"), true);
            return false;
        }

        // Check ownership - only the owner can use their eyes' power
        if (!EyeStrainHandler.checkOwnership(helmet, player)) {
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.DARK_RED + "These foreign eyes resist your command..."), true);
            return false;
        }

        return true;
    }

    /**
     * Play visual and sound effects for time rewind
     */
    private static void playTimeRewindEffects(EntityPlayer player, boolean isEMS) {
        // Only a server world can broadcast particles and sounds to clients; otherwise nothing is
        // shown.
        if (!(player.field_70170_p instanceof WorldServer)) {
            return;
        }

        WorldServer world = (WorldServer) player.field_70170_p;

        // Visual effects - particles spiral upward around the player
        int spiralCount = isEMS ? 80 : 50;
        double maxRadius = isEMS ? 3.0 : 2.0;
        double maxHeight = isEMS ? 4.0 : 3.0;

        for (int i = 0; i < spiralCount; i++) {
            // Progress runs from 0 up to just under 1, so angle, radius and height all grow
            // together along a rising spiral.
            double progress = (double)i / spiralCount;
            // 4π is two full turns and 6π is three for EMS; e.g. i = 25 of 50 gives progress 0.5,
            // angle 2π, radius 1.0 and height 1.5.
            double angle = progress * Math.PI * (isEMS ? 6 : 4);
            double radius = progress * maxRadius;
            double height = progress * maxHeight;

            double particleX = player.field_70165_t + Math.cos(angle) * radius;
            double particleY = player.field_70163_u + height;
            double particleZ = player.field_70161_v + Math.sin(angle) * radius;

            // Portal particles for time distortion effect
            world.func_175739_a(EnumParticleTypes.PORTAL, particleX, particleY, particleZ,
                isEMS ? 5 : 3, 0.1, 0.1, 0.1, 0.05);
        }

        // Central burst
        world.func_175739_a(EnumParticleTypes.EXPLOSION_LARGE,
            player.field_70165_t, player.field_70163_u + 1, player.field_70161_v,
            isEMS ? 3 : 1, 0.1, 0.1, 0.1, 0.0);

        // EMS: Additional rising particles
        if (isEMS) {
            for (int i = 0; i < 30; i++) {
                // Each offset falls in [-1, 1), scattering the rising particles over a 2 by 2
                // square centred on the player.
                double offsetX = (world.field_73012_v.nextDouble() - 0.5) * 2.0;
                double offsetZ = (world.field_73012_v.nextDouble() - 0.5) * 2.0;
                world.func_175739_a(EnumParticleTypes.END_ROD,
                    player.field_70165_t + offsetX,
                    player.field_70163_u,
                    player.field_70161_v + offsetZ,
                    1,
                    0.0, 0.2, 0.0, 0.05);
            }

            // Ring of light
            for (int i = 0; i < 40; i++) {
                // Forty evenly spaced points, one every 9 degrees, on a circle of radius 1.5 half
                // a block above the player's feet.
                double angle = (i / 40.0) * Math.PI * 2.0;
                double x = player.field_70165_t + Math.cos(angle) * 1.5;
                double z = player.field_70161_v + Math.sin(angle) * 1.5;
                world.func_175739_a(EnumParticleTypes.DRAGON_BREATH,
                    x, player.field_70163_u + 0.5, z,
                    2, 0.1, 0.0, 0.1, 0.0);
            }
        }

        // Sound effects
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            net.minecraft.init.SoundEvents.field_187534_aX, net.minecraft.util.SoundCategory.PLAYERS,
            isEMS ? 2.0F : 1.5F, 0.5F); // Low pitch for time distortion

        // EMS plays a second, higher-pitched and quieter sound on top of the first.
        if (isEMS) {
            // Additional sound for EMS
            world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                net.minecraft.init.SoundEvents.field_187812_eh, net.minecraft.util.SoundCategory.PLAYERS,
                0.5F, 1.5F);
        }

    }

    /**
     * Calculate chakra cost
     * Scaled by the player's cooldown modifier
     */
    private static double getChakraCost(EntityPlayer player, boolean isEMS) {
        double baseCost = isEMS ? MSAbilityConfig.timeRewind_emsChakraCost
                                 : MSAbilityConfig.timeRewind_chakraCost;

        // Scaled by whatever ProcedureUtils.getCooldownModifier returns for the player, not by the
        // sharingan power multiplier used for cooldown and rewind length.
        return baseCost * ProcedureUtils.getCooldownModifier(player);
    }

    /**
     * Get remaining cooldown in seconds
     */
    public static int getRemainingCooldown(EntityPlayer player) {
        // Get active dojutsu helmet
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // No item or access check is made here; the EMS flag is read from whatever helmet the slot
        // helper returns.
        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);
        // The config cooldown divided by the power multiplier, as in executeTimeRewind.
        int baseCooldown = isEMS ? MSAbilityConfig.timeRewind_emsCooldown
                                  : MSAbilityConfig.timeRewind_cooldown;
        // Same formula as in executeTimeRewind, so both agree on the cooldown length for a given
        // multiplier.
        int cooldownTicks = (int)(baseCooldown / getPowerMultiplier(player));
        long currentTick = player.field_70170_p.func_82737_E();
        long lastUseTick = player.getEntityData().func_74763_f("time_rewind_cooldown");

        // E.g. a cooldown of 600 ticks with 450 elapsed leaves 150 ticks; a first use or a long
        // gap makes this negative.
        long ticksRemaining = cooldownTicks - (currentTick - lastUseTick);
        if (ticksRemaining <= 0) {
            return 0;
        }

        // Whole seconds, truncated, e.g. 150 ticks gives 7.
        return (int) (ticksRemaining / 20);
    }

    /**
     * Check if ability is ready to use
     */
    public static boolean isReady(EntityPlayer player) {
        // Ready exactly when the remaining whole seconds reach zero.
        return getRemainingCooldown(player) == 0;
    }
}
