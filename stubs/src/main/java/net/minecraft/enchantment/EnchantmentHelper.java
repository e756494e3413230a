// Stand-in for Minecraft's EnchantmentHelper, written from this project's calls: reads enchantment
// levels from a stack's "ench" tag list ({id, lvl} entries).
package net.minecraft.enchantment;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class EnchantmentHelper {

    public static int func_77506_a(Enchantment enchID, ItemStack stack) {
        if (stack.func_190926_b() || stack.func_77978_p() == null) return 0;
        NBTTagList list = stack.func_77978_p().func_150295_c("ench", 10);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound entry = list.func_150305_b(i);
            int id = 0;
            for (Enchantment e : ForgeRegistries.ENCHANTMENTS.getValuesCollection()) {
                if (id++ == entry.func_74765_d("id") && e == enchID) return entry.func_74765_d("lvl");
            }
        }
        return 0;
    }
}
