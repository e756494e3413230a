/*
 * Defines a jutsu item that bundles three fire techniques and passes them to the ItemJutsu.Base
 * constructor under the KATON type. Each technique is a JutsuEnum built from an index, a name, a
 * letter, a number and the object that runs it. The constructor then sets the item's names, its
 * creative tab and a zero default cooldown for each technique. getPower only forwards to the
 * parent, and the tooltip adds one line after the parent's lines.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.entity.blaze.EntityBlazeFlameSlice;
import com.velralio.shinobiaddon.jutsu.blaze.BlazePorcupineJutsu;
import com.velralio.shinobiaddon.jutsu.blaze.WrappingFireJutsu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemJutsu;

public class ItemBlazeRelease extends ItemJutsu.Base {
	/**
	 * The first argument is the index the constructor uses to address defaultCooldownMap, so no
	 * two constants may share one.
	 */
	public static final ItemJutsu.JutsuEnum FLAME_WRAPPING_FIRE = new ItemJutsu.JutsuEnum(0, "flame_wrapping_fire",
			'B', 400d, new WrappingFireJutsu());
	public static final ItemJutsu.JutsuEnum BLAZE_PORCUPINE = new ItemJutsu.JutsuEnum(1, "blaze_porcupine",
			'C', 650d, new BlazePorcupineJutsu());
	public static final ItemJutsu.JutsuEnum BLAZE_FLAME_SLICE = new ItemJutsu.JutsuEnum(2, "blaze_flame_slice",
			'S', 900d, new EntityBlazeFlameSlice.Jutsu());

	public ItemBlazeRelease() {
		super(ItemJutsu.JutsuEnum.Type.KATON, new ItemJutsu.JutsuEnum[] {
				FLAME_WRAPPING_FIRE, BLAZE_PORCUPINE, BLAZE_FLAME_SLICE
		});
		this.func_77655_b("blaze_release");
		this.setRegistryName("dynamicdojutsu", "blaze_release");
		this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
		// Each default cooldown is written by index. A technique added to the array but not here
		// keeps the parent's entry.
		this.defaultCooldownMap[FLAME_WRAPPING_FIRE.index] = 0L;
		this.defaultCooldownMap[BLAZE_PORCUPINE.index] = 0L;
		this.defaultCooldownMap[BLAZE_FLAME_SLICE.index] = 0L;
	}

	@Override
	public float getPower(ItemStack stack, EntityLivingBase entity, int timeleft) {
		return super.getPower(stack, entity, timeleft);
	}



	@Override
	@SideOnly(Side.CLIENT)
	public void func_77624_a(ItemStack stack,
							 @Nullable World worldIn,
							 List<String> tooltip,
							 ITooltipFlag flagIn) {

		// The parent's lines are added first, so the requirement text always ends the tooltip.
		super.func_77624_a(stack, worldIn, tooltip, flagIn);

		// Requirement text
		tooltip.add(TextFormatting.GRAY + "Requires Mangekyo with flame control:");

	}

}
