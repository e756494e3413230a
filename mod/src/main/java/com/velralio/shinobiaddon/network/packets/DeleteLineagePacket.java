/*
 * Carries a request to remove a lineage of a given kind by id and handles it on the server. The
 * payload is an int type followed by a length-prefixed UTF-8 id. The factory trims and lower-cases
 * the id, while the handler uses whatever id arrives. After a permission check, the handler
 * deletes the lineage only if the chosen kind holds that id. It then sends a fresh
 * SyncLineageDataPacket to online players, sends DeleteLineageResponsePacket to the sender and
 * confirms in chat. An unknown type, a missing lineage or an exception stops the request with a
 * red message, and nothing is sent.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;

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

/**
 * DeleteLineagePacket — client → server.
 *
 * On the server side:
 *  - Verifies the sender has dojutsu.custom.gui permission (or is singleplayer host).
 *  - Removes the specified lineage from the CustomDojutsuConfig.
 *  - Broadcasts SyncLineageDataPacket to all players so they see the change.
 */
public class DeleteLineagePacket implements IMessage {

    /** Which type: 0 = Sharingan, 1 = Byakugan, 2 = Ketsuryugan */
    private int    lineageType = 0;
    /**
     * Stored trimmed and lower-cased when built by of; starts empty so a default instance still
     * serializes.
     */
    private String lineageId   = "";

    /**
     * Used by the network layer before fromBytes fills the fields.
     */
    public DeleteLineagePacket() {}

    /**
     * The type is not range-checked here. For example, of(3, "x") is built and sent, and the
     * server answers it with an unknown-type message.
     */
    public static DeleteLineagePacket of(int type, String id) {
        DeleteLineagePacket p = new DeleteLineagePacket();
        p.lineageType = type;
        p.lineageId   = id.trim().toLowerCase();
        return p;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Field order and the byte-count prefix must match fromBytes.
        buf.writeInt(lineageType);
        byte[] b = lineageId.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(b.length);
        buf.writeBytes(b);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        lineageType = buf.readInt();
        int len = buf.readInt();
        // A negative or too-large length prefix throws before allocation, for example 12 with only
        // 5 bytes left.
        if (len < 0 || len > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("Invalid string length: " + len);
        }
        byte[] b = new byte[len];
        buf.readBytes(b);
        lineageId = new String(b, StandardCharsets.UTF_8);
    }

    // ── Server-side handler ──────────────────────────────────────────────────

    public static class Handler implements IMessageHandler<DeleteLineagePacket, IMessage> {
        @Override
        public IMessage onMessage(DeleteLineagePacket message, MessageContext ctx) {
            // The sender is the player on the connection this message arrived through.
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;

            // Must run on the server/world thread
            player.func_71121_q().func_152344_a(() -> {

                // ── Permission check ──────────────────────────────────────
                // Allow: singleplayer host (isSingleplayer) OR OP level 2+
                MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
                // Allowed: the host of a singleplayer server, otherwise level 2 or
                // "dojutsu.custom.gui".
                boolean isSP    = server != null && server.func_71264_H()
                        && player.func_70005_c_().equals(server.func_71214_G());
                boolean isAdmin = player.func_70003_b(2, "dojutsu.custom.gui");

                // Failing both checks stops the request before the config is touched.
                if (!isSP && !isAdmin) {
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] Permission denied."));
                    return;
                }

                // ── Delete from config ────────────────────────────────────
                String id   = message.lineageId;
                // Stays empty only on the default path, which returns before name is used.
                String name = "";
                // Lets an id missing from the chosen kind get a not-found message instead of a
                // sync.
                boolean deleted = false;

                try {
                    switch (message.lineageType) {
                        case 0:
                            name = "Sharingan";
                            // Looks only in the kind given by the type, so an id that exists only
                            // as a Byakugan is reported not found when type 0 is sent.
                            if (CustomDojutsuConfig.hasSharinganLineage(id)) {
                                CustomDojutsuConfig.deleteSharinganLineage(id);
                                deleted = true;
                            }
                            break;
                        case 1:
                            name = "Byakugan";
                            if (CustomDojutsuConfig.hasByakuganLineage(id)) {
                                CustomDojutsuConfig.deleteByakuganLineage(id);
                                deleted = true;
                            }
                            break;
                        case 2:
                            name = "Ketsuryugan";
                            // Ketsuryugan presence is tested by a non-null lookup, since the code
                            // uses no has-method for that kind.
                            if (CustomDojutsuConfig.getKetsuryuganLineage(id) != null) {
                                CustomDojutsuConfig.deleteKetsuryuganLineage(id);
                                deleted = true;
                            }
                            break;
                        default:
                            player.func_145747_a(new TextComponentString(
                                    TextFormatting.RED + "[CustomDojutsu] Unknown type."));
                            return;
                    }
                } catch (Exception e) {
                    // Any exception from the config calls is reported with its message and ends
                    // the request before any sync or response.
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] Failed to delete: " + e.getMessage()));
                    e.printStackTrace();
                    return;
                }

                // Name is set by this point because every case that falls through assigns it.
                if (!deleted) {
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] " + name + " lineage '" + id + "' not found."));
                    return;
                }

                // ── Sync to all players ───────────────────────────────────
                if (server != null) {
                    // Built once after the deletion and sent to each online player. It is skipped
                    // when no server instance is found, though the response and confirmation still
                    // go out.
                    SyncLineageDataPacket sync = SyncLineageDataPacket.fromConfig();
                    for (EntityPlayerMP online : server.func_184103_al().func_181057_v()) {
                        com.velralio.shinobiaddon.network.JutsuPacketHandler.INSTANCE.sendTo(sync, online);
                    }
                }

                // ── Tell the admin's client to refresh ───────────────────
                com.velralio.shinobiaddon.network.JutsuPacketHandler.INSTANCE.sendTo(
                        new DeleteLineageResponsePacket(), player);

                // The chat confirmation follows the response packet.
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GREEN + "[CustomDojutsu] " + name + " lineage '" + id + "' deleted."));

                System.out.println("[CustomDojutsu] " + player.func_70005_c_()
                        + " deleted lineage: " + id);
            });

            return null;
        }
    }
}
