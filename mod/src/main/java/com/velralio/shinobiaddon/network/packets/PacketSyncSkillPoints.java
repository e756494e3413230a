/*
 * Pushes the server's taijutsu skill-point total to the client as one int. On the main client
 * thread it is stored under taijutsu_skill_points in the local player's persisted compound,
 * overwriting the earlier count. PacketUnlockSkillNode sends this after each unlock attempt that
 * succeeds or is refused, except when the node is already owned.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.stats.ShinobiPersistedData;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class PacketSyncSkillPoints implements IMessage {

    private int skillPoints;

    public PacketSyncSkillPoints() {}

    public PacketSyncSkillPoints(int skillPoints) {
        this.skillPoints = skillPoints;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.skillPoints = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(this.skillPoints);
    }

    public static class Handler implements IMessageHandler<PacketSyncSkillPoints, IMessage> {

        @SideOnly(Side.CLIENT)
        @Override
        public IMessage onMessage(PacketSyncSkillPoints message, MessageContext ctx) {
            Minecraft mc = Minecraft.func_71410_x();
            mc.func_152344_a(() -> {
                EntityPlayer player = mc.field_71439_g;
                // If the client player does not exist yet, the total is dropped. Since the packet
                // carries an absolute count rather than a change, any later sync restores the full
                // value.
                if (player == null) return;
                ShinobiPersistedData.get(player).func_74768_a("taijutsu_skill_points", message.skillPoints);
            });
            return null;
        }
    }
}
