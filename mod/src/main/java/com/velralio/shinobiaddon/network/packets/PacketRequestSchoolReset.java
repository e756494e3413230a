/*
 * Client-to-server request to wipe the player's progress in one school. The handler copies the
 * school key and runs process() on the player's world thread. process() checks in turn that the
 * school resolves and is enabled, that a scroll is held in either hand, and that progress exists,
 * and it stops with an action-bar message at the first failure. After the reset it sends four chat
 * lines summing up the result, then takes one scroll from the hand found earlier unless the player
 * is in creative mode.
 */
package com.velralio.shinobiaddon.network.packets;

import com.velralio.shinobiaddon.items.scrolls.ItemResetPathScroll;
import com.velralio.shinobiaddon.moveset.MoveSchool;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;
import com.velralio.shinobiaddon.stats.SkillTreeResetService;

import io.netty.buffer.ByteBuf;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Client → server. Validates the player has a {@link ItemResetPathScroll} in hand
 * and progress in the chosen school (any non-foundation unlock), then runs
 * {@link SkillTreeResetService#performReset}.
 */
public class PacketRequestSchoolReset implements IMessage {

    private String school;   // MoveSchool.key

    public PacketRequestSchoolReset() {}

    public PacketRequestSchoolReset(String school) {
        this.school = school;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        school = ByteBufUtils.readUTF8String(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // A null key is written as an empty string so the UTF-8 writer always receives a value;
        // the server then reads an empty key.
        ByteBufUtils.writeUTF8String(buf, school == null ? "" : school);
    }

    public static class Handler implements IMessageHandler<PacketRequestSchoolReset, IMessage> {

        @Override
        public IMessage onMessage(PacketRequestSchoolReset message, MessageContext ctx) {
            final EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            final String schoolKey = message.school;
            player.func_71121_q().func_152344_a(() -> process(player, schoolKey));
            return null;
        }

        /**
         * Each failed check returns before any state changes, so the reset and the scroll use
         * happen only when all three checks pass.
         */
        private void process(EntityPlayerMP player, String schoolKey) {
            MoveSchool school = MoveSchool.byKey(schoolKey);
            if (school == null || !school.isEnabled()) {
                player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "That school is disabled on this server."),
                    true);
                return;
            }

            EnumHand hand = findScrollHand(player);
            if (hand == null) {
                player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "You need a Reset Path Scroll in hand."),
                    true);
                return;
            }

            Set<String> unlocked = NinjaStatTracker.getUnlockedSkillNodes(player);
            boolean hasProgress = false;
            for (String nodeId : unlocked) {
                // A node counts for this school when its rank stat equals the school key; with
                // only taijutsu_foundation unlocked, TAIJUTSU finds no progress and the reset is
                // refused.
                if (school.key.equals(TaijutsuNodeRegistry.getRankStat(nodeId))
                        && !isFoundation(school, nodeId)) {
                    hasProgress = true;
                    break;
                }
            }
            if (!hasProgress) {
                player.func_146105_b(
                    new TextComponentString(TextFormatting.YELLOW
                        + "You have no " + school.displayName + " progress to reset."),
                    true);
                return;
            }

            SkillTreeResetService.ResetResult res = SkillTreeResetService.performReset(player, school);

            player.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "" + TextFormatting.BOLD
                    + "Path of the " + school.displayName + " Reset"));
            player.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Cleared " + TextFormatting.WHITE + res.nodesCleared
                    + TextFormatting.GRAY + " unlocked nodes."));
            // The count line pluralizes: a refund of 1 gives "point", while 0 or 3 gives "points".
            player.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Refunded " + TextFormatting.AQUA + res.pointsRefunded
                    + TextFormatting.GRAY + " skill point" + (res.pointsRefunded == 1 ? "" : "s") + "."));
            player.func_145747_a(new TextComponentString(
                TextFormatting.DARK_GRAY + "Equipped " + school.displayName + " moves reset to basics."));

            // The scroll is taken only after the reset has run and only outside creative mode,
            // from the hand located before the reset.
            if (!player.field_71075_bZ.field_75098_d) {
                player.func_184586_b(hand).func_190918_g(1);
            }
        }

        /**
         * Each listed school's foundation node does not count as progress; schools without a case
         * have no node excluded.
         */
        private static boolean isFoundation(MoveSchool school, String nodeId) {
            switch (school) {
                case TAIJUTSU: return "taijutsu_foundation".equals(nodeId);
                case GENJUTSU: return "gj_foundation".equals(nodeId);
                case KENJUTSU: return "kj_foundation".equals(nodeId);
                default:       return false;
            }
        }

        /**
         * Checks the hands in enum order, main hand then off hand, so with scrolls in both hands
         * the main-hand one is used; null means neither hand holds one.
         */
        @Nullable
        private static EnumHand findScrollHand(EntityPlayerMP player) {
            for (EnumHand hand : EnumHand.values()) {
                ItemStack stack = player.func_184586_b(hand);
                if (stack.func_77973_b() instanceof ItemResetPathScroll) return hand;
            }
            return null;
        }
    }
}
