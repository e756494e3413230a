/*
 * Creates the mod's items and registers them with Forge's Item registry. Forge calls registerItems
 * when the Item registry event fires. That method runs the Tenseigan armor setup, then registers
 * twelve spawn eggs through registerSpawnEgg, then builds the other items into static fields and
 * registers them. It also registers item forms of three blocks and the armor pieces held inside
 * wrapper objects. Most fields stay null until registerItems runs; two scrolls are built when the
 * class loads, and Forge fills the spawn-egg holders after registration. CUSTOM_SPAWN_EGGS
 * collects each egg that registerSpawnEgg actually registered.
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


@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class ShinobiAddonItems {

    /**
     * Filled only by registerSpawnEgg, in call order, and only with eggs it actually registered; a
     * skipped duplicate is not added. Code that reads it before the Item registry event has run
     * sees an empty list. The list is public and mutable, so anything that adds or removes entries
     * changes what later readers see.
     */
    public static final List<Item> CUSTOM_SPAWN_EGGS = new ArrayList<>();

    // Holders
    @GameRegistry.ObjectHolder("shinobiaddon:custom_spawn_egg_madara_guardian") public static final Item CUSTOM_SPAWN_EGG_MADARA_GUARDIAN = null;
    /**
     * These holder fields, including the madara_guardian one just above, are set by Forge through
     * reflection once item registration finishes, to the item registered under the quoted id;
     * before that they read null. Each id is "shinobiaddon:custom_spawn_egg_" plus one entity name
     * passed to registerSpawnEgg in registerItems. For example, "izuna_guardian" becomes
     * "custom_spawn_egg_izuna_guardian". If an egg's name is changed there without changing the
     * matching string here, no item carries that id and nothing is injected into the field.
     */
    @GameRegistry.ObjectHolder("shinobiaddon:custom_spawn_egg_izuna_guardian") public static final Item CUSTOM_SPAWN_EGG_IZUNA_GUARDIAN = null;
    @GameRegistry.ObjectHolder("shinobiaddon:custom_spawn_egg_neji_hyuga") public static final Item CUSTOM_SPAWN_EGG_NEJI_HYUGA = null;
    @GameRegistry.ObjectHolder("shinobiaddon:custom_spawn_egg_chino_chinoike") public static final Item CUSTOM_SPAWN_EGG_CHINO_CHINOIKE = null;
    /**
     * The holders are matched by id, not by position, so their order here differs from the order
     * of the registerSpawnEgg calls without effect; neji_hyuga, chino_chinoike and
     * medical_ninja_trader are registered last even though they are declared among the first
     * holders.
     */
    @GameRegistry.ObjectHolder("shinobiaddon:custom_spawn_egg_medical_ninja_trader") public static final Item CUSTOM_SPAWN_EGG_MEDICAL_NINJA_TRADER = null;
    @GameRegistry.ObjectHolder("shinobiaddon:custom_spawn_egg_nanashi_uchiha") public static final Item CUSTOM_SPAWN_EGG_NANASHI_UCHIHA = null;
    @GameRegistry.ObjectHolder("shinobiaddon:custom_spawn_egg_fugaku_uchiha") public static final Item CUSTOM_SPAWN_EGG_FUGAKU_UCHIHA = null;
    @GameRegistry.ObjectHolder("shinobiaddon:custom_spawn_egg_indra_uchiha") public static final Item CUSTOM_SPAWN_EGG_INDRA_UCHIHA = null;
    @GameRegistry.ObjectHolder("shinobiaddon:custom_spawn_egg_naori_uchiha") public static final Item CUSTOM_SPAWN_EGG_NAORI_UCHIHA = null;
    @GameRegistry.ObjectHolder("shinobiaddon:custom_spawn_egg_shisui_uchiha") public static final Item CUSTOM_SPAWN_EGG_SHISUI_UCHIHA = null;
    @GameRegistry.ObjectHolder("shinobiaddon:custom_spawn_egg_default_uchiha") public static final Item CUSTOM_SPAWN_EGG_DEFAULT_UCHIHA = null;
    @GameRegistry.ObjectHolder("shinobiaddon:custom_spawn_egg_sasuke_uchiha") public static final Item CUSTOM_SPAWN_EGG_SASUKE_UCHIHA = null;

    //Jutsu
    public static ItemFireChakraModeScroll FIRE_CHAKRA_MODE_SCROLL;
    /**
     * This field and the jutsu scroll fields below it, starting with FIRE_CHAKRA_MODE_SCROLL
     * above, are not final and are assigned only inside registerItems, so they are null until the
     * Item registry event has been handled.
     */
    public static ItemFireDragonBulletScroll FIRE_DRAGON_FLAME_DRAGON_SCROLL;
    public static ItemFlameRasenganScroll FLAME_RASENGAN_SCROLL;
    public static ItemPhoenixSageFireScroll PHOENIX_SAGE_FIRE_SCROLL;
    public static ItemGreatWaterfallScroll GREAT_WATERFALL_SCROLL;
    public static ItemWaterBeastScroll WATER_BEAST_SCROLL;
    public static ItemWaterQuakingPillarScroll WATER_QUAKING_PILLAR_SCROLL;
    public static ItemIzanamiScroll IZANAMI_SCROLL;
    public static ItemIzanagiScroll IZANAGI_SCROLL;
    public static ItemMedicalScroll MEDICAL_SCROLL;
    public static ItemDojutsuMedicalScroll DOJUTSU_MEDICAL_SCROLL;
    public static ItemSlugContract SLUG_CONTRACT;
    public static ItemAxolotlContract AXOLOTL_CONTRACT;
    public static ItemMangekyoAwakeningScroll MANGEKYO_AWAKENING_SCROLL;
    /**
     * Unlike its neighbours, this scroll and JUTSU_XP_SCROLL are final and built when the class
     * initializes, so they exist before any registry event; registerItems only registers them and
     * never creates them again.
     */
    public static final Item STAT_SCROLL = new ItemStatScroll();
    public static final Item JUTSU_XP_SCROLL = new ItemJutsuXpScroll();
    public static ItemResetPathScroll RESET_PATH_SCROLL;
    public static ItemStrongFistScroll STRONG_FIST_SCROLL;
    public static ItemDrunkenFistScroll DRUNKEN_FIST_SCROLL;
    public static ItemDisturbanceScroll DISTURBANCE_SCROLL;
    public static ItemSilentFistScroll SILENT_FIST_SCROLL;
    public static ItemArhatFistScroll ARHAT_FIST_SCROLL;
    public static ItemGentleFistScroll GENTLE_FIST_SCROLL;

    /**
     * Items from the KGs package, each built with a no-argument constructor in registerItems and
     * passed to the registry directly, without a registry name being set in this class.
     */
    public static ItemTyphoonRelease TYPHOON_RELEASE;
    public static ItemDarkRelease DARK_RELEASE;
    public static ItemSteelRelease STEEL_RELEASE;
    public static ItemSwiftRelease SWIFT_RELEASE;
    public static ItemBlazeRelease BLAZE_RELEASE;
    public static ItemBlackLightningRelease BLACK_LIGHTNING_RELEASE;
    public static ItemBarrierRelease BARRIER_RELEASE;
    public static ItemInkRelease INK_RELEASE;
    public static ItemBlueFlamesRelease BLUE_FLAMES_RELEASE;
    public static ItemAcidRelease ACID_RELEASE;

    /**
     * Registered alongside the KGs release items, right after BLUE_FLAMES_RELEASE.
     */
    public static ItemSevenHeavens SEVEN_HEAVENS;

    /**
     * These four curse mark items are separate classes, distinct from the five CURSEMARK_SYRINGE
     * fields further down, which all share ItemCurseMarkSyringe.
     */
    public static ItemCurseMarkSasuke CURSEMARK_SASUKE;
    public static ItemCurseMarkKimimaro CURSEMARK_KIMI;
    public static ItemCurseMarkTayuya CURSEMARK_TAYU;
    public static ItemCurseMarkSakon CURSEMARK_SAKON;

    /**
     * Both senjutsu items are registered right after the four curse mark items.
     */
    public static ItemSlugSenjutsu SLUG_SENJUTSU;
    public static ItemAxolotlSenjutsu AXOLOTL_SENJUTSU;

    /**
     * The Susanoo weapons are built in the order declared here but registered in a slightly
     * different order (the katanas come after the scythe); each field is still assigned before any
     * register call reads it.
     */
    public static ItemSusanooKagutsuchi SUSANOO_KAGUTSUCHI;
    public static ItemSusanooKamuiShuriken SUSANOO_KAMUI_SHURIKEN;
    public static ItemSusanooKrisBlades SUSANOO_KRIS_BLADES;
    public static ItemSusanooChakram SUSANOO_CHAKRAM;
    public static ItemSusanooDrill SUSANOO_DRILL;
    public static ItemSusanooCrossbow SUSANOO_CROSSBOW;
    public static ItemSusanooKatana SUSANOO_KATANAS;
    public static ItemSusanooGreatSword SUSANOO_GREATSWORD;
    public static ItemSusanooFan SUSANOO_FAN;
    public static ItemSusanooKamas SUSANOO_KAMA;
    public static ItemSusanooScythe SUSANOO_SCYTHE;
    public static ItemSusanooSpear SUSANOO_SPEAR;

    // Items
    public static ItemTotsukaBlade TOTSUKA_BLADE;
    /**
     * TOTSUKA_BLADE above, this mirror and BASHOSEN are built with no arguments and registered
     * directly.
     */
    public static ItemYataMirror YATA_MIRROR;
    public static ItemBashosen BASHOSEN;

    /**
     * The three shakujo fields are built and registered the same way, directly after BASHOSEN.
     */
    public static ItemMadaraShakujo MADARA_SHAKUJO;
    public static ItemObitoShakujo OBITO_SHAKUJO;
    public static ItemHamuraShakujo HAMURA_SHAKUJO;

    public static ItemTestWeapon TEST_WEAPON;

    /**
     * The axes, the sword, the kama blades and the flute are registered as built, with no name set
     * in this class.
     */
    public static ItemSakuraAxe SAKURA_AXE;
    public static ItemBattleAxe BATTLE_AXE;
    public static ItemSpineSword SPINE_SWORD;
    public static ItemKamaBlades KAMA_BLADES;
    public static ItemFlute FLUTE;

    /**
     * These fields hold wrapper objects, but registerItems registers only each wrapper's helmet
     * field, so the registry holds the helmet item while these fields keep the wrapper.
     */
    public static ItemDynamicSharingan DYNAMIC_SHARINGAN;
    public static ItemDynamicKetsuryugan DYNAMIC_KETSURYUGAN;
    public static ItemDynamicByakugan DYNAMIC_BYAKUGAN;

    /**
     * TENSEIGAN_CHAKRA_MODE_CUSTOM is constructed here, while the three Item fields after it are
     * copied from static fields of ItemTenseiganChakraModeArmor after its initArmor has been
     * called.
     */
    public static ItemTenseiganChakraModeCustom TENSEIGAN_CHAKRA_MODE_CUSTOM;
    public static Item TENSEIGAN_CHAKRA_MODE_BODY;
    public static Item TENSEIGAN_CHAKRA_MODE_LEGS;
    public static Item TENSEIGAN_CHAKRA_MODE_BOOTS;

    /**
     * Taken from the wrapper class's shared INSTANCE rather than constructed, so this field and
     * ItemAsuraPathArmorWrapper.INSTANCE refer to the same object.
     */
    public static ItemAsuraPathArmorWrapper ASURA_PATH_ARMOR;

    /**
     * Wrapper objects for robes and masks; registerItems registers their body field (robes) or
     * helmet field (masks), and gives each piece its registry name at that point.
     */
    public static ItemAnbuRobeBlack ANBU_ROBE_BLACK;
    public static ItemAnbuRobeWhite ANBU_ROBE_WHITE;
    public static ItemAnbuRobeBlue ANBU_ROBE_BLUE;
    public static ItemAnbuRobeOrange ANBU_ROBE_ORANGE;
    public static ItemAnbuRobePink ANBU_ROBE_PINK;
    public static ItemAnbuRobeRed ANBU_ROBE_RED;
    public static ItemAnbuRobeGreen ANBU_ROBE_GREEN;
    public static ItemAnbuRobeYellow ANBU_ROBE_YELLOW;
    public static ItemAnbuRobeLightBlue ANBU_ROBE_LIGHT_BLUE;
    public static ItemAnbuRobePurple ANBU_ROBE_PURPLE;
    public static ItemAnbuMaskMenma ANBU_MASK_MENMA;
    public static ItemAnbuMaskType1 ANBU_MASK_TYPE_1;
    public static ItemAnbuMaskType2 ANBU_MASK_TYPE_2;
    public static ItemAnbuMaskType3 ANBU_MASK_TYPE_3;
    public static ItemAnbuMaskType4 ANBU_MASK_TYPE_4;
    public static ItemAnbuMaskType5 ANBU_MASK_TYPE_5;
    public static ItemAnbuMaskType6 ANBU_MASK_TYPE_6;
    public static ItemAnbuMaskType7 ANBU_MASK_TYPE_7;
    public static ItemAnbuMaskType8 ANBU_MASK_TYPE_8;

    /**
     * Also wrappers whose body field is registered; their ids have no "_body" suffix, unlike the
     * Anbu robe ids.
     */
    public static ItemAkatsukiRobeBlue AKATSUKI_ROBE_BLUE;
    public static ItemAkatsukiRobeDarkGreen AKATSUKI_ROBE_DARK_GREEN;
    public static ItemAkatsukiRobeGray AKATSUKI_ROBE_GRAY;
    public static ItemAkatsukiRobeGreen AKATSUKI_ROBE_GREEN;
    public static ItemAkatsukiRobeLightBlue AKATSUKI_ROBE_LIGHT_BLUE;
    public static ItemAkatsukiRobeOrange AKATSUKI_ROBE_ORANGE;
    public static ItemAkatsukiRobePink AKATSUKI_ROBE_PINK;
    public static ItemAkatsukiRobePurple AKATSUKI_ROBE_PURPLE;
    public static ItemAkatsukiRobeYellow AKATSUKI_ROBE_YELLOW;
    public static ItemAkatsukiRobeRedBlack AKATSUKI_ROBE_REDBLACK;
    public static ItemAkatsukiRobeWhiteRed AKATSUKI_ROBE_WHITERED;

    /**
     * The five training weight items are registered directly as constructed, not through an inner
     * piece.
     */
    public static ItemTrainingWeightsSuperLight TRAINING_WEIGHTS_SUPER_LIGHT;
    public static ItemTrainingWeightsLight TRAINING_WEIGHTS_LIGHT;
    public static ItemTrainingWeightsMiddle TRAINING_WEIGHTS_MIDDLE;
    public static ItemTrainingWeightsHeavy TRAINING_WEIGHTS_HEAVY;
    public static ItemTrainingWeightsSuperHeavy TRAINING_WEIGHTS_SUPER_HEAVY;

    /**
     * For the Konoha clothing wrappers, registerItems registers the legs field of the pants types
     * and the body field of the shirt types.
     */
    public static ItemKonohaPantsType2 KONOHA_PANTS_TYPE_2;

    public static ItemKonohashirtType2 KONOHA_SHIRT_TYPE_2;

    public static ItemKonohaPantsType3 KONOHA_PANTS_TYPE_3;

    public static ItemKonohashirtType3 KONOHA_SHIRT_TYPE_3;

    /**
     * Declared as plain Item and assigned only in registerItems, from the static body field of
     * ItemMifuneArmor, then named and registered there; BLACK_WAR_ARMOR below is handled the same
     * way with ItemBlackWarArmor.
     */
    public static Item MIFUNE_ARMOR;

    public static Item BLACK_WAR_ARMOR;

    /**
     * The food and consumable items are constructed in two groups, and registered in matching
     * groups.
     */
    public static ItemSugarCookies SUGAR_COOKIES;
    public static ItemCookieDough COOKIE_DOUGH;
    public static ItemHashiramaCells HASHIRAMA_CELLS;
    public static ItemMindAwakeningPills MIND_AWAKENING_PILLS;
    public static ItemBeer BEER;
    public static ItemWildBeer WILD_BEER;
    public static ItemDoughCookie DOUGH_COOKIE;
    public static ItemDoughnut DOUGHNUT;
    public static ItemOnigiri ONIGIRI;
    public static ItemCupcake CUPCAKE;
    public static ItemSprinkledCupcake SPRINKLED_CUPCAKE;



    /**
     * All five fields are instances of one class and differ only in the Variant passed to the
     * constructor. No registry name is set on them in this class, and the registry needs a
     * distinct non-null name for each entry, so each variant must give its instance its own name.
     */
    public static ItemCurseMarkSyringe CURSEMARK_SYRINGE_SASUKE;
    public static ItemCurseMarkSyringe CURSEMARK_SYRINGE_KIMIMARO;
    public static ItemCurseMarkSyringe CURSEMARK_SYRINGE_TAYUYA;
    public static ItemCurseMarkSyringe CURSEMARK_SYRINGE_SAKON;
    public static ItemCurseMarkSyringe CURSEMARK_SYRINGE_RANDOM;

    /**
     * The material items are built and registered as a block at the end of the main registration
     * sequence.
     */
    public static ItemSteelNugget STEEL_NUGGET;
    public static ItemSteelIngot STEEL_INGOT;

    public static ItemChakraInfusedIron CHAKRA_INFUSED_IRON;
    public static ItemChakraInfusedSteel CHAKRA_INFUSED_STEEL;

    public static ItemCloth CLOTH;
    public static ItemChakraInfusedCloth CHAKRA_INFUSED_CLOTH;

    /**
     * Item registry handler, in this order: run initArmor, register the spawn eggs, assign every
     * remaining field, register those items and the three block items, and last name and register
     * the pieces taken from armor wrappers. Each register call reads a field assigned earlier in
     * the same method, so construction has to come before registration.
     */
    @SubscribeEvent
    public static void registerItems(final RegistryEvent.Register<Item> event) {

        // Runs before anything else so that its body, legs and boots static fields have been set
        // up before they are copied into the TENSEIGAN_CHAKRA_MODE fields further down in this
        // method.
        ItemTenseiganChakraModeArmor.initArmor();

        // Enregistrement des Spawn Eggs
        registerSpawnEgg(event, "madara_guardian", 0xFF0000, 0x00FF00);
        // The spawn eggs go first, each through registerSpawnEgg, which skips any id the registry
        // already holds. The two ints are passed unchanged as the primary and secondary colours of
        // the egg; the madara_guardian call just above follows the same pattern.
        registerSpawnEgg(event, "izuna_guardian", 0x0000FF, 0xF44336);
        registerSpawnEgg(event, "nanashi_uchiha", 0x4B0082, 0xFF0000);
        registerSpawnEgg(event, "fugaku_uchiha", 0x8B0000, 0xDC143C);
        registerSpawnEgg(event, "indra_uchiha", 0x6A0DAD, 0xFF6600);
        registerSpawnEgg(event, "naori_uchiha", 0x00CED1, 0x8B0000);
        registerSpawnEgg(event, "shisui_uchiha", 0x228B22, 0x00FF7F);
        registerSpawnEgg(event, "default_uchiha", 0x8B0000, 0xFF4500);
        registerSpawnEgg(event, "sasuke_uchiha", 0x1C1C6E, 0xDDA0DD);
        // Each name here, as in the calls above, is already lowercase, so registerSpawnEgg's
        // lowercasing leaves it unchanged and the resulting id equals the matching holder string.
        registerSpawnEgg(event, "neji_hyuga", 0xF8EAC1, 0xFFFFFF);
        registerSpawnEgg(event, "chino_chinoike", 0xEAD1DC, 0xCC0000);
        registerSpawnEgg(event, "medical_ninja_trader", 0xFFFFFF, 0xFFDBBE);


        // Construction phase: every non-final item field that is registered below gets its
        // instance here. A field registered before being assigned would hand null to the registry.
        FIRE_CHAKRA_MODE_SCROLL = new ItemFireChakraModeScroll();
        FIRE_DRAGON_FLAME_DRAGON_SCROLL = new ItemFireDragonBulletScroll();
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
        RESET_PATH_SCROLL = new ItemResetPathScroll();
        STRONG_FIST_SCROLL = new ItemStrongFistScroll();
        DRUNKEN_FIST_SCROLL = new ItemDrunkenFistScroll();
        DISTURBANCE_SCROLL = new ItemDisturbanceScroll();
        SILENT_FIST_SCROLL = new ItemSilentFistScroll();
        ARHAT_FIST_SCROLL = new ItemArhatFistScroll();
        GENTLE_FIST_SCROLL = new ItemGentleFistScroll();
        // The KGs release items are built here; BLUE_FLAMES_RELEASE is built before ACID_RELEASE
        // but registered after it.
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
        // The curse mark items and the two senjutsu items after them use no-argument constructors.
        CURSEMARK_SASUKE = new ItemCurseMarkSasuke();
        CURSEMARK_KIMI = new ItemCurseMarkKimimaro();
        CURSEMARK_TAYU = new ItemCurseMarkTayuya();
        CURSEMARK_SAKON = new ItemCurseMarkSakon();
        SLUG_SENJUTSU = new ItemSlugSenjutsu();
        AXOLOTL_SENJUTSU = new ItemAxolotlSenjutsu();
        // The Susanoo weapons and the other weapons that follow are constructed in sequence,
        // before any of them is registered.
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
        TOTSUKA_BLADE = new ItemTotsukaBlade();
        YATA_MIRROR = new ItemYataMirror();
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
        // Only the wrappers are built here; the registered objects are their helmet fields, read
        // when the registry calls run.
        DYNAMIC_SHARINGAN = new ItemDynamicSharingan();
        DYNAMIC_KETSURYUGAN = new ItemDynamicKetsuryugan();
        DYNAMIC_BYAKUGAN = new ItemDynamicByakugan();
        TENSEIGAN_CHAKRA_MODE_CUSTOM = new ItemTenseiganChakraModeCustom();
        // These copies read the static fields of ItemTenseiganChakraModeArmor, which depend on
        // initArmor having run at the top of this method; the fields are declared as Item, so any
        // Item subtype fits.
        TENSEIGAN_CHAKRA_MODE_BODY = ItemTenseiganChakraModeArmor.body;
        TENSEIGAN_CHAKRA_MODE_LEGS = ItemTenseiganChakraModeArmor.legs;
        TENSEIGAN_CHAKRA_MODE_BOOTS = ItemTenseiganChakraModeArmor.boots;
        // Reuses the shared INSTANCE rather than constructing a new wrapper.
        ASURA_PATH_ARMOR = ItemAsuraPathArmorWrapper.INSTANCE;

        // The Anbu robe and mask wrappers are built here; their inner pieces get registry names
        // only near the end of this method.
        ANBU_ROBE_BLACK = new ItemAnbuRobeBlack();
        ANBU_ROBE_WHITE = new ItemAnbuRobeWhite();
        ANBU_ROBE_BLUE = new ItemAnbuRobeBlue();
        ANBU_ROBE_ORANGE = new ItemAnbuRobeOrange();
        ANBU_ROBE_PINK = new ItemAnbuRobePink();
        ANBU_ROBE_RED = new ItemAnbuRobeRed();
        ANBU_ROBE_GREEN = new ItemAnbuRobeGreen();
        ANBU_ROBE_YELLOW = new ItemAnbuRobeYellow();
        ANBU_ROBE_LIGHT_BLUE = new ItemAnbuRobeLightBlue();
        ANBU_ROBE_PURPLE = new ItemAnbuRobePurple();
        ANBU_MASK_MENMA = new ItemAnbuMaskMenma();
        ANBU_MASK_TYPE_1 = new ItemAnbuMaskType1();
        ANBU_MASK_TYPE_2 = new ItemAnbuMaskType2();
        ANBU_MASK_TYPE_3 = new ItemAnbuMaskType3();
        ANBU_MASK_TYPE_4 = new ItemAnbuMaskType4();
        ANBU_MASK_TYPE_5 = new ItemAnbuMaskType5();
        ANBU_MASK_TYPE_6 = new ItemAnbuMaskType6();
        ANBU_MASK_TYPE_7 = new ItemAnbuMaskType7();
        ANBU_MASK_TYPE_8 = new ItemAnbuMaskType8();

        // The Akatsuki wrappers are built here and named only when their body pieces are
        // registered.
        AKATSUKI_ROBE_BLUE = new ItemAkatsukiRobeBlue();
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

        // The training weights are built from lightest to heaviest and registered in that same
        // order.
        TRAINING_WEIGHTS_SUPER_LIGHT = new ItemTrainingWeightsSuperLight();
        TRAINING_WEIGHTS_LIGHT = new ItemTrainingWeightsLight();
        TRAINING_WEIGHTS_MIDDLE = new ItemTrainingWeightsMiddle();
        TRAINING_WEIGHTS_HEAVY = new ItemTrainingWeightsHeavy();
        TRAINING_WEIGHTS_SUPER_HEAVY = new ItemTrainingWeightsSuperHeavy();


        // The pants and shirt wrappers are built in pairs per type; later, only their legs or body
        // pieces are named and registered.
        KONOHA_PANTS_TYPE_2 = new ItemKonohaPantsType2();
        KONOHA_SHIRT_TYPE_2 = new ItemKonohashirtType2();

        KONOHA_PANTS_TYPE_3 = new ItemKonohaPantsType3();
        KONOHA_SHIRT_TYPE_3 = new ItemKonohashirtType3();


        // The food is built in two groups; HASHIRAMA_CELLS, MIND_AWAKENING_PILLS and BEER follow
        // after the cupcakes, and the register calls keep that grouping.
        SUGAR_COOKIES = new ItemSugarCookies();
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

        // Five instances of the one syringe class are created, one per Variant constant, including
        // RANDOM.
        CURSEMARK_SYRINGE_SASUKE = new ItemCurseMarkSyringe(ItemCurseMarkSyringe.Variant.SASUKE);
        CURSEMARK_SYRINGE_KIMIMARO = new ItemCurseMarkSyringe(ItemCurseMarkSyringe.Variant.KIMIMARO);
        CURSEMARK_SYRINGE_TAYUYA = new ItemCurseMarkSyringe(ItemCurseMarkSyringe.Variant.TAYUYA);
        CURSEMARK_SYRINGE_SAKON = new ItemCurseMarkSyringe(ItemCurseMarkSyringe.Variant.SAKON);
        CURSEMARK_SYRINGE_RANDOM = new ItemCurseMarkSyringe(ItemCurseMarkSyringe.Variant.RANDOM);

        // The steel, chakra-infused and cloth items are created last in the construction phase.
        STEEL_NUGGET = new ItemSteelNugget();
        STEEL_INGOT = new ItemSteelIngot();
        CHAKRA_INFUSED_IRON = new ItemChakraInfusedIron();
        CHAKRA_INFUSED_STEEL = new ItemChakraInfusedSteel();
        CLOTH = new ItemCloth();
        CHAKRA_INFUSED_CLOTH = new ItemChakraInfusedCloth();



        // Registration phase: each item goes to event.getRegistry(), and all fields read here were
        // assigned above.
        event.getRegistry().register(FIRE_CHAKRA_MODE_SCROLL);
        event.getRegistry().register(FIRE_DRAGON_FLAME_DRAGON_SCROLL);
        event.getRegistry().register(FLAME_RASENGAN_SCROLL);
        event.getRegistry().register(PHOENIX_SAGE_FIRE_SCROLL);
        event.getRegistry().register(GREAT_WATERFALL_SCROLL);
        event.getRegistry().register(WATER_BEAST_SCROLL);
        event.getRegistry().register(WATER_QUAKING_PILLAR_SCROLL);
        event.getRegistry().register(IZANAMI_SCROLL);
        event.getRegistry().register(IZANAGI_SCROLL);
        event.getRegistry().register(MEDICAL_SCROLL);
        event.getRegistry().register(DOJUTSU_MEDICAL_SCROLL);
        event.getRegistry().register(SLUG_CONTRACT);
        event.getRegistry().register(AXOLOTL_CONTRACT);
        event.getRegistry().register(MANGEKYO_AWAKENING_SCROLL);
        // These two are the final fields built at class initialization; they are registered here
        // like the rest.
        event.getRegistry().register(STAT_SCROLL);
        event.getRegistry().register(JUTSU_XP_SCROLL);
        event.getRegistry().register(RESET_PATH_SCROLL);
        event.getRegistry().register(STRONG_FIST_SCROLL);
        event.getRegistry().register(DRUNKEN_FIST_SCROLL);
        event.getRegistry().register(DISTURBANCE_SCROLL);
        event.getRegistry().register(SILENT_FIST_SCROLL);
        event.getRegistry().register(ARHAT_FIST_SCROLL);
        event.getRegistry().register(GENTLE_FIST_SCROLL);
        event.getRegistry().register(TYPHOON_RELEASE);
        event.getRegistry().register(DARK_RELEASE);
        event.getRegistry().register(STEEL_RELEASE);
        event.getRegistry().register(SWIFT_RELEASE);
        event.getRegistry().register(BLAZE_RELEASE);
        event.getRegistry().register(BLACK_LIGHTNING_RELEASE);
        event.getRegistry().register(BARRIER_RELEASE);
        event.getRegistry().register(INK_RELEASE);
        event.getRegistry().register(ACID_RELEASE);
        event.getRegistry().register(BLUE_FLAMES_RELEASE);
        event.getRegistry().register(SEVEN_HEAVENS);

        // The curse mark items are registered here, separately from the syringe items, which come
        // much later.
        event.getRegistry().register(CURSEMARK_SASUKE);
        event.getRegistry().register(CURSEMARK_KIMI);
        event.getRegistry().register(CURSEMARK_TAYU);
        event.getRegistry().register(CURSEMARK_SAKON);

        event.getRegistry().register(SLUG_SENJUTSU);
        event.getRegistry().register(AXOLOTL_SENJUTSU);

        // Each block gets an ItemBlock carrying the block's own registry name, so the block and
        // its item share one id. This needs the three ShinobiAddonBlocks fields to be non-null and
        // named by now; Forge fires the Block registry event before the Item one, so blocks
        // registered in that event are ready.
        event.getRegistry().register(new ItemBlock(ShinobiAddonBlocks.STEEL_SHIELD_BLOCK).setRegistryName(ShinobiAddonBlocks.STEEL_SHIELD_BLOCK.getRegistryName()));
        event.getRegistry().register(new ItemBlock(ShinobiAddonBlocks.STEEL_ORE).setRegistryName(ShinobiAddonBlocks.STEEL_ORE.getRegistryName()));
        event.getRegistry().register(new ItemBlock(ShinobiAddonBlocks.STEEL_BLOCK).setRegistryName(ShinobiAddonBlocks.STEEL_BLOCK.getRegistryName()));


        // The Susanoo weapons are registered in sequence, followed by the other weapons.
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
        event.getRegistry().register(SUSANOO_KATANAS);
        event.getRegistry().register(SUSANOO_SPEAR);
        event.getRegistry().register(TOTSUKA_BLADE);
        event.getRegistry().register(YATA_MIRROR);

        event.getRegistry().register(BASHOSEN);


        event.getRegistry().register(MADARA_SHAKUJO);
        event.getRegistry().register(OBITO_SHAKUJO);
        event.getRegistry().register(HAMURA_SHAKUJO);
        event.getRegistry().register(TEST_WEAPON);

        event.getRegistry().register(SAKURA_AXE);
        event.getRegistry().register(BATTLE_AXE);
        event.getRegistry().register(SPINE_SWORD);
        event.getRegistry().register(KAMA_BLADES);
        event.getRegistry().register(FLUTE);
        // The helmet field of each dojutsu wrapper is registered, not the wrapper; these helmets
        // are not named in this class.
        event.getRegistry().register(DYNAMIC_SHARINGAN.helmet);
        event.getRegistry().register(DYNAMIC_KETSURYUGAN.helmet);
        event.getRegistry().register(DYNAMIC_BYAKUGAN.helmet);
        event.getRegistry().register(TENSEIGAN_CHAKRA_MODE_CUSTOM);

        // These are the Item objects copied from ItemTenseiganChakraModeArmor after initArmor,
        // registered as they are.
        event.getRegistry().register(TENSEIGAN_CHAKRA_MODE_BODY);
        event.getRegistry().register(TENSEIGAN_CHAKRA_MODE_LEGS);
        event.getRegistry().register(TENSEIGAN_CHAKRA_MODE_BOOTS);

        // Unlike the dojutsu wrappers, the Asura wrapper itself is passed to register, which
        // compiles only because ItemAsuraPathArmorWrapper is an Item subtype.
        event.getRegistry().register(ASURA_PATH_ARMOR);

        // The training weights are registered directly, in the same order as built.
        event.getRegistry().register(TRAINING_WEIGHTS_SUPER_LIGHT);
        event.getRegistry().register(TRAINING_WEIGHTS_LIGHT);
        event.getRegistry().register(TRAINING_WEIGHTS_MIDDLE);
        event.getRegistry().register(TRAINING_WEIGHTS_HEAVY);
        event.getRegistry().register(TRAINING_WEIGHTS_SUPER_HEAVY);

        // The first food group is registered here; HASHIRAMA_CELLS, MIND_AWAKENING_PILLS and BEER
        // come next.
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

        // These calls register the syringe instances, one per Variant; this works only if each
        // carries a distinct registry name.
        event.getRegistry().register(CURSEMARK_SYRINGE_SASUKE);
        event.getRegistry().register(CURSEMARK_SYRINGE_KIMIMARO);
        event.getRegistry().register(CURSEMARK_SYRINGE_TAYUYA);
        event.getRegistry().register(CURSEMARK_SYRINGE_SAKON);
        event.getRegistry().register(CURSEMARK_SYRINGE_RANDOM);

        // The material items are registered last before the wrapper pieces.
        event.getRegistry().register(STEEL_NUGGET);
        event.getRegistry().register(STEEL_INGOT);
        event.getRegistry().register(CHAKRA_INFUSED_IRON);
        event.getRegistry().register(CHAKRA_INFUSED_STEEL);
        event.getRegistry().register(CLOTH);
        event.getRegistry().register(CHAKRA_INFUSED_CLOTH);


        // Each Anbu robe's body piece gets an unqualified registry name,
        // "anbu_robe_<colour>_body", which Forge places under the mod id active during
        // registration. The same string goes to func_77655_b, and
        // ShinobiAddonTab.SHINOBI_ADDON_TAB goes to func_77637_a. The chain must return the item
        // itself for register to accept it, so the piece that was just named is the one
        // registered.
        event.getRegistry().register(ANBU_ROBE_BLACK.body.setRegistryName("anbu_robe_black_body").func_77655_b("anbu_robe_black_body").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(ANBU_ROBE_WHITE.body.setRegistryName("anbu_robe_white_body").func_77655_b("anbu_robe_white_body").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(ANBU_ROBE_BLUE.body.setRegistryName("anbu_robe_blue_body").func_77655_b("anbu_robe_blue_body").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(ANBU_ROBE_ORANGE.body.setRegistryName("anbu_robe_orange_body").func_77655_b("anbu_robe_orange_body").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(ANBU_ROBE_PINK.body.setRegistryName("anbu_robe_pink_body").func_77655_b("anbu_robe_pink_body").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(ANBU_ROBE_RED.body.setRegistryName("anbu_robe_red_body").func_77655_b("anbu_robe_red_body").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(ANBU_ROBE_GREEN.body.setRegistryName("anbu_robe_green_body").func_77655_b("anbu_robe_green_body").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(ANBU_ROBE_YELLOW.body.setRegistryName("anbu_robe_yellow_body").func_77655_b("anbu_robe_yellow_body").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(ANBU_ROBE_LIGHT_BLUE.body.setRegistryName("anbu_robe_light_blue_body").func_77655_b("anbu_robe_light_blue_body").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(ANBU_ROBE_PURPLE.body.setRegistryName("anbu_robe_purple_body").func_77655_b("anbu_robe_purple_body").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        // The mask ids follow two patterns: the Menma mask ends in "_helmet", while the typed
        // masks end in "type_<n>" with no piece suffix. These strings are the item ids, so editing
        // one gives the item a different id.
        event.getRegistry().register(ANBU_MASK_MENMA.helmet.setRegistryName("anbu_mask_menma_helmet").func_77655_b("anbu_mask_menma_helmet").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(ANBU_MASK_TYPE_1.helmet.setRegistryName("anbu_mask_type_1").func_77655_b("anbu_mask_type_1").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(ANBU_MASK_TYPE_2.helmet.setRegistryName("anbu_mask_type_2").func_77655_b("anbu_mask_type_2").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(ANBU_MASK_TYPE_3.helmet.setRegistryName("anbu_mask_type_3").func_77655_b("anbu_mask_type_3").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(ANBU_MASK_TYPE_4.helmet.setRegistryName("anbu_mask_type_4").func_77655_b("anbu_mask_type_4").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(ANBU_MASK_TYPE_5.helmet.setRegistryName("anbu_mask_type_5").func_77655_b("anbu_mask_type_5").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(ANBU_MASK_TYPE_6.helmet.setRegistryName("anbu_mask_type_6").func_77655_b("anbu_mask_type_6").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(ANBU_MASK_TYPE_7.helmet.setRegistryName("anbu_mask_type_7").func_77655_b("anbu_mask_type_7").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(ANBU_MASK_TYPE_8.helmet.setRegistryName("anbu_mask_type_8").func_77655_b("anbu_mask_type_8").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        // The Akatsuki body pieces use "akatsuki_robe_<colour>" with no "_body" suffix; two-tone
        // variants are written together, as in "redblack" and "whitered".
        event.getRegistry().register(AKATSUKI_ROBE_BLUE.body.setRegistryName("akatsuki_robe_blue").func_77655_b("akatsuki_robe_blue").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(AKATSUKI_ROBE_DARK_GREEN.body.setRegistryName("akatsuki_robe_dark_green").func_77655_b("akatsuki_robe_dark_green").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(AKATSUKI_ROBE_GRAY.body.setRegistryName("akatsuki_robe_gray").func_77655_b("akatsuki_robe_gray").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(AKATSUKI_ROBE_GREEN.body.setRegistryName("akatsuki_robe_green").func_77655_b("akatsuki_robe_green").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(AKATSUKI_ROBE_LIGHT_BLUE.body.setRegistryName("akatsuki_robe_light_blue").func_77655_b("akatsuki_robe_light_blue").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(AKATSUKI_ROBE_ORANGE.body.setRegistryName("akatsuki_robe_orange").func_77655_b("akatsuki_robe_orange").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(AKATSUKI_ROBE_PINK.body.setRegistryName("akatsuki_robe_pink").func_77655_b("akatsuki_robe_pink").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(AKATSUKI_ROBE_PURPLE.body.setRegistryName("akatsuki_robe_purple").func_77655_b("akatsuki_robe_purple").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(AKATSUKI_ROBE_YELLOW.body.setRegistryName("akatsuki_robe_yellow").func_77655_b("akatsuki_robe_yellow").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(AKATSUKI_ROBE_REDBLACK.body.setRegistryName("akatsuki_robe_redblack").func_77655_b("akatsuki_robe_redblack").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(AKATSUKI_ROBE_WHITERED.body.setRegistryName("akatsuki_robe_whitered").func_77655_b("akatsuki_robe_whitered").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        // Shirts register their body piece and pants their legs piece, with short ids such as
        // "konoha_shirt_2" and "konoha_pants_3". The registration order within each type is
        // independent of the order the wrappers were built.
        event.getRegistry().register(KONOHA_SHIRT_TYPE_2.body.setRegistryName("konoha_shirt_2").func_77655_b("konoha_shirt_2").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(KONOHA_PANTS_TYPE_2.legs.setRegistryName("konoha_pants_2").func_77655_b("konoha_pants_2").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(KONOHA_PANTS_TYPE_3.legs.setRegistryName("konoha_pants_3").func_77655_b("konoha_pants_3").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
        event.getRegistry().register(KONOHA_SHIRT_TYPE_3.body.setRegistryName("konoha_shirt_3").func_77655_b("konoha_shirt_3").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        // MIFUNE_ARMOR is first assigned here, so it stays null until this point of the handler;
        // the same object is then named and registered.
        MIFUNE_ARMOR = ItemMifuneArmor.body;
        event.getRegistry().register(MIFUNE_ARMOR.setRegistryName("mifune_armor").func_77655_b("mifune_armor").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));

        // Handled like MIFUNE_ARMOR: the static body field of ItemBlackWarArmor is stored, named
        // "black_war_armor" and registered.
        BLACK_WAR_ARMOR = ItemBlackWarArmor.body;
        event.getRegistry().register(BLACK_WAR_ARMOR.setRegistryName("black_war_armor").func_77655_b("black_war_armor").func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB));
    }


    /**
     * Registers one spawn egg, adds it to CUSTOM_SPAWN_EGGS, and does nothing if its id is already
     * taken. For a given entityName, repeated calls register at most one egg, because a later call
     * finds the id already present.
     */
    private static void registerSpawnEgg(RegistryEvent.Register<Item> event, String entityName, int primary, int secondary) {
        // The id is the lowercased name with a fixed prefix. For example, "sasuke_uchiha" gives
        // "custom_spawn_egg_sasuke_uchiha", which is the suffix of the
        // CUSTOM_SPAWN_EGG_SASUKE_UCHIHA holder id.
        String registryName = "custom_spawn_egg_" + entityName.toLowerCase();
        // The namespace literal is the same as the modid in the class annotation and the prefix of
        // every holder string; all three have to agree for the holders to match.
        ResourceLocation loc = new ResourceLocation("shinobiaddon", registryName);

        // Vérifie si un item est déjà enregistré pour éviter double enregistrement
        if (event.getRegistry().containsKey(loc)) {
            // The duplicate is reported on standard error only, and the early return keeps the
            // list from receiving a second entry for the same id. The holder field for that id
            // still receives whatever item is registered under it.
            System.err.println("[ShinobiAddon] Spawn egg already registered: " + registryName);
            return;
        }

        // The egg receives the namespace and the entityName as given, not lowercased. The
        // containsKey test above catches a repeat only while the name the egg registers under
        // equals loc.
        ItemCustomSpawnEgg spawnEgg = new ItemCustomSpawnEgg("shinobiaddon", entityName, primary, secondary);
        event.getRegistry().register(spawnEgg);
        // The egg is added only after register returns normally, so if the registry throws, the
        // egg is not in the list.
        CUSTOM_SPAWN_EGGS.add(spawnEgg);
    }


}
