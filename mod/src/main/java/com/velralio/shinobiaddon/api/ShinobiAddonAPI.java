package com.velralio.shinobiaddon.api;

import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.items.KGs.ItemAcidRelease;
import com.velralio.shinobiaddon.items.KGs.ItemBarrierRelease;
import com.velralio.shinobiaddon.items.KGs.ItemBlackLightningRelease;
import com.velralio.shinobiaddon.items.KGs.ItemBlazeRelease;
import com.velralio.shinobiaddon.items.KGs.ItemBlueFlamesRelease;
import com.velralio.shinobiaddon.items.KGs.ItemCurseMarkKimimaro;
import com.velralio.shinobiaddon.items.KGs.ItemCurseMarkSakon;
import com.velralio.shinobiaddon.items.KGs.ItemCurseMarkSasuke;
import com.velralio.shinobiaddon.items.KGs.ItemCurseMarkTayuya;
import com.velralio.shinobiaddon.items.KGs.ItemDarkRelease;
import com.velralio.shinobiaddon.items.KGs.ItemInkRelease;
import com.velralio.shinobiaddon.items.KGs.ItemSteelRelease;
import com.velralio.shinobiaddon.items.KGs.ItemSwiftRelease;
import com.velralio.shinobiaddon.items.KGs.ItemTyphoonRelease;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.narutomod.item.ItemJutsu;

/**
 * Enumeration and dispatch of jutsus by string ID.
 *
 *  - Reflective access to each JutsuEnum's name and rank.
 *  - IDs are derived from each JutsuEnum's name.
 *  - Single entry point: castAbility(...). Validation happens at cast-time;
 *    invalid IDs return false without throwing.
 *
 * ID FORMAT: "<kg>_<jutsu_name_snake_case>"
 *   The jutsu name is lowercased, with spaces and hyphens turned into underscores.
 */
public final class ShinobiAddonAPI {


    // =========================================================================
    // CastOptions — controls how callers interact with the caster entity.
    // =========================================================================

    public static final class CastOptions {

        /** Chakra-cost flag carried with the options; set by npcMode(). */
        public boolean ignoreChakraCost = false;

        /**
         * Bypass the held-item requirement. When true, a synthetic ItemStack
         * of the correct KG item is created.
         */
        public boolean allowWithoutHeldItem = false;

        /** Optional override stack — used as-is if non-empty, skipping normal lookup. */
        @Nullable public ItemStack overrideStack = null;

        /** Default options for player-initiated casts. */
        public static CastOptions playerMode() { return new CastOptions(); }

        /** NPC mode — chakra-cost flag set, no held-item required. */
        public static CastOptions npcMode() {
            CastOptions o = new CastOptions();
            o.ignoreChakraCost      = true;
            // With this set, resolveStack falls back to a synthetic KG item stack when neither
            // hand holds one.
            o.allowWithoutHeldItem  = true;
            return o;
        }
    }

    // =========================================================================
    // Ability registry
    // =========================================================================

    private static class AbilityEntry {
        /**
         * Links a normalized ID to its jutsu and to the KG item that must be held (or synthesized)
         * to cast it.
         */
        final String id;
        final ItemJutsu.JutsuEnum jutsuEnum;
        final ItemJutsu.Base parentItem;
        final String kgName;

        AbilityEntry(String id, ItemJutsu.JutsuEnum jutsuEnum, ItemJutsu.Base parentItem, String kgName) {
            this.id         = id;
            this.jutsuEnum  = jutsuEnum;
            this.parentItem = parentItem;
            this.kgName     = kgName;
        }
    }

    /**
     * Null means not yet built or cleared by rebuildRegistry.
     */
    private static Map<String, AbilityEntry> registry = null;

