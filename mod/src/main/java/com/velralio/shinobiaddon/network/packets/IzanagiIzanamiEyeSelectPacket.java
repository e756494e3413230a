/*
 * Teaches Izanagi or Izanami on the server after the player picks which eye the technique will
 * cost. The client sends a mode, where 0 means Izanagi and any other value Izanami, and an eye
 * string. Handler works inside the Runnable given to func_152344_a. It checks the held item
 * against the matching scroll and refuses if either technique is already learned or the chosen eye
 * is marked blinded in the head item's NBT. Otherwise it records the technique and eye in the
 * player's entity data, and also in the head item's tag when that slot is filled. It then syncs
 * the learned flag, uses up one scroll and sends status and warning messages.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.narutomod.procedure.ProcedureSync;

/**
 * Packet sent from client to server when player selects which eye to sacrifice
 * for Izanagi or Izanami
 */
public class IzanagiIzanamiEyeSelectPacket implements IMessage {
    
    /**
     * Any value other than 0 takes the Izanami path in Handler, including values other than 1.
     */
    private int mode; // 0 = Izanagi, 1 = Izanami
    /**
     * Other strings pass the blinded checks, which test only the exact values "right" and "left",
     * and are still stored and shown in the messages.
     */
    private String eye; // "left" or "right"
    
    public IzanagiIzanamiEyeSelectPacket() {}
    
