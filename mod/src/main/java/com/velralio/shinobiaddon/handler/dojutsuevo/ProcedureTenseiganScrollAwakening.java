/*
 * Runs one Byakugan merge for the Tenseigan scroll on the server. executeProcedure takes the
 * player and world from the dependency map and reads slots 0, 1 and 2 of the open container. It
 * rejects the attempt with a message unless the advancements, item type, awakened state, lineage
 * and distinct owners all check out. A copy of the primary Byakugan gets its merge count raised.
 * When that increment reports readiness, the copy evolves, may receive a custom pattern tied to
 * its owner's UUID, and the rewards are granted; the copy then goes to slot 2, one item leaves
 * each input slot, a sound plays and the scroll may be consumed.
 */
package com.velralio.shinobiaddon.handler.dojutsuevo;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.handler.BlackReceiverHandler;
import com.velralio.shinobiaddon.handler.texturehandlers.CustomTenseiganTextureHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.gui.GuiNinjaScroll;
import net.narutomod.item.ItemYoton;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Logic handler for the Tenseigan Scroll of Awakening.
 *
 * Merges a donor Byakugan (slot 1) into the player's Byakugan (slot 0) and puts
 * the result into slot 2. After enough merges the Byakugan evolves into the Tenseigan,
 * with a custom pattern assigned if the owner is eligible for one.
 */
public class ProcedureTenseiganScrollAwakening {

