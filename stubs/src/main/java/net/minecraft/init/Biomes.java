// Stand-in for Minecraft's Biomes, written from this project's calls: the vanilla biomes the project
// names (Bootstrap registers them under minecraft: names).
package net.minecraft.init;

import net.minecraft.world.biome.Biome;

public class Biomes {

    public static final Biome field_76772_c = biome("plains", "Plains");
    public static final Biome field_76771_b = biome("ocean", "Ocean");
    public static final Biome field_76769_d = biome("desert", "Desert");
    public static final Biome field_76778_j = biome("hell", "Hell");
    public static final Biome field_76774_n = biome("ice_flats", "Ice Plains");
    public static final Biome field_150589_Z = biome("mesa", "Mesa");

    private static Biome biome(String id, String name) {
        return new Biome(new Biome.BiomeProperties(name)).setRegistryName("minecraft", id);
    }
}
