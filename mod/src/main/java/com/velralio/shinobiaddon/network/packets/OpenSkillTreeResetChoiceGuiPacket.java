/*
 * Empty server-to-client signal that opens the reset-school choice screen: the client-only handler
 * schedules a task on the client thread that displays a new GuiResetSchoolChoice.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.gui.GuiResetSchoolChoice;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class OpenSkillTreeResetChoiceGuiPacket implements IMessage {

    public OpenSkillTreeResetChoiceGuiPacket() {}

    @Override public void fromBytes(ByteBuf buf) {}
    @Override public void toBytes(ByteBuf buf) {}

    public static class Handler implements IMessageHandler<OpenSkillTreeResetChoiceGuiPacket, IMessage> {
        @Override
        @SideOnly(Side.CLIENT)
        public IMessage onMessage(OpenSkillTreeResetChoiceGuiPacket message, MessageContext ctx) {
            // The screen is opened from a scheduled task rather than directly, since screen
            // changes belong on the client thread, not the network thread the handler runs on.
            Minecraft.func_71410_x().func_152344_a(() ->
                Minecraft.func_71410_x().func_147108_a(new GuiResetSchoolChoice()));
            return null;
        }
    }
}
