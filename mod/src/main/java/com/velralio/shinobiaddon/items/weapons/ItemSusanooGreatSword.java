/*
 * Sword on a fixed 12-damage material whose right-click starts using the item only while
 * SusanooAbilityInt reports an active Susanoo; otherwise the click fails and the stack is returned
 * unchanged. Melee attacks are not gated here and keep ItemSword's normal behaviour. The remaining
 * overrides only add tooltip lines, limit the equip animation to slot changes and turn off
 * enchanting.
 */
package com.velralio.shinobiaddon.items.weapons;

import com.velralio.shinobiaddon.jutsu.dojutsuabilities.SusanooAbilityInt;

import java.util.List;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.util.EnumHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Susanoo Greatsword weapon that can only be used when an active Susanoo exists
 */
public class ItemSusanooGreatSword extends ItemSword {
    
    /**
     * Same values as the drill material, registered under its own name: harvest level 0, zero
     * uses, efficiency 0, attack damage 12 and enchantability 0.
     */
    private static final Item.ToolMaterial SUSANOO_GREATSWORD_MATERIAL = 
        EnumHelper.addToolMaterial("SUSANOO_GREATSWORD", 0, 0, 0.0f, 12.0f, 0);
    
    public ItemSusanooGreatSword() {
        super(SUSANOO_GREATSWORD_MATERIAL);
        
        this.func_77655_b("susanoo_greatsword");
        this.setRegistryName("susanoo_greatsword");
        this.func_77625_d(1); // Stack size 1
        this.func_77656_e(0); // Never breaks
    }
    
    @Override
    public ActionResult<ItemStack> func_77659_a(World worldIn, EntityPlayer playerIn, EnumHand handIn) {
        // Only usable if player has active Susanoo
        if (!SusanooAbilityInt.hasActiveSusanoo(playerIn)) {
            // Returning FAIL with the held stack cancels the use without changing the stack.
            return new ActionResult<>(EnumActionResult.FAIL, playerIn.func_184586_b(handIn));
        }
        
        // Start using the item
        playerIn.func_184598_c(handIn);
        return new ActionResult<>(EnumActionResult.SUCCESS, playerIn.func_184586_b(handIn));
    }
    
    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, World world, List<String> tooltip, ITooltipFlag flag) {
        super.func_77624_a(stack, world, tooltip, flag);
        
        tooltip.add(TextFormatting.GOLD + "Manifested by a Susanoo");
        tooltip.add(TextFormatting.GRAY + "Requires active Susanoo to use");
    }
    
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Only a slot change replays the equip animation, so NBT updates to the held sword do not.
        return slotChanged;
    }
    
    @Override
    public boolean func_77616_k(ItemStack stack) {
        return false; // Not enchantable
    }
}