    public IzanagiIzanamiEyeSelectPacket(int mode, String eye) {
        this.mode = mode;
        this.eye = eye;
    }
    
    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(mode);
        // mode is written before eye, and fromBytes reads them in the same order.
        ByteBufUtils.writeUTF8String(buf, eye);
    }
    
    @Override
    public void fromBytes(ByteBuf buf) {
        mode = buf.readInt();
        eye = ByteBufUtils.readUTF8String(buf);
    }
    
    public static class Handler implements IMessageHandler<IzanagiIzanamiEyeSelectPacket, IMessage> {
        
        @Override
        public IMessage onMessage(IzanagiIzanamiEyeSelectPacket message, MessageContext ctx) {
            // The player comes from the server connection, so the packet cannot name some other
            // player.
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            
            player.func_71121_q().func_152344_a(() -> {
                ItemStack heldScroll = player.func_184614_ca();
                NBTTagCompound playerData = player.getEntityData();
                // Only the scroll of the chosen technique, held in the main hand, teaches it.
                if (heldScroll.func_77973_b() != (message.mode == 0 ? ShinobiAddonItems.IZANAGI_SCROLL : ShinobiAddonItems.IZANAMI_SCROLL)) {
                    // Returns without a message, so the player is not told that the held item was
                    // wrong.
                    return;
                }
                
                // Both branches run the same checks and writes with their own keys and texts; they
                // share no code, so a change to one has to be repeated in the other.
                if (message.mode == 0) { // Izanagi
                    // Check if player already has Izanagi
                    if (playerData.func_74767_n("learned_izanagi")) {
                        // Learning either technique blocks both, so a player holds at most one of
                        // them; both refusals are silent.
                        return;
                    }
                    
                    // Check if already has Izanami
                    if (playerData.func_74767_n("learned_izanami")) {
                        return;
                    }
                    
                    // Check if eye is already blinded
                    ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
                    // The blinded checks run only when func_77942_o is true for the head item;
                    // otherwise the chosen eye is accepted without a check.
                    if (helmet.func_77942_o()) {
                        NBTTagCompound nbt = helmet.func_77978_p();
                        if (message.eye.equals("right") && nbt.func_74767_n("right_eye_blinded")) {
                            player.func_146105_b(new TextComponentString(
                                TextFormatting.RED + "Your right eye is already blinded!"), true);
                            return;
                        }
                        if (message.eye.equals("left") && nbt.func_74767_n("left_eye_blinded")) {
                            player.func_146105_b(new TextComponentString(
                                TextFormatting.RED + "Your left eye is already blinded!"), true);
                            return;
                        }
                    }
                    
                    // Learn Izanagi
                    playerData.func_74757_a("learned_izanagi", true);
                    
                    // Store the chosen eye in helmet NBT
                    if (!helmet.func_190926_b()) {
                        // A head item without a tag first gets a fresh compound so the two writes
                        // below have a target; an empty head slot is skipped, and then only player
                        // data keeps the eye.
                        if (!helmet.func_77942_o()) {
                            helmet.func_77982_d(new NBTTagCompound());
                        }
                        helmet.func_77978_p().func_74757_a("learned_izanagi", true);
                        helmet.func_77978_p().func_74778_a("izanagi_scroll_chosen_eye", message.eye);
                    }
                    
                    // Also store in player data
                    playerData.func_74778_a("izanagi_scroll_chosen_eye", message.eye);
                    
                    // Besides the direct write to playerData, the flag also goes through
                    // ProcedureSync.EntityNBTTag.setAndSync under the same key.
                    ProcedureSync.EntityNBTTag.setAndSync(player, "learned_izanagi", true);
                    
                    // Consume scroll
                    if (!heldScroll.func_190926_b()) {
                        // heldScroll is the same stack that matched the scroll item above, so
                        // func_190918_g(1) acts on that scroll.
                        heldScroll.func_190918_g(1);
                    }
                    
                    // The eye string goes into the messages as received; "left" gives "Your left
                    // eye will be sacrificed when it triggers."
                    player.func_146105_b(new TextComponentString(
                        TextFormatting.GOLD + "You have learned Izanagi! " +
                        "Your " + message.eye + " eye will be sacrificed when it triggers."), true);
                    player.func_145747_a(new TextComponentString(
                        TextFormatting.YELLOW + "Izanagi allows you to rewrite reality itself."));
                    player.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Warning: Using Izanagi will permanently blind your " + message.eye + " eye!"));
                    
                } else { // Izanami
                    // Check if player already has Izanami
                    if (playerData.func_74767_n("learned_izanami")) {
                        return;
                    }
                    
                    // Check if already has Izanagi
                    if (playerData.func_74767_n("learned_izanagi")) {
                        return;
                    }
                    
                    // Check if eye is already blinded
                    ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
                    if (helmet.func_77942_o()) {
                        NBTTagCompound nbt = helmet.func_77978_p();
                        if (message.eye.equals("right") && nbt.func_74767_n("right_eye_blinded")) {
                            player.func_146105_b(new TextComponentString(
                                TextFormatting.RED + "Your right eye is already blinded!"), true);
                            return;
                        }
                        if (message.eye.equals("left") && nbt.func_74767_n("left_eye_blinded")) {
                            player.func_146105_b(new TextComponentString(
                                TextFormatting.RED + "Your left eye is already blinded!"), true);
                            return;
                        }
                    }
                    
                    // Learn Izanami
                    playerData.func_74757_a("learned_izanami", true);
                    
                    // Store the chosen eye in helmet NBT
                    if (!helmet.func_190926_b()) {
                        if (!helmet.func_77942_o()) {
                            helmet.func_77982_d(new NBTTagCompound());
                        }
                        helmet.func_77978_p().func_74757_a("learned_izanami", true);
                        // Stored under its own key, separate from the Izanagi one, so each
                        // technique keeps its own chosen eye.
                        helmet.func_77978_p().func_74778_a("izanami_scroll_chosen_eye", message.eye);
                    }
                    
                    // Also store in player data
                    playerData.func_74778_a("izanami_scroll_chosen_eye", message.eye);
                    
                    ProcedureSync.EntityNBTTag.setAndSync(player, "learned_izanami", true);
                    
                    // Consume scroll
                    if (!heldScroll.func_190926_b()) {
                        heldScroll.func_190918_g(1);
                    }
                    
                    player.func_146105_b(new TextComponentString(
                        TextFormatting.GOLD + "You have learned Izanami! " +
                        "Your " + message.eye + " eye will be sacrificed when it completes."), true);
                    player.func_145747_a(new TextComponentString(
                        TextFormatting.YELLOW + "Izanami traps targets in an infinite loop."));
                    player.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Warning: Using Izanami will permanently blind your " + message.eye + " eye!"));
                }
            });
            
            // No reply is sent; the result reaches the client only through the sync call and the
            // messages sent to the player.
            return null;
        }
    }
}
