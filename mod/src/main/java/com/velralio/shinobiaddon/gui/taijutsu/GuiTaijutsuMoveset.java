/*
 * Draws a pannable, zoomable Taijutsu skill tree for one player and turns clicks on its nodes into
 * unlock requests sent to the server. All nodes live in the static SKILL_NODES array, and a node's
 * index is its identity: parents refer to indices, and fixed index ranges decide branch locks and
 * tree ids through isLocked and getTreeIdForIndex. Each call of func_73863_a first rebuilds the
 * unlocked flags from NinjaStatTracker. It then draws parent links and tinted node textures under
 * the pan/zoom transform, and finally the screen-space overlay and the hovered node's tooltip.
 * centerX and centerY stay 0 until func_73866_w_ sets them, and both drawing and hit testing
 * depend on them.
 */
package com.velralio.shinobiaddon.gui.taijutsu;

import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketRequestPlayerData;
import com.velralio.shinobiaddon.network.packets.PacketUnlockSkillNode;
import com.velralio.shinobiaddon.network.packets.TaijutsuNodeRegistry;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;
import org.lwjgl.input.Mouse;

/**
 * Skill-Tree Taijutsu GUI — a central foundation node with a trunk and six style branches,
 * each with its own skill tree. Pan with right-click drag, zoom with the scroll wheel.
 */
@SideOnly(Side.CLIENT)
public class GuiTaijutsuMoveset extends GuiScreen {

    /**
     * Player whose style scrolls, rank, skill points and unlocked node set are read through
     * NinjaStatTracker, and who receives every status message this screen shows.
     */
    private final EntityPlayer player;
    
    // Camera settings
    private int centerX, centerY;
    /**
     * Pan offset in screen pixels, added after the centre and before scaling, so it is not
     * multiplied by the zoom.
     */
    private float offsetX = 0f, offsetY = 0f;
    /**
     * Zoom factor applied to tree coordinates; the scroll handler keeps it between 0.2 and 3.0.
     */
    private float scale = 1.0f;
    /**
     * Mouse position at the previous drag step; each drag event moves the view by the difference
     * from this point.
     */
    private int lastMouseX, lastMouseY;
    /**
     * Set while the right mouse button is held after a press, and cleared when that button is
     * released.
     */
    private boolean isDragging = false;

    // Resources
    private static final ResourceLocation NODE_UNLOCKED = new ResourceLocation("shinobiaddon", "textures/gui/node_unlocked.png");
    /**
     * The texture is picked only by a node's unlocked flag; branch lock, server block, rank and
     * type show up only through the tint colour set before drawing.
     */
    private static final ResourceLocation NODE_LOCKED = new ResourceLocation("shinobiaddon", "textures/gui/node_locked.png");
    
    // Icon assets
    private static final ResourceLocation ARROW_LEFT  = new ResourceLocation("shinobiaddon", "textures/gui/custom_arrow_4_left.png");
    /**
     * Textures for the two bottom navigation arrows, drawn at 40 by 40 pixels by drawUIOverlay.
     */
    private static final ResourceLocation ARROW_RIGHT = new ResourceLocation("shinobiaddon", "textures/gui/custom_arrow_4_right.png");

    /**
     * Left edge of the back arrow. The click handler tests the same x range, so changing it moves
     * both the drawn arrow and its hit box.
     */
    private static final int BACK_ARROW_X    = 20;
    /**
     * Distance of the arrows from the bottom edge, and of the forward arrow from the right edge.
     * drawUIOverlay and the click handler both use it.
     */
    private static final int NAV_ARROW_OFFSET = 60;

    // Size constants
    private static final int SMALL_SIZE = 10;
    /**
     * Node sizes are in tree units before zoom; each sets the drawn square's side and, through
     * size/2 + 2, the circular hit radius.
     */
    private static final int STAT_SIZE = 16;
    private static final int MOVE_SIZE = 22;
    private static final int KEYSTONE_SIZE = 32;

    // Enum for Node Types
    private enum NodeType { SMALL, STAT, MOVE, KEYSTONE }

    // Inner class for nodes
    private static class SkillNode {
        /**
         * Stable string key sent in unlock packets, matched against the tracker's unlocked set,
         * the config block list and the rank registry.
         */
        String id;
        /**
         * x and y give the node's centre relative to the foundation at (0,0); negative y places
         * nodes above the foundation on screen.
         */
        int x, y, size;
        NodeType type;
        /**
         * Display copy of the unlock state. loadUnlockStateFromNBT overwrites it from the tracker
         * on every draw, and handleNodeClick sets it optimistically after sending a request.
         */
        boolean unlocked;
        /**
         * Indices into SKILL_NODES, not ids. Owning any one listed parent makes a node unlockable;
         * an empty list marks a root.
         */
        int[] parents;
        ResourceLocation customIcon;

        /**
         * Nodes start locked; their real state is filled in only by loadUnlockStateFromNBT or a
         * successful click.
         */
        SkillNode(String id, int x, int y, int size, NodeType type, int[] parents, ResourceLocation icon) {
            this.id = id; this.x = x; this.y = y; this.size = size; this.type = type;
            this.unlocked = false;
            this.parents = parents;
            this.customIcon = icon;
        }
    }

    // Helper to build a skill node inline — keeps the array definition readable.
    // Color is determined automatically by NodeType via the type switch in drawNode.
    private static SkillNode makeNode(String id, int x, int y, int size, NodeType type, int[] parents) {
        return new SkillNode(id, x, y, size, type, parents, null);
    }

    // Varargs helper for parent arrays — avoids new int[]{...} noise on every line.
    private static int[] parentIds(int... ids) { return ids; }

