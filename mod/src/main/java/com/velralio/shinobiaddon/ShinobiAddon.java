/*
 * Sets up the mod across the Forge lifecycle. preInit loads the configs and registers potions,
 * entities, fluids, village handlers, packets, texture handlers and the GUI handler. init
 * registers recipes and event handlers, serverStarting adds the commands, and postInit uses
 * reflection to append extra jutsu to NarutoMod's release items. Each injected jutsu takes the
 * next index in the item's jutsuList, the item's defaultCooldownMap array is widened to cover that
 * index, and the index is recorded in two static maps. onPlayerLogin later reads those maps to
 * seed per-index cooldown keys on the player's stacks, then migrates retired Taijutsu nodes.
 */
package com.velralio.shinobiaddon;

import com.google.common.collect.ImmutableList;
import com.velralio.shinobiaddon.command.CommandBrawlEvent;
import com.velralio.shinobiaddon.command.CommandBreakthrough;
import com.velralio.shinobiaddon.command.CommandKG;
import com.velralio.shinobiaddon.command.CommandNinjaRank;
import com.velralio.shinobiaddon.command.CommandNinjaStat;
import com.velralio.shinobiaddon.command.CommandRyo;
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
import com.velralio.shinobiaddon.config.NinjaStatConfig;
import com.velralio.shinobiaddon.config.RinneganAbilityConfig;
import com.velralio.shinobiaddon.config.SageModeConfig;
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
import com.velralio.shinobiaddon.handler.TaijutsuCombatHandler;
import com.velralio.shinobiaddon.handler.blueflames.BlueFlameEffects;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.handler.taijutsu.ArhatStateHandler;
import com.velralio.shinobiaddon.handler.taijutsu.DisturbanceStateHandler;
import com.velralio.shinobiaddon.handler.taijutsu.DrunkenStateHandler;
import com.velralio.shinobiaddon.handler.texturehandlers.CustomEMSTextureHandler;
import com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler;
import com.velralio.shinobiaddon.handler.texturehandlers.CustomTenseiganTextureHandler;
import com.velralio.shinobiaddon.handler.water.WaterBeastRiderProtectionHandler;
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
import com.velralio.shinobiaddon.moveset.SkillMoveRegistry;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.potion.PotionCorrosive;
import com.velralio.shinobiaddon.potion.PotionDynamicAmaterasu;
import com.velralio.shinobiaddon.potion.PotionEnflamed;
import com.velralio.shinobiaddon.proxy.CommonProxy;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;
import com.velralio.shinobiaddon.worldgen.village.NinjaArmorerVillageHandler;
import com.velralio.shinobiaddon.worldgen.village.NinjaMedicalVillageHandler;
import com.velralio.shinobiaddon.worldgen.village.NinjaTaijutsuVendorVillageHandler;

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
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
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
 * required-after makes NarutoMod a hard dependency that loads first, and after:dynamicslot orders
 * this mod after that one when it is present; postInit's lookups expect NarutoMod's release items
 * to be in the item registry already.
 */
@Mod(modid = ShinobiAddon.MODID, name = ShinobiAddon.NAME, version = ShinobiAddon.VERSION, dependencies = "required-after:narutomod;after:dynamicslot")
public class ShinobiAddon {

    public static final String MODID = "dynamicdojutsu";
    public static final String NAME = "Dynamic Dojutsu";
    public static final String VERSION = "1.3.9.6-0.3.1";
    /**
     * Forge fills this with the loaded mod object before the lifecycle events; preInit passes it
     * to registerGuiHandler.
     */
    @Mod.Instance
    public static ShinobiAddon instance;

    /**
     * Forge puts ClientProxy here on the client and CommonProxy on a dedicated server, so
     * proxy.preInit and proxy.init reach side-specific code through this one field.
     */
    @SidedProxy(
            clientSide = "com.velralio.shinobiaddon.proxy.ClientProxy",
            serverSide = "com.velralio.shinobiaddon.proxy.CommonProxy"
    )
    public static CommonProxy proxy;

