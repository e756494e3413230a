// Stand-in for Minecraft's PropertyInteger, written from this project's calls: an integer block state
// property with a range.
package net.minecraft.block.properties;

public class PropertyInteger implements IProperty<Integer> {

    private final String name;
    private final int min;
    private final int max;

    protected PropertyInteger(String name, int min, int max) {
        this.name = name;
        this.min = min;
        this.max = max;
    }

    public static PropertyInteger func_177719_a(String name, int min, int max) {
        return new PropertyInteger(name, min, max);
    }

    @Override
    public String func_177701_a() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name + "[" + this.min + ".." + this.max + "]";
    }
}
