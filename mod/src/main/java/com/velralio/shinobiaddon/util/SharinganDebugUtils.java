/*
 * Server-side debug commands that rewrite the Sharingan data on the Dynamic Sharingan worn in the
 * HEAD slot, plus one read-only status report. Every public method first calls checkHelmet, which
 * tells the player what is wrong and stops unless that helmet is worn. The three methods that
 * change data also return early when the world's field_72995_K flag is set (the client side), so
 * only the server edits the stack. Pattern names are checked against a fixed list before any
 * unlock, and changes are written directly to the worn ItemStack.
 */
package com.velralio.shinobiaddon.util;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.Arrays;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/**
 * Debug utilities for creative mode and testing.
 * ALL commands require the player to be wearing the Dynamic Sharingan helmet.
 * Removing the helmet immediately prevents any of these commands from working.
 */
public class SharinganDebugUtils {

    /**
     * Stored in lowercase; the error message in forceUnlockMangekyo joins them in this order to
     * show the player the valid choices.
     */
    private static final List<String> ALLOWED_PATTERNS = Arrays.asList(
        "itachi", "madara", "baru", "naori", "fugaku", "indra", "naka", "rai",
        "izuna", "nanashi", "shisui", "sasuke", "obito"
    );

    private static boolean isValidPattern(String pattern) {
        // Ignores case, so "Itachi" or "ITACHI" passes as well as "itachi".
        return ALLOWED_PATTERNS.stream().anyMatch(p -> p.equalsIgnoreCase(pattern));
    }

    /** Returns the player's head armor slot — helmet only, no hand fallback. */
    private static ItemStack getHelmet(EntityPlayer player) {
        // Reads only the HEAD armor slot, so a helmet kept in a DynamicSlot capability is not
        // found here, unlike DojutsuSlotHelper.getActiveDojutsuHelmet.
        return player.func_184582_a(EntityEquipmentSlot.HEAD);
    }

