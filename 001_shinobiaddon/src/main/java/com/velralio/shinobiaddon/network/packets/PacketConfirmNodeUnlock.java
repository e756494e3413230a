/*
 * Client-side message that records one taijutsu node as unlocked. The id travels as a UTF-8
 * string. Once the handler's task is queued on the client thread, it appends the id to the
 * "taijutsu_unlocked_nodes" list in the local player's ShinobiPersistedData compound, unless that
 * id is already listed.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.stats.ShinobiPersistedData;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * PacketConfirmNodeUnlock - Handled on the client; adds the given node to the
 * local ShinobiPersistedData list of unlocked taijutsu nodes.
 */
public class PacketConfirmNodeUnlock implements IMessage {

    /**
     * Node id to record; toBytes writes it as is, so it must be set through the one-argument
     * constructor before the message is sent.
     */
    private String nodeId;

    public PacketConfirmNodeUnlock() {}

    public PacketConfirmNodeUnlock(String nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.nodeId = ByteBufUtils.readUTF8String(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, this.nodeId);
    }

    public static class Handler implements IMessageHandler<PacketConfirmNodeUnlock, IMessage> {
        @Override
        @SideOnly(Side.CLIENT)
        public IMessage onMessage(PacketConfirmNodeUnlock message, MessageContext ctx) {
            Minecraft mc = Minecraft.func_71410_x();
            mc.func_152344_a(() -> {
                EntityPlayer player = mc.field_71439_g;
                // With no local player there is nowhere to record the node, so the message is
                // dropped rather than retried.
                if (player == null) return;

                NBTTagCompound data = ShinobiPersistedData.get(player);
                NBTTagList unlockedList;

                if (data.func_74764_b("taijutsu_unlocked_nodes")) {
                    unlockedList = data.func_150295_c("taijutsu_unlocked_nodes", 8);
                } else {
                    // When the key is absent, a fresh empty list is used; it only becomes part of
                    // the compound when it is stored back under the key at the end.
                    unlockedList = new NBTTagList();
                }

                // Only add if not already present
                for (int i = 0; i < unlockedList.func_74745_c(); i++) {
                    // Exact string match; a duplicate id ends the task before anything is written,
                    // so repeated confirmations of the same node leave a single entry.
                    if (unlockedList.func_150307_f(i).equals(message.nodeId)) return;
                }

                unlockedList.func_74742_a(new NBTTagString(message.nodeId));
                data.func_74782_a("taijutsu_unlocked_nodes", unlockedList);
            });
            return null;
        }
    }
}
