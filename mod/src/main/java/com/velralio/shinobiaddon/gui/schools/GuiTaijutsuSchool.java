/*
 * Shows the Taijutsu skill tree as eight tabbed pages (General, six style paths, Inner Arts),
 * draws each page's nodes with their prerequisite lines and rank markers, and sends an unlock
 * request when a clicked node passes the client-side checks. Static Page tables hold registry ids
 * at grid positions, and nodeX/rowY turn those grid units into pixels from the current screen
 * size, so drawing, tooltips and clicks all use one mapping. refreshState reloads the unlocked-id
 * set and the per-node rank compound every frame, and every state helper reads those two fields.
 * Node types, parents, costs and rank requirements come from TaijutsuNodeRegistry; player stats
 * come from NinjaStatTracker; server locks come from TaijutsuConfig.
 */
package com.velralio.shinobiaddon.gui.schools;

import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketUnlockSkillNode;
import com.velralio.shinobiaddon.network.packets.TaijutsuNodeRegistry;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;
import com.velralio.shinobiaddon.stats.ShinobiPersistedData;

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
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * Taijutsu School — node tree with a General page, the style pages and Inner Arts.
 */
@SideOnly(Side.CLIENT)
public class GuiTaijutsuSchool extends GuiScreen {

    /**
     * Node textures are chosen per node by drawTreeNode from the unlocked state alone; the colour
     * that tells the other states apart is a tint applied on top of the chosen texture.
     */
    private static final ResourceLocation NODE_UNLOCKED =
            new ResourceLocation("dynamicdojutsu", "textures/gui/node_unlocked.png");
    private static final ResourceLocation NODE_LOCKED =
            new ResourceLocation("dynamicdojutsu", "textures/gui/node_locked.png");
    private static final ResourceLocation ARROW_LEFT =
            new ResourceLocation("dynamicdojutsu", "textures/gui/custom_arrow_4_left.png");
    /**
     * The back arrow's left edge is shared by drawing and by the click test in the mouse handler;
     * the 40px size and the height-60 top are repeated literally in both places, so they must be
     * changed together.
     */
    private static final int BACK_ARROW_X = 20;

    // ════════════════════════════════════════════════════════════════
    //  LAYOUT MODEL
    //  Pages place nodes on a column/row grid; nodeX/nodeY map the grid
    //  onto the tree area in pixels.
    // ════════════════════════════════════════════════════════════════

    /** A node placed on a page: registry id + grid position. */
    private static class PNode {
        /**
         * Registry key used for every lookup (type, parents, cost, max ranks, rank requirement)
         * and as the member tested in the unlocked set.
         */
        final String id;
        /**
         * Grid units, not pixels: on the shown pages columns run from 0 to 7.9 and rows from about
         * -1.15 to 1.2, and nodeX/rowY scale them to the current screen.
         */
        final float col, row;
        PNode(String id, float col, float row) { this.id = id; this.col = col; this.row = row; }
    }

    /** A background tier band spanning a column range, labelled with the
     *  Taijutsu Rank letter it stands for. */
    private static class Band {
        /**
         * Column-unit edges mapped through bandX, the same mapping as nodes, so a band covers the
         * nodes whose columns fall between from and to.
         */
        final float from, to;
        /**
         * Must match an entry of NinjaStatTracker.RANK_NAMES for the header colour check; an
         * unmatched label resolves to index 0.
         */
        final String label;
        Band(float from, float to, String label) { this.from = from; this.to = to; this.label = label; }
    }

    /** A tree page: display name, optional style gate, node layout. */
    private static class Page {
        final String name;
        /** Style path the page depends on, or null (General / Inner Arts). */
        final String styleKey;
        /** Config lock id (TaijutsuConfig.isTreeBlocked). */
        final String treeId;
        /**
         * 24-bit RGB with no alpha byte; text and fills OR it with 0xFF000000 to make it opaque,
         * and addLine splits it into float channels.
         */
        final int accent;
        /**
         * Array order matters: later nodes are drawn over earlier ones, and tooltips and clicks
         * take the first node in this order whose hit box contains the cursor.
         */
        final PNode[] nodes;
        final Band[] bands;
        /** Optional section labels drawn above the given rows. */
        final String[] chainLabels;
        /**
         * Parallel to chainLabels (same length, same index); both are null on pages without
         * section labels, which drawChainLabels checks before indexing.
         */
        final float[] chainRows;

        Page(String name, String styleKey, String treeId, int accent,
             PNode[] nodes, Band[] bands, String[] chainLabels, float[] chainRows) {
            this.name = name; this.styleKey = styleKey; this.treeId = treeId;
            this.accent = accent; this.nodes = nodes; this.bands = bands;
            this.chainLabels = chainLabels; this.chainRows = chainRows;
        }
    }

    /**
     * Short factory so the PAGES table below stays readable.
     */
    private static PNode pn(String id, float col, float row) { return new PNode(id, col, row); }

    /** The four Rank-letter bands shared by every style page's node set. */
    private static final Band[] STYLE_BANDS = {
            new Band(-0.5f, 2.2f, "E"), new Band(2.2f, 4.0f, "D"),
            new Band(4.0f, 6.5f, "C"), new Band(6.5f, 8.4f, "B")
    };

    /** Builds a style page from its 12 nodes: the prefixed Entry, Body,
     *  Motion and Spirit nodes, the style's own nodes and its keystone,
     *  placed at the matching positions of the given layout. */
    private static Page stylePage(String name, String styleKey, String treeId, int accent,
                                  String prefix, String n1, String m1, String n2, String m2,
                                  String n3, String m3, String m4, String keystone,
                                  float[][] xy) {
        // The id order is fixed, and index i takes its position from xy[i], so every layout table
        // lists its twelve positions in exactly this order; a table with fewer than twelve rows
        // fails with an index exception when PAGES is built.
        String[] ids = {
                prefix + "_entry", prefix + "_body", prefix + "_motion",
                n1, m1, prefix + "_spirit", n2, m2, n3, m3, m4, keystone
        };
        PNode[] nodes = new PNode[ids.length];
        for (int i = 0; i < ids.length; i++) nodes[i] = pn(ids[i], xy[i][0], xy[i][1]);
        // Every style page gets the same STYLE_BANDS array instance, and null chain labels, so
        // drawChainLabels skips them.
        return new Page(name, styleKey, treeId, accent, nodes, STYLE_BANDS, null, null);
    }

    // ── Style path layouts: {col, row} per node, in stylePage id order ──

    private static final float[][] LAYOUT_ASCENT = {
            {0, 1.15f},     // entry
            {0.9f, 0.55f},  // body
            {0.9f, 1.2f},   // motion
            {1.8f, 0.85f},  // n1
            {2.7f, 0.45f},  // m1
            {3.1f, 1.05f},  // spirit
            {3.6f, 0f},     // n2
            {4.5f, -0.35f}, // m2
            {5.3f, -0.7f},  // n3
            {6.1f, -0.95f}, // m3
            {7.0f, -1.1f},  // m4
            {7.9f, -1.15f}  // keystone
    };
    /**
     * Like every style layout here, this starts the entry at column 0 and ends the keystone at
     * column 7.9, so all style paths fill the same width; the tables differ only in rows and in
     * the columns of the middle nodes.
     */
    private static final float[][] LAYOUT_SWAY = {   // Drunken: zigzagging footprints
            {0, 0f}, {0.9f, -0.9f}, {0.9f, 0.9f}, {1.8f, 0.55f},
            {2.7f, -0.55f}, {2.9f, 0.95f}, {3.6f, 0.65f}, {4.5f, -0.65f},
            {5.3f, 0.6f}, {6.1f, -0.6f}, {7.0f, 0.45f}, {7.9f, 0f}
    };
    /**
     * Columns need not grow along the id order: here the spirit node (index 5) sits at column 1.8,
     * left of m1 at 2.7, because connection lines follow registry parents, not array order.
     */
    private static final float[][] LAYOUT_FANGS = {  // Disturbance: a crashing assault
            {0, 0f}, {0.9f, -1.0f}, {0.9f, 1.0f}, {1.8f, -1.1f},
            {2.7f, -0.75f}, {1.8f, 1.1f}, {3.6f, 1.0f}, {4.5f, 0.65f},
            {5.3f, -0.95f}, {6.1f, -0.55f}, {7.0f, 0.5f}, {7.9f, 0f}
    };
    private static final float[][] LAYOUT_LOWLINE = {// Silent: low & patient
            {0, 1.05f}, {0.9f, 0.55f}, {0.9f, 1.2f}, {1.8f, 0.9f},
            {2.7f, 1.1f}, {3.2f, 0.5f}, {3.6f, 1.15f}, {4.5f, 0.85f},
            {5.3f, 1.15f}, {6.1f, 0.85f}, {7.0f, 1.1f}, {7.9f, 0.9f}
    };
    private static final float[][] LAYOUT_MOUNTAIN = {// Arhat: one great mound
            {0, 1.1f}, {0.9f, 0.5f}, {0.9f, 1.2f}, {1.8f, 0.15f},
            {2.7f, -0.45f}, {2.9f, 0.85f}, {3.6f, -0.9f}, {4.5f, -1.15f},
            {5.3f, -0.9f}, {6.1f, -0.35f}, {7.0f, 0.35f}, {7.9f, 1.0f}
    };
    private static final float[][] LAYOUT_CRESCENT = {// Gentle: a bowed arc
            {0, 0.55f}, {0.9f, -0.05f}, {0.9f, 1.05f}, {1.8f, -0.5f},
            {2.7f, -0.85f}, {3.0f, 0.35f}, {3.6f, -1.05f}, {4.5f, -1.15f},
            {5.3f, -1.0f}, {6.1f, -0.75f}, {7.0f, -0.35f}, {7.9f, 0.25f}
    };

