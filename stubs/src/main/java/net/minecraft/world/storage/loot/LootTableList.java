// Stand-in for Minecraft's LootTableList, written from this project's calls: vanilla chest table ids.
package net.minecraft.world.storage.loot;

import net.minecraft.util.ResourceLocation;

/**
 * Unlike Minecraft, these ids are built directly and are not recorded in a set of built-in tables.
 */
public class LootTableList {
    public static final ResourceLocation field_186421_c = new ResourceLocation("minecraft", "chests/end_city_treasure");
    public static final ResourceLocation field_186425_g = new ResourceLocation("minecraft", "chests/nether_bridge");
    public static final ResourceLocation field_186427_i = new ResourceLocation("minecraft", "chests/stronghold_crossing");
    public static final ResourceLocation field_186428_j = new ResourceLocation("minecraft", "chests/stronghold_corridor");
    public static final ResourceLocation field_191192_o = new ResourceLocation("minecraft", "chests/woodland_mansion");
}
