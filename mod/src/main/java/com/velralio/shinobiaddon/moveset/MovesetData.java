package com.velralio.shinobiaddon.moveset;

import com.velralio.shinobiaddon.stats.ShinobiPersistedData;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Manages 3 equippable skill slots for every combat system.
 * NBT keys follow the pattern: <school_key>_slot_<slotNumber>  (slotNumber 1–3).
 */
public class MovesetData {

    // ── Public API ─────────────────────────────────────────────────────────

    /** Returns the move equipped in {@code slotNumber} (1–3) for {@code school}. */
    public static String getSlot(EntityPlayer player, MoveSchool school, int slotNumber) {
        // For example KENJUTSU slot 2 is stored as "kenjutsu_slot_2". The slot number is not
        // range-checked, so any int forms a key.
        String tag = tagFor(school, slotNumber);
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        // Any stored value wins; only an absent key falls back to the school default.
        if (nbt.func_74764_b(tag)) return nbt.func_74779_i(tag);
        return school.defaultMoveId(slotNumber);
    }

    /** Equips {@code moveId} into slot {@code slotNumber} for {@code school}. */
    public static void setSlot(EntityPlayer player, MoveSchool school, int slotNumber, String moveId) {
        // This does not check that the move is unlocked or registered.
        ShinobiPersistedData.get(player).func_74778_a(tagFor(school, slotNumber), moveId);
    }

    // ── Internal ───────────────────────────────────────────────────────────

    private static String tagFor(MoveSchool school, int slotNumber) {
        return school.key + "_slot_" + slotNumber;
    }

    private MovesetData() {} // utility class
}
