/*
 * Asks the server to copy an existing custom dojutsu lineage of one of three kinds under a fresh
 * ID. The client builds the packet with of, and toBytes and fromBytes write and read the type,
 * then two length-prefixed UTF-8 strings, in the same order. On the world thread, the handler
 * checks permission, validates the new ID, deep-copies the source through JSON and saves the copy
 * via CustomDojutsuConfig. On success it resends the lineage data to every online player, tells
 * the sender to open the editor for the copy with CloneLineageResponsePacket, and reports the
 * result in chat.
 */
package com.velralio.shinobiaddon.network.packets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

/**
 * Client → Server packet to clone an existing lineage under a new ID.
 * sourceId: name of the lineage to copy
 * newId:    name for the cloned lineage
 */
public class CloneLineagePacket implements IMessage {

    /**
     * One shared Gson instance is used only to turn lineage objects into JSON and back, giving
     * independent copies.
     */
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Selects which branch of the handler's switch runs; any value outside 0 to 2 ends with an
     * "Unknown type" message.
     */
    private int    lineageType = 0;   // 0=Sharingan,1=Byakugan,2=Ketsuryugan
    /**
     * The empty defaults keep toBytes from calling getBytes on null when a packet made with the
     * no-arg constructor is written.
     */
    private String sourceId    = "";
    private String newId       = "";

    public CloneLineagePacket() {}

    /**
     * Trims and lower-cases both IDs, so " Uchiha_A " becomes "uchiha_a". The server accepts only
     * lower-case letters, digits, underscore and hyphen for the new ID. A null argument throws
     * here.
     */
    public static CloneLineagePacket of(int type, String sourceId, String newId) {
        CloneLineagePacket p = new CloneLineagePacket();
        p.lineageType = type;
        p.sourceId    = sourceId.trim().toLowerCase();
        p.newId       = newId.trim().toLowerCase();
        return p;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // The order must match fromBytes exactly: the int type, then the source ID, then the new
        // ID.
        buf.writeInt(lineageType);
        writeString(buf, sourceId);
        writeString(buf, newId);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        lineageType = buf.readInt();
        sourceId    = readString(buf);
        newId       = readString(buf);
    }

    /**
     * The length written is the count of UTF-8 bytes, not characters. A three-letter ASCII ID goes
     * out as the int 3 and 3 bytes, and each non-ASCII character takes two or more bytes.
     */
    private static void writeString(ByteBuf buf, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(b.length);
        buf.writeBytes(b);
    }