    /**
     * Static and shared by every instance of this screen, so the unlocked flags survive between
     * openings until the next reload. Order matters: parents refer to earlier indices, and
     * isLocked and getTreeIdForIndex assume the trunk fills 0–20 and each style branch fills a
     * block of twenty after it. Inserting a node would shift every later index and break all
     * three.
     */
    private static final SkillNode[] SKILL_NODES = {
        // === TRUNK (index 0-20) ===
        // === Foundation keystone ===
        makeNode("taijutsu_foundation", 0, 0, KEYSTONE_SIZE, NodeType.KEYSTONE, parentIds()),

        // Source strikes — both are auto-unlocked together with the foundation
        makeNode("basic_strike", -16, -45, MOVE_SIZE, NodeType.MOVE, parentIds(0)),
        makeNode("basic_kick", 16, -45, MOVE_SIZE, NodeType.MOVE, parentIds(0)),

        makeNode("speed_i", 0, -72, SMALL_SIZE, NodeType.SMALL, parentIds(1, 2)),
        makeNode("power_i", -18, -92, SMALL_SIZE, NodeType.SMALL, parentIds(3)),
        makeNode("defense_i", 18, -92, SMALL_SIZE, NodeType.SMALL, parentIds(3)),

        makeNode("warrior_spirit", 0, -118, STAT_SIZE, NodeType.STAT, parentIds(4, 5)),

        makeNode("sweep_i", -18, -145, SMALL_SIZE, NodeType.SMALL, parentIds(6)),
        makeNode("footwork_i", 18, -145, SMALL_SIZE, NodeType.SMALL, parentIds(6)),
        makeNode("leaf_gale", 0, -172, MOVE_SIZE, NodeType.MOVE, parentIds(7, 8)),

        makeNode("power_ii", -18, -198, SMALL_SIZE, NodeType.SMALL, parentIds(9)),
        makeNode("defense_ii", 18, -198, SMALL_SIZE, NodeType.SMALL, parentIds(9)),

        makeNode("combat_instinct", 0, -222, STAT_SIZE, NodeType.STAT, parentIds(10, 11)),

        makeNode("flash_i", -18, -248, SMALL_SIZE, NodeType.SMALL, parentIds(12)),
        makeNode("vanish_i", 18, -248, SMALL_SIZE, NodeType.SMALL, parentIds(12)),
        makeNode("shadow_leaf", 0, -275, MOVE_SIZE, NodeType.MOVE, parentIds(13, 14)),

        makeNode("vital_strike", 0, -302, STAT_SIZE, NodeType.STAT, parentIds(15)),
        makeNode("combo_i", 0, -328, SMALL_SIZE, NodeType.SMALL, parentIds(16)),
        makeNode("lion_barrage", 0, -354, MOVE_SIZE, NodeType.MOVE, parentIds(17)),

        makeNode("peak_conditioning", 0, -380, STAT_SIZE, NodeType.STAT, parentIds(18)),
        makeNode("strong_fist", 0, -412, KEYSTONE_SIZE, NodeType.KEYSTONE, parentIds(19)),

        // =========================================================================
        // STRONG FIST BRANCH (index 21-40)
        // =========================================================================
        makeNode("sf_entry", -37, -26, SMALL_SIZE, NodeType.SMALL, parentIds(0)),
        makeNode("sf_power_i", -69, -27, SMALL_SIZE, NodeType.SMALL, parentIds(21)),
        makeNode("sf_speed_i", -49, -56, SMALL_SIZE, NodeType.SMALL, parentIds(21)),
        makeNode("iron_will", -78, -54, STAT_SIZE, NodeType.STAT, parentIds(22, 23)),

        makeNode("sf_strike_i", -107, -53, SMALL_SIZE, NodeType.SMALL, parentIds(24)),
        makeNode("sf_flow_i", -86, -82, SMALL_SIZE, NodeType.SMALL, parentIds(24)),
        makeNode("dynamic_entry", -119, -83, MOVE_SIZE, NodeType.MOVE, parentIds(25, 26)),

        makeNode("sf_force_i", -151, -84, SMALL_SIZE, NodeType.SMALL, parentIds(27)),
        makeNode("sf_agility_i", -131, -113, SMALL_SIZE, NodeType.SMALL, parentIds(27)),
        makeNode("centrifugal_power", -161, -113, STAT_SIZE, NodeType.STAT, parentIds(28, 29)),

        makeNode("sf_drive_i", -192, -113, SMALL_SIZE, NodeType.SMALL, parentIds(30)),
        makeNode("sf_will_i", -172, -142, SMALL_SIZE, NodeType.SMALL, parentIds(30)),
        makeNode("leaf_whirlwind", -205, -143, MOVE_SIZE, NodeType.MOVE, parentIds(31, 32)),

        makeNode("sf_power_ii", -237, -144, SMALL_SIZE, NodeType.SMALL, parentIds(33)),
        makeNode("sf_speed_ii", -217, -174, SMALL_SIZE, NodeType.SMALL, parentIds(33)),
        makeNode("impact_mastery", -247, -173, STAT_SIZE, NodeType.STAT, parentIds(34, 35)),

        makeNode("front_lotus", -269, -188, MOVE_SIZE, NodeType.MOVE, parentIds(36)),
        makeNode("sf_mastery_i", -290, -203, SMALL_SIZE, NodeType.SMALL, parentIds(37)),
        makeNode("reverse_lotus", -311, -218, MOVE_SIZE, NodeType.MOVE, parentIds(38)),
        makeNode("black_dragon_fist", -337, -236, KEYSTONE_SIZE, NodeType.KEYSTONE, parentIds(39)),

        // =========================================================================
        // DRUNKEN FIST BRANCH (index 41-60)
        // =========================================================================
        makeNode("df_entry", 37, -26, SMALL_SIZE, NodeType.SMALL, parentIds(0)),
        makeNode("df_power_i", 49, -56, SMALL_SIZE, NodeType.SMALL, parentIds(41)),
        makeNode("df_speed_i", 69, -27, SMALL_SIZE, NodeType.SMALL, parentIds(41)),
        makeNode("tipsy_courage", 78, -54, STAT_SIZE, NodeType.STAT, parentIds(42, 43)),

        makeNode("df_strike_i", 86, -82, SMALL_SIZE, NodeType.SMALL, parentIds(44)),
        makeNode("df_flow_i", 107, -53, SMALL_SIZE, NodeType.SMALL, parentIds(44)),
        makeNode("stumbling_entry", 119, -83, MOVE_SIZE, NodeType.MOVE, parentIds(45, 46)),

        makeNode("df_force_i", 131, -113, SMALL_SIZE, NodeType.SMALL, parentIds(47)),
        makeNode("df_agility_i", 151, -84, SMALL_SIZE, NodeType.SMALL, parentIds(47)),
        makeNode("drunken_reflexes", 161, -113, STAT_SIZE, NodeType.STAT, parentIds(48, 49)),

        makeNode("df_drive_i", 172, -142, SMALL_SIZE, NodeType.SMALL, parentIds(50)),
        makeNode("df_will_i", 192, -113, SMALL_SIZE, NodeType.SMALL, parentIds(50)),
        makeNode("falling_drunkard", 205, -143, MOVE_SIZE, NodeType.MOVE, parentIds(51, 52)),

        makeNode("df_power_ii", 217, -174, SMALL_SIZE, NodeType.SMALL, parentIds(53)),
        makeNode("df_speed_ii", 237, -144, SMALL_SIZE, NodeType.SMALL, parentIds(53)),
        makeNode("liquid_courage", 247, -173, STAT_SIZE, NodeType.STAT, parentIds(54, 55)),

        makeNode("weaving_strike", 269, -188, MOVE_SIZE, NodeType.MOVE, parentIds(56)),
        makeNode("df_mastery_i", 290, -203, SMALL_SIZE, NodeType.SMALL, parentIds(57)),
        makeNode("bottle_smash", 311, -218, MOVE_SIZE, NodeType.MOVE, parentIds(58)),
        makeNode("drunken_master", 337, -236, KEYSTONE_SIZE, NodeType.KEYSTONE, parentIds(59)),

        // =========================================================================
        // DISTURBANCE BRANCH (index 61-80)
        // =========================================================================
        makeNode("dist_entry", 44, 8, SMALL_SIZE, NodeType.SMALL, parentIds(0)),
        makeNode("dist_power_i", 74, -5, SMALL_SIZE, NodeType.SMALL, parentIds(61)),
        makeNode("dist_speed_i", 68, 30, SMALL_SIZE, NodeType.SMALL, parentIds(61)),
        makeNode("swift_mind", 94, 16, STAT_SIZE, NodeType.STAT, parentIds(62, 63)),

        makeNode("dist_strike_i", 119, 3, SMALL_SIZE, NodeType.SMALL, parentIds(64)),
        makeNode("dist_flow_i", 113, 38, SMALL_SIZE, NodeType.SMALL, parentIds(64)),
        makeNode("feint_step", 143, 25, MOVE_SIZE, NodeType.MOVE, parentIds(65, 66)),

        makeNode("dist_force_i", 173, 12, SMALL_SIZE, NodeType.SMALL, parentIds(67)),
        makeNode("dist_agility_i", 166, 48, SMALL_SIZE, NodeType.SMALL, parentIds(67)),
        makeNode("blind_spot", 194, 34, STAT_SIZE, NodeType.STAT, parentIds(68, 69)),

        makeNode("dist_drive_i", 222, 21, SMALL_SIZE, NodeType.SMALL, parentIds(70)),
        makeNode("dist_will_i", 216, 56, SMALL_SIZE, NodeType.SMALL, parentIds(70)),
        makeNode("multi_angle_strike", 246, 43, MOVE_SIZE, NodeType.MOVE, parentIds(71, 72)),

        makeNode("dist_power_ii", 276, 30, SMALL_SIZE, NodeType.SMALL, parentIds(73)),
        makeNode("dist_speed_ii", 270, 66, SMALL_SIZE, NodeType.SMALL, parentIds(73)),
        makeNode("acrobatic_flow", 297, 52, STAT_SIZE, NodeType.STAT, parentIds(74, 75)),

        makeNode("seven_swords_dance", 323, 57, MOVE_SIZE, NodeType.MOVE, parentIds(76)),
        makeNode("dist_mastery_i", 349, 61, SMALL_SIZE, NodeType.SMALL, parentIds(77)),
        makeNode("lariat", 374, 66, MOVE_SIZE, NodeType.MOVE, parentIds(78)),
        makeNode("acrobat", 406, 72, KEYSTONE_SIZE, NodeType.KEYSTONE, parentIds(79)),

        // =========================================================================
        // SILENT FIST BRANCH (index 81-100)
        // =========================================================================
        makeNode("sil_entry", 26, 37, SMALL_SIZE, NodeType.SMALL, parentIds(0)),
        makeNode("sil_power_i", 56, 49, SMALL_SIZE, NodeType.SMALL, parentIds(81)),
        makeNode("sil_speed_i", 27, 69, SMALL_SIZE, NodeType.SMALL, parentIds(81)),
        makeNode("shadow_presence", 54, 78, STAT_SIZE, NodeType.STAT, parentIds(82, 83)),

        makeNode("sil_strike_i", 82, 86, SMALL_SIZE, NodeType.SMALL, parentIds(84)),
        makeNode("sil_flow_i", 53, 107, SMALL_SIZE, NodeType.SMALL, parentIds(84)),
        makeNode("owls_feathers", 83, 119, MOVE_SIZE, NodeType.MOVE, parentIds(85, 86)),

        makeNode("sil_force_i", 113, 131, SMALL_SIZE, NodeType.SMALL, parentIds(87)),
        makeNode("sil_agility_i", 84, 151, SMALL_SIZE, NodeType.SMALL, parentIds(87)),
        makeNode("ghost_walk", 113, 161, STAT_SIZE, NodeType.STAT, parentIds(88, 89)),

        makeNode("sil_drive_i", 142, 172, SMALL_SIZE, NodeType.SMALL, parentIds(90)),
        makeNode("sil_will_i", 113, 192, SMALL_SIZE, NodeType.SMALL, parentIds(90)),
        makeNode("silent_step", 143, 205, MOVE_SIZE, NodeType.MOVE, parentIds(91, 92)),

        makeNode("sil_power_ii", 174, 217, SMALL_SIZE, NodeType.SMALL, parentIds(93)),
        makeNode("sil_speed_ii", 144, 237, SMALL_SIZE, NodeType.SMALL, parentIds(93)),
        makeNode("shadow_blade", 173, 247, STAT_SIZE, NodeType.STAT, parentIds(94, 95)),

        makeNode("cloaked_strike", 188, 269, MOVE_SIZE, NodeType.MOVE, parentIds(96)),
        makeNode("sil_mastery_i", 203, 290, SMALL_SIZE, NodeType.SMALL, parentIds(97)),
        makeNode("feather_flurry", 218, 311, MOVE_SIZE, NodeType.MOVE, parentIds(98)),
        makeNode("muon_no_ken", 236, 337, KEYSTONE_SIZE, NodeType.KEYSTONE, parentIds(99)),

        // =========================================================================
        // ARHAT FIST BRANCH (index 101-120)
        // =========================================================================
        makeNode("ar_entry", -26, 37, SMALL_SIZE, NodeType.SMALL, parentIds(0)),
        makeNode("ar_power_i", -27, 69, SMALL_SIZE, NodeType.SMALL, parentIds(101)),
        makeNode("ar_speed_i", -56, 49, SMALL_SIZE, NodeType.SMALL, parentIds(101)),
        makeNode("stone_stance", -54, 78, STAT_SIZE, NodeType.STAT, parentIds(102, 103)),

        makeNode("ar_strike_i", -53, 107, SMALL_SIZE, NodeType.SMALL, parentIds(104)),
        makeNode("ar_flow_i", -82, 86, SMALL_SIZE, NodeType.SMALL, parentIds(104)),
        makeNode("earth_shaking_palm", -83, 119, MOVE_SIZE, NodeType.MOVE, parentIds(105, 106)),

        makeNode("ar_force_i", -84, 151, SMALL_SIZE, NodeType.SMALL, parentIds(107)),
        makeNode("ar_agility_i", -113, 131, SMALL_SIZE, NodeType.SMALL, parentIds(107)),
        makeNode("mountain_body", -113, 161, STAT_SIZE, NodeType.STAT, parentIds(108, 109)),

        makeNode("ar_drive_i", -113, 192, SMALL_SIZE, NodeType.SMALL, parentIds(110)),
        makeNode("ar_will_i", -142, 172, SMALL_SIZE, NodeType.SMALL, parentIds(110)),
        makeNode("iron_body_stance", -143, 205, MOVE_SIZE, NodeType.MOVE, parentIds(111, 112)),

        makeNode("ar_power_ii", -144, 237, SMALL_SIZE, NodeType.SMALL, parentIds(113)),
        makeNode("ar_speed_ii", -174, 217, SMALL_SIZE, NodeType.SMALL, parentIds(113)),
        makeNode("vice_grip", -173, 247, STAT_SIZE, NodeType.STAT, parentIds(114, 115)),

        makeNode("bear_hug_crush", -188, 269, MOVE_SIZE, NodeType.MOVE, parentIds(116)),
        makeNode("ar_mastery_i", -203, 290, SMALL_SIZE, NodeType.SMALL, parentIds(117)),
        makeNode("sumo_slam", -218, 311, MOVE_SIZE, NodeType.MOVE, parentIds(118)),
        makeNode("nirvana_strike", -236, 337, KEYSTONE_SIZE, NodeType.KEYSTONE, parentIds(119)),

        // =========================================================================
        // GENTLE FIST BRANCH (index 121-140)
        // =========================================================================
        makeNode("gf_entry", -44, 8, SMALL_SIZE, NodeType.SMALL, parentIds(0)),
        makeNode("gf_power_i", -68, 30, SMALL_SIZE, NodeType.SMALL, parentIds(121)),
        makeNode("gf_speed_i", -74, -5, SMALL_SIZE, NodeType.SMALL, parentIds(121)),
        makeNode("chakra_sight", -94, 16, STAT_SIZE, NodeType.STAT, parentIds(122, 123)),

        makeNode("gf_strike_i", -113, 38, SMALL_SIZE, NodeType.SMALL, parentIds(124)),
        makeNode("gf_flow_i", -119, 3, SMALL_SIZE, NodeType.SMALL, parentIds(124)),
        makeNode("palm_bottom", -143, 25, MOVE_SIZE, NodeType.MOVE, parentIds(125, 126)),

        makeNode("gf_force_i", -166, 48, SMALL_SIZE, NodeType.SMALL, parentIds(127)),
        makeNode("gf_agility_i", -173, 12, SMALL_SIZE, NodeType.SMALL, parentIds(127)),
        makeNode("tenketsu_sight", -194, 34, STAT_SIZE, NodeType.STAT, parentIds(128, 129)),

        makeNode("gf_drive_i", -216, 56, SMALL_SIZE, NodeType.SMALL, parentIds(130)),
        makeNode("gf_will_i", -222, 21, SMALL_SIZE, NodeType.SMALL, parentIds(130)),
        makeNode("tenketsu_needle", -246, 43, MOVE_SIZE, NodeType.MOVE, parentIds(131, 132)),

        makeNode("gf_power_ii", -270, 66, SMALL_SIZE, NodeType.SMALL, parentIds(133)),
        makeNode("gf_speed_ii", -276, 30, SMALL_SIZE, NodeType.SMALL, parentIds(133)),
        makeNode("chakra_disruption", -297, 52, STAT_SIZE, NodeType.STAT, parentIds(134, 135)),

        makeNode("gentle_step_waltz", -323, 57, MOVE_SIZE, NodeType.MOVE, parentIds(136)),
        makeNode("gf_mastery_i", -349, 61, SMALL_SIZE, NodeType.SMALL, parentIds(137)),
        makeNode("one_blow_body", -374, 66, MOVE_SIZE, NodeType.MOVE, parentIds(138)),
        makeNode("twin_lion_fists", -406, 72, KEYSTONE_SIZE, NodeType.KEYSTONE, parentIds(139)),
    };

