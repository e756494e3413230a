/*
 * Defines a two-technique curse-mark item that implements EntityCurseMark.ICurseMarkItem,
 * supplying stage buffs and stage textures. The tooltip finds the EntityCurseMark belonging to the
 * local player and reads its synced mastery. It turns that mastery into a tier with
 * CurseMarkJutsu.getMasteryTier, then prints the tier name, progress toward the next threshold and
 * a stability warning. applyStage1Buffs scales its potion effects with the tier it is given, while
 * applyStage2Buffs grants one fixed, stronger set. Each texture getter returns a new
 * ResourceLocation under the dynamicdojutsu domain.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.jutsu.bone.SpineSwordJutsu;
import com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu;

import javax.annotation.Nullable;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemJutsu;

public class ItemCurseMarkKimimaro extends ItemJutsu.Base implements EntityCurseMark.ICurseMarkItem {
	/**
	 * CURSEMARK takes index 0 and SPINE_SWORD index 1, matching the defaultCooldownMap slots
	 * zeroed in the constructor. CurseMarkJutsu receives this item's own class object.
	 */
	public static final ItemJutsu.JutsuEnum CURSEMARK = new ItemJutsu.JutsuEnum(0, "curse_mark_jutsu",
			'S', 10.0d, new CurseMarkJutsu(ItemCurseMarkKimimaro.class));
	public static final ItemJutsu.JutsuEnum SPINE_SWORD = new ItemJutsu.JutsuEnum(1, "spine_sword_jutsu",
			'C', 45.0d, new SpineSwordJutsu());

	public ItemCurseMarkKimimaro() {
		super(ItemJutsu.JutsuEnum.Type.SENJUTSU, new ItemJutsu.JutsuEnum[] {
				CURSEMARK, SPINE_SWORD
		});
		this.func_77655_b("cursemark_kimimaro");
		this.setRegistryName("dynamicdojutsu", "cursemark_kimimaro");
		this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
		this.defaultCooldownMap[CURSEMARK.index] = 0L;
		this.defaultCooldownMap[SPINE_SWORD.index] = 0L;
	}

	@Override
	public float getPower(ItemStack stack, EntityLivingBase entity, int timeleft) {
		return super.getPower(stack, entity, timeleft);
	}

	@Override
	@SideOnly(Side.CLIENT)
	public void func_77624_a(ItemStack stack, @Nullable World worldIn, java.util.List<String> tooltip,
			net.minecraft.client.util.ITooltipFlag flagIn) {
		super.func_77624_a(stack, worldIn, tooltip, flagIn);
		tooltip.add(TextFormatting.GRAY + "Right-click: Toggle transformation");
		tooltip.add(TextFormatting.DARK_GRAY + "Costs 40 chakra/sec when active");
		tooltip.add("");

		// Get mastery from the player's active cursemark entity on the client
		int mastery = 0;
		if (worldIn != null) {
			net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
			if (mc.field_71439_g != null) {
				// The loop breaks at the first EntityCurseMark whose getUserId equals
				// func_145782_y of mc.field_71439_g, so with several matches only the first in
				// list order is read.
				for (net.minecraft.entity.Entity e : worldIn.field_72996_f) {
					if (e instanceof EntityCurseMark) {
						EntityCurseMark cm = (EntityCurseMark) e;
						if (cm.getUserId() == mc.field_71439_g.func_145782_y()) {
							mastery = cm.getSyncedMastery();
							break;
						}
					}
				}
			}
		}

		int tier = com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu.getMasteryTier(mastery);
		// next is printed only while tier is below 2. Tier 0 measures progress against
		// MASTERY_PARTIAL and any other tier against MASTERY_MASTERED. For example, mastery 30 at
		// tier 0 prints Progress: 30/ followed by the MASTERY_PARTIAL value.
		int next = tier == 0 ? CurseMarkJutsu.MASTERY_PARTIAL : CurseMarkJutsu.MASTERY_MASTERED;

		String tierColor;
		String tierName;
		switch (tier) {
			case 2:
				tierColor = net.minecraft.util.text.TextFormatting.GREEN.toString();
				tierName = "Mastered";
				break;
			case 1:
				tierColor = net.minecraft.util.text.TextFormatting.YELLOW.toString();
				tierName = "Partial Control";
				break;
			// Every tier other than 1 and 2, including 0 and any unexpected value, is shown as red
			// Unstable.
			default:
				tierColor = net.minecraft.util.text.TextFormatting.RED.toString();
				tierName = "Unstable";
				break;
		}

		tooltip.add(TextFormatting.GRAY + "Mastery: " + tierColor + tierName);
		// Any tier below 2, negative ones included, gets the progress line; 2 and above get the
		// full-mastery line.
		if (tier < 2) {
			tooltip.add(
					TextFormatting.GRAY + "Progress: " + TextFormatting.YELLOW + mastery + TextFormatting.GRAY + "/" + next);
		} else {
			tooltip.add(TextFormatting.GREEN + "Full mastery achieved.");
		}
		// Only tiers 0 and 1 add a warning, so a tier of 2 or more ends the tooltip at the mastery
		// lines.
		if (tier == 0) {
			tooltip.add(TextFormatting.RED + "Unstable \u2014 will resist your control");
		} else if (tier == 1) {
			tooltip.add(TextFormatting.YELLOW + "Partially stable \u2014 may shut off");
		}
	}

	@Override
	public void applyStage1Buffs(EntityLivingBase user, int tier) {
		if (tier >= 2) {
			user.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 25, 0, false, false)); // Strength I
			user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 25, 1, false, false)); // Resistance II
			user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 4, false, false)); // Speed V
		} else if (tier == 1) {
			user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 25, 0, false, false)); // Resistance I
			user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 4, false, false)); // Speed V
		}
	}

	@Override
	public void applyStage2Buffs(EntityLivingBase user) {
		// No tier is checked here. Each effect is one amplifier step above the tier-2 stage 1 set:
		// Strength 0 to 1, Resistance 1 to 2, Speed 4 to 5.
		user.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 25, 1, false, false)); // Strength II
		user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 25, 2, false, false)); // Resistance III
		user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 5, false, false)); // Speed VI
	}

	@Override
	public net.minecraft.util.ResourceLocation getStage0Texture() {
		// Each call builds a fresh ResourceLocation from the dynamicdojutsu domain and a path
		// under textures/entity.
		return new net.minecraft.util.ResourceLocation(
				"dynamicdojutsu:textures/entity/kimi_stage_0.png");
	}

	@Override
	public net.minecraft.util.ResourceLocation getPartialTexture() {
		return new net.minecraft.util.ResourceLocation(
				"dynamicdojutsu:textures/entity/kimi_tier1.png");
	}

	@Override
	public net.minecraft.util.ResourceLocation getStage1Texture() {
		return new net.minecraft.util.ResourceLocation(
				"dynamicdojutsu:textures/entity/kimi_stage_1.png");
	}

}
