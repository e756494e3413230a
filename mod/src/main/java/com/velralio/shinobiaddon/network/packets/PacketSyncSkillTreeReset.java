/*
 * Applies a skill-tree reset to the client's own ShinobiPersistedData, either for one named school
 * or for every school when the name is empty. The handler queues the edit on the client thread and
 * skips it when no local player exists yet. A named reset filters both node collections by each
 * node's rank stat and restores the three move slots of the matching MoveSchool.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.moveset.MoveSchool;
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

public class PacketSyncSkillTreeReset implements IMessage {

    private String school;

    public PacketSyncSkillTreeReset() {}

    public PacketSyncSkillTreeReset(String school) {
        this.school = school;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.school = ByteBufUtils.readUTF8String(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Writing "" for null keeps the string present in the buffer, and the receiver treats an
        // empty school as a full reset.
        ByteBufUtils.writeUTF8String(buf, school == null ? "" : school);
    }

    public static class Handler implements IMessageHandler<PacketSyncSkillTreeReset, IMessage> {
        @Override
        @SideOnly(Side.CLIENT)
        public IMessage onMessage(PacketSyncSkillTreeReset message, MessageContext ctx) {
            final String school = message.school == null ? "" : message.school;
            Minecraft mc = Minecraft.func_71410_x();
            mc.func_152344_a(() -> {
                EntityPlayer player = mc.field_71439_g;
                if (player == null) return;
                NBTTagCompound data = ShinobiPersistedData.get(player);
                if (school.isEmpty()) {
                    // No school given: wipe every school's state.
                    data.func_82580_o("taijutsu_unlocked_nodes");
                    data.func_82580_o("taijutsu_node_ranks");
                    data.func_82580_o("taijutsu_unlocked_moves");
                    data.func_82580_o("taijutsu_chosen_path");
                    // Slot defaults are restored for every MoveSchool constant, even though only
                    // taijutsu keys are removed above.
                    for (MoveSchool ms : MoveSchool.values()) resetSlots(data, ms);
                } else {
                    // A named school strips only matching nodes and leaves taijutsu_unlocked_moves
                    // and taijutsu_chosen_path untouched.
                    stripSchoolNodes(data, school);
                    MoveSchool ms = MoveSchool.byKey(school);
                    // When byKey finds no MoveSchool for the string, the nodes are still stripped
                    // but no slots are reset.
                    if (ms != null) resetSlots(data, ms);
                }
            });
            return null;
        }

        /**
         * Rebuilds both collections without the school's nodes. A key that is absent stays absent
         * and is not created empty.
         */
        private static void stripSchoolNodes(NBTTagCompound data, String school) {
            if (data.func_74764_b("taijutsu_unlocked_nodes")) {
                NBTTagList oldList = data.func_150295_c("taijutsu_unlocked_nodes", Constants.NBT.TAG_STRING);
                NBTTagList newList = new NBTTagList();
                for (int i = 0; i < oldList.func_74745_c(); i++) {
                    String id = oldList.func_150307_f(i);
                    // Example: with school "kenjutsu" and a list [a, b] where only a has rank stat
                    // "kenjutsu", the rebuilt list is [b]. A node whose rank stat is null is kept,
                    // since school.equals(null) is false.
                    if (!school.equals(TaijutsuNodeRegistry.getRankStat(id))) {
                        newList.func_74742_a(new NBTTagString(id));
                    }
                }
                data.func_74782_a("taijutsu_unlocked_nodes", newList);
            }
            if (data.func_74764_b("taijutsu_node_ranks")) {
                NBTTagCompound oldRanks = data.func_74775_l("taijutsu_node_ranks");
                NBTTagCompound newRanks = new NBTTagCompound();
                for (String nodeId : oldRanks.func_150296_c()) {
                    if (!school.equals(TaijutsuNodeRegistry.getRankStat(nodeId))) {
                        // Surviving entries are copied as ints under the same node id, so their
                        // ranks are unchanged.
                        newRanks.func_74768_a(nodeId, oldRanks.func_74762_e(nodeId));
                    }
                }
                data.func_74782_a("taijutsu_node_ranks", newRanks);
            }
        }

        /**
         * Writes the keys key_slot_1 through key_slot_3, each set to school.defaultMoveId for that
         * slot number.
         */
        private static void resetSlots(NBTTagCompound data, MoveSchool school) {
            for (int slot = 1; slot <= 3; slot++) {
                data.func_74778_a(school.key + "_slot_" + slot, school.defaultMoveId(slot));
            }
        }
    }
}
