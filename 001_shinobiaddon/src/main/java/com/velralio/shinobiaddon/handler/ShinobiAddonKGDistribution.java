/*
 * Picks and builds at most one bloodline item for a player, using a weighted random roll over the
 * entries that player qualifies for. tryDistributeCustomKG checks the player type, the
 * distribution mode from KGConfig, the server-side ninja advancement and the stored
 * battle_experience value. It then draws a number below the sum from calculateTotalCustomWeight
 * and walks the same entries in the same order, adding each weight until the running sum reaches
 * the roll. The three dojutsu entries only take part in RANDOM or DYNAMIC mode, and each of the
 * four release entries needs hasElementRequirement to pass. A chosen entry grants its advancement,
 * may strip base-mod eye items from the inventory, and returns the new stack for the caller to
 * place.
 */
package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.config.KGConfig;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.function.Predicate;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.Mod;
import net.narutomod.item.ItemByakugan;
import net.narutomod.item.ItemDoton;
import net.narutomod.item.ItemFuton;
import net.narutomod.item.ItemInton;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemMangekyoSharingan;
import net.narutomod.item.ItemMangekyoSharinganEternal;
import net.narutomod.item.ItemMangekyoSharinganObito;
import net.narutomod.item.ItemRaiton;
import net.narutomod.item.ItemSharingan;
import net.narutomod.item.ItemSuiton;
import net.narutomod.item.ItemTenseigan;