    /**
     * Built lazily on first use. The method is synchronized, like rebuildRegistry, so every read
     * and reset of the field happens under the class lock.
     */
    private static synchronized Map<String, AbilityEntry> getRegistry() {
        if (registry != null) return registry;

        Map<String, AbilityEntry> r = new LinkedHashMap<>();

        // ── Steel KG ─────────────────────────────────────────────────────────
        registerKG(r, "steel", ShinobiAddonItems.STEEL_RELEASE,
            ItemSteelRelease.STEEL_ARMOR,
            ItemSteelRelease.STEEL_BLADES,
            ItemSteelRelease.STEEL_PROJECTILES,
            ItemSteelRelease.DOME_STEEL_SHIELD_CUSTOM);

        // ── Swift KG ─────────────────────────────────────────────────────────
        registerKG(r, "swift", ShinobiAddonItems.SWIFT_RELEASE,
            ItemSwiftRelease.SHADOWLESS_FLIGHT,
            ItemSwiftRelease.AFTERIMAGE_SURGE,
            ItemSwiftRelease.THUNDEROUS_CROSS,
            ItemSwiftRelease.MOMENTUM_BREAKER);

        // ── Typhoon KG ───────────────────────────────────────────────────────
        registerKG(r, "typhoon", ShinobiAddonItems.TYPHOON_RELEASE,
            ItemTyphoonRelease.STRONG_WINDS,
            ItemTyphoonRelease.EXTREME_WINDS,
            ItemTyphoonRelease.THUNDERHEAD_FORMATION);

        // ── Dark Release KG ──────────────────────────────────────────────────
        registerKG(r, "dark", ShinobiAddonItems.DARK_RELEASE,
            ItemDarkRelease.INHALING_MAW,
            ItemDarkRelease.JUDGMENT,
            ItemDarkRelease.ABYSS_CHAINS);

        // ── Blaze KG ─────────────────────────────────────────────────────────
        registerKG(r, "blaze", ShinobiAddonItems.BLAZE_RELEASE,
            ItemBlazeRelease.FLAME_WRAPPING_FIRE,
            ItemBlazeRelease.BLAZE_PORCUPINE,
            ItemBlazeRelease.BLAZE_FLAME_SLICE);

        // ── Black Lightning KG ───────────────────────────────────────────────
        registerKG(r, "black_lightning", ShinobiAddonItems.BLACK_LIGHTNING_RELEASE,
            ItemBlackLightningRelease.BL_CHAKRA_MODE,
            ItemBlackLightningRelease.BL_STALKING_ORBS,
            ItemBlackLightningRelease.CONDUCTERS_GRIP,
            ItemBlackLightningRelease.THOUSAND_STRIKE_DESCENT);

        // ── Barrier KG ───────────────────────────────────────────────────────
        registerKG(r, "barrier", ShinobiAddonItems.BARRIER_RELEASE,
            ItemBarrierRelease.FOUR_VIOLET_FLAMES,
            ItemBarrierRelease.CANOPY_METHOD_FORMATION,
            ItemBarrierRelease.FOUR_RED_YANG);

        // ── Ink KG ───────────────────────────────────────────────────────────
        registerKG(r, "ink", ShinobiAddonItems.INK_RELEASE,
            ItemInkRelease.INK_BALL,
            ItemInkRelease.INK_CLONES,
            ItemInkRelease.INK_WAVE);

        // ── Acid KG ──────────────────────────────────────────────────────────
        registerKG(r, "acid", ShinobiAddonItems.ACID_RELEASE,
            ItemAcidRelease.ACID_BALL,
            ItemAcidRelease.ACID_CLONES,
            ItemAcidRelease.ACID_PLATFORM);

        // ── Blue Flames KG ───────────────────────────────────────────────────
        registerKG(r, "blue_flames", ShinobiAddonItems.BLUE_FLAMES_RELEASE,
            ItemBlueFlamesRelease.BLUE_FLAME_BALL,
            ItemBlueFlamesRelease.BLUE_WAVE_FLAMES,
            ItemBlueFlamesRelease.BLUE_FLAME_SLICE);

        // ── Curse Marks ──────────────────────────────────────────────────────
        registerKG(r, "cm_sasuke", ShinobiAddonItems.CURSEMARK_SASUKE,
            ItemCurseMarkSasuke.CURSEMARK,
            ItemCurseMarkSasuke.ONYX_CHIDORI);

        registerKG(r, "cm_kimimaro", ShinobiAddonItems.CURSEMARK_KIMI,
            ItemCurseMarkKimimaro.CURSEMARK,
            ItemCurseMarkKimimaro.SPINE_SWORD);

        registerKG(r, "cm_tayuya", ShinobiAddonItems.CURSEMARK_TAYU,
            ItemCurseMarkTayuya.CURSEMARK);

        registerKG(r, "cm_sakon", ShinobiAddonItems.CURSEMARK_SAKON,
            ItemCurseMarkSakon.CURSEMARK);

        // The map is published only after every KG is registered. If a registerKG call throws,
        // registry stays null and the next call retries the whole build.
        registry = r;
        return r;
    }

