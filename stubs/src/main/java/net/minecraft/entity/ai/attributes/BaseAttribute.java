// Stand-in for Minecraft's BaseAttribute, written from this project's calls.
package net.minecraft.entity.ai.attributes;

import javax.annotation.Nullable;

public abstract class BaseAttribute implements IAttribute {
    private final IAttribute parent;
    private final String name;
    private final double defaultValue;
    private boolean shouldWatch;

    /**
     * A null name is kept here, unlike Minecraft, which throws IllegalArgumentException.
     */
    protected BaseAttribute(@Nullable IAttribute parent, String name, double defaultValue) {
        this.parent = parent;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    @Override
    public String func_111108_a() {
        return this.name;
    }

    @Override
    public double func_111110_b() {
        return this.defaultValue;
    }

    @Override
    public boolean func_111111_c() {
        return this.shouldWatch;
    }

    public BaseAttribute func_111112_a(boolean shouldWatch) {
        this.shouldWatch = shouldWatch;
        return this;
    }

    @Override
    @Nullable
    public IAttribute func_180372_d() {
        return this.parent;
    }

    public int hashCode() {
        return this.name.hashCode();
    }

    public boolean equals(Object other) {
        return other instanceof IAttribute && this.name.equals(((IAttribute) other).func_111108_a());
    }
}
