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

public class TotsukaBladeSealing {
    private static final double CHAKRA_COST = 800.0;
    /**
     * Counted in world ticks: 6000 / 20 = 300 seconds.
     */
    private static final long COOLDOWN_TICKS = 6000; // 5 minutes
    private static final float PLAYER_DAMAGE = 50.0f;

    // Track cooldowns and prevent recursion
    private static final Map<UUID, Long> sealingCooldowns = new HashMap<>();
    private static final Set<UUID> currentlySealing = new HashSet<>();

    /**
     * Execute Totsuka Blade sealing jutsu when damaging an entity
     */
    public static boolean executeSealing(EntityPlayer attacker, EntityLivingBase target, ItemStack totsukaBladeStack) {
        // Client-side calls return false before any state is touched.
        if (attacker.field_70170_p.field_72995_K) return false;

        // Prevent recursion - check if we're already sealing this target
        UUID targetUUID = target.func_110124_au();
        // A target already being sealed is skipped. This stops damage or death handling triggered
        // inside performSealing from re-entering for the same target.
        if (currentlySealing.contains(targetUUID)) {
            return false;
        }

        // Validate Totsuka Blade item
        if (totsukaBladeStack.func_77973_b() != ShinobiAddonItems.TOTSUKA_BLADE) {
            return false;
        }

        // Check if player has appropriate Susanoo
        if (!canUseSealing(attacker)) {
            return false;
        }

        // Check cooldown
        if (isOnCooldown(attacker)) {
            // Integer division truncates, so 119 ticks left shows as 5s.
            long remaining = getCooldownRemaining(attacker);
            attacker.func_146105_b(new TextComponentString(TextFormatting.YELLOW +
                "Totsuka Blade sealing on cooldown: " + (remaining / 20) + "s"), true);
            return false;
        }

        // Prevent targeting dead entities
        if (target.field_70128_L) {
            return false;
        }

        // Check chakra
        if (!hasEnoughChakra(attacker)) {
            attacker.func_146105_b(new TextComponentString(TextFormatting.BLUE +
                "Not enough chakra for Totsuka Blade sealing!"), true);
            return false;
        }

        // Mark as currently sealing to prevent recursion
        currentlySealing.add(targetUUID);

        try {
            // Perform the sealing logic
            performSealing(attacker, target);

        } finally {
            // Always remove from sealing set
            currentlySealing.remove(targetUUID);
        }

        // Set cooldown and consume chakra
        setCooldown(attacker);
        Chakra.pathway(attacker).consume(CHAKRA_COST);

        return true;
    }

    /**
     * Check if player has appropriate Susanoo for using the blade
     */
    private static boolean canUseSealing(EntityPlayer player) {
        // Only the mount is checked: the player must be riding a clothed or winged Susanoo.
        if (player.func_184218_aH()) {
            Entity ridingEntity = player.func_184187_bx();

            // Clothed and winged Susanoo can both use the blade
            if (ridingEntity instanceof EntitySusanooClothed.EntityCustom) {
                return true;
            }

            if (ridingEntity instanceof EntitySusanooWinged.EntityCustom) {
                return true;
            }
        }

        return false;
    }

