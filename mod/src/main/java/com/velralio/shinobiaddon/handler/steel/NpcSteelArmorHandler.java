package com.velralio.shinobiaddon.handler.steel;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Stores NPC Steel Impervious Armor state in the entity's persistent NBT data
 * so it survives chunk save/unload. Mirrors PlayerSteelArmorHandler's API.
 */
public final class NpcSteelArmorHandler {

    /**
     * Same key as PlayerSteelArmorHandler, so players and NPCs keep the flag under the same
     * entity-data name.
     */
    private static final String NBT_STEEL_ARMOR_ACTIVE = "SteelArmorActive";

    private NpcSteelArmorHandler() {}

    /** Returns true if the armor is active on the given entity. Never loads chunks. */
    public static boolean isSteelArmorActive(EntityLivingBase npc) {
        if (npc == null || npc.field_70170_p == null) return false;
        try {
            NBTTagCompound data = npc.getEntityData();
            return data.func_74767_n(NBT_STEEL_ARMOR_ACTIVE);
        } catch (Throwable t) {
            // Any failure, an Error included, reads as inactive instead of propagating into the
            // caller's tick or damage handling.
            return false;
        }
    }

    /** Sets the armor active state on the NPC. */
    public static void setSteelArmorActive(EntityLivingBase npc, boolean active) {
        if (npc == null || npc.field_70170_p == null) return;
        try {
            NBTTagCompound data = npc.getEntityData();
            data.func_74757_a(NBT_STEEL_ARMOR_ACTIVE, active);
        } catch (Throwable t) {
            // Unlike the player setter, nothing is sent to clients here, and failures are only
            // logged.
            System.err.println("[NpcSteelArmorHandler] Error setting state: " + t.getMessage());
        }
    }
}
