/*
 * Maps string ability ids to server-side actions run for a player on key press or release. Each
 * constant pairs an id with a hold flag and a BiConsumer. execute drops releases for abilities
 * that are not hold abilities, so those run once per press while hold abilities get both edges. A
 * static table built at class load resolves ids ignoring case, with or without underscores, and
 * fromId, exists, executeById and isHoldAbility all go through it.
 */
package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.AmenotejikaraAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.AsuraPathAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.BishamontenAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.BloodPrisonGenjutsu;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.BloodTransformationTechnique;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.ByakuganVisionAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.CoercionSharinganAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.EightTrigrams64PalmsAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.HinokagutsuchiAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.ItachiAmaterasu;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.ItachiTsukuyomi;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.IzanagiAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.IzanamiAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.KaitenAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.KamuiAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.KamuiSnipeAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.KotoamatsukamiAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.KuroyumeAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.LimboCloneAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.MirageCrowAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.MirrorHeavenEarthAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.RaijinAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.ShacklingStakesAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganAnimalPathAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganBanshoTeninAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganDevaPathAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganNarakaPathAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganOuterPathAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganPretaPathAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganShinraTenseiAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganSixPathsAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TimeRewindAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TranscribeIzanagiAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TranscribeIzanamiAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.VacuumPalmAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.YachihokoAbility;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.Chakra;
import net.narutomod.PlayerTracker;

/**
 * Enum registry for all dojutsu abilities.
 * Provides a centralized place to define and execute dojutsu abilities.
 */
public enum DojutsuAbility {
    // Uchiha clan abilities
    AMATERASU("amaterasu", true, (player, isPressed) ->
            ItachiAmaterasu.executeAmaterasu(player, isPressed)),
    /**
     * Hold abilities like this one pass isPressed on, so the handler sees both the start and the
     * end of the key hold.
     */
    KAMUI("kamui", true, (player, isPressed) ->
            KamuiAbility.handleKeyPress(player, isPressed)),
    KAMUI_SNIPE("kamui_snipe", true, (player, isPressed) ->
            KamuiSnipeAbility.handleKeyPress(player, isPressed)),
    /**
     * Press-only lambdas ignore isPressed, because execute already filters out releases before
     * they get here.
     */
    TSUKUYOMI("tsukuyomi", false, (player, isPressed) ->
            ItachiTsukuyomi.executeTsukuyomi(player)),
    LIMBO("limbo", false, (player, isPressed) ->
            LimboCloneAbility.executeLimboClone(player)),
    /**
     * This procedure takes a dependency map, so the player goes in under "entity" and its current
     * world under "world".
     */
    AMENOTEJIKARA("amenotejikara", false, (player, isPressed) -> {
        Map<String, Object> deps = new HashMap<>();
        deps.put("entity", player);
        deps.put("world", player.field_70170_p);
        AmenotejikaraAbility.executeProcedure(deps);
    }),

    // Specialized Mangekyou abilities
    KOTOAMATSUKAMI("kotoamatsukami", false, (player, isPressed) ->
            KotoamatsukamiAbility.executeKotoamatsukami(player)),
    /**
     * Every press-only entry from here on delegates to a single static method taking only the
     * player.
     */
    HINOKAGUTSUCHI("hinokagutsuchi", false, (player, isPressed) ->
            HinokagutsuchiAbility.executeHinokagutsuchi(player)),
    BISHAMONTEN("bishamonten", false, (player, isPressed) ->
            BishamontenAbility.executeBishamonten(player)),
    RAIJIN("raijin", false, (player, isPressed) ->
            RaijinAbility.executeRaijin(player)),
    JIKAN_MODOSHI("jikan_modoshi", false, (player, isPressed) ->
            TimeRewindAbility.executeTimeRewind(player)),
    YACHIHOKO("yachihoko", false, (player, isPressed) ->
            YachihokoAbility.executeYachihoko(player)),
    KUROYUME("kuroyume", false, (player, isPressed) ->
            KuroyumeAbility.executeKuroyume(player)),

    // Other Doujutsu
    MIRAGE_CROW("mirage_crow", false, (player, isPressed) ->
            MirageCrowAbility.executeMirageCrow(player)),
    COERCION("coercion", false, (player, isPressed) ->
            CoercionSharinganAbility.executeCoercionSharingan(player)),
    MIRROR_HEAVEN_EARTH("mirror_heaven_earth", false, (player, isPressed) ->
            MirrorHeavenEarthAbility.executeMirrorHeavenEarth(player)),
    SHACKLING_STAKES("shackling_stakes", false, (player, isPressed) ->
            ShacklingStakesAbility.executeShacklingStakes(player)),

    // Izanagi and Izanami
    IZANAGI("izanagi", false, (player, isPressed) ->
            IzanagiAbility.executeIzanagi(player)),
    IZANAMI("izanami", false, (player, isPressed) ->
            IzanamiAbility.executeIzanami(player)),