    /**
     * Assigned at the start of preInit; getLogger and every logging call in this class would see
     * null before then.
     */
    public static Logger logger;
    // Map to bootstrap our nbt loading on login
    private static final Map<Item, Integer[]> CUSTOM_JUTSU_INDICES = new HashMap<>();

    /**
     * Per release item, the injected indices that are unlocked by default, mapped to the value
     * written into stack NBT at login; only indices injected with an initialCooldown of zero or
     * more appear here.
     */
    private static final Map<net.minecraft.item.Item, java.util.Map<Integer, Long>> UNLOCKED_BY_DEFAULT_INDICES = new java.util.HashMap<>();

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // Must stay first, because the rest of preInit and all later lifecycle methods log through
        // this static field.
        logger = event.getModLog();

        InkReleaseConfig.init(event);
        AcidReleaseConfig.init(event);
        BlueFlamesConfig.init(event);
        // proxy.preInit runs after the first three config inits and before the rest, so only those
        // three configs are loaded when the side-specific code runs.
        proxy.preInit(event);
        CustomDojutsuConfig.init(event);
        KGConfig.init(event);
        TaijutsuConfig.init(event);
        SkillMoveRegistry.init();
        DojutsuSettingsConfig.init(event);
        MSAbilityConfig.init(event);
        KetsuryuganAbilityConfig.init(event);
        ByakuganAbilityConfig.init(event);
        RinneganAbilityConfig.init(event);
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
        SageModeConfig.init(event);
        NinjaStatConfig.init(event);

        // Register potions + entities + fluids
        PotionDynamicAmaterasu.register();
        PotionEnflamed.register();
        PotionCorrosive.register();

        ShinobiAddonEntities.preInit(event);
        ShinobiAddonFluids.registerFluids();

        NinjaArmorerVillageHandler.register();
        NinjaMedicalVillageHandler.register();
        NinjaTaijutsuVendorVillageHandler.register();

        JutsuPacketHandler.register();
        CustomMSTextureHandler.init();
        CustomEMSTextureHandler.init();
        CustomTenseiganTextureHandler.init();

        // Registers the GUI handler against the object that @Mod.Instance put in instance.
        NetworkRegistry.INSTANCE.registerGuiHandler(instance, new ShinobiAddonGuiHandler());

        EMSAbilityRegistry.init();

