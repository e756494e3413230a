// Stand-in for Minecraft's IItemPropertyGetter, written from this project's calls: a model property
// of an item stack.
package net.minecraft.item;

import javax.annotation.Nullable;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public interface IItemPropertyGetter {

    float func_185085_a(ItemStack stack, @Nullable World worldIn, @Nullable EntityLivingBase entityIn);
}
