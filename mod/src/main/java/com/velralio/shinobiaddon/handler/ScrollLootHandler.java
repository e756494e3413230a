/*
 * Adds one extra loot pool of stat scrolls, jutsu XP scrolls and, for the rarest group, a limit
 * break stone to chosen vanilla chest loot tables as they load. onLootTableLoad checks the loading
 * table's name against three fixed chest lists and attaches a newly built common, mid or rare
 * pool. Each pool builder lists weighted entries made through scrollEntry and itemEntry, which fix
 * the dropped item's metadata to one value. Each higher group keeps the lower tiers' entries and
 * adds heavier tiers at smaller weights, so even rare chests mostly yield small scrolls.
 */
package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.scrolls.ItemJutsuXpScroll;
import com.velralio.shinobiaddon.items.scrolls.ItemStatScroll;

import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.storage.loot.LootEntry;
import net.minecraft.world.storage.loot.LootEntryItem;
import net.minecraft.world.storage.loot.LootPool;
import net.minecraft.world.storage.loot.RandomValueRange;
import net.minecraft.world.storage.loot.conditions.LootCondition;
import net.minecraft.world.storage.loot.functions.LootFunction;
import net.minecraft.world.storage.loot.functions.SetMetadata;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * onLootTableLoad is an instance method, so Forge only calls it if an instance of this class is
 * registered on the event bus rather than the class itself.
 */
public class ScrollLootHandler {

    // -----------------------------------------------------------------------
    // Relative entry weights within each pool.
    // -----------------------------------------------------------------------
    private static final int WEIGHT_XP_SCROLL   = 10; // small tier stat entries
    /**
     * Weights count against their pool's total: the common pool sums to 5×10 + 5 = 55, so each
     * small stat scroll has a 10/55 chance per roll and the small jutsu scroll 5/55.
     */
    private static final int WEIGHT_JXP_SCROLL  = 5;  // small tier jutsu xp entry
    /**
     * The mid pool adds five major stat entries at 4 and one major jutsu entry at 2, so its total
     * is 55 + 20 + 2 = 77 and each major stat scroll has a 4/77 chance per roll.
     */
    private static final int WEIGHT_XP_MAJOR    = 4;  // major tier stat entries
    private static final int WEIGHT_JXP_MAJOR   = 2;  // major tier jutsu xp entry
    /**
     * The rare pool adds five grand stat entries, one grand jutsu entry and the stone, all at 1,
     * so its total is 77 + 7 = 84.
     */
    private static final int WEIGHT_XP_GRAND    = 1;  // grand tier stat entries
    private static final int WEIGHT_JXP_GRAND   = 1;  // grand tier jutsu xp entry
    /**
     * The stone has a 1/84 chance on each roll of the rare pool.
     */
    private static final int WEIGHT_LIMIT_BREAK_STONE = 1; // rare pool only

    // Roll counts per pool, drawn from a random range.
    private static final float ROLLS_COMMON_MIN = 0.0f, ROLLS_COMMON_MAX = 1.0f; // 0-1 items
    /**
     * Vanilla turns a roll range into a whole number from floor(min) to floor(max) inclusive, so
     * common and mid chests add either no item or one, each half the time.
     */
    private static final float ROLLS_MID_MIN    = 0.0f, ROLLS_MID_MAX    = 1.0f; // 0-1 items
    /**
     * Rare chests get 0, 1 or 2 rolls with equal odds, and each roll draws again from the full
     * weighted list.
     */
    private static final float ROLLS_RARE_MIN   = 0.0f, ROLLS_RARE_MAX   = 2.0f; // 0-2 items

    // -----------------------------------------------------------------------
    // Chest lists
    // -----------------------------------------------------------------------
    private static final ResourceLocation[] COMMON_CHESTS = {
        new ResourceLocation("minecraft:chests/abandoned_mineshaft"),
        new ResourceLocation("minecraft:chests/simple_dungeon"),
        new ResourceLocation("minecraft:chests/village_blacksmith"),
    };

