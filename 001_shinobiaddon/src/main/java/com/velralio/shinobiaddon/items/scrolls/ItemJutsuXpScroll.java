/*
 * A stackable scroll in three metadata tiers adds a fixed amount of jutsu XP to a jutsu item held
 * in either hand. The metadata value is the tier: it indexes the parallel XP, name and colour
 * arrays and also picks the translation-key suffix, the creative-tab variants and the glint. On a
 * server right-click the scroll finds a jutsu item and refuses if its XP has reached three times
 * the required amount. Otherwise it adds the tier's XP, spends one scroll unless the player is in
 * creative mode, reports the new total, plays a page sound and starts a short cooldown.
 */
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

public class ItemJutsuXpScroll extends Item {

    public static final int TIER_SMALL = 0;
    public static final int TIER_MAJOR = 1;
    public static final int TIER_GRAND = 2;
    public static final int TOTAL_VARIANTS = 3;

    /**
     * Indexed by tier: metadata 0 grants 50, 1 grants 150 and 2 grants 350; all three arrays must
     * keep TOTAL_VARIANTS entries in the same tier order.
     */
    private static final int[] XP_AMOUNTS = {50, 150, 350};
    private static final String[] TIER_NAMES = {"Small", "Major", "Grand"};
    private static final TextFormatting[] TIER_COLORS = {
        TextFormatting.GRAY,
        TextFormatting.YELLOW,
        TextFormatting.GOLD
    };

    /**
     * Subtypes are on and durability is zero, so metadata is kept as the tier rather than treated
     * as damage; up to 32 scrolls of one tier stack together.
     */
    public ItemJutsuXpScroll() {
        this.setRegistryName("shinobiaddon", "jutsu_xp_scroll");
        this.func_77655_b("shinobiaddon.jutsu_xp_scroll");
        this.func_77627_a(true);
        this.func_77656_e(0);
        this.func_77625_d(32);
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
    }

    /**
     * Appends the tier suffix to the base key, e.g. metadata 1 gives the base key plus ".major";
     * out-of-range metadata falls back to the bare base key.
     */
    @Override
    public String func_77667_c(ItemStack stack) {
        int tier = stack.func_77960_j();
        if (tier >= 0 && tier < TOTAL_VARIANTS) {
            return super.func_77667_c(stack) + "." + tierKey(tier);
        }
        return super.func_77667_c(stack);
    }

    /**
     * Unknown tiers map to "small"; the caller in this class only passes tiers already checked
     * against TOTAL_VARIANTS.
     */
    public static String tierKey(int tier) {
        switch (tier) {
            case TIER_SMALL: return "small";
            case TIER_MAJOR: return "major";
            case TIER_GRAND: return "grand";
            default:         return "small";
        }
    }

    /**
     * Lists one stack per tier, metadata 0 through 2, and only when the requested tab is one this
     * item belongs to.
     */
    @SideOnly(Side.CLIENT)
    public void func_150895_a(CreativeTabs tab, NonNullList<ItemStack> items) {
        if (!this.func_194125_a(tab)) return;
        for (int i = 0; i < TOTAL_VARIANTS; i++) {
            items.add(new ItemStack(this, 1, i));
        }
    }

    /**
     * Only the Grand tier shows the enchantment glint.
     */
    @Override
    public boolean func_77636_d(ItemStack stack) {
        return stack.func_77960_j() == TIER_GRAND;
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        int tier = stack.func_77960_j();
        // Out-of-range metadata adds no tooltip lines, which also keeps the array lookups below in
        // bounds.
        if (tier < 0 || tier >= TOTAL_VARIANTS) return;

        int amount = XP_AMOUNTS[tier];
        tooltip.add(TextFormatting.GRAY + "Grants " + TextFormatting.AQUA + amount + TextFormatting.GRAY + " Jutsu XP");
        tooltip.add(TIER_COLORS[tier] + (tier == TIER_GRAND ? TextFormatting.BOLD.toString() : "") + TIER_NAMES[tier] + " Scroll");
        tooltip.add(TextFormatting.DARK_GRAY + "Hold a jutsu item, then right-click");
    }

    @Override
    public net.minecraft.util.ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack scrollStack = player.func_184586_b(hand);
        int tier = scrollStack.func_77960_j();

        // Invalid metadata returns PASS so the click falls through to other handling; this check
        // runs on both sides, before the client's early return.
        if (tier < 0 || tier >= TOTAL_VARIANTS) {
            return new net.minecraft.util.ActionResult<>(net.minecraft.util.EnumActionResult.PASS, scrollStack);
        }

        // The client only reports success; the XP change and the scroll removal happen on the
        // server.
        if (world.field_72995_K) {
            return new net.minecraft.util.ActionResult<>(net.minecraft.util.EnumActionResult.SUCCESS, scrollStack);
        }

