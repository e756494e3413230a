// Stand-in for Minecraft's NpcMerchant, written from this project's calls (the vendors' trades): the client's side
// of a merchant, holding the copy of its offers the server sent, its name and its customer.
package net.minecraft.entity;

import javax.annotation.Nullable;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.village.MerchantRecipe;
import net.minecraft.village.MerchantRecipeList;
import net.minecraft.world.World;

public class NpcMerchant implements IMerchant {
    private final EntityPlayer customer;
    private final ITextComponent name;
    private MerchantRecipeList recipeList;

    public NpcMerchant(EntityPlayer customerIn, ITextComponent nameIn) {
        this.customer = customerIn;
        this.name = nameIn;
    }

    @Override
    public void func_70932_a_(@Nullable EntityPlayer player) {
    }

    @Override
    public EntityPlayer func_70931_l_() {
        return this.customer;
    }

    @Override
    @Nullable
    public MerchantRecipeList func_70934_b(EntityPlayer player) {
        return this.recipeList;
    }

    @Override
    public void func_70930_a(@Nullable MerchantRecipeList recipeList) {
        this.recipeList = recipeList;
    }

    @Override
    public void func_70933_a(MerchantRecipe recipe) {
        recipe.func_77399_f();
    }

    @Override
    public void func_110297_a_(ItemStack stack) {
    }

    /**
     * A null name comes back as null here, while Minecraft falls back to the villager's translated
     * name.
     */
    @Override
    public ITextComponent func_145748_c_() {
        return this.name;
    }

    @Override
    public World func_190670_t_() {
        return this.customer.field_70170_p;
    }

    @Override
    public BlockPos func_190671_u_() {
        return new BlockPos(this.customer);
    }
}
