// Stand-in for Minecraft's DataSerializer, written from this project's calls: makes keys and
// copies values (the host's sync copies data manager values from server to client).
package net.minecraft.network.datasync;

public interface DataSerializer<T> {
    default DataParameter<T> func_187161_a(int id) {
        return new DataParameter<>(id, this);
    }

    T func_192717_a(T value);
}
