/*
 * Applies a blood-transformation state sent by the server to a player entity on the client. The
 * work runs in a lambda handed to the client game instance, which looks up the entity by the
 * packet's id in the loaded world and passes the active flag to BloodTransformationRenderHandler.
 * No reply message is sent.
 */
package com.velralio.shinobiaddon.network;

import com.velralio.shinobiaddon.client.handler.BloodTransformationRenderHandler;
import com.velralio.shinobiaddon.network.packets.BloodTransformSyncPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class BloodTransformSyncHandler implements IMessageHandler<BloodTransformSyncPacket, IMessage> {

    @Override
    @SideOnly(Side.CLIENT)
    public IMessage onMessage(BloodTransformSyncPacket message, MessageContext ctx) {
        // Handle on the client thread
        Minecraft mc = Minecraft.func_71410_x();
        mc.func_152344_a(() -> {
            // Check for null world to avoid NPE
            if (mc.field_71441_e == null) {
                return;
            }

            // Find the entity and set transform state
            Entity entity = mc.field_71441_e.func_73045_a(message.getEntityId());
            // An id that matches no entity, or one that is not a player, is ignored, and the state
            // is not kept for later.
            if (entity instanceof EntityPlayer) {
                BloodTransformationRenderHandler.setTransformActive(
                    (EntityPlayer) entity,
                    message.isActive()
                );
            }
        });

        return null;
    }
}
