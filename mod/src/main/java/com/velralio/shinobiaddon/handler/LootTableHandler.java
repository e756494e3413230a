package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.config.KGConfig;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.storage.loot.LootEntry;
import net.minecraft.world.storage.loot.LootEntryItem;
import net.minecraft.world.storage.loot.LootPool;
import net.minecraft.world.storage.loot.LootTableList;
import net.minecraft.world.storage.loot.RandomValueRange;
import net.minecraft.world.storage.loot.conditions.LootCondition;
import net.minecraft.world.storage.loot.conditions.RandomChance;
import net.minecraft.world.storage.loot.functions.LootFunction;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.narutomod.entity.EntityItachi;

/**
 * Adds Shinobi Addon items to mob drops and loot tables via Forge events.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class LootTableHandler {

	/** Maps the config short-name key to the vanilla loot table ResourceLocation. */
	private static final Map<String, ResourceLocation> TABLE_MAP = new HashMap<>();
	static {
		// Keys must be lowercase and already trimmed, since config entries are lowercased and
		// trimmed before lookup.
		TABLE_MAP.put("stronghold_corridor",  LootTableList.field_186428_j);
		TABLE_MAP.put("stronghold_crossing",  LootTableList.field_186427_i);
		TABLE_MAP.put("end_city",             LootTableList.field_186421_c);
		TABLE_MAP.put("woodland_mansion",     LootTableList.field_191192_o);
		TABLE_MAP.put("nether_bridge",        LootTableList.field_186425_g);
	}

	/**
	 * Drops an Itachi Sharingan when Itachi dies, based on:
	 *  - the configured dojutsu distribution mode (skipped under "BASE")
	 *  - BossStatsConfig.itachiDynamicDropChance
	 */
	@SubscribeEvent
	public static void onLivingDrops(LivingDropsEvent event) {
		// Drops are added on the server only.
		if (event.getEntity().field_70170_p.field_72995_K) return;

		if (!(event.getEntity() instanceof EntityItachi.EntityCustom)) return;

		String mode = KGConfig.dojutsuDistributionMode;
		// The mode is compared case-insensitively, so "base" and "Base" also turn the drop off.
		if ("BASE".equalsIgnoreCase(mode)) return;

		// nextFloat is in [0, 1), so a chance of 0 never drops, 1.0 or more always drops, and 0.25
		// drops about one kill in four.
		if (event.getEntity().field_70170_p.field_73012_v.nextFloat() >= BossStatsConfig.itachiDynamicDropChance) return;

		ItemStack drop = buildItachiSharingan();
		if (drop.func_190926_b()) return;

		EntityItem entityItem = new EntityItem(
			event.getEntity().field_70170_p,
			event.getEntity().field_70165_t,
			event.getEntity().field_70163_u,
			event.getEntity().field_70161_v,
			drop
		);
		entityItem.func_174869_p();
		event.getDrops().add(entityItem);
	}


	/**
	 * Builds an Itachi-style wearable Sharingan ItemStack: tomoe 3 and mangekyo unlocked
	 * as "itachi". Returns an empty stack if the Sharingan item is not registered.
	 */
	private static ItemStack buildItachiSharingan() {
		// Guards against the item not being registered, so the caller gets an empty stack instead
		// of a failure.
		if (ItemDynamicSharingan.helmet == null) return ItemStack.field_190927_a;
		ItemStack sharingan = new ItemStack(ItemDynamicSharingan.helmet, 1);
		ItemDynamicSharingan.initializeSharingan(sharingan);
		// Initialisation runs first, then the tomoe level is set to 3, then mangekyo is unlocked.
		ItemDynamicSharingan.setTomoeLevel(sharingan, 3);
		ItemDynamicSharingan.unlockMangekyo(sharingan, "itachi");
		return sharingan;
	}

	/**
	 * Injects the Totsuka Blade and Yata Mirror pool into the loot tables listed in
	 * DojutsuSettingsConfig.legendaryWeaponLootTables when legendary weapon loot is enabled.
	 */
	@SubscribeEvent
	public static void onLootTableLoad(LootTableLoadEvent event) {
		if (!DojutsuSettingsConfig.enableLegendaryWeaponLoot) return;
		if (ShinobiAddonItems.TOTSUKA_BLADE == null || ShinobiAddonItems.YATA_MIRROR == null) return;

		ResourceLocation tableName = event.getName();

		for (String key : DojutsuSettingsConfig.legendaryWeaponLootTables) {
			// Config keys are normalised, so " End_City " matches "end_city". Unknown keys are
			// ignored.
			ResourceLocation locationToMatch = TABLE_MAP.get(key.toLowerCase().trim());
			if (locationToMatch != null && tableName.equals(locationToMatch)) {
				event.getTable().addPool(buildPairedPool((float) DojutsuSettingsConfig.legendaryWeaponLootChance));
				// Returning after the first match adds at most one pool per table, even if the
				// config lists a table twice.
				return;
			}
		}
	}

	/**
	 * Builds a single pool that, when its RandomChance condition passes, rolls once and
	 * picks either the Totsuka Blade or the Yata Mirror (weight 1 each, so 50/50).
	 */
	private static LootPool buildPairedPool(float chance) {
		// Weight 1 and quality 0 for both entries, so when the pool fires each item is equally
		// likely.
		LootEntry totsukaEntry =
			new LootEntryItem(
				ShinobiAddonItems.TOTSUKA_BLADE, 1, 0,
				new LootFunction[0],
				new LootCondition[0],
				"totsuka_blade_entry");
		LootEntry yataEntry =
			new LootEntryItem(
				ShinobiAddonItems.YATA_MIRROR, 1, 0,
				new LootFunction[0],
				new LootCondition[0],
				"yata_mirror_entry");

		// RandomChance gates the whole pool. It rolls exactly once with no bonus rolls, so at most
		// one of the two items is added per chest.
		return new LootPool(
			new LootEntry[]{totsukaEntry, yataEntry},
			new LootCondition[]{
				new RandomChance(chance)
			},
			new RandomValueRange(1.0f, 1.0f),
			new RandomValueRange(0, 0),
			"itachi_artifacts_pool");
	}

}
