/*
 * Implements a single-stack, non-enchantable scroll. When used on the server, it checks which eye
 * the player has and either opens GUI 150 or refuses with an action-bar message. The right-click
 * handler calls three private checks. The Sharingan and Byakugan checks look at the head slot and
 * then the whole inventory, and the Byakugan check also accepts a completed Byakugan-opened
 * advancement. The Mangekyo check looks only at advancement progress. The constructor fills the
 * static scroll field and registerModels reads it, so the item must be constructed before models
 * are registered.
 */
package com.velralio.shinobiaddon.items.scrolls;

import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.advancements.Advancement;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Dojutsu Medical Scroll - Opens ancient awakening procedures
 *
 * Sharingan Mode:
 * - Requires: Mangekyo Sharingan
 * - Result: Eternal Mangekyo Sharingan
 *
 * Byakugan Mode:
 * - Requires: Byakugan
 * - Progressive: 4 merges total
 * - Result: Tenseigan
 *
 * Opens the awakening GUI (id 150)
 */
public class ItemDojutsuMedicalScroll extends Item {

    // Advancement name for an opened Mangekyo Sharingan
    private static final String ADVANCEMENT_MANGEKYO_OPENED = "narutomod:mangekyosharinganopened";

    /**
     * Holds the most recently constructed instance. It stays null until the constructor runs, and
     * while it is null registerModels does nothing.
     */
    public static Item scroll = null;

    public ItemDojutsuMedicalScroll() {
        // Max damage 0 and max stack size 1 mean the scroll has no durability and never stacks.
        this.func_77656_e(0);
        this.func_77625_d(1);
        this.func_77655_b("dojutsu_medical_scroll");
        this.setRegistryName("dojutsu_medical_scroll");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        scroll = this;
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack itemstack = player.func_184586_b(hand);

        // All checks run only on the server. The client falls through to the SUCCESS at the end
        // without checking anything.
        if (!world.field_72995_K) {
            // The GUI opening and the advancement lookups need an EntityPlayerMP, so any other
            // server-side player fails here.
            if (!(player instanceof EntityPlayerMP)) {
                return new ActionResult<>(EnumActionResult.FAIL, itemstack);
            }

            // Check what eyes the player has
            boolean hasSharingan = hasDynamicSharingan(player);
            // The Mangekyo flag reads only advancement progress, so it can be true even when no
            // Sharingan item is present.
            boolean hasMangekyo = hasDynamicMangekyo(player);
            // The if-chain checks Mangekyo first, then Byakugan, then plain Sharingan. A player
            // with the Mangekyo advancement and a Byakugan helmet takes the Mangekyo branch. A
            // player holding both eye items but without the advancement takes the Byakugan branch.
            boolean hasByakugan = hasDynamicByakugan(player);

            // Determine which procedure to execute based on what eyes player has
            if (hasMangekyo) {
                // Player has Mangekyo - open EMS procedure
                player.func_146105_b(
                    new TextComponentString(TextFormatting.GOLD +
                        "Opening Eternal Mangekyo Awakening procedure..."),
                    true
                );
                // Open the awakening GUI (id 150)
                player.openGui(com.velralio.shinobiaddon.ShinobiAddon.instance, 150, world,
                    (int) player.field_70165_t, (int) player.field_70163_u, (int) player.field_70161_v);
                // The GUI opens at the player's position cast to int, which truncates toward zero,
                // so an x of -3.7 becomes -3.
                return new ActionResult<>(EnumActionResult.SUCCESS, itemstack);

            } else if (hasByakugan) {
                // Player has Byakugan - open Tenseigan procedure
                player.func_146105_b(
                    new TextComponentString(TextFormatting.AQUA +
                        "Opening Tenseigan Awakening procedure..."),
                    true
                );
                // Open the awakening GUI (id 150)
                player.openGui(com.velralio.shinobiaddon.ShinobiAddon.instance, 150, world,
                    (int) player.field_70165_t, (int) player.field_70163_u, (int) player.field_70161_v);
                // Opens the same GUI id at the same position as the Mangekyo branch; only the
                // message text and colour differ.
                return new ActionResult<>(EnumActionResult.SUCCESS, itemstack);

            } else if (hasSharingan) {
                // Player has Sharingan (but not Mangekyo yet)
                player.func_146105_b(
                    new TextComponentString(TextFormatting.YELLOW +
                        "You need to awaken your Mangekyo Sharingan first!"),
                    true
                );
                // Both refusal messages go to the action bar (second argument true), sent one
                // right after the other.
                player.func_146105_b(
                    new TextComponentString(TextFormatting.GRAY +
                        "This scroll requires Mangekyo Sharingan for EMS awakening."),
                    true
                );
                // No branch in this handler shrinks the stack, so a FAIL leaves the scroll in hand
                // unchanged.
                return new ActionResult<>(EnumActionResult.FAIL, itemstack);

            } else {
                // Player has no dojutsu at all
                player.func_146105_b(
                    new TextComponentString(TextFormatting.RED +
                        "You must have awakened a Sharingan or Byakugan to use this scroll!"),
                    true
                );
                return new ActionResult<>(EnumActionResult.FAIL, itemstack);
            }
        }

        // This is the client-side result; the server branch above decides what actually happens.
        return new ActionResult<>(EnumActionResult.SUCCESS, itemstack);
    }

