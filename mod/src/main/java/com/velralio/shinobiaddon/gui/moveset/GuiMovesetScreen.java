/*
 * Lets the player choose which unlocked skill move sits in each key slot of the enabled schools,
 * reading current choices from MovesetData and writing new ones both locally and to the server
 * through MovesetPacket. The init method filters SLOTS into `visible`, and every render recomputes
 * panel positions with recalcLayout, because the total width depends on whether a slot is
 * selected. Drawing, tooltips, clicks and wheel scrolling each rebuild the move list from
 * unlockedMoves and repeat the same row and card geometry. They share `selectedIndex` and
 * `scrollOffset`, so any layout change must be made identically in all of them.
 */
package com.velralio.shinobiaddon.gui.moveset;

import com.velralio.shinobiaddon.moveset.MoveSchool;
import com.velralio.shinobiaddon.moveset.MovesetData;
import com.velralio.shinobiaddon.moveset.SkillMove;
import com.velralio.shinobiaddon.moveset.SkillMoveRegistry;
import com.velralio.shinobiaddon.moveset.UnlockedSkillMoves;
import com.velralio.shinobiaddon.network.packets.MovesetPacket;
import com.velralio.shinobiaddon.network.packets.TaijutsuNodeRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * In-game moveset management screen.
 *
 * Layout:
 *   Left panel  (w=280): slot cards — one per slot of each enabled school
 *   Right panel (w=240): scrollable available-moves list
 *
 * Interaction:
 *   1. Click a slot    → highlights it
 *   2. Click a move    → equips it to the selected slot + posts packet
 *   3. Click slot again → deselect
 *   4. Scroll when slot is selected → scrolls the move list
 */
@SideOnly(Side.CLIENT)
public class GuiMovesetScreen extends GuiScreen {

    // =========================================================================
    //  Data
    // =========================================================================

    private static final class Slot {
        /**
         * The school whose slot table is read and written for this card; it also picks the card's
         * accent colour.
         */
        final MoveSchool school;
        /**
         * Slot number within its school, passed unchanged to MovesetData and MovesetPacket, so
         * each school numbers its slots from 1.
         */
        final int slotNumber;
        /**
         * Keybind label; it is only drawn as text in the card's badge and is not bound to any key
         * here.
         */
        final String key;
        Slot(MoveSchool school, int slotNumber, String key) {
            this.school = school; this.slotNumber = slotNumber; this.key = key;
        }
    }

    // Ordered display list — only enabled schools use their slots
    private static final Slot[] SLOTS = {
        new Slot(MoveSchool.TAIJUTSU,   1, "Z"),
        new Slot(MoveSchool.TAIJUTSU,   2, "X"),
        new Slot(MoveSchool.KENJUTSU,   1, "B"),
        new Slot(MoveSchool.KENJUTSU,   2, "J"),
        new Slot(MoveSchool.GENJUTSU,   1, "M"),
    };

    /**
     * The player whose slots are read and written, whose unlocked moves are listed, and who
     * receives the status messages.
     */
    private final EntityPlayer player;
    /**
     * Screen shown again when the back arrow is clicked or when no school is enabled at init.
     */
    private final GuiScreen backScreen;

    // Layout constants
    private static final int LEFT_W   = 280;
    /**
     * Width of the move list panel; it is added to the centred total only while a slot is
     * selected.
     */
    private static final int RIGHT_W  = 240;
    private static final int GAP      = 8;
    /**
     * Height of one slot card; hit tests and tooltips use the same value, so cards are SLOT_H +
     * SLOT_GAP = 48 pixels apart.
     */
    private static final int SLOT_H   = 40;
    private static final int SLOT_GAP = 8;
    /**
     * Row pitch of the move list; only the top MOVE_ROW_H - 2 = 26 pixels of each row are
     * hoverable and clickable.
     */
    private static final int MOVE_ROW_H = 28;
    /**
     * Rows shown per page; it also caps scrolling, so with 10 moves the offset runs from 0 to 4.
     */
    private static final int MAX_VISIBLE = 6;

