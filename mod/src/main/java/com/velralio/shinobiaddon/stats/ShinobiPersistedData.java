package com.velralio.shinobiaddon.stats;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Single source of truth for player persistence.
 *
 * Addon data lives in player.getEntityData().getCompoundTag("PlayerPersisted").
 */
public final class ShinobiPersistedData {

    private ShinobiPersistedData() {}

    /** Returns the PlayerPersisted compound, creating it if absent. */
    public static NBTTagCompound get(EntityPlayer player) {
        // An absent compound is attached to the entity data before it is returned, so a caller's
        // writes land in the player's data.
        NBTTagCompound entityData = player.getEntityData();
        NBTTagCompound persisted;
        if (entityData.func_74764_b("PlayerPersisted")) {
            persisted = entityData.func_74775_l("PlayerPersisted");
        } else {
            persisted = new NBTTagCompound();
            entityData.func_74782_a("PlayerPersisted", persisted);
        }
        return persisted;
    }

    /**
     * Copies all PlayerPersisted data from source to target.
     */
    public static void copyAll(EntityPlayer from, EntityPlayer to) {
        NBTTagCompound src = get(from);
        NBTTagCompound dst = src.func_74737_b();
        // This replaces the target's compound as a whole; keys that only the target had are gone
        // afterwards.
        to.getEntityData().func_74782_a("PlayerPersisted", dst);
    }
}
