package com.velralio.shinobiaddon.items.scrolls;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.sound.ShinobiAddonSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemJutsu;

/**
 * Scrolls that grant a fixed amount of Jutsu XP to whatever Narutomod jutsu
 * item the player is holding in their other hand.
 *
 * <p>Three tiers are supported through item metadata:
 * <ul>
 *   <li>meta 0 - {@link #TIER_SMALL} (50 jutsu XP)</li>
 *   <li>meta 1 - {@link #TIER_MAJOR} (150 jutsu XP)</li>
 *   <li>meta 2 - {@link #TIER_GRAND} (350 jutsu XP, glint-enchanted)</li>
 * </ul>
 *
 * <p>The scroll is consumed on use. If the player is in creative mode the
 * scroll is not consumed.
 *
 * <p>Usage flow:
 * <ol>
 *   <li>Hold a jutsu item in the main or off hand.</li>
 *   <li>Hold the XP scroll in the other hand and right-click to use.</li>
 * </ol>
 *
 * <p>If the held jutsu item is already at the maximum XP bracket for its
 * current jutsu, the scroll is rejected so the player does not lose it.
 */
public class ItemJutsuXpScroll extends Item {

    /**
     * Tier constants are both item metadata values and indexes into the three parallel arrays
     * below. They must stay 0 to TOTAL_VARIANTS-1 and in the same order as those arrays.
     */
    public static final int TIER_SMALL = 0;
    public static final int TIER_MAJOR = 1;
    public static final int TIER_GRAND = 2;
    public static final int TOTAL_VARIANTS = 3;

    /**
     * These arrays are indexed by metadata. A new tier needs an entry in all three, a larger
     * TOTAL_VARIANTS and a case in tierKey, or the tooltip and use paths will index past the end.
     */
    private static final int[] XP_AMOUNTS   = {  50,  150,  350 };
    private static final String[] TIER_NAMES = { "Small", "Major", "Grand" };
    private static final TextFormatting[] TIER_COLORS = {
        TextFormatting.GRAY,
        TextFormatting.YELLOW,
        TextFormatting.GOLD
    };

    /**
     * One registered item covers all three tiers, and the stack metadata selects the tier.
     */
    public ItemJutsuXpScroll() {
        super();
        this.setRegistryName("dynamicdojutsu", "jutsu_xp_scroll");
        this.func_77655_b("dynamicdojutsu.jutsu_xp_scroll");
        this.func_77627_a(true);
        this.func_77656_e(0);
        this.func_77625_d(32);
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
    }

    /* -------------------------------------------------------------------- */
    /*  Naming / model lookup                                                 */
    /* -------------------------------------------------------------------- */

    @Override
    public String func_77667_c(final ItemStack stack) {
        // Out-of-range metadata keeps the base key with no suffix rather than the "small" that
        // tierKey would return. Meta 1, for example, yields the base key plus ".major".
        int meta = stack.func_77960_j();
        if (meta < 0 || meta >= TOTAL_VARIANTS) {
            return super.func_77667_c(stack);
        }
        return super.func_77667_c(stack) + "." + tierKey(meta);
    }

    /**
     * Any value other than TIER_MAJOR or TIER_GRAND maps to "small", including negative and
     * out-of-range metadata.
     */
    public static String tierKey(final int meta) {
        switch (meta) {
            case TIER_MAJOR: return "major";
            case TIER_GRAND: return "grand";
            default:         return "small";
        }
    }

    /* -------------------------------------------------------------------- */
    /*  Creative menu + visuals                                              */
    /* -------------------------------------------------------------------- */

    @SideOnly(Side.CLIENT)
    @Override
    public void func_150895_a(final CreativeTabs tab, final NonNullList<ItemStack> items) {
        if (!this.func_194125_a(tab)) {
            return;
        }

        // Adds one single-item stack for each tier, with metas 0, 1 and 2.
        for (int meta = 0; meta < TOTAL_VARIANTS; meta++) {
            items.add(new ItemStack(this, 1, meta));
        }
    }

    @Override
    public boolean func_77636_d(final ItemStack stack) {
        // Only the grand tier glints; smaller tiers are plain.
        return stack.func_77960_j() == TIER_GRAND;
    }

    /* -------------------------------------------------------------------- */
    /*  Tooltip                                                               */
    /* -------------------------------------------------------------------- */

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(final ItemStack stack, @Nullable final World worldIn,
            final List<String> tooltip, final ITooltipFlag flagIn) {
        // Unknown metadata adds no lines, which also keeps the array lookups below in bounds.
        int meta = stack.func_77960_j();
        if (meta < 0 || meta >= TOTAL_VARIANTS) {
            return;
        }

        int amount = XP_AMOUNTS[meta];
        tooltip.add(TextFormatting.GRAY + "Grants " + TextFormatting.AQUA + amount
            + TextFormatting.GRAY + " Jutsu XP");
        // Only the grand tier adds bold on top of its tier colour.
        tooltip.add(TIER_COLORS[meta] + (meta == TIER_GRAND ? TextFormatting.BOLD.toString() : "")
            + TIER_NAMES[meta] + " Scroll");
        tooltip.add(TextFormatting.DARK_GRAY + "Hold a jutsu item, then right-click");
    }

    /* -------------------------------------------------------------------- */
    /*  Usage                                                                 */
    /* -------------------------------------------------------------------- */

