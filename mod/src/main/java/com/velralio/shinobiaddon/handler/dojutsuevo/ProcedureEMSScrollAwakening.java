/*
 * Runs the medical scroll procedure on two Sharingan helmets placed in the open GUI's input slots
 * 0 and 1, and writes a single result to output slot 2. executeProcedure checks the slots and the
 * item type, then takes one of two paths. When isSharedEyePair finds the left and right eye of one
 * owner, performSharedEyeRecombination runs; otherwise performEMSAwakening checks advancements,
 * Mangekyo state, lineage and distinct owners before building the awakened eye. On success each
 * path copies the base stack into the output, removes one item from each input, plays a sound and
 * sends chat messages, and the medical scroll may then be consumed. Every slot read and write goes
 * through the open container, and custom patterns come from a static map keyed by owner UUID.
 */
package com.velralio.shinobiaddon.handler.dojutsuevo;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Handles EMS (Eternal Mangekyo Sharingan) awakening and shared eye recombination via Medical Scroll.
 */
public class ProcedureEMSScrollAwakening {

    /**
     * Advancement ids looked up by resource location: the first two gate the awakening through
     * hasAdvancement, and the third is granted on success by grantEMSAdvancement.
     */
    private static final String ADVANCEMENT_MEDICAL_GENIN = "narutomod:achievementmedicalgenin";
    private static final String ADVANCEMENT_MANGEKYO_OPENED = "narutomod:mangekyosharinganopened";
    private static final String ADVANCEMENT_EMS_ACHIEVED = "narutomod:eternalmangekyoachieved";

    /**
     * Maps an owner's UUID to a custom EMS pattern name. This class only reads it, and an owner
     * with no entry gets the standard awakening that combines the two Mangekyo patterns.
     */
    private static final Map<UUID, String> CUSTOM_EMS_PATTERNS = new HashMap<>();

