// Stand-in for Minecraft's RandomValueRange, written from this project's calls.
package net.minecraft.world.storage.loot;

public class RandomValueRange {
    private final float min;
    private final float max;

    public RandomValueRange(float minIn, float maxIn) {
        this.min = minIn;
        this.max = maxIn;
    }
}
