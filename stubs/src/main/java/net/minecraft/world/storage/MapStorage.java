// Stand-in for Minecraft's MapStorage, written from this project's calls: saved data by name,
// kept in memory for the session.
package net.minecraft.world.storage;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class MapStorage {
    private final Map<String, WorldSavedData> loadedDataMap = new HashMap<>();

    @Nullable
    public WorldSavedData func_75742_a(Class<? extends WorldSavedData> clazz, String dataIdentifier) {
        WorldSavedData data = this.loadedDataMap.get(dataIdentifier);
        return clazz.isInstance(data) ? data : null;
    }

    public void func_75745_a(String dataIdentifier, WorldSavedData data) {
        this.loadedDataMap.put(dataIdentifier, data);
    }
}
