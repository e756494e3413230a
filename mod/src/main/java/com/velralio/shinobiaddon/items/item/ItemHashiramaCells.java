/*
 * Moves a worn ItemDynamicSharingan helmet that has reached Eternal Mangekyo on to the Rinnegan or
 * Rinne-Tomoe form. On use, func_77659_a runs canEvolve against the head slot. With field_72995_K
 * false, it reports failures through sendErrorMessage and handles custom-pattern helmets itself by
 * chaining validateEvolutionPath, performEvolution and consumeItem. With the flag true, it opens
 * GuiRinneganEvolution only for helmets without a custom pattern. performEvolution re-runs
 * validateEvolutionPath before unlocking, writing the new form and pushing the helmet to an
 * EntityPlayerMP, and the tooltip repeats the same checks to show which forms apply.
 */
package com.velralio.shinobiaddon.items.item;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.gui.GuiRinneganEvolution;
import com.velralio.shinobiaddon.handler.texturehandlers.CustomEMSTextureHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.network.play.server.SPacketEntityEquipment;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Item that allows players with Eternal Mangekyo Sharingan to evolve to Rinnegan or Rinne-Tomoe.
 * Right-click to use - a custom EMS pattern evolves to Rinnegan directly; otherwise a GUI opens for the choice.
 */
public class ItemHashiramaCells extends Item {