    // Transcribed abilities
    TRANSCRIBE_IZANAGI("transcribe_izanagi", false, (player, isPressed) ->
            TranscribeIzanagiAbility.executeTranscribeIzanagi(player)),
    TRANSCRIBE_IZANAMI("transcribe_izanami", false, (player, isPressed) ->
            TranscribeIzanamiAbility.executeTranscribeIzanami(player)),

    // Byakugan abilities
    BYAKUGAN_VISION("byakugan_vision", false, (player, isPressed) ->
            ByakuganVisionAbility.executeByakuganVision(player)),
    VACUUM_PALM("vacuum_palm", false, (player, isPressed) ->
            VacuumPalmAbility.executeVacuumPalm(player)),
    EIGHT_TRIGRAMS_64_PALMS("eight_trigrams_64_palms", false, (player, isPressed) ->
            EightTrigrams64PalmsAbility.activate64PalmsStance(player)),
    KAITEN("kaiten", true, (player, isPressed) ->
            KaitenAbility.executeKaiten(player, isPressed)),

    // Tenseigan abilities
    SHINRA_TENSEI("shinra_tensei", true, (player, isPressed) ->
            TenseiganShinraTenseiAbility.handleKeyPress(player, isPressed)),
    /**
     * Shares one handler with SHINRA_TENSEI and differs only by the extra true argument;
     * BANSHO_TENIN_RINNEGAN follows the same pattern.
     */
    SHINRA_TENSEI_RINNEGAN("shinra_tensei_rinnegan", true, (player, isPressed) ->
            TenseiganShinraTenseiAbility.handleKeyPress(player, isPressed, true)),
    BANSHO_TENIN("bansho_tenin", true, (player, isPressed) ->
            TenseiganBanshoTeninAbility.handleKeyPress(player, isPressed)),
    BANSHO_TENIN_RINNEGAN("bansho_tenin_rinnegan", true, (player, isPressed) ->
            TenseiganBanshoTeninAbility.handleKeyPress(player, isPressed, true)),
    SIX_PATHS("six_paths", true, (player, isPressed) ->
            TenseiganSixPathsAbility.handleKeyPress(player, isPressed, false, true)),
    /**
     * The helmet is looked up at press time, so the switch acts on whichever dojutsu helmet
     * DojutsuSlotHelper reports as active at that moment.
     */
    SIX_PATHS_SWITCH("six_paths_switch", false, (player, isPressed) -> {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        TenseiganSixPathsAbility.switchPath(player, helmet, true);
    }),
    ASURA_PATH("asura_path", false, (player, isPressed) ->
            AsuraPathAbility.execute(player)),
    PRETA_PATH("preta_path", false, (player, isPressed) ->
            TenseiganPretaPathAbility.execute(player)),
    ANIMAL_PATH("animal_path", true, (player, isPressed) ->
            TenseiganAnimalPathAbility.handleKeyPress(player, isPressed)),
    NARAKA_PATH("naraka_path", false, (player, isPressed) ->
            TenseiganNarakaPathAbility.execute(player)),
    /**
     * Passes the result of func_70093_af on the player as the second argument, read when the key
     * is pressed.
     */
    DEVA_PATH("deva_path", false, (player, isPressed) ->
            TenseiganDevaPathAbility.execute(player, player.func_70093_af())),
    OUTER_PATH("outer_path", false, (player, isPressed) ->
            TenseiganOuterPathAbility.execute(player)),

