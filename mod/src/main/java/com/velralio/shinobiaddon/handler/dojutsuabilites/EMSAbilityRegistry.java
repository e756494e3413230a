/*
 * Maps a Sharingan helmet to the pattern it carries and to the abilities that pattern grants. A
 * pattern id is read from the helmet's NBT or Mangekyo type. Each query then looks it up in order:
 * first a config lineage, then a PatternDefinition, then the static maps filled by loadFromConfig
 * and the registerCustom methods. The helmet's effective form picks the ability set: Eternal
 * Mangekyo, Rinnegan and Rinne Tomoe forms use the EMS set, and every other form uses the MS set.
 * The five static maps are keyed by lowercase pattern id and are not synchronized.
 */
package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Central registry for Mangekyo Sharingan (MS) and Eternal Mangekyo Sharingan (EMS) ability assignments.
 *
 * <p>Lineages from {@link CustomDojutsuConfig} are checked first, then the {@link PatternDefinition}
 * registry, then patterns registered at runtime through this class.
 */
public class EMSAbilityRegistry {

    /**
     * Ability ids are lowercase strings, passed to DojutsuAbility.fromId and compared against the
     * id sets below.
     */
    public static final String ABILITY_AMATERASU = "amaterasu";
    public static final String ABILITY_TSUKUYOMI = "tsukuyomi";
    public static final String ABILITY_KAMUI = "kamui";
    public static final String ABILITY_KAMUI_SNIPE = "kamui_snipe";
    public static final String ABILITY_LIMBO = "limbo";

    public static final String ABILITY_AMENOTEJIKARA = "amenotejikara";
    public static final String ABILITY_KOTOAMATSUKAMI = "kotoamatsukami";

    public static final String ABILITY_HINOKAGUTSUCHI = "hinokagutsuchi";
    public static final String ABILITY_BISHAMONTEN = "bishamonten";
    public static final String ABILITY_RAIJIN = "raijin";
    public static final String ABILITY_JIKAN_MODOSHI = "jikan_modoshi";

    public static final String ABILITY_YACHIHOKO = "yachihoko";

    public static final String ABILITY_KUROYUME = "kuroyume";

    public static final String ABILITY_MIRAGE_CROW = "mirage_crow";
    public static final String ABILITY_COERCION = "coercion";

    public static final String ABILITY_MIRROR_HEAVEN_EARTH = "mirror_heaven_earth";
    public static final String ABILITY_SHACKLING_STAKES = "shackling_stakes";

    public static final String ABILITY_IZANAGI = "izanagi";
    public static final String ABILITY_IZANAMI = "izanami";
    public static final String ABILITY_SUSANOO = "susanoo";
    public static final String ABILITY_YASAKA_MAGATAMA = "yasaka_magatama";

    // Custom dojutsu patterns (patternId -> ability IDs)
    private static final Map<String, Set<String>> customMSAbilities = new HashMap<>();
    /**
     * Filled by loadFromConfig with the lineage's set as returned, and by
     * registerCustomEMSAbilities with a lowercased LinkedHashSet. Lookups call contains with a
     * lowercased id, so they match only ids stored in lowercase.
     */
    private static final Map<String, Set<String>> customEMSAbilities = new HashMap<>();

    // Custom Rinnegan abilities from CustomDojutsuConfig (patternId -> Rinnegan ability IDs)
    private static final Map<String, List<String>> customRinneganAbilities = new HashMap<>();

    // Custom Rinnegan Tomoe abilities
    private static final Map<String, List<String>> customRinneTomoeAbilities = new HashMap<>();

    // Custom Rinnegan Sharingan abilities
    private static final Map<String, List<String>> customRinneSharinganAbilities = new HashMap<>();

    /**
     * Must run before the Rinnegan getters or the runtime-map fallbacks return anything; the
     * lineage branches read CustomDojutsuConfig directly and do not need it.
     */
    public static void init() {
        loadFromConfig();
    }

