/*
 * Copies the server's loaded Sharingan, Byakugan and Ketsuryugan lineage maps to a client.
 * fromConfig reads the three maps from CustomDojutsuConfig into one JSON string. toBytes writes
 * that string as a byte-length prefix plus UTF-8 bytes, and fromBytes rebuilds it on the client.
 * The client handler parses the JSON back into the same SyncPayload shape and hands the three maps
 * to CustomDojutsuConfig.applyClientSyncFull, and also to GuiCustomDojutsuManager if that screen
 * is open.
 */
package com.velralio.shinobiaddon.network.packets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.gui.customdojutsu.GuiCustomDojutsuManager;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Syncs all Sharingan / Byakugan / Ketsuryugan lineage data from server to client
 * via a JSON dump.
 */
public class SyncLineageDataPacket implements IMessage {

    /**
     * One shared Gson serializes on the server and parses on the client, so both sides use the
     * same default settings.
     */
    private static final Gson GSON = new GsonBuilder().create();

    private String json;

    /**
     * Starts empty so a packet built without fromConfig still writes a valid zero-length string.
     */
    public SyncLineageDataPacket() {
        this.json = "";
    }

    /** Creates a packet populated from the server's current loaded config. */
    public static SyncLineageDataPacket fromConfig() {
        SyncLineageDataPacket packet = new SyncLineageDataPacket();
        SyncPayload payload = new SyncPayload();
        payload.sharingan   = CustomDojutsuConfig.getAllSharinganLineages();
        payload.byakugan    = CustomDojutsuConfig.getAllByakuganLineages();
        payload.ketsuryugan = CustomDojutsuConfig.getAllKetsuryuganLineages();
        packet.json = GSON.toJson(payload);
        return packet;
    }

    /**
     * Field names become the JSON keys, so renaming one breaks parsing of packets from a build
     * that still uses the old name, and an absent key leaves that map null.
     */
    private static class SyncPayload {
        Map<String, CustomDojutsuConfig.SharinganLineage>   sharingan;
        Map<String, CustomDojutsuConfig.ByakuganLineage>    byakugan;
        Map<String, CustomDojutsuConfig.KetsuryuganLineage> ketsuryugan;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // The prefix counts bytes, not characters: a lineage name holding one é is one char but
        // two UTF-8 bytes, so json.length() would cut the read short.
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Reads exactly the byte count toBytes wrote, then decodes with the same UTF-8 charset.
        int len = buf.readInt();
        byte[] bytes = new byte[len];
        buf.readBytes(bytes);
        this.json = new String(bytes, StandardCharsets.UTF_8);
    }

    public static class Handler implements IMessageHandler<SyncLineageDataPacket, IMessage> {
        /**
         * Marked client-only because it uses Minecraft and GuiScreen, which exist only on the
         * client, so this handler must be registered for the client side.
         */
        @SideOnly(Side.CLIENT)
        @Override
        public IMessage onMessage(SyncLineageDataPacket packet, MessageContext ctx) {
            Minecraft.func_71410_x().func_152344_a(() -> {
                Type type = new TypeToken<SyncPayload>() {}.getType();
                SyncPayload payload = GSON.fromJson(packet.json, type);
                CustomDojutsuConfig.applyClientSyncFull(
                    payload.sharingan, payload.byakugan, payload.ketsuryugan);
                // An open lineage manager lists from its own maps, so they take the sync too.
                GuiScreen current = Minecraft.func_71410_x().field_71462_r;
                // instanceof is false for null as well as for any other screen type, so only an
                // open lineage manager is updated.
                if (current instanceof GuiCustomDojutsuManager) {
                    ((GuiCustomDojutsuManager) current).applySync(
                        payload.sharingan, payload.byakugan, payload.ketsuryugan);
                }
            });
            return null;
        }
    }
}
