/*
 * Operator command that grants a chosen Kekkei Genkai item to a named player through
 * ShinobiAddonKGDistribution. Running it with no arguments or without "give" prints usage and the
 * valid release names instead of failing. Otherwise the release name selects one of the force-give
 * methods, and the returned stack is either reported as a failure or handed to the target's
 * inventory, with chat messages to the sender and, when different, the target. RELEASES drives the
 * usage text, the error message and tab completion, so it has to stay in step with the switch
 * cases.
 */
package com.velralio.shinobiaddon.command;

import com.velralio.shinobiaddon.handler.ShinobiAddonKGDistribution;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * /kg give <player> <release>
 * Admin command — grants Kekkei Genkai items directly to a player.
 * Requires OP level 2.
 */
public class CommandKG extends CommandBase {

    /**
     * Every entry needs a matching case below, or completion would offer a name that the switch
     * rejects as unknown.
     */
    private static final String[] RELEASES = {
        "steel", "swift", "typhoon", "dark", "blacklightning",
        "sharingan", "byakugan", "ketsuryugan"
    };

    @Override
    public String func_71517_b() { return "kg"; }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/kg give <player> <release>";
    }

    /**
     * Level 2 is the operator level; func_184882_a checks the same level.
     */
    @Override
    public int func_82362_a() { return 2; }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // A bare or wrong subcommand prints help in chat instead of throwing.
        if (args.length < 1 || !"give".equalsIgnoreCase(args[0])) {
            sender.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "Usage: " + func_71518_a(sender)));
            sender.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Releases: "
                + String.join(", ", RELEASES)));
            return;
        }

        // "give" alone or "give" with a player name is too short and raises a usage error.
        if (args.length < 3) {
            throw new CommandException("Usage: /kg give <player> <release>");
        }

        // args[1] is turned into the target player by func_184888_a.
        EntityPlayer target = func_184888_a(server, sender, args[1]);
        // Lower-cased so "Sharingan" matches the "sharingan" case.
        String release      = args[2].toLowerCase();

        ItemStack granted;
        switch (release) {
            // The five elemental releases share one method, which takes the item and a flag key;
            // the three eye releases have dedicated methods.
            case "steel":
                granted = ShinobiAddonKGDistribution.forceGiveElementalKG(
                    target, target.field_70170_p,
                    ShinobiAddonItems.STEEL_RELEASE, "steel_release_acquired");
                break;
            case "swift":
                granted = ShinobiAddonKGDistribution.forceGiveElementalKG(
                    target, target.field_70170_p,
                    ShinobiAddonItems.SWIFT_RELEASE, "swift_release_acquired");
                break;
            case "typhoon":
                granted = ShinobiAddonKGDistribution.forceGiveElementalKG(
                    target, target.field_70170_p,
                    ShinobiAddonItems.TYPHOON_RELEASE, "typhoon_release_acquired");
                break;
            case "dark":
                granted = ShinobiAddonKGDistribution.forceGiveElementalKG(
                    target, target.field_70170_p,
                    ShinobiAddonItems.DARK_RELEASE, "dark_release_acquired");
                break;
            case "blacklightning":
                granted = ShinobiAddonKGDistribution.forceGiveElementalKG(
                    target, target.field_70170_p,
                    ShinobiAddonItems.BLACK_LIGHTNING_RELEASE, "black_lightning_release_acquired");
                break;
            case "sharingan":
                granted = ShinobiAddonKGDistribution.forceGiveSharingan(
                    target, target.field_70170_p);
                break;
            case "byakugan":
                granted = ShinobiAddonKGDistribution.forceGiveByakugan(
                    target, target.field_70170_p);
                break;
            case "ketsuryugan":
                granted = ShinobiAddonKGDistribution.forceGiveKetsuryugan(
                    target, target.field_70170_p);
                break;
            default:
                throw new CommandException("Unknown release: " + release
                    + ". Valid: " + String.join(", ", RELEASES));
        }

        // An empty stack signals that the grant failed; nothing is given in that case.
        if (granted.func_190926_b()) {
            sender.func_145747_a(new TextComponentString(
                TextFormatting.RED + "Failed to grant " + release + " to " + target.func_70005_c_()));
        } else {
            // Forge's helper inserts the stack into the inventory and drops it at the player if it
            // does not fit.
            ItemHandlerHelper.giveItemToPlayer(target, granted);
            sender.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + "Granted " + granted.func_82833_r()
                + " to " + target.func_70005_c_()));
            // Reference comparison, so a player granting to themselves gets only the green
            // confirmation.
            if (sender != target) {
                target.func_145747_a(new TextComponentString(
                    TextFormatting.GOLD +
                    "You have been granted " + granted.func_82833_r() + "!"));
            }
        }
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender,
                                      String[] args, @Nullable BlockPos pos) {
        // Completion follows argument position: subcommand, online player names, then release
        // names.
        if (args.length == 1) return func_71530_a(args, new String[]{ "give" });
        if (args.length == 2) return func_71530_a(args, server.func_71213_z());
        if (args.length == 3) return func_71530_a(args, RELEASES);
        // Any fourth or later argument gets no suggestions.
        return Arrays.asList(new String[0]);
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        // Asks the sender for level 2 permission under this command's name, keeping it in line
        // with func_82362_a.
        return sender.func_70003_b(2, func_71517_b());
    }
}