    /**
     * Checks if a skill node branch is locked based on style scroll unlocks.
     */
    private boolean isLocked(int index) {
        // Only the six style branches can be locked. The trunk and the foundation fall through to
        // false, so they are usable without any style scroll. The ranges must match the branch
        // blocks in SKILL_NODES and getTreeIdForIndex.
        if (index >= 21 && index <= 40) return !NinjaStatTracker.hasTaijutsuStyle(player, "strong_fist");
        if (index >= 41 && index <= 60) return !NinjaStatTracker.hasTaijutsuStyle(player, "drunken_fist");
        if (index >= 61 && index <= 80) return !NinjaStatTracker.hasTaijutsuStyle(player, "disturbance");
        if (index >= 81 && index <= 100) return !NinjaStatTracker.hasTaijutsuStyle(player, "silent_fist");
        if (index >= 101 && index <= 120) return !NinjaStatTracker.hasTaijutsuStyle(player, "arhat_fist");
        if (index >= 121 && index <= 140) return !NinjaStatTracker.hasTaijutsuStyle(player, "gentle_fist");
        return false;
    }

    // --- Server-Configured Blocks Helper ---
    private boolean isConfigBlocked(int index, SkillNode nd) {
        // A block on a single move id wins first, so one move can be disabled while the rest of
        // its tree stays available.
        if (TaijutsuConfig.isMoveBlocked(nd.id)) return true;
        // Otherwise the node is blocked when its whole tree is blocked.
        String treeId = getTreeIdForIndex(index);
        // The foundation at index 0 has no tree id, so only a block on its own id can disable it.
        // Trunk nodes 1–20 are blocked through the "general" tree.
        return treeId != null && TaijutsuConfig.isTreeBlocked(treeId);
    }

