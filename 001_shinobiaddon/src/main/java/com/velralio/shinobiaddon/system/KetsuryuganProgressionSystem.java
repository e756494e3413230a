/*
 * Awakens a worn Ketsuryugan helmet once the player's stored battle experience reaches
 * DojutsuSettingsConfig.ketsbattlexp. onPlayerTick narrows the work to every hundredth tick count
 * and a dormant helmet. checkNinjaXPProgression then requires more than 500 XP gained since the
 * value stored on the helmet before checkKetsuryuganAwakening compares with the threshold.
 * Awakening updates the helmet through ItemDynamicKetsuryugan, sends chat lines, spawns particles
 * and grants the advancement.
 */
package com.velralio.shinobiaddon.system;

import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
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
public class KetsuryuganProgressionSystem {
    /**
     * Helmet NBT key for the XP recorded at the last check; it differs from the Byakugan key, so
     * each helmet type keeps its own value.
     */
    private static final String HELMET_LAST_NINJA_XP_CHECK = "Ketsuryugan_helmet_last_ninja_xp";



    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.field_70170_p.field_72995_K) return;

        EntityPlayer player = event.player;

        // Only tick counts 100, 200, 300 and so on pass, keeping the NBT reads to one per hundred
        // ticks.
        if (player.field_70173_aa % 100 != 0) return;

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicKetsuryugan.helmet) return;

        int stage = ItemDynamicKetsuryugan.getStage(helmet);

        // A stage of 1 or more counts as awakened, so awakened helmets are neither read nor
        // written here.
        if (stage >= 1) return;

        checkNinjaXPProgression(player, helmet);
    }

    private static void checkNinjaXPProgression(EntityPlayer player, ItemStack helmet) {

        double currentBattleXP = getRawBattleExperience(player);

        double lastCheckedXP = getHelmetLastNinjaXPCheck(helmet);

        // The stored value moves only when XP passes it by more than 500. With 3000 stored, XP of
        // 3400 waits, while 3600 stores 3600 and then tests the threshold, so a player just over
        // the threshold may wait for another 500.
        if (currentBattleXP > lastCheckedXP + 500) {
            setHelmetLastNinjaXPCheck(helmet, currentBattleXP);
            checkKetsuryuganAwakening(player, helmet);
        }
    }

    private static void checkKetsuryuganAwakening(EntityPlayer player, ItemStack helmet) {
        int stage = ItemDynamicKetsuryugan.getStage(helmet);
        if (stage >= 1) return; // Already awakened

        double rawBattleXP = getRawBattleExperience(player);

        // An XP value equal to the configured one already awakens.
        if (rawBattleXP >= DojutsuSettingsConfig.ketsbattlexp) {
            awakenKetsuryugan(player, helmet);
        }
    }

    /**
     * The helmet stage is changed first, then feedback and the advancement follow; nothing here
     * re-checks the stage.
     */
    private static void awakenKetsuryugan(EntityPlayer player, ItemStack helmet) {
        ItemDynamicKetsuryugan.awakenKetsuryugan(helmet);
        sendAwakeningMessage(player);
        spawnAwakeningEffects(player);
        grantKetsuryuganAdvancement(player);
    }

    /**
     * A missing "battle_experience" key or any exception while reading yields 0.0, treated as no
     * experience.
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
     * Grants every criterion still remaining for "shinobiaddon:Ketsuryugan_awakened", completing
     * the advancement. Only EntityPlayerMP players are handled. An id the server does not know
     * returns null and is skipped, and finished progress is left alone.
     */
    private static void grantKetsuryuganAdvancement(EntityPlayer player) {
        if (player instanceof net.minecraft.entity.player.EntityPlayerMP) {
            net.minecraft.advancements.Advancement advancement =
                    ((net.minecraft.entity.player.EntityPlayerMP) player).func_184102_h().func_191949_aK()
                            .func_192778_a(new net.minecraft.util.ResourceLocation("shinobiaddon:Ketsuryugan_awakened"));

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
    // Helper methods using static ItemDynamicKetsuryugan methods
    public static double getHelmetLastNinjaXPCheck(ItemStack helmet) {
        // A helmet without a tag is initialized through ItemDynamicKetsuryugan before the read;
        // public so debug callers share the key.
        if (!helmet.func_77942_o()) {
            ItemDynamicKetsuryugan.initializeKetsuryugan(helmet);
        }
        return helmet.func_77978_p().func_74769_h(HELMET_LAST_NINJA_XP_CHECK);
    }

    public static void setHelmetLastNinjaXPCheck(ItemStack helmet, double xp) {
        // Initializes a tagless helmet the same way before storing the value.
        if (!helmet.func_77942_o()) {
            ItemDynamicKetsuryugan.initializeKetsuryugan(helmet);
        }
        helmet.func_77978_p().func_74780_a(HELMET_LAST_NINJA_XP_CHECK, xp);
    }

    private static void sendAwakeningMessage(EntityPlayer player) {
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "========================================="));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "       Ketsuryugan AWAKENED"));
        player.func_145747_a(new TextComponentString(TextFormatting.RED + "    The blood of the Chinoike stirs..."));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "========================================="));
        player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "Press X to toggle your Ketsuryugan!"));
    }

    /**
     * Runs only on a WorldServer. Thirty rounds each place a REDSTONE and a SPELL_WITCH particle
     * at one random point, up to 1.5 blocks either side in X and Z and 0 to 2 blocks up. The
     * numeric arguments after the position are passed as written.
     */
    private static void spawnAwakeningEffects(EntityPlayer player) {
        if (player.field_70170_p instanceof net.minecraft.world.WorldServer) {
            net.minecraft.world.WorldServer serverWorld = (net.minecraft.world.WorldServer) player.field_70170_p;
            for (int i = 0; i < 30; i++) {
                double offsetX = (player.func_70681_au().nextDouble() - 0.5) * 3.0;
                double offsetY = player.func_70681_au().nextDouble() * 2.0;
                double offsetZ = (player.func_70681_au().nextDouble() - 0.5) * 3.0;
                serverWorld.func_175739_a(
                        EnumParticleTypes.REDSTONE,
                        player.field_70165_t + offsetX,
                        player.field_70163_u + offsetY,
                        player.field_70161_v + offsetZ,
                        1, 0.8, 0, 0, 1.0
                );
                serverWorld.func_175739_a(
                        EnumParticleTypes.SPELL_WITCH,
                        player.field_70165_t + offsetX,
                        player.field_70163_u + offsetY,
                        player.field_70161_v + offsetZ,
                        1, 0, 0.2, 0, 0.05
                );
            }
        }
    }

    /**
     * %.0f rounds half up, so an awakened helmet with XP 999.5 and threshold 1000 shows "Stage:
     * Awakened | Battle XP: 1000/1000".
     */
    public static String getProgressionStats(EntityPlayer player, ItemStack helmet) {
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicKetsuryugan.helmet) {
            return "Not wearing Dynamic Ketsuryugan";
        }
        double battleXP = getRawBattleExperience(player);
        int stage = ItemDynamicKetsuryugan.getStage(helmet);
        String stageName = stage >= 1 ? "Awakened" : "Dormant";
        return String.format("Stage: %s | Battle XP: %.0f/%.0f",
                stageName, battleXP, DojutsuSettingsConfig.ketsbattlexp);
    }

    /**
     * Returns the helmet to stage 0 and clears the stored XP, so a player above both 500 and the
     * threshold reawakens at the next hundredth tick.
     */
    public static void debugResetHelmetProgress(ItemStack helmet) {
        if (!helmet.func_190926_b() && helmet.func_77973_b() == ItemDynamicKetsuryugan.helmet) {
            ItemDynamicKetsuryugan.resetToStage(helmet, 0);
            setHelmetLastNinjaXPCheck(helmet, 0);
        }
    }

    /**
     * With no XP or stage check, an awakened helmet gets the stage change, chat lines and
     * particles again.
     */
    public static void debugForceAwaken(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (!helmet.func_190926_b() && helmet.func_77973_b() == ItemDynamicKetsuryugan.helmet) {
            awakenKetsuryugan(player, helmet);
        }
    }
}
