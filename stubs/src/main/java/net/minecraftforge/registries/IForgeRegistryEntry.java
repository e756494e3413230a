// Stand-in for Forge's IForgeRegistryEntry, written from this project's calls: a thing a registry
// holds under a name (items, blocks, potions, sounds, biomes, entity entries, recipes).
package net.minecraftforge.registries;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.Loader;

public interface IForgeRegistryEntry<V> {

    V setRegistryName(ResourceLocation name);

    ResourceLocation getRegistryName();

    Class<V> getRegistryType();

    class Impl<T extends IForgeRegistryEntry<T>> implements IForgeRegistryEntry<T> {

        private ResourceLocation registryName;

        // A name without a domain takes the id of the mod whose code is running (minecraft if none).
        public final T setRegistryName(String name) {
            String modid = Loader.instance().activeModId();
            return setRegistryName(new ResourceLocation(name.indexOf(':') < 0 ? (modid != null ? modid : "minecraft") + ":" + name : name));
        }

        public final T setRegistryName(String domain, String path) {
            return setRegistryName(new ResourceLocation(domain, path));
        }

        @Override
        @SuppressWarnings("unchecked")
        public final T setRegistryName(ResourceLocation name) {
            if (registryName != null) {
                throw new IllegalStateException("Attempted to set registry name " + name + " over " + registryName);
            }
            registryName = name;
            return (T) this;
        }

        @Override
        public final ResourceLocation getRegistryName() {
            return registryName;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Class<T> getRegistryType() {
            Class<?> c = getClass();
            while (c.getSuperclass() != Impl.class) c = c.getSuperclass();
            return (Class<T>) c;
        }
    }
}
