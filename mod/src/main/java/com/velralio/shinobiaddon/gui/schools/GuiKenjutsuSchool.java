/*
 * Draws an eight-node kenjutsu skill tree over rank bands, with a tab strip, a back arrow and
 * hover tooltips, and turns left clicks into unlock requests sent to the server. Node positions
 * come from NODES in layout units, which colX and rowY map to pixels from the current screen size.
 * Each func_73863_a call first reloads the unlocked set and stored node ranks, and the click code
 * reads those same fields, so it acts on what the last frame showed. Prerequisites, rank limits
 * and point costs are checked here before a PacketUnlockSkillNode is sent.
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
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class GuiKenjutsuSchool extends GuiScreen {

    private static final ResourceLocation NODE_UNLOCKED = new ResourceLocation(
        "dynamicdojutsu", "textures/gui/node_unlocked.png");
    private static final ResourceLocation NODE_LOCKED = new ResourceLocation(
        "dynamicdojutsu", "textures/gui/node_locked.png");
    private static final ResourceLocation ARROW_LEFT = new ResourceLocation(
        "dynamicdojutsu", "textures/gui/custom_arrow_4_left.png");

    private static final int ACCENT = 0x5DA9E9;
    /**
     * Only index 0 is a live tab; indices 1 to 3 are placeholders that show a "Coming soon"
     * tooltip on hover and a status message on click.
     */
    private static final String[] TABS = {"General", "???", "???", "???"};

    /**
     * Tree layout: {id, col, row} in layout units; col is mapped by colX, row by rowY
     * (row 0 is the vertical center).
     */
    private static final String[][] NODES = {
        {"kj_foundation",   "0.0", "0.0"},
        {"kj_grip",         "0.9", "-0.8"},
        {"kj_footwork",     "0.9",  "0.8"},
        {"kj_precision",    "2.0", "-0.8"},
        {"kj_balance",      "2.0",  "0.8"},
        {"kj_discipline",   "3.2",  "0.0"},
        {"kj_zanshin",      "4.4",  "0.0"},
        {"kj_master",       "5.6",  "0.0"},
    };

    /** Rank-band column spans: {colFrom, colTo, rankIndex}. */
    private static final float[][] BANDS = {
        {-0.5f, 1.5f, 0}, {1.5f, 2.7f, 1}, {2.7f, 3.8f, 2}, {3.8f, 5.0f, 3}, {5.0f, 6.2f, 4},
    };

    /**
     * Source of every stat shown and the receiver of all status messages.
     */
    private final EntityPlayer player;
    /**
     * Filled by refreshState and null until the first draw; read by rankOf, drawNode, drawTooltips
     * and handleClick.
     */
    private Set<String> unlocked;
    /**
     * Compound stored under taijutsu_node_ranks, keyed by node id.
     */
    private NBTTagCompound nodeRanks;

    public GuiKenjutsuSchool(EntityPlayer player) { this.player = player; }

    @Override
    public void func_73866_w_() {
        // When the kenjutsu config flag is off, the player gets a red message and null is passed
        // to func_147108_a after the normal setup.
        super.func_73866_w_();
        if (!TaijutsuConfig.enableKenjutsuSystem) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Kenjutsu system is disabled."), true);
            field_146297_k.func_147108_a(null);
        }
    }

    @Override
    public boolean func_73868_f() { return false; }

    private void refreshState() {
        // Runs at the start of every func_73863_a, so changes to the player's data show on the
        // next frame.
        unlocked = NinjaStatTracker.getUnlockedSkillNodes(player);
        nodeRanks = ShinobiPersistedData.get(player).func_74775_l("taijutsu_node_ranks");
    }

    private int rankOf(String id) {
        // A stored rank wins when present, but an unlocked node never reports below 1: unlocked
        // with a stored 0 gives max(1, 0) = 1; locked with no key gives 0.
        if (nodeRanks.func_74764_b(id)) return Math.max(unlocked.contains(id) ? 1 : 0, nodeRanks.func_74762_e(id));
        return unlocked.contains(id) ? 1 : 0;
    }

    // ── Layout ───────────────────────────────────────────────────

    private int treeLeft()   { return 28; }
    /**
     * The tree box is inset 28 px at the sides, starts at 66 px below the tabs (6 to 26) and title
     * (34), and stops 72 px above the bottom, clear of the back arrow at height-60 to height-20.
     */
    private int treeRight()  { return field_146294_l - 28; }
    private int treeTop()    { return 66; }
    private int treeBottom() { return field_146295_m - 72; }

    private int colX(float col) {
        // Splits the tree width into 6.4 column units; the 0.35 shift puts column -0.35 on
        // treeLeft and 6.05 on treeRight. Width 400: colW = 344 / 6.4 = 53.75, so col 0 gives 28 +
        // 0.35 * 53.75 = 46.8, truncated to 46.
        float colW = (treeRight() - treeLeft()) / 6.4f;
        return (int) (treeLeft() + (col + 0.35f) * colW);
    }

    private int rowY(float row) {
        // Rows are offset from the tree's vertical middle by a unit of a third of its height,
        // capped at 62. Height 240: top 66, bottom 168, cy 117, rowH min(34, 62) = 34, so row -0.8
        // gives 117 - 27.2 = 89.8, truncated to 89.
        int cy = (treeTop() + treeBottom()) / 2;
        int rowH = Math.min((treeBottom() - treeTop()) / 3, 62);
        return (int) (cy + row * rowH);
    }

    private int nodeSize(String id) {
        // KEYSTONE nodes are 30 px and every other type, RANKED included, is 16; drawNode and
        // isOver both use this, so the hit box follows the drawn size.
        TaijutsuNodeRegistry.NodeType t = TaijutsuNodeRegistry.getType(id);
        if (t == TaijutsuNodeRegistry.NodeType.KEYSTONE) return 30;
        if (t == TaijutsuNodeRegistry.NodeType.RANKED)   return 16;
        return 16;
    }

    // ── Rendering ────────────────────────────────────────────────

    @Override
    public void func_73863_a(int mx, int my, float pt) {
        // Must run before anything below reads unlocked or nodeRanks.
        refreshState();
        func_146276_q_();

        int playerRank = NinjaStatTracker.getKenjutsuRank(player);
        // Each band's label lights once the player's kenjutsu rank reaches the band's rank index.
        for (float[] band : BANDS) {
            // Band edges -0.5 and 6.2 fall outside the -0.35 to 6.05 column range, so they are
            // clamped to 8 px beyond the tree box.
            int x1 = Math.max(colX(band[0]), treeLeft() - 8);
            int x2 = Math.min(colX(band[1]), treeRight() + 8);
            // Even rank indices get a faint white tint and odd ones a faint dark tint, so
            // neighbouring bands alternate.
            func_73734_a(x1, treeTop(), x2, treeBottom(), (int) band[2] % 2 == 0 ? 0x14FFFFFF : 0x0A000000);
            int req = (int) band[2];
            // RANK_NAMES is indexed by band rank 0 to 4, so it needs at least five entries.
            String label = NinjaStatTracker.RANK_NAMES[req] + "-Rank";
            int color = playerRank >= req ? 0xFF5DA9E9 : 0xFF554444;
            field_146289_q.func_78276_b(label, (x1 + x2 - field_146289_q.func_78256_a(label)) / 2, treeTop() + 3, color);
        }

        for (String[] n : NODES) {
            // One line per parent link, drawn before the nodes so the nodes cover the line ends;
            // parents not listed in NODES are skipped.
            for (String parent : TaijutsuNodeRegistry.getParents(n[0])) {
                String[] p = findNode(parent);
                if (p == null) continue;
                // A link is lit only when both of its ends are unlocked.
                boolean lit = unlocked.contains(n[0]) && unlocked.contains(parent);
                drawLine(colX(f(n[1])), rowY(f(n[2])), colX(f(p[1])), rowY(f(p[2])),
                    lit ? 0xFF5DA9E9 : 0x66777777);
            }
        }

        for (String[] n : NODES) drawNode(n, mx, my);

        drawTabs(mx, my);

        String title = "General \u2014 Kenjutsu";
        field_146289_q.func_175063_a(title, (field_146294_l - field_146289_q.func_78256_a(title)) / 2, 34, 0xFF5DA9E9);
        int pts = NinjaStatTracker.getSkillPoints(player);
        String ps = "Skill Points: " + pts;
        field_146289_q.func_175063_a(ps, field_146294_l - field_146289_q.func_78256_a(ps) - 10, 34,
            pts > 0 ? 0xFF44FF44 : 0xFF888888);

        drawBackArrow(mx, my);
        // Tooltips are drawn after every other element so they sit on top.
        drawTooltips(mx, my);
        super.func_73863_a(mx, my, pt);
    }

    private static float f(String s) { return Float.parseFloat(s); }

    private static String[] findNode(String id) {
        // Linear search by id; null when the id is not in NODES.
        for (String[] n : NODES) if (n[0].equals(id)) return n;
        return null;
    }

    private void drawLine(int x1, int y1, int x2, int y2, int color) {
        // Splits an ARGB int into channels: 0x66777777 gives alpha 0x66 / 255 = 0.4 and grey 0x77
        // / 255, about 0.47. The GlStateManager calls are undone in reverse order and line width
        // and colour are reset so later draws are unaffected.
        float a = ((color >> 24) & 0xFF) / 255f;
        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_179131_c(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f, a);
        GL11.glLineWidth(2f);
        GL11.glBegin(GL11.GL_LINES);
        GL11.glVertex2i(x1, y1);
        GL11.glVertex2i(x2, y2);
        GL11.glEnd();
        GL11.glLineWidth(1f);
        GlStateManager.func_179084_k();
        GlStateManager.func_179098_w();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
    }

    private void drawNode(String[] n, int mx, int my) {
        String id = n[0];
        int x = colX(f(n[1]));
        int y = rowY(f(n[2]));
        int s = nodeSize(id);
        boolean isUnlocked = unlocked.contains(id);
        boolean hovered = isOver(n, mx, my);
        // Only a still-locked node can be rank-locked, so unlocked nodes never get the orange
        // tint.
        boolean rankLocked = !isUnlocked && isRankLocked(id);

        GlStateManager.func_179147_l();
        field_146297_k.func_110434_K().func_110577_a(isUnlocked ? NODE_UNLOCKED : NODE_LOCKED);
        // Tint priority is rank-locked, then hovered, then unlocked, then plain locked.
        if (rankLocked) GlStateManager.func_179131_c(0.7f, 0.35f, 0.05f, 0.65f);
        else if (hovered) GlStateManager.func_179131_c(1.4f, 1.4f, 1.2f, 1.0f);
        else if (isUnlocked) GlStateManager.func_179131_c(0.55f, 0.75f, 0.95f, 1.0f);
        else GlStateManager.func_179131_c(0.5f, 0.5f, 0.55f, 1.0f);
        // Offsetting by s / 2 centres the square on the node's layout point.
        func_146110_a(x - s / 2, y - s / 2, 0, 0, s, s, s, s);
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);

        int max = TaijutsuNodeRegistry.getMaxRanks(id);
        // Pips appear only for multi-rank nodes, centred under the node: max 3 gives 3 * 4 + 2 * 2
        // = 16 px, starting at x - 8, with the first owned pips lit.
        if (max > 1) {
            int owned = rankOf(id);
            int pip = 4, gap = 2;
            int px = x - (max * pip + (max - 1) * gap) / 2;
            int py = y + s / 2 + 3;
            for (int i = 0; i < max; i++) {
                func_73734_a(px, py, px + pip, py + pip, i < owned ? 0xFF5DA9E9 : 0xFF3A3A3A);
                px += pip + gap;
            }
        }

        int req = TaijutsuNodeRegistry.getMinTaijutsuRank(id);
        // For a locked node with a rank requirement, the rank name is drawn at 0.7 scale beside
        // its top-right corner; positions are divided by 0.7 so they land on the intended pixels
        // after scaling.
        if (req > 0 && !isUnlocked) {
            boolean met = NinjaStatTracker.getKenjutsuRank(player) >= req;
            GlStateManager.func_179094_E();
            GlStateManager.func_179152_a(0.7f, 0.7f, 1.0f);
            field_146289_q.func_175063_a(NinjaStatTracker.RANK_NAMES[req],
                (x + s / 2 + 1) / 0.7f, (y - s / 2 - 3) / 0.7f, met ? 0xFF66FF66 : 0xFFFF5555);
            GlStateManager.func_179121_F();
        }
    }

    private boolean isRankLocked(String id) {
        int req = TaijutsuNodeRegistry.getMinTaijutsuRank(id);
        // A requirement of 0 never locks a node.
        return req > 0 && NinjaStatTracker.getKenjutsuRank(player) < req;
    }

    private void drawTabs(int mx, int my) {
        // Tabs share the width minus 10 px margins, each 2 px narrower than its slot to leave a
        // gap; width 400 gives 95 px slots. Tab 0 is always the active one.
        int tabW = (field_146294_l - 20) / TABS.length;
        for (int i = 0; i < TABS.length; i++) {
            int x1 = 10 + i * tabW, x2 = x1 + tabW - 2;
            boolean active = (i == 0);
            boolean hovered = mx >= x1 && mx <= x2 && my >= 6 && my <= 26;
            func_73734_a(x1, 6, x2, 26, active ? 0xE0222A33 : hovered ? 0xC01A2028 : 0x900E1216);
            if (active) func_73734_a(x1, 24, x2, 26, 0xFF5DA9E9);
            String label = TABS[i];
            int color = active ? 0xFF5DA9E9 : (i == 0 ? 0xFFB0B0B0 : 0xFF5A5050);
            field_146289_q.func_78276_b(label, (x1 + x2 - field_146289_q.func_78256_a(label)) / 2, 12, color);
        }
    }

    private void drawBackArrow(int mx, int my) {
        // The 40 px square at (20, height-60) is the same box func_73864_a tests, so highlight and
        // click area match.
        boolean h = mx >= 20 && mx <= 60 && my >= field_146295_m - 60 && my <= field_146295_m - 20;
        field_146297_k.func_110434_K().func_110577_a(ARROW_LEFT);
        GlStateManager.func_179147_l();
        GlStateManager.func_179131_c(h ? 1F : 0.8F, h ? 0.85F : 0.8F, h ? 0.4F : 0.8F, h ? 1F : 0.7F);
        func_146110_a(20, field_146295_m - 60, 0, 0, 40, 40, 40f, 40f);
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1F, 1F, 1F, 1F);
        if (h) field_146289_q.func_175063_a("Shinobi Schools", 64, field_146295_m - 44, 0xFFAA00);
    }

    private boolean isOver(String[] n, int mx, int my) {
        // Square hit box reaching 2 px past the node edge: 10 px each side for 16 px nodes, 17 for
        // keystones.
        int s = nodeSize(n[0]) / 2 + 2;
        return Math.abs(mx - colX(f(n[1]))) <= s && Math.abs(my - rowY(f(n[2]))) <= s;
    }

    private void drawTooltips(int mx, int my) {
        int tabW = (field_146294_l - 20) / TABS.length;
        // Placeholder tabs are checked first and each branch returns after one tooltip, so at most
        // one is shown, and among overlapping nodes the earliest in NODES wins.
        for (int i = 1; i < TABS.length; i++) {
            int x1 = 10 + i * tabW;
            if (mx >= x1 && mx <= x1 + tabW - 2 && my >= 6 && my <= 26) {
                List<String> tt = new ArrayList<>();
                tt.add(TextFormatting.AQUA + "???");
                tt.add(TextFormatting.GRAY + "Coming soon.");
                func_146283_a(tt, mx, my);
                return;
            }
        }
        for (String[] n : NODES) {
            if (!isOver(n, mx, my)) continue;
            String id = n[0];
            List<String> tt = new ArrayList<>();
            int owned = rankOf(id);
            int max = TaijutsuNodeRegistry.getMaxRanks(id);
            tt.add(nodeName(id));
            if (max > 1) tt.add(TextFormatting.AQUA + "Rank " + owned + "/" + max);
            // A single-rank node has max 1, so owning it reads "Unlocked"; a multi-rank node at
            // max reads "Fully mastered".
            if (owned >= max) {
                tt.add(TextFormatting.GREEN + (max > 1 ? "Fully mastered" : "Unlocked"));
            } else {
                int c = TaijutsuNodeRegistry.getCost(id);
                // Cost 1 gives "Cost: 1 pt" and 2 gives "Cost: 2 pts", plus " per rank" for
                // multi-rank nodes.
                tt.add(c == 0 ? TextFormatting.GREEN + "Free"
                    : TextFormatting.YELLOW + "Cost: " + c + " pt" + (c > 1 ? "s" : "") + (max > 1 ? " per rank" : ""));
                int req = TaijutsuNodeRegistry.getMinTaijutsuRank(id);
                if (req > 0) {
                    boolean met = NinjaStatTracker.getKenjutsuRank(player) >= req;
                    tt.add((met ? TextFormatting.GREEN : TextFormatting.RED) + "Rank: "
                        + NinjaStatTracker.RANK_NAMES[req] + "-Rank Kenjutsu " + (met ? "\u2713" : "\u2717"));
                }
            }
            tt.add(nodeDesc(id));
            func_146283_a(tt, mx, my);
            return;
        }
    }

    @Override
    protected void func_73864_a(int mx, int my, int btn) throws IOException {
        // Only button 0 is handled: back arrow, then placeholder tabs, then nodes; anything not
        // consumed falls through to super.
        if (btn == 0) {
            if (mx >= 20 && mx <= 60 && my >= field_146295_m - 60 && my <= field_146295_m - 20) {
                field_146297_k.func_147108_a(new GuiSchoolHub(player));
                return;
            }
            int tabW = (field_146294_l - 20) / TABS.length;
            // Any point in the tab strip right of the first slot counts, covering tabs 1 to 3;
            // clicks on tab 0 go on to the node test.
            if (my >= 6 && my <= 26 && mx >= 10 + tabW) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "This kenjutsu path has not been founded yet."), true);
                return;
            }
            for (String[] n : NODES) {
                if (isOver(n, mx, my)) { handleClick(n[0]); return; }
            }
        }
        super.func_73864_a(mx, my, btn);
    }

    private void handleClick(String id) {
        // Checks in the tooltip's order before sending: a maxed node is ignored silently, then
        // prerequisites, kenjutsu rank and point balance each stop with a red message.
        int owned = rankOf(id);
        if (owned >= TaijutsuNodeRegistry.getMaxRanks(id)) return;
        if (owned == 0) {
            // Only the first rank needs a prerequisite: no parents, or any one unlocked parent, is
            // enough; later ranks skip this.
            boolean parentMet = TaijutsuNodeRegistry.getParents(id).length == 0;
            for (String p : TaijutsuNodeRegistry.getParents(id)) if (unlocked.contains(p)) parentMet = true;
            if (!parentMet) { player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Unlock prerequisite nodes first!"), true); return; }
        }
        if (isRankLocked(id)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Requires "
                + NinjaStatTracker.RANK_NAMES[TaijutsuNodeRegistry.getMinTaijutsuRank(id)] + "-Rank Kenjutsu."), true);
            return;
        }
        int c = TaijutsuNodeRegistry.getCost(id);
        if (NinjaStatTracker.getSkillPoints(player) < c) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Not enough skill points."), true);
            return;
        }
        // Nothing local changes here; the result shows once refreshState reads the player's data
        // on a later frame.
        JutsuPacketHandler.INSTANCE.sendToServer(new PacketUnlockSkillNode(id, c));
    }

    private static String nodeName(String id) {
        switch (id) {
            case "kj_foundation":   return "Kenjutsu Foundation";
            case "kj_grip":         return "Blade Grip";
            case "kj_footwork":     return "Blade Footwork";
            case "kj_precision":    return "Precision Strikes";
            case "kj_balance":      return "Balanced Stance";
            case "kj_discipline":   return "Bladework Discipline";
            case "kj_zanshin":      return "Zanshin";
            case "kj_master":       return TextFormatting.DARK_AQUA + "Kenjutsu Adept";
            // Unknown ids fall back to the raw id as their name.
            default:                return id;
        }
    }

    private static String nodeDesc(String id) {
        switch (id) {
            case "kj_foundation":   return TextFormatting.GRAY + "The way of the blade begins.";
            case "kj_grip":         return TextFormatting.GRAY + "+0.4 Attack Damage per rank";
            case "kj_footwork":     return TextFormatting.GRAY + "+2% Movement Speed per rank";
            case "kj_precision":    return TextFormatting.GRAY + "+5% Critical Strike Chance";
            case "kj_balance":      return TextFormatting.GRAY + "+3% Dodge Chance";
            case "kj_discipline":   return TextFormatting.GRAY + "+0.3 Attack Damage, +1% Speed per rank";
            case "kj_zanshin":      return TextFormatting.GRAY + "+15% Critical Damage \u2014 the follow-through after a cut";
            case "kj_master":       return TextFormatting.GRAY + "+0.5 Attack, +5% Crit Chance, +10% Crit Damage";
            // Unknown ids give an empty description line.
            default:                return "";
        }
    }
}
