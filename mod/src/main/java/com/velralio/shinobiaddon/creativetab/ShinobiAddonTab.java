/*
 * Declares a creative tab labelled "dynamicdojutsu" and exposes it as one shared static instance.
 * On the client it turns the search bar off and returns a fixed string, and its overridden item
 * method builds a fresh one-item stack of ItemDynamicSharingan.helmet on each call.
 */
package com.velralio.shinobiaddon.creativetab;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.ItemStack;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class ShinobiAddonTab extends CreativeTabs {
	
	public static final ShinobiAddonTab SHINOBI_ADDON_TAB = new ShinobiAddonTab();
	

	public ShinobiAddonTab() {
		super("dynamicdojutsu");
		
	}

	@SideOnly(Side.CLIENT)
	public boolean hasSearchBar() {
		return false;
	}

      @SideOnly(Side.CLIENT)
	  public String func_78013_b()
	    {
	        return "shinobi_addon_tab";
	    }

	@SuppressWarnings("deprecation")
	@Override
	public ItemStack func_78016_d() {
	
			return new ItemStack(ItemDynamicSharingan.helmet, 1);
		}
		
}
