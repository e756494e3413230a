// Stand-in for Forge's RegistryEvent, written from this project's calls: the registry events
// (register into one registry; missing mappings of a saved world).
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.eventhandler.GenericEvent;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class RegistryEvent<T extends IForgeRegistryEntry<T>> extends GenericEvent<T> {

    RegistryEvent(Class<T> clazz) {
        super(clazz);
    }

    public static class Register<T extends IForgeRegistryEntry<T>> extends RegistryEvent<T> {
        private final IForgeRegistry<T> registry;
        private final ResourceLocation name;

        public Register(ResourceLocation name, IForgeRegistry<T> registry) {
            super(registry.getRegistrySuperType());
            this.name = name;
            this.registry = registry;
        }

        public IForgeRegistry<T> getRegistry() {
            return registry;
        }

        public ResourceLocation getName() {
            return name;
        }
    }

    public static class MissingMappings<T extends IForgeRegistryEntry<T>> extends RegistryEvent<T> {
        private final List<Mapping<T>> mappings;

        public MissingMappings(Class<T> type, List<Mapping<T>> mappings) {
            super(type);
            this.mappings = mappings;
        }

        public List<Mapping<T>> getAllMappings() {
            return new ArrayList<>(mappings);
        }

        public static class Mapping<T extends IForgeRegistryEntry<T>> {
            public final ResourceLocation key;
            public final int id;
            private T target;
            private boolean warned;

            public Mapping(ResourceLocation key, int id) {
                this.key = key;
                this.id = id;
            }

            /**
             * remap and warn only record the choice, and nothing in this stub reads target or
             * warned; Forge acts on each mapping's recorded action once the event is done.
             */
            public void remap(T target) {
                this.target = target;
            }

            public void warn() {
                warned = true;
            }

        }
    }
}
