// Stand-in for Minecraft's WorldProviderHell, written from this project's calls (the vanilla dimension types).
package net.minecraft.world;

public class WorldProviderHell extends WorldProvider {
    @Override
    public DimensionType func_186058_p() {
        return DimensionType.NETHER;
    }

    @Override
    protected void func_76572_b() {
        super.func_76572_b();
        this.field_76575_d = true;
        this.field_76576_e = true;
    }
}
