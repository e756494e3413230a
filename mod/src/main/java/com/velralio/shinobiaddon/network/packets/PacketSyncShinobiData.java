/*
 * Replaces the local player's whole persisted compound with a server snapshot sent as one NBT tag.
 * On the main client thread the handler first removes every existing key, then copies in each key
 * from the snapshot, so a key absent on the server disappears on the client. Example: a client
 * holding {a, b} and a snapshot of {b, c} ends with {b, c}, and b takes the server's value.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.stats.ShinobiPersistedData;

import io.netty.buffer.ByteBuf;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class PacketSyncShinobiData implements IMessage {

    private NBTTagCompound data;

    public PacketSyncShinobiData() {}

    public PacketSyncShinobiData(NBTTagCompound data) {
        this.data = data;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.data = ByteBufUtils.readTag(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Always write a compound; an empty one stands in for missing data.
        ByteBufUtils.writeTag(buf, this.data != null ? this.data : new NBTTagCompound());
    }

    public static class Handler implements IMessageHandler<PacketSyncShinobiData, IMessage> {

        @SideOnly(Side.CLIENT)
        @Override
        public IMessage onMessage(PacketSyncShinobiData message, MessageContext ctx) {
            Minecraft mc = Minecraft.func_71410_x();
            mc.func_152344_a(() -> {
                EntityPlayer player = mc.field_71439_g;
                if (player == null) return;
                // A null tag leaves the client compound untouched, while an empty snapshot clears
                // it completely.
                if (message.data == null) return;

                // Clear keys from the client's compound that the server
                // no longer tracks.
                NBTTagCompound clientCompound = ShinobiPersistedData.get(player);
                // The keys are copied into a separate set first, because removing entries from the
                // compound while iterating its own key set would throw
                // ConcurrentModificationException.
                Set<String> keys = new HashSet<>(clientCompound.func_150296_c());
                for (String key : keys) clientCompound.func_82580_o(key);

                // Now copy authoritative keys from the server snapshot.
                for (String key : message.data.func_150296_c()) {
                    clientCompound.func_74782_a(key, message.data.func_74781_a(key));
                }
            });
            return null;
        }
    }
}
