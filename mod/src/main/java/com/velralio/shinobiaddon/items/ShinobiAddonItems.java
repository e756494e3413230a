/*
 * Creates the addon's items and enters them into Forge's item registry when the item registry
 * event fires. registerItems first lets ItemTenseiganChakraModeArmor prepare its pieces, then
 * registers the spawn eggs through registerSpawnEgg, which skips any name already present and
 * records each new egg in CUSTOM_SPAWN_EGGS. It next assigns the item fields, mostly with new
 * instances, and registers them together with ItemBlocks for three addon blocks. Last, it names
 * and registers armour pieces held in static body, legs or helmet fields of their own classes. The
 * @ObjectHolder fields are filled by Forge from the registry afterwards, so they, like most item
 * fields here, are only usable once the event has run.
 */
package com.velralio.shinobiaddon.items;

import com.velralio.shinobiaddon.blocks.ShinobiAddonBlocks;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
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
import com.velralio.shinobiaddon.items.KGs.ItemSevenHeavens;
import com.velralio.shinobiaddon.items.KGs.ItemSteelRelease;
import com.velralio.shinobiaddon.items.KGs.ItemSwiftRelease;
import com.velralio.shinobiaddon.items.KGs.ItemTyphoonRelease;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeBlue;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeDarkGreen;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeGray;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeGreen;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeLightBlue;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeOrange;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobePink;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobePurple;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeRedBlack;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeWhiteRed;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeYellow;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskMenma;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType1;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType2;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType3;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType4;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType5;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType6;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType7;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType8;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeBlack;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeBlue;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeGreen;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeLightBlue;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeOrange;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobePink;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobePurple;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeRed;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeWhite;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeYellow;
import com.velralio.shinobiaddon.items.armor.ItemAsuraPathArmorWrapper;
import com.velralio.shinobiaddon.items.armor.ItemBlackWarArmor;
import com.velralio.shinobiaddon.items.armor.ItemKonohaPantsType2;
import com.velralio.shinobiaddon.items.armor.ItemKonohaPantsType3;
import com.velralio.shinobiaddon.items.armor.ItemKonohashirtType2;
import com.velralio.shinobiaddon.items.armor.ItemKonohashirtType3;
import com.velralio.shinobiaddon.items.armor.ItemMifuneArmor;
import com.velralio.shinobiaddon.items.armor.ItemTenseiganChakraModeArmor;
import com.velralio.shinobiaddon.items.armor.ItemTrainingWeightsHeavy;
import com.velralio.shinobiaddon.items.armor.ItemTrainingWeightsLight;
import com.velralio.shinobiaddon.items.armor.ItemTrainingWeightsMiddle;
import com.velralio.shinobiaddon.items.armor.ItemTrainingWeightsSuperHeavy;
import com.velralio.shinobiaddon.items.armor.ItemTrainingWeightsSuperLight;
import com.velralio.shinobiaddon.items.custom_senjutsu_sa.ItemAxolotlSenjutsu;
import com.velralio.shinobiaddon.items.custom_senjutsu_sa.ItemSlugSenjutsu;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.items.food.ItemBeer;
import com.velralio.shinobiaddon.items.food.ItemCookieDough;
import com.velralio.shinobiaddon.items.food.ItemCupcake;
import com.velralio.shinobiaddon.items.food.ItemDoughCookie;
import com.velralio.shinobiaddon.items.food.ItemDoughnut;
import com.velralio.shinobiaddon.items.food.ItemOnigiri;
import com.velralio.shinobiaddon.items.food.ItemSprinkledCupcake;
import com.velralio.shinobiaddon.items.food.ItemSugarCookies;
import com.velralio.shinobiaddon.items.food.ItemWildBeer;
import com.velralio.shinobiaddon.items.item.ItemChakraInfusedCloth;
import com.velralio.shinobiaddon.items.item.ItemChakraInfusedIron;
import com.velralio.shinobiaddon.items.item.ItemChakraInfusedSteel;
import com.velralio.shinobiaddon.items.item.ItemCloth;
import com.velralio.shinobiaddon.items.item.ItemCustomSpawnEgg;
import com.velralio.shinobiaddon.items.item.ItemHashiramaCells;
import com.velralio.shinobiaddon.items.item.ItemMindAwakeningPills;
import com.velralio.shinobiaddon.items.item.ItemSteelIngot;
import com.velralio.shinobiaddon.items.item.ItemSteelNugget;
import com.velralio.shinobiaddon.items.jutsu.ItemTenseiganChakraModeCustom;
import com.velralio.shinobiaddon.items.scrolls.ItemAxolotlContract;
import com.velralio.shinobiaddon.items.scrolls.ItemCurseMarkSyringe;
import com.velralio.shinobiaddon.items.scrolls.ItemDojutsuMedicalScroll;
import com.velralio.shinobiaddon.items.scrolls.ItemIzanagiScroll;
import com.velralio.shinobiaddon.items.scrolls.ItemIzanamiScroll;
import com.velralio.shinobiaddon.items.scrolls.ItemJutsuXpScroll;
import com.velralio.shinobiaddon.items.scrolls.ItemKGSyringe;
import com.velralio.shinobiaddon.items.scrolls.ItemLimitBreakStone;
import com.velralio.shinobiaddon.items.scrolls.ItemMangekyoAwakeningScroll;
import com.velralio.shinobiaddon.items.scrolls.ItemMedicalScroll;
import com.velralio.shinobiaddon.items.scrolls.ItemResetPathScroll;
import com.velralio.shinobiaddon.items.scrolls.ItemSlugContract;
import com.velralio.shinobiaddon.items.scrolls.ItemStatScroll;
import com.velralio.shinobiaddon.items.scrolls.fire.ItemFireChakraModeScroll;
import com.velralio.shinobiaddon.items.scrolls.fire.ItemFireDragonBulletScroll;
import com.velralio.shinobiaddon.items.scrolls.fire.ItemFlameRasenganScroll;
import com.velralio.shinobiaddon.items.scrolls.fire.ItemPhoenixSageFireScroll;
import com.velralio.shinobiaddon.items.scrolls.taijutsu.ItemArhatFistScroll;
import com.velralio.shinobiaddon.items.scrolls.taijutsu.ItemDisturbanceScroll;
import com.velralio.shinobiaddon.items.scrolls.taijutsu.ItemDrunkenFistScroll;
import com.velralio.shinobiaddon.items.scrolls.taijutsu.ItemGentleFistScroll;
import com.velralio.shinobiaddon.items.scrolls.taijutsu.ItemSilentFistScroll;
import com.velralio.shinobiaddon.items.scrolls.taijutsu.ItemStrongFistScroll;
import com.velralio.shinobiaddon.items.scrolls.water.ItemGreatWaterfallScroll;
import com.velralio.shinobiaddon.items.scrolls.water.ItemWaterBeastScroll;
import com.velralio.shinobiaddon.items.scrolls.water.ItemWaterQuakingPillarScroll;
import com.velralio.shinobiaddon.items.weapons.ItemBashosen;
import com.velralio.shinobiaddon.items.weapons.ItemBattleAxe;
import com.velralio.shinobiaddon.items.weapons.ItemFlute;
import com.velralio.shinobiaddon.items.weapons.ItemHamuraShakujo;
import com.velralio.shinobiaddon.items.weapons.ItemKamaBlades;
import com.velralio.shinobiaddon.items.weapons.ItemMadaraShakujo;
import com.velralio.shinobiaddon.items.weapons.ItemObitoShakujo;
import com.velralio.shinobiaddon.items.weapons.ItemSakuraAxe;
import com.velralio.shinobiaddon.items.weapons.ItemSpineSword;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooChakram;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooCrossbow;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooDrill;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooFan;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooGreatSword;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooKagutsuchi;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooKamas;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooKamuiShuriken;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooKatana;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooKrisBlades;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooScythe;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooSpear;
import com.velralio.shinobiaddon.items.weapons.ItemTestWeapon;
import com.velralio.shinobiaddon.items.weapons.ItemTotsukaBlade;
import com.velralio.shinobiaddon.items.weapons.ItemYataMirror;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.registry.GameRegistry;