    public ItemHashiramaCells() {
        this.func_77655_b("hashirama_cells");
        this.setRegistryName("hashirama_cells");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);
    }

    /**
     * Each return hands back heldItem unchanged as the stack, and only the custom-pattern success
     * path consumes one; the outcome is carried by the EnumActionResult alone.
     */
    @Override
    public ActionResult<ItemStack> func_77659_a(World worldIn, EntityPlayer playerIn, EnumHand handIn) {
        ItemStack heldItem = playerIn.func_184586_b(handIn);
        // The head-slot stack read here is the same object later passed to performEvolution and
        // sent in the equipment packet, so no second lookup happens on this branch.
        ItemStack helmet = playerIn.func_184582_a(EntityEquipmentSlot.HEAD);

        // Server-side validation FIRST (before any client checks)
        if (!worldIn.field_72995_K) {
            EvolutionResult result = canEvolve(playerIn, helmet);
            // Any non-SUCCESS result ends the use with FAIL before the custom-pattern check, so a
            // helmet that is already evolved never reaches performEvolution from here.
            if (result != EvolutionResult.SUCCESS) {
                sendErrorMessage(playerIn, result, helmet);
                return new ActionResult<>(EnumActionResult.FAIL, heldItem);
            }
            // Check if this is a custom EMS pattern
            if (ItemDynamicSharingan.hasCustomEMSPattern(helmet)) {
                // Custom-pattern helmets never get the choice screen: they either go straight to
                // plain Rinnegan or are refused, and each of these branches returns before the
                // shared tail.
                String customPattern = ItemDynamicSharingan.getCustomEMSPattern(helmet);
                // patternName is used only in chat text, so every message on this path names the
                // player's own pattern.
                String patternName = CustomEMSTextureHandler.getPatternName(customPattern);
                
                // Check if this EMS can evolve to Rinnegan
                if (CustomEMSTextureHandler.canHelmetEvolveToRinnegan(helmet)) {
                    // Custom EMS pattern - auto-evolve to Rinnegan
                    // Use validateEvolutionPath with false for Rinne-Tomoe
                    if (validateEvolutionPath(helmet, false)) {
                        // Passing false means only the EMS check applies and the Rinne-Tomoe
                        // pattern list is skipped; performEvolution then runs that check once more
                        // and targets FORM_RINNEGAN.
                        if (performEvolution(playerIn, helmet, false)) {
                            // consumeItem is reached only after performEvolution returns true, so
                            // every failing branch keeps the stack intact.
                            consumeItem(playerIn, handIn, heldItem);
                            playerIn.func_145747_a(new TextComponentString(TextFormatting.LIGHT_PURPLE + "Your " + patternName + " has evolved to the Rinnegan!"));
                            playerIn.func_145747_a(new TextComponentString(TextFormatting.GRAY + "The eyes that reflect the heavens have awakened..."));
                            return new ActionResult<>(EnumActionResult.SUCCESS, heldItem);
                        }
                        // Evolution failed - don't consume item
                        playerIn.func_145747_a(new TextComponentString(TextFormatting.RED + "Evolution failed unexpectedly! Check server logs."));
                        return new ActionResult<>(EnumActionResult.FAIL, heldItem);
                    }
                    // Validation failed - don't consume item
                    playerIn.func_145747_a(new TextComponentString(TextFormatting.RED + "Your " + patternName + " failed validation for Rinnegan evolution!"));
                    return new ActionResult<>(EnumActionResult.FAIL, heldItem);
                } else {
                    // Cannot evolve to Rinnegan (locked to Eternal Mangekyo)
                    playerIn.func_145747_a(new TextComponentString(TextFormatting.RED + "Your " + patternName + " cannot evolve to Rinnegan!"));
                    playerIn.func_145747_a(new TextComponentString(TextFormatting.GRAY + "This pattern is locked to Eternal Mangekyo Sharingan."));
                    return new ActionResult<>(EnumActionResult.FAIL, heldItem);
                }
            }
        }

        // Client-side: open GUI for choice (only for vanilla EMS)
        if (worldIn.field_72995_K) {
            // Only open GUI if can evolve and is vanilla EMS (no custom pattern key)
            ItemStack clientHelmet = playerIn.func_184582_a(EntityEquipmentSlot.HEAD);
            EvolutionResult result = canEvolve(playerIn, clientHelmet);
            // The screen opens only for SUCCESS on a helmet without a custom pattern; for every
            // other result this branch sends no message and still returns SUCCESS.
            if (result == EvolutionResult.SUCCESS && !ItemDynamicSharingan.hasCustomEMSPattern(clientHelmet)) {
                openEvolutionGUI(playerIn);
            }
        }

        // Reached on every flag-true use, and on a flag-false use only when a helmet without a
        // custom pattern passed canEvolve; that case returns SUCCESS without evolving or consuming
        // anything.
        return new ActionResult<>(EnumActionResult.SUCCESS, heldItem);
    }

    /**
     * Performs server-side validation of evolution requirements.
     * @return true if valid, false otherwise (the reason is logged)
     */
    public static boolean validateEvolutionPath(ItemStack helmet, boolean isRinneTomoe) {
        // Check EMS state
        if (!ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
            System.err.println("[HashiramaCells] validateEvolutionPath: Not EMS level");
            return false;
        }
        
        // Check for Rinne-Tomoe support if applicable
        if (isRinneTomoe) {
            // Entries are compared case-insensitively, so "Madara" or "MADARA" matches "madara";
            // equalsIgnoreCase is called on the list entry, so a null pattern matches nothing
            // instead of throwing.
            String pattern = ItemDynamicSharingan.getMangekyoType(helmet);
            // The 13 names here are the only built-in route to Rinne-Tomoe; the chat text in
            // performEvolution is separate, so editing this array does not change it.
            String[] supported = {"itachi", "sasuke", "madara", "obito", "shisui", "fugaku", "indra", "naka", "nanashi", "naori", "izuna", "baru", "rai"};
            boolean isSupported = false;
            for (String s : supported) {
                if (s.equalsIgnoreCase(pattern)) {
                    isSupported = true;
                    break;
                }
            }
            
            if (!isSupported) {
                // Check if it's a custom EMS with Rinne-Tomoe texture
                String lineageId = helmet.func_77942_o() ? helmet.func_77978_p().func_74779_i("custom_lineage") : null;
                if (lineageId != null && !lineageId.isEmpty()) {
                    CustomDojutsuConfig.SharinganLineage lineage = 
                        CustomDojutsuConfig.getSharinganLineage(lineageId);
                    // The lineage must exist in CustomDojutsuConfig and name a non-empty
                    // rinne_tomoe_texture; a lineage without that texture counts as unsupported.
                    if (lineage != null && lineage.rinne_tomoe_texture != null && !lineage.rinne_tomoe_texture.isEmpty()) {
                        isSupported = true;
                    }
                }
            }
            
            if (!isSupported) {
                System.err.println("[HashiramaCells] validateEvolutionPath: Pattern '" + pattern + "' cannot evolve to Rinne-Tomoe");
                return false;
            }
        }
        
        // Reaching here means EMS passed and, for Rinne-Tomoe, the pattern matched either the
        // built-in list or a configured lineage.
        System.out.println("[HashiramaCells] validateEvolutionPath: OK");
        return true;
    }

    /**
     * Returns true only when the stack is an ItemDynamicSharingan.helmet, passes
     * validateEvolutionPath and unlockRinnegan succeeds; only then is the form set and, for an
     * EntityPlayerMP, pushed out. It never calls canEvolve, so the already-evolved check is left
     * to the caller, and it never consumes the item.
     */
    public static boolean performEvolution(EntityPlayer player, ItemStack helmet, boolean isRinneTomoe) {
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            System.err.println("[HashiramaCells] performEvolution: Invalid helmet");
            return false;
        }
        
        // Extra safety: validate again right before evolution
        if (!validateEvolutionPath(helmet, isRinneTomoe)) {
            System.err.println("[HashiramaCells] performEvolution: Validation failed for pattern: " + 
                ItemDynamicSharingan.getMangekyoType(helmet) + ", RinneTomoe: " + isRinneTomoe);
            // Only the Rinne-Tomoe case explains itself in chat; for plain Rinnegan, the caller
            // decides what the player sees.
            if (isRinneTomoe) {
                player.func_145747_a(new TextComponentString(TextFormatting.RED + "Your Mangekyo pattern cannot evolve to Rinne-Tomoe!"));
                player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Supported patterns: Itachi, Sasuke, Madara, Obito, Shisui, Fugaku, Indra, Izuna, Madara, Naka, Naori, Nanashi, Rai, Baru"));
            }
            return false;
        }
        
        boolean success = ItemDynamicSharingan.unlockRinnegan(helmet, isRinneTomoe);
        
        if (success) {
            // Set new form
            int newForm = isRinneTomoe ? ItemDynamicSharingan.FORM_RINNE_TOMOE : ItemDynamicSharingan.FORM_RINNEGAN;
            ItemDynamicSharingan.setSharinganForm(helmet, newForm);
            
            // Force inventory update and client sync
            if (player instanceof EntityPlayerMP) {
                EntityPlayerMP playerMP = (EntityPlayerMP) player;
                playerMP.field_71071_by.func_70296_d();
                playerMP.func_71113_k();
                
                // Send packet to update client texture
                playerMP.field_71135_a.func_147359_a(new SPacketEntityEquipment(
                    playerMP.func_145782_y(),
                    EntityEquipmentSlot.HEAD,
                    helmet
                ));
            }
        } else {
            System.err.println("[HashiramaCells] performEvolution: unlockRinnegan failed");
            player.func_145747_a(new TextComponentString(TextFormatting.RED + "Evolution failed! Check that you have the required conditions."));
        }
        
        return success;
    }

    /**
     * Removes one from the held stack unless func_184812_l_ is true; if the stack then tests
     * func_190926_b, the hand is set to ItemStack.field_190927_a.
     */
    private void consumeItem(EntityPlayer player, EnumHand hand, ItemStack heldItem) {
        if (!player.func_184812_l_()) {
            heldItem.func_190918_g(1);
            if (heldItem.func_190926_b()) {
                player.func_184611_a(hand, ItemStack.field_190927_a);
            }
        }
    }

    /**
     * The item check comes first, so hasEternalMangekyo and isRinneganUnlocked are only called on
     * a Dynamic Sharingan helmet. Each check maps to one result: for example, a Mangekyo helmet
     * without EMS yields NO_EMS before the unlock is looked at. Being public and static, it serves
     * both flag branches of the use handler.
     */
    public static EvolutionResult canEvolve(EntityPlayer player, ItemStack helmet) {
        // Check if wearing dynamic sharingan
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return EvolutionResult.NO_SHARINGAN;
        }

        // Check if has Eternal Mangekyo
        if (!ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
            return EvolutionResult.NO_EMS;
        }

        // Check if already evolved
        if (ItemDynamicSharingan.isRinneganUnlocked(helmet)) {
            return EvolutionResult.ALREADY_EVOLVED;
        }

        return EvolutionResult.SUCCESS;
    }

    private void sendErrorMessage(EntityPlayer player, EvolutionResult result, ItemStack helmet) {
        // Turns a canEvolve result into chat lines: NO_EMS adds the current stage, ALREADY_EVOLVED
        // tells Rinne-Tomoe apart from plain Rinnegan, and SUCCESS falls to the silent default.
        switch (result) {
            case NO_SHARINGAN:
                player.func_145747_a(new TextComponentString(TextFormatting.RED + "You must be wearing a Dynamic Sharingan to use this!"));
                break;
            case NO_EMS:
                player.func_145747_a(new TextComponentString(TextFormatting.RED + "Your Sharingan must be Eternal Mangekyo to evolve!"));
                player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Current: " + getCurrentSharinganState(helmet)));
                break;
            case ALREADY_EVOLVED:
                if (ItemDynamicSharingan.isRinneTomoe(helmet)) {
                    player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "Your eyes have already evolved to Rinne-Tomoe!"));
                } else {
                    player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "Your eyes have already evolved to Rinnegan!"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks from the highest stage down, so the first match wins; for example, a helmet at tomoe
     * level 3 without Mangekyo reads "3-Tomoe Sharingan (need MS → EMS)".
     */
    private String getCurrentSharinganState(ItemStack helmet) {
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return "None";
        }
        if (ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
            return "Eternal Mangekyo Sharingan";
        }
        if (ItemDynamicSharingan.hasMangekyoUnlocked(helmet)) {
            return "Mangekyo Sharingan (need EMS)";
        }
        int tomoe = ItemDynamicSharingan.getTomoeLevel(helmet);
        return tomoe + "-Tomoe Sharingan (need MS → EMS)";
    }

    /**
     * Marked for Side.CLIENT; it hands a new GuiRinneganEvolution to func_147108_a on the
     * Minecraft instance, leaving the choice between forms to that screen.
     */
    @SideOnly(Side.CLIENT)
    private void openEvolutionGUI(EntityPlayer player) {
        Minecraft.func_71410_x().func_147108_a(
            new GuiRinneganEvolution()
        );
    }

    /**
     * Builds the fixed lines plus an evolution section read from the local player's head slot; the
     * section shows only for an ItemDynamicSharingan.helmet with EMS whose Rinnegan is not yet
     * unlocked.
     */
    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        tooltip.add(TextFormatting.DARK_GREEN + "Hashirama Senju's Cells");
        tooltip.add("");
        tooltip.add(TextFormatting.GRAY + "Contains the chakra of Ashura Otsutsuki,");
        tooltip.add(TextFormatting.GRAY + "inherited through the Senju bloodline.");
        tooltip.add("");
        tooltip.add(TextFormatting.YELLOW + "Requirements:");
        tooltip.add(TextFormatting.GRAY + "Eternal Mangekyo Sharingan");
        tooltip.add("");
        
        // Check if player has EMS and add evolution info
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        // With no local player set, the helmet section is skipped and only the fixed lines appear.
        if (player != null) {
            ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
            if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
                if (ItemDynamicSharingan.hasEternalMangekyo(helmet) &&
                    !ItemDynamicSharingan.isRinneganUnlocked(helmet)) {
                    
                    // Check if custom EMS and if it can evolve
                    if (ItemDynamicSharingan.hasCustomEMSPattern(helmet)) {
                        // This mirrors the use handler: a custom pattern shows either the
                        // automatic Rinnegan or a locked note, while a helmet without one lists
                        // both forms offered by the choice screen.
                        if (CustomEMSTextureHandler.canHelmetEvolveToRinnegan(helmet)) {
                            tooltip.add(TextFormatting.AQUA + "Evolution:");
                            tooltip.add(TextFormatting.LIGHT_PURPLE + " Rinnegan " + TextFormatting.GRAY + "(auto)");
                        } else {
                            tooltip.add(TextFormatting.RED + " Cannot evolve (pattern locked)");
                        }
                    } else {
                        // Vanilla EMS can evolve to both
                        tooltip.add(TextFormatting.AQUA + "Available Evolutions:");
                        tooltip.add(TextFormatting.LIGHT_PURPLE + "Rinnegan");
                        tooltip.add(TextFormatting.LIGHT_PURPLE + "Rinne-Tomoe");
                    }
                    tooltip.add("");
                }
            }
        }
        
        tooltip.add(TextFormatting.LIGHT_PURPLE + "Right-click to evolve your eyes!");
        tooltip.add("");
        tooltip.add(TextFormatting.RED + "" + TextFormatting.ITALIC + "\"The eyes that reflect the heavens...\"");
    }

    @Override
    public boolean func_77636_d(ItemStack stack) {
        return true; // Always glowing
    }

    /**
     * Results of canEvolve in check order; only SUCCESS lets a use continue, and sendErrorMessage
     * prints text for each of the other three.
     */
    public enum EvolutionResult {
        SUCCESS,
        NO_SHARINGAN,
        NO_EMS,
        ALREADY_EVOLVED
    }
}