    /**
     * Returns the tree id a skill-node index belongs to. Returns {@code null} for indices with
     * no associated tree (e.g. foundation at 0).
     *
     * Layout:
     *   1–20   trunk ("general")
     *   21–40  Strong Fist  ("strong_fist")
     *   41–60  Drunken Fist ("drunken_fist")
     *   61–80  Disturbance  ("disturbance")
     *   81–100 Silent Fist  ("silent_fist")
     *   101–120 Arhat Fist  ("arhat_fist")
     *   121–140 Gentle Fist ("gentle_fist")
     */
    private static String getTreeIdForIndex(int index) {
        // This range table must stay in step with the SKILL_NODES order and with isLocked; an
        // index outside 1–140 yields null, which isConfigBlocked treats as "no tree block".
        if (index >= 1  && index <= 20)  return "general";
        if (index >= 21 && index <= 40)  return "strong_fist";
        if (index >= 41 && index <= 60)  return "drunken_fist";
        if (index >= 61 && index <= 80)  return "disturbance";
        if (index >= 81 && index <= 100) return "silent_fist";
        if (index >= 101 && index <= 120) return "arhat_fist";
        if (index >= 121 && index <= 140) return "gentle_fist";
        return null;
    }

    /**
     * Only stores the player; centre, key-repeat and unlock state are set up later in
     * func_73866_w_.
     */
    public GuiTaijutsuMoveset(EntityPlayer player) {
        this.player = player;
    }

