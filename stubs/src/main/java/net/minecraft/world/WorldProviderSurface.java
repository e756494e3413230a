// Stand-in for Minecraft's WorldProviderSurface, written from this project's calls (the vanilla dimension types).
package net.minecraft.world;

public class WorldProviderSurface extends WorldProvider {
    @Override
    public DimensionType func_186058_p() {
        return DimensionType.OVERWORLD;
    }
}
