// Stand-in for Minecraft's RegistryNamespaced, written from this project's calls: objects by name.
package net.minecraft.util.registry;

import java.util.HashMap;
import java.util.Map;

public class RegistryNamespaced<K, V> {

    protected final Map<K, V> field_82596_a = new HashMap<>();

    public V func_82594_a(K name) {
        return this.field_82596_a.get(name);
    }
}
