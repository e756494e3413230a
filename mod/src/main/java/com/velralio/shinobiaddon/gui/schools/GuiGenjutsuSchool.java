/*
 * Draws a client-side genjutsu skill tree: eight hard-coded nodes on a column/row grid over five
 * rank bands, with connection lines, rank pips, rank-requirement labels, a tab strip, a back arrow
 * and hover tooltips. Each draw pass reloads the player's unlocked node set and stored node ranks
 * into two fields, and the tooltip and click code read those fields, so a click acts on the state
 * loaded by the latest draw. Node positions come from NODES, while parents, costs, max ranks, node
 * types and minimum ranks come from TaijutsuNodeRegistry. Progress is checked against the player's
 * genjutsu rank and skill points. A click on a node runs these checks on the client and, if they
 * pass, sends a PacketUnlockSkillNode to the server.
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
public class GuiGenjutsuSchool extends GuiScreen
{
    /**
     * drawNode picks this texture or NODE_LOCKED and then tints it, so one pair of images covers
     * all four node looks.
     */
    private static final ResourceLocation NODE_UNLOCKED =
            new ResourceLocation("dynamicdojutsu", "textures/gui/node_unlocked.png");
    private static final ResourceLocation NODE_LOCKED =
            new ResourceLocation("dynamicdojutsu", "textures/gui/node_locked.png");
    private static final ResourceLocation ARROW_LEFT =
            new ResourceLocation("dynamicdojutsu", "textures/gui/custom_arrow_4_left.png");

    private static final int ACCENT = 0xB05CD8;

    // Tabs 1-3 are future content.
    private static final String[] TABS = { "Basic Genjutsu", "???", "???", "???" };

    // {id, column, row}
    private static final String[][] NODES = {
            {"gj_foundation", "0.0", "0.0"},
            {"gj_focus", "0.9", "-0.8"},
            {"gj_awareness", "0.9", "0.8"},
            {"gj_iron_mind", "2.0", "-0.8"},
            {"gj_composure", "2.0", "0.8"},
            {"gj_resonance", "3.2", "0.0"},
            {"gj_anchor", "4.4", "0.0"},
            {"gj_master", "5.6", "0.0"},
    };

    // Rank column bands: {minCol, maxCol, requiredRank}.
    private static final float[][] BANDS = {
            {-0.5f, 1.5f, 0},
            {1.5f, 2.7f, 1},
            {2.7f, 3.8f, 2},
            {3.8f, 5.0f, 3},
            {5.0f, 6.2f, 4},
    };

    private final EntityPlayer player;
    /**
     * Both fields stay null until refreshState runs, and it runs only at the start of the draw
     * method, so rankOf, drawTooltips and handleClick depend on a draw having happened first.
     */
    private Set<String> unlocked;
    /**
     * Read from the persisted data under the "taijutsu_node_ranks" key and looked up by node id.
     */
    private NBTTagCompound nodeRanks;

    public GuiGenjutsuSchool(EntityPlayer player)
    {
        this.player = player;
    }

    @Override
    public void func_73866_w_()
    {
        super.func_73866_w_();
        // When enableGenjutsuSystem is false, the player gets a red "disabled" message and
        // func_147108_a is handed null right after setup, so this screen gets no replacement.
        if (!TaijutsuConfig.enableGenjutsuSystem)
        {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Genjutsu system is disabled."), true);
            field_146297_k.func_147108_a(null);
        }
    }

    @Override
    public boolean func_73868_f() { return false; }

    private void refreshState()
    {
        // Reloaded on every frame, so pips, lit links and tooltips follow the tracker's data with
        // no separate refresh step.
        unlocked = NinjaStatTracker.getUnlockedSkillNodes(player);
        nodeRanks = ShinobiPersistedData.get(player).func_74775_l("taijutsu_node_ranks");
    }

    private int rankOf(String id)
    {
        // The owned rank is the stored rank, but never below 1 once the node is in the unlocked
        // set. Unlocked with stored 0 gives 1, unlocked with stored 3 gives 3, and a node that is
        // not unlocked and has no entry gives 0.
        if (nodeRanks.func_74764_b(id))
            return Math.max(unlocked.contains(id) ? 1 : 0, nodeRanks.func_74762_e(id));
        return unlocked.contains(id) ? 1 : 0;
    }

    // ---- Layout ---------------------------------------------------------
    private int treeLeft()   { return 28; }
    private int treeRight()  { return field_146294_l - 28; }
    private int treeTop()    { return 66; }
    private int treeBottom() { return field_146295_m - 72; }

    private int colX(float col)
    {
        // The tree span is split into 6.4 column widths and every column is shifted 0.35 widths
        // right. With a 400 px span, colW is 62.5, so column 0 lands at 28 + 0.35*62.5 = 49 and
        // column 5.6 at 28 + 5.95*62.5 = 399.
        float colW = (treeRight() - treeLeft()) / 6.4f;
        return (int) (treeLeft() + (col + 0.35f) * colW);
    }

    private int rowY(float row)
    {
        // Row 0 is the vertical middle of the tree area, and one row unit is a third of its height
        // capped at 62 px. With top 66 and bottom 240, cy is 153, rowH is min(58, 62) = 58, and
        // row -0.8 maps to 153 - 46.4 = 106 after truncation.
        int cy = (treeTop() + treeBottom()) / 2;
        int rowH = Math.min((treeBottom() - treeTop()) / 3, 62);
        return (int) (cy + row * rowH);
    }

    private int nodeSize(String id)
    {
        // KEYSTONE nodes draw at 30 px, while RANKED and every other type share 16 px; isOver
        // builds its hover box from this same size.
        TaijutsuNodeRegistry.NodeType t = TaijutsuNodeRegistry.getType(id);
        if (t == TaijutsuNodeRegistry.NodeType.KEYSTONE) return 30;
        if (t == TaijutsuNodeRegistry.NodeType.RANKED) return 16;
        return 16;
    }

    // ---- Drawing --------------------------------------------------------
    @Override
    public void func_73863_a(int mx, int my, float pt)
    {
        // State must be loaded before anything is drawn, because the connection, node and tooltip
        // passes all read the fields it fills.
        refreshState();
        func_146276_q_();

        int playerRank = NinjaStatTracker.getGenjutsuRank(player);

        // 1. Rank bands
        for (float[] band : BANDS)
        {
            // Band edges use the same colX mapping as the nodes and are then clamped to 8 px
            // beyond the tree area. Columns -0.5 and 6.2 fall just outside that area, so the first
            // and last bands are cut at this margin.
            int x1 = Math.max(colX(band[0]), treeLeft() - 8);
            int x2 = Math.min(colX(band[1]), treeRight() + 8);
            // The shade alternates by the parity of the required rank: even ranks get a faint
            // white wash and odd ranks a faint dark one.
            func_73734_a(x1, treeTop(), x2, treeBottom(),
                    ((int) band[2] % 2 == 0) ? 0x14FFFFFF : 0x0A000000);
            int req = (int) band[2];
            // requiredRank also serves as an index into RANK_NAMES, so these five bands need
            // RANK_NAMES to have at least five entries.
            String label = NinjaStatTracker.RANK_NAMES[req] + "-Rank";
            int color = (playerRank >= req) ? 0xFFB05CD8 : 0xFF554444;
            field_146289_q.func_78276_b(label, (x1 + x2 - field_146289_q.func_78256_a(label)) / 2,
                    treeTop() + 3, color);
        }

        // 2. Connections
        for (String[] n : NODES)
            for (String parent : TaijutsuNodeRegistry.getParents(n[0]))
            {
                // Parents that are not in NODES give null and are skipped, so links only join
                // nodes on this screen. A link is bright purple only when both the child and that
                // parent are unlocked.
                String[] p = findNode(parent);
                if (p != null)
                {
                    boolean lit = unlocked.contains(n[0]) && unlocked.contains(parent);
                    drawLine(colX(f(n[1])), rowY(f(n[2])),
                            colX(f(p[1])), rowY(f(p[2])),
                            lit ? 0xFFB05CD8 : 0x66777777);
                }
            }

        // 3. Nodes
        for (String[] n : NODES)
            drawNode(n, mx, my);

        drawTabs(mx, my);

        // Title + skill points
        String title = "Basic Genjutsu \u2014 Genjutsu";
        field_146289_q.func_175063_a(title, (field_146294_l - field_146289_q.func_78256_a(title)) / 2, 34.0F, 0xFFB05CD8);
        // The count is drawn green when above zero and grey at zero.
        int pts = NinjaStatTracker.getSkillPoints(player);
        String ps = "Skill Points: " + pts;
        field_146289_q.func_175063_a(ps, field_146294_l - field_146289_q.func_78256_a(ps) - 10, 34.0F,
                pts > 0 ? 0xFF44FF44 : 0xFF888888);

        drawBackArrow(mx, my);
        // Tooltips are drawn after everything else so they are painted over it.
        drawTooltips(mx, my);
        super.func_73863_a(mx, my, pt);
    }

    /**
     * Coordinates are kept as strings in NODES and parsed on every use; a malformed entry would
     * throw NumberFormatException while drawing.
     */
    private static float f(String s) { return Float.parseFloat(s); }

    private static String[] findNode(String id)
    {
        // Linear search that returns the first entry with a matching id, or null if none matches.
        for (String[] n : NODES) if (n[0].equals(id)) return n;
        return null;
    }

    private void drawLine(int x1, int y1, int x2, int y2, int color)
    {
        // The colour is packed ARGB, with alpha in bits 24-31 and then red, green and blue bytes.
        // For example, 0x66777777 gives alpha 0x66/255 = 0.4 on a mid grey.
        float a = ((color >> 24) & 0xFF) / 255f;
        // Texturing is switched off and blending on for an untextured translucent line.
        // Afterwards, line width, blend, texture state and a white tint are all restored so later
        // draws are not affected.
        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_179131_c(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f, a);
        GL11.glLineWidth(2.0F);
        GL11.glBegin(GL11.GL_LINES);
        GL11.glVertex2i(x1, y1);
        GL11.glVertex2i(x2, y2);
        GL11.glEnd();
        GL11.glLineWidth(1.0F);
        GlStateManager.func_179084_k();
        GlStateManager.func_179098_w();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
    }

    private void drawNode(String[] n, int mx, int my)
    {
        String id = n[0];
        int x = colX(f(n[1]));
        int y = rowY(f(n[2]));
        int s = nodeSize(id);
        boolean isUnlocked = unlocked.contains(id);
        boolean hovered = isOver(n, mx, my);
        // The rank lock only matters for nodes that are not yet unlocked; an unlocked node always
        // gets the normal tint.
        boolean rankLocked = !isUnlocked && isRankLocked(id);

        GlStateManager.func_179147_l();
        field_146297_k.func_110434_K().func_110577_a(isUnlocked ? NODE_UNLOCKED : NODE_LOCKED);
        // Tints are chosen in priority order: rank-locked dim orange, then hover brightening with
        // factors above 1, then unlocked purple, then plain locked grey.
        if (rankLocked)
            GlStateManager.func_179131_c(0.7f, 0.35f, 0.05f, 0.65f);
        else if (hovered)
            GlStateManager.func_179131_c(1.4f, 1.4f, 1.2f, 1.0f);
        else if (isUnlocked)
            GlStateManager.func_179131_c(0.8f, 0.55f, 0.95f, 1.0f);
        else
            GlStateManager.func_179131_c(0.5f, 0.45f, 0.55f, 1.0f);
        // Draws the whole texture scaled to s by s and centred on the node's point.
        func_146110_a(x - s / 2, y - s / 2, 0, 0, s, s, s, s);
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        int max = TaijutsuNodeRegistry.getMaxRanks(id);
        if (max > 1)
        {
            int owned = rankOf(id);
            int pip = 4, gap = 2;
            // Pips are 4 px squares spaced 2 px apart and centred under the node, with the first
            // owned pips filled purple. For max 3, the row is 3*4 + 2*2 = 16 px wide and starts at
            // x - 8.
            int px = x - (max * pip + (max - 1) * gap) / 2;
            int py = y + s / 2 + 3;
            for (int i = 0; i < max; i++)
            {
                func_73734_a(px, py, px + pip, py + pip, i < owned ? 0xFFB05CD8 : 0xFF3A3A3A);
                px += pip + gap;
            }
        }

        int req = TaijutsuNodeRegistry.getMinTaijutsuRank(id);
        // The minimum-rank label only appears on nodes that are still locked: green when the
        // player's genjutsu rank meets it, red otherwise.
        if (req > 0 && !isUnlocked)
        {
            boolean met = NinjaStatTracker.getGenjutsuRank(player) >= req;
            GlStateManager.func_179094_E();
            // The text is drawn at 0.7 scale, so its target position is divided by 0.7 to land
            // just off the node's top-right corner once scaled; the call after the text undoes the
            // scale.
            GlStateManager.func_179152_a(0.7f, 0.7f, 1.0f);
            field_146289_q.func_175063_a(NinjaStatTracker.RANK_NAMES[req],
                    (x + s / 2 + 1) / 0.7f, (y - s / 2 - 3) / 0.7f,
                    met ? 0xFF66FF66 : 0xFFFF5555);
            GlStateManager.func_179121_F();
        }
    }

    private boolean isRankLocked(String id)
    {
        int req = TaijutsuNodeRegistry.getMinTaijutsuRank(id);
        // A node with no requirement (0) is never rank-locked.
        return req > 0 && NinjaStatTracker.getGenjutsuRank(player) < req;
    }

    private void drawTabs(int mx, int my)
    {
        // The width minus 20 px is split into equal tabs, each drawn 2 px narrower to leave a gap.
        // Only tab 0 is ever drawn as active.
        int tabW = (field_146294_l - 20) / TABS.length;
        for (int i = 0; i < TABS.length; i++)
        {
            int x1 = 10 + i * tabW;
            int x2 = x1 + tabW - 2;
            boolean active = (i == 0);
            boolean hovered = mx >= x1 && mx <= x2 && my >= 6 && my <= 26;
            func_73734_a(x1, 6, x2, 26,
                    active ? 0xE0222A33 : (hovered ? 0xC01A2028 : 0x900E1216));
            if (active) func_73734_a(x1, 24, x2, 26, 0xFFB05CD8);
            String label = TABS[i];
            int color = active ? 0xFFB05CD8 : (i == 0 ? 0xFFB0B0B0 : 0xFF5A5050);
            field_146289_q.func_78276_b(label, (x1 + x2 - field_146289_q.func_78256_a(label)) / 2, 12, color);
        }
    }

    private void drawBackArrow(int mx, int my)
    {
        // This 40 by 40 box in the lower left is the same one the click handler tests, so the two
        // must change together.
        boolean h = mx >= 20 && mx <= 60 && my >= field_146295_m - 60 && my <= field_146295_m - 20;
        field_146297_k.func_110434_K().func_110577_a(ARROW_LEFT);
        GlStateManager.func_179147_l();
        GlStateManager.func_179131_c(h ? 1.0f : 0.8f, h ? 0.85f : 0.8f, h ? 0.4f : 0.8f, h ? 1.0f : 0.7f);
        func_146110_a(20, field_146295_m - 60, 0, 0, 40, 40, 40, 40);
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        if (h) field_146289_q.func_175063_a("Shinobi Schools", 64.0F, field_146295_m - 44, 0xFFAA00);
    }

    private boolean isOver(String[] n, int mx, int my)
    {
        // The hit box is a square reaching 2 px past the node on every side: 10 px from the centre
        // for a 16 px node and 17 px for a keystone.
        int s = nodeSize(n[0]) / 2 + 2;
        return Math.abs(mx - colX(f(n[1]))) <= s && Math.abs(my - rowY(f(n[2]))) <= s;
    }

    private void drawTooltips(int mx, int my)
    {
        int tabW = (field_146294_l - 20) / TABS.length;
        // Tab tooltips are checked first, starting from index 1. A match returns at once, so no
        // node tooltip is drawn on the same frame.
        for (int i = 1; i < TABS.length; i++)
        {
            int x1 = 10 + i * tabW;
            if (mx >= x1 && mx <= x1 + tabW - 2 && my >= 6 && my <= 26)
            {
                List<String> tt = new ArrayList<String>();
                tt.add(TextFormatting.DARK_PURPLE + "???");
                tt.add(TextFormatting.GRAY + "Coming soon.");
                func_146283_a(tt, mx, my);
                return;
            }
        }
        // Only the first hovered node in NODES order gets a tooltip.
        for (String[] n : NODES)
        {
            if (!isOver(n, mx, my)) continue;
            String id = n[0];
            List<String> tt = new ArrayList<String>();
            int owned = rankOf(id);
            int max = TaijutsuNodeRegistry.getMaxRanks(id);
            tt.add(nodeName(id));
            if (max > 1)
                tt.add(TextFormatting.AQUA + "Rank " + owned + "/" + max);
            // A node at or above its max rank shows as done. Otherwise a cost line follows: a cost
            // of 1 reads "1 pt", 2 reads "2 pts", and ranked nodes add "per rank".
            if (owned >= max)
                tt.add(TextFormatting.GREEN + (max > 1 ? "Fully mastered" : "Unlocked"));
            else
            {
                int c = TaijutsuNodeRegistry.getCost(id);
                tt.add(c == 0 ? TextFormatting.GREEN + "Free"
                        : TextFormatting.YELLOW + "Cost: " + c + " pt" + (c > 1 ? "s" : "")
                        + (max > 1 ? " per rank" : ""));
                // The rank requirement line is shown only while the node is not maxed.
                int req = TaijutsuNodeRegistry.getMinTaijutsuRank(id);
                if (req > 0)
                {
                    boolean met = NinjaStatTracker.getGenjutsuRank(player) >= req;
                    tt.add((met ? TextFormatting.GREEN : TextFormatting.RED)
                            + "Rank: " + NinjaStatTracker.RANK_NAMES[req]
                            + "-Rank Genjutsu " + (met ? "\u2713" : "\u2717"));
                }
            }
            tt.add(nodeDesc(id));
            func_146283_a(tt, mx, my);
            return;
        }
    }

    @Override
    protected void func_73864_a(int mx, int my, int btn) throws IOException
    {
        // Only the left button is handled here; other buttons go straight to the superclass.
        if (btn == 0)
        {
            // Leaves this screen for GuiSchoolHub.
            if (mx >= 20 && mx <= 60 && my >= field_146295_m - 60 && my <= field_146295_m - 20)
            {
                field_146297_k.func_147108_a(new GuiSchoolHub(player));
                return;
            }
            int tabW = (field_146294_l - 20) / TABS.length;
            // Any left click in the tab row at or right of the second tab's left edge gets the
            // "not founded" message, while clicks on tab 0 fall through to the node check.
            if (my >= 6 && my <= 26 && mx >= 10 + tabW)
            {
                player.func_146105_b(new TextComponentString(
                        TextFormatting.DARK_PURPLE + "This genjutsu path has not been founded yet."), true);
                return;
            }
            for (String[] n : NODES)
                if (isOver(n, mx, my)) { handleClick(n[0]); return; }
        }
        super.func_73864_a(mx, my, btn);
    }

    private void handleClick(String id)
    {
        int owned = rankOf(id);
        // Clicks on a maxed node are ignored without any message.
        if (owned >= TaijutsuNodeRegistry.getMaxRanks(id)) return;
        // Prerequisites are only checked for the first rank. A node with no parents is always
        // open; otherwise any one unlocked parent is enough.
        if (owned == 0)
        {
            boolean parentMet = TaijutsuNodeRegistry.getParents(id).length == 0;
            for (String p : TaijutsuNodeRegistry.getParents(id))
                if (unlocked.contains(p)) parentMet = true;
            if (!parentMet)
            {
                player.func_146105_b(new TextComponentString(
                        TextFormatting.RED + "Unlock prerequisite nodes first!"), true);
                return;
            }
        }
        // The rank requirement is checked before points, so a rank-locked node reports its rank
        // even when points are also short.
        if (isRankLocked(id))
        {
            player.func_146105_b(new TextComponentString(TextFormatting.RED
                    + "Requires " + NinjaStatTracker.RANK_NAMES[TaijutsuNodeRegistry.getMinTaijutsuRank(id)]
                    + "-Rank Genjutsu."), true);
            return;
        }
        // Points are compared against one cost per click, so each further rank of a ranked node
        // needs its own click and its full cost again.
        int c = TaijutsuNodeRegistry.getCost(id);
        if (NinjaStatTracker.getSkillPoints(player) < c)
        {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Not enough skill points."), true);
            return;
        }
        // Sends the id along with the cost this client read from the registry. This screen changes
        // no state itself; any result shows up only when refreshState reloads on a later frame.
        JutsuPacketHandler.INSTANCE.sendToServer(new PacketUnlockSkillNode(id, c));
    }

    private static String nodeName(String id)
    {
        // Unknown ids fall back to the raw id, and the final node's name is coloured dark purple.
        switch (id)
        {
            case "gj_foundation": return "Genjutsu Foundation";
            case "gj_focus": return "Mental Focus";
            case "gj_awareness": return "Illusion Awareness";
            case "gj_iron_mind": return "Iron Mind";
            case "gj_composure": return "Composure";
            case "gj_resonance": return "Chakra Resonance";
            case "gj_anchor": return "Reality Anchor";
            case "gj_master": return TextFormatting.DARK_PURPLE + "Genjutsu Adept";
            default: return id;
        }
    }

    private static String nodeDesc(String id)
    {
        // Unknown ids give an empty string, which the tooltip still adds as a line.
        switch (id)
        {
            case "gj_foundation": return TextFormatting.GRAY + "The art of bending perception.";
            case "gj_focus": return TextFormatting.GRAY + "+1s breakout time per rank";
            case "gj_awareness": return TextFormatting.GRAY + "+2% Dodge per rank";
            case "gj_iron_mind": return TextFormatting.GRAY + "Breakout sequences are 1 key shorter";
            case "gj_composure": return TextFormatting.GRAY + "Wrong keys only cost half your progress";
            case "gj_resonance": return TextFormatting.GRAY + "+25% Genjutsu XP per rank";
            case "gj_anchor": return TextFormatting.GRAY + "10s after breaking out, new genjutsu shatter instantly";
            case "gj_master": return TextFormatting.GRAY + "+2% Dodge, sequences another key shorter, +1s time";
            default: return "";
        }
    }
}