    public static void loadFromConfig() {
        // All five maps are cleared, including entries added by registerCustomMSAbilities or
        // registerCustomEMSAbilities. Runtime registrations made before a reload are therefore
        // gone from these maps afterwards.
        customMSAbilities.clear();
        customEMSAbilities.clear();
        customRinneganAbilities.clear();
        customRinneTomoeAbilities.clear();
        customRinneSharinganAbilities.clear();

        Map<String, CustomDojutsuConfig.SharinganLineage> lineages = CustomDojutsuConfig.getAllSharinganLineages();

        for (Map.Entry<String, CustomDojutsuConfig.SharinganLineage> entry : lineages.entrySet()) {
            // Keys are lowercased so lookups can lowercase their argument and still hit, whatever
            // case the config used.
            String lineageId = entry.getKey().toLowerCase();
            CustomDojutsuConfig.SharinganLineage lineage = entry.getValue();

            Set<String> msAbilities = lineage.getMSAbilities();
            // Empty sets are skipped, so a lineage with no MS abilities has no key here and
            // getAbilityForSlot's runtime fallback returns null for it.
            if (!msAbilities.isEmpty()) {
                customMSAbilities.put(lineageId, msAbilities);
            }

            Set<String> emsAbilities = lineage.getEMSAbilities();
            if (!emsAbilities.isEmpty()) {
                customEMSAbilities.put(lineageId, emsAbilities);
            }

            Set<String> rinneganAbilities = lineage.getRinneganAbilities();
            if (!rinneganAbilities.isEmpty()) {
                // The Rinnegan-family sets are copied into ArrayLists so the getters can return
                // List in the set's iteration order.
                customRinneganAbilities.put(lineageId, new ArrayList<>(rinneganAbilities));
            }

            Set<String> rinneTomoeAbilities = lineage.getRinneTomoeAbilities();
            if (!rinneTomoeAbilities.isEmpty()) {
                customRinneTomoeAbilities.put(lineageId, new ArrayList<>(rinneTomoeAbilities));
            }

            Set<String> rinneSharinganAbilities = lineage.getRinneSharinganAbilities();
            if (!rinneSharinganAbilities.isEmpty()) {
                customRinneSharinganAbilities.put(lineageId, new ArrayList<>(rinneSharinganAbilities));
            }
        }
    }

    public static String resolvePatternFromHelmet(ItemStack helmet) {
        // A stack that is empty or is not the dynamic Sharingan helmet has no pattern.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) return null;

        if (helmet.func_77942_o()) {
            NBTTagCompound nbt = helmet.func_77978_p();

            // A missing key reads as an empty string, which the isEmpty check treats the same as
            // absent.
            String customLineage = nbt.func_74779_i("custom_lineage");
            if (customLineage != null && !customLineage.isEmpty()) {
                int effectiveForm = ItemDynamicSharingan.getEffectiveForm(helmet);
                boolean isMSForm = (effectiveForm == ItemDynamicSharingan.FORM_MANGEKYO);
                // The lineage is used in any non-Mangekyo form, but in Mangekyo form only if the
                // lineage can evolve to MS. Otherwise lookup falls through to custom_ems_pattern
                // and then the Mangekyo type.
                if (!isMSForm || CustomDojutsuConfig.canEvolveToMS(customLineage)) {
                    return customLineage.toLowerCase();
                }
            }

            String customEMS = nbt.func_74779_i("custom_ems_pattern");
            if (customEMS != null && !customEMS.isEmpty()) {
                return customEMS.toLowerCase();
            }
        }

        String pattern = ItemDynamicSharingan.getMangekyoType(helmet);
        // The placeholder type "base" means no Mangekyo pattern, so it yields null, as do null and
        // empty.
        return (pattern != null && !pattern.isEmpty() && !pattern.equals("base")) ? pattern.toLowerCase() : null;
    }

    public static boolean isCustomPattern(String patternId) {
        if (patternId == null) return false;
        String lower = patternId.toLowerCase();
        // Only the two runtime maps are checked here; Rinnegan-only entries do not count. The
        // texture handler receives the id in its original case.
        if (customMSAbilities.containsKey(lower) || customEMSAbilities.containsKey(lower)) {
            return true;
        }
        return CustomMSTextureHandler.isCustomPattern(patternId);
    }

