/*
 * Lets operators inspect, reset or reopen a player's Susanoo weapon choice. The dispatcher
 * resolves a target player before it reads the action, taking it from the optional second argument
 * or else from the sender. It then either calls SusanooWeaponManager, sends
 * OpenSusanooWeaponGuiPacket to the target's client, or reports the choice stored on the target's
 * helmet.
 */
package com.velralio.shinobiaddon.command;

import com.velralio.shinobiaddon.handler.susanoo.SusanooWeaponManager;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.OpenSusanooWeaponGuiPacket;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.item.ItemMangekyoSharingan;
import net.narutomod.item.ItemMangekyoSharinganEternal;
import net.narutomod.item.ItemMangekyoSharinganObito;

public class SusanooWeaponCommand extends CommandBase {

    /**
     * These names feed tab completion for the first argument. The switch in the dispatcher repeats
     * them, so both must change together.
     */
    private static final List<String> ACTIONS = Arrays.asList("reset", "show", "open");

    @Override
    public String func_71517_b() {
        return "susanooweapon";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/susanooweapon <reset|show|open> [player]";
    }

    @Override
    public int func_82362_a() {
        return 2; // Requires OP level 2
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        // The second argument completes from player names for every action, not only for one.
        if (args.length == 1) {
            return func_175762_a(args, ACTIONS);
        } else if (args.length == 2) {
            return func_71530_a(args, server.func_184103_al().func_72369_d());
        }
        return Collections.emptyList();
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 1) {
            sender.func_145747_a(new TextComponentString(TextFormatting.RED + "Usage: " + func_71518_a(sender)));
            return;
        }

        // Lowercased so that "RESET" and "reset" both match.
        String action = args[0].toLowerCase();
        EntityPlayerMP target;

        // Get target player
        if (args.length >= 2) {
            // The target is resolved before the action is checked, so a bad player name is
            // reported even when the action itself is also unknown.
            target = server.func_184103_al().func_152612_a(args[1]);
            if (target == null) {
                sender.func_145747_a(new TextComponentString(TextFormatting.RED + "Player not found: " + args[1]));
                return;
            }
        } else {
            // With no name given, the sender must itself be a player, which rules out the console.
            if (!(sender instanceof EntityPlayerMP)) {
                sender.func_145747_a(new TextComponentString(TextFormatting.RED + "Must specify a player when running from console"));
                return;
            }
            target = (EntityPlayerMP) sender;
        }

        switch (action) {
            case "reset":
                SusanooWeaponManager.resetWeaponChoice(target);
                sender.func_145747_a(new TextComponentString(TextFormatting.GREEN + "Reset Susanoo weapon choice for " + target.func_70005_c_()));
                break;

            case "open":
                // Send packet to open the GUI on client
                JutsuPacketHandler.INSTANCE.sendTo(new OpenSusanooWeaponGuiPacket(), target);
                // The packet goes to the target rather than the sender, so the GUI opens on the
                // named player's client.
                sender.func_145747_a(new TextComponentString(TextFormatting.GREEN + "Opened weapon selection GUI for " + target.func_70005_c_()));
                break;

            case "show":
                showWeaponInfo(sender, target);
                break;

            default:
                sender.func_145747_a(new TextComponentString(TextFormatting.RED + "Unknown action: " + action));
                sender.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "Valid actions: reset, show, open"));
                break;
        }
    }

    private void showWeaponInfo(ICommandSender sender, EntityPlayerMP target) {
        // Get player's helmet
        ItemStack helmet = target.func_184582_a(EntityEquipmentSlot.HEAD);

        // An empty head slot leaves no stored choice to read.
        if (helmet.func_190926_b()) {
            sender.func_145747_a(new TextComponentString(TextFormatting.YELLOW + target.func_70005_c_() + " is not wearing a helmet"));
            return;
        }

        // Check if it's a compatible Mangekyo Sharingan helmet
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet &&
                helmet.func_77973_b() != ItemMangekyoSharingan.helmet &&
                helmet.func_77973_b() != ItemMangekyoSharinganObito.helmet &&
                helmet.func_77973_b() != ItemMangekyoSharinganEternal.helmet) {
            // Only the dynamic Sharingan and the three Mangekyo helmets pass the check above; any
            // other helmet stops here.
            sender.func_145747_a(new TextComponentString(TextFormatting.YELLOW + target.func_70005_c_() + " is not wearing a compatible Mangekyo Sharingan"));
            return;
        }

        // Whether a weapon was chosen and the numeric choice are read by separate calls, and both
        // values are printed as read.
        boolean hasChosen = SusanooWeaponManager.hasWeaponChosen(helmet);
        int choice = SusanooWeaponManager.getWeaponChoice(helmet);

        String weaponName;
        // Choices 1 to 12 map to names, and any other value shows as "No Weapon". The raw number
        // is still printed in brackets, e.g. "No Weapon (0)" or "Kama (7)".
        switch (choice) {
            case 1: weaponName = "Kris Blades"; break;
            case 2: weaponName = "Susanoo Drill"; break;
            case 3: weaponName = "Susanoo Crossbow"; break;
            case 4: weaponName = "Chakram"; break;
            case 5: weaponName = "Fan"; break;
            case 6: weaponName = "Greatsword"; break;
            case 7: weaponName = "Kama"; break;
            case 8: weaponName = "Katana"; break;
            case 9: weaponName = "Scythe"; break;
            case 10: weaponName = "Spear"; break;
            case 11: weaponName = "Kagutsuchi Sword (Ranged)"; break;
            case 12: weaponName = "Kamui Shuriken"; break;
            default: weaponName = "No Weapon"; break;
        }

        sender.func_145747_a(new TextComponentString(TextFormatting.AQUA + "=== Susanoo Weapon Info for " + target.func_70005_c_() + " ==="));
        sender.func_145747_a(new TextComponentString(TextFormatting.WHITE + "Weapon Chosen: " +
                (hasChosen ? TextFormatting.GREEN + "Yes" : TextFormatting.RED + "No")));
        sender.func_145747_a(new TextComponentString(TextFormatting.WHITE + "Selected Weapon: " +
                TextFormatting.GOLD + weaponName + TextFormatting.GRAY + " (" + choice + ")"));
    }
}