    /**
     * Entry point fed a dependency map. It needs the keys "entity" and "world" and logs to
     * standard error and returns when either is absent. Non-server players are ignored, so every
     * slot and inventory change happens on the server side.
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) {
            System.err.println("[EMSScroll] Failed to load dependency: entity");
            return;
        }
        if (dependencies.get("world") == null) {
            System.err.println("[EMSScroll] Failed to load dependency: world");
            return;
        }

        EntityPlayer entity = (EntityPlayer) dependencies.get("entity");
        World world = (World) dependencies.get("world");

        if (!(entity instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) entity;

        // Get items from the medical scroll GUI slots
        ItemStack firstStack = getSlotStack(player, 0);
        // Slots 0 and 1 are the inputs. When the open container is not the scroll GUI,
        // getSlotStack returns the empty stack for both, and the player only sees the placement
        // prompt.
        ItemStack secondStack = getSlotStack(player, 1);

        if (firstStack.func_190926_b() || secondStack.func_190926_b()) {
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Place two Sharingan in the slots."), true);
            return;
        }

        // A result still in the output slot must be taken out before the procedure runs again.
        if (!getSlotStack(player, 2).func_190926_b()) {
            // Stopping here also keeps setSlotStack from overwriting, and so destroying, an
            // unclaimed earlier result.
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Take the result out of the output slot first."), true);
            return;
        }

        // Both must be Dynamic Sharingan
        if (firstStack.func_77973_b() == ItemDynamicSharingan.helmet &&
                secondStack.func_77973_b() == ItemDynamicSharingan.helmet) {

            // ── SHARED EYE RECOMBINATION ────────────────────────────────────────
            // If one eye belongs to player and one is borrowed
            if (isSharedEyePair(firstStack, secondStack)) {
                // The scroll is consumed here without checking the output slot, unlike the
                // awakening path below.
                performSharedEyeRecombination(player, world, firstStack, secondStack);
                consumeScrollIfConfigured(player);
                return;
            }

            // performEMSAwakening returns early on any failed prerequisite without touching the
            // slots.
            performEMSAwakening(player, world, firstStack, secondStack);

            // Consume one scroll if configured, only when the awakening produced an output
            if (!getSlotStack(player, 2).func_190926_b()) {
                // The earlier empty-output check is what makes a filled slot here a sign of
                // success rather than a leftover result, so a rejected attempt costs no scroll.
                consumeScrollIfConfigured(player);
            }
        } else {
            // Reached when either input is not the Dynamic Sharingan helmet item.
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "This scroll only works with Dynamic Sharingan!"), true);
        }
    }

    /**
     * Checks if two Sharingan are from the same player but different eyes.
     * Both must have eyeSharePartnerUUID set, or one must be borrowed from the other's owner.
     */
    private static boolean isSharedEyePair(ItemStack firstStack, ItemStack secondStack) {
        // Both must be one-eyed
        if (!ItemDynamicSharingan.isOneEyed(firstStack) || !ItemDynamicSharingan.isOneEyed(secondStack)) {
            // Two-eyed helmets always go on to the EMS awakening path instead.
            return false;
        }

        String eye0 = ItemDynamicSharingan.getActiveEye(firstStack);
        String eye1 = ItemDynamicSharingan.getActiveEye(secondStack);

        // Must be different eyes
        if (eye0.equals(eye1)) return false;

        // One must be left, one must be right
        if (!((eye0.equals("left") && eye1.equals("right")) || (eye0.equals("right") && eye1.equals("left")))) {
            // Together with the equality test above, this rejects any active-eye value other than
            // exactly "left" or "right", for example "left" paired with any third value.
            return false;
        }

        // Check ownership — one is original owner's, one is borrowed
        String partner0 = ItemDynamicSharingan.getEyeSharePartnerUUID(firstStack);
        // An empty partner string means no partner is recorded on that eye.
        String partner1 = ItemDynamicSharingan.getEyeSharePartnerUUID(secondStack);
        boolean borrowed0 = ItemDynamicSharingan.isBorrowed(firstStack);
        boolean borrowed1 = ItemDynamicSharingan.isBorrowed(secondStack);

        // At least one must be marked as having a partner or being borrowed
        if (partner0.isEmpty() && partner1.isEmpty()
                && !borrowed0 && !borrowed1) {
            // With no partner on either eye and neither eye borrowed, the pair is two unrelated
            // one-eyed helmets, and it goes to the EMS path.
            return false;
        }

        // Both have partner UUIDs
        if (!partner0.isEmpty() && !partner1.isEmpty()) {
            // When both eyes carry a partner UUID, both eyes must trace back to the same player.
            String source0 = borrowed0 ? getOriginalOwnerUUID(firstStack) : getOwnerUUIDString(firstStack);
            // A borrowed eye is traced through its original owner and an owned eye through its
            // owner id. For example, an owned eye of player A and a borrowed eye whose original
            // owner is A both yield A and match. An empty source never matches.
            String source1 = borrowed1 ? getOriginalOwnerUUID(secondStack) : getOwnerUUIDString(secondStack);
            return !source0.isEmpty() && source0.equals(source1);
        }

        // If one is borrowed and one is not — check original owner
        if (borrowed0 && !borrowed1) {
            // At most one eye carries a partner UUID here, so ownership is proven only by the
            // borrowed eye's original owner equalling the other eye's owner id.
            String originalOwner = getOriginalOwnerUUID(firstStack);
            String ownerUUID = getOwnerUUIDString(secondStack);
            return !originalOwner.isEmpty() && originalOwner.equals(ownerUUID);
        }

        if (borrowed1 && !borrowed0) {
            String originalOwner = getOriginalOwnerUUID(secondStack);
            String ownerUUID = getOwnerUUIDString(firstStack);
            return !originalOwner.isEmpty() && originalOwner.equals(ownerUUID);
        }

        // Remaining cases are not a shared pair: a single partner UUID with neither eye borrowed,
        // or both eyes borrowed without two partner UUIDs.
        return false;
    }

