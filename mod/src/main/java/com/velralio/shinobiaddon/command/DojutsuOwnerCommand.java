/*
 * Lets an operator-level player rewrite or inspect the ownership data stored on the dojutsu item
 * held in their main hand. The dispatcher first requires a player sender and a held item of type
 * ItemDojutsu.Base, then routes the first argument to one handler. The self and set transfers call
 * the item's own setOwner and then updateCustomOwnerUUID, which writes extra per-type NBT keys for
 * the three dynamic helmets. The uuid action instead goes through ProcedureUtils and writes all
 * three per-type keys directly. The status handler reads those same keys back, so the key names
 * used by clear, the transfers and status must stay in step.
 */
package com.velralio.shinobiaddon.command;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.mojang.authlib.GameProfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.item.ItemDojutsu;
import net.narutomod.procedure.ProcedureUtils;

public class DojutsuOwnerCommand extends CommandBase {

    @Override
    public String func_71517_b() {
        return "dojutsuowner";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/dojutsuowner <self|clear|set|uuid> [args...]";
    }

    @Override
    public int func_82362_a() {
        return 2; // OP level 2
    }

    @Override
    public List<String> func_71514_a() {
        return Arrays.asList("downer", "dojutsu-owner");
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // Senders that are not players are turned away with a chat message, because every action
        // works on the sender's own main-hand stack.
        if (!(sender instanceof EntityPlayer)) {
            sender.func_145747_a(new TextComponentString(TextFormatting.RED + "This command can only be used by players!"));
            return;
        }

        EntityPlayer player = (EntityPlayer) sender;
        ItemStack heldItem = player.func_184614_ca(); // Get main hand item

        // The held-item check runs before the arguments are parsed, so even the bare help listing
        // requires holding a dojutsu. It also guarantees that the ItemDojutsu.Base checks in the
        // handlers below succeed.
        if (!isDojutsu(heldItem)) {
            player.func_145747_a(new TextComponentString(TextFormatting.RED + "You must be holding a dojutsu item in your main hand!"));
            return;
        }

        // With a dojutsu held but no action given, the help listing is shown instead of an error.
        if (args.length < 1) {
            sendUsage(player);
            return;
        }

        // Lowercasing makes actions case-insensitive, e.g. "SET" matches "set". Player names and
        // UUIDs in args[1] are passed on unchanged.
        String action = args[0].toLowerCase();

        switch (action) {
            case "self":
                transferToSelf(player, heldItem);
                break;
            case "clear":
                clearOwnership(player, heldItem);
                break;
            case "set":
                // set and uuid both need a second argument, and any arguments after it are
                // ignored.
                if (args.length < 2) {
                    player.func_145747_a(new TextComponentString(TextFormatting.RED + "Usage: /dojutsuowner set <playername>"));
                    return;
                }
                transferToPlayer(server, player, heldItem, args[1]);
                break;
            case "uuid":
                if (args.length < 2) {
                    player.func_145747_a(new TextComponentString(TextFormatting.RED + "Usage: /dojutsuowner uuid <uuid>"));
                    return;
                }
                transferToUUID(player, heldItem, args[1]);
                break;
            // "info" runs the same handler as "status", but the tab completer below only offers
            // "status".
            case "status":
            case "info":
                showOwnershipStatus(player, heldItem);
                break;
            default:
                // An unknown action echoes the lowercased text before the help listing.
                player.func_145747_a(new TextComponentString(TextFormatting.RED + "Unknown action: " + action));
                sendUsage(player);
                break;
        }
    }

    /**
     * Transfer ownership to the sender using the ItemDojutsu.Base system
     */
    private void transferToSelf(EntityPlayer player, ItemStack dojutsu) {
        // isDojutsu already confirmed this type in the dispatcher, so this branch runs whenever
        // the method is reached from there.
        if (dojutsu.func_77973_b() instanceof ItemDojutsu.Base) {
            ItemDojutsu.Base dojutsuItem = (ItemDojutsu.Base) dojutsu.func_77973_b();

            // Set owner using the dojutsu item's method
            dojutsuItem.setOwner(dojutsu, player);

            // Also update the per-type owner keys for these items
            updateCustomOwnerUUID(dojutsu, player);

            player.func_145747_a(new TextComponentString(TextFormatting.GREEN + "✓ Dojutsu ownership transferred to you!"));
        }
    }

