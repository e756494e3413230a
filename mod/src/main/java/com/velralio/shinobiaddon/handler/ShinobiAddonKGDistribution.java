/*
 * Decides whether a player gets a bloodline item, either a dojutsu eye or an elemental kekkei
 * genkai, through a weighted random roll. tryDistributeCustomKG first checks the config switch,
 * the distribution mode, a narutomod advancement and the battle_experience value in entity data.
 * It then sums the weights of every option the player is eligible for and walks the same options
 * in the same order until the accumulated weight covers the roll. Eye grants remove base narutomod
 * eye items, grant an advancement and send chat lines, while elemental grants build an owned item
 * stack. The stack is returned to the caller, and an empty stack means nothing was awarded.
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

@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class ShinobiAddonKGDistribution {

    /**
     * Before any roll, this advancement must be completed, as checked by hasNinjaAdvancement.
     */
    private static final String NINJA_ADVANCEMENT = "narutomod:ninjaachievement";

    // ============================================
    // MAIN DISTRIBUTION METHOD
    // ============================================
    public static ItemStack tryDistributeCustomKG(EntityLivingBase entity, World world, int x, int y, int z) {
        // Every rejection returns the empty stack, so callers can treat an empty result as "no
        // grant" whatever the reason.
        if (!(entity instanceof EntityPlayer)) {
            return ItemStack.field_190927_a;
        }

        EntityPlayer player = (EntityPlayer) entity;

        if (!KGConfig.enableAutoGranting) {
            return ItemStack.field_190927_a;
        }

        // BASE mode stops all distribution, the elemental releases included, not only the eyes.
        if (isBaseMode()) {
            return ItemStack.field_190927_a;
        }

        if (!hasNinjaAdvancement(player)) {
            return ItemStack.field_190927_a;
        }

        // ✅ Use RAW experience for kekkei genkai check
        double battleExp = getRawBattleExperience(player);
        // This threshold is the general gate. Each eye also has its own threshold, checked later
        // in giveSharingan, giveByakugan and giveKetsuryugan.
        if (battleExp < KGConfig.minNinjaExpForKG) {
            return ItemStack.field_190927_a;
        }

        // The options counted here must match the branches below in both their conditions and
        // their order; otherwise the roll and the walk disagree about which option owns which
        // range.
        double totalWeight = calculateTotalCustomWeight(player);

        // This guard matters when nothing is eligible or every weight is zero. Without it, a roll
        // of 0 would satisfy roll <= 0 and hand out the first dojutsu even with a zero weight.
        if (totalWeight <= 0) {
            return ItemStack.field_190927_a;
        }

        // The roll falls uniformly in [0, total). Example: sharingan 10, byakugan 5, ketsuryugan
        // 5, and a Raiton-only player with steel 2, swift 2 and black lightning 1 gives a total of
        // 25. A roll of 17.3 passes 10 and 15 and stops at 20, which awards ketsuryugan.
        double roll = entity.func_70681_au().nextDouble() * totalWeight;
        double currentWeight = 0.0;

        // ========== DOJUTSU (RANDOM/DYNAMIC only) ==========
        if (isRandomDojutsuMode() || isDynamicMode()) {
            currentWeight += KGConfig.sharinganWeight;
            // If the chosen eye fails its own advancement or experience check, the empty stack is
            // returned here. The roll does not fall through to the later options.
            if (roll <= currentWeight) return giveSharingan(player, world);

            currentWeight += KGConfig.byakuganWeight;
            if (roll <= currentWeight) return giveByakugan(player, world);

            currentWeight += KGConfig.ketsuryuganWeight;
            if (roll <= currentWeight) return giveKetsuryugan(player, world);
        }

        // ========== RARE KEKKEI GENKAI (always available) ==========
        // Steel Release (Doton or Raiton)
        if (hasElementRequirement(player, (ItemJutsu.Base) ItemDoton.block, (ItemJutsu.Base) ItemRaiton.block, null)) {
            // Raiton satisfies steel, swift and black lightning, so a Raiton user adds all three
            // weights. A user with Futon plus Raiton qualifies for all four two-element or
            // single-element releases except dark.
            currentWeight += KGConfig.steelWeight;
            if (roll <= currentWeight) {
                return giveCustomKG(player, ShinobiAddonItems.STEEL_RELEASE, world, "steel_release_acquired");
            }
        }

        // Swift Release (Futon or Raiton)
        if (hasElementRequirement(player, (ItemJutsu.Base) ItemFuton.block, (ItemJutsu.Base) ItemRaiton.block, null)) {
            currentWeight += KGConfig.swiftWeight;
            if (roll <= currentWeight) {
                return giveCustomKG(player, ShinobiAddonItems.SWIFT_RELEASE, world, "swift_release_acquired");
            }
        }

        // Typhoon Release (Futon or Suiton)
        if (hasElementRequirement(player, (ItemJutsu.Base) ItemFuton.block, (ItemJutsu.Base) ItemSuiton.block, null)) {
            currentWeight += KGConfig.typhoonWeight;
            if (roll <= currentWeight) {
                return giveCustomKG(player, ShinobiAddonItems.TYPHOON_RELEASE, world, "typhoon_release_acquired");
            }
        }

        // Dark Release (Inton alone)
        if (hasElementRequirement(player, (ItemJutsu.Base) ItemInton.block, null, null)) {
            // Dark release is only reachable with Inton; no other element counts.
            currentWeight += KGConfig.darkWeight;
            if (roll <= currentWeight) {
                return giveCustomKG(player, ShinobiAddonItems.DARK_RELEASE, world, "dark_release_acquired");
            }
        }

        // Black Lightning Release (Raiton alone)
        if (hasElementRequirement(player, (ItemJutsu.Base) ItemRaiton.block, null, null)) {
            currentWeight += KGConfig.blackLightningWeight;
            if (roll <= currentWeight) {
                return giveCustomKG(player, ShinobiAddonItems.BLACK_LIGHTNING_RELEASE, world, "black_lightning_release_acquired");
            }
        }

        // Fallback for the case where no branch claimed the roll.
        return ItemStack.field_190927_a;
    }

    // ============================================
    // WEIGHT CALCULATION
    // ============================================
    private static double calculateTotalCustomWeight(EntityPlayer player) {
        double total = 0.0;

        // CHOICE mode keeps the eyes out of the random pool, even though shouldReplaceBaseDojutsu
        // still reports true for it.
        if (isRandomDojutsuMode() || isDynamicMode()) {
            total += KGConfig.sharinganWeight;
            total += KGConfig.byakuganWeight;
            total += KGConfig.ketsuryuganWeight;
        }

        // Each check asks ItemJutsu again, so the eligibility is computed twice per roll: once
        // here and once in the walk.
        if (hasElementRequirement(player, (ItemJutsu.Base) ItemDoton.block, (ItemJutsu.Base) ItemRaiton.block, null))
            total += KGConfig.steelWeight;
        if (hasElementRequirement(player, (ItemJutsu.Base) ItemFuton.block, (ItemJutsu.Base) ItemRaiton.block, null))
            total += KGConfig.swiftWeight;
        if (hasElementRequirement(player, (ItemJutsu.Base) ItemFuton.block, (ItemJutsu.Base) ItemSuiton.block, null))
            total += KGConfig.typhoonWeight;
        if (hasElementRequirement(player, (ItemJutsu.Base) ItemInton.block, null, null))
            total += KGConfig.darkWeight;
        if (hasElementRequirement(player, (ItemJutsu.Base) ItemRaiton.block, null, null))
            total += KGConfig.blackLightningWeight;

        return total;
    }

    // ============================================
    // HELPER METHODS
    // ============================================
    private static boolean isBaseMode() {
        // The mode string is compared without regard to case. A value matching none of the four
        // names disables the eye rolls, but the elemental rolls still happen, and both public
        // queries return false.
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
     * Public queries for other code: every mode except BASE (or an unknown value) replaces base
     * eyes, but only DYNAMIC blocks them.
     */
    public static boolean shouldReplaceBaseDojutsu() {
        return isDynamicMode() || isRandomDojutsuMode() || isChoiceMode();
    }

    public static boolean shouldBlockBaseDojutsu() {
        return isDynamicMode();
    }

    /**
     * Only server-side players can pass; client-side player objects always read false. Any
     * exception during the lookup also counts as not having the advancement.
     */
    private static boolean hasNinjaAdvancement(EntityPlayer player) {
        try {
            if (!(player instanceof EntityPlayerMP)) {
                return false;
            }
            EntityPlayerMP playerMP = (EntityPlayerMP) player;
            // Resolves the advancement by id, then asks the player's progress whether it is done.
            // An unknown id yields null and therefore false.
            Advancement advancement = playerMP.func_71121_q().func_191952_z()
                    .func_192778_a(new ResourceLocation(NINJA_ADVANCEMENT));
            return advancement != null && playerMP.func_192039_O().func_192747_a(advancement).func_192105_a();
        } catch (Exception e) {
            return false;
        }
    }

    private static double getRawBattleExperience(EntityPlayer player) {
        try {
            // A missing key reads as 0, which fails any positive threshold; an exception also
            // yields 0.
            if (!player.getEntityData().func_74764_b("battle_experience")) return 0;
            return player.getEntityData().func_74769_h("battle_experience");
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The type is matched in lower case. Any name other than the three eyes returns false, so that
     * eye can never be granted by the roll.
     */
    private static boolean hasEnoughExpForDojutsu(EntityPlayer player, String dojutsuType) {
        double battleExp = getRawBattleExperience(player);

        switch (dojutsuType.toLowerCase()) {
            case "sharingan":
                return battleExp >= KGConfig.minNinjaExpForSharingan;
            case "byakugan":
                return battleExp >= KGConfig.minNinjaExpForByakugan;
            case "ketsuryugan":
                return battleExp >= KGConfig.minNinjaExpForKetsuryugan;
            default:
                return false;
        }
    }

    /**
     * A null first element means no requirement and returns true. Otherwise the result is an OR
     * over the given elements, ending at the first null. Example: (Doton, Raiton, null) is true if
     * the player owns either one.
     */
    private static boolean hasElementRequirement(EntityPlayer player, ItemJutsu.Base element1, ItemJutsu.Base element2, ItemJutsu.Base element3) {
        if (element1 == null) return true;
        boolean hasFirst = ItemJutsu.hasOwnerMatchingItemstack(player, element1);
        if (element2 == null) return hasFirst;
        boolean hasSecond = ItemJutsu.hasOwnerMatchingItemstack(player, element2);
        if (element3 == null) return hasFirst || hasSecond;
        boolean hasThird = ItemJutsu.hasOwnerMatchingItemstack(player, element3);
        return hasFirst || hasSecond || hasThird;
    }

    /**
     * Runs only for server-side players. Any exception is swallowed, so a missing or misnamed
     * advancement never stops the item itself from being handed out.
     */
    private static void grantAdvancement(EntityPlayer player, World world, String namespace, String path) {
        if (!(player instanceof EntityPlayerMP) || world.field_72995_K) return;
        try {
            Advancement advancement = ((EntityPlayerMP) player).func_184102_h()
                    .func_191949_aK().func_192778_a(new ResourceLocation(namespace, path));
            if (advancement != null) {
                AdvancementProgress progress = ((EntityPlayerMP) player).func_192039_O().func_192747_a(advancement);
                // An advancement that is already complete is left untouched. Otherwise every
                // criterion name the progress lists is awarded one by one.
                if (!progress.func_192105_a()) {
                    for (String criteria : progress.func_192107_d()) {
                        ((EntityPlayerMP) player).func_192039_O().func_192750_a(advancement, criteria);
                    }
                }
            }
        } catch (Exception e) {}
    }
    /**
     * The advancement is granted before the stack exists. The stack is tagged with the player as
     * owner but not placed anywhere, so inserting it is the caller's job.
     */
    private static ItemStack giveCustomKG(EntityPlayer player, ItemJutsu.Base kgItem, World world, String advancementId) {
        grantAdvancement(player, world, "dynamicdojutsu", advancementId);
        ItemStack kgStack = new ItemStack(kgItem);
        kgItem.setOwner(kgStack, player);
        return kgStack;
    }

    // ============================================
    // SINGLE PUBLIC BYPASS METHOD for elemental KG
    // ============================================
    public static ItemStack forceGiveElementalKG(EntityPlayer player, World world, ItemJutsu.Base kgItem, String advancementId) {
        // Bypasses every gate (config, mode, advancement, experience and element ownership) and
        // grants immediately.
        return giveCustomKG(player, kgItem, world, advancementId);
    }

    // ============================================
    // FORCE GIVE METHODS - byakugan/sharingan/ketsuryugan
    // ============================================
    public static ItemStack forceGiveSharingan(EntityPlayer player, World world) {
        // The force methods skip the advancement and experience checks but still remove base items
        // and send the chat message.
        return giveSharinganNow(player, world);
    }

    public static ItemStack forceGiveByakugan(EntityPlayer player, World world) {
        return giveByakuganNow(player, world);
    }

    public static ItemStack forceGiveKetsuryugan(EntityPlayer player, World world) {
        return giveKetsuryuganNow(player, world);
    }
    // ============================================
    // DOJUTSU DISTRIBUTION (EXP-gated)
    // ============================================
    private static ItemStack giveSharingan(EntityPlayer player, World world) {
        // The advancement is re-checked even though tryDistributeCustomKG already did so. This
        // keeps the gate in place if the method is called from another path inside the class.
        if (!hasNinjaAdvancement(player)) return ItemStack.field_190927_a;
        if (!hasEnoughExpForDojutsu(player, "sharingan")) return ItemStack.field_190927_a;
        return giveSharinganNow(player, world);
    }

    private static ItemStack giveSharinganNow(EntityPlayer player, World world) {
        // Base Sharingan variants are cleared before the dynamic eye is created, so the player
        // does not end up holding both kinds.
        removeBaseSharinganItems(player);
        ItemStack sharingan = ItemDynamicSharingan.createBasicSharingan(player);
        grantAdvancement(player, world, "narutomod", "sharinganopened");

        // The blank line and the framed message go only to this player.
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "========================================"));
        player.func_145747_a(new TextComponentString(TextFormatting.RED + "" + TextFormatting.BOLD + "    UCHIHA BLOODLINE DETECTED"));
        player.func_145747_a(new TextComponentString(TextFormatting.RED + "  You carry the blood of the Uchiha clan..."));
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "  Your Sharingan has awakened within you."));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "========================================"));
        return sharingan;
    }

    private static ItemStack giveByakugan(EntityPlayer player, World world) {
        if (!hasNinjaAdvancement(player)) return ItemStack.field_190927_a;
        if (!hasEnoughExpForDojutsu(player, "byakugan")) return ItemStack.field_190927_a;
        return giveByakuganNow(player, world);
    }

    private static ItemStack giveByakuganNow(EntityPlayer player, World world) {
        // Base Byakugan and Tenseigan items are removed first, mirroring the Sharingan path.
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
        if (!hasNinjaAdvancement(player)) return ItemStack.field_190927_a;
        if (!hasEnoughExpForDojutsu(player, "ketsuryugan")) return ItemStack.field_190927_a;
        return giveKetsuryuganNow(player, world);
    }

    /**
     * Unlike the other two eyes, no base items are removed before creating this one.
     */
    private static ItemStack giveKetsuryuganNow(EntityPlayer player, World world) {
        ItemStack ketsuryugan = ItemDynamicKetsuryugan.createDormantKetsuryugan(player);
        grantAdvancement(player, world, "dynamicdojutsu", "ketsuryugan_acquired");

        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "========================================"));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "    CHINOIKE BLOODLINE DETECTED"));
        player.func_145747_a(new TextComponentString(TextFormatting.RED + "  You carry the blood of the Chinoike clan..."));
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "  Your Ketsuryugan lies dormant within you."));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "========================================"));
        return ketsuryugan;
    }

    // ============================================
    // REMOVAL METHODS
    // ============================================
    public static void removeBaseSharinganItems(EntityPlayer player) {
        // Matching is by item identity against each variant's helmet item, so any stack of those
        // items counts, whatever its data.
        removeItemsMatching(player, stack ->
                stack.func_77973_b() == ItemSharingan.helmet ||
                        stack.func_77973_b() == ItemMangekyoSharingan.helmet ||
                        stack.func_77973_b() == ItemMangekyoSharinganObito.helmet ||
                        stack.func_77973_b() == ItemMangekyoSharinganEternal.helmet
        );
    }

    public static void removeBaseByakuganItems(EntityPlayer player) {
        removeItemsMatching(player, stack ->
                stack.func_77973_b() == ItemByakugan.helmet ||
                        stack.func_77973_b() == ItemTenseigan.helmet
        );
    }

    /**
     * First clears every matching inventory slot by index, then checks each equipment slot. The
     * empty check skips slots already cleared, so nothing is cleared twice. Each removal is logged
     * to standard output.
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

        if (player instanceof EntityPlayerMP) {
            ((EntityPlayerMP) player).func_71120_a(player.field_71069_bz);
        }
    }
}
