/*
 * A single item stands for twelve stat scrolls, one per pair of stat type and tier. makeMeta packs
 * the pair into the stack's metadata, and getType and getTier unpack it. The unpacked indices pick
 * the translation-key suffix, the tooltip names and colors, and the XP amount. They also pick the
 * NinjaStatTracker getter, maximum and adder used on right-click. The translation key, tooltip and
 * use handler all reject metadata outside 0 to 11 first, since the lookup arrays only cover that
 * range. A successful use grants the tier's XP, then consumeAndPlaySound handles the stack, the
 * sound and the cooldown.
 */
package com.velralio.shinobiaddon.items.scrolls;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Unified consumable stat scroll that grants a fixed amount of stat XP to one of four
 * stat types (Taijutsu, Kenjutsu, Speed, Strength) based on the scroll's variant and tier.
 *
 * <h3>Item meta encoding</h3>
 * A single {@code ItemStatScroll} instance is used for all 12 (type × tier) combinations.
 * The {@link ItemStack#func_77960_j() metadata} encodes the variant as:
 * <pre>
 *   meta = typeIndex * 3 + tierIndex
 *   typeIndex : 0 = Taijutsu, 1 = Kenjutsu, 2 = Speed, 3 = Strength
 *   tierIndex : 0 = Small,    1 = Major,    2 = Grand
 * </pre>
 *
 * <h3>XP amounts per tier</h3>
 * <ul>
 *   <li>Small — 250 XP</li>
 *   <li>Major — 500 XP</li>
 *   <li>Grand — 1000 XP</li>
 * </ul>
 */
public class ItemStatScroll extends Item {

    /** Stat type indices. */
    public static final int TYPE_TAIJUTSU = 0;
    public static final int TYPE_KENJUTSU = 1;
    public static final int TYPE_SPEED = 2;
    public static final int TYPE_STRENGTH = 3;

    /** Tier indices. */
    public static final int TIER_SMALL = 0;
    public static final int TIER_MAJOR = 1;
    public static final int TIER_GRAND = 2;

    /** Number of distinct variants registered for this item (4 types * 3 tiers). */
    public static final int TOTAL_VARIANTS = 12;

    /** XP granted per tier. */
    private static final double[] XP_AMOUNTS = {250d, 500d, 1000d};

    /**
     * These arrays are indexed by the unpacked type and tier, so their order must match the TYPE_
     * and TIER_ constants.
     */
    private static final String[] TYPE_NAMES = {"Taijutsu", "Kenjutsu", "Speed", "Strength"};
    private static final String[] TIER_NAMES = {"Small", "Major", "Grand"};

    /** Tooltip color per stat type. */
    private static final net.minecraft.util.text.TextFormatting[] TYPE_COLORS = {
            net.minecraft.util.text.TextFormatting.RED,
            net.minecraft.util.text.TextFormatting.BLUE,
            net.minecraft.util.text.TextFormatting.GREEN,
            net.minecraft.util.text.TextFormatting.GOLD
    };

    /**
     * Tier colors: Small is gray, Major yellow and Grand gold; the array is indexed by getTier.
     */
    private static final net.minecraft.util.text.TextFormatting[] TIER_COLORS = {
            net.minecraft.util.text.TextFormatting.GRAY,
            net.minecraft.util.text.TextFormatting.YELLOW,
            net.minecraft.util.text.TextFormatting.GOLD
    };

    public ItemStatScroll() {
        super();
        this.setRegistryName("shinobiaddon", "stat_scroll");
        this.func_77655_b("shinobiaddon.stat_scroll");
        this.func_77627_a(true);
        this.func_77656_e(0);
        this.func_77625_d(32);
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
    }

    // ---------------------------------------------------------------- meta helpers ---

    public static int makeMeta(int type, int tier) {
        // Example: Speed (2) at Major (1) packs to 2*3+1 = 7. This round-trips through getType and
        // getTier only while tier stays within 0 to 2.
        return type * 3 + tier;
    }

    public static int getType(int meta) {
        // Integer division undoes the packing: meta 7 gives type 2 (Speed), and meta 11 gives 3
        // (Strength).
        return meta / 3;
    }

    public static int getTier(int meta) {
        // The remainder recovers the tier: 7 % 3 = 1 (Major), and 11 % 3 = 2 (Grand).
        return meta % 3;
    }

    /**
     * Builds a stack of count items of the packed variant on the given scrollItem, which need not
     * be this instance.
     */
    public static ItemStack makeStack(Item scrollItem, int type, int tier, int count) {
        return new ItemStack(scrollItem, count, makeMeta(type, tier));
    }

    /**
     * Returns the translation key with a per-variant suffix, e.g. {@code .taijutsu_small}.
     * Resource pack translation files should provide entries like:
     * <pre>
     *   item.shinobiaddon.stat_scroll.taijutsu_small.name=Taijutsu Scroll (Small)
     * </pre>
     */
    @Override
    public String func_77667_c(ItemStack stack) {
        int meta = stack.func_77960_j();
        // Out-of-range metadata keeps the plain base key, since variantSuffix would index past its
        // arrays.
        if (meta < 0 || meta >= TOTAL_VARIANTS) return super.func_77667_c(stack);
        return super.func_77667_c(stack) + "." + variantSuffix(meta);
    }

    public static String variantSuffix(int meta) {
        // The lowercase keys parallel TYPE_NAMES and TIER_NAMES, so meta 7 yields "speed_major".
        // There is no range check here; the caller in this class checks the range first.
        String[] typeKeys = {"taijutsu", "kenjutsu", "speed", "strength"};
        String[] tierKeys = {"small", "major", "grand"};
        int type = getType(meta);
        int tier = getTier(meta);
        return typeKeys[type] + "_" + tierKeys[tier];
    }

    // ---------------------------------------------------------------- creative tab ---

    @SideOnly(Side.CLIENT)
    @Override
    public void func_150895_a(net.minecraft.creativetab.CreativeTabs tab,
                              net.minecraft.util.NonNullList<ItemStack> items) {
        // Nothing is added when func_194125_a(tab) is false. Otherwise all metas 0 to 11 are
        // listed in type-major order, from Taijutsu Small to Strength Grand.
        if (!this.func_194125_a(tab)) return;
        for (int i = 0; i < TOTAL_VARIANTS; i++) {
            items.add(new ItemStack(this, 1, i));
        }
    }

    // -------------------------------------------------------------- glint & tooltip ---

    /**
     * Grand scrolls get an enchantment glint.
     */
    @Override
    public boolean func_77636_d(ItemStack stack) {
        // Only the tier is read, with no range check; metas 2, 5, 8 and 11 are Grand and so get
        // the glint.
        return getTier(stack.func_77960_j()) == TIER_GRAND;
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack stack, @Nullable net.minecraft.world.World worldIn,
                             List<String> tooltip, net.minecraft.client.util.ITooltipFlag flagIn) {
        int meta = stack.func_77960_j();
        // Out-of-range metadata adds no tooltip lines at all.
        if (meta < 0 || meta >= TOTAL_VARIANTS) return;

        int type = getType(meta);
        int tier = getTier(meta);
        double amount = XP_AMOUNTS[tier];

        // "%.0f" prints the amount without decimals, so meta 7 shows "Grants 500 Speed XP". The
        // number and stat name are in the type color and the rest is gray.
        tooltip.add(net.minecraft.util.text.TextFormatting.GRAY
                + "Grants " + TYPE_COLORS[type]
                + String.format("%.0f", amount) + " " + TYPE_NAMES[type]
                + net.minecraft.util.text.TextFormatting.GRAY + " XP");

        // Bold must follow the color code, since a color code resets formatting.
        String suffix = TIER_COLORS[tier].toString();
        if (tier == TIER_GRAND) {
            suffix = suffix + net.minecraft.util.text.TextFormatting.BOLD;
        }
        tooltip.add(suffix + TIER_NAMES[tier] + " Scroll");
        tooltip.add(net.minecraft.util.text.TextFormatting.DARK_GRAY + "Right-click to use");
    }

    // ---------------------------------------------------------------- right-click ----

    @Override
    public ActionResult<ItemStack> func_77659_a(World worldIn, EntityPlayer playerIn, EnumHand handIn) {
        ItemStack stack = playerIn.func_184586_b(handIn);
        int meta = stack.func_77960_j();
        // Metadata is checked before the world flag, so an invalid stack returns PASS regardless
        // of that flag and grants nothing.
        if (meta < 0 || meta >= TOTAL_VARIANTS) {
            return new ActionResult<>(EnumActionResult.PASS, stack);
        }
        // With field_72995_K set, the handler stops here with SUCCESS; XP and the stack change
        // only when it is false.
        if (worldIn.field_72995_K) {
            return new ActionResult<>(EnumActionResult.SUCCESS, stack);
        }

        int type = getType(meta);
        int tier = getTier(meta);

        double currentXp = getCurrentXp(playerIn, type);
        double maxXp = getMaxXp(type);

        // This only tests whether the stat is already at or above its maximum. A stat just below
        // the maximum still gets the full tier amount passed to addXp, since the amount is not
        // compared with the remaining room.
        if (currentXp >= maxXp) {
            // At max for this stat — refuse cleanly without consuming the scroll.
            playerIn.func_145747_a(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.RED
                            + "Your " + TYPE_NAMES[type]
                            + " is already at maximum XP. The scroll is not consumed."));
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }

        double amount = XP_AMOUNTS[tier];
        // XP is added before the stack is touched, and consumeAndPlaySound runs only after a
        // grant.
        addXp(playerIn, type, amount);
        consumeAndPlaySound(playerIn, stack, handIn);
        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }

    /** Shared post-use sequence: shrink stack, play flip sound, apply use cooldown. */
    private void consumeAndPlaySound(EntityPlayer player, ItemStack stack, EnumHand hand) {
        // When func_184812_l_() is true, the stack is left whole. Otherwise one scroll is removed,
        // and a stack emptied by that is replaced in the same hand with ItemStack.field_190927_a.
        if (!player.func_184812_l_()) {
            stack.func_190918_g(1);
            if (stack.func_190926_b()) {
                player.func_184611_a(hand, ItemStack.field_190927_a);
            }
        }
        // The sound plays at the player's position at volume 1, with its pitch randomized by the
        // world's random to between 0.9 and just under 1.1.
        player.field_70170_p.func_184148_a(null,
                player.field_70165_t, player.field_70163_u, player.field_70161_v,
                com.velralio.shinobiaddon.sound.ShinobiAddonSounds.OPEN_BOOK_FLIP_1,
                net.minecraft.util.SoundCategory.PLAYERS,
                1.0F, 0.9F + player.field_70170_p.field_73012_v.nextFloat() * 0.2F);
        // The cooldown of 10 is set on the item itself, so it covers all twelve variants at once.
        player.func_184811_cZ().func_185145_a(this, 10);
    }

    // --------------------------------------------------------------- stat helpers ----

    private static double getCurrentXp(EntityPlayer player, int type) {
        // Maps a type index to the matching NinjaStatTracker getter. The use handler only passes 0
        // to 3, so the default of 0 is not reached from there.
        switch (type) {
            case TYPE_TAIJUTSU: return NinjaStatTracker.getTaijutsuXp(player);
            case TYPE_KENJUTSU: return NinjaStatTracker.getKenjutsuXp(player);
            case TYPE_SPEED:    return NinjaStatTracker.getSpeedXp(player);
            case TYPE_STRENGTH: return NinjaStatTracker.getStrengthXp(player);
            default: return 0;
        }
    }

    /**
     * Same mapping for the per-stat maximum, which takes no player argument.
     */
    private static double getMaxXp(int type) {
        switch (type) {
            case TYPE_TAIJUTSU: return NinjaStatTracker.getMaxTaijutsuXp();
            case TYPE_KENJUTSU: return NinjaStatTracker.getMaxKenjutsuXp();
            case TYPE_SPEED:    return NinjaStatTracker.getMaxSpeedXp();
            case TYPE_STRENGTH: return NinjaStatTracker.getMaxStrengthXp();
            default: return 0;
        }
    }

    /**
     * Same mapping for adding XP; an unknown type adds nothing.
     */
    private static void addXp(EntityPlayer player, int type, double amount) {
        switch (type) {
            case TYPE_TAIJUTSU: NinjaStatTracker.addTaijutsuXp(player, amount); break;
            case TYPE_KENJUTSU: NinjaStatTracker.addKenjutsuXp(player, amount); break;
            case TYPE_SPEED:    NinjaStatTracker.addSpeedXp(player, amount); break;
            case TYPE_STRENGTH: NinjaStatTracker.addStrengthXp(player, amount); break;
            default: break;
        }
    }
}
