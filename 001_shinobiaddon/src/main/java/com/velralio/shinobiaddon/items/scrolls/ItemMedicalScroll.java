/*
 * On a server right-click this scroll requires the player to have completed one advancement. It
 * then completes a second advancement for them by granting each remaining criterion, which uses up
 * the scroll. Both advancements are looked up by id through the server's advancement manager, the
 * player's progress is read and written directly, and chat messages explain each outcome.
 */
package com.velralio.shinobiaddon.items.scrolls;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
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

public class ItemMedicalScroll extends Item {

    /**
     * Registers the translation and registry name, caps stacks at one scroll and places the item
     * in the addon's creative tab.
     */
    public ItemMedicalScroll() {
        this.func_77655_b("medical_scroll");
        this.setRegistryName("medical_scroll");
        this.func_77625_d(1);
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
    }

    @Override
    public net.minecraft.util.ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        // All work happens for a server player on the server; on the client, or for any other
        // player type, the method goes straight to returning SUCCESS.
        if (!world.field_72995_K && player instanceof EntityPlayerMP) {
            EntityPlayerMP mp = (EntityPlayerMP) player;

            // Check if "ninjaachievement" is unlocked
            net.minecraft.advancements.Advancement ninjaAdv =
                mp.func_184102_h().func_191949_aK().func_192778_a(
                    new net.minecraft.util.ResourceLocation("narutomod", "ninjaachievement"));

            // A prerequisite advancement that is not loaded counts as not earned, so the scroll
            // refuses instead of throwing.
            if (ninjaAdv == null || !mp.func_192039_O().func_192747_a(ninjaAdv).func_192105_a()) {
                mp.func_145747_a(new TextComponentString(
                    TextFormatting.RED + "You lack the training to comprehend this scroll."));
                return new net.minecraft.util.ActionResult<>(EnumActionResult.FAIL, player.func_184586_b(hand));
            }

            // Check if medical advancement is already done
            net.minecraft.advancements.Advancement medicalAdv =
                mp.func_184102_h().func_191949_aK().func_192778_a(
                    new net.minecraft.util.ResourceLocation("narutomod", "achievementmedicalgenin"));

            // When the medical advancement id is not loaded, the scroll does nothing and sends no
            // message, yet the click still returns SUCCESS.
            if (medicalAdv != null) {
                net.minecraft.advancements.AdvancementProgress progress =
                    mp.func_192039_O().func_192747_a(medicalAdv);

                if (!progress.func_192105_a()) {
                    // Grant all advancement criteria
                    for (String criterion : progress.func_192107_d()) {
                        mp.func_192039_O().func_192750_a(medicalAdv, criterion);
                    }
                    mp.func_145747_a(new TextComponentString(
                        TextFormatting.GREEN + "You have been recognized as a Medical Genin."));

                    // Consume scroll
                    player.func_184586_b(hand).func_190918_g(1);
                } else {
                    mp.func_145747_a(new TextComponentString(
                        TextFormatting.YELLOW + "You have already mastered this knowledge."));
                }
            }
        }
        // The result carries whatever is held now, which after the shrink in the grant branch is
        // the emptied stack if the single scroll was used.
        return new net.minecraft.util.ActionResult<>(EnumActionResult.SUCCESS, player.func_184586_b(hand));
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
        tooltip.add(TextFormatting.DARK_GRAY + "" + TextFormatting.BOLD + "This allows you to gain Medical Advancement.");
    }

    /**
     * Not an override: it registers the inventory model for metadata 0 and only takes effect when
     * the addon's client registration calls it.
     */
    @SideOnly(Side.CLIENT)
    public void registerModels(net.minecraftforge.client.event.ModelRegistryEvent event) {
        net.minecraftforge.client.model.ModelLoader.setCustomModelResourceLocation(this, 0,
                new net.minecraft.client.renderer.block.model.ModelResourceLocation(
                        "shinobiaddon:medical_scroll", "inventory"));
    }
}
