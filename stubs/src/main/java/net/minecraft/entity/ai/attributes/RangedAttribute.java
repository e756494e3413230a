// Stand-in for Minecraft's RangedAttribute, written from this project's calls.
package net.minecraft.entity.ai.attributes;

import javax.annotation.Nullable;

public class RangedAttribute extends BaseAttribute {
    private final double minimumValue;
    private final double maximumValue;
    private String description;

    public RangedAttribute(@Nullable IAttribute parent, String name, double defaultValue, double minimumValue, double maximumValue) {
        // Unchecked; Minecraft throws if the minimum exceeds the maximum or the default lies
        // outside them.
        super(parent, name, defaultValue);
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
    }

    public RangedAttribute func_111117_a(String description) {
        this.description = description;
        return this;
    }

    @Override
    public double func_111109_a(double value) {
        return Math.max(this.minimumValue, Math.min(this.maximumValue, value));
    }
}
