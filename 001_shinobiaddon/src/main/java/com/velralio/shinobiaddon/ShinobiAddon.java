/*
 * Acts as the Forge entry point for the addon: the lifecycle handlers load configs and register
 * potions, entities, fluids, packets, texture handlers, the GUI handler, commands, recipes and
 * event listeners. In postInit it uses reflection to append new jutsu entries to narutomod release
 * items. For each entry it finds the item, reads the length of its jutsuList to get the next
 * index, swaps in a copy of the list with the new entry added, lengthens defaultCooldownMap, and
 * records the index in a static map. The login handler reads that map and adds a -1 cooldown tag
 * entry for each recorded index to matching stacks the player carries. The map is empty until
 * postInit has run.
 */
package com.velralio.shinobiaddon;

import com.google.common.collect.ImmutableList;
import com.velralio.shinobiaddon.command.CommandNinjaRank;
import com.velralio.shinobiaddon.command.CommandNinjaStat;
import com.velralio.shinobiaddon.command.CurseMarkCommand;
import com.velralio.shinobiaddon.command.DimTeleportCommand;
import com.velralio.shinobiaddon.command.DojutsuCommand;
import com.velralio.shinobiaddon.command.DojutsuOwnerCommand;
import com.velralio.shinobiaddon.command.SusanooWeaponCommand;
import com.velralio.shinobiaddon.command.YachihokoCommand;
import com.velralio.shinobiaddon.config.AcidReleaseConfig;
import com.velralio.shinobiaddon.config.BlackLightningConfig;
import com.velralio.shinobiaddon.config.BlazeReleaseConfig;
import com.velralio.shinobiaddon.config.BlueFlamesConfig;
import com.velralio.shinobiaddon.config.BossSpawnConfig;
import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.config.ByakuganAbilityConfig;
import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.config.DarkReleaseConfig;
import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.config.FireJutsuConfig;
import com.velralio.shinobiaddon.config.InkReleaseConfig;
import com.velralio.shinobiaddon.config.KGConfig;
import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;
import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.config.SteelReleaseConfig;
import com.velralio.shinobiaddon.config.SwiftReleaseConfig;
import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.config.TyphoonReleaseConfig;
import com.velralio.shinobiaddon.config.WaterJutsuConfig;
import com.velralio.shinobiaddon.entity.ShinobiAddonEntities;
import com.velralio.shinobiaddon.entity.acid.EntityAcidPlatform;
import com.velralio.shinobiaddon.fluids.ShinobiAddonFluids;
import com.velralio.shinobiaddon.gui.ShinobiAddonGuiHandler;
import com.velralio.shinobiaddon.handler.NPCBiomeSpawnRegistrar;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.handler.dojutsuabilites.SharinganCopyHandler;
import com.velralio.shinobiaddon.handler.taijutsu.ArhatStateHandler;
import com.velralio.shinobiaddon.handler.taijutsu.DisturbanceStateHandler;
import com.velralio.shinobiaddon.handler.taijutsu.DrunkenStateHandler;
import com.velralio.shinobiaddon.handler.texturehandlers.CustomEMSTextureHandler;
import com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler;
import com.velralio.shinobiaddon.handler.texturehandlers.CustomTenseiganTextureHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonRecipes;
import com.velralio.shinobiaddon.jutsu.ShinobiAddonInjectedJutsu;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.AmenominakaAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganBanshoTeninAbility;
import com.velralio.shinobiaddon.jutsu.fire.FireChakraMode;
import com.velralio.shinobiaddon.jutsu.fire.FireDragonBullet;
import com.velralio.shinobiaddon.jutsu.fire.FlameRasenganJutsu;
import com.velralio.shinobiaddon.jutsu.fire.PhoenixSageFireJutsu;
import com.velralio.shinobiaddon.jutsu.water.GreatWaterfallJutsu;
import com.velralio.shinobiaddon.jutsu.water.WaterBeastJutsu;
import com.velralio.shinobiaddon.jutsu.water.WaterQuakingPillarJutsu;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.potion.PotionCorrosive;
import com.velralio.shinobiaddon.potion.PotionDynamicAmaterasu;
import com.velralio.shinobiaddon.proxy.CommonProxy;
import com.velralio.shinobiaddon.taijutsu.TaijutsuMoveRegistry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.narutomod.item.ItemJutsu;

