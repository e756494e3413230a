/*
 * Asks the server to move a custom dojutsu lineage from one ID to another, then tells the
 * requesting client the new ID. The client builds the message with of(), which trims and
 * lowercases both IDs. toBytes and fromBytes carry a type int and two length-prefixed UTF-8
 * strings in the same order. On the server, the Handler's deferred task admits only the server
 * owner or a holder of permission level 2. It rejects a new ID that fails the pattern or already
 * exists in any of the three lineage stores, copies the lineage under the new ID and deletes the
 * old one, then pushes a fresh SyncLineageDataPacket to every online player and a
 * RenameLineageResponsePacket to the sender.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class RenameLineagePacket implements IMessage {

    // ── Fields ────────────────────────────────────────────────────────────────
    // 0=Sharingan, 1=Byakugan, 2=Ketsuryugan
    private int    lineageType = 0;
    /**
     * Trimmed and lowercased only when built through of(); values decoded by fromBytes are used
     * exactly as received.
     */
    private String oldId       = "";
    private String newId       = "";

    public RenameLineagePacket() {}

    /**
     * type follows the 0/1/2 mapping on lineageType. Both IDs are normalized here, so " Red_Eye "
     * is sent as "red_eye". A null ID throws from trim().
     */
    public static RenameLineagePacket of(int type, String oldId, String newId) {
        RenameLineagePacket p = new RenameLineagePacket();
        p.lineageType = type;
        p.oldId       = oldId.trim().toLowerCase();
        p.newId       = newId.trim().toLowerCase();
        return p;
    }

    // ── Buffer ────────────────────────────────────────────────────────────────

    @Override
    public void toBytes(ByteBuf buf) {
        // The field order (int type, then oldId, then newId) must match fromBytes exactly, or the
        // strings are read from the wrong offsets.
        buf.writeInt(lineageType);
        writeString(buf, oldId);
        writeString(buf, newId);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        lineageType = buf.readInt();
        oldId       = readString(buf);
        newId       = readString(buf);
    }

    /**
     * Writes a 4-byte length and then the UTF-8 bytes; the length counts bytes, not characters, so
     * "é" is written with length 2.
     */
    private static void writeString(ByteBuf buf, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(b.length);
        buf.writeBytes(b);
    }

    private static String readString(ByteBuf buf) {
        int len = buf.readInt();
        // A negative length, or one larger than what remains in the buffer, throws
        // IndexOutOfBoundsException before any array is allocated.
        if (len < 0 || len > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("String length " + len
                    + " exceeds readable bytes " + buf.readableBytes());
        }
        byte[] b = new byte[len];
        buf.readBytes(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    // ── Server handler ────────────────────────────────────────────────────────

    public static class Handler implements IMessageHandler<RenameLineagePacket, IMessage> {

        @Override
        public IMessage onMessage(RenameLineagePacket message, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;

            player.func_71121_q().func_152344_a(() -> {
                MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();

                // Either flag admits the sender: isSP when the server reports func_71264_H and the
                // sender is its owner, or permission level 2 for "dojutsu.custom.gui".
                boolean isSP    = server != null && server.func_71264_H()
                        && player.func_70005_c_().equals(server.func_71214_G());
                boolean isAdmin = player.func_70003_b(2, "dojutsu.custom.gui");

                // Checked inside the task before any config is read, so a denied sender changes
                // nothing.
                if (!isSP && !isAdmin) {
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] Permission denied."));
                    return;
                }

                String oldId = message.oldId;
                String newId = message.newId;

                // Validate new ID
                if (newId.isEmpty() || !newId.matches("[a-z0-9_\\-]+")) {
                    // newId must be non-empty and use only a-z, 0-9, underscore and hyphen, so
                    // "my_eye-2" passes and "My Eye" fails on the capital and the space. oldId is
                    // not pattern-checked; it only has to name an existing lineage.
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] Invalid new ID: must contain only "
                                    + "lowercase letters, digits, underscores, or hyphens."));
                    return;
                }

                // Check for collision
                if (CustomDojutsuConfig.hasSharinganLineage(newId)
                        || CustomDojutsuConfig.hasByakuganLineage(newId)
                        || CustomDojutsuConfig.getKetsuryuganLineage(newId) != null) {
                    // The new ID must be free in all three stores, not only the one being renamed,
                    // so one ID never names lineages of two types. Renaming an ID to itself also
                    // stops here, because the old entry still exists.
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] ID '" + newId + "' is already in use."));
                    return;
                }

                String typeName;
                try {
                    // lineageType selects the store. Each case looks up oldId, stops with a
                    // not-found message if it is absent, and otherwise saves a copy under newId
                    // before deleting oldId.
                    switch (message.lineageType) {
                        case 0:
                            typeName = "Sharingan";
                            CustomDojutsuConfig.SharinganLineage sl = CustomDojutsuConfig.getSharinganLineage(oldId);
                            if (sl == null) {
                                player.func_145747_a(new TextComponentString(
                                        TextFormatting.RED + "[CustomDojutsu] Sharingan lineage '" + oldId + "' not found."));
                                return;
                            }
                            // Saving before deleting means that if the delete throws, the lineage
                            // remains under both IDs instead of being lost under both.
                            CustomDojutsuConfig.saveSharinganLineage(newId, sl);
                            CustomDojutsuConfig.deleteSharinganLineage(oldId);
                            break;
                        case 1:
                            typeName = "Byakugan";
                            CustomDojutsuConfig.ByakuganLineage bl = CustomDojutsuConfig.getByakuganLineage(oldId);
                            if (bl == null) {
                                player.func_145747_a(new TextComponentString(
                                        TextFormatting.RED + "[CustomDojutsu] Byakugan lineage '" + oldId + "' not found."));
                                return;
                            }
                            CustomDojutsuConfig.saveByakuganLineage(newId, bl);
                            CustomDojutsuConfig.deleteByakuganLineage(oldId);
                            break;
                        case 2:
                            typeName = "Ketsuryugan";
                            CustomDojutsuConfig.KetsuryuganLineage kl = CustomDojutsuConfig.getKetsuryuganLineage(oldId);
                            if (kl == null) {
                                player.func_145747_a(new TextComponentString(
                                        TextFormatting.RED + "[CustomDojutsu] Ketsuryugan lineage '" + oldId + "' not found."));
                                return;
                            }
                            CustomDojutsuConfig.saveKetsuryuganLineage(newId, kl);
                            CustomDojutsuConfig.deleteKetsuryuganLineage(oldId);
                            break;
                        // Any other type reports an error and leaves the config untouched;
                        // typeName is assigned only in the three valid cases, which is why it is
                        // read only after the switch completes normally.
                        default:
                            player.func_145747_a(new TextComponentString(
                                    TextFormatting.RED + "[CustomDojutsu] Unknown type."));
                            return;
                    }
                } catch (Exception e) {
                    // An exception from the lookup, save or delete is reported to the sender and
                    // printed; the sync and the response below are then skipped.
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] Failed to rename: " + e.getMessage()));
                    e.printStackTrace();
                    return;
                }

                // Sync to all online players
                if (server != null) {
                    // One snapshot is built from the config after the rename and sent to every
                    // player in the player list, the sender included.
                    SyncLineageDataPacket syncPkt = SyncLineageDataPacket.fromConfig();
                    for (EntityPlayerMP target : server.func_184103_al().func_181057_v()) {
                        JutsuPacketHandler.INSTANCE.sendTo(syncPkt, target);
                    }
                }

                // Notify editor with new ID so it navigates to the viewer
                JutsuPacketHandler.INSTANCE.sendTo(
                        new RenameLineageResponsePacket(message.lineageType, newId), player);

                // The response packet above goes out after the sync packets to the same player.
                // Chat and console both show the change as old → new.
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GREEN + "[CustomDojutsu] Renamed " + typeName
                                + " lineage '" + oldId + "' → '" + newId + "'."));
                System.out.println("[CustomDojutsu] " + player.func_70005_c_()
                        + " renamed lineage: " + oldId + " → " + newId);
            });

            // Returning null means no reply message is sent; the response is sent separately
            // above.
            return null;
        }
    }
}
