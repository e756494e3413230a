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
 * Handles granting Black Receiver to players when they qualify for Rinnegan/Tenseigan.
 * 
 * If the Black Receiver is thrown out, it can return
 * if the player is still using Rinnegan/Tenseigan.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class BlackReceiverHandler {
    
    /**
     * All three keys live in the "ShinobiAddon" sub-compound from getPersistentData, never at the
     * top level of the player's entity data.
     */
    private static final String NBT_BLACK_RECEIVER_GRANTED = "black_receiver_granted";
    private static final String NBT_BLACK_RECEIVER_THROWN_OUT = "black_receiver_thrown_out";
    private static final String NBT_LAST_HAD_BLACK_RECEIVER = "last_had_black_receiver_time";
    
    // Don't check every tick
    private static final int CHECK_INTERVAL = 100; // Check every 5 seconds
    
    /**
     * Grants the Black Receiver for Rinnegan unless the player already has one
     */
    public static void grantBlackReceiverForRinnegan(EntityPlayerMP player) {
        // This stops a second Receiver being stacked when evolution fires while one is still held;
        // the granted flag is left as it is in that case.
        if (hasBlackReceiver(player)) {
            return; // Already has it
        }
        
        giveBlackReceiver(player, "Rinnegan");
        // isReactivationScenario requires the granted flag, so the tick loop never regives a
        // Receiver to a player who has not passed through here.
        markAsGranted(player);
    }
    
    /**
     * Grants the Black Receiver for Tenseigan unless the player already has one
     */
    public static void grantBlackReceiverForTenseigan(EntityPlayerMP player) {
        if (hasBlackReceiver(player)) {
            return; // Already has it
        }
        
        giveBlackReceiver(player, "Tenseigan");
        markAsGranted(player);
    }
    
    /**
     * Periodic check to regive Black Receiver if player is re-activating Rinnegan/Tenseigan
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only run at the end of player tick
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        
        // Only run on server side
        if (event.player.field_70170_p.field_72995_K) {
            return;
        }
        
        // Throttle checks
        if (event.player.field_70173_aa % CHECK_INTERVAL != 0) {
            // Only one tick in every CHECK_INTERVAL gets through; at 20 ticks per second, 100
            // ticks is the 5 seconds noted above.
            return;
        }
        
        EntityPlayer player = event.player;
        
        // Check if player should have Black Receiver
        if (!shouldHaveBlackReceiver(player)) {
            // Possession is tested here; the stricter active-form test comes later, in
            // isReactivationScenario.
            return;
        }
        
        // If player doesn't have Black Receiver but is qualified, they might have thrown it out
        if (!hasBlackReceiver(player)) {
            // Check if they're using Rinnegan/Tenseigan now
            if (isReactivationScenario(player)) {
                // Regive Black Receiver with a message
                handleReactivationRegive(player);
            }
        } else {
            // The time is refreshed on every check while the Receiver is held, so the 30-second
            // window in wasRecentlyThrownOut starts at most one interval before the drop.
            updateLastHadTime(player);
        }
    }
    
    /**
     * Resets the thrown out flag when a player logs in (server side)
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only run on server side
        if (event.player.field_70170_p.field_72995_K) {
            return;
        }
        EntityPlayer player = event.player;
        NBTTagCompound playerData = getPersistentData(player);
        // Clearing the flag on login means a relog lifts the 30-second hold on regiving.
        playerData.func_82580_o(NBT_BLACK_RECEIVER_THROWN_OUT);
    }

    /**
     * Carries the flags over to the new player on respawn and on return from the End
     */
    @SubscribeEvent
    public static void onPlayerClone(net.minecraftforge.event.entity.player.PlayerEvent.Clone event) {
        NBTTagCompound old = event.getOriginal().getEntityData();
        if (old.func_74764_b("ShinobiAddon")) {
            event.getEntityPlayer().getEntityData().func_74782_a("ShinobiAddon", old.func_74775_l("ShinobiAddon").func_74737_b());
        }
    }

    /**
     * Handles regiving Black Receiver when player re-activates their eyes
     */
    private static void handleReactivationRegive(EntityPlayer player) {
        // This is reached only after isUsingQualifyingEyeForm accepted the active helmet, so one
        // of the named branches matches rather than "Unknown".
        String sourceType = getActiveEyeType(player);
        
        // Check if they recently dropped it
        if (wasRecentlyThrownOut(player)) {
            return; // Don't give it back yet
        }
        
        // The cast depends on onPlayerTick having already returned for client-side players.
        giveBlackReceiver((EntityPlayerMP)player, sourceType);
        
        player.func_145747_a(new TextComponentString(
            TextFormatting.YELLOW + "\u2726 Your " + sourceType + " powers call forth the Black Receiver..."
        ));
    }
    
    /**
     * Checks if this is a scenario where the player threw out the Receiver and should get it back
     */
    private static boolean isReactivationScenario(EntityPlayer player) {
        // Must have been granted the Receiver previously
        NBTTagCompound playerData = getPersistentData(player);
        // A missing key reads as false, so the regive path stays closed until markAsGranted has
        // run.
        if (!playerData.func_74767_n(NBT_BLACK_RECEIVER_GRANTED)) {
            return false;
        }
        
        // Must have a recorded time they had it
        if (!playerData.func_74764_b(NBT_LAST_HAD_BLACK_RECEIVER)) {
            return false;
        }
        
        // Must meet current requirements
        if (!isUsingQualifyingEyeForm(player)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Checks if player recently threw out the Receiver
     */
    private static boolean wasRecentlyThrownOut(EntityPlayer player) {
        NBTTagCompound playerData = getPersistentData(player);
        if (!playerData.func_74767_n(NBT_BLACK_RECEIVER_THROWN_OUT)) {
            return false;
        }
        
        // Check if they last had it less than 30 seconds ago
        long lastHadTime = playerData.func_74763_f(NBT_LAST_HAD_BLACK_RECEIVER);
        long currentTime = System.currentTimeMillis();
        // Example: if the time was last stored at 10,000 ms, a check at 35,000 ms gives 25,000 and
        // holds the item back, while a check at 41,000 ms lets it through. The flag itself stays
        // set until giveBlackReceiver clears it.
        if (currentTime - lastHadTime < 30000) {
            return true; // Recently thrown out, don't give back
        }
        
        return false; // Long ago, okay to give back
    }
    
    /**
     * Checks if player currently meets requirements to have Black Receiver
     */
    private static boolean shouldHaveBlackReceiver(EntityPlayer player) {
        // Check active dojutsu helmet first
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        
        // Check dynamic Sharingan helmet
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            // A dynamic Sharingan helmet decides alone here: without the unlock, the inventory is
            // not consulted.
            return ItemDynamicSharingan.isRinneganUnlocked(helmet);
        }
        
        // Check dynamic Byakugan helmet
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            return ItemDynamicByakugan.isTenseigan(helmet);
        }
        
        // Check original Rinnegan/Tenseigan items
        if (helmet.func_77973_b() == ItemRinnegan.helmet) {
            return true;
        }
        if (helmet.func_77973_b() == ItemTenseigan.helmet) {
            return true;
        }
        
        // Check inventory for qualifying items
        return ProcedureUtils.hasItemInInventory(player, ItemRinnegan.helmet) ||
               ProcedureUtils.hasItemInInventory(player, ItemTenseigan.helmet) ||
               hasQualifyingDynamicDojutsu(player);
    }
    
    /**
     * Checks if player is currently using Rinnegan/Tenseigan form
     * (different from just possessing it)
     */
    private static boolean isUsingQualifyingEyeForm(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        
        // Check dynamic Sharingan in Rinnegan form
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            // shouldHaveBlackReceiver only needs the unlock, but this check needs the helmet to be
            // in Rinnegan form right now.
            return ItemDynamicSharingan.isInRinneganForm(helmet);
        }
        
        // Check dynamic Byakugan in Tenseigan form
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            // Owning Tenseigan is not enough; the helmet must also be active.
            return ItemDynamicByakugan.isTenseigan(helmet) && ItemDynamicByakugan.isActive(helmet);
        }
        
        // Check original items (they're always "in form" if equipped)
        if (helmet.func_77973_b() == ItemRinnegan.helmet) {
            return true;
        }
        if (helmet.func_77973_b() == ItemTenseigan.helmet) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Gets the type of eye the player is using for the message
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
    
    /**
     * Checks if player has any qualifying dynamic dojutsu in inventory
     */
    private static boolean hasQualifyingDynamicDojutsu(EntityPlayer player) {
        ItemStack sharinganStack = ProcedureUtils.getMatchingItemStack(player, ItemDynamicSharingan.helmet);
        // A null result and an empty stack both count as not found.
        if (sharinganStack != null && !sharinganStack.func_190926_b() && ItemDynamicSharingan.isRinneganUnlocked(sharinganStack)) {
            return true;
        }
        
        ItemStack byakuganStack = ProcedureUtils.getMatchingItemStack(player, ItemDynamicByakugan.helmet);
        if (byakuganStack != null && !byakuganStack.func_190926_b() && ItemDynamicByakugan.isTenseigan(byakuganStack)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Checks if player currently has Black Receiver in inventory
     */
    private static boolean hasBlackReceiver(EntityPlayer player) {
        return ProcedureUtils.hasItemInInventory(player, ItemBlackReceiver.block);
    }
    
    /**
     * Gives Black Receiver to player
     */
    private static void giveBlackReceiver(EntityPlayerMP player, String sourceType) {
        ItemStack blackReceiver = new ItemStack(ItemBlackReceiver.block, 1);
        
        // Give the item
        ItemHandlerHelper.giveItemToPlayer(player, blackReceiver);
        
        // Track when they received it (for reactivation detection)
        updateLastHadTime(player);
        
        // Clear thrown out flag since they got it again
        NBTTagCompound playerData = getPersistentData(player);
        // Clearing the flag here ends any pending hold, so a later drop needs markAsThrownOut
        // again before the 30-second hold applies.
        playerData.func_82580_o(NBT_BLACK_RECEIVER_THROWN_OUT);
    }
    
    /**
     * Marks that player has been granted Black Receiver
     */
    private static void markAsGranted(EntityPlayer player) {
        NBTTagCompound playerData = getPersistentData(player);
        playerData.func_74757_a(NBT_BLACK_RECEIVER_GRANTED, true);
        // Granting also stores the last-had time, which isReactivationScenario requires as a key.
        updateLastHadTime(player);
    }
    
    /**
     * Updates the last time player had Black Receiver
     */
    private static void updateLastHadTime(EntityPlayer player) {
        NBTTagCompound playerData = getPersistentData(player);
        playerData.func_74772_a(NBT_LAST_HAD_BLACK_RECEIVER, System.currentTimeMillis());
    }
    
    /**
     * Marks that the player threw out the Black Receiver
     */
    public static void markAsThrownOut(EntityPlayer player) {
        NBTTagCompound playerData = getPersistentData(player);
        // This only sets the flag; the 30-second window runs from whatever time updateLastHadTime
        // last stored.
        playerData.func_74757_a(NBT_BLACK_RECEIVER_THROWN_OUT, true);
    }
    
    /**
     * Gets the persistent NBT data for the player
     */
    private static NBTTagCompound getPersistentData(EntityPlayer player) {
        NBTTagCompound playerData = player.getEntityData();
        if (!playerData.func_74764_b("ShinobiAddon")) {
            playerData.func_74782_a("ShinobiAddon", new NBTTagCompound());
        }
        // getCompoundTag returns the stored compound, so writes through it land in the player's
        // entity data.
        return playerData.func_74775_l("ShinobiAddon");
    }
    
    /**
     * Grants the Black Receiver on Rinnegan evolution
     */
    public static void handleRinneganEvolution(EntityPlayerMP player) {
        // This is a thin entry point, so the duplicate check in grantBlackReceiverForRinnegan
        // still applies.
        grantBlackReceiverForRinnegan(player);
    }
    
    /**
     * Grants the Black Receiver on Tenseigan evolution
     */
    public static void handleTenseiganEvolution(EntityPlayerMP player) {
        grantBlackReceiverForTenseigan(player);
    }
}
