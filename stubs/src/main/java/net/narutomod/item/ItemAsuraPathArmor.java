// Stand-in for NarutoMod's ItemAsuraPathArmor, written from this project's calls: the holder of the
// "narutomod:asurapatharmor" body piece and its model.
package net.narutomod.item;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.item.Item;

public class ItemAsuraPathArmor {

    // Set when NarutomodMod registers the item.
    public static Item body;

    public static class ModelArmorCustom extends ModelBiped {
    }
}
