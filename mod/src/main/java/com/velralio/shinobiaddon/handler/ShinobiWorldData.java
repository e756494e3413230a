package com.velralio.shinobiaddon.handler;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.MapStorage;
import net.minecraft.world.storage.WorldSavedData;

/**
 * World-scoped persistent data, kept in the Overworld's map storage
 * so every dimension shares the same saved file.
 */
public class ShinobiWorldData extends WorldSavedData {
    public static final String NAME = "shinobiaddon_world";

    /** Wall-clock millis when this world's data was first created. */
    private long installedAtMillis = 0L;

    public ShinobiWorldData()           { super(NAME); }
    /**
     * MapStorage builds saved data by reflection through a String constructor, so this constructor
     * must stay.
     */
    public ShinobiWorldData(String n)   { super(n); }

    public long getInstalledAtMillis() { return installedAtMillis; }

    @Override
    public void func_76184_a(NBTTagCompound nbt) {
        // A file without the key reads as 0, which get() then backfills.
        installedAtMillis = nbt.func_74763_f("installedAtMillis");
    }

    @Override
    public NBTTagCompound func_189551_b(NBTTagCompound nbt) {
        nbt.func_74772_a("installedAtMillis", installedAtMillis);
        return nbt;
    }

    /**
     * Get the singleton world-data for the given world, or null
     * if {@code world} is null/client-side. Creating + persisting
     * happens automatically if it doesn't exist yet.
     */
    public static ShinobiWorldData get(World world) {
        if (world == null || world.field_72995_K) return null;
        // Always use the Overworld (dim 0) for the save file so all
        // dims read/write the same NBT.
        World overworld = world;
        // Falls back to the given world when there is no server or dimension 0 is not available.
        if (world.func_73046_m() != null) {
            WorldServer ws = world.func_73046_m().func_71218_a(0);
            if (ws != null) overworld = ws;
        }
        MapStorage storage = overworld.func_175693_T();
        if (storage == null) return null;
        ShinobiWorldData data =
                (ShinobiWorldData) storage.func_75742_a(ShinobiWorldData.class, NAME);
        // A new instance is registered with the storage and marked dirty, so the file is written
        // on the next save.
        if (data == null) {
            data = new ShinobiWorldData();
            data.installedAtMillis = System.currentTimeMillis();
            storage.func_75745_a(NAME, data);
            data.func_76185_a();
        } else if (data.installedAtMillis == 0L) {
            // Pre-existing world data file with no install timestamp: backfill it now.
            data.installedAtMillis = System.currentTimeMillis();
            data.func_76185_a();
        }
        return data;
    }
}