    // Computed in recalcLayout()
    private int leftX, leftY, rightX, rightY, panelH;

    // Slots visible (enabled schools only)
    private List<Slot> visible = new ArrayList<>();

    // State
    private int selectedIndex = -1;    // index in visible[] of the slot being configured
    /**
     * Index into the unlockedMoves() list of the first row shown; reset to 0 whenever a different
     * slot is selected.
     */
    private int scrollOffset  = 0;

    /**
     * Texture for the back arrow, drawn 40 by 40 from a 40 by 40 source, so the whole image is
     * used.
     */
    private static final ResourceLocation ARROW_LEFT =
            new ResourceLocation("dynamicdojutsu", "textures/gui/custom_arrow_4_left.png");

    // =========================================================================
    //  Helpers
    // =========================================================================

    private static int tagColor(String tag) {
        // A null tag gets the same grey as any unrecognised tag.
        if (tag == null) return 0xFF888888;
        // Matching is done on the lower-cased tag, so "AoE" and "AOE" both take the aoe colour.
        switch (tag.toLowerCase()) {
            case "aoe":      return 0xFFFF6644;
            case "single":   return 0xFF44AAFF;
            case "combo":    return 0xFFFFAA00;
            case "toggle":   return 0xFF44DD88;
            case "buff":     return 0xFF88CCFF;
            case "ultimate": return 0xFFFF44FF;
            case "grapple":  return 0xFFDDAA44;
            case "dash":     return 0xFF66FFCC;
            case "counter":  return 0xFFAADDFF;
            default:         return 0xFF888888;
        }
    }

    /** Returns the school accent colour used for slot borders and school cues. */
    private static int accent(MoveSchool school) {
        // Any school other than GENJUTSU and KENJUTSU falls through to the orange default.
        switch (school) {
            case GENJUTSU:  return 0xFFB05CD8;   // purple
            case KENJUTSU:  return 0xFF5DA9E9;   // steel blue
            default:        return 0xFFCC8800;   // orange (taijutsu)
        }
    }

    /** All unlocked moves across the enabled schools (respects the server enable/disable toggle). */
    private List<SkillMove> unlockedMoves() {
        // Built fresh on each call. Its order follows MoveSchool.values() and then each school's
        // unlocked list, and row indices in drawing and clicking assume that order stays the same
        // between calls.
        List<SkillMove> all = new ArrayList<>();
        for (MoveSchool sc : MoveSchool.values()) {
            // Disabled schools contribute nothing, so their moves are neither listed nor counted
            // for scrolling.
            if (sc.isEnabled())
                all.addAll(UnlockedSkillMoves.getUnlockedMovesList(player, sc));
        }
        return all;
    }

    /** Maps any move id to its owning school — checks basic IDs first, then the rank stat; falls back to taijutsu. */
    private static MoveSchool schoolOf(String moveId) {
        // First pass: a move listed as a basic move belongs to the first school, in values()
        // order, whose basic IDs contain it.
        for (MoveSchool sc : MoveSchool.values()) {
            for (String basic : sc.basicMoveIds())
                if (basic.equals(moveId)) return sc;
        }
        // Second pass: the rank stat from TaijutsuNodeRegistry is compared against each school's
        // key; if nothing matches, including when the stat is missing, the move is treated as
        // taijutsu.
        String key = TaijutsuNodeRegistry.getRankStat(moveId);
        for (MoveSchool sc : MoveSchool.values())
            if (sc.key.equals(key)) return sc;
        return MoveSchool.TAIJUTSU;
    }

    // =========================================================================
    //  Constructor / lifecycle
    // =========================================================================

    public GuiMovesetScreen(EntityPlayer player, GuiScreen backScreen) {
        // Only stores references; the slot list and layout are built later by the init method, not
        // here.
        this.player     = player;
        this.backScreen = backScreen;
    }

