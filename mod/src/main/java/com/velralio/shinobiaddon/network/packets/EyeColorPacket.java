/*
 * Handles a client's request to change one of its two eye colour slots. The request names a preset
 * id and which slot to change. On the server, the id is first looked up as an EyeColorPreset.
 * EyeColorManager then applies it to the standard or Byakugan slot. The player gets a red or green
 * status message. Only a successful change is passed on to other clients through
 * broadcastEyeColors.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.eyecolor.EyeColorManager;
import com.velralio.shinobiaddon.eyecolor.EyeColorPreset;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Client -> Server packet: player wants to set their eye color.
 *
 * Payload: preset id string + isByakugan flag.
 */
public class EyeColorPacket implements IMessage {

    /**
     * A raw id as sent by the client, checked only later in the handler through
     * EyeColorPreset.fromId.
     */
    private String presetId;
    /**
     * Chooses the slot: true selects setByakuganEyeColor, false selects setStandardEyeColor.
     */
    private boolean isByakugan;

    public EyeColorPacket() {}

    public EyeColorPacket(String presetId, boolean isByakugan) {
        this.presetId    = presetId;
        this.isByakugan  = isByakugan;
    }

    @Override public void fromBytes(ByteBuf buf) {
        presetId   = ByteBufUtils.readUTF8String(buf);
        // The flag is read after the string because toBytes writes it last; both sides must keep
        // this order.
        isByakugan = buf.readBoolean();
    }

    @Override public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, presetId);
        buf.writeBoolean(isByakugan);
    }

    public static class Handler implements IMessageHandler<EyeColorPacket, IMessage> {
        @Override public IMessage onMessage(EyeColorPacket message, MessageContext ctx) {
            // The player is taken from the connection the packet came in on, not from the payload.
            // A client can therefore only change its own colours.
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            // All work runs as a scheduled task on the player's world thread, not on the network
            // thread that calls onMessage.
            player.func_71121_q().func_152344_a(() -> {
                EyeColorPreset preset = EyeColorPreset.fromId(message.presetId);
                // An id that names no preset stops here with an error echoing the id.
                // EyeColorManager is never called and nothing is broadcast.
                if (preset == null) {
                    player.func_146105_b(
                        new TextComponentString(TextFormatting.RED + "Unknown eye color: " + message.presetId),
                        true);
                    return;
                }
                // A known preset can still be refused by the manager for the chosen slot. That
                // refusal comes back as false and takes the "Invalid eye color for this dojutsu
                // type" branch.
                boolean success;
                if (message.isByakugan) {
                    success = EyeColorManager.setByakuganEyeColor(player, message.presetId);
                } else {
                    success = EyeColorManager.setStandardEyeColor(player, message.presetId);
                }
                if (success) {
                    player.func_146105_b(
                        new TextComponentString(TextFormatting.GREEN + "Eye color set to: "
                            + TextFormatting.WHITE + preset.getDisplayName()),
                        true);
                    // Runs only after a successful set, so rejected or unknown ids never reach
                    // other clients.
                    EyeColorManager.broadcastEyeColors(player);
                } else {
                    player.func_146105_b(
                        new TextComponentString(TextFormatting.RED + "Invalid eye color for this dojutsu type"),
                        true);
                }
            });
            return null;
        }
    }
}
