/*
 * Single-use syringe item, with one instance per Variant. On a server right-click it gives the
 * player a freshly tagged curse-mark item and consumes itself. The handler first refuses if any of
 * the four curse-mark items is already in the inventory. Otherwise resolveCurseMark maps the
 * variant to an item, initCurseMarkNBT stamps it with starting data, and the stack goes into the
 * inventory or is dropped at the player's feet if it does not fit. The resolved item is then
 * compared by identity to pick the name shown in the chat announcement.
 */
package com.velralio.shinobiaddon.items.scrolls;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Curse Mark Syringe — consuming it gives a Curse Mark item directly to the player's inventory.
 *
 * Types:
 *   SASUKE   → CURSEMARK_SASUKE
 *   KIMIMARO → CURSEMARK_KIMI
 *   TAYUYA   → CURSEMARK_TAYU
 *   SAKON    → CURSEMARK_SAKON
 *   RANDOM   → 50/50 between Sasuke and Kimimaro
 */
public class ItemCurseMarkSyringe extends Item {

    /**
     * Each constant gets its own item, and its lower-cased name forms part of that item's registry
     * and translation name.
     */
    public enum Variant {
        SASUKE,
        KIMIMARO,
        TAYUYA,
        SAKON,
        RANDOM        // gives Sasuke or Kimimaro
    }

    /**
     * Fixed for each instance; it drives both resolveCurseMark and the tooltip text.
     */
    private final Variant variant;

    public ItemCurseMarkSyringe(Variant variant) {
        this.variant = variant;
        // For example, KIMIMARO gives cursemark_syringe_kimimaro. The registry name and
        // translation key share this string, so each variant needs its own constructed instance.
        String name = "cursemark_syringe_" + variant.name().toLowerCase();
        setRegistryName(name);
        func_77655_b(name);
        func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        func_77625_d(1);
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);
        // The client returns SUCCESS at once; inventory changes and messages happen only on the
        // server.
        if (world.field_72995_K) return new ActionResult<>(EnumActionResult.SUCCESS, stack);

