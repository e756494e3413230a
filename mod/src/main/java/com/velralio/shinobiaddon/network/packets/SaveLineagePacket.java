/*
 * Sends one custom dojutsu lineage from an editor client to the server as JSON made by Gson; the
 * server stores it under a normalized ID and sends all lineage data back out. Each of three
 * factories sets the type code and serializes the matching lineage class, and the buffer carries
 * that int and two length-prefixed UTF-8 strings. On the server, the Handler's deferred task
 * applies the same owner-or-level-2 permission test as the rename packet, then trims and
 * lowercases the ID. It parses the JSON back into the class chosen by the type and saves it
 * through CustomDojutsuConfig. Only after a successful save does it push a SyncLineageDataPacket
 * to every online player and confirm to the sender.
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

public class SaveLineagePacket implements IMessage {

    // ── Type discriminator ────────────────────────────────────────────────────
    // 0=Sharingan, 1=Byakugan, 2=Ketsuryugan
    private int    lineageType = 0;
    private String lineageId   = "";
    /** JSON-serialized lineage object */
    private String lineageJson = "";

    /**
     * Shared by the factories and the Handler, so the JSON that is written and the JSON that is
     * parsed both use the same default Gson settings.
     */
    private static final Gson GSON = new GsonBuilder().create();

    public SaveLineagePacket() {}

    /**
     * Sets type 0 and serializes l; the ID is sent untrimmed and is normalized only on the server.
     */
    public static SaveLineagePacket forSharingan(String id, CustomDojutsuConfig.SharinganLineage l) {
        SaveLineagePacket p = new SaveLineagePacket();
        p.lineageType = 0; p.lineageId = id; p.lineageJson = GSON.toJson(l);
        return p;
    }

    public static SaveLineagePacket forByakugan(String id, CustomDojutsuConfig.ByakuganLineage l) {
        SaveLineagePacket p = new SaveLineagePacket();
        p.lineageType = 1; p.lineageId = id; p.lineageJson = GSON.toJson(l);
        return p;
    }

    public static SaveLineagePacket forKetsuryugan(String id, CustomDojutsuConfig.KetsuryuganLineage l) {
        SaveLineagePacket p = new SaveLineagePacket();
        p.lineageType = 2; p.lineageId = id; p.lineageJson = GSON.toJson(l);
        return p;
    }

    // ── Buffer ────────────────────────────────────────────────────────────────

    @Override
    public void toBytes(ByteBuf buf) {
        // The order (int type, ID, JSON) must mirror fromBytes.
        buf.writeInt(lineageType);
        writeString(buf, lineageId);
        writeString(buf, lineageJson);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        lineageType = buf.readInt();
        lineageId   = readString(buf);
        lineageJson = readString(buf);
    }

    /**
     * Same format as RenameLineagePacket's helper: a 4-byte byte count, then the UTF-8 bytes.
     */
    private static void writeString(ByteBuf buf, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
    }

    private static String readString(ByteBuf buf) {
        int len = buf.readInt();
        // A negative length, or one past the readable bytes, throws before the array is allocated.
        if (len < 0 || len > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("String length " + len
                    + " exceeds readable bytes " + buf.readableBytes());
        }
        byte[] b = new byte[len];
        buf.readBytes(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    // ── Server handler ────────────────────────────────────────────────────────

    public static class Handler implements IMessageHandler<SaveLineagePacket, IMessage> {

        @Override
        public IMessage onMessage(SaveLineagePacket message, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;

            player.func_71121_q().func_152344_a(() -> {
                MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();

                boolean isSinglePlayer = server != null && server.func_71264_H()
                        && player.func_70005_c_().equals(server.func_71214_G());
                boolean isAdmin = player.func_70003_b(2, "dojutsu.custom.gui");
                // A denied sender gets a message, and nothing is parsed or saved.
                if (!isSinglePlayer && !isAdmin) {
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] Permission denied."));
                    return;
                }

                // Only a blank or whitespace-only ID is rejected here; no character pattern is
                // checked, so any non-blank ID is accepted after normalization.
                if (message.lineageId == null || message.lineageId.trim().isEmpty()) {
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] Invalid lineage ID."));
                    return;
                }

                // For example, "  Uchiha_Red " is stored as "uchiha_red".
                String id = message.lineageId.trim().toLowerCase();

                try {
                    switch (message.lineageType) {
                        case 0:
                            CustomDojutsuConfig.SharinganLineage sl = GSON.fromJson(
                                    message.lineageJson, CustomDojutsuConfig.SharinganLineage.class);
                            // Gson returns null for empty JSON, so this throw sends that case into
                            // the catch below with the message "Null after parse".
                            if (sl == null) throw new IllegalArgumentException("Null after parse");
                            CustomDojutsuConfig.saveSharinganLineage(id, sl);
                            break;
                        case 1:
                            CustomDojutsuConfig.ByakuganLineage bl = GSON.fromJson(
                                    message.lineageJson, CustomDojutsuConfig.ByakuganLineage.class);
                            if (bl == null) throw new IllegalArgumentException("Null after parse");
                            CustomDojutsuConfig.saveByakuganLineage(id, bl);
                            break;
                        case 2:
                            CustomDojutsuConfig.KetsuryuganLineage kl = GSON.fromJson(
                                    message.lineageJson, CustomDojutsuConfig.KetsuryuganLineage.class);
                            if (kl == null) throw new IllegalArgumentException("Null after parse");
                            CustomDojutsuConfig.saveKetsuryuganLineage(id, kl);
                            break;
                        // An unknown type returns before the sync, so no packets are sent.
                        default:
                            player.func_145747_a(new TextComponentString(
                                    TextFormatting.RED + "[CustomDojutsu] Unknown lineage type: " + message.lineageType));
                            return;
                    }
                } catch (Exception e) {
                    // Malformed JSON, a null parse or a failing save all end here; the sender sees
                    // the exception message, and no sync is sent.
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] Failed to save: " + e.getMessage()));
                    e.printStackTrace();
                    return;
                }

                // ── Sync to ALL online players ────────────────────────────────
                if (server != null) {
                    // The snapshot is taken after the save and sent to every listed player, the
                    // sender included.
                    SyncLineageDataPacket syncPkt = SyncLineageDataPacket.fromConfig();
                    for (EntityPlayerMP target : server.func_184103_al().func_181057_v()) {
                        JutsuPacketHandler.INSTANCE.sendTo(syncPkt, target);
                    }
                }

                // The default case has already returned, so only types 0, 1 and 2 reach here, and
                // the final "Ketsuryugan" branch covers type 2 alone.
                String typeName = message.lineageType == 0 ? "Sharingan"
                        : message.lineageType == 1 ? "Byakugan" : "Ketsuryugan";
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GREEN + "[CustomDojutsu] " + typeName + " lineage '" + id + "' saved successfully."));
                System.out.println("[CustomDojutsu] " + player.func_70005_c_() +
                        " saved " + typeName + " lineage: " + id);
            });

            // Returning null means no reply message is sent.
            return null;
        }
    }
}