import org.apache.logging.log4j.Logger;

/**
 * The "required-after:narutomod" dependency makes Forge load narutomod before this mod, so its
 * release items are already in the item registry when postInit looks them up.
 */
@Mod(modid = ShinobiAddon.MODID, name = ShinobiAddon.NAME, version = ShinobiAddon.VERSION, dependencies = "required-after:narutomod;after:dynamicslot")
public class ShinobiAddon {

    public static final String MODID = "shinobiaddon";
    public static final String NAME = "Dynamic Dojutsu";
    public static final String VERSION = "1.3.9.5_dev-build";

    @Mod.Instance
    public static ShinobiAddon instance;

    @SidedProxy(clientSide = "com.velralio.shinobiaddon.proxy.ClientProxy", serverSide = "com.velralio.shinobiaddon.proxy.CommonProxy")
    public static CommonProxy proxy;

    /**
     * Set in preInit and null before that, so getLogger and every logging call here depend on
     * preInit having run first.
     */
    public static Logger logger;

    // Track which items have custom jutsu
    private static final Map<Item, Integer[]> CUSTOM_JUTSU_INDICES = new HashMap<>();

    /**
     * Loads every config file and registers content before init; the texture handlers and ability
     * registries are set up here, after the configs they may read are loaded.
     */
    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        logger = event.getModLog();

        InkReleaseConfig.init(event);
        AcidReleaseConfig.init(event);
        BlueFlamesConfig.init(event);

        proxy.preInit(event);
        CustomDojutsuConfig.init(event);
        KGConfig.init(event);
        TaijutsuConfig.init(event);
        TaijutsuMoveRegistry.init();
        DojutsuSettingsConfig.init(event);
        MSAbilityConfig.init(event);
        KetsuryuganAbilityConfig.init(event);
        ByakuganAbilityConfig.init(event);
        WaterJutsuConfig.init(event);
        FireJutsuConfig.init(event);
        SwiftReleaseConfig.init(event);
        SteelReleaseConfig.init(event);
        DarkReleaseConfig.init(event);
        TyphoonReleaseConfig.init(event);
        BlackLightningConfig.init(event);
        BlazeReleaseConfig.init(event);
        BossStatsConfig.init(event);
        BossSpawnConfig.init(event);


        PotionDynamicAmaterasu.register();
        PotionCorrosive.register();
        ShinobiAddonEntities.preInit(event);
        ShinobiAddonFluids.registerFluids();
        JutsuPacketHandler.register();

        CustomMSTextureHandler.init();
        CustomEMSTextureHandler.init();
        CustomTenseiganTextureHandler.init();

        NetworkRegistry.INSTANCE.registerGuiHandler(instance, new ShinobiAddonGuiHandler());

        EMSAbilityRegistry.init();