        // Subscribes onPlayerLogin; the maps it reads are filled in postInit, which Forge runs
        // before any player can log in.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        // Called on every server start, so the twelve commands below are created afresh each time.
        event.registerServerCommand(new DojutsuCommand());
        event.registerServerCommand(new DojutsuOwnerCommand());
        event.registerServerCommand(new SusanooWeaponCommand());
        event.registerServerCommand(new YachihokoCommand());
        event.registerServerCommand(new CurseMarkCommand());
        event.registerServerCommand(new DimTeleportCommand());
        event.registerServerCommand(new CommandNinjaRank());
        event.registerServerCommand(new CommandNinjaStat());
        event.registerServerCommand(new CommandBreakthrough());
        event.registerServerCommand(new CommandKG());
        event.registerServerCommand(new CommandBrawlEvent());
        event.registerServerCommand(new CommandRyo());
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // Side-specific init runs before recipes and before the handler registrations below.
        proxy.init(event);
        ShinobiAddonRecipes.init();
        // TenseiganBanshoTeninAbility hooks itself up through this static call, unlike the
        // handlers below, which are passed to the bus here.
        TenseiganBanshoTeninAbility.registerTickHandler();
        // Each handler is registered as a new instance, so the bus delivers events to that
        // instance's non-static @SubscribeEvent methods.
        MinecraftForge.EVENT_BUS.register(new DrunkenStateHandler());
        MinecraftForge.EVENT_BUS.register(new DisturbanceStateHandler());
        MinecraftForge.EVENT_BUS.register(new ArhatStateHandler());
        MinecraftForge.EVENT_BUS.register(new EntityAcidPlatform.HurtHandler());
        MinecraftForge.EVENT_BUS.register(new TaijutsuCombatHandler());
        MinecraftForge.EVENT_BUS.register(new WaterBeastRiderProtectionHandler());
        MinecraftForge.EVENT_BUS.register(new BlueFlameEffects.TickHandler());

    }

    @Mod.EventHandler
    public void postInit(FMLPostInitializationEvent event) {
        // Inject our custom jutsu into the NarutoMod release items
        injectCustomJutsu();
        // Register NPC biome spawns
        NPCBiomeSpawnRegistrar.register();

        // Copy ability registration disabled — NarutoMod too old
        logger.info("[ShinobiAddon] Sharingan copy ability disabled (NarutoMod too old).");

    }

    /**
     * Returns null until preInit has assigned the logger.
     */
    public static Logger getLogger() {
        return logger;
    }

    // CUSTOM JUTSU ADDITION

    private void injectCustomJutsu() {
        // Each call below handles its own failures and returns null, which leaves that
        // ShinobiAddonInjectedJutsu field null while the others continue. Only an exception thrown
        // while building the arguments, such as from a callback constructor, reaches the catch at
        // the end, and it skips every later injection.
        try {
            // ========== FIRE RELEASE JUTSUS ==========

            // Phoenix Sage Fire Jutsu (C rank, 25 chakra)
            ShinobiAddonInjectedJutsu.PHOENIX_SAGE_FIRE = injectJutsuIntoRelease(
                    "katon",
                    "phoenix_sage_fire",
                    'C',
                    25.0,
                    new PhoenixSageFireJutsu()
            );

            // Fire Dragon Bullet (B rank, 450 chakra)
            ShinobiAddonInjectedJutsu.FIRE_DRAGON_BULLET = injectJutsuIntoRelease(
                    "katon",
                    "fire_dragon_bullet",
                    'B',
                    450.0,
                    new FireDragonBullet()
            );

            // Fire Chakra Mode (B rank, 20 chakra)
            ShinobiAddonInjectedJutsu.FIRE_CHAKRA_MODE = injectJutsuIntoRelease(
                    "katon",
                    "fire_chakra_mode",
                    'B',
                    20.0,
                    new FireChakraMode()
            );

            // Flame Rasengan (A rank, 800 chakra)
            ShinobiAddonInjectedJutsu.FLAME_RASENGAN = injectJutsuIntoRelease(
                    "katon",
                    "flame_rasengan",
                    'A',
                    800.0,
                    new FlameRasenganJutsu()
            );

            // ========== WATER RELEASE JUTSUS ==========
            ShinobiAddonInjectedJutsu.GREAT_WATERFALL = injectJutsuIntoRelease(
                    "suiton",
                    "great_waterfall",
                    'A',
                    300.0,
                    new GreatWaterfallJutsu()
            );

            // Calls into the same release take indices in call order: if suiton's jutsuList held n
            // entries, great_waterfall got n, water_beast gets n+1 and water_quaking_pillar n+2.
            // Reordering these calls changes the indices used in the player NBT keys.
            ShinobiAddonInjectedJutsu.WATER_BEAST = injectJutsuIntoRelease(
                    "suiton",
                    "water_beast",
                    'B',
                    200.0,
                    new WaterBeastJutsu()
            );

            ShinobiAddonInjectedJutsu.WATER_QUAKING_PILLAR = injectJutsuIntoRelease(
                    "suiton",
                    "water_quaking_pillar",
                    'B',
                    120.0,
                    new WaterQuakingPillarJutsu()
            );

            // ========== KEKKEI MORA JUTSUS ==========

            // Amenominaka (S rank, 9500 chakra), unlocked by default with an
            // initial cooldown value of 1200.
            ShinobiAddonInjectedJutsu.AMENOMINAKA = injectJutsuIntoRelease(
                    "kekkei_mora",
                    "amenominaka",
                    'S',
                    9500.0,
                    new AmenominakaAbility(),
                    1200L
            );

            // Logged even when some injections returned null, because those failures are caught
            // inside injectJutsuIntoRelease.
            logger.info("[ShinobiAddon] Jutsu injection complete!");

        } catch (Exception e) {
            logger.error("[ShinobiAddon] Failed to inject jutsu: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Generic method to inject a jutsu into any release
     */
    public ItemJutsu.JutsuEnum injectJutsuIntoRelease(String releaseName, String jutsuName,
                                                      char rank, double chakraCost, ItemJutsu.IJutsuCallback callback) {
        // Passes -1 as initialCooldown. trackCustomJutsuIndex then records nothing in
        // UNLOCKED_BY_DEFAULT_INDICES, and a newly widened cooldown slot gets -1.
        return injectJutsuIntoRelease(releaseName, jutsuName, rank, chakraCost, callback, -1L);
    }

    /**
     * Every failure path logs and returns null rather than throwing, so callers must read null as
     * "not injected".
     */
    public ItemJutsu.JutsuEnum injectJutsuIntoRelease(String releaseName, String jutsuName,
                                                      char rank, double chakraCost, ItemJutsu.IJutsuCallback callback, long initialCooldown) {
        try {
            // Get the existing release item
            Item releaseItem = findReleaseItem(releaseName);

            // findReleaseItem returns null only after all three of its lookups fail.
            if (releaseItem == null) {
                logger.error("[ShinobiAddon] Could not find " + releaseName + " release item!");
                return null;
            }

            logger.info("[ShinobiAddon] Found " + releaseName + " item: " + releaseItem.getRegistryName());

            // Get the current jutsu list size (this will be our new index)
            int nextIndex = getCurrentJutsuCount(releaseItem);

            // Create new JutsuEnum with the next available index
            ItemJutsu.JutsuEnum newJutsu = new ItemJutsu.JutsuEnum(nextIndex, jutsuName, rank, chakraCost, callback);

            // Inject into releaseItem's jutsu list
            if (injectJutsuIntoItem(releaseItem, newJutsu)) {
                // nextIndex is the list size before the append, so the new entry sits at that
                // position: with 8 existing jutsu it gets index 8 and the list grows to 9. If
                // getCurrentJutsuCount fell back to 6, the jutsu carries index 6.
                logger.info("[ShinobiAddon] ✓ Successfully added " + jutsuName + " to " + releaseName + " at index " + nextIndex);
                // The cooldown array is widened and the index tracked only after the list append
                // succeeded, so a failed append leaves both as they were.
                updateCooldownMap(releaseItem, newJutsu.index, initialCooldown);
                // Track this custom jutsu for NBT bootstrapping
                trackCustomJutsuIndex(releaseItem, newJutsu.index, initialCooldown);
                return newJutsu;
            } else {
                logger.error("[ShinobiAddon] Failed to inject " + jutsuName + " into " + releaseName);
                return null;
            }

        } catch (Exception e) {
            // Turns anything thrown above and not caught by the helpers' own handlers into a null
            // return.
            logger.error("[ShinobiAddon] Error injecting " + jutsuName + " into " + releaseName + ": " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    // Alternative registry names for releases whose id differs from the romanized name.
    private static final java.util.Map<String, String> RELEASE_NAME_FALLBACKS = new java.util.HashMap<>();

    static {
        // findReleaseItem consults this only after the exact name fails. Keys are the names passed
        // to injectJutsuIntoRelease, and values are alternate paths in the narutomod namespace.
        // kekkei_mora, used in this class, has no entry, so it relies on the exact name or the
        // scan.
        RELEASE_NAME_FALLBACKS.put("katon",  "fire_release");
        RELEASE_NAME_FALLBACKS.put("suiton", "water_release");
        RELEASE_NAME_FALLBACKS.put("doton",  "earth_release");
        RELEASE_NAME_FALLBACKS.put("futon",  "wind_release");
        RELEASE_NAME_FALLBACKS.put("raiton", "lightning_release");
        RELEASE_NAME_FALLBACKS.put("mokuton",  "wood_release");
        RELEASE_NAME_FALLBACKS.put("yoton",    "yang_release");
        RELEASE_NAME_FALLBACKS.put("jinton",   "dust_release");
        RELEASE_NAME_FALLBACKS.put("bakuton",  "explosion_release");
        RELEASE_NAME_FALLBACKS.put("shakuton", "scorch_release");
        RELEASE_NAME_FALLBACKS.put("hyoton",   "ice_release");
        RELEASE_NAME_FALLBACKS.put("ranton",   "storm_release");
        RELEASE_NAME_FALLBACKS.put("jiton",    "magnet_release");
        RELEASE_NAME_FALLBACKS.put("futton",   "boil_release");
        RELEASE_NAME_FALLBACKS.put("yooton",   "lava_release");
        RELEASE_NAME_FALLBACKS.put("inton",    "yin_release");
        RELEASE_NAME_FALLBACKS.put("iryo_jutsu", "medical_ninjutsu");
    }

    /**
     * Returns the first hit of three lookups in order: the id narutomod:releaseName, the id built
     * from RELEASE_NAME_FALLBACKS, then a scan of every registered item. For "katon" that means
     * narutomod:katon first, then narutomod:fire_release.
     */
    private Item findReleaseItem(String releaseName) {
        // 1) Try the exact registry name first
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("narutomod", releaseName));
        if (item != null) return item;

        // 2) Try the fallback name
        String fallback = RELEASE_NAME_FALLBACKS.get(releaseName);
        if (fallback != null) {
            item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("narutomod", fallback));
            if (item != null) {
                logger.info("[ShinobiAddon] Found '{}' under fallback name '{}'", releaseName, fallback);
                return item;
            }
        }

        // 3) Last resort: scan all NarutoMod items for a path that contains the name
        for (Item i : ForgeRegistries.ITEMS.getValuesCollection()) {
            ResourceLocation id = i.getRegistryName();
            // The scan considers only ids whose func_110624_b equals "narutomod".
            if (id != null && "narutomod".equals(id.func_110624_b())) {
                // This is a substring test, so the first narutomod item in registry iteration
                // order whose func_110623_a contains the name, or else the fallback, is returned.
                if (id.func_110623_a().contains(releaseName)) return i;
                if (fallback != null && id.func_110623_a().contains(fallback)) return i;
            }
        }

        // null makes injectJutsuIntoRelease log an error and skip this jutsu.
        return null;
    }

    /**
     * Get the current number of jutsu in the release
     */
    private int getCurrentJutsuCount(Item item) {
        // Reads "jutsuList" from the item's direct superclass only. If the field is declared on
        // the item's own class or further up, getDeclaredField throws and the catch returns 6.
        try {
            // Access the jutsuList field declared in the item's superclass
            Class<?> baseClass = item.getClass().getSuperclass();
            Field jutsuListField = baseClass.getDeclaredField("jutsuList");
            // setAccessible lets get reach the field even when it is not public; it is redone on
            // each call because the Field is looked up anew every time.
            jutsuListField.setAccessible(true);

            Object currentList = jutsuListField.get(item);

            if (currentList instanceof ImmutableList) {
                ImmutableList<?> immutableList = (ImmutableList<?>) currentList;
                return immutableList.size();
            }

            // A null value or any list type other than ImmutableList also gives 6.
            // injectJutsuIntoItem then returns false for that same value, so nothing is injected
            // in that case.
            return 6; // fallback
        } catch (Exception e) {
            logger.error("[ShinobiAddon] Could not get jutsu count: " + e.getMessage());
            return 6; // fallback
        }
    }

    /**
     * Inject the new jutsu into the releaseItem's jutsuList field
     */
    private boolean injectJutsuIntoItem(Item item, ItemJutsu.JutsuEnum newJutsu) {
        // Does the same reflective lookup as getCurrentJutsuCount, but replaces the field's value
        // instead of only reading it.
        try {
            // Access the jutsuList field declared in the item's superclass
            Class<?> baseClass = item.getClass().getSuperclass();
            Field jutsuListField = baseClass.getDeclaredField("jutsuList");
            jutsuListField.setAccessible(true);

            // Get the current immutable list
            Object currentList = jutsuListField.get(item);

            if (!(currentList instanceof ImmutableList)) {
                return false;
            }

            // ImmutableList rejects add, so the entries are copied into an ArrayList, the new
            // jutsu is appended at the end, and a fresh ImmutableList is written back. Existing
            // entries keep their positions, and anything still holding the old list object keeps
            // seeing the old contents.
            @SuppressWarnings("unchecked")
            ImmutableList<ItemJutsu.JutsuEnum> immutableList = (ImmutableList<ItemJutsu.JutsuEnum>) currentList;

            // Create a regular List from the immutable list
            List<ItemJutsu.JutsuEnum> mutableList = new ArrayList<>(immutableList);

            // Add our new jutsu
            mutableList.add(newJutsu);

            // Create a new ImmutableList from the modified list
            ImmutableList<ItemJutsu.JutsuEnum> newImmutableList = ImmutableList.copyOf(mutableList);

            // Set it back into the field
            jutsuListField.set(item, newImmutableList);

            // true only after the field holds the new list.
            return true;

        } catch (Exception e) {
            logger.error("[ShinobiAddon] Failed to inject jutsu into item: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Update defaultCooldownMap to include cooldown for new jutsu
     */
    private void updateCooldownMap(Item item, int jutsuIndex, long initialCooldown) {
        // Looks up a long[] named defaultCooldownMap on the item's direct superclass, the same way
        // as the jutsuList lookups.
        try {
            Class<?> baseClass = item.getClass().getSuperclass();
            Field cooldownField = baseClass.getDeclaredField("defaultCooldownMap");
            cooldownField.setAccessible(true);

            // A value that is not a long[] throws here, and a null throws at the length check; the
            // catch logs it and the array stays as it was.
            long[] cooldownMap = (long[]) cooldownField.get(item);

            // If the array is too small, we need to expand it
            if (cooldownMap.length <= jutsuIndex) {
                // Runs only when the array has no slot for jutsuIndex, and grows it to exactly
                // jutsuIndex + 1. For example, length 8 and index 8 give 9 slots, with slot 8 set
                // to initialCooldown (-1 from the five-argument overload, 1200 for amenominaka).
                // Slots between the old end and jutsuIndex stay 0. If the array already covers the
                // index, nothing is written and initialCooldown is ignored.
                long[] newCooldownMap = new long[jutsuIndex + 1];
                System.arraycopy(cooldownMap, 0, newCooldownMap, 0, cooldownMap.length);
                newCooldownMap[jutsuIndex] = initialCooldown;

                // A new array object replaces the old one because Java arrays cannot grow in
                // place.
                cooldownField.set(item, newCooldownMap);
                logger.info("[ShinobiAddon] ✓ Expanded cooldown map: " + cooldownMap.length + " -> " + newCooldownMap.length);
            }

        } catch (Exception e) {
            logger.error("[ShinobiAddon] Could not update cooldown map: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Appends the index to the item's array by copying, so katon after two injections maps to {n,
     * n+1}. A repeated index is stored twice; on the second pass fixItemNBT finds the key already
     * set and writes nothing. Only a non-negative initialCooldown, such as amenominaka's 1200,
     * adds an entry to UNLOCKED_BY_DEFAULT_INDICES.
     */
    private void trackCustomJutsuIndex(Item item, int index, long initialCooldown) {
        Integer[] indices = CUSTOM_JUTSU_INDICES.getOrDefault(item, new Integer[0]);
        Integer[] newIndices = new Integer[indices.length + 1];
        System.arraycopy(indices, 0, newIndices, 0, indices.length);
        newIndices[indices.length] = index;
        CUSTOM_JUTSU_INDICES.put(item, newIndices);
        if (initialCooldown >= 0L) {
            UNLOCKED_BY_DEFAULT_INDICES.computeIfAbsent(item, k -> new java.util.HashMap<>()).put(index, initialCooldown);
        }
    }

    // Bootstraps custom jutsu NBT on the player's inventory items at login
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Runs on each login: first the NBT seeding for items that received injected jutsu, then
        // the skill-node migration, each in its own try.
        EntityPlayer player = event.player;
        // Returns when field_72995_K on the player's field_70170_p is true, so the NBT edits and
        // the refund below run only where it is false.
        if (player.field_70170_p.field_72995_K)
            return;

        try {
            // The three arrays of field_71071_by go through the same test. A stack is fixed only
            // when func_190926_b is false and its func_77973_b is a key of CUSTOM_JUTSU_INDICES,
            // meaning an item that received at least one injected jutsu.
            for (ItemStack stack : player.field_71071_by.field_70462_a) {
                if (!stack.func_190926_b() && CUSTOM_JUTSU_INDICES.containsKey(stack.func_77973_b())) {
                    fixItemNBT(stack, stack.func_77973_b());
                }
            }
            for (ItemStack stack : player.field_71071_by.field_70460_b) {
                if (!stack.func_190926_b() && CUSTOM_JUTSU_INDICES.containsKey(stack.func_77973_b())) {
                    fixItemNBT(stack, stack.func_77973_b());
                }
            }
            for (ItemStack stack : player.field_71071_by.field_184439_c) {
                if (!stack.func_190926_b() && CUSTOM_JUTSU_INDICES.containsKey(stack.func_77973_b())) {
                    fixItemNBT(stack, stack.func_77973_b());
                }
            }
        } catch (Exception e) {
            // One exception stops the remaining stacks in all three arrays, but the migration
            // below still runs because it has its own try.
            logger.error("[ShinobiAddon] Error fixing player inventory NBT: " + e.getMessage());
        }

        // Migrate retired Taijutsu skill nodes and refund any spent points.
        try {
            int refunded = NinjaStatTracker.migrateRetiredSkillNodes(player);
            // The message is sent only when points came back, and "s" is added when more than one
            // did: 1 reads "1 skill point" and 3 reads "3 skill points".
            if (refunded > 0) {
                player.func_145747_a(new TextComponentString(TextFormatting.GOLD
                        + "The Taijutsu skill tree has been rebuilt — " + refunded + " skill point"
                        + (refunded > 1 ? "s" : "") + " from retired nodes were refunded."));
            }
        } catch (Exception e) {
            logger.error("[ShinobiAddon] Error migrating taijutsu skill nodes: " + e.getMessage());
        }
    }

    /**
     * For each injected index, writes a long under "JutsuCDMapKey" plus the index, so index 8 uses
     * "JutsuCDMapKey8". A stack whose func_77978_p is null first gets a new NBTTagCompound through
     * func_77982_d, and the keys are then written to that compound.
     */
    private void fixItemNBT(ItemStack stack, Item item) {
        try {
            Integer[] customIndices = CUSTOM_JUTSU_INDICES.get(item);
            // Repeats onPlayerLogin's containsKey check; an empty array would leave no keys to
            // write.
            if (customIndices == null || customIndices.length == 0) {
                return;
            }

            NBTTagCompound tag = stack.func_77978_p();
            if (tag == null) {
                tag = new NBTTagCompound();
                stack.func_77982_d(tag);
            }

            java.util.Map<Integer, Long> unlockedByDefault = UNLOCKED_BY_DEFAULT_INDICES.get(item);

            for (int index : customIndices) {
                String key = "JutsuCDMapKey" + index;
                // For an index unlocked by default, a missing key or a negative stored long is
                // replaced with the recorded value. Amenominaka's key, absent or holding -1,
                // becomes 1200, while a stored 500 stays 500.
                if (unlockedByDefault != null && unlockedByDefault.containsKey(index)) {
                    if (!tag.func_74764_b(key) || tag.func_74763_f(key) < 0L) {
                        tag.func_74772_a(key, unlockedByDefault.get(index));
                    }
                } else {
                    // Other indices get -1 only when the key is absent, so a value already on the
                    // stack is kept, whatever its sign.
                    if (!tag.func_74764_b(key)) {
                        tag.func_74772_a(key, -1L);
                    }
                }
            }
        } catch (Exception e) {
            // Logs and stops work on this stack; keys already written stay on the tag.
            logger.error("[ShinobiAddon] Error fixing item NBT: " + e.getMessage());
        }
    }
}
