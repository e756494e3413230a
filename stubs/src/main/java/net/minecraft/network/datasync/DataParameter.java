// Stand-in for Minecraft's DataParameter, written from this project's calls: a key of an
// entity's data manager (id and serializer).
package net.minecraft.network.datasync;

public class DataParameter<T> {
    private final int id;
    private final DataSerializer<T> serializer;

    public DataParameter(int id, DataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    public int func_187155_a() {
        return this.id;
    }

    public DataSerializer<T> func_187156_b() {
        return this.serializer;
    }

    public boolean equals(Object other) {
        return other instanceof DataParameter && ((DataParameter<?>) other).id == this.id;
    }

    public int hashCode() {
        return this.id;
    }
}
