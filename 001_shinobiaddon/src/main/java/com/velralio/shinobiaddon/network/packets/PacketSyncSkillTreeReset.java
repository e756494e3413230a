/*
 * Client-side reset of the local player's taijutsu tree. The packet carries no payload, so its
 * arrival alone is the signal. On the main client thread the handler drops the unlocked-node,
 * unlocked-move and chosen-path entries from the player's persisted compound, then restores the
 * three move slots to starter moves.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.stats.ShinobiPersistedData;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class PacketSyncSkillTreeReset implements IMessage {

    @Override
    public void fromBytes(ByteBuf buf) {}

    @Override
    public void toBytes(ByteBuf buf) {}

    public static class Handler implements IMessageHandler<PacketSyncSkillTreeReset, IMessage> {

        @SideOnly(Side.CLIENT)
        @Override
        public IMessage onMessage(PacketSyncSkillTreeReset message, MessageContext ctx) {
            Minecraft mc = Minecraft.func_71410_x();
            // The work is deferred to the main client thread. If the local player does not exist
            // yet, the reset is skipped and is not retried.
            mc.func_152344_a(() -> {
                EntityPlayer player = mc.field_71439_g;
                if (player == null) return;
                NBTTagCompound data = ShinobiPersistedData.get(player);
                data.func_82580_o("taijutsu_unlocked_nodes");
                data.func_82580_o("taijutsu_unlocked_moves");
                data.func_82580_o("taijutsu_chosen_path");
                // Slots 1 and 3 both get basic_strike and slot 2 gets basic_kick, the same two
                // moves the foundation node grants on the server.
                data.func_74778_a("taijutsu_slot_1", "basic_strike");
                data.func_74778_a("taijutsu_slot_2", "basic_kick");
                data.func_74778_a("taijutsu_slot_3", "basic_strike");
            });
            return null;
        }
    }
}
