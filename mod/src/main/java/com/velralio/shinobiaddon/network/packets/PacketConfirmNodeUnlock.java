/*
 * Server-to-client confirmation that a skill-tree node was unlocked at a given rank, used to
 * update the client's copy of the player's persisted data. On the client thread, the handler
 * writes the rank into the taijutsu_node_ranks compound, keyed by node id. It then appends the id
 * to the taijutsu_unlocked_nodes string list unless the id is already there.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.stats.ShinobiPersistedData;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class PacketConfirmNodeUnlock implements IMessage {

    private String nodeId;
    private int    rank;

    public PacketConfirmNodeUnlock() {}

    public PacketConfirmNodeUnlock(String nodeId, int rank) {
        this.nodeId = nodeId;
        this.rank   = rank;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        nodeId = ByteBufUtils.readUTF8String(buf);
        rank   = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, nodeId);
        buf.writeInt(rank);
    }

    public static class Handler implements IMessageHandler<PacketConfirmNodeUnlock, IMessage> {
        @Override
        @SideOnly(Side.CLIENT)
        public IMessage onMessage(PacketConfirmNodeUnlock message, MessageContext ctx) {
            Minecraft mc = Minecraft.func_71410_x();
            mc.func_152344_a(() -> {
                EntityPlayer player = mc.field_71439_g;
                // The local player can be null when the task runs; the update is then dropped, not
                // retried.
                if (player == null) return;

                NBTTagCompound data = ShinobiPersistedData.get(player);

                // Store the node's rank in the client-side copy
                NBTTagCompound ranks = data.func_74764_b("taijutsu_node_ranks")
                    ? data.func_74775_l("taijutsu_node_ranks")
                    : new NBTTagCompound();
                // The rank is written even for a node already in the list, so a repeat packet with
                // rank 2 replaces an existing rank of 1.
                ranks.func_74768_a(message.nodeId, message.rank);
                data.func_74782_a("taijutsu_node_ranks", ranks);

                // Add node to unlocked list
                NBTTagList list = data.func_74764_b("taijutsu_unlocked_nodes")
                    ? data.func_150295_c("taijutsu_unlocked_nodes", Constants.NBT.TAG_STRING)
                    : new NBTTagList();

                // Linear duplicate scan; on a match the task returns before appending, which
                // leaves the list unchanged while the rank update above stays.
                for (int i = 0; i < list.func_74745_c(); i++) {
                    if (list.func_150307_f(i).equals(message.nodeId)) return;
                }
                list.func_74742_a(new NBTTagString(message.nodeId));
                // Putting the list back attaches a newly created list to the data; for an existing
                // list it stores the same object again.
                data.func_74782_a("taijutsu_unlocked_nodes", list);
            });
            return null;
        }
    }
}
