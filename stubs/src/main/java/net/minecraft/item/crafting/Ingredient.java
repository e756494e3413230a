// Stand-in for Minecraft's Ingredient, written from this project's calls: the stacks a recipe slot
// accepts (same item, and same metadata unless it is the wildcard 32767); EMPTY accepts only an
// empty slot.
package net.minecraft.item.crafting;

import com.google.common.base.Predicate;
import javax.annotation.Nullable;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public class Ingredient implements Predicate<ItemStack> {

    public static final Ingredient field_193370_a = new Ingredient();
    private final ItemStack[] matchingStacks;

    protected Ingredient(ItemStack... stacks) {
        this.matchingStacks = stacks;
    }

    public static Ingredient func_193367_a(Item item) {
        return func_193369_a(new ItemStack(item, 1, 32767));
    }

    public static Ingredient func_193369_a(ItemStack... stacks) {
        return stacks.length > 0 ? new Ingredient(stacks) : field_193370_a;
    }

    @Override
    public boolean apply(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (this.matchingStacks.length == 0) return stack.func_190926_b();
        for (ItemStack s : this.matchingStacks) {
            if (s.func_77973_b() == stack.func_77973_b()
                    && (s.func_77960_j() == 32767 || s.func_77960_j() == stack.func_77960_j())) return true;
        }
        return false;
    }
}
