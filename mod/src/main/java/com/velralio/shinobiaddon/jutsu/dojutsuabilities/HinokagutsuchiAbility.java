/*
 * Launches a fireball for a Mangekyo Sharingan wearer, on the server only. executeHinokagutsuchi
 * runs its gates in order: helmet checks in canUseHinokagutsuchi, then a cooldown measured from
 * the last-use tick kept in the player's entity data, then chakra. Only when all of them pass does
 * it spend chakra, record the tick, spawn the fireball and apply eye strain. A power multiplier,
 * also read from entity data, shortens the cooldown and scales the fireball's speed and blast
 * power. Each failed check stops with its own action-bar message.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.entity.dojutsu.EntityHinoKagutsuchi;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;

/**
 * Hinokagutsuchi Ability.
 * Fires a large fireball in the player's look direction.
 */
public class HinokagutsuchiAbility {

    private static final String ABILITY_NAME = "Hinokagutsuchi";

    /**
     * A missing key reads as 0, and 0 becomes 1.0, so an unset multiplier leaves cooldown, speed
     * and power unchanged; any other stored value is returned as is.
     */
    private static float getPowerMultiplier(EntityPlayer player) {
        float power = player.getEntityData().func_74760_g("sharingan_power_multiplier");
        return power == 0 ? 1.0f : power;
    }

    public static void executeHinokagutsuchi(EntityPlayer player) {
        if (player == null || player.field_70170_p == null)
            return;
        World world = player.field_70170_p;
        // Client-side calls stop here, so the cast, the chakra spend and the cooldown happen once,
        // on the server.
        if (world.field_72995_K)
            return;
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        if (!canUseHinokagutsuchi(player, helmet))
            return;

        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);
        float powerMultiplier = getPowerMultiplier(player);

