/*
 * Jutsu item with three techniques at indices 0 to 2, each with a 1200.0D value passed to
 * JutsuEnum. Their default cooldowns come from InkReleaseConfig. Right-click use is gated by an
 * Eight-Tails jinchūriki check before the base item's use logic runs.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.config.InkReleaseConfig;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.jutsu.ink.InkBallJutsu;
import com.velralio.shinobiaddon.jutsu.ink.InkClonesJutsu;
import com.velralio.shinobiaddon.jutsu.ink.InkWaveJutsu;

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
import net.narutomod.item.ItemJutsu;

public class ItemInkRelease extends ItemJutsu.Base {
	public static final ItemJutsu.JutsuEnum INK_BALL = new ItemJutsu.JutsuEnum(
			0, "ink_ball", 'A', 1200.0D, new InkBallJutsu());
	public static final ItemJutsu.JutsuEnum INK_CLONES = new ItemJutsu.JutsuEnum(
			1, "ink_clones", 'A', 1200.0D, new InkClonesJutsu());
	public static final ItemJutsu.JutsuEnum INK_WAVE = new ItemJutsu.JutsuEnum(
			2, "ink_wave", 'A', 1200.0D, new InkWaveJutsu());

	public ItemInkRelease() {
		super(ItemJutsu.JutsuEnum.Type.SUITON, new ItemJutsu.JutsuEnum[] { INK_BALL, INK_CLONES, INK_WAVE });
		func_77655_b("ink_release");
		setRegistryName("dynamicdojutsu", "ink_release");
		func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
		// Cooldowns are read from InkReleaseConfig once, when this constructor runs, and written
		// into the slot of each technique's index.
		defaultCooldownMap[INK_BALL.index] = InkReleaseConfig.inkBall_cooldownTicks;
		defaultCooldownMap[INK_CLONES.index] = InkReleaseConfig.inkClones_cooldownTicks;
		defaultCooldownMap[INK_WAVE.index] = InkReleaseConfig.inkWave_cooldownTicks;
	}

	@Override
	public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
		// Server-side only: check if the player is the Eight-Tails jinchūriki
		if (!world.field_72995_K) {
			// The check is made with EntityEightTails.EntityCustom.class. On failure the player
			// gets a red message through func_146105_b with true, and the use returns FAIL with
			// the held stack without reaching super.
			boolean hasEightTails = EntityBijuManager
					.isJinchurikiOf(player, net.narutomod.entity.EntityEightTails.EntityCustom.class);
			if (!hasEightTails) {
				player.func_146105_b(new TextComponentString(
						TextFormatting.RED + "Requires Eight-Tails (Gyūki) as your Tailed Beast"), true);
				return new ActionResult<ItemStack>(EnumActionResult.FAIL, player.func_184586_b(hand));
			}
		}
		// Reached when the check passes and also whenever field_72995_K is true, since the check
		// only runs when it is false.
		return super.func_77659_a(world, player, hand);
	}

	@Override
	public float getPower(ItemStack stack, EntityLivingBase entity, int timeLeft) {
		// Delegates unchanged to ItemJutsu.Base.getPower.
		return super.getPower(stack, entity, timeLeft);
	}

	@Override
	@SideOnly(Side.CLIENT)
	public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
		// Adds no lines of its own beyond the base tooltip.
		super.func_77624_a(stack, worldIn, tooltip, flagIn);
	}
}
