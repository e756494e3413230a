// Stand-in for Minecraft's ItemFood, written from this project's calls: eaten over 32 ticks, then
// fills the player's food stats and shrinks the stack.
package net.minecraft.item;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.world.World;

public class ItemFood extends Item {

    private final int healAmount;
    private final float saturationModifier;
    private boolean alwaysEdible;

    /**
     * isWolfFood is ignored here, so unlike Minecraft no food in this stub counts as wolf meat.
     */
    public ItemFood(int amount, float saturation, boolean isWolfFood) {
        this.healAmount = amount;
        this.saturationModifier = saturation;
        this.func_77637_a(CreativeTabs.field_78039_h);
    }

    public ItemFood(int amount, boolean isWolfFood) {
        this(amount, 0.6F, isWolfFood);
    }

    @Override
    public ItemStack func_77654_b(ItemStack stack, World worldIn, EntityLivingBase entityLiving) {
        if (entityLiving instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entityLiving;
            player.func_71024_bL().func_75122_a(this.healAmount, this.saturationModifier);
            // Unlike Minecraft, no burp sound plays and no use statistic is counted when eating
            // ends.
            this.func_77849_c(stack, worldIn, player);
        }
        stack.func_190918_g(1);
        return stack;
    }

    protected void func_77849_c(ItemStack stack, World worldIn, EntityPlayer player) {
    }

    @Override
    public int func_77626_a(ItemStack stack) {
        return 32;
    }

    @Override
    public EnumAction func_77661_b(ItemStack stack) {
        return EnumAction.EAT;
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World worldIn, EntityPlayer playerIn, EnumHand handIn) {
        ItemStack stack = playerIn.func_184586_b(handIn);
        if (!playerIn.func_71043_e(this.alwaysEdible)) return new ActionResult<>(EnumActionResult.FAIL, stack);
        playerIn.func_184598_c(handIn);
        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }

    public ItemFood func_77848_i() {
        this.alwaysEdible = true;
        return this;
    }
}
