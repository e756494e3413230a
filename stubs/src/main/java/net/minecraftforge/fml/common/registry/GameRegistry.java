// Stand-in for FML's GameRegistry, written from this project's calls: registry lookup by type,
// world generators, and @ObjectHolder fields (filled by the loader after registration).
package net.minecraftforge.fml.common.registry;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.item.ItemStack;
import net.minecraftforge.fml.common.IWorldGenerator;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class GameRegistry {

    private static final List<IWorldGenerator> WORLD_GENERATORS = new ArrayList<>();

    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE, ElementType.FIELD})
    public @interface ObjectHolder {
        String value();
    }

    public static void registerWorldGenerator(IWorldGenerator generator, int modGenerationWeight) {
        WORLD_GENERATORS.add(generator);
    }

    // host: the world generators registered, in order
    public static List<IWorldGenerator> worldGenerators() {
        return Collections.unmodifiableList(WORLD_GENERATORS);
    }

    @SuppressWarnings("unchecked")
    public static <K extends IForgeRegistryEntry<K>> IForgeRegistry<K> findRegistry(Class<K> registryType) {
        for (IForgeRegistry<?> r : ForgeRegistries.registries()) {
            if (r.getRegistrySuperType() == registryType) return (IForgeRegistry<K>) r;
        }
        return null;
    }

    // the host has no furnace
    public static void addSmelting(Block input, ItemStack output, float xp) {
    }
}
