/*
 * Sends the index of the chosen Susanoo weapon to the server, which stores it through
 * SusanooWeaponManager.setPlayerWeaponChoice for the player on whose connection it arrived.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.handler.susanoo.SusanooWeaponManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Sent from client to server when the player selects a Susanoo weapon.
 */
public class SusanooWeaponSelectionPacket implements IMessage {

    /**
     * Any int travels as given; neither the packet nor its handler checks its range, so that is
     * left to setPlayerWeaponChoice.
     */
    private int selectedWeapon;

    public SusanooWeaponSelectionPacket() {}

    public SusanooWeaponSelectionPacket(int selectedWeapon) {
        this.selectedWeapon = selectedWeapon;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Four bytes, matching writeInt in toBytes.
        this.selectedWeapon = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(selectedWeapon);
    }

    public static class Handler implements IMessageHandler<SusanooWeaponSelectionPacket, IMessage> {
        @Override
        public IMessage onMessage(SusanooWeaponSelectionPacket message, MessageContext ctx) {
            // The player comes from the connection, not the payload, so a client can only set its
            // own choice.
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            player.func_71121_q().func_152344_a(() ->
                SusanooWeaponManager.setPlayerWeaponChoice(player, message.selectedWeapon)
            );
            return null;
        }
    }
}
