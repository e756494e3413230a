// Stand-in for Minecraft's Biome, written from this project's calls: a registry entry with a name
// and the creatures it spawns.
package net.minecraft.world.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EnumCreatureType;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class Biome extends IForgeRegistryEntry.Impl<Biome> {
    private static final List<Biome> BY_ID = new ArrayList<>();
    private final String biomeName;
    private final Map<EnumCreatureType, List<Biome.SpawnListEntry>> spawnLists = new EnumMap<>(EnumCreatureType.class);

    public Biome(Biome.BiomeProperties properties) {
        this.biomeName = properties.biomeName;
        for (EnumCreatureType type : EnumCreatureType.values()) {
            // Lists start empty here, unlike Minecraft, whose biomes start with default animals
            // and monsters.
            this.spawnLists.put(type, new ArrayList<>());
        }
        BY_ID.add(this);
    }

    public List<Biome.SpawnListEntry> func_76747_a(EnumCreatureType creatureType) {
        return this.spawnLists.get(creatureType);
    }

    public static int func_185362_a(Biome biome) {
        // Ids here follow construction order, not the biome registry's ids.
        return BY_ID.indexOf(biome);
    }

    public static class BiomeProperties {
        private final String biomeName;

        public BiomeProperties(String nameIn) {
            this.biomeName = nameIn;
        }
    }

    public static class SpawnListEntry {
        public Class<? extends EntityLiving> field_76300_b;
        public int field_76292_a;
        public int field_76301_c;
        public int field_76299_d;

        public SpawnListEntry(Class<? extends EntityLiving> entityclassIn, int weight, int groupCountMin, int groupCountMax) {
            this.field_76300_b = entityclassIn;
            this.field_76292_a = weight;
            this.field_76301_c = groupCountMin;
            this.field_76299_d = groupCountMax;
        }
    }
}
