// Stand-in for Forge's ForgeRegistry, written from this project's calls: keeps the entries it is
// given under their registry names, in registration order.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.ResourceLocation;

public class ForgeRegistry<V extends IForgeRegistryEntry<V>> implements IForgeRegistry<V> {

    private final ResourceLocation name;
    private final Class<V> superType;
    private final Map<ResourceLocation, V> byName = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name, Class<V> superType) {
        this.name = name;
        this.superType = superType;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return name;
    }

    @Override
    public Class<V> getRegistrySuperType() {
        return superType;
    }

    @Override
    public void register(V value) {
        ResourceLocation key = value.getRegistryName();
        if (key == null) {
            throw new NullPointerException("Can't use a null-name for the registry, object " + value + ".");
        }
        V old = byName.get(key);
        if (old == value) return;
        if (old != null) {
            throw new IllegalArgumentException("The name " + key + " has been registered twice, for " + old + " and " + value + ".");
        }
        if (byValue.containsKey(value)) {
            throw new IllegalArgumentException("The object " + value + " has been registered twice, using the names " + byValue.get(value) + " and " + key + ".");
        }
        // No numeric id is given here, unlike Forge, which gives each entry an integer id.
        byName.put(key, value);
        byValue.put(value, key);
    }

    @Override
    @SafeVarargs
    public final void registerAll(V... values) {
        for (V v : values) register(v);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return byName.containsKey(key);
    }

    /**
     * A name never registered gives null here, where Forge gives the registry's default value,
     * such as air for blocks and items.
     */
    @Override
    public V getValue(ResourceLocation key) {
        return byName.get(key);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return byValue.get(value);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(byName.keySet());
    }

    @Override
    public Collection<V> getValuesCollection() {
        return Collections.unmodifiableCollection(byName.values());
    }

    @Override
    public Iterator<V> iterator() {
        return getValuesCollection().iterator();
    }
}
