// Stand-in for Forge's BiomeDictionary, written from this project's calls: biome types (the
// nether and end biomes are typed as Forge types them).
package net.minecraftforge.common;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.ResourceLocation;
import net.minecraft.world.biome.Biome;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class BiomeDictionary {

    private static final Map<Biome, Set<Type>> TYPES = new IdentityHashMap<>();

    public static final class Type {
        public static final Type NETHER = new Type("NETHER");
        public static final Type END = new Type("END");

        private final String name;

        private Type(String name) {
            this.name = name;
        }
    }

    public static void addTypes(Biome biome, Type... types) {
        Set<Type> set = TYPES.computeIfAbsent(biome, b -> new HashSet<>());
        for (Type t : types) set.add(t);
    }

    public static boolean hasType(Biome biome, Type type) {
        // Only two types exist here, and only the vanilla hell and sky biomes get one (NETHER and
        // END), added again on each call; Forge's dictionary has many more types and types every
        // vanilla biome.
        typeVanilla("hell", Type.NETHER);
        typeVanilla("sky", Type.END);
        Set<Type> set = TYPES.get(biome);
        return set != null && set.contains(type);
    }

    private static void typeVanilla(String name, Type type) {
        Biome b = ForgeRegistries.BIOMES.getValue(new ResourceLocation("minecraft", name));
        if (b != null) addTypes(b, type);
    }
}