    @Override
    public void func_73866_w_() {
        // The superclass setup runs before the disabled check, so the early return still leaves
        // the base screen initialised.
        super.func_73866_w_();
        // When the Taijutsu system is disabled, the player gets a red action-bar message and
        // func_147108_a receives null. The method then returns before the centre is computed, key
        // repeat is enabled or unlock state is loaded.
        if (!TaijutsuConfig.enableTaijutsuSystem) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Taijutsu system is disabled."), true);
            field_146297_k.func_147108_a(null);
            return;
        }
        // The tree origin, where the foundation sits, is placed at half of field_146294_l and
        // field_146295_m before the pan offset. These are the same fields the arrow positions are
        // measured from.
        centerX = field_146294_l / 2;
        centerY = field_146295_m / 2;
        // Enabled here and disabled again in func_146281_b; the two calls form a pair, so removing
        // either one leaves the other setting in place after the screen goes away.
        Keyboard.enableRepeatEvents(true);
        loadUnlockStateFromNBT();
    }

    /**
     * Rebuilds every flag from the tracker's set, so a node absent from the set becomes false even
     * if a click marked it true locally.
     */
    private void loadUnlockStateFromNBT() {
        // The set is used only for membership tests by node id; ids in it that match no node have
        // no effect.
        Set<String> ids = NinjaStatTracker.getUnlockedSkillNodes(player);
        for (SkillNode nd : SKILL_NODES) nd.unlocked = ids.contains(nd.id);
        // The two starter strikes are never stored on their own. They count as unlocked exactly
        // when the foundation is, and handleNodeClick applies the same rule.
        if (SKILL_NODES[0].unlocked) {
            SKILL_NODES[1].unlocked = true;
            SKILL_NODES[2].unlocked = true;
        }
    }

    @Override
    public void func_146281_b() {
        super.func_146281_b();
        // Undoes the key-repeat setting made in func_73866_w_.
        Keyboard.enableRepeatEvents(false);
    }

    @Override
    public boolean func_73868_f() { return false; }

    @Override
    public void func_73863_a(int mx, int my, float pt) {
        // Reloading on every draw keeps the tree in step with the tracker once server data
        // arrives, at the cost of one set lookup per node each time.
        loadUnlockStateFromNBT();
        
        // Reset GL state before drawing
        GlStateManager.func_179140_f();
        // The colour is set to opaque white before and after func_146276_q_ so no tint passes
        // between the background and the tree.
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        
        this.func_146276_q_();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        // Everything between this push and the pop is in tree units: screen = centre + offset +
        // scale × tree. For example, with centre (240,135), offset (10,-20) and scale 1.5,
        // strong_fist at (0,-412) lands at screen x 250 and y 135 - 20 - 618 = -503, off screen
        // until the view is panned down.
        GlStateManager.func_179094_E();
        // The translation comes before the scale, so zoom is centred on the foundation's screen
        // position, not on the cursor.
        GlStateManager.func_179109_b(centerX + offsetX, centerY + offsetY, 0);
        GlStateManager.func_179152_a(scale, scale, 1.0f);
        // Links are drawn before nodes so the node squares cover the line ends.
        drawConnections();
        drawNodes(mx, my);
        // The overlay and tooltip come after the pop, so they stay at screen size whatever the
        // zoom or pan.
        GlStateManager.func_179121_F();

        drawUIOverlay();
        // The tooltip is drawn after the overlay so it sits on top of both the tree and the title
        // text.
        drawNodeTooltip(mx, my);
        super.func_73863_a(mx, my, pt);
    }

    private void drawConnections() {
        GlStateManager.func_179094_E();
        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        // Blending with source alpha lets the lower alpha values below make locked and untouched
        // links look faded.
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        Tessellator t = Tessellator.func_178181_a();
        BufferBuilder vb = t.func_178180_c();
        // All links go into one GL_LINES batch. Each vertex needs a position and then a colour, as
        // the chained calls in the loop supply.
        vb.func_181668_a(GL11.GL_LINES, DefaultVertexFormats.field_181706_f);

        // One segment is emitted per child-parent pair, so a node with two parents, such as
        // speed_i, gets two lines.
        for (int i = 0; i < SKILL_NODES.length; i++) {
            SkillNode nd = SKILL_NODES[i];
            boolean locked = isLocked(i);
            for (int pIdx : nd.parents) {
                // Out-of-range parent indices are skipped instead of throwing, so a bad table
                // entry loses only its line.
                if (pIdx < 0 || pIdx >= SKILL_NODES.length) continue;
                SkillNode p = SKILL_NODES[pIdx];
                
                float r, g, b, a;
                boolean parentLocked = isLocked(pIdx);

                // The colour choice runs in priority order. If either end lies in a style-locked
                // branch, the link is dim red whatever the unlock state. Otherwise it is bright
                // orange when both ends are owned, faint grey when neither is, and amber when only
                // one is. For example, with the foundation owned and the Strong Fist scroll
                // missing, foundation→sf_entry is dim red.
                if (locked || parentLocked) {
                    r = 0.30f; g = 0.20f; b = 0.20f; a = 0.30f;
                } else if (nd.unlocked && p.unlocked) {
                    r = 1.0f; g = 0.70f; b = 0.20f; a = 1.0f;
                } else if (!nd.unlocked && !p.unlocked) {
                    r = 0.45f; g = 0.45f; b = 0.45f; a = 0.40f;
                } else {
                    r = 0.90f; g = 0.70f; b = 0.30f; a = 0.80f;
                }

                // The child's vertex is followed by its parent's vertex, and both get the same
                // colour, so the line has no gradient.
                vb.func_181662_b(nd.x, nd.y, 0).func_181666_a(r, g, b, a).func_181675_d();
                vb.func_181662_b(p.x, p.y, 0).func_181666_a(r, g, b, a).func_181675_d();
            }
        }
        // Nothing reaches the screen until this single draw call, after the loop has added every
        // pair.
        t.func_78381_a();

        GlStateManager.func_179084_k();
        GlStateManager.func_179098_w();
        GlStateManager.func_179121_F();
        // The colour is reset to white so the node tints that follow start from a known value.
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
    }

    /**
     * Nodes are drawn in array order, so where squares overlap, later indices appear on top.
     */
    private void drawNodes(int mx, int my) {
        for (int i = 0; i < SKILL_NODES.length; i++) {
            drawNode(i, SKILL_NODES[i], mx, my);
        }
    }

    /**
     * A requirement of zero or below means the node has no rank gate. Otherwise the player's rank
     * must be at least the requirement; a rank of 1 against a requirement of 2 is locked.
     */
    private boolean isRankLocked(SkillNode nd) {
        int req = TaijutsuNodeRegistry.getMinTaijutsuRank(nd.id);
        if (req <= 0) return false;
        return NinjaStatTracker.getTaijutsuRank(player) < req;
    }

    /**
     * Works out the node's state, picks a texture and a tint, and draws the square centred on the
     * node's position in the current tree transform.
     */
    private void drawNode(int idx, SkillNode nd, int mx, int my) {
        boolean hov = isMouseOverNode(nd, mx, my);
        boolean locked = isLocked(idx);
        // Each state is computed only when the ones before it are false, so at most one of locked,
        // configBlocked and rankLocked holds. Nodes already unlocked are never shown as
        // rank-locked.
        boolean configBlocked = !locked && isConfigBlocked(idx, nd);
        boolean rankLocked = !locked && !configBlocked && !nd.unlocked && isRankLocked(nd);

        GlStateManager.func_179094_E();
        GlStateManager.func_179147_l();
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        
        field_146297_k.func_110434_K().func_110577_a(nd.unlocked ? NODE_UNLOCKED : NODE_LOCKED);
        
        // Tint color for the node texture
        float r = 1.0f, g = 1.0f, b = 1.0f, a = 1.0f;

        // The tint follows the same order: branch lock first, then server block, then rank gate.
        // Hover highlights only nodes that pass all three, and the per-type colours apply last.
        if (locked) {
            r = 0.35f; g = 0.20f; b = 0.20f; a = 0.50f;
        } else if (configBlocked) {
            r = 0.40f; g = 0.15f; b = 0.45f; a = 0.60f;
        } else if (rankLocked) {
            // Orange-red = rank-locked but not permanently locked
            r = 0.70f; g = 0.35f; b = 0.05f; a = 0.65f;
        } else if (hov) {
            r = 1.4f; g = 1.4f; b = 1.2f;
        } else {
            // Color by node type
            switch (nd.type) {
                case SMALL:
                    r = nd.unlocked ? 0.65f : 0.48f; g = nd.unlocked ? 0.75f : 0.48f; b = nd.unlocked ? 0.95f : 0.52f;
                    break;
                case STAT:
                    r = nd.unlocked ? 0.40f : 0.38f; g = nd.unlocked ? 0.85f : 0.42f; b = nd.unlocked ? 0.40f : 0.42f;
                    break;
                case MOVE:
                    r = nd.unlocked ? 1.0f : 0.62f; g = nd.unlocked ? 0.80f : 0.62f; b = nd.unlocked ? 0.25f : 0.62f;
                    break;
                case KEYSTONE:
                    r = nd.unlocked ? 1.0f : 0.52f; g = nd.unlocked ? 0.45f : 0.52f; b = nd.unlocked ? 0.15f : 0.52f;
                    break;
            }
        }
        
        GlStateManager.func_179131_c(r, g, b, a);

        // The square is centred on the node by subtracting half its size. A 32-unit keystone at
        // (0,0) covers -16 to 16 on both axes, and a 22-unit move at (-16,-45) covers x -27 to -5.
        int drawSize = nd.size;
        func_146110_a(nd.x - drawSize/2, nd.y - drawSize/2, 0, 0, drawSize, drawSize, drawSize, drawSize);
        
        GlStateManager.func_179084_k();
        GlStateManager.func_179121_F();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
    }

    private boolean isMouseOverNode(SkillNode nd, int mx, int my) {
        // Reverses the draw transform: take away the centre and the pan, then divide by scale, to
        // get the cursor in tree units.
        float cx = (mx - centerX - offsetX) / scale;
        float cy = (my - centerY - offsetY) / scale;
        float dx = cx - nd.x;
        float dy = cy - nd.y;
        // The hit area is a circle two units wider than half the node size, measured in tree
        // units, so it grows on screen as the view zooms in. For example, at scale 2 with centre
        // (200,150) and no pan, a cursor at (232,150) gives cx 16. That hits the keystone at
        // (0,0), whose radius is 18.
        float hitRadius = (nd.size / 2.0f) + 2.0f;
        return (dx * dx + dy * dy) <= (hitRadius * hitRadius);
    }

    private void drawUIOverlay() {
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        String title = "Taijutsu Skill Tree";
        // The title is centred by subtracting its text width from field_146294_l and halving the
        // rest; it does not move with pan or zoom.
        field_146289_q.func_175063_a(title, (field_146294_l - field_146289_q.func_78256_a(title)) / 2, 15, 0xFFAA00);
        field_146289_q.func_78276_b("[Right-click drag] Pan  [Scroll] Zoom", 10, 10, 0x888888);

        int pts = NinjaStatTracker.getSkillPoints(player);
        String ptTxt = "Skill Points: " + pts;
        // The points text is right-aligned 10 pixels from the edge. It is green while any points
        // remain and grey at zero.
        field_146289_q.func_175063_a(ptTxt, field_146294_l - field_146289_q.func_78256_a(ptTxt) - 10, 10, pts > 0 ? 0xFF44FF44 : 0xFF888888);

        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        // Both arrows are 40 pixels square. Their positions must match the rectangles tested in
        // func_73864_a, or clicks will miss the drawn arrow.
        drawArrow(BACK_ARROW_X, field_146295_m - NAV_ARROW_OFFSET, 40, ARROW_LEFT, "Ninja Info Card", false);

        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        drawArrow(field_146294_l - NAV_ARROW_OFFSET, field_146295_m - NAV_ARROW_OFFSET, 40, ARROW_RIGHT, "Equipped Moves", true);
    }

    private void drawArrow(int ax, int ay, int sz, ResourceLocation tex, String tip, boolean toLeft) {
        // The arrow is not given the cursor position, so it reads the mouse from LWJGL and scales
        // it from the field_71443_c/field_71440_d range into the field_146294_l/field_146295_m
        // range the arrow coordinates use. LWJGL measures y from the bottom, which is why y is
        // subtracted from field_146295_m.
        int mxS = Mouse.getX() * field_146294_l / field_146297_k.field_71443_c;
        int myS = field_146295_m - Mouse.getY() * field_146295_m / field_146297_k.field_71440_d;
        // The bounds are inclusive on both sides, the same as the click handler's test, so the
        // highlight and the clickable area match.
        boolean hov = mxS >= ax && mxS <= ax + sz && myS >= ay && myS <= ay + sz;

        field_146297_k.func_110434_K().func_110577_a(tex);
        GlStateManager.func_179147_l();
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        // A hovered arrow turns opaque warm yellow; otherwise it is a dimmed, partly transparent
        // grey.
        float r = hov ? 1.0f : 0.8f, g = hov ? 0.85f : 0.8f, b = hov ? 0.40f : 0.8f, a = hov ? 1.0f : 0.7f;
        GlStateManager.func_179131_c(r, g, b, a);

        func_146110_a(ax, ay, 0, 0, sz, sz, sz, sz);
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        if (hov) {
            GlStateManager.func_179094_E();
            // The label is drawn with a z offset of 300 inside its own push and pop, so the offset
            // does not affect anything drawn afterwards.
            GlStateManager.func_179109_b(0, 0, 300);
            // With toLeft, the label ends 4 pixels left of the arrow; otherwise it starts 4 pixels
            // to its right. The right-hand arrow passes true so its text stays on screen. With an
            // 80-pixel label and ax = field_146294_l - 60, the text starts at field_146294_l -
            // 144.
            float tx = toLeft ? ax - field_146289_q.func_78256_a(tip) - 4 : ax + sz + 4;
            // The label's y is the arrow's vertical middle (ay + 20) minus 4, which centres one
            // line of text on a 40-pixel arrow.
            field_146289_q.func_175063_a(tip, tx, ay + (sz / 2) - 4, 0xFFAA00);
            GlStateManager.func_179121_F();
        }
    }

    /**
     * Scans nodes in array order and shows only the first one under the cursor, then returns.
     * Clicks use the same order, so the node whose tooltip is visible is the one a left click acts
     * on.
     */
    private void drawNodeTooltip(int mx, int my) {
        for (int i = 0; i < SKILL_NODES.length; i++) {
            SkillNode nd = SKILL_NODES[i];
            if (isMouseOverNode(nd, mx, my)) {
                List<String> tt = new ArrayList<>();
                tt.add(formatNodeName(nd.id));
                // The status line uses the same priority as drawNode and handleNodeClick: branch
                // lock, then server block, then cost and requirements for unowned nodes, and
                // "Unlocked" otherwise.
                if (isLocked(i)) {
                    tt.add(TextFormatting.DARK_RED + "Use the respective style scroll to unlock this branch.");
                } else if (isConfigBlocked(i, nd)) {
                    tt.add(TextFormatting.DARK_PURPLE + "Disabled by server configuration.");
                } else if (!nd.unlocked) {
                    int c = getNodeCost(nd);
                    // The cost comes from getNodeCost. Zero shows as "Free", as for the
                    // foundation; 1 shows "Cost: 1 pt" and 3 shows "Cost: 3 pts".
                    tt.add(c == 0 ? TextFormatting.GREEN + "Free" : TextFormatting.YELLOW + "Cost: " + c + " pt" + (c > 1 ? "s" : ""));
                    // Shown only when a node has parents, so the foundation never gets a
                    // requirements line.
                    if (nd.parents.length > 0) tt.add(TextFormatting.GRAY + "Requires: " + getParentNames(nd));
                    // Show taijutsu rank requirement when applicable
                    int req = TaijutsuNodeRegistry.getMinTaijutsuRank(nd.id);
                    if (req > 0) {
                        // The requirement is used directly as an index into RANK_NAMES, so every
                        // rank the registry returns must lie within that array.
                        String rankName = NinjaStatTracker.RANK_NAMES[req] + "-Rank Taijutsu";
                        // Uses the same comparison as isRankLocked, so the tick or cross matches
                        // whether a click would pass the rank check.
                        boolean met = NinjaStatTracker.getTaijutsuRank(player) >= req;
                        tt.add(met
                            ? TextFormatting.GREEN + "Rank: " + rankName + " \u2713"
                            : TextFormatting.RED   + "Rank: " + rankName + " \u2717");
                    }
                } else {
                    tt.add(TextFormatting.GREEN + "Unlocked");
                }
                // Game effect / detailed description
                String desc = getNodeDescription(nd.id);
                // Nodes with no description, such as the *_entry nodes, get no extra line, not an
                // empty one.
                if (!desc.isEmpty()) {
                    tt.add(desc);
                }
                // The tooltip is drawn at the raw cursor position in screen units, outside the
                // tree transform.
                func_146283_a(tt, mx, my);
                return;
            }
        }
    }

    /**
     * The suffix rules run before the switch and cover every branch filler node. Trunk ids such as
     * "power_i" and "speed_i" have no prefix, so they do not end with "_power_i" or "_speed_i" and
     * reach the switch instead. For example, "gf_drive_i" matches "_drive_i" and shows +0.5 Attack
     * Damage.
     */
    private String getNodeDescription(String id) {
        // Universal conventions: power_i, power_ii, strike_i → +Attack
        //   speed_i, speed_ii, flow_i, agility_i → +Speed
        //   focus_i → +Attack  |  will_i, mastery_i → both
        //   force_i, drive_i → +Attack
        if (id.endsWith("_power_i") || id.endsWith("_power_ii") || id.endsWith("_strike_i") ||
            id.endsWith("_force_i") || id.endsWith("_drive_i") || id.endsWith("_focus_i")) {
            return TextFormatting.GRAY + "+0.5 Attack Damage";
        }
        // "sf_speed_ii" ends with "_speed_ii" but not with "_speed_i", so both forms must be
        // listed.
        if (id.endsWith("_speed_i") || id.endsWith("_speed_ii") || id.endsWith("_flow_i") ||
            id.endsWith("_agility_i")) {
            return TextFormatting.GRAY + "+0.01 Movement Speed";
        }
        if (id.endsWith("_will_i") || id.endsWith("_mastery_i")) {
            return TextFormatting.GRAY + "+0.5 Attack, +0.01 Speed";
        }
        // Only ids that no suffix rule caught reach this switch. Any id not listed returns an
        // empty string, which the tooltip leaves out.
        switch (id) {
            // === Trunk ===
            case "basic_strike": return "Simple punch. Auto-unlocked.";
            case "basic_kick":   return "Standard kick. Auto-unlocked.";
            case "taijutsu_foundation": return "The foundation of all Taijutsu.";
            case "speed_i": return TextFormatting.GRAY + "+0.01 Speed";
            case "power_i": return TextFormatting.GRAY + "+0.5 Attack";
            case "defense_i": case "defense_ii": return TextFormatting.GRAY + "+1.0 Toughness";
            case "sweep_i": case "footwork_i": return TextFormatting.GRAY + "+0.5 Attack";
            case "power_ii": return TextFormatting.GRAY + "+0.5 Attack";
            case "flash_i": case "vanish_i": return TextFormatting.GRAY + "+0.5 Attack";
            case "combo_i": return TextFormatting.GRAY + "+0.5 Attack";
            case "warrior_spirit": return TextFormatting.GREEN + "+1.0 Attack, +0.01 Speed";
            case "combat_instinct": return TextFormatting.GREEN + "+1.0 Attack, +0.02 Speed";
            case "vital_strike": return TextFormatting.GREEN + "+1.5 Attack, +5% Crit";
            case "peak_conditioning": return TextFormatting.GREEN + "+1.5 Attack, +0.02 Speed, +2.0 Tough";
            case "leaf_gale": return "Swift low sweeping kick.";
            case "shadow_leaf": return "Blinding speed strike from behind.";
            case "lion_barrage": return "Powerful aerial combo.";
            case "strong_fist": return TextFormatting.GOLD + "Strong Fist (Goken)" + TextFormatting.GRAY + " \u2014 Defense-breaking punch.";
            // === Strong Fist ===
            case "dynamic_entry": return "Flying kick gap-closer.";
            case "leaf_whirlwind": return "Spinning kick combo.";
            case "front_lotus": return "Grapple, ascend, spin, slam.";
            case "reverse_lotus": return "Enhanced spinning impact.";
            case "black_dragon_fist": return TextFormatting.GOLD + "Black Dragon Fist" + TextFormatting.GRAY + " \u2014 Devastating chakra blow.";
            case "iron_will": return TextFormatting.GREEN + "+1.5 Attack, +1.5 Tough";
            case "centrifugal_power": return TextFormatting.GREEN + "+2.0 Attack, +0.02 Speed";
            case "impact_mastery": return TextFormatting.GREEN + "+2.0 Attack, +1.5 Tough";
            // === Drunken Fist ===
            case "stumbling_entry": return "Unpredictable stagger.";
            case "falling_drunkard": return "Drop low, counter.";
            case "weaving_strike": return "Bob-and-weave combo.";
            case "bottle_smash": return "Random damage smash.";
            case "drunken_master": return TextFormatting.LIGHT_PURPLE + "Drunken Master.";
            case "tipsy_courage": case "drunken_reflexes": case "liquid_courage": return TextFormatting.GREEN + "Drunken Fist notable bonus";
            // === Disturbance ===
            case "feint_step": return "Fake strike, hit opening.";
            case "multi_angle_strike": return "Disguised attack from multiple angles.";
            case "seven_swords_dance": return "Acrobatic unarmed style.";
            case "lariat": return "Charging clothesline.";
            case "acrobat": return TextFormatting.AQUA + "Acrobat" + TextFormatting.GRAY + " \u2014 Blind-spot attacks.";
            case "swift_mind": case "blind_spot": case "acrobatic_flow": return TextFormatting.GREEN + "Disturbance notable bonus";
            // === Silent Fist / Muon no Ken ===
            case "owls_feathers": return "Pressure point strike. Slows and weakens target.";
            case "silent_step": return "Toggle. Counter-teleport behind attacker on next hit.";
            case "cloaked_strike": return "Armor-piercing strike on looked-at target.";
            case "feather_flurry": return "Auto 4-hit combo.";
            case "muon_no_ken": return TextFormatting.DARK_AQUA + "Muon no Ken" + TextFormatting.GRAY + " \u2014 Damage boost while Silent Step is active.";
            case "shadow_presence": case "ghost_walk": case "shadow_blade": return TextFormatting.GREEN + "Silent Fist notable bonus";
            // === Arhat Fist ===
            case "earth_shaking_palm": return "Ground-shaking AoE.";
            case "iron_body_stance": return "Harden, reduce damage.";
            case "bear_hug_crush": return "Grapple and crush.";
            case "sumo_slam": return "Charge and slam.";
            case "nirvana_strike": return TextFormatting.DARK_GREEN + "Nirvana Strike" + TextFormatting.GRAY + " \u2014 Full bodyweight palm.";
            case "stone_stance": case "mountain_body": case "vice_grip": return TextFormatting.GREEN + "Arhat Fist notable bonus";
            // === Gentle Fist ===
            case "palm_bottom": return "Quick palm, chakra drain.";
            case "tenketsu_needle": return "Pierces armor.";
            case "gentle_step_waltz": return "Evasive stance.";
            case "one_blow_body": return "AoE knockback.";
            case "twin_lion_fists": return TextFormatting.LIGHT_PURPLE + "Twin Lion Fists" + TextFormatting.GRAY + " \u2014 Massive chakra drain.";
            case "chakra_sight": case "tenketsu_sight": case "chakra_disruption": return TextFormatting.GREEN + "Gentle Fist notable bonus";
            default: return "";
        }
    }

    /**
     * Maps ids to display names for the tooltip title and the requirements list. An id not listed
     * is returned unchanged, so a new node still shows something readable.
     */
    private String formatNodeName(String id) {
        switch (id) {
            case "taijutsu_foundation": return "Taijutsu Foundation";
            case "basic_strike": return "Basic Strike";
            case "basic_kick": return "Basic Kick";
            case "leaf_gale": return "Leaf Gale";
            case "shadow_leaf": return "Shadow Leaf Dance";
            case "lion_barrage": return "Lion Barrage";
            case "strong_fist": return "Strong Fist (Goken)";
            case "speed_i": return "Quick Feet";
            case "power_i": return "Trained Fist";
            case "defense_i": return "Thick Skin I";
            case "defense_ii": return "Thick Skin II";
            case "power_ii": return "Trained Fist II";
            case "sweep_i": return "Leg Sweep";
            case "footwork_i": return "Nimble Footwork";
            case "flash_i": return "Flash Step";
            case "vanish_i": return "Vanishing Act";
            case "combo_i": return "Combo Opener";
            case "warrior_spirit": return "Warrior's Spirit";
            case "combat_instinct": return "Combat Instinct";
            case "vital_strike": return "Vital Strike";
            case "peak_conditioning": return "Peak Conditioning";
            case "dynamic_entry": return "Dynamic Entry";
            case "leaf_whirlwind": return "Leaf Whirlwind";
            case "front_lotus": return "Front Lotus";
            case "reverse_lotus": return "Reverse Lotus";
            case "black_dragon_fist": return "Black Dragon Fist";
            // Strong Fist filler
            case "sf_entry": return "Strong Fist Entry";
            case "sf_power_i": return "Hardened Knuckles";
            case "sf_speed_i": return "Explosive Start";
            case "sf_strike_i": return "Bone Cracker";
            case "sf_flow_i": return "Combat Flow";
            case "sf_force_i": return "Devastating Blow";
            case "sf_agility_i": return "Swift Recovery";
            case "sf_drive_i": return "Driving Force";
            case "sf_will_i": return "Fighter's Will";
            case "sf_power_ii": return "Crushing Fist";
            case "sf_speed_ii": return "Rapid Advance";
            case "sf_mastery_i": return "Fist Discipline";
            // Strong Fist notables
            case "iron_will": return "Iron Will";
            case "centrifugal_power": return "Centrifugal Power";
            case "impact_mastery": return "Impact Mastery";
            // Drunken Fist nodes
            case "stumbling_entry": return "Stumbling Entry";
            case "falling_drunkard": return "Falling Drunkard";
            case "weaving_strike": return "Weaving Strike";
            case "bottle_smash": return "Bottle Smash";
            case "drunken_master": return "Drunken Master";
            // Drunken Fist fillers
            case "df_entry": return "Drunken Fist Entry";
            case "df_power_i": return "Clumsy Swing";
            case "df_speed_i": return "Stumbling Dodge";
            case "df_strike_i": return "Wild Haymaker";
            case "df_flow_i": return "Dizzy Weave";
            case "df_force_i": return "Drunken Swing";
            case "df_agility_i": return "Tipsy Tumble";
            case "df_drive_i": return "Bottle Courage";
            case "df_will_i": return "Numb to Pain";
            case "df_power_ii": return "Staggering Blow";
            case "df_speed_ii": return "Wobbly Dash";
            case "df_mastery_i": return "Sake Discipline";
            // Drunken Fist notables
            case "tipsy_courage": return "Tipsy Courage";
            case "drunken_reflexes": return "Drunken Reflexes";
            case "liquid_courage": return "Liquid Courage";
            // Disturbance nodes
            case "feint_step": return "Feint Step";
            case "multi_angle_strike": return "Multi-Angle Strike";
            case "seven_swords_dance": return "Seven Swords Dance";
            case "lariat": return "Lariat";
            case "acrobat": return "Acrobat";
            // Disturbance fillers
            case "dist_entry": return "Disturbance Entry";
            case "dist_power_i": return "Deceptive Jab";
            case "dist_speed_i": return "Quick Shift";
            case "dist_strike_i": return "Feinting Blow";
            case "dist_flow_i": return "Misdirection";
            case "dist_force_i": return "Surprise Hit";
            case "dist_agility_i": return "Side Step";
            case "dist_drive_i": return "Flanking Drive";
            case "dist_will_i": return "Confusing Rhythm";
            case "dist_power_ii": return "Unseen Blow";
            case "dist_speed_ii": return "Blur Step";
            case "dist_mastery_i": return "Dance Mastery";
            // Disturbance notables
            case "swift_mind": return "Swift Mind";
            case "blind_spot": return "Blind Spot";
            case "acrobatic_flow": return "Acrobatic Flow";
            // Silent Fist nodes
            case "owls_feathers": return "Owl's Feathers";
            case "silent_step": return "Silent Step";
            case "cloaked_strike": return "Cloaked Strike";
            case "feather_flurry": return "Feather Flurry";
            case "muon_no_ken": return "Muon no Ken";
            // Silent Fist fillers
            case "sil_entry": return "Silent Fist Entry";
            case "sil_power_i": return "Hidden Strength";
            case "sil_speed_i": return "Soundless Step";
            case "sil_strike_i": return "Whisper Strike";
            case "sil_flow_i": return "Shadow Flow";
            case "sil_force_i": return "Phantom Force";
            case "sil_agility_i": return "Ghost Agility";
            case "sil_drive_i": return "Silent Drive";
            case "sil_will_i": return "Patient Will";
            case "sil_power_ii": return "Hidden Blade";
            case "sil_speed_ii": return "Wind Walker";
            case "sil_mastery_i": return "Silence Mastery";
            // Silent Fist notables
            case "shadow_presence": return "Shadow Presence";
            case "ghost_walk": return "Ghost Walk";
            case "shadow_blade": return "Shadow Blade";
            // Arhat Fist nodes
            case "earth_shaking_palm": return "Earth-Shaking Palm";
            case "iron_body_stance": return "Iron Body Stance";
            case "bear_hug_crush": return "Bear Hug Crush";
            case "sumo_slam": return "Sumo Slam";
            case "nirvana_strike": return "Nirvana Strike";
            // Arhat Fist fillers
            case "ar_entry": return "Arhat Fist Entry";
            case "ar_power_i": return "Heavy Fist";
            case "ar_speed_i": return "Sturdy Advance";
            case "ar_strike_i": return "Palm Crash";
            case "ar_flow_i": return "Grounded Flow";
            case "ar_force_i": return "Bulldoze";
            case "ar_agility_i": return "Steady Footing";
            case "ar_drive_i": return "Charging Bull";
            case "ar_will_i": return "Immovable Will";
            case "ar_power_ii": return "Sledgehammer";
            case "ar_speed_ii": return "Rumbling Step";
            case "ar_mastery_i": return "Weight Mastery";
            // Arhat Fist notables
            case "stone_stance": return "Stone Stance";
            case "mountain_body": return "Mountain Body";
            case "vice_grip": return "Vice Grip";
            // Gentle Fist nodes
            case "palm_bottom": return "Palm Bottom";
            case "tenketsu_needle": return "Tenketsu Needle";
            case "gentle_step_waltz": return "Gentle Step: Waltz";
            case "one_blow_body": return "One Blow Body";
            case "twin_lion_fists": return "Twin Lion Fists";
            // Gentle Fist fillers
            case "gf_entry": return "Gentle Fist Entry";
            case "gf_power_i": return "Precise Palm";
            case "gf_speed_i": return "Flowing Step";
            case "gf_strike_i": return "Tenketsu Tap";
            case "gf_flow_i": return "Chakra Flow";
            case "gf_force_i": return "Chakra Push";
            case "gf_agility_i": return "Gentle Dodge";
            case "gf_drive_i": return "Draining Palm";
            case "gf_will_i": return "Calm Mind";
            case "gf_power_ii": return "Deep Strike";
            case "gf_speed_ii": return "Gentle Dash";
            case "gf_mastery_i": return "Gentle Mastery";
            // Gentle Fist notables
            case "chakra_sight": return "Chakra Sight";
            case "tenketsu_sight": return "Tenketsu Sight";
            case "chakra_disruption": return "Chakra Disruption";
            default: return id;
        }
    }

    /**
     * Lists at most the first two parents by display name and adds "..." when there are more. In
     * the current table no node has more than two parents.
     */
    private String getParentNames(SkillNode nd) {
        if (nd.parents.length == 0) return "None";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(nd.parents.length, 2); i++) {
            if (i > 0) sb.append(", ");
            sb.append(formatNodeName(SKILL_NODES[nd.parents[i]].id));
        }
        if (nd.parents.length > 2) sb.append("...");
        return sb.toString();
    }

    @Override
    protected void func_73864_a(int mx, int my, int btn) throws IOException {
        // Left clicks are tested against the two arrow rectangles first. A click on either arrow
        // returns early, so it never reaches the node loop or the superclass handler.
        if (btn == 0 && mx >= BACK_ARROW_X && mx <= BACK_ARROW_X + 40 && my >= field_146295_m - NAV_ARROW_OFFSET && my <= field_146295_m - NAV_ARROW_OFFSET + 40) {
            // The back arrow does not open a screen here; it only sends a PacketRequestPlayerData
            // built from the current player object.
            JutsuPacketHandler.INSTANCE.sendToServer(new PacketRequestPlayerData(field_146297_k.field_71439_g.func_110124_au()));
            return;
        }
        if (btn == 0 && mx >= field_146294_l - NAV_ARROW_OFFSET && mx <= field_146294_l - NAV_ARROW_OFFSET + 40 && my >= field_146295_m - NAV_ARROW_OFFSET && my <= field_146295_m - NAV_ARROW_OFFSET + 40) {
            // The forward arrow opens the equipped-moves screen for the same player.
            field_146297_k.func_147108_a(new GuiTaijutsuEquippedMoves(player));
            return;
        }

        // A right press only starts a drag and records the anchor; it never selects a node.
        if (btn == 1) { isDragging = true; lastMouseX = mx; lastMouseY = my; }
        else if (btn == 0) {
            // Stops at the first node under the cursor in array order, so a click on overlapping
            // nodes acts on one node at most.
            for (int i = 0; i < SKILL_NODES.length; i++) {
                if (isMouseOverNode(SKILL_NODES[i], mx, my)) {
                    handleNodeClick(i, SKILL_NODES[i]);
                    break;
                }
            }
        }
        super.func_73864_a(mx, my, btn);
    }

    @Override
    protected void func_146286_b(int mx, int my, int st) {
        // Only releasing the right button ends a drag; releasing the left button does not change
        // it.
        if (st == 1) isDragging = false;
        super.func_146286_b(mx, my, st);
    }

    @Override
    protected void func_146273_a(int mx, int my, int btn, long t) {
        if (isDragging) {
            // The delta is added in screen pixels without dividing by scale, so the tree follows
            // the cursor one to one at any zoom.
            offsetX += (mx - lastMouseX);
            offsetY += (my - lastMouseY);
            // The anchor moves with every step, so each event adds only the movement since the
            // previous one.
            lastMouseX = mx; lastMouseY = my;
        }
        super.func_146273_a(mx, my, btn, t);
    }

    @Override
    public void func_146274_d() throws IOException {
        super.func_146274_d();
        int dw = Mouse.getEventDWheel();
        // Each notch multiplies the scale by 1.1 or 0.9 and clamps it to 0.2–3.0. Three notches up
        // from 1.0 give 1.331. One notch in and one out gives 0.99, not 1.0, because the factors
        // are not inverses.
        if (dw != 0) scale = Math.max(0.2f, Math.min(3.0f, scale * (dw > 0 ? 1.1f : 0.9f)));
    }

    private void handleNodeClick(int idx, SkillNode nd) {
        // Checks run in the same order as the tooltip: branch lock, server block, starters,
        // ownership, prerequisites, rank, points. The first failure stops the click.
        if (isLocked(idx)) {
            // The message matches the tooltip's locked-branch text, so the player sees the same
            // reason on hover and on click.
            player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "Use the respective style scroll to unlock this branch."), true);
            return;
        }
        if (isConfigBlocked(idx, nd)) {
            player.func_146105_b(new TextComponentString(TextFormatting.DARK_PURPLE + "This move/tree is disabled by server configuration."), true);
            return;
        }

        // Auto-unlock for starters
        if ("basic_strike".equals(nd.id) || "basic_kick".equals(nd.id)) {
            // The starter strikes are never sent to the server. They only report whether the
            // foundation, which also grants them, is owned.
            player.func_146105_b(new TextComponentString(nd.unlocked ? TextFormatting.GREEN + "Auto-unlocked!" : TextFormatting.RED + "Unlock Foundation first!"), true);
            return;
        }

        // Clicking an owned node does nothing more. Only moves and keystones get a hint, since
        // those are the ones that can be equipped.
        if (nd.unlocked) {
            if (nd.type == NodeType.MOVE || nd.type == NodeType.KEYSTONE) {
                player.func_146105_b(new TextComponentString("Already unlocked! Equip via Equipped Moves."), true);
            }
            return;
        }

        // canUnlockNode needs just one owned parent. speed_i, with parents basic_strike and
        // basic_kick, becomes available as soon as either is owned.
        if (!canUnlockNode(nd)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Unlock prerequisite nodes first!"), true);
            return;
        }

        // The rank check comes after the prerequisite check, so a player missing both is first
        // told to unlock the parents.
        if (isRankLocked(nd)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Requires " + NinjaStatTracker.RANK_NAMES[TaijutsuNodeRegistry.getMinTaijutsuRank(nd.id)] + "-Rank Taijutsu!"), true);
            return;
        }

        // Points are checked locally before sending. A keystone costs 3, so with 2 points the
        // message reads "Need 3 pts, have 2." and no packet is sent.
        int c = getNodeCost(nd);
        int pts = NinjaStatTracker.getSkillPoints(player);
        if (pts < c) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Need " + c + " pts, have " + pts + "."), true);
            return;
        }

        // The packet carries the id and the cost worked out here. The flag is set right away so
        // the node looks owned at once, but the next reload replaces it with whatever the
        // tracker's set holds.
        JutsuPacketHandler.INSTANCE.sendToServer(new PacketUnlockSkillNode(nd.id, c));
        nd.unlocked = true;
        // Applies the same rule as loadUnlockStateFromNBT: owning the foundation grants both
        // starter strikes.
        if ("taijutsu_foundation".equals(nd.id)) {
            SKILL_NODES[1].unlocked = true;
            SKILL_NODES[2].unlocked = true;
        }
    }

    private int getNodeCost(SkillNode nd) {
        // The id check runs before the type switch, so the foundation costs 0 even though its type
        // is KEYSTONE.
        if ("taijutsu_foundation".equals(nd.id) || "basic_strike".equals(nd.id) || "basic_kick".equals(nd.id)) return 0;
        // By type, a small node costs 1, a stat node or move 2, and a keystone 3; reverse_lotus
        // therefore costs 2 and black_dragon_fist 3.
        switch (nd.type) {
            case STAT: return 2;
            case MOVE: return 2;
            case KEYSTONE: return 3;
            default: return 1;
        }
    }

    private boolean canUnlockNode(SkillNode nd) {
        // Only a node with no parents passes without any parent owned; in this table that is the
        // foundation alone.
        if (nd.parents.length == 0) return true;
        // Any one owned, in-range parent is enough; out-of-range indices are skipped rather than
        // counted.
        for (int p : nd.parents) if (p >= 0 && p < SKILL_NODES.length && SKILL_NODES[p].unlocked) return true;
        return false;
    }
}
