package com.velralio.shinobiaddon.items.armor;

import com.velralio.shinobiaddon.handler.texturehandlers.CustomTenseiganTextureHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.util.EnumHelper;

/**
 * The body, legs and boots of Tenseigan Chakra Mode. ItemTenseiganChakraModeCustom puts them on
 * while the mode is held, keeps their damage in its own tag and takes them off again; a piece at
 * full damage breaks the set.
 */
public class ItemTenseiganChakraModeArmor {
    private static final ItemArmor.ArmorMaterial TCM_MATERIAL = EnumHelper.addArmorMaterial("TENSEIGAN_CHAKRA_MODE",
            "dynamicdojutsu:tenseigan_chakra_mode", 100, new int[]{4, 7, 9, 4}, 0, SoundEvents.field_187728_s, 3.0F);
    public static Item body;
    public static Item legs;
    public static Item boots;

    /**
     * Builds and names the three pieces; ShinobiAddonItems reads the fields and registers them.
     */
    public static void initArmor() {
        body = piece(EntityEquipmentSlot.CHEST, "tenseigan_chakra_mode_body");
        legs = piece(EntityEquipmentSlot.LEGS, "tenseigan_chakra_mode_legs");
        boots = piece(EntityEquipmentSlot.FEET, "tenseigan_chakra_mode_boots");
    }

    private static Item piece(EntityEquipmentSlot armorSlot, String name) {
        return new ItemArmor(TCM_MATERIAL, 0, armorSlot) {
            /**
             * The texture follows the wearer's Tenseigan: a custom lineage's or player's armour
             * texture, else the golden or the normal one.
             */
            @Override
            public String getArmorTexture(ItemStack stack, Entity entity, EntityEquipmentSlot slot, String type) {
                ItemStack helmet = entity instanceof EntityLivingBase
                        ? ((EntityLivingBase) entity).func_184582_a(EntityEquipmentSlot.HEAD) : ItemStack.field_190927_a;
                return CustomTenseiganTextureHandler.getTCMArmorTextureFromHelmet(
                        entity instanceof EntityPlayer ? (EntityPlayer) entity : null, helmet,
                        ItemDynamicByakugan.isGoldenVariant(helmet));
            }
        }.setRegistryName(name).func_77655_b(name);
    }
}
