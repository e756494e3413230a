// Stand-in for Minecraft's WorldSavedData, written from this project's calls: named data that
// MapStorage writes to its file while it is marked dirty.
package net.minecraft.world.storage;

import net.minecraft.nbt.NBTTagCompound;

public abstract class WorldSavedData {
    public final String field_76190_i;
    private boolean dirty;

    public WorldSavedData(String name) {
        this.field_76190_i = name;
    }

    public abstract void func_76184_a(NBTTagCompound nbt);

    public abstract NBTTagCompound func_189551_b(NBTTagCompound compound);

    public void func_76185_a() {
        this.func_76186_a(true);
    }

    public void func_76186_a(boolean isDirty) {
        this.dirty = isDirty;
    }

    public boolean func_76188_b() {
        return this.dirty;
    }
}