    /** Returns true if the player is wearing Dynamic Sharingan in the head slot; otherwise sends an error. */
    private static boolean checkHelmet(EntityPlayer player) {
        ItemStack helmet = getHelmet(player);
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            player.func_145747_a(new TextComponentString(
                TextFormatting.RED + "You must be wearing Dynamic Sharingan!"
            ));
            return false;
        }
        return true;
    }

    /**
     * Force unlock any Mangekyo pattern instantly (raises to 3-tomoe first if below).
     * Only works if wearing Dynamic Sharingan.
     */
    public static void forceUnlockMangekyo(EntityPlayer player, String pattern) {
        // Client-side calls stop here so the stack is only changed on the server.
        if (player.field_70170_p.field_72995_K) return;
        if (!checkHelmet(player)) return;
        // This is the same worn stack that checkHelmet inspected, so every setter below changes
        // the item on the player's head.
        ItemStack helmet = getHelmet(player);

        // Lowercasing makes the unlocked pattern always lowercase; the chat line below then
        // capitalises it, so "SASUKE" is shown as "Sasuke".
        pattern = pattern.toLowerCase();

        // Validate the pattern
        if (!isValidPattern(pattern)) {
            player.func_145747_a(new TextComponentString(
                TextFormatting.RED + "Invalid Mangekyo pattern! Allowed: " + String.join(", ", ALLOWED_PATTERNS)
            ));
            return;
        }

        // Set to 3-tomoe if below
        if (ItemDynamicSharingan.getTomoeLevel(helmet) < 3) {
            // A helmet at 0, 1 or 2 tomoe is raised to 3 before the unlock; a helmet already at 3
            // is left as it is and gets no tomoe message.
            ItemDynamicSharingan.setTomoeLevel(helmet, 3);
            player.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "DEBUG: Set to 3-Tomoe Sharingan"
            ));
        }

        ItemDynamicSharingan.unlockMangekyo(helmet, pattern);
        // Switches the current form to Mangekyo so the new pattern is in use as soon as it is
        // unlocked.
        ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_MANGEKYO);

        player.func_145747_a(new TextComponentString(
            TextFormatting.DARK_RED + "DEBUG: Mangekyo Sharingan unlocked!"
        ));
        player.func_145747_a(new TextComponentString(
            TextFormatting.GOLD + "Pattern: " + pattern.substring(0, 1).toUpperCase() + pattern.substring(1)
        ));
        player.func_145747_a(new TextComponentString(
            TextFormatting.GRAY + "Use Z/X to cycle forms, F for Susanoo, R for Kuro Hokai"
        ));
    }

    /**
     * Set tomoe level without unlocking Mangekyo (for testing).
     * Only works if wearing Dynamic Sharingan.
     */
    public static void setTomoeLevel(EntityPlayer player, int tomoeLevel) {
        if (player.field_70170_p.field_72995_K) return;
        if (!checkHelmet(player)) return;

        // Values outside 0 to 3 are refused before any write, so the helmet stays unchanged.
        if (tomoeLevel < 0 || tomoeLevel > 3) {
            player.func_145747_a(new TextComponentString(
                TextFormatting.RED + "Invalid tomoe level! Use 0-3"
            ));
            return;
        }

        ItemStack helmet = getHelmet(player);
        ItemDynamicSharingan.setTomoeLevel(helmet, tomoeLevel);
        // Any level above zero selects form 1 and zero selects form 0; for example, level 2 gives
        // form 1. Mangekyo flags are not touched.
        ItemDynamicSharingan.setSharinganForm(helmet, tomoeLevel > 0 ? 1 : 0);

        player.func_145747_a(new TextComponentString(
            TextFormatting.GOLD + "DEBUG: Set to " + tomoeLevel + "-Tomoe Sharingan"
        ));
    }

    /**
     * Reset Sharingan to base tomoe state (0-tomoe unawakened) by resetting its Sharingan NBT keys.
     * Only works if wearing Dynamic Sharingan.
     */
    public static void resetSharingan(EntityPlayer player) {
        if (player.field_70170_p.field_72995_K) return;
        if (!checkHelmet(player)) return;

        ItemStack helmet = getHelmet(player);
        // Creates a tag first when the helmet has none, so the writes below always have a compound
        // to write into.
        if (!helmet.func_77942_o()) helmet.func_77982_d(new NBTTagCompound());
        NBTTagCompound nbt = helmet.func_77978_p();

        // Each key is overwritten with a default value instead of being removed; max_form is set
        // to 1, unlike the other counters, which go to zero.
        nbt.func_74768_a("sharingan_form", 0);
        nbt.func_74768_a("tomoe_level", 0);
        nbt.func_74757_a("mangekyo_unlocked", false);
        nbt.func_74757_a("has_mangekyo", false);
        nbt.func_74778_a("mangekyo_type", "");
        nbt.func_74768_a("max_form", 1);
        nbt.func_74757_a("sharingan_active", false);
        nbt.func_74757_a("is_active", false);
        nbt.func_74757_a("eternal_mangekyo", false);
        nbt.func_74757_a("rinnegan_unlocked", false);
        nbt.func_74757_a("rinne_sharingan_activated", false);
        nbt.func_74757_a("is_rinne_tomoe", false);
        nbt.func_74778_a("custom_ems_pattern", "");
        nbt.func_74776_a("eye_strain", 0.0f);
        nbt.func_74768_a("strain_level", 0);
        nbt.func_74780_a("helmet_battle_experience", 0.0);
        nbt.func_74757_a("is_one_eyed", false);
        nbt.func_74778_a("eye_side", "");

        player.func_145747_a(new TextComponentString(
            TextFormatting.GRAY + "DEBUG: Sharingan reset to 0-tomoe unawakened state"
        ));
    }

    /**
     * Show current Sharingan status.
     * Only works if wearing Dynamic Sharingan.
     */
    public static void showSharinganStatus(EntityPlayer player) {
        // No client-side check here, because this method only reads and sends messages.
        if (!checkHelmet(player)) return;
        ItemStack helmet = getHelmet(player);

        int form = ItemDynamicSharingan.getSharinganForm(helmet);
        int tomoeLevel = ItemDynamicSharingan.getTomoeLevel(helmet);
        int maxForm = ItemDynamicSharingan.getMaxAccessibleForm(helmet);
        boolean hasMS = ItemDynamicSharingan.hasMangekyoUnlocked(helmet);
        String msType = ItemDynamicSharingan.getMangekyoType(helmet);
        boolean isActive = ItemDynamicSharingan.isActive(helmet);
        // The result of this call is discarded and never shown.
        ItemDynamicSharingan.isRinneSharinganActivated(helmet);

        player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "=== SHARINGAN STATUS ==="));
        player.func_145747_a(new TextComponentString(
            TextFormatting.WHITE + "Current Form: " + form + " (Max: " + maxForm + ")"
        ));
        player.func_145747_a(new TextComponentString(
            TextFormatting.WHITE + "Tomoe Level: " + tomoeLevel + "/3"
        ));
        player.func_145747_a(new TextComponentString(
            TextFormatting.WHITE + "Is Active: " + (isActive ? "Yes" : "No")
        ));
        player.func_145747_a(new TextComponentString(
            TextFormatting.WHITE + "Mangekyo Unlocked: " + (hasMS ? "Yes" : "No")
        ));
        // The pattern line appears only when a Mangekyo is unlocked and a type string exists.
        if (hasMS && msType != null) {
            player.func_145747_a(new TextComponentString(
                TextFormatting.WHITE + "Mangekyo Pattern: " + msType
            ));
        }
    }
}
