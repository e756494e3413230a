// Stand-in for Minecraft's MerchantRecipeList, written from this project's calls.
package net.minecraft.village;

import java.util.ArrayList;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public class MerchantRecipeList extends ArrayList<MerchantRecipe> {
    public MerchantRecipeList() {
    }

    public MerchantRecipeList(NBTTagCompound compound) {
        this.func_77201_a(compound);
    }

    public void func_77201_a(NBTTagCompound compound) {
        NBTTagList list = compound.func_150295_c("Recipes", 10);
        for (int i = 0; i < list.func_74745_c(); ++i) {
            this.add(new MerchantRecipe(list.func_150305_b(i)));
        }
    }

    public NBTTagCompound func_77202_a() {
        NBTTagCompound compound = new NBTTagCompound();
        NBTTagList list = new NBTTagList();
        for (MerchantRecipe recipe : this) {
            list.func_74742_a(recipe.func_77395_g());
        }
        compound.func_74782_a("Recipes", list);
        return compound;
    }
}