        // ── Find the jutsu item, preferring the hand that ISN'T holding the scroll ──
        EnumHand otherHand = (hand == EnumHand.MAIN_HAND) ? EnumHand.OFF_HAND : EnumHand.MAIN_HAND;
        // With the scroll in the main hand, the off hand is searched first and then the main hand,
        // and the reverse when the scroll is in the off hand.
        ItemStack jutsuStack = findJutsuItem(player, otherHand, hand);

        if (jutsuStack.func_190926_b()) {
            player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                TextFormatting.RED + "Hold a jutsu item in your other hand to use this scroll."
            ));
            return new net.minecraft.util.ActionResult<>(net.minecraft.util.EnumActionResult.FAIL, scrollStack);
        }

        // The cast holds because findJutsuItem returns only empty stacks or stacks whose item is
        // an ItemJutsu.Base, and the empty case was handled above.
        ItemJutsu.Base jutsuItem = (ItemJutsu.Base) jutsuStack.func_77973_b();
        int currentXp = jutsuItem.getCurrentJutsuXp(jutsuStack);
        int requiredXp = jutsuItem.getCurrentJutsuRequiredXp(jutsuStack);
        // The cap is three times the current requirement: with requiredXp 100, a jutsu at 300 or
        // more is refused, while one at 290 still passes and receives the full 350 from a Grand
        // scroll.
        int maxXp = requiredXp * 3;

        if (currentXp >= maxXp) {
            String jutsuName = jutsuItem.getCurrentJutsu(jutsuStack).getName();
            player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                TextFormatting.RED + jutsuName + " is already at maximum XP. The scroll is not consumed."
            ));
            return new net.minecraft.util.ActionResult<>(net.minecraft.util.EnumActionResult.FAIL, scrollStack);
        }

        // ── Get jutsu name ──
        ItemJutsu.JutsuEnum currentJutsu = null;
        // The name lookup is wrapped so that a failure here shows "Unknown Jutsu" instead of
        // aborting after the XP has been checked.
        try { currentJutsu = jutsuItem.getCurrentJutsu(jutsuStack); } catch (Exception ignored) {}
        String jutsuName = currentJutsu != null ? currentJutsu.getName() : "Unknown Jutsu";

        int xpAmount = XP_AMOUNTS[tier];

        // ── Add XP ──
        jutsuItem.addCurrentJutsuXp(jutsuStack, xpAmount);

        // ── Consume scroll ──
        if (!player.func_184812_l_()) {
            // Creative players keep the scroll; when the last scroll is used, the hand is
            // explicitly set to the empty stack.
            scrollStack.func_190918_g(1);
            if (scrollStack.func_190926_b()) {
                player.func_184611_a(hand, ItemStack.field_190927_a);
            }
        }

        // ── Feedback ──
        int newXp = jutsuItem.getCurrentJutsuXp(jutsuStack);
        // The action-bar text pairs the XP read back after adding with the requirement read before
        // it, e.g. "+150 XP to <name> (230/100)".
        player.func_146105_b(new net.minecraft.util.text.TextComponentString(
            TextFormatting.AQUA + "+" + xpAmount + " XP" + TextFormatting.GRAY + " to "
            + TextFormatting.WHITE + jutsuName + TextFormatting.GRAY + " (" + newXp + "/" + requiredXp + ")"
        ), true);

        // A null player makes the sound play for every nearby player, including the user; pitch is
        // randomised between 0.9 and 1.1.
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                ShinobiAddonSounds.OPEN_BOOK_FLIP_1,
                net.minecraft.util.SoundCategory.PLAYERS, 1f, 0.9f + world.field_73012_v.nextFloat() * 0.2f);

        // The 10-tick cooldown is set only after a successful use, so refusals start no cooldown.
        player.func_184811_cZ().func_185145_a(this, 10);

        return new net.minecraft.util.ActionResult<>(net.minecraft.util.EnumActionResult.SUCCESS, scrollStack);
    }

    /**
     * Finds a jutsu item (NarutoMod ItemJutsu) in the player's hands.
     * Checks the preferred hand first, then the fallback hand.
     */
    private static ItemStack findJutsuItem(EntityPlayer player, EnumHand preferredHand, EnumHand fallbackHand) {
        // Check preferred hand first
        ItemStack preferred = player.func_184586_b(preferredHand);
        // Each hand qualifies only with a non-empty stack whose item is a jutsu item; the empty
        // stack returned at the end means neither hand qualified.
        if (!preferred.func_190926_b() && preferred.func_77973_b() instanceof ItemJutsu.Base) {
            return preferred;
        }

        // Check fallback hand
        ItemStack fallback = player.func_184586_b(fallbackHand);
        if (!fallback.func_190926_b() && fallback.func_77973_b() instanceof ItemJutsu.Base) {
            return fallback;
        }

        return ItemStack.field_190927_a;
    }
}
