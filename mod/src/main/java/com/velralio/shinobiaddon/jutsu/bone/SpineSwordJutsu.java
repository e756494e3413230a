package com.velralio.shinobiaddon.jutsu.bone;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.sound.ShinobiAddonSounds;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.item.ItemShikotsumyaku;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Spine Sword — Bone clan jutsu.
 *
 * <p>Requires the Bone kekkei genkai (Shikotsumyaku). Plays a burst sound and
 * places the spine sword in the player's inventory, dropping it if the
 * inventory is full.
 */
public class SpineSwordJutsu implements ShinobiJutsuCallback {

	@Override
	public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
		// Only players can receive the sword. Any other caster is refused with false.
		if (!(entity instanceof EntityPlayer))
			return false;
		EntityPlayer player = (EntityPlayer) entity;

		// Must own the Shikotsumyaku (Bone) kekkei genkai.
		if (!ProcedureUtils.hasItemInInventory(player, ItemShikotsumyaku.block)) {
			// The refusal message is sent only on the server side, so it shows once. The client
			// side still returns false, silently.
			if (!player.field_70170_p.field_72995_K)
				player.func_146105_b(new TextComponentString(
						TextFormatting.RED + "Requires the Bone kekkei genkai."), true);
			return false;
		}

		// Bone eruption burst.
		player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
				ShinobiAddonSounds.BLOOD_EXPLOSION, SoundCategory.PLAYERS, 0.8F, 0.8F);

		// Grant the sword; drop it if the inventory is full.
		ItemStack sword = new ItemStack(ShinobiAddonItems.SPINE_SWORD);
		// The inventory add returns false when this one-item stack cannot be placed. The sword is
		// then dropped at the player instead, so it is never lost.
		if (!player.field_71071_by.func_70441_a(sword))
			player.func_71019_a(sword, false);

		return true;
	}

	public float getBasePower() {
		return 1.0F;
	}

	@Override
	public float getPowerupDelay() {
		return 0;
	}

	@Override
	public float getMaxPower() {
		return 1.0F;
	}
}
