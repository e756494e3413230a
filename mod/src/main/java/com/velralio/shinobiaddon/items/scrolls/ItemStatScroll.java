/*
 * Implements one item with 15 metadata variants. Each variant is a scroll that adds a fixed amount
 * of XP to one of five stats held by NinjaStatTracker. The metadata packs a type and a tier as
 * type * 3 + tier. makeMeta, getType and getTier convert between the two forms, and the parallel
 * arrays of names, colours and XP amounts are indexed by the unpacked values. On use, the server
 * compares the stat's current XP with its cap from NinjaStatTracker.getXpCap and refuses without
 * consuming the scroll when the cap is reached. Otherwise it adds the tier's XP, consumes one
 * scroll and plays a sound.
 */
package com.velralio.shinobiaddon.items.scrolls;

import com.velralio.shinobiaddon.config.NinjaStatConfig;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.sound.ShinobiAddonSounds;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;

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

public class ItemStatScroll extends Item {

    /**
     * Type ids also index TYPE_NAMES, TYPE_COLORS and the typeKeys array in variantSuffix, so the
     * order of those arrays must match these constants.
     */
    public static final int TYPE_TAIJUTSU  = 0;
    public static final int TYPE_KENJUTSU  = 1;
    public static final int TYPE_SPEED     = 2;
    public static final int TYPE_STRENGTH  = 3;
    public static final int TYPE_GENJUTSU  = 4;

    /**
     * Tier ids index XP_AMOUNTS, TIER_NAMES, TIER_COLORS and tierKeys. Having three tiers is why
     * the packing multiplies by 3.
     */
    public static final int TIER_SMALL = 0;
    public static final int TIER_MAJOR = 1;
    public static final int TIER_GRAND = 2;

    /**
     * Five types times three tiers gives 15. So metadata 0 to 14 is valid, and the name, tooltip
     * and use methods treat anything outside that range as no variant.
     */
    public static final int TOTAL_VARIANTS = 15;

    /**
     * XP granted per tier: Small 250, Major 500, Grand 1000.
     */
    private static final double[] XP_AMOUNTS = {250.0, 500.0, 1000.0};

    private static final String[] TYPE_NAMES = {"Taijutsu", "Kenjutsu", "Speed", "Strength", "Genjutsu"};
    private static final String[] TIER_NAMES = {"Small", "Major", "Grand"};

    private static final TextFormatting[] TYPE_COLORS = {
            TextFormatting.RED,
            TextFormatting.BLUE,
            TextFormatting.GREEN,
            TextFormatting.GOLD,
            TextFormatting.LIGHT_PURPLE
    };
    private static final TextFormatting[] TIER_COLORS = {
            TextFormatting.GRAY,
            TextFormatting.YELLOW,
            TextFormatting.GOLD
    };

    public ItemStatScroll() {
        this.setRegistryName("dynamicdojutsu", "stat_scroll");
        this.func_77655_b("dynamicdojutsu.stat_scroll");
        this.func_77627_a(true);
        this.func_77656_e(0);
        this.func_77625_d(32);
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
    }

    /**
     * Example: Speed (2) at Grand (2) gives 2 * 3 + 2 = 8, and getType(8) = 2 and getTier(8) = 2
     * recover both. Tier must be 0 to 2, because a tier of 3 would read back as the next type with
     * tier 0.
     */
    public static int makeMeta(int type, int tier) {
        return type * 3 + tier;
    }

    public static int getType(int meta) {
        return meta / 3;
    }

    public static int getTier(int meta) {
        return meta % 3;
    }

    public static ItemStack makeStack(Item scrollItem, int type, int tier, int count) {
        return new ItemStack(scrollItem, count, makeMeta(type, tier));
    }

    @Override
    public String func_77667_c(ItemStack stack) {
        int meta = stack.func_77960_j();
        // Outside 0 to 14 the parent's string is returned unchanged. Inside that range a dot and
        // the variant suffix are appended, so meta 8 adds ".speed_grand".
        if (meta < 0 || meta >= TOTAL_VARIANTS) return super.func_77667_c(stack);
        return super.func_77667_c(stack) + "." + variantSuffix(meta);
    }

