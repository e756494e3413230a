package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.items.ItemHandlerHelper;
import net.narutomod.item.ItemBlackReceiver;
import net.narutomod.item.ItemRinnegan;
import net.narutomod.item.ItemTenseigan;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Manages granting the Black Receiver to players
 * based on their Rinnegan/Tenseigan eye state.
 */
@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class BlackReceiverHandler {
    
    /**
     * All three keys live in the "ShinobiAddon" sub-compound returned by getPersistentData, not at
     * the top level of the player's entity data.
     */
    private static final String NBT_BLACK_RECEIVER_GRANTED = "black_receiver_granted";
    private static final String NBT_BLACK_RECEIVER_THROWN_OUT = "black_receiver_thrown_out";
    /**
     * Wall-clock milliseconds, not game ticks, so the 30-second window in wasRecentlyThrownOut is
     * real time.
     */
    private static final String NBT_LAST_HAD_BLACK_RECEIVER = "last_had_black_receiver_time";
    /**
     * The tick handler only scans inventories when the counter is a multiple of this (100), so a
     * returned item can take up to 100 ticks to appear.
     */
    private static final int CHECK_INTERVAL = 100;

    /**
     * Grants the Black Receiver for Rinnegan if the player does not already have one.
     */
    public static void grantBlackReceiverForRinnegan(EntityPlayerMP player) {
        // Without this check, a second evolution event would hand out a duplicate item.
        if (hasBlackReceiver(player)) {
            return;
        }
        
        giveBlackReceiver(player, "Rinnegan");
        // Setting the granted flag is what lets onPlayerTick re-give the item later; the tick
        // handler never grants it for the first time.
        markAsGranted(player);
    }
    
    /**
     * Grants the Black Receiver for Tenseigan if the player does not already have one.
     */
    public static void grantBlackReceiverForTenseigan(EntityPlayerMP player) {
        if (hasBlackReceiver(player)) {
            return;
        }
        
        giveBlackReceiver(player, "Tenseigan");
        markAsGranted(player);
    }
    
    /**
     * Handles reactivation scenarios for EXISTING Rinnegan/Tenseigan users.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.field_70170_p.field_72995_K) return;
        // Throttles the inventory scans below to once per CHECK_INTERVAL.
        if (event.player.field_70173_aa % CHECK_INTERVAL != 0) return;
        
        EntityPlayer player = event.player;
        
        // Check if player should have Black Receiver
        if (!shouldHaveBlackReceiver(player)) return;
        if (hasBlackReceiver(player)) {
            // The timestamp is refreshed on every check that finds the item, so it is at most one
            // interval older than the moment the item left the inventory.
            updateLastHadTime(player);
            return;
        }
        
        // Player should have it but doesn't - check if this is a reactivation scenario
        if (isReactivationScenario(player)) {
            handleReactivationRegive(player);
        }
    }
    
    /**
     * Clear the thrown-out flag on player join.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.player.field_70170_p.field_72995_K) return;

        EntityPlayer player = event.player;
        NBTTagCompound playerData = getPersistentData(player);
        // A relog always ends any thrown-out suppression, so the item can come back on the first
        // check after joining.
        playerData.func_82580_o(NBT_BLACK_RECEIVER_THROWN_OUT);
    }
    
    /**
     * Handle a reactivation scenario - give the Black Receiver back unless it was recently thrown out.
     */
    private static void handleReactivationRegive(EntityPlayer player) {
        // Never "Unknown" here, because isReactivationScenario already required one of the four
        // qualifying helmets.
        String sourceType = getActiveEyeType(player);
        
        if (wasRecentlyThrownOut(player)) {
            return;
        }
        
        giveBlackReceiver((EntityPlayerMP) player, sourceType);
        ((EntityPlayerMP) player).func_145747_a(new TextComponentString(
            TextFormatting.YELLOW + "✦ Your " + sourceType + " powers call forth the Black Receiver..."
            ));
    }

    /**
     * Checks if this is a reactivation (granted before, and a qualifying eye form is active).
     */
    private static boolean isReactivationScenario(EntityPlayer player) {
        NBTTagCompound playerData = getPersistentData(player);

        // Must have been granted before (first activation already happened)
        if (!playerData.func_74767_n(NBT_BLACK_RECEIVER_GRANTED)) {
            return false;
        }
        
        // Must have a timestamp from when they last had it
        if (!playerData.func_74764_b(NBT_LAST_HAD_BLACK_RECEIVER)) {
            return false;
        }
        
        // Must be currently using a qualifying eye form
        if (!isUsingQualifyingEyeForm(player)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Checks if the Black Receiver was marked as thrown out and the player last had it less than 30 seconds ago.
     */
    private static boolean wasRecentlyThrownOut(EntityPlayer player) {
        NBTTagCompound playerData = getPersistentData(player);

        if (!playerData.func_74767_n(NBT_BLACK_RECEIVER_THROWN_OUT)) {
            return false;
        }
        
        long lastHadTime = playerData.func_74763_f(NBT_LAST_HAD_BLACK_RECEIVER);
        long currentTime = System.currentTimeMillis();

        // Example: last seen at 1,000,000 ms and now 1,025,000 ms gives 25,000 < 30,000, so no
        // re-give; at 1,030,000 ms the item comes back.
        return (currentTime - lastHadTime) < 30000;
    }
    
    /**
     * Determines if the player should have the Black Receiver based on their eye state.
     */
    private static boolean shouldHaveBlackReceiver(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        // The active helmet decides alone: a dynamic helmet without the unlock returns false even
        // if a Rinnegan or Tenseigan item is elsewhere in the inventory.
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return ItemDynamicSharingan.isRinneganUnlocked(helmet);
        }
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            return ItemDynamicByakugan.isTenseigan(helmet);
        }
        if (helmet.func_77973_b() == ItemRinnegan.helmet) {
            return true;
        }
        if (helmet.func_77973_b() == ItemTenseigan.helmet) {
            return true;
        }

        // The inventory is only consulted when the active helmet is none of the four known eye
        // items.
        return ProcedureUtils.hasItemInInventory(player, ItemRinnegan.helmet) ||
                ProcedureUtils.hasItemInInventory(player, ItemTenseigan.helmet) ||
                hasQualifyingDynamicDojutsu(player);
    }

    /**
     * Checks if player is actively using a qualifying eye (Rinnegan/Tenseigan form).
     */
    private static boolean isUsingQualifyingEyeForm(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        
        // Check dynamic items for their active form
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return ItemDynamicSharingan.isInRinneganForm(helmet);
        }
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            return ItemDynamicByakugan.isTenseigan(helmet) && ItemDynamicByakugan.isActive(helmet);
        }
        
        // Static items
        return helmet.func_77973_b() == ItemRinnegan.helmet || helmet.func_77973_b() == ItemTenseigan.helmet;
    }
    
    /**
     * Gets a friendly name for the active eye type.
     */
    private static String getActiveEyeType(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return ItemDynamicSharingan.isRinneTomoe(helmet) ? "Rinne-Tomoe" : "Rinnegan";
        }
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            return "Tenseigan";
        }
        if (helmet.func_77973_b() == ItemRinnegan.helmet) {
            return "Rinnegan";
        }
        if (helmet.func_77973_b() == ItemTenseigan.helmet) {
            return "Tenseigan";
        }

        return "Unknown";
    }
    
    private static boolean hasQualifyingDynamicDojutsu(EntityPlayer player) {
        ItemStack sharinganStack = ProcedureUtils.getMatchingItemStack(player, ItemDynamicSharingan.helmet);
        // The returned stack may be null or empty when no matching item is present, and both cases
        // count as not qualifying.
        if (sharinganStack != null && !sharinganStack.func_190926_b() && ItemDynamicSharingan.isRinneganUnlocked(sharinganStack)) {
            return true;
        }

        ItemStack byakuganStack = ProcedureUtils.getMatchingItemStack(player, ItemDynamicByakugan.helmet);
        if (byakuganStack != null && !byakuganStack.func_190926_b() && ItemDynamicByakugan.isTenseigan(byakuganStack)) {
            return true;
        }

        return false;
    }
    
    private static boolean hasBlackReceiver(EntityPlayer player) {
        return ProcedureUtils.hasItemInInventory(player, ItemBlackReceiver.block);
    }
    
    private static void giveBlackReceiver(EntityPlayerMP player, String sourceType) {
        ItemStack blackReceiver = new ItemStack(ItemBlackReceiver.block, 1);
        ItemHandlerHelper.giveItemToPlayer(player, blackReceiver);
        // Giving the item refreshes the timestamp and clears the thrown-out flag, so any earlier
        // suppression ends once the player receives it again.
        updateLastHadTime(player);
        
        NBTTagCompound playerData = getPersistentData(player);
        playerData.func_82580_o(NBT_BLACK_RECEIVER_THROWN_OUT);
    }
    
    private static void markAsGranted(EntityPlayer player) {
        NBTTagCompound playerData = getPersistentData(player);
        playerData.func_74757_a(NBT_BLACK_RECEIVER_GRANTED, true);
        updateLastHadTime(player);
    }
    
    private static void updateLastHadTime(EntityPlayer player) {
        NBTTagCompound playerData = getPersistentData(player);
        playerData.func_74772_a(NBT_LAST_HAD_BLACK_RECEIVER, System.currentTimeMillis());
    }
    
    /**
     * This only has an effect while the last-had timestamp is under 30 seconds old, and it lasts
     * until the next give or login.
     */
    public static void markAsThrownOut(EntityPlayer player) {
        NBTTagCompound playerData = getPersistentData(player);
        playerData.func_74757_a(NBT_BLACK_RECEIVER_THROWN_OUT, true);
    }
    
    private static NBTTagCompound getPersistentData(EntityPlayer player) {
        NBTTagCompound playerData = player.getEntityData();
        
        // The sub-compound is created on first access, so the reads above never meet a missing
        // container.
        if (!playerData.func_74764_b("ShinobiAddon")) {
            playerData.func_74782_a("ShinobiAddon", new NBTTagCompound());
        }

        return playerData.func_74775_l("ShinobiAddon");
    }
    
    public static void handleRinneganEvolution(EntityPlayerMP player) {
        grantBlackReceiverForRinnegan(player);
    }
    
    public static void handleTenseiganEvolution(EntityPlayerMP player) {
        grantBlackReceiverForTenseigan(player);
    }
}
