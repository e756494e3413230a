/*
 * Handles jutsu activation packets on the server by turning a key code into a change on the
 * player's active dojutsu helmet. onMessage defers the work into a lambda given to the player's
 * world. handleJutsuActivation then routes the code through the DojutsuPacketTypes range checks to
 * a Sharingan, Ketsuryugan or Byakugan handler, or passes ability slots to UnifiedAbilityResolver.
 * Each eye handler first requires its matching helmet item, then applies a 100 ms cooldown per eye
 * family stored in the player's entity data, then switches on the exact code. Form and activation
 * state live in the helmet's NBT through the item classes, and all feedback reaches the player as
 * text.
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

public class JutsuActivationHandler implements IMessageHandler<JutsuActivationPacket, IMessage> {

    @Override
    public IMessage onMessage(JutsuActivationPacket message, MessageContext ctx) {
        EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
        // The player and the packet fields are captured here, and handleJutsuActivation runs later
        // inside the lambda handed to the player's world. Returning null means no reply message is
        // sent.
        player.func_71121_q().func_152344_a(() ->
                handleJutsuActivation(player, message.jutsuType, message.isPressed())
        );
        return null;
    }

    private void handleJutsuActivation(EntityPlayerMP player, int jutsuType, boolean isPressed) {
        // The helmet is looked up once and passed to every branch. Each eye handler compares the
        // item itself, so a press for an eye the player is not wearing does nothing.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        // The four ranges do not overlap, so at most one branch runs, and a code outside all of
        // them, such as 0 or 50, is dropped silently. Only the ability-slot branch receives
        // isPressed, so the eye control codes act on every packet whether it marks a press or a
        // release.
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

    private void handleDynamicSharinganActivation(EntityPlayerMP player, ItemStack helmet, int jutsuType) {
        // Returns without any message when the active helmet is not the dynamic Sharingan item.
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) return;

        // Blindness is checked before the cooldown, so a press rejected for blindness does not
        // stamp a new cooldown time.
        if (helmet.func_77942_o() && helmet.func_77978_p().func_74767_n("sharingan_blinded")) {
            player.func_146105_b(new TextComponentString("Your Sharingan has lost its light."), true);
            return;
        }

        // All four Sharingan codes share this one key: a form-up 50 ms after a toggle is dropped,
        // while one 100 ms or more later goes through.
        if (!checkCooldown(player, "dynamic_sharingan_cooldown", 100)) return;

        // The range check limits jutsuType to 99 to 102 here, and each of those values has a case.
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
     * Flips the Sharingan between off (form 0) and a remembered form, using the last_active_form
     * tag in the helmet NBT, so switching back on restores the earlier form instead of jumping to
     * the highest one.
     */
    private void handleSharinganToggle(EntityPlayerMP player, ItemStack helmet) {
        boolean wasActive      = ItemDynamicSharingan.isActive(helmet);
        int     tomoeLevel     = ItemDynamicSharingan.getTomoeLevel(helmet);
        int     maxForm        = ItemDynamicSharingan.getMaxAccessibleForm(helmet);

        if (wasActive) {
            // ── Deactivating ─────────────────────────────────────────────────────
            // Save current form slot before clearing
            int currentForm = ItemDynamicSharingan.getSharinganForm(helmet);
            // Only a positive form is written, so this path never overwrites an earlier remembered
            // form with 0.
            if (currentForm > 0) {
                helmet.func_77978_p().func_74768_a("last_active_form", currentForm);
            }
            ItemDynamicSharingan.setSharinganForm(helmet, 0);
            player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Sharingan deactivated"));

        } else {
            // ── Activating ───────────────────────────────────────────────────────
            if (tomoeLevel == 0 || maxForm < 1) {
                player.func_145747_a(new TextComponentString(TextFormatting.RED + "Your Sharingan hasn't awakened yet!"));
                return;
            }

            // Restore last active form if still accessible, otherwise fall back to the max form
            int lastForm = helmet.func_77942_o() ? helmet.func_77978_p().func_74762_e("last_active_form") : 0;
            // Examples: a saved 3 with max 2 gives 2, because form 3 is no longer reachable; a
            // saved 2 with max 3 gives 2; no saved value (0) with max 3 gives 3.
            int restoreForm = (lastForm > 0 && lastForm <= maxForm) ? lastForm : maxForm;

            ItemDynamicSharingan.setSharinganForm(helmet, restoreForm);
            // The display name is built after setSharinganForm, so it describes the restored form.
            player.func_145747_a(new TextComponentString(
                    TextFormatting.RED + "Sharingan activated: " + getFormDisplayName(helmet)));
        }
    }
    /**
     * Steps up one form through cycleFormUp. A false return is reported as already at maximum and
     * skips both the message and the sound.
     */
    private void handleSharinganFormUp(EntityPlayerMP player, ItemStack helmet) {
        if (!ItemDynamicSharingan.cycleFormUp(helmet)) {
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Already at maximum form!"), true);
            return;
        }

        player.func_146105_b(new TextComponentString(
                getFormColor(helmet) + "Sharingan: " + getFormDisplayName(helmet)), true);

        // The sound plays only when the config flag is on and the effective form after the step is
        // 1, 2 or 3. Stepping into forms 4 to 6 stays silent.
        if (DojutsuSettingsConfig.sharinganActivationSound) {
            int form = ItemDynamicSharingan.getEffectiveForm(helmet);
            if (form == 1 || form == 2 || form == 3) {
                player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                        ShinobiAddonSounds.SHARINGANFX, SoundCategory.PLAYERS, 1.0F, 1.0F);
            }
        }
    }

    /**
     * Steps down one form through cycleFormDown. A false return is reported as already
     * deactivated, and landing on form 0 is reported as deactivation instead of a form name.
     */
    private void handleSharinganFormDown(EntityPlayerMP player, ItemStack helmet) {
        if (!ItemDynamicSharingan.cycleFormDown(helmet)) {
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Already deactivated!"), true);
            return;
        }

        int newForm = ItemDynamicSharingan.getSharinganForm(helmet);

        if (newForm == 0) {
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Sharingan deactivated"), true);
        } else {
            player.func_146105_b(new TextComponentString(
                    getFormColor(helmet) + "Sharingan: " + getFormDisplayName(helmet)), true);
        }
    }

    /**
     * Works as a toggle. If a target is already locked, the press only releases it, whatever is in
     * view, and a second press is needed to lock onto something new.
     */
    private void handleSharinganManualLockOn(EntityPlayerMP player, ItemStack helmet) {
        // This reads the stored form, not the effective form used for display, so lock-on is
        // refused only when the stored form is 0.
        int effectiveForm = ItemDynamicSharingan.getSharinganForm(helmet);

        if (effectiveForm == 0) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "Activate your Sharingan first!"), true
            );
            return;
        }
        EntityLivingBase oldTarget = SharinganLockOnHandler.getTarget(player);
        if (oldTarget != null) {
            SharinganLockOnHandler.unlockTarget(player);
            player.func_146105_b(
                    new TextComponentString(TextFormatting.YELLOW + "Lock-On released"), true
            );
            return;
        }

        // Looks for an entity along the player's line of sight up to 40.0 away. A hit that is not
        // a living entity, or that is the player, counts as no target.
        RayTraceResult result = ProcedureUtils.objectEntityLookingAt(player, 40.0D);
        EntityLivingBase found = null;

        if (result != null
                && result.field_72308_g instanceof EntityLivingBase
                && result.field_72308_g != player) {
            found = (EntityLivingBase) result.field_72308_g;
        }

        if (found == null) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.GRAY + "No target in sight"),
                    true
            );
            return;
        }
        // The checks run in order: the shared ItemJutsu target rule first, then the custom
        // genjutsu check. Each failure sends its own message and locks nothing.
        if (!ItemJutsu.canTarget(found)) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.GRAY + "Cannot lock onto that target"),
                    true
            );
            return;
        }

        if (SharinganLockOnHandler.isUnderCustomGenjutsu(found)) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.GRAY + "Cannot lock onto target under genjutsu"),
                    true
            );
            return;
        }

        // Lock onto the target
        SharinganLockOnHandler.lockTarget(player, found, 1200);
        player.func_146105_b(
                new TextComponentString(TextFormatting.AQUA + "Sharingan locked onto: " + found.func_70005_c_()),
                true
        );
    }

    /**
     * Helper method to execute Izanagi or Izanami
     */
    private static void executeIzanagiOrIzanami(EntityPlayerMP player) {
        NBTTagCompound data = player.getEntityData();
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // An empty helmet, or one with no NBT, is replaced by a fresh compound, so the helmet side
        // of the checks below finds no keys.
        NBTTagCompound helmetNbt =
                (!helmet.func_190926_b() && helmet.func_77942_o())
                        ? helmet.func_77978_p()
                        : new NBTTagCompound();

        // A technique counts as known when either the player's entity data or the helmet NBT holds
        // its flag.
        boolean knowsIzanagi = data.func_74767_n("learned_izanagi")
                || helmetNbt.func_74767_n("learned_izanagi");
        boolean knowsIzanami = data.func_74767_n("learned_izanami")
                || helmetNbt.func_74767_n("learned_izanami");


        // Knowledge found only on the helmet is copied into the player's entity data, so later
        // checks of the player data alone also see it.
        if (knowsIzanagi && !data.func_74767_n("learned_izanagi"))
            data.func_74757_a("learned_izanagi", true);
        if (knowsIzanami && !data.func_74767_n("learned_izanami"))
            data.func_74757_a("learned_izanami", true);

        // Izanagi takes precedence, so when both are known only Izanagi runs.
        if (knowsIzanagi) {
            DojutsuAbility.IZANAGI.execute(player, true);
        } else if (knowsIzanami) {
            DojutsuAbility.IZANAMI.execute(player, true);
        } else {
            // No technique known in any source — plain rejection
            player.func_146105_b(new TextComponentString(
                    TextFormatting.GRAY + "You haven't learned a forbidden eye technique yet."), true);
        }
    }

    /**
     * The Ketsuryugan has just two states, form 0 (off) and form 1 (on). Its three controls share
     * one cooldown key that is separate from the Sharingan's.
     */
    private void handleDynamicKetsuryuganActivation(EntityPlayerMP player, ItemStack helmet, int jutsuType) {
        if (helmet.func_77973_b() != ItemDynamicKetsuryugan.helmet) return;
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
     * Toggle flips the form between 0 and 1. Unlike form-down, it refuses to act on an unawakened
     * eye.
     */
    private void handleKetsuryuganToggle(EntityPlayerMP player, ItemStack helmet) {
        if (!ItemDynamicKetsuryugan.isAwakened(helmet)) {
            player.func_145747_a(new TextComponentString(TextFormatting.RED + "Your Ketsuryugan hasn't awakened yet!"));
            return;
        }

        boolean wasActive = ItemDynamicKetsuryugan.isActive(helmet);
        ItemDynamicKetsuryugan.setKetsuryuganForm(helmet, wasActive ? 0 : 1);

        player.func_145747_a(new TextComponentString(wasActive
                ? TextFormatting.GRAY + "Ketsuryugan deactivated"
                : TextFormatting.DARK_RED + "Ketsuryugan activated"));
    }

    private void handleKetsuryuganFormUp(EntityPlayerMP player, ItemStack helmet) {
        if (!ItemDynamicKetsuryugan.isAwakened(helmet)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Your Ketsuryugan hasn't awakened yet!"), true);
            return;
        }
        // Any form of 1 or more counts as the top, so form-up can only move 0 to 1.
        if (ItemDynamicKetsuryugan.getKetsuryuganForm(helmet) >= 1) {
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Already at maximum form!"), true);
            return;
        }
        ItemDynamicKetsuryugan.setKetsuryuganForm(helmet, 1);
        player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "Ketsuryugan activated"), true);
    }

    private void handleKetsuryuganFormDown(EntityPlayerMP player, ItemStack helmet) {
        // Form-down does not check awakening; it only clears a positive form back to 0.
        if (ItemDynamicKetsuryugan.getKetsuryuganForm(helmet) <= 0) {
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Already deactivated!"), true);
            return;
        }
        ItemDynamicKetsuryugan.setKetsuryuganForm(helmet, 0);
        player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Ketsuryugan deactivated"), true);
    }

    /**
     * Byakugan controls use their own cooldown key, so a Sharingan press just before does not
     * delay a Byakugan press.
     */
    private void handleDynamicByakuganActivation(EntityPlayerMP player, ItemStack helmet, int jutsuType) {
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
     * Activation is toggled through the item class and then read back, so the message matches what
     * the helmet now stores. Gold text and the ✦ suffix mark the golden variant.
     */
    private void handleByakuganToggle(EntityPlayer player, ItemStack helmet) {
        int stage = ItemDynamicByakugan.getStage(helmet);

        // An unawakened eye gets the warning and then its progression stats from
        // ByakuganProgressionSystem.
        if (stage < 1) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Byakugan has not been awakened yet!"), true);
            String stats = ByakuganProgressionSystem.getProgressionStats(player, helmet);
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + stats), true);
            return;
        }

        ItemDynamicByakugan.toggleActivation(helmet);
        boolean isActive = ItemDynamicByakugan.isActive(helmet);
        boolean isGolden = ItemDynamicByakugan.isGoldenVariant(helmet);
        TextFormatting color = isGolden ? TextFormatting.GOLD : TextFormatting.WHITE;

        player.func_146105_b(new TextComponentString(
                color + "Byakugan: " + (isActive ? "Activated" : "Deactivated") + (isGolden ? " ✦" : "")), true);
    }

    private void handleByakuganFormUp(EntityPlayerMP player, ItemStack helmet) {
        int stage = ItemDynamicByakugan.getStage(helmet);
        if (stage < 1) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Your Byakugan hasn't awakened yet!"), true);
            return;
        }
        // Forms run from 0 up to stage and wrap around: with stage 2, form 2 steps up to 0.
        int nextForm = ItemDynamicByakugan.getCurrentForm(helmet) + 1;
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
        // Stepping below 0 wraps to the top form. With stage 2, form 0 steps down to 2, so
        // repeated presses go 0, 2, 1, 0.
        int prevForm = ItemDynamicByakugan.getCurrentForm(helmet) - 1;
        if (prevForm < 0) prevForm = stage;
        ItemDynamicByakugan.setCurrentForm(helmet, prevForm);
        updateByakuganFormDisplay(player, helmet, prevForm);
    }

    /**
     * Keeps the active flag in step with the chosen form: any form above 0 switches the Byakugan
     * on, and form 0 switches it off. Form 2 shows in aqua even on the golden variant, while other
     * forms use gold or white.
     */
    private void updateByakuganFormDisplay(EntityPlayerMP player, ItemStack helmet, int form) {
        String formName = ItemDynamicByakugan.getFormName(form);
        boolean isGolden = ItemDynamicByakugan.isGoldenVariant(helmet);
        TextFormatting color = (form == 2) ? TextFormatting.AQUA : (isGolden ? TextFormatting.GOLD : TextFormatting.WHITE);

        if (form > 0) {
            ItemDynamicByakugan.setByakuganActive(helmet, true);
            player.func_146105_b(new TextComponentString(
                    color + formName + " activated" + (isGolden ? " ✦" : "")), true);
        } else {
            ItemDynamicByakugan.setByakuganActive(helmet, false);
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Deactivated"), true);
        }
    }

    /**
     * Returns true and stores the current wall-clock time under tag once at least cooldownMs have
     * passed since the stored time. A refused call leaves the stored time alone, so repeated
     * refused presses do not push the cooldown further out. With 100 ms: stored 1000 and now 1050
     * gives 50 and is refused; now 1100 gives 100 and is allowed.
     */
    private boolean checkCooldown(EntityPlayerMP player, String tag, long cooldownMs) {
        long currentTime = System.currentTimeMillis();
        long lastUse = player.getEntityData().func_74763_f(tag);
        if (currentTime - lastUse < cooldownMs) return false;
        player.getEntityData().func_74772_a(tag, currentTime);
        return true;
    }

    /**
     * Maps the effective form 0 to 6 to a label. Forms 2, 3 and 5 use the capitalized pattern from
     * EMSAbilityRegistry, and form 1 uses the tomoe count, so tomoe level 3 gives "3-Tomoe". Any
     * other value shows as Unknown.
     */
    private String getFormDisplayName(ItemStack helmet) {
        int effectiveForm = ItemDynamicSharingan.getEffectiveForm(helmet);
        String pattern    = EMSAbilityRegistry.resolvePatternFromHelmet(helmet);
        switch (effectiveForm) {
            case 0:  return "Deactivated";
            case 1:  return ItemDynamicSharingan.getTomoeLevel(helmet) + "-Tomoe";
            case 2:  return capitalize(pattern) + " Mangekyo";
            case 3:  return capitalize(pattern) + " Eternal Mangekyo";
            case 4:  return "Rinnegan";
            case 5:  return "Rinne-Tomoe (" + capitalize(pattern) + ")";
            case 6:  return "Rinne Sharingan";
            default: return "Unknown";
        }
    }
    /**
     * Forms 3 to 6 share light purple; 0 and any unexpected value fall back to gray.
     */
    private TextFormatting getFormColor(ItemStack helmet) {
        int effectiveForm = ItemDynamicSharingan.getEffectiveForm(helmet);
        switch (effectiveForm) {
            case 1:        return TextFormatting.RED;
            case 2:        return TextFormatting.DARK_RED;
            case 3: case 4:
            case 5: case 6: return TextFormatting.LIGHT_PURPLE;
            default:       return TextFormatting.GRAY;
        }
    }

    /**
     * Null or empty input is returned unchanged. Otherwise the first character is upper-cased and
     * the rest lower-cased, so "fIRE" becomes "Fire".
     */
    private String capitalize(String str) {
        if (str == null || str.isEmpty()) return str;
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }
}
