// Stand-in for NarutoMod's WorldKamuiDimension, written from this project's calls: the Kamui dimension, its
// id and its registration.
package net.narutomod.world;

import net.minecraft.world.DimensionType;
import net.minecraft.world.WorldProvider;
import net.minecraftforge.common.DimensionManager;

public class WorldKamuiDimension {

    public static final int DIMID = 23;
    private static DimensionType dtype;

    // host: called by NarutomodMod at pre-init.
    public static void register() {
        dtype = DimensionType.register("kamui", "_kamui", DIMID, WorldProviderKamui.class, false);
        DimensionManager.registerDimension(DIMID, dtype);
    }

    public static class WorldProviderKamui extends WorldProvider {
        @Override
        public DimensionType func_186058_p() {
            return dtype;
        }
    }
}
