/*
 * Server-to-client push of the drunk level and frenzy flag. An int and a boolean cross the wire,
 * and the client handler copies them into DrunkenHudOverlay's static client fields.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.client.overlay.DrunkenHudOverlay;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * PacketSyncDrunkLevel - Server → Client packet to sync drunk level and frenzy state
 */
public class PacketSyncDrunkLevel implements IMessage {
    
    /**
     * Passed on unchanged; no range is enforced here, so the overlay sees whatever value the
     * server sent.
     */
    private int drunkLevel;
    private boolean frenzyActive;
    
    public PacketSyncDrunkLevel() {
        // Required for serialization
    }
    
    public PacketSyncDrunkLevel(int drunkLevel, boolean frenzyActive) {
        this.drunkLevel = drunkLevel;
        this.frenzyActive = frenzyActive;
    }
    
    @Override
    public void fromBytes(ByteBuf buf) {
        // Read in the same order toBytes writes them, the int before the boolean.
        this.drunkLevel = buf.readInt();
        this.frenzyActive = buf.readBoolean();
    }
    
    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(this.drunkLevel);
        buf.writeBoolean(this.frenzyActive);
    }
    
    /**
     * Handler - processes packet on client side
     */
    public static class Handler implements IMessageHandler<PacketSyncDrunkLevel, IMessage> {
        
        @Override
        @SideOnly(Side.CLIENT)
        public IMessage onMessage(PacketSyncDrunkLevel message, MessageContext ctx) {
            // Each packet overwrites both static fields inside the queued task, so the last packet
            // received wins; only the local client's values are kept, not per-player state.
            Minecraft.func_71410_x().func_152344_a(() -> {
                // Update client-side drunk level tracking
                DrunkenHudOverlay.clientDrunkLevel = message.drunkLevel;
                DrunkenHudOverlay.clientFrenzyActive = message.frenzyActive;
            });
            
            return null; // No response needed
        }
    }
}
