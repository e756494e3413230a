/*
 * Carries the genjutsu breakout challenge between server and client in one message class whose
 * first int, packetType, decides which other fields follow. The server opens a challenge with the
 * sequence constructor. ClientHandler turns start, sequence-complete and close packets into calls
 * on GuiGenjutsuBreakout. The client reports key presses and secondary actions, which
 * ServerHandler passes to GenjutsuBreakoutHandler together with the sending player. toBytes and
 * fromBytes must write and read the same fields in the same order for each type, or the bytes that
 * follow are misread.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.gui.GuiGenjutsuBreakout;
import com.velralio.shinobiaddon.handler.dojutsuabilites.GenjutsuBreakoutHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class GenjutsuBreakoutPacket implements IMessage {
    
    /**
     * Type codes are written as the first int of every packet and matched in both switch
     * statements; a value with no case writes and reads nothing after that int.
     */
    private static final int TYPE_START_CHALLENGE = 0;
    private static final int TYPE_KEY_PRESS = 1;
    private static final int TYPE_SEQUENCE_COMPLETE = 2;
    private static final int TYPE_CLOSE = 3;
    private static final int TYPE_ACTION = 4;
    
    private int packetType;
    private int[] sequence;
    private int timeLimit;
    private String genjutsuName;
    private boolean requiresSecondaryAction;
    private String actionType = "";  // Default to empty string
    private int keyPressed;
    
    public GenjutsuBreakoutPacket() {
    }
    
    public GenjutsuBreakoutPacket(int[] sequence, int timeLimit, String genjutsuName, boolean requiresSecondaryAction) {
        this.packetType = TYPE_START_CHALLENGE;
        this.sequence = sequence;
        this.timeLimit = timeLimit;
        this.genjutsuName = genjutsuName != null ? genjutsuName : "";
        this.requiresSecondaryAction = requiresSecondaryAction;
    }
    
    public GenjutsuBreakoutPacket(String actionType) {
        this.packetType = TYPE_ACTION;
        this.actionType = actionType != null ? actionType : "";
    }
    
    public GenjutsuBreakoutPacket(int keyPressed) {
        this.packetType = TYPE_KEY_PRESS;
        this.keyPressed = keyPressed;
    }
    
    /**
     * The boolean argument only selects this overload over the int one; its value is neither
     * stored nor sent.
     */
    public GenjutsuBreakoutPacket(boolean sequenceComplete) {
        this.packetType = TYPE_SEQUENCE_COMPLETE;
    }
    
    /**
     * The no-arg constructor leaves packetType at 0, the start-challenge code, so the type has to
     * be overwritten here before the packet is sent.
     */
    public static GenjutsuBreakoutPacket createClosePacket() {
        GenjutsuBreakoutPacket packet = new GenjutsuBreakoutPacket();
        packet.packetType = TYPE_CLOSE;
        return packet;
    }
    
    @Override
    public void fromBytes(ByteBuf buf) {
        this.packetType = buf.readInt();
        
        switch (packetType) {
            case TYPE_START_CHALLENGE:
                int seqLength = buf.readInt();
                // Each sequence entry takes 4 bytes, so a length larger than the readable bytes
                // divided by 4 cannot be met; with 12 bytes left, a declared length of 5 is over 3
                // and throws before any array is allocated.
                if (seqLength > buf.readableBytes() / 4) {
                    throw new IndexOutOfBoundsException("Sequence length exceeds packet size: " + seqLength);
                }
                // A length of zero or less yields a null sequence, which matches toBytes: it sends
                // 0 for both a null and an empty array.
                if (seqLength > 0) {
                    this.sequence = new int[seqLength];
                    for (int i = 0; i < seqLength; i++) {
                        sequence[i] = buf.readInt();
                    }
                } else {
                    this.sequence = null;
                }
                this.timeLimit = buf.readInt();
                this.genjutsuName = ByteBufUtils.readUTF8String(buf);
                this.requiresSecondaryAction = buf.readBoolean();
                break;
                
            case TYPE_KEY_PRESS:
                this.keyPressed = buf.readInt();
                break;
                
            case TYPE_ACTION:
                this.actionType = ByteBufUtils.readUTF8String(buf);
                break;
                
            case TYPE_SEQUENCE_COMPLETE:
            case TYPE_CLOSE:
                // No additional data
                break;
        }
    }
    
    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(packetType);
        
        switch (packetType) {
            case TYPE_START_CHALLENGE:
                if (sequence != null && sequence.length > 0) {
                    buf.writeInt(sequence.length);
                    for (int key : sequence) {
                        buf.writeInt(key);
                    }
                } else {
                    buf.writeInt(0);
                }
                buf.writeInt(timeLimit);
                // Falls back to "" so that a null name still produces a string field for fromBytes
                // to read.
                ByteBufUtils.writeUTF8String(buf, genjutsuName != null ? genjutsuName : "");
                buf.writeBoolean(requiresSecondaryAction);
                break;
                
            case TYPE_KEY_PRESS:
                buf.writeInt(keyPressed);
                break;
                
            case TYPE_ACTION:
                ByteBufUtils.writeUTF8String(buf, actionType != null ? actionType : "");
                break;
                
            case TYPE_SEQUENCE_COMPLETE:
            case TYPE_CLOSE:
                // No additional data
                break;
        }
    }
    
    /**
     * Runs on the receiving client and acts only on start, sequence-complete and close; key-press
     * and action packets that arrive here are dropped.
     */
    public static class ClientHandler implements IMessageHandler<GenjutsuBreakoutPacket, IMessage> {
        
        @Override
        public IMessage onMessage(GenjutsuBreakoutPacket message, MessageContext ctx) {
            handleClient(message);
            return null;
        }
        
        @SideOnly(Side.CLIENT)
        private void handleClient(GenjutsuBreakoutPacket message) {
            // The GUI calls run inside the Runnable passed to func_152344_a, not directly in
            // onMessage, and the lambda reads the captured message's fields when it runs.
            Minecraft.func_71410_x().func_152344_a(() -> {
                switch (message.packetType) {
                    case TYPE_START_CHALLENGE:
                        // A start packet whose sequence decoded as null opens nothing.
                        if (message.sequence != null && message.sequence.length > 0) {
                            GuiGenjutsuBreakout.open(message.sequence, message.timeLimit, 
                                                    message.genjutsuName, message.requiresSecondaryAction);
                        }
                        break;
                        
                    case TYPE_SEQUENCE_COMPLETE:
                        GuiGenjutsuBreakout.onSequenceComplete();
                        break;
                        
                    case TYPE_CLOSE:
                        GuiGenjutsuBreakout.close();
                        break;
                }
            });
        }
    }
    
    public static class ServerHandler implements IMessageHandler<GenjutsuBreakoutPacket, IMessage> {
        
        @Override
        public IMessage onMessage(GenjutsuBreakoutPacket message, MessageContext ctx) {
            // The sender comes from the connection, not from the packet, so input is applied to
            // the player who sent it.
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            
            // Only key-press and action packets are handled here; the three types sent to clients
            // are ignored.
            if (message.packetType == TYPE_KEY_PRESS) {
                player.func_71121_q().func_152344_a(() -> 
                    GenjutsuBreakoutHandler.handleBreakoutInput(player, message.keyPressed)
                );
            } else if (message.packetType == TYPE_ACTION) {
                player.func_71121_q().func_152344_a(() -> 
                    GenjutsuBreakoutHandler.handleSecondaryAction(player, message.actionType)
                );
            }
            return null;
        }
    }
}
