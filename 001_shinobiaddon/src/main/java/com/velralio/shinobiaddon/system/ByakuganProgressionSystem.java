/*
 * Awakens a worn Byakugan helmet once the player's stored battle experience reaches
 * DojutsuSettingsConfig.byakbattlexp. onPlayerTick narrows the work to every hundredth tick count
 * and a dormant helmet. checkNinjaXPProgression then requires a gain of more than 500 over the
 * value stored on the helmet before checkByakuganAwakening compares against the threshold.
 * Awakening updates the helmet through ItemDynamicByakugan, then sends chat lines, spawns
 * particles and grants the advancement.
 */
package com.velralio.shinobiaddon.system;

import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class ByakuganProgressionSystem {
    /**
     * NBT key on the helmet holding the battle XP recorded at the last check; it differs from the
     * Ketsuryugan system's key, so each helmet type tracks its own value.
     */
    private static final String HELMET_LAST_NINJA_XP_CHECK = "byakugan_helmet_last_ninja_xp";

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.field_70170_p.field_72995_K) return;

        EntityPlayer player = event.player;

        // Only tick counts divisible by 100 pass, e.g. 100, 200, 300, so the helmet and its NBT
        // are read once per hundred ticks.
        if (player.field_70173_aa % 100 != 0) return;

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicByakugan.helmet) return;

        int stage = ItemDynamicByakugan.getStage(helmet);

        if (stage >= 1) return; // Already awakened

        checkNinjaXPProgression(player, helmet);
    }

    private static void checkNinjaXPProgression(EntityPlayer player, ItemStack helmet) {

        double currentBattleXP = getRawBattleExperience(player);

        double lastCheckedXP = getHelmetLastNinjaXPCheck(helmet);

        // Awakening is only evaluated once XP has risen more than 500 past the stored value. With
        // 1800 stored and a threshold of 2000, XP of 2100 does nothing until it exceeds 2300;
        // storing first means the next check needs another 500.
        if (currentBattleXP > lastCheckedXP + 500) {
            setHelmetLastNinjaXPCheck(helmet, currentBattleXP);
            checkByakuganAwakening(player, helmet);
        }
    }

    private static void checkByakuganAwakening(EntityPlayer player, ItemStack helmet) {
        int stage = ItemDynamicByakugan.getStage(helmet);
        if (stage >= 1) return; // Already awakened

        double rawBattleXP = getRawBattleExperience(player);

        if (rawBattleXP >= DojutsuSettingsConfig.byakbattlexp) {
            awakenByakugan(player, helmet);
        }
    }

    /**
     * The helmet stage changes first, then chat lines, particles and the advancement follow; none
     * of these steps re-checks the stage.
     */
    private static void awakenByakugan(EntityPlayer player, ItemStack helmet) {
        ItemDynamicByakugan.awakenByakugan(helmet);
        sendAwakeningMessage(player);
        spawnAwakeningEffects(player);
        grantByakuganAdvancement(player);
    }

    /**
     * A missing "battle_experience" key or any exception while reading gives 0.0, so an absent or
     * unreadable value counts as no experience.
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
     * Looks up "shinobiaddon:byakugan_awakened" on the server and grants every criterion still
     * listed on the player's progress, completing it in one pass. Players that are not
     * EntityPlayerMP are skipped. A null lookup for an id the server lacks is also skipped, and
     * progress that already reports done is left alone.
     */
    private static void grantByakuganAdvancement(EntityPlayer player) {
        if (player instanceof net.minecraft.entity.player.EntityPlayerMP) {
            net.minecraft.advancements.Advancement advancement =
                    ((net.minecraft.entity.player.EntityPlayerMP) player).func_184102_h().func_191949_aK()
                            .func_192778_a(new net.minecraft.util.ResourceLocation("shinobiaddon:byakugan_awakened"));

            if (advancement != null) {
                net.minecraft.advancements.AdvancementProgress progress =
                        ((net.minecraft.entity.player.EntityPlayerMP) player).func_192039_O().func_192747_a(advancement);

                if (!progress.func_192105_a()) {
                    for (String criterion : progress.func_192107_d()) {
                        ((net.minecraft.entity.player.EntityPlayerMP) player).func_192039_O()
                                .func_192750_a(advancement, criterion);
                    }
                }
            }
        }
    }
    // Helper methods using static ItemDynamicByakugan methods
    public static double getHelmetLastNinjaXPCheck(ItemStack helmet) {
        // A helmet with no tag is initialized through ItemDynamicByakugan before the read; the
        // getter is public so debug callers use the same key.
        if (!helmet.func_77942_o()) {
            ItemDynamicByakugan.initializeByakugan(helmet);
        }
        return helmet.func_77978_p().func_74769_h(HELMET_LAST_NINJA_XP_CHECK);
    }

    public static void setHelmetLastNinjaXPCheck(ItemStack helmet, double xp) {
        // Initializes a tagless helmet the same way as the getter before storing the value.
        if (!helmet.func_77942_o()) {
            ItemDynamicByakugan.initializeByakugan(helmet);
        }
        helmet.func_77978_p().func_74780_a(HELMET_LAST_NINJA_XP_CHECK, xp);
    }

    private static void sendAwakeningMessage(EntityPlayer player) {
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "========================================="));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "" + TextFormatting.BOLD + "         BYAKUGAN AWAKENED"));
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "   The eyes of the Hyuga see all..."));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "========================================="));
        player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "Press Switch Jutsu Key to toggle your Byakugan!"));
    }

    /**
     * Runs only on a WorldServer. Thirty rounds each place a SPELL_INSTANT and a CLOUD particle at
     * one random point, up to 1.5 blocks either side in X and Z and 0 to 2 blocks up. Twenty
     * END_ROD particles then start one block above the player, with random values in the spread
     * arguments.
     */
    private static void spawnAwakeningEffects(EntityPlayer player) {
        if (player.field_70170_p instanceof net.minecraft.world.WorldServer) {
            net.minecraft.world.WorldServer serverWorld = (net.minecraft.world.WorldServer) player.field_70170_p;
            for (int i = 0; i < 30; i++) {
                double offsetX = (player.func_70681_au().nextDouble() - 0.5) * 3.0;
                double offsetY = player.func_70681_au().nextDouble() * 2.0;
                double offsetZ = (player.func_70681_au().nextDouble() - 0.5) * 3.0;
                serverWorld.func_175739_a(
                        EnumParticleTypes.SPELL_INSTANT,
                        player.field_70165_t + offsetX,
                        player.field_70163_u + offsetY,
                        player.field_70161_v + offsetZ,
                        1, 0, 0, 0, 0
                );
                serverWorld.func_175739_a(
                        EnumParticleTypes.CLOUD,
                        player.field_70165_t + offsetX,
                        player.field_70163_u + offsetY,
                        player.field_70161_v + offsetZ,
                        1, 0, 0.05, 0.1, 0.01
                );
            }
            for (int i = 0; i < 20; i++) {
                serverWorld.func_175739_a(
                        EnumParticleTypes.END_ROD,
                        player.field_70165_t,
                        player.field_70163_u + 1.0,
                        player.field_70161_v,
                        1,
                        (player.func_70681_au().nextDouble() - 0.5) * 0.5,
                        player.func_70681_au().nextDouble() * 0.5,
                        (player.func_70681_au().nextDouble() - 0.5) * 0.5,
                        0.1
                );
            }
        }
    }

    /**
     * %.0f rounds both numbers, so XP 1234.6 with a threshold of 5000 gives "Stage: Dormant |
     * Battle XP: 1235/5000".
     */
    public static String getProgressionStats(EntityPlayer player, ItemStack helmet) {
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicByakugan.helmet) {
            return "Not wearing Dynamic Byakugan";
        }
        double battleXP = getRawBattleExperience(player);
        int stage = ItemDynamicByakugan.getStage(helmet);
        String stageName = stage >= 1 ? "Awakened" : "Dormant";
        return String.format("Stage: %s | Battle XP: %.0f/%.0f",
                stageName, battleXP, DojutsuSettingsConfig.byakbattlexp);
    }

    /**
     * Sets stage 0 and clears the stored XP, so a player above both 500 XP and the threshold
     * reawakens at the next hundredth tick.
     */
    public static void debugResetHelmetProgress(ItemStack helmet) {
        if (!helmet.func_190926_b() && helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            ItemDynamicByakugan.resetToStage(helmet, 0);
            setHelmetLastNinjaXPCheck(helmet, 0);
        }
    }

    /**
     * Skips the XP and stage checks, so calling it on an awakened helmet repeats the stage change,
     * messages, particles and advancement step.
     */
    public static void debugForceAwaken(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (!helmet.func_190926_b() && helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            awakenByakugan(player, helmet);
        }
    }
}
