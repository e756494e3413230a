/*
 * Asks the client to open GuiSusanooWeaponSelection. Nothing is serialized, so the packet's
 * arrival is the only signal. Handler, marked client-only, creates the screen inside the Runnable
 * passed to func_152344_a and returns no reply.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.gui.GuiSusanooWeaponSelection;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class OpenSusanooWeaponGuiPacket implements IMessage {
    
    /**
     * The public no-arg constructor lets the network code create the message before it calls
     * fromBytes.
     */
    public OpenSusanooWeaponGuiPacket() {}
    
    @Override
    public void fromBytes(ByteBuf buf) {
        // No data needed
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // No data needed
    }

    public static class Handler implements IMessageHandler<OpenSusanooWeaponGuiPacket, IMessage> {
        @Override
        @SideOnly(Side.CLIENT)
        public IMessage onMessage(OpenSusanooWeaponGuiPacket message, MessageContext ctx) {
            // This handler runs on the client
            Minecraft.func_71410_x().func_152344_a(() -> {
                // Open the weapon selection GUI
                Minecraft.func_71410_x().func_147108_a(new GuiSusanooWeaponSelection());
            });
            return null;
        }
    }
}
