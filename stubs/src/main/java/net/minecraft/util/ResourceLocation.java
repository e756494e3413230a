// Stand-in for Minecraft's ResourceLocation, written from this project's calls: a "domain:path" name
// (domain "minecraft" when none is given).
package net.minecraft.util;

public class ResourceLocation implements Comparable<ResourceLocation> {

    protected final String field_110626_a;
    protected final String field_110625_b;

    public ResourceLocation(String name) {
        int i = name.indexOf(':');
        // In Minecraft the colon must be past index 1, so "a:b" gets domain minecraft there but a
        // here; Minecraft also lowercases in Locale.ROOT.
        this.field_110626_a = (i > 0 ? name.substring(0, i) : "minecraft").toLowerCase();
        this.field_110625_b = (i >= 0 ? name.substring(i + 1) : name).toLowerCase();
    }

    public ResourceLocation(String domain, String path) {
        this.field_110626_a = (domain == null || domain.isEmpty() ? "minecraft" : domain).toLowerCase();
        this.field_110625_b = path.toLowerCase();
    }

    public String func_110623_a() {
        return this.field_110625_b;
    }

    public String func_110624_b() {
        return this.field_110626_a;
    }

    @Override
    public String toString() {
        return this.field_110626_a + ":" + this.field_110625_b;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o) {
        return toString().compareTo(o.toString());
    }
}
