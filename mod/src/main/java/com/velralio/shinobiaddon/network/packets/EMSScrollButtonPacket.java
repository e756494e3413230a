/*
 * Handles a button press from an open container screen by running one of two awakening procedures
 * on the server. Each procedure gets the pressing player, their world and the block coordinates
 * carried in the message. The handler packs the three ints with the player and world into a
 * string-keyed map. It then inspects the player's open container to tell the Sharingan item from
 * the Byakugan item, and passes the map to the matching procedure. When neither item is found in
 * the checked slots, only an error line is printed and no procedure runs.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.handler.dojutsuevo.ProcedureEMSScrollAwakening;
import com.velralio.shinobiaddon.handler.dojutsuevo.ProcedureTenseiganScrollAwakening;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Packet for EMS (Eternal Mangekyou Sharingan) scroll awakening button
 * Sent from container menu to server to trigger the scroll awakening procedure
 */
public class EMSScrollButtonPacket implements IMessage {

    /**
     * Block coordinates sent by the client and passed to the procedure unchanged; they are written
     * and read in x, y, z order.
     */
    private int x;
    private int y;
    private int z;

    /**
     * Used by the network layer before fromBytes fills the coordinates.
     */
    public EMSScrollButtonPacket() {}

    public EMSScrollButtonPacket(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public void fromBytes(io.netty.buffer.ByteBuf buf) {
        this.x = buf.readInt();
        this.y = buf.readInt();
        this.z = buf.readInt();
    }

    @Override
    public void toBytes(io.netty.buffer.ByteBuf buf) {
        buf.writeInt(this.x);
        buf.writeInt(this.y);
        buf.writeInt(this.z);
    }

    public static class Handler implements IMessageHandler<EMSScrollButtonPacket, IMessage> {

        @Override
        public IMessage onMessage(EMSScrollButtonPacket message, MessageContext context) {
            // The player comes from the connection, and the world is read from that player before
            // the lambda below captures both.
            EntityPlayer player = context.getServerHandler().field_147369_b;
            World world = player.field_70170_p;

            ((EntityPlayerMP) player).func_71121_q().func_152344_a(() -> {

                // Prepare dependencies for the procedure
                Map<String, Object> dependencies = new HashMap<>();
                dependencies.put("entity", player);
                dependencies.put("world", world);
                // The coordinates go into the map as boxed Integer values.
                dependencies.put("x", message.x);
                dependencies.put("y", message.y);
                dependencies.put("z", message.z);

                // Detect dojutsu type from the GUI slots BEFORE procedure
                DojutsuType detectedType = detectDojutsuType(player);

                // Route to appropriate procedure based on detected dojutsu
                switch (detectedType) {
                    case SHARINGAN:
                        ProcedureEMSScrollAwakening.executeProcedure(dependencies);
                        break;
                    case BYAKUGAN:
                        ProcedureTenseiganScrollAwakening.executeProcedure(dependencies);
                        break;
                    // UNKNOWN lands here, which covers a container that is not a Supplier, a
                    // missing slot index, or slots without either item.
                    default:
                        System.err.println("[EMSScrollButton] Could not detect dojutsu type from GUI slots!");
                        break;
                }

            });

            return null;
        }

        /**
         * Detects which dojutsu type the player has equipped in the GUI
         * by checking slot indices 0 and 1
         *
         * @param player The player to check
         * @return DojutsuType enum (SHARINGAN, BYAKUGAN, or UNKNOWN)
         */
        private DojutsuType detectDojutsuType(EntityPlayer player) {
            // Only a container that also implements Supplier is inspected; any other open
            // container yields UNKNOWN.
            Container container = player.field_71070_bA;

            if (!(container instanceof Supplier)) {
                return DojutsuType.UNKNOWN;
            }

            // The supplier's value is cast to a map keyed by slot index, and only keys 0 and 1 are
            // read from it.
            Map<Integer, Slot> slots = (Map<Integer, Slot>) ((Supplier<?>) container).get();
            Slot helmetSlot = slots.get(0);
            Slot eyeSlot = slots.get(1);

            // If the map lacks either index, the result is UNKNOWN even when the other slot holds
            // a matching item.
            if (helmetSlot == null || eyeSlot == null) {
                return DojutsuType.UNKNOWN;
            }

            ItemStack helmetStack = helmetSlot.func_75211_c();
            ItemStack eyeStack = eyeSlot.func_75211_c();

            // Check helmet slot (slot 0)
            if (!helmetStack.func_190926_b()) {
                // Slot 0 is checked first, so with a Byakugan item in slot 0 and a Sharingan item
                // in slot 1 the result is BYAKUGAN.
                if (helmetStack.func_77973_b() == ItemDynamicSharingan.helmet) {
                    return DojutsuType.SHARINGAN;
                }
                if (helmetStack.func_77973_b() == ItemDynamicByakugan.helmet) {
                    return DojutsuType.BYAKUGAN;
                }
            }

            // Check actual dojutsu eye slot (slot 1)
            if (!eyeStack.func_190926_b()) {
                // Slot 1 is compared against the same two items as slot 0, so it decides only when
                // slot 0 is empty or holds something else.
                if (eyeStack.func_77973_b() == ItemDynamicSharingan.helmet) {
                    return DojutsuType.SHARINGAN;
                }
                if (eyeStack.func_77973_b() == ItemDynamicByakugan.helmet) {
                    return DojutsuType.BYAKUGAN;
                }
            }

            return DojutsuType.UNKNOWN;
        }
    }

    /**
     * UNKNOWN is returned whenever neither item is found, and it sends the handler to its error
     * branch.
     */
    private enum DojutsuType {
        SHARINGAN,
        BYAKUGAN,
        UNKNOWN
    }
}
