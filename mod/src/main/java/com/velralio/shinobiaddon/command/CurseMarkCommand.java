/*
 * Serves an admin command with four subcommands that read, overwrite, adjust or erase a player's
 * curse mark mastery. The dispatcher routes by the first argument to a handler. Each handler
 * resolves a target player, finds the curse mark stack with findCurseMarkStack, and reads or
 * writes mastery in the player's entity data under a key derived from that stack. Changes go
 * through applyMastery, which also updates the matching EntityCurseMark in the target's world,
 * found by the entity id stored in the stack's tag. Messages go back to the sender and, for
 * changes made by someone else, to the target.
 */
package com.velralio.shinobiaddon.command;

import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

public class CurseMarkCommand extends CommandBase {

    /**
     * Candidates for completing the first argument; the dispatcher's switch must list the same
     * words for a completed name to run.
     */
    private static final String[] SUBCOMMANDS = { "status", "set", "push", "delete" };

    @Override
    public String func_71517_b() {
        return "cursemark";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/cursemark <status|set|push|delete> [player] [amount]";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    /**
     * Completion follows argument position: the first word completes from SUBCOMMANDS and the
     * second from the server-supplied name list, matching the optional player slot. Later
     * positions get nothing, so an amount is never suggested.
     */
    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender,
            String[] args, @Nullable BlockPos targetPos) {
        if (args.length == 1) {
            return func_71530_a(args, SUBCOMMANDS);
        }
        if (args.length == 2) {
            return func_71530_a(args, server.func_71213_z());
        }
        return Collections.emptyList();
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // A bare command prints the help block instead of failing.
        if (args.length < 1) {
            sendUsage(sender);
            return;
        }

        // Lower-casing makes subcommands case-insensitive, so STATUS and Status both reach
        // executeStatus; the error line still echoes the word as typed.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "status":
                executeStatus(server, sender, args);
                break;
            case "set":
                executeSet(server, sender, args);
                break;
            case "push":
                executePush(server, sender, args);
                break;
            case "delete":
                executeDelete(server, sender, args);
                break;
            default:
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Unknown subcommand: " + args[0]));
                sendUsage(sender);
        }
    }

    // --- status -------------------------------------------------------

    private void executeStatus(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // Index 1 is the optional player; without it the sender is used, and a console sender gets
        // an error and null, which ends the handler.
        EntityPlayer target = resolveTarget(server, sender, args, 1);
        if (target == null) return;

        ItemStack stack = findCurseMarkStack(target);
        if (stack == null) {
            msg(sender, TextFormatting.GRAY,
                    target.func_70005_c_() + " does not have a Curse Mark.");
            return;
        }

        // Mastery lives on the player, not the item: the stack only supplies the key under which
        // the player's entity data holds the number.
        String key     = CurseMarkJutsu.getMasteryKey(stack);
        int mastery    = target.getEntityData().func_74762_e(key);
        int tier       = CurseMarkJutsu.getMasteryTier(mastery);
        // Stage comes from the live entity when one matches the stack's stored id, else from the
        // stack's own tag; any value other than 1 is shown as sealed.
        int stage      = getEntityStage(target, stack);
        String tierName = tierName(tier);
        TextFormatting tierColor = tierColor(tier);
        String stageName = (stage == 1) ? TextFormatting.DARK_RED + "Active (Stage 1)"
                : TextFormatting.GRAY  + "Sealed (Stage 0)";

        msg(sender, TextFormatting.GOLD,
                "=== Curse Mark Status: " + target.func_70005_c_() + " ===");
        sender.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Item:    " + TextFormatting.WHITE + stack.func_82833_r()));
        sender.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Mastery: " + tierColor + mastery
                        + TextFormatting.GRAY + " / " + CurseMarkJutsu.MASTERY_MASTERED
                        + "  (" + tierColor + tierName + TextFormatting.GRAY + ")"));
        sender.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Stage:   " + stageName));

        // Tier 2 is the top, so only tiers 0 and 1 show a remaining count. Tier 0 spans 0 up to
        // MASTERY_PARTIAL and tier 1 spans MASTERY_PARTIAL up to MASTERY_MASTERED; total minus
        // progress reduces to next minus mastery, so a tier 0 player with 30 points sees
        // MASTERY_PARTIAL minus 30.
        if (tier < 2) {
            int next  = (tier == 0) ? CurseMarkJutsu.MASTERY_PARTIAL : CurseMarkJutsu.MASTERY_MASTERED;
            int floor = (tier == 0) ? 0 : CurseMarkJutsu.MASTERY_PARTIAL;
            int progress = mastery - floor;
            int total    = next - floor;
            sender.func_145747_a(new TextComponentString(
                    TextFormatting.GRAY + "Next tier in: "
                            + TextFormatting.YELLOW + (total - progress) + " mastery points"));
        }
    }

    // --- set ----------------------------------------------------------

    private void executeSet(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // /cursemark set <amount>            or
        // /cursemark set <player> <amount>
        EntityPlayer target;
        int amount;

        // With three or more arguments the second is always a player name and the third the
        // amount; a non-numeric amount here raises a CommandException rather than printing usage.
        if (args.length >= 3) {
            target = resolveTarget(server, sender, args, 1);
            amount = parseIntArg(args[2]);
        } else if (args.length == 2) {
            // With a single argument it must be the amount; the sender is the target
            try {
                // The number is parsed before the sender is checked, so /cursemark set Steve
                // prints usage instead of treating Steve as the target.
                amount = Integer.parseInt(args[1]);
                target = requireSenderIsPlayer(sender);
            } catch (NumberFormatException e) {
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Usage: /cursemark set [player] <amount>"));
                return;
            }
        } else {
            sender.func_145747_a(new TextComponentString(
                    TextFormatting.RED + "Usage: /cursemark set [player] <amount>"));
            return;
        }

        // A null target means an error was already sent to the sender.
        if (target == null) return;
        // Clamps into 0..MASTERY_MASTERED: -5 becomes 0, and anything above the maximum becomes
        // MASTERY_MASTERED.
        amount = Math.max(0, Math.min(amount, CurseMarkJutsu.MASTERY_MASTERED));

        ItemStack stack = findCurseMarkStack(target);
        if (stack == null) {
            msg(sender, TextFormatting.RED,
                    target.func_70005_c_() + " does not have a Curse Mark.");
            return;
        }

        // applyMastery writes the value and, below the maximum, also drops an active form to stage
        // 0.
        applyMastery(target, stack, amount);

        int tier = CurseMarkJutsu.getMasteryTier(amount);
        msg(sender, TextFormatting.GREEN,
                "Set " + target.func_70005_c_() + "'s Curse Mark mastery to "
                        + amount + " (" + tierName(tier) + ")");
        // Only a target other than the sender gets the notice, so a player setting their own
        // mastery sees a single message.
        if (!target.equals(sender)) {
            target.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Your Curse Mark mastery was set to "
                            + amount + " by an admin."), true);
        }
    }

    // --- push ---------------------------------------------------------

    private void executePush(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // /cursemark push <delta>            or
        // /cursemark push <player> <delta>
        EntityPlayer target;
        int delta;

        // Argument parsing mirrors executeSet, with the number read as a signed delta.
        if (args.length >= 3) {
            target = resolveTarget(server, sender, args, 1);
            delta  = parseIntArg(args[2]);
        } else if (args.length == 2) {
            try {
                delta  = Integer.parseInt(args[1]);
                target = requireSenderIsPlayer(sender);
            } catch (NumberFormatException e) {
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Usage: /cursemark push [player] <amount>"));
                return;
            }
        } else {
            sender.func_145747_a(new TextComponentString(
                    TextFormatting.RED + "Usage: /cursemark push [player] <amount>"));
            return;
        }

        if (target == null) return;

        ItemStack stack = findCurseMarkStack(target);
        if (stack == null) {
            msg(sender, TextFormatting.RED,
                    target.func_70005_c_() + " does not have a Curse Mark.");
            return;
        }

        String key    = CurseMarkJutsu.getMasteryKey(stack);
        int current   = target.getEntityData().func_74762_e(key);
        // The sum is clamped like a set: current 10 with delta -20 gives 0, and any sum past
        // MASTERY_MASTERED stops there.
        int newMastery = Math.max(0, Math.min(current + delta, CurseMarkJutsu.MASTERY_MASTERED));

        applyMastery(target, stack, newMastery);

        // A negative delta already carries its own minus sign, so only non-negative values get a
        // plus.
        String sign = delta >= 0 ? "+" : "";
        int tier = CurseMarkJutsu.getMasteryTier(newMastery);
        msg(sender, TextFormatting.GREEN,
                target.func_70005_c_() + "'s mastery: "
                        + current + " " + sign + delta + " \u2192 " + newMastery
                        + " (" + tierName(tier) + ")");
        if (!target.equals(sender)) {
            target.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Your Curse Mark mastery was adjusted by "
                            + sign + delta + " (now " + newMastery + ")."), true);
        }
    }

    // --- delete -------------------------------------------------------

    private void executeDelete(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        EntityPlayer target = resolveTarget(server, sender, args, 1);
        if (target == null) return;

        ItemStack stack = findCurseMarkStack(target);
        if (stack == null) {
            msg(sender, TextFormatting.GRAY,
                    target.func_70005_c_() + " does not have a Curse Mark.");
            return;
        }

        // Removing the key wipes the stored mastery held under this stack's key on the player.
        String key = CurseMarkJutsu.getMasteryKey(stack);
        target.getEntityData().func_82580_o(key);

        // Remove the active entity if it exists in the world
        int storedId = stack.func_77942_o()
                ? stack.func_77978_p().func_74762_e("CurseMarkEntityIdKey") : 0;
        // The entity is matched by type and by the id stored on the stack; the loop stops at the
        // first match.
        for (Entity e : target.field_70170_p.field_72996_f) {
            if (e instanceof EntityCurseMark && e.func_145782_y() == storedId) {
                e.func_70106_y();
                break;
            }
        }

        // Remove the curse mark item from inventory
        for (int i = 0; i < target.field_71071_by.field_70462_a.size(); i++) {
            ItemStack s = target.field_71071_by.field_70462_a.get(i);
            // Every matching slot is cleared, not only the first one findCurseMarkStack would
            // return, so duplicate marks are all removed.
            if (CurseMarkJutsu.isCurseMarkStack(s)) {
                target.field_71071_by.field_70462_a.set(i, ItemStack.field_190927_a);
            }
        }
        // Check off-hand too
        if (CurseMarkJutsu.isCurseMarkStack(target.func_184592_cb())) {
            // The offhand stack tested above is cleared by writing the empty stack into slot 0 of
            // the offhand list.
            target.field_71071_by.field_184439_c.set(0, ItemStack.field_190927_a);
        }
        target.field_71069_bz.func_75142_b(); // sync inventory to client

        msg(sender, TextFormatting.GREEN,
                "Deleted Curse Mark and wiped all mastery for " + target.func_70005_c_() + ".");
        // Unlike set and push, the target is notified even when they ran the command themselves.
        target.func_146105_b(new TextComponentString(
                TextFormatting.DARK_RED + "Your Curse Mark has been removed by an admin."), true);
    }

    // --- helpers ------------------------------------------------------

    /** Writes mastery to both the player's entity data and the active entity synced field. */
    private void applyMastery(EntityPlayer target, ItemStack stack, int mastery) {
        String key = CurseMarkJutsu.getMasteryKey(stack);
        // The entity data is written first, so the value persists even when no matching entity is
        // loaded in the target's world.
        target.getEntityData().func_74768_a(key, mastery);

        int storedId = stack.func_77942_o()
                ? stack.func_77978_p().func_74762_e("CurseMarkEntityIdKey") : 0;
        // The live entity is found by scanning the world's entity list for an EntityCurseMark
        // whose id equals the one stored on the stack; its synced field gets the same value.
        for (Entity e : target.field_70170_p.field_72996_f) {
            if (e instanceof EntityCurseMark && e.func_145782_y() == storedId) {
                ((EntityCurseMark) e).setSyncedMastery(mastery);
                // If mastery dropped below max, also collapse the active form
                if (mastery < CurseMarkJutsu.MASTERY_MASTERED) {
                    ((EntityCurseMark) e).setStage(0);
                    // The stack's stage is reset too, so getEntityStage's fallback reads 0 once
                    // the entity is gone; this reset happens only when the entity was found.
                    if (stack.func_77942_o()) {
                        stack.func_77978_p().func_74768_a("CurseMarkStage", 0);
                    }
                }
                // An id names one entity, so the scan stops after the first match.
                break;
            }
        }
    }

    /** Returns the curse mark ItemStack in the player's inventory or offhand, or null. */
    @Nullable
    private ItemStack findCurseMarkStack(EntityPlayer player) {
        // Listed inventory slots are scanned in order and the first match wins; the offhand is
        // checked only when none match.
        for (ItemStack s : player.field_71071_by.field_70462_a) {
            if (CurseMarkJutsu.isCurseMarkStack(s)) return s;
        }
        ItemStack offhand = player.func_184592_cb();
        if (CurseMarkJutsu.isCurseMarkStack(offhand)) return offhand;
        return null;
    }

    /** Returns the stage from the entity if found, otherwise from the stack NBT. */
    private int getEntityStage(EntityPlayer player, ItemStack stack) {
        int storedId = stack.func_77942_o()
                ? stack.func_77978_p().func_74762_e("CurseMarkEntityIdKey") : 0;
        for (Entity e : player.field_70170_p.field_72996_f) {
            if (e instanceof EntityCurseMark && e.func_145782_y() == storedId) {
                return ((EntityCurseMark) e).getStage();
            }
        }
        // Fallback when no entity in the player's world matches; a stack without a tag reads as
        // stage 0.
        return stack.func_77942_o()
                ? stack.func_77978_p().func_74762_e("CurseMarkStage") : 0;
    }

    /**
     * Resolves an optional player name argument at {@code argIndex}.
     * If the arg is absent and the sender is a player, returns that player.
     * If absent and the sender is not a player, sends an error and returns null.
     */
    @Nullable
    private EntityPlayer resolveTarget(MinecraftServer server, ICommandSender sender,
            String[] args, int argIndex) throws CommandException {
        // A present argument is always treated as a player name, and a failed lookup propagates as
        // a CommandException instead of returning null.
        if (args.length > argIndex) {
            return func_184888_a(server, sender, args[argIndex]);
        }
        return requireSenderIsPlayer(sender);
    }

    @Nullable
    private EntityPlayer requireSenderIsPlayer(ICommandSender sender) {
        // Null is returned only after an error message is sent, so callers just return on null.
        if (sender instanceof EntityPlayer) return (EntityPlayer) sender;
        sender.func_145747_a(new TextComponentString(
                TextFormatting.RED + "You must specify a player name when running from console."));
        return null;
    }

    private void sendUsage(ICommandSender sender) {
        msg(sender, TextFormatting.GOLD, "=== /cursemark ===");
        msg(sender, TextFormatting.YELLOW, "status [player]           - Show mastery & stage");
        msg(sender, TextFormatting.YELLOW, "set    [player] <amount>  - Set mastery to exact value");
        msg(sender, TextFormatting.YELLOW, "push   [player] <amount>  - Add/subtract mastery (use negative to subtract)");
        msg(sender, TextFormatting.YELLOW, "delete [player]           - Remove curse mark and wipe mastery");
    }

    /**
     * Each chat line is a single component with the colour code prefixed to the text.
     */
    private void msg(ICommandSender sender, TextFormatting color, String text) {
        sender.func_145747_a(new TextComponentString(color + text));
    }

    /**
     * Tiers other than 1 and 2, including 0 or any unexpected value, show as Unstable; tierColor
     * uses the same mapping so name and colour agree.
     */
    private String tierName(int tier) {
        switch (tier) {
            case 1:  return "Partial Control";
            case 2:  return "Mastered";
            default: return "Unstable";
        }
    }

    private TextFormatting tierColor(int tier) {
        switch (tier) {
            case 1:  return TextFormatting.YELLOW;
            case 2:  return TextFormatting.GREEN;
            default: return TextFormatting.RED;
        }
    }

    /**
     * Unlike the two-argument paths, a bad number here aborts the command with a CommandException
     * carrying the offending text.
     */
    private int parseIntArg(String s) throws CommandException {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new CommandException("'" + s + "' is not a valid integer.");
        }
    }
}
