/*
 * Carries one int, taijutsuType, written and read as four bytes; the class itself neither sends
 * nor handles it.
 */
package com.velralio.shinobiaddon.network.packets;

import io.netty.buffer.ByteBuf;

import net.minecraftforge.fml.common.network.simpleimpl.IMessage;

/**
 * Taijutsu type selection packet.
 */
public class TaijutsuActivationPacket implements IMessage {
    
    /**
     * Public so that receivers can read the selected type directly.
     */
    public int taijutsuType;
    
    public TaijutsuActivationPacket() {}
    
    public TaijutsuActivationPacket(int taijutsuType) {
        this.taijutsuType = taijutsuType;
    }
    
    @Override
    public void fromBytes(ByteBuf buf) {
        this.taijutsuType = buf.readInt();
    }
    
    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(this.taijutsuType);
    }
}
