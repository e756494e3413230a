/*
 * Defines a single-stack scroll that unlocks the "strong_fist" taijutsu style. Use does its work
 * only when world.field_72995_K is false. A player who already holds the style gets a yellow
 * notice and FAIL. Anyone else has the style recorded by NinjaStatTracker, receives a
 * PacketSyncStyleUnlock, has func_190918_g(1) called on the held stack and sees a gold message.
 * The tooltip adds five fixed lines, two of them naming moves.
 */
package com.velralio.shinobiaddon.items.scrolls.taijutsu;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketSyncStyleUnlock;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import java.util.List;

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

public class ItemStrongFistScroll extends Item {

    /**
     * Passed unchanged to the tracker check, the unlock and the sync packet.
     */
    public static final String STYLE_KEY = "strong_fist";

    public ItemStrongFistScroll() {
        setRegistryName("strong_fist_scroll");
        func_77655_b("strong_fist_scroll");
        func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        func_77625_d(1);
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player,
                                                EnumHand hand) {
        ItemStack scroll = player.func_184586_b(hand);

        if (!world.field_72995_K) {
            if (NinjaStatTracker.hasTaijutsuStyle(player, STYLE_KEY)) {
                player.func_146105_b(new TextComponentString(
                        TextFormatting.YELLOW + "You have already learned the Strong Fist style."), true);
                return new ActionResult<>(EnumActionResult.FAIL, scroll);
            }

            // The unlock runs only after the ownership check passes, so calling
            // unlockTaijutsuStyle with a style the player already has never happens from this
            // item.
            NinjaStatTracker.unlockTaijutsuStyle(player, STYLE_KEY);
            JutsuPacketHandler.INSTANCE.sendTo(
                    new PacketSyncStyleUnlock(STYLE_KEY), (EntityPlayerMP) player);

            // The stack call comes after the unlock and packet.
            scroll.func_190918_g(1);

            player.func_145747_a(new TextComponentString(
                    TextFormatting.GOLD + "You have learned the "
                            + TextFormatting.RED + "Strong Fist"
                            + TextFormatting.GOLD + " style! Open the Taijutsu skill tree to unlock moves."));
        }

        // Returns SUCCESS after an unlock and also when field_72995_K is true.
        return new ActionResult<>(EnumActionResult.SUCCESS, scroll);
    }

    @Override
    public void func_77624_a(ItemStack stack, @Nullable World worldIn,
                             List<String> tooltip, ITooltipFlag flagIn) {
        tooltip.add(TextFormatting.GOLD + "Taijutsu Style Scroll");
        tooltip.add(TextFormatting.GRAY + "Unlocks the Strong Fist style branch.");
        // The move list is split over two RED lines because each tooltip list entry is added
        // separately. It is fixed text, not read from the tracker.
        tooltip.add(TextFormatting.RED + "Dynamic Entry, Leaf Whirlwind, Front/Reverse Lotus,");
        tooltip.add(TextFormatting.RED + "and the legendary Black Dragon Fist.");
        tooltip.add(TextFormatting.GRAY + "Right-click to learn.");
    }
}
