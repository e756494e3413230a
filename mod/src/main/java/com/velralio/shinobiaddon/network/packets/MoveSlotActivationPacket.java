/*
 * Sent from client to server to fire whatever move the player has equipped in a numbered slot of a
 * school. The client calls sendToServer. The server handler moves to the world thread, where
 * handle() checks the school, the slot range and a per-slot cooldown kept in the player's entity
 * data, then looks up the equipped move id. A move blocked by config is refused with an action-bar
 * message. Otherwise the id and a map of the player, world and position go to MoveDispatcher, and
 * move XP is granted only when dispatch reports the move ran.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.moveset.MoveSchool;
import com.velralio.shinobiaddon.moveset.MovesetData;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.MoveDispatcher;
import com.velralio.shinobiaddon.stats.TaijutsuXpHelper;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class MoveSlotActivationPacket implements IMessage {

    private String schoolKey;
    private int    slotNumber;

    public MoveSlotActivationPacket() {}

    public MoveSlotActivationPacket(MoveSchool school, int slotNumber) {
        this.schoolKey  = school.key;
        this.slotNumber = slotNumber;
    }

    /**
     * Field order must match toBytes: the school key string first, then the slot int.
     */
    @Override public void fromBytes(ByteBuf buf) {
        schoolKey  = ByteBufUtils.readUTF8String(buf);
        slotNumber = buf.readInt();
    }

    @Override public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, schoolKey);
        buf.writeInt(slotNumber);
    }

    public static void sendToServer(MoveSchool school, int slotNumber) {
        JutsuPacketHandler.INSTANCE.sendToServer(new MoveSlotActivationPacket(school, slotNumber));
    }

    public static class Handler implements IMessageHandler<MoveSlotActivationPacket, IMessage> {
        @Override
        public IMessage onMessage(MoveSlotActivationPacket message, MessageContext ctx) {
            final EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            player.func_71121_q().func_152344_a(() -> handle(player, message.schoolKey, message.slotNumber));
            return null;
        }

        /**
         * Slots are 1-based: a school with three slot labels accepts 1 to 3, so 0 or 4 is dropped
         * without a message.
         */
        private static void handle(EntityPlayerMP player, String schoolKey, int slotNumber) {
            MoveSchool school = schoolFromKey(schoolKey);
            if (school == null || !school.isEnabled()) return;
            if (slotNumber < 1 || slotNumber > school.slotKeyLabels().length) return;

            long now = System.currentTimeMillis();
            String cooldownTag = "moveslot_" + schoolKey + "_" + slotNumber + "_cooldown";
            // A missing tag reads as 0, so the first use of a slot always passes the cooldown
            // check.
            long lastUse = player.getEntityData().func_74763_f(cooldownTag);

            // Presses less than 100 ms apart on the same slot are ignored: a last use at 1000 and
            // a press at 1050 give 50, so the handler returns.
            if (now - lastUse < 100) return;

            // The timestamp is written before the blocked-move check, so a refused press also
            // restarts the 100 ms window.
            player.getEntityData().func_74772_a(cooldownTag, now);

            String moveId = MovesetData.getSlot(player, school, slotNumber);
            if (TaijutsuConfig.isMoveBlocked(moveId)) {
                player.func_146105_b(
                    new TextComponentString(TextFormatting.DARK_PURPLE + "That move is disabled on this server."), true);
                return;
            }

            Map<String, Object> dependencies = new HashMap<>();
            dependencies.put("entity", player);
            dependencies.put("world",  player.field_70170_p);
            dependencies.put("x",      player.field_70165_t);
            dependencies.put("y",      player.field_70163_u);
            dependencies.put("z",      player.field_70161_v);

            try {
                boolean executed = MoveDispatcher.dispatch(moveId, dependencies);
                if (executed) {
                    TaijutsuXpHelper.awardMoveXp(player, moveId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private static MoveSchool schoolFromKey(String key) {
            for (MoveSchool s : MoveSchool.values()) {
                if (s.key.equals(key)) return s;
            }
            return null;
        }
    }
}