    @Override
    public ActionResult<ItemStack> func_77659_a(final World world, final EntityPlayer player,
            final EnumHand hand) {
        ItemStack scrollStack = player.func_184586_b(hand);
        int meta = scrollStack.func_77960_j();
        // Out-of-range metadata passes before any lookup, so XP_AMOUNTS is never indexed out of
        // bounds.
        if (meta < 0 || meta >= TOTAL_VARIANTS) {
            return new ActionResult<ItemStack>(EnumActionResult.PASS, scrollStack);
        }

        // With field_72995_K set, this returns SUCCESS without touching XP. The grant,
        // consumption, messages, sound and func_185145_a call happen only when it is unset.
        if (world.field_72995_K) {
            return new ActionResult<ItemStack>(EnumActionResult.SUCCESS, scrollStack);
        }

        // Prefer the offhand if the scroll is in the mainhand, and vice-versa.
        EnumHand otherHand = (hand == EnumHand.MAIN_HAND) ? EnumHand.OFF_HAND : EnumHand.MAIN_HAND;
        ItemStack jutsuStack = findJutsuItem(player, otherHand, hand);

        if (jutsuStack.func_190926_b()) {
            player.func_145747_a(new TextComponentString(
                TextFormatting.RED + "Hold a jutsu item in your other hand to use this scroll."));
            return new ActionResult<ItemStack>(EnumActionResult.FAIL, scrollStack);
        }

        // The cast holds because findJutsuItem only returns non-empty stacks whose item is an
        // ItemJutsu.Base.
        ItemJutsu.Base jutsuItem = (ItemJutsu.Base) jutsuStack.func_77973_b();

        // Reject the use if the jutsu item is already at or above the current bracket
        // ceiling, so we never silently waste the scroll.
        int currentXp   = jutsuItem.getCurrentJutsuXp(jutsuStack);
        int requiredXp  = jutsuItem.getCurrentJutsuRequiredXp(jutsuStack);
        // The cap is three times the current requirement. With requiredXp 100 the cap is 300, so
        // the scroll is refused at 300 but accepted at 299. The grant below is not trimmed to the
        // remaining headroom.
        int maxXp       = requiredXp * 3;
        if (currentXp >= maxXp) {
            String jutsuName = ItemJutsu.getCurrentJutsu(jutsuStack).getName();
            player.func_145747_a(new TextComponentString(
                TextFormatting.RED + jutsuName + " is already at maximum XP. The scroll is not consumed."));
            return new ActionResult<ItemStack>(EnumActionResult.FAIL, scrollStack);
        }

        // Capture the jutsu name before granting XP.
        ItemJutsu.JutsuEnum currentJutsu = null;
        try {
            currentJutsu = ItemJutsu.getCurrentJutsu(jutsuStack);
        } catch (Exception ignored) { }
        String jutsuName = (currentJutsu != null) ? currentJutsu.getName() : "Unknown Jutsu";

        int xpAmount = XP_AMOUNTS[meta];
        // XP is granted before the scroll is consumed, and the full tier amount is always passed.
        jutsuItem.addCurrentJutsuXp(jutsuStack, xpAmount);

        // Consume the scroll (creative-mode users are exempt).
        if (!player.func_184812_l_()) {
            // Once the count reaches zero, the hand is set to the shared empty stack.
            scrollStack.func_190918_g(1);
            if (scrollStack.func_190926_b()) {
                player.func_184611_a(hand, ItemStack.field_190927_a);
            }
        }

        // The value is re-read after the grant instead of computed as currentXp + xpAmount. The
        // shown denominator is requiredXp from before the grant, not maxXp.
        int newXp = jutsuItem.getCurrentJutsuXp(jutsuStack);

        player.func_146105_b(new TextComponentString(
            TextFormatting.AQUA + "+" + xpAmount + " XP" + TextFormatting.GRAY + " to "
            + TextFormatting.WHITE + jutsuName
            + TextFormatting.GRAY + " (" + newXp + "/" + requiredXp + ")"), true);

        // Pitch is randomised between 0.9 and 1.1.
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            ShinobiAddonSounds.OPEN_BOOK_FLIP_1, SoundCategory.PLAYERS,
            1.0F, 0.9F + world.field_73012_v.nextFloat() * 0.2F);
        player.func_184811_cZ().func_185145_a(this, 10);

        return new ActionResult<ItemStack>(EnumActionResult.SUCCESS, scrollStack);
    }

    /**
     * Locates the first {@link ItemJutsu.Base} jutsu item in the player's
     * preferred hand, then the fallback hand if the preferred is empty or not a
     * jutsu item. Returns {@link ItemStack#field_190927_a} if neither hand
     * holds a jutsu item.
     */
    private static ItemStack findJutsuItem(final EntityPlayer player, final EnumHand preferredHand,
            final EnumHand fallbackHand) {
        // Empty stacks are checked first, so an empty hand never counts as a jutsu item.
        ItemStack preferred = player.func_184586_b(preferredHand);
        if (!preferred.func_190926_b() && preferred.func_77973_b() instanceof ItemJutsu.Base) {
            return preferred;
        }

        ItemStack fallback = player.func_184586_b(fallbackHand);
        if (!fallback.func_190926_b() && fallback.func_77973_b() instanceof ItemJutsu.Base) {
            return fallback;
        }

        // Callers must test for the empty stack before casting the item.
        return ItemStack.field_190927_a;
    }
}
