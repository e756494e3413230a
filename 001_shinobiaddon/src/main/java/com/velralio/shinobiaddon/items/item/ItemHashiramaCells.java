/*
 * Consumable item that, when right-clicked by a player wearing an Eternal Mangekyo Dynamic
 * Sharingan helmet, moves that helmet on to the Rinnegan or Rinne-Tomoe form. On the server,
 * func_77659_a first runs canEvolve and reports any failure through sendErrorMessage. A helmet
 * with a custom EMS pattern is then evolved directly through validateEvolutionPath and
 * performEvolution, which writes the new form and pushes the helmet to the client, and the item is
 * consumed only after that succeeds. A standard EMS helmet is not changed in func_77659_a; instead
 * the client repeats the checks and opens GuiRinneganEvolution so the player can choose a path.
 * The tooltip follows the same branches, based on the client player's current helmet.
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
 * Hashirama's Cells - Consumable item that evolves Eternal Mangekyo to Rinnegan
 *
 * Right-click while wearing EMS Sharingan to:
 * - Evolve to Rinnegan automatically (custom EMS pattern that allows it)
 * - OR open GUI to choose Rinnegan or Rinne-Tomoe (standard EMS)
 */
public class ItemHashiramaCells extends Item {

    /**
     * Sets the name hashirama_cells, puts the item in the addon's creative tab and limits a stack
     * to a single item.
     */
    public ItemHashiramaCells() {
        super();
        this.func_77655_b("hashirama_cells");
        this.setRegistryName("hashirama_cells");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);
    }

    /**
     * Runs on both sides. The server branch handles validation errors and the custom-pattern
     * auto-evolution, while the client branch only opens the choice GUI. For a standard EMS helmet
     * the server falls through to the final SUCCESS without touching the helmet or the stack.
     */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);
        ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);

        // Server-only block: every early return inside it yields FAIL and leaves the held stack
        // untouched.
        if (!world.field_72995_K) {
            // Check if eligible for standard evolution first
            EvolutionResult result = canEvolve(player, helmet);

            // Any result other than SUCCESS (no helmet, not EMS, or already evolved) stops here,
            // and sendErrorMessage picks the chat text to send.
            if (result != EvolutionResult.SUCCESS) {
                sendErrorMessage(player, result, helmet);
                return new ActionResult<>(EnumActionResult.FAIL, stack);
            }

            // Check if this is a custom EMS pattern (auto-evolve to Rinnegan)
            if (ItemDynamicSharingan.hasCustomEMSPattern(helmet)) {
                // The pattern id is turned into a display name, which is used only in the chat
                // messages below.
                String pattern = ItemDynamicSharingan.getCustomEMSPattern(helmet);
                String displayName = CustomEMSTextureHandler.getPatternName(pattern);

                // CustomEMSTextureHandler decides whether a custom pattern may reach the Rinnegan,
                // not this class. A locked pattern goes to the else branch and gets its own
                // two-line explanation.
                if (CustomEMSTextureHandler.canHelmetEvolveToRinnegan(helmet)) {
                    // Validate before evolving
                    if (!validateEvolutionPath(helmet, false)) {
                        // With false, validateEvolutionPath only re-checks the EMS level. Failing
                        // here sends a message that names the pattern, because performEvolution
                        // sends no chat text when validation fails on the Rinnegan path.
                        player.func_145747_a(new TextComponentString(
                                TextFormatting.RED + "Your " + displayName + " failed validation for Rinnegan evolution!"
                        ));
                        return new ActionResult<>(EnumActionResult.FAIL, stack);
                    }

                    // Custom EMS CAN evolve to Rinnegan - auto evolve
                    if (performEvolution(player, helmet, false)) {
                        // The item is spent only after performEvolution reports success, so a
                        // refused unlock costs the player nothing.
                        consumeItem(player, hand, stack);
                        player.func_145747_a(new TextComponentString(
                                TextFormatting.LIGHT_PURPLE + "Your " + displayName + " has evolved to the Rinnegan!"
                        ));
                        player.func_145747_a(new TextComponentString(
                                TextFormatting.GRAY + "The eyes that reflect the heavens have awakened..."
                        ));
                        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
                    } else {
                        // When unlockRinnegan was the cause, performEvolution has already sent its
                        // own red line, and this adds a second, generic one.
                        player.func_145747_a(new TextComponentString(
                                TextFormatting.RED + "Evolution failed unexpectedly! Check server logs."
                        ));
                        return new ActionResult<>(EnumActionResult.FAIL, stack);
                    }
                } else {
                    // This custom EMS pattern is locked and cannot evolve to Rinnegan
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "Your " + displayName + " cannot evolve to Rinnegan!"
                    ));
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.GRAY + "This pattern is locked to Eternal Mangekyo Sharingan."
                    ));
                    return new ActionResult<>(EnumActionResult.FAIL, stack);
                }
            }
        }

        // Open evolution GUI for standard EMS (choice between Rinnegan/RinneTomoe)
        if (world.field_72995_K) {
            // Re-check the helmet on the client
            ItemStack clientHelmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
            // Each side makes its own decision, so the client re-runs canEvolve on its own copy of
            // the helmet. Custom patterns are left out because the server evolves them without
            // offering a choice.
            EvolutionResult result = canEvolve(player, clientHelmet);
            if (result == EvolutionResult.SUCCESS && !ItemDynamicSharingan.hasCustomEMSPattern(clientHelmet)) {
                // openEvolutionGUI is client-only, and it is reached only inside this client-world
                // branch, so the server never calls it.
                openEvolutionGUI(player);
            }
        }

        // Returned for standard EMS helmets on the server and for every case on the client, so the
        // client never reports FAIL, even when no GUI opens.
        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }

    /**
     * Validate that a helmet can safely evolve
     *
     * @param helmet The helmet to validate
     * @param isRinneTomoe Attempting to evolve to Rinne-Tomoe?
     * @return true if safe to evolve
     */
    public static boolean validateEvolutionPath(ItemStack helmet, boolean isRinneTomoe) {
        // Must be EMS level
        if (!ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
            // A helmet below EMS fails both paths. For the Rinnegan path (isRinneTomoe false) this
            // is the only check, so any EMS helmet passes.
            System.err.println("[HashiramaCells] validateEvolutionPath: Not EMS level");
            return false;
        }

        // Check if pattern supports Rinne-Tomoe (if attempting that evolution)
        if (isRinneTomoe) {
            String mangekyoType = ItemDynamicSharingan.getMangekyoType(helmet);
            // Built-in Rinne-Tomoe support is a case-insensitive match of the helmet's Mangekyo
            // type against this fixed list, so "Itachi" and "ITACHI" both pass.
            boolean hardcodedSupport = "itachi".equalsIgnoreCase(mangekyoType) ||
                    "sasuke".equalsIgnoreCase(mangekyoType) ||
                    "madara".equalsIgnoreCase(mangekyoType) ||
                    "obito".equalsIgnoreCase(mangekyoType) ||
                    "shisui".equalsIgnoreCase(mangekyoType) ||
                    "fugaku".equalsIgnoreCase(mangekyoType) ||
                    "indra".equalsIgnoreCase(mangekyoType) ||
                    "naka".equalsIgnoreCase(mangekyoType) ||
                    "nanashi".equalsIgnoreCase(mangekyoType) ||
                    "naori".equalsIgnoreCase(mangekyoType) ||
                    "izuna".equalsIgnoreCase(mangekyoType) ||
                    "baru".equalsIgnoreCase(mangekyoType) ||
                    "rai".equalsIgnoreCase(mangekyoType);

            boolean configSupport = false;
            if (!hardcodedSupport) {
                // Fall back to a configured lineage with a Rinne-Tomoe texture
                String lineageId = helmet.func_77942_o() ? helmet.func_77978_p().func_74779_i("custom_lineage") : null;
                // A helmet with no tag gives null, and a tag without the custom_lineage key gives
                // an empty string; both skip the config lookup.
                if (lineageId != null && !lineageId.isEmpty()) {
                    CustomDojutsuConfig.SharinganLineage lineage = CustomDojutsuConfig.getSharinganLineage(lineageId);
                    // A configured lineage counts as supporting Rinne-Tomoe only if it names a
                    // non-empty rinne_tomoe_texture. A null lineage fails.
                    if (lineage != null && lineage.rinne_tomoe_texture != null && !lineage.rinne_tomoe_texture.isEmpty()) {
                        configSupport = true;
                    }
                }
            }

            // The path is rejected only when both the built-in list and the config fail, and the
            // log line names the pattern that was refused.
            if (!hardcodedSupport && !configSupport) {
                System.err.println("[HashiramaCells] validateEvolutionPath: Pattern '" + mangekyoType + "' cannot evolve to Rinne-Tomoe");
                return false;
            }
        }

        // All checks passed
        System.out.println("[HashiramaCells] validateEvolutionPath: OK");
        return true;
    }

    /**
     * Perform the actual evolution with error handling
     *
     * @param player The player
     * @param helmet The helmet to evolve
     * @param isRinneTomoe Evolve to Rinne-Tomoe (true) or Rinnegan (false)?
     * @return true if evolution succeeded
     */
    public static boolean performEvolution(EntityPlayer player, ItemStack helmet, boolean isRinneTomoe) {
        // Re-checks the helmet item itself, because this public method does not depend on
        // canEvolve having been called first.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            System.err.println("[HashiramaCells] performEvolution: Invalid helmet");
            return false;
        }

        // Validate first
        if (!validateEvolutionPath(helmet, isRinneTomoe)) {
            // Only the Rinne-Tomoe path tells the player why validation failed, and it lists the
            // supported patterns. The Rinnegan path just logs and returns false, leaving any
            // message to the caller.
            System.err.println("[HashiramaCells] performEvolution: Validation failed for pattern: " +
                    ItemDynamicSharingan.getMangekyoType(helmet) + ", RinneTomoe: " + isRinneTomoe);
            if (isRinneTomoe) {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Your Mangekyo pattern cannot evolve to Rinne-Tomoe!"
                ));
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GRAY + "Supported patterns: Itachi, Sasuke, Madara, Obito, Shisui, Fugaku, Indra, Izuna, Madara, Naka, Naori, Nanashi, Rai, Baru"
                ));
            }
            return false;
        }

        // Unlock Rinnegan
        boolean success = ItemDynamicSharingan.unlockRinnegan(helmet, isRinneTomoe);

        // The form is written only after unlockRinnegan succeeds; a refused unlock never reaches
        // setSharinganForm.
        if (success) {
            // Update form
            int newForm = isRinneTomoe ? 5 : 4; // 5=RinneTomoe, 4=Rinnegan
            ItemDynamicSharingan.setSharinganForm(helmet, newForm);

            // Sync equipment to client
            if (player instanceof EntityPlayerMP) {
                // Only a server player is synced. The inventory is marked changed, and a HEAD-slot
                // equipment packet carrying the updated helmet is sent on this player's
                // connection, so their client shows the new state at once.
                EntityPlayerMP playerMP = (EntityPlayerMP) player;
                playerMP.field_71071_by.func_70296_d();
                playerMP.func_71113_k();
                playerMP.field_71135_a.func_147359_a(new SPacketEntityEquipment(
                        playerMP.func_145782_y(),
                        EntityEquipmentSlot.HEAD,
                        helmet
                ));
            }
        } else {
            // A failed unlock always sends the player a message, whichever form was requested.
            System.err.println("[HashiramaCells] performEvolution: unlockRinnegan failed");
            player.func_145747_a(new TextComponentString(
                    TextFormatting.RED + "Evolution failed! Check that you have the required conditions."
            ));
        }

        return success;
    }

    /**
     * Consume the item (if allowed)
     */
    private void consumeItem(EntityPlayer player, EnumHand hand, ItemStack stack) {
        // Creative players keep the item. Otherwise one item is removed, and an emptied stack is
        // replaced by the empty stack in that hand.
        if (!player.func_184812_l_()) {
            stack.func_190918_g(1);
            if (stack.func_190926_b()) {
                player.func_184611_a(hand, ItemStack.field_190927_a);
            }
        }
    }

    /**
     * Check if the player can evolve at all
     */
    public static EvolutionResult canEvolve(EntityPlayer player, ItemStack helmet) {
        // The helmet must be the Dynamic Sharingan
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            // The checks run in a fixed order and the first unmet one wins. An empty head slot or
            // a different helmet item gives NO_SHARINGAN before the EMS or Rinnegan state is read.
            return EvolutionResult.NO_SHARINGAN;
        }

        if (!ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
            return EvolutionResult.NO_EMS;
        }

        // When isRinneganUnlocked is true the result is ALREADY_EVOLVED, so a second use never
        // re-runs the evolution.
        if (ItemDynamicSharingan.isRinneganUnlocked(helmet)) {
            return EvolutionResult.ALREADY_EVOLVED;
        }

        return EvolutionResult.SUCCESS;
    }

    /**
     * Send appropriate error message based on evolution result
     */
    private void sendErrorMessage(EntityPlayer player, EvolutionResult result, ItemStack helmet) {
        // SUCCESS has no case here and would send nothing; func_77659_a calls this only with the
        // other three results.
        switch (result) {
            case NO_SHARINGAN:
                player.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "You must be wearing a Dynamic Sharingan to use this!"
                ));
                break;
            case NO_EMS:
                player.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Your Sharingan must be Eternal Mangekyo to evolve!"
                ));
                // Tells the player how far the helmet is from EMS, using getCurrentSharinganState.
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GRAY + "Current: " + getCurrentSharinganState(helmet)
                ));
                break;
            case ALREADY_EVOLVED:
                // The already-evolved message tells Rinne-Tomoe apart from the plain Rinnegan.
                if (ItemDynamicSharingan.isRinneTomoe(helmet)) {
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.YELLOW + "Your eyes have already evolved to Rinne-Tomoe!"
                    ));
                } else {
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.YELLOW + "Your eyes have already evolved to Rinnegan!"
                    ));
                }
                break;
        }
    }

    /**
     * Get human-readable current Sharingan state
     */
    private String getCurrentSharinganState(ItemStack helmet) {
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return "None";
        }

        if (ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
            return "Eternal Mangekyo Sharingan";
        } else if (ItemDynamicSharingan.hasMangekyoUnlocked(helmet)) {
            return "Mangekyo Sharingan (need EMS)";
        } else {
            // Below Mangekyo, the text is built from the tomoe count; for example, a level of 2
            // reads "2-Tomoe Sharingan (need MS → EMS)".
            int tomoeLevel = ItemDynamicSharingan.getTomoeLevel(helmet);
            return tomoeLevel + "-Tomoe Sharingan (need MS \u2192 EMS)";
        }
    }

    /**
     * Replaces the current screen with the evolution choice GUI. It is called only from the client
     * branch of func_77659_a.
     */
    @SideOnly(Side.CLIENT)
    private void openEvolutionGUI(EntityPlayer player) {
        Minecraft.func_71410_x().func_147108_a(new GuiRinneganEvolution());
    }

    /**
     * The evolution lines depend on the local player's helmet, not on the hovered stack, so the
     * same item shows different options depending on what the player wears.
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

        // Context-aware evolution display
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        // With no client player, the context block is skipped and only the fixed text is shown.
        if (player != null) {
            ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
            // Uses the same three conditions as canEvolve's SUCCESS. An empty head slot fails the
            // item comparison, so no separate emptiness check is needed.
            if (helmet.func_77973_b() == ItemDynamicSharingan.helmet &&
                    ItemDynamicSharingan.hasEternalMangekyo(helmet) &&
                    !ItemDynamicSharingan.isRinneganUnlocked(helmet)) {

                // A custom pattern shows either the automatic Rinnegan outcome or a locked notice,
                // matching the server branch in func_77659_a. A standard EMS helmet lists both
                // choices offered by the GUI.
                if (ItemDynamicSharingan.hasCustomEMSPattern(helmet)) {
                    // Custom EMS pattern
                    if (com.velralio.shinobiaddon.handler.texturehandlers.CustomEMSTextureHandler.canHelmetEvolveToRinnegan(helmet)) {
                        tooltip.add(TextFormatting.AQUA + "Evolution:");
                        tooltip.add(TextFormatting.LIGHT_PURPLE + " Rinnegan " + TextFormatting.GRAY + "(auto)");
                    } else {
                        tooltip.add(TextFormatting.RED + " Cannot evolve (pattern locked)");
                    }
                } else {
                    // Standard EMS - can choose between both
                    tooltip.add(TextFormatting.AQUA + "Available Evolutions:");
                    tooltip.add(TextFormatting.LIGHT_PURPLE + "Rinnegan");
                    tooltip.add(TextFormatting.LIGHT_PURPLE + "Rinne-Tomoe");
                }
                tooltip.add("");
            }
        }

        tooltip.add(TextFormatting.LIGHT_PURPLE + "Right-click to evolve your eyes!");
        tooltip.add("");
        tooltip.add(TextFormatting.RED + "" + TextFormatting.ITALIC + "\"The eyes that reflect the heavens...\"");
    }

    /**
     * Returning true unconditionally gives every stack the glint, whatever its data.
     */
    @Override
    public boolean func_77636_d(ItemStack stack) {
        return true; // Enchantment glint
    }

    /**
     * Evolution result enum
     */
    public enum EvolutionResult {
        /**
         * Only SUCCESS lets func_77659_a continue; sendErrorMessage has a branch for each of the
         * other three values.
         */
        SUCCESS,            // Can evolve
        NO_SHARINGAN,       // Not wearing Dynamic Sharingan
        NO_EMS,             // Not Eternal Mangekyo level
        ALREADY_EVOLVED     // Already has Rinnegan/Rinne-Tomoe
    }
}
