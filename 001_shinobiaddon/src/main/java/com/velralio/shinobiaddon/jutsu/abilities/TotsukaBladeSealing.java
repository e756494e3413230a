package com.velralio.shinobiaddon.jutsu.abilities;

import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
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
import net.narutomod.Chakra;
import net.narutomod.entity.EntitySusanooClothed;
import net.narutomod.entity.EntitySusanooWinged;

/**
 * Totsuka Blade Sealing Ability
 * A special attack for the Totsuka Blade item
 * Usable while riding a Complete or Perfect Susanoo
 * Seals/instantly kills mobs up to 10k max HP, players take heavy damage instead
 */
public class TotsukaBladeSealing {

    // Constants
    private static final double CHAKRA_COST = 800.0;
    /**
     * 6000 ticks / 20 = 300 seconds.
     */
    private static final long COOLDOWN_TICKS = 6000; // 5 minute cooldown
    /**
     * Applied through setHealth, so armor and resistance do not reduce it.
     */
    private static final float PLAYER_DAMAGE = 50.0f; // Players take massive damage

    // Cooldown storage
    private static final Map<UUID, Long> sealingCooldowns = new HashMap<UUID, Long>();

    // Track currently executing sealings to prevent double-execution
    private static final Set<UUID> currentlySealing = new HashSet<UUID>();

    /**
     * Main method to execute the sealing ability
     */
    public static boolean executeSealing(EntityPlayer attacker, EntityLivingBase target, ItemStack totsukaBladeStack) {
        // Server-side only execution
        if (attacker.field_70170_p.field_72995_K) return false;

        // Check if this target is already being sealed (prevent double-execution)
        UUID targetUUID = target.func_110124_au();
        // Guards against re-entry while performSealing runs. Death handling it triggers could call
        // back into this method for the same target.
        if (currentlySealing.contains(targetUUID)) {
            return false; // Already being processed
        }

        // Get the Totsuka Blade item to ensure it's the right type
        if (totsukaBladeStack.func_77973_b() != ShinobiAddonItems.TOTSUKA_BLADE) {
            return false;
        }

        // Check if attacker is in Susanoo form
        if (!canUseSealing(attacker)) {
            return false;
        }

        // Check cooldown
        if (isOnCooldown(attacker)) {
            // Integer division rounds down. For example, 119 ticks shows as 5s.
            long remaining = getCooldownRemaining(attacker);
            attacker.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Totsuka Blade sealing on cooldown: " + (remaining / 20) + "s"), true);
            return false;
        }

        // Check if target is still alive
        if (target.field_70128_L) {
            return false;
        }

        // Check chakra
        if (!hasEnoughChakra(attacker)) {
            attacker.func_146105_b(new TextComponentString(
                    TextFormatting.BLUE + "Not enough chakra for Totsuka Blade sealing!"), true);
            return false;
        }

        // Mark target as being sealed before execution
        currentlySealing.add(targetUUID);

        // The finally block clears the mark even if sealing throws. In that case the cooldown and
        // chakra steps below are skipped.
        try {
            // Execute the sealing
            performSealing(attacker, target);
        } finally {
            // Always remove from tracking set, even if execution fails
            currentlySealing.remove(targetUUID);
        }

        // Set cooldown and consume chakra
        setCooldown(attacker);
        // Chakra is taken only after the effect has run. hasEnoughChakra above made sure the
        // amount covers it.
        Chakra.pathway(attacker).consume(CHAKRA_COST);
        return true;
    }

    /**
     * Check if attacker can use sealing abilities
     * Must be riding a Complete (Clothed) or Perfect (Winged) Susanoo
     */
    private static boolean canUseSealing(EntityPlayer player) {
        // The player must be riding the Susanoo. Just having one active, as the Yata Mirror
        // allows, is not enough.
        if (player.func_184218_aH()) {
            Entity ridingEntity = player.func_184187_bx();
            if (ridingEntity instanceof EntitySusanooClothed.EntityCustom ||
                    ridingEntity instanceof EntitySusanooWinged.EntityCustom) {
                return true;
            }
        }
        return false;
    }

