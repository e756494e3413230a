/*
 * Maps a move id string to the code that performs it, passing the dependencies map unchanged to
 * the chosen ability's executeProcedure. A single switch over fixed string literals does all the
 * routing, and the case groups only sort the 39 ids by style without changing behaviour. The
 * boolean result says only whether the id was recognised: true means an ability was called, not
 * that the move succeeded, and false means nothing ran.
 */
package com.velralio.shinobiaddon.network;

import com.velralio.shinobiaddon.handler.taijutsu.DrunkenStateHandler;
import com.velralio.shinobiaddon.jutsu.genjutsu.MindFlickerAbility;
import com.velralio.shinobiaddon.jutsu.kenjutsu.BasicSlashAbility;
import com.velralio.shinobiaddon.jutsu.kenjutsu.BasicThrustAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.AcrobatAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.BasicKickAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.BasicStrikeAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.BearHugCrushAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.BlackDragonFistAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.BottleSmashAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.CloakedStrikeAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.DynamicEntryAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.EarthShakingPalmAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.FallingDrunkardAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.FeatherFlurryAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.FeintStepAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.FrontLotusAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.GentleStepAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.IronBodyStanceAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.LariatAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.LeafGaleAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.LeafWhirlwindAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.LionBarrageAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.MultiAngleStrikeAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.MuonNoKenPassive;
import com.velralio.shinobiaddon.jutsu.taijutsu.NirvanaStrikeAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.OneBlowBodyAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.OwlsFeathersAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.PalmBottomAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.ReverseLotusAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.SevenSwordsDanceAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.ShadowLeafAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.SilentStepAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.StrongFistAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.StumblingEntryAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.SumoSlamAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.TenketsuNeedleAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.TwinLionFistsAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.WeavingStrikeAbility;

import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Routes a move id from SkillMoveRegistry to the ability that performs it. Returns true when the
 * id has an ability (it ran), false for an unknown id. Each ability does its own chakra and
 * cooldown checks.
 */
public class MoveDispatcher {