    @Override
    public void func_73866_w_() {
        // The parent init runs first so its own setup is finished before `visible` is rebuilt.
        super.func_73866_w_();
        // Build visible list BEFORE layout — recalcLayout uses visible.size()
        visible = new ArrayList<>();
        for (Slot s : SLOTS) {
            // SLOTS order decides card order, so the index used for selection is a position in
            // this filtered list, not in SLOTS.
            if (s.school.isEnabled()) visible.add(s);
        }
        // With no enabled school the screen tells the player why and hands control back to
        // backScreen, skipping key repeat and layout.
        if (visible.isEmpty()) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "No shinobi school systems are enabled on this server."), true);
            field_146297_k.func_147108_a(backScreen);
            return;
        }
        Keyboard.enableRepeatEvents(true);
        recalcLayout();
    }

    /** Recalculate all layout positions from the current screen size. */
    private void recalcLayout() {
        // Clamped to one so the panel keeps a positive height even for an empty list. With five
        // slots the height is 30 + 200 + 32 + 44 = 306.
        int slotCount = Math.max(1, visible.size());
        panelH = 30 + slotCount * SLOT_H + (slotCount - 1) * SLOT_GAP + 44;

        // Selecting a slot widens the block from 280 to 528, so the left panel shifts left to keep
        // both panels centred. On a 640-wide screen leftX becomes 56 and rightX becomes 344.
        int totalW = LEFT_W + (selectedIndex >= 0 ? RIGHT_W + GAP : 0);
        leftX = (field_146294_l - totalW) / 2;
        leftY = (field_146295_m - panelH) / 2;
        rightX = leftX + LEFT_W + GAP;
        rightY = leftY;
    }

    @Override
    public void func_146281_b() {
        super.func_146281_b();
        // Turns off the key repeat that init turned on; it runs whenever this method runs, even if
        // init returned early.
        Keyboard.enableRepeatEvents(false);
    }

    @Override
    public boolean func_73868_f() { return false; }

    // =========================================================================
    //  Render
    // =========================================================================

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // Guards the frame in which the empty-list init has already switched away.
        if (visible.isEmpty()) return;
        // Layout is redone every frame because clicks change selectedIndex without calling
        // recalcLayout. Clicks therefore hit-test against the positions of the last frame drawn.
        recalcLayout();

        this.func_146276_q_();
        GlStateManager.func_179131_c(1, 1, 1, 1);

        drawLeftPanel(mouseX, mouseY);
        // Tooltips are drawn after both panels and the arrow so they overlay them.
        if (selectedIndex >= 0) drawRightPanel(mouseX, mouseY);
        drawBackArrow(mouseX, mouseY);

        drawTooltips(mouseX, mouseY);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    // -------------------------------------------------------------------------
    //  Left panel — slot cards
    // -------------------------------------------------------------------------

    private void drawLeftPanel(int mx, int my) {
        // Panel background
        drawPanelBg(leftX, leftY, LEFT_W, panelH);

        // Header
        String title = "Equipped Moves";
        field_146289_q.func_175063_a(title,
            leftX + (LEFT_W - field_146289_q.func_78256_a(title)) / 2,
            leftY + 10, 0xFFAA00);

        // Slot cards
        int slotTop = leftY + 30;
        for (int i = 0; i < visible.size(); i++) {
            Slot s = visible.get(i);
            // Card i starts at leftY + 30 + 48i; drawTooltips and the click handler use the same
            // formula.
            int sy = slotTop + i * (SLOT_H + SLOT_GAP);
            String moveId = MovesetData.getSlot(player, s.school, s.slotNumber);
            // Cards are inset 8 pixels on each side, giving a width of 264.
            drawSlot(i, leftX + 8, sy, LEFT_W - 16, moveId, s.key, accent(s.school), mx, my);
        }

        // Footer hint
        String hint = (selectedIndex < 0)
            ? "Select a slot to change its move"
            : "Select a move to equip";
        // The hint sits 16 pixels above the panel's bottom, inside the 44-pixel footer that
        // recalcLayout reserves.
        field_146289_q.func_78276_b(hint,
            leftX + (LEFT_W - field_146289_q.func_78256_a(hint)) / 2,
            leftY + panelH - 16, 0xFF555555);
    }

    private void drawSlot(int index, int x, int y, int w,
                           String moveId, String keybind,
                           int accentColor, int mx, int my) {
        // Edges are inclusive, matching the hit test in the click handler.
        boolean hovered  = mx >= x && mx <= x + w && my >= y && my <= y + SLOT_H;
        boolean selected = (selectedIndex == index);

        // Card background
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        if (selected) {
            func_73734_a(x, y, x + w, y + SLOT_H, 0xFF2A4A2A);
        } else if (hovered) {
            func_73734_a(x, y, x + w, y + SLOT_H, 0xFF2A2A2A);
        } else {
            func_73734_a(x, y, x + w, y + SLOT_H, 0xFF1E1E1E);
        }

        // Left accent stripe
        int accentBar = selected ? 0xFF55AA55 : hovered ? 0xFF666666 : (0xFF000000 | (accentColor & 0x00FFFFFF));
        func_73734_a(x, y, x + 3, y + SLOT_H, accentBar);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1, 1, 1, 1);

        // Keybind badge
        int bx = x + 10, by = y + (SLOT_H - 16) / 2;
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        func_73734_a(bx, by, bx + 20, by + 16, 0xFF333333);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1, 1, 1, 1);
        int kw = field_146289_q.func_78256_a(keybind);
        // The label is centred on the badge's midpoint, bx + 10, by subtracting half its measured
        // width.
        field_146289_q.func_175063_a(keybind, bx + 10 - kw / 2, by + 4, 0xFFDDDDDD);

        // Move name + description
        SkillMove move = SkillMoveRegistry.getMove(moveId);
        int nameX = x + 38;
        // Text starts 38 pixels in and keeps an 8-pixel right margin, so on a 264-wide card the
        // description is cut at 218 pixels.
        int maxNameW = w - 38 - 8;

        // Name (top half)
        String name = move.getDisplayName();
        // The name is drawn in the school accent colour and is not truncated; only the description
        // is.
        field_146289_q.func_175063_a(name, nameX, y + 8, accentColor);

        // Description (bottom half, grey, truncated)
        String desc = move.getDescription();
        String truncDesc = truncate(desc, maxNameW);
        field_146289_q.func_78276_b(truncDesc, nameX, y + 22, 0xFF777777);
    }

    // -------------------------------------------------------------------------
    //  Right panel — move list
    // -------------------------------------------------------------------------

    private void drawRightPanel(int mx, int my) {
        // Uses the same panelH as the left panel, so both panels are always the same height.
        drawPanelBg(rightX, rightY, RIGHT_W, panelH);

        // Header
        field_146289_q.func_175063_a("Available Moves", rightX + 10, rightY + 10, 0xFFAA00);

        // Move count badge
        List<SkillMove> moves = unlockedMoves();
        // The count covers every unlocked move, not only the rows currently on screen.
        String countStr = moves.size() + " unlocked";
        field_146289_q.func_78276_b(countStr,
            rightX + RIGHT_W - field_146289_q.func_78256_a(countStr) - 10,
            rightY + 10, 0xFF666666);

        if (moves.isEmpty()) {
            String empty = "No moves unlocked";
            field_146289_q.func_78276_b(empty,
                rightX + (RIGHT_W - field_146289_q.func_78256_a(empty)) / 2,
                rightY + 40, 0xFF666666);
            return;
        }

        int listTop  = rightY + 28;
        int listX    = rightX + 6;
        int listW    = RIGHT_W - 12;
        // With 10 moves and scrollOffset 4 this gives end = 10, so rows 4 through 9 are drawn.
        int end      = Math.min(moves.size(), scrollOffset + MAX_VISIBLE);

        for (int i = scrollOffset; i < end; i++) {
            SkillMove move = moves.get(i);
            // Rows are placed relative to the offset, so the first visible move always sits at
            // listTop.
            int ry = listTop + (i - scrollOffset) * MOVE_ROW_H;
            boolean hovered = mx >= listX && mx <= listX + listW &&
                              my >= ry && my <= ry + MOVE_ROW_H - 2;

            if (hovered) {
                GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
                func_73734_a(listX, ry, listX + listW, ry + MOVE_ROW_H - 2, 0xFF2A2A2A);
                GL11.glPopAttrib();
                GlStateManager.func_179131_c(1, 1, 1, 1);
            }

            // Tag badge — right-aligned, drawn first so name can avoid it
            String tag = move.getTag();
            int tagW = 0;
            if (tag != null && !tag.isEmpty()) {
                String tagStr = "[" + tag + "]";
                // Six pixels of padding go around the bracketed tag; tagW stays 0 when there is no
                // tag, giving the name the full width.
                tagW = field_146289_q.func_78256_a(tagStr) + 6;
                field_146289_q.func_78276_b(tagStr, listX + listW - tagW + 2, ry + 5, tagColor(tag));
            }

            // Name — clipped to available width so it never overlaps the tag
            int nameMaxW = listW - tagW - 8;
            String name = truncate(move.getDisplayName(), nameMaxW);
            // The name colour comes from schoolOf, which works from the move ID and not from the
            // slot being edited.
            field_146289_q.func_78276_b(name, listX + 4, ry + 5, accent(schoolOf(move.getId())));

            // Cooldown
            int cd = move.getCooldownSeconds();
            // A move with no cooldown leaves the second line of its row empty.
            if (cd > 0)
                field_146289_q.func_78276_b(cd + "s", listX + 4, ry + 16, 0xFF444444);
        }

        // Scroll arrows
        if (scrollOffset > 0)
            field_146289_q.func_78276_b("▲", rightX + RIGHT_W / 2 - 3, listTop - 4, 0xFF666666);
        // The down marker appears only when moves remain past the page, placed just above the
        // bottom of the sixth row at listTop + 164.
        if (end < moves.size())
            field_146289_q.func_78276_b("▼", rightX + RIGHT_W / 2 - 3, listTop + MAX_VISIBLE * MOVE_ROW_H - 4, 0xFF666666);
    }

    // -------------------------------------------------------------------------
    //  Tooltip — drawn as overlay on top
    // -------------------------------------------------------------------------

    private void drawTooltips(int mx, int my) {
        // Right panel tooltip — hover over a move row
        if (selectedIndex >= 0) {
            // This rebuilds the list and the row geometry of drawRightPanel, so the hovered row
            // here matches the row drawn.
            List<SkillMove> moves = unlockedMoves();
            int listTop = rightY + 28;
            int listX   = rightX + 6;
            int listW   = RIGHT_W - 12;
            int end     = Math.min(moves.size(), scrollOffset + MAX_VISIBLE);
            for (int i = scrollOffset; i < end; i++) {
                int ry = listTop + (i - scrollOffset) * MOVE_ROW_H;
                if (mx >= listX && mx <= listX + listW &&
                    my >= ry && my <= ry + MOVE_ROW_H - 2) {
                    SkillMove move = moves.get(i);
                    drawMoveTooltip(move, mx, my);
                    // A hovered move row takes priority; slot tooltips are only checked when no
                    // row matched.
                    return;
                }
            }
        }
        // Left panel tooltip — hover over a slot card
        int slotTop = leftY + 30;
        for (int i = 0; i < visible.size(); i++) {
            Slot s = visible.get(i);
            int sy = slotTop + i * (SLOT_H + SLOT_GAP);
            int sx = leftX + 8;
            int sw = LEFT_W - 16;
            // Same card bounds as drawLeftPanel and the click handler, inclusive on every edge.
            if (mx >= sx && mx <= sx + sw && my >= sy && my <= sy + SLOT_H) {
                String moveId = MovesetData.getSlot(player, s.school, s.slotNumber);
                SkillMove move = SkillMoveRegistry.getMove(moveId);
                List<String> tip = new ArrayList<>();
                tip.add(TextFormatting.GOLD + move.getDisplayName());
                tip.add(TextFormatting.GRAY + move.getDescription());
                tip.add("");
                // The wording mirrors the click behaviour: clicking the selected card clears the
                // selection.
                tip.add(TextFormatting.DARK_GRAY + "Click to "
                    + (selectedIndex == i ? "deselect" : "change"));
                func_146283_a(tip, mx, my);
                return;
            }
        }
    }

    private void drawMoveTooltip(SkillMove move, int mx, int my) {
        List<String> tip = new ArrayList<>();
        tip.add(TextFormatting.GOLD + move.getDisplayName());
        String tag = move.getTag();
        if (tag != null && !tag.isEmpty())
            tip.add(TextFormatting.DARK_GRAY + "[" + tag + "]");
        tip.add("");
        tip.add(TextFormatting.GRAY + move.getDescription());
        tip.add("");
        // Damage and chakra lines appear only when positive, while cooldown is always listed, even
        // at 0s.
        if (move.getDamage() > 0.0F)
            tip.add(TextFormatting.RED + "Damage: " + TextFormatting.WHITE + String.format("%.0f", move.getDamage()));
        tip.add(TextFormatting.AQUA + "Cooldown: " + TextFormatting.WHITE + move.getCooldownSeconds() + "s");
        if (move.getChakraCost() > 0.0)
            tip.add(TextFormatting.BLUE + "Chakra: " + TextFormatting.WHITE + String.format("%.0f", move.getChakraCost()));
        tip.add("");
        tip.add(TextFormatting.YELLOW + "Click to equip");
        func_146283_a(tip, mx, my);
    }

    // -------------------------------------------------------------------------
    //  Back arrow
    // -------------------------------------------------------------------------

    private void drawBackArrow(int mx, int my) {
        // The arrow is a 40-pixel square placed 20 pixels from the left and 60 from the bottom;
        // the click handler repeats these numbers literally.
        int ax = 20, ay = field_146295_m - 60, as = 40;
        boolean hovered = mx >= ax && mx <= ax + as && my >= ay && my <= ay + as;
        field_146297_k.func_110434_K().func_110577_a(ARROW_LEFT);
        GlStateManager.func_179147_l();
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // While hovered the arrow is tinted warm and opaque, otherwise it is light grey at 70
        // percent alpha.
        if (hovered) GlStateManager.func_179131_c(1.0F, 0.85F, 0.4F, 1.0F);
        else         GlStateManager.func_179131_c(0.8F, 0.8F, 0.8F, 0.7F);
        func_146110_a(ax, ay, 0, 0, as, as, as, as);
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1, 1, 1, 1);
        if (hovered) {
            GlStateManager.func_179094_E();
            GlStateManager.func_179109_b(0, 0, 300);
            // The label appears only on hover, to the right of the arrow at x = 64, vertically
            // centred on it.
            field_146289_q.func_175063_a("Shinobi Schools", ax + as + 4, ay + as / 2 - 4, 0xFFAA00);
            GlStateManager.func_179121_F();
        }
    }

    // -------------------------------------------------------------------------
    //  Panel background
    // -------------------------------------------------------------------------

    private void drawPanelBg(int x, int y, int w, int h) {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        // The inner fill is inset by one pixel, so the semi-transparent outer colour shows only as
        // a one-pixel border.
        func_73734_a(x, y, x + w, y + h, 0xEE111111);   // background
        func_73734_a(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF1A1A1A);  // inner
        // Top accent bar
        func_73734_a(x + 1, y + 1, x + w - 1, y + 3, 0xFF8B6914);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1, 1, 1, 1);
    }

    // =========================================================================
    //  Input
    // =========================================================================

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        // Only the left button is handled here; other buttons go straight to the parent.
        if (mouseButton != 0) { super.func_73864_a(mouseX, mouseY, mouseButton); return; }

        // Back arrow
        if (mouseX >= 20 && mouseX <= 60 && mouseY >= field_146295_m - 60 && mouseY <= field_146295_m - 20) {
            field_146297_k.func_147108_a(backScreen);
            return;
        }

        // Left panel — slot cards
        int slotTop = leftY + 30;
        int sx = leftX + 8;
        int sw = LEFT_W - 16;
        for (int i = 0; i < visible.size(); i++) {
            int sy = slotTop + i * (SLOT_H + SLOT_GAP);
            if (mouseX >= sx && mouseX <= sx + sw && mouseY >= sy && mouseY <= sy + SLOT_H) {
                // Clicking the selected card clears the selection, and the right panel disappears
                // on the next frame's layout.
                if (selectedIndex == i) {
                    selectedIndex = -1;      // deselect
                } else {
                    selectedIndex = i;
                    // A newly selected slot always starts at the top of the move list.
                    scrollOffset  = 0;
                }
                return;
            }
        }

        // Right panel — move rows (only when a slot is selected)
        if (selectedIndex >= 0) {
            // The slot to fill is read before selectedIndex is cleared below.
            Slot s = visible.get(selectedIndex);
            List<SkillMove> moves = unlockedMoves();
            int listTop = rightY + 28;
            int listX   = rightX + 6;
            int listW   = RIGHT_W - 12;
            int end     = Math.min(moves.size(), scrollOffset + MAX_VISIBLE);
            // The same rows and inclusive bounds as drawRightPanel, so the list must be in the
            // same order it was drawn in.
            for (int i = scrollOffset; i < end; i++) {
                int ry = listTop + (i - scrollOffset) * MOVE_ROW_H;
                if (mouseX >= listX && mouseX <= listX + listW &&
                    mouseY >= ry && mouseY <= ry + MOVE_ROW_H - 2) {
                    equipMoveToSlot(s.school, s.slotNumber, moves.get(i).getId());
                    // Clearing the selection after equipping hides the list; scrollOffset is left
                    // as is and reset on the next selection.
                    selectedIndex = -1;
                    return;
                }
            }
        }

        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    @Override
    public void func_146274_d() throws IOException {
        // The parent handles the event first; the wheel only scrolls while a slot is selected.
        super.func_146274_d();
        if (selectedIndex < 0) return;
        int scroll = Mouse.getEventDWheel();
        if (scroll == 0) return;
        // The limit is recounted from the current list. With 4 moves maxScroll is 0, so scrolling
        // down has no effect.
        int total    = unlockedMoves().size();
        int maxScroll = Math.max(0, total - MAX_VISIBLE);
        // Each wheel event moves the list one row regardless of its size: a positive value moves
        // toward the top, a negative one toward the bottom.
        scrollOffset = scroll > 0 ? Math.max(0, scrollOffset - 1)
                                  : Math.min(maxScroll, scrollOffset + 1);
    }

    // =========================================================================
    //  Equip + send packet
    // =========================================================================

    private void equipMoveToSlot(MoveSchool school, int slotNumber, String moveId) {
        // The local copy is updated before the packet is sent, so the next frame already shows the
        // new move in the card.
        MovesetData.setSlot(player, school, slotNumber, moveId);
        MovesetPacket.sendToServer(school, slotNumber, moveId);
        SkillMove move = SkillMoveRegistry.getMove(moveId);
        // The message names the slot by its number within the school, not by its key label.
        player.func_146105_b(new TextComponentString(
            TextFormatting.GREEN + "Equipped " + TextFormatting.GOLD + move.getDisplayName()
            + TextFormatting.GREEN + " to slot " + slotNumber), true);
    }

    // =========================================================================
    //  Utility
    // =========================================================================

    private String truncate(String text, int maxWidth) {
        // Text that already fits is returned unchanged without building anything.
        if (field_146289_q.func_78256_a(text) <= maxWidth) return text;
        String ellipsis = "...";
        int ellipsisW = field_146289_q.func_78256_a(ellipsis);
        int available = maxWidth - ellipsisW;
        // If the width cannot even hold "...", only the ellipsis is returned.
        if (available <= 0) return ellipsis;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // Characters are added while the measured prefix stays within `available`. If maxWidth
            // is 40 and "..." measures 9, the prefix may reach 31 pixels before "..." is appended.
            if (field_146289_q.func_78256_a(sb.toString() + text.charAt(i)) > available) break;
            sb.append(text.charAt(i));
        }
        return sb.toString() + ellipsis;
    }
}
