/*
 * Carries a ring effect's centre, starting radius and lifetime from server to client, where the
 * handler starts it in CollapsingRingRenderer. toBytes and fromBytes handle the same five fields
 * in the same order, 32 bytes in all: three 8-byte doubles, a 4-byte float and a 4-byte int.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.client.handler.CollapsingRingRenderer;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Server → Client. Starts a collapsing ring at a position: it shrinks from ringMax to nothing over
 * duration ticks.
 */
public class CollapsingRingPacket implements IMessage {

    private double x;
    private double y;
    private double z;
    private float  ringMax;
    private int    duration;

    /**
     * On the receiving side, Forge builds the message through this no-argument constructor and
     * then fills it with fromBytes.
     */
    public CollapsingRingPacket() {}

    public CollapsingRingPacket(double x, double y, double z, float ringMax, int duration) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.ringMax  = ringMax;
        this.duration = duration;
    }

    /**
     * Reads must match toBytes field for field. Swapping x and z would load the wrong values
     * without any error, because the byte count stays the same.
     */
    @Override
    public void fromBytes(ByteBuf buf) {
        x        = buf.readDouble();
        y        = buf.readDouble();
        z        = buf.readDouble();
        ringMax  = buf.readFloat();
        duration = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(ringMax);
        buf.writeInt(duration);
    }

    public static class Handler implements IMessageHandler<CollapsingRingPacket, IMessage> {
        @Override
        public IMessage onMessage(CollapsingRingPacket msg, MessageContext ctx) {
            // The renderer's list is touched only on the client thread.
            Minecraft.func_71410_x().func_152344_a(() ->
                CollapsingRingRenderer.spawnCollapse(msg.x, msg.y, msg.z, msg.ringMax, msg.duration));
            // Returning null sends no reply to the server.
            return null;
        }
    }
}
