/*
 * Scroll item that, when used, wipes the player's Taijutsu skill tree through TaijutsuResetService
 * and reports the result in chat. The use handler runs its checks in a fixed order: the world
 * flag, then the config switch, then whether there is progress beyond the root node. Only then
 * does it perform the reset. Every refusal returns FAIL with the stack untouched, so a rejected
 * use never costs a scroll.
 */
package com.velralio.shinobiaddon.items.scrolls;

import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;
import com.velralio.shinobiaddon.stats.TaijutsuResetService;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.EntityPlayer;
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
        this.func_77655_b("reset_path_scroll");
        this.setRegistryName("reset_path_scroll");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(16);
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);
        // With field_72995_K set, the handler reports SUCCESS and stops here; config checks, the
        // reset, messages and stack changes happen only when it is false.
        if (world.field_72995_K) {
            return new ActionResult<>(EnumActionResult.SUCCESS, stack);
        }

        if (!TaijutsuConfig.enableTaijutsuSystem) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "The Taijutsu system is disabled on this server."), true);
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }

        // Zero unlocked nodes, or only the Taijutsu Foundation root, means there is
        // nothing to reset; refuse without consuming the scroll.
        int unlockedCount = NinjaStatTracker.getUnlockedSkillNodes(player).size();
        // Example: if the only unlocked node is taijutsu_foundation, the count is 1 and the root
        // is unlocked, so the use is refused. A single node other than the root makes
        // foundationOnly false, and the reset goes ahead.
        boolean foundationOnly = unlockedCount <= 1
                && NinjaStatTracker.isNodeUnlocked(player, "taijutsu_foundation");

        if (unlockedCount == 0 || foundationOnly) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "You have no skill tree progress to reset."), true);
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }

        // The reset runs before any message is sent, so the nodesCleared and pointsRefunded shown
        // below come from its returned result.
        TaijutsuResetService.ResetResult result = TaijutsuResetService.performFullReset(player);

        player.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "" + TextFormatting.BOLD + "Path of the Shinobi Reset"));
        player.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Cleared "
                        + TextFormatting.WHITE + result.nodesCleared + TextFormatting.GRAY + " unlocked nodes."));
        // The suffix follows the refund count: 1 reads "1 skill point.", while 0 or 3 read "skill
        // points.".
        player.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Refunded "
                        + TextFormatting.AQUA + result.pointsRefunded + TextFormatting.GRAY
                        + " skill point" + (result.pointsRefunded == 1 ? "" : "s") + "."));
        player.func_145747_a(new TextComponentString(
                TextFormatting.DARK_GRAY + "Equipped moves reset to basics."));

        // The stack shrinks by one only when field_75098_d of the player's field_71075_bZ is
        // false; otherwise the scroll is kept.
        if (!player.field_71075_bZ.field_75098_d) {
            stack.func_190918_g(1);
        }

        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }

    /** Always gives the scroll the enchantment glint. */
    @Override
    public boolean func_77636_d(ItemStack stack) {
        return true;
    }

    /**
     * The tooltip is fixed text, the same for every stack; the empty string adds a blank spacer
     * line between the description and the usage lines.
     */
    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        tooltip.add(TextFormatting.GOLD + "Reset Path Scroll");
        tooltip.add(TextFormatting.GRAY + "Wipes your Taijutsu skill tree");
        tooltip.add(TextFormatting.GRAY + "and refunds every spent skill point.");
        tooltip.add("");
        tooltip.add(TextFormatting.DARK_GRAY + "Right-click to use.");
        tooltip.add(TextFormatting.DARK_RED + "Consumed on use.");
    }
}
