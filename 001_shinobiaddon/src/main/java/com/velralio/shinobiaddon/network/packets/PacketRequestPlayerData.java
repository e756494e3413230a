/*
 * Client asks the server for a snapshot of another player's stats. The UUID crosses the wire as
 * two longs. The server handler looks that player up and answers only the sender with a
 * PacketSendPlayerData, falling back to the sender's own data when the lookup fails.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class PacketRequestPlayerData implements IMessage {
    
    private UUID targetUUID;
    
    public PacketRequestPlayerData() {}
    
    public PacketRequestPlayerData(UUID targetUUID) {
        this.targetUUID = targetUUID;
    }
    
    @Override
    public void fromBytes(ByteBuf buf) {
        // Most significant half first, matching the order toBytes writes them; swapping the two
        // reads would rebuild a different UUID.
        long mostSigBits = buf.readLong();
        long leastSigBits = buf.readLong();
        this.targetUUID = new UUID(mostSigBits, leastSigBits);
    }
    
    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeLong(targetUUID.getMostSignificantBits());
        buf.writeLong(targetUUID.getLeastSignificantBits());
    }
    
    public static class Handler implements IMessageHandler<PacketRequestPlayerData, IMessage> {
        
        @Override
        public IMessage onMessage(PacketRequestPlayerData message, MessageContext ctx) {
            // The requester comes from the connection, not from the message, so the reply can only
            // ever be sent back to the client that asked.
            EntityPlayerMP requestingPlayer = ctx.getServerHandler().field_147369_b;
            
            // Execute on server thread
            FMLCommonHandler.instance().getMinecraftServerInstance().func_152344_a(() -> {
                // Find the target player by UUID
                EntityPlayer targetPlayer = requestingPlayer.field_70170_p.func_152378_a(message.targetUUID);
                
                if (targetPlayer == null) {
                    // Player not found - send back requesting player's data as fallback
                    targetPlayer = requestingPlayer;
                }
                
                // Send the player's data back to the requesting player
                JutsuPacketHandler.INSTANCE.sendTo(new PacketSendPlayerData(targetPlayer), requestingPlayer);
            });
            
            // No reply message is returned here; the answer goes out later from the queued task
            // through sendTo.
            return null;
        }
    }
}
