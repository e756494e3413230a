/*
 * Carries one flag to the server and, on receipt, upgrades the player's head-slot item to either a
 * Rinne-Tomoe or a full Rinnegan state. The nested Handler reads the flag, defers handleEvolution
 * to the server thread, and sends no reply. handleEvolution runs a fixed sequence: requirement
 * check, find the cells item in either hand, rewrite the helmet data, push the new helmet to the
 * client, grant rewards, take one cell, then send chat text, play sounds and log. Each of its
 * three failure checks returns before a cell is consumed.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.items.item.ItemHashiramaCells;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.network.play.server.SPacketEntityEquipment;
import net.minecraft.util.EnumHand;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class RinneganEvolutionPacket implements IMessage {

    /**
     * True selects the Rinne-Tomoe path (one Rinnegan eye plus the existing pattern) and false the
     * full Rinnegan; it is the only data in the message.
     */
    private boolean isRinneTomoe;

    /**
     * The no-argument constructor lets the network layer build an empty instance that fromBytes
     * then fills.
     */
    public RinneganEvolutionPacket() {
    }

    public RinneganEvolutionPacket(boolean isRinneTomoe) {
        this.isRinneTomoe = isRinneTomoe;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Must read exactly what toBytes writes, in the same order and type; here that is a single
        // boolean.
        isRinneTomoe = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(isRinneTomoe);
    }

    public static class Handler implements IMessageHandler<RinneganEvolutionPacket, IMessage> {

        @Override
        public IMessage onMessage(RinneganEvolutionPacket message, MessageContext ctx) {
            // The player comes from the server-side handler, so this message only makes sense when
            // it is received on the server.
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;

            // Schedule on server thread
            player.func_71121_q().func_152344_a(() -> {
                // The flag is read inside the queued task, so every item, chat and sound change
                // below happens on the server thread rather than the network thread.
                handleEvolution(player, message.isRinneTomoe);
            });

            // Returning null means no reply message is sent back.
            return null;
        }

        private void handleEvolution(EntityPlayerMP player, boolean isRinneTomoe) {
            // Get player's helmet
            ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);

            // Check if player can evolve
            ItemHashiramaCells.EvolutionResult result = ItemHashiramaCells.canEvolve(player, helmet);
            // Any result other than SUCCESS aborts with one generic message, and the specific
            // EvolutionResult is not shown. The requirement check runs before the cells lookup, so
            // a player failing both sees only this message.
            if (result != ItemHashiramaCells.EvolutionResult.SUCCESS) {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Evolution failed! Requirements not met."));
                return;
            }

            // --- Locate the Hashirama Cells item ---
            // Evolution of any kind (Rinne-Tomoe or Full Rinnegan) consumes the cells from
            // the player's hand.
            ItemStack mainHand = player.func_184614_ca();
            ItemStack offHand = player.func_184592_cb();
            ItemStack cellsStack = null;
            EnumHand cellsHand = null;

            // The main hand is checked first, so if both hands hold cells the main-hand stack is
            // the one consumed. Only the item type is compared here.
            if (mainHand.func_77973_b() instanceof ItemHashiramaCells) {
                cellsStack = mainHand;
                cellsHand = EnumHand.MAIN_HAND;
            } else if (offHand.func_77973_b() instanceof ItemHashiramaCells) {
                cellsStack = offHand;
                cellsHand = EnumHand.OFF_HAND;
            }

            // Null means neither hand matched; past this point cellsStack is known to be a
            // Hashirama Cells stack.
            if (cellsStack == null) {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "You must be holding Hashirama Cells to evolve!"));
                return;
            }

            // --- Update helmet NBT on the server ---
            if (!ItemDynamicSharingan.unlockRinnegan(helmet, isRinneTomoe)) {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Evolution failed due to data corruption. Please try again."));
                return; // Exit without consuming item if the helmet wasn't updated correctly.
            }

            // Force server-side inventory sync and send packet to client
            player.field_71071_by.func_70296_d();
            // Built only after unlockRinnegan succeeded, so the HEAD-slot equipment packet carries
            // the rewritten helmet data.
            player.field_71135_a.func_147359_a(new SPacketEntityEquipment(
                    player.func_145782_y(),
                    EntityEquipmentSlot.HEAD,
                    helmet));

            // Rewards come only after the helmet update succeeded and before the cell is taken, so
            // a failed unlock grants nothing.
            ItemDynamicSharingan.grantRinneganRewards(player, isRinneTomoe);

            // --- Consume one cell from the stack ---
            cellsStack.func_190918_g(1);

            // Get the eye pattern for display
            String eyePattern = ItemDynamicSharingan.getMangekyoType(helmet);
            // Normalises the stored pattern name; for example "fOO" becomes "Foo". It is shown
            // only in the Rinne-Tomoe message and in the log line.
            String capitalizedPattern = capitalizeFirst(eyePattern);

            // Send awakening messages based on evolution type
            if (isRinneTomoe) {
                // This branch names each eye separately because only one eye becomes a Rinnegan;
                // the blank lines and purple bars frame the banner in both branches.
                player.func_145747_a(new TextComponentString(""));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "==================================="));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "        RINNE-TOMOE AWAKENED!"));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "==================================="));
                player.func_145747_a(new TextComponentString(""));
                player.func_145747_a(
                        new TextComponentString(TextFormatting.GRAY + "Hashirama's cells have merged with your chakra..."));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.WHITE + "One eye: " + TextFormatting.LIGHT_PURPLE + "Tomoe Rinnegan"));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.WHITE + "One eye: " + TextFormatting.DARK_RED + capitalizedPattern + " EMS"));
                player.func_145747_a(new TextComponentString(""));
                player.func_145747_a(
                        new TextComponentString(TextFormatting.GOLD + "You now wield the power of both the Sage and the Uchiha!"));
                player.func_145747_a(new TextComponentString(""));
            } else {
                player.func_145747_a(new TextComponentString(""));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "==================================="));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "         RINNEGAN AWAKENED!"));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "==================================="));
                player.func_145747_a(new TextComponentString(""));
                player.func_145747_a(
                        new TextComponentString(TextFormatting.GRAY + "Hashirama's cells have merged with your chakra..."));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GRAY + "Both of your eyes have evolved to the legendary Rinnegan!"));
                player.func_145747_a(new TextComponentString(""));
                player.func_145747_a(
                        new TextComponentString(TextFormatting.GOLD + "You now possess the eyes of the Sage of Six Paths!"));
                player.func_145747_a(new TextComponentString(""));
            }

            // Effects
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    SoundEvents.field_187855_gD, SoundCategory.PLAYERS, 1.0F, 0.5F);
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    SoundEvents.field_187525_aO, SoundCategory.PLAYERS, 0.5F, 1.5F);

            // Written to standard output; a Rinne-Tomoe run logs, for example, "Rinne-Tomoe
            // (Foo)", while the other path logs "Full Rinnegan".
            System.out.println("[ShinobiAddon] " + player.func_70005_c_() + " evolved their Sharingan to "
                    + (isRinneTomoe ? "Rinne-Tomoe (" + capitalizedPattern + ")" : "Full Rinnegan") + " and received SEALING9D jutsu");
        }

        private String capitalizeFirst(String str) {
            // Null and empty input are returned unchanged. Otherwise the first character is
            // upper-cased and the rest lower-cased, both in the default locale.
            if (str == null || str.isEmpty())
                return str;
            return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
        }
    }
}