    /**
     * Names are compared with ResourceLocation.equals, so both namespace and path must match the
     * loaded table exactly.
     */
    private static final ResourceLocation[] MID_CHESTS = {
        new ResourceLocation("minecraft:chests/desert_pyramid"),
        new ResourceLocation("minecraft:chests/jungle_temple"),
        new ResourceLocation("minecraft:chests/jungle_temple_dispenser"),
        new ResourceLocation("minecraft:chests/nether_bridge"),
        new ResourceLocation("minecraft:chests/igloo_chest"),
        new ResourceLocation("minecraft:chests/stronghold_corridor"),
        new ResourceLocation("minecraft:chests/stronghold_crossing"),
    };

    /**
     * The three lists share no names, so the if/else order in onLootTableLoad never decides which
     * pool a table gets.
     */
    private static final ResourceLocation[] RARE_CHESTS = {
        new ResourceLocation("minecraft:chests/stronghold_library"),
        new ResourceLocation("minecraft:chests/end_city_treasure"),
        new ResourceLocation("minecraft:chests/woodland_mansion"),
    };

    @SubscribeEvent
    public void onLootTableLoad(LootTableLoadEvent event) {
        ResourceLocation name = event.getName();
        // The else-if chain adds at most one pool per table; a name placed in two lists would only
        // receive the first matching group's pool.
        if      (matches(name, COMMON_CHESTS)) event.getTable().addPool(buildCommonPool());
        else if (matches(name, MID_CHESTS))    event.getTable().addPool(buildMidPool());
        else if (matches(name, RARE_CHESTS))   event.getTable().addPool(buildRarePool());
    }

    private static boolean matches(ResourceLocation name, ResourceLocation[] list) {
        // Linear scan that stops at the first equal name and returns false for an empty list.
        for (ResourceLocation rl : list) if (rl.equals(name)) return true;
        return false;
    }

    // -----------------------------------------------------------------------
    // Pool builders
    // -----------------------------------------------------------------------

    private static LootPool buildCommonPool() {
        // A new array and new pool are built on every load event, so separate tables never share
        // one pool object.
        LootEntry[] e = {
            scrollEntry("common_taij_small", ItemStatScroll.TYPE_TAIJUTSU, ItemStatScroll.TIER_SMALL, WEIGHT_XP_SCROLL),
            scrollEntry("common_kenj_small", ItemStatScroll.TYPE_KENJUTSU, ItemStatScroll.TIER_SMALL, WEIGHT_XP_SCROLL),
            scrollEntry("common_spd_small",  ItemStatScroll.TYPE_SPEED, ItemStatScroll.TIER_SMALL, WEIGHT_XP_SCROLL),
            scrollEntry("common_str_small",  ItemStatScroll.TYPE_STRENGTH, ItemStatScroll.TIER_SMALL, WEIGHT_XP_SCROLL),
            scrollEntry("common_genj_small", ItemStatScroll.TYPE_GENJUTSU, ItemStatScroll.TIER_SMALL, WEIGHT_XP_SCROLL),
            itemEntry("common_jutsu_small", ShinobiAddonItems.JUTSU_XP_SCROLL, ItemJutsuXpScroll.TIER_SMALL, WEIGHT_JXP_SCROLL),
        };
        // A bonus-roll range of 0 to 0 means the player's luck adds no extra rolls. The pool name
        // has to be unique within its table, because Forge rejects adding a second pool with the
        // same name.
        return new LootPool(e, new LootCondition[0],
            new RandomValueRange(ROLLS_COMMON_MIN, ROLLS_COMMON_MAX),
            new RandomValueRange(0, 0), "dynamicdojutsu_scrolls_common");
    }

