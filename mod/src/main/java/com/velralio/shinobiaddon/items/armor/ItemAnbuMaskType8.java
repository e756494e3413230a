/*
 * Makes a single vanilla helmet whose numbers come from a Forge armour material; no custom model.
 */
package com.velralio.shinobiaddon.items.armor;

import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemArmor;
import net.minecraftforge.common.util.EnumHelper;

/**
 * A plain helmet; the worn texture comes from the material's name
 * (textures/models/armor/anbu_mask_type_8_layer_1.png).
 */
public class ItemAnbuMaskType8 {
    /**
     * For the head this gives 2 armour and 11 × 200 = 2200 durability, 1.0 toughness, 0
     * enchantability.
     */
    private static final ItemArmor.ArmorMaterial MASK_MATERIAL = EnumHelper.addArmorMaterial("ANBU_MASK_TYPE_8",
            "dynamicdojutsu:anbu_mask_type_8", 200, new int[]{2, 5, 6, 2}, 0, SoundEvents.field_187728_s, 1.0F);
    /**
     * Needs MASK_MATERIAL initialised first, which its position ensures.
     */
    public static final ItemArmor helmet = new ItemArmor(MASK_MATERIAL, 0, EntityEquipmentSlot.HEAD);
}