    /**
     * Reads the recorded original owner, preferring the "original_owner" key over
     * "original_owner_uuid". A stack without NBT or without either key gives the empty string,
     * which the callers treat as no match.
     */
    private static String getOriginalOwnerUUID(ItemStack stack) {
        if (!stack.func_77942_o()) return "";
        NBTTagCompound nbt = stack.func_77978_p();
        if (nbt.func_74764_b("original_owner")) return nbt.func_74779_i("original_owner");
        if (nbt.func_74764_b("original_owner_uuid")) return nbt.func_74779_i("original_owner_uuid");
        return "";
    }

    /**
     * Turns the owner id into a string so it compares with the NBT strings. A missing owner
     * becomes the empty string.
     */
    private static String getOwnerUUIDString(ItemStack stack) {
        UUID uuid = getOwnerId(stack);
        return uuid != null ? uuid.toString() : "";
    }

    /**
     * Recombines two eyes from the same player back into one Sharingan.
     * The owner's eye is used as the base; strain is taken from the more strained eye.
     */
    private static void performSharedEyeRecombination(EntityPlayerMP player, World world,
                                                      ItemStack firstStack, ItemStack secondStack) {
        // Determine which is the owner's eye and which is borrowed
        ItemStack ownerEye;
        // The base eye keeps its whole NBT in the result, so this choice decides which eye's state
        // survives the merge.
        ItemStack borrowedEye;

        if (ItemDynamicSharingan.isBorrowed(firstStack)) {
            borrowedEye = firstStack;
            ownerEye = secondStack;
        } else if (ItemDynamicSharingan.isBorrowed(secondStack)) {
            borrowedEye = secondStack;
            ownerEye = firstStack;
        } else {
            // If neither is borrowed, pick the 'right' eye as owner's own
            if (ItemDynamicSharingan.getActiveEye(firstStack).equals("right")) {
                // Reached only when both eyes carry partner UUIDs from the same owner, and the
                // right eye becomes the base. For example, left first and right second makes the
                // second stack the base.
                ownerEye = firstStack;
                borrowedEye = secondStack;
            } else {
                ownerEye = secondStack;
                borrowedEye = firstStack;
            }
        }

        // ── MERGE THE EYES ──────────────────────────────────────────────────
        // Start with the owner's eye as the base (it retains all its state)
        ItemStack mergedStack = ownerEye.func_77946_l();
        // The base is copied so the input stack stays untouched until decrementSlot removes it. A
        // copy without NBT gets a fresh compound so the writes below have somewhere to go.
        NBTTagCompound nbt = mergedStack.func_77978_p();
        if (nbt == null) {
            nbt = new NBTTagCompound();
            mergedStack.func_77982_d(nbt);
        }

        // Clear one-eyed flag (now it's a full pair)
        nbt.func_74778_a("one_eyed", "");
        // The flags are overwritten with empty strings and false rather than removed, so the keys
        // stay present on the merged stack.
        nbt.func_74757_a("borrowed", false);

        // Clear borrowed flags
        nbt.func_74778_a("original_owner", "");
        nbt.func_74778_a("original_owner_name", "");
        nbt.func_74778_a("eye_share_partner_uuid", "");
        nbt.func_74778_a("eye_share_partner_name", "");

        // ── MERGE STRAIN & BLINDNESS ────────────────────────────────────────
        // Strain is the maximum of the two eyes (represents the combined burden)
        int strain0 = getEyeStrain(ownerEye);
        int strain1 = getEyeStrain(borrowedEye);
        // Taking the larger value means recombining never drops strain below that of either eye;
        // for example, 120 and 300 give 300.
        int mergedStrain = Math.max(strain0, strain1);
        nbt.func_74768_a("sharingan_eye_strain", mergedStrain);

        // Also update the percentage for consistency
        float maxStrain = 600.0f;
        // The percentage is strain over 600, capped at 1; for example, 300 gives 0.5 and 900 gives
        // 1.0.
        float strainPercentage = Math.min(1.0f, (float)mergedStrain / maxStrain);
        nbt.func_74776_a("eyeStrainPercentage", strainPercentage);

        // ── MERGE BLINDNESS ─────────────────────────────────────────────────
        // Only blind when both eyes are blind; a single blind eye leaves residual strain.
        boolean blind0 = isEyeBlinded(ownerEye);
        boolean blind1 = isEyeBlinded(borrowedEye);
        // Blindness is merged before the output is written, so the stored strain and percentage
        // include any override below.
        if (blind0 && blind1) {
            // Both eyes blind — merged eye is completely blind
            nbt.func_74757_a("sharingan_blinded", true);
            player.func_145747_a(new TextComponentString(
                    TextFormatting.DARK_RED + "Both eyes were blinded... The merged Sharingan has no light."));
        } else if (blind0 || blind1) {
            // One eye blind — partial damage, but still functional
            // Strain is set to a fixed residual value
            nbt.func_74768_a("sharingan_eye_strain", 480);
            // The residual value replaces the maximum computed above in either direction; for
            // example, merged strains of 100 or 550 both become 480. The 0.8 equals 480 over 600.
            nbt.func_74776_a("eyeStrainPercentage", 0.8f);
            nbt.func_74757_a("sharingan_blinded", false);
            player.func_145747_a(new TextComponentString(
                    TextFormatting.YELLOW + "One eye was damaged... The merged Sharingan carries residual strain."));
        } else {
            // Neither blind — clean recombination
            nbt.func_74757_a("sharingan_blinded", false);
        }

        // Place merged eye in output slot
        setSlotStack(player, 2, mergedStack);

        // Consume both input eyes
        decrementSlot(player, 0);
        // Each input loses one item, so single helmets leave both slots empty.
        decrementSlot(player, 1);

        // Sound effect
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.player.levelup")),
                SoundCategory.PLAYERS, 1.0f, 1.2f);

