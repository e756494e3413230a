/*
 * Server-to-client sync of a player's exploding-human tag. The packet carries an entity id, a
 * tagged flag, an animation name and a glow intensity. The client handler writes these into that
 * player's entity data, or strips them out when the flag is false.
 */
package com.velralio.shinobiaddon.network.packets;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Syncs exploding human tagging state to the client
 */
public class PacketExplodingHumanSync implements IMessage {
    
    private int entityId;
    private boolean tagged;
    private String animation;
    private float glowIntensity;
    
    public PacketExplodingHumanSync() {}
    
    public PacketExplodingHumanSync(EntityPlayer player, boolean tagged, String animation, float glowIntensity) {
        this.entityId = player.func_145782_y();
        this.tagged = tagged;
        // A null animation becomes "grow", so toBytes always has a string to call getBytes on.
        this.animation = animation != null ? animation : "grow";
        this.glowIntensity = glowIntensity;
    }
    
    @Override
    public void fromBytes(ByteBuf buf) {
        this.entityId = buf.readInt();
        this.tagged = buf.readBoolean();
        // The animation is framed by an int byte count followed by the bytes, e.g. "grow" goes out
        // as 4 and then four bytes; exactly that many are read back before the float.
        int animLength = buf.readInt();
        byte[] animBytes = new byte[animLength];
        buf.readBytes(animBytes);
        this.animation = new String(animBytes);
        this.glowIntensity = buf.readFloat();
    }
    
    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeBoolean(tagged);
        byte[] animBytes = animation.getBytes();
        buf.writeInt(animBytes.length);
        buf.writeBytes(animBytes);
        buf.writeFloat(glowIntensity);
    }
    
    public static class Handler implements IMessageHandler<PacketExplodingHumanSync, IMessage> {
        
        @Override
        @SideOnly(Side.CLIENT)
        public IMessage onMessage(PacketExplodingHumanSync message, MessageContext ctx) {
            Minecraft.func_71410_x().func_152344_a(() -> {
                // The id is resolved in the client world; an id that is missing or does not belong
                // to a player makes the task do nothing.
                Entity entity = Minecraft.func_71410_x().field_71441_e.func_73045_a(message.entityId);
                if (entity instanceof EntityPlayer) {
                    EntityPlayer player = (EntityPlayer) entity;
                    
                    if (message.tagged) {
                        // Set flags for client rendering
                        player.getEntityData().func_74757_a("exploding_human_tagged", true);
                        // These three keys are the ones the untagged branch removes; renaming one
                        // means renaming it in both branches.
                        player.getEntityData().func_74778_a("exploding_human_animation", message.animation);
                        player.getEntityData().func_74776_a("exploding_human_glow", message.glowIntensity);
                    } else {
                        // Remove all tagging visuals
                        player.getEntityData().func_82580_o("exploding_human_tagged");
                        player.getEntityData().func_82580_o("exploding_human_animation");
                        player.getEntityData().func_82580_o("exploding_human_glow");
                    }
                }
            });
            return null;
        }
    }
}