    // Ketsuryugan abilities
    EXPLODING_HUMAN("exploding_human", false, (player, isPressed) -> {
        // Check level requirement
        double requiredXP = KetsuryuganAbilityConfig.explodingHuman_requiredXP;
        // The check is strict, so XP equal to the configured value is refused. With 100 required,
        // 100 fails and 100.5 passes.
        if (PlayerTracker.getBattleXp(player) <= requiredXP)  {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Not enough battle experience for Exploding Human!"), true);
            return;
        }

        // Check and consume chakra
        Chakra.Pathway chakra = Chakra.pathway(player);
        double chakraCost = KetsuryuganAbilityConfig.explodingHuman_chakraCost;
        // Chakra is only compared here, not spent, so a press that finds no valid target costs
        // nothing.
        if (chakra.getAmount() < chakraCost) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Not enough chakra!"), true);
            return;
        }

        // Instant activation - no charging
        BloodExplodeJutsuHandler jutsuHandler = new BloodExplodeJutsuHandler();
        // The empty stack and power 1 fill the callback signature; the shown createJutsu reads
        // neither.
        boolean success = jutsuHandler.createJutsu(ItemStack.field_190927_a, player, 1.0f);

        // createJutsu returns false when nothing valid is in view, in which case no chakra is
        // taken.
        if (success) {
            // Consume chakra after successful activation
            chakra.consume(chakraCost);
        }
    }),

    BLOOD_TRANSFORMATION("blood_transformation", false, (player, isPressed) ->
            BloodTransformationTechnique.executeBloodTransformation(player)),

    BLOOD_PRISON("blood_prison", false, (player, isPressed) ->
            BloodPrisonGenjutsu.executeBloodPrison(player)),

    /**
     * A hold ability, so both press and release reach this lambda.
     */
    BLOOD_DRAGON("blood_dragon", true, (player, isPressed) -> {
        // Check level requirement
        double requiredXP = KetsuryuganAbilityConfig.bloodDragon_requiredXP;
        // Same strict comparison as EXPLODING_HUMAN. The message shows only on press, so a release
        // below the threshold stays silent, and both edges return before charging starts. Both
        // values are cast to int for display, so 49.7 of 50 shows as 49/50.
        if (PlayerTracker.getBattleXp(player) <= requiredXP) {
            if (isPressed) {
                player.func_146105_b(new TextComponentString(TextFormatting.RED + "Not enough battle experience for Blood Dragon! (" + (int) PlayerTracker.getBattleXp(player) + "/" + (int) requiredXP + ")"), true);
            }
            return;
        }

        if (isPressed) {
            // Press and release go to separate entry points, so the charge handler sees the start
            // and end of the hold as distinct calls.
            BloodDragonChargeHandler.onKeyPressed(player);
        } else {
            BloodDragonChargeHandler.onKeyReleased(player);
        }
    });

    private final String id;
    private final boolean isHoldAbility;
    private final BiConsumer<EntityPlayerMP, Boolean> executor;

    // Reverse lookup map - initialized after all enum constants
    private static final Map<String, DojutsuAbility> BY_ID = new HashMap<>();

    static {
        // Enum constants are created before this static block runs, so values() is complete here.
        // Each id is stored lowercased and again with underscores removed, so byakugan_vision and
        // byakuganvision map to the same constant. If two cleaned ids ever matched, the constant
        // declared later would win.
        for (DojutsuAbility ability : values()) {
            // Register both original ID and cleaned version
            BY_ID.put(ability.id.toLowerCase(), ability);
            BY_ID.put(ability.id.toLowerCase().replace("_", ""), ability);
        }
    }

    /**
     * Constructor for enum constants.
     *
     * @param id The ability ID (e.g., "kamui", "amaterasu")
     * @param isHoldAbility Whether this ability is activated with a hold key
     * @param executor The function to execute when ability is activated
     */
    DojutsuAbility(String id, boolean isHoldAbility, BiConsumer<EntityPlayerMP, Boolean> executor) {
        this.id = id;
        this.isHoldAbility = isHoldAbility;
        this.executor = executor;
    }

    public String getId() {
        return this.id;
    }

    public boolean isHoldAbility() {
        return this.isHoldAbility;
    }

    /**
     * Executes this ability with the given parameters.
     *
     * @param player The player activating the ability
     * @param isPressed Key state (true = pressed/started, false = released/ended)
     */
    public void execute(EntityPlayerMP player, boolean isPressed) {
        // Only execute when appropriate for the ability type
        if (!this.isHoldAbility && !isPressed) {
            // A release for a press-only ability ends here, so its executor is only ever called
            // with true.
            return;
        }
        this.executor.accept(player, isPressed);
    }

    /**
     * Looks up a DojutsuAbility by its ID (case-insensitive).
     * @param id The ability ID (e.g., "kamui", "byakugan_vision")
     * @return The matching DojutsuAbility, or null if not found
     */
    public static DojutsuAbility fromId(String id) {
        // Null and empty ids return null before the lookup. The input is lowercased but keeps its
        // underscores, so Kamui_Snipe matches the full key and KamuiSnipe the cleaned key, while
        // kamui-snipe matches neither.
        if (id == null || id.isEmpty()) {
            return null;
        }
        return BY_ID.get(id.toLowerCase());
    }

    /**
     * Checks if an ability ID exists in this enum.
     * @param id The ability ID to check
     * @return true if the ability exists, false otherwise
     */
    public static boolean exists(String id) {
        // Shares fromId's matching, so any spelling fromId accepts counts as existing.
        return fromId(id) != null;
    }

    /**
     * Executes an ability by ID.
     * @param id The ability ID
     * @param player The player executing the ability
     * @param isPressed Key state (true = pressed/started, false = released/ended)
     * @return true if the ability was found and executed, false otherwise
     */
    public static boolean executeById(String id, EntityPlayerMP player, boolean isPressed) {
        // True means only that the id resolved. A release for a press-only ability still returns
        // true although execute does nothing.
        DojutsuAbility ability = fromId(id);
        if (ability != null) {
            ability.execute(player, isPressed);
            return true;
        }
        return false;
    }

    /**
     * Checks if an ability ID corresponds to a hold ability.
     * @param id The ability ID
     * @return true if the ability is a hold ability, false otherwise or if not found
     */
    public static boolean isHoldAbility(String id) {
        DojutsuAbility ability = fromId(id);
        // Unknown ids report false, the same as press-only abilities, so callers cannot tell the
        // two apart here.
        return ability != null && ability.isHoldAbility;
    }
}
