// Stand-in for Forge's EnumHelper, written from this project's calls: adds new constants to the
// game's armour and tool material enums at run time.
package net.minecraftforge.common.util;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;

import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraft.util.SoundEvent;

public class EnumHelper {

    public static ItemArmor.ArmorMaterial addArmorMaterial(String name, String textureName, int durability, int[] reductionAmounts,
            int enchantability, SoundEvent soundOnEquip, float toughness) {
        return addEnum(ItemArmor.ArmorMaterial.class, name, textureName, durability, reductionAmounts, enchantability, soundOnEquip, toughness);
    }

    public static Item.ToolMaterial addToolMaterial(String name, int harvestLevel, int maxUses, float efficiency, float damage, int enchantability) {
        return addEnum(Item.ToolMaterial.class, name, harvestLevel, maxUses, efficiency, damage, enchantability);
    }

    // A new constant made through the enum's own constructor (the one taking these values after
    // the constant's name and ordinal); it is not added to values().
    private static <T extends Enum<T>> T addEnum(Class<T> enumType, String name, Object... values) {
        try {
            MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(enumType, MethodHandles.lookup());
            for (Constructor<?> c : enumType.getDeclaredConstructors()) {
                if (c.getParameterCount() != values.length + 2) continue;
                Object[] args = new Object[values.length + 2];
                args[0] = name;
                args[1] = enumType.getEnumConstants().length;
                System.arraycopy(values, 0, args, 2, values.length);
                return enumType.cast(lookup.unreflectConstructor(c).invokeWithArguments(args));
            }
        } catch (Throwable t) {
            throw new RuntimeException("Could not add " + name + " to " + enumType.getName(), t);
        }
        throw new IllegalArgumentException("No constructor of " + enumType.getName() + " takes " + values.length + " values");
    }
}