@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class ShinobiAddonKGDistribution {

    private static final String NINJA_ADVANCEMENT = "narutomod:ninjaachievement";

    /**
     * Returns the empty stack when nothing is chosen: for a non-player entity, in BASE mode,
     * without the ninja advancement, below the general experience threshold, with a total weight
     * of zero, or when the roll lands on a dojutsu whose own experience threshold is unmet.
     */
    public static ItemStack tryDistributeCustomKG(EntityLivingBase entity, World world, int x, int y, int z) {
        if (!(entity instanceof EntityPlayer)) return ItemStack.field_190927_a;
        EntityPlayer player = (EntityPlayer) entity;

        boolean isBase = isBaseMode();
        if (isBase) {
            return ItemStack.field_190927_a;
        }

        // Checked before any weights are summed, so players without the advancement never take a
        // random draw.
        if (!hasNinjaAdvancement(player)) {
            return ItemStack.field_190927_a;
        }

        // This general threshold gates every entry; each dojutsu also has its own threshold, which
        // is checked later inside its give method.
        double battleExp = getRawBattleExperience(player);
        if (battleExp < KGConfig.minNinjaExpForKG) {
            return ItemStack.field_190927_a;
        }

        // A total of zero or less means no entry can be picked, and it also keeps the roll below
        // from being scaled by a non-positive number.
        double totalWeight = calculateTotalCustomWeight(player);
        if (totalWeight <= 0) return ItemStack.field_190927_a;
        // The roll lies in [0, totalWeight). Example: in RANDOM mode with sharingan 10, byakugan
        // 10, ketsuryugan 5 and only steel (20) qualifying, the total is 45. A roll of 12.3 passes
        // 10, stops at 20 and yields the byakugan; a roll of 30 reaches steel at 45.
        double roll = entity.func_70681_au().nextDouble() * totalWeight;
        double currentWeight = 0;

        // The checks and their order from here down must mirror calculateTotalCustomWeight. An
        // entry counted there but skipped here, or the reverse, shifts every later band and
        // changes the odds.
        if (isRandomDojutsuMode() || isDynamicMode()) {
            currentWeight += KGConfig.sharinganWeight;
            // If a give method refuses because its threshold is unmet, its empty stack is returned
            // at once and the roll does not move on to the next entry.
            if (roll <= currentWeight) return giveSharingan(player, world);

            currentWeight += KGConfig.byakuganWeight;
            if (roll <= currentWeight) return giveByakugan(player, world);

            currentWeight += KGConfig.ketsuryuganWeight;
            if (roll <= currentWeight) return giveKetsuryugan(player, world);
        }

        // Each release entry joins the roll only when the player has at least one of its listed
        // elements; steel accepts either doton or raiton.
        if (hasElementRequirement(player, (ItemJutsu.Base) ItemDoton.block, (ItemJutsu.Base) ItemRaiton.block, null)) {
            currentWeight += KGConfig.steelWeight;
            if (roll <= currentWeight)
                return giveCustomKG(player, ShinobiAddonItems.STEEL_RELEASE, world, "steel_release_acquired");
        }

        if (hasElementRequirement(player, (ItemJutsu.Base) ItemFuton.block, (ItemJutsu.Base) ItemRaiton.block, null)) {
            currentWeight += KGConfig.swiftWeight;
            if (roll <= currentWeight)
                return giveCustomKG(player, ShinobiAddonItems.SWIFT_RELEASE, world, "swift_release_acquired");
        }

        if (hasElementRequirement(player, (ItemJutsu.Base) ItemFuton.block, (ItemJutsu.Base) ItemSuiton.block, null)) {
            currentWeight += KGConfig.typhoonWeight;
            if (roll <= currentWeight)
                return giveCustomKG(player, ShinobiAddonItems.TYPHOON_RELEASE, world, "typhoon_release_acquired");
        }

        // Dark has a single element, so it is only counted when inton passes.
        if (hasElementRequirement(player, (ItemJutsu.Base) ItemInton.block, null, null)) {
            currentWeight += KGConfig.darkWeight;
            if (roll <= currentWeight)
                return giveCustomKG(player, ShinobiAddonItems.DARK_RELEASE, world, "dark_release_acquired");
        }

        return ItemStack.field_190927_a;
    }

    // BATTLE EXP SYSTEM

    /**
     * Read the raw battle_experience value without writing anything back.
     */
    private static double getRawBattleExperience(EntityPlayer player) {
        // Any failure while reading the tag counts as zero experience, so a bad value blocks
        // distribution instead of throwing.
        try {
            if (!player.getEntityData().func_74764_b("battle_experience")) {
                return 0;
            }
            return player.getEntityData().func_74769_h("battle_experience");
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Per-dojutsu exp check used by giveSharingan/giveByakugan/giveKetsuryugan,
     * compared against the raw battle_experience value.
     */
    private static boolean hasEnoughExpForDojutsu(EntityPlayer player, String dojutsuType) {
        // Matching is case-insensitive through toLowerCase, and any unknown dojutsu name fails the
        // check.
        double battleExp = getRawBattleExperience(player);
        switch (dojutsuType.toLowerCase()) {
            case "sharingan":   return battleExp >= KGConfig.minNinjaExpForSharingan;
            case "byakugan":    return battleExp >= KGConfig.minNinjaExpForByakugan;
            case "ketsuryugan": return battleExp >= KGConfig.minNinjaExpForKetsuryugan;
            default: return false;
        }
    }

    /**
     * Sum the weights of the entries the roll can land on: dojutsu in
     * RANDOM/DYNAMIC mode, and each KG whose element requirement is met.
     */
    private static double calculateTotalCustomWeight(EntityPlayer player) {
        double total = 0;

        if (isRandomDojutsuMode() || isDynamicMode()) {
            total += KGConfig.sharinganWeight;
            total += KGConfig.byakuganWeight;
            total += KGConfig.ketsuryuganWeight;
        }

        if (hasElementRequirement(player, (ItemJutsu.Base) ItemDoton.block, (ItemJutsu.Base) ItemRaiton.block, null))
            total += KGConfig.steelWeight;

        if (hasElementRequirement(player, (ItemJutsu.Base) ItemFuton.block, (ItemJutsu.Base) ItemRaiton.block, null))
            total += KGConfig.swiftWeight;

        if (hasElementRequirement(player, (ItemJutsu.Base) ItemFuton.block, (ItemJutsu.Base) ItemSuiton.block, null))
            total += KGConfig.typhoonWeight;

        if (hasElementRequirement(player, (ItemJutsu.Base) ItemInton.block, null, null))
            total += KGConfig.darkWeight;

        return total;
    }

    // Distribution mode helpers

    private static boolean isBaseMode() {
        // Each mode helper compares the configured string case-insensitively. A value matching
        // none of the four leaves every helper false, and tryDistributeCustomKG then behaves as in
        // CHOICE mode: no dojutsu entries, but releases still roll.
        return "BASE".equalsIgnoreCase(KGConfig.dojutsuDistributionMode);
    }

    private static boolean isRandomDojutsuMode() {
        return "RANDOM".equalsIgnoreCase(KGConfig.dojutsuDistributionMode);
    }

    private static boolean isChoiceMode() {
        return "CHOICE".equalsIgnoreCase(KGConfig.dojutsuDistributionMode);
    }

    private static boolean isDynamicMode() {
        return "DYNAMIC".equalsIgnoreCase(KGConfig.dojutsuDistributionMode);
    }

    /**
     * True for DYNAMIC, RANDOM and CHOICE; BASE or an unrecognised mode string gives false.
     */
    public static boolean shouldReplaceBaseDojutsu() {
        return isDynamicMode() || isRandomDojutsuMode() || isChoiceMode();
    }

    /**
     * Only DYNAMIC asks for base dojutsu to be blocked outright, while RANDOM and CHOICE only
     * replace them.
     */
    public static boolean shouldBlockBaseDojutsu() {
        return isDynamicMode();
    }

    // VALIDATION

    private static boolean hasNinjaAdvancement(EntityPlayer player) {
        // Only a server player has advancement progress here, so any other player fails. The
        // advancement is looked up through the player's server world and counts only when fully
        // done; any exception also reads as false.
        try {
            if (!(player instanceof EntityPlayerMP)) return false;
            EntityPlayerMP playerMP = (EntityPlayerMP) player;
            Advancement advancement = playerMP.func_71121_q()
                    .func_191952_z()
                    .func_192778_a(new ResourceLocation(NINJA_ADVANCEMENT));
            return advancement != null && playerMP.func_192039_O().func_192747_a(advancement).func_192105_a();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasElementRequirement(EntityPlayer player, ItemJutsu.Base element1,
                                                  ItemJutsu.Base element2, ItemJutsu.Base element3) {
        // The requirement is an OR, so any one listed element is enough. A null first element
        // means there is no requirement at all; later nulls just end the list, so nulls must
        // follow the real elements.
        if (element1 == null) return true;
        boolean hasFirst = ItemJutsu.hasOwnerMatchingItemstack(player, element1);
        if (element2 == null) return hasFirst;
        boolean hasSecond = ItemJutsu.hasOwnerMatchingItemstack(player, element2);
        if (element3 == null) return hasFirst || hasSecond;
        boolean hasThird = ItemJutsu.hasOwnerMatchingItemstack(player, element3);
        return hasFirst || hasSecond || hasThird;
    }

    // ACHIEVEMENT GRANT

    private static void grantAdvancement(EntityPlayer player, World world, String namespace, String path) {
        // Runs only on the server for a server player. Every criterion still remaining is awarded,
        // which completes the advancement; one that is already done is left alone. Lookup or award
        // errors are swallowed, so a missing advancement never stops the item grant.
        if (!(player instanceof EntityPlayerMP) || world.field_72995_K) return;
        try {
            Advancement advancement = ((EntityPlayerMP) player).func_184102_h()
                    .func_191949_aK().func_192778_a(new ResourceLocation(namespace, path));
            if (advancement != null) {
                AdvancementProgress progress = ((EntityPlayerMP) player).func_192039_O().func_192747_a(advancement);
                if (!progress.func_192105_a()) {
                    for (String criteria : progress.func_192107_d()) {
                        ((EntityPlayerMP) player).func_192039_O().func_192750_a(advancement, criteria);
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    // KG GRANT METHODS

    private static ItemStack giveCustomKG(EntityPlayer player, ItemJutsu.Base kgItem, World world, String advancementId) {
        // The advancement is granted before the stack is built, and the stack is then tagged with
        // the player as owner through setOwner.
        grantAdvancement(player, world, "shinobiaddon", advancementId);
        ItemStack kgStack = new ItemStack(kgItem);
        kgItem.setOwner(kgStack, player);
        return kgStack;
    }

    /**
     * Rechecks the advancement and applies the Sharingan-specific threshold. On success it removes
     * the base-mod Sharingan helmets, builds the new item, grants the base-mod advancement and
     * sends a chat banner.
     */
    private static ItemStack giveSharingan(EntityPlayer player, World world) {
        if (!hasNinjaAdvancement(player)) {
            return ItemStack.field_190927_a;
        }
        if (!hasEnoughExpForDojutsu(player, "sharingan")) {
            return ItemStack.field_190927_a;
        }
        removeBaseSharinganItems(player);
        ItemStack sharingan = ItemDynamicSharingan.createBasicSharingan(player);
        grantAdvancement(player, world, "narutomod", "sharinganopened");
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "========================================"));
        player.func_145747_a(new TextComponentString(TextFormatting.RED + "" + TextFormatting.BOLD + "    UCHIHA BLOODLINE DETECTED"));
        player.func_145747_a(new TextComponentString(TextFormatting.RED + "  You carry the blood of the Uchiha clan..."));
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "  Your Sharingan has awakened within you."));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "========================================"));
        return sharingan;
    }

    private static ItemStack giveByakugan(EntityPlayer player, World world) {
        if (!hasNinjaAdvancement(player)) {
            return ItemStack.field_190927_a;
        }
        if (!hasEnoughExpForDojutsu(player, "byakugan")) {
            return ItemStack.field_190927_a;
        }
        // Base-mod Byakugan and Tenseigan helmets are removed before the dormant item is created.
        removeBaseByakuganItems(player);
        ItemStack byakugan = ItemDynamicByakugan.createDormantByakugan(player);
        grantAdvancement(player, world, "narutomod", "byakuganopened");
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "========================================"));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "" + TextFormatting.BOLD + "    HYUGA BLOODLINE DETECTED"));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "  You carry the blood of the Hyuga clan..."));
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "  Your Byakugan lies dormant within you."));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "========================================"));
        return byakugan;
    }

    private static ItemStack giveKetsuryugan(EntityPlayer player, World world) {
        if (!hasNinjaAdvancement(player)) {
            return ItemStack.field_190927_a;
        }
        if (!hasEnoughExpForDojutsu(player, "ketsuryugan")) {
            return ItemStack.field_190927_a;
        }
        // Unlike the other two dojutsu, no base-mod items are removed before the Ketsuryugan is
        // created.
        ItemStack ketsuryugan = ItemDynamicKetsuryugan.createDormantKetsuryugan(player);
        grantAdvancement(player, world, "shinobiaddon", "ketsuryugan_acquired");
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "========================================"));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "    CHINOIKE BLOODLINE DETECTED"));
        player.func_145747_a(new TextComponentString(TextFormatting.RED + "  You carry the blood of the Chinoike clan..."));
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "  Your Ketsuryugan lies dormant within you."));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "========================================"));
        return ketsuryugan;
    }

    /**
     * Public, so other handlers can strip all four listed base-mod Sharingan helmet variants from
     * a player.
     */
    public static void removeBaseSharinganItems(EntityPlayer player) {
        removeItemsMatching(player, stack ->
            stack.func_77973_b() == ItemSharingan.helmet
            || stack.func_77973_b() == ItemMangekyoSharingan.helmet
            || stack.func_77973_b() == ItemMangekyoSharinganObito.helmet
            || stack.func_77973_b() == ItemMangekyoSharinganEternal.helmet
        );
    }

    public static void removeBaseByakuganItems(EntityPlayer player) {
        removeItemsMatching(player, stack ->
            stack.func_77973_b() == ItemByakugan.helmet
            || stack.func_77973_b() == ItemTenseigan.helmet
        );
    }

    /**
     * Scans every inventory slot and then every equipment slot, clearing each stack the matcher
     * accepts and logging it to stdout. An item already cleared in the first pass reads as empty
     * in the second pass and is skipped.
     */
    private static void removeItemsMatching(EntityPlayer player, Predicate<ItemStack> matcher) {
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (!stack.func_190926_b() && matcher.test(stack)) {
                player.field_71071_by.func_70299_a(i, ItemStack.field_190927_a);
                System.out.println("[ShinobiAddon] Removed base dojutsu from inventory slot " + i);
            }
        }
        for (EntityEquipmentSlot slot : EntityEquipmentSlot.values()) {
            ItemStack stack = player.func_184582_a(slot);
            if (!stack.func_190926_b() && matcher.test(stack)) {
                player.func_184201_a(slot, ItemStack.field_190927_a);
                System.out.println("[ShinobiAddon] Removed base dojutsu from " + slot.func_188450_d());
            }
        }
        // On a server player the inventory container is resent, so the client sees the removals.
        if (player instanceof EntityPlayerMP) {
            ((EntityPlayerMP) player).func_71120_a(player.field_71069_bz);
        }
    }
}
