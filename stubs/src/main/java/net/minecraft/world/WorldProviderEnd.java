// Stand-in for Minecraft's WorldProviderEnd, written from this project's calls (the vanilla dimension types).
package net.minecraft.world;

public class WorldProviderEnd extends WorldProvider {
    @Override
    public DimensionType func_186058_p() {
        return DimensionType.THE_END;
    }
}
