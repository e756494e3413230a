/*
 * Provides a single-stack, non-enchantable scroll that checks the player's eye state on use and
 * opens GUI id 150 for either the Eternal Mangekyo or the Tenseigan procedure. Use relies on three
 * private checks. One reads the Mangekyo advancement; the Sharingan and Byakugan checks look at
 * the head slot and then the inventory, and the Byakugan check also falls back to an advancement.
 * The constructor stores the instance in the static scroll field, which registerModels reads, so
 * the item must be constructed before models are registered.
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
 * Ancient Medical Scroll for Dynamic Dojutsu awakening
 */
public class ItemDojutsuMedicalScroll extends Item {

    /**
     * Advancement id read by hasDynamicMangekyo. The Byakugan check uses its own literal id
     * instead.
     */
    private static final String ADVANCEMENT_MANGEKYO_OPENED = "narutomod:mangekyosharinganopened";
    /**
     * Set by the constructor to the most recently built instance. It stays null until then, and
     * registerModels does nothing while it is null.
     */
    public static Item scroll = null;

    public ItemDojutsuMedicalScroll() {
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

        // All checks and messages happen only when field_72995_K is false. Otherwise the method
        // skips straight to the SUCCESS return at the end.
        if (!world.field_72995_K) {
            if (!(player instanceof EntityPlayerMP)) {
                return new ActionResult<>(EnumActionResult.FAIL, itemstack);
            }

            // Check for Sharingan, Mangekyo and Byakugan
            boolean hasSharingan = hasDynamicSharingan(player);
            // All three flags are computed up front, although the Sharingan flag only matters when
            // neither Mangekyo nor Byakugan applies.
            boolean hasMangekyo = hasDynamicMangekyo(player);
            boolean hasByakugan = hasDynamicByakugan(player);

            // This order sets priority: a player with both Mangekyo and Byakugan gets the Mangekyo
            // message. Both branches open the same GUI id 150 at the player's coordinates cast to
            // int.
            if (hasMangekyo) {
                // Has Mangekyo - try EMS awakening
                player.func_146105_b(new TextComponentString(
                        TextFormatting.GOLD + "Opening Eternal Mangekyo Awakening procedure..."
                ), true);
                player.openGui(ShinobiAddon.instance, 150, world,
                        (int) player.field_70165_t, (int) player.field_70163_u, (int) player.field_70161_v);
                return new ActionResult<>(EnumActionResult.SUCCESS, itemstack);
            }

            if (hasByakugan) {
                // Has Byakugan - try Tenseigan awakening
                player.func_146105_b(new TextComponentString(
                        TextFormatting.AQUA + "Opening Tenseigan Awakening procedure..."
                ), true);
                player.openGui(ShinobiAddon.instance, 150, world,
                        (int) player.field_70165_t, (int) player.field_70163_u, (int) player.field_70161_v);
                return new ActionResult<>(EnumActionResult.SUCCESS, itemstack);
            }

            // Reached only without Mangekyo and without Byakugan. A Sharingan holder is told to
            // awaken Mangekyo, and anyone else is told a Sharingan or Byakugan is needed. Both
            // cases end in FAIL.
            if (hasSharingan) {
                player.func_146105_b(new TextComponentString(
                        TextFormatting.YELLOW + "You need to awaken your Mangekyo Sharingan first!"
                ), true);
                player.func_146105_b(new TextComponentString(
                        TextFormatting.GRAY + "This scroll requires Mangekyo Sharingan for EMS awakening."
                ), true);
            } else {
                player.func_146105_b(new TextComponentString(
                        TextFormatting.RED + "You must have awakened a Sharingan or Byakugan to use this scroll!"
                ), true);
            }
            return new ActionResult<>(EnumActionResult.FAIL, itemstack);
        }

        return new ActionResult<>(EnumActionResult.SUCCESS, itemstack);
    }

    /**
     * Check if player has the Dynamic Sharingan helmet
     */
    private static boolean hasDynamicSharingan(EntityPlayer player) {
        // Check if currently wearing
        ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
        // Compares by item identity, so any stack of ItemDynamicSharingan.helmet in the head slot
        // counts, whatever its size.
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return true;
        }

        // Check inventory
        ItemStack sharinganStack = ProcedureUtils.getMatchingItemStack(player, ItemDynamicSharingan.helmet);
        // The null and empty checks cover both ways getMatchingItemStack may report no match.
        return sharinganStack != null && !sharinganStack.func_190926_b();
    }

    /**
     * Check if player has Mangekyo advancement
     */
    private static boolean hasDynamicMangekyo(EntityPlayer player) {
        // Advancement progress is only read through EntityPlayerMP, so any other player type
        // counts as not having Mangekyo.
        if (!(player instanceof EntityPlayerMP)) {
            return false;
        }

        EntityPlayerMP playerMP = (EntityPlayerMP) player;
        Advancement advancement = playerMP.func_184102_h().func_191949_aK()
                .func_192778_a(new ResourceLocation(ADVANCEMENT_MANGEKYO_OPENED));

        // An id that resolves to no advancement is treated as not earned instead of being passed
        // to the progress lookup.
        if (advancement == null) {
            return false;
        }

        return playerMP.func_192039_O().func_192747_a(advancement).func_192105_a();
    }

    /**
     * Check if player has the Dynamic Byakugan helmet or the Byakugan advancement
     */
    private static boolean hasDynamicByakugan(EntityPlayer player) {
        // Check if currently wearing
        ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
        // Checks run in order: head slot, then inventory, then the advancement. Any one of them is
        // enough to return true.
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            return true;
        }

        // Check inventory
        ItemStack byakuganStack = ProcedureUtils.getMatchingItemStack(player, ItemDynamicByakugan.helmet);
        if (byakuganStack != null && !byakuganStack.func_190926_b()) {
            return true;
        }

        // Check advancement
        if (!(player instanceof EntityPlayerMP)) {
            return false;
        }

        EntityPlayerMP playerMP = (EntityPlayerMP) player;
        Advancement advancement = playerMP.func_184102_h().func_191949_aK()
                .func_192778_a(new ResourceLocation("narutomod:byakuganopened"));

        if (advancement == null) {
            return false;
        }

        return playerMP.func_192039_O().func_192747_a(advancement).func_192105_a();
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        // Tooltip lines are fixed text, and nothing here reads the stack or flag. Unlike the other
        // scrolls, this tooltip does not call the superclass.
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
        return 0; // Not enchantable
    }

    @SideOnly(Side.CLIENT)
    public static void registerModels(ModelRegistryEvent event) {
        // Registers the inventory model for metadata 0 only. Registration is skipped if no
        // instance has been built yet.
        if (scroll != null) {
            ModelLoader.setCustomModelResourceLocation(scroll, 0,
                    new ModelResourceLocation("dynamicdojutsu:dojutsu_medical_scroll", "inventory"));
        }
    }
}
