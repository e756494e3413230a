package com.velralio.shinobiaddon.system;

import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * HELMET-SPECIFIC Ketsuryugan Progression System
 * Only one awakening per helmet - progress is permanently tied to the helmet item
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class KetsuryuganProgressionSystem {

    /**
     * This key is separate from the Byakugan one, and this class only reads and writes this key.
     */
    private static final String HELMET_LAST_NINJA_XP_CHECK = "Ketsuryugan_helmet_last_ninja_xp";

    /**
     * Check progression every 5 seconds for active Ketsuryugan helmets only
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so this runs once per tick, not twice.
        if (event.phase != TickEvent.Phase.END) return;
        // Client-side ticks stop here, and all progress is written on the server.
        if (event.player.field_70170_p.field_72995_K) return;

        EntityPlayer player = event.player;

        // One tick in 100 at 20 ticks per second is every 5 seconds.
        if (player.field_70173_aa % 100 != 0) return; // Every 5 seconds

        // An empty result, a different item or an already awakened helmet ends processing below.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        // Only process if wearing a Dynamic Ketsuryugan helmet
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicKetsuryugan.helmet) {
            return;
        }

        // IMPORTANT: Only check progression if NOT already awakened
        if (ItemDynamicKetsuryugan.getStage(helmet) >= ItemDynamicKetsuryugan.STAGE_AWAKENED) {
            return;
        }

        // Check for ninja experience progression ONLY if helmet is not awakened
        checkNinjaXPProgression(player, helmet);
    }

    /**
     * Check and award ninja experience progression - ONLY for non-awakened helmets
     */
    private static void checkNinjaXPProgression(EntityPlayer player, ItemStack helmet) {
        // Example: stored 1000 and XP 1400 does nothing; XP 1501 runs the check and stores 1501.
        double currentBattleXP = getRawBattleExperience(player);
        // Because the threshold is tested only when this gate opens, an awakening can lag up to
        // 500 XP behind ketsbattlexp.
        double lastCheckedXP = getHelmetLastNinjaXPCheck(helmet);

        // Only check again once battle XP has grown by more than 500 since the last check
        if (currentBattleXP > lastCheckedXP + 500) {
            // Update the last checked XP on THIS HELMET
            setHelmetLastNinjaXPCheck(helmet, currentBattleXP);

            // Check for awakening
            checkKetsuryuganAwakening(player, helmet);
        }
    }

    /**
     * Check if helmet can awaken via special experience - ONE TIME ONLY per helmet
     */
    private static void checkKetsuryuganAwakening(EntityPlayer player, ItemStack helmet) {
        // The stage guard is repeated so awakening stays one-time.
        if (ItemDynamicKetsuryugan.getStage(helmet) >= ItemDynamicKetsuryugan.STAGE_AWAKENED) return; // Already awakened

        double rawBattleXP = getRawBattleExperience(player);
        // XP equal to ketsbattlexp is enough.
        if (rawBattleXP >= DojutsuSettingsConfig.ketsbattlexp) {
            awakenKetsuryugan(player, helmet);
        }
    }

    /**
     * Permanently awaken this specific Ketsuryugan helmet
     */
    private static void awakenKetsuryugan(EntityPlayer player, ItemStack helmet) {
        // The helmet state changes first, then the message, particles and advancement follow. No
        // stage check is made here.
        ItemDynamicKetsuryugan.awakenKetsuryugan(helmet);
        sendAwakeningMessage(player);
        spawnAwakeningEffects(player);

        // Always grant Ketsuryugan advancement upon awakening
        grantKetsuryuganAdvancement(player);
    }

    /**
     * Get raw battle experience
     */
    private static double getRawBattleExperience(EntityPlayer player) {
        // A missing key or any exception counts as 0 XP, so a failed read never awakens.
        try {
            if (!player.getEntityData().func_74764_b("battle_experience")) return 0;
            return player.getEntityData().func_74769_h("battle_experience");
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Grant the Ketsuryugan awakening advancement to a player
     */
    private static void grantKetsuryuganAdvancement(EntityPlayer player) {
        // Players that are not server-side get no advancement.
        if (player instanceof EntityPlayerMP) {
            Advancement advancement = ((EntityPlayerMP) player).func_184102_h().func_191949_aK()
                    .func_192778_a(new ResourceLocation("dynamicdojutsu:Ketsuryugan_awakened"));
            // When no advancement with this id is loaded, the lookup gives null and nothing is
            // granted.
            if (advancement != null) {
                AdvancementProgress progress = ((EntityPlayerMP) player).func_192039_O().func_192747_a(advancement);
                // A completed advancement is left untouched, so a repeat awakening awards nothing
                // new.
                if (!progress.func_192105_a()) {
                    // Every criterion is awarded to complete the advancement in one call.
                    for (String criteria : progress.func_192107_d()) {
                        ((EntityPlayerMP) player).func_192039_O().func_192750_a(advancement, criteria);
                    }
                }
            }
        }
    }

    /**
     * HELMET-SPECIFIC PROGRESS ACCESS METHODS
     */

    public static double getHelmetLastNinjaXPCheck(ItemStack helmet) {
        // An untagged helmet is initialized before the read. A missing key reads as 0, so a fresh
        // helmet first needs XP above 500.
        if (!helmet.func_77942_o()) {
            ItemDynamicKetsuryugan.initializeKetsuryugan(helmet);
        }
        return helmet.func_77978_p().func_74769_h(HELMET_LAST_NINJA_XP_CHECK);
    }

    public static void setHelmetLastNinjaXPCheck(ItemStack helmet, double xp) {
        if (!helmet.func_77942_o()) {
            ItemDynamicKetsuryugan.initializeKetsuryugan(helmet);
        }
        helmet.func_77978_p().func_74780_a(HELMET_LAST_NINJA_XP_CHECK, xp);
    }

    /**
     * Send awakening message to player
     */
    private static void sendAwakeningMessage(EntityPlayer player) {
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "========================================="));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "       Ketsuryugan AWAKENED"));
        player.func_145747_a(new TextComponentString(TextFormatting.RED + "    The blood of the Chinoike stirs..."));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "========================================="));
        player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "Press X to toggle your Ketsuryugan!"));
    }

    /**
     * Spawn visual effects for awakening
     */
    private static void spawnAwakeningEffects(EntityPlayer player) {
        // Particles are sent only through a server world.
        if (player.field_70170_p instanceof WorldServer) {
            WorldServer serverWorld = (WorldServer) player.field_70170_p;

            // Create a burst of redstone and witch particles
            for (int i = 0; i < 30; i++) {
                // The spread is ±1.5 blocks horizontally and 0 to 2 blocks above the feet.
                double offsetX = (player.func_70681_au().nextDouble() - 0.5) * 3.0;
                double offsetY = player.func_70681_au().nextDouble() * 2.0;
                double offsetZ = (player.func_70681_au().nextDouble() - 0.5) * 3.0;

                // The redstone and witch particles of a pass share one position.
                serverWorld.func_175739_a(EnumParticleTypes.REDSTONE,
                        player.field_70165_t + offsetX, player.field_70163_u + offsetY, player.field_70161_v + offsetZ,
                        1, 0.8, 0, 0, 1.0);

                serverWorld.func_175739_a(EnumParticleTypes.SPELL_WITCH,
                        player.field_70165_t + offsetX, player.field_70163_u + offsetY, player.field_70161_v + offsetZ,
                        1, 0, 0.2, 0, 0.05);
            }
        }
    }

    /**
     * Get progression stats for a specific helmet
     */
    public static String getProgressionStats(EntityPlayer player, ItemStack helmet) {
        // A fixed message is returned for empty or non-Ketsuryugan stacks.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicKetsuryugan.helmet) {
            return "Not wearing Dynamic Ketsuryugan";
        }

        double battleXP = getRawBattleExperience(player);
        int stage = ItemDynamicKetsuryugan.getStage(helmet);

        String stageName = stage >= ItemDynamicKetsuryugan.STAGE_AWAKENED ? "Awakened" : "Dormant";

        // %.0f rounds both values, e.g. 1499.5 shows as 1500.
        return String.format("Stage: %s | Battle XP: %.0f/%.0f",
                stageName, battleXP, DojutsuSettingsConfig.ketsbattlexp);
    }

    /**
     * Debug method to reset a specific helmet's progression
     */
    public static void debugResetHelmetProgress(ItemStack helmet) {
        // Other items are ignored. After the reset, XP must again exceed 500 before the next
        // check.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicKetsuryugan.helmet) return;

        // Reset helmet to stage 0
        ItemDynamicKetsuryugan.resetToStage(helmet, ItemDynamicKetsuryugan.STAGE_DORMANT);

        // Reset helmet-specific progress requirements
        setHelmetLastNinjaXPCheck(helmet, 0);
    }

    /**
     * Debug method to force awaken a specific helmet
     */
    public static void debugForceAwaken(EntityPlayer player) {
        // This bypasses the XP gate and stage check, so repeating it re-sends the message and
        // particles.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicKetsuryugan.helmet) return;

        awakenKetsuryugan(player, helmet);
    }
}
