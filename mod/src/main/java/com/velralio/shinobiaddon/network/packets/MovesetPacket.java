/*
 * Client-to-server request that equips a move id into a numbered slot of a school. sendToServer
 * builds and sends it. The server handler resolves the school key on the network thread and drops
 * the packet if no school matches. Otherwise it schedules MovesetData.setSlot on the player's
 * world thread to store the choice.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.moveset.MoveSchool;
import com.velralio.shinobiaddon.moveset.MovesetData;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class MovesetPacket implements IMessage {

    private String schoolKey;
    private int    slotNumber;
    private String moveId;

    public MovesetPacket() {}

    public MovesetPacket(MoveSchool school, int slotNumber, String moveId) {
        this.schoolKey  = school.key;
        this.slotNumber = slotNumber;
        this.moveId     = moveId;
    }

    /**
     * Reads the school key, the slot number and then the move id, the same order toBytes writes
     * them; changing one side alone misaligns every field after it.
     */
    @Override
    public void fromBytes(ByteBuf buf) {
        this.schoolKey  = ByteBufUtils.readUTF8String(buf);
        this.slotNumber = buf.readInt();
        this.moveId     = ByteBufUtils.readUTF8String(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, schoolKey);
        buf.writeInt(slotNumber);
        ByteBufUtils.writeUTF8String(buf, moveId);
    }

    public static void sendToServer(MoveSchool school, int slotNumber, String moveId) {
        JutsuPacketHandler.INSTANCE.sendToServer(
            new MovesetPacket(school, slotNumber, moveId));
    }

    public static class Handler implements IMessageHandler<MovesetPacket, IMessage> {
        @Override
        public IMessage onMessage(MovesetPacket message, MessageContext ctx) {
            final EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            MoveSchool school = schoolFromKey(message.schoolKey);
            // An unknown key ends here with no reply and no message to the player.
            if (school == null) return null;

            player.func_71121_q().func_152344_a(() ->
                MovesetData.setSlot(player, school, message.slotNumber, message.moveId)
            );
            return null;
        }

        /**
         * Linear search over the enum comparing each key exactly; it returns null when none match,
         * including for a null key.
         */
        private static MoveSchool schoolFromKey(String key) {
            for (MoveSchool s : MoveSchool.values()) {
                if (s.key.equals(key)) return s;
            }
            return null;
        }
    }
}
