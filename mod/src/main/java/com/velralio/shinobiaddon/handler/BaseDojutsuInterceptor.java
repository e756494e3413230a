package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.config.KGConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Intercepts and removes base narutomod Sharingan and Byakugan items when in DYNAMIC or RANDOM mode.
 *
 * This handler covers:
 * - Base Sharingan/Mangekyo (including Obito and Eternal) in the helmet slot and inventory
 * - Base Byakugan/Tenseigan in the helmet slot and inventory
 * - Picking up or crafting any of these items
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class BaseDojutsuInterceptor {

    /**
     * Runs on the server at the end of the tick, once per second per player, and does nothing
     * outside DYNAMIC or RANDOM mode.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.field_70170_p.field_72995_K) return; // Server-side only

        // Check every 20 ticks (1 second) to avoid performance impact
        if (event.player.field_70173_aa % 20 != 0) return;

        EntityPlayer player = event.player;

        // Only intercept in DYNAMIC or RANDOM mode
        if (!shouldInterceptBaseDojutsu()) return;

        // Remove base Sharingan items (DYNAMIC/RANDOM mode)
        handleBaseSharingan(player);

        // Remove base Byakugan items (DYNAMIC/RANDOM mode)
        handleBaseByakugan(player);
    }

    /**
     * Prevent base dojutsu from being picked up
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onItemPickup(EntityItemPickupEvent event) {
        // The client side returns without cancelling, and the server decides the pickup.
        if (event.getEntityPlayer().field_70170_p.field_72995_K) return;

        // Only block in DYNAMIC/RANDOM mode
        if (!shouldInterceptBaseDojutsu()) return;

        ItemStack stack = event.getItem().func_92059_d();

        // Block base Sharingan pickup in DYNAMIC/RANDOM mode
        if (isBaseSharingan(stack)) {
            // The item entity is killed before cancelling, so the blocked stack is destroyed
            // rather than left on the ground.
            event.getItem().func_70106_y();
            event.setCanceled(true);

            System.out.println("[ShinobiAddon] Intercepted base dojutsu pickup for " +
                event.getEntityPlayer().func_70005_c_() + " - item destroyed");
        }

        // Block base Byakugan pickup in DYNAMIC/RANDOM mode
        if (isBaseByakugan(stack)) {
            // The Sharingan and Byakugan item sets don't overlap, so at most one of these branches
            // runs for a stack.
            event.getItem().func_70106_y();
            event.setCanceled(true);

            System.out.println("[ShinobiAddon] Intercepted base dojutsu pickup for " +
                event.getEntityPlayer().func_70005_c_() + " - item destroyed");
        }
    }

    /**
     * Prevent base dojutsu items from being crafted
     */
    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (event.player.field_70170_p.field_72995_K) return;

        // Only block in DYNAMIC/RANDOM mode
        if (!shouldInterceptBaseDojutsu()) return;

        // Block base Sharingan crafting
        if (isBaseSharingan(event.crafting)) {
            // Shrinking the result to zero count makes it an empty stack, so nothing crafted
            // reaches the player.
            event.crafting.func_190920_e(0);

            System.out.println("[ShinobiAddon] Intercepted base dojutsu craft for " +
                event.player.func_70005_c_());
        }

        // Block base Byakugan crafting
        if (isBaseByakugan(event.crafting)) {
            event.crafting.func_190920_e(0);

            System.out.println("[ShinobiAddon] Intercepted base dojutsu craft for " +
                event.player.func_70005_c_());
        }
    }

    /**
     * Check if we should intercept base dojutsu
     */
    private static boolean shouldInterceptBaseDojutsu() {
        // equalsIgnoreCase accepts any casing. A null mode matches neither value, so nothing is
        // intercepted.
        String mode = KGConfig.dojutsuDistributionMode;
        // Any other mode leaves base dojutsu alone
        return "DYNAMIC".equalsIgnoreCase(mode) || "RANDOM".equalsIgnoreCase(mode);
    }

    /**
     * Check if currently in DYNAMIC mode (for auto-granting replacements)
     */
    private static boolean isDynamicMode() {
        // Only DYNAMIC grants replacements. RANDOM removes base items without giving anything
        // back.
        return "DYNAMIC".equalsIgnoreCase(KGConfig.dojutsuDistributionMode);
    }

    /**
     * Check if an ItemStack is a base narutomod Sharingan
     */
    private static boolean isBaseSharingan(ItemStack stack) {
        // Empty stacks never match.
        if (stack.func_190926_b()) return false;

        return stack.func_77973_b() == net.narutomod.item.ItemSharingan.helmet ||
               stack.func_77973_b() == net.narutomod.item.ItemMangekyoSharingan.helmet ||
               stack.func_77973_b() == net.narutomod.item.ItemMangekyoSharinganObito.helmet ||
               stack.func_77973_b() == net.narutomod.item.ItemMangekyoSharinganEternal.helmet;
    }

    /**
     * Check if an ItemStack is a base narutomod Byakugan
     */
    private static boolean isBaseByakugan(ItemStack stack) {
        if (stack.func_190926_b()) return false;

        return stack.func_77973_b() == net.narutomod.item.ItemByakugan.helmet ||
               stack.func_77973_b() == net.narutomod.item.ItemTenseigan.helmet;
    }

    /**
     * Handle base Sharingan removal in DYNAMIC or RANDOM mode
     */
    private static void handleBaseSharingan(EntityPlayer player) {
        // Set when anything is removed. The log, any replacement and the client sync happen only
        // then.
        boolean found = false;

        // Check active dojutsu slot helmet
        ItemStack helmet = com.velralio.shinobiaddon.util.DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (isBaseSharingan(helmet)) {
            // Clears the HEAD equipment slot when the active dojutsu helmet is a base Sharingan.
            player.func_184201_a(net.minecraft.inventory.EntityEquipmentSlot.HEAD, ItemStack.field_190927_a);
            found = true;
        }

        // Check inventory
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (isBaseSharingan(stack)) {
                player.field_71071_by.func_70299_a(i, ItemStack.field_190927_a);
                found = true;
            }
        }

        if (found) {
            System.out.println("[ShinobiAddon] Removed base Sharingan from " +
                player.func_70005_c_());

            // If in DYNAMIC mode with auto-grant, give Dynamic Sharingan
            if (isDynamicMode() && KGConfig.enableAutoGranting && !hasDynamicSharingan(player)) {
                giveReplacementSharingan(player);
            }

            syncInventory(player);
        }
    }

    /**
     * Handle base Byakugan removal in DYNAMIC or RANDOM mode
     */
    private static void handleBaseByakugan(EntityPlayer player) {
        boolean found = false;

        // Check active dojutsu slot helmet
        ItemStack helmet = com.velralio.shinobiaddon.util.DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (isBaseByakugan(helmet)) {
            player.func_184201_a(net.minecraft.inventory.EntityEquipmentSlot.HEAD, ItemStack.field_190927_a);
            found = true;
        }

        // Check inventory
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (isBaseByakugan(stack)) {
                player.field_71071_by.func_70299_a(i, ItemStack.field_190927_a);
                found = true;
            }
        }

        if (found) {
            System.out.println("[ShinobiAddon] Removed base Byakugan from " +
                player.func_70005_c_());

            // If in DYNAMIC mode with auto-grant, give Dynamic Byakugan
            // Only give if no replacement Byakugan was granted before
            if (isDynamicMode() && KGConfig.enableAutoGranting && !hasDynamicByakugan(player) && !hasDynamicByakuganGiven(player)) {
                giveReplacementByakugan(player);
                markDynamicByakuganGiven(player);
            }

            syncInventory(player);
        }
    }

    /**
     * Check if player has a Dynamic Sharingan
     */
    private static boolean hasDynamicSharingan(EntityPlayer player) {
        // Check active dojutsu slot helmet
        ItemStack helmet = com.velralio.shinobiaddon.util.DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (!helmet.func_190926_b() && helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return true;
        }

        // Check inventory
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (!stack.func_190926_b() && stack.func_77973_b() == ItemDynamicSharingan.helmet) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if player has a Dynamic Byakugan
     */
    private static boolean hasDynamicByakugan(EntityPlayer player) {
        // Check active dojutsu slot helmet
        ItemStack helmet = com.velralio.shinobiaddon.util.DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (!helmet.func_190926_b() && helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            return true;
        }

        // Check inventory
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (!stack.func_190926_b() && stack.func_77973_b() == ItemDynamicByakugan.helmet) {
                return true;
            }
        }

        return false;
    }

    /**
     * Give replacement Dynamic Sharingan in DYNAMIC mode
     */
    private static void giveReplacementSharingan(EntityPlayer player) {
        ItemStack dynamicSharingan = ItemDynamicSharingan.createBasicSharingan(player);

        ItemStack currentHelmet = com.velralio.shinobiaddon.util.DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // If the active helmet is empty, the replacement is equipped on the head. Otherwise it
        // goes into the inventory and is dropped at the player if it doesn't fit.
        if (currentHelmet.func_190926_b()) {
            player.func_184201_a(net.minecraft.inventory.EntityEquipmentSlot.HEAD, dynamicSharingan);
        } else {
            if (!player.field_71071_by.func_70441_a(dynamicSharingan)) {
                player.func_71019_a(dynamicSharingan, false);
            }
        }

        player.func_145747_a(new net.minecraft.util.text.TextComponentString(
            net.minecraft.util.text.TextFormatting.GOLD + "[ShinobiAddon] Your Sharingan has been upgraded to Dynamic Sharingan!"
        ));

        System.out.println("[ShinobiAddon] Gave replacement Dynamic Sharingan to " + player.func_70005_c_());
    }

    /**
     * Give replacement Dynamic Byakugan in DYNAMIC mode
     */
    private static void giveReplacementByakugan(EntityPlayer player) {
        ItemStack dynamicByakugan = ItemDynamicByakugan.createDormantByakugan(player);

        ItemStack currentHelmet = com.velralio.shinobiaddon.util.DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // Same placement rule as the Sharingan replacement.
        if (currentHelmet.func_190926_b()) {
            player.func_184201_a(net.minecraft.inventory.EntityEquipmentSlot.HEAD, dynamicByakugan);
        } else {
            if (!player.field_71071_by.func_70441_a(dynamicByakugan)) {
                player.func_71019_a(dynamicByakugan, false);
            }
        }

        player.func_145747_a(new net.minecraft.util.text.TextComponentString(
            net.minecraft.util.text.TextFormatting.GOLD + "[ShinobiAddon] Your Byakugan has been upgraded to Dynamic Byakugan!"
        ));

        System.out.println("[ShinobiAddon] Gave replacement Dynamic Byakugan to " + player.func_70005_c_());
    }

    /**
     * Sync player inventory to client
     */
    private static void syncInventory(EntityPlayer player) {
        // Only a server player can resend its open container, so other player types are skipped.
        if (player instanceof net.minecraft.entity.player.EntityPlayerMP) {
            ((net.minecraft.entity.player.EntityPlayerMP) player).func_71120_a(player.field_71069_bz);
        }
    }

    /**
     * Check if player has ever received a replacement Dynamic Byakugan
     * Uses persistent NBT to track this across sessions
     */
    private static boolean hasDynamicByakuganGiven(EntityPlayer player) {
        // A missing compound reads as empty and a missing key reads as false, so players who were
        // never marked report false.
        net.minecraft.nbt.NBTTagCompound data = player.getEntityData().func_74775_l("PlayerPersisted");
        return data.func_74767_n("dynamic_byakugan_given");
    }

    /**
     * Mark that player has received a replacement Dynamic Byakugan
     */
    private static void markDynamicByakuganGiven(EntityPlayer player) {
        net.minecraft.nbt.NBTTagCompound playerData = player.getEntityData();
        // When the key is absent, this returns a new compound that is not yet attached to the
        // player data.
        net.minecraft.nbt.NBTTagCompound persistent = playerData.func_74775_l("PlayerPersisted");

        // The new compound must be attached before writing, or the flag is lost. Forge carries the
        // PlayerPersisted compound over when the player respawns.
        if (!playerData.func_74764_b("PlayerPersisted")) {
            playerData.func_74782_a("PlayerPersisted", persistent);
        }

        persistent.func_74757_a("dynamic_byakugan_given", true);
    }
}
