/*
 * Builds the Water Beast scroll, whose use handler controls access to GuiScrollWaterBeastGui. It
 * first requires the injected WATER_BEAST jutsu to be present. It then asks the ItemJutsu.Base
 * behind the player's matching Suiton stack whether that jutsu is already enabled. If either check
 * fails, the handler returns FAIL with the held scroll. Only when both checks pass does it open
 * the screen at the player's coordinates and return SUCCESS.
 */
package com.velralio.shinobiaddon.items.scrolls.water;

import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.gui.water.GuiScrollWaterBeastGui;
import com.velralio.shinobiaddon.jutsu.ShinobiAddonInjectedJutsu;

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
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemSuiton;
import net.narutomod.procedure.ProcedureUtils;

public class ItemWaterBeastScroll extends Item {
    public ItemWaterBeastScroll() {
        this.setRegistryName("water_beast_scroll");
        this.func_77655_b("water_beast_scroll"); // Unlocalized name
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1); // Stack size 1
        this.func_77656_e(1);
    }

    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        // Every ActionResult below returns this stack from the used hand, whether the use fails or
        // succeeds.
        ItemStack scroll = player.func_184586_b(hand);
        // Both checks below run on both sides; the chat messages are sent only when field_72995_K
        // is false.
        // A null WATER_BEAST fails early, so isJutsuEnabled is never called with null.
        if (ShinobiAddonInjectedJutsu.WATER_BEAST == null) {
            if (!world.field_72995_K) {
                player.func_145747_a(new TextComponentString(TextFormatting.RED + "Error: Water Beast jutsu failed to load!"));
            }
            return new ActionResult(EnumActionResult.FAIL, scroll);
        }

        // A missing, empty or non-ItemJutsu.Base stack bypasses the already-learned test, so the
        // screen opens for a player without Suiton.
        ItemStack suitonStack = ProcedureUtils.getMatchingItemStack(player, ItemSuiton.block);
        if (suitonStack != null && !suitonStack.func_190926_b() && suitonStack.func_77973_b() instanceof ItemJutsu.Base) {
            ItemJutsu.Base suitonItem = (ItemJutsu.Base)suitonStack.func_77973_b();
            if (suitonItem.isJutsuEnabled(suitonStack, ShinobiAddonInjectedJutsu.WATER_BEAST)) {
                if (!world.field_72995_K) {
                    player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "You have already learned Water Beast."));
                }
                return new ActionResult(EnumActionResult.FAIL, scroll);
            }
        }

        // Each coordinate is cast with (int), which truncates toward zero: a y of -0.5 gives 0,
        // not -1.
        int x = (int)player.field_70165_t;
        int y = (int)player.field_70163_u;
        int z = (int)player.field_70161_v;
        // Nothing checks field_72995_K before this call, so the screen request is made on
        // whichever side runs the handler.
        player.openGui(ShinobiAddon.instance, GuiScrollWaterBeastGui.GUIID, world, x, y, z);
        return new ActionResult(EnumActionResult.SUCCESS, scroll);
    }

    @Override
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        // Same fixed rank text as the Water Quaking Pillar scroll, independent of the stack.
        tooltip.add(TextFormatting.GRAY + "B-rank jutsu scroll");
    }

    public int func_77619_b() {
        return 0;
    }
}
