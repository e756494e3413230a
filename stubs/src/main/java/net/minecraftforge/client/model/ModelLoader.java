// Stand-in for Forge's ModelLoader, written from this project's calls: keeps the inventory model
// set for each item and metadata.
package net.minecraftforge.client.model;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.item.Item;

public class ModelLoader {

    private static final Map<Item, Map<Integer, ModelResourceLocation>> CUSTOM_MODELS = new IdentityHashMap<>();

    public static void setCustomModelResourceLocation(Item item, int metadata, ModelResourceLocation model) {
        CUSTOM_MODELS.computeIfAbsent(item, i -> new HashMap<>()).put(metadata, model);
    }

    // host: the inventory model set for the item and metadata (null: none)
    public static ModelResourceLocation getCustomModel(Item item, int metadata) {
        Map<Integer, ModelResourceLocation> byMeta = CUSTOM_MODELS.get(item);
        return byMeta == null ? null : byMeta.get(metadata);
    }
}