    /**
     * moveId must be non-null, because a Java switch on a null String throws NullPointerException
     * before any case is tried. Matching is exact and case-sensitive, so "Basic_Strike" or an id
     * with a trailing space falls through to default and returns false.
     */
    public static boolean dispatch(String moveId, Map<String, Object> dependencies) {
        // Each case returns straight after its call, so no case falls through into the next. A new
        // case written without its return would also run the ability on the following line.
        switch (moveId) {
            // ── Basics ────────────────────────────────────────────────────────
            case "basic_strike":       BasicStrikeAbility.executeProcedure(dependencies); return true;
            // The basic moves mix taijutsu, kenjutsu and genjutsu classes. Only the id decides
            // which class runs, whatever package that class is in.
            case "basic_kick":         BasicKickAbility.executeProcedure(dependencies); return true;
            case "basic_slash":        BasicSlashAbility.executeProcedure(dependencies); return true;
            case "basic_thrust":       BasicThrustAbility.executeProcedure(dependencies); return true;
            case "mind_flicker":       MindFlickerAbility.executeProcedure(dependencies); return true;

            // ── General ───────────────────────────────────────────────────────
            case "leaf_gale":          LeafGaleAbility.executeProcedure(dependencies); return true;
            // strong_fist is a move in its own right, routed to StrongFistAbility. It is separate
            // from the Strong Fist group of ids below.
            case "shadow_leaf":        ShadowLeafAbility.executeProcedure(dependencies); return true;
            case "lion_barrage":       LionBarrageAbility.executeProcedure(dependencies); return true;
            case "strong_fist":        StrongFistAbility.executeProcedure(dependencies); return true;

            // ── Strong Fist ───────────────────────────────────────────────────
            case "dynamic_entry":      DynamicEntryAbility.executeProcedure(dependencies); return true;
            case "leaf_whirlwind":     LeafWhirlwindAbility.executeProcedure(dependencies); return true;
            case "front_lotus":        FrontLotusAbility.executeProcedure(dependencies); return true;
            case "reverse_lotus":      ReverseLotusAbility.executeProcedure(dependencies); return true;
            case "black_dragon_fist":  BlackDragonFistAbility.executeProcedure(dependencies); return true;

            // ── Drunken Fist ──────────────────────────────────────────────────
            case "stumbling_entry":    StumblingEntryAbility.executeProcedure(dependencies); return true;
            case "falling_drunkard":   FallingDrunkardAbility.executeProcedure(dependencies); return true;
            case "weaving_strike":     WeavingStrikeAbility.executeProcedure(dependencies); return true;
            case "bottle_smash":       BottleSmashAbility.executeProcedure(dependencies); return true;
            // This is the only case that does not pass the map on. It takes the "entity" value and
            // casts it to EntityPlayer, so for this id that key must hold a player or the cast
            // throws ClassCastException before startFrenzy runs. If startFrenzy returns normally,
            // the case returns true like the others.
            case "drunken_master":     DrunkenStateHandler.startFrenzy((EntityPlayer) dependencies.get("entity")); return true;

            // ── Disturbance ───────────────────────────────────────────────────
            case "feint_step":         FeintStepAbility.executeProcedure(dependencies); return true;
            case "multi_angle_strike": MultiAngleStrikeAbility.executeProcedure(dependencies); return true;
            case "seven_swords_dance": SevenSwordsDanceAbility.executeProcedure(dependencies); return true;
            case "lariat":             LariatAbility.executeProcedure(dependencies); return true;
            case "acrobat":            AcrobatAbility.executeProcedure(dependencies); return true;

            // ── Silent Fist ───────────────────────────────────────────────────
            case "owls_feathers":      OwlsFeathersAbility.executeProcedure(dependencies); return true;
            case "silent_step":        SilentStepAbility.executeProcedure(dependencies); return true;
            case "cloaked_strike":     CloakedStrikeAbility.executeProcedure(dependencies); return true;
            case "feather_flurry":     FeatherFlurryAbility.executeProcedure(dependencies); return true;
            // MuonNoKenPassive goes through the same executeProcedure call as the active
            // abilities, so the dispatcher treats passive and active moves alike.
            case "muon_no_ken":        MuonNoKenPassive.executeProcedure(dependencies); return true;

            // ── Arhat Fist ────────────────────────────────────────────────────
            case "earth_shaking_palm": EarthShakingPalmAbility.executeProcedure(dependencies); return true;
            case "iron_body_stance":   IronBodyStanceAbility.executeProcedure(dependencies); return true;
            case "bear_hug_crush":     BearHugCrushAbility.executeProcedure(dependencies); return true;
            case "sumo_slam":          SumoSlamAbility.executeProcedure(dependencies); return true;
            case "nirvana_strike":     NirvanaStrikeAbility.executeProcedure(dependencies); return true;

            // ── Gentle Fist ───────────────────────────────────────────────────
            case "palm_bottom":        PalmBottomAbility.executeProcedure(dependencies); return true;
            case "tenketsu_needle":    TenketsuNeedleAbility.executeProcedure(dependencies); return true;
            // Callers must send the id string, not the class name: gentle_step_waltz reaches
            // GentleStepAbility. Renaming the id here without changing what callers send, or the
            // reverse, breaks the route.
            case "gentle_step_waltz":  GentleStepAbility.executeProcedure(dependencies); return true;
            case "one_blow_body":      OneBlowBodyAbility.executeProcedure(dependencies); return true;
            case "twin_lion_fists":    TwinLionFistsAbility.executeProcedure(dependencies); return true;

            // Reached for any id without a case, including the empty string and ids that differ
            // only in letter case. It calls no ability and never touches the map.
            default:
                return false;
        }
    }

    /**
     * Private constructor: the class only holds the static dispatch method and cannot be
     * instantiated from outside.
     */
    private MoveDispatcher() {}
}