    /** 15-node grid for the Inner Arts page: the Eight Inner Gates spread
     *  across the upper row, the Seven Heavens across the lower row. */
    private static PNode[] innerArtsNodes() {
        // Slots 0–7 hold the gates and slots 8–14 the heavens, the order used for drawing and
        // first-match hit tests.
        PNode[] nodes = new PNode[15];
        // Spreads eight gates evenly from column 0 to 7.9: gate_1 at 0, then steps of 7.9/7 ≈
        // 1.129, so gate_8 lands at 7.9.
        for (int i = 0; i < 8; i++) nodes[i] = pn("gate_" + (i + 1), i * 7.9f / 7f, -0.75f);
        // Seven heavens need six gaps, so the step is 7.9/6 ≈ 1.317; heaven_1 sits at 0 and
        // heaven_7 at 7.9, matching the gate row's ends.
        for (int j = 0; j < 7; j++) nodes[8 + j] = pn("heaven_" + (j + 1), j * 7.9f / 6f, 0.8f);
        return nodes;
    }

    /**
     * Array order is tab order and the meaning of pageIndex; its length (eight) sets the tab width
     * both in drawTabs and in the click handler.
     */
    private static final Page[] PAGES = {
            // ── General ───────────────────────────────────────────────
            new Page("General", null, "general", 0xFFAA00, new PNode[]{
                    // ── shared foundations ──
                    pn("taijutsu_foundation", 0f, 0f),
                    pn("gen_conditioning", 1.8f, -1f), pn("gen_footwork", 1.8f, 0f),
                    pn("gen_resilience", 1.8f, 1f), pn("warrior_spirit", 2.7f, 0f),
                    pn("leaf_gale", 3.6f, 0f),
                    // ── trunk ──
                    pn("combat_instinct", 4.3f, -0.8f), pn("shadow_leaf", 5f, 0f),
                    pn("vital_strike", 5.7f, -0.8f), pn("lion_barrage", 6.4f, 0f),
                    pn("peak_conditioning", 7.1f, -0.8f), pn("strong_fist", 7.9f, 0f),
            }, new Band[]{new Band(-0.5f, 3.1f, "E"), new Band(3.1f, 4.6f, "D"), new Band(4.6f, 8.4f, "C")}, null, null),
            // ── Style paths ───────────────────────────────────────────
            //  Strong Fist — ascent
            stylePage("Strong Fist", "strong_fist", "strong_fist", 0x4CAF50,
                    "sf", "iron_will", "dynamic_entry", "centrifugal_power", "leaf_whirlwind",
                    "impact_mastery", "front_lotus", "reverse_lotus", "black_dragon_fist",
                    LAYOUT_ASCENT),
            //  Drunken Fist — sway
            stylePage("Drunken Fist", "drunken_fist", "drunken_fist", 0xF06292,
                    "df", "tipsy_courage", "stumbling_entry", "drunken_reflexes", "falling_drunkard",
                    "liquid_courage", "weaving_strike", "bottle_smash", "drunken_master",
                    LAYOUT_SWAY),
            //  Disturbance — fangs
            stylePage("Disturbance", "disturbance", "disturbance", 0x4FC3F7,
                    "dist", "swift_mind", "feint_step", "blind_spot", "multi_angle_strike",
                    "acrobatic_flow", "seven_swords_dance", "lariat", "acrobat",
                    LAYOUT_FANGS),
            //  Silent Fist — lowline
            stylePage("Silent Fist", "silent_fist", "silent_fist", 0x9575CD,
                    "sil", "shadow_presence", "owls_feathers", "ghost_walk", "silent_step",
                    "shadow_blade", "cloaked_strike", "feather_flurry", "muon_no_ken",
                    LAYOUT_LOWLINE),
            //  Arhat Fist — mountain
            stylePage("Arhat Fist", "arhat_fist", "arhat_fist", 0xA1887F,
                    "ar", "stone_stance", "earth_shaking_palm", "mountain_body", "iron_body_stance",
                    "vice_grip", "bear_hug_crush", "sumo_slam", "nirvana_strike",
                    LAYOUT_MOUNTAIN),
            //  Gentle Fist — crescent
            stylePage("Gentle Fist", "gentle_fist", "gentle_fist", 0x81D4FA,
                    "gf", "chakra_sight", "palm_bottom", "tenketsu_sight", "tenketsu_needle",
                    "chakra_disruption", "gentle_step_waltz", "one_blow_body", "twin_lion_fists",
                    LAYOUT_CRESCENT),
            // ── Inner Arts ────────────────────────────────────────────
            new Page("Inner Arts", null, "inner_arts", 0xFF7043, innerArtsNodes(), new Band[0],
                    new String[]{"EIGHT INNER GATES", "SEVEN HEAVENS BREATHING METHOD"}, new float[]{-0.75f, 0.8f}),
    };

    // ════════════════════════════════════════════════════════════════
    //  STATE
    // ════════════════════════════════════════════════════════════════

    private final EntityPlayer player;
    /**
     * Starts on the General page; only a tab click changes it, and that click clamps it to the
     * last index.
     */
    private int pageIndex = 0;
    /**
     * Reassigned by refreshState on every frame; refreshState also adds entries to this set, so it
     * holds more than the stored unlocks.
     */
    private Set<String> unlocked;
    /**
     * Per-node stored ranks, read only through rankOf.
     */
    private NBTTagCompound nodeRanks;

    // ════════════════════════════════════════════════════════════════
    //  INIT / CLOSE
    // ════════════════════════════════════════════════════════════════

