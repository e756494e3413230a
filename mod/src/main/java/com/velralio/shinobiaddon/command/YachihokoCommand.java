/*
 * Handles the /yachihoko chat command, with which a player manages which other players count as
 * their allies; YachihokoAbility holds all the ally data. Execution first requires a player sender
 * and the literal first argument ally, then branches on the second argument. The add and remove
 * branches resolve an online player by name, reject self-targeting and changes that would do
 * nothing, and only then call toggleAlly; list prints getAllyNames. Tab completion offers
 * suggestions for the same argument positions.
 */
package com.velralio.shinobiaddon.command;

import com.velralio.shinobiaddon.jutsu.dojutsuabilities.YachihokoAbility;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

public class YachihokoCommand extends CommandBase {

    @Override
    public String func_71517_b() {
        return "yachihoko";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/yachihoko <ally> <add|remove|list> [player]";
    }

    /**
     * Both overrides return constants and filter no sender; the only sender check is the player
     * test at the start of execution.
     */
    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return true;
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos pos) {
        // Suggestions depend on how many arguments are typed: with one, only ally; with two, the
        // three actions; with three, player names unless the action is list, which takes no
        // player. Any other count, such as a fourth amount argument, gets no suggestions.
        if (args.length == 1) {
            return Collections.singletonList("ally");
        } else if (args.length == 2) {
            return Arrays.asList("add", "remove", "list");
        } else if (args.length == 3 && !args[1].equalsIgnoreCase("list")) {
            return func_71530_a(args, server.func_71213_z());
        }
        return Collections.emptyList();
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // Every branch below needs the caster as an EntityPlayer for ally storage and feedback, so
        // other senders only get a message.
        if (!(sender instanceof EntityPlayer)) {
            sender.func_145747_a(new TextComponentString(TextFormatting.RED + "Only players can use this command."));
            return;
        }

        EntityPlayer caster = (EntityPlayer) sender;

        // Fewer than two arguments, or a first argument other than ally (compared
        // case-insensitively), shows the help text instead of an error.
        if (args.length < 2 || !args[0].equalsIgnoreCase("ally")) {
            sendHelp(caster);
            return;
        }

        // Lowercasing makes the action case-insensitive, so ADD and Add both reach the add branch;
        // anything unmatched falls to default and shows help.
        String action = args[1].toLowerCase();
        switch (action) {
            case "add": {
                if (args.length < 3) {
                    caster.func_145747_a(new TextComponentString(TextFormatting.RED + "Usage: /yachihoko ally add <player> [chakraAmount]"));
                    return;
                }

                String targetName = args[2];
                // The lookup gives null when no online player has that name, and the command
                // reports that as not online.
                EntityPlayer target = server.func_184103_al().func_152612_a(targetName);
                if (target == null) {
                    caster.func_145747_a(new TextComponentString(TextFormatting.RED + "Player '" + targetName + "' is not online."));
                    return;
                }

                // Comparing references is enough because the player list hands back the same
                // entity object as the caster.
                if (target == caster) {
                    caster.func_145747_a(new TextComponentString(TextFormatting.RED + "You cannot add yourself to your own ally list."));
                    return;
                }

                // Optional trailing argument: custom chakra transfer amount
                if (args.length >= 4) {
                    try {
                        double amount = Double.parseDouble(args[3]);
                        if (amount <= 0) {
                            caster.func_145747_a(new TextComponentString(TextFormatting.RED + "Chakra amount must be greater than 0."));
                            return;
                        }
                        YachihokoAbility.setAllyTransferAmount(caster, target, amount);
                        caster.func_145747_a(new TextComponentString(TextFormatting.GREEN + "Custom transfer amount set: "
                                + TextFormatting.AQUA + (int) amount + " chakra for " + target.func_70005_c_()));
                    } catch (NumberFormatException e) {
                        caster.func_145747_a(new TextComponentString(TextFormatting.RED + "Invalid amount: '" + args[3] + "'. Must be a number."));
                        return;
                    }
                }

                // toggleAlly would remove an existing ally, so add calls it only for a non-ally.
                if (YachihokoAbility.isAlly(caster, target)) {
                    caster.func_145747_a(new TextComponentString(TextFormatting.YELLOW + target.func_70005_c_() + " is already a Yachihoko ally."));
                    return;
                }
                YachihokoAbility.toggleAlly(caster, target);
                break;
            }
            case "remove": {
                if (args.length < 3) {
                    caster.func_145747_a(new TextComponentString(TextFormatting.RED + "Usage: /yachihoko ally remove <player>"));
                    return;
                }

                String targetName = args[2];
                EntityPlayer target = server.func_184103_al().func_152612_a(targetName);
                if (target == null) {
                    caster.func_145747_a(new TextComponentString(TextFormatting.RED + "Player '" + targetName + "' is not online."));
                    return;
                }

                if (target == caster) {
                    caster.func_145747_a(new TextComponentString(TextFormatting.RED + "You cannot remove yourself from your own ally list."));
                    return;
                }

                // This mirrors the add guard, since toggleAlly on a non-ally would add them;
                // remove only goes ahead for a current ally.
                if (!YachihokoAbility.isAlly(caster, target)) {
                    caster.func_145747_a(new TextComponentString(TextFormatting.YELLOW + target.func_70005_c_() + " is not a Yachihoko ally."));
                    return;
                }
                YachihokoAbility.toggleAlly(caster, target);
                break;
            }
            case "list": {
                List<String> allies = YachihokoAbility.getAllyNames(caster);
                // Each name gets its own chat line under a header, and an empty list gets a single
                // gray line instead.
                if (allies.isEmpty()) {
                    caster.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Your Yachihoko ally list is empty."));
                } else {
                    caster.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE + "Yachihoko Allies:"));
                    for (String name : allies) {
                        caster.func_145747_a(new TextComponentString(TextFormatting.WHITE + "  - " + name));
                    }
                }
                break;
            }
            default:
                sendHelp(caster);
                break;
        }
    }

    private void sendHelp(EntityPlayer player) {
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE + "Yachihoko Commands:"));
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "  /yachihoko ally add <player> [amount]  " + TextFormatting.WHITE + "- Add ally with optional chakra transfer amount"));
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "  /yachihoko ally remove <player>        " + TextFormatting.WHITE + "- Remove ally"));
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "  /yachihoko ally list                   " + TextFormatting.WHITE + "- Show your ally list"));
    }
}
