/*
 * Server-side handling of a request to share the sender's Dynamic Sharingan with a target player
 * chosen by UUID. The handler runs a chain of checks on the target and on both players' head
 * slots. At the first failure it messages the sender in red and stops. Only when every check
 * passes does performEyeShare copy the helmet to the target, mark the two stacks as left and right
 * halves that name each other, and notify both players.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Packet for sharing Sharingan eyes between two players via GUI
 */
public class PacketShareSharingan implements IMessage {
    
    /**
     * Player who receives the eye; written and read as two longs, most significant first.
     */
    private UUID targetUUID;
    
    public PacketShareSharingan() {}
    
    public PacketShareSharingan(UUID targetUUID) {
        this.targetUUID = targetUUID;
    }
    
    @Override
    public void fromBytes(ByteBuf buf) {
        long mostSigBits = buf.readLong();
        long leastSigBits = buf.readLong();
        this.targetUUID = new UUID(mostSigBits, leastSigBits);
    }
    
    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeLong(targetUUID.getMostSignificantBits());
        buf.writeLong(targetUUID.getLeastSignificantBits());
    }
    
    public static class Handler implements IMessageHandler<PacketShareSharingan, IMessage> {
        
        @Override
        public IMessage onMessage(PacketShareSharingan message, MessageContext ctx) {
            // The eye's owner is always the player of the sending connection, never a value taken
            // from the message.
            EntityPlayerMP sender = ctx.getServerHandler().field_147369_b;
            
            // Execute on server thread
            sender.func_71121_q().func_152344_a(() -> {
                // Find target player
                EntityPlayer target = sender.field_70170_p.func_152378_a(message.targetUUID);
                // Checks run in a fixed order and the first failure ends the task, e.g. a one-eyed
                // helmet at tomoe 0 reports one-eyed. A target that the lookup through the
                // sender's field_70170_p does not find stops things here with nothing changed.
                if (target == null) {
                    sender.func_145747_a(new TextComponentString(TextFormatting.RED + "Target player not found!"));
                    return;
                }
                
                // Validate: sender must be wearing Sharingan
                ItemStack senderHelmet = sender.func_184582_a(EntityEquipmentSlot.HEAD);
                if (senderHelmet.func_77973_b() != ItemDynamicSharingan.helmet) {
                    // Identity check against the single ItemDynamicSharingan.helmet item; any
                    // other head item, including an empty slot, fails here.
                    sender.func_145747_a(new TextComponentString(TextFormatting.RED + "You must be wearing a Dynamic Sharingan!"));
                    return;
                }
                
                // Validate: sender's Sharingan must not be one-eyed already
                if (ItemDynamicSharingan.isOneEyed(senderHelmet)) {
                    sender.func_145747_a(new TextComponentString(TextFormatting.RED + "Your Sharingan is already one-eyed!"));
                    return;
                }
                
                // Validate: sender's Sharingan must be at least Tomoe level
                int senderTomoeLevel = ItemDynamicSharingan.getTomoeLevel(senderHelmet);
                if (senderTomoeLevel == 0) {
                    sender.func_145747_a(new TextComponentString(TextFormatting.RED + "Cannot share an unawakened Sharingan!"));
                    return;
                }
                
                // Validate: sender's Sharingan must not be Eternal Mangekyo
                if (ItemDynamicSharingan.hasEternalMangekyo(senderHelmet)) {
                    sender.func_145747_a(new TextComponentString(TextFormatting.RED + "Cannot share Eternal Mangekyo Sharingan!"));
                    return;
                }
                
                // Validate: target must not be wearing a helmet
                ItemStack targetHelmet = target.func_184582_a(EntityEquipmentSlot.HEAD);
                // The head slot must be empty because the copy is placed there with func_184201_a,
                // which would otherwise replace what the target wears.
                if (!targetHelmet.func_190926_b()) {
                    sender.func_145747_a(new TextComponentString(TextFormatting.RED + target.func_70005_c_() + " must remove their helmet first!"));
                    return;
                }
                
                // All checks passed - perform eye sharing
                performEyeShare(sender, target, senderHelmet);
            });
            
            // Returning null sends no reply; players learn the outcome only through the chat
            // messages in the queued task.
            return null;
        }
        
        /**
         * Performs the actual eye sharing between two players
         */
        private static void performEyeShare(EntityPlayer owner, EntityPlayer borrower, ItemStack ownerHelmet) {
            // Clone the helmet for the borrower's left eye
            ItemStack sharedEye = ownerHelmet.func_77946_l();
            
            // Mark the copy as the borrowed left eye
            ItemDynamicSharingan.setOneEyed(sharedEye, "left", true, owner.func_110124_au().toString(), owner.func_70005_c_());
            
            // Store owner info in the copied helmet too so it knows its source
            if (sharedEye.func_77942_o()) {
                // The copy's partner keys name the owner, while the owner's keys set below name
                // the borrower, so each stack points at the other player; each pair is written
                // only when that stack has an NBT compound.
                sharedEye.func_77978_p().func_74778_a("eye_share_partner_uuid", owner.func_110124_au().toString());
                sharedEye.func_77978_p().func_74778_a("eye_share_partner_name", owner.func_70005_c_());
            }
            
            // The owner keeps only the right eye
            ItemDynamicSharingan.setOneEyed(ownerHelmet, "right", false, "", "");
            // The owner's helmet is changed through the stack passed in from the head slot and is
            // not equipped again.
            if (ownerHelmet.func_77942_o()) {
                ownerHelmet.func_77978_p().func_74778_a("eye_share_partner_uuid", borrower.func_110124_au().toString());
                ownerHelmet.func_77978_p().func_74778_a("eye_share_partner_name", borrower.func_70005_c_());
            }
            
            // Equip the shared eye on the borrower
            borrower.func_184201_a(EntityEquipmentSlot.HEAD, sharedEye);
            
            // Notify both players
            owner.func_145747_a(new TextComponentString(TextFormatting.GREEN + "You shared your left eye with " + borrower.func_70005_c_() + "!"));
            // The 50% power and no-Susanoo lines are only chat text; nothing in this method
            // changes any ability.
            owner.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "Your abilities now operate at 50% power. You cannot use Susanoo."));
            owner.func_145747_a(new TextComponentString(TextFormatting.GRAY + "A bond has been formed between your shared eyes..."));
            
            borrower.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE + "You received " + owner.func_70005_c_() + "'s Sharingan!"));
            borrower.func_145747_a(new TextComponentString(TextFormatting.GRAY + "You can use their primary ability (R key) at 50% power."));
            borrower.func_145747_a(new TextComponentString(TextFormatting.DARK_GRAY + "A bond has been formed... their trauma is now yours."));
            
            // Logged to standard output for each completed share, after both players have been
            // told.
            System.out.println("[DynamicSharingan] " + owner.func_70005_c_() + " shared Sharingan with " + borrower.func_70005_c_() + " (via GUI confirmation)");
        }
    }
}
