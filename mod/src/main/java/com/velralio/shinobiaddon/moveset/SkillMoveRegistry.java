/*
 * Builds the set of known combat moves when init runs and serves lookups by id. Each move's
 * damage, chakra cost and cooldown are read from TaijutsuConfig.moveStats at that moment, so later
 * changes to that map only take effect after init is called again. Moves are held twice: in a map
 * for lookup by id and in a list that keeps registration order for getAllMoves.
 */
package com.velralio.shinobiaddon.moveset;

import com.velralio.shinobiaddon.config.TaijutsuConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of all available combat moves 
 * Loads move stats from TaijutsuConfig
 */
public class SkillMoveRegistry {
    
    /**
     * Sentinel returned by getMove for null, empty or unknown ids, so callers always get a move
     * with zero stats. It is never passed to reg, so hasMove("none") is false and it does not
     * appear in getAllMoves.
     */
    public static final SkillMove EMPTY = new SkillMove("none", "— None —", 0, 0, 0, "No move equipped.", "");
    
    /**
     * Filled together with MOVE_LIST inside reg; the map answers getMove and hasMove.
     */
    private static final Map<String, SkillMove> MOVES = new HashMap<>();
    /**
     * Keeps registration order for menus built from getAllMoves.
     */
    private static final List<SkillMove> MOVE_LIST = new ArrayList<>();
    
    public static void init() {
        // Clearing both collections lets init run more than once; without it a second run would
        // append every move to MOVE_LIST again, while the map would only overwrite its entries.
        MOVES.clear();
        MOVE_LIST.clear();
        
        // Move stats come from TaijutsuConfig, with defaults for unconfigured moves.
        // Tags:   Single | AoE | Grapple | Dash | Buff | Debuff |
        //         Counter | Combo | Ultimate | Toggle
        
        // ── Always-unlocked basics ────────────────────────────────────────────
        reg("basic_strike",    "Basic Strike",       "Simple but effective punch",                                  "Single");
        // These ids match the basic moves listed in MoveSchool, which its defaultMoveId hands out
        // for unset slots; a mismatch would make getMove resolve such a slot to EMPTY.
        reg("basic_kick",      "Basic Kick",          "Standard kick technique",                                     "Single");
        reg("basic_slash",     "Basic Slash",         "Sword strike that scales with your equipped weapon",          "Single");
        reg("basic_thrust",    "Basic Thrust",        "Piercing point-strike, partly bypasses armor",                "Single");
        reg("mind_flicker",    "Mind Flicker",        "Brief illusion: disorients target with Nausea and Blindness", "Debuff");
        
        // ── Tree-unlocked moves ──────────────────────────────────────────────
        reg("leaf_gale",       "Leaf Gale",           "Swift low sweeping kick that trips opponents",                "AoE");
        // Every move below is reachable only through the skill tree; UnlockedSkillMoves counts one
        // only when hasMove finds its node id here.
        reg("shadow_leaf",     "Shadow Leaf Dance",   "Move with blinding speed to strike from behind",              "Dash");
        reg("lion_barrage",    "Lion Barrage",        "Powerful aerial combo attack",                                "Combo");
        
        reg("strong_fist",     "Strong Fist",         "Devastating punch that breaks defenses",                     "Single");
        reg("dynamic_entry",   "Dynamic Entry",       "Flying kick that launches you toward your target",           "Dash");
        reg("leaf_whirlwind",  "Leaf Whirlwind",      "Spinning kick combo hitting multiple targets",               "AoE");
        
        reg("front_lotus",     "Front Lotus",         "Wrap your opponent and slam them from above",                "Grapple");
        reg("reverse_lotus",   "Reverse Lotus",       "Enhanced lotus with devastating spinning impact",            "Grapple");
        reg("black_dragon_fist", "Black Dragon Fist", "Single devastating dragon-chakra-empowered blow",            "Ultimate");
        
        reg("stumbling_entry",  "Stumbling Entry",   "Unpredictable forward stagger, harder to block",               "Dash");
        reg("falling_drunkard", "Falling Drunkard",  "Drop low to evade, then counter with an upward strike",        "Counter");
        reg("weaving_strike",   "Weaving Strike",    "Bob-and-weave combo. Attacks from unexpected angles",          "Combo");
        reg("bottle_smash",     "Bottle Smash",      "Overhead smash — damage scales randomly",                      "Single");
        reg("drunken_master",   "Drunken Master",    "Enter drunken state: massive dodge and unpredictable crits",   "Ultimate");

        reg("feint_step",          "Feint Step",          "Fake a strike to bait a counter, then hit the opening",                  "Dash");
        reg("multi_angle_strike",  "Multi-Angle Strike",  "Multiple simultaneous motions disguise your real attack",                 "Combo");
        reg("seven_swords_dance",  "Seven Swords Dance",  "Killer B's acrobatic style adapted for unarmed combat",                  "Combo");
        reg("lariat",              "Lariat",              "Charging clothesline that ignores blocks",                                "Dash");
        reg("acrobat",      "Acrobat",        "Pinnacle of Disturbance: attacks always hit from blind-spot angles",  "Ultimate");
        
        reg("owls_feathers",  "Owl's Feathers",   "Toggle chakra cloak. Movements become silent and unpredictable",  "Toggle");
        reg("silent_step",    "Silent Step",      "Short silent dash; reappear behind your target",                  "Dash");
        reg("cloaked_strike", "Cloaked Strike",   "Single strike while cloaked bypasses blocks and armor",           "Single");
        reg("feather_flurry", "Feather Flurry",   "Rapid cloaked combo. Each hit reduces enemy dodge",               "Combo");
        reg("muon_no_ken",    "Muon no Ken",      "True Silent Fist: extended cloak, all strikes crit while active", "Ultimate");
        
        reg("earth_shaking_palm", "Earth-Shaking Palm", "Ground-shaking palm strike with small AoE stagger",      "AoE");
        reg("iron_body_stance",   "Iron Body Stance",   "Harden yourself. Reduced damage taken for a duration",    "Buff");
        reg("bear_hug_crush",     "Bear Hug Crush",     "Jirobo's signature grapple. Hold and crush your opponent","Grapple");
        reg("sumo_slam",          "Sumo Slam",          "Charge forward and slam with your full weight",           "Dash");
        reg("nirvana_strike",     "Nirvana Strike",     "Single palm strike carrying your full bodyweight",        "Ultimate");
        
        reg("palm_bottom",        "Palm Bottom",        "Quick single-palm strike. Small chakra drain per hit",    "Single");
        reg("tenketsu_needle",    "Tenketsu Needle",    "Chakra needle thrust. Pierces armor, interrupts enemy abilities",  "Single");
        reg("gentle_step_waltz",  "Gentle Step: Waltz", "Fluid evasive stance. Incoming attacks deflect or miss",  "Counter");
        reg("one_blow_body",      "One Blow Body",      "Expel chakra from all tenketsu — AoE knockback blast",   "AoE");
        reg("twin_lion_fists",    "Twin Lion Fists",    "Twin chakra lions. Extended range, massive chakra drain","Ultimate");
    }
    
