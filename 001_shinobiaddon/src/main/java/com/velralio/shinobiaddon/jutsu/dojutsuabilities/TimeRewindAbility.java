/*
 * Runs the Jikan Modoshi ability on the server. executeTimeRewind checks the worn dojutsu helmet
 * through canUseTimeRewind and validateOwnershipAndActive, then checks the cooldown and chakra,
 * and hands the rewind itself to TimeRewindHandler. Chakra is consumed, the cooldown tick stored,
 * eye strain applied, EMS healing done, effects played and messages sent only when that handler
 * reports success. Cooldown state lives in the player's entity NBT under time_rewind_cooldown as
 * the world tick of the last use, and getRemainingCooldown reads the same tag with the same
 * formula. Eternal Mangekyo helmets switch every config value and effect to its EMS variant.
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
import net.minecraft.init.SoundEvents;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Izuna's Time Rewind ability (Jikan Modoshi)
 */
public class TimeRewindAbility {

    /**
     * Shown in every status and chat message and in the console log line, so changing it changes
     * all player-facing text for this ability at once.
     */
    private static final String ABILITY_NAME = "Jikan Modoshi";

    /**
     * Get the power multiplier from the player's sharingan_power_multiplier NBT.
     * Base value is 1.0; multiply cooldowns by 1/mult and durations by mult.
     */
    private static float getPowerMultiplier(EntityPlayer player) {
        // The float tag reads as 0 when absent, and the next line turns that 0 into the neutral
        // 1.0 so untagged players get config values unchanged.
        float power = player.getEntityData().func_74760_g("sharingan_power_multiplier");
        return power == 0.0f ? 1.0f : power;
    }

    /**
     * Execute Time Rewind ability
     */
    public static void executeTimeRewind(EntityPlayer player) {
        // Returns silently on a null player or world, since no message could be sent then.
        if (player == null || player.field_70170_p == null) return;
        // Client-side calls stop here, so chakra, NBT and health are only ever changed on the
        // server.
        if (player.field_70170_p.field_72995_K) return;

        // The helmet is fetched once and shared by the access checks, the EMS test and the eye
        // strain call.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        // Check if player can use this ability
        if (!canUseTimeRewind(player, helmet)) return;

        // Determine if EMS
        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);

        float powerMultiplier = getPowerMultiplier(player);

        // Check cooldown (modified by power multiplier)
        int baseCooldown = isEMS ? MSAbilityConfig.timeRewind_emsCooldown : MSAbilityConfig.timeRewind_cooldown;
        // Dividing by the multiplier shortens the cooldown for stronger eyes: a base of 6000 ticks
        // with multiplier 1.5 gives 4000 ticks, and the cast drops any fraction.
        int cooldownTicks = (int)(baseCooldown / powerMultiplier);
        long currentTick = player.field_70170_p.func_82737_E();
        // A missing tag reads as 0, so elapsed time is then the full world time.
        long lastUseTick = player.getEntityData().func_74763_f("time_rewind_cooldown");

