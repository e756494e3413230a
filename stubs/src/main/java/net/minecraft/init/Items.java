// Stand-in for Minecraft's Items, written from this project's calls: the vanilla items the project
// names (Bootstrap registers them under minecraft: names).
package net.minecraft.init;

import net.minecraft.item.Item;
import net.minecraft.item.ItemFood;

/**
 * Each is a plain Item or ItemFood, so the egg cannot be thrown and cooked fish has no salmon
 * variant, unlike Minecraft's ItemEgg and ItemFishFood.
 */
public class Items {

    public static final Item field_190931_a = item("air", new Item());
    public static final Item field_151042_j = item("iron_ingot", new Item().func_77655_b("ingotIron"));
    public static final Item field_151045_i = item("diamond", new Item().func_77655_b("diamond"));
    public static final Item field_151007_F = item("string", new Item().func_77655_b("string"));
    public static final Item field_151015_O = item("wheat", new Item().func_77655_b("wheat"));
    public static final Item field_151025_P = item("bread", new ItemFood(5, 0.6F, false).func_77655_b("bread"));
    public static final Item field_151116_aA = item("leather", new Item().func_77655_b("leather"));
    public static final Item field_151121_aF = item("paper", new Item().func_77655_b("paper"));
    public static final Item field_151122_aG = item("book", new Item().func_77655_b("book"));
    public static final Item field_151110_aK = item("egg", new Item().func_77625_d(16).func_77655_b("egg"));
    public static final Item field_179566_aV = item("cooked_fish", new ItemFood(5, 0.6F, false).func_77655_b("fish.cod.cooked"));
    public static final Item field_151102_aT = item("sugar", new Item().func_77655_b("sugar"));
    public static final Item field_151069_bo = item("glass_bottle", new Item().func_77655_b("glassBottle"));
    public static final Item field_151071_bq = item("fermented_spider_eye", new Item().func_77655_b("fermentedSpiderEye"));
    public static final Item field_151166_bC = item("emerald", new Item().func_77655_b("emerald"));
    public static final Item field_151156_bN = item("nether_star", new Item().func_77655_b("netherStar"));
    public static final Item field_191525_da = item("iron_nugget", new Item().func_77655_b("ironNugget"));

    private static Item item(String name, Item item) {
        return item.setRegistryName("minecraft", name);
    }
}
