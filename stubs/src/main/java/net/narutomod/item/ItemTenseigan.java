// Stand-in for NarutoMod's ItemTenseigan, written from this project's calls: the holder of the "narutomod:tenseigan" dojutsu helmet, and who wears it.
package net.narutomod.item;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;

public class ItemTenseigan {

    // Set when NarutomodMod registers the item.
    public static Item helmet;

    public static boolean isWearing(EntityLivingBase entity) {
        return entity.func_184582_a(EntityEquipmentSlot.HEAD).func_77973_b() == helmet;
    }
}