    private static void registerKG(
            Map<String, AbilityEntry> r,
            String kgName,
            ItemJutsu.Base item,
            ItemJutsu.JutsuEnum... jutsus) {
        for (ItemJutsu.JutsuEnum j : jutsus) {
            String jutsuName = readJutsuName(j);
            // A jutsu whose name cannot be read is skipped silently and gets no ID.
            if (jutsuName == null || jutsuName.isEmpty()) continue;
            String normalizedName = jutsuName.toLowerCase(Locale.ROOT)
                .replace(' ', '_')
                .replace('-', '_');
            String id = kgName + "_" + normalizedName;
            // If two jutsus normalize to the same ID, the later one replaces the earlier.
            // LinkedHashMap keeps the key at its first position, so IDs stay listed in
            // registration order.
            r.put(id, new AbilityEntry(id, j, item, kgName));
        }
    }

    /** Reflectively read a JutsuEnum's name, tolerating different field/method names. */
    private static String readJutsuName(ItemJutsu.JutsuEnum j) {
        // Try field "unlocalizedName"
        try {
            // getField finds only public fields. Any failure, or a value that is not a String,
            // falls through to the next lookup.
            Field f = j.getClass().getField("unlocalizedName");
            Object v = f.get(j);
            if (v instanceof String) return (String) v;
        } catch (Throwable ignored) {}
        // Try field "name"
        try {
            Field f = j.getClass().getField("name");
            Object v = f.get(j);
            if (v instanceof String) return (String) v;
        } catch (Throwable ignored) {}
        // Try method getName()
        try {
            Method m = j.getClass().getMethod("getName");
            Object v = m.invoke(j);
            if (v instanceof String) return (String) v;
        } catch (Throwable ignored) {}
        return null;
    }

    /** Reflective rank read for JutsuEnums. */
    private static char readJutsuRank(ItemJutsu.JutsuEnum j) {
        try {
            Field f = j.getClass().getField("rank");
            Object v = f.get(j);
            if (v instanceof Character) return (Character) v;
        } catch (Throwable ignored) {}
        try {
            Method m = j.getClass().getMethod("getRank");
            Object v = m.invoke(j);
            if (v instanceof Character) return (Character) v;
        } catch (Throwable ignored) {}
        // Same '?' sentinel that getAbilityRank returns for an unknown ID, so callers cannot tell
        // the two cases apart.
        return '?';
    }

    // =========================================================================
    // Public API
    // =========================================================================

    /**
     * Cast a jutsu by ability ID (standard player-mode cast).
     * NOTE: This path calls createJutsu directly and needs the KG item in
     * either hand. Use castAbility(e, id, power, npcMode) to skip that.
     */
    public static boolean castAbility(EntityLivingBase entity, String abilityId, float power) {
        // Player mode has no override and no synthetic stack, so this returns false unless either
        // hand holds the KG item.
        return castAbility(entity, abilityId, power, CastOptions.playerMode());
    }

    /**
     * Cast a jutsu by ability ID with explicit options.
     */
    public static boolean castAbility(
            EntityLivingBase entity,
            String abilityId,
            float power,
            CastOptions options) {

        if (entity == null || abilityId == null || options == null) return false;
        // Casts run only on the server world; on the client side this returns false before the
        // registry is touched.
        if (entity.field_70170_p.field_72995_K) return false;

        // Lookup keys pass through the same normalization as registerKG, so case, spaces and
        // hyphens do not matter. For example, "Steel_Iron Wall-Guard" becomes
        // "steel_iron_wall_guard".
        AbilityEntry entry = getRegistry().get(normalize(abilityId));
        if (entry == null) {
            // The warning lists every valid ID in registration order to help callers correct a
            // mistyped ID.
            ShinobiAddon.logger.warn(
                "[ShinobiAddonAPI] Unknown ability ID '{}'. Valid IDs: {}",
                abilityId, getRegistry().keySet());
            return false;
        }

        ItemStack stack = resolveStack(entity, entry, options);
        if (stack == null) {
            return false;
        }

        try {
            // Any exception from createJutsu is logged and turned into false, so callers never see
            // it thrown.
            return entry.jutsuEnum.jutsu.createJutsu(stack, entity, power);
        } catch (Throwable t) {
            ShinobiAddon.logger.warn(
                "[ShinobiAddonAPI] castAbility failed for '{}' on {}: {} - {}",
                abilityId, entity.getClass().getSimpleName(),
                t.getClass().getSimpleName(), t.getMessage());
            return false;
        }
    }