    /**
     * Clear ownership from the dojutsu
     */
    private void clearOwnership(EntityPlayer player, ItemStack dojutsu) {
        // Without a tag compound there is nothing to remove, so the method returns without
        // changing the name and without sending any confirmation.
        if (dojutsu.func_77942_o()) {
            NBTTagCompound nbt = dojutsu.func_77978_p();

            // Remove the ownership UUID keys
            nbt.func_82580_o("narutomod:owner");
            nbt.func_82580_o("original_owner_uuid");
            nbt.func_82580_o("is_owned");
            nbt.func_82580_o("owner_id");

            // Also remove these specific keys
            nbt.func_82580_o("Ketsuryugan_original_owner_uuid");
            nbt.func_82580_o("byakugan_original_owner_uuid");

            // Reset the display name to the item's default name
            dojutsu.func_151001_c(dojutsu.func_77973_b().func_77653_i(dojutsu));

            player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "✓ Dojutsu ownership cleared!"));
        }
    }

    /**
     * Transfer ownership to another player
     */
    private void transferToPlayer(MinecraftServer server, EntityPlayer sender, ItemStack dojutsu, String targetName) throws CommandException {
        // The target is resolved before the stack is touched, so the lookup happens ahead of any
        // ownership write.
        EntityPlayer targetPlayer = func_184888_a(server, sender, targetName);

        if (dojutsu.func_77973_b() instanceof ItemDojutsu.Base) {
            ItemDojutsu.Base dojutsuItem = (ItemDojutsu.Base) dojutsu.func_77973_b();

            // This is the same two-step write as transferToSelf, with the resolved target as the
            // new owner.
            dojutsuItem.setOwner(dojutsu, targetPlayer);

            // Also update the per-type owner keys for these items
            updateCustomOwnerUUID(dojutsu, targetPlayer);

            sender.func_145747_a(new TextComponentString(TextFormatting.GREEN + "✓ Ownership transferred to: " + targetPlayer.func_70005_c_()));
            // The target also gets a message naming the sender, so both sides learn of the
            // transfer.
            targetPlayer.func_145747_a(new TextComponentString(TextFormatting.GOLD + sender.func_70005_c_() + " transferred a dojutsu to you!"));
        }
    }

    /**
     * Set ownership by UUID string
     */
    private void transferToUUID(EntityPlayer player, ItemStack dojutsu, String uuidString) {
        try {
            // UUID.fromString throws IllegalArgumentException on malformed text, which jumps to
            // the catch block below before any NBT is written.
            UUID uuid = UUID.fromString(uuidString);

            // Set the original owner through ProcedureUtils
            ProcedureUtils.setOriginalOwner(dojutsu, uuid);

            // Also set the per-type owner keys for these items
            if (dojutsu.func_77942_o()) {
                // Unlike updateCustomOwnerUUID, this writes all three per-type keys regardless of
                // item type, and it leaves is_owned and owner_id as they were.
                NBTTagCompound nbt = dojutsu.func_77978_p();
                nbt.func_74778_a("original_owner_uuid", uuid.toString());
                nbt.func_74778_a("Ketsuryugan_original_owner_uuid", uuid.toString());
                nbt.func_74778_a("byakugan_original_owner_uuid", uuid.toString());
            }

            // Update display name to indicate it's owned by UUID
            dojutsu.func_151001_c("Dojutsu (UUID: " + uuid.toString().substring(0, 8) + "...)");

            // UUID.toString is always 36 characters, so both substrings are in range. For
            // 12345678-1234-1234-1234-123456789abc, the name gets "12345678" and this message
            // shows "12345678-1234".
            player.func_145747_a(new TextComponentString(TextFormatting.GREEN + "✓ Ownership set to UUID: " + uuid.toString().substring(0, 13) + "..."));
            System.out.println("[DojutsuOwner] Set UUID ownership: " + uuid.toString());

        } catch (IllegalArgumentException e) {
            // The stack is unchanged when this is reached, because the parse failed before any
            // write.
            player.func_145747_a(new TextComponentString(TextFormatting.RED + "Invalid UUID format!"));
            player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Example: 12345678-1234-1234-1234-123456789abc"));
        }
    }

    /**
     * Update the per-type owner keys for the Dynamic Sharingan, Ketsuryugan, and Byakugan helmets
     */
    private void updateCustomOwnerUUID(ItemStack dojutsu, EntityPlayer newOwner) {
        // Ensures a tag exists so the writes below have a compound to go into. For items other
        // than the three helmets, the method ends having only added this empty tag.
        if (!dojutsu.func_77942_o()) {
            dojutsu.func_77982_d(new NBTTagCompound());
        }

        NBTTagCompound nbt = dojutsu.func_77978_p();
        // The owner is stored as the canonical UUID string, the same form that showOwnershipStatus
        // parses back with UUID.fromString.
        String uuid = newOwner.func_110124_au().toString();

        // Check what type of dojutsu item this is
        if (dojutsu.func_77973_b() == ItemDynamicSharingan.helmet) {
            // For Dynamic Sharingan, update original_owner_uuid and related keys
            nbt.func_74778_a("original_owner_uuid", uuid);
            nbt.func_74757_a("is_owned", true);
            nbt.func_74778_a("owner_id", uuid);
            System.out.println("[DojutsuOwner] Updated Dynamic Sharingan owner to: " + newOwner.func_70005_c_());
        }
        // The three checks are separate ifs compared by item identity, and a stack holds a single
        // item, so at most one branch fires. Each branch sets is_owned and owner_id alongside its
        // own type key.
        if (dojutsu.func_77973_b() == ItemDynamicKetsuryugan.helmet) {
            // For Ketsuryugan items, different structure
            nbt.func_74778_a("Ketsuryugan_original_owner_uuid", uuid);
            nbt.func_74757_a("is_owned", true);
            nbt.func_74778_a("owner_id", uuid);
            System.out.println("[DojutsuOwner] Updated Dynamic Ketsuryugan owner to: " + newOwner.func_70005_c_());
        }
        if (dojutsu.func_77973_b() == ItemDynamicByakugan.helmet) {
            // For Byakugan items, different structure
            nbt.func_74778_a("byakugan_original_owner_uuid", uuid);
            nbt.func_74757_a("is_owned", true);
            nbt.func_74778_a("owner_id", uuid);
            System.out.println("[DojutsuOwner] Updated Dynamic Byakugan owner to: " + newOwner.func_70005_c_());
        }
    }

    /**
     * Check if an item is a dojutsu item
     */
    private boolean isDojutsu(ItemStack stack) {
        // Empty stacks are rejected first, so an empty hand fails the dojutsu check.
        return !stack.func_190926_b() && stack.func_77973_b() instanceof ItemDojutsu.Base;
    }

    /**
     * Send command usage help
     */
    private void sendUsage(EntityPlayer player) {
        player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "====== Dojutsu Ownership Commands ======"));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "  /dojutsuowner self - Transfer to yourself"));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "  /dojutsuowner clear - Remove ownership"));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "  /dojutsuowner set <player> - Transfer to player"));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "  /dojutsuowner uuid <uuid> - Set specific UUID"));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "  /dojutsuowner status - Show ownership info"));
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Must be holding a dojutsu in your main hand"));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_GRAY + "Works with: Sharingan, Ketsuryugan, Byakugan"));
    }

    /**
     * Show ownership status of the dojutsu
     */
    private void showOwnershipStatus(EntityPlayer player, ItemStack dojutsu) {
        player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "=== Dojutsu Ownership Status ==="));
        // The display name shown here is whatever clear or uuid last wrote, which may differ from
        // the item's default name.
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "Item: " + TextFormatting.AQUA + dojutsu.func_82833_r()));

        if (!(dojutsu.func_77973_b() instanceof ItemDojutsu.Base)) {
            return;
        }

        ItemDojutsu.Base dojutsuItem = (ItemDojutsu.Base) dojutsu.func_77973_b();

        // Check if player is owner
        boolean isOwner = dojutsuItem.isOwner(dojutsu, player);
        // The yes/no comes from the item's own isOwner, while the owner line below is read from
        // the NBT keys directly.
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "You are the owner: " +
                (isOwner ? TextFormatting.GREEN + "✓ Yes" : TextFormatting.RED + "✗ No")));

        // The owner check above still runs when the stack has no tag; only the NBT-based owner
        // line is skipped.
        if (!dojutsu.func_77942_o()) {
            player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "No ownership data found."));
            return;
        }

        NBTTagCompound nbt = dojutsu.func_77978_p();
        String ownerUUID = "";

        // Get the correct UUID based on item type
        if (dojutsu.func_77973_b() == ItemDynamicSharingan.helmet) {
            // Each helmet reads its own key first and falls back to owner_id, which
            // updateCustomOwnerUUID writes for all three. For example, a Byakugan set through the
            // uuid action has byakugan_original_owner_uuid but no owner_id, and it is found by the
            // first read.
            ownerUUID = nbt.func_74779_i("original_owner_uuid");
            // Fall back to owner_id
            if (ownerUUID.isEmpty()) {
                ownerUUID = nbt.func_74779_i("owner_id");
            }
        } else if (dojutsu.func_77973_b() == ItemDynamicKetsuryugan.helmet) { // Ketsuryugan
            ownerUUID = nbt.func_74779_i("Ketsuryugan_original_owner_uuid");
            if (ownerUUID.isEmpty()) {
                ownerUUID = nbt.func_74779_i("owner_id");
            }
        } else if (dojutsu.func_77973_b() == ItemDynamicByakugan.helmet) {
            ownerUUID = nbt.func_74779_i("byakugan_original_owner_uuid");
            if (ownerUUID.isEmpty()) {
                ownerUUID = nbt.func_74779_i("owner_id");
            }
        } else {
            // Generic fallback
            ownerUUID = nbt.func_74779_i("original_owner_uuid");
        }

        // Other dojutsu types only consult original_owner_uuid, with no owner_id fallback, and an
        // empty string from any branch is reported as unowned.
        if (ownerUUID.isEmpty()) {
            player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Owner: " + TextFormatting.DARK_GRAY + "Unowned"));
        } else {
            // Try to resolve the player name even if they're offline
            String ownerName = null;

            try {
                // A stored value that is not a valid UUID throws here and skips all three lookups,
                // leaving ownerName null so the unknown-player branch runs.
                UUID uuid = UUID.fromString(ownerUUID);

                // Method 1: Check if player is in the current world
                EntityPlayer ownerPlayer = player.field_70170_p.func_152378_a(uuid);
                // The lookups go from narrowest to broadest: the sender's world, then the server's
                // online players, then cached game profiles, which can still name an owner who is
                // offline.
                if (ownerPlayer != null) {
                    ownerName = ownerPlayer.func_70005_c_();
                } else {
                    // Method 2: Use the server's player list and profile cache
                    MinecraftServer mcServer = player.func_184102_h();
                    if (mcServer != null) {
                        // Look for the player among all online players
                        EntityPlayerMP mp = mcServer.func_184103_al().func_177451_a(uuid);
                        if (mp != null) {
                            ownerName = mp.func_70005_c_();
                        } else {
                            // Look up the cached game profile
                            GameProfile profile = mcServer.func_152358_ax().func_152652_a(uuid);
                            if (profile != null && profile.getName() != null) {
                                ownerName = profile.getName();
                            }
                        }
                    }
                }

            } catch (IllegalArgumentException e) {
                // Invalid UUID format
            }

            // Both branches print only the first 13 characters of the stored string, e.g.
            // "12345678-1234".
            if (ownerName != null) {
                player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "Owner: " +
                        TextFormatting.GREEN + ownerName +
                        TextFormatting.DARK_GRAY + " (" + ownerUUID.substring(0, 13) + "...)"));
            } else {
                // UUID exists but player not found
                player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "Owner: " +
                        TextFormatting.YELLOW + "Unknown player" +
                        TextFormatting.DARK_GRAY + " (" + ownerUUID.substring(0, 13) + "...)"));
                player.func_145747_a(new TextComponentString(TextFormatting.DARK_GRAY.toString() +
                        TextFormatting.ITALIC.toString() +
                        "Player has never joined this server or UUID is invalid"));
            }
        }
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        // The first argument completes from the five listed action names. Only "set" gets name
        // completion for its second argument.
        if (args.length == 1) {
            return func_71530_a(args, new String[]{"self", "clear", "set", "uuid", "status"});
        } else if (args.length == 2 && args[0].equalsIgnoreCase("set")) {
            return func_71530_a(args, server.func_71213_z());
        }
        return Collections.emptyList();
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        // This uses the same level-2 threshold as the required level declared above.
        return sender.func_70003_b(2, func_71517_b()); // OP level 2
    }
}
