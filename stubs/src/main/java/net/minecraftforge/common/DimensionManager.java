// Stand-in for Forge's DimensionManager, written from this project's calls: the dimension ids and
// their types; their worlds come from the running server.
package net.minecraftforge.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DimensionType;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.FMLCommonHandler;

public class DimensionManager {

    private static final Map<Integer, DimensionType> DIMENSIONS = new HashMap<>();

    static {
        DIMENSIONS.put(0, DimensionType.OVERWORLD);
        DIMENSIONS.put(-1, DimensionType.NETHER);
        DIMENSIONS.put(1, DimensionType.THE_END);
    }

    public static void registerDimension(int id, DimensionType type) {
        if (DIMENSIONS.containsKey(id)) {
            throw new IllegalArgumentException("Failed to register dimension for id " + id + ", One is already registered");
        }
        DIMENSIONS.put(id, type);
    }

    public static boolean isDimensionRegistered(int dim) {
        return DIMENSIONS.containsKey(dim);
    }

    public static DimensionType getProviderType(int dim) {
        DimensionType type = DIMENSIONS.get(dim);
        if (type == null) {
            throw new IllegalArgumentException("Could not get provider type for dimension " + dim + ", does not exist");
        }
        return type;
    }

    public static int getNextFreeDimId() {
        int next = 0;
        while (DIMENSIONS.containsKey(next)) next++;
        return next;
    }

    // The server's world of a registered dimension (made by the server when first asked), else null.
    public static WorldServer getWorld(int id) {
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        return server != null && DIMENSIONS.containsKey(id) ? server.func_71218_a(id) : null;
    }

    public static void initDimension(int dim) {
        getWorld(dim);
    }
}
