package com.velralio.shinobiaddon.system;

import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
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
 * HELMET-SPECIFIC Byakugan Progression System
 * Only one awakening per helmet - progress is permanently tied to the helmet item
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class ByakuganProgressionSystem {

    /**
     * NBT key on the helmet's own tag holding the battle XP seen at the last accepted check, so
     * progress stays with the helmet rather than the player.
     */
    private static final String HELMET_LAST_NINJA_XP_CHECK = "byakugan_helmet_last_ninja_xp";

    /**
     * Check progression every 5 seconds for active Byakugan helmets only
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The tick event fires in both START and END phases; keeping only END runs this once per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Progress and helmet NBT are handled on the server side only, so client-side ticks stop
        // here.
        if (event.player.field_70170_p.field_72995_K) return;

        EntityPlayer player = event.player;

        // At 20 ticks per second, one tick in 100 gives the 5 second interval.
        if (player.field_70173_aa % 100 != 0) return; // Every 5 seconds

        // The helper may return an empty stack. Empty stacks, other items and awakened helmets all
        // stop below.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        // Only process if wearing a Dynamic Byakugan helmet
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicByakugan.helmet) {
            return;
        }

        // IMPORTANT: Only check progression if NOT already awakened
        if (ItemDynamicByakugan.getStage(helmet) >= ItemDynamicByakugan.STAGE_BYAKUGAN) {
            return;
        }

        // Check for ninja experience progression ONLY if helmet is not awakened
        checkNinjaXPProgression(player, helmet);
    }

    /**
     * Check and award ninja experience progression - ONLY for non-awakened helmets
     */
    private static void checkNinjaXPProgression(EntityPlayer player, ItemStack helmet) {
        // Example: stored 0 and XP 600 runs the check and stores 600, so the next check needs more
        // than 1100. If XP drops below the stored value, nothing runs until it climbs past stored
        // + 500 again.
        double currentBattleXP = getRawBattleExperience(player);
        // The threshold is tested only when this gate passes, so crossing byakbattlexp can wait
        // for up to another 500 XP of growth.
        double lastCheckedXP = getHelmetLastNinjaXPCheck(helmet);

        // Only check again once battle XP has grown by more than 500 since the last check
        if (currentBattleXP > lastCheckedXP + 500) {
            // Update the last checked XP on THIS HELMET
            setHelmetLastNinjaXPCheck(helmet, currentBattleXP);

            // Check for awakening
            checkByakuganAwakening(player, helmet);
        }
    }

    /**
     * Check if helmet can awaken via special experience - ONE TIME ONLY per helmet
     */
    private static void checkByakuganAwakening(EntityPlayer player, ItemStack helmet) {
        // The repeated stage guard keeps awakening one-time whatever path reaches it.
        if (ItemDynamicByakugan.getStage(helmet) >= ItemDynamicByakugan.STAGE_BYAKUGAN) return; // Already awakened

        double rawBattleXP = getRawBattleExperience(player);
        // Inclusive: XP exactly equal to byakbattlexp awakens.
        if (rawBattleXP >= DojutsuSettingsConfig.byakbattlexp) {
            awakenByakugan(player, helmet);
        }
    }

    /**
     * Permanently awaken this specific Byakugan helmet
     */
    private static void awakenByakugan(EntityPlayer player, ItemStack helmet) {
        // Awaken the helmet (one-time only)
        ItemDynamicByakugan.awakenByakugan(helmet);

        // Send notification
        sendAwakeningMessage(player);

        // Spawn effects if in world
        spawnAwakeningEffects(player);

        // Always grant Byakugan advancement upon awakening
        grantByakuganAdvancement(player);
    }

    /**
     * Get raw battle experience
     */
    private static double getRawBattleExperience(EntityPlayer player) {
        // A missing key reads as 0, and any exception also gives 0, so a failed read never awakens
        // a helmet.
        try {
            if (!player.getEntityData().func_74764_b("battle_experience")) return 0;
            return player.getEntityData().func_74769_h("battle_experience");
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Grant the Byakugan awakening advancement to a player
     */
    private static void grantByakuganAdvancement(EntityPlayer player) {
        // Only server-side players are granted the advancement.
        if (player instanceof EntityPlayerMP) {
            Advancement advancement = ((EntityPlayerMP) player).func_184102_h().func_191949_aK()
                    .func_192778_a(new ResourceLocation("dynamicdojutsu:byakugan_awakened"));
            // The lookup gives null when no advancement with this id is loaded, and the grant is
            // then skipped.
            if (advancement != null) {
                AdvancementProgress progress = ((EntityPlayerMP) player).func_192039_O().func_192747_a(advancement);
                // A completed advancement is left alone, so a repeat awakening through
                // debugForceAwaken awards nothing new.
                if (!progress.func_192105_a()) {
                    // Every criterion is awarded, which completes the advancement whatever
                    // criteria it defines.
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
        // A helmet without a tag is initialized first so the read below has a tag. A missing key
        // reads as 0, so a fresh helmet's first check needs XP above 500.
        if (!helmet.func_77942_o()) {
            ItemDynamicByakugan.initializeByakugan(helmet);
        }
        return helmet.func_77978_p().func_74769_h(HELMET_LAST_NINJA_XP_CHECK);
    }

    public static void setHelmetLastNinjaXPCheck(ItemStack helmet, double xp) {
        if (!helmet.func_77942_o()) {
            ItemDynamicByakugan.initializeByakugan(helmet);
        }
        helmet.func_77978_p().func_74780_a(HELMET_LAST_NINJA_XP_CHECK, xp);
    }

    /**
     * Send awakening message to player
     */
    private static void sendAwakeningMessage(EntityPlayer player) {
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "========================================="));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "" + TextFormatting.BOLD + "         BYAKUGAN AWAKENED"));
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "   The eyes of the Hyuga see all..."));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "========================================="));
        player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "Press Switch Jutsu Key to toggle your Byakugan!"));
    }

    /**
     * Spawn visual effects for awakening
     */
    private static void spawnAwakeningEffects(EntityPlayer player) {
        // Particles are spawned through the server world; on any other world nothing spawns.
        if (player.field_70170_p instanceof WorldServer) {
            WorldServer serverWorld = (WorldServer) player.field_70170_p;

            // Create a burst of white/silver particles
            for (int i = 0; i < 30; i++) {
                // The spread is ±1.5 blocks horizontally and 0 to 2 blocks above the feet.
                double offsetX = (player.func_70681_au().nextDouble() - 0.5) * 3.0;
                double offsetY = player.func_70681_au().nextDouble() * 2.0;
                double offsetZ = (player.func_70681_au().nextDouble() - 0.5) * 3.0;

                // Both particles in a pass share one offset, so each spell particle sits on a
                // cloud.
                serverWorld.func_175739_a(EnumParticleTypes.SPELL_INSTANT,
                        player.field_70165_t + offsetX, player.field_70163_u + offsetY, player.field_70161_v + offsetZ,
                        1, 0, 0, 0, 0.0);

                serverWorld.func_175739_a(EnumParticleTypes.CLOUD,
                        player.field_70165_t + offsetX, player.field_70163_u + offsetY, player.field_70161_v + offsetZ,
                        1, 0, 0.05, 0.1, 0.01);
            }

            // Create a swirl of end rod particles around the player
            for (int i = 0; i < 20; i++) {
                // All 20 start at one point, one block above the feet.
                serverWorld.func_175739_a(EnumParticleTypes.END_ROD,
                        player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v,
                        1, (player.func_70681_au().nextDouble() - 0.5) * 0.5, player.func_70681_au().nextDouble() * 0.5,
                        (player.func_70681_au().nextDouble() - 0.5) * 0.5, 0.1);
            }
        }
    }

    /**
     * Get progression stats for a specific helmet
     */
    public static String getProgressionStats(EntityPlayer player, ItemStack helmet) {
        // Accepts any stack and returns a fixed message for empty or non-Byakugan stacks.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicByakugan.helmet) {
            return "Not wearing Dynamic Byakugan";
        }

        double battleXP = getRawBattleExperience(player);
        int stage = ItemDynamicByakugan.getStage(helmet);

        String stageName = stage >= ItemDynamicByakugan.STAGE_BYAKUGAN ? "Awakened" : "Dormant";

        // %.0f rounds both XP values, e.g. 1234.6 shows as 1235.
        return String.format("Stage: %s | Battle XP: %.0f/%.0f",
                stageName, battleXP, DojutsuSettingsConfig.byakbattlexp);
    }

    /**
     * Debug method to reset a specific helmet's progression
     */
    public static void debugResetHelmetProgress(ItemStack helmet) {
        // Other items are ignored. Clearing the stored XP means the next check again needs XP
        // above 500.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicByakugan.helmet) return;

        // Reset helmet to stage 0
        ItemDynamicByakugan.resetToStage(helmet, ItemDynamicByakugan.STAGE_DORMANT);

        // Reset helmet-specific progress requirements
        setHelmetLastNinjaXPCheck(helmet, 0);
    }

    /**
     * Debug method to force awaken a specific helmet
     */
    public static void debugForceAwaken(EntityPlayer player) {
        // This skips both the XP gate and the stage check, so an awakened helmet shows the message
        // and particles again.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicByakugan.helmet) return;

        awakenByakugan(player, helmet);
    }
}
