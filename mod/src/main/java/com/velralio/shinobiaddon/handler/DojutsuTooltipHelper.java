/*
 * Builds the coloured tooltip lines shown for dojutsu helmets, and maps key names to ability ids
 * for the same helmets. Most methods follow one path: resolve a pattern id from the helmet through
 * EMSAbilityRegistry, turn its abilities into an id list, drop Susanoo (which has its own key),
 * then give the remaining entries in order to the Ability1 to Ability4 key names. Each line gets
 * its readable name from getAbilityDisplayName. That method checks the config first, then the
 * static name table, then formats the raw id. The two static tables are shared, mutable state that
 * the register methods extend at runtime. The Izanagi/Izanami slot reads the client player, so the
 * Sharingan tooltips that reach it need the client side.
 */
package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.DojutsuAbility;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.handler.dojutsuabilites.RinneTomoeAbilityCycler;
import com.velralio.shinobiaddon.handler.texturehandlers.CustomEMSTextureHandler;
import com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler;
import com.velralio.shinobiaddon.handler.texturehandlers.CustomTenseiganTextureHandler;
import com.velralio.shinobiaddon.keybind.ShinobiAddonKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class DojutsuTooltipHelper {

    /**
     * Readable names keyed by lowercase ability id. A name set in the config for the same id wins
     * over this table, and registerAbilityDisplayName adds or replaces entries here.
     */
    private static final Map<String, String> ABILITY_DISPLAY_NAMES = new HashMap<String, String>() {{
        put("amaterasu", "Amaterasu, [Shift] Extinguish");
        put("hinokagutsuchi", "Hinokagutsuchi");
        put("tsukuyomi", "Tsukuyomi");
        put("kamui", "Kamui: Intangibility (Hold)");
        put("kamui_snipe", "Kamui Snipe (Hold): Warp Target / Self to Kamui Dim.");
        put("kotoamatsukami", "Kotoamatsukami");
        put("limbo", "Limbo Clone");
        put("amenotejikara", "Amenotejikara");
        put("bishamonten", "Bishamonten");
        put("raijin", "Raijin Kosen");
        put("jikan_modoshi", "Jikan Modoshi");
        put("yachihoko", "Yachihoko");
        put("tengai_shinsei", "Tengai Shinsei");
        put("yasaka_magatama", "Yasaka Magatama");
        put("mirage_crow", "Mirage Crows");
        put("coercion", "Coercion");
        put("mirror_heaven_earth", "Mirror Heaven Earth");
        put("shackling_stakes", "Shackling Stakes");
        put("kuroyume", "Kuroyume");
        put("izanagi", "Izanagi");
        put("izanami", "Izanami");
        put("susanoo", "Susanoo");
        put("shinra_tensei", "Shinra Tensei");
        put("bansho_tenin", "Bansho Tenin");
    }};

    /**
     * Short descriptions keyed by lowercase id. Only some ids have one, so getAbilityDescription
     * returns null for any other id, for example "hinokagutsuchi".
     */
    private static final Map<String, String> ABILITY_DESCRIPTIONS = new HashMap<String, String>() {{
        put("amaterasu", "Black flames that burn anything");
        put("tsukuyomi", "Powerful genjutsu that distorts time");
        put("kamui", "Hold to phase through blocks and become untargetable");
        put("kamui_snipe", "Hold to charge; aim at entity to warp them to Kamui; aim at ground to warp self");
        put("kotoamatsukami", "Ultimate mind control genjutsu");
        put("limbo", "Create invisible shadow clones");
        put("amenotejikara", "Instantly swap positions");
        put("izanagi", "Rewrite reality at the cost of an eye");
        put("izanami", "Trap target in infinite loop");
    }};

    /**
     * Output is a header, Ability1 to Ability3 lines, an optional Ability4 line and an optional
     * Susanoo line. Example: a non-custom pattern "spiral" with isEMS true gives the light purple
     * header "Spiral Eternal Mangekyo Abilities:".
     */
    public static List<String> getEMSAbilityTooltip(ItemStack helmet, boolean isEMS) {
        List<String> lines = new ArrayList<>();

        // A null or empty pattern id both take the generic branch below.
        String patternId = EMSAbilityRegistry.resolvePatternFromHelmet(helmet);
        List<String> abilities;
        String patternName;
        String prefixColor;

        if (patternId != null && !patternId.isEmpty()) {
            // toStringList returns a fresh ArrayList, so the removals below don't touch the
            // registry's data. remove(Object) drops only the first match, and every later entry
            // shifts down one slot.
            abilities = DojutsuTooltipHelper.toStringList(EMSAbilityRegistry.getAbilitiesForPattern(patternId, isEMS));
            // Susanoo goes on its own key at the end, if the helmet allows it. yasaka_magatama is
            // dropped and appears nowhere in this tooltip.
            abilities.remove("susanoo");
            abilities.remove("yasaka_magatama");

            // A pattern counts as custom if the MS texture handler knows it or the config has a
            // Sharingan lineage with that id.
            boolean isCustom = CustomMSTextureHandler.isCustomPattern(patternId)
                    || CustomDojutsuConfig.getSharinganLineage(patternId) != null;

            if (isCustom) {
                patternName = getCustomPatternDisplayName(patternId);
                // Custom patterns get aqua in both cases, so isEMS changes only the header of
                // built-in patterns.
                prefixColor = isEMS ? TextFormatting.AQUA.toString() : TextFormatting.AQUA.toString();
            } else {
                String displayName = capitalizeFirst(patternId);
                patternName = displayName + (isEMS ? " Eternal" : "") + " Mangekyo";
                prefixColor = isEMS ? TextFormatting.LIGHT_PURPLE.toString() : TextFormatting.DARK_RED.toString();
            }
        } else {
            // With no pattern the list is empty, so only the Ability3 forbidden-technique line and
            // possibly Susanoo follow the header.
            abilities = new ArrayList<>();
            patternName = isEMS ? "Eternal Mangekyo Sharingan" : "Mangekyo Sharingan";
            prefixColor = isEMS ? TextFormatting.LIGHT_PURPLE.toString() : TextFormatting.DARK_RED.toString();
        }

        lines.add(prefixColor + patternName + " Abilities:");

        if (abilities.size() > 0) {
            // Entry 0, counted after the removals above, goes to the Ability1 key.
            lines.add(formatAbilityLine(ShinobiAddonKeys.KeyHandler.getAbility1KeyName(), abilities.get(0), TextFormatting.GRAY));
        }

        if (abilities.size() > 1) {
            lines.add(formatAbilityLine(ShinobiAddonKeys.KeyHandler.getAbility2KeyName(), abilities.get(1), TextFormatting.GRAY));
        }

        // Tertiary (2): Izanagi/Izanami show as the learned forbidden technique
        if (abilities.size() > 2) {
            // When entry 2 is Izanagi or Izanami, the line shows whichever of the two the local
            // player has learned instead of the registry id.
            String vAbility = abilities.get(2);
            if (vAbility.equals("izanagi") || vAbility.equals("izanami")) {
                lines.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility3KeyName() + ": " + getForbiddenTechniqueDisplay());
            } else {
                lines.add(formatAbilityLine(ShinobiAddonKeys.KeyHandler.getAbility3KeyName(), vAbility, TextFormatting.GRAY));
            }
        } else {
            // The Ability3 line is added even when the pattern has fewer than three abilities, so
            // it shows the forbidden-technique status.
            lines.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility3KeyName() + ": " + getForbiddenTechniqueDisplay());
        }

        // A fourth ability takes the Ability4 key. Without one, an EMS helmet that carries data
        // may show the donor pattern's primary ability there instead.
        if (abilities.size() > 3) {
            lines.add(formatAbilityLine(ShinobiAddonKeys.KeyHandler.getAbility4KeyName(), abilities.get(3), TextFormatting.GRAY));
        } else if (isEMS && helmet.func_77942_o()) {
            // Show donor pattern's primary ability on Ability4 key
            // Only for lineages that can evolve to MS
            String lineageId = CustomDojutsuConfig.getLineageIdFromHelmet(helmet);
            // lineageSkipsMS is true only if the helmet names a lineage and that lineage can't
            // evolve to MS. With no lineage id the donor line is still allowed.
            boolean lineageSkipsMS = lineageId != null && !CustomDojutsuConfig.canEvolveToMS(lineageId);
            if (!lineageSkipsMS) {
                // Reads the ems_donor_pattern string from the helmet's data. A null or empty value
                // adds no Ability4 line.
                String donorPattern = helmet.func_77978_p().func_74779_i("ems_donor_pattern");
                if (donorPattern != null && !donorPattern.isEmpty()) {
                    // The donor's ability comes from its non-EMS set at slot 0, and is shown by
                    // readable name with a dark grey "(Donor)" tag.
                    DojutsuAbility donorAbility = EMSAbilityRegistry.getAbilityForSlot(donorPattern, SLOT_PRIMARY, false);
                    if (donorAbility != null) {
                        lines.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility4KeyName() + ": " + getAbilityDisplayName(donorAbility.getId()) + " " + TextFormatting.DARK_GRAY + "(Donor)");
                    }
                }
            }
        }

        // Susanoo is always the last ability line and depends only on canUseSusanoo for this
        // helmet.
        if (EMSAbilityRegistry.canUseSusanoo(helmet)) {
            lines.add(formatAbilityLine(ShinobiAddonKeys.KeyHandler.getSusanooKeyName(), "susanoo", TextFormatting.GRAY));
        }


        return lines;
    }

    /**
     * Mirrors the EMS tooltip with these differences: it returns early when no pattern resolves,
     * always uses the non-EMS ability set, has no Ability4 or donor line, and ends with a warning.
     */
    public static List<String> getMSAbilityTooltip(ItemStack helmet) {
        List<String> lines = new ArrayList<>();

        String patternId = EMSAbilityRegistry.resolvePatternFromHelmet(helmet);
        // The early return gives just two lines: a dark red header and "No pattern detected".
        if (patternId == null || patternId.isEmpty()) {
            lines.add(TextFormatting.DARK_RED + "Mangekyo Abilities:");
            lines.add(TextFormatting.DARK_GRAY + "No pattern detected");
            return lines;
        }

        boolean isCustom = CustomMSTextureHandler.isCustomPattern(patternId)
                || CustomDojutsuConfig.getSharinganLineage(patternId) != null;

        String patternName;
        String prefixColor;
        if (isCustom) {
            patternName = getCustomPatternDisplayName(patternId);
            // Custom MS patterns use light purple here, while the EMS tooltip uses aqua for them.
            prefixColor = TextFormatting.LIGHT_PURPLE.toString();
        } else {
            patternName = capitalizeFirst(patternId) + " Mangekyo";
            prefixColor = TextFormatting.DARK_RED.toString();
        }

        lines.add(prefixColor + patternName + " Abilities:");

        List<String> abilities = DojutsuTooltipHelper.toStringList(EMSAbilityRegistry.getAbilitiesForPattern(patternId, false));
        // Only Susanoo is removed here, so a yasaka_magatama entry stays in the list and takes up
        // a key slot.
        abilities.remove("susanoo");

        if (abilities.size() > 0) {
            lines.add(formatAbilityLine(ShinobiAddonKeys.KeyHandler.getAbility1KeyName(), abilities.get(0), TextFormatting.GRAY));
        }

        if (abilities.size() > 1) {
            lines.add(formatAbilityLine(ShinobiAddonKeys.KeyHandler.getAbility2KeyName(), abilities.get(1), TextFormatting.GRAY));
        }

        // Tertiary (2): Izanagi/Izanami show as the learned forbidden technique
        if (abilities.size() > 2) {
            String vAbility = abilities.get(2);
            if (vAbility.equals("izanagi") || vAbility.equals("izanami")) {
                lines.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility3KeyName() + ": " + getForbiddenTechniqueDisplay());
            } else {
                lines.add(formatAbilityLine(ShinobiAddonKeys.KeyHandler.getAbility3KeyName(), vAbility, TextFormatting.GRAY));
            }
        } else {
            lines.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility3KeyName() + ": " + getForbiddenTechniqueDisplay());
        }

        if (EMSAbilityRegistry.canUseSusanoo(helmet)) {
            lines.add(formatAbilityLine(ShinobiAddonKeys.KeyHandler.getSusanooKeyName(), "susanoo", TextFormatting.GRAY));
        }

        // The blank string adds a spacer line between the abilities and the warning.
        lines.add("");
        lines.add(TextFormatting.RED + "" + TextFormatting.ITALIC + "Warning: Causes eye strain!");
        return lines;
    }

    /**
     * Two layouts. With isRinneTomoe there is an EMS part on Ability1/2, a Rinnegan part on
     * Ability3/4 with a cycle list, and Susanoo. Without it there is a plain Rinnegan list, with
     * the first four abilities on the four keys.
     */
    public static List<String> getRinneganAbilityTooltip(ItemStack helmet, boolean isRinneTomoe) {
        List<String> lines = new ArrayList<>();

        // Check if this is a custom lineage with custom rinnegan abilities
        String patternId = EMSAbilityRegistry.resolvePatternFromHelmet(helmet);
        // A lineage is only found through the resolved pattern id. A null id skips the lookup and
        // the default Rinnegan lines are used.
        CustomDojutsuConfig.SharinganLineage lineage = patternId != null
                ? CustomDojutsuConfig.getSharinganLineage(patternId) : null;
        List<String> customRinnegan = null;
        if (lineage != null) {
            // Picks the custom list that fits the mode. customRinnegan stays null when the lineage
            // has no list for that mode, and the defaults below are used.
            if (isRinneTomoe && lineage.hasRinneTomoeAbilities()) {
                customRinnegan = new ArrayList<>(lineage.getRinneTomoeAbilities());
            } else if (!isRinneTomoe && lineage.hasRinneganAbilities()) {
                customRinnegan = new ArrayList<>(lineage.getRinneganAbilities());
            }
        }

        if (isRinneTomoe) {
            // EMS portion
            String patternDisplayName = lineage != null ? lineage.getDisplayName()
                    : (patternId != null ? capitalizeFirst(patternId) : "Unknown");
            // The name is the lineage display name, or the capitalised pattern id, or "Unknown" if
            // no pattern resolved.
            lines.add(TextFormatting.DARK_RED + "EMS Eye (" + patternDisplayName + "):");
            // Without a pattern this is an empty list. The copy on the next line makes the list
            // mutable whichever branch produced it.
            List<String> emsAbilities = patternId != null
                    ? DojutsuTooltipHelper.toStringList(EMSAbilityRegistry.getAbilitiesForPattern(patternId, true))
                    : Collections.emptyList();
            emsAbilities = new ArrayList<>(emsAbilities);
            emsAbilities.remove("susanoo");

            // Only the first two EMS abilities are listed, because Ability3 and Ability4 belong to
            // the Rinnegan part below.
            if (emsAbilities.size() > 0) {
                lines.add(formatAbilityLine(ShinobiAddonKeys.KeyHandler.getAbility1KeyName(), emsAbilities.get(0), TextFormatting.GRAY));
            }
            if (emsAbilities.size() > 1) {
                lines.add(formatAbilityLine(ShinobiAddonKeys.KeyHandler.getAbility2KeyName(), emsAbilities.get(1), TextFormatting.GRAY));
            }

            lines.add("");

            // Rinnegan portion
            lines.add(TextFormatting.LIGHT_PURPLE + "Rinnegan Eye:");

            if (customRinnegan != null && !customRinnegan.isEmpty()) {
                if (customRinnegan.size() > 0) {
                    // The first custom Rinnegan ability stays fixed on the Ability3 key.
                    lines.add(formatAbilityLine(ShinobiAddonKeys.KeyHandler.getAbility3KeyName(), customRinnegan.get(0), TextFormatting.GRAY));
                }
                if (customRinnegan.size() > 1) {
                    // Entries from index 1 onward share the Ability4 key through cycling. With
                    // just one custom ability, neither this line nor the cycle list appears.
                    lines.add(formatAbilityLine(ShinobiAddonKeys.KeyHandler.getAbility4KeyName(), customRinnegan.get(1), TextFormatting.GRAY));
                    lines.add(TextFormatting.DARK_GRAY + "Switch Jutsu: Cycle Rinnegan Ability");
                    lines.add("");
                    // The stored index counts from the first cycled entry, so the marker uses i -
                    // 1. Example: with abilities [a, b, c, d] and index 1, the arrow is on c (i =
                    // 2).
                    int selectedIdx = RinneTomoeAbilityCycler.getSelectedIndex(helmet);
                    for (int i = 1; i < customRinnegan.size(); i++) {
                        String prefix = (i - 1 == selectedIdx)
                                ? TextFormatting.WHITE + "▶ " : TextFormatting.DARK_GRAY + "  ";
                        lines.add(prefix + TextFormatting.LIGHT_PURPLE + getAbilityDisplayName(customRinnegan.get(i)));
                    }
                }
            } else {
                // The literal "Amenotejikara" goes through getAbilityDisplayName. Lowercased it
                // matches the "amenotejikara" table key, so the table name is shown unless the
                // config overrides it.
                lines.add(formatAbilityLine(ShinobiAddonKeys.KeyHandler.getAbility3KeyName(), "Amenotejikara", TextFormatting.GRAY));

                // The cycler's formatted name is also passed through getAbilityDisplayName, so it
                // gets that method's config, table and fallback handling.
                String selectedName = RinneTomoeAbilityCycler.getSelectedAbilityFormatted(helmet);
                lines.add(formatAbilityLine(ShinobiAddonKeys.KeyHandler.getAbility4KeyName(), selectedName, TextFormatting.GRAY));

                lines.add(TextFormatting.DARK_GRAY + "Switch Jutsu: Cycle Rinnegan Ability");
                lines.add("");

                int selectedIdx = RinneTomoeAbilityCycler.getSelectedIndex(helmet);
                // Lists every entry of the cycler's fixed table in order. The arrow marks the
                // helmet's stored index, and hold abilities get a dark grey "(Hold)" tag.
                for (int i = 0; i < RinneTomoeAbilityCycler.RINNEGAN_ABILITIES.length; i++) {
                    RinneTomoeAbilityCycler.RinneganAbility ability = RinneTomoeAbilityCycler.RINNEGAN_ABILITIES[i];
                    String prefix = (i == selectedIdx) ? TextFormatting.WHITE + "▶ " : TextFormatting.DARK_GRAY + "  ";
                    String holdTag = ability.isHold ? TextFormatting.DARK_GRAY + " (Hold)" : "";
                    lines.add(prefix + ability.color + ability.displayName + holdTag);
                }
            }

            lines.add("");

            if (EMSAbilityRegistry.canUseSusanoo(helmet)) {
                lines.add(formatAbilityLine(ShinobiAddonKeys.KeyHandler.getSusanooKeyName(), "susanoo", TextFormatting.GRAY));
            }

        } else {
            lines.add(TextFormatting.LIGHT_PURPLE + "Rinnegan Abilities:");

            if (customRinnegan != null && !customRinnegan.isEmpty()) {
                // Display custom rinnegan abilities (up to 4 keys, the rest are cycled)
                String[] keys = {
                        ShinobiAddonKeys.KeyHandler.getAbility1KeyName(),
                        ShinobiAddonKeys.KeyHandler.getAbility2KeyName(),
                        ShinobiAddonKeys.KeyHandler.getAbility3KeyName(),
                        ShinobiAddonKeys.KeyHandler.getAbility4KeyName()
                };
                // At most four custom abilities are placed on keys. Example: six abilities give
                // four key lines, then the cycle hint from the check below.
                for (int i = 0; i < Math.min(customRinnegan.size(), keys.length); i++) {
                    lines.add(formatAbilityLine(keys[i], customRinnegan.get(i), TextFormatting.GRAY));
                }
                if (customRinnegan.size() > 4) {
                    lines.add(TextFormatting.DARK_GRAY + "Switch Jutsu: Cycle remaining abilities");
                }
            } else {
                // Default Rinnegan (no custom lineage)
                lines.add(formatAbilityLine("R", "Shinra Tensei", TextFormatting.GRAY, "(Hold)"));
                // The default layout writes the letters R, G and V into the text instead of the
                // configured key names. "Bansho Tenin" lowercases to a string with a space, which
                // doesn't match the "bansho_tenin" table key, so unless the config names it the
                // fallback shows "Bansho tenin".
                lines.add(formatAbilityLine("G", "Bansho Tenin", TextFormatting.GRAY, "(Hold)"));
                lines.add(TextFormatting.GRAY + "V: Six Paths Ability");
                lines.add(TextFormatting.GRAY + "Switch Jutsu: Cycle Six Paths");

                lines.add("");
                lines.add(TextFormatting.DARK_GRAY + "" + TextFormatting.ITALIC + "Paths: Deva, Asura, Animal, Preta, Naraka, Outer");
            }

            lines.add("");

            if (EMSAbilityRegistry.canUseSusanoo(helmet)) {
                // Unlike the other tooltips, this Susanoo line is yellow and built by hand, and it
                // notes that switching to the EMS is needed.
                lines.add(TextFormatting.YELLOW + ShinobiAddonKeys.KeyHandler.getSusanooKeyName() + ": Susanoo " + TextFormatting.DARK_GRAY + "(Switch to EMS)");
            }
        }

        return lines;
    }

    /**
     * The helmet only decides the header: a custom Tenseigan pattern id shows that pattern's name
     * in light purple, otherwise an aqua default. Every ability line is fixed text.
     */
    public static List<String> getTenseiganAbilityTooltip(ItemStack helmet) {
        List<String> lines = new ArrayList<>();

        String customPattern = CustomTenseiganTextureHandler.getCustomPatternId(helmet);
        if (customPattern != null) {
            lines.add(TextFormatting.LIGHT_PURPLE + CustomTenseiganTextureHandler.getPatternName(customPattern) + " Abilities:");
        } else {
            lines.add(TextFormatting.AQUA + "Tenseigan Abilities:");
        }

        lines.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility1KeyName() + ": Almighty Push");
        lines.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility2KeyName() + ": Universal Pull ([SHIFT] to dislodge blocks)");
        lines.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility3KeyName() + ": Six Paths Ability");
        lines.add(TextFormatting.GRAY + "Switch Jutsu: Cycle Six Paths");

        lines.add("");
        lines.add(TextFormatting.DARK_GRAY + "" + TextFormatting.ITALIC + "Paths: Deva, Animal, Preta, Naraka, Outer");

        return lines;
    }

    /**
     * Uses fixed text and the literal letters R, G, V and F, not configured key names. The helmet
     * is only used for the Susanoo check.
     */
    public static List<String> getRinneSharinganAbilityTooltip(ItemStack helmet) {
        List<String> lines = new ArrayList<>();

        lines.add(TextFormatting.DARK_RED + "Rinne Sharingan Abilities:");
        lines.add(formatAbilityLine("R", "Shinra Tensei", TextFormatting.GRAY, "(Hold)"));
        lines.add(formatAbilityLine("G", "Bansho Tenin", TextFormatting.GRAY, "(Hold)"));
        lines.add(TextFormatting.GRAY + "V: Six Paths Ability");
        lines.add(TextFormatting.GRAY + "Switch Jutsu: Cycle Six Paths");

        lines.add("");
        lines.add(TextFormatting.DARK_GRAY + "" + TextFormatting.ITALIC + "Paths: Deva, Animal, Preta, Naraka, Outer");

        lines.add("");

        // Susanoo
        if (EMSAbilityRegistry.canUseSusanoo(helmet)) {
            // This line only reports Susanoo as needing the EMS form. There is no other Susanoo
            // line in this tooltip.
            lines.add(TextFormatting.YELLOW + "F: Susanoo " + TextFormatting.DARK_GRAY + "(Requires EMS Form)");
        }

        return lines;
    }

    /**
     * Needs no helmet. The four lines are fixed text placed on the configured Ability1 to Ability4
     * key names.
     */
    public static List<String> getByakuganAbilityTooltip() {
        List<String> lines = new ArrayList<>();

        lines.add(TextFormatting.GOLD + "Byakugan Abilities:");

        // Primary (0) = Byakugan Vision
        lines.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility1KeyName() + ": Byakugan Vision");
        // Secondary (1) = Vacuum Palm
        lines.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility2KeyName() + ": Vacuum Palm");
        // Tertiary (2) = Eight Trigrams Palms
        lines.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility3KeyName() + ": Eight Trigrams 64/128 Palms");
        // Quaternary (3)
        lines.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility4KeyName() + ": Eight Trigrams Revolving Heaven");

        return lines;
    }

    /**
     * Same fixed four-line layout as the Byakugan tooltip, with Ketsuryugan ability names.
     */
    public static List<String> getKetsuryuganAbilityTooltip() {
        List<String> lines = new ArrayList<>();

        lines.add(TextFormatting.GOLD + "Ketsuryugan Abilities:");

        // Primary (0) = Exploding Human
        lines.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility1KeyName() + ": Exploding Human");
        // Secondary (1) = Blood Transformation
        lines.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility2KeyName() + ": Blood Transformation");
        // Tertiary (2) = Blood Prison
        lines.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility3KeyName() + ": Blood Prison");
        // Quaternary (3) = Blood Dragon Ascension
        lines.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility4KeyName() + ": Blood Dragon Ascension");

        return lines;
    }

    /**
     * Builds the same slot layout as getEMSAbilityTooltip, but holds raw ability ids and doesn't
     * swap in Izanagi/Izanami. A null pattern gives an empty map. An empty pattern id is still
     * passed to the registry.
     */
    public static Map<String, String> getKeybindMapping(ItemStack helmet, boolean isEMS) {
        // LinkedHashMap keeps insertion order: Ability1 through Ability4, then Susanoo. If two key names
        // are equal, the later put replaces the earlier ability.
        Map<String, String> mapping = new LinkedHashMap<>();

        String patternId = EMSAbilityRegistry.resolvePatternFromHelmet(helmet);
        if (patternId == null) return mapping;

        List<String> abilities = DojutsuTooltipHelper.toStringList(EMSAbilityRegistry.getAbilitiesForPattern(patternId, isEMS));
        abilities = new ArrayList<>(abilities);

        // Remove susanoo from the ability list (it has its own keybind)
        abilities.remove("susanoo");
        // These two removals match the EMS tooltip, so map slots and tooltip lines line up.
        abilities.remove("yasaka_magatama");

        if (abilities.size() > 0) {
            mapping.put(ShinobiAddonKeys.KeyHandler.getAbility1KeyName(), abilities.get(0));
        }
        if (abilities.size() > 1) {
            mapping.put(ShinobiAddonKeys.KeyHandler.getAbility2KeyName(), abilities.get(1));
        }
        if (abilities.size() > 2) {
            mapping.put(ShinobiAddonKeys.KeyHandler.getAbility3KeyName(), abilities.get(2));
        }

        if (abilities.size() > 3) {
            mapping.put(ShinobiAddonKeys.KeyHandler.getAbility4KeyName(), abilities.get(3));
        } else if (isEMS && helmet.func_77942_o()) {
            // Show donor pattern's primary ability on Ability4 key for keybind mapping
            String lineageId = CustomDojutsuConfig.getLineageIdFromHelmet(helmet);
            boolean lineageSkipsMS = lineageId != null && !CustomDojutsuConfig.canEvolveToMS(lineageId);
            // When the lineage can't evolve to MS the donor lookup is skipped, because a null
            // donorPattern fails the next check.
            String donorPattern = lineageSkipsMS ? null : helmet.func_77978_p().func_74779_i("ems_donor_pattern");
            if (donorPattern != null && !donorPattern.isEmpty()) {
                DojutsuAbility donorAbility = EMSAbilityRegistry.getAbilityForSlot(donorPattern, SLOT_PRIMARY, false);
                if (donorAbility != null) {
                    // The donor's primary id is stored under the Ability4 key name, matching the
                    // "(Donor)" tooltip line.
                    mapping.put(ShinobiAddonKeys.KeyHandler.getAbility4KeyName(), donorAbility.getId());
                }
            }
        }

        if (EMSAbilityRegistry.canUseSusanoo(helmet)) {
            mapping.put(ShinobiAddonKeys.KeyHandler.getSusanooKeyName(), "susanoo");
        }

        return mapping;
    }

    public static String getAbilityForKey(ItemStack helmet, String key, boolean isEMS) {
        // The map is rebuilt on every call. The lookup uppercases the key (for example "r" becomes
        // "R"), so it only matches key names stored in upper case.
        Map<String, String> mapping = getKeybindMapping(helmet, isEMS);
        return mapping.get(key.toUpperCase());
    }

    public static boolean hasAbilityForKey(ItemStack helmet, String key, boolean isEMS) {
        // True when the key maps to any ability id, which includes the donor fallback and Susanoo.
        return getAbilityForKey(helmet, key, isEMS) != null;
    }

    /**
     * Lookup order: config name for the lowercase id, then the static table, then the raw id with
     * underscores turned into spaces and only its first letter in upper case. Example:
     * "kamui_snipe" hits the table, while an unlisted "chidori_stream" becomes "Chidori stream". A
     * null or empty id gives "Unknown", and an empty config name is ignored.
     */
    public static String getAbilityDisplayName(String abilityId) {
        if (abilityId == null || abilityId.isEmpty()) {
            return "Unknown";
        }

        String lowerAbilityId = abilityId.toLowerCase();

        String configName = CustomDojutsuConfig.getCustomAbilityName(lowerAbilityId);
        if (configName != null && !configName.isEmpty()) {
            return configName;
        }

        String displayName = ABILITY_DISPLAY_NAMES.get(lowerAbilityId);
        if (displayName != null) {
            return displayName;
        }

        String withSpaces = abilityId.replace("_", " ");
        return capitalizeFirst(withSpaces);
    }

    public static String getAbilityDescription(String abilityId) {
        // Returns null for ids with no entry. A null id throws NullPointerException at
        // toLowerCase.
        return ABILITY_DESCRIPTIONS.get(abilityId.toLowerCase());
    }

    public static boolean hasDisplayName(String abilityId) {
        // Checks only the static table, so names that exist only in the config don't count here.
        return ABILITY_DISPLAY_NAMES.containsKey(abilityId.toLowerCase());
    }

    public static void registerAbilityDisplayName(String abilityId, String displayName) {
        // Stores the id lowercased, so the lowercase lookups in the getters find it. A new entry
        // for an existing id replaces the old one.
        ABILITY_DISPLAY_NAMES.put(abilityId.toLowerCase(), displayName);
    }

    public static void registerAbilityDescription(String abilityId, String description) {
        ABILITY_DESCRIPTIONS.put(abilityId.toLowerCase(), description);
    }

    /**
     * Reads the local client player, so this runs only on the client. With no player loaded it
     * returns the dark grey "Izanagi/Izanami" placeholder.
     */
    @SideOnly(Side.CLIENT)
    private static String getForbiddenTechniqueDisplay() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null) return TextFormatting.DARK_GRAY + "Izanagi/Izanami";

        // These flags come from the player's entity data. If both are set, Izanagi wins, because
        // it is checked first.
        boolean knowsIzanagi = mc.field_71439_g.getEntityData().func_74767_n("learned_izanagi");
        boolean knowsIzanami = mc.field_71439_g.getEntityData().func_74767_n("learned_izanami");

        if (knowsIzanagi) {
            return TextFormatting.GOLD + "Izanagi";
        } else if (knowsIzanami) {
            return TextFormatting.DARK_PURPLE + "Izanami";
        }
        return TextFormatting.DARK_GRAY + "Izanagi/Izanami";
    }

    private static String getCustomPatternDisplayName(String patternId) {
        // Tries the EMS texture name, then the MS texture name, then the lineage display name,
        // then the formatted id. A handler answer of "Unknown" counts as no name. Example: an
        // unregistered "red_moon" becomes "Red moon".
        String emsName = CustomEMSTextureHandler.getPatternName(patternId);
        if (emsName != null && !emsName.equals("Unknown")) return emsName;

        String msName = CustomMSTextureHandler.getPatternName(patternId);
        if (msName != null && !msName.equals("Unknown")) return msName;

        CustomDojutsuConfig.SharinganLineage lineage = CustomDojutsuConfig.getSharinganLineage(patternId);
        if (lineage != null) return lineage.getDisplayName();

        return capitalizeFirst(patternId.replace("_", " "));
    }

    /**
     * Convenience overload with no suffix, used for almost every ability line.
     */
    private static String formatAbilityLine(String key, String abilityId, TextFormatting color) {
        return formatAbilityLine(key, abilityId, color, null);
    }

    /**
     * Builds "key: display name" in the given colour and adds the suffix in dark grey after a
     * space. Example: R, "shinra_tensei", "(Hold)" gives "R: Shinra Tensei (Hold)". A null or
     * empty suffix adds nothing.
     */
    private static String formatAbilityLine(String key, String abilityId, TextFormatting color, String suffix) {
        String line = color + key + ": " + getAbilityDisplayName(abilityId);
        if (suffix != null && !suffix.isEmpty()) {
            line += " " + TextFormatting.DARK_GRAY + suffix;
        }
        return line;
    }

    /**
     * Keeps the registry order, which decides which key each ability lands on. Every call returns
     * a new mutable list.
     */
    private static List<String> toStringList(List<DojutsuAbility> abilities) {
        List<String> result = new ArrayList<>();
        for (DojutsuAbility ability : abilities) {
            result.add(ability.getId());
        }
        return result;
    }

    private static String capitalizeFirst(String str) {
        // Makes the first character upper case and all the rest lower case. Example: "KAMUI_SNIPE"
        // becomes "Kamui_snipe". A null or empty string is returned as it is.
        if (str == null || str.isEmpty()) return str;
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    // Slot constants for clarity in callers
    public static final int SLOT_PRIMARY = 0;
    public static final int SLOT_SECONDARY = 1;
    public static final int SLOT_TERTIARY = 2;
    /**
     * Index 3 is the list position the tooltips and the keybind map place on the Ability4 key.
     */
    public static final int SLOT_SPECIAL = 3;
}