    /**
     * Perform the actual sealing effect on the target
     */
    private static void performSealing(EntityPlayer attacker, EntityLivingBase target) {
        World world = attacker.field_70170_p;

        // Create sealing visual effects
        createSealingEffects(target);

        if (target instanceof EntityPlayer) {
            // Player: Deal 50 damage and apply debuffs (cannot seal human souls)
            target.func_70606_j(target.func_110143_aJ() - PLAYER_DAMAGE);
            applyPlayerDebuffs((EntityPlayer) target);

            // Message for player
            attacker.func_146105_b(new TextComponentString(TextFormatting.YELLOW +
                "The Totsuka Blade strikes " + target.func_70005_c_() + " but cannot fully seal a human soul!"), false);

        } else {
            // Non-player entities: Seal completely based on max mob HP
            float targetMaxHealth = target.func_110138_aP();

            // Max health up to 10000 inclusive is sealed outright: health is set to 0 and the
            // death handler runs with the attacker as source.
            if (targetMaxHealth <= 10000.0f) {

                //Instakill
                target.func_70606_j(0.0f);
                target.func_70645_a(DamageSource.func_76365_a(attacker));

                attacker.func_146105_b(new TextComponentString(TextFormatting.GOLD +
                    "The Totsuka Blade completely seals " + target.func_70005_c_() + "!"), false);

            } else {
                // Too strong to seal completely, massive damage instead
                float newHealth = Math.max(0, target.func_110143_aJ() - 10000.0f);
                target.func_70606_j(newHealth);

                attacker.func_146105_b(new TextComponentString(TextFormatting.GOLD +
                    "The Totsuka Blade deals massive damage to " + target.func_70005_c_() + "!"), false);
            }
        }

        // Play sealing sound
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("block.portal.travel")),
                SoundCategory.HOSTILE, 1.0f, 0.8f);
    }

    /**
     * Apply player debuffs (Slowness, Weakness, Mining Fatigue)
     */
    private static void applyPlayerDebuffs(EntityPlayer player) {
        // Apply slowness
        player.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 200, 1, false, true));

        // Apply weakness
        player.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 200, 1, false, true));

        // Apply mining fatigue
        player.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 200, 1, false, true));

        // Notify the struck player
        player.func_146105_b(new TextComponentString(TextFormatting.DARK_PURPLE +
            "You feel the Totsuka Blade's sealing power affecting you..."), true);
    }

    /**
     * Create dramatic sealing visual effects
     */
    private static void createSealingEffects(EntityLivingBase target) {
        // The WorldServer cast below is valid only because client worlds return here first.
        if (target.field_70170_p.field_72995_K) return;

        WorldServer world = (WorldServer) target.field_70170_p;
        double x = target.field_70165_t;
        // Particles are centred at mid-height of the target's bounding box.
        double y = target.field_70163_u + target.field_70131_O / 2.0f;
        double z = target.field_70161_v;

        // Portal/void particles for sealing effect
        world.func_175739_a(EnumParticleTypes.PORTAL, x, y, z, 50, 0.5, 1.0, 0.5, 0.1);

        // Dragon breath effect for power
        world.func_175739_a(EnumParticleTypes.DRAGON_BREATH, x, y, z, 30, 0.3, 0.8, 0.3, 0.05);

        // Witch magic effect for sealing
        world.func_175739_a(EnumParticleTypes.SPELL_WITCH, x, y, z, 25, 0.4, 0.6, 0.4, 0.08);

        // Final explosion effect
        world.func_175739_a(EnumParticleTypes.EXPLOSION_LARGE, x, y, z, 3, 0.1, 0.1, 0.1, 0.0);
    }

    /**
     * Check if player has enough chakra
     */
    private static boolean hasEnoughChakra(EntityPlayer player) {
        // Reads the amount only; nothing is consumed here.
        return net.narutomod.Chakra.pathway(player).getAmount() >= CHAKRA_COST;
    }

    /**
     * Check if player is on cooldown
     */
    private static boolean isOnCooldown(EntityPlayer player) {
        UUID playerUUID = player.func_110124_au();
        if (!sealingCooldowns.containsKey(playerUUID)) return false;

        long lastUse = sealingCooldowns.get(playerUUID);
        long currentTime = player.field_70170_p.func_82737_E();

        // Ready again exactly 6000 ticks after the stored world time.
        return (currentTime - lastUse) < COOLDOWN_TICKS;
    }

    /**
     * Get remaining cooldown time
     */
    private static long getCooldownRemaining(EntityPlayer player) {
        UUID playerUUID = player.func_110124_au();
        if (!sealingCooldowns.containsKey(playerUUID)) return 0;

        long lastUse = sealingCooldowns.get(playerUUID);
        long currentTime = player.field_70170_p.func_82737_E();
        long elapsed = currentTime - lastUse;

        // Clamped at 0 so the remaining time never shows negative.
        return Math.max(0, COOLDOWN_TICKS - elapsed);
    }

    /**
     * Set cooldown after use
     */
    private static void setCooldown(EntityPlayer player) {
        // Stores the world time value at use; isOnCooldown and getCooldownRemaining measure
        // against it.
        sealingCooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
    }

    /**
     * Get sealing information for player
     */
    public static String getSealingInfo(EntityPlayer player) {
        if (!isOnCooldown(player)) {
            return TextFormatting.GREEN + "Totsuka Blade ready";
        } else {
            long remaining = getCooldownRemaining(player);
            // Seconds are shown truncated, matching the cooldown message.
            return TextFormatting.YELLOW + "Sealing cooldown: " + (remaining / 20) + "s";
        }
    }

    /**
     * Clear stored sealing data for a player
     */
    public static void cleanupPlayer(UUID playerUUID) {
        sealingCooldowns.remove(playerUUID);
        // Also drops the UUID from the target set, which only matters if this player was being
        // sealed.
        currentlySealing.remove(playerUUID);
    }
}
