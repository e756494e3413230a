package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

/**
 * Selects and fires one of six paths. The selected index is stored on the helmet stack's NBT, not
 * the player's, so it stays with the item.
 */
public class TenseiganSixPathsAbility {
    
    private static final String ABILITY_NAME = "Six Paths";
    
    // NBT key for tracking current path
    private static final String NBT_CURRENT_PATH = "tenseigan_six_paths_current";
    
    // Path names
    private static final String[] PATH_NAMES = {
        "Deva Path",      // 0
        "Asura Path",     // 1
        "Animal Path",    // 2
        "Preta Path",     // 3
        "Naraka Path",    // 4
        "Outer Path"      // 5
    };
    
    /**
     * Handle key press for Tenseigan abilities
     * @param player The player using the ability
     * @param isPressed Whether the key is pressed (true) or released (false)
     * @param isSwitching Whether this is a path switch or ability execution
     * @param bypassDojutsuCheck If true, skip the dojutsu check
     */
    public static void handleKeyPress(EntityPlayerMP player, boolean isPressed, boolean isSwitching, boolean bypassDojutsuCheck) {
        if (player == null || player.field_70170_p == null) return;
        
        World world = player.field_70170_p;
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        
        // The eye check guards both switching and activation.
        if (!bypassDojutsuCheck && !canUseSixPaths(player, helmet)) {
            return;
        }
        
        if (isSwitching) {
            // Switching happens on key release only; the press is ignored.
            if (!isPressed) {
                switchPath(player, helmet, bypassDojutsuCheck);
            }
        } else {
            int currentPath = getCurrentPath(helmet);
            handlePathActivation(player, helmet, currentPath, isPressed);
        }
    }
    
    /**
     * Handle key press for Tenseigan abilities with the dojutsu check enabled
     * @param player The player using the ability
     * @param isPressed Whether the key is pressed (true) or released (false)
     * @param isSwitching Whether this is a path switch or ability execution
     */
    public static void handleKeyPress(EntityPlayerMP player, boolean isPressed, boolean isSwitching) {
        handleKeyPress(player, isPressed, isSwitching, false);
    }
    
    /**
     * Switch to next Tenseigan path
     */
    public static void switchPath(EntityPlayerMP player, ItemStack helmet, boolean bypassDojutsuCheck) {
        int current = getCurrentPath(helmet);
        
        // Leaving Asura Path (index 1) deactivates it before the index moves on.
        if (current == 1) {
            AsuraPathAbility.deactivate(player);
        }
        
        // Cycles 0 to 5 and wraps 5 back to 0. The modulus must match the six entries in
        // PATH_NAMES.
        int next = (current + 1) % 6;
        setCurrentPath(helmet, next);
        
        // The golden prefix is only checked when the eye check is not bypassed. A bypassed switch
        // uses light purple instead of aqua.
        boolean isGolden = !bypassDojutsuCheck && ItemDynamicByakugan.isGoldenVariant(helmet);
        String goldenPrefix = isGolden ? TextFormatting.GOLD + "\u2726 " : "";
        TextFormatting color = bypassDojutsuCheck ? TextFormatting.LIGHT_PURPLE : TextFormatting.AQUA;
        
        player.func_146105_b(new TextComponentString(
            color + goldenPrefix + "Path: " + TextFormatting.WHITE + PATH_NAMES[next]), true);
    }
    
    /**
     * Switch to next Tenseigan path with the dojutsu check enabled
     */
    public static void switchPath(EntityPlayerMP player, ItemStack helmet) {
        switchPath(player, helmet, false);
    }
    
    /**
     * Handle path-specific ability activation
     */
    private static void handlePathActivation(EntityPlayerMP player, ItemStack helmet, 
                                            int path, boolean isPressed) {
        // Any exception from a path is shown to the player and printed, and is not passed on to
        // the caller.
        try {
            switch (path) {
                case 0: // Deva Path
                    // Most paths fire on release. Animal Path receives both press and release.
                    if (!isPressed) {
                        // The sneaking state is passed as the second argument.
                        TenseiganDevaPathAbility.execute(player, player.func_70093_af());
                    }
                    break;
                
                case 1: // Asura Path
                    if (!isPressed) {
                        AsuraPathAbility.execute(player);
                    }
                    break;
                
                case 2: // Animal Path
                    TenseiganAnimalPathAbility.handleKeyPress(player, isPressed);
                    break;
                
                case 3: // Preta Path
                    if (!isPressed) {
                        TenseiganPretaPathAbility.execute(player);
                    }
                    break;
                
                case 4: // Naraka Path
                    if (!isPressed) {
                        TenseiganNarakaPathAbility.execute(player);
                    }
                    break;
                
                case 5: // Outer Path
                    if (!isPressed) {
                        TenseiganOuterPathAbility.execute(player);
                    }
                    break;
                
                // Reached only if the stored index lies outside 0 to 5.
                default:
                    if (!isPressed) {
                        player.func_146105_b(new TextComponentString(
                            TextFormatting.GRAY + "This path is not yet implemented."), true);
                    }
                    break;
            }
        } catch (Exception e) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Error using Six Paths: " + e.getMessage()), true);
            System.err.println("[TenseiganSixPaths] Error: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Check if player has required Byakugan/Rinnegan power for Six Paths
     */
    private static boolean canUseSixPaths(EntityPlayerMP player, ItemStack helmet) {
        // Check Byakugan
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            // Must be in form 2
            if (ItemDynamicByakugan.getCurrentForm(helmet) != ItemDynamicByakugan.FORM_TENSEIGAN) {
                return false;
            }
            
            // Check if eye is activated
            if (!ItemDynamicByakugan.isActive(helmet)) {
                return false;
            }
            
            // Check if stage is at least 2
            if (ItemDynamicByakugan.getStage(helmet) < ItemDynamicByakugan.STAGE_TENSEIGAN) {
                return false;
            }
            
            return true;
        }
        
        // Check Rinnegan
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            // Must have Rinnegan unlocked
            if (!ItemDynamicSharingan.isRinneganUnlocked(helmet)) {
                return false;
            }
            
            // Must be in Rinnegan form
            if (!ItemDynamicSharingan.isInRinneganForm(helmet)) {
                return false;
            }
            
            // Check if eye is activated
            if (!ItemDynamicSharingan.isActive(helmet)) {
                return false;
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Get current selected path from helmet NBT
     */
    public static int getCurrentPath(ItemStack helmet) {
        // Reading has a side effect: a helmet without a tag gets an empty one. A missing key reads
        // as 0, which is Deva Path.
        if (!helmet.func_77942_o()) {
            helmet.func_77982_d(new NBTTagCompound());
        }
        return helmet.func_77978_p().func_74762_e(NBT_CURRENT_PATH);
    }
    
    /**
     * Set current path in helmet NBT
     */
    private static void setCurrentPath(ItemStack helmet, int path) {
        if (!helmet.func_77942_o()) {
            helmet.func_77982_d(new NBTTagCompound());
        }
        helmet.func_77978_p().func_74768_a(NBT_CURRENT_PATH, path);
    }
    
    /**
     * Get path name by index
     */
    public static String getPathName(int path) {
        // Out-of-range indices return "Unknown" instead of throwing.
        if (path >= 0 && path < PATH_NAMES.length && PATH_NAMES[path] != null) {
            return PATH_NAMES[path];
        }
        return "Unknown";
    }
    
}