    private static LootPool buildMidPool() {
        // The mid list repeats every common entry under a mid_ prefix, so the entry names within
        // this pool stay distinct.
        LootEntry[] e = {
            scrollEntry("mid_taij_small", ItemStatScroll.TYPE_TAIJUTSU, ItemStatScroll.TIER_SMALL, WEIGHT_XP_SCROLL),
            scrollEntry("mid_kenj_small", ItemStatScroll.TYPE_KENJUTSU, ItemStatScroll.TIER_SMALL, WEIGHT_XP_SCROLL),
            scrollEntry("mid_spd_small",  ItemStatScroll.TYPE_SPEED, ItemStatScroll.TIER_SMALL, WEIGHT_XP_SCROLL),
            scrollEntry("mid_str_small",  ItemStatScroll.TYPE_STRENGTH, ItemStatScroll.TIER_SMALL, WEIGHT_XP_SCROLL),
            scrollEntry("mid_genj_small", ItemStatScroll.TYPE_GENJUTSU, ItemStatScroll.TIER_SMALL, WEIGHT_XP_SCROLL),
            itemEntry("mid_jutsu_small", ShinobiAddonItems.JUTSU_XP_SCROLL, ItemJutsuXpScroll.TIER_SMALL, WEIGHT_JXP_SCROLL),
            scrollEntry("mid_taij_major", ItemStatScroll.TYPE_TAIJUTSU, ItemStatScroll.TIER_MAJOR, WEIGHT_XP_MAJOR),
            scrollEntry("mid_kenj_major", ItemStatScroll.TYPE_KENJUTSU, ItemStatScroll.TIER_MAJOR, WEIGHT_XP_MAJOR),
            scrollEntry("mid_spd_major",  ItemStatScroll.TYPE_SPEED, ItemStatScroll.TIER_MAJOR, WEIGHT_XP_MAJOR),
            scrollEntry("mid_str_major",  ItemStatScroll.TYPE_STRENGTH, ItemStatScroll.TIER_MAJOR, WEIGHT_XP_MAJOR),
            scrollEntry("mid_genj_major", ItemStatScroll.TYPE_GENJUTSU, ItemStatScroll.TIER_MAJOR, WEIGHT_XP_MAJOR),
            itemEntry("mid_jutsu_major", ShinobiAddonItems.JUTSU_XP_SCROLL, ItemJutsuXpScroll.TIER_MAJOR, WEIGHT_JXP_MAJOR),
        };
        // This name differs from the common and rare pool names, though only one of the three is
        // ever added to a given table.
        return new LootPool(e, new LootCondition[0],
            new RandomValueRange(ROLLS_MID_MIN, ROLLS_MID_MAX),
            new RandomValueRange(0, 0), "dynamicdojutsu_scrolls_mid");
    }

