/*
 * Handles an admin command that moves a player into one of several dimensions by name. The handler
 * resolves the target from the optional second argument or the sender, maps the first argument to
 * a dimension id and a fixed height, and calls teleport with the target's current horizontal
 * coordinates. teleport loads the destination world if needed and transfers the player through an
 * anonymous Teleporter that sets the position directly instead of searching for or building a
 * portal.
 */
package com.velralio.shinobiaddon.command;

import com.velralio.shinobiaddon.world.WorldAcidDimension;
import com.velralio.shinobiaddon.world.WorldCoreDimension;
import com.velralio.shinobiaddon.world.WorldDesertDimension;
import com.velralio.shinobiaddon.world.WorldIceDimension;
import com.velralio.shinobiaddon.world.WorldLavaDimension;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.Teleporter;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;

/**
 * /dimtp <overworld|lava|ice|desert|core|acid> [player]
 *
 * Admin command. Teleports the player directly to the target dimension,
 * keeping their x/z and placing them at a fixed height for that world.
 */
public class DimTeleportCommand extends CommandBase {

    /**
     * One list serves both completion of the first argument and the list printed for an unknown
     * name; the switch must accept each entry.
     */
    private static final List<String> DIMS = Arrays.asList("overworld", "lava", "ice", "desert", "core", "acid");

    @Override
    public String func_71517_b() { return "dimtp"; }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/dimtp <lava|ice|desert|core|overworld> [player]";
    }

    @Override
    public int func_82362_a() { return 2; }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender,
                                      String[] args, @Nullable BlockPos pos) {
        // The first argument completes from DIMS, the second from the server-supplied name list,
        // and nothing after that.
        if (args.length == 1) return func_175762_a(args, DIMS);
        if (args.length == 2) return func_71530_a(args, server.func_71213_z());
        return Collections.emptyList();
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // With no arguments the usage line is printed and nothing moves.
        if (args.length < 1) {
            sender.func_145747_a(new TextComponentString(
                    TextFormatting.YELLOW + "Usage: " + func_71518_a(sender)));
            return;
        }

        EntityPlayerMP target;
        // The target is resolved before the dimension name is checked, so a console sender with
        // one argument gets the player error even when the name is unknown.
        if (args.length >= 2) {
            target = func_184888_a(server, sender, args[1]);
        } else {
            if (!(sender instanceof EntityPlayerMP)) {
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Specify a player when running from console."));
                return;
            }
            target = (EntityPlayerMP) sender;
        }

        // Lower-casing makes names case-insensitive. Lava and the overworld land at height 80, the
        // other four at 150; x and z are read from the target before the move.
        switch (args[0].toLowerCase()) {
            case "lava":
                teleport(target, WorldLavaDimension.DIMID,
                        target.field_70165_t, 80, target.field_70161_v);
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.GREEN + "Teleported " + target.func_70005_c_()
                                + " to Lava Dimension (dim " + WorldLavaDimension.DIMID + ")"));
                break;
            case "ice":
                teleport(target, WorldIceDimension.DIMID,
                        target.field_70165_t, 150, target.field_70161_v);
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.GREEN + "Teleported " + target.func_70005_c_()
                                + " to Ice Dimension (dim " + WorldIceDimension.DIMID + ")"));
                break;
            case "desert":
                teleport(target, WorldDesertDimension.DIMID,
                        target.field_70165_t, 150, target.field_70161_v);
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.GREEN + "Teleported " + target.func_70005_c_()
                                + " to Desert Dimension (dim " + WorldDesertDimension.DIMID + ")"));
                break;
            case "core":
                teleport(target, WorldCoreDimension.DIMID,
                        target.field_70165_t, 150, target.field_70161_v);
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.GREEN + "Teleported " + target.func_70005_c_()
                                + " to Core Dimension (dim " + WorldCoreDimension.DIMID + ")"));
                break;
            case "acid":
                teleport(target, WorldAcidDimension.DIMID,
                        target.field_70165_t, 150, target.field_70161_v);
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.GREEN + "Teleported " + target.func_70005_c_()
                                + " to Acid Dimension (dim " + WorldAcidDimension.DIMID + ")"));
                break;
            case "overworld":
                // Dimension 0 is passed as a literal rather than through a dimension class.
                teleport(target, 0, target.field_70165_t, 80, target.field_70161_v);
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.GREEN + "Returned " + target.func_70005_c_()
                                + " to the Overworld."));
                break;
            // An unknown name reaches this branch only after a target was found, and it moves no
            // one.
            default:
                sender.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Unknown dimension: " + args[0]
                                + ". Available: " + String.join(", ", DIMS)));
        }
    }

    /**
     * The method returns nothing and rethrows failures unchecked, so the caller's success message
     * is skipped when the transfer did not happen.
     */
    private static void teleport(EntityPlayerMP player, int dimId,
                                 double x, double y, double z) {
        try {
            // Ensure dim is loaded before calling transferPlayerToDimension
            WorldServer targetWorld = DimensionManager.getWorld(dimId);
            // If the world is not loaded, initDimension is asked to create it and the lookup is
            // repeated; a second null means the id could not be loaded.
            if (targetWorld == null) {
                DimensionManager.initDimension(dimId);
                targetWorld = DimensionManager.getWorld(dimId);
            }
            if (targetWorld == null) {
                // This throw is inside the try, so it too is caught below and wrapped in the
                // RuntimeException.
                throw new IllegalStateException("Could not load dimension " + dimId);
            }

            // The anonymous Teleporter captures x, y and z, which is why the method's parameters
            // can be used inside it.
            player.field_71133_b.func_184103_al().transferPlayerToDimension(
                    player, dimId,
                    new Teleporter(targetWorld) {
                        @Override
                        public void func_180266_a(Entity entity, float rotationYaw) {
                            // Placement ignores yaw and whatever occupies the spot; the entity is
                            // set at exactly the coordinates passed in, so it can end up inside
                            // blocks or in open air.
                            entity.func_70634_a(x, y, z);
                        }
                        // Both remaining overrides return true unconditionally without calling the
                        // base class, so none of its own logic for them runs.
                        @Override
                        public boolean func_180620_b(Entity entity, float rotationYaw) { return true; }
                        @Override
                        public boolean func_85188_a(Entity entity) { return true; }
                    });
        } catch (Exception e) {
            // Errors are logged to stderr and rethrown so the command reports a failure.
            System.err.println("[DimTeleport] Teleport failed: " + e.getMessage());
            e.printStackTrace();
            // Any Exception, checked or unchecked, ends up as one RuntimeException with the
            // original kept as its cause.
            throw new RuntimeException("Teleport failed", e);
        }
    }
}