    /**
     * Server-side execution.
     * Validates the merge and produces the merged (or evolved) Byakugan.
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        // Both keys must be present before the casts below. A missing one only logs to stderr and
        // returns, leaving the slots untouched.
        if (dependencies.get("entity") == null) {
            System.err.println("[TenseiganScroll] Failed to load dependency: entity");
            return;
        }
        if (dependencies.get("world") == null) {
            System.err.println("[TenseiganScroll] Failed to load dependency: world");
            return;
        }

        EntityPlayer entity = (EntityPlayer) dependencies.get("entity");
        World world = (World) dependencies.get("world");

        // Advancement lookups, slot edits and inventory changes below need the server-side player,
        // so a client-side call stops here without a message.
        if (!(entity instanceof EntityPlayerMP)) {
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) entity;

        // ===== ADVANCEMENT REQUIREMENTS =====
        // Required: Medical Genin Certification
        if (!hasAdvancement(player, ADVANCEMENT_MEDICAL_GENIN)) {
            // Each check below returns before any slot is changed, so a rejected attempt never
            // consumes items. The true flag sends the text as a status line above the hotbar
            // rather than into chat.
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You need Medical Genin certification to perform this procedure!"), true);
            return;
        }

        // Required: Byakugan Opened
        if (!hasAdvancement(player, ADVANCEMENT_BYAKUGAN_OPENED)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You must have awakened the Byakugan to perform this procedure!"), true);
            return;
        }

        // Get slot contents
        ItemStack primaryStack = getSlotStack(player, 0);
        // Slot 0 holds the player's own Byakugan, slot 1 the donor and slot 2 the output.
        // getSlotStack returns the empty stack when the open container isn't the expected kind, so
        // an unexpected screen ends at the placement message below rather than failing.
        ItemStack donorStack = getSlotStack(player, 1);

        // Validate primary slot
        if (primaryStack.func_190926_b()) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Place your Byakugan (left) and a donor Byakugan (right)."), true);
            return;
        }

        // Validate donor slot
        if (donorStack.func_190926_b()) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Place your Byakugan (left) and a donor Byakugan (right)."), true);
            return;
        }

        // A result still in the output slot must be taken out before the procedure runs again.
        if (!getSlotStack(player, 2).func_190926_b()) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Take the result out of the output slot first."), true);
            return;
        }

        // Standard Byakugan merge validation from here on
        if (primaryStack.func_77973_b() != ItemDynamicByakugan.helmet ||
            donorStack.func_77973_b() != ItemDynamicByakugan.helmet) {
            // Both stacks must be exactly the Dynamic Byakugan helmet item; anything else in
            // either slot is refused before their state is read.
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "This scroll only works with Dynamic Byakugan!"), true);
            return;
        }

        // Awakening is checked on each side separately so the player learns which helmet is
        // dormant.
        if (!ItemDynamicByakugan.isAwakened(primaryStack)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Your Byakugan must be awakened (not dormant)!"), true);
            return;
        }

        if (!ItemDynamicByakugan.isAwakened(donorStack)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "The donor Byakugan must be awakened!"), true);
            return;
        }

        // Only the primary is checked for an existing Tenseigan; the donor may be any awakened
        // Dynamic Byakugan.
        if (ItemDynamicByakugan.isTenseigan(primaryStack)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "This Byakugan has already evolved to Tenseigan!"), true);
            return;
        }

        // Check if lineage can evolve to Tenseigan
        String primaryLineage = CustomDojutsuConfig.getLineageIdFromHelmet(primaryStack);
        // A helmet with no lineage id (null) skips this gate and may evolve. Only a known lineage
        // that the config marks as non-evolvable is refused.
        if (primaryLineage != null && !CustomDojutsuConfig.canEvolveToTenseigan(primaryLineage)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "This lineage's Byakugan cannot evolve into the Tenseigan."), true);
            return;
        }

        // Validate ownership
        UUID primaryOwner = getOwnerId(primaryStack);
        // Ownership is read from the helmet stacks, not from the player running the scroll. A
        // stack whose owner can't be resolved on either side stops the merge.
        UUID donorOwner = getOwnerId(donorStack);

        if (primaryOwner == null || donorOwner == null) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Cannot determine ownership of Byakugan!"), true);
            return;
        }

        // The comparison is between the two helmets' owners. Two helmets from one owner are
        // refused even when someone else holds them, and the primary need not belong to the
        // caller.
        if (primaryOwner.equals(donorOwner)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Cannot merge your own Byakugan! Must be from different bloodlines."), true);
            return;
        }

        // ===== MERGE LOGIC =====
        int currentMerges = ItemDynamicByakugan.getMergeCount(primaryStack);
        // Both values are read from the untouched primary before the copy is changed, so the
        // messages below report the count from before this merge.
        boolean isGolden = ItemDynamicByakugan.isGoldenVariant(primaryStack);

        // The /4 here and in the messages is fixed text. Whether this merge evolves the helmet is
        // decided by the return value of incrementMergeCount, not by this number.
        System.out.println("[TenseiganScroll] Current merges: " + currentMerges + "/4");

        // Create the result from a copy of the primary Byakugan
        ItemStack result = primaryStack.func_77946_l();

        // Increment merge count
        boolean readyForTenseigan = ItemDynamicByakugan.incrementMergeCount(result);

        // The merge count was raised on a copy, so the stack in slot 0 stays as it was until it is
        // decremented after the result is placed. readyForTenseigan also selects the completion
        // sound and its pitch further down.
        if (readyForTenseigan) {
            // Evolve to Tenseigan!
            ItemDynamicByakugan.evolveTenseigan(result);

            // Check if the owner qualifies for a custom Tenseigan pattern
            String customPattern = CustomTenseiganTextureHandler.getPatternForUUID(primaryOwner);
            // The pattern is looked up for the primary helmet's owner, not for the player running
            // the scroll; any non-null pattern marks a custom Tenseigan.
            boolean isCustomTenseigan = customPattern != null;

            if (isCustomTenseigan) {
                // Assign the custom pattern so the helmet knows what texture to use
                CustomTenseiganTextureHandler.assignCustomPattern(result, customPattern);
                System.out.println("[TenseiganScroll] Custom Tenseigan detected! Owner " +
                    primaryOwner + " qualifies for pattern: " + customPattern);
            }

            // Grant Tenseigan rewards (advancement, Chakra Mode, Yang Release, Black Receiver)
            grantTenseiganRewards(player);

            // Success + celebration message
            if (isCustomTenseigan) {
                sendCustomTenseiganAwakeningMessages(player, customPattern, isGolden);
            } else {
                // currentMerges is the count before this merge, so adding one includes it. For
                // example, 3 earlier merges produce the line "After absorbing 4 Byakugan".
                sendTenseiganAwakeningMessages(player, isGolden, currentMerges + 1);
            }
        } else {
            // Success message for regular merges
            int newMergeCount = currentMerges + 1;
            // Non-final path. For example, a helmet with 1 earlier merge reports 2/4 and asks for
            // 2 more.
            sendMergeProgressMessages(player, newMergeCount, isGolden);
        }

        // Put result in target slot
        setSlotStack(player, 2, result);

        // Consume source items (1 from each slot)
        decrementSlot(player, 0);
        // The inputs are consumed only after slot 2 holds the result, so the merge always produces
        // an output before the sources vanish. Slot 2 was checked to be empty above.
        decrementSlot(player, 1);

        // Play sound
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation(
                        readyForTenseigan ? "ui.toast.challenge_complete" : "entity.experience_orb.pickup")),
                SoundCategory.PLAYERS, 1f, readyForTenseigan ? 1.0f : 1.5f);

        // Consume scroll if configured
        consumeScrollIfConfigured(player);
    }

    /**
     * Consume the Dojutsu Medical Scroll if configured to do so.
     */
    private static void consumeScrollIfConfigured(EntityPlayerMP player) {
        // Check if scroll should be consumed
        if (!DojutsuSettingsConfig.dojutsuMedicalScroll_consumeOnUse) {
            // When the config flag is false, the scroll stays in the inventory.
            return;
        }

        // Find and consume the scroll from player inventory
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            // Scans the inventory from index 0 and shrinks only the first stack of the scroll item
            // it finds, by one. The inventory is then marked as changed.
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (stack.func_77973_b() == ShinobiAddonItems.DOJUTSU_MEDICAL_SCROLL) {
                stack.func_190918_g(1);
                player.field_71071_by.func_70296_d();
                break;
            }
        }
    }

    // ===== TENSEIGAN REWARDS =====

    /**
     * Grant all Tenseigan rewards (advancement, Tenseigan Chakra Mode, Yang Release, Black Receiver).
     * Used by both normal and custom tenseigan flows.
     */
    private static void grantTenseiganRewards(EntityPlayerMP player) {
        // Runs only on the evolution path, before the output is placed. A missing advancement is
        // logged and skipped, a full inventory drops the Chakra Mode item, and a failed jutsu
        // grant sends an error. None of these stops the steps after it.
        grantTenseiganAdvancement(player);
        giveTenseiganChakraMode(player);
        giveYangRelease(player);
        BlackReceiverHandler.handleTenseiganEvolution(player);
    }

    /**
     * Give TenseiganChakraMode scroll item.
     */
    private static void giveTenseiganChakraMode(EntityPlayerMP player) {
        ItemStack tcmItem = new ItemStack(ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_CUSTOM, 1);
        // If the item can't be added to the inventory, it is dropped at the player instead so the
        // reward isn't lost, and the player is told.
        if (!player.field_71071_by.func_70441_a(tcmItem)) {
            player.func_71019_a(tcmItem, false);
            player.func_145747_a(new TextComponentString(
                TextFormatting.YELLOW + "Your inventory is full! Tenseigan Chakra Mode dropped on ground."));
        } else {
            player.func_145747_a(new TextComponentString(
                TextFormatting.AQUA + "✦ Obtained: Tenseigan Chakra Mode!"));
        }
    }

    /**
     * Teach Yang Release jutsu (Nine Phantom Dragons Sealing Jutsu) to player.
     */
    private static void giveYangRelease(EntityPlayerMP player) {
        System.out.println("[TenseiganScroll] Attempting to give Yang Release with SEALING9D to " + player.func_70005_c_());

        // Asks the ninja scroll GUI to unlock SEALING9D on the Yoton item. A null return is
        // treated as failure and reported to the player; any other stack counts as success.
        ItemStack stack = GuiNinjaScroll.enableJutsu(player, (ItemYoton.RangedItem) ItemYoton.block, ItemYoton.SEALING9D, true);

        if (stack != null) {
            player.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "✦ Obtained: Yang Release!"));
            player.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "  • Unlocked: Nine Phantom Dragons Sealing Jutsu"));

            if (stack.func_77942_o()) {
                stack.func_77978_p().func_74763_f("JutsuCDMapKey" + ItemYoton.SEALING9D.index);
            }
        } else {
            System.err.println("[TenseiganScroll] ❌ Failed to give Yang Release to " + player.func_70005_c_());
            player.func_145747_a(new TextComponentString(
                TextFormatting.RED + "Error: Failed to obtain Yang Release. Contact an admin."));
        }
    }

    // ===== MESSAGING =====

    /**
     * Send progress message for non-final merges (1-3/4).
     */
    private static void sendMergeProgressMessages(EntityPlayer player, int mergeCount, boolean isGolden) {
        player.func_145747_a(new TextComponentString("")); // Spacing
        player.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + "" + TextFormatting.BOLD + "✦ BYAKUGAN MERGE SUCCESSFUL ✦"));
        player.func_145747_a(new TextComponentString(""));

        // isGolden comes from the primary helmet before the merge and only picks the flavour line.
        if (isGolden) {
            player.func_145747_a(new TextComponentString(
                    TextFormatting.GOLD + "Your Golden Byakugan has absorbed another's power..."));
        } else {
            player.func_145747_a(new TextComponentString(
                    TextFormatting.WHITE + "Your Byakugan has absorbed another's power..."));
        }

        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(
                TextFormatting.AQUA + "Progress: " + TextFormatting.WHITE + mergeCount + "/4 merges"));

        // Only non-final merges reach this method. remaining is 4 minus the count, so a count of 3
        // prints "Absorb 1 more". A count of 4 or above prints no hint.
        int remaining = 4 - mergeCount;
        if (remaining > 0) {
            player.func_145747_a(new TextComponentString(
                    TextFormatting.GRAY + "" + TextFormatting.ITALIC + "Absorb " + remaining +
                    " more Byakugan to awaken the Tenseigan..."));
        }

        player.func_145747_a(new TextComponentString(""));
    }

    /**
     * Send Tenseigan awakening messages for final merge (4/4).
     */
    private static void sendTenseiganAwakeningMessages(EntityPlayer player, boolean isGolden, int finalMergeCount) {
        // Sent only when the owner has no custom pattern. The reward lines are fixed text and are
        // sent whether or not each grant in grantTenseiganRewards succeeded.
        player.func_145747_a(new TextComponentString("")); // Spacing
        player.func_145747_a(new TextComponentString(
                TextFormatting.AQUA + "" + TextFormatting.BOLD + "========================================="));
        player.func_145747_a(new TextComponentString(
                TextFormatting.AQUA + "" + TextFormatting.BOLD + "       TENSEIGAN AWAKENED"));
        player.func_145747_a(new TextComponentString(
                TextFormatting.AQUA + "" + TextFormatting.BOLD + "========================================="));
        player.func_145747_a(new TextComponentString(""));

        if (isGolden) {
            player.func_145747_a(new TextComponentString(
                    TextFormatting.GOLD + "The Golden Byakugan has transcended..."));
            player.func_145747_a(new TextComponentString(""));
        }

        player.func_145747_a(new TextComponentString(
                TextFormatting.WHITE + "After absorbing " + finalMergeCount + " Byakugan from different bloodlines..."));
        player.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "" + TextFormatting.ITALIC + "\"The power of the Otsutsuki clan awakens within you...\""));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(
                TextFormatting.AQUA + "✦ " + TextFormatting.WHITE + "Tenseigan Vision Unlocked"));
        player.func_145747_a(new TextComponentString(
                TextFormatting.AQUA + "✦ " + TextFormatting.WHITE + "Tenseigan Chakra Mode Obtained"));
        player.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "✦ " + TextFormatting.WHITE + "Yang Release Obtained"));
        player.func_145747_a(new TextComponentString(
                TextFormatting.DARK_PURPLE + "✦ " + TextFormatting.WHITE + "Nine Phantom Dragons Sealing Jutsu Unlocked"));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + "Your eyes have transcended the limits of the Byakugan!"));
        player.func_145747_a(new TextComponentString(""));
    }

    /**
     * Send awakening messages for CUSTOM (unique) Tenseigan.
     * Special messages for eligible players acquiring their custom pattern.
     */
    private static void sendCustomTenseiganAwakeningMessages(EntityPlayer player, String customPattern, boolean isGolden) {
        // Both names derive from the pattern string. Known patterns map to fixed names, and other
        // patterns fall back to text built from the pattern or a generic label.
        String patternDisplay = getCustomPatternDisplayName(customPattern);
        String abilityName = getCustomPatternAbilityName(customPattern);

        player.func_145747_a(new TextComponentString("")); // Spacing
        player.func_145747_a(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "========================================="));
        player.func_145747_a(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "    UNIQUE TENSEIGAN AWAKENED"));
        player.func_145747_a(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "========================================="));
        player.func_145747_a(new TextComponentString(""));

        if (isGolden) {
            player.func_145747_a(new TextComponentString(
                    TextFormatting.GOLD + "" + TextFormatting.ITALIC + "A golden light never seen before manifests..."));
        } else {
            player.func_145747_a(new TextComponentString(
                    TextFormatting.AQUA + "" + TextFormatting.ITALIC + "A pattern never seen before manifests..."));
        }

        player.func_145747_a(new TextComponentString(
                TextFormatting.WHITE + "Pattern: " + TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + patternDisplay));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "" + TextFormatting.ITALIC + "\"Your eyes have awakened a power unique to your bloodline...\""));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(
                TextFormatting.AQUA + "✦ " + TextFormatting.WHITE + "Tenseigan Vision Unlocked"));
        player.func_145747_a(new TextComponentString(
                TextFormatting.AQUA + "✦ " + TextFormatting.WHITE + "Tenseigan Chakra Mode Obtained"));
        player.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "✦ " + TextFormatting.WHITE + "Yang Release Obtained"));
        player.func_145747_a(new TextComponentString(
                TextFormatting.DARK_PURPLE + "✦ " + TextFormatting.WHITE + "Nine Phantom Dragons Sealing Jutsu Unlocked"));
        player.func_145747_a(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "✦ " + TextFormatting.WHITE + "Unique Ability: " + TextFormatting.LIGHT_PURPLE + abilityName));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(
                TextFormatting.GREEN + "Your eyes have transcended into something truly unique!"));
        player.func_145747_a(new TextComponentString(""));
    }

    /**
     * Get display name for custom Tenseigan pattern.
     */
    private static String getCustomPatternDisplayName(String pattern) {
        // Matching ignores case through toLowerCase. Any other pattern is capitalised from its own
        // text, so "lyra" becomes "Lyra's Tenseigan" with the rest of the string kept as given.
        switch (pattern.toLowerCase()) {
            case "orion":
                return "Orion's Tenseigan";
            case "vega":
                return "Vega's Tenseigan";
            default:
                return pattern.substring(0, 1).toUpperCase() + pattern.substring(1) + "'s Tenseigan";
        }
    }

    /**
     * Get ability name for custom Tenseigan pattern.
     */
    private static String getCustomPatternAbilityName(String pattern) {
        // An unlisted pattern falls back to the generic "Ultimate Ability" label.
        switch (pattern.toLowerCase()) {
            case "orion":
                return "Divine Judgment";
            case "vega":
                return "Celestial Prison";
            default:
                return "Ultimate Ability";
        }
    }

    // ===== UTILITY METHODS =====

    /**
     * Check if player has custom Tenseigan eligibility (can acquire unique pattern).
     */
    public static boolean hasCustomTenseiganEligibility(EntityPlayer player) {
        // Uses the same UUID lookup as the evolution path. A true result means a custom pattern
        // would be assigned to a helmet this player owns.
        return CustomTenseiganTextureHandler.getPatternForUUID(player.func_110124_au()) != null;
    }

    /**
     * Get the custom pattern name for a player if eligible.
     * Returns null if not eligible.
     */
    public static String getCustomPatternForPlayer(EntityPlayer player) {
        // Same lookup as hasCustomTenseiganEligibility, but it returns the pattern itself.
        return CustomTenseiganTextureHandler.getPatternForUUID(player.func_110124_au());
    }

    // ===== ADVANCEMENT CHECKING =====

    private static final String ADVANCEMENT_MEDICAL_GENIN = "narutomod:achievementmedicalgenin";
    /**
     * Namespaced advancement ids. The medical and Byakugan ones gate the procedure; this one is
     * granted on evolution.
     */
    private static final String ADVANCEMENT_BYAKUGAN_OPENED = "narutomod:byakuganopened";
    private static final String ADVANCEMENT_TENSEIGAN_ACHIEVED = "narutomod:tenseigan_achieved";

    /**
     * Check if player has completed an advancement.
     */
    private static boolean hasAdvancement(EntityPlayerMP player, String advancementId) {
        // A player whose world is not a server world is treated as lacking the advancement, which
        // blocks the procedure.
        if (!(player.field_70170_p instanceof WorldServer)) {
            return false;
        }

        WorldServer worldServer = (WorldServer) player.field_70170_p;
        Advancement advancement = worldServer.func_191952_z().func_192778_a(new ResourceLocation(advancementId));

        // An id that doesn't resolve counts as not earned, so every attempt is refused while it is
        // missing; the log names the id.
        if (advancement == null) {
            System.out.println("[TenseiganScroll] Advancement not found: " + advancementId);
            return false;
        }

        // Done means every required criterion of the advancement is met for this player.
        AdvancementProgress progress = player.func_192039_O().func_192747_a(advancement);
        return progress.func_192105_a();
    }

    /**
     * Grant Tenseigan achievement advancement to player.
     * Called after evolving a helmet to Tenseigan.
     */
    private static void grantTenseiganAdvancement(EntityPlayerMP player) {
        // Looks the advancement up through the server's manager rather than the world's. A missing
        // advancement is logged and nothing is granted.
        Advancement advancement = player.func_184102_h()
            .func_191949_aK()
            .func_192778_a(new ResourceLocation(ADVANCEMENT_TENSEIGAN_ACHIEVED));

        if (advancement == null) {
            System.out.println("[TenseiganScroll] Tenseigan advancement not found!");
            return;
        }

        // Grant the advancement
        AdvancementProgress progress = player.func_192039_O().func_192747_a(advancement);
        // Only criteria still remaining are granted. A player who already holds the advancement
        // gets no change and no log line.
        if (!progress.func_192105_a()) {
            // Grant all remaining criteria
            Iterator<String> criteria = progress.func_192107_d().iterator();
            while (criteria.hasNext()) {
                player.func_192039_O().func_192750_a(advancement, criteria.next());
            }
            System.out.println("[TenseiganScroll] Granted Tenseigan advancement to " + player.func_70005_c_());
        }
    }

    // ===== SLOT ACCESS =====

    private static UUID getOwnerId(ItemStack stack) {
        // Use centralized ownership helper
        return ProcedureUtils.getOwnerId(stack);
    }

    /**
     * The open container counts as the scroll GUI only if it implements Supplier and its get()
     * returns a Map keyed by slot index. That map is cast unchecked, hence the annotation. Any
     * mismatch or absent slot yields the empty stack, which callers read as nothing placed.
     */
    @SuppressWarnings("unchecked")
    private static ItemStack getSlotStack(EntityPlayerMP player, int slotId) {
        Container container = player.field_71070_bA;
        if (container instanceof Supplier) {
            Object invObj = ((Supplier<?>) container).get();
            if (invObj instanceof Map) {
                Slot slot = ((Map<Integer, Slot>) invObj).get(slotId);
                if (slot != null) {
                    return slot.func_75211_c();
                }
            }
        }
        return ItemStack.field_190927_a;
    }

    /**
     * Uses the same container lookup as getSlotStack. When the container or slot doesn't match,
     * the stack is not placed and nothing reports it.
     */
    @SuppressWarnings("unchecked")
    private static void setSlotStack(EntityPlayerMP player, int slotId, ItemStack stack) {
        Container container = player.field_71070_bA;
        if (container instanceof Supplier) {
            Object invObj = ((Supplier<?>) container).get();
            if (invObj instanceof Map) {
                Slot slot = ((Map<Integer, Slot>) invObj).get(slotId);
                if (slot != null) {
                    // The count is set to 1 on the passed stack itself before placing it, so the
                    // output holds a single helmet even if the input stack held more.
                    // detectAndSendChanges then pushes the new slot contents to the client.
                    stack.func_190920_e(1);
                    slot.func_75215_d(stack);
                    container.func_75142_b();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void decrementSlot(EntityPlayerMP player, int slotId) {
        Container container = player.field_71070_bA;
        if (container instanceof Supplier) {
            Object invObj = ((Supplier<?>) container).get();
            if (invObj instanceof Map) {
                Slot slot = ((Map<Integer, Slot>) invObj).get(slotId);
                if (slot != null) {
                    // Removes one item from the slot, which empties it when it held a single
                    // helmet, then syncs the change as setSlotStack does.
                    slot.func_75209_a(1);
                    container.func_75142_b();
                }
            }
        }
    }
}
