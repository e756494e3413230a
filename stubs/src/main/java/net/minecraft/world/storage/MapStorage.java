// Stand-in for Minecraft's MapStorage, written from this project's calls: saved data by name. With a
// data folder (the server's world/data) data not yet loaded is read from <name>.dat through the
// class's (String) constructor, and saving writes the data marked dirty back there; without one
// (client worlds) it is kept in memory only.
package net.minecraft.world.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MapStorage {
    private static final Logger LOGGER = LogManager.getLogger();
    private final Map<String, WorldSavedData> loadedDataMap = new HashMap<>();
    @Nullable
    private final File dataDir;

    public MapStorage() {
        this(null);
    }

    // host: vanilla takes the world's save handler; the stand-in takes its data folder
    public MapStorage(@Nullable File dataDir) {
        this.dataDir = dataDir;
    }

    @Nullable
    public WorldSavedData func_75742_a(Class<? extends WorldSavedData> clazz, String dataIdentifier) {
        WorldSavedData data = this.loadedDataMap.get(dataIdentifier);
        if (data == null && this.dataDir != null) {
            File file = new File(this.dataDir, dataIdentifier + ".dat");
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    data = clazz.getConstructor(String.class).newInstance(dataIdentifier);
                    data.func_76184_a(CompressedStreamTools.func_74796_a(in).func_74775_l("data"));
                    this.loadedDataMap.put(dataIdentifier, data);
                } catch (Exception e) {
                    LOGGER.error("Could not load saved data " + dataIdentifier, e);
                    data = null;
                }
            }
        }
        return clazz.isInstance(data) ? data : null;
    }

    public void func_75745_a(String dataIdentifier, WorldSavedData data) {
        this.loadedDataMap.put(dataIdentifier, data);
    }

    public void func_75744_a() {
        if (this.dataDir == null) {
            return;
        }
        for (WorldSavedData data : this.loadedDataMap.values()) {
            if (data.func_76188_b()) {
                this.dataDir.mkdirs();
                NBTTagCompound root = new NBTTagCompound();
                root.func_74782_a("data", data.func_189551_b(new NBTTagCompound()));
                try (OutputStream out = new FileOutputStream(new File(this.dataDir, data.field_76190_i + ".dat"))) {
                    CompressedStreamTools.func_74799_a(root, out);
                    data.func_76186_a(false);
                } catch (IOException e) {
                    LOGGER.error("Could not save saved data " + data.field_76190_i, e);
                }
            }
        }
    }
}
