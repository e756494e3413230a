/*
 * Implements a single-use stone that, on the server, grants one limit-break charge and prints a
 * clickable list of stats to spend it on. Use first enforces a cap: stored charges plus already
 * unsealed stats must stay below NinjaStatConfig.maxSSRankStats. It then requires at least one
 * breakthrough candidate from NinjaStatTracker. Only after both checks pass is the charge added,
 * the chat menu sent and the stone shrunk. The actual stat choice happens later, through the
 * /breakthrough command that each option runs.
 */
package com.velralio.shinobiaddon.items.scrolls;

import com.velralio.shinobiaddon.config.NinjaStatConfig;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Player-usable Limit Break Stone. Right-click consumes the stone, grants one
 * limit-break charge and offers a selection for which S-rank stat to push
 * beyond the cap to SS.
 *
 * <p>Only {@link NinjaStatConfig#maxSSRankStats} stats may ever reach SS rank.
 */
public class ItemLimitBreakStone extends Item {

    public ItemLimitBreakStone() {
        this.func_77655_b("limit_break_stone");
        this.setRegistryName("limit_break_stone");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        // A stack size of 1 means a single shrink removes the stone from the hand.
        this.func_77625_d(1);
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(final World world,
                                                final EntityPlayer player,
                                                final EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);
        // The client only reports success; every check and state change runs on the server.
        if (world.field_72995_K) return new ActionResult<>(EnumActionResult.SUCCESS, stack);

        int max = NinjaStatConfig.maxSSRankStats;
        // Unspent charges and unsealed stats are counted together, so an unspent charge already
        // reserves one SS slot. For example, with a max of 3, one charge plus two unsealed stats
        // gives 3, so the use is refused and the stone is kept.
        int held = NinjaStatTracker.getLimitBreakCharges(player)
                + NinjaStatTracker.getUnsealedStats(player).size();
        if (held >= max) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "You already hold as much forbidden power as your body can bear."), true);
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }
        // An empty candidate list fails before any charge is added, so the stone is never spent
        // with nothing to choose.
        List<String> candidates = NinjaStatTracker.getBreakthroughCandidates(player);
        if (candidates.isEmpty()) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Your body is not ready — reach S rank in a stat first."), true);
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }

        // The charge is stored at once and stays with the player even if they never click an
        // option.
        NinjaStatTracker.addLimitBreakCharges(player, 1);
        player.func_145747_a(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD
                        + "The stone crumbles — forbidden power surges through you."));

        TextComponentString choose = new TextComponentString(
                TextFormatting.GRAY + "Choose a stat to transcend its limit:");
        // Each candidate becomes a sibling component of the prompt; the raw stat name goes into
        // the command, while the capitalized form is shown.
        for (String name : candidates) {
            TextComponentString option = new TextComponentString(
                    " [" + NinjaStatTracker.capitalizeStat(name) + "]");
            // Clicking runs "/breakthrough <name>" as the player, and hovering shows the
            // configured limit-break max level.
            option.func_150255_a(new Style()
                    .func_150238_a(TextFormatting.LIGHT_PURPLE)
                    .func_150241_a(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                            "/breakthrough " + name))
                    .func_150209_a(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                            new TextComponentString("Break "
                                    + NinjaStatTracker.capitalizeStat(name)
                                    + "'s limit (level " + NinjaStatConfig.limitBreakMaxLevel
                                    + " / SS rank)"))));
            choose.func_150257_a(option);
        }
        player.func_145747_a(choose);

        // Passing null as the player lets the sound reach every nearby listener, including the
        // user.
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvents.field_187754_de, SoundCategory.PLAYERS,
                0.6F, 1.4F);
        // Creative-mode players keep the stone; others lose one, which empties the single-item
        // stack.
        if (!player.field_71075_bZ.field_75098_d) {
            stack.func_190918_g(1);
        }
        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }

    @Override
    public boolean func_77636_d(final ItemStack stack) {
        // The stone always renders with the enchantment glint.
        return true;
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(final ItemStack stack, @Nullable final World worldIn,
                             final List<String> tooltip, final ITooltipFlag flagIn) {
        tooltip.add(TextFormatting.LIGHT_PURPLE + "Limit Break Stone");
        tooltip.add(TextFormatting.GRAY + "A forbidden stone that breaks the");
        tooltip.add(TextFormatting.GRAY + "ceiling of one S-rank stat of your");
        tooltip.add(TextFormatting.GRAY + "choosing, letting it ascend to "
                + TextFormatting.LIGHT_PURPLE + "SS rank" + TextFormatting.GRAY + ".");
        tooltip.add("");
        tooltip.add(TextFormatting.DARK_GRAY + "Requires an S-rank stat.");
        // The cap is read from config each time the tooltip is built, so the text follows the
        // configured limit.
        tooltip.add(TextFormatting.DARK_GRAY + "Only " + NinjaStatConfig.maxSSRankStats
                + " stats may reach SS rank.");
        tooltip.add(TextFormatting.DARK_GRAY + "Right-click to use.");
        tooltip.add(TextFormatting.DARK_RED + "Consumed on use.");
    }
}
