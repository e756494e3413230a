/*
 * Handles jutsu-activation packets on the server by turning a numeric control id into a change of
 * state on the player's active eye helmet, or by passing it on to the ability-slot resolver.
 * onMessage defers the work to the server world, and handleJutsuActivation then picks the
 * Sharingan, Ketsuryugan or Byakugan branch or the ability resolver from the id's range. Each eye
 * branch first checks that the helmet is the matching item and applies a 100 ms per-eye cooldown
 * kept in the player's entity data. It then edits the helmet's form or activation state and
 * reports the outcome to the player. Form names and colours always come from the Sharingan's
 * effective form rather than from the raw stored one.
 */
package com.velralio.shinobiaddon.network;

import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.DojutsuAbility;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.handler.dojutsuabilites.SharinganLockOnHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.UnifiedAbilityResolver;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.network.packets.JutsuActivationPacket;
import com.velralio.shinobiaddon.sound.ShinobiAddonSounds;
import com.velralio.shinobiaddon.system.ByakuganProgressionSystem;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Server-side packet handler for jutsu activation.
 */
public class JutsuActivationHandler implements IMessageHandler<JutsuActivationPacket, IMessage> {

    @Override
    public IMessage onMessage(JutsuActivationPacket message, MessageContext ctx) {
        // The player is read here, on the network side, and captured by the lambda below so the
        // scheduled task acts on the player who sent the packet.
        final EntityPlayerMP player = ctx.getServerHandler().field_147369_b;

        // The handling is queued as a task on the player's server world instead of running here,
        // so item and entity-data changes happen on the main server thread rather than the network
        // thread.
        player.func_71121_q().func_152344_a(() -> {
            handleJutsuActivation(player, message.jutsuType, message.isPressed());
        });

        // A null return means no reply packet is sent back to the client.
        return null;
    }

    /**
     * Dispatches a jutsu activation to the matching dojutsu handler or ability slot resolver.
     */
    private void handleJutsuActivation(EntityPlayerMP player, int jutsuType, boolean isPressed) {
        // The helmet is looked up once and shared by every branch, and each eye handler rejects it
        // on its own if it is a different item.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        // The id-range checks are tried in this order, and the first match wins. Only the
        // ability-slot path uses isPressed, so the eye controls react to any packet for their id
        // whether it is a press or a release.
        if (DojutsuPacketTypes.isSharinganControl(jutsuType)) {
            handleDynamicSharinganActivation(player, helmet, jutsuType);
        } else if (DojutsuPacketTypes.isKetsuryuganControl(jutsuType)) {
            handleDynamicKetsuryuganActivation(player, helmet, jutsuType);
        } else if (DojutsuPacketTypes.isByakuganControl(jutsuType)) {
            handleDynamicByakuganActivation(player, helmet, jutsuType);
        } else if (DojutsuPacketTypes.isAbilitySlot(jutsuType)) {
            UnifiedAbilityResolver.resolve(player, jutsuType, isPressed);
        }
    }

    // ─── Sharingan Handling ─────────────────────────────────────────────────────

    private void handleDynamicSharinganActivation(EntityPlayerMP player, ItemStack helmet, int jutsuType) {
        // A mismatched helmet returns before the cooldown check, so it neither uses up nor
        // refreshes the Sharingan cooldown stamp.
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) return;

        // A blinded Sharingan is rejected before the cooldown is checked, so repeated presses
        // while blinded only repeat the message.
        if (helmet.func_77942_o() && helmet.func_77978_p().func_74767_n("sharingan_blinded")) {
            player.func_146105_b(new TextComponentString("Your Sharingan has lost its light."), true);
            return;
        }

        // The cooldown gate comes after the item and blindness checks, so only a press that
        // reaches the switch stamps the time. An id that matches none of the cases still uses up
        // the cooldown.
        if (!checkCooldown(player, "dynamic_sharingan_cooldown", 100)) return;

