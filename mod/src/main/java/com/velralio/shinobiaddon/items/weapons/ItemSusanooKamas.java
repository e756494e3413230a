/*
 * Defines a sword item on its own tool material whose func_77659_a refuses to start unless
 * SusanooAbilityInt.hasActiveSusanoo reports true for the player. Hit behaviour comes from
 * ItemSword unchanged. The class adds two tooltip lines, keeps stacks at one and turns down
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

public class ItemSusanooKamas extends ItemSword {

	/**
	 * The material is created once, when the class loads. In Forge's argument order it has harvest
	 * level 0, 0 uses, efficiency 0, attack damage 12.0 and enchantability 0, and each sword class
	 * here registers its own material under its own name.
	 */
	private static final Item.ToolMaterial SUSANOO_KAMA_MATERIAL = EnumHelper.addToolMaterial("SUSANOO_KAMA", 0,
			0, 0F, 12.0F, 0);

	public ItemSusanooKamas() {
		super(SUSANOO_KAMA_MATERIAL);
		this.func_77655_b("susanoo_kama");
		this.setRegistryName("susanoo_kama");
		this.func_77625_d(1);
		this.func_77656_e(0);
	}

	@Override
	public ActionResult<ItemStack> func_77659_a(World worldIn, EntityPlayer playerIn, EnumHand handIn) {
		// The check comes before func_184598_c, so without an active Susanoo the hand action never
		// starts and FAIL is returned with the held stack unchanged.
		if(!SusanooAbilityInt.hasActiveSusanoo(playerIn)) {
			return new ActionResult<>(EnumActionResult.FAIL, playerIn.func_184586_b(handIn));
		}

		playerIn.func_184598_c(handIn);
		return new ActionResult(EnumActionResult.SUCCESS, playerIn.func_184586_b(handIn));
	}

	@Override
	@SideOnly(Side.CLIENT)
	public void func_77624_a(ItemStack itemstack, World world, List<String> list, ITooltipFlag flag) {
		// super runs first, so the inherited lines appear before the two added ones.
		super.func_77624_a(itemstack, world, list, flag);
		list.add(TextFormatting.GOLD + "Manifested by a Susanoo");
		list.add(TextFormatting.GRAY + "Requires active Susanoo to use");
	}

	/**
	 * Both stacks are ignored, so only a slot change returns true.
	 */
	@Override
	public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
		return slotChanged;
	}

	public boolean func_77616_k(ItemStack stack) {
		return false; // the item cannot be enchanted
	}
}
