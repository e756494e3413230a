/*
 * Carries one boolean from client to server that chooses between two Rinnegan evolutions, and on
 * the server applies the chosen evolution to the sender's head-slot item. The message writes and
 * reads exactly that one boolean, so toBytes and fromBytes must stay in step. The Handler defers
 * handleEvolution into a task passed to func_152344_a. That task checks requirements through
 * ItemHashiramaCells.canEvolve, finds the cells in either hand, unlocks the Rinnegan through
 * ItemDynamicSharingan, resends the helmet, grants rewards, consumes one cell, then sends chat
 * lines and plays two sounds. Each failed check sends a red chat line and returns before any later
 * step runs.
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
     * true selects the Rinne-Tomoe path, which the chat lines describe as one Tomoe Rinnegan eye
     * and one EMS eye; false selects the path that reports both eyes as Rinnegan.
     */
    private boolean isRinneTomoe;

    /**
     * Left empty so the network layer can build an instance before fromBytes fills in
     * isRinneTomoe.
     */
    public RinneganEvolutionPacket() {}

    public RinneganEvolutionPacket(boolean isRinneTomoe) {
        this.isRinneTomoe = isRinneTomoe;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.isRinneTomoe = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(this.isRinneTomoe);
    }

    // ==================== MESSAGE HANDLER ====================

    public static class Handler implements IMessageHandler<RinneganEvolutionPacket, IMessage> {

        @Override
        public IMessage onMessage(RinneganEvolutionPacket message, MessageContext ctx) {
            // The sender, taken from the server-side handler and captured so the deferred task
            // acts on this same player.
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;

            // The work is handed to func_152344_a as a lambda instead of running inline, so every
            // inventory, chat and sound call in handleEvolution happens inside that task.
            player.func_71121_q().func_152344_a(() -> {
                handleEvolution(player, message.isRinneTomoe);
            });

            // Returning null means no reply message is sent back.
            return null;
        }

        private void handleEvolution(EntityPlayerMP player, boolean isRinneTomoe) {

            // ---- 1. Validate player & helmet actually qualify. ----
            ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
            // The requirement check on the head-slot stack runs first; any result other than
            // SUCCESS aborts with one generic message, so the player never sees which requirement
            // failed.
            ItemHashiramaCells.EvolutionResult result =
                    ItemHashiramaCells.canEvolve(player, helmet);
            if (result != ItemHashiramaCells.EvolutionResult.SUCCESS) {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Evolution failed! Requirements not met."));
                return;
            }

            // ---- 2. Locate the Hashirama's Cells stack. ----
            ItemStack mainHand  = player.func_184614_ca();
            ItemStack offHand   = player.func_184592_cb();
            ItemStack cellsStack = null;
            EnumHand  cellsHand  = null;

            // The main hand is checked before the off hand, so when both hold cells only the
            // main-hand stack is chosen and shrunk.
            if (mainHand.func_77973_b() instanceof ItemHashiramaCells) {
                cellsStack = mainHand;
                cellsHand  = EnumHand.MAIN_HAND;
            } else if (offHand.func_77973_b() instanceof ItemHashiramaCells) {
                cellsStack = offHand;
                cellsHand  = EnumHand.OFF_HAND;
            }

            // Reached when neither hand holds cells, even though canEvolve already passed.
            if (cellsStack == null) {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "You must be holding Hashirama Cells to evolve!"));
                return;
            }

            // ---- 3. Unlock the Rinnegan on the helmet. ----
            if (!ItemDynamicSharingan.unlockRinnegan(helmet, isRinneTomoe)) {
                // unlockRinnegan returned false for the helmet; returning here skips the resync,
                // the rewards and the cell consumption, so the player keeps the cells.
                player.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Evolution failed due to data corruption. Please try again."));
                return;
            }

            // ---- 4. Force inventory resync so client sees helmet update. ----
            player.field_71071_by.func_70296_d();
            // Sent after unlockRinnegan so the packet carries the altered helmet stack, addressed
            // by the player's func_145782_y and the HEAD slot.
            player.field_71135_a.func_147359_a(new SPacketEntityEquipment(
                    player.func_145782_y(), EntityEquipmentSlot.HEAD, helmet));

            // ---- 5. Grant Rinnegan rewards. ----
            ItemDynamicSharingan.grantRinneganRewards(player, isRinneTomoe);

            // ---- 6. Consume the cells. ----
            cellsStack.func_190918_g(1);

            // ---- 7. Messages. ----
            String pattern = capitalizeFirst(ItemDynamicSharingan.getMangekyoType(helmet));

            // pattern is read from the helmet after the unlock and only shown on the Rinne-Tomoe
            // path, as the name of the EMS eye; a stored value such as "aBC" becomes "Abc EMS".
            if (isRinneTomoe) {
                player.func_145747_a(new TextComponentString(""));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "==================================="));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "        RINNE-TOMOE AWAKENED!"));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "==================================="));
                player.func_145747_a(new TextComponentString(""));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GRAY + "Hashirama's cells have merged with your chakra..."));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.WHITE + "One eye: " + TextFormatting.LIGHT_PURPLE + "Tomoe Rinnegan"));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.WHITE + "One eye: " + TextFormatting.DARK_RED + pattern + " EMS"));
                player.func_145747_a(new TextComponentString(""));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GOLD + "You now wield the power of both the Sage and the Uchiha!"));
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
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GRAY + "Hashirama's cells have merged with your chakra..."));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GRAY + "Both of your eyes have evolved to the legendary Rinnegan!"));
                player.func_145747_a(new TextComponentString(""));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GOLD + "You now possess the eyes of the Sage of Six Paths!"));
                player.func_145747_a(new TextComponentString(""));
            }

            // ---- 8. Sound. ----
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u,
                    player.field_70161_v, SoundEvents.field_187855_gD, SoundCategory.PLAYERS, 1.0F, 0.5F);
            // Two sounds play at the player's position: the first at volume 1.0 and pitch 0.5, the
            // second at volume 0.5 and pitch 1.5.
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u,
                    player.field_70161_v, SoundEvents.field_187525_aO, SoundCategory.PLAYERS, 0.5F, 1.5F);

            // Console log for the server; the pattern name is included only for Rinne-Tomoe.
            System.out.println("[ShinobiAddon] " + player.func_70005_c_() +
                    " evolved their Sharingan to " +
                    (isRinneTomoe ? "Rinne-Tomoe (" + pattern + ")" : "Full Rinnegan") +
                    " and received SEALING9D jutsu");
        }

        /**
         * Uppercases the first character and lowercases the rest, so "sUSANO" becomes "Susano".
         * Null or empty input is returned as is.
         */
        private String capitalizeFirst(String str) {
            if (str == null || str.isEmpty()) return str;
            return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
        }
    }
}