        if (currentTick - lastUseTick < cooldownTicks) {
            // Remaining ticks become whole seconds by truncation: with 4000 cooldown ticks and
            // 1000 elapsed, 3000 ticks give 150 seconds, shown as 2m 30s. Under a minute only
            // seconds are shown.
            int remainingSeconds = (int)((cooldownTicks - (currentTick - lastUseTick)) / 20);
            int minutes = remainingSeconds / 60;
            int seconds = remainingSeconds % 60;
            String timeStr = minutes > 0 ? minutes + "m " + seconds + "s" : seconds + "s";
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + ABILITY_NAME + " on cooldown: " + timeStr + " remaining"), true);
            return;
        }

        // Check chakra requirement
        double chakraCost = getChakraCost(player, isEMS);
        // Cooldown is checked before chakra, so a player on cooldown sees only the cooldown
        // message. The cost is only compared here and is consumed later, after a successful
        // rewind.
        if (Chakra.pathway(player).getAmount() < chakraCost) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Not enough chakra for " + ABILITY_NAME + "! Need "
                            + (int) chakraCost), true);
            return;
        }

        // Store max health for EMS healing restoration
        float maxHealth = player.func_110138_aP();

        // Execute the time rewind
        int baseRewindSeconds = isEMS ? MSAbilityConfig.timeRewind_emsRewindSeconds : MSAbilityConfig.timeRewind_rewindSeconds;
        // Stronger eyes rewind further, with a floor of five seconds: base 10 at multiplier 0.3
        // gives 3, raised to 5, while base 10 at 1.5 gives 15.
        int rewindSeconds = Math.max(5, (int)(baseRewindSeconds * powerMultiplier));
        // The handler performs the actual rewind. A false result skips everything below, so a
        // failed attempt costs no chakra, cooldown or strain.
        boolean success = TimeRewindHandler.executeTimeRewind(player, rewindSeconds);

        // The cooldown is stored as currentTick, which was captured before the rewind, and eye
        // strain is then applied with the configured amount.
        if (success) {
            // Consume chakra
            Chakra.pathway(player).consume(chakraCost);

            // Set cooldown
            player.getEntityData().func_74772_a("time_rewind_cooldown", currentTick);

            // Apply eye strain
            EyeStrainHandler.applyStrain(player, helmet, MSAbilityConfig.timeRewind_eyeStrain, ABILITY_NAME);

            // EMS: Restore partial health
            if (isEMS) {
                // Health is read after the rewind, and the configured fraction of the gap to the
                // pre-rewind maximum is restored: max 20, current 8 and fraction 0.5 give 12
                // missing and 6 restored, ending at 14.
                float currentHealth = player.func_110143_aJ();
                float healthMissing = maxHealth - currentHealth;
                float healthToRestore = healthMissing * MSAbilityConfig.timeRewind_emsHealthRestore;
                if (healthToRestore > 0) {
                    // Math.min keeps the result at or below the stored maximum even for fractions
                    // above 1.
                    player.func_70606_j(Math.min(maxHealth, currentHealth + healthToRestore));
                }
            }

            // Effects
            playTimeRewindEffects(player, isEMS);

            // Messages
            if (isEMS) {
                // The first message goes to the action bar (second argument true), and the
                // following one goes to chat.
                player.func_146105_b(new TextComponentString(
                        TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "ETERNAL " + ABILITY_NAME + " - Transcending Time!"),
                        true);
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GREEN + "Time reversed by " + rewindSeconds
                                + " seconds. Health partially restored."));
            } else {
                player.func_146105_b(new TextComponentString(
                        TextFormatting.LIGHT_PURPLE + ABILITY_NAME + " - Reversing Time!"), true);
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GRAY + "Time reversed by " + rewindSeconds + " seconds."));
            }

            // Logged to standard output after each successful use.
            System.out.println("[TimeRewind] " + player.func_70005_c_() + " used " + ABILITY_NAME
                    + " (rewound " + rewindSeconds + "s)" + (isEMS ? " (EMS)" : ""));
        }
    }

    /**
     * Check if player can use Time Rewind
     */
    private static boolean canUseTimeRewind(EntityPlayer player, ItemStack helmet) {
        // Rejects an empty slot or any item other than the addon's dynamic sharingan helmet before
        // the later checks read helmet data. Checks then run through blindness, Mangekyo level,
        // registry access, active state and ownership, and the first failure sends its own
        // message.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ShinobiAddonItems.DYNAMIC_SHARINGAN.helmet) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You need Izuna's Mangekyo Sharingan to use " + ABILITY_NAME + "!"),
                    true);
            return false;
        }

        // Check if sharingan is blinded
        if (EyeStrainHandler.isBlinded(helmet)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_GRAY + "Your blinded Sharingan cannot use " + ABILITY_NAME + "..."),
                    true);
            return false;
        }

        // Must have Mangekyo active
        if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You must activate your Mangekyo Sharingan first!"), true);
            return false;
        }

        // Check ability access
        if (!EMSAbilityRegistry.hasAbilityAccess(helmet, "jikan_modoshi")) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You don't have access to Time Rewind!"), true);
            return false;
        }

        // Active state and ownership are checked last, after the Mangekyo and access checks.
        return validateOwnershipAndActive(player, helmet);
    }

    /**
     * Validate ownership and active state
     */
    private static boolean validateOwnershipAndActive(EntityPlayer player, ItemStack helmet) {
        // Each failure sends its own action-bar message, so the caller only has to return on
        // false.
        if (!ItemDynamicSharingan.isActive(helmet)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You must activate your Sharingan first!"), true);
            return false;
        }

        // Ownership is decided by EyeStrainHandler against this player, so a helmet tied to
        // someone else fails here even when active.
        if (!EyeStrainHandler.checkOwnership(helmet, player)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_RED + "These foreign eyes resist your command..."), true);
            return false;
        }

        return true;
    }

    /**
     * Play time rewind visual effects
     */
    private static void playTimeRewindEffects(EntityPlayer player, boolean isEMS) {
        // Particles and sounds are broadcast through the server world, so nothing is drawn for a
        // client-only world.
        if (!(player.field_70170_p instanceof WorldServer)) return;
        WorldServer world = (WorldServer) player.field_70170_p;

        // Time reversal spiral effect
        int spiralCount = isEMS ? 80 : 50;
        double maxRadius = isEMS ? 3.0 : 2.0;
        double maxHeight = isEMS ? 4.0 : 3.0;

        // Particles climb a spiral where progress i/count drives angle, radius and height
        // together. The normal form makes 2 turns (4π) over 50 points and EMS makes 3 turns (6π)
        // over 80. At i = 25 of 50 the angle is 2π, the radius 1.0 and the height 1.5. The last
        // point sits at (count-1)/count, just short of the maximum radius and height.
        for (int i = 0; i < spiralCount; i++) {
            double progress = (double) i / spiralCount;
            double angle = progress * Math.PI * (isEMS ? 6 : 4);
            double radius = progress * maxRadius;
            double height = progress * maxHeight;

            double particleX = player.field_70165_t + Math.cos(angle) * radius;
            double particleY = player.field_70163_u + height;
            double particleZ = player.field_70161_v + Math.sin(angle) * radius;

            world.func_175739_a(EnumParticleTypes.PORTAL, particleX, particleY, particleZ, isEMS ? 5 : 3, 0.1,
                    0.1, 0.1, 0.05, new int[0]);
        }

        // Clock-like effect
        world.func_175739_a(EnumParticleTypes.EXPLOSION_LARGE, player.field_70165_t, player.field_70163_u + 1.0,
                player.field_70161_v, isEMS ? 3 : 1, 0.1, 0.1, 0.1, 0.0, new int[0]);

        // EMS: Additional special effects
        if (isEMS) {
            // EMS adds 30 end rod particles at random points up to one block either side of the
            // player on X and Z.
            for (int i = 0; i < 30; i++) {
                double x = player.field_70165_t
                        + (world.field_73012_v.nextDouble() - 0.5) * 2;
                double z = player.field_70161_v
                        + (world.field_73012_v.nextDouble() - 0.5) * 2;
                world.func_175739_a(EnumParticleTypes.END_ROD, x, player.field_70163_u, z, 1, 0, 0.2,
                        0, 0.05, new int[0]);
            }

            // Reality distortion effect
            for (int i = 0; i < 40; i++) {
                // Forty evenly spaced points, 9 degrees apart, on a 1.5-block circle half a block
                // above the player's feet.
                double angle = (i / 40.0) * Math.PI * 2;
                double x = player.field_70165_t + Math.cos(angle) * 1.5;
                double z = player.field_70161_v + Math.sin(angle) * 1.5;
                world.func_175739_a(EnumParticleTypes.DRAGON_BREATH, x, player.field_70163_u + 0.5, z, 2, 0.1,
                        0, 0.1, 0, new int[0]);
            }
        }

        // Sound effects
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvents.field_187534_aX, SoundCategory.PLAYERS, isEMS ? 2.0f : 1.5f, 0.5f);

        // EMS also plays a second, higher-pitched sound, and its first sound is louder (2.0
        // against 1.5).
        if (isEMS) {
            world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    SoundEvents.field_187812_eh, SoundCategory.PLAYERS, 0.5f, 1.5f);
        }
    }

    /**
     * Get chakra cost modified by cooldown modifier
     */
    private static double getChakraCost(EntityPlayer player, boolean isEMS) {
        double baseCost = isEMS ? MSAbilityConfig.timeRewind_emsChakraCost : MSAbilityConfig.timeRewind_chakraCost;
        // The base cost is scaled by the value ProcedureUtils.getCooldownModifier returns for the
        // player. The power multiplier does not affect cost.
        return baseCost * ProcedureUtils.getCooldownModifier(player);
    }

    /**
     * Get remaining cooldown in seconds
     */
    public static int getRemainingCooldown(EntityPlayer player) {
        // The EMS choice comes from the helmet worn now, so changing helmets changes the cooldown
        // length used here.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);

        // Uses the config cooldown divided by the power multiplier, as in executeTimeRewind.
        int baseCooldown = isEMS ? MSAbilityConfig.timeRewind_emsCooldown : MSAbilityConfig.timeRewind_cooldown;
        int cooldownTicks = (int)(baseCooldown / getPowerMultiplier(player));
        long currentTick = player.field_70170_p.func_82737_E();
        long lastUseTick = player.getEntityData().func_74763_f("time_rewind_cooldown");

        long elapsed = currentTick - lastUseTick;
        if (elapsed >= cooldownTicks) {
            return 0;
        }

        // Returns whole seconds, truncated: 3000 remaining ticks give 150, and any remainder under
        // 20 ticks gives 0.
        return (int)((cooldownTicks - elapsed) / 20);
    }

    /**
     * Check if ability is ready to use
     */
    public static boolean isReady(EntityPlayer player) {
        // Because the seconds value is truncated, this is true whenever fewer than 20 ticks of
        // cooldown remain.
        return getRemainingCooldown(player) == 0;
    }
}
