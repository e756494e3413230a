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
 * Public programmatic API for casting ShinobiAddon abilities.
 *
 * Consumers call {@link #castAbility} to trigger an addon-owned ability on
 * any {@link EntityLivingBase}. The addon resolves the ability to its owning
 * {@link net.narutomod.item.ItemJutsu.JutsuEnum} and fires that jutsu's
 * {@code createJutsu}.
 *
 * The only shared state is a lazily-built ability registry.
 */
public final class ShinobiAddonAPI {

    private ShinobiAddonAPI() {}

    // ------------------------------------------------------------------
    // Options
    // ------------------------------------------------------------------

    /**
     * Optional knobs controlling a cast. All fields are optional and
     * default to player-mode values.
     */
    public static final class CastOptions {
        /** Requests that chakra pool checks be skipped (NPC free-cast). */
        public boolean ignoreChakraCost = false;

        /**
         * If true, allow casting when the entity is NOT holding the parent
         * weapon item (e.g. NPC). A synthetic ItemStack is supplied.
         * If false, the entity MUST be holding the matching item or the
         * call returns false.
         */
        public boolean allowWithoutHeldItem = false;

        /**
         * Optional explicit backing ItemStack. Takes priority over both the
         * held-item check and the synthetic stack.
         */
        @Nullable
        public ItemStack overrideStack = null;

        public static CastOptions playerMode() {
            return new CastOptions();
        }

        public static CastOptions npcMode() {
            CastOptions o = new CastOptions();
            o.ignoreChakraCost = true;
            o.allowWithoutHeldItem = true;
            return o;
        }
    }

    // ------------------------------------------------------------------
    // Registry - lazily built from static enum fields
    // ------------------------------------------------------------------

    private static class AbilityEntry {
        final String id;
        final ItemJutsu.JutsuEnum jutsuEnum;
        final ItemJutsu.Base parentItem;
        final String kgName;

        AbilityEntry(String id, ItemJutsu.JutsuEnum jutsuEnum, ItemJutsu.Base parentItem, String kgName) {
            this.id = id;
            this.jutsuEnum = jutsuEnum;
            this.parentItem = parentItem;
            this.kgName = kgName;
        }
    }

    /**
     * Null means not built yet. It is only read and written under the class lock, through
     * getRegistry and rebuildRegistry.
     */
    private static Map<String, AbilityEntry> registry;

    /** Builds the ability registry. Safe to call from multiple threads. */
    private static synchronized Map<String, AbilityEntry> getRegistry() {
        if (registry != null) return registry;

        // Insertion order is kept, so listAbilityIds and the unknown-ID warning show IDs in
        // registration order.
        Map<String, AbilityEntry> r = new LinkedHashMap<>();

        registerKG(r, "steel",      ShinobiAddonItems.STEEL_RELEASE,
                ItemSteelRelease.STEEL_ARMOR,
                ItemSteelRelease.STEEL_BLADES,
                ItemSteelRelease.STEEL_PROJECTILES,
                ItemSteelRelease.DOME_STEEL_SHIELD_CUSTOM);
        registerKG(r, "swift",      ShinobiAddonItems.SWIFT_RELEASE,
                ItemSwiftRelease.SHADOWLESS_FLIGHT,
                ItemSwiftRelease.AFTERIMAGE_SURGE,
                ItemSwiftRelease.THUNDEROUS_CROSS,
                ItemSwiftRelease.MOMENTUM_BREAKER);
        registerKG(r, "typhoon",    ShinobiAddonItems.TYPHOON_RELEASE,
                ItemTyphoonRelease.STRONG_WINDS, 
                ItemTyphoonRelease.EXTREME_WINDS,
                ItemTyphoonRelease.PRESSURE_COLLAPSE,
                ItemTyphoonRelease.THUNDERHEAD_FORMATION);
        registerKG(r, "dark",       ShinobiAddonItems.DARK_RELEASE,
                ItemDarkRelease.INHALING_MAW,
                ItemDarkRelease.JUDGMENT,
                ItemDarkRelease.ABYSS_CHAINS);
        registerKG(r, "blaze",      ShinobiAddonItems.BLAZE_RELEASE,
                ItemBlazeRelease.FLAME_WRAPPING_FIRE,
                ItemBlazeRelease.BLAZE_PORCUPINE,
                ItemBlazeRelease.BLAZE_FLAME_SLICE);
        registerKG(r, "black_lightning", ShinobiAddonItems.BLACK_LIGHTNING_RELEASE,
                ItemBlackLightningRelease.BL_CHAKRA_MODE,
                ItemBlackLightningRelease.BL_STALKING_ORBS,
                ItemBlackLightningRelease.CONDUCTERS_GRIP,
                ItemBlackLightningRelease.THOUSAND_STRIKE_DESCENT);
        registerKG(r, "barrier",    ShinobiAddonItems.BARRIER_RELEASE,
                ItemBarrierRelease.FOUR_VIOLET_FLAMES,
                ItemBarrierRelease.CANOPY_METHOD_FORMATION,
                ItemBarrierRelease.FOUR_RED_YANG);
        registerKG(r, "ink",        ShinobiAddonItems.INK_RELEASE,
                ItemInkRelease.INK_BALL,
                ItemInkRelease.INK_CLONES,
                ItemInkRelease.INK_WAVE);
        registerKG(r, "acid",       ShinobiAddonItems.ACID_RELEASE,
                ItemAcidRelease.ACID_BALL,
                ItemAcidRelease.ACID_CLONES,
                ItemAcidRelease.ACID_PLATFORM);
        registerKG(r, "blue_flames", ShinobiAddonItems.BLUE_FLAMES_RELEASE,
                ItemBlueFlamesRelease.BLUE_FLAME_BALL,
                ItemBlueFlamesRelease.BLUE_WAVE_FLAMES,
                ItemBlueFlamesRelease.BLUE_FLAME_SLICE);
        // Curse-Mark abilities, grouped under a "cm_<owner>" prefix.
        registerKG(r, "cm_sasuke",  ShinobiAddonItems.CURSEMARK_SASUKE,
                ItemCurseMarkSasuke.CURSEMARK,
                ItemCurseMarkSasuke.ONYX_CHIDORI);
        registerKG(r, "cm_kimimaro", ShinobiAddonItems.CURSEMARK_KIMI,
                ItemCurseMarkKimimaro.CURSEMARK,
                ItemCurseMarkKimimaro.SPINE_SWORD);
        registerKG(r, "cm_tayuya",  ShinobiAddonItems.CURSEMARK_TAYU,
                ItemCurseMarkTayuya.CURSEMARK);
        registerKG(r, "cm_sakon",   ShinobiAddonItems.CURSEMARK_SAKON,
                ItemCurseMarkSakon.CURSEMARK);

        // Published only after every group is registered. If a registration throws, registry stays
        // null and the next call rebuilds from scratch.
        registry = r;
        return r;
    }

    private static void registerKG(Map<String, AbilityEntry> r, String kgName,
                                   ItemJutsu.Base parent, ItemJutsu.JutsuEnum... jutsus) {
        for (ItemJutsu.JutsuEnum j : jutsus) {
            String jutsuName = readJutsuName(j);
            // A jutsu whose name cannot be read is skipped silently and can never be cast through
            // this API.
            if (jutsuName == null || jutsuName.isEmpty()) continue;
            // This must stay in step with normalize(), or lookups will miss. Example: group "ink"
            // with name "Ink-Ball" gives the ID "ink_ink_ball".
            String normalizedName = jutsuName.toLowerCase(Locale.ROOT)
                    .replace(' ', '_').replace('-', '_');
            String id = kgName + "_" + normalizedName;
            // If two jutsus in a build map to the same ID, the later one silently replaces the
            // earlier.
            r.put(id, new AbilityEntry(id, j, parent, kgName));
        }
    }

    // ------------------------------------------------------------------
    // Reflection helpers - JutsuEnum may or may not expose these members,
    // so we use reflection and fall back gracefully.
    // ------------------------------------------------------------------

    private static String readJutsuName(ItemJutsu.JutsuEnum j) {
        // Tried in order: public field unlocalizedName, public field name, then getName(). The
        // first String found wins, and any failure, Errors included, moves on to the next attempt.
        try {
            Field f = j.getClass().getField("unlocalizedName");
            Object v = f.get(j);
            if (v instanceof String) return (String) v;
        } catch (Throwable ignored) {}
        try {
            Field f = j.getClass().getField("name");
            Object v = f.get(j);
            if (v instanceof String) return (String) v;
        } catch (Throwable ignored) {}
        try {
            Method m = j.getClass().getMethod("getName");
            Object v = m.invoke(j);
            if (v instanceof String) return (String) v;
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * A Character from the rank field or from getRank() is used; any other type or failure gives
     * '?'.
     */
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
        return '?';
    }

    // ------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------

    /**
     * Casts the named ShinobiAddon ability on the given entity with the
     * default player-mode options.
     *
     * @param entity    Caster (must be server-side).
     * @param abilityId Ability key of the form {@code "<kg>_<jutsu_name>"}.
     * @param power     Power passed through to the underlying
     *                  jutsu's {@code createJutsu} call.
     * @return {@code true} if the jutsu machinery accepted the cast. Does
     *         NOT guarantee damage was dealt - only that the jutsu
     *         instance was created.
     */
    public static boolean castAbility(EntityLivingBase entity,
                                      String abilityId,
                                      float power) {
        // Player mode needs the parent item in a hand and has both flags off.
        return castAbility(entity, abilityId, power, CastOptions.playerMode());
    }

    /**
     * Casts the named ShinobiAddon ability with explicit options.
     */
    public static boolean castAbility(EntityLivingBase entity,
                                      String abilityId,
                                      float power,
                                      CastOptions options) {
        // Bad arguments return false instead of throwing.
        if (entity == null || abilityId == null || options == null) return false;
        if (entity.field_70170_p.field_72995_K) return false;   // server-side only

        // Normalising lets callers pass "Steel-Armor" or "steel armor" for the same key.
        AbilityEntry entry = getRegistry().get(normalize(abilityId));
        if (entry == null) {
            ShinobiAddon.logger.warn(
                    "[ShinobiAddonAPI] Unknown ability ID '{}'. Valid IDs: {}",
                    abilityId, getRegistry().keySet());
            return false;
        }

        // Null here means no override, no matching held item, and synthetic stacks not allowed.
        ItemStack stack = resolveStack(entity, entry, options);
        if (stack == null) return false;

        try {
            // Throwable is caught, so Errors raised by the jutsu code also become a false return.
            return entry.jutsuEnum.jutsu.createJutsu(stack, entity, power);
        } catch (Throwable t) {
            // Never let a narutomod exception kill the caller's server tick.
            ShinobiAddon.logger.warn(
                    "[ShinobiAddonAPI] castAbility failed for '{}' on {}: {} - {}",
                    abilityId, entity.getClass().getSimpleName(),
                    t.getClass().getSimpleName(), t.getMessage());
            return false;
        }
    }

    /** Picks a suitable backing {@link ItemStack} or returns null if we cannot. */
    @Nullable
    private static ItemStack resolveStack(EntityLivingBase entity,
                                          AbilityEntry entry,
                                          CastOptions options) {
        // 1. Caller handed an explicit stack
        if (options.overrideStack != null && !options.overrideStack.func_190926_b()) {
            // An override is used even when its item is not the ability's parent item. An empty
            // override is ignored.
            return options.overrideStack;
        }

        // 2. Main hand matches
        ItemStack main = entity.func_184614_ca();
        // The main hand wins over the off hand. Items are compared by identity with the registered
        // parent.
        if (!main.func_190926_b() && main.func_77973_b() == entry.parentItem) return main;

        // 3. Off hand matches
        ItemStack off = entity.func_184592_cb();
        if (!off.func_190926_b() && off.func_77973_b() == entry.parentItem) return off;

        // 4. NPC-mode synthetic stack
        if (options.allowWithoutHeldItem) {
            // A fresh stack is made for each cast, so nothing written to it carries over between
            // casts.
            ItemStack synth = new ItemStack(entry.parentItem);
            if (!synth.func_77942_o()) synth.func_77982_d(new NBTTagCompound());
            return synth;
        }

        return null;
    }

    /** Returns the immutable set of every ability ID the API knows about. */
    public static Set<String> listAbilityIds() {
        // The view is backed by the map current at call time. After rebuildRegistry it keeps
        // showing the old map.
        return Collections.unmodifiableSet(getRegistry().keySet());
    }

    /** Returns true if {@code abilityId} is a recognised ability. */
    public static boolean abilityExists(String abilityId) {
        if (abilityId == null) return false;
        return getRegistry().containsKey(normalize(abilityId));
    }

    /** Returns the KG name an ability belongs to, or null if unknown. */
    @Nullable
    public static String getKGForAbility(String abilityId) {
        // A null ID normalises to "", which matches nothing, because every key contains '_'.
        AbilityEntry e = getRegistry().get(normalize(abilityId));
        return e == null ? null : e.kgName;
    }

    /** Returns the jutsu rank character, or {@code '?'} if unknown. */
    public static char getAbilityRank(String abilityId) {
        AbilityEntry e = getRegistry().get(normalize(abilityId));
        // '?' stands for both an unknown ability and an unreadable rank.
        return e == null ? '?' : readJutsuRank(e.jutsuEnum);
    }

    /**
     * Must apply exactly the same transformation as the ID construction in registerKG.
     */
    private static String normalize(String id) {
        if (id == null) return "";
        return id.toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
    }

    /* ---- Metadata accessor ---- */

    /**
     * Returns the chakraUsage of the named ability (as defined by its owning
     * JutsuEnum). Unknown ability or unreadable value -> 0.
     */
    public static double getAbilityChakraCost(String abilityId) {
        AbilityEntry e = getRegistry().get(normalize(abilityId));
        // 0.0 is returned for unknown abilities and unreadable values alike, so it cannot be told
        // apart from a real zero cost.
        if (e == null) return 0.0;
        try {
            Field f =
                    e.jutsuEnum.getClass().getField("chakraUsage");
            Object v = f.get(e.jutsuEnum);
            // Any Number type is accepted and widened to double.
            if (v instanceof Number) return ((Number) v).doubleValue();
        } catch (Throwable ignored) {}
        return 0.0;
    }

    /* ------------------------------------------------------------------
     * Debug / test hooks
     * ------------------------------------------------------------------ */

    /**
     * Invalidates the registry so subsequent reads rebuild it.
     */
    public static synchronized void rebuildRegistry() {
        // The next getRegistry call rebuilds from the static jutsu fields. Sets handed out earlier
        // keep the old map.
        registry = null;
    }
}
