/*
 * Handles use of this scroll. On the server it either sends a packet asking the client to open a
 * per-school choice screen, or runs a full skill tree reset through SkillTreeResetService and
 * reports the result in chat. Before a full reset it refuses in two cases: when all three skill
 * systems are off in TaijutsuConfig, and when the player has unlocked nothing beyond the
 * foundation nodes. The reset and the refund themselves are delegated, so this class only gates
 * the use, writes the messages and takes one scroll from the stack.
 */
package com.velralio.shinobiaddon.items.scrolls;

import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.OpenSkillTreeResetChoiceGuiPacket;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;
import com.velralio.shinobiaddon.stats.SkillTreeResetService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class ItemResetPathScroll extends Item {

    public ItemResetPathScroll() {
        func_77655_b("reset_path_scroll");
        setRegistryName("reset_path_scroll");
        func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        func_77625_d(16);
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);
        // When world.field_72995_K is true the method returns SUCCESS at once, so every check,
        // packet, reset and stack change below runs only when that flag is false.
        if (world.field_72995_K) {
            return new ActionResult<>(EnumActionResult.SUCCESS, stack);
        }

        // Sneak + right-click opens the per-school "choose one" GUI instead of wiping everything.
        if (player.func_70093_af()) {
            // The packet can only be addressed to an EntityPlayerMP, so for any other player type
            // nothing is sent. Either way PASS is returned with the stack unchanged, so this
            // branch never takes a scroll.
            if (player instanceof EntityPlayerMP) {
                JutsuPacketHandler.INSTANCE.sendTo(
                        new OpenSkillTreeResetChoiceGuiPacket(), (EntityPlayerMP) player);
            }
            return new ActionResult<>(EnumActionResult.PASS, stack);
        }

        // The use is refused only when all three flags are false; if any one system is enabled,
        // the full reset goes ahead. FAIL leaves the stack untouched.
        if (!TaijutsuConfig.enableTaijutsuSystem
                && !TaijutsuConfig.enableGenjutsuSystem
                && !TaijutsuConfig.enableKenjutsuSystem) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "The skill tree system is disabled on this server."), true);
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }

        // This runs after the config gate, so a server with every system disabled shows the config
        // message instead of this one.
        if (!hasAnyResettableProgress(player)) {
            // No point burning a scroll for nothing.
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "You have no skill tree progress to reset."), true);
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }

        // The clearing and the refund both happen inside performFullReset. Only its nodesCleared
        // and pointsRefunded counts are read below, and only for the chat lines.
        SkillTreeResetService.ResetResult result = SkillTreeResetService.performFullReset(player);

        player.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "" + TextFormatting.BOLD + "Path of the Shinobi Reset"));
        player.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Cleared " + TextFormatting.WHITE + result.nodesCleared
                        + TextFormatting.GRAY + " unlocked nodes."));
        // The plural follows the exact count: 1 gives "skill point", while 0 or 3 give "skill
        // points".
        player.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Refunded " + TextFormatting.AQUA + result.pointsRefunded
                        + TextFormatting.GRAY + " skill point" + (result.pointsRefunded == 1 ? "" : "s") + "."));
        player.func_145747_a(new TextComponentString(
                TextFormatting.DARK_GRAY + "Equipped moves reset to basics."));

        // If player.field_71075_bZ.field_75098_d is true the stack keeps its count. Otherwise
        // exactly one scroll is removed, and only after the reset has already run.
        if (!player.field_71075_bZ.field_75098_d) {
            stack.func_190918_g(1);
        }
        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }

    /**
     * These node ids do not count as progress. A player whose unlocked list holds only these, or
     * nothing at all, is turned away without spending a scroll.
     */
    private static final Set<String> FOUNDATION_NODES = new HashSet<String>(
            Arrays.asList("taijutsu_foundation", "gj_foundation", "kj_foundation"));

    /**
     * Returns true at the first unlocked id that is not in FOUNDATION_NODES. For example,
     * [taijutsu_foundation, gj_foundation] gives false, while adding any other id gives true. An
     * empty list gives false.
     */
    private static boolean hasAnyResettableProgress(EntityPlayer player) {
        for (String nodeId : NinjaStatTracker.getUnlockedSkillNodes(player)) {
            if (!FOUNDATION_NODES.contains(nodeId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean func_77636_d(ItemStack stack) {
        return true;
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        tooltip.add(TextFormatting.GOLD + "Reset Path Scroll");
        tooltip.add(TextFormatting.GRAY + "Wipes skill tree progress and");
        tooltip.add(TextFormatting.GRAY + "refunds every spent skill point.");
        tooltip.add("");
        tooltip.add(TextFormatting.DARK_GRAY + "Right-click: reset all schools.");
        tooltip.add(TextFormatting.DARK_GRAY + "Sneak + right-click: choose one school.");
        tooltip.add(TextFormatting.DARK_RED + "Consumed on use.");
    }
}
