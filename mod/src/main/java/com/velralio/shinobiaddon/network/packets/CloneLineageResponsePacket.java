/*
 * Tells the client which lineage kind and ID were just created, so the custom dojutsu manager
 * screen can switch to the matching edit view. On the wire it is an int type, then a 4-byte length
 * and the UTF-8 bytes of the ID, the same layout CloneLineagePacket uses for its strings. The
 * client handler queues its work onto the client thread and does nothing unless
 * GuiCustomDojutsuManager is the open screen.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.gui.customdojutsu.GuiCustomDojutsuManager;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Server → Client response to CloneLineagePacket.
 * Tells the client to open the Edit screen for the newly cloned lineage.
 */
public class CloneLineageResponsePacket implements IMessage {

    /**
     * Uses the same 0, 1, 2 numbering as CloneLineagePacket; any other value makes the handler
     * fall back to the list view.
     */
    private int    lineageType = 0;
    private String newId       = "";

    public CloneLineageResponsePacket() {}

    public CloneLineageResponsePacket(int type, String newId) {
        this.lineageType = type;
        this.newId       = newId;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(lineageType);
        // Calls getBytes on newId, so it must be non-null when the packet is written.
        byte[] b = newId.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(b.length);
        buf.writeBytes(b);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        lineageType = buf.readInt();
        int len = buf.readInt();
        // The bounds check stops a negative or too-large length from allocating an array or
        // reading past the end of the buffer.
        if (len < 0 || len > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("String length " + len
                    + " exceeds readable bytes " + buf.readableBytes());
        }
        byte[] b = new byte[len];
        buf.readBytes(b);
        newId = new String(b, StandardCharsets.UTF_8);
    }

    // ── Handler ─────────────────────────────────────────────────────────────

    public static class Handler implements IMessageHandler<CloneLineageResponsePacket, IMessage> {
        @Override
        public IMessage onMessage(CloneLineageResponsePacket message, MessageContext ctx) {
            // Queued onto the client thread because the handler runs on the network thread, and
            // screen state must be read and changed on the client thread.
            Minecraft.func_71410_x().func_152344_a(() -> {
                GuiScreen current = Minecraft.func_71410_x().field_71462_r;
                // If the player has closed or changed screens before the response arrives, the
                // response is dropped.
                if (!(current instanceof GuiCustomDojutsuManager)) return;
                GuiCustomDojutsuManager gui = (GuiCustomDojutsuManager) current;

                String id = message.newId;
                switch (message.lineageType) {
                    case 0: {
                        // Looks up the ID in the client-side config. If it is absent, a blank
                        // lineage named after the ID with empty lists is shown instead, so the
                        // edit view never gets null.
                        CustomDojutsuConfig.SharinganLineage lin = CustomDojutsuConfig.getSharinganLineage(id);
                        if (lin == null) {
                            lin = new CustomDojutsuConfig.SharinganLineage();
                            lin.display_name       = id;
                            lin.ms_abilities       = new ArrayList<>();
                            lin.ems_abilities      = new ArrayList<>();
                            lin.rinnegan_abilities = new ArrayList<>();
                            lin.rinne_tomoe_abilities = new ArrayList<>();
                            lin.player_uuids       = new ArrayList<>();
                        }
                        gui.showSharinganEdit(id, lin);
                        break;
                    }
                    case 1: {
                        // The same fallback as in case 0, with the two lists this kind has.
                        CustomDojutsuConfig.ByakuganLineage lin = CustomDojutsuConfig.getByakuganLineage(id);
                        if (lin == null) {
                            lin = new CustomDojutsuConfig.ByakuganLineage();
                            lin.display_name = id;
                            lin.abilities    = new ArrayList<>();
                            lin.player_uuids = new ArrayList<>();
                        }
                        gui.showByakuganEdit(id, lin);
                        break;
                    }
                    case 2: {
                        CustomDojutsuConfig.KetsuryuganLineage lin = CustomDojutsuConfig.getKetsuryuganLineage(id);
                        if (lin == null) {
                            lin = new CustomDojutsuConfig.KetsuryuganLineage();
                            lin.display_name = id;
                            lin.abilities    = new ArrayList<>();
                            lin.player_uuids = new ArrayList<>();
                        }
                        gui.showKetsuryuganEdit(id, lin);
                        break;
                    }
                    // An unknown type sends the screen back to the lineage list.
                    default:
                        gui.showList();
                        break;
                }
            });
            return null;
        }
    }
}