        // Prevent use if already has a Curse Mark
        if (hasCurseMark(player)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "You already bear a Curse Mark."), true);
            // Refuses before resolving, so nothing is rolled and the syringe is kept.
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }

        // Resolve which Curse Mark to give
        Item curseMarkItem = resolveCurseMark();
        ItemStack curseMarkStack = new ItemStack(curseMarkItem);

        // Initialise NBT for the new mark
        initCurseMarkNBT(curseMarkStack);

        // Add directly to player inventory
        if (!player.field_71071_by.func_70441_a(curseMarkStack)) {
            // Inventory full — drop at feet
            player.func_71019_a(curseMarkStack, false);
            // The mark is dropped rather than lost. Execution then continues to consume the
            // syringe and announce exactly as on a normal add.
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "Inventory full! Curse Mark dropped."), true);
        }

        // Consume the syringe
        stack.func_190918_g(1);

        // Announce
        String markName;
        // Identity checks, in the same order as the Variant constants, pick the display name. Any
        // other item falls to the generic label.
        if (curseMarkItem == ShinobiAddonItems.CURSEMARK_SASUKE)   markName = "Sasuke's Curse Mark";
        else if (curseMarkItem == ShinobiAddonItems.CURSEMARK_KIMI) markName = "Kimimaro's Curse Mark";
        else if (curseMarkItem == ShinobiAddonItems.CURSEMARK_TAYU) markName = "Tayuya's Curse Mark";
        else if (curseMarkItem == ShinobiAddonItems.CURSEMARK_SAKON) markName = "Sakon's Curse Mark";
        else markName = "Unknown Curse Mark";
        // These messages go to chat rather than the action bar, and they appear in send order to
        // frame the announcement.
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(
            TextFormatting.DARK_RED + "" + TextFormatting.BOLD
            + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        player.func_145747_a(new TextComponentString(
            TextFormatting.RED + "" + TextFormatting.BOLD
            + "    CURSE MARK INJECTED"));
        player.func_145747_a(new TextComponentString(
            TextFormatting.DARK_RED + "" + TextFormatting.BOLD
            + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(
            TextFormatting.GRAY + "" + TextFormatting.ITALIC
            + "Orochimaru's dark power seeps into your body..."));
        player.func_145747_a(new TextComponentString(
            TextFormatting.WHITE + "Afflicted with: " + TextFormatting.DARK_RED + "" + TextFormatting.BOLD
            + markName));
        player.func_145747_a(new TextComponentString(
            TextFormatting.GRAY + "Endure and your body will adapt. Mastery unlocks transformation."));
        player.func_145747_a(new TextComponentString(""));

        // The returned stack has already been shrunk by one, so with a stack size of 1 it is now
        // empty.
        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }

    /** Determine which Curse Mark item to create based on the syringe variant. */
    private Item resolveCurseMark() {
        // RANDOM and any value without its own case share the coin flip below.
        switch (variant) {
            case SASUKE:   return ShinobiAddonItems.CURSEMARK_SASUKE;
            case KIMIMARO: return ShinobiAddonItems.CURSEMARK_KIMI;
            case TAYUYA:   return ShinobiAddonItems.CURSEMARK_TAYU;
            case SAKON:    return ShinobiAddonItems.CURSEMARK_SAKON;
            case RANDOM:
            default:
                // Math.random() returns a value in [0,1). A roll of 0.3 gives the Sasuke mark and
                // any roll of 0.5 or above gives the Kimimaro mark, so each is equally likely.
                return Math.random() < 0.5
                        ? ShinobiAddonItems.CURSEMARK_SASUKE
                        : ShinobiAddonItems.CURSEMARK_KIMI;
        }
    }

    /** Set base NBT on the Curse Mark item. */
    private void initCurseMarkNBT(ItemStack stack) {
        // A new compound replaces any tag the stack already had. The stage and the entity-id key
        // both start at 0.
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74768_a("CurseMarkStage", 0);
        tag.func_74768_a("CurseMarkEntityIdKey", 0);
        // A fresh random UUID makes each injected mark's tag distinct, even between two marks of
        // the same kind.
        tag.func_74778_a("CurseMarkUUID", UUID.randomUUID().toString());
        stack.func_77982_d(tag);
    }

    /** Check if the player already has any Curse Mark in inventory. */
    private boolean hasCurseMark(EntityPlayer player) {
        // Only these four items count, so holding a Tayuya or Sakon mark also blocks a RANDOM
        // syringe.
        Item[] marks = {
            ShinobiAddonItems.CURSEMARK_SASUKE,
            ShinobiAddonItems.CURSEMARK_KIMI,
            ShinobiAddonItems.CURSEMARK_TAYU,
            ShinobiAddonItems.CURSEMARK_SAKON
        };
        for (Item mark : marks) {
            ItemStack s = ProcedureUtils.getMatchingItemStack(player, mark);
            // The first non-empty match ends the search.
            if (s != null && !s.func_190926_b()) return true;
        }
        return false;
    }

    @Override
    public boolean func_77636_d(ItemStack stack) {
        // Every syringe renders with the enchantment glint regardless of its stack data.
        return true;
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flag) {
        // Every Variant has a case, so each tooltip starts with a variant-specific line before the
        // two shared lines.
        switch (variant) {
            case SASUKE:
                tooltip.add(TextFormatting.DARK_RED + "Injects Sasuke's Curse Mark");
                break;
            case KIMIMARO:
                tooltip.add(TextFormatting.DARK_RED + "Injects Kimimaro's Curse Mark");
                break;
            case TAYUYA:
                tooltip.add(TextFormatting.DARK_RED + "Injects Tayuya's Curse Mark");
                break;
            case SAKON:
                tooltip.add(TextFormatting.DARK_RED + "Injects Sakon's Curse Mark");
                break;
            case RANDOM:
                tooltip.add(TextFormatting.DARK_RED + "Injects a random Curse Mark variant");
                tooltip.add(TextFormatting.GRAY + "Sasuke or Kimimaro - unknown until used");
                break;
        }
        tooltip.add(TextFormatting.GRAY + "Right-click to inject.");
        tooltip.add(TextFormatting.DARK_GRAY + "Cannot be used if already afflicted.");
    }
}