    /**
     * Uses its own lowercase key arrays, kept in the same order as the type and tier constants.
     * Meta must be 0 to 14, since a larger value indexes past typeKeys.
     */
    public static String variantSuffix(int meta) {
        String[] typeKeys  = {"taijutsu", "kenjutsu", "speed", "strength", "genjutsu"};
        String[] tierKeys  = {"small", "major", "grand"};
        int type = getType(meta);
        int tier = getTier(meta);
        return typeKeys[type] + "_" + tierKeys[tier];
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_150895_a(CreativeTabs tab, NonNullList<ItemStack> items) {
        // When func_194125_a accepts the tab, adds one stack per metadata value from 0 to 14.
        if (!this.func_194125_a(tab)) return;
        for (int i = 0; i < TOTAL_VARIANTS; i++) {
            items.add(new ItemStack(this, 1, i));
        }
    }

    @Override
    public boolean func_77636_d(ItemStack stack) {
        // True only for tier 2, which means metas 2, 5, 8, 11 and 14.
        return getTier(stack.func_77960_j()) == TIER_GRAND;
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        int meta = stack.func_77960_j();
        if (meta < 0 || meta >= TOTAL_VARIANTS) return;

        int type = getType(meta);
        int tier = getTier(meta);
        // Example: meta 7 is type 2 (Speed) and tier 1, so the tooltip reads "Grants 500 Speed XP"
        // and "Major Scroll".
        double amount = XP_AMOUNTS[tier];

        tooltip.add(TextFormatting.GRAY + "Grants " + TYPE_COLORS[type] + String.format("%.0f", amount) + " " +
                TYPE_NAMES[type] + TextFormatting.GRAY + " XP");
        tooltip.add(TIER_COLORS[tier] + (tier == TIER_GRAND ? TextFormatting.BOLD.toString() : "") +
                TIER_NAMES[tier] + " Scroll");
        tooltip.add(TextFormatting.DARK_GRAY + "Right-click to use");
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);
        int meta = stack.func_77960_j();
        // The range check comes before the world check, so an invalid meta returns PASS whatever
        // the value of world.field_72995_K.
        if (meta < 0 || meta >= TOTAL_VARIANTS) return new ActionResult<>(EnumActionResult.PASS, stack);

        if (world.field_72995_K) {
            return new ActionResult<>(EnumActionResult.SUCCESS, stack);
        }

        int type = getType(meta);
        int tier = getTier(meta);

        double currentXp = getCurrentXp(player, type);
        double maxXp     = getMaxXp(player, type);

        // The check is made before adding, so a stat 1 XP below its cap still takes the full
        // amount. With a cap of 5000 and a current value of 4999, a Grand scroll adds 1000; this
        // method does not trim the amount to the room left.
        if (currentXp >= maxXp) {
            player.func_145747_a(new TextComponentString(TextFormatting.RED + "Your " + TYPE_NAMES[type] +
                    " is already at maximum XP. The scroll is not consumed."));
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }

        double amount = XP_AMOUNTS[tier];
        addXp(player, type, amount);

        // Reached only after addXp, so a scroll is used up only once a grant has been made.
        consumeAndPlaySound(player, stack, hand);

        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }

    private void consumeAndPlaySound(EntityPlayer player, ItemStack stack, EnumHand hand) {
        // When func_184812_l_ is true the count is left alone. If taking one empties the stack,
        // the hand slot is set to ItemStack.field_190927_a.
        if (!player.func_184812_l_()) {
            stack.func_190918_g(1);
            if (stack.func_190926_b()) {
                player.func_184611_a(hand, ItemStack.field_190927_a);
            }
        }

        // Pitch is 0.9 plus a random float in [0, 1) times 0.2, so it falls between 0.9 and just
        // under 1.1.
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                ShinobiAddonSounds.OPEN_BOOK_FLIP_1, SoundCategory.PLAYERS,
                1.0F, 0.9F + player.field_70170_p.field_73012_v.nextFloat() * 0.2F);

        // Runs on every successful use, including when func_184812_l_ skipped the decrement.
        player.func_184811_cZ().func_185145_a(this, 10);
    }

    /**
     * An unknown type returns 0.0. Since getMaxXp also returns 0.0 for it, currentXp >= maxXp
     * holds and the use is refused rather than granted.
     */
    private static double getCurrentXp(EntityPlayer player, int type) {
        switch (type) {
            case TYPE_TAIJUTSU:  return NinjaStatTracker.getTaijutsuXp(player);
            case TYPE_KENJUTSU:  return NinjaStatTracker.getKenjutsuXp(player);
            case TYPE_SPEED:     return NinjaStatTracker.getSpeedXp(player);
            case TYPE_STRENGTH:  return NinjaStatTracker.getStrengthXp(player);
            case TYPE_GENJUTSU:  return NinjaStatTracker.getGenjutsuXp(player);
            default:             return 0.0;
        }
    }

    /**
     * Each cap comes from getXpCap, called with that stat's key string and its per-level value
     * from NinjaStatConfig.
     */
    private static double getMaxXp(EntityPlayer player, int type) {
        switch (type) {
            case TYPE_TAIJUTSU:  return NinjaStatTracker.getXpCap(player, "stat_taijutsu_xp",  NinjaStatConfig.taijutsuXpPerLevel);
            case TYPE_KENJUTSU:  return NinjaStatTracker.getXpCap(player, "stat_kenjutsu_xp",  NinjaStatConfig.kenjutsuXpPerLevel);
            case TYPE_SPEED:     return NinjaStatTracker.getXpCap(player, "stat_speed_xp",     NinjaStatConfig.speedXpPerLevel);
            case TYPE_STRENGTH:  return NinjaStatTracker.getXpCap(player, "stat_strength_xp",  NinjaStatConfig.strengthXpPerLevel);
            case TYPE_GENJUTSU:  return NinjaStatTracker.getXpCap(player, "stat_genjutsu_xp",  NinjaStatConfig.genjutsuXpPerLevel);
            default:             return 0.0;
        }
    }

    /**
     * An unknown type matches no case and adds nothing.
     */
    private static void addXp(EntityPlayer player, int type, double amount) {
        switch (type) {
            case TYPE_TAIJUTSU:  NinjaStatTracker.addTaijutsuXp(player, amount);   break;
            case TYPE_KENJUTSU:  NinjaStatTracker.addKenjutsuXp(player, amount);   break;
            case TYPE_SPEED:     NinjaStatTracker.addSpeedXp(player, amount);      break;
            case TYPE_STRENGTH:  NinjaStatTracker.addStrengthXp(player, amount);   break;
            case TYPE_GENJUTSU:  NinjaStatTracker.addGenjutsuXp(player, amount);   break;
        }
    }
}
