/*
 * Tells the client to open GuiIzanagiIzanamiEyeSelect for a technique mode and an advancement
 * flag, and passes both straight to the screen's constructor. The flag only travels in this
 * direction: IzanagiIzanamiEyeSelectPacket, which later carries the player's choice back to the
 * server, does not include it.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.gui.GuiIzanagiIzanamiEyeSelect;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Packet sent from server to client to open the Izanagi/Izanami eye selection GUI
 */
public class OpenIzanagiIzanamiGuiPacket implements IMessage {
    
    private int mode; // 0 = Izanagi, 1 = Izanami
    private boolean hasAdvancement; // Whether player has the advancement
    
    public OpenIzanagiIzanamiGuiPacket() {}
    
    public OpenIzanagiIzanamiGuiPacket(int mode, boolean hasAdvancement) {
        this.mode = mode;
        this.hasAdvancement = hasAdvancement;
    }
    
    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(mode);
        // Written as an int and then a boolean; fromBytes reads them back in that order.
        buf.writeBoolean(hasAdvancement);
    }
    
    @Override
    public void fromBytes(ByteBuf buf) {
        mode = buf.readInt();
        hasAdvancement = buf.readBoolean();
    }
    
    public static class Handler implements IMessageHandler<OpenIzanagiIzanamiGuiPacket, IMessage> {
        
        @Override
        @SideOnly(Side.CLIENT)
        public IMessage onMessage(OpenIzanagiIzanamiGuiPacket message, MessageContext ctx) {
            // The screen is built inside the Runnable given to func_152344_a, which captures
            // message, and the handler returns no reply.
            Minecraft.func_71410_x().func_152344_a(() -> 
                Minecraft.func_71410_x().func_147108_a(new GuiIzanagiIzanamiEyeSelect(message.mode, message.hasAdvancement))
            );
            return null;
        }
    }
}