    public GuiTaijutsuSchool(EntityPlayer player) { this.player = player; }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // When the system is switched off in config, the player gets a message and the screen is
        // closed; the return skips enabling key repeat and loading state.
        if (!TaijutsuConfig.enableTaijutsuSystem) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Taijutsu system is disabled."), true);
            field_146297_k.func_147108_a(null);
            return;
        }
        // Key repeat is turned on here and turned off again in the closing override below, so the
        // two calls must stay paired.
        Keyboard.enableRepeatEvents(true);
        refreshState();
    }

    @Override
    public void func_146281_b() {
        // Runs the superclass close logic first, then undoes the key-repeat change made when the
        // screen opened.
        super.func_146281_b();
        Keyboard.enableRepeatEvents(false);
    }

    @Override
    public boolean func_73868_f() { return false; }

    /**
     * Pulls both state fields fresh; the render path calls it each frame, so unlocks confirmed
     * after a packet appear without reopening the screen.
     */
    private void refreshState() {
        unlocked = NinjaStatTracker.getUnlockedSkillNodes(player);
        nodeRanks = ShinobiPersistedData.get(player).func_74775_l("taijutsu_node_ranks");
        // The two basic moves count as unlocked whenever the foundation is, for drawing, tooltips,
        // parent checks and the click message, even though only this local set receives them.
        if (unlocked.contains("taijutsu_foundation")) {
            unlocked.add("basic_strike");
            unlocked.add("basic_kick");
        }
    }

    // ════════════════════════════════════════════════════════════════
    //  NODE STATE HELPERS
    // ════════════════════════════════════════════════════════════════

    private int rankOf(String id) {
        // The stored rank wins when it is higher, but an unlocked node is never reported below 1:
        // an unlocked node stored at 0 gives max(1, 0) = 1, a stored 3 gives 3, and a locked node
        // with no entry gives 0.
        return nodeRanks.func_74764_b(id)
                ? Math.max(unlocked.contains(id) ? 1 : 0, nodeRanks.func_74762_e(id))
                : (unlocked.contains(id) ? 1 : 0);
    }

    /** Page shows a preview (nothing interactive) until its style is learnt. */
    private boolean isPagePreview(Page pg) {
        // General and Inner Arts have a null styleKey, so they are never previews; a style page is
        // a preview until the player has that style.
        return pg.styleKey != null && !NinjaStatTracker.hasTaijutsuStyle(player, pg.styleKey);
    }

    private boolean isConfigBlocked(Page pg, String id) {
        // Blocked either by the individual move id or by the page's whole tree id.
        return TaijutsuConfig.isMoveBlocked(id) || TaijutsuConfig.isTreeBlocked(pg.treeId);
    }

    private boolean isTaijutsuRankLocked(String id) {
        // A requirement of 0 or less means no rank gate; otherwise the player's Taijutsu rank
        // index must reach req.
        int req = TaijutsuNodeRegistry.getMinTaijutsuRank(id);
        return req > 0 && NinjaStatTracker.getTaijutsuRank(player) < req;
    }

    /** Any listed prerequisite unlocked (empty list = a root). */
    private boolean parentsMet(String id) {
        // Only one listed parent has to be unlocked (OR, not AND), and a node with no parents is a
        // root that is always reachable.
        String[] parents = TaijutsuNodeRegistry.getParents(id);
        if (parents.length == 0) return true;
        for (String p : parents) if (unlocked.contains(p)) return true;
        return false;
    }

    // ════════════════════════════════════════════════════════════════
    //  LAYOUT GEOMETRY
    // ════════════════════════════════════════════════════════════════

    private int treeLeft()   { return 28; }
    /**
     * A 28px margin on each side; the top at 66 clears the tabs (y 6–26) and header text (y 34 and
     * 46), and the bottom leaves 72px for the back arrow drawn from height-60 to height-20.
     */
    private int treeRight()  { return field_146294_l - 28; }
    private int treeTop()    { return 66; }
    private int treeBottom() { return field_146295_m - 72; }

    /** Pixel x of a grid column: 8.6 column widths span the tree area and
     *  columns are shifted right by 0.35 of a width. */
    private int nodeX(PNode n) {
        // 8.6 column widths across the area, shifted by 0.35: with width 456 the area is 28..428,
        // colW = 400/8.6 ≈ 46.51, column 0 maps to 28 + 0.35·46.51 ≈ 44, and column 7.9 maps to 28
        // + 8.25·46.51 ≈ 411.
        float colW = (treeRight() - treeLeft()) / 8.6f;
        return (int)(treeLeft() + (n.col + 0.35f) * colW);
    }

    /** Pixel y of a node — rows centered on the tree area so row 0 sits
     *  at center-height and other rows reach toward the edges. */
    private int nodeY(PNode n) {
        // Delegates to rowY so chain labels position themselves with the same vertical mapping as
        // nodes.
        return rowY(n.row);
    }

    private int rowY(float row) {
        // Centre line of the tree area; row 0 sits here. With height 300, top 66 and bottom 228,
        // cy = 147.
        int cy = (treeTop() + treeBottom()) / 2;
        // Row pitch is a third of the tree height, capped at 62px.
        int rowH = Math.min((treeBottom() - treeTop()) / 3, 62);
        // The int cast truncates toward zero, so positions drop their fraction rather than round.
        return (int)(cy + row * rowH);
    }

    /** Pixel x for a tier band's vertical edge (same mapping as nodeX). */
    private int bandX(float col) {
        // Deliberately the same formula as nodeX so band edges line up with node columns; change
        // both together.
        float colW = (treeRight() - treeLeft()) / 8.6f;
        return (int)(treeLeft() + (col + 0.35f) * colW);
    }

    /** Render size by registry node type; keystones dominate. Also used
     *  for hit tests. */
    private int nodeSize(String id) {
        // The same size drives drawing and the hit box in isOverNode, so a size change also
        // changes the clickable area.
        TaijutsuNodeRegistry.NodeType t = TaijutsuNodeRegistry.getType(id);
        // Ids with no registry type still get a visible 14px node.
        if (t == null) return 14;
        switch (t) {
            case KEYSTONE: return 30;
            case MOVE: return 22;
            case STAT: return 16;
            case RANKED: return 16;
            case GATE: return 18;
            default: return 12;
        }
    }

    private boolean isOverNode(PNode n, int mx, int my) {
        // Half the node size plus 2px of slack, tested as a square: a 30px keystone reacts within
        // 17px of its centre on each axis, a 35×35 box.
        int s = nodeSize(n.id) / 2 + 2;
        return Math.abs(mx - nodeX(n)) <= s && Math.abs(my - nodeY(n)) <= s;
    }

    // ════════════════════════════════════════════════════════════════
    //  RENDERING
    // ════════════════════════════════════════════════════════════════

    @Override
    public void func_73863_a(int mx, int my, float pt) {
        // Must come first: every later drawing step reads unlocked and nodeRanks.
        refreshState();
        GlStateManager.func_179140_f();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        // Layers are drawn back to front: background, bands, section labels, lines, nodes over
        // lines, tabs, header, arrow, and tooltips last so they cover everything.
        func_146276_q_();

        Page pg = PAGES[pageIndex];
        // Computed once per frame and passed down, so lines, nodes and tooltips agree on the
        // page's preview state.
        boolean preview = isPagePreview(pg);

        drawTierBands(pg);
        drawChainLabels(pg);
        drawConnections(pg, preview);
        for (PNode n : pg.nodes) drawTreeNode(pg, n, preview, mx, my);
        drawTabs(mx, my);
        drawHeader(pg, preview);

        // Back arrow
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        // Drawn at x 20, y height-60, size 40, the same box the mouse handler tests for the back
        // click.
        drawArrow(BACK_ARROW_X, field_146295_m - 60, 40, ARROW_LEFT, "Shinobi Schools", false);

        drawTooltips(pg, preview, mx, my);
        // The superclass draw runs after the custom layers.
        super.func_73863_a(mx, my, pt);
    }

    // ── Tier bands (faint vertical columns + colored letter headers) ──

    /** Background tier bands: alternating tinted columns, each headed by
     *  its requires-rank letter, colored in the page accent once the
     *  player's Taijutsu rank meets it. */
    private void drawTierBands(Page pg) {
        // Read once for all bands on the page.
        int playerRank = NinjaStatTracker.getTaijutsuRank(player);

        for (int i = 0; i < pg.bands.length; i++) {
            Band band = pg.bands[i];
            // Edges are clamped to 8px outside the tree area: with width 456 the -0.5 edge maps to
            // about 21 (above the 20 clamp), and the 8.4 edge to about 434 (below the 436 clamp).
            int x1 = Math.max(bandX(band.from), treeLeft() - 8);
            int x2 = Math.min(bandX(band.to), treeRight() + 8);
            // Even bands get a faint light wash and odd bands a faint dark one, so neighbouring
            // bands stay distinguishable.
            int fill = (i % 2 == 0) ? 0x14FFFFFF : 0x0A000000;
            func_73734_a(x1, treeTop(), x2, treeBottom(), fill);
            // An unmatched label gives index 0, so its header takes the accent whenever the
            // player's rank is at least 0.
            int reqIdx = rankLetterToIndex(band.label);
            int color = (playerRank >= reqIdx) ? (0xFF000000 | pg.accent) : 0xFF554444;
            String label = band.label + "-Rank";
            // The "X-Rank" header is centred between the clamped edges, 3px below the tree top.
            field_146289_q.func_78276_b(label,
                    (x1 + x2 - field_146289_q.func_78256_a(label)) / 2,
                    treeTop() + 3, color);
        }
    }

    /** Section labels drawn above their rows (Inner Arts). */
    private void drawChainLabels(Page pg) {
        // Only Inner Arts supplies labels; General and style pages pass null.
        if (pg.chainLabels == null) return;
        for (int i = 0; i < pg.chainLabels.length; i++) {
            String label = pg.chainLabels[i];
            // 34px above the row: with height 300, the gate row -0.75 maps to y 106, so its label
            // sits at 72; the heaven row 0.8 maps to 190, so its label sits at 156.
            int y = rowY(pg.chainRows[i]) - 34;
            int x = (treeLeft() + treeRight() - field_146289_q.func_78256_a(label)) / 2;
            field_146289_q.func_175063_a(label, x, y, 0xFF000000 | pg.accent);
        }
    }

    /** NinjaStatTracker.RANK_NAMES.indexOf(letter) — returns 0 on unknown. */
    private static int rankLetterToIndex(String letter) {
        // Linear search of RANK_NAMES; the matching index is compared directly with
        // NinjaStatTracker.getTaijutsuRank.
        for (int i = 0; i < NinjaStatTracker.RANK_NAMES.length; i++) {
            if (NinjaStatTracker.RANK_NAMES[i].equals(letter)) return i;
        }
        return 0;
    }

    // ── Connection lines ──────────────────────────────────────────────

    private void drawConnections(Page pg, boolean preview) {
        // Lines are untextured vertex colours, so texturing goes off and alpha blending comes on
        // for the translucent states.
        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glLineWidth(2f);
        Tessellator t = Tessellator.func_178181_a();
        BufferBuilder b = t.func_178180_c();
        // One GL_LINES batch for the whole page: each addLine call contributes a vertex pair that
        // forms one segment.
        b.func_181668_a(GL11.GL_LINES, DefaultVertexFormats.field_181706_f);

        for (PNode n : pg.nodes) {
            // Edges come from the registry's parent lists, one segment per child–parent pair; a
            // parent that is not on this page has no position and is skipped.
            for (String parentId : TaijutsuNodeRegistry.getParents(n.id)) {
                PNode parent = findOnPage(pg, parentId);
                if (parent == null) continue;
                addLine(b, n, parent, preview, pg.accent);
            }
        }
        // Drawn once, then line width, blending, texturing and colour are restored so the textured
        // node drawing that follows is unaffected.
        t.func_78381_a();
        GL11.glLineWidth(1f);
        GlStateManager.func_179084_k();
        GlStateManager.func_179098_w();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
    }

    private void addLine(BufferBuilder b, PNode n, PNode parent, boolean preview, int accent) {
        // Colour depends on the unlocked set, not rankOf, so a ranked node counts as earned from
        // its first rank.
        boolean nU = unlocked.contains(n.id);
        boolean pU = unlocked.contains(parent.id);
        float r, g, bl, a;
        // Preview wins over all other states, so a locked style shows uniformly dim lines whatever
        // the player has unlocked.
        if (preview) {
            r = 0.35f; g = bl = 0.3f; a = 0.35f;
        } else if (nU && pU) {
            // Fully earned path — the page accent, so it visibly owns the tree.
            r = ((accent >> 16) & 0xFF) / 255f;
            g = ((accent >> 8) & 0xFF) / 255f;
            bl = (accent & 0xFF) / 255f;
            a = 1f;
        } else if (!nU && !pU) {
            r = g = bl = 0.45f; a = 0.4f;              // neutral: both locked
        } else {                                        // one side unlocked
            r = 0.85f; g = 0.75f; bl = 0.45f; a = 0.8f;
        }
        // Child vertex first, parent second; both carry the same colour, so the segment is
        // uniform.
        b.func_181662_b(nodeX(n), nodeY(n), 0).func_181666_a(r, g, bl, a).func_181675_d();
        b.func_181662_b(nodeX(parent), nodeY(parent), 0).func_181666_a(r, g, bl, a).func_181675_d();
    }

    /**
     * Linear scan of the page's nodes; returns null when the id is not placed on this page.
     */
    private static PNode findOnPage(Page pg, String id) {
        for (PNode n : pg.nodes) if (n.id.equals(id)) return n;
        return null;
    }

    // ── Node drawing ──────────────────────────────────────────────────

    private void drawTreeNode(Page pg, PNode n, boolean preview, int mx, int my) {
        boolean isUnlocked = unlocked.contains(n.id);
        boolean hovered = isOverNode(n, mx, my);
        boolean configBlocked = isConfigBlocked(pg, n.id);
        // Only nodes still locked can show the rank-locked tint, so owned nodes keep their type
        // colour even if the player's rank drops below the requirement.
        boolean rankLocked = !isUnlocked && isTaijutsuRankLocked(n.id);

        GlStateManager.func_179147_l();
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // The unlocked/locked texture is chosen before tinting; the tint is multiplied over it.
        field_146297_k.func_110434_K().func_110577_a(isUnlocked ? NODE_UNLOCKED : NODE_LOCKED);

        // Tint precedence: preview, then config block, then rank lock, then hover, then type
        // colour; only the first matching state shows.
        if (preview) {
            GlStateManager.func_179131_c(0.4f, 0.32f, 0.32f, 0.55f);  // dim red = locked style
        } else if (configBlocked) {
            GlStateManager.func_179131_c(0.4f, 0.15f, 0.45f, 0.6f);   // purple = config-blocked
        } else if (rankLocked) {
            GlStateManager.func_179131_c(0.7f, 0.35f, 0.05f, 0.65f);  // orange = needs Rank
        } else if (hovered) {
            GlStateManager.func_179131_c(1.4f, 1.4f, 1.2f, 1f);
        } else {
            // Tinted per type so moves/keystones stand out instantly.
            TaijutsuNodeRegistry.NodeType t = TaijutsuNodeRegistry.getType(n.id);
            // An untyped id falls back to the SMALL tint, matching nodeSize's fallback of a small
            // node.
            if (t == null) t = TaijutsuNodeRegistry.NodeType.SMALL;
            switch (t) {
                case KEYSTONE: GlStateManager.func_179131_c(isUnlocked ? 1f : 0.52f, isUnlocked ? 0.45f : 0.52f, isUnlocked ? 0.15f : 0.52f, 1f); break; // orange
                case MOVE:     GlStateManager.func_179131_c(isUnlocked ? 1f : 0.62f, isUnlocked ? 0.8f : 0.62f, isUnlocked ? 0.25f : 0.62f, 1f); break; // amber-gold
                case STAT:     GlStateManager.func_179131_c(isUnlocked ? 0.4f : 0.38f, isUnlocked ? 0.85f : 0.42f, isUnlocked ? 0.4f : 0.42f, 1f); break; // green
                case RANKED:   GlStateManager.func_179131_c(isUnlocked ? 0.65f : 0.48f, isUnlocked ? 0.75f : 0.48f, isUnlocked ? 0.95f : 0.52f, 1f); break; // slate-blue
                case GATE:     GlStateManager.func_179131_c(isUnlocked ? 1f : 0.6f, isUnlocked ? 0.45f : 0.5f, isUnlocked ? 0.15f : 0.45f, 1f); break; // gate red-gold
                default:       GlStateManager.func_179131_c(isUnlocked ? 0.7f : 0.5f, isUnlocked ? 0.7f : 0.5f, isUnlocked ? 0.75f : 0.5f, 1f);
            }
        }

        // The same size as the hit box, so what is drawn is what is clickable.
        int s = nodeSize(n.id);
        int x = nodeX(n), y = nodeY(n);
        // Draws the whole texture scaled into an s×s square centred on the node position.
        func_146110_a(x - s / 2, y - s / 2, 0, 0, s, s, s, s);
        GlStateManager.func_179084_k();
        // Blending is switched off and the colour reset here, so pip and badge drawing start
        // untinted.
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        // Rank pips (multi-rank nodes): dim gray inactive, accent-colored
        // active, with a bright top edge for a faux 3D bevel.
        drawRankPips(pg, n.id, x, y + s / 2 + 3, preview);
        // The badge is anchored just outside the node's top-right corner; the pips sit 3px below
        // its bottom edge.
        drawRankBadge(n.id, x + s / 2 + 1, y - s / 2 - 3, isUnlocked);
    }

    /** Row of small square pips under ranked nodes: filled (accent) for
     *  ranks owned, gray for the rest. Hidden for single-rank nodes. */
    private void drawRankPips(Page pg, String id, int cx, int topY, boolean preview) {
        // Single-rank nodes get no pips; only nodes whose registry max exceeds 1 show the row.
        int max = TaijutsuNodeRegistry.getMaxRanks(id);
        if (max <= 1) return;
        int owned = rankOf(id);
        int pip = 4, gap = 2;
        // Width of the pip row: for max 3 it is 3·4 + 2·2 = 16, so the first pip starts 8px left
        // of the node centre.
        int total = max * pip + (max - 1) * gap;
        int x = cx - total / 2;
        for (int i = 0; i < max; i++) {
            // Inactive pips dim (0x3A3A3A) so owned pips pop in the accent.
            int color = i < owned ? (preview ? 0xFF806868 : (0xFF000000 | pg.accent)) : 0xFF3A3A3A;
            func_73734_a(x, topY, x + pip, topY + pip, color);
            // A one-pixel translucent white strip over the top of each pip.
            func_73734_a(x, topY, x + pip, topY + 1, 0x40FFFFFF);    // bevel
            x += pip + gap;
        }
    }

    /** Tiny Rank letter on the top-right of locked nodes that need a
     *  Taijutsu Rank: green when the player meets it, red otherwise.
     *  Scaled down to 70% to stay subtle on dense trees. Hidden for
     *  unlocked nodes and rank 0. */
    private void drawRankBadge(String id, int x, int y, boolean isUnlocked) {
        // No badge when the node has no rank requirement or is already unlocked.
        int req = TaijutsuNodeRegistry.getMinTaijutsuRank(id);
        if (req <= 0 || isUnlocked) return;
        boolean met = NinjaStatTracker.getTaijutsuRank(player) >= req;
        GlStateManager.func_179094_E();
        // The text is drawn under a 0.7 scale, so its coordinates are divided by 0.7 to land at
        // the unscaled x and y.
        GlStateManager.func_179152_a(0.7f, 0.7f, 1f);
        field_146289_q.func_175063_a(NinjaStatTracker.RANK_NAMES[req],
                x / 0.7f, y / 0.7f, met ? 0xFF66FF66 : 0xFFFF5555);
        // Popping the matrix undoes the scale before later drawing.
        GlStateManager.func_179121_F();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
    }

    // ── Tab bar ───────────────────────────────────────────────────────

    private void drawTabs(int mx, int my) {
        // Tabs split the width minus 20px evenly, with integer division: width 456 gives (436)/8 =
        // 54px per tab, so tab i spans 10+54i to 10+54i+52, leaving a 2px gap.
        int tabW = (field_146294_l - 20) / PAGES.length;
        for (int i = 0; i < PAGES.length; i++) {
            Page pg = PAGES[i];
            int x1 = 10 + i * tabW, x2 = x1 + tabW - 2;
            boolean active = i == pageIndex;
            // The hover box uses the same y range (6–26) as the tab click test.
            boolean hovered = mx >= x1 && mx <= x2 && my >= 6 && my <= 26;
            boolean preview = isPagePreview(pg);
            int bg = active ? 0xE0222A33 : hovered ? 0xC01A2028 : 0x900E1216;
            func_73734_a(x1, 6, x2, 26, bg);
            // The active tab gets a 2px accent underline along its bottom.
            if (active) func_73734_a(x1, 24, x2, 26, 0xFF000000 | pg.accent);

            // Tabs can be narrower than their label: measure and shrink to
            // fit rather than overlap neighbors.
            String label = pg.name;
            int tw = field_146289_q.func_78256_a(label);
            // A label wider than the tab minus 8px is drawn at 75% scale; the baseline 17 becomes
            // about 12.75 on screen, close to the unscaled 12.
            if (tw > tabW - 8) {
                GlStateManager.func_179094_E();
                GlStateManager.func_179152_a(0.75f, 0.75f, 1f);
                // Centre in screen space is (x1+x2)/2 minus half the scaled text width; dividing
                // by 0.75 converts it back into the scaled coordinate system.
                field_146289_q.func_78276_b(label,
                        (int)((((x1 + x2) / 2) - (tw * 0.75f / 2f)) / 0.75f), 17,
                        tabTextColor(pg, active, preview));
                GlStateManager.func_179121_F();
            } else {
                field_146289_q.func_78276_b(label, (x1 + x2 - tw) / 2, 12,
                        tabTextColor(pg, active, preview));
            }
        }
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
    }

    private static int tabTextColor(Page pg, boolean active, boolean preview) {
        // Preview pages use muted reds whether active or not, so a locked style's tab never shows
        // its accent.
        if (preview) return active ? 0xFF9A8080 : 0xFF5A5050;
        return active ? (0xFF000000 | pg.accent) : 0xFFB0B0B0;
    }

    // ── Header ────────────────────────────────────────────────────────

    private void drawHeader(Page pg, boolean preview) {
        // Title is centred at y 34 in the page accent.
        String title = pg.name + " — Taijutsu";
        field_146289_q.func_175063_a(title,
                (field_146294_l - field_146289_q.func_78256_a(title)) / 2, 34f,
                0xFF000000 | pg.accent);
        // Only one subtitle shows: the preview notice takes priority over the config-blocked
        // notice.
        if (preview) {
            String pv = "PREVIEW — learn this style with its scroll to spend points here";
            field_146289_q.func_175063_a(pv,
                    (field_146294_l - field_146289_q.func_78256_a(pv)) / 2, 46f, 0xFFCC6666);
        } else if (TaijutsuConfig.isTreeBlocked(pg.treeId)) {
            String cb = "Disabled by server configuration";
            field_146289_q.func_175063_a(cb,
                    (field_146294_l - field_146289_q.func_78256_a(cb)) / 2, 46f, 0xFFAA55AA);
        }
        // Right-aligned 10px from the edge; green when points are available, gray at zero.
        int pts = NinjaStatTracker.getSkillPoints(player);
        String ps = "Skill Points: " + pts;
        field_146289_q.func_175063_a(ps, field_146294_l - field_146289_q.func_78256_a(ps) - 10, 34f,
                pts > 0 ? 0xFF44FF44 : 0xFF888888);
    }

    // ── Arrow (hover tint + tooltip) ──────────────────────────────────

    private void drawArrow(int ax, int ay, int sz, ResourceLocation tex, String tip, boolean toLeft) {
        // Re-derives the cursor from the raw LWJGL position scaled by GUI size over display size,
        // independent of the mouse arguments passed to the render method.
        int mx = Mouse.getX() * field_146294_l / field_146297_k.field_71443_c;
        // LWJGL counts y from the bottom of the window, so it is flipped against the GUI height.
        int my = field_146295_m - Mouse.getY() * field_146295_m / field_146297_k.field_71440_d;
        // Hover uses the same box as the back-arrow click test in the mouse handler.
        boolean h = mx >= ax && mx <= ax + sz && my >= ay && my <= ay + sz;
        field_146297_k.func_110434_K().func_110577_a(tex);
        GlStateManager.func_179147_l();
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Hovered arrows get a warm, opaque tint; idle arrows are gray and partly transparent.
        GlStateManager.func_179131_c(h ? 1f : 0.8f, h ? 0.85f : 0.8f, h ? 0.4f : 0.8f, h ? 1f : 0.7f);
        func_146110_a(ax, ay, 0, 0, sz, sz, sz, sz);
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        if (h) {
            GlStateManager.func_179094_E();
            // Moved forward on z by 300 so the hint text draws above other GUI layers.
            GlStateManager.func_179109_b(0, 0, 300f);
            // toLeft puts the tip to the left of the arrow instead of the right.
            field_146289_q.func_175063_a(tip,
                    toLeft ? ax - field_146289_q.func_78256_a(tip) - 4 : ax + sz + 4,
                    ay + sz / 2 - 4, 0xFFAA00);
            GlStateManager.func_179121_F();
        }
    }

    // ── Tooltips ──────────────────────────────────────────────────────

    private void drawTooltips(Page pg, boolean preview, int mx, int my) {
        // Only the first hovered node in array order gets a tooltip, and the return stops after
        // one.
        for (PNode n : pg.nodes) {
            if (isOverNode(n, mx, my)) {
                func_146283_a(buildTooltip(pg, n.id, preview), mx, my);
                return;
            }
        }
    }

    private List<String> buildTooltip(Page pg, String id, boolean preview) {
        List<String> tt = new ArrayList<>();
        // Owned rank comes from rankOf, so an unlocked node with no stored rank reads as 1.
        int owned = rankOf(id);
        int max = TaijutsuNodeRegistry.getMaxRanks(id);
        tt.add(formatNodeName(id));
        // The "Rank owned/max" line appears only for multi-rank nodes.
        if (max > 1) tt.add(TextFormatting.AQUA + "Rank " + owned + "/" + max);

        // One status branch applies: preview, config block, fully owned, or the cost and
        // requirement lines for anything still purchasable.
        if (preview) {
            tt.add(TextFormatting.DARK_RED + "Use the " + pg.name + " scroll to unlock this style.");
        } else if (isConfigBlocked(pg, id)) {
            tt.add(TextFormatting.DARK_PURPLE + "Disabled by server configuration.");
        } else if (owned >= max) {
            tt.add(TextFormatting.GREEN + (max > 1 ? "Fully mastered" : "Unlocked"));
        } else {
            int c = TaijutsuNodeRegistry.getCost(id);
            // Cost text for a node still purchasable: cost 0 shows "Free", cost 1 "Cost: 1 pt",
            // and cost 3 on a ranked node "Cost: 3 pts per rank".
            tt.add(c == 0 ? (TextFormatting.GREEN + "Free")
                    : (TextFormatting.YELLOW + "Cost: " + c + " pt" + (c > 1 ? "s" : "")
                    + (max > 1 ? " per rank" : "")));
            // Prerequisites are listed only before the first rank, matching handleNodeClick, which
            // checks parents only when owned is 0.
            if (owned == 0) {
                String[] parents = TaijutsuNodeRegistry.getParents(id);
                if (parents.length > 0) {
                    tt.add(TextFormatting.GRAY + "Requires: " + parentNames(parents));
                }
            }
            // The requirement line is shown even when met, with a check or cross depending on the
            // player's current rank.
            int req = TaijutsuNodeRegistry.getMinTaijutsuRank(id);
            if (req > 0) {
                String rankName = NinjaStatTracker.RANK_NAMES[req] + "-Rank Taijutsu";
                boolean met = NinjaStatTracker.getTaijutsuRank(player) >= req;
                tt.add(met ? (TextFormatting.GREEN + "Rank: " + rankName + " ✓")
                        : (TextFormatting.RED + "Rank: " + rankName + " ✗"));
                // Requirements of index 6 or higher add a further warning line.
                if (req >= 6) tt.add(TextFormatting.DARK_RED + "Demands a broken limit.");
            }
        }
        // The description is added last, after any status lines; an empty description adds no
        // line.
        String d = getNodeDescription(id);
        if (!d.isEmpty()) tt.add(d);
        return tt;
    }

    private String parentNames(String[] parents) {
        StringBuilder sb = new StringBuilder();
        // At most two parent names are joined with ", "; with three parents the result is "A,
        // B...".
        for (int i = 0; i < Math.min(parents.length, 2); i++) {
            if (i > 0) sb.append(", ");
            sb.append(formatNodeName(parents[i]));
        }
        if (parents.length > 2) sb.append("...");
        return sb.toString();
    }

    @Override
    protected void func_73864_a(int mx, int my, int btn) throws IOException {
        // Only the left button is handled here; other buttons, and left clicks that hit nothing,
        // fall through to the superclass.
        if (btn == 0) {
            // Back
            if (mx >= BACK_ARROW_X && mx <= BACK_ARROW_X + 40
                    && my >= field_146295_m - 60 && my <= field_146295_m - 20) {
                // Replaces this screen with the schools hub, so no further checks run for this
                // click.
                field_146297_k.func_147108_a(new GuiSchoolHub(player));
                return;
            }
            // Tabs
            int tabW = (field_146294_l - 20) / PAGES.length;
            // Tab clicks use the same 6–26 band as drawing and stop before the last
            // integer-division remainder pixels on the right.
            if (my >= 6 && my <= 26 && mx >= 10 && mx < 10 + tabW * PAGES.length) {
                // The tab index is the offset over the tab width: with tabW 54, mx 120 gives
                // (110)/54 = 2; the min keeps an index inside PAGES.
                pageIndex = Math.min((mx - 10) / tabW, PAGES.length - 1);
                return;
            }
            // Tree nodes
            Page pg = PAGES[pageIndex];
            // Only the current page's nodes are tested, and the first hit in array order handles
            // the click.
            for (PNode n : pg.nodes) {
                if (isOverNode(n, mx, my)) { handleNodeClick(pg, n.id); return; }
            }
        }
        super.func_73864_a(mx, my, btn);
    }

    private void handleNodeClick(Page pg, String id) {
        // Checks run in a fixed order and the first failure shows its message and stops: preview,
        // config block, basic moves, fully owned, prerequisites, rank, then points.
        if (isPagePreview(pg)) {
            player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED
                    + "Use the respective style scroll to unlock this style."), true);
            return;
        }
        if (isConfigBlocked(pg, id)) {
            player.func_146105_b(new TextComponentString(TextFormatting.DARK_PURPLE
                    + "This move/tree is disabled by server configuration."), true);
            return;
        }
        // The basic moves are never bought; the click only reports whether the foundation has
        // already granted them.
        if ("basic_strike".equals(id) || "basic_kick".equals(id)) {
            player.func_146105_b(new TextComponentString(unlocked.contains(id)
                    ? TextFormatting.GREEN + "Auto-unlocked!"
                    : TextFormatting.RED + "Unlock Foundation first!"), true);
            return;
        }
        int owned = rankOf(id);
        // At max rank the click does nothing, except that moves and keystones show a reminder to
        // equip them.
        if (owned >= TaijutsuNodeRegistry.getMaxRanks(id)) {
            TaijutsuNodeRegistry.NodeType t = TaijutsuNodeRegistry.getType(id);
            if (t == TaijutsuNodeRegistry.NodeType.MOVE || t == TaijutsuNodeRegistry.NodeType.KEYSTONE) {
                player.func_146105_b(new TextComponentString("Already unlocked! Equip via Equipped Moves."), true);
            }
            return;
        }
        // Parents matter only for the first rank; buying further ranks of an owned node skips this
        // check.
        if (owned == 0 && !parentsMet(id)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Unlock prerequisite nodes first!"), true);
            return;
        }
        // The rank requirement is checked for every purchase, including later ranks of a node
        // already owned.
        if (isTaijutsuRankLocked(id)) {
            int req = TaijutsuNodeRegistry.getMinTaijutsuRank(id);
            player.func_146105_b(new TextComponentString(TextFormatting.RED
                    + "Requires " + NinjaStatTracker.RANK_NAMES[req] + "-Rank Taijutsu."), true);
            return;
        }
        int c = TaijutsuNodeRegistry.getCost(id);
        int pts = NinjaStatTracker.getSkillPoints(player);
        // The per-purchase cost is compared with the current skill points, so a ranked node is
        // paid for one rank at a time.
        if (pts < c) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Need " + c + " pts, have " + pts + "."), true);
            return;
        }
        // Sends the id and the client-side cost to the server; the local state changes only when a
        // later refreshState reads the updated data.
        JutsuPacketHandler.INSTANCE.sendToServer(new PacketUnlockSkillNode(id, c));
    }

    // ════════════════════════════════════════════════════════════════
    //  NODE DESCRIPTIONS
    // ════════════════════════════════════════════════════════════════

    /** Tooltip description line for a node; ranked trunk nodes get their
     *  per-rank stat line. Empty when there is none. */
    private String getNodeDescription(String id) {
        // Ranked nodes are matched by suffix, so every style's _body, _motion and _spirit node
        // shares one line without listing each id; the General trunk ids are matched by name.
        if (TaijutsuNodeRegistry.getType(id) == TaijutsuNodeRegistry.NodeType.RANKED) {
            // A RANKED id ending in _body, such as sf_body or df_body, returns the attack line
            // here and never reaches the switch.
            if (id.endsWith("_body") || "gen_conditioning".equals(id))
                return TextFormatting.GRAY + "+0.5 Attack Damage per rank";
            if (id.endsWith("_motion") || "gen_footwork".equals(id))
                return TextFormatting.GRAY + "+0.02 Movement Speed per rank";
            if (id.endsWith("_spirit"))
                return TextFormatting.GRAY + "+0.5 Attack, +0.01 Speed per rank";
            if ("gen_resilience".equals(id))
                return TextFormatting.GRAY + "+1.0 Armor per rank";
        }
        // Every other id is matched exactly; ids with no case, including ranked ids whose suffix
        // did not match above, return an empty string, which buildTooltip skips.
        switch (id) {
            // Foundation & shared trunk
            case "taijutsu_foundation": return "The foundation of all Taijutsu.";
            case "basic_strike": return "Simple punch. Auto-unlocked.";
            case "basic_kick": return "Standard kick. Auto-unlocked.";
            case "warrior_spirit": return TextFormatting.GREEN + "+0.5 Attack, +0.01 Speed";
            case "combat_instinct": return TextFormatting.GREEN + "+0.5 Attack, +0.02 Speed, +2% Crit Chance";
            case "vital_strike": return TextFormatting.GREEN + "+1.0 Attack, +5% Crit Chance";
            case "peak_conditioning": return TextFormatting.GREEN + "+1.0 Attack, +0.02 Speed, +2.0 Armor, +2.0 Health";
            // General page moves
            case "leaf_gale": return "Swift low sweeping kick.";
            case "shadow_leaf": return "Blinding speed strike from behind.";
            case "lion_barrage": return "Powerful aerial combo.";
            // Strong Fist
            case "strong_fist": return TextFormatting.GOLD + "Strong Fist (Goken)" + TextFormatting.GRAY + " \u2014 Defense-breaking punch.";
            // The six entry nodes generated by stylePage share one fallthrough description.
            case "sf_entry": case "df_entry": case "dist_entry":   // entries built by stylePage
            case "sil_entry": case "ar_entry": case "gf_entry":
                return TextFormatting.GRAY + "Opens this style's path.";
            case "dynamic_entry": return "Flying kick gap-closer.";
            case "leaf_whirlwind": return "Spinning kick combo.";
            case "front_lotus": return "Grapple, ascend, spin, slam.";
            case "reverse_lotus": return "Enhanced spinning impact.";
            case "black_dragon_fist": return TextFormatting.GOLD + "Black Dragon Fist" + TextFormatting.GRAY + " \u2014 Devastating chakra blow.";
            case "iron_will": return TextFormatting.GREEN + "+1.0 Attack, +2.0 Armor";
            case "centrifugal_power": return TextFormatting.GREEN + "+1.0 Attack, +0.02 Speed";
            case "impact_mastery": return TextFormatting.GREEN + "+0.5 Attack, +25% Crit Damage";
            // Drunken Fist
            case "stumbling_entry": return "Unpredictable stagger.";
            case "falling_drunkard": return "Drop low, counter.";
            case "weaving_strike": return "Bob-and-weave combo.";
            case "bottle_smash": return "Random damage smash.";
            case "drunken_master": return TextFormatting.LIGHT_PURPLE + "Drunken Master.";
            case "tipsy_courage": return TextFormatting.GREEN + "+0.5 Attack, +3% Dodge";
            case "drunken_reflexes": return TextFormatting.GREEN + "+0.01 Speed, +4% Dodge";
            case "liquid_courage": return TextFormatting.GREEN + "+0.5 Attack, +3% Dodge";
            // Disturbance
            case "feint_step": return "Fake strike, hit opening.";
            case "multi_angle_strike": return "Disguised attack from multiple angles.";
            case "seven_swords_dance": return "Acrobatic unarmed style.";
            case "lariat": return "Charging clothesline.";
            case "acrobat": return TextFormatting.AQUA + "Acrobat" + TextFormatting.GRAY + " \u2014 Blind-spot attacks.";
            case "swift_mind": return TextFormatting.GREEN + "+0.01 Speed, +3% Crit Chance";
            case "blind_spot": return TextFormatting.GREEN + "+5% Crit Chance";
            case "acrobatic_flow": return TextFormatting.GREEN + "+0.02 Speed, +3% Dodge";
            // Silent Fist
            case "owls_feathers": return "Pressure point strike. Slows and weakens target.";
            case "silent_step": return "Toggle. Counter-teleport behind attacker on next hit.";
            case "cloaked_strike": return "Armor-piercing strike on looked-at target.";
            case "feather_flurry": return "Auto 4-hit combo.";
            case "muon_no_ken": return TextFormatting.DARK_AQUA + "Muon no Ken" + TextFormatting.GRAY + " \u2014 Damage boost while Silent Step is active.";
            case "shadow_presence": return TextFormatting.GREEN + "+0.5 Attack, +2% Crit Chance";
            case "ghost_walk": return TextFormatting.GREEN + "+0.01 Speed, +3% Dodge";
            case "shadow_blade": return TextFormatting.GREEN + "+30% Crit Damage";
            // Arhat Fist
            case "earth_shaking_palm": return "Ground-shaking AoE.";
            case "iron_body_stance": return "Harden, reduce damage.";
            case "bear_hug_crush": return "Grapple and crush.";
            case "sumo_slam": return "Charge and slam.";
            case "nirvana_strike": return TextFormatting.DARK_GREEN + "Nirvana Strike" + TextFormatting.GRAY + " \u2014 Full bodyweight palm.";
            case "stone_stance": return TextFormatting.GREEN + "+0.5 Attack, +2.0 Armor";
            case "mountain_body": return TextFormatting.GREEN + "+4.0 Health, +1.0 Armor";
            case "vice_grip": return TextFormatting.GREEN + "+0.5 Attack, +30% Knockback Res";
            // Gentle Fist
            case "palm_bottom": return "Quick palm, chakra drain.";
            case "tenketsu_needle": return "Pierces armor.";
            case "gentle_step_waltz": return "Evasive stance.";
            case "one_blow_body": return "AoE knockback.";
            case "twin_lion_fists": return TextFormatting.LIGHT_PURPLE + "Twin Lion Fists" + TextFormatting.GRAY + " \u2014 Massive chakra drain.";
            case "chakra_sight": return TextFormatting.GREEN + "+0.5 Attack, +2% Crit Chance";
            case "tenketsu_sight": return TextFormatting.GREEN + "+5% Crit Chance";
            case "chakra_disruption": return TextFormatting.GREEN + "+0.5 Attack, +20% Crit Damage";
            // Inner Arts: gates
            case "gate_1": return TextFormatting.RED + "+0.5 Attack, +0.01 Speed" + TextFormatting.GRAY + " \u2014 Releases the brain's restraints.";
            case "gate_2": return TextFormatting.RED + "+2.0 Max Health" + TextFormatting.GRAY + " \u2014 Forcibly restores stamina.";
            case "gate_3": return TextFormatting.RED + "+1.0 Attack" + TextFormatting.GRAY + " \u2014 Blood surges; skin flushes red.";
            case "gate_4": return TextFormatting.RED + "+0.02 Speed" + TextFormatting.GRAY + " \u2014 Ignores the body's warnings.";
            case "gate_5": return TextFormatting.RED + "+1.5 Attack, +0.2 Attack Speed" + TextFormatting.GRAY + " \u2014 Muscle limits removed.";
            case "gate_6": return TextFormatting.RED + "+1.0 Attack, +0.03 Speed" + TextFormatting.GRAY + " \u2014 Sweat floods from every cell.";
            case "gate_7": return TextFormatting.RED + "+2.0 Attack, +10% Crit Chance" + TextFormatting.GRAY + " \u2014 A blue aura of sweat and power.";
            case "gate_8": return TextFormatting.DARK_RED + "+3.0 Attack, +0.05 Speed, +50% Crit Damage" + TextFormatting.GRAY + " \u2014 The final gate. Power beyond any kage.";
            // Inner Arts: heavens
            case "heaven_1": return TextFormatting.GOLD + "+2.0 Max Health" + TextFormatting.GRAY + " \u2014 Breathe with the world, not against it.";
            case "heaven_2": return TextFormatting.GOLD + "+0.01 Speed" + TextFormatting.GRAY + " \u2014 Lungs that never burn.";
            case "heaven_3": return TextFormatting.GOLD + "+1.0 Armor" + TextFormatting.GRAY + " \u2014 A heartbeat that will not race.";
            case "heaven_4": return TextFormatting.GOLD + "+0.5 Attack, +2.0 Max Health" + TextFormatting.GRAY + " \u2014 Warmth kindled beneath the ribs.";
            case "heaven_5": return TextFormatting.GOLD + "+2.0 Armor, +10% Knockback Res" + TextFormatting.GRAY + " \u2014 Breath like a bellows of iron.";
            case "heaven_6": return TextFormatting.GOLD + "+1.0 Attack, +0.02 Speed" + TextFormatting.GRAY + " \u2014 Blood carries fire to the fists.";
            case "heaven_7": return TextFormatting.GOLD + "+1.5 Attack, +4.0 Max Health, +2.0 Armor" + TextFormatting.GRAY + " \u2014 One breath, and heaven answers.";
            default: return "";
        }
    }

    private String formatNodeName(String id) {
        // Display names for tooltips and the parent list; an id with no case is shown as the raw
        // id.
        switch (id) {
            // Foundation & shared trunk
            case "taijutsu_foundation": return "Taijutsu Foundation";
            case "basic_strike": return "Basic Strike";
            case "basic_kick": return "Basic Kick";
            case "gen_conditioning": return "Conditioning";
            case "gen_footwork": return "Footwork";
            case "gen_resilience": return "Resilience";
            case "leaf_gale": return "Leaf Gale";
            case "shadow_leaf": return "Shadow Leaf Dance";
            case "lion_barrage": return "Lion Barrage";
            case "strong_fist": return "Strong Fist (Goken)";
            case "warrior_spirit": return "Warrior's Spirit";
            case "combat_instinct": return "Combat Instinct";
            case "vital_strike": return "Vital Strike";
            case "peak_conditioning": return "Peak Conditioning";
            // Strong Fist
            case "sf_entry": return "Strong Fist Entry";
            case "sf_body": return "Crushing Blows";
            case "sf_motion": return "Explosive Footwork";
            case "sf_spirit": return "Fighter's Will";
            case "dynamic_entry": return "Dynamic Entry";
            case "leaf_whirlwind": return "Leaf Whirlwind";
            case "front_lotus": return "Front Lotus";
            case "reverse_lotus": return "Reverse Lotus";
            case "black_dragon_fist": return "Black Dragon Fist";
            case "iron_will": return "Iron Will";
            case "centrifugal_power": return "Centrifugal Power";
            case "impact_mastery": return "Impact Mastery";
            // Drunken Fist
            case "df_entry": return "Drunken Fist Entry";
            case "df_body": return "Wild Swings";
            case "df_motion": return "Stumbling Grace";
            case "df_spirit": return "Liquid Spirit";
            case "stumbling_entry": return "Stumbling Entry";
            case "falling_drunkard": return "Falling Drunkard";
            case "weaving_strike": return "Weaving Strike";
            case "bottle_smash": return "Bottle Smash";
            case "drunken_master": return "Drunken Master";
            case "tipsy_courage": return "Tipsy Courage";
            case "drunken_reflexes": return "Drunken Reflexes";
            case "liquid_courage": return "Liquid Courage";
            // Disturbance
            case "dist_entry": return "Disturbance Entry";
            case "dist_body": return "Deceptive Strikes";
            case "dist_motion": return "Blur Step";
            case "dist_spirit": return "Trickster's Will";
            case "feint_step": return "Feint Step";
            case "multi_angle_strike": return "Multi-Angle Strike";
            case "seven_swords_dance": return "Seven Swords Dance";
            case "lariat": return "Lariat";
            case "acrobat": return "Acrobat";
            case "swift_mind": return "Swift Mind";
            case "blind_spot": return "Blind Spot";
            case "acrobatic_flow": return "Acrobatic Flow";
            // Silent Fist
            case "sil_entry": return "Silent Fist Entry";
            case "sil_body": return "Phantom Strikes";
            case "sil_motion": return "Soundless Motion";
            case "sil_spirit": return "Patient Will";
            case "owls_feathers": return "Owl's Feathers";
            case "silent_step": return "Silent Step";
            case "cloaked_strike": return "Cloaked Strike";
            case "feather_flurry": return "Feather Flurry";
            case "muon_no_ken": return "Muon no Ken";
            case "shadow_presence": return "Shadow Presence";
            case "ghost_walk": return "Ghost Walk";
            case "shadow_blade": return "Shadow Blade";
            // Arhat Fist
            case "ar_entry": return "Arhat Fist Entry";
            case "ar_body": return "Mountain Fists";
            case "ar_motion": return "Steady Advance";
            case "ar_spirit": return "Immovable Will";
            case "earth_shaking_palm": return "Earth-Shaking Palm";
            case "iron_body_stance": return "Iron Body Stance";
            case "bear_hug_crush": return "Bear Hug Crush";
            case "sumo_slam": return "Sumo Slam";
            case "nirvana_strike": return "Nirvana Strike";
            case "stone_stance": return "Stone Stance";
            case "mountain_body": return "Mountain Body";
            case "vice_grip": return "Vice Grip";
            // Gentle Fist
            case "gf_entry": return "Gentle Fist Entry";
            case "gf_body": return "Precise Palms";
            case "gf_motion": return "Flowing Steps";
            case "gf_spirit": return "Calm Mind";
            case "palm_bottom": return "Palm Bottom";
            case "tenketsu_needle": return "Tenketsu Needle";
            case "gentle_step_waltz": return "Gentle Step: Waltz";
            case "one_blow_body": return "One Blow Body";
            case "twin_lion_fists": return "Twin Lion Fists";
            case "chakra_sight": return "Chakra Sight";
            case "tenketsu_sight": return "Tenketsu Sight";
            case "chakra_disruption": return "Chakra Disruption";
            // Inner Arts
            case "gate_1": return TextFormatting.RED + "Gate of Opening (Kaimon)";
            case "gate_2": return TextFormatting.RED + "Gate of Healing (Kyumon)";
            case "gate_3": return TextFormatting.RED + "Gate of Life (Seimon)";
            case "gate_4": return TextFormatting.RED + "Gate of Pain (Shomon)";
            case "gate_5": return TextFormatting.RED + "Gate of Limit (Tomon)";
            case "gate_6": return TextFormatting.RED + "Gate of View (Keimon)";
            case "gate_7": return TextFormatting.RED + "Gate of Wonder (Kyomon)";
            case "gate_8": return TextFormatting.DARK_RED + "Gate of Death (Shimon)";
            case "heaven_1": return TextFormatting.GOLD + "First Heaven \u2014 Steady Breath";
            case "heaven_2": return TextFormatting.GOLD + "Second Heaven \u2014 Deep Lungs";
            case "heaven_3": return TextFormatting.GOLD + "Third Heaven \u2014 Calm Pulse";
            case "heaven_4": return TextFormatting.GOLD + "Fourth Heaven \u2014 Inner Heat";
            case "heaven_5": return TextFormatting.GOLD + "Fifth Heaven \u2014 Iron Diaphragm";
            case "heaven_6": return TextFormatting.GOLD + "Sixth Heaven \u2014 Boiling Blood";
            case "heaven_7": return TextFormatting.GOLD + "Seventh Heaven \u2014 Heaven's Breath";
            default: return id;
        }
    }
}
