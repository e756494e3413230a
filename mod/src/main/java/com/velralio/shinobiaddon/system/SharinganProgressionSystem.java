/*
 * Advances the tomoe level stored on a worn Dynamic Sharingan helmet from the "battle_experience"
 * value in the player's entity data. onPlayerTick narrows work to the server, the END phase, every
 * hundredth tick and a helmet below 3 tomoe. checkNinjaXPProgression then requires a gain of more
 * than 500 XP over the value remembered in the helmet's tag before checkTomoeProgression compares
 * XP with the three configured thresholds. Each upgrade writes the new level, prints a chat banner
 * and grants the matching advancement. The helmet getters and setters call initializeSharingan
 * when the stack has no tag, and the remaining public methods report or reset those same tag
 * values.
 */
package com.velralio.shinobiaddon.system;

import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * As a static event subscriber, onPlayerTick is registered on the Forge event bus without any
 * instance being created.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class SharinganProgressionSystem {

    private static final String HELMET_LAST_NINJA_XP_CHECK = "sharingan_helmet_last_ninja_xp";
    private static final String HELMET_CHAKRA_MASTERY = "sharingan_helmet_chakra_mastery";

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both the START and END phases, so keeping only END makes the
        // check run once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Returns on the client world, so tag writes, messages and advancements happen only on the
        // server side.
        if (event.player.field_70170_p.field_72995_K) {
            return;
        }

        EntityPlayer player = event.player;

        // Only run every 100 ticks (5 seconds)
        if (player.field_70173_aa % 100 != 0) {
            return;
        }

        // An empty slot or any item other than the Dynamic Sharingan helmet stops processing here.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return;
        }

        int currentTomoeLevel = ItemDynamicSharingan.getTomoeLevel(helmet);
        // A helmet that has already reached 3 tomoe skips all XP reads and tag access.
        if (currentTomoeLevel >= 3) {
            return;
        }

        checkNinjaXPProgression(player, helmet);
    }

    /**
     * Example: with a stored value of 1000, a current XP of 1600 passes (1600 > 1500), stores 1600
     * and runs the tomoe check, while 1400 does nothing. Because the stored value is written
     * before the tomoe check, a threshold crossed inside that 500 gap only takes effect after the
     * next qualifying gain.
     */
    private static void checkNinjaXPProgression(EntityPlayer player, ItemStack helmet) {
        double currentBattleXP = getRawBattleExperience(player);
        double lastCheckedXP = getHelmetLastNinjaXPCheck(helmet);

        if (currentBattleXP > lastCheckedXP + 500.0) {
            setHelmetLastNinjaXPCheck(helmet, currentBattleXP);
            checkTomoeProgression(player, helmet);
        }
    }

    private static void checkTomoeProgression(EntityPlayer player, ItemStack helmet) {
        int currentTomoeLevel = ItemDynamicSharingan.getTomoeLevel(helmet);

        if (currentTomoeLevel >= 3) {
            return;
        }

        double rawBattleXP = getRawBattleExperience(player);

        // One call can rise several levels. At level 0 with XP above both the tomoe1 and tomoe2
        // settings, it upgrades to 1 and then to 2, sending two banners and two advancements, and
        // stops when the tomoe3 setting is not met.
        while (currentTomoeLevel < 3) {
            boolean shouldUpgrade = false;

            if (currentTomoeLevel == 0 && rawBattleXP >= DojutsuSettingsConfig.tomoe1battlexp) {
                shouldUpgrade = true;
            } else if (currentTomoeLevel == 1 && rawBattleXP >= DojutsuSettingsConfig.tomoe2battlexp) {
                shouldUpgrade = true;
            } else if (currentTomoeLevel == 2 && rawBattleXP >= DojutsuSettingsConfig.tomoe3battlexp) {
                shouldUpgrade = true;
            }

            if (!shouldUpgrade) {
                break;
            }

            int newLevel = currentTomoeLevel + 1;
            upgradeTomoeLevel(player, helmet, newLevel);

            currentTomoeLevel = newLevel;
        }

    }

    /**
     * A missing key and any exception thrown while reading both yield 0.0, so progression treats
     * either case as having no XP.
     */
    private static double getRawBattleExperience(EntityPlayer player) {
        try {
            if (!player.getEntityData().func_74764_b("battle_experience")) {
                return 0.0;
            }

            return player.getEntityData().func_74769_h("battle_experience");
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * The level is written first, so the helmet keeps the new level even if the advancement step
     * grants nothing.
     */
    private static void upgradeTomoeLevel(EntityPlayer player, ItemStack helmet, int newLevel) {
        ItemDynamicSharingan.setTomoeLevel(helmet, newLevel);

        sendTomoeUpgradeMessage(player, newLevel);

        // Grant advancement for reaching this tomoe level
        grantTomoeAdvancement(player, newLevel);
    }

    private static void grantTomoeAdvancement(EntityPlayer player, int tomoeLevel) {
        // Advancement data is held on the server player; for any other player type, the level
        // change and message still apply.
        if (!(player instanceof net.minecraft.entity.player.EntityPlayerMP)) {
            return; // Only server-side players can grant advancements
        }

        // Builds ids such as "dynamicdojutsu:2_tomoe_sharingan"; if the server has no advancement
        // registered under that id, nothing is granted.
        String advancementId = "dynamicdojutsu:" + tomoeLevel + "_tomoe_sharingan";
        net.minecraft.advancements.Advancement advancement =
                ((net.minecraft.entity.player.EntityPlayerMP) player).func_184102_h()
                        .func_191949_aK()
                        .func_192778_a(new net.minecraft.util.ResourceLocation(advancementId));

        if (advancement != null) {
            net.minecraft.advancements.AdvancementProgress progress =
                    ((net.minecraft.entity.player.EntityPlayerMP) player).func_192039_O().func_192747_a(advancement);
            // Granting every remaining criterion completes the advancement, and an advancement
            // that is already done is left untouched, so repeat calls grant nothing.
            if (!progress.func_192105_a()) {
                for (String criteria : progress.func_192107_d()) {
                    ((net.minecraft.entity.player.EntityPlayerMP) player).func_192039_O().func_192750_a(advancement, criteria);
                }
            }
        }
    }

    /**
     * A tag that has never held this key reads 0.0, so the first progression check needs more than
     * 500 XP.
     */
    public static double getHelmetLastNinjaXPCheck(ItemStack helmet) {
        if (!helmet.func_77942_o()) {
            ItemDynamicSharingan.initializeSharingan(helmet);
        }
        return helmet.func_77978_p().func_74769_h(HELMET_LAST_NINJA_XP_CHECK);
    }

    public static void setHelmetLastNinjaXPCheck(ItemStack helmet, double xp) {
        if (!helmet.func_77942_o()) {
            ItemDynamicSharingan.initializeSharingan(helmet);
        }
        helmet.func_77978_p().func_74780_a(HELMET_LAST_NINJA_XP_CHECK, xp);
    }

    /**
     * Within this class, mastery is only read by getProgressionStats and zeroed by
     * debugResetHelmetProgress.
     */
    public static int getHelmetChakraMastery(ItemStack helmet) {
        if (!helmet.func_77942_o()) {
            ItemDynamicSharingan.initializeSharingan(helmet);
        }
        return helmet.func_77978_p().func_74762_e(HELMET_CHAKRA_MASTERY);
    }

    public static void setHelmetChakraMastery(ItemStack helmet, int mastery) {
        if (!helmet.func_77942_o()) {
            ItemDynamicSharingan.initializeSharingan(helmet);
        }
        helmet.func_77978_p().func_74768_a(HELMET_CHAKRA_MASTERY, mastery);
    }

    private static void sendTomoeUpgradeMessage(EntityPlayer player, int newLevel) {
        player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "================================================"));
        player.func_145747_a(new TextComponentString(TextFormatting.RED + "" + TextFormatting.BOLD + "            SHARINGAN EVOLUTION!"));
        player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "Your Sharingan has evolved to " + newLevel + "-Tomoe!"));

        // Only the upgrade to the third tomoe adds the full-potential line.
        if (newLevel >= 3) {
            player.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE + "Your Sharingan has reached its full potential!"));
        }

        player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "================================================"));
    }

    public static String getProgressionStats(EntityPlayer player, ItemStack helmet) {
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return "Not wearing Dynamic Sharingan";
        }

        double battleXP = getRawBattleExperience(player);
        int chakraMastery = getHelmetChakraMastery(helmet);
        int tomoeLevel = ItemDynamicSharingan.getTomoeLevel(helmet);

        // %.0f rounds XP to a whole number, giving for example "Tomoe: 2/3 | Battle XP: 1250 |
        // Mastery: 0".
        return String.format("Tomoe: %d/3 | Battle XP: %.0f | Mastery: %d",
                tomoeLevel, battleXP, chakraMastery);
    }

    /**
     * Zeroing the last-check value as well means the next upgrade check waits until XP exceeds 500
     * again.
     */
    public static void debugResetHelmetProgress(ItemStack helmet) {
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return;
        }

        ItemDynamicSharingan.setTomoeLevel(helmet, 0);
        setHelmetChakraMastery(helmet, 0);
        setHelmetLastNinjaXPCheck(helmet, 0);
    }

    public static void debugForceAwaken(ItemStack helmet, int tomoeLevel) {
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return;
        }

        // Levels outside 0 to 3 are ignored rather than clamped, and a forced level sends no
        // message and grants no advancement.
        if (tomoeLevel >= 0 && tomoeLevel <= 3) {
            ItemDynamicSharingan.setTomoeLevel(helmet, tomoeLevel);
        }
    }
}
