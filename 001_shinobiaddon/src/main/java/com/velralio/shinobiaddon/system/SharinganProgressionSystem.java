/*
 * Raises the Tomoe level of the Dynamic Sharingan helmet as the player's battle_experience grows,
 * and keeps its per-helmet progress values in the helmet's stored data. Work starts on a
 * server-side player tick that runs once every 100 ticks. That tick hands the helmet to an XP
 * gate, which passes it to a loop that can raise several levels in one call. Each raised level is
 * saved on the helmet, then announced in chat, then granted as an advancement. The public getters,
 * setters and debug methods share the same helmet keys, which are read by getProgressionStats.
 */
package com.velralio.shinobiaddon.system;

import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class SharinganProgressionSystem {

    /**
     * Key on the helmet holding the battle XP value recorded at the last progression check; the
     * gate in checkNinjaXPProgression compares against it.
     */
    private static final String HELMET_LAST_NINJA_XP_CHECK = "sharingan_helmet_last_ninja_xp";
    /**
     * Key on the helmet for the chakra mastery value; in this class it is only reset, read into
     * the stats string, or set from outside.
     */
    private static final String HELMET_CHAKRA_MASTERY = "sharingan_helmet_chakra_mastery";

    /**
     * Guards run from cheapest to most specific: phase, side flag, tick interval, helmet type,
     * then level cap. Only a helmet below level 3 reaches the XP check.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Skips the tick when the world's field_72995_K flag is true, so progression only runs
        // where that flag is false.
        if (event.player.field_70170_p.field_72995_K) return;

        EntityPlayer player = event.player;
        // Spreads the work out, e.g. tick counts 100 and 200 pass while 150 returns.
        if (player.field_70173_aa % 100 != 0) return;

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // The stack must pass the func_190926_b check and hold exactly
        // ItemDynamicSharingan.helmet; any other dojutsu helmet is ignored.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return;
        }

        int tomoeLevel = ItemDynamicSharingan.getTomoeLevel(helmet);
        if (tomoeLevel >= 3) return;

        checkNinjaXPProgression(player, helmet);
    }

    private static void checkNinjaXPProgression(EntityPlayer player, ItemStack helmet) {
        // Only re-check progression once battle XP has grown by more than 500 since the last check
        double currentBattleXP = getRawBattleExperience(player);
        double lastCheckedXP = getHelmetLastNinjaXPCheck(helmet);

        // Example: with 1000 stored, XP 1400 does nothing while 1501 stores 1501 and checks. The
        // next check then needs more than 2001. The stored value is written before the upgrade
        // runs.
        if (currentBattleXP > lastCheckedXP + 500) {
            setHelmetLastNinjaXPCheck(helmet, currentBattleXP);
            checkTomoeProgression(player, helmet);
        }
    }

    /**
     * The XP is read once and compared against each config threshold in turn. The loop stops at
     * the first threshold not yet met, or at level 3.
     */
    private static void checkTomoeProgression(EntityPlayer player, ItemStack helmet) {
        int currentTomoeLevel = ItemDynamicSharingan.getTomoeLevel(helmet);
        if (currentTomoeLevel >= 3) return;

        double rawBattleXP = getRawBattleExperience(player);

        // Several levels can be gained in one call. Example: at level 0, XP that meets
        // tomoe1battlexp and tomoe2battlexp but not tomoe3battlexp upgrades to 1, then 2, then
        // breaks. The player gets two messages and two advancements.
        while (currentTomoeLevel < 3) {
            boolean shouldUpgrade = false;
            int newLevel = currentTomoeLevel + 1;

            if (currentTomoeLevel == 0 && rawBattleXP >= DojutsuSettingsConfig.tomoe1battlexp) {
                shouldUpgrade = true;
            } else if (currentTomoeLevel == 1 && rawBattleXP >= DojutsuSettingsConfig.tomoe2battlexp) {
                shouldUpgrade = true;
            } else if (currentTomoeLevel == 2 && rawBattleXP >= DojutsuSettingsConfig.tomoe3battlexp) {
                shouldUpgrade = true;
            }

            if (!shouldUpgrade) break;
            upgradeTomoeLevel(player, helmet, newLevel);
            currentTomoeLevel = newLevel;
        }
    }

    /**
     * Gets the raw battle_experience value stored in the player's entity NBT,
     * or 0 if it is missing or cannot be read.
     */
    private static double getRawBattleExperience(EntityPlayer player) {
        try {
            // Any exception during the read is treated like a missing key and yields 0.0, so a bad
            // value can never raise a level.
            if (player.getEntityData().func_74764_b("battle_experience")) {
                return player.getEntityData().func_74769_h("battle_experience");
            }
            return 0.0;
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * The level is saved before the chat message and the advancement, so a failure in either later
     * step still leaves the new level on the helmet.
     */
    private static void upgradeTomoeLevel(EntityPlayer player, ItemStack helmet, int newLevel) {
        ItemDynamicSharingan.setTomoeLevel(helmet, newLevel);
        sendTomoeUpgradeMessage(player, newLevel);
        grantTomoeAdvancement(player, newLevel);
    }

    /**
     * Only acts for EntityPlayerMP. The id is built from the level, e.g. level 2 gives
     * "shinobiaddon:2_tomoe_sharingan". If the lookup returns null, nothing is granted.
     */
    private static void grantTomoeAdvancement(EntityPlayer player, int tomoeLevel) {
        if (player instanceof EntityPlayerMP) {
            String advancementId;
            advancementId = "shinobiaddon:" + tomoeLevel + "_tomoe_sharingan";
            Advancement advancement = ((EntityPlayerMP) player).func_184102_h().func_191949_aK()
                    .func_192778_a(new ResourceLocation(advancementId));

            if (advancement != null) {
                AdvancementProgress progress = ((EntityPlayerMP) player).func_192039_O().func_192747_a(advancement);
                // When the progress is not already complete, every criterion name listed by the
                // progress is passed to func_192750_a. This completes the advancement regardless
                // of which criteria it defines.
                if (!progress.func_192105_a()) {
                    for (String criterion : progress.func_192107_d()) {
                        ((EntityPlayerMP) player).func_192039_O().func_192750_a(advancement, criterion);
                    }
                }
            }
        }
    }

    /**
     * Each helmet accessor calls initializeSharingan first when func_77942_o is false, so the read
     * or write below goes through a helmet that has been initialized.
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

    /**
     * Sends four chat lines between two gold rules, adding a fifth line when the new level is 3 or
     * above.
     */
    private static void sendTomoeUpgradeMessage(EntityPlayer player, int newLevel) {
        player.func_145747_a(
                new TextComponentString(TextFormatting.GOLD + "================================================"));
        player.func_145747_a(
                new TextComponentString(TextFormatting.RED + "" + TextFormatting.BOLD + "            SHARINGAN EVOLUTION!"));
        player.func_145747_a(new TextComponentString(
                TextFormatting.YELLOW + "Your Sharingan has evolved to " + newLevel + "-Tomoe!"));

        if (newLevel >= 3) {
            player.func_145747_a(
                    new TextComponentString(TextFormatting.DARK_PURPLE + "Your Sharingan has reached its full potential!"));
        }

        player.func_145747_a(
                new TextComponentString(TextFormatting.GOLD + "================================================"));
    }

    /**
     * Builds a one-line summary, e.g. level 2, XP 1234.6 and mastery 5 give "Tomoe: 2/3 | Battle
     * XP: 1235 | Mastery: 5"; "%.0f" rounds the XP.
     */
    public static String getProgressionStats(EntityPlayer player, ItemStack helmet) {
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return "Not wearing Dynamic Sharingan";
        }

        double battleXP = getRawBattleExperience(player);
        int chakraMastery = getHelmetChakraMastery(helmet);
        int tomoeLevel = ItemDynamicSharingan.getTomoeLevel(helmet);

        return String.format(
                "Tomoe: %d/3 | Battle XP: %.0f | Mastery: %d",
                tomoeLevel, battleXP, chakraMastery);
    }

    /**
     * Clears level, mastery and the XP marker together. With the marker at 0, the next tick check
     * runs as soon as battle XP exceeds 500, and may raise the level straight back.
     */
    public static void debugResetHelmetProgress(ItemStack helmet) {
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return;
        }

        ItemDynamicSharingan.setTomoeLevel(helmet, 0);
        setHelmetChakraMastery(helmet, 0);
        setHelmetLastNinjaXPCheck(helmet, 0);
    }

    /**
     * Values outside 0 to 3 are ignored without notice. The XP marker is left as is, so a lowered
     * level is only raised again once XP grows more than 500 past that marker.
     */
    public static void debugForceAwaken(ItemStack helmet, int tomoeLevel) {
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return;
        }

        if (tomoeLevel >= 0 && tomoeLevel <= 3) {
            ItemDynamicSharingan.setTomoeLevel(helmet, tomoeLevel);
        }
    }
}