        // Send messages
        sendRecombinationMessages(player, nbt.func_74762_e("sharingan_eye_strain"),
                blind0 || blind1);

        // No advancement for recombination, just the function
    }

    /**
     * Removes one medical scroll from the player's own inventory when the config flag is on. Slots
     * are scanned in index order, only the first matching stack shrinks, and the inventory is then
     * marked changed. With no scroll present, nothing is consumed.
     */
    private static void consumeScrollIfConfigured(EntityPlayerMP player) {
        if (!DojutsuSettingsConfig.dojutsuMedicalScroll_consumeOnUse) return;
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (stack.func_77973_b() == ShinobiAddonItems.DOJUTSU_MEDICAL_SCROLL) {
                stack.func_190918_g(1);
                player.field_71071_by.func_70296_d();
                break;
            }
        }
    }

    /**
     * Returns the stored strain, falling back to the "mangekyoEyeStrain" key when
     * "sharingan_eye_strain" is absent. A stack with no NBT or with neither key gives 0.
     */
    private static int getEyeStrain(ItemStack stack) {
        if (!stack.func_77942_o()) return 0;
        NBTTagCompound nbt = stack.func_77978_p();
        if (nbt.func_74764_b("sharingan_eye_strain")) return nbt.func_74762_e("sharingan_eye_strain");
        if (nbt.func_74764_b("mangekyoEyeStrain")) return nbt.func_74762_e("mangekyoEyeStrain");
        return 0;
    }

    /**
     * A missing NBT compound or a missing key reads as not blinded.
     */
    private static boolean isEyeBlinded(ItemStack stack) {
        if (!stack.func_77942_o()) return false;
        return stack.func_77978_p().func_74767_n("sharingan_blinded");
    }

    /**
     * Chat messages specific to shared eye recombination.
     */
    private static void sendRecombinationMessages(EntityPlayer player, int finalStrain, boolean hadDamagedEye) {
        // finalStrain is the value written to NBT after the blindness merge, so a single blind eye
        // reports 480 here.
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_GREEN + "" + TextFormatting.BOLD + "============================================="));
        player.func_145747_a(new TextComponentString(TextFormatting.GREEN + "" + TextFormatting.BOLD + "        SHARINGAN EYES RECOMBINED"));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_GREEN + "" + TextFormatting.BOLD + "============================================="));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "The separated eyes have been reunited..."));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "Your Sharingan is whole once more."));
        player.func_145747_a(new TextComponentString(""));
        if (hadDamagedEye) {
            player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "One eye was damaged. Residual strain remains."));
        }
        // A strain of 0 skips the strain line entirely.
        if (finalStrain > 0) {
            player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Current Eye Strain: " + TextFormatting.RED + finalStrain));
        }
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.GREEN + "Full power restored"));
        player.func_145747_a(new TextComponentString(TextFormatting.GREEN + "Susanoo access restored"));
        player.func_145747_a(new TextComponentString(TextFormatting.GREEN + "All abilities at 100%"));
        player.func_145747_a(new TextComponentString(""));
    }

    // ================================================================
    // EMS AWAKENING
    // ================================================================

    private static void performEMSAwakening(EntityPlayerMP player, World world,
                                            ItemStack firstStack, ItemStack secondStack) {

        // Check prerequisites
        if (!hasAdvancement(player, ADVANCEMENT_MEDICAL_GENIN)) {
            // Checks run in a fixed order, and the first failure sends one action-bar message and
            // returns without changing any slot. The first stack is the primary eye and the second
            // is the donor.
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "You need Medical Genin certification to perform this procedure!"), true);
            return;
        }

        if (!hasAdvancement(player, ADVANCEMENT_MANGEKYO_OPENED)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "You must have awakened the Mangekyo Sharingan to understand this technique!"), true);
            return;
        }

        // Check first Sharingan is a Mangekyo
        if (!ItemDynamicSharingan.hasMangekyoUnlocked(firstStack)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "The primary Sharingan has not awakened its Mangekyo!"), true);
            return;
        }

        // Second Sharingan must also be a Mangekyo
        if (!ItemDynamicSharingan.hasMangekyoUnlocked(secondStack)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "The donor Sharingan has not awakened its Mangekyo!"), true);
            return;
        }

        // Primary should not be EMS already
        if (ItemDynamicSharingan.hasEternalMangekyo(firstStack)) {
            // An already eternal primary is refused before any ownership lookup.
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "This Sharingan already possesses the Eternal light!"), true);
            return;
        }

        String primaryLineage = CustomDojutsuConfig.getLineageIdFromHelmet(firstStack);
        // A null lineage means the helmet maps to no configured lineage, and then the lineage gate
        // is skipped.
        if (primaryLineage != null && !CustomDojutsuConfig.canEvolveToEMS(primaryLineage)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "This lineage's eyes cannot be granted eternal light."), true);
            return;
        }

        // ── UUID OWNERSHIP CHECK ──
        UUID ownerUUID = getOwnerId(firstStack);
        // Both owners must be known and must differ, so a player cannot pair two eyes of their
        // own.
        UUID donorUUID = getOwnerId(secondStack);

        System.out.println("[EMSScroll] Primary owner: " + ownerUUID + ", Donor owner: " + donorUUID);

        if (ownerUUID == null || donorUUID == null) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Cannot determine ownership of the Sharingan!"), true);
            return;
        }

        if (ownerUUID.equals(donorUUID)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "You cannot use your own eyes as a donor! The bloodlines must be different."), true);
            return;
        }

        // ── GATHER PATTERN INFO ──
        String secondaryPattern = ItemDynamicSharingan.getMangekyoType(secondStack);
        // Both pattern names are read before the awakening changes the copy. The donor name feeds
        // the standard awakening and the messages.
        String primaryPattern = ItemDynamicSharingan.getMangekyoType(firstStack);

        // ── CUSTOM EMS CHECK ──
        String customPattern = getCustomEMSPattern(ownerUUID);
        // The custom pattern is keyed by the primary eye's owner, not by the player performing the
        // procedure.
        boolean isCustomEMS = customPattern != null;

        if (isCustomEMS) {
            System.out.println("[EMSScroll] Custom EMS detected! Owner " + ownerUUID + " qualifies for pattern: " + customPattern);
        }
        // ── APPLY EMS ──
        ItemStack emsStack = firstStack.func_77946_l();

        if (isCustomEMS) {
            // A custom pattern replaces the donor pattern entirely, and no donor pattern is
            // recorded on this path.
            ItemDynamicSharingan.awakenCustomEternalMangekyo(emsStack, customPattern);
        } else {
            // Standard EMS flow
            ItemDynamicSharingan.awakenEternalMangekyo(emsStack, secondaryPattern);
            // The tag is checked after the awakening call, so the donor pattern is stored even on
            // a stack that had no NBT.
            if (!emsStack.func_77942_o()) {
                emsStack.func_77982_d(new NBTTagCompound());
            }
            emsStack.func_77978_p().func_74778_a("ems_donor_pattern", secondaryPattern);
        }

        // ── OUTPUT & CONSUME ──
        setSlotStack(player, 2, emsStack);
        // setSlotStack sets the result's count to 1 before placing it, and then each input loses
        // one item.
        decrementSlot(player, 0);
        decrementSlot(player, 1);

        // ── CELEBRATION ──
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("ui.toast.challenge_complete")),
                SoundCategory.PLAYERS, 1.0f, 1.0f);

        // The performer always gets the advancement. The primary eye's owner gets it too when that
        // is a different player who is online.
        grantEMSAdvancement(player, ownerUUID);

        // The name is the custom pattern or, in the standard flow, the two patterns joined with a
        // hyphen; for example, "a" and "b" give "a-b".
        grantEMSKekkeiGenkai(player, emsStack, isCustomEMS ? customPattern : primaryPattern + "-" + secondaryPattern);

        if (isCustomEMS) {
            sendCustomAwakeningMessages(player, customPattern);
        } else {
            sendAwakeningMessages(player, primaryPattern, secondaryPattern);
        }
    }

    /**
     * Grants kekkei genkai items tied to EMS abilities and lists the new ones in chat. emsStack is
     * the same object just placed in the output slot, so its form changes only for the access
     * check and is then restored to its prior value.
     */
    private static void grantEMSKekkeiGenkai(EntityPlayer player, ItemStack emsStack, String emsName) {
        List<String> grantedKG = new ArrayList<>();

        // Temporarily set form to EMS level for checking access
        int originalForm = ItemDynamicSharingan.getSharinganForm(emsStack);
        ItemDynamicSharingan.setSharinganForm(emsStack, ItemDynamicSharingan.FORM_ETERNAL_MANGEKYO);

        // Check and grant each ability
        if (EMSAbilityRegistry.hasAbilityAccess(emsStack, "amaterasu")) {
            // Blaze Release is granted only when the registry reports access to "amaterasu" on the
            // eternal-form stack and the player does not already hold the item.
            if (grantKekkeiGenkaiItem(player, ShinobiAddonItems.BLAZE_RELEASE, "Blaze Release")) {
                grantedKG.add(TextFormatting.RED + "Blaze Release (Enton)");
            }
        }

        // Restore original form
        ItemDynamicSharingan.setSharinganForm(emsStack, originalForm);

        // Inform player if anything was granted
        if (!grantedKG.isEmpty()) {
            // Nothing is printed when every item was already held.
            player.func_145747_a(new TextComponentString(""));
            player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "" + TextFormatting.BOLD + "KEKKEI GENKAI UNLOCKED:"));
            for (String kg : grantedKG) {
                player.func_145747_a(new TextComponentString("  " + TextFormatting.WHITE + "• " + kg));
            }
        }
    }

    private static boolean grantKekkeiGenkaiItem(EntityPlayer player, Item item, String name) {
        // Returns false without granting when the item is already held, so the caller lists only
        // new items. Otherwise it returns true, whether the item went into the inventory or was
        // dropped at the player because there was no room.
        if (hasItemInInventory(player, item)) return false;
        ItemStack stack = new ItemStack(item);
        if (!player.field_71071_by.func_70441_a(stack)) {
            player.func_71019_a(stack, false);
        }
        return true;
    }

    private static boolean hasItemInInventory(EntityPlayer player, Item item) {
        // Only the main inventory and the offhand are scanned, so a copy in an armor slot does not
        // count as held.
        for (ItemStack stack : player.field_71071_by.field_70462_a) {
            if (!stack.func_190926_b() && stack.func_77973_b() == item) return true;
        }
        for (ItemStack stack : player.field_71071_by.field_184439_c) {
            if (!stack.func_190926_b() && stack.func_77973_b() == item) return true;
        }
        return false;
    }

    private static String getCustomEMSPattern(UUID uuid) {
        return CUSTOM_EMS_PATTERNS.get(uuid);
    }

    /**
     * A public lookup by the player's own UUID in the same map that the awakening reads by the
     * primary owner's UUID.
     */
    public static boolean hasCustomEMSEligibility(EntityPlayer player) {
        return CUSTOM_EMS_PATTERNS.containsKey(player.func_110124_au());
    }

    public static String getCustomPatternForPlayer(EntityPlayer player) {
        return CUSTOM_EMS_PATTERNS.get(player.func_110124_au());
    }

    private static void sendCustomAwakeningMessages(EntityPlayer player, String customPattern) {
        // The display name is built from the raw pattern string.
        String patternDisplay = getCustomPatternDisplayName(customPattern);

        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + ""));
        player.func_145747_a(new TextComponentString(TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "      UNIQUE ETERNAL MANGEKYO AWAKENED"));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + ""));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "" + TextFormatting.ITALIC + "A pattern never seen before manifests..."));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "Pattern: " + TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + patternDisplay));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.AQUA + "\"Your eyes have awakened a power unique to your bloodline...\""));
        player.func_145747_a(new TextComponentString(TextFormatting.GREEN + "Your eyes will no longer suffer strain from Mangekyo abilities!"));
        player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "Unique abilities have been unlocked!"));
        player.func_145747_a(new TextComponentString(""));
    }

    private static String getCustomPatternDisplayName(String pattern) {
        switch (pattern.toLowerCase()) {
        }
        // Capitalises only the first character and appends a suffix; for example, "storm" becomes
        // "Storm's Eternal Sharingan".
        return pattern.substring(0, 1).toUpperCase() + pattern.substring(1) + "'s Eternal Sharingan";
    }

    // ================================================================
    // HELPERS
    // ================================================================

    private static boolean hasAdvancement(EntityPlayerMP player, String advancementId) {
        // Advancement progress is read only through a server world, and any other world type reads
        // as not earned.
        if (!(player.field_70170_p instanceof WorldServer)) return false;
        WorldServer ws = (WorldServer) player.field_70170_p;
        Advancement advancement = ws.func_191952_z().func_192778_a(new ResourceLocation(advancementId));
        // An id absent from the loaded advancements is logged and treated as not earned, so that
        // prerequisite fails.
        if (advancement == null) {
            System.out.println("[EMSScroll] Advancement not found: " + advancementId);
            return false;
        }
        AdvancementProgress progress = player.func_192039_O().func_192747_a(advancement);
        // True only when every criterion of the advancement is complete.
        return progress.func_192105_a();
    }

    private static void grantEMSAdvancement(EntityPlayerMP performer, UUID ownerUUID) {
        grantAdvancementToPlayer(performer, ADVANCEMENT_EMS_ACHIEVED);
        if (!performer.func_110124_au().equals(ownerUUID)) {
            // The lookup returns null for a player who is not online, and that player does not
            // receive the advancement here.
            EntityPlayerMP owner = performer.func_184102_h().func_184103_al().func_177451_a(ownerUUID);
            if (owner != null) {
                grantAdvancementToPlayer(owner, ADVANCEMENT_EMS_ACHIEVED);
            }
        }
    }

    private static void grantAdvancementToPlayer(EntityPlayerMP player, String advancementId) {
        MinecraftServer server = player.func_184102_h();
        // Unknown ids are ignored silently, unlike in hasAdvancement, which logs them.
        Advancement advancement = server.func_191949_aK().func_192778_a(new ResourceLocation(advancementId));
        if (advancement == null) return;
        AdvancementProgress progress = player.func_192039_O().func_192747_a(advancement);
        if (!progress.func_192105_a()) {
            // Awarding each remaining criterion completes the advancement, and one already done is
            // left alone.
            for (String criterion : progress.func_192107_d()) {
                player.func_192039_O().func_192750_a(advancement, criterion);
            }
        }
    }

    /**
     * Callers treat a null result as unknown ownership: the awakening refuses it, and the
     * shared-pair check turns it into an empty string.
     */
    private static UUID getOwnerId(ItemStack stack) {
        return ProcedureUtils.getOwnerId(stack);
    }

    /**
     * The open container must implement Supplier and return a Map from slot index to Slot. Any
     * other container, a non-map result or a missing index yields the empty stack, which callers
     * read as an empty slot.
     */
    private static ItemStack getSlotStack(EntityPlayerMP player, int slotId) {
        Container container = player.field_71070_bA;
        if (container instanceof Supplier) {
            Object invObj = ((Supplier<?>) container).get();
            if (invObj instanceof Map) {
                Slot slot = (Slot) ((Map<?, ?>) invObj).get(slotId);
                if (slot != null) {
                    return slot.func_75211_c();
                }
            }
        }
        return ItemStack.field_190927_a;
    }

    private static void setSlotStack(EntityPlayerMP player, int slotId, ItemStack stack) {
        Container container = player.field_71070_bA;
        if (container instanceof Supplier) {
            Object invObj = ((Supplier<?>) container).get();
            if (invObj instanceof Map) {
                Slot slot = (Slot) ((Map<?, ?>) invObj).get(slotId);
                if (slot != null) {
                    // The count is set to 1 on the given stack itself before it is placed, and
                    // then changes are sent to the client. With no matching slot, nothing is
                    // written.
                    stack.func_190920_e(1);
                    slot.func_75215_d(stack);
                    container.func_75142_b();
                }
            }
        }
    }

    /**
     * Removes one item from the slot and syncs the container. A missing slot is a silent no-op, as
     * in setSlotStack.
     */
    private static void decrementSlot(EntityPlayerMP player, int slotId) {
        Container container = player.field_71070_bA;
        if (container instanceof Supplier) {
            Object invObj = ((Supplier<?>) container).get();
            if (invObj instanceof Map) {
                Slot slot = (Slot) ((Map<?, ?>) invObj).get(slotId);
                if (slot != null) {
                    slot.func_75209_a(1);
                    container.func_75142_b();
                }
            }
        }
    }

    private static void sendAwakeningMessages(EntityPlayer player, String primary, String secondary) {
        // Capitalises the first character only; for example, "wind" becomes "Wind".
        String capitalPrimary = primary.substring(0, 1).toUpperCase() + primary.substring(1);
        String capitalSecondary = secondary.substring(0, 1).toUpperCase() + secondary.substring(1);

        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + ""));
        player.func_145747_a(new TextComponentString(TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "     ETERNAL MANGEKYO SHARINGAN AWAKENED"));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + ""));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "The two Mangekyo have merged into one..."));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "Primary Pattern: " + TextFormatting.RED + capitalPrimary));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "Donor Pattern: " + TextFormatting.GOLD + capitalSecondary));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.LIGHT_PURPLE + "\"The light that never fades... The power without cost...\""));
        player.func_145747_a(new TextComponentString(TextFormatting.GREEN + "Your eyes will no longer suffer strain from Mangekyo abilities!"));
        player.func_145747_a(new TextComponentString(""));
    }
}
