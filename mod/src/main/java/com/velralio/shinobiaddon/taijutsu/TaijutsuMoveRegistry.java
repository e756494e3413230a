/*
 * Holds the fixed list of taijutsu moves in two static collections: a map for lookup by id and a
 * list that keeps registration order. init clears both and registers every move again. Each
 * registration takes numeric stats from TaijutsuConfig.moveStats when present, or fixed defaults
 * otherwise. Lookups before init find nothing, so init must run after the config stats are loaded
 * if those stats are to apply.
 */
package com.velralio.shinobiaddon.taijutsu;

import com.velralio.shinobiaddon.config.TaijutsuConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaijutsuMoveRegistry {

    /**
     * Id-to-move index used by getMove and hasMove.
     */
    private static final Map<String, TaijutsuMove> MOVES = new HashMap<>();
    /**
     * Same moves in registration order, the order getAllMoves returns.
     */
    private static final List<TaijutsuMove> MOVE_LIST = new ArrayList<>();

    /**
     * Clearing first makes repeated calls rebuild the registry instead of adding to it, so config
     * changes take effect on re-init.
     */
    public static void init() {
        MOVES.clear();
        MOVE_LIST.clear();

        
        // The order of these calls is the order the moves appear in getAllMoves.
        reg("basic_strike", "Basic Strike",
                "Simple but effective punch", "Single");
        reg("basic_kick", "Basic Kick",
                "Standard kick technique", "Single");

        
        reg("leaf_gale", "Leaf Gale",
                "Swift low sweeping kick that trips opponents", "AoE");
        reg("shadow_leaf", "Shadow Leaf Dance",
                "Move with blinding speed to strike from behind", "Dash");
        reg("lion_barrage", "Lion Barrage",
                "Powerful aerial combo attack", "Combo");
        reg("strong_fist", "Strong Fist",
                "Devastating punch that breaks defenses", "Single");
        reg("dynamic_entry", "Dynamic Entry",
                "Flying kick that launches you toward your target", "Dash");
        reg("leaf_whirlwind", "Leaf Whirlwind",
                "Spinning kick combo hitting multiple targets", "AoE");
        reg("front_lotus", "Front Lotus",
                "Wrap your opponent and slam them from above", "Grapple");
        reg("reverse_lotus", "Reverse Lotus",
                "Enhanced lotus with devastating spinning impact", "Grapple");
        reg("black_dragon_fist", "Black Dragon Fist",
                "Single devastating dragon-chakra-empowered blow", "Ultimate");

        
        reg("stumbling_entry", "Stumbling Entry",
                "Unpredictable forward stagger, harder to block", "Dash");
        reg("falling_drunkard", "Falling Drunkard",
                "Drop low to evade, then counter with an upward strike", "Counter");
        reg("weaving_strike", "Weaving Strike",
                "Bob-and-weave combo. Attacks from unexpected angles", "Combo");
        reg("bottle_smash", "Bottle Smash",
                "Overhead smash — damage scales randomly", "Single");
        reg("drunken_master", "Drunken Master",
                "Enter drunken state: massive dodge and unpredictable crits", "Ultimate");

        
        reg("feint_step", "Feint Step",
                "Fake a strike to bait a counter, then hit the opening", "Dash");
        reg("multi_angle_strike", "Multi-Angle Strike",
                "Multiple simultaneous motions disguise your real attack", "Combo");
        reg("seven_swords_dance", "Seven Swords Dance",
                "Killer B's acrobatic style adapted for unarmed combat", "Combo");
        reg("lariat", "Lariat",
                "Charging clothesline that ignores blocks", "Dash");
        reg("acrobat", "Acrobat",
                "Pinnacle of Disturbance: attacks always hit from blind-spot angles", "Ultimate");

        
        reg("owls_feathers", "Owl's Feathers",
                "Toggle chakra cloak. Movements become silent and unpredictable", "Toggle");
        reg("silent_step", "Silent Step",
                "Short silent dash; reappear behind your target", "Dash");
        reg("cloaked_strike", "Cloaked Strike",
                "Single strike while cloaked bypasses blocks and armor", "Single");
        reg("feather_flurry", "Feather Flurry",
                "Rapid cloaked combo. Each hit reduces enemy dodge", "Combo");
        reg("muon_no_ken", "Muon no Ken",
                "True Silent Fist: extended cloak, all strikes crit while active", "Ultimate");

        
        reg("earth_shaking_palm", "Earth-Shaking Palm",
                "Ground-shaking palm strike with small AoE stagger", "AoE");
        reg("iron_body_stance", "Iron Body Stance",
                "Harden yourself. Reduced damage taken for a duration", "Buff");
        reg("bear_hug_crush", "Bear Hug Crush",
                "Jirobo's signature grapple. Hold and crush your opponent", "Grapple");
        reg("sumo_slam", "Sumo Slam",
                "Charge forward and slam with your full weight", "Dash");
        reg("nirvana_strike", "Nirvana Strike",
                "Single palm strike carrying your full bodyweight", "Ultimate");

        
        reg("palm_bottom", "Palm Bottom",
                "Quick single-palm strike. Small chakra drain per hit", "Single");
        reg("tenketsu_needle", "Tenketsu Needle",
                "Chakra needle thrust. Pierces armor, interrupts enemy abilities", "Single");
        reg("gentle_step_waltz", "Gentle Step: Waltz",
                "Fluid evasive stance. Incoming attacks deflect or miss", "Counter");
        reg("one_blow_body", "One Blow Body",
                "Expel chakra from all tenketsu — AoE knockback blast", "AoE");
        reg("twin_lion_fists", "Twin Lion Fists",
                "Twin chakra lions. Extended range, massive chakra drain", "Ultimate");
    }

    /**
     * Only name, description and tag come from the caller. Damage, chakra cost and cooldown come
     * from the config entry for the id. Without an entry, the move gets 10 damage, 0 chakra and a
     * 20-tick cooldown.
     */
    private static void reg(String id, String name, String desc, String tag) {
        TaijutsuConfig.MoveStats ms = TaijutsuConfig.moveStats.get(id);
        TaijutsuMove move;
        if (ms != null) {
            move = new TaijutsuMove(id, name, ms.damage, ms.chakraCost, ms.cooldown, desc, tag);
        } else {
            move = new TaijutsuMove(id, name, 10.0f, 0, 20, desc, tag);
        }
        MOVES.put(id, move);
        MOVE_LIST.add(move);
    }

    /**
     * Unknown ids fall back to the basic_strike move rather than null. If init has not run, the
     * fallback lookup is also empty and null is returned.
     */
    public static TaijutsuMove getMove(String id) {
        return MOVES.getOrDefault(id, MOVES.get("basic_strike"));
    }

    /**
     * Returns a new list each call, so callers can sort or change it without touching the
     * registry.
     */
    public static List<TaijutsuMove> getAllMoves() {
        return new ArrayList<>(MOVE_LIST);
    }

    /**
     * An exact key check with no fallback; use it before getMove when an unknown id must not turn
     * into basic_strike.
     */
    public static boolean hasMove(String id) {
        return MOVES.containsKey(id);
    }
}
