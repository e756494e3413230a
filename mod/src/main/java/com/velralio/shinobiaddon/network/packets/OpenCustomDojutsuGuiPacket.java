/*
 * Sends the server's Sharingan, Byakugan and Ketsuryugan lineage maps to the client as one JSON
 * string, so the client can open GuiCustomDojutsuManager with them. fromConfig reads the three
 * maps from CustomDojutsuConfig into a SyncPayload and serializes it with the shared Gson. toBytes
 * sends that text with a length prefix, and Handler parses it back into SyncPayload before it
 * builds the screen. The lineage classes therefore have to be types that Gson can write to JSON
 * and read back.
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
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Server → Client: Sends current dojutsu lineage data as JSON.
 * The client deserializes it and opens GuiCustomDojutsuManager.
 */
public class OpenCustomDojutsuGuiPacket implements IMessage {

    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Starts as "" so a packet built with the no-arg constructor still serializes, as a
     * zero-length string.
     */
    private String json = "";

    public OpenCustomDojutsuGuiPacket() {}

    /** Called on the server side to build the packet from the live config. */
    public static OpenCustomDojutsuGuiPacket fromConfig() {
        OpenCustomDojutsuGuiPacket packet = new OpenCustomDojutsuGuiPacket();
        SyncPayload payload = new SyncPayload();
        payload.sharingan   = CustomDojutsuConfig.getAllSharinganLineages();
        payload.byakugan    = CustomDojutsuConfig.getAllByakuganLineages();
        payload.ketsuryugan = CustomDojutsuConfig.getAllKetsuryuganLineages();
        packet.json = GSON.toJson(payload);
        return packet;
    }

    /** Internal payload structure. */
    private static class SyncPayload {
        Map<String, CustomDojutsuConfig.SharinganLineage>      sharingan;
        Map<String, CustomDojutsuConfig.ByakuganLineage>       byakugan;
        Map<String, CustomDojutsuConfig.KetsuryuganLineage>    ketsuryugan;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // The prefix counts UTF-8 bytes, not characters: a JSON text of 9 ASCII characters plus
        // one "é" is 10 characters but 11 bytes, and fromBytes must read exactly that many.
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        int len = buf.readInt();
        byte[] bytes = new byte[len];
        buf.readBytes(bytes);
        this.json = new String(bytes, StandardCharsets.UTF_8);
    }

    // ── Client-side handler ──────────────────────────────────────────────────

    public static class Handler implements IMessageHandler<OpenCustomDojutsuGuiPacket, IMessage> {
        @Override
        public IMessage onMessage(OpenCustomDojutsuGuiPacket message, MessageContext ctx) {
            Minecraft.func_71410_x().func_152344_a(new Runnable() {
                @Override
                public void run() {
                    // The TypeToken gives Gson the SyncPayload type, so Gson fills its three map
                    // fields with the config's lineage classes.
                    Type type = new TypeToken<SyncPayload>(){}.getType();
                    SyncPayload payload = GSON.fromJson(message.json, type);
                    // Gson returns null for empty input, such as the default "" from the no-arg
                    // constructor; in that case the failure is logged and no screen opens.
                    if (payload == null) {
                        System.err.println("[OpenCustomDojutsuGuiPacket] Failed to deserialize payload");
                        return;
                    }
                    Minecraft.func_71410_x().func_147108_a(
                        new GuiCustomDojutsuManager(payload.sharingan, payload.byakugan, payload.ketsuryugan));
                }
            });
            return null;
        }
    }
}
