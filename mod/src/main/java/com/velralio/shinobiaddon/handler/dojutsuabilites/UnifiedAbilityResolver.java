/*
 * Routes a dojutsu ability key event to the right ability, based on which dojutsu helmet the
 * player has active and that helmet's form and stored tag data. The entry point picks a branch by
 * comparing the helmet's item against the Sharingan, Byakugan and Ketsuryugan items. Other helmets
 * are handled only when they carry a custom lineage. Each branch checks activation, stage or form,
 * then maps slots 1 to 4 (R, T, Y, U) to a DojutsuAbility. It uses EMSAbilityRegistry patterns,
 * lineage configs or fixed defaults. Every path receives both press and release events, so each
 * branch decides for itself whether a release is acted on or ignored.
 */
package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.CoercionSharinganAbility;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.Chakra;
import net.narutomod.PlayerTracker;

public class UnifiedAbilityResolver {

    /**
     * Entry point for one key event: abilitySlot is 1 to 4 and isPressed is false on key release.
     * An empty active helmet ends the call with nothing sent to the player.
     */
    public static void resolve(EntityPlayerMP player, int abilitySlot, boolean isPressed) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b())
            return;

        Item item = helmet.func_77973_b();

        // Items are compared by identity, so only the three dynamic helmet items reach their
        // dedicated resolvers. Every other item can only act through a custom lineage.
        if (item == ItemDynamicSharingan.helmet) {
            resolveSharingan(player, helmet, abilitySlot, isPressed);
        } else if (item == ItemDynamicByakugan.helmet) {
            resolveByakugan(player, helmet, abilitySlot, isPressed);
        } else if (item == ItemDynamicKetsuryugan.helmet) {
            resolveKetsuryugan(player, helmet, abilitySlot, isPressed);
        } else if (helmet.func_77942_o()) {
            // Check for custom/trained lineage on any dojutsu type
            String lineage = helmet.func_77978_p().func_74779_i("custom_lineage");
            // A helmet that is not one of the three known items does nothing unless its tag holds
            // a non-empty custom_lineage string.
            if (lineage != null && !lineage.isEmpty()) {
                resolveCustomLineage(player, helmet, lineage, abilitySlot, isPressed);
            }
        }
    }

    // ═══════ SHARINGAN STAGE RESOLUTION ═══════

    private static void resolveSharingan(EntityPlayerMP player, ItemStack helmet, int abilitySlot, boolean isPressed) {
        // ═══════ Blinded Sharingan — yields all abilities gracefully
        // ═══════
        if (helmet.func_77942_o() && helmet.func_77978_p().func_74767_n("sharingan_blinded")) {
            // Feedback is shown only on press, so the matching key release is swallowed without a
            // second message.
            if (isPressed) {
                player.func_146105_b(
                        new TextComponentString(
                                TextFormatting.DARK_GRAY + "Your Sharingan has lost its light..."),
                        true);
            }
            return;
        }

        // The blinded check runs before the activation check, so a blinded eye shows its own
        // message even when it is inactive.
        if (!ItemDynamicSharingan.isActive(helmet)) {
            if (isPressed) {
                player.func_146105_b(
                        new TextComponentString(TextFormatting.RED + "Activate your Sharingan first!"), true);
            }
            return;
        }

        // The effective form picks the slot map. Mangekyo and Eternal Mangekyo share one resolver,
        // which tells them apart again on its own.
        int effectiveForm = ItemDynamicSharingan.getEffectiveForm(helmet);

        switch (effectiveForm) {
            case ItemDynamicSharingan.FORM_BASE_SHARINGAN: // Basic Sharingan: R = Coercion
                // Only a press of slot 1 fires Coercion. A release of slot 1 falls to the else
                // branch and does nothing, because that branch only sends a message on press.
                if (abilitySlot == 1 && isPressed) {
                    CoercionSharinganAbility.executeBaseSharinganCoercion(player);
                } else {
                    if (isPressed) {
                        // The hint depends on tomoe count: below 2 it points to genjutsu, and at 2
                        // or more to awakening the Mangekyo.
                        int tomoe = ItemDynamicSharingan.getTomoeLevel(helmet);
                        if (tomoe < 2) {
                            player.func_146105_b(
                                    new TextComponentString(
                                            TextFormatting.GRAY + "Reach 2-Tomoe to unlock genjutsu."),
                                    true);
                        } else {
                            player.func_146105_b(
                                    new TextComponentString(
                                            TextFormatting.GRAY + "Awaken your Mangekyo to use more abilities."),
                                    true);
                        }
                    }
                }
                break;

            case ItemDynamicSharingan.FORM_MANGEKYO: // Mangekyo — R/T/Y/U abilities from pattern
            case ItemDynamicSharingan.FORM_ETERNAL_MANGEKYO: // EMS
                resolveMangekyo(player, helmet, abilitySlot, isPressed);
                break;

            case ItemDynamicSharingan.FORM_RINNEGAN: // Rinnegan
                resolveRinnegan(player, helmet, abilitySlot, isPressed);
                break;

            case ItemDynamicSharingan.FORM_RINNE_TOMOE: // Rinne-Tomoe
                resolveRinneTomoe(player, helmet, abilitySlot, isPressed);
                break;

            case ItemDynamicSharingan.FORM_RINNE_SHARINGAN: // Rinne-Sharingan
                resolveRinneSharingan(player, helmet, abilitySlot, isPressed);
                break;

            // Forms not listed here, such as any value besides base, Mangekyo, EMS and the three
            // Rinne forms, produce only a hint on press.
            default: // Any other form has no abilities yet
                if (isPressed) {
                    player.func_146105_b(
                            new TextComponentString(
                                    TextFormatting.GRAY + "Awaken your Mangekyo to use abilities."),
                            true);
                }
                break;
        }
    }

    // ═══════ RINNEGAN RESOLUTION ═══════
    // Handles both standard Rinnegan and custom (EMS-transplanted) Rinnegan.
    // Custom patterns from config provide ability pools, standard slots as fallback.

    private static void resolveRinnegan(EntityPlayerMP player, ItemStack helmet, int abilitySlot, boolean isPressed) {
        // Check if this is a custom Rinnegan (EMS-transplanted or config pattern)
        String patternId = EMSAbilityRegistry.resolvePatternFromHelmet(helmet);
        // A pattern's Rinnegan list overrides the fixed slots only when the list covers this slot
        // and the id resolves. For example, a two-entry list with slot 3 gives index 2, which is
        // not below size 2, so SIX_PATHS runs. An unknown id also falls through to the fixed
        // slots.
        if (patternId != null) {
            List<String> customRinnegan = EMSAbilityRegistry.getRinneganAbilitiesForPattern(patternId);
            if (!customRinnegan.isEmpty() && abilitySlot - 1 < customRinnegan.size()) {
                DojutsuAbility ability = DojutsuAbility.fromId(customRinnegan.get(abilitySlot - 1));
                if (ability != null) {
                    ability.execute(player, isPressed);
                    return;
                }
            }
        }

        // Standard Rinnegan — original hardcoded slots
        switch (abilitySlot) {
            // These use the _RINNEGAN variants of Shinra Tensei and Bansho Tenin, unlike the
            // Tenseigan map, which uses the plain ones.
            case 1 -> DojutsuAbility.SHINRA_TENSEI_RINNEGAN.execute(player, isPressed);
            case 2 -> DojutsuAbility.BANSHO_TENIN_RINNEGAN.execute(player, isPressed);
            case 3 -> DojutsuAbility.SIX_PATHS.execute(player, isPressed);
            case 4 -> DojutsuAbility.SIX_PATHS_SWITCH.execute(player, isPressed);
        }
    }

    // ═══════ RINNE-SHARINGAN RESOLUTION ═══════
    // Functionally identical to standard Rinnegan

    private static void resolveRinneSharingan(EntityPlayerMP player, ItemStack helmet, int abilitySlot,
            boolean isPressed) {
        // Delegates unchanged, so Rinne-Sharingan uses the same custom-pattern lookup and fixed
        // fallback as the Rinnegan.
        resolveRinnegan(player, helmet, abilitySlot, isPressed);
    }

    // ═══════ RINNE-TOMOE RESOLUTION ═══════

    private static void resolveRinneTomoe(EntityPlayerMP player, ItemStack helmet, int abilitySlot, boolean isPressed) {
        // Slots 1 and 2 come from the Mangekyo pattern, while slots 3 and 4 come from the
        // Sharingan lineage's Rinne-Tomoe list when it has one. A missing lineage id or a missing
        // lineage leaves the custom pool null.
        String pattern = EMSAbilityRegistry.resolvePatternFromHelmet(helmet);
        String lineageId = CustomDojutsuConfig.getLineageIdFromHelmet(helmet);
        CustomDojutsuConfig.SharinganLineage lineage = lineageId != null
                ? CustomDojutsuConfig.getSharinganLineage(lineageId)
                : null;
        // The lineage's list is copied into a new ArrayList before it is used and handed to the
        // cycler.
        List<String> rinneTomoeAbilities = (lineage != null && lineage.hasRinneTomoeAbilities())
                ? new ArrayList<>(lineage.getRinneTomoeAbilities())
                : null;
        // An empty custom list counts as no pool, so slots 3 and 4 use the default Amenotejikara
        // and the default cycler.
        boolean hasCustomPool = rinneTomoeAbilities != null && !rinneTomoeAbilities.isEmpty();

        switch (abilitySlot) {
            // The third argument true selects the EMS slot map of the pattern.
            case 1 -> {
                // R = Rinnegan Ability 1 (EMS cycler slot 0)
                DojutsuAbility ability = EMSAbilityRegistry.getAbilityForSlot(pattern, 0, true);
                if (ability != null)
                    ability.execute(player, isPressed);
            }
            case 2 -> {
                // T = Rinnegan Ability 2 (EMS cycler slot 1)
                DojutsuAbility ability = EMSAbilityRegistry.getAbilityForSlot(pattern, 1, true);
                if (ability != null)
                    ability.execute(player, isPressed);
            }
            case 3 -> {
                // Y = Rinne-Tomoe Ability 1
                if (hasCustomPool) {
                    // Slot 3 always takes the first pool entry. An id that does not resolve does
                    // nothing here, with no fallback to Amenotejikara.
                    DojutsuAbility ability = DojutsuAbility.fromId(rinneTomoeAbilities.get(0));
                    if (ability != null)
                        ability.execute(player, isPressed);
                } else {
                    // Default: Amenotejikara
                    DojutsuAbility.AMENOTEJIKARA.execute(player, isPressed);
                }
            }
            case 4 -> {
                // U = Rinne-Tomoe Ability 2 (cycler)
                if (hasCustomPool && rinneTomoeAbilities.size() > 1) {
                    RinneTomoeAbilityCycler.executeCustomAbility(player, helmet, rinneTomoeAbilities, isPressed);
                } else {
                    RinneTomoeAbilityCycler.executeSelectedAbility(player, isPressed);
                }
            }
        }
    }

    // ═══════ MANGEKYO RESOLUTION ═══════

    private static void resolveMangekyo(EntityPlayerMP player, ItemStack helmet, int abilitySlot, boolean isPressed) {
        // EMS is derived from the effective form so the registry can pick the EMS slot map instead
        // of the base Mangekyo one.
        boolean isEMS = ItemDynamicSharingan.getEffectiveForm(helmet) == ItemDynamicSharingan.FORM_ETERNAL_MANGEKYO;
        boolean isBorrowed = ItemDynamicSharingan.isBorrowed(helmet);
        boolean isOneEyed = ItemDynamicSharingan.isOneEyed(helmet);

        // Borrowed eyes allow only slot 1. Other slots are rejected before the power multiplier is
        // written or the pattern is resolved.
        if (isBorrowed) {
            if (abilitySlot != 1) {
                if (isPressed) {
                    player.func_146105_b(
                            new TextComponentString(TextFormatting.RED
                                    + "Borrowed eyes can only use the primary ability (R key)!"),
                            true);
                }
                return;
            }
        }

        // The multiplier is stored on the player's entity data before any ability runs, at 0.5 for
        // one eye and 1.0 otherwise. It is written even when no pattern is found below.
        player.getEntityData().func_74776_a("sharingan_power_multiplier",
                isOneEyed ? 0.5f : 1.0f);

        String pattern = EMSAbilityRegistry.resolvePatternFromHelmet(helmet);
        if (pattern == null || pattern.isEmpty()) {
            if (isPressed)
                player.func_146105_b(
                        new TextComponentString(TextFormatting.RED + "No Mangekyo pattern detected!"), true);
            return;
        }

        // Converts the 1-based key slot to the 0-based index used by the registry.
        int abilityIndex = abilitySlot - 1; // R=0, T=1, Y=2, U=3

        // Try data-driven ability
        DojutsuAbility ability = EMSAbilityRegistry.getAbilityForSlot(pattern, abilityIndex, isEMS);
        // Izanagi and Izanami from the pattern are not run directly. They go through the
        // learned-technique check, and only on press.
        if (ability != null) {
            // Izanagi / Izanami go through the learned-technique check
            if (ability != DojutsuAbility.IZANAGI && ability != DojutsuAbility.IZANAMI) {
                ability.execute(player, isPressed);
            } else if (isPressed) {
                executeIzanagiOrIzanami(player);
            }
        } else if (abilitySlot == 3) {
            if (isPressed)
                executeIzanagiOrIzanami(player);
        } else if (abilitySlot == 4) {
            // Slot 4 fallback order: the custom lineage's index 3, then for EMS the donor eye's
            // slot 0 in the non-EMS map, then a hint on press.
            String lineageId = CustomDojutsuConfig.getLineageIdFromHelmet(helmet);
            if (lineageId != null) {
                DojutsuAbility slot3Ability = EMSAbilityRegistry.getAbilityForSlot(lineageId, 3, isEMS);
                if (slot3Ability != null) {
                    slot3Ability.execute(player, isPressed);
                    return;
                }
            }
            // EMS falls back to the donor eye's primary ability
            if (isEMS) {
                // A lineage that cannot evolve to Mangekyo never uses the donor pattern, even on
                // EMS.
                boolean lineageSkipsMS = lineageId != null && !CustomDojutsuConfig.canEvolveToMS(lineageId);
                if (!lineageSkipsMS) {
                    String donorPattern = helmet.func_77942_o()
                            ? helmet.func_77978_p().func_74779_i("ems_donor_pattern")
                            : null;
                    if (donorPattern != null && !donorPattern.isEmpty()) {
                        DojutsuAbility donorAbility = EMSAbilityRegistry.getAbilityForSlot(donorPattern, 0, false);
                        if (donorAbility != null) {
                            // The donor ability gets release events only if it is a hold ability.
                            // It returns either way, so the hint below is not sent.
                            if (donorAbility.isHoldAbility() || isPressed) {
                                donorAbility.execute(player, isPressed);
                            }
                            return;
                        }
                    }
                }
            }
            if (isPressed) {
                player.func_146105_b(
                        new TextComponentString(TextFormatting.GRAY + "No ability assigned to this key."), true);
            }
        }
    }

    // ═══════ BYAKUGAN RESOLUTION ═══════

    private static void resolveByakugan(EntityPlayerMP player, ItemStack helmet, int abilitySlot, boolean isPressed) {
        // An inactive Byakugan rejects every slot, with the message shown on press only.
        if (!ItemDynamicByakugan.isActive(helmet)) {
            if (isPressed) {
                player.func_146105_b(
                        new TextComponentString(TextFormatting.RED + "Activate your Byakugan first!"), true);
            }
            return;
        }

        int form = ItemDynamicByakugan.getCurrentForm(helmet);
        // Without a tag the lineage is the empty string, which fails the check below and keeps the
        // default abilities.
        String lineage = helmet.func_77942_o() ? helmet.func_77978_p().func_74779_i("custom_lineage") : "";

        // if Byakugan has custom lineage, the trained abilities take priority
        // over default base/tenseigan moves
        if (lineage != null && !lineage.isEmpty()) {
            // A trained lineage replaces both the base and the Tenseigan maps, whatever the
            // current form is.
            resolveCustomLineage(player, helmet, lineage, abilitySlot, isPressed);
            return;
        }

        if (form == ItemDynamicByakugan.FORM_TENSEIGAN) {
            // Tenseigan gives access to 1-4 paths such as a rinnegan would
            resolveTenseigan(player, abilitySlot, isPressed);
        } else {
            // Base Byakugan abilities
            resolveByakuganAbilities(player, abilitySlot, isPressed);
        }
    }

    /**
     * Fixed base Byakugan map, with both press and release passed through to each ability.
     */
    private static void resolveByakuganAbilities(EntityPlayerMP player, int abilitySlot, boolean isPressed) {
        switch (abilitySlot) {
            case 1 -> DojutsuAbility.BYAKUGAN_VISION.execute(player, isPressed);
            case 2 -> DojutsuAbility.VACUUM_PALM.execute(player, isPressed);
            case 3 -> DojutsuAbility.EIGHT_TRIGRAMS_64_PALMS.execute(player, isPressed);
            case 4 -> DojutsuAbility.KAITEN.execute(player, isPressed);
        }
    }

    /**
     * Tenseigan reuses Six Paths and its switch from the Rinnegan map, but pairs them with the
     * non-Rinnegan Shinra Tensei and Bansho Tenin.
     */
    private static void resolveTenseigan(EntityPlayerMP player, int abilitySlot, boolean isPressed) {
        switch (abilitySlot) {
            case 1 -> DojutsuAbility.SHINRA_TENSEI.execute(player, isPressed);
            case 2 -> DojutsuAbility.BANSHO_TENIN.execute(player, isPressed);
            case 3 -> DojutsuAbility.SIX_PATHS.execute(player, isPressed);
            case 4 -> DojutsuAbility.SIX_PATHS_SWITCH.execute(player, isPressed);
        }
    }

    // ═══════ KETSURYUGAN RESOLUTION ═══════

    private static void resolveKetsuryugan(EntityPlayerMP player, ItemStack helmet, int abilitySlot, boolean isPressed) {
        // An inactive Ketsuryugan ignores all keys and sends no message, unlike the Sharingan and
        // Byakugan.
        if (!ItemDynamicKetsuryugan.isActive(helmet))
            return;

        // Only slot 4 (hold ability) reacts to key release

        if (abilitySlot != 4 && !isPressed)
            return;

        // This runs on press, and also on release of slot 4, so an unawakened eye shows the
        // message on that release as well.
        if (ItemDynamicKetsuryugan.getStage(helmet) < ItemDynamicKetsuryugan.STAGE_AWAKENED) {
            player.func_146105_b(
                    new TextComponentString(
                            TextFormatting.DARK_GRAY + "Your Ketsuryugan hasn't awakened yet!"),
                    true);
            return;
        }

        // ═══════ Check for custom lineage abilities first ═══════
        String lineage = helmet.func_77942_o() ? helmet.func_77978_p().func_74779_i("custom_lineage") : "";
        if (lineage != null && !lineage.isEmpty()) {
            resolveCustomLineage(player, helmet, lineage, abilitySlot, isPressed);
            return;
        }

        // ═══════ Default hardcoded abilities ═══════
        switch (abilitySlot) {
            // The battle XP must strictly exceed the config value. For example, with a requirement
            // of 100, an XP of exactly 100 is refused.
            case 1 -> {
                // Exploding Human - XP and chakra gated
                double xp = KetsuryuganAbilityConfig.explodingHuman_requiredXP;
                if (PlayerTracker.getBattleXp(player) <= xp) {
                    player.func_146105_b(
                            new TextComponentString(
                                    TextFormatting.RED + "Not enough battle experience for Exploding Human!"),
                            true);
                    return;
                }
                Chakra.Pathway chakra = Chakra.pathway(player);
                double cost = KetsuryuganAbilityConfig.explodingHuman_chakraCost;
                // Chakra is checked before the jutsu is created, but it is consumed only if
                // createJutsu reports success. A failed cast therefore costs nothing.
                if (chakra.getAmount() < cost) {
                    player.func_146105_b(
                            new TextComponentString(TextFormatting.RED + "Not enough chakra!"), true);
                    return;
                }
                BloodExplodeJutsuHandler explodeJutsu = new BloodExplodeJutsuHandler();
                // The jutsu is created with an empty item stack and a power of 1.0.
                boolean executed = explodeJutsu.createJutsu(ItemStack.field_190927_a, player, 1.0f);
                if (executed) {
                    chakra.consume(cost);
                }
            }
            case 2 -> DojutsuAbility.BLOOD_TRANSFORMATION.execute(player, isPressed);
            case 3 -> DojutsuAbility.BLOOD_PRISON.execute(player, isPressed);
            case 4 -> {
                // Blood Dragon — XP-gated hold ability
                double xp = KetsuryuganAbilityConfig.bloodDragon_requiredXP;
                // An XP shortfall is reported only on press. A release under the threshold returns
                // silently and is not forwarded to the charge handler.
                if (PlayerTracker.getBattleXp(player) <= xp) {
                    if (isPressed) {
                        player.func_146105_b(
                                new TextComponentString(
                                        TextFormatting.RED + "Not enough battle experience for Blood Dragon! ("
                                                + (int) PlayerTracker.getBattleXp(player) + "/" + (int) xp + ")"),
                                true);
                    }
                    return;
                }
                // Press starts the Blood Dragon charge and release hands off to the handler, so
                // the handler sees both events for this slot.
                if (isPressed) {
                    BloodDragonChargeHandler.onKeyPressed(player);
                } else {
                    BloodDragonChargeHandler.onKeyReleased(player);
                }
            }
        }
    }

    // ═══════ CUSTOM LINEAGE ABILITY RESOLUTION ═══════

    /**
     * Dispatches custom lineage abilities (trained or EMS-transplanted).
     * Looks up the lineage's ability list and maps the pressed slot to the correct
     * DojutsuAbility.
     */
    private static void resolveCustomLineage(EntityPlayerMP player, ItemStack helmet, String lineageId,
            int abilitySlot, boolean isPressed) {
        // Branches by helmet item: Ketsuryugan and Byakugan lineages use their own config lists,
        // and everything else is treated as a pattern id in EMSAbilityRegistry.
        int abilityIndex = abilitySlot - 1; // R=0, T=1, Y=2, U=3
        // Ketsuryugan lineage — stored in its own config, not SharinganLineage
        if (helmet.func_77973_b() == ItemDynamicKetsuryugan.helmet) {
            CustomDojutsuConfig.KetsuryuganLineage ketsuLineage = CustomDojutsuConfig
                    .getKetsuryuganLineage(lineageId);
            // A missing Ketsuryugan lineage sends a not-found message on press. It never falls
            // through to the pattern lookup.
            if (ketsuLineage != null) {
                // A null list, an empty list or an index past the end all give the same hint. For
                // example, a two-entry list with slot 3 gives index 2, which is past the end.
                if (ketsuLineage.abilities == null || ketsuLineage.abilities.isEmpty()
                        || abilityIndex >= ketsuLineage.abilities.size()) {
                    if (isPressed)
                        player.func_146105_b(
                                new TextComponentString(
                                        TextFormatting.GRAY + "No ability assigned to this key."),
                                true);
                    return;
                }
                String abilityId = ketsuLineage.abilities.get(abilityIndex);
                DojutsuAbility ability = DojutsuAbility.fromId(abilityId);
                if (ability != null) {
                    ability.execute(player, isPressed);
                } else {
                    if (isPressed)
                        player.func_146105_b(
                                new TextComponentString(
                                        TextFormatting.GRAY + "No ability assigned to this key."),
                                true);
                }
                return;
            }
            if (isPressed)
                player.func_146105_b(
                        new TextComponentString(
                                TextFormatting.GRAY + "Ketsuryugan lineage '" + lineageId + "' not found."),
                        true);
            return;
        }
        // Byakugan lineage — must be checked before the EMS pattern lookup below
        // so that lineages with no abilities don't fall through to it, which
        // would interpret the lineage ID as a Mangekyo pattern.
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            CustomDojutsuConfig.ByakuganLineage byakuganLineage = CustomDojutsuConfig.getByakuganLineage(lineageId);
            // Only a Byakugan lineage that exists returns here. If the lineage id is not found,
            // control falls through to the pattern lookup below with isEMS left true.
            if (byakuganLineage != null) {
                if (byakuganLineage.abilities != null && !byakuganLineage.abilities.isEmpty()
                        && abilityIndex < byakuganLineage.abilities.size()) {
                    String abilityId = byakuganLineage.abilities.get(abilityIndex);
                    DojutsuAbility ability = DojutsuAbility.fromId(abilityId);
                    if (ability != null) {
                        ability.execute(player, isPressed);
                    } else {
                        if (isPressed)
                            player.func_146105_b(
                                    new TextComponentString(
                                            TextFormatting.GRAY + "No ability assigned to this key."),
                                    true);
                    }
                } else {
                    if (isPressed)
                        player.func_146105_b(
                                new TextComponentString(
                                        TextFormatting.GRAY + "No ability assigned to this key."),
                                true);
                }
                return;
            }
        }

        // Sharingan and other lineages — EMS pattern lookup with the slot map
        // chosen by the current form.
        boolean isEMS = true;
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            int form = ItemDynamicSharingan.getEffectiveForm(helmet);
            isEMS = form == ItemDynamicSharingan.FORM_ETERNAL_MANGEKYO || form == ItemDynamicSharingan.FORM_RINNEGAN || form == ItemDynamicSharingan.FORM_RINNE_TOMOE;
        }
        DojutsuAbility ability = EMSAbilityRegistry.getAbilityForSlot(lineageId, abilityIndex, isEMS);
        if (ability != null) {
            ability.execute(player, isPressed);
        } else if (abilitySlot == 3) {
            if (isPressed)
                executeIzanagiOrIzanami(player);
        } else {
            if (isPressed)
                player.func_146105_b(
                        new TextComponentString(TextFormatting.GRAY + "No ability assigned to this key."),
                        true);
        }
    }

    /**
     * Dispatches to Izanagi or Izanami based on the Mangekyo type and the
     * player's persistent learned_izanagi / learned_izanami flags.
     */
    private static void executeIzanagiOrIzanami(EntityPlayerMP player) {
        // The active helmet is read again from the player rather than passed in, so the Mangekyo
        // type comes from whatever helmet DojutsuSlotHelper returns now.
        NBTTagCompound data = player.getEntityData();
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        String mangekyoType = ItemDynamicSharingan.getMangekyoType(helmet);

        // The type match ignores case. A "baru" eye knows Izanagi and a "naori" eye knows Izanami
        // without the learned flag.
        boolean isBaru = "baru".equalsIgnoreCase(mangekyoType);
        boolean isNaori = "naori".equalsIgnoreCase(mangekyoType);

        // The learned flags are read from the player's entity data, so they belong to the player
        // and not to the helmet.
        boolean knowsIzanagi = isBaru || data.func_74767_n("learned_izanagi");
        boolean knowsIzanami = isNaori || data.func_74767_n("learned_izanami");

        // Izanagi wins when both are known. The ability is always run as a press, because every
        // caller invokes this only on press.
        if (knowsIzanagi) {
            DojutsuAbility.IZANAGI.execute(player, true);
        } else if (knowsIzanami) {
            DojutsuAbility.IZANAMI.execute(player, true);
        } else {
            player.func_146105_b(
                    new TextComponentString(
                            TextFormatting.GRAY + "You haven't learned a forbidden eye technique yet."),
                    true);
        }
    }

}
