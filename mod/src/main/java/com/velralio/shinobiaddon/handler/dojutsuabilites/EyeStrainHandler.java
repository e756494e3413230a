package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;

/**
 * Eye Strain System with percentage tracking and a permanent blindness mechanic.
 *
 * Eye Strain accumulates with use; the stored percentage reflects strain relative to the max.
 * At 100% strain → the Sharingan goes permanently BLIND.
 * Each level reached gates stronger physical effects (potion effects, particles).
 *
 * Non-owners accumulate strain scaled by a configurable multiplier and use separate thresholds.
 */
public class EyeStrainHandler {

    // NBT keys
    public static final String NBT_EYE_STRAIN       = "dojutsu_eye_strain";
    public static final String NBT_STRAIN_PERCENTAGE = "eye_strain_percentage";
    public static final String NBT_BLINDED          = "dojutsu_blinded";
    public static final String NBT_OWNER_UUID       = "original_owner_uuid";

    /**
     * Attempt to apply eye strain. Returns true if eyes function normally, false if blind or not a Dynamic Sharingan.
     * 
     * @param player    The player using the eyes
     * @param helmet    The Sharingan helmet item
     * @param baseStrainAmount Base strain before owner/non-owner multiplier
     * @param sourceName Name of the strain source (unused)
     * @return true = eyes OK, false = player is blind
     */
    public static boolean applyStrain(EntityPlayer player, ItemStack helmet, int baseStrainAmount, String sourceName) {
        // When this capability flag is set, the call reports success before any other check. No
        // strain is stored, and even a blinded or non-Sharingan helmet counts as working.
        if (player.field_71075_bZ.field_75098_d) return true;
        // A non-Sharingan helmet returns the same false as a blinded eye, so callers cannot tell
        // the two cases apart from the result.
        if (!isDynamicSharingan(helmet)) return false;
        
        // This runs before the Eternal Mangekyo immunity check, so a blinded Eternal Mangekyo
        // still reports false.
        if (isBlinded(helmet)) {
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.DARK_GRAY + "Your Sharingan has lost its light..."), true);
            return false;
        }

        // APPLY EYE STRAIN: Eternal Mangekyo is immune — it never strains
        if (ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.LIGHT_PURPLE + "Your Eternal Mangekyo absorbs the strain effortlessly..."), true);
            return true;
        }



        // The tag is created first so that the compound read on the next line is never null for a
        // fresh stack.
        if (!helmet.func_77942_o()) helmet.func_77982_d(new NBTTagCompound());
        NBTTagCompound nbt = helmet.func_77978_p();

        // Owner check
        boolean isOwner = checkOwnership(helmet, player);
        int actualStrain = baseStrainAmount;
        if (!isOwner) {
            // The cast truncates: base 5 with a multiplier of 1.5 gives 7, and a multiplier below
            // 1 can round small amounts down to 0. The warning is still sent on every non-owner
            // call.
            actualStrain = (int)(baseStrainAmount * DojutsuSettingsConfig.nonOwnerStrainMultiplier);
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.DARK_RED + "Foreign blood burns through your eyes!"), false);
        }

        // Accumulate strain
        int currentStrain = nbt.func_74762_e(NBT_EYE_STRAIN) + actualStrain;
        // Raw strain is never capped, so it can keep growing past the max. Only the stored
        // percentage is clamped.
        nbt.func_74768_a(NBT_EYE_STRAIN, currentStrain);

        // Apply immediate physical effects based on thresholds
        applyImmediateStrainEffects(player, currentStrain, isOwner);

        // Check if we should become permanently blind
        checkPermanentVisionDamage(player, helmet, currentStrain, isOwner);

        // Update percentage
        int maxStrain = getMaxStrain(isOwner);
        // This is relative to the current wearer's max, e.g. 300 strain with a 400 max stores
        // 0.75. It is written after the blindness check, so it still reaches 1.0 on the call that
        // blinds.
        float strainPercentage = Math.min(1.0f, (float)currentStrain / maxStrain);
        nbt.func_74776_a(NBT_STRAIN_PERCENTAGE, strainPercentage);

        // This is still true on the call that crosses the max. False only appears from the next
        // call, once the blinded flag is seen.
        return true;
    }

    // Convenience
    public static boolean applyStrain(EntityPlayer player, ItemStack helmet, int strainAmount) {
        return applyStrain(player, helmet, strainAmount, "CUSTOM");
    }

    /**
     * Applies immediate physical effects based on strain thresholds
     * Uses configurable thresholds for owner and non-owner strain levels
     */
    private static void applyImmediateStrainEffects(EntityPlayer player, int strainLevel, boolean isOwner) {
        // The tiers assume mild < moderate < severe < critical. If the config is out of order, the
        // first matching branch wins and later tiers can become unreachable.
        int mild = getMildThreshold(isOwner);
        int moderate = getModerateThreshold(isOwner);
        int severe = getSevereThreshold(isOwner);
        // Critical only gates effects here; permanent blindness is decided separately against the
        // max strain.
        int critical = getCriticalThreshold(isOwner);
        
        // No effects below mild threshold
        if (strainLevel < mild) return;
        
        // Effects are re-added on every strain call and on every forced closure. Durations are in
        // ticks, so 40 is 2 seconds.
        if (strainLevel < moderate) {
            // === MILD TIER: nausea ===
            player.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 40, 0));
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.YELLOW + "Your Mangekyo Sharingan throbs with strain..."), true);
            
        } else if (strainLevel < severe) {
            // === MODERATE TIER: Vision deterioration ===
            player.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 80, 1));
            player.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 30, 0));
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                            net.minecraft.util.text.TextFormatting.RED + "Pain shoots through your eyes!"), true);
            
        } else if (strainLevel < critical) {
            // === SEVERE TIER: Severe symptoms ===
            player.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 120, 2));
            player.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 60, 1));
            player.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 1));
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                            net.minecraft.util.text.TextFormatting.DARK_RED + "Agony floods your vision! Your eyes are failing!"), true);
            spawnBloodParticles(player);
            
        } else {
            // === CRITICAL TIER: Permanent blindness imminent ===
            player.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 200, 3));
            player.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 120, 2));
            player.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 120, 2));
            player.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 120, 1));
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                            net.minecraft.util.text.TextFormatting.DARK_RED + "Blood streams from your eyes! Blindness approaches!"), false);
            
            // Spawn blood particles around player
            spawnBloodParticles(player);
        }
    }

    /**
     * Checks if eye strain has crossed the permanent blindness threshold
     * Uses configurable thresholds for owner and non-owner strain levels
     */
    private static void checkPermanentVisionDamage(EntityPlayer player, ItemStack helmet, int strainLevel, boolean isOwner) {
        int maxStrain = getMaxStrain(isOwner);
        
        // This compares against the current wearer's max, not the owner's.
        if (strainLevel >= maxStrain) {
            NBTTagCompound nbt = helmet.func_77978_p();
            // The flag check makes the notice and form reset happen only once; later calls stop
            // earlier at isBlinded.
            if (nbt != null && !nbt.func_74767_n(NBT_BLINDED)) {
                // Mark as permanently blind
                nbt.func_74757_a(NBT_BLINDED, true);
                
                // Trigger permanent vision damage
                triggerPermanentBlindness(player, helmet);
            }
        }
    }

    /**
     * This sets form 0 but leaves strain untouched. Healing never clears the blinded flag, so the
     * eye stays blind at any strain level, even 0.
     */
    private static void triggerPermanentBlindness(EntityPlayer player, ItemStack helmet) {
        // Notify the player
        player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.DARK_RED + "" + net.minecraft.util.text.TextFormatting.BOLD +
                        "===================================="));
        player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.DARK_RED + "" + net.minecraft.util.text.TextFormatting.BOLD +
                        "   YOUR SHARINGAN HAS GONE BLIND"));
        player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.DARK_GRAY + "The power of your eyes has been exhausted..."));
        player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.DARK_GRAY + "Only the light of another Uchiha can restore your sight..."));
        player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.DARK_RED + "" + net.minecraft.util.text.TextFormatting.BOLD +
                        "===================================="));

        // NBT_BLINDED is already set by checkPermanentVisionDamage before this is called

        // Turn off sharingan
        ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_DEACTIVATED);
    }

    /** Spawn blood particles around player when strain is critical */
    private static void spawnBloodParticles(EntityPlayer player) {
        // Particles are spawned only from a server world; on any other world this does nothing.
        if (!(player.field_70170_p instanceof net.minecraft.world.WorldServer)) return;
        net.minecraft.world.WorldServer serverWorld = (net.minecraft.world.WorldServer) player.field_70170_p;

        // Spawn red dust as blood effect near eye level
        for (int i = 0; i < 8; i++) {
            // The offsets span -0.15 to +0.15 blocks horizontally, at eye height less 0.1, over
            // eight spawn calls.
            double offsetX = (player.func_70681_au().nextDouble() - 0.5) * 0.3;
            double offsetZ = (player.func_70681_au().nextDouble() - 0.5) * 0.3;
            serverWorld.func_175739_a(net.minecraft.util.EnumParticleTypes.REDSTONE,
                    player.field_70165_t + offsetX,
                    player.field_70163_u + player.func_70047_e() - 0.1,
                    player.field_70161_v + offsetZ,
                    3, 1.0, 0.0, 0.0, 1.0);
        }
    }

    /** Checks whether the item is a Dynamic Sharingan by item reference or registry name */
    public static boolean isDynamicSharingan(ItemStack helmet) {
        // An empty stack is never a Dynamic Sharingan, whatever item it holds.
        if (helmet.func_190926_b()) return false;
        
        // If the helmet matches what we expect, definitely return true
        if (ItemDynamicSharingan.helmet != null && helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return true;
        }
        
        // Alternative check: verify the instance and helmet are properly initialized
        if (ShinobiAddonItems.DYNAMIC_SHARINGAN != null && ItemDynamicSharingan.helmet != null) {
            if (helmet.func_77973_b() == ShinobiAddonItems.DYNAMIC_SHARINGAN.helmet) {
                return true;
            }
        }
        
        // Fallback: check by registry name (for cases where reference matching fails)
        if (helmet.func_77973_b().getRegistryName() != null) {
            String regName = helmet.func_77973_b().getRegistryName().toString();
            // This is a substring match, so any item whose registry name contains this text
            // passes, in any namespace.
            if (regName.contains("dynamic_sharingan")) {
                return true;
            }
        }
        
        return false;
    }

    /** Checks if the helmet is blinded from Sharingan overuse */
    public static boolean isBlinded(ItemStack helmet) {
        if (!helmet.func_77942_o()) return false;
        return helmet.func_77978_p().func_74767_n(NBT_BLINDED);
    }

    /** Checks if the current player is the original owner of the Sharingan */
    public static boolean checkOwnership(ItemStack helmet, EntityPlayer player) {
        // A stack with no tag or no owner entry gets the owner thresholds and no multiplier.
        if (!helmet.func_77942_o()) return true; // No tag: treated as owner
        NBTTagCompound nbt = helmet.func_77978_p();
        if (!nbt.func_74764_b(NBT_OWNER_UUID)) return true;
        String ownerUUID = nbt.func_74779_i(NBT_OWNER_UUID);
        return ownerUUID.equals(player.func_110124_au().toString());
    }

    /** Returns the current strain amount on the given helmet */
    public static int getCurrentStrain(ItemStack helmet) {
        if (!helmet.func_77942_o()) return 0;
        return helmet.func_77978_p().func_74762_e(NBT_EYE_STRAIN);
    }

    /** Returns strain as a percentage (0.0 to 1.0) */
    public static float getStrainPercentage(ItemStack helmet) {
        if (!helmet.func_77942_o()) return 0.0f;
        // This returns the stored value, not one recomputed from raw strain. It keeps the max of
        // whoever last strained or healed the eye, so it can lag behind a change of wearer or
        // config.
        return helmet.func_77978_p().func_74760_g(NBT_STRAIN_PERCENTAGE);
    }

    /** Returns a human-readable strain percentage */
    public static String getStrainDisplayString(ItemStack helmet) {
        float percentage = getStrainPercentage(helmet);
        // The value is rounded to whole percent: 0.75 gives "75%", and 0.004 gives "0%".
        return String.format("%.0f%%", percentage * 100);
    }

    /** Returns formatted strain status line */
    public static String getStrainStatusLine(ItemStack helmet) {
        if (isBlinded(helmet)) {
            return net.minecraft.util.text.TextFormatting.DARK_RED + "" + 
                   net.minecraft.util.text.TextFormatting.BOLD + "BLINDED";
        }
        
        float percentage = getStrainPercentage(helmet);
        // These bands are fixed fractions of the max and ignore the configured tier thresholds, so
        // the label can name a different tier from the one whose effects apply.
        if (percentage >= 0.8f) {
            return net.minecraft.util.text.TextFormatting.DARK_RED + "Eye Strain: " + 
                   getStrainDisplayString(helmet) + " (CRITICAL)";
        } else if (percentage >= 0.6f) {
            return net.minecraft.util.text.TextFormatting.RED + "Eye Strain: " + 
                   getStrainDisplayString(helmet) + " (Severe)";
        } else if (percentage >= 0.4f) {
            return net.minecraft.util.text.TextFormatting.GOLD + "Eye Strain: " + 
                   getStrainDisplayString(helmet) + " (Moderate)";
        } else if (percentage >= 0.2f) {
            return net.minecraft.util.text.TextFormatting.YELLOW + "Eye Strain: " + 
                   getStrainDisplayString(helmet) + " (Mild)";
        } else {
            return net.minecraft.util.text.TextFormatting.GREEN + "Eye Strain: " + 
                   getStrainDisplayString(helmet);
        }
    }

    /**
         * Forcibly closes the Sharingan when eye strain is extreme.
         * The deactivation chance (owner) scales linearly with strain:
         *   - Below 50%: no forced deactivation
         *   - 50-65%: 0-30% chance per second
         *   - 65-80%: 30-60% chance per second
         *   - Above 80%: 60-100% chance per second
         * A foreign user's chance is doubled (capped at 100%).
         * While inactive, strain heals passively on a configurable interval.
         */
    public static void updateStrain(EntityPlayer player, ItemStack helmet) {
        if (!isDynamicSharingan(helmet)) return;
        
        // This is read once. On the tick a forced closure happens, the healing branch below still
        // sees the eye as active and waits for a later tick.
        boolean isActive = ItemDynamicSharingan.isActive(helmet);
        
        // Force eye closure if strain is too high while active
        if (isActive && helmet.func_77942_o()) {
            // This uses the stored percentage, but ownership is recomputed here, so only the
            // doubling follows the current wearer.
            float strainPercentage = getStrainPercentage(helmet);
            boolean isOwner = checkOwnership(helmet, player);
            
            // Calculate strain-based deactivation chance
            if (strainPercentage >= 0.5f) {
                // Linear curve: 0 chance at 50%, 0.3 at 65%, 1.0 at 100%
                float deactivateChance = (strainPercentage - 0.5f) * 2.0f;
                // The base chance is 0.6 at 80%. Doubled for a non-owner, it becomes certain from
                // 75% upward.
                if (!isOwner) {
                    // Non-owner: chance doubled
                    deactivateChance = Math.min(1.0f, deactivateChance * 2.0f);
                }
                
                // Check every second (every 20 ticks)
                if (player.field_70173_aa % 20 == 0 && player.func_70681_au().nextFloat() < deactivateChance) {
                    // Force deactivate the Sharingan
                    ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_DEACTIVATED);
                    
                    // Apply strain effects for the current level
                    int currentStrain = helmet.func_77978_p().func_74762_e(NBT_EYE_STRAIN);
                    // Raw strain is measured against the current wearer's tiers, so a forced
                    // closure also applies that tier's effects.
                    applyImmediateStrainEffects(player, currentStrain, isOwner);
                    
                    // Intensity message based on strain level
                    String message;
                    if (strainPercentage >= 0.8f) {
                        message = net.minecraft.util.text.TextFormatting.DARK_RED + "Your eyes give out — the strain is too great!";
                    } else if (strainPercentage >= 0.65f) {
                        message = net.minecraft.util.text.TextFormatting.RED + "Your Sharingan flickers and closes from the strain...";
                    } else {
                        message = net.minecraft.util.text.TextFormatting.GOLD + "Eye strain forces your Sharingan to close.";
                    }
                    player.func_146105_b(new net.minecraft.util.text.TextComponentString(message), true);
                }
            }
        }
        
        // Passive strain healing when Sharingan is NOT active
        if (!isActive && helmet.func_77942_o()) {
            NBTTagCompound nbt = helmet.func_77978_p();
            int currentStrain = nbt.func_74762_e(NBT_EYE_STRAIN);
            
            // Healing happens only while the eye is closed, on ticks that are a multiple of the
            // configured interval. For example, strain 30 with a rate of 50 clamps to 0.
            if (currentStrain > 0 && player.field_70173_aa % DojutsuSettingsConfig.strainHealingInterval == 0) {
                // Reduce strain passively
                currentStrain = Math.max(0, currentStrain - DojutsuSettingsConfig.strainHealingRate);
                // Healing lowers strain but leaves the blinded flag set.
                nbt.func_74768_a(NBT_EYE_STRAIN, currentStrain);
                
                // Update percentage
                boolean isOwner = checkOwnership(helmet, player);
                int maxStrain = getMaxStrain(isOwner);
                float strainPercentage = Math.min(1.0f, (float)currentStrain / maxStrain);
                nbt.func_74776_a(NBT_STRAIN_PERCENTAGE, strainPercentage);
            }
        }
    }

    /** Returns true if the helmet holds Eternal Mangekyo (no strain) */
    public static boolean isEternalMangekyo(ItemStack helmet) {
        // This needs an exact item match, unlike isDynamicSharingan, which falls back to the
        // registry name.
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return ItemDynamicSharingan.hasEternalMangekyo(helmet);
        }
        return false;
    }

    // ------------------------------------------------------------------ //
    //  Configurable Threshold Helpers
    // ------------------------------------------------------------------ //

    /** Get mild strain threshold based on owner status and config */
    private static int getMildThreshold(boolean isOwner) {
        return isOwner ? DojutsuSettingsConfig.sharinganOwnerMildStrain :
               DojutsuSettingsConfig.sharinganNonOwnerMildStrain;
    }

    /** Get moderate strain threshold based on owner status and config */
    private static int getModerateThreshold(boolean isOwner) {
        return isOwner ? DojutsuSettingsConfig.sharinganOwnerModerateStrain :
               DojutsuSettingsConfig.sharinganNonOwnerModerateStrain;
    }

    /** Get severe strain threshold based on owner status and config */
    private static int getSevereThreshold(boolean isOwner) {
        return isOwner ? DojutsuSettingsConfig.sharinganOwnerSevereStrain :
               DojutsuSettingsConfig.sharinganNonOwnerSevereStrain;
    }

    /** Get critical strain threshold based on owner status and config */
    private static int getCriticalThreshold(boolean isOwner) {
        return isOwner ? DojutsuSettingsConfig.sharinganOwnerCriticalStrain :
               DojutsuSettingsConfig.sharinganNonOwnerCriticalStrain;
    }

    /** Get max strain threshold based on owner status and config */
    private static int getMaxStrain(boolean isOwner) {
        return isOwner ? DojutsuSettingsConfig.sharinganOwnerMaxStrain :
               DojutsuSettingsConfig.sharinganNonOwnerMaxStrain;
    }
}
