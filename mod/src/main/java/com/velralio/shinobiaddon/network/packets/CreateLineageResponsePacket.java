/*
 * Carries the type and id of a lineage the server has just created, and on the client opens that
 * lineage in the matching edit view of the custom dojutsu manager screen. The wire format matches
 * CreateLineagePacket: an int type, then an int UTF-8 byte count, then the bytes. If the manager
 * screen is not the current screen when the message is handled, it is dropped without effect.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.gui.customdojutsu.GuiCustomDojutsuManager;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * CreateLineageResponsePacket — server → client.
 * Tells the client that a new lineage was created and its edit screen should open.
 * Payload: type int + id string.
 */
public class CreateLineageResponsePacket implements IMessage {

    private int    lineageType = 0;
    private String lineageId   = "";

    /**
     * Used by the network layer before fromBytes fills the fields.
     */
    public CreateLineageResponsePacket() {}

    /**
     * The id is stored and sent as given, with no trimming or case change; the server passes the
     * id it has already validated.
     */
    public CreateLineageResponsePacket(int type, String id) {
        this.lineageType = type;
        this.lineageId   = id;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(lineageType);
        byte[] b = lineageId.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(b.length);
        buf.writeBytes(b);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        lineageType = buf.readInt();
        int len = buf.readInt();
        // A negative or too-large length prefix throws before the byte array is allocated, for
        // example 20 with only 6 bytes left.
        if (len < 0 || len > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("Invalid string length: " + len);
        }
        byte[] b = new byte[len];
        buf.readBytes(b);
        lineageId = new String(b, StandardCharsets.UTF_8);
    }

    // ── Client-side handler ──────────────────────────────────────────────────

    public static class Handler implements IMessageHandler<CreateLineageResponsePacket, IMessage> {
        @Override
        public IMessage onMessage(CreateLineageResponsePacket message, MessageContext ctx) {
            // The screen lookup and the edit call run inside this lambda; the handler itself
            // returns null, so nothing is sent back.
            net.minecraft.client.Minecraft.func_71410_x().func_152344_a(() -> {
                net.minecraft.client.gui.GuiScreen current =
                        net.minecraft.client.Minecraft.func_71410_x().field_71462_r;
                // If the player closed or changed screens in the meantime, the response is
                // ignored.
                if (!(current instanceof GuiCustomDojutsuManager)) return;

                GuiCustomDojutsuManager gui = (GuiCustomDojutsuManager) current;
                String id = message.lineageId;

                // There is no default case, so a type other than 0, 1 or 2 opens nothing.
                switch (message.lineageType) {
                    case 0: {
                        CustomDojutsuConfig.SharinganLineage lin =
                                CustomDojutsuConfig.getSharinganLineage(id);
                        if (lin == null) {
                            lin = new CustomDojutsuConfig.SharinganLineage();
                            lin.display_name          = id;
                            lin.ms_abilities          = new java.util.ArrayList<>();
                            lin.ems_abilities         = new java.util.ArrayList<>();
                            lin.rinnegan_abilities    = new java.util.ArrayList<>();
                            lin.rinne_tomoe_abilities = new java.util.ArrayList<>();
                            lin.player_uuids          = new java.util.ArrayList<>();
                        }
                        gui.showSharinganEdit(id, lin);
                        break;
                    }
                    case 1: {
                        CustomDojutsuConfig.ByakuganLineage lin =
                                CustomDojutsuConfig.getByakuganLineage(id);
                        if (lin == null) {
                            lin = new CustomDojutsuConfig.ByakuganLineage();
                            lin.display_name = id;
                            lin.abilities    = new java.util.ArrayList<>();
                            lin.player_uuids = new java.util.ArrayList<>();
                        }
                        gui.showByakuganEdit(id, lin);
                        break;
                    }
                    case 2: {
                        CustomDojutsuConfig.KetsuryuganLineage lin =
                                CustomDojutsuConfig.getKetsuryuganLineage(id);
                        if (lin == null) {
                            lin = new CustomDojutsuConfig.KetsuryuganLineage();
                            lin.display_name = id;
                            lin.abilities    = new java.util.ArrayList<>();
                            lin.player_uuids = new java.util.ArrayList<>();
                        }
                        gui.showKetsuryuganEdit(id, lin);
                        break;
                    }
                }
            });
            return null;
        }
    }
}
