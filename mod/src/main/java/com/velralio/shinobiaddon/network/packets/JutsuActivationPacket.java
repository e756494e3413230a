/*
 * Holds a jutsu type code and whether its key is pressed, written as an int and then a boolean and
 * read back in that order. No handler is defined here, and both fields are public as well as
 * exposed through getters.
 */
package com.velralio.shinobiaddon.network.packets;

import io.netty.buffer.ByteBuf;

import net.minecraftforge.fml.common.network.simpleimpl.IMessage;

// Carries jutsu activation data
public class JutsuActivationPacket implements IMessage {
    public int jutsuType;
    public boolean isPressed;

    // Required empty constructor for Forge's registration
    public JutsuActivationPacket() {}

    public JutsuActivationPacket(int jutsuType, boolean isPressed) {
        this.jutsuType = jutsuType;
        this.isPressed = isPressed;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        jutsuType = buf.readInt();
        isPressed = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(jutsuType);
        buf.writeBoolean(isPressed);
    }

    public int getJutsuType() {
        return jutsuType;
    }

    public boolean isPressed() {
        return isPressed;
    }
}
