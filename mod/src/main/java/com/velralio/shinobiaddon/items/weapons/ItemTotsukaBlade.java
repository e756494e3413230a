/*
 * Defines a sword item on its own tool material with damage argument 11.0F, placed in
 * ShinobiAddonTab. Its hit override only returns true, and its shield override returns true for
 * any attacker. The client tooltip adds fixed lines and then, when a client world and a local
 * player exist, a status line from TotsukaBladeSealing.getSealingInfo. Among the sword items
 * shown, it alone sets a creative tab and overrides canDisableShield.
 */
package com.velralio.shinobiaddon.items.weapons;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.jutsu.abilities.TotsukaBladeSealing;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.util.EnumHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class ItemTotsukaBlade extends ItemSword {

	/**
	 * The damage argument is 11.0F, one below the 12.0F of the Susanoo sword materials, and the
	 * other numeric arguments are zero.
	 */
	private static final Item.ToolMaterial TOTSUKA_BLADE_MATERIAL = EnumHelper.addToolMaterial("TOTSUKA_BLADE", 0,
			0, 0F, 11.0F, 0);

	public ItemTotsukaBlade() {
		super(TOTSUKA_BLADE_MATERIAL);
		this.func_77655_b("totsuka_blade");
		this.setRegistryName("totsuka_blade");
		this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
		this.func_77625_d(1);
		this.func_77656_e(0);
	}
	
	@Override
	public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker)
	{
		// ItemSword's version is not called, so none of the inherited hit handling runs; the
		// method just returns true for every target and attacker.
		return true;
	}
	
	@Override
	@SideOnly(Side.CLIENT)
	public void func_77624_a(ItemStack itemstack, World world, List<String> list, ITooltipFlag flag) {
		// super runs first, then the three fixed lines, then the optional status block.
		super.func_77624_a(itemstack, world, list, flag);
		list.add(TextFormatting.GOLD + "Manifested by a Susanoo");
		list.add(TextFormatting.GRAY + "Requires active Susanoo to use");
		list.add(TextFormatting.GRAY + "First Strike is a sealing strike: 800 Chakra + 50 Attack Damage");

		// Display the cooldown information
		if (world != null && world.field_72995_K) {
			// world can be null here, hence that check. The player comes from the Minecraft client
			// instance and is checked for null as well, so with no world or no player the tooltip
			// ends after the fixed lines.
			EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
			if (player != null) {
				String cooldownInfo = TotsukaBladeSealing.getSealingInfo(player);
				// An empty line separates the fixed text from the string returned by
				// getSealingInfo.
				list.add("");
				list.add(cooldownInfo);
			}
		}
	}

	@Override
	public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
		return slotChanged;
	}

	/**
	 * Returns true for every stack, shield, entity and attacker.
	 */
	@Override
	public boolean canDisableShield(ItemStack stack, ItemStack shield, EntityLivingBase entity, EntityLivingBase attacker) {
		return true;
	}

	public boolean func_77616_k(ItemStack stack) {
		return false; // the item cannot be enchanted
	}
}
