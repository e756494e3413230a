/*
 * Stores the player's three equipped taijutsu move ids as string entries in the compound from
 * ShinobiPersistedData. Each slot has its own getter and setter, and the numbered getSlot and
 * setSlot methods route to them. Missing slots read as a default id. Ids are written as given,
 * without checking the registry or what the player has unlocked.
 */
package com.velralio.shinobiaddon.taijutsu;

import com.velralio.shinobiaddon.stats.ShinobiPersistedData;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public class TaijutsuMovesetData {
    private static final String SLOT_1_TAG = "taijutsu_slot_1";
    private static final String SLOT_2_TAG = "taijutsu_slot_2";
    private static final String SLOT_3_TAG = "taijutsu_slot_3";

    
    /**
     * Absent key gives "basic_strike".
     */
    public static String getSlot1(EntityPlayer player) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        return nbt.func_74764_b(SLOT_1_TAG) ? nbt.func_74779_i(SLOT_1_TAG) : "basic_strike";
    }

    
    /**
     * Absent key gives "basic_kick", so a fresh player has a strike, a kick and a strike in slots
     * 1 to 3.
     */
    public static String getSlot2(EntityPlayer player) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        return nbt.func_74764_b(SLOT_2_TAG) ? nbt.func_74779_i(SLOT_2_TAG) : "basic_kick";
    }

    
    public static String getSlot3(EntityPlayer player) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        return nbt.func_74764_b(SLOT_3_TAG) ? nbt.func_74779_i(SLOT_3_TAG) : "basic_strike";
    }

    
    /**
     * The write goes straight into the persisted compound; no separate save call is made here.
     */
    public static void setSlot1(EntityPlayer player, String moveId) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        nbt.func_74778_a(SLOT_1_TAG, moveId);
    }

    
    public static void setSlot2(EntityPlayer player, String moveId) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        nbt.func_74778_a(SLOT_2_TAG, moveId);
    }

    public static void setSlot3(EntityPlayer player, String moveId) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        nbt.func_74778_a(SLOT_3_TAG, moveId);
    }

    
    /**
     * Any number other than 1, 2 or 3, including 0 or negatives, returns "basic_strike" without
     * reading stored data.
     */
    public static String getSlot(EntityPlayer player, int slotNumber) {
        switch (slotNumber) {
            case 1:
                return getSlot1(player);
            case 2:
                return getSlot2(player);
            case 3:
                return getSlot3(player);
            default:
                return "basic_strike";
        }
    }

    
    /**
     * Numbers outside 1 to 3 fall through the switch and nothing is stored.
     */
    public static void setSlot(EntityPlayer player, int slotNumber, String moveId) {
        switch (slotNumber) {
            case 1:
                setSlot1(player, moveId);
                break;
            case 2:
                setSlot2(player, moveId);
                break;
            case 3:
                setSlot3(player, moveId);
                break;
        }
    }
}