    private static LootPool buildRarePool() {
        // Ordering in this array does not affect the odds; only the weights do.
        LootEntry[] e = {
            scrollEntry("rare_taij_small", ItemStatScroll.TYPE_TAIJUTSU, ItemStatScroll.TIER_SMALL, WEIGHT_XP_SCROLL),
            scrollEntry("rare_kenj_small", ItemStatScroll.TYPE_KENJUTSU, ItemStatScroll.TIER_SMALL, WEIGHT_XP_SCROLL),
            scrollEntry("rare_spd_small",  ItemStatScroll.TYPE_SPEED, ItemStatScroll.TIER_SMALL, WEIGHT_XP_SCROLL),
            scrollEntry("rare_str_small",  ItemStatScroll.TYPE_STRENGTH, ItemStatScroll.TIER_SMALL, WEIGHT_XP_SCROLL),
            scrollEntry("rare_genj_small", ItemStatScroll.TYPE_GENJUTSU, ItemStatScroll.TIER_SMALL, WEIGHT_XP_SCROLL),
            itemEntry("rare_jutsu_small", ShinobiAddonItems.JUTSU_XP_SCROLL, ItemJutsuXpScroll.TIER_SMALL, WEIGHT_JXP_SCROLL),
            scrollEntry("rare_taij_major", ItemStatScroll.TYPE_TAIJUTSU, ItemStatScroll.TIER_MAJOR, WEIGHT_XP_MAJOR),
            scrollEntry("rare_kenj_major", ItemStatScroll.TYPE_KENJUTSU, ItemStatScroll.TIER_MAJOR, WEIGHT_XP_MAJOR),
            scrollEntry("rare_spd_major",  ItemStatScroll.TYPE_SPEED, ItemStatScroll.TIER_MAJOR, WEIGHT_XP_MAJOR),
            scrollEntry("rare_str_major",  ItemStatScroll.TYPE_STRENGTH, ItemStatScroll.TIER_MAJOR, WEIGHT_XP_MAJOR),
            scrollEntry("rare_genj_major", ItemStatScroll.TYPE_GENJUTSU, ItemStatScroll.TIER_MAJOR, WEIGHT_XP_MAJOR),
            itemEntry("rare_jutsu_major", ShinobiAddonItems.JUTSU_XP_SCROLL, ItemJutsuXpScroll.TIER_MAJOR, WEIGHT_JXP_MAJOR),
            scrollEntry("rare_taij_grand", ItemStatScroll.TYPE_TAIJUTSU, ItemStatScroll.TIER_GRAND, WEIGHT_XP_GRAND),
            scrollEntry("rare_kenj_grand", ItemStatScroll.TYPE_KENJUTSU, ItemStatScroll.TIER_GRAND, WEIGHT_XP_GRAND),
            scrollEntry("rare_spd_grand",  ItemStatScroll.TYPE_SPEED, ItemStatScroll.TIER_GRAND, WEIGHT_XP_GRAND),
            scrollEntry("rare_str_grand",  ItemStatScroll.TYPE_STRENGTH, ItemStatScroll.TIER_GRAND, WEIGHT_XP_GRAND),
            scrollEntry("rare_genj_grand", ItemStatScroll.TYPE_GENJUTSU, ItemStatScroll.TIER_GRAND, WEIGHT_XP_GRAND),
            itemEntry("rare_jutsu_grand", ShinobiAddonItems.JUTSU_XP_SCROLL, ItemJutsuXpScroll.TIER_GRAND, WEIGHT_JXP_GRAND),
            itemEntry("rare_limit_break_stone", ShinobiAddonItems.LIMIT_BREAK_STONE, 0, WEIGHT_LIMIT_BREAK_STONE),
        };
        // Up to two rolls here can draw the same entry twice, since vanilla does not remove an
        // entry once it is picked.
        return new LootPool(e, new LootCondition[0],
            new RandomValueRange(ROLLS_RARE_MIN, ROLLS_RARE_MAX),
            new RandomValueRange(0, 0), "dynamicdojutsu_scrolls_rare");
    }

    // -----------------------------------------------------------------------
    // Entry helpers
    // -----------------------------------------------------------------------

    /** StatScroll entry encoding type + tier into the item's meta damage. */
    private static LootEntry scrollEntry(String entryName, int type, int tier, int weight) {
        // Type and tier are packed into one damage value by ItemStatScroll.makeMeta, so any change
        // to that packing changes which scroll each of these entries drops.
        int meta = ItemStatScroll.makeMeta(type, tier);
        return itemEntry(entryName, ShinobiAddonItems.STAT_SCROLL, meta, weight);
    }

    /**
     * Shared by every entry, including the jutsu scroll, whose meta is its tier constant, and the
     * stone, whose meta is 0.
     */
    private static LootEntry itemEntry(String entryName, Item item, int meta, int weight) {
        // A SetMetadata range with equal bounds always sets damage to exactly meta, so each entry
        // drops a single fixed variant.
        LootFunction[] functions = {
            new SetMetadata(new LootCondition[0], new RandomValueRange(meta, meta))
        };
        // Quality 0 keeps luck from changing the weight. The mod-id prefix separates these entry
        // names from those in other pools, and every name within each pool shown here is
        // different.
        return new LootEntryItem(item, weight, 0, functions, new LootCondition[0],
            "dynamicdojutsu:" + entryName);
    }
}