    /**
     * Resolve the ItemStack to pass to createJutsu.
     *  1. options.overrideStack if non-empty
     *  2. Main-hand if it is the correct KG item
     *  3. Off-hand if it is the correct KG item
     *  4. Synthetic ItemStack if options.allowWithoutHeldItem is true
     *  5. null (fail)
     */
    @Nullable
    private static ItemStack resolveStack(
            EntityLivingBase entity,
            AbilityEntry entry,
            CastOptions options) {

        // The override is only checked for being non-empty; it is returned even if it holds a
        // different item than the KG item.
        if (options.overrideStack != null && !options.overrideStack.func_190926_b()) {
            return options.overrideStack;
        }

        ItemStack main = entity.func_184614_ca();
        // Main hand is checked before off hand, so the main-hand stack wins when both hold the KG
        // item.
        if (!main.func_190926_b() && main.func_77973_b() == entry.parentItem) return main;

        ItemStack off = entity.func_184592_cb();
        if (!off.func_190926_b() && off.func_77973_b() == entry.parentItem) return off;

        if (options.allowWithoutHeldItem) {
            // A new stack is made on each cast and given an empty tag compound if it has none, so
            // createJutsu always receives a stack with a tag.
            ItemStack synth = new ItemStack(entry.parentItem);
            if (!synth.func_77942_o()) {
                synth.func_77982_d(new NBTTagCompound());
            }
            return synth;
        }

        // Callers treat null as "cannot cast" and return false.
        return null;
    }

    /**
     * List all registered ability IDs.
     * Returns an UNMODIFIABLE VIEW — safe to hold, do not mutate.
     */
    public static Set<String> listAbilityIds() {
        // The view wraps the map that exists at call time. After rebuildRegistry, a held view
        // keeps showing the old IDs and does not see the new map.
        return Collections.unmodifiableSet(getRegistry().keySet());
    }

    /** Check whether an ability ID resolves to a known jutsu. */
    public static boolean abilityExists(String abilityId) {
        if (abilityId == null) return false;
        return getRegistry().containsKey(normalize(abilityId));
    }

    /**
     * Get the KG name an ability belongs to, or null if unknown.
     * KG names: "steel", "swift", "typhoon", "dark", "blaze",
     *            "black_lightning", "barrier", "ink", "acid",
     *            "blue_flames", "cm_sasuke", "cm_kimimaro", "cm_tayuya", "cm_sakon"
     */
    @Nullable
    public static String getKGForAbility(String abilityId) {
        // A null or unknown ID returns null instead of throwing. Every registered key contains
        // "_", so a normalized null never matches one.
        AbilityEntry e = getRegistry().get(normalize(abilityId));
        return e == null ? null : e.kgName;
    }

    /**
     * Jutsu rank of an ability.
     * Returns '?' (unknown) if the ability is unregistered or reflection fails.
     */
    public static char getAbilityRank(String abilityId) {
        AbilityEntry e = getRegistry().get(normalize(abilityId));
        return (e == null) ? '?' : readJutsuRank(e.jutsuEnum);
    }

    // =========================================================================
    // Internal helpers
    // =========================================================================

    private static String normalize(String id) {
        if (id == null) return "";
        return id.toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
    }

    public static double getAbilityChakraCost(String abilityId) {
        AbilityEntry e = getRegistry().get(normalize(abilityId));
        if (e == null) return 0;

        try {
            // Returns 0 for an unknown ID, a missing field or a non-numeric value, the same as a
            // jutsu that costs nothing.
            Field f = e.jutsuEnum.getClass().getField("chakraUsage");
            Object v = f.get(e.jutsuEnum);
            if (v instanceof Number) return ((Number) v).doubleValue();
        } catch (Throwable ignored) {}

        return 0;
    }

    /** Clears the registry so it is rebuilt on next access. */
    public static synchronized void rebuildRegistry() {
        // Nothing is rebuilt here; the next getRegistry call builds a fresh map from the current
        // JutsuEnum values.
        registry = null;
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private ShinobiAddonAPI() {}
}