    /**
     * Stats come from the config entry with the same id; if there is none, the move gets 10.0
     * damage, no chakra cost and a 20-tick cooldown, which getCooldownSeconds reports as 1.
     */
    private static void reg(String id, String name, String desc, String tag) {
        TaijutsuConfig.MoveStats ms = TaijutsuConfig.moveStats.get(id);
        SkillMove move;
        
        if (ms != null) {
            move = new SkillMove(id, name, ms.damage, ms.chakraCost, ms.cooldown, desc, tag);
        } else {
            move = new SkillMove(id, name, 10.0f, 0, 20, desc, tag);
        }
        
        // Registering an id twice replaces its map entry but leaves both objects in MOVE_LIST, so
        // the two views would disagree.
        MOVES.put(id, move);
        MOVE_LIST.add(move);
    }
    
    public static SkillMove getMove(String id) {
        // An empty id is what MoveSchool.defaultMoveId returns when a school has no basics, so
        // such a slot resolves to EMPTY rather than to a failed lookup.
        if (id == null || id.isEmpty()) return EMPTY;
        return MOVES.getOrDefault(id, EMPTY);
    }
    
    public static List<SkillMove> getAllMoves() {
        // Returns a fresh list, so callers may sort or edit it without altering the registry; the
        // SkillMove objects inside are the same shared instances.
        return new ArrayList<>(MOVE_LIST);
    }
    
    public static boolean hasMove(String id) {
        // Only ids registered by init count; EMPTY's id is not among them, and null yields false
        // because no null key is ever stored.
        return MOVES.containsKey(id);
    }
}
