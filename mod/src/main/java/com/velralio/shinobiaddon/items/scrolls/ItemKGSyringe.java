/*
 * Defines one single-stack syringe item per Variant, each awarding a fixed Kekkei Genkai. A
 * right-click on the server asks grant for the reward, and grant dispatches on the variant to a
 * ShinobiAddonKGDistribution force-give method. An empty result leaves the syringe untouched and
 * reports failure. A non-empty result is handed to the player, the syringe stack shrinks by one,
 * and a chat message names the awakening through displayName, which the tooltip also uses.
 */
package com.velralio.shinobiaddon.items.scrolls;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.handler.ShinobiAddonKGDistribution;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;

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
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * One-shot syringe that delivers a Kekkei Genkai.
 * Each use consumes the syringe and hands the granted Kekkei Genkai item
 * to the player; if nothing is granted the syringe is kept.
 */
public class ItemKGSyringe extends Item {

    /**
     * Each constant names one syringe item; its lower-cased name becomes the registry and
     * translation suffix, so renaming a constant changes the item's id.
     */
    public enum Variant { STEEL, SWIFT, TYPHOON, DARK, BLACK_LIGHTNING, SHARINGAN, BYAKUGAN, KETSURYUGAN }

    private final Variant variant;

    public ItemKGSyringe(final Variant variant) {
        super();
        this.variant = variant;
        // For example, BLACK_LIGHTNING yields "kg_syringe_black_lightning", used as both the
        // registry name and the translation key.
        String name = "kg_syringe_" + variant.name().toLowerCase();
        this.setRegistryName(name);
        this.func_77655_b(name);
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        // With a stack size of 1, the shrink by one in the use handler empties the hand.
        this.func_77625_d(1);
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(final World world, final EntityPlayer player, final EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);
        // The client only reports success; the grant and the item transfer happen once, on the
        // server.
        if (world.field_72995_K) return new ActionResult<ItemStack>(EnumActionResult.SUCCESS, stack);

        ItemStack granted = grant(player, world);
        // An empty stack from the distribution helper means nothing was awarded, so the syringe is
        // kept and the use fails.
        if (granted.func_190926_b()) {
            return new ActionResult<ItemStack>(EnumActionResult.FAIL, stack);
        }

        // Forge's helper puts the item into the inventory and drops it at the player when there is
        // no room, so a full inventory does not lose the reward.
        ItemHandlerHelper.giveItemToPlayer(player, granted);
        // The syringe is used up only after the reward has been delivered.
        stack.func_190918_g(1);
        player.func_145747_a(new TextComponentString(TextFormatting.GOLD
                + "The syringe empties into your veins — you have awakened "
                + TextFormatting.AQUA + displayName() + TextFormatting.GOLD + "!"));
        return new ActionResult<ItemStack>(EnumActionResult.SUCCESS, stack);
    }

    private ItemStack grant(EntityPlayer player, World world) {
        // The five elemental variants share one helper and differ only in the release item and
        // string tag they pass; the three eye variants each call their own helper.
        switch (variant) {
            case STEEL:          return ShinobiAddonKGDistribution.forceGiveElementalKG(player, world, ShinobiAddonItems.STEEL_RELEASE, "steel_release_acquired");
            case SWIFT:          return ShinobiAddonKGDistribution.forceGiveElementalKG(player, world, ShinobiAddonItems.SWIFT_RELEASE, "swift_release_acquired");
            case TYPHOON:        return ShinobiAddonKGDistribution.forceGiveElementalKG(player, world, ShinobiAddonItems.TYPHOON_RELEASE, "typhoon_release_acquired");
            case DARK:           return ShinobiAddonKGDistribution.forceGiveElementalKG(player, world, ShinobiAddonItems.DARK_RELEASE, "dark_release_acquired");
            case BLACK_LIGHTNING: return ShinobiAddonKGDistribution.forceGiveElementalKG(player, world, ShinobiAddonItems.BLACK_LIGHTNING_RELEASE, "black_lightning_release_acquired");
            case SHARINGAN:      return ShinobiAddonKGDistribution.forceGiveSharingan(player, world);
            case BYAKUGAN:       return ShinobiAddonKGDistribution.forceGiveByakugan(player, world);
            case KETSURYUGAN:    return ShinobiAddonKGDistribution.forceGiveKetsuryugan(player, world);
            default:             return ItemStack.field_190927_a;
        }
    }

    private String displayName() {
        switch (variant) {
            case STEEL:          return "Steel Release";
            case SWIFT:          return "Swift Release";
            case TYPHOON:        return "Typhoon Release";
            case DARK:           return "Dark Release";
            case BLACK_LIGHTNING: return "Black Lightning Release";
            case SHARINGAN:      return "the Sharingan";
            case BYAKUGAN:       return "the Byakugan";
            case KETSURYUGAN:    return "the Ketsuryugan";
            default:             return "a Kekkei Genkai";
        }
    }

    /**
     * Every syringe always renders with the enchantment glint.
     */
    @Override public boolean func_77636_d(final ItemStack stack) { return true; }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(final ItemStack stack, @Nullable final World world,
            final List<String> tooltip, final ITooltipFlag flag) {
        tooltip.add(TextFormatting.DARK_AQUA + "Awakens " + displayName() + " on injection");
        tooltip.add(TextFormatting.GRAY + "Right-click to inject.");
        tooltip.add(TextFormatting.DARK_GRAY + "Bypasses the usual awakening requirements.");
    }

}