        // Check cooldown
        int baseCooldown = isEMS ? MSAbilityConfig.hinokagutsuchi_emsCooldown : MSAbilityConfig.hinokagutsuchi_cooldown;
        // A higher multiplier shortens the wait: a base of 200 ticks with multiplier 2 gives 100
        // ticks, and the cast to long truncates any fraction.
        long cooldownTicks = (long) (baseCooldown / powerMultiplier);
        long currentTick = world.func_82737_E();
        // Holds the tick of the last successful cast; an absent key reads as 0.
        long lastUse = player.getEntityData().func_74763_f("hinokagutsuchi_cooldown");
        if (currentTick - lastUse < cooldownTicks) {
            // Ticks left become whole seconds by integer division: with a 100-tick cooldown and 30
            // ticks elapsed, 70 ticks remain, shown as 3s.
            long remaining = (cooldownTicks - (currentTick - lastUse)) / 20;
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + ABILITY_NAME
                    + " is on cooldown! (" + remaining + "s)"), true);
            return;
        }

        // Apply chakra cost
        double chakraCost = isEMS ? MSAbilityConfig.hinokagutsuchi_emsChakraCost : MSAbilityConfig.hinokagutsuchi_chakraCost;
        // Chakra is checked before it is consumed, so a short pathway fails with nothing spent;
        // creative mode gets no exemption in this ability.
        if (Chakra.pathway(player).getAmount() < chakraCost) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Not enough chakra! Need "
                    + (int) chakraCost + " chakra."), true);
            return;
        }
        Chakra.pathway(player).consume(chakraCost);

        // The tick is written only after chakra is spent, so a failed attempt does not start the
        // cooldown.
        player.getEntityData().func_74772_a("hinokagutsuchi_cooldown", currentTick);

        executeHinokagutsuchiEffect(world, player, isEMS);

        if (isEMS) {
            player.func_146105_b(new TextComponentString(TextFormatting.LIGHT_PURPLE + ""
                    + TextFormatting.BOLD + "ETERNAL " + ABILITY_NAME + "!"), true);
        } else {
            player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + ABILITY_NAME + "!"), true);
        }

        // Apply eye strain
        EyeStrainHandler.applyStrain(player, helmet, MSAbilityConfig.hinokagutsuchi_eyeStrain, ABILITY_NAME);
    }

    /**
     * Checks run in order: the helmet item, blindness, Mangekyo level, access to "hinokagutsuchi",
     * then active state. The first failure sends its own message and returns false, so the player
     * sees one reason at a time.
     */
    private static boolean canUseHinokagutsuchi(EntityPlayer player, ItemStack helmet) {
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "You need a Mangekyo Sharingan to use "
                    + ABILITY_NAME + "!"), true);
            return false;
        }
        if (EyeStrainHandler.isBlinded(helmet)) {
            player.func_146105_b(new TextComponentString(TextFormatting.DARK_GRAY + "Your blinded "
                    + "Sharingan cannot use " + ABILITY_NAME + "..."), true);
            return false;
        }
        if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED
                    + "You must activate your Mangekyo Sharingan first!"), true);
            return false;
        }
        if (!EMSAbilityRegistry.hasAbilityAccess(helmet, "hinokagutsuchi")) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED
                    + "You don't have access to " + ABILITY_NAME + "!"), true);
            return false;
        }
        if (!ItemDynamicSharingan.isActive(helmet)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED
                    + "You must activate your Sharingan first!"), true);
            return false;
        }
        return true;
    }

    private static void executeHinokagutsuchiEffect(World world, EntityPlayer player, boolean isEMS) {
        // The multiplier is read again rather than passed in, and it scales speed and damage
        // linearly.
        float powerMultiplier = getPowerMultiplier(player);
        float damageMultiplier = isEMS ? MSAbilityConfig.hinokagutsuchi_emsDamageMultiplier : MSAbilityConfig.hinokagutsuchi_damageMultiplier;
        damageMultiplier *= powerMultiplier;
        double speed = isEMS ? MSAbilityConfig.hinokagutsuchi_emsSpeed : MSAbilityConfig.hinokagutsuchi_speed;
        speed *= powerMultiplier;

        // Use the Hinokagutsuchi entity
        EntityHinoKagutsuchi fireball = new EntityHinoKagutsuchi(world, player);

        // The look vector has unit length, so speed is the fireball's starting distance per tick
        // along the view direction.
        fireball.field_70159_w = player.func_70040_Z().field_72450_a * speed;
        fireball.field_70181_x = player.func_70040_Z().field_72448_b * speed;
        fireball.field_70179_y = player.func_70040_Z().field_72449_c * speed;

        // Set fireball power for blast damage
        fireball.setPower(100.0f * damageMultiplier);

        // Blast power is 100 times the scaled damage multiplier; for example 1.5 × 2 gives 300.
        // The entity is added only after its velocity and power are set.
        world.func_72838_d(fireball);

        // Sound
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.blaze.shoot")),
                SoundCategory.PLAYERS, 1.0f, isEMS ? 0.3f : 0.5f);

        // Particles
        if (isEMS && world instanceof WorldServer) {
            WorldServer serverWorld = (WorldServer) world;
            // Twenty flame bursts of two particles each, scattered across a 1.5-block-wide box
            // centred on the player and from foot level up to 1.5 blocks above.
            for (int i = 0; i < 20; i++) {
                double offsetX = (Math.random() - 0.5) * 1.5;
                double offsetY = Math.random() * 1.5;
                double offsetZ = (Math.random() - 0.5) * 1.5;
                serverWorld.func_175739_a(EnumParticleTypes.FLAME, player.field_70165_t + offsetX,
                        player.field_70163_u + offsetY, player.field_70161_v + offsetZ, 2, 0.1, 0.1, 0.1, 0.05, new int[0]);
            }
            // One burst of 15 dragon-breath particles, placed one block ahead of the eyes along
            // the look direction.
            serverWorld.func_175739_a(EnumParticleTypes.DRAGON_BREATH,
                    player.field_70165_t + player.func_70040_Z().field_72450_a,
                    player.field_70163_u + player.func_70047_e() + player.func_70040_Z().field_72448_b,
                    player.field_70161_v + player.func_70040_Z().field_72449_c,
                    15, 0.2, 0.2, 0.2, 0.1, new int[0]);
        }
    }
}
