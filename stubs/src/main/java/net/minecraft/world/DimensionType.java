// Stand-in for Minecraft's DimensionType, written from this project's calls: the vanilla types and
// the ones mods add through Forge's register. (Vanilla's is an enum that Forge extends at run
// time; the stand-in is a plain class with the same constants.)
package net.minecraft.world;

public final class DimensionType {
    public static final DimensionType OVERWORLD = new DimensionType(0, "overworld", "", WorldProviderSurface.class);
    public static final DimensionType NETHER = new DimensionType(-1, "the_nether", "_nether", WorldProviderHell.class);
    public static final DimensionType THE_END = new DimensionType(1, "the_end", "_end", WorldProviderEnd.class);

    private final int id;
    private final String name;
    private final String suffix;
    private final Class<? extends WorldProvider> clazz;

    private DimensionType(int id, String name, String suffix, Class<? extends WorldProvider> clazz) {
        this.id = id;
        this.name = name;
        this.suffix = suffix;
        this.clazz = clazz;
    }

    public int func_186068_a() {
        return this.id;
    }

    public WorldProvider func_186070_d() {
        try {
            return this.clazz.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new Error("Could not create new dimension", e);
        }
    }

    public static DimensionType register(String name, String suffix, int id, Class<? extends WorldProvider> provider, boolean keepLoaded) {
        return new DimensionType(id, name, suffix, provider);
    }

    public String toString() {
        return this.name;
    }
}
