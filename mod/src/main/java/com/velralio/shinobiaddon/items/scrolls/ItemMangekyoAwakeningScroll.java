/*
 * A single-stack scroll with a limited number of uses, stored in the stack's NBT, triggers
 * Mangekyo awakening for a player wearing the dynamic Sharingan helmet. The use count is copied
 * from the config the first time the server handles a click, and until then the tooltip shows the
 * config value. Each server click checks, in order, the remaining uses, the config switch, the
 * helmet, whether Mangekyo is already unlocked and whether three tomoe are reached, then hands off
 * to MangekyoTraumaHandler. Only a reported success spends a use, and spending the last one
 * removes the scroll from the hand.
 */
package com.velralio.shinobiaddon.items.scrolls;

import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.handler.dojutsuevo.MangekyoTraumaHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class ItemMangekyoAwakeningScroll extends Item {

    /**
     * A missing key means the scroll has never been clicked on the server; a stored value of 0 or
     * less means it is spent.
     */
    private static final String NBT_USES = "uses_remaining";

    public ItemMangekyoAwakeningScroll() {
        this.setRegistryName("mangekyo_awakening_scroll");
        this.func_77655_b("mangekyo_awakening_scroll");  // unlocalized name without prefix
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);

        if (world.field_72995_K)
            return new ActionResult<>(EnumActionResult.SUCCESS, stack);

        // Initialise uses on first ever use
        if (!stack.func_77942_o() || !stack.func_77978_p().func_74764_b(NBT_USES)) {
            // Runs only when the key is absent, so a later config change affects only scrolls that
            // have not been clicked yet.
            initUses(stack);
        }

        // Safe to read without a null check because the branch above guarantees both the tag and
        // the key exist.
        int usesLeft = stack.func_77978_p().func_74762_e(NBT_USES);

        // Checked before the config switch, so a spent scroll reports being empty even when the
        // feature is disabled.
        if (usesLeft <= 0) {
            player.func_146105_b(
                new TextComponentString(TextFormatting.DARK_RED + "This scroll has no uses remaining."), true);
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }

        // Check config
        if (!DojutsuSettingsConfig.enableMangekyoScrollAwakening) {
            player.func_146105_b(
                new TextComponentString(TextFormatting.RED + "The Mangekyo Awakening Scroll has been disabled on this server."), true);
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }

        // Find sharingan helmet
        ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
        // Only the exact ItemDynamicSharingan helmet item qualifies; any other head item, or an
        // empty slot, is refused.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            player.func_146105_b(
                new TextComponentString(TextFormatting.RED + "You must be wearing a Sharingan to use this scroll!"), true);
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }

        if (ItemDynamicSharingan.hasMangekyoUnlocked(helmet)) {
            player.func_146105_b(
                new TextComponentString(TextFormatting.YELLOW + "Your Mangekyo Sharingan has already awakened."), true);
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }

        // Anything below three tomoe is refused, e.g. a helmet at level 2 gets this message and no
        // use is spent.
        if (ItemDynamicSharingan.getTomoeLevel(helmet) < 3) {
            player.func_146105_b(
                new TextComponentString(TextFormatting.RED + "Your Sharingan must be fully awakened (3 tomoe) first!"), true);
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }

        // The handler decides whether awakening actually happens; if it returns false, no use is
        // spent and nothing is said here, though the click still returns SUCCESS.
        boolean success = MangekyoTraumaHandler.triggerScrollAwakening(player, helmet);

        if (success) {
            usesLeft--;
            // The count is written back before the hand may be cleared: with 2 uses, the first
            // success stores 1 and reports it, and the second stores 0 and crumbles the scroll.
            stack.func_77978_p().func_74768_a(NBT_USES, usesLeft);

            if (usesLeft <= 0) {
                player.func_146105_b(
                    new TextComponentString(TextFormatting.GRAY + "The scroll crumbles to dust..."), false);
                // Emptying the hand removes the scroll outright; the stack returned below is the
                // old one, which is no longer held.
                player.func_184611_a(hand, ItemStack.field_190927_a);
            } else {
                player.func_146105_b(
                    new TextComponentString(TextFormatting.DARK_PURPLE + "Uses remaining: " + usesLeft), false);
            }
        }

        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }

    /**
     * Creates the tag if absent so that the reads after this call never see a null tag, then
     * stores the configured use count.
     */
    private void initUses(ItemStack stack) {
        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
        stack.func_77978_p().func_74768_a(NBT_USES, DojutsuSettingsConfig.mangekyoScrollUses);
    }

    @Override
    public boolean func_77636_d(ItemStack stack) {
        // Always show the enchantment glint
        return true;
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World world, List<String> tooltip, ITooltipFlag flag) {
        // Scrolls never clicked on the server have no stored count, so the tooltip shows the
        // configured number they will receive on first use.
        int uses = stack.func_77942_o() && stack.func_77978_p().func_74764_b(NBT_USES)
                ? stack.func_77978_p().func_74762_e(NBT_USES)
                : DojutsuSettingsConfig.mangekyoScrollUses;

        tooltip.add(TextFormatting.DARK_PURPLE + "Mangekyo Awakening Scroll");
        tooltip.add(TextFormatting.GRAY + "Right-click while wearing a Sharingan");
        tooltip.add(TextFormatting.GRAY + "to awaken the Mangekyo Sharingan.");
        tooltip.add(TextFormatting.GOLD + "Uses remaining: " + TextFormatting.WHITE + uses);

    }
}