    private static String readString(ByteBuf buf) {
        int len = buf.readInt();
        // Rejects a negative or oversized length before allocating, so a bad count throws instead
        // of creating a huge array or reading past the buffer.
        if (len < 0 || len > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("String length " + len
                    + " exceeds readable bytes " + buf.readableBytes());
        }
        byte[] b = new byte[len];
        buf.readBytes(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    // ── Handler ─────────────────────────────────────────────────────────────

    public static class Handler implements IMessageHandler<CloneLineagePacket, IMessage> {
        @Override
        public IMessage onMessage(CloneLineagePacket message, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            player.func_71121_q().func_152344_a(() -> {

                MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
                // The owner of a single-player world skips the permission check. On a dedicated
                // server, or for any other player, the sender needs permission level 2 for
                // "dojutsu.custom.gui". If there is no server instance, isSP is false.
                boolean isSP = server != null && server.func_71264_H()
                        && player.func_70005_c_().equals(server.func_71214_G());
                boolean isAdmin = player.func_70003_b(2, "dojutsu.custom.gui");
                if (!isSP && !isAdmin) {
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] Permission denied."));
                    return;
                }

                // sourceId is used as received and is checked only by the lookup in its case; a
                // missing source ends with a "not found" message.
                String sourceId = message.sourceId;
                String newId    = message.newId;

                // Only lower-case letters, digits, underscore and hyphen pass: "my-line_2" is
                // accepted, "My Line" is refused.
                if (newId.isEmpty() || !newId.matches("[a-z0-9_\\-]+")) {
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] Invalid new ID."));
                    return;
                }

                // Check new ID not already in use
                if (CustomDojutsuConfig.hasSharinganLineage(newId)
                        || CustomDojutsuConfig.hasByakuganLineage(newId)
                        || CustomDojutsuConfig.getKetsuryuganLineage(newId) != null) {
                    // The new ID is checked against all three kinds, not only the chosen one, so
                    // for example a Byakugan copy cannot reuse an existing Sharingan ID.
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] ID '" + newId + "' is already in use."));
                    return;
                }

                // Each successful case sets typeName, which is read only in the success message.
                // The default case and the not-found paths return before that.
                String typeName;
                // Any exception from copying or saving becomes a chat message and a stack trace,
                // and the method returns, so no sync or response is sent on failure.
                try {
                    switch (message.lineageType) {
                        case 0: { // Sharingan
                            typeName = "Sharingan";
                            CustomDojutsuConfig.SharinganLineage src = CustomDojutsuConfig.getSharinganLineage(sourceId);
                            if (src == null) {
                                player.func_145747_a(new TextComponentString(
                                        TextFormatting.RED + "[CustomDojutsu] Source lineage '" + sourceId + "' not found."));
                                return;
                            }
                            // Deep-copy via JSON
                            CustomDojutsuConfig.SharinganLineage clone = GSON.fromJson(
                                    GSON.toJson(src), CustomDojutsuConfig.SharinganLineage.class);
                            // Only the copy is saved, under newId; src is not modified here.
                            CustomDojutsuConfig.saveSharinganLineage(newId, clone);
                            break;
                        }
                        case 1: { // Byakugan
                            typeName = "Byakugan";
                            CustomDojutsuConfig.ByakuganLineage src = CustomDojutsuConfig.getByakuganLineage(sourceId);
                            if (src == null) {
                                player.func_145747_a(new TextComponentString(
                                        TextFormatting.RED + "[CustomDojutsu] Source lineage '" + sourceId + "' not found."));
                                return;
                            }
                            // The same JSON round trip as in the Sharingan case, giving a copy
                            // separate from src.
                            CustomDojutsuConfig.ByakuganLineage clone = GSON.fromJson(
                                    GSON.toJson(src), CustomDojutsuConfig.ByakuganLineage.class);
                            CustomDojutsuConfig.saveByakuganLineage(newId, clone);
                            break;
                        }
                        case 2: { // Ketsuryugan
                            typeName = "Ketsuryugan";
                            CustomDojutsuConfig.KetsuryuganLineage src = CustomDojutsuConfig.getKetsuryuganLineage(sourceId);
                            if (src == null) {
                                player.func_145747_a(new TextComponentString(
                                        TextFormatting.RED + "[CustomDojutsu] Source lineage '" + sourceId + "' not found."));
                                return;
                            }
                            CustomDojutsuConfig.KetsuryuganLineage clone = GSON.fromJson(
                                    GSON.toJson(src), CustomDojutsuConfig.KetsuryuganLineage.class);
                            CustomDojutsuConfig.saveKetsuryuganLineage(newId, clone);
                            break;
                        }
                        // Reached for any lineageType other than 0, 1 or 2; nothing is saved.
                        default: {
                            player.func_145747_a(new TextComponentString(
                                    TextFormatting.RED + "[CustomDojutsu] Unknown type."));
                            return;
                        }
                    }
                } catch (Exception e) {
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] Failed to clone: " + e.getMessage()));
                    e.printStackTrace();
                    return;
                }

                // Every online player, the sender included, gets a SyncLineageDataPacket built
                // from the updated config. If there is no server instance, this step is skipped.
                if (server != null) {
                    SyncLineageDataPacket sync = SyncLineageDataPacket.fromConfig();
                    for (EntityPlayerMP online :
                            server.func_184103_al().func_181057_v()) {
                        JutsuPacketHandler.INSTANCE.sendTo(sync, online);
                    }
                }
                // Sent after the sync, so the client looks up newId only after the updated lineage
                // data has been sent. The packet carries the type and the validated new ID.
                JutsuPacketHandler.INSTANCE.sendTo(
                        new CloneLineageResponsePacket(message.lineageType, newId), player);
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GREEN + "[CustomDojutsu] Cloned " + typeName
                                + " lineage '" + sourceId + "' → '" + newId + "'."));
                // The clone is also logged to standard output with the player's name.
                System.out.println("[CustomDojutsu] " + player.func_70005_c_()
                        + " cloned lineage: " + sourceId + " → " + newId);
            });
            return null;
        }
    }
}