    /**
     * Check if player has the dynamic Sharingan equipped or in inventory
     */
    private static boolean hasDynamicSharingan(EntityPlayer player) {
        // Check currently equipped helmet in head slot
        ItemStack helmet = player.func_184582_a(net.minecraft.inventory.EntityEquipmentSlot.HEAD);

        // Check dynamic Sharingan
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            // An equipped dynamic Sharingan is enough on its own, and the inventory search below
            // is skipped.
            return true;
        }

        // Check in inventory (not just equipped)
        ItemStack sharinganStack = ProcedureUtils.getMatchingItemStack(player, ItemDynamicSharingan.helmet);
        // A null or empty match is treated as not having the item.
        return (sharinganStack != null && !sharinganStack.func_190926_b());
    }

    /**
     * Check if player has Mangekyo Sharingan awakened via advancement
     */
    private static boolean hasDynamicMangekyo(EntityPlayer player) {
        // Advancement progress is read from the server player, so any other player type reports
        // false.
        if (!(player instanceof EntityPlayerMP)) return false;
        EntityPlayerMP playerMP = (EntityPlayerMP) player;
        net.minecraft.advancements.Advancement advancement =
            playerMP.func_184102_h().func_191949_aK().func_192778_a(
                new net.minecraft.util.ResourceLocation(ADVANCEMENT_MANGEKYO_OPENED));
        // An advancement id that is not registered counts as not awakened rather than causing an
        // error.
        if (advancement == null) return false;
        net.minecraft.advancements.AdvancementProgress progress =
            playerMP.func_192039_O().func_192747_a(advancement);
        // Returns true only once every criterion of the advancement is complete.
        return progress.func_192105_a();
    }

    /**
     * Check if player has the dynamic Byakugan or the Byakugan advancement
     */
    private static boolean hasDynamicByakugan(EntityPlayer player) {
        ItemStack helmet = player.func_184582_a(net.minecraft.inventory.EntityEquipmentSlot.HEAD);

        // Check dynamic Byakugan
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            return true;
        }

        // Check in inventory
        ItemStack byakuganStack = ProcedureUtils.getMatchingItemStack(player, ItemDynamicByakugan.helmet);
        // The inventory is checked before the advancement fallback, so players holding the item
        // skip the server lookup.
        if (byakuganStack != null && !byakuganStack.func_190926_b()) {
            return true;
        }

        // Fallback: the byakuganopened advancement
        if (!(player instanceof EntityPlayerMP)) return false;
        // Uses the same advancement lookup as hasDynamicMangekyo, with the Byakugan id written
        // inline instead of held in a constant.
        EntityPlayerMP playerMP = (EntityPlayerMP) player;
        net.minecraft.advancements.Advancement advancement =
            playerMP.func_184102_h().func_191949_aK().func_192778_a(
                new net.minecraft.util.ResourceLocation("narutomod:byakuganopened"));
        if (advancement == null) return false;
        net.minecraft.advancements.AdvancementProgress progress =
            playerMP.func_192039_O().func_192747_a(advancement);
        return progress.func_192105_a();
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        // The tooltip is fixed text that is the same for every stack; it reads no NBT and no
        // player state.
        tooltip.add(TextFormatting.LIGHT_PURPLE + "Ancient Medical Scroll");
        tooltip.add("");
        tooltip.add(TextFormatting.GOLD + "Sharingan Mode:");
        tooltip.add(TextFormatting.GRAY + "Combine 2 Mangekyo Sharingan from");
        tooltip.add(TextFormatting.GRAY + "different bloodlines to awaken");
        tooltip.add(TextFormatting.RED + "Eternal Mangekyo Sharingan");
        tooltip.add("");
        tooltip.add(TextFormatting.AQUA + "Byakugan Mode:");
        tooltip.add(TextFormatting.GRAY + "Merge Byakugan one at a time");
        tooltip.add(TextFormatting.GRAY + "(4 merges total) to awaken");
        tooltip.add(TextFormatting.AQUA + "Tenseigan");
        tooltip.add("");
        tooltip.add(TextFormatting.DARK_GRAY + "Progress saved after each merge");
        tooltip.add("");
        tooltip.add(TextFormatting.YELLOW + "\u2726 Works with both Base & Dynamic dojutsu!");
        tooltip.add("");
        tooltip.add(TextFormatting.DARK_PURPLE + "" + TextFormatting.ITALIC + "\"Evolution through sacrifice...\"");
    }

    @Override
    public int func_77619_b() {
        // Enchantability 0 keeps the scroll out of the enchanting table.
        return 0;
    }

    @SideOnly(Side.CLIENT)
    public static void registerModels(ModelRegistryEvent event) {
        // Skips registration if the event fires before any instance has been constructed.
        if (scroll != null) {
            ModelLoader.setCustomModelResourceLocation(scroll, 0,
                    new ModelResourceLocation("shinobiaddon:dojutsu_medical_scroll", "inventory"));
        }
    }
}