    public static boolean canUseSusanoo(ItemStack helmet) {
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) return false;
        String patternId = resolvePatternFromHelmet(helmet);
        return patternId != null && canUseSusanoo(patternId);
    }

    public static boolean canUseSusanoo(String patternId) {
        // A config lineage decides on its own: if neither its MS nor EMS list contains Susanoo,
        // the answer is false with no fallback to PatternDefinition.
        if (patternId == null || patternId.isEmpty()) return false;
        String lower = patternId.toLowerCase();

        CustomDojutsuConfig.SharinganLineage lineage = CustomDojutsuConfig.getSharinganLineage(lower);
        if (lineage != null) {
            // The raw ms_abilities and ems_abilities fields are scanned rather than the getters,
            // and the match ignores case.
            if (lineage.ms_abilities != null) {
                for (String a : lineage.ms_abilities) {
                    if (a.equalsIgnoreCase(ABILITY_SUSANOO)) return true;
                }
            }
            if (lineage.ems_abilities != null) {
                for (String a : lineage.ems_abilities) {
                    if (a.equalsIgnoreCase(ABILITY_SUSANOO)) return true;
                }
            }
            return false;
        }

        // Every registered standard pattern can use Susanoo
        return PatternDefinition.get(lower) != null;
    }

    public static DojutsuAbility getAbilityForSlot(ItemStack helmet, int slot) {
        String patternId = resolvePatternFromHelmet(helmet);
        if (patternId == null) return null;

        int effectiveForm = ItemDynamicSharingan.getEffectiveForm(helmet);
        // Rinnegan and Rinne Tomoe forms count as EMS, so they index into the EMS ability set.
        boolean isEMS = (effectiveForm == ItemDynamicSharingan.FORM_ETERNAL_MANGEKYO || effectiveForm == ItemDynamicSharingan.FORM_RINNEGAN || effectiveForm == ItemDynamicSharingan.FORM_RINNE_TOMOE);
        return getAbilityForSlot(patternId, slot, isEMS);
    }

    public static DojutsuAbility getAbilityForSlot(String patternId, int slot, boolean isEMS) {
        if (patternId == null || patternId.isEmpty()) return null;
        String lower = patternId.toLowerCase();

        CustomDojutsuConfig.SharinganLineage lineage = CustomDojutsuConfig.getSharinganLineage(lower);
        if (lineage != null) {
            Set<String> abilities = isEMS ? lineage.getEMSAbilities() : lineage.getMSAbilities();
            // A lineage with an empty MS set falls back to its EMS set, so an EMS-only lineage
            // still fills MS slots.
            if (abilities.isEmpty()) abilities = lineage.getEMSAbilities();
            if (abilities.isEmpty()) return null;
            List<String> abilityList = new ArrayList<>(abilities);
            // Susanoo is taken out before indexing, so slots cover only the other abilities. For
            // example, if the set iterates as amaterasu, susanoo, tsukuyomi, the list becomes
            // [amaterasu, tsukuyomi]: slot 1 is tsukuyomi and slot 2 is null. Removal uses exact
            // equals, so only the lowercase id is dropped.
            abilityList.remove(ABILITY_SUSANOO);
            if (slot < 0 || slot >= abilityList.size()) return null;
            // fromId may still return null for an id it does not know.
            return DojutsuAbility.fromId(abilityList.get(slot));
        }

        PatternDefinition pattern = PatternDefinition.get(lower);
        if (pattern != null) {
            return pattern.getAbilityForSlot(slot, isEMS);
        }

        // Unlike the lineage branch, the runtime maps neither fall back from MS to EMS nor remove
        // Susanoo.
        Set<String> abilitySet = isEMS ? customEMSAbilities.get(lower) : customMSAbilities.get(lower);
        if (abilitySet == null || abilitySet.isEmpty()) return null;
        List<String> abilityList = new ArrayList<>(abilitySet);
        if (slot < 0 || slot >= abilityList.size()) return null;
        return DojutsuAbility.fromId(abilityList.get(slot));
    }

    public static List<DojutsuAbility> getAbilitiesForHelmet(ItemStack helmet) {
        String patternId = resolvePatternFromHelmet(helmet);
        if (patternId == null) return Collections.emptyList();

        int effectiveForm = ItemDynamicSharingan.getEffectiveForm(helmet);
        boolean isEMS = (effectiveForm == ItemDynamicSharingan.FORM_ETERNAL_MANGEKYO || effectiveForm == ItemDynamicSharingan.FORM_RINNEGAN || effectiveForm == ItemDynamicSharingan.FORM_RINNE_TOMOE);
        return getAbilitiesForPattern(patternId, isEMS);
    }

    public static List<DojutsuAbility> getAbilitiesForPattern(String patternId, boolean isEMS) {
        if (patternId == null || patternId.isEmpty()) return Collections.emptyList();
        String lower = patternId.toLowerCase();

        CustomDojutsuConfig.SharinganLineage lineage = CustomDojutsuConfig.getSharinganLineage(lower);
        if (lineage != null) {
            // Uses the same MS-to-EMS fallback as getAbilityForSlot, but keeps Susanoo. Positions
            // in this list can therefore differ from slot numbers by one.
            Set<String> abilities = isEMS ? lineage.getEMSAbilities() : lineage.getMSAbilities();
            if (abilities.isEmpty()) {
                abilities = lineage.getEMSAbilities();
            }
            if (abilities.isEmpty()) return Collections.emptyList();

            List<DojutsuAbility> result = new ArrayList<>();
            for (String id : abilities) {
                DojutsuAbility ability = DojutsuAbility.fromId(id);
                // Ids that fromId does not recognise are dropped instead of added as null.
                if (ability != null) result.add(ability);
            }
            return result;
        }

        PatternDefinition pattern = PatternDefinition.get(lower);
        if (pattern != null) {
            // Returns the PatternDefinition's lists as they come, with no filtering here.
            return isEMS ? pattern.getEMSAbilities() : pattern.getMSAbilities();
        }

        Set<String> abilityIds = isEMS ? customEMSAbilities.get(lower) : customMSAbilities.get(lower);
        if (abilityIds == null || abilityIds.isEmpty()) return Collections.emptyList();

        List<DojutsuAbility> result = new ArrayList<>();
        for (String id : abilityIds) {
            DojutsuAbility ability = DojutsuAbility.fromId(id);
            if (ability != null) result.add(ability);
        }
        return result;
    }

    public static List<String> getRinneganAbilitiesForPattern(String patternId) {
        if (patternId == null) return Collections.emptyList();
        List<String> custom = customRinneganAbilities.get(patternId.toLowerCase());
        // Returns the stored list itself, not a copy, so changes by a caller alter the registry
        // until the next loadFromConfig. Missing patterns get an immutable empty list.
        return custom != null ? custom : Collections.emptyList();
    }

    public static List<String> getRinneTomoeAbilitiesForPattern(String patternId) {
        if (patternId == null) return Collections.emptyList();
        List<String> custom = customRinneTomoeAbilities.get(patternId.toLowerCase());
        return custom != null ? custom : Collections.emptyList();
    }

    public static List<String> getRinneSharinganAbilitiesForPattern(String patternId) {
        if (patternId == null) return Collections.emptyList();
        List<String> custom = customRinneSharinganAbilities.get(patternId.toLowerCase());
        return custom != null ? custom : Collections.emptyList();
    }

    public static boolean hasAbilityAccess(ItemStack helmet, String abilityId) {
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) return false;
        String patternId = resolvePatternFromHelmet(helmet);
        if (patternId == null || patternId.isEmpty()) return false;

        int effectiveForm = ItemDynamicSharingan.getEffectiveForm(helmet);
        boolean isEMS = (effectiveForm == ItemDynamicSharingan.FORM_ETERNAL_MANGEKYO || effectiveForm == ItemDynamicSharingan.FORM_RINNEGAN || effectiveForm == ItemDynamicSharingan.FORM_RINNE_TOMOE);

        // Checks the pattern's own set first; the donor check below only adds access.
        if (patternHasAbility(patternId, abilityId, isEMS)) return true;

        // EMS also grants the donor pattern's first MS ability
        if (isEMS && helmet.func_77942_o()) {
            String donorPattern = helmet.func_77978_p().func_74779_i("ems_donor_pattern");
            if (donorPattern != null && !donorPattern.isEmpty()) {
                // The donor's first MS ability is slot 0 with isEMS false. For a config lineage
                // this is the first non-Susanoo ability, or the first EMS ability if the lineage
                // has no MS set. The id comparison here is case-sensitive.
                DojutsuAbility donorFirstAbility = getAbilityForSlot(donorPattern, 0, false);
                if (donorFirstAbility != null && donorFirstAbility.getId().equals(abilityId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean patternHasAbility(String patternId, String abilityId, boolean isEMS) {
        String lower = patternId.toLowerCase();
        String lowerAbility = abilityId.toLowerCase();

        CustomDojutsuConfig.SharinganLineage lineage = CustomDojutsuConfig.getSharinganLineage(lower);
        if (lineage != null) {
            // For config lineages the match ignores case, and the set falls back to EMS when MS is
            // empty.
            Set<String> abilities = isEMS ? lineage.getEMSAbilities() : lineage.getMSAbilities();
            if (abilities.isEmpty()) abilities = lineage.getEMSAbilities();
            return abilities.stream().anyMatch(a -> a.equalsIgnoreCase(lowerAbility));
        }

        PatternDefinition pattern = PatternDefinition.get(lower);
        if (pattern != null) {
            // The id is passed in its original case; any case handling is left to
            // PatternDefinition.
            return pattern.hasAbility(abilityId, isEMS);
        }

        // In EMS form the runtime EMS set is checked first and the MS set after it, so EMS also
        // keeps every MS ability. In MS form only the MS set is checked.
        if (isEMS) {
            Set<String> emsAbilities = customEMSAbilities.get(lower);
            if (emsAbilities != null && emsAbilities.contains(lowerAbility)) return true;
        }

        Set<String> msAbilities = customMSAbilities.get(lower);
        return msAbilities != null && msAbilities.contains(lowerAbility);
    }

    public static void registerCustomMSAbilities(String patternId, String... abilities) {
        // LinkedHashSet keeps argument order for slot indexing and drops duplicates after
        // lowercasing. For example, "Kamui", "kamui", "Limbo" stores [kamui, limbo], so slot 1 is
        // limbo.
        Set<String> abilitySet = new LinkedHashSet<>();
        for (String ability : abilities) {
            abilitySet.add(ability.toLowerCase());
        }
        // Replaces any earlier set for the same pattern rather than merging with it.
        customMSAbilities.put(patternId.toLowerCase(), abilitySet);
        // Also register in PatternDefinition
        PatternDefinition.registerCustom(patternId, patternId, Arrays.asList(abilities), false);
    }

    public static void registerCustomEMSAbilities(String patternId, String... abilities) {
        Set<String> abilitySet = new LinkedHashSet<>();
        for (String ability : abilities) {
            abilitySet.add(ability.toLowerCase());
        }
        customEMSAbilities.put(patternId.toLowerCase(), abilitySet);
        // Also register in PatternDefinition
        PatternDefinition.registerCustom(patternId, patternId, Arrays.asList(abilities), true);
    }

    public static Set<String> getStandardPatterns() {
        Set<String> patterns = new HashSet<>();
        for (PatternDefinition p : PatternDefinition.getAllPatterns()) {
            patterns.add(p.getId());
        }
        return patterns;
    }

    public static Set<String> getCustomEMSPatterns() {
        Set<String> patterns = new HashSet<>(customEMSAbilities.keySet());
        // Every config lineage is included, even one with no EMS abilities. Lineage keys are added
        // in config case while the map keys are lowercase, so the union can hold two spellings of
        // one id.
        patterns.addAll(CustomDojutsuConfig.getAllSharinganLineages().keySet());
        return patterns;
    }

    public static Set<String> getCustomMSPatterns() {
        Set<String> patterns = new HashSet<>(customMSAbilities.keySet());
        // Adds lineages the same way as getCustomEMSPatterns, so every lineage appears here
        // whether or not it defines MS abilities.
        patterns.addAll(CustomDojutsuConfig.getAllSharinganLineages().keySet());
        return patterns;
    }

    public static String getMSAbilityAtSlot(String patternId, int slot) {
        // Returns only the id; null means the pattern is unknown, the slot is out of range, or the
        // id is not recognised.
        DojutsuAbility ability = getAbilityForSlot(patternId, slot, false);
        return ability != null ? ability.getId() : null;
    }

    public static String getCustomEMSAbilityAtSlot(String patternId, int slot) {
        // Uses the EMS set, so for a config lineage Susanoo is excluded from slot numbering here
        // as well.
        DojutsuAbility ability = getAbilityForSlot(patternId, slot, true);
        return ability != null ? ability.getId() : null;
    }

}
