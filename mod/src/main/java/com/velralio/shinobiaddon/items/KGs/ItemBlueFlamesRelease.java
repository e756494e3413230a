/*
 * Defines a five-technique fire jutsu item whose use depends on the player's tailed beast. On
 * right-click where world.field_72995_K is false, EntityBijuManager must report the player as
 * jinchuriki of EntityTwoTails.EntityCustom. Otherwise the player gets a red requirement message
 * and the use fails before the parent's logic runs. The constructor registers the techniques under
 * KATON, sets the names and tab, and zeroes each default cooldown. getPower and the tooltip only
 * defer to the parent.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.entity.blueflames.EntityBlueFlameFireball;
import com.velralio.shinobiaddon.entity.blueflames.EntityBlueFlameFormation;
import com.velralio.shinobiaddon.entity.blueflames.EntityBlueFlameSlice;
import com.velralio.shinobiaddon.entity.blueflames.EntityBlueWaveFlames;
import com.velralio.shinobiaddon.jutsu.fire.BluePhoenixSageFireJutsu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.entity.EntityBijuManager;
import net.narutomod.entity.EntityTwoTails;
import net.narutomod.item.ItemJutsu;

public class ItemBlueFlamesRelease extends ItemJutsu.Base {
	/**
	 * Indices run 0 to 4 in the same order as the constructor's array, and each one selects that
	 * technique's slot in defaultCooldownMap.
	 */
	public static final ItemJutsu.JutsuEnum BLUE_FLAME_BALL = new ItemJutsu.JutsuEnum(0, "blue_flame_ball",
			'B', 400d, new EntityBlueFlameFireball.Jutsu());
	public static final ItemJutsu.JutsuEnum BLUE_WAVE_FLAMES = new ItemJutsu.JutsuEnum(1, "blue_wave_flames",
			'C', 650d, new EntityBlueWaveFlames.Jutsu());
	public static final ItemJutsu.JutsuEnum PHOENIX_SAGE_FIRE = new ItemJutsu.JutsuEnum(2, "phoenix_sage_fire_blue",
			'C', 500d, new BluePhoenixSageFireJutsu());
	public static final ItemJutsu.JutsuEnum FLAME_FORMATION = new ItemJutsu.JutsuEnum(3, "flame_formation_blue",
			'B', 800d, new EntityBlueFlameFormation.Jutsu());
	public static final ItemJutsu.JutsuEnum BLUE_FLAME_SLICE = new ItemJutsu.JutsuEnum(4, "blue_flame_slice",
			'S', 900d, new EntityBlueFlameSlice.Jutsu());
	public ItemBlueFlamesRelease() {
		super(ItemJutsu.JutsuEnum.Type.KATON, new ItemJutsu.JutsuEnum[] {
				BLUE_FLAME_BALL, BLUE_WAVE_FLAMES, PHOENIX_SAGE_FIRE,
				FLAME_FORMATION, BLUE_FLAME_SLICE
		});
		this.func_77655_b("blue_flame_release");
		this.setRegistryName("dynamicdojutsu", "blue_flame_release");
		this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
		// PHOENIX_SAGE_FIRE and FLAME_FORMATION are written out of array order. Each line writes
		// by its own index, so the order of these lines has no effect. A technique left out would
		// keep the parent's default.
		this.defaultCooldownMap[BLUE_FLAME_BALL.index] = 0L;
		this.defaultCooldownMap[BLUE_WAVE_FLAMES.index] = 0L;
		this.defaultCooldownMap[FLAME_FORMATION.index] = 0L;
		this.defaultCooldownMap[PHOENIX_SAGE_FIRE.index] = 0L;
		this.defaultCooldownMap[BLUE_FLAME_SLICE.index] = 0L;
	}

	@Override
	public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
		// The tailed-beast check only runs when world.field_72995_K is false. When it is true, the
		// call goes straight to the parent.
		if (!world.field_72995_K
				&& !EntityBijuManager.isJinchurikiOf(player, EntityTwoTails.EntityCustom.class)) {
			// The red text goes to func_146105_b with true as its second argument. The stack from
			// func_184586_b comes back with FAIL, so a player without the Two-Tails never reaches
			// the parent's use logic.
			player.func_146105_b(
					new TextComponentString(TextFormatting.RED + "Requires Two-Tails (Matatabi) as your Tailed Beast"),
					true);
			return new ActionResult(EnumActionResult.FAIL, player.func_184586_b(hand));
		}
		// Reached by players who pass the jinchuriki check, and by every call where field_72995_K
		// is true.
		return super.func_77659_a(world, player, hand);
	}

	@Override
	public float getPower(ItemStack stack, EntityLivingBase entity, int timeLeft) {
		return super.getPower(stack, entity, timeLeft);
	}

	@SideOnly(Side.CLIENT)
	@Override
	public void func_77624_a(ItemStack stack,
							 @Nullable World worldIn,
							 List<String> tooltip,
							 ITooltipFlag flagIn) {
		// Adds nothing of its own; the tooltip is exactly the parent's.
		super.func_77624_a(stack, worldIn, tooltip, flagIn);
	}
}
