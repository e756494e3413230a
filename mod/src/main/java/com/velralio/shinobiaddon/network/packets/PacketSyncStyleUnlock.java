/*
 * Tells the client that the local player has learned a taijutsu style, identified by a string key
 * sent as UTF-8. On the main client thread the handler passes the key to
 * NinjaStatTracker.unlockTaijutsuStyle for the local player. The server-side PacketUnlockSkillNode
 * reads that same style state through hasTaijutsuStyle.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class PacketSyncStyleUnlock implements IMessage {

    private String styleKey;

    public PacketSyncStyleUnlock() {}

    public PacketSyncStyleUnlock(String styleKey) {
        this.styleKey = styleKey;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.styleKey = ByteBufUtils.readUTF8String(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // A null key is written as an empty string, and the handler ignores empty keys, so such a
        // packet changes nothing on the client.
        ByteBufUtils.writeUTF8String(buf, this.styleKey != null ? this.styleKey : "");
    }

    public static class Handler implements IMessageHandler<PacketSyncStyleUnlock, IMessage> {

        @SideOnly(Side.CLIENT)
        @Override
        public IMessage onMessage(PacketSyncStyleUnlock message, MessageContext ctx) {
            Minecraft mc = Minecraft.func_71410_x();
            mc.func_152344_a(() -> {
                EntityPlayer player = mc.field_71439_g;
                if (player == null || message.styleKey == null || message.styleKey.isEmpty()) return;
                NinjaStatTracker.unlockTaijutsuStyle(player, message.styleKey);
            });
            return null;
        }
    }
}
