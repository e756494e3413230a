/*
 * Defines a sword item on its own tool material with attack damage argument 12.0F. It adds two
 * tooltip lines, keeps stacks at one and turns down enchanting. It has no func_77659_a override,
 * so unlike the kama, scythe and spear no hasActiveSusanoo check runs here, and use and hit
 * behaviour come from ItemSword.
 */
package com.velralio.shinobiaddon.items.weapons;

import java.util.List;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.util.EnumHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class ItemSusanooKrisBlades extends ItemSword {

	/**
	 * The material is registered once, at class load, under SUSANOO_KRIS_BLADES with harvest level
	 * 0, 0 uses, efficiency 0, damage 12.0 and enchantability 0.
	 */
	private static final Item.ToolMaterial SUSANOO_KRIS_BLADES_MATERIAL = EnumHelper.addToolMaterial("SUSANOO_KRIS_BLADES", 0,
			0, 0F, 12.0F, 0);

	public ItemSusanooKrisBlades() {
		super(SUSANOO_KRIS_BLADES_MATERIAL);
		this.func_77655_b("susanoo_kris_blades");
		this.setRegistryName("susanoo_kris_blades");
		this.func_77625_d(1);
		this.func_77656_e(0);
	}

	@Override
	@SideOnly(Side.CLIENT)
	public void func_77624_a(ItemStack itemstack, World world, List<String> list, ITooltipFlag flag) {
		// super runs first, then the two fixed lines follow.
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