/**
 * Holds the addon's item references and registers them. The annotation puts the static
 * registerItems handler on the Forge event bus, so it runs when the item registry event fires.
 * Every non-final field here is null until then.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class ShinobiAddonItems
{
    /**
     * Filled only by registerSpawnEgg, in call order, and it holds only eggs that were actually
     * registered. Eggs skipped by the name check never appear. Nothing in this class clears it.
     */
    public static final List<Item> CUSTOM_SPAWN_EGGS = new ArrayList<>();

    // Spawn egg holders, injected by registry name

    @GameRegistry.ObjectHolder("dynamicdojutsu:custom_spawn_egg_madara_guardian") public static final Item CUSTOM_SPAWN_EGG_MADARA_GUARDIAN = null;
    /**
     * Each holder string must equal the name registerSpawnEgg builds: "custom_spawn_egg_" plus the
     * lowercased entity name. For example, "izuna_guardian" gives custom_spawn_egg_izuna_guardian.
     * Forge fills these final fields by reflection after registration. A string with no matching
     * entry leaves its field null, and reading a field before injection also gives null.
     */
    @GameRegistry.ObjectHolder("dynamicdojutsu:custom_spawn_egg_izuna_guardian") public static final Item CUSTOM_SPAWN_EGG_IZUNA_GUARDIAN = null;
    /**
     * Pairs with the registerSpawnEgg call for "neji_hyuga". The holders are matched by their
     * string alone, so their order here does not have to follow the order of the calls, which
     * register this egg after the Uchiha ones.
     */
    @GameRegistry.ObjectHolder("dynamicdojutsu:custom_spawn_egg_neji_hyuga") public static final Item CUSTOM_SPAWN_EGG_NEJI_HYUGA = null;
    /**
     * Pairs with "chino_chinoike". The underscore in the entity name carries straight into the
     * registry path, giving custom_spawn_egg_chino_chinoike.
     */
    @GameRegistry.ObjectHolder("dynamicdojutsu:custom_spawn_egg_chino_chinoike") public static final Item CUSTOM_SPAWN_EGG_CHINO_CHINOIKE = null;

    /**
     * Multi-word names keep every underscore as passed in. For example, "medical_ninja_trader"
     * becomes custom_spawn_egg_medical_ninja_trader, which is exactly the path in this holder
     * string.
     */
    @GameRegistry.ObjectHolder("dynamicdojutsu:custom_spawn_egg_medical_ninja_trader") public static final Item CUSTOM_SPAWN_EGG_MEDICAL_NINJA_TRADER = null;
    /**
     * Matches the "taijutsu_scroll_vendor" call. A typo on either side would leave this field null
     * with no error at this point, because a holder that names no entry is simply left unset.
     */
    @GameRegistry.ObjectHolder("dynamicdojutsu:custom_spawn_egg_taijutsu_scroll_vendor") public static final Item CUSTOM_SPAWN_EGG_TAIJUTSU_SCROLL_VENDOR = null;
    /**
     * Matches "ninja_armorer_vendor". The two strings must agree character for character after
     * lowercasing, since the holder is compared with the registry path that registerSpawnEgg
     * builds.
     */
    @GameRegistry.ObjectHolder("dynamicdojutsu:custom_spawn_egg_ninja_armorer_vendor") public static final Item CUSTOM_SPAWN_EGG_NINJA_ARMORER_VENDOR = null;

    /**
     * The three rank eggs are registered last in registerItems, after the vendors. Their holders
     * resolve the same way as the rest once the event has completed.
     */
    @GameRegistry.ObjectHolder("dynamicdojutsu:custom_spawn_egg_genin_ninja") public static final Item CUSTOM_SPAWN_EGG_GENIN_NINJA = null;
    /**
     * Single-word name: "chunin" gives custom_spawn_egg_chunin, so the holder path is the prefix
     * plus the name with nothing else added.
     */
    @GameRegistry.ObjectHolder("dynamicdojutsu:custom_spawn_egg_chunin") public static final Item CUSTOM_SPAWN_EGG_CHUNIN = null;
    /**
     * Matches "jonin", the final registerSpawnEgg call. If that call were skipped by the duplicate
     * check, this field would still resolve to whichever egg already held the name.
     */
    @GameRegistry.ObjectHolder("dynamicdojutsu:custom_spawn_egg_jonin") public static final Item CUSTOM_SPAWN_EGG_JONIN = null;

    /**
     * The initialiser null is not a compile-time constant, so reads of these final fields are not
     * folded into the code that uses them and do see the value Forge writes by reflection.
     */
    @GameRegistry.ObjectHolder("dynamicdojutsu:custom_spawn_egg_nanashi_uchiha") public static final Item CUSTOM_SPAWN_EGG_NANASHI_UCHIHA = null;
    /**
     * Matches the "fugaku_uchiha" call. Like every holder here, it is final and is set only
     * through Forge's injection, never by code in this class.
     */
    @GameRegistry.ObjectHolder("dynamicdojutsu:custom_spawn_egg_fugaku_uchiha") public static final Item CUSTOM_SPAWN_EGG_FUGAKU_UCHIHA = null;
    /**
     * Matches "indra_uchiha". Code that reads this field should allow for null, because the field
     * is null before injection and also whenever no entry of this name exists.
     */
    @GameRegistry.ObjectHolder("dynamicdojutsu:custom_spawn_egg_indra_uchiha") public static final Item CUSTOM_SPAWN_EGG_INDRA_UCHIHA = null;
    /**
     * Matches "naori_uchiha", which registerItems passes with the colours 0x00CED1 and 0x8B0000.
     */
    @GameRegistry.ObjectHolder("dynamicdojutsu:custom_spawn_egg_naori_uchiha") public static final Item CUSTOM_SPAWN_EGG_NAORI_UCHIHA = null;
    /**
     * Matches "shisui_uchiha". The holder namespace, dynamicdojutsu, is the same literal that
     * registerSpawnEgg passes to ResourceLocation.
     */
    @GameRegistry.ObjectHolder("dynamicdojutsu:custom_spawn_egg_shisui_uchiha") public static final Item CUSTOM_SPAWN_EGG_SHISUI_UCHIHA = null;
    /**
     * Matches "default_uchiha". The name is a plain string, so this egg is looked up the same way
     * as the named ones.
     */
    @GameRegistry.ObjectHolder("dynamicdojutsu:custom_spawn_egg_default_uchiha") public static final Item CUSTOM_SPAWN_EGG_DEFAULT_UCHIHA = null;
    /**
     * Matches "sasuke_uchiha", the last of the Uchiha calls in registerItems.
     */
    @GameRegistry.ObjectHolder("dynamicdojutsu:custom_spawn_egg_sasuke_uchiha") public static final Item CUSTOM_SPAWN_EGG_SASUKE_UCHIHA = null;

    // Fire Release
    public static ItemFireChakraModeScroll FIRE_CHAKRA_MODE_SCROLL;
    /**
     * The field is called FIRE_DRAGON_FLAME_BULLET_SCROLL while its class is
     * ItemFireDragonBulletScroll, so a search for usages by one name will not turn up the other.
     */
    public static ItemFireDragonBulletScroll FIRE_DRAGON_FLAME_BULLET_SCROLL;
    /**
     * These fields are declared with their concrete classes, so callers can use subclass members
     * without a cast. The Item-typed fields further down do not give them that.
     */
    public static ItemFlameRasenganScroll FLAME_RASENGAN_SCROLL;
    /**
     * Registered directly through this field, in the scroll block at the start of the registration
     * section.
     */
    public static ItemPhoenixSageFireScroll PHOENIX_SAGE_FIRE_SCROLL;

    // Water Release
    public static ItemGreatWaterfallScroll GREAT_WATERFALL_SCROLL;
    /**
     * The three water scrolls are created in the same order as they are declared and are
     * registered in that order too.
     */
    public static ItemWaterBeastScroll WATER_BEAST_SCROLL;
    /**
     * Registered straight after WATER_BEAST_SCROLL. Nothing in this class depends on that order.
     */
    public static ItemWaterQuakingPillarScroll WATER_QUAKING_PILLAR_SCROLL;

    // Genjutsu Release
    public static ItemIzanamiScroll IZANAMI_SCROLL;
    /**
     * IZANAGI_SCROLL is declared after IZANAMI_SCROLL and is also created and registered after it.
     */
    public static ItemIzanagiScroll IZANAGI_SCROLL;

    // Medical Release
    public static ItemMedicalScroll MEDICAL_SCROLL;
    /**
     * Registered next to MEDICAL_SCROLL. Both are new instances each time the handler runs.
     */
    public static ItemDojutsuMedicalScroll DOJUTSU_MEDICAL_SCROLL;

    // Summoning Scrolls
    public static ItemSlugContract SLUG_CONTRACT;
    /**
     * Registered just before MANGEKYO_AWAKENING_SCROLL, which closes the first group of scroll
     * registrations.
     */
    public static ItemAxolotlContract AXOLOTL_CONTRACT;

    // Misc
    public static ItemMangekyoAwakeningScroll MANGEKYO_AWAKENING_SCROLL;
    /**
     * Unlike the other item fields, these two are final and built when the class is initialised,
     * not inside registerItems. The same two instances are handed to the registry each time they
     * are registered.
     */
    public static final Item STAT_SCROLL = new ItemStatScroll();
    /**
     * Declared as Item rather than ItemJutsuXpScroll, so code that needs the subclass has to cast.
     * Being final, this field cannot be replaced when registerItems runs, unlike the scroll fields
     * around it.
     */
    public static final Item JUTSU_XP_SCROLL = new ItemJutsuXpScroll();


    /**
     * Registered straight after the two final scrolls. It is rebuilt on every call of
     * registerItems, while STAT_SCROLL and JUTSU_XP_SCROLL are not.
     */
    public static ItemResetPathScroll RESET_PATH_SCROLL;
    /**
     * Held as ItemLimitBreakStone and registered in the same stretch as the scrolls, even though
     * its name does not end in SCROLL.
     */
    public static ItemLimitBreakStone LIMIT_BREAK_STONE;

    // Taijutsu Scrolls
    public static ItemStrongFistScroll STRONG_FIST_SCROLL;
    /**
     * The six taijutsu scrolls are created and registered in the same order in which they are
     * declared.
     */
    public static ItemDrunkenFistScroll DRUNKEN_FIST_SCROLL;
    /**
     * Registered between DRUNKEN_FIST_SCROLL and SILENT_FIST_SCROLL.
     */
    public static ItemDisturbanceScroll DISTURBANCE_SCROLL;
    /**
     * Assigned a new ItemSilentFistScroll on each call of registerItems.
     */
    public static ItemSilentFistScroll SILENT_FIST_SCROLL;
    /**
     * Registered directly through this field, like the other taijutsu scrolls.
     */
    public static ItemArhatFistScroll ARHAT_FIST_SCROLL;
    /**
     * Last of the taijutsu group. The KG release items follow it in both creation and
     * registration.
     */
    public static ItemGentleFistScroll GENTLE_FIST_SCROLL;

    // KG Releases
    public static ItemTyphoonRelease TYPHOON_RELEASE;
    /**
     * Each release is a class of its own rather than a variant of one shared type, unlike the
     * syringes further down.
     */
    public static ItemDarkRelease DARK_RELEASE;
    /**
     * The release created here is separate from KG_SYRINGE_STEEL, which is an ItemKGSyringe built
     * with Variant.STEEL.
     */
    public static ItemSteelRelease STEEL_RELEASE;
    /**
     * Registered directly through this field in the KG block.
     */
    public static ItemSwiftRelease SWIFT_RELEASE;
    /**
     * Registered between SWIFT_RELEASE and BLACK_LIGHTNING_RELEASE.
     */
    public static ItemBlazeRelease BLAZE_RELEASE;
    /**
     * Separate from KG_SYRINGE_BLACK_LIGHTNING, which is constructed from ItemKGSyringe with its
     * own Variant value.
     */
    public static ItemBlackLightningRelease BLACK_LIGHTNING_RELEASE;
    /**
     * Registered through this field straight after BLACK_LIGHTNING_RELEASE.
     */
    public static ItemBarrierRelease BARRIER_RELEASE;
    /**
     * Registered straight after BARRIER_RELEASE.
     */
    public static ItemInkRelease INK_RELEASE;
    /**
     * Declared before ACID_RELEASE but registered after it. Registration order in this method does
     * not follow declaration order.
     */
    public static ItemBlueFlamesRelease BLUE_FLAMES_RELEASE;
    /**
     * Created last among the releases and registered before BLUE_FLAMES_RELEASE.
     */
    public static ItemAcidRelease ACID_RELEASE;

    // KG/Cursed Seals
    public static ItemSevenHeavens SEVEN_HEAVENS;
    /**
     * Field names shorten some class names. CURSEMARK_KIMI holds an ItemCurseMarkKimimaro, and
     * CURSEMARK_TAYU holds an ItemCurseMarkTayuya.
     */
    public static ItemCurseMarkSasuke CURSEMARK_SASUKE;
    /**
     * Holds an ItemCurseMarkKimimaro. This is a different object from CURSEMARK_SYRINGE_KIMIMARO,
     * which is an ItemCurseMarkSyringe.
     */
    public static ItemCurseMarkKimimaro CURSEMARK_KIMI;
    /**
     * Holds an ItemCurseMarkTayuya. It is registered next to the other cursed-seal items, in the
     * KG block.
     */
    public static ItemCurseMarkTayuya CURSEMARK_TAYU;
    /**
     * Last of the cursed-seal items. It is registered just before the two summoning senjutsu
     * items.
     */
    public static ItemCurseMarkSakon CURSEMARK_SAKON;

    // Summoning Senjutsu
    public static ItemSlugSenjutsu SLUG_SENJUTSU;
    /**
     * Registered straight after SLUG_SENJUTSU and just before the three steel ItemBlocks.
     */
    public static ItemAxolotlSenjutsu AXOLOTL_SENJUTSU;

    // Susanoo Weapons
    public static ItemSusanooKagutsuchi SUSANOO_KAGUTSUCHI;
    /**
     * Each Susanoo weapon is a class of its own and is registered directly through its field.
     */
    public static ItemSusanooKamuiShuriken SUSANOO_KAMUI_SHURIKEN;
    /**
     * Registered third in the Susanoo block, after SUSANOO_KAMUI_SHURIKEN.
     */
    public static ItemSusanooKrisBlades SUSANOO_KRIS_BLADES;
    /**
     * Registered between SUSANOO_KRIS_BLADES and SUSANOO_DRILL.
     */
    public static ItemSusanooChakram SUSANOO_CHAKRAM;
    /**
     * Assigned a new instance on each call of registerItems.
     */
    public static ItemSusanooDrill SUSANOO_DRILL;
    /**
     * Registered before SUSANOO_GREATSWORD. SUSANOO_KATANAS, declared between these two, is
     * registered later.
     */
    public static ItemSusanooCrossbow SUSANOO_CROSSBOW;
    /**
     * The field name is plural and its class, ItemSusanooKatana, is singular. It is registered
     * after SUSANOO_SCYTHE, not in the position of its declaration.
     */
    public static ItemSusanooKatana SUSANOO_KATANAS;
    /**
     * Registered straight after SUSANOO_CROSSBOW.
     */
    public static ItemSusanooGreatSword SUSANOO_GREATSWORD;
    /**
     * Registered between SUSANOO_GREATSWORD and SUSANOO_KAMA.
     */
    public static ItemSusanooFan SUSANOO_FAN;
    /**
     * The field is SUSANOO_KAMA while its class is ItemSusanooKamas, the reverse of the katana
     * pairing above.
     */
    public static ItemSusanooKamas SUSANOO_KAMA;
    /**
     * Registered before SUSANOO_KATANAS, even though it is declared after it.
     */
    public static ItemSusanooScythe SUSANOO_SCYTHE;
    /**
     * Last Susanoo weapon in both creation and registration.
     */
    public static ItemSusanooSpear SUSANOO_SPEAR;

    // Unique Weapons
    public static ItemTotsukaBlade TOTSUKA_BLADE;
    /**
     * TOTSUKA_BLADE and YATA_MIRROR are registered as a pair, straight after the Susanoo weapons.
     */
    public static ItemYataMirror YATA_MIRROR;

    // Ninja Weapons
    public static ItemBashosen BASHOSEN;
    /**
     * The three shakujo fields are separate classes and are registered one after another.
     */
    public static ItemMadaraShakujo MADARA_SHAKUJO;
    /**
     * Registered between MADARA_SHAKUJO and HAMURA_SHAKUJO.
     */
    public static ItemObitoShakujo OBITO_SHAKUJO;
    /**
     * Registered straight before TEST_WEAPON.
     */
    public static ItemHamuraShakujo HAMURA_SHAKUJO;
    public static ItemTestWeapon TEST_WEAPON;
    /**
     * Registered at the end of the first group of ninja weapons, before BATTLE_AXE.
     */
    public static ItemSakuraAxe SAKURA_AXE;
    /**
     * Registered directly through this field. It starts the second group of ninja weapons.
     */
    public static ItemBattleAxe BATTLE_AXE;
    /**
     * Registered between BATTLE_AXE and KAMA_BLADES.
     */
    public static ItemSpineSword SPINE_SWORD;
    /**
     * ItemKamaBlades is a separate class from ItemSusanooKamas, and the two are registered in
     * different blocks.
     */
    public static ItemKamaBlades KAMA_BLADES;
    /**
     * Last ninja weapon. The eye registrations follow it.
     */
    public static ItemFlute FLUTE;

    // Eyes
    public static ItemDynamicSharingan DYNAMIC_SHARINGAN;
    /**
     * Holds the instance built in registerItems. The item the registry receives is
     * ItemDynamicKetsuryugan.helmet.
     */
    public static ItemDynamicKetsuryugan DYNAMIC_KETSURYUGAN;
    /**
     * Holds the instance built in registerItems. Registration goes through
     * ItemDynamicByakugan.helmet instead.
     */
    public static ItemDynamicByakugan DYNAMIC_BYAKUGAN;
    /**
     * Unlike the three DYNAMIC_ fields, this one is passed to register itself.
     */
    public static ItemTenseiganChakraModeCustom TENSEIGAN_CHAKRA_MODE_CUSTOM;

    // Armor
    public static Item TENSEIGAN_CHAKRA_MODE_BODY;
    /**
     * TENSEIGAN_CHAKRA_MODE_BODY, LEGS and BOOTS hold whatever ItemTenseiganChakraModeArmor held
     * when registerItems copied them. A later change to that class's fields would not reach these.
     */
    public static Item TENSEIGAN_CHAKRA_MODE_LEGS;
    /**
     * Copied from ItemTenseiganChakraModeArmor.boots, and registered as this field's value, not as
     * a fresh read of the class field.
     */
    public static Item TENSEIGAN_CHAKRA_MODE_BOOTS;
    /**
     * After registerItems this refers to the same object as ItemAsuraPathArmorWrapper.INSTANCE.
     */
    public static ItemAsuraPathArmorWrapper ASURA_PATH_ARMOR;

    // ANBU Robes
    public static ItemAnbuRobeBlack ANBU_ROBE_BLACK;
    /**
     * Each robe field receives a new instance, but the robe item that registerItems registers is
     * the class's static body, named in the ANBU block near the end.
     */
    public static ItemAnbuRobeWhite ANBU_ROBE_WHITE;
    /**
     * As with the other robes, the registered object is ItemAnbuRobeWhite.body, named
     * anbu_robe_white_body.
     */
    public static ItemAnbuRobeBlue ANBU_ROBE_BLUE;
    /**
     * The registered item is ItemAnbuRobeBlue.body, not this field's value.
     */
    public static ItemAnbuRobeOrange ANBU_ROBE_ORANGE;
    /**
     * The registered item is ItemAnbuRobeOrange.body.
     */
    public static ItemAnbuRobePink ANBU_ROBE_PINK;
    /**
     * The registered item is ItemAnbuRobePink.body.
     */
    public static ItemAnbuRobeRed ANBU_ROBE_RED;
    /**
     * The registered item is ItemAnbuRobeRed.body.
     */
    public static ItemAnbuRobeGreen ANBU_ROBE_GREEN;
    /**
     * The registered item is ItemAnbuRobeGreen.body.
     */
    public static ItemAnbuRobeYellow ANBU_ROBE_YELLOW;
    /**
     * The registered item is ItemAnbuRobeYellow.body.
     */
    public static ItemAnbuRobeLightBlue ANBU_ROBE_LIGHT_BLUE;
    /**
     * The registered item is ItemAnbuRobeLightBlue.body, named with an underscore between light
     * and blue.
     */
    public static ItemAnbuRobePurple ANBU_ROBE_PURPLE;

    // ANBU Masks
    public static ItemAnbuMaskMenma ANBU_MASK_MENMA;
    /**
     * Masks follow the same pattern as the robes, except that the registered object is each
     * class's static helmet field and not a body field.
     */
    public static ItemAnbuMaskType1 ANBU_MASK_TYPE_1;
    /**
     * The registered object is ItemAnbuMaskType2.helmet under the name anbu_mask_type_2.
     */
    public static ItemAnbuMaskType2 ANBU_MASK_TYPE_2;
    /**
     * The registered object is ItemAnbuMaskType3.helmet.
     */
    public static ItemAnbuMaskType3 ANBU_MASK_TYPE_3;
    /**
     * The registered object is ItemAnbuMaskType4.helmet.
     */
    public static ItemAnbuMaskType4 ANBU_MASK_TYPE_4;
    /**
     * The registered object is ItemAnbuMaskType5.helmet.
     */
    public static ItemAnbuMaskType5 ANBU_MASK_TYPE_5;
    /**
     * The registered object is ItemAnbuMaskType6.helmet.
     */
    public static ItemAnbuMaskType6 ANBU_MASK_TYPE_6;
    /**
     * The registered object is ItemAnbuMaskType7.helmet.
     */
    public static ItemAnbuMaskType7 ANBU_MASK_TYPE_7;
    /**
     * The registered object is ItemAnbuMaskType8.helmet, the last mask in the ANBU block.
     */
    public static ItemAnbuMaskType8 ANBU_MASK_TYPE_8;

    // Akatsuki Robes
    public static ItemAkatsukiRobeBlue AKATSUKI_ROBE_BLUE;
    /**
     * The registered Akatsuki items are the static body fields of these classes. The instances
     * stored in these fields are not passed to register.
     */
    public static ItemAkatsukiRobeDarkGreen AKATSUKI_ROBE_DARK_GREEN;
    /**
     * Registered as ItemAkatsukiRobeGray.body under akatsuki_robe_gray.
     */
    public static ItemAkatsukiRobeGray AKATSUKI_ROBE_GRAY;
    /**
     * Registered as ItemAkatsukiRobeGreen.body. It is distinct from AKATSUKI_ROBE_DARK_GREEN's
     * class.
     */
    public static ItemAkatsukiRobeGreen AKATSUKI_ROBE_GREEN;
    /**
     * Registered as ItemAkatsukiRobeLightBlue.body under akatsuki_robe_light_blue.
     */
    public static ItemAkatsukiRobeLightBlue AKATSUKI_ROBE_LIGHT_BLUE;
    /**
     * Registered as ItemAkatsukiRobeOrange.body.
     */
    public static ItemAkatsukiRobeOrange AKATSUKI_ROBE_ORANGE;
    /**
     * Registered as ItemAkatsukiRobePink.body.
     */
    public static ItemAkatsukiRobePink AKATSUKI_ROBE_PINK;
    /**
     * Registered as ItemAkatsukiRobePurple.body.
     */
    public static ItemAkatsukiRobePurple AKATSUKI_ROBE_PURPLE;
    /**
     * Registered as ItemAkatsukiRobeYellow.body.
     */
    public static ItemAkatsukiRobeYellow AKATSUKI_ROBE_YELLOW;
    /**
     * Registered as ItemAkatsukiRobeRedBlack.body. Its name, akatsuki_robe_redblack, has no
     * underscore between the colours.
     */
    public static ItemAkatsukiRobeRedBlack AKATSUKI_ROBE_REDBLACK;
    /**
     * Registered as ItemAkatsukiRobeWhiteRed.body under akatsuki_robe_whitered, the last Akatsuki
     * entry.
     */
    public static ItemAkatsukiRobeWhiteRed AKATSUKI_ROBE_WHITERED;

    // Training Weights
    public static ItemTrainingWeightsSuperLight TRAINING_WEIGHTS_SUPER_LIGHT;
    /**
     * Training weights are registered directly through these fields, unlike the robes and masks.
     */
    public static ItemTrainingWeightsLight TRAINING_WEIGHTS_LIGHT;
    /**
     * Registered straight after TRAINING_WEIGHTS_SUPER_LIGHT.
     */
    public static ItemTrainingWeightsMiddle TRAINING_WEIGHTS_MIDDLE;
    /**
     * Registered in the middle of the five weights, matching its declaration order.
     */
    public static ItemTrainingWeightsHeavy TRAINING_WEIGHTS_HEAVY;
    /**
     * Registered last among the weights, just before the food items.
     */
    public static ItemTrainingWeightsSuperHeavy TRAINING_WEIGHTS_SUPER_HEAVY;

    // Konoha Gear
    public static ItemKonohaPantsType2 KONOHA_PANTS_TYPE_2;
    /**
     * The class name here is spelled Konohashirt, with a lowercase s, while the pants class is
     * spelled KonohaPants.
     */
    public static ItemKonohashirtType2 KONOHA_SHIRT_TYPE_2;
    /**
     * The registered item is ItemKonohaPantsType3.legs under konoha_pants_3.
     */
    public static ItemKonohaPantsType3 KONOHA_PANTS_TYPE_3;
    /**
     * The registered item is ItemKonohashirtType3.body under konoha_shirt_3, the last Konoha
     * registration.
     */
    public static ItemKonohashirtType3 KONOHA_SHIRT_TYPE_3;

    // Armor Wrappers
    public static Item MIFUNE_ARMOR;
    /**
     * Both stay null until registerItems reaches their assignments near its end.
     */
    public static Item BLACK_WAR_ARMOR;

    // Foods
    public static ItemSugarCookies SUGAR_COOKIES;
    /**
     * Food fields are declared in a different order from the one used to create and register them,
     * and nothing here relies on either order.
     */
    public static ItemCookieDough COOKIE_DOUGH;
    /**
     * Created and registered next to the foods, even though its class comes from the item package.
     */
    public static ItemHashiramaCells HASHIRAMA_CELLS;
    /**
     * Like HASHIRAMA_CELLS, this is created in the food group although its class sits in the item
     * package.
     */
    public static ItemMindAwakeningPills MIND_AWAKENING_PILLS;
    /**
     * Declared near the top of the foods but created and registered last among them.
     */
    public static ItemBeer BEER;
    /**
     * Created third in the food group, straight after COOKIE_DOUGH.
     */
    public static ItemWildBeer WILD_BEER;
    /**
     * A separate class from ItemCookieDough. Both fields are registered one after another.
     */
    public static ItemDoughCookie DOUGH_COOKIE;
    /**
     * Registered between DOUGH_COOKIE and ONIGIRI.
     */
    public static ItemDoughnut DOUGHNUT;
    /**
     * Assigned a new ItemOnigiri on each call of registerItems.
     */
    public static ItemOnigiri ONIGIRI;
    /**
     * ItemCupcake and ItemSprinkledCupcake are separate classes, each with its own field.
     */
    public static ItemCupcake CUPCAKE;
    /**
     * Registered straight after CUPCAKE.
     */
    public static ItemSprinkledCupcake SPRINKLED_CUPCAKE;

    // Cursed Syringes
    public static ItemCurseMarkSyringe CURSEMARK_SYRINGE_SASUKE;
    /**
     * All five cursed syringes are instances of one class, told apart only by the Variant passed
     * to the constructor.
     */
    public static ItemCurseMarkSyringe CURSEMARK_SYRINGE_KIMIMARO;
    /**
     * Built with Variant.TAYUYA.
     */
    public static ItemCurseMarkSyringe CURSEMARK_SYRINGE_TAYUYA;
    /**
     * Built with Variant.SAKON.
     */
    public static ItemCurseMarkSyringe CURSEMARK_SYRINGE_SAKON;
    /**
     * Built with Variant.RANDOM, the fifth separate instance of ItemCurseMarkSyringe.
     */
    public static ItemCurseMarkSyringe CURSEMARK_SYRINGE_RANDOM;

    // KG Syringes
    public static ItemKGSyringe KG_SYRINGE_STEEL;
    /**
     * The eight KG syringes share ItemKGSyringe and differ only by their Variant. Since no
     * registry name is set for them in this class, each instance must carry a distinct one by the
     * time it is registered.
     */
    public static ItemKGSyringe KG_SYRINGE_SWIFT;
    /**
     * Built with Variant.TYPHOON.
     */
    public static ItemKGSyringe KG_SYRINGE_TYPHOON;
    /**
     * Built with Variant.DARK.
     */
    public static ItemKGSyringe KG_SYRINGE_DARK;
    /**
     * Built with Variant.BLACK_LIGHTNING.
     */
    public static ItemKGSyringe KG_SYRINGE_BLACK_LIGHTNING;
    /**
     * Built with Variant.SHARINGAN, a syringe object separate from DYNAMIC_SHARINGAN and
     * ItemDynamicSharingan.helmet.
     */
    public static ItemKGSyringe KG_SYRINGE_SHARINGAN;
    /**
     * Built with Variant.BYAKUGAN.
     */
    public static ItemKGSyringe KG_SYRINGE_BYAKUGAN;
    /**
     * Built with Variant.KETSURYUGAN, the last KG syringe.
     */
    public static ItemKGSyringe KG_SYRINGE_KETSURYUGAN;

    // Crafting Materials
    public static ItemSteelNugget STEEL_NUGGET;
    /**
     * Crafting materials are registered directly through their fields, after the KG syringes and
     * before the named armour pieces.
     */
    public static ItemSteelIngot STEEL_INGOT;
    /**
     * Registered between STEEL_INGOT and CHAKRA_INFUSED_STEEL.
     */
    public static ItemChakraInfusedIron CHAKRA_INFUSED_IRON;
    /**
     * Assigned a new ItemChakraInfusedSteel on each call of registerItems.
     */
    public static ItemChakraInfusedSteel CHAKRA_INFUSED_STEEL;
    /**
     * Registered straight before CHAKRA_INFUSED_CLOTH.
     */
    public static ItemCloth CLOTH;
    /**
     * Last field registered directly. Everything after it in registerItems is named at the point
     * of registration.
     */
    public static ItemChakraInfusedCloth CHAKRA_INFUSED_CLOTH;


    /**
     * Registers the spawn eggs through registerSpawnEgg, then builds the remaining items and
     * registers them. Every non-final field is reassigned on each call, so code that cached an
     * earlier instance keeps the old object.
     */
    @SubscribeEvent
    public static void registerItems(RegistryEvent.Register<Item> event) {
        // Must stay first. The Tenseigan body, legs and boots fields are read from
        // ItemTenseiganChakraModeArmor further down and registered after that.
        ItemTenseiganChakraModeArmor.initArmor();
        // Spawn eggs
        registerSpawnEgg(event, "madara_guardian", 0xFF0000, 0x00FF00);
        // Colours are 24-bit 0xRRGGBB values, primary colour first. For example, 0x0000FF is pure
        // blue, and 0xF44336 splits into red 244, green 67 and blue 54.
        registerSpawnEgg(event, "izuna_guardian", 0x0000FF, 0xF44336);
        // Here 0x4B0082 splits into red 75, green 0 and blue 130, and 0xFF0000 is pure red.
        registerSpawnEgg(event, "nanashi_uchiha", 0x4B0082, 0xFF0000);
        // Primary 0x8B0000 is red 139 with no green or blue. Secondary 0xDC143C is red 220, green
        // 20 and blue 60.
        registerSpawnEgg(event, "fugaku_uchiha", 0x8B0000, 0xDC143C);
        // Each call is independent. If one name is skipped by the duplicate check, the calls after
        // it still run.
        registerSpawnEgg(event, "indra_uchiha", 0x6A0DAD, 0xFF6600);
        registerSpawnEgg(event, "naori_uchiha", 0x00CED1, 0x8B0000);
        registerSpawnEgg(event, "shisui_uchiha", 0x228B22, 0x00FF7F);
        // default_uchiha uses the same primary colour as fugaku_uchiha, 0x8B0000. Colours are not
        // checked for uniqueness, so two eggs may share them.
        registerSpawnEgg(event, "default_uchiha", 0x8B0000, 0xFF4500);
        registerSpawnEgg(event, "sasuke_uchiha", 0x1C1C6E, 0xDDA0DD);
        // 0xF8EAC1 is red 248, green 234 and blue 193. The secondary colour, 0xFFFFFF, is full
        // white.
        registerSpawnEgg(event, "neji_hyuga", 0xF8EAC1, 0xFFFFFF);
        registerSpawnEgg(event, "chino_chinoike", 0xEAD1DC, 0xCC0000);
        // A second call with the same name, for example another "jonin", would hit the containsKey
        // check and leave the first egg in place.
        registerSpawnEgg(event, "medical_ninja_trader", 0xFFFFFF, 0xFFDBBE);
        registerSpawnEgg(event, "taijutsu_scroll_vendor", 0x8B4513, 0xF8EAC1);
        registerSpawnEgg(event, "ninja_armorer_vendor", 0x696969, 0xB87333);
        registerSpawnEgg(event, "genin_ninja", 0x556B2F, 0xDEB887);
        registerSpawnEgg(event, "chunin", 0x4682B4, 0xC0C0C0);
        // Last egg. Its secondary colour, 0xFFD700, is red 255, green 215 and blue 0.
        registerSpawnEgg(event, "jonin", 0x2F2F2F, 0xFFD700);

        // --- SCROLLS ---
        FIRE_CHAKRA_MODE_SCROLL = new ItemFireChakraModeScroll();
        // Every field is assigned before the first register call below. A constructor that throws
        // therefore stops the handler before any of these items are registered, although the spawn
        // eggs above are already in the registry by then.
        FIRE_DRAGON_FLAME_BULLET_SCROLL = new ItemFireDragonBulletScroll();
        // Each constructor runs anew on every call of registerItems, and its object replaces
        // whatever the field held before.
        FLAME_RASENGAN_SCROLL = new ItemFlameRasenganScroll();
        PHOENIX_SAGE_FIRE_SCROLL = new ItemPhoenixSageFireScroll();
        GREAT_WATERFALL_SCROLL = new ItemGreatWaterfallScroll();
        WATER_BEAST_SCROLL = new ItemWaterBeastScroll();
        WATER_QUAKING_PILLAR_SCROLL = new ItemWaterQuakingPillarScroll();
        IZANAMI_SCROLL = new ItemIzanamiScroll();
        IZANAGI_SCROLL = new ItemIzanagiScroll();
        MEDICAL_SCROLL = new ItemMedicalScroll();
        DOJUTSU_MEDICAL_SCROLL = new ItemDojutsuMedicalScroll();
        SLUG_CONTRACT = new ItemSlugContract();
        AXOLOTL_CONTRACT = new ItemAxolotlContract();
        MANGEKYO_AWAKENING_SCROLL = new ItemMangekyoAwakeningScroll();
        // These two are built here. STAT_SCROLL and JUTSU_XP_SCROLL, which are registered between
        // the same neighbours, are not rebuilt.
        RESET_PATH_SCROLL = new ItemResetPathScroll();
        LIMIT_BREAK_STONE = new ItemLimitBreakStone();
        STRONG_FIST_SCROLL = new ItemStrongFistScroll();
        DRUNKEN_FIST_SCROLL = new ItemDrunkenFistScroll();
        DISTURBANCE_SCROLL = new ItemDisturbanceScroll();
        SILENT_FIST_SCROLL = new ItemSilentFistScroll();
        ARHAT_FIST_SCROLL = new ItemArhatFistScroll();
        GENTLE_FIST_SCROLL = new ItemGentleFistScroll();
        // Release objects are built in declaration order. Their registration order differs only in
        // that ACID_RELEASE is registered before BLUE_FLAMES_RELEASE.
        TYPHOON_RELEASE = new ItemTyphoonRelease();
        DARK_RELEASE = new ItemDarkRelease();
        STEEL_RELEASE = new ItemSteelRelease();
        SWIFT_RELEASE = new ItemSwiftRelease();
        BLAZE_RELEASE = new ItemBlazeRelease();
        BLACK_LIGHTNING_RELEASE = new ItemBlackLightningRelease();
        BARRIER_RELEASE = new ItemBarrierRelease();
        INK_RELEASE = new ItemInkRelease();
        BLUE_FLAMES_RELEASE = new ItemBlueFlamesRelease();
        ACID_RELEASE = new ItemAcidRelease();
        SEVEN_HEAVENS = new ItemSevenHeavens();
        CURSEMARK_SASUKE = new ItemCurseMarkSasuke();
        CURSEMARK_KIMI = new ItemCurseMarkKimimaro();
        CURSEMARK_TAYU = new ItemCurseMarkTayuya();
        CURSEMARK_SAKON = new ItemCurseMarkSakon();
        // Both senjutsu items are built last in the scroll section and registered in the same
        // order.
        SLUG_SENJUTSU = new ItemSlugSenjutsu();
        AXOLOTL_SENJUTSU = new ItemAxolotlSenjutsu();


        // Weapon construction follows the field declarations. Registration later reorders only
        // SUSANOO_KATANAS.
        SUSANOO_KAGUTSUCHI = new ItemSusanooKagutsuchi();
        SUSANOO_KAMUI_SHURIKEN = new ItemSusanooKamuiShuriken();
        SUSANOO_KRIS_BLADES = new ItemSusanooKrisBlades();
        SUSANOO_CHAKRAM = new ItemSusanooChakram();
        SUSANOO_DRILL = new ItemSusanooDrill();
        SUSANOO_CROSSBOW = new ItemSusanooCrossbow();
        SUSANOO_KATANAS = new ItemSusanooKatana();
        SUSANOO_GREATSWORD = new ItemSusanooGreatSword();
        SUSANOO_FAN = new ItemSusanooFan();
        SUSANOO_KAMA = new ItemSusanooKamas();
        SUSANOO_SCYTHE = new ItemSusanooScythe();
        SUSANOO_SPEAR = new ItemSusanooSpear();
        // Built after all the Susanoo weapons and registered straight after them.
        TOTSUKA_BLADE = new ItemTotsukaBlade();
        YATA_MIRROR = new ItemYataMirror();
        // Ninja weapons are constructed in declaration order and registered in that order.
        BASHOSEN = new ItemBashosen();
        MADARA_SHAKUJO = new ItemMadaraShakujo();
        OBITO_SHAKUJO = new ItemObitoShakujo();
        HAMURA_SHAKUJO = new ItemHamuraShakujo();
        TEST_WEAPON = new ItemTestWeapon();
        SAKURA_AXE = new ItemSakuraAxe();
        BATTLE_AXE = new ItemBattleAxe();
        SPINE_SWORD = new ItemSpineSword();
        KAMA_BLADES = new ItemKamaBlades();
        FLUTE = new ItemFlute();
        // ItemDynamicSharingan.helmet is read further down, after this construction, so anything
        // this constructor sets up on that class is already done when the read happens.
        DYNAMIC_SHARINGAN = new ItemDynamicSharingan();
        DYNAMIC_KETSURYUGAN = new ItemDynamicKetsuryugan();
        DYNAMIC_BYAKUGAN = new ItemDynamicByakugan();
        // Built here and registered through this same field, unlike the three DYNAMIC_ eyes just
        // above.
        TENSEIGAN_CHAKRA_MODE_CUSTOM = new ItemTenseiganChakraModeCustom();
        // Copies static fields of ItemTenseiganChakraModeArmor, so this has to come after the
        // initArmor call at the top of the method.
        TENSEIGAN_CHAKRA_MODE_BODY = ItemTenseiganChakraModeArmor.body;
        TENSEIGAN_CHAKRA_MODE_LEGS = ItemTenseiganChakraModeArmor.legs;
        TENSEIGAN_CHAKRA_MODE_BOOTS = ItemTenseiganChakraModeArmor.boots;
        // Uses the class's shared INSTANCE rather than a new object, so anything else holding
        // INSTANCE refers to the registered item.
        ASURA_PATH_ARMOR = ItemAsuraPathArmorWrapper.INSTANCE;

        // ANBU ROBES
        ANBU_ROBE_BLACK = new ItemAnbuRobeBlack();
        // Robe instances are built before the static body fields are read in the ANBU block, so
        // any setup these constructors do on their classes has already happened by then.
        ANBU_ROBE_WHITE = new ItemAnbuRobeWhite();
        ANBU_ROBE_BLUE = new ItemAnbuRobeBlue();
        ANBU_ROBE_ORANGE = new ItemAnbuRobeOrange();
        ANBU_ROBE_PINK = new ItemAnbuRobePink();
        ANBU_ROBE_RED = new ItemAnbuRobeRed();
        ANBU_ROBE_GREEN = new ItemAnbuRobeGreen();
        ANBU_ROBE_YELLOW = new ItemAnbuRobeYellow();
        ANBU_ROBE_LIGHT_BLUE = new ItemAnbuRobeLightBlue();
        ANBU_ROBE_PURPLE = new ItemAnbuRobePurple();

        // ANBU MASKS
        ANBU_MASK_MENMA = new ItemAnbuMaskMenma();
        // Mask instances are built before their helmet fields are named and registered near the
        // end of the method.
        ANBU_MASK_TYPE_1 = new ItemAnbuMaskType1();
        ANBU_MASK_TYPE_2 = new ItemAnbuMaskType2();
        ANBU_MASK_TYPE_3 = new ItemAnbuMaskType3();
        ANBU_MASK_TYPE_4 = new ItemAnbuMaskType4();
        ANBU_MASK_TYPE_5 = new ItemAnbuMaskType5();
        ANBU_MASK_TYPE_6 = new ItemAnbuMaskType6();
        ANBU_MASK_TYPE_7 = new ItemAnbuMaskType7();
        ANBU_MASK_TYPE_8 = new ItemAnbuMaskType8();

        // AKATSUKI ROBES
        AKATSUKI_ROBE_BLUE = new ItemAkatsukiRobeBlue();
        // Akatsuki instances are built before their classes' body fields are read for
        // registration.
        AKATSUKI_ROBE_DARK_GREEN = new ItemAkatsukiRobeDarkGreen();
        AKATSUKI_ROBE_GRAY = new ItemAkatsukiRobeGray();
        AKATSUKI_ROBE_GREEN = new ItemAkatsukiRobeGreen();
        AKATSUKI_ROBE_LIGHT_BLUE = new ItemAkatsukiRobeLightBlue();
        AKATSUKI_ROBE_ORANGE = new ItemAkatsukiRobeOrange();
        AKATSUKI_ROBE_PINK = new ItemAkatsukiRobePink();
        AKATSUKI_ROBE_PURPLE = new ItemAkatsukiRobePurple();
        AKATSUKI_ROBE_YELLOW = new ItemAkatsukiRobeYellow();
        AKATSUKI_ROBE_REDBLACK = new ItemAkatsukiRobeRedBlack();
        AKATSUKI_ROBE_WHITERED = new ItemAkatsukiRobeWhiteRed();

        // TRAINING WEIGHTS
        TRAINING_WEIGHTS_SUPER_LIGHT = new ItemTrainingWeightsSuperLight();
        // Training weights are registered as these same objects a little further down.
        TRAINING_WEIGHTS_LIGHT = new ItemTrainingWeightsLight();
        TRAINING_WEIGHTS_MIDDLE = new ItemTrainingWeightsMiddle();
        TRAINING_WEIGHTS_HEAVY = new ItemTrainingWeightsHeavy();
        TRAINING_WEIGHTS_SUPER_HEAVY = new ItemTrainingWeightsSuperHeavy();

        // KONOHA PANTS & SHIRTS
        KONOHA_PANTS_TYPE_2 = new ItemKonohaPantsType2();
        // KonohashirtType2 is built before its body field is registered, and the two pants classes
        // are built before their legs fields are used.
        KONOHA_SHIRT_TYPE_2 = new ItemKonohashirtType2();
        KONOHA_PANTS_TYPE_3 = new ItemKonohaPantsType3();
        KONOHA_SHIRT_TYPE_3 = new ItemKonohashirtType3();

        // FOODS
        SUGAR_COOKIES = new ItemSugarCookies();
        // WILD_BEER is built before BEER here, and that order is kept when they are registered.
        COOKIE_DOUGH = new ItemCookieDough();
        WILD_BEER = new ItemWildBeer();
        DOUGH_COOKIE = new ItemDoughCookie();
        DOUGHNUT = new ItemDoughnut();
        ONIGIRI = new ItemOnigiri();
        CUPCAKE = new ItemCupcake();
        SPRINKLED_CUPCAKE = new ItemSprinkledCupcake();
        HASHIRAMA_CELLS = new ItemHashiramaCells();
        MIND_AWAKENING_PILLS = new ItemMindAwakeningPills();
        BEER = new ItemBeer();

        // CURSED SYRINGES
        CURSEMARK_SYRINGE_SASUKE = new ItemCurseMarkSyringe(ItemCurseMarkSyringe.Variant.SASUKE);
        // Each call makes a separate object. The same Variant used twice would give two items that
        // differ in nothing visible here.
        CURSEMARK_SYRINGE_KIMIMARO = new ItemCurseMarkSyringe(ItemCurseMarkSyringe.Variant.KIMIMARO);
        CURSEMARK_SYRINGE_TAYUYA = new ItemCurseMarkSyringe(ItemCurseMarkSyringe.Variant.TAYUYA);
        CURSEMARK_SYRINGE_SAKON = new ItemCurseMarkSyringe(ItemCurseMarkSyringe.Variant.SAKON);
        CURSEMARK_SYRINGE_RANDOM = new ItemCurseMarkSyringe(ItemCurseMarkSyringe.Variant.RANDOM);

        // KG SYRINGES
        KG_SYRINGE_STEEL = new ItemKGSyringe(ItemKGSyringe.Variant.STEEL);
        // The eight syringes are registered later in the same order they are built.
        KG_SYRINGE_SWIFT = new ItemKGSyringe(ItemKGSyringe.Variant.SWIFT);
        KG_SYRINGE_TYPHOON = new ItemKGSyringe(ItemKGSyringe.Variant.TYPHOON);
        KG_SYRINGE_DARK = new ItemKGSyringe(ItemKGSyringe.Variant.DARK);
        KG_SYRINGE_BLACK_LIGHTNING = new ItemKGSyringe(ItemKGSyringe.Variant.BLACK_LIGHTNING);
        KG_SYRINGE_SHARINGAN = new ItemKGSyringe(ItemKGSyringe.Variant.SHARINGAN);
        KG_SYRINGE_BYAKUGAN = new ItemKGSyringe(ItemKGSyringe.Variant.BYAKUGAN);
        KG_SYRINGE_KETSURYUGAN = new ItemKGSyringe(ItemKGSyringe.Variant.KETSURYUGAN);
        // Crafting materials are the last objects constructed before registration begins.
        STEEL_NUGGET = new ItemSteelNugget();
        STEEL_INGOT = new ItemSteelIngot();
        CHAKRA_INFUSED_IRON = new ItemChakraInfusedIron();
        CHAKRA_INFUSED_STEEL = new ItemChakraInfusedSteel();
        CLOTH = new ItemCloth();
        CHAKRA_INFUSED_CLOTH = new ItemChakraInfusedCloth();



        // Register everything

        // scrolls
        event.getRegistry().register(FIRE_CHAKRA_MODE_SCROLL);
        // Forge rejects an entry with no registry name, and none is set in this stretch, so every
        // object passed here must come out of its constructor already named.
        event.getRegistry().register(FIRE_DRAGON_FLAME_BULLET_SCROLL);
        event.getRegistry().register(FLAME_RASENGAN_SCROLL);
        event.getRegistry().register(PHOENIX_SAGE_FIRE_SCROLL);

        // Each register call fetches the registry from the event again. Every call gets the same
        // item registry.
        event.getRegistry().register(GREAT_WATERFALL_SCROLL);
        event.getRegistry().register(WATER_BEAST_SCROLL);
        event.getRegistry().register(WATER_QUAKING_PILLAR_SCROLL);

        event.getRegistry().register(IZANAMI_SCROLL);
        event.getRegistry().register(IZANAGI_SCROLL);

        // Medical scrolls sit between the genjutsu and summoning scrolls, in the same order as
        // their fields.
        event.getRegistry().register(MEDICAL_SCROLL);
        event.getRegistry().register(DOJUTSU_MEDICAL_SCROLL);

        // The two contracts are registered ahead of MANGEKYO_AWAKENING_SCROLL.
        event.getRegistry().register(SLUG_CONTRACT);
        event.getRegistry().register(AXOLOTL_CONTRACT);
        event.getRegistry().register(MANGEKYO_AWAKENING_SCROLL);

        // These two objects have existed since class initialisation. Every other object registered
        // in this block was created earlier in this method.
        event.getRegistry().register(STAT_SCROLL);
        event.getRegistry().register(JUTSU_XP_SCROLL);

        // Both are registered straight after the two final scrolls and before the taijutsu
        // scrolls.
        event.getRegistry().register(RESET_PATH_SCROLL);
        event.getRegistry().register(LIMIT_BREAK_STONE);

        // The taijutsu scrolls are registered in the same order as they are declared and built.
        event.getRegistry().register(STRONG_FIST_SCROLL);
        event.getRegistry().register(DRUNKEN_FIST_SCROLL);
        event.getRegistry().register(DISTURBANCE_SCROLL);
        event.getRegistry().register(SILENT_FIST_SCROLL);
        event.getRegistry().register(ARHAT_FIST_SCROLL);
        event.getRegistry().register(GENTLE_FIST_SCROLL);

        // The KG block registers releases, cursed seals and then senjutsu. It is separated from
        // the weapons by the three ItemBlocks.
        event.getRegistry().register(TYPHOON_RELEASE);
        event.getRegistry().register(DARK_RELEASE);
        event.getRegistry().register(STEEL_RELEASE);
        event.getRegistry().register(SWIFT_RELEASE);
        event.getRegistry().register(BLAZE_RELEASE);
        event.getRegistry().register(BLACK_LIGHTNING_RELEASE);
        event.getRegistry().register(BARRIER_RELEASE);
        event.getRegistry().register(INK_RELEASE);
        // ACID_RELEASE is registered before BLUE_FLAMES_RELEASE, which reverses their order in the
        // fields and constructors.
        event.getRegistry().register(ACID_RELEASE);
        event.getRegistry().register(BLUE_FLAMES_RELEASE);
        // Registered before the four CURSEMARK_ items, which follow in declaration order.
        event.getRegistry().register(SEVEN_HEAVENS);
        event.getRegistry().register(CURSEMARK_SASUKE);
        event.getRegistry().register(CURSEMARK_KIMI);
        event.getRegistry().register(CURSEMARK_TAYU);
        event.getRegistry().register(CURSEMARK_SAKON);

        // Both senjutsu items are registered through their fields, just before the steel
        // ItemBlocks.
        event.getRegistry().register(SLUG_SENJUTSU);
        event.getRegistry().register(AXOLOTL_SENJUTSU);

        // Forge fires the block registry event before the item one, so these blocks already carry
        // registry names here. Each ItemBlock reuses its block's name, which keeps the item and
        // the block under the same id.
        event.getRegistry().register(new ItemBlock(ShinobiAddonBlocks.STEEL_SHIELD_BLOCK)
                .setRegistryName(ShinobiAddonBlocks.STEEL_SHIELD_BLOCK.getRegistryName()));
        // A new ItemBlock is created each time the handler runs, and it takes the ore block's
        // registry name, as the shield block's ItemBlock does above.
        event.getRegistry().register(new ItemBlock(ShinobiAddonBlocks.STEEL_ORE)
                .setRegistryName(ShinobiAddonBlocks.STEEL_ORE.getRegistryName()));
        // Third and last ItemBlock. Like the other two, it needs STEEL_BLOCK to be non-null and
        // already named when this line runs.
        event.getRegistry().register(new ItemBlock(ShinobiAddonBlocks.STEEL_BLOCK)
                .setRegistryName(ShinobiAddonBlocks.STEEL_BLOCK.getRegistryName()));

        // The Susanoo weapons are registered through their fields. Only SUSANOO_KATANAS is out of
        // declaration order.
        event.getRegistry().register(SUSANOO_KAGUTSUCHI);
        event.getRegistry().register(SUSANOO_KAMUI_SHURIKEN);
        event.getRegistry().register(SUSANOO_KRIS_BLADES);
        event.getRegistry().register(SUSANOO_CHAKRAM);
        event.getRegistry().register(SUSANOO_DRILL);
        event.getRegistry().register(SUSANOO_CROSSBOW);
        event.getRegistry().register(SUSANOO_GREATSWORD);
        event.getRegistry().register(SUSANOO_FAN);
        event.getRegistry().register(SUSANOO_KAMA);
        event.getRegistry().register(SUSANOO_SCYTHE);
        // Registered after SUSANOO_SCYTHE, although it is declared and built before
        // SUSANOO_GREATSWORD.
        event.getRegistry().register(SUSANOO_KATANAS);
        event.getRegistry().register(SUSANOO_SPEAR);

        // Both unique weapons are registered between the Susanoo group and the ninja weapons.
        event.getRegistry().register(TOTSUKA_BLADE);
        event.getRegistry().register(YATA_MIRROR);

        // Ninja weapons are registered through their fields, split into two runs that follow
        // declaration order.
        event.getRegistry().register(BASHOSEN);
        event.getRegistry().register(MADARA_SHAKUJO);
        event.getRegistry().register(OBITO_SHAKUJO);
        event.getRegistry().register(HAMURA_SHAKUJO);
        event.getRegistry().register(TEST_WEAPON);
        event.getRegistry().register(SAKURA_AXE);

        // Second run of ninja weapons, registered in declaration order through FLUTE.
        event.getRegistry().register(BATTLE_AXE);
        event.getRegistry().register(SPINE_SWORD);
        event.getRegistry().register(KAMA_BLADES);
        event.getRegistry().register(FLUTE);

        // Registration goes through each class's static helmet field. The DYNAMIC_ fields assigned
        // above are not the objects passed here.
        event.getRegistry().register(ItemDynamicSharingan.helmet);
        // Reads the static field at this moment, so it must be non-null when the handler reaches
        // it.
        event.getRegistry().register(ItemDynamicKetsuryugan.helmet);
        event.getRegistry().register(ItemDynamicByakugan.helmet);
        // Registered through the field assigned earlier in this method.
        event.getRegistry().register(TENSEIGAN_CHAKRA_MODE_CUSTOM);
        // These three are whatever initArmor left in ItemTenseiganChakraModeArmor. They were
        // copied once above and are not fetched again here.
        event.getRegistry().register(TENSEIGAN_CHAKRA_MODE_BODY);
        event.getRegistry().register(TENSEIGAN_CHAKRA_MODE_LEGS);
        event.getRegistry().register(TENSEIGAN_CHAKRA_MODE_BOOTS);

        // Registers ItemAsuraPathArmorWrapper.INSTANCE, which is the same object ASURA_PATH_ARMOR
        // holds.
        event.getRegistry().register(ASURA_PATH_ARMOR);

        // Training weights go in as the same objects their fields got earlier in this method.
        event.getRegistry().register(TRAINING_WEIGHTS_SUPER_LIGHT);
        event.getRegistry().register(TRAINING_WEIGHTS_LIGHT);
        event.getRegistry().register(TRAINING_WEIGHTS_MIDDLE);
        event.getRegistry().register(TRAINING_WEIGHTS_HEAVY);
        event.getRegistry().register(TRAINING_WEIGHTS_SUPER_HEAVY);

        // Food registration follows construction order, not field declaration order, so WILD_BEER
        // comes third and BEER comes last.
        event.getRegistry().register(SUGAR_COOKIES);
        event.getRegistry().register(COOKIE_DOUGH);
        event.getRegistry().register(WILD_BEER);
        event.getRegistry().register(DOUGH_COOKIE);
        event.getRegistry().register(DOUGHNUT);
        event.getRegistry().register(ONIGIRI);
        event.getRegistry().register(CUPCAKE);
        event.getRegistry().register(SPRINKLED_CUPCAKE);
        event.getRegistry().register(HASHIRAMA_CELLS);
        event.getRegistry().register(MIND_AWAKENING_PILLS);
        event.getRegistry().register(BEER);
        // The five cursed syringes are registered straight after the foods, with RANDOM last.
        event.getRegistry().register(CURSEMARK_SYRINGE_SASUKE);
        event.getRegistry().register(CURSEMARK_SYRINGE_KIMIMARO);
        event.getRegistry().register(CURSEMARK_SYRINGE_TAYUYA);
        event.getRegistry().register(CURSEMARK_SYRINGE_SAKON);
        event.getRegistry().register(CURSEMARK_SYRINGE_RANDOM);

        // The eight KG syringes are registered in the order they were built.
        event.getRegistry().register(KG_SYRINGE_STEEL);
        event.getRegistry().register(KG_SYRINGE_SWIFT);
        event.getRegistry().register(KG_SYRINGE_TYPHOON);
        event.getRegistry().register(KG_SYRINGE_DARK);
        event.getRegistry().register(KG_SYRINGE_BLACK_LIGHTNING);
        event.getRegistry().register(KG_SYRINGE_SHARINGAN);
        event.getRegistry().register(KG_SYRINGE_BYAKUGAN);
        event.getRegistry().register(KG_SYRINGE_KETSURYUGAN);
        // Crafting materials close the direct registrations. After these, each registered object
        // is named as it is registered.
        event.getRegistry().register(STEEL_NUGGET);
        event.getRegistry().register(STEEL_INGOT);
        event.getRegistry().register(CHAKRA_INFUSED_IRON);
        event.getRegistry().register(CHAKRA_INFUSED_STEEL);
        event.getRegistry().register(CLOTH);
        event.getRegistry().register(CHAKRA_INFUSED_CLOTH);


        // ANBU
        event.getRegistry().register(ItemAnbuRobeBlack.body
                .setRegistryName("anbu_robe_black_body")
                .func_77655_b("anbu_robe_black_body")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        // Registry names for these armour pieces are set here, not in their own classes. Forge
        // allows setRegistryName only once per object, so each static body or helmet object can
        // pass through this block a single time. The bare string has no namespace, so Forge
        // prefixes it with the id of the mod active during this event.
        event.getRegistry().register(ItemAnbuRobeWhite.body
                .setRegistryName("anbu_robe_white_body")
                .func_77655_b("anbu_robe_white_body")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        // The chain works because each call returns the item it was invoked on, so register
        // receives the same body object with its name set. The same string is passed to
        // func_77655_b.
        event.getRegistry().register(ItemAnbuRobeBlue.body
                .setRegistryName("anbu_robe_blue_body")
                .func_77655_b("anbu_robe_blue_body")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        event.getRegistry().register(ItemAnbuRobeOrange.body
                .setRegistryName("anbu_robe_orange_body")
                .func_77655_b("anbu_robe_orange_body")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        // Each robe's name follows anbu_robe_<colour>_body and matches its class name. For
        // example, ItemAnbuRobePink gives anbu_robe_pink_body.
        event.getRegistry().register(ItemAnbuRobePink.body
                .setRegistryName("anbu_robe_pink_body")
                .func_77655_b("anbu_robe_pink_body")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        event.getRegistry().register(ItemAnbuRobeRed.body
                .setRegistryName("anbu_robe_red_body")
                .func_77655_b("anbu_robe_red_body")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        event.getRegistry().register(ItemAnbuRobeGreen.body
                .setRegistryName("anbu_robe_green_body")
                .func_77655_b("anbu_robe_green_body")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        event.getRegistry().register(ItemAnbuRobeYellow.body
                .setRegistryName("anbu_robe_yellow_body")
                .func_77655_b("anbu_robe_yellow_body")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        // Two-word colours take an underscore, so ItemAnbuRobeLightBlue becomes
        // anbu_robe_light_blue_body.
        event.getRegistry().register(ItemAnbuRobeLightBlue.body
                .setRegistryName("anbu_robe_light_blue_body")
                .func_77655_b("anbu_robe_light_blue_body")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        // Last robe. It is also the last body field named in the ANBU block before the masks
        // begin.
        event.getRegistry().register(ItemAnbuRobePurple.body
                .setRegistryName("anbu_robe_purple_body")
                .func_77655_b("anbu_robe_purple_body")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        // Register ANBU Masks
        event.getRegistry().register(ItemAnbuMaskMenma.helmet
                .setRegistryName("anbu_mask_menma_helmet")
                .func_77655_b("anbu_mask_menma_helmet")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        // These strings are the items' saved identity. Renaming one, for example anbu_mask_type_1,
        // leaves stacks stored under the old name unresolved in existing worlds. The numbered
        // masks drop the _helmet suffix that the Menma mask keeps, so keep each string exactly as
        // written.
        event.getRegistry().register(ItemAnbuMaskType1.helmet
                .setRegistryName("anbu_mask_type_1")
                .func_77655_b("anbu_mask_type_1")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        // Numbered masks follow anbu_mask_type_N. N is the digit in the class name, so
        // ItemAnbuMaskType2 gives anbu_mask_type_2.
        event.getRegistry().register(ItemAnbuMaskType2.helmet
                .setRegistryName("anbu_mask_type_2")
                .func_77655_b("anbu_mask_type_2")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        event.getRegistry().register(ItemAnbuMaskType3.helmet
                .setRegistryName("anbu_mask_type_3")
                .func_77655_b("anbu_mask_type_3")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        event.getRegistry().register(ItemAnbuMaskType4.helmet
                .setRegistryName("anbu_mask_type_4")
                .func_77655_b("anbu_mask_type_4")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        event.getRegistry().register(ItemAnbuMaskType5.helmet
                .setRegistryName("anbu_mask_type_5")
                .func_77655_b("anbu_mask_type_5")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        event.getRegistry().register(ItemAnbuMaskType6.helmet
                .setRegistryName("anbu_mask_type_6")
                .func_77655_b("anbu_mask_type_6")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        event.getRegistry().register(ItemAnbuMaskType7.helmet
                .setRegistryName("anbu_mask_type_7")
                .func_77655_b("anbu_mask_type_7")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        // The eighth and last numbered mask. It is followed by the Akatsuki robes, which are also
        // registered through body fields.
        event.getRegistry().register(ItemAnbuMaskType8.helmet
                .setRegistryName("anbu_mask_type_8")
                .func_77655_b("anbu_mask_type_8")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        // AKA
        event.getRegistry().register(ItemAkatsukiRobeBlue.body
                .setRegistryName("akatsuki_robe_blue")
                .func_77655_b("akatsuki_robe_blue")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB)
        );
        // Akatsuki names follow akatsuki_robe_<colour> with no _body suffix. DarkGreen becomes
        // dark_green.
        event.getRegistry().register(ItemAkatsukiRobeDarkGreen.body
                .setRegistryName("akatsuki_robe_dark_green")
                .func_77655_b("akatsuki_robe_dark_green")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB)
        );
        event.getRegistry().register(ItemAkatsukiRobeGray.body
                .setRegistryName("akatsuki_robe_gray")
                .func_77655_b("akatsuki_robe_gray")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB)
        );
        event.getRegistry().register(ItemAkatsukiRobeGreen.body
                .setRegistryName("akatsuki_robe_green")
                .func_77655_b("akatsuki_robe_green")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB)
        );
        event.getRegistry().register(ItemAkatsukiRobeLightBlue.body
                .setRegistryName("akatsuki_robe_light_blue")
                .func_77655_b("akatsuki_robe_light_blue")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB)
        );
        event.getRegistry().register(ItemAkatsukiRobeOrange.body
                .setRegistryName("akatsuki_robe_orange")
                .func_77655_b("akatsuki_robe_orange")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB)
        );
        event.getRegistry().register(ItemAkatsukiRobePink.body
                .setRegistryName("akatsuki_robe_pink")
                .func_77655_b("akatsuki_robe_pink")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB)
        );
        event.getRegistry().register(ItemAkatsukiRobePurple.body
                .setRegistryName("akatsuki_robe_purple")
                .func_77655_b("akatsuki_robe_purple")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB)
        );
        event.getRegistry().register(ItemAkatsukiRobeYellow.body
                .setRegistryName("akatsuki_robe_yellow")
                .func_77655_b("akatsuki_robe_yellow")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB)
        );
        // The two-colour names are joined with no underscore: redblack here and whitered below.
        // This differs from dark_green and light_blue.
        event.getRegistry().register(ItemAkatsukiRobeRedBlack.body
                .setRegistryName("akatsuki_robe_redblack")
                .func_77655_b("akatsuki_robe_redblack")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB)
        );
        // Last Akatsuki robe. Like the others, it is put in the addon tab through func_77637_a.
        event.getRegistry().register(ItemAkatsukiRobeWhiteRed.body
                .setRegistryName("akatsuki_robe_whitered")
                .func_77655_b("akatsuki_robe_whitered")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB)
        );


        // Shirts come from the body field of their classes and pants from the legs field. Names
        // here follow the konoha_shirt_N and konoha_pants_N pattern.
        event.getRegistry().register(ItemKonohashirtType2.body
                .setRegistryName("konoha_shirt_2")
                .func_77655_b("konoha_shirt_2")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB)
        );
        // Pants come from the legs field rather than body. The order here is shirt 2, pants 2,
        // pants 3, then shirt 3.
        event.getRegistry().register(ItemKonohaPantsType2.legs
                .setRegistryName("konoha_pants_2")
                .func_77655_b("konoha_pants_2")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB)
        );

        // Named konoha_pants_3, from ItemKonohaPantsType3.legs.
        event.getRegistry().register(ItemKonohaPantsType3.legs
                .setRegistryName("konoha_pants_3")
                .func_77655_b("konoha_pants_3")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB)
        );

        // Named konoha_shirt_3, from ItemKonohashirtType3.body. It is the last Konoha piece.
        event.getRegistry().register(ItemKonohashirtType3.body
                .setRegistryName("konoha_shirt_3")
                .func_77655_b("konoha_shirt_3")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB)
        );

        // MIFUNE_ARMOR stays null until this line runs during the item event, so anything reading
        // it earlier sees null.
        MIFUNE_ARMOR = ItemMifuneArmor.body;
        // ItemMifuneArmor.body must already be non-null here. Otherwise the chained
        // setRegistryName call throws, and the handler stops before BLACK_WAR_ARMOR is reached.
        event.getRegistry().register(MIFUNE_ARMOR
                .setRegistryName("mifune_armor")
                .func_77655_b("mifune_armor")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB)
        );

        // Like MIFUNE_ARMOR, this is assigned from ItemBlackWarArmor.body only at this point, just
        // before it is named and registered.
        BLACK_WAR_ARMOR = ItemBlackWarArmor.body;
        // Last registration in the handler. Its name, black_war_armor, is passed unchanged to both
        // setRegistryName and func_77655_b.
        event.getRegistry().register(BLACK_WAR_ARMOR
                .setRegistryName("black_war_armor")
                .func_77655_b("black_war_armor")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB)
        );


    }




    /**
     * Registers one spawn egg under dynamicdojutsu:custom_spawn_egg_ plus the lowercased name and
     * records it in CUSTOM_SPAWN_EGGS. If that name is already in the registry, it does nothing
     * apart from the stderr message.
     */
    private static void registerSpawnEgg(RegistryEvent.Register<Item> event,
                                         String entityName, int primaryColor, int secondaryColor) {
        // Lowercased so this name matches the ResourceLocation path checked below and the holder
        // strings above. "madara_guardian" passes through unchanged, while "Madara_Guardian" would
        // produce the same name.
        String registryName = "custom_spawn_egg_" + entityName.toLowerCase();

        // Skip eggs whose registry name is already taken
        ResourceLocation loc = new ResourceLocation("dynamicdojutsu", registryName);

        // A taken name is reported on stderr, and the method returns before constructing anything.
        // The earlier entry stays, and the skipped egg is not added to CUSTOM_SPAWN_EGGS.
        if (event.getRegistry().containsKey(loc)) {
            // Goes to stderr rather than through a logger. For example, a second "chunin" call
            // prints "[ShinobiAddon] Spawn egg already registered: custom_spawn_egg_chunin".
            System.err.println("[ShinobiAddon] Spawn egg already registered: " + registryName);
            // Returning here leaves the registry and CUSTOM_SPAWN_EGGS as they were, so a repeated
            // name costs only the printed line.
            return;
        }

        // Receives the raw entityName, not the lowercased registryName built above.
        ItemCustomSpawnEgg spawnEgg = new ItemCustomSpawnEgg(
                "dynamicdojutsu",
                entityName,
                primaryColor,
                secondaryColor
        );

        // The egg is added to the list only after register returns, so a register call that throws
        // leaves CUSTOM_SPAWN_EGGS unchanged.
        event.getRegistry().register(spawnEgg);
        // Entries are appended in call order. With the calls in registerItems, the first element
        // is the madara_guardian egg and the last is the jonin egg.
        CUSTOM_SPAWN_EGGS.add(spawnEgg);
    }
}
