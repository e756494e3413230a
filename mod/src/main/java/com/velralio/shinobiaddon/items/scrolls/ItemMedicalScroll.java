/*
 * Grants the narutomod Medical Genin advancement on a right-click run on the server. The use
 * handler looks up advancements by id through the server's advancement manager and requires the
 * Ninja grade advancement to be complete. If Medical Genin is not yet done, it awards every
 * remaining criterion and shrinks the held stack by one. Client-side uses, and players that are
 * not server players, skip all of this and just report success. registerModels binds the inventory
 * model for metadata 0.
 */
package com.velralio.shinobiaddon.items.scrolls;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * A scroll that grants the player the Medical Genin advancement.
 *
 * Requirements:
 *  1. Must already have the Ninja grade advancement (narutomod:ninjaachievement).
 *  2. Must not already have the Medical Genin advancement (narutomod:achievementmedicalgenin).
 *
 * On success the advancement is granted and the scroll is consumed (one item removed).
 */
public class ItemMedicalScroll extends Item {

    public ItemMedicalScroll() {
        this.func_77655_b("medical_scroll");
        this.setRegistryName("medical_scroll");
        // Single-item stacks mean a successful use empties the hand.
        this.func_77625_d(1);
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
    }

    @Override
    public net.minecraft.util.ActionResult<net.minecraft.item.ItemStack> func_77659_a(
            net.minecraft.world.World world, net.minecraft.entity.player.EntityPlayer player,
            net.minecraft.util.EnumHand hand) {
        // Only a server-side player has advancement progress that can be read and changed.
        if (!world.field_72995_K && player instanceof net.minecraft.entity.player.EntityPlayerMP) {
            net.minecraft.entity.player.EntityPlayerMP playerMP = (net.minecraft.entity.player.EntityPlayerMP) player;

            // Requirement: Must have the Ninja grade advancement.
            net.minecraft.advancements.Advancement ninjaAdv = playerMP.func_184102_h()
                    .func_191949_aK()
                    .func_192778_a(new net.minecraft.util.ResourceLocation("narutomod", "ninjaachievement"));
            // An unregistered Ninja advancement counts as not earned, so the scroll refuses with a
            // chat message and is kept.
            boolean hasNinja = ninjaAdv != null
                    && playerMP.func_192039_O().func_192747_a(ninjaAdv).func_192105_a();
            if (!hasNinja) {
                playerMP.func_145747_a(new net.minecraft.util.text.TextComponentString(
                        net.minecraft.util.text.TextFormatting.RED
                                + "You lack the training to comprehend this scroll."));
                return new net.minecraft.util.ActionResult<>(
                        net.minecraft.util.EnumActionResult.FAIL, player.func_184586_b(hand));
            }

            net.minecraft.advancements.Advancement medicalAdv = playerMP.func_184102_h()
                    .func_191949_aK()
                    .func_192778_a(new net.minecraft.util.ResourceLocation("narutomod", "achievementmedicalgenin"));
            // If Medical Genin is not registered, nothing is granted or consumed, and the handler
            // still returns success.
            if (medicalAdv != null) {
                net.minecraft.advancements.AdvancementProgress progress = playerMP.func_192039_O().func_192747_a(medicalAdv);
                if (!progress.func_192105_a()) {
                    // Granting every remaining criterion completes the advancement whatever
                    // criteria it defines; criteria already met are not in this list.
                    for (String criterion : progress.func_192107_d()) {
                        playerMP.func_192039_O().func_192750_a(medicalAdv, criterion);
                    }
                    // Consume one scroll.
                    playerMP.func_145747_a(new net.minecraft.util.text.TextComponentString(
                            net.minecraft.util.text.TextFormatting.GREEN
                                    + "You have been recognized as a Medical Genin."));
                    // One item is removed only on this path, after the advancement has been
                    // granted.
                    player.func_184586_b(hand).func_190918_g(1);
                } else {
                    // An already completed advancement leaves the scroll in hand with only a
                    // message.
                    playerMP.func_145747_a(new net.minecraft.util.text.TextComponentString(
                            net.minecraft.util.text.TextFormatting.YELLOW
                                    + "You have already mastered this knowledge."));
                }
            }
        }
        // Every path reaches this success result except a missing Ninja grade, which returns FAIL
        // earlier.
        return new net.minecraft.util.ActionResult<>(
                net.minecraft.util.EnumActionResult.SUCCESS, player.func_184586_b(hand));
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        // The base lines are added first, so the extra line appears below them.
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
        tooltip.add(TextFormatting.DARK_GRAY + "" + TextFormatting.BOLD + "This allows you to gain Medical Advancement.");
    }

    @SideOnly(Side.CLIENT)
    public void registerModels(net.minecraftforge.client.event.ModelRegistryEvent event) {
        // Maps metadata 0 to the inventory variant of "dynamicdojutsu:medical_scroll"; this only
        // takes effect when called during client model registration.
        net.minecraftforge.client.model.ModelLoader.setCustomModelResourceLocation(
                this, 0, new ModelResourceLocation("dynamicdojutsu:medical_scroll", "inventory"));
    }
}
