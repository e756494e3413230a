// Stand-in for Forge's ForgeRegistries, written from this project's calls: the game's registries,
// the one place items, blocks, potions, sounds, biomes, entities, recipes, enchantments and potion
// types are kept by name.
package net.minecraftforge.fml.common.registry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.item.Item;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionType;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.world.biome.Biome;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class ForgeRegistries {

    public static final IForgeRegistry<Block> BLOCKS = make("blocks", Block.class);
    public static final IForgeRegistry<Item> ITEMS = make("items", Item.class);
    public static final IForgeRegistry<Potion> POTIONS = make("potions", Potion.class);
    public static final IForgeRegistry<Biome> BIOMES = make("biomes", Biome.class);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make("soundevents", SoundEvent.class);
    public static final IForgeRegistry<PotionType> POTION_TYPES = make("potiontypes", PotionType.class);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = make("enchantments", Enchantment.class);
    public static final IForgeRegistry<EntityEntry> ENTITIES = make("entities", EntityEntry.class);
    public static final IForgeRegistry<IRecipe> RECIPES = make("recipes", IRecipe.class);

    private static List<IForgeRegistry<?>> all;

    private static <V extends IForgeRegistryEntry<V>> IForgeRegistry<V> make(String name, Class<V> type) {
        IForgeRegistry<V> r = new ForgeRegistry<>(new ResourceLocation("minecraft", name), type);
        if (all == null) all = new ArrayList<>();
        all.add(r);
        return r;
    }

    // host: every registry, blocks and items first, then the others by registry name (the order
    // Forge fires their registry events in)
    public static List<IForgeRegistry<?>> registries() {
        List<IForgeRegistry<?>> list = new ArrayList<>(all.subList(2, all.size()));
        list.sort((a, b) -> a.getRegistryName().toString().compareTo(b.getRegistryName().toString()));
        list.addAll(0, Arrays.asList(BLOCKS, ITEMS));
        return list;
    }
}
