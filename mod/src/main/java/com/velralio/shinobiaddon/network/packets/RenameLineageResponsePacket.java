/*
 * Carries the result of a lineage rename from server to client and moves the open custom dojutsu
 * manager screen to the renamed entry. The wire format is an int type followed by a
 * length-prefixed UTF-8 ID, which fromBytes reads in the order toBytes writes them. The Handler
 * defers its work to func_152344_a on the client and does nothing unless the current screen is a
 * GuiCustomDojutsuManager. It then looks the ID up in the client's CustomDojutsuConfig: a found
 * lineage opens its view, while a missing one or an unknown type falls back to the list.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.gui.customdojutsu.GuiCustomDojutsuManager;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class RenameLineageResponsePacket implements IMessage {

    // ── Fields ────────────────────────────────────────────────────────────────
    private int    lineageType = 0;
    private String newId       = "";

    public RenameLineageResponsePacket() {}
    /**
     * type uses the same 0=Sharingan, 1=Byakugan, 2=Ketsuryugan mapping as the rename request;
     * newId is stored as given.
     */
    public RenameLineageResponsePacket(int type, String newId) {
        this.lineageType = type;
        this.newId       = newId;
    }

    // ── Buffer ────────────────────────────────────────────────────────────────

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(lineageType);
        byte[] b = newId.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(b.length);
        buf.writeBytes(b);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        lineageType = buf.readInt();
        int len = buf.readInt();
        // Same bound as the request packets: a negative or oversized length throws before the
        // array is allocated.
        if (len < 0 || len > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("String length " + len
                    + " exceeds readable bytes " + buf.readableBytes());
        }
        byte[] b = new byte[len];
        buf.readBytes(b);
        newId = new String(b, StandardCharsets.UTF_8);
    }

    // ── Client handler ────────────────────────────────────────────────────────

    public static class Handler implements IMessageHandler<RenameLineageResponsePacket, IMessage> {

        @Override
        public IMessage onMessage(RenameLineageResponsePacket message, MessageContext ctx) {
            Minecraft.func_71410_x().func_152344_a(() -> {
                GuiScreen current = Minecraft.func_71410_x().field_71462_r;
                // If the player has closed the manager or switched screens before this arrives,
                // the response is dropped.
                if (!(current instanceof GuiCustomDojutsuManager)) return;

                GuiCustomDojutsuManager gui = (GuiCustomDojutsuManager) current;
                String id = message.newId;

                switch (message.lineageType) {
                    case 0:
                        // The lookup reads the client-side config, so it finds the renamed entry
                        // only once the client's copy holds it; when it does not, the list is
                        // shown instead.
                        CustomDojutsuConfig.SharinganLineage sl = CustomDojutsuConfig.getSharinganLineage(id);
                        if (sl != null) gui.showSharinganView(id, sl);
                        else            gui.showList();
                        break;
                    case 1:
                        CustomDojutsuConfig.ByakuganLineage bl = CustomDojutsuConfig.getByakuganLineage(id);
                        if (bl != null) gui.showByakuganView(id, bl);
                        else            gui.showList();
                        break;
                    case 2:
                        CustomDojutsuConfig.KetsuryuganLineage kl = CustomDojutsuConfig.getKetsuryuganLineage(id);
                        if (kl != null) gui.showKetsuryuganView(id, kl);
                        else            gui.showList();
                        break;
                    default:
                        gui.showList();
                        break;
                }
            });
            return null;
        }
    }
}
