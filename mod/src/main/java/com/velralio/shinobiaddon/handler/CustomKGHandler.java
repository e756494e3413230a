package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.config.KGConfig;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.items.ItemHandlerHelper;
import net.narutomod.item.ItemBakuton;
import net.narutomod.item.ItemByakuRinnesharingan;
import net.narutomod.item.ItemByakugan;
import net.narutomod.item.ItemFutton;
import net.narutomod.item.ItemHyoton;
import net.narutomod.item.ItemJinton;
import net.narutomod.item.ItemJiton;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemMangekyoSharingan;
import net.narutomod.item.ItemMangekyoSharinganEternal;
import net.narutomod.item.ItemMangekyoSharinganObito;
import net.narutomod.item.ItemRanton;
import net.narutomod.item.ItemRinnegan;
import net.narutomod.item.ItemShakuton;
import net.narutomod.item.ItemSharingan;
import net.narutomod.item.ItemTenseigan;
import net.narutomod.item.ItemYooton;

/**
 * Countdown-based dynamic distribution of custom Kekkei Genkai (KG) items
 * based on a configurable per-interval chance.
 * This ensures players can acquire custom shinobiaddon kekkeigenkais over time,
 * and the rate is fully configurable via the mod's config.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class CustomKGHandler {
    /**
     * All three stay 0 until refreshConfigValues runs, so it must be called before ticks are
     * processed.
     */
    private static double CUSTOM_KG_CHANCE;
    private static int MIN_TICK_INTERVAL;
    private static int MAX_TICK_INTERVAL;

    /**
     * Updates the configuration values for custom Kekkei Genkai distribution.
     */
    public static void refreshConfigValues() {
        CUSTOM_KG_CHANCE = KGConfig.customKgChance;
        MIN_TICK_INTERVAL = KGConfig.minKgTickInterval;
        MAX_TICK_INTERVAL = KGConfig.maxKgTickInterval;
    }

    private static final Map<UUID, Integer> playerTickCounters = new HashMap<>();
    private static final Map<UUID, Integer> playerTickTargets = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs on the server only, once per player tick, in the END phase.
        if (event.side.isClient() || event.phase != TickEvent.Phase.END) return;

        // Check if the custom KG system is enabled in the configuration
        if (!KGConfig.enableCustomKgSystem) return;

        EntityPlayer player = event.player;
        UUID id = player.func_110124_au();

        // If the player already has any kekkeigenkai, do not increment or check chance
        if (hasAnyKG(player)) {
            // A player who gains a KG loses the progress counted so far and restarts from 0 if the
            // KG is later lost.
            playerTickCounters.remove(id); // Reset counter to avoid unnecessary tracking
            playerTickTargets.remove(id);
            return;
        }

        // Track countdown
        int counter = playerTickCounters.getOrDefault(id, 0) + 1;
        // An interval is drawn once per countdown and compared with the running counter.
        // MAX_TICK_INTERVAL must be at least MIN_TICK_INTERVAL, or nextInt gets a non-positive
        // bound and throws. For example, with min 100 and max 200 the draw falls in 100..200.
        int interval = playerTickTargets.computeIfAbsent(id,
                k -> MIN_TICK_INTERVAL + player.func_70681_au().nextInt(MAX_TICK_INTERVAL - MIN_TICK_INTERVAL + 1));

        if (counter >= interval) {
            // The counter resets whether or not the chance roll below succeeds.
            counter = 0;
            playerTickTargets.remove(id);
            // Because the test is <=, a chance of 1.0 always passes.
            if (player.func_70681_au().nextDouble() <= CUSTOM_KG_CHANCE) {
                giveRandomCustomKG(player);
            }
        }
        playerTickCounters.put(id, counter);
    }


    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Counters live only in memory, so a returning player starts again from 0.
        playerTickCounters.remove(event.player.func_110124_au());
        playerTickTargets.remove(event.player.func_110124_au());
    }

    /**
     * Checks if the player has any kekkeigenkai
     * @param player The player to check
     * @return true if the player has any kekkeigenkai, false otherwise
     */
    private static boolean hasAnyKG(EntityPlayer player) {
        // These five helmet checks sit outside any try block, unlike the groups checked after
        // them.
        return player.field_71071_by.func_70431_c(new ItemStack(ItemSharingan.helmet)) ||
                player.field_71071_by.func_70431_c(new ItemStack(ItemByakugan.helmet)) ||
                player.field_71071_by.func_70431_c(new ItemStack(ItemDynamicSharingan.helmet)) ||
                player.field_71071_by.func_70431_c(new ItemStack(ItemDynamicKetsuryugan.helmet)) ||
                player.field_71071_by.func_70431_c(new ItemStack(ItemDynamicByakugan.helmet)) ||
                hasAnyAdvancedDojutsu(player) ||
                hasAnyMangekyoSharingan(player) ||
                hasAnyVanillaElementalKG(player) ||
                hasAnyCustomKG(player);
    }

    /**
     * Safely checks if the player has any of the advanced dojutsu types that should be protected
     */
    private static boolean hasAnyAdvancedDojutsu(EntityPlayer player) {
        try {
            // Any exception in this block returns false, so the remaining checks in the same block
            // are skipped too.
            return player.field_71071_by.func_70431_c(new ItemStack(ItemRinnegan.helmet)) ||
                    player.field_71071_by.func_70431_c(new ItemStack(ItemTenseigan.helmet)) ||
                    player.field_71071_by.func_70431_c(new ItemStack(ItemByakuRinnesharingan.helmet));
        } catch (Exception e) {
            // If any of these items are not available, just return false
            return false;
        }
    }

    /**
     * Safely checks if the player has any Mangekyo Sharingan
     */
    private static boolean hasAnyMangekyoSharingan(EntityPlayer player) {
        try {
            return player.field_71071_by.func_70431_c(new ItemStack(ItemMangekyoSharingan.helmet)) ||
                    player.field_71071_by.func_70431_c(new ItemStack(ItemMangekyoSharinganObito.helmet)) ||
                    player.field_71071_by.func_70431_c(new ItemStack(ItemMangekyoSharinganEternal.helmet));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Safely checks if the player has any vanilla elemental KG
     */
    private static boolean hasAnyVanillaElementalKG(EntityPlayer player) {
        try {
            // A failed cast is caught below and treated as "no KG", just like a missing item.
            ItemJutsu.Base[] vanillaKGs = {
                    (ItemJutsu.Base) ItemYooton.block, (ItemJutsu.Base) ItemShakuton.block, (ItemJutsu.Base) ItemHyoton.block,
                    (ItemJutsu.Base) ItemRanton.block, (ItemJutsu.Base) ItemBakuton.block, (ItemJutsu.Base) ItemJiton.block,
                    (ItemJutsu.Base) ItemFutton.block, (ItemJutsu.Base) ItemJinton.block
            };

            for (ItemJutsu.Base kg : vanillaKGs) {
                if (player.field_71071_by.func_70431_c(new ItemStack(kg))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks if the player has any of the custom shinobiaddon kekkeigenkais
     */
    private static boolean hasAnyCustomKG(EntityPlayer player) {
        // Unlike the groups above, this list is not wrapped in a try.
        ItemJutsu.Base[] customKGs = {
                ShinobiAddonItems.STEEL_RELEASE,
                ShinobiAddonItems.SWIFT_RELEASE,
                ShinobiAddonItems.TYPHOON_RELEASE,
                ShinobiAddonItems.DARK_RELEASE,
                ShinobiAddonItems.BLAZE_RELEASE,
                ShinobiAddonItems.BLACK_LIGHTNING_RELEASE
        };

        for (ItemJutsu.Base kg : customKGs) {
            if (player.field_71071_by.func_70431_c(new ItemStack(kg))) {
                return true;
            }
        }
        return false;
    }


    /**
     * Asks ShinobiAddonKGDistribution.tryDistributeCustomKG for a custom KG, gives it
     * to the player and announces it in chat (the Ketsuryugan is given silently).
     */
    private static void giveRandomCustomKG(EntityPlayer player) {
        // The (int) casts truncate toward zero, so x = -3.7 becomes -3, not -4.
        ItemStack stack = ShinobiAddonKGDistribution.tryDistributeCustomKG(
                player, player.field_70170_p,
                (int) player.field_70165_t, (int) player.field_70163_u, (int) player.field_70161_v);
        // An empty stack means nothing was awarded, and the counter has already been reset.
        if (!stack.func_190926_b()) {
            ItemHandlerHelper.giveItemToPlayer(player, stack);
            // Only the Ketsuryugan skips the chat announcement; every other item is announced.
            if (stack.func_77973_b() != ItemDynamicKetsuryugan.helmet) {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GOLD + "You have awakened a rare Kekkei Genkai: " + stack.func_82833_r()));
            }
        }
    }
}