        // Registers this instance on the Forge bus so the @SubscribeEvent login handler below
        // receives events; the static lifecycle methods are wired separately through
        // @Mod.EventHandler.
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * Commands are registered on every server start, so each world load gets fresh command
     * instances.
     */
    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        event.registerServerCommand(new DojutsuCommand());
        event.registerServerCommand(new DojutsuOwnerCommand());
        event.registerServerCommand(new SusanooWeaponCommand());
        event.registerServerCommand(new YachihokoCommand());
        event.registerServerCommand(new CurseMarkCommand());
        event.registerServerCommand(new DimTeleportCommand());
        event.registerServerCommand(new CommandNinjaRank());
        event.registerServerCommand(new CommandNinjaStat());
    }

    /**
     * The state handlers and the acid platform hurt handler are registered as new instances, so
     * they keep no state shared with this class.
     */
    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        proxy.init(event);
        ShinobiAddonRecipes.init();
        TenseiganBanshoTeninAbility.registerTickHandler();

        // Register state and hurt event handlers
        MinecraftForge.EVENT_BUS.register(new DrunkenStateHandler());
        MinecraftForge.EVENT_BUS.register(new DisturbanceStateHandler());
        MinecraftForge.EVENT_BUS.register(new ArhatStateHandler());
        MinecraftForge.EVENT_BUS.register(new EntityAcidPlatform.HurtHandler());
    }

    @Mod.EventHandler
    public void postInit(FMLPostInitializationEvent event) {
        // Runs in postInit because injection reads and replaces the jutsuList of items that
        // narutomod registered earlier; NPC biome spawns are registered only after that.
        injectCustomJutsu();

        NPCBiomeSpawnRegistrar.register();

        try {
            // Probing for the nested event class by name decides whether SharinganCopyHandler can
            // be registered. Catching Throwable rather than only ClassNotFoundException also
            // covers linkage errors, so an older narutomod just disables the feature and loading
            // continues.
            Class.forName("net.narutomod.item.ItemJutsu$LivingCastJutsuEvent");
            MinecraftForge.EVENT_BUS.register(new SharinganCopyHandler());
            logger.info("[ShinobiAddon] Sharingan copy ability enabled.");
        } catch (Throwable t) {
            logger.info("[ShinobiAddon] Sharingan copy ability disabled (NarutoMod too old).");
        }
    }


    public static Logger getLogger() {
        return logger;
    }

    /**
     * Each call reads the current list length, so entries for one release get consecutive indices
     * in call order. For example, if katon starts with 10 jutsu, Phoenix Sage Fire gets 10, Fire
     * Dragon Bullet 11, Fire Chakra Mode 12 and Flame Rasengan 13. A failed injection returns null
     * into its ShinobiAddonInjectedJutsu field, and the next call reuses the same index.
     */
    private void injectCustomJutsu() {
        try {
            // Inject "Phoenix Sage Fire" into katon
            ShinobiAddonInjectedJutsu.PHOENIX_SAGE_FIRE = injectJutsuIntoRelease(
                    "katon",
                    "phoenix_sage_fire",
                    'C',
                    25.0,
                    new PhoenixSageFireJutsu()
            );

            // Inject "Fire Dragon Bullet" into katon
            ShinobiAddonInjectedJutsu.FIRE_DRAGON_BULLET = injectJutsuIntoRelease(
                    "katon",
                    "fire_dragon_bullet",
                    'B',
                    450.0,
                    new FireDragonBullet()
            );

            // Inject "Fire Chakra Mode" into katon
            ShinobiAddonInjectedJutsu.FIRE_CHAKRA_MODE = injectJutsuIntoRelease(
                    "katon",
                    "fire_chakra_mode",
                    'B',
                    20.0,
                    new FireChakraMode()
            );

            // Inject "Flame Rasengan" into katon
            ShinobiAddonInjectedJutsu.FLAME_RASENGAN = injectJutsuIntoRelease(
                    "katon",
                    "flame_rasengan",
                    'A',
                    800.0,
                    new FlameRasenganJutsu()
            );

            // Inject "Great Waterfall" into suiton
            ShinobiAddonInjectedJutsu.GREAT_WATERFALL = injectJutsuIntoRelease(
                    "suiton",
                    "great_waterfall",
                    'A',
                    300.0,
                    new GreatWaterfallJutsu()
            );
            // Inject "Water Beast" into suiton
            ShinobiAddonInjectedJutsu.WATER_BEAST = injectJutsuIntoRelease(
                    "suiton",
                    "water_beast",
                    'B',
                    200.0,
                    new WaterBeastJutsu()
            );

            // Inject "Water Quaking Pillar" into suiton
            ShinobiAddonInjectedJutsu.WATER_QUAKING_PILLAR = injectJutsuIntoRelease(
                    "suiton",
                    "water_quaking_pillar",
                    'B',
                    120.0,
                    new WaterQuakingPillarJutsu()
            );

            // "kekkei_mora" has no entry in RELEASE_NAME_FALLBACKS, so only the exact registry
            // lookup or the substring scan in findReleaseItem can find this item.
            ShinobiAddonInjectedJutsu.AMENOMINAKA = injectJutsuIntoRelease(
                    "kekkei_mora",      // item registry name
                    "amenominaka",      // jutsu name
                    'S',                // rank
                    9_500.0,            // chakra cost
                    new AmenominakaAbility()
            );

            logger.info("[ShinobiAddon] Jutsu injection complete!");
        } catch (Exception e) {
            // The callback constructors run as arguments, outside the inner try in
            // injectJutsuIntoRelease. An exception thrown by one of them lands here and skips
            // every injection after it.
            logger.error("[ShinobiAddon] Failed to inject jutsu: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the new JutsuEnum only after the list swap has succeeded. On any failure it logs and
     * returns null, and neither the cooldown map nor the tracking map is touched.
     */
    public ItemJutsu.JutsuEnum injectJutsuIntoRelease(String releaseName, String jutsuName,
                                            char rank, double chakraCost, ItemJutsu.IJutsuCallback callback) {
        try {
            Item releaseItem = findReleaseItem(releaseName);
            if (releaseItem == null) {
                logger.error("[ShinobiAddon] Could not find " + releaseName + " release item!");
                return null;
            }

            logger.info("[ShinobiAddon] Found " + releaseName + " item: " + releaseItem.getRegistryName());

            // The index equals the current list size, so the new entry's index matches its
            // position once it is appended at the end.
            int nextIndex = getCurrentJutsuCount(releaseItem);
            ItemJutsu.JutsuEnum newJutsu = new ItemJutsu.JutsuEnum(nextIndex, jutsuName, rank, chakraCost, callback);

            if (injectJutsuIntoItem(releaseItem, newJutsu)) {
                logger.info("[ShinobiAddon] ✓ Successfully added " + jutsuName + " to " + releaseName + " at index " + nextIndex);
                // The cooldown array and the tracking map are updated only after the list has
                // really changed, so a failed swap leaves no stray index for the login handler to
                // patch.
                updateCooldownMap(releaseItem, newJutsu.index);
                trackCustomJutsuIndex(releaseItem, newJutsu.index);
                return newJutsu;
            } else {
                logger.error("[ShinobiAddon] Failed to inject " + jutsuName + " into " + releaseName);
                return null;
            }

        } catch (Exception e) {
            logger.error("[ShinobiAddon] Error injecting " + jutsuName + " into " + releaseName + ": " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    // Alternative narutomod registry names to try for each release name
    private static final Map<String, String> RELEASE_NAME_FALLBACKS = new HashMap<>();
    static {
        // Keys are the short names passed to injectJutsuIntoRelease; values are the second
        // registry path tried under the narutomod namespace when the first lookup finds nothing.
        RELEASE_NAME_FALLBACKS.put("katon",      "fire_release");
        RELEASE_NAME_FALLBACKS.put("suiton",     "water_release");
        RELEASE_NAME_FALLBACKS.put("doton",      "earth_release");
        RELEASE_NAME_FALLBACKS.put("futon",      "wind_release");
        RELEASE_NAME_FALLBACKS.put("raiton",     "lightning_release");
        RELEASE_NAME_FALLBACKS.put("mokuton",    "wood_release");
        RELEASE_NAME_FALLBACKS.put("yoton",      "yang_release");
        RELEASE_NAME_FALLBACKS.put("jinton",     "dust_release");
        RELEASE_NAME_FALLBACKS.put("bakuton",    "explosion_release");
        RELEASE_NAME_FALLBACKS.put("shakuton",   "scorch_release");
        RELEASE_NAME_FALLBACKS.put("hyoton",     "ice_release");
        RELEASE_NAME_FALLBACKS.put("ranton",     "storm_release");
        RELEASE_NAME_FALLBACKS.put("jiton",      "magnet_release");
        RELEASE_NAME_FALLBACKS.put("futton",     "boil_release");
        RELEASE_NAME_FALLBACKS.put("yooton",     "lava_release");
        RELEASE_NAME_FALLBACKS.put("inton",      "yin_release");
        RELEASE_NAME_FALLBACKS.put("iryo_jutsu", "medical_ninjutsu");
    }

    /**
     * Tries three lookups in order: the exact narutomod id, then the fallback name, then a scan of
     * all registered items. For "suiton" it tries narutomod:suiton first and then
     * narutomod:water_release.
     */
    private Item findReleaseItem(String releaseName) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("narutomod", releaseName));
        if (item != null) return item;

        String fallback = RELEASE_NAME_FALLBACKS.get(releaseName);
        if (fallback != null) {
            item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("narutomod", fallback));
            if (item != null) {
                logger.info("[ShinobiAddon] Found '{}' under fallback name '{}'", releaseName, fallback);
                return item;
            }
        }

        // The last resort accepts the first narutomod item whose path contains the release name or
        // its fallback as a substring, in registry iteration order, so a longer name that merely
        // contains it can match.
        for (Item i : ForgeRegistries.ITEMS.getValuesCollection()) {
            ResourceLocation id = i.getRegistryName();
            if (id != null && "narutomod".equals(id.func_110624_b())) {
                if (id.func_110623_a().contains(releaseName)) return i;
                if (fallback != null && id.func_110623_a().contains(fallback)) return i;
            }
        }
        return null;
    }

    /**
     * Reads jutsuList from the item's direct superclass, so this only works when the item class is
     * one level below the class that declares the field.
     */
    private int getCurrentJutsuCount(Item item) {
        try {
            Class<?> baseClass = item.getClass().getSuperclass();
            Field jutsuListField = baseClass.getDeclaredField("jutsuList");
            jutsuListField.setAccessible(true);

            Object currentList = jutsuListField.get(item);
            if (!(currentList instanceof ImmutableList)) {
                // The default of 6 is used both when the field is not an ImmutableList and when
                // reflection throws. The same default then becomes the new jutsu's index.
                return 6;
            }

            ImmutableList<?> immutableList = (ImmutableList<?>) currentList;
            return immutableList.size();

        } catch (Exception e) {
            logger.error("[ShinobiAddon] Could not get jutsu count: " + e.getMessage());
            return 6;
        }
    }

    /**
     * Replaces the field's value instead of mutating it: the existing ImmutableList is copied into
     * an ArrayList, the jutsu is appended, and the result is wrapped in a new ImmutableList.
     * Returns false without changing anything if the field holds some other type.
     */
    private boolean injectJutsuIntoItem(Item item, ItemJutsu.JutsuEnum jutsu) {
        try {
            Class<?> baseClass = item.getClass().getSuperclass();

            Field jutsuListField = baseClass.getDeclaredField("jutsuList");
            jutsuListField.setAccessible(true);

            Object currentList = jutsuListField.get(item);
            if (!(currentList instanceof ImmutableList)) {
                return false;
            }

            @SuppressWarnings("unchecked")
            ImmutableList<ItemJutsu.JutsuEnum> immutableList = (ImmutableList<ItemJutsu.JutsuEnum>) currentList;

            // Create new ArrayList with existing jutsu
            List<ItemJutsu.JutsuEnum> mutableList = new ArrayList<>(immutableList);

            // Add our new jutsu
            mutableList.add(jutsu);

            // Replace with new ImmutableList
            ImmutableList<ItemJutsu.JutsuEnum> newImmutableList = ImmutableList.copyOf(mutableList);
            // Writes the new list into this item instance only, so other items of the same class
            // keep their own lists.
            jutsuListField.set(item, newImmutableList);

            return true;

        } catch (Exception e) {
            logger.error("[ShinobiAddon] Failed to inject jutsu into item: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Makes sure defaultCooldownMap has a slot at jutsuIndex. An array that is already long enough
     * is left as it is, and its slot value is not overwritten.
     */
    private void updateCooldownMap(Item item, int jutsuIndex) {
        try {
            Class<?> baseClass = item.getClass().getSuperclass();
            Field cooldownField = baseClass.getDeclaredField("defaultCooldownMap");
            cooldownField.setAccessible(true);

            long[] cooldownMap = (long[]) cooldownField.get(item);

            // Expand the cooldown map if needed
            if (cooldownMap.length <= jutsuIndex) {
                // For a length of 10 and index 10, the new array has length 11. If the length were
                // 9 and the index 10, slot 9 would stay at the default 0 and only slot 10 would be
                // set.
                long[] newCooldownMap = new long[jutsuIndex + 1];
                System.arraycopy(cooldownMap, 0, newCooldownMap, 0, cooldownMap.length);
                // Gives the new jutsu's default cooldown slot a value of -1, the same value
                // fixItemNBT writes into stack tags.
                newCooldownMap[jutsuIndex] = -1;

                cooldownField.set(item, newCooldownMap);
                logger.info("[ShinobiAddon] ✓ Expanded cooldown map: " + cooldownMap.length + " -> " + newCooldownMap.length);
            }

        } catch (Exception e) {
            logger.error("[ShinobiAddon] Could not update cooldown map: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Appends to a per-item array by copying it. For example, an existing [10] plus index 11
     * becomes [10, 11]; an item with no entry starts from an empty array.
     */
    private void trackCustomJutsuIndex(Item item, int index) {
        Integer[] indices = CUSTOM_JUTSU_INDICES.getOrDefault(item, new Integer[0]);
        Integer[] newIndices = new Integer[indices.length + 1];
        System.arraycopy(indices, 0, newIndices, 0, indices.length);
        newIndices[indices.length] = index;
        CUSTOM_JUTSU_INDICES.put(item, newIndices);
    }

    /**
     * Only stacks whose item appears in CUSTOM_JUTSU_INDICES are patched. The loops cover the main
     * inventory, armor and offhand lists; other containers are not checked.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        EntityPlayer player = event.player;
        // Returns before touching the inventory when this flag on the player's world is set, so
        // the patch runs under only one value of it.
        if (player.field_70170_p.field_72995_K) return;

        // Fix NBT for any existing items
        try {
            // Check main inventory
            for (ItemStack stack : player.field_71071_by.field_70462_a) {
                // Empty stacks are skipped before the map lookup, so fixItemNBT is only reached
                // for real stacks of an injected release item.
                if (!stack.func_190926_b() && CUSTOM_JUTSU_INDICES.containsKey(stack.func_77973_b())) {
                    fixItemNBT(stack, stack.func_77973_b());
                }
            }

            // Check armor slots
            for (ItemStack stack : player.field_71071_by.field_70460_b) {
                if (!stack.func_190926_b() && CUSTOM_JUTSU_INDICES.containsKey(stack.func_77973_b())) {
                    fixItemNBT(stack, stack.func_77973_b());
                }
            }

            // Check offhand
            for (ItemStack stack : player.field_71071_by.field_184439_c) {
                if (!stack.func_190926_b() && CUSTOM_JUTSU_INDICES.containsKey(stack.func_77973_b())) {
                    fixItemNBT(stack, stack.func_77973_b());
                }
            }
        } catch (Exception e) {
            logger.error("[ShinobiAddon] Error fixing player inventory NBT: " + e.getMessage());
        }
    }

    /**
     * Adds only keys that are missing and never overwrites a stored cooldown, so running it at
     * every login gives the same result each time.
     */
    private void fixItemNBT(ItemStack stack, Item item) {
        try {
            Integer[] customIndices = CUSTOM_JUTSU_INDICES.get(item);
            if (customIndices == null || customIndices.length == 0) return;

            NBTTagCompound tag = stack.func_77978_p();
            // A stack with no tag gets a new compound attached first, so the loop below always
            // writes into the stack's own tag.
            if (tag == null) {
                tag = new NBTTagCompound();
                stack.func_77982_d(tag);
            }


            // Add missing entries for our custom jutsu
            for (int index : customIndices) {
                // The key is the prefix plus the decimal index; index 12, for example, gives
                // "JutsuCDMapKey12".
                String key = "JutsuCDMapKey" + index;
                if (!tag.func_74764_b(key)) {
                    tag.func_74772_a(key, -1L);
                }
            }

        } catch (Exception e) {
            logger.error("[ShinobiAddon] Error fixing item NBT: " + e.getMessage());
        }
    }
}