        switch (jutsuType) {
            case DojutsuPacketTypes.SHARINGAN_TOGGLE:
                handleSharinganToggle(player, helmet);
                break;
            case DojutsuPacketTypes.SHARINGAN_FORM_UP:
                handleSharinganFormUp(player, helmet);
                break;
            case DojutsuPacketTypes.SHARINGAN_FORM_DOWN:
                handleSharinganFormDown(player, helmet);
                break;
            case DojutsuPacketTypes.SHARINGAN_LOCK_ON:
                handleSharinganManualLockOn(player, helmet);
                break;
        }
    }

    /**
     * Toggles between off and a remembered form, using the last_active_form tag on the helmet to
     * carry the chosen form across a deactivation.
     */
    private void handleSharinganToggle(EntityPlayerMP player, ItemStack helmet) {
        boolean wasActive = ItemDynamicSharingan.isActive(helmet);
        int tomoeLevel = ItemDynamicSharingan.getTomoeLevel(helmet);
        int maxForm = ItemDynamicSharingan.getMaxAccessibleForm(helmet);

        if (wasActive) {
            // Store current form before deactivating so it can be restored on next reactivation
            int currentForm = ItemDynamicSharingan.getSharinganForm(helmet);
            // Form 0 is never stored, so turning off an already-off eye cannot wipe out the
            // remembered form.
            if (currentForm > 0) {
                helmet.func_77978_p().func_74768_a("last_active_form", currentForm);
            }
            ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_DEACTIVATED);
            player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Sharingan deactivated"));
        } else {
            // A tomoe level of 0 or no accessible form counts as not awakened, and the helmet is
            // left untouched.
            if (tomoeLevel == 0 || maxForm < 1) {
                player.func_145747_a(new TextComponentString(TextFormatting.RED + "Your Sharingan hasn't awakened yet!"));
                return;
            }
            // Restore last used form if valid, otherwise use the highest accessible form
            int lastForm = helmet.func_77942_o() ? helmet.func_77978_p().func_74762_e("last_active_form") : 0;
            // Example: a stored form of 3 with maxForm 2 is out of range, so 2 is used. A missing
            // tag reads as 0 and also falls back to maxForm.
            int restoreForm = (lastForm > 0 && lastForm <= maxForm) ? lastForm : maxForm;
            ItemDynamicSharingan.setSharinganForm(helmet, restoreForm);
            player.func_145747_a(new TextComponentString(TextFormatting.RED + "Sharingan activated: " + getFormDisplayName(helmet)));
        }
    }

    /**
     * The cycling itself happens in ItemDynamicSharingan; a false result means nothing changed and
     * the player is told they are at the top.
     */
    private void handleSharinganFormUp(EntityPlayerMP player, ItemStack helmet) {
        if (!ItemDynamicSharingan.cycleFormUp(helmet)) {
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Already at maximum form!"), true);
            return;
        }
        player.func_146105_b(new TextComponentString(getFormColor(helmet) + "Sharingan: " + getFormDisplayName(helmet)), true);

        if (DojutsuSettingsConfig.sharinganActivationSound) {
            // The form is read again after cycling, so the sound depends on the form that was just
            // reached. Higher forms such as 4 to 6 stay silent.
            int form = ItemDynamicSharingan.getEffectiveForm(helmet);
            if (form == 1 || form == 2 || form == 3) { // Only on up-cycling to forms 1 to 3
                player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                        ShinobiAddonSounds.SHARINGANFX, SoundCategory.PLAYERS, 1.0f, 1.0f);
            }
        }
    }

    private void handleSharinganFormDown(EntityPlayerMP player, ItemStack helmet) {
        if (!ItemDynamicSharingan.cycleFormDown(helmet)) {
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Already deactivated!"), true);
            return;
        }
        // The raw stored form decides the deactivated message, while the text otherwise comes from
        // the effective form through getFormDisplayName.
        int newForm = ItemDynamicSharingan.getSharinganForm(helmet);
        if (newForm == 0) {
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Sharingan deactivated"), true);
        } else {
            player.func_146105_b(new TextComponentString(getFormColor(helmet) + "Sharingan: " + getFormDisplayName(helmet)), true);
        }
    }

    /**
     * Works as a toggle: if a target is already held it is released and no new search is made, so
     * the same key both locks and unlocks.
     */
    private void handleSharinganManualLockOn(EntityPlayerMP player, ItemStack helmet) {
        if (!ItemDynamicSharingan.isActive(helmet) || ItemDynamicSharingan.getEffectiveForm(helmet) == 0) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Activate your Sharingan first!"), true);
            return;
        }

        EntityLivingBase oldTarget = SharinganLockOnHandler.getTarget(player);
        if (oldTarget != null) {
            SharinganLockOnHandler.unlockTarget(player);
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Lock-On released"), true);
            return;
        }

        // Looks for an entity along the player's view within 40 blocks. Only living entities other
        // than the player themself can be chosen.
        RayTraceResult r = ProcedureUtils.objectEntityLookingAt(player, 40.0);
        EntityLivingBase found = null;
        if (r != null && r.field_72308_g instanceof EntityLivingBase && r.field_72308_g != player) {
            found = (EntityLivingBase) r.field_72308_g;
        }

        // The rejections are checked in order (nothing seen, then not targetable, then under the
        // custom genjutsu), and the first one that applies decides the message.
        if (found == null) {
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "No target in sight"), true);
        } else if (!ItemJutsu.canTarget(found)) {
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Cannot lock onto that target"), true);
        } else if (SharinganLockOnHandler.isUnderCustomGenjutsu(found)) {
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Cannot lock onto target under genjutsu"), true);
        } else {
            // The lock is set with a value of 1200 and the target's name is shown to the player.
            SharinganLockOnHandler.lockTarget(player, found, 1200);
            player.func_146105_b(new TextComponentString(TextFormatting.AQUA + "Sharingan locked onto: " + found.func_70005_c_()), true);
        }
    }

    // ─── Izanagi / Izanami ──────────────────────────────────────────────────────

    private static void executeIzanagiOrIzanami(EntityPlayerMP player) {
        // Learned flags can live on the player's entity data, on the helmet NBT, or on both, and
        // either source counts.
        NBTTagCompound data = player.getEntityData();
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // An empty helmet or one with no tag is replaced by a fresh compound, so the lookups below
        // simply read false instead of touching a missing tag.
        NBTTagCompound helmetNbt = (helmet.func_190926_b() || !helmet.func_77942_o()) ? new NBTTagCompound() : helmet.func_77978_p();

        // Check both player data and helmet NBT for learned status
        boolean knowsIzanagi = data.func_74767_n("learned_izanagi") || helmetNbt.func_74767_n("learned_izanagi");
        boolean knowsIzanami = data.func_74767_n("learned_izanami") || helmetNbt.func_74767_n("learned_izanami");

        // Sync player data if flags were only on helmet
        if (knowsIzanagi && !data.func_74767_n("learned_izanagi")) data.func_74757_a("learned_izanagi", true);
        if (knowsIzanami && !data.func_74767_n("learned_izanami")) data.func_74757_a("learned_izanami", true);

        // Izanagi wins when both are known, so Izanami only runs for a player who knows Izanami
        // alone.
        if (knowsIzanagi) {
            DojutsuAbility.IZANAGI.execute(player, true);
        } else if (knowsIzanami) {
            DojutsuAbility.IZANAMI.execute(player, true);
        } else {
            // Notify player they lack the ability
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "You haven't learned a forbidden eye technique yet."), true);
        }
    }

    // ─── Ketsuryugan Handling ──────────────────────────────────────────────────

    private void handleDynamicKetsuryuganActivation(EntityPlayerMP player, ItemStack helmet, int jutsuType) {
        if (helmet.func_77973_b() != ItemDynamicKetsuryugan.helmet) return;
        // This cooldown key is separate from the Sharingan and Byakugan keys, so each eye has its
        // own 100 ms window.
        if (!checkCooldown(player, "dynamic_Ketsuryugan_cooldown", 100)) return;

        switch (jutsuType) {
            case DojutsuPacketTypes.KETSURYUGAN_TOGGLE:
                handleKetsuryuganToggle(player, helmet);
                break;
            case DojutsuPacketTypes.KETSURYUGAN_FORM_UP:
                handleKetsuryuganFormUp(player, helmet);
                break;
            case DojutsuPacketTypes.KETSURYUGAN_FORM_DOWN:
                handleKetsuryuganFormDown(player, helmet);
                break;
        }
    }

    /**
     * Unlike the Sharingan, there is no remembered form: the toggle flips between the literal
     * forms 0 and 1 depending on the current active state.
     */
    private void handleKetsuryuganToggle(EntityPlayerMP player, ItemStack helmet) {
        if (!ItemDynamicKetsuryugan.isAwakened(helmet)) {
            player.func_145747_a(new TextComponentString(TextFormatting.RED + "Your Ketsuryugan hasn't awakened yet!"));
            return;
        }
        boolean wasActive = ItemDynamicKetsuryugan.isActive(helmet);
        ItemDynamicKetsuryugan.setKetsuryuganForm(helmet, wasActive ? 0 : 1);
        player.func_145747_a(new TextComponentString(wasActive ? TextFormatting.GRAY + "Ketsuryugan deactivated" : TextFormatting.DARK_RED + "Ketsuryugan activated"));
    }

    private void handleKetsuryuganFormUp(EntityPlayerMP player, ItemStack helmet) {   
        if (!ItemDynamicKetsuryugan.isAwakened(helmet)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Your Ketsuryugan hasn't awakened yet!"), true);
            return;
        }

        // Form-up never steps through in-between forms; it goes straight to FORM_ACTIVATED, and
        // any form at or above that is treated as the maximum.
        if (ItemDynamicKetsuryugan.getKetsuryuganForm(helmet) >= ItemDynamicKetsuryugan.FORM_ACTIVATED) {
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Already at maximum form!"), true);
            return;
        }
        ItemDynamicKetsuryugan.setKetsuryuganForm(helmet, ItemDynamicKetsuryugan.FORM_ACTIVATED);
        player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "Ketsuryugan activated"), true);
    }

    private void handleKetsuryuganFormDown(EntityPlayerMP player, ItemStack helmet) {
        // Form-down has no awakening check, so a helmet that has not awakened but is at or below
        // FORM_DEACTIVATED just gets the already-deactivated notice.
        if (ItemDynamicKetsuryugan.getKetsuryuganForm(helmet) <= ItemDynamicKetsuryugan.FORM_DEACTIVATED) {
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Already deactivated!"), true);
            return;
        }
        ItemDynamicKetsuryugan.setKetsuryuganForm(helmet, ItemDynamicKetsuryugan.FORM_DEACTIVATED);
        player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Ketsuryugan deactivated"), true);
    }
	
	// ─── Byakugan Handling ──────────────────────────────────────────────────

	/**
	 * Handle dynamic Byakugan activation based on packet ID.
	 */
	private void handleDynamicByakuganActivation(EntityPlayerMP player, ItemStack helmet, int jutsuType) {
		// The Byakugan follows the same order as the other eyes: item check, then cooldown, then
		// dispatch by id.
		if (helmet.func_77973_b() != ItemDynamicByakugan.helmet) return;

		if (!checkCooldown(player, "dynamic_byakugan_cooldown", 100)) return;

		switch (jutsuType) {
			case DojutsuPacketTypes.BYAKUGAN_TOGGLE:
				handleByakuganToggle(player, helmet);
				break;
			case DojutsuPacketTypes.BYAKUGAN_FORM_UP:
				handleByakuganFormUp(player, helmet);
				break;
			case DojutsuPacketTypes.BYAKUGAN_FORM_DOWN:
				handleByakuganFormDown(player, helmet);
				break;
		}
	}

	/**
	 * This method only needs the base player type, because it reads the stage and sends messages
	 * without relying on the server-player subtype.
	 */
	private void handleByakuganToggle(EntityPlayer player, ItemStack helmet) {
		int stage = ItemDynamicByakugan.getStage(helmet);
		if (stage < 1) {
			player.func_146105_b(new TextComponentString(TextFormatting.RED + "Byakugan has not been awakened yet!"), true);
			// When the Byakugan has not awakened, the progression stats from
			// ByakuganProgressionSystem are sent right after the refusal so the player can see
			// what remains.
			String stats = ByakuganProgressionSystem.getProgressionStats(player, helmet);
			player.func_146105_b(new TextComponentString(TextFormatting.GRAY + stats), true);
			return;
		}

		// The flip happens inside ItemDynamicByakugan, and the state is read back afterwards so
		// the message shows the result rather than the state before the flip.
		ItemDynamicByakugan.toggleActivation(helmet);
		boolean isActive = ItemDynamicByakugan.isActive(helmet);
		boolean isGolden = ItemDynamicByakugan.isGoldenVariant(helmet);

		TextFormatting color = isGolden ? TextFormatting.GOLD : TextFormatting.WHITE;
		player.func_146105_b(
				new TextComponentString(color + "Byakugan: " + (isActive ? "Activated" : "Deactivated") + (isGolden ? " ✦" : "")),
				true
		);
	}

	private void handleByakuganFormUp(EntityPlayerMP player, ItemStack helmet) {
		int stage = ItemDynamicByakugan.getStage(helmet);
		if (stage < 1) {
			player.func_146105_b(new TextComponentString(TextFormatting.RED + "Your Byakugan hasn't awakened yet!"), true);
			return;
		}

		// Forms wrap around through off. Example: at stage 2, form 2 moves up to 3, which is
		// greater than 2, so it becomes 0 (off), and from 0 it moves up to 1.
		int currentForm = ItemDynamicByakugan.getCurrentForm(helmet);
		int nextForm = currentForm + 1;
		if (nextForm > stage) nextForm = 0;

		ItemDynamicByakugan.setCurrentForm(helmet, nextForm);
		updateByakuganFormDisplay(player, helmet, nextForm);
	}

	private void handleByakuganFormDown(EntityPlayerMP player, ItemStack helmet) {
		int stage = ItemDynamicByakugan.getStage(helmet);
		if (stage < 1) {
			player.func_146105_b(new TextComponentString(TextFormatting.RED + "Your Byakugan hasn't awakened yet!"), true);
			return;
		}

		int currentForm = ItemDynamicByakugan.getCurrentForm(helmet);
		// Moving down from 0 wraps to the highest form the stage allows. Example: at stage 2, form
		// 0 goes to 2, then 1, then 0.
		int prevForm = currentForm - 1;
		if (prevForm < 0) prevForm = stage;

		ItemDynamicByakugan.setCurrentForm(helmet, prevForm);
		updateByakuganFormDisplay(player, helmet, prevForm);
	}

	/**
	 * Keeps the activation flag in step with the chosen form: any form above 0 switches the
	 * Byakugan on and form 0 switches it off. Form cycling can therefore turn the eye on or off
	 * without the toggle.
	 */
	private void updateByakuganFormDisplay(EntityPlayerMP player, ItemStack helmet, int form) {
		String formName = ItemDynamicByakugan.getFormName(form);
		boolean isGolden = ItemDynamicByakugan.isGoldenVariant(helmet);

		// Form 2 is always shown in aqua, even on a golden variant. Golden only changes the colour
		// of the other active forms.
		TextFormatting color = form == 2 ? TextFormatting.AQUA
				: isGolden ? TextFormatting.GOLD
				: TextFormatting.WHITE;

		if (form > 0) {
			ItemDynamicByakugan.setByakuganActive(helmet, true);
			player.func_146105_b(
					new TextComponentString(color + formName + " activated" + (isGolden ? " ✦" : "")),
					true
			);
		} else {
			ItemDynamicByakugan.setByakuganActive(helmet, false);
			player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Deactivated"), true);
		}
	}

    // ─── Utility Methods ────────────────────────────────────────────────────────

    private boolean checkCooldown(EntityPlayerMP player, String tag, long cooldownMs) {
        // Uses wall-clock milliseconds stored under the given tag on the player's entity data. A
        // missing tag reads as 0, so the first use always passes.
        long currentTime = System.currentTimeMillis();
        long lastUse = player.getEntityData().func_74763_f(tag);
        // Example with 100 ms: a use at 1000 stores 1000, a press at 1050 is refused, and a press
        // at 1100 passes. A refused press does not refresh the stamp, so holding the key cannot
        // push the window further out.
        if (currentTime - lastUse < cooldownMs) return false;
        player.getEntityData().func_74772_a(tag, currentTime);
        return true;
    }

    private String getFormDisplayName(ItemStack helmet) {
        // Use the effective form so display always matches what is actually active
        int effectiveForm = ItemDynamicSharingan.getEffectiveForm(helmet);
        // The pattern is only used for forms 2, 3 and 5, but it is resolved here for every form.
        String pattern = EMSAbilityRegistry.resolvePatternFromHelmet(helmet);
        switch(effectiveForm) {
            case 0: return "Deactivated";
            // Form 1 shows the tomoe count, for example "3-Tomoe", instead of a fixed label.
            case 1: return ItemDynamicSharingan.getTomoeLevel(helmet) + "-Tomoe";
            case 2: return capitalize(pattern) + " Mangekyo";
            case 3: return capitalize(pattern) + " Eternal Mangekyo";
            case 4: return "Rinnegan";
            case 5: return "Rinne-Tomoe (" + capitalize(pattern) + ")";
            case 6: return "Rinne Sharingan";
            default: return "Unknown";
        }
    }

    private TextFormatting getFormColor(ItemStack helmet) {
        // Use effective form so color always matches active form, not stored raw form
        int effectiveForm = ItemDynamicSharingan.getEffectiveForm(helmet);
        // Forms 3 to 6 share one colour, and any value outside 0 to 6 falls back to gray like the
        // deactivated state.
        switch (effectiveForm) {
            case 0: return TextFormatting.GRAY;
            case 1: return TextFormatting.RED;
            case 2: return TextFormatting.DARK_RED;
            case 3: case 4: case 5: case 6: return TextFormatting.LIGHT_PURPLE;
            default: return TextFormatting.GRAY;
        }
    }

    private String capitalize(String word) {
        // Null or empty input is returned unchanged. Otherwise the first character is upper-cased
        // and the rest lower-cased, so "mANGEKYO" becomes "Mangekyo".
        if (word == null || word.isEmpty()) return word;
        return word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
    }
}