    /**
     * Perform the actual sealing effect
     */
    private static void performSealing(EntityPlayer attacker, EntityLivingBase target) {
        World world = attacker.field_70170_p;

        // Create the sealing effects
        createSealingEffects(target);

        // Handle different target types
        if (target instanceof EntityPlayer) {
            // Players cannot be instantly sealed - take massive damage instead
            target.func_70606_j(target.func_110143_aJ() - PLAYER_DAMAGE);

            // Apply harmful effects to player
            applyPlayerDebuffs((EntityPlayer) target);

            attacker.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "The Totsuka Blade strikes " + target.func_70005_c_() +
                            " but cannot fully seal a human soul!"), false);
        } else {
            // Mobs: Instant kill if max health <= 10,000, otherwise deal 10,000 damage
            float maxHealth = target.func_110138_aP();

            // The limit is inclusive: a mob with exactly 10000 max health is sealed outright, and
            // one with 10001 takes 10000.
            if (maxHealth <= 10000.0f) {
                target.func_70606_j(0.0f);
                // onDeath runs with a player damage source, so the kill is credited to the
                // attacker.
                target.func_70645_a(DamageSource.func_76365_a(attacker));

                attacker.func_146105_b(new TextComponentString(
                        TextFormatting.GOLD + "The Totsuka Blade completely seals " +
                                target.func_70005_c_() + "!"), false);
            } else {
                // Deal fixed 10,000 damage to bosses
                float newHealth = Math.max(0.0f, target.func_110143_aJ() - 10000.0f);
                target.func_70606_j(newHealth);

                attacker.func_146105_b(new TextComponentString(
                        TextFormatting.GOLD + "The Totsuka Blade deals massive damage to " +
                                target.func_70005_c_() + "!"), false);
            }
        }

        // Play sealing sound
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(
                        new ResourceLocation("block.portal.travel")),
                SoundCategory.HOSTILE, 1.0F, 0.8F);
    }

    /**
     * Apply debuffs to players when hit by Totsuka Blade
     */
    private static void applyPlayerDebuffs(EntityPlayer player) {
        // Apply a combination of harmful effects
        player.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 200, 1, false, true));
        player.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 200, 1, false, true));
        player.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 200, 1, false, true));

        // Send flavor message
        player.func_146105_b(new TextComponentString(
                TextFormatting.DARK_PURPLE + "You feel the Totsuka Blade's sealing power affecting you..."), true);
    }

    /**
     * Create the visual effects for sealing
     */
    private static void createSealingEffects(EntityLivingBase target) {
        // Returning on the client is required because the cast below needs a server world.
        if (target.field_70170_p.field_72995_K) return;

        WorldServer world = (WorldServer) target.field_70170_p;
        double x = target.field_70165_t;
        // Particles are centered at half the target's height.
        double y = target.field_70163_u + (target.field_70131_O / 2.0f);
        double z = target.field_70161_v;

        // Create swirling seal particles
        world.func_175739_a(EnumParticleTypes.PORTAL, x, y, z, 50, 0.5, 1.0, 0.5, 0.1);
        world.func_175739_a(EnumParticleTypes.DRAGON_BREATH, x, y, z, 30, 0.3, 0.8, 0.3, 0.05);
        world.func_175739_a(EnumParticleTypes.SPELL_WITCH, x, y, z, 25, 0.4, 0.6, 0.4, 0.08);
        world.func_175739_a(EnumParticleTypes.EXPLOSION_LARGE, x, y, z, 3, 0.1, 0.1, 0.1, 0.0);
    }

    /**
     * Check if player has enough chakra
     */
    private static boolean hasEnoughChakra(EntityPlayer player) {
        Chakra.Pathway pathway = Chakra.pathway(player);
        return pathway.getAmount() >= CHAKRA_COST;
    }

    /**
     * Cooldown management
     */
    private static boolean isOnCooldown(EntityPlayer player) {
        UUID playerUUID = player.func_110124_au();
        if (!sealingCooldowns.containsKey(playerUUID)) {
            return false;
        }

        long lastUse = sealingCooldowns.get(playerUUID);
        long currentTime = player.field_70170_p.func_82737_E();
        // Uses total world time, so time spent in other dimensions still counts.
        return (currentTime - lastUse) < COOLDOWN_TICKS;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        UUID playerUUID = player.func_110124_au();
        if (!sealingCooldowns.containsKey(playerUUID)) {
            return 0;
        }

        long lastUse = sealingCooldowns.get(playerUUID);
        long currentTime = player.field_70170_p.func_82737_E();
        long elapsed = currentTime - lastUse;
        // Clamped so that a stale entry never reports a negative wait.
        return Math.max(0, COOLDOWN_TICKS - elapsed);
    }

    private static void setCooldown(EntityPlayer player) {
        sealingCooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
    }

    /**
     * Get sealing status for display
     */
    public static String getSealingInfo(EntityPlayer player) {
        if (!isOnCooldown(player)) {
            return TextFormatting.GREEN + "Totsuka Blade ready";
        } else {
            long remaining = getCooldownRemaining(player);
            return TextFormatting.YELLOW + "Sealing cooldown: " + (remaining / 20) + "s";
        }
    }

    /**
     * Clean up when player leaves
     */
    public static void cleanupPlayer(UUID playerUUID) {
        sealingCooldowns.remove(playerUUID);
        // Targets are tracked by UUID in the same set, so a leaving player's pending mark is
        // dropped too.
        currentlySealing.remove(playerUUID); // In case the player is a target being sealed
    }
}
