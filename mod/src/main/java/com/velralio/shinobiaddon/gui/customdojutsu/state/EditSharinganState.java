/*
 * Runs the client-side editor for one Sharingan lineage: setLineage supplies the lineage, the
 * screen edits a deep copy of it, and the original is kept for Cancel. Widgets exist only for the
 * selected tab. buildTabContent creates them from the working copy, and flushCurrentTabToLineage
 * writes them back, so every tab switch and the save pass through that copy. Each drawScreen
 * records hover state (footer buttons, tooltip, last mouse position) that the next mouseClicked
 * and handleMouseInput calls read. A texture browser overlay gets first claim on clicks, keys and
 * mouse input. Save flushes the open tab, sends a SaveLineagePacket to the server and passes the
 * working copy to the view screen.
 */
package com.velralio.shinobiaddon.gui.customdojutsu.state;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.gui.customdojutsu.DojutsuAbilityPool;
import com.velralio.shinobiaddon.gui.customdojutsu.GuiCustomDojutsuManager;
import com.velralio.shinobiaddon.gui.customdojutsu.TextureFieldTooltip;
import com.velralio.shinobiaddon.gui.customdojutsu.widget.Checkbox;
import com.velralio.shinobiaddon.gui.customdojutsu.widget.MultiSelectList;
import com.velralio.shinobiaddon.gui.customdojutsu.widget.TabBar;
import com.velralio.shinobiaddon.gui.customdojutsu.widget.TextureBrowserOverlay;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.SaveLineagePacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.util.text.TextFormatting;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * Edit Sharingan screen — 3-tab layout for a single registered Sharingan lineage.
 *
 * Tabs:
 *  1. Identity      — ID (read-only), display name, description, Susanoo colour,
 *                     evolution flags, permissions (allow_others + player UUIDs)
 *  2. Tomoe + MS/EMS — tomoe 1/2/3 textures, MS texture + abilities, EMS texture + abilities
 *  3. Rinnegan + Rinne-Tomoe — Rinnegan texture + abilities, Rinne-Tomoe texture + abilities,
 *                              Rinne-Sharingan texture
 *
 * Texture fields in Tab 2/3 include a "?" help button.
 */
public class EditSharinganState {

    // -----------------------------------------------------------------------
    // Layout constants
    // -----------------------------------------------------------------------

    private static final int HEADER_H   = 20;
    private static final int TAB_H      = 16;
    /**
     * Content starts below the header, the tab strip, a 1-pixel divider line and 1 pixel of space:
     * 20 + 16 + 2 = 38 pixels below panelY.
     */
    private static final int CONTENT_TOP = HEADER_H + TAB_H + 2; // 38
    /**
     * The footer divider is drawn at PANEL_H - FOOTER_H, and the footer buttons sit 5 pixels under
     * it.
     */
    private static final int FOOTER_H   = 26;
    private static final int INDENT     = 8;
    /**
     * Width kept for row labels; every field on every tab starts at cx() + LABEL_W.
     */
    private static final int LABEL_W    = 120;
    private static final int FIELD_H    = 14;
    private static final int ROW_GAP    = 3;
    /**
     * The '?' help button and the '...' browse button sit right of each texture field in that
     * order. Each is 14 pixels square, with 2 pixels after the field and 2 pixels between the
     * buttons.
     */
    private static final int QBTN_W     = 14;
    private static final int QBTN_H     = 14;
    private static final int BROWSE_BTN_W = 14;
    private static final int BROWSE_GAP   = 2;

    /**
     * This order fixes the tab indices 0, 1 and 2 that every switch on tabBar.getSelected() relies
     * on.
     */
    private static final List<String> TAB_LABELS = Arrays.asList(
            "Identity", "Tomoe, MS & EMS", "Rinnegan & Rinne-Tomoe");

    /**
     * Tooltip lines for Identity-tab controls; drawIdentityTab picks one of these lists when the
     * matching control is hovered.
     */
    private static final List<String> TIP_SUSANOO_COLOR = Arrays.asList(
            TextFormatting.GRAY + "Susanoo skeleton/armor color.",
            TextFormatting.GRAY + "Accepts any of:",
            TextFormatting.DARK_GRAY + " - a name: red, blue, purple, gold...",
            TextFormatting.DARK_GRAY + " - hex: #A020F0, 0xA020F0, A020F0",
            TextFormatting.DARK_GRAY + " - rgb(160, 32, 240)",
            TextFormatting.GRAY + "Leave blank for the lineage default."
    );

    private static final List<String> TIP_CAN_EVOLVE_MS = Arrays.asList(
            TextFormatting.GRAY + "Allows this lineage to awaken",
            TextFormatting.GRAY + "Mangekyo Sharingan normally."
    );

    private static final List<String> TIP_CAN_EVOLVE_EMS = Arrays.asList(
            TextFormatting.GRAY + "Allows upgrading Mangekyo to",
            TextFormatting.GRAY + "Eternal Mangekyo Sharingan."
    );

    private static final List<String> TIP_CAN_EVOLVE_RINNEGAN = Arrays.asList(
            TextFormatting.GRAY + "Allows this lineage to awaken",
            TextFormatting.GRAY + "the Rinnegan after EMS."
    );

    private static final List<String> TIP_MS_RANDOM_FALLBACK = Arrays.asList(
            TextFormatting.GRAY + "Only matters when 'Can evolve",
            TextFormatting.GRAY + "to MS' is off. If checked, the",
            TextFormatting.GRAY + "player rolls a random built-in",
            TextFormatting.GRAY + "MS pattern instead of being",
            TextFormatting.GRAY + "permanently blocked from MS."
    );

    private static final List<String> TIP_ALLOW_OTHERS = Arrays.asList(
            TextFormatting.GRAY + "If checked, any player can use",
            TextFormatting.GRAY + "this lineage - not just the",
            TextFormatting.GRAY + "UUIDs listed below."
    );

    /**
     * Horizontal gap placed between the two ability lists on tabs 1 and 2; colW also uses it.
     */
    private static final int COL_GAP = 6;

    // -----------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------

    private final GuiCustomDojutsuManager gui;

    /**
     * originalLineage is the object passed to setLineage and is handed back untouched on Cancel.
     * workingLineage is a deepCopy that collects every edit, and Save sends it.
     */
    private String lineageId;
    private CustomDojutsuConfig.SharinganLineage workingLineage;
    private CustomDojutsuConfig.SharinganLineage originalLineage;

    /**
     * Created in onEnter. drawScreen, mouseClicked and the input handlers all read its selection,
     * so onEnter must run before any of them.
     */
    private TabBar tabBar;

    // ── Tab 1 ────────────────────────────────────────────────────────────────
    private GuiTextField fieldDisplayName;
    private GuiTextField fieldDescription;
    private GuiTextField fieldSusanooColor;
    /**
     * Y positions set by the build methods and reused by the draw methods so labels line up with
     * their widgets. They keep their last values after a tab switch, but only the selected tab's
     * values are drawn.
     */
    private int labelYDisplayName, labelYDescription, labelYSusanooColor;
    private int labelYEvolutionFlags;
    private Checkbox cbCanEvolveMS, cbCanEvolveEMS, cbCanEvolveRinnegan, cbMSRandomFallback;
    private int labelYPermissionsHeader;
    /**
     * Tooltip chosen during the current draw pass. Each tab's draw method resets it to null first,
     * and the last hovered control that is checked wins.
     */
    private List<String> activeTooltip;

    // ── Tab 2 ────────────────────────────────────────────────────────────────
    private GuiTextField fieldTomoe1, fieldTomoe2, fieldTomoe3;
    private int labelYTomoe1, labelYTomoe2, labelYTomoe3;
    private GuiTextField fieldMSTexture;
    private int labelYMSTexture;
    private GuiTextField fieldEMSTexture;
    private int labelYEMSTexture;
    private int labelYMSAbilities, labelYEMSAbilities;
    /**
     * Ability pickers for the MS and EMS stages, placed side by side; they stay null unless tab 1
     * is built.
     */
    private MultiSelectList msAbilityList, emsAbilityList;

    // ── Tab 3 ────────────────────────────────────────────────────────────────
    private GuiTextField fieldRinneganTexture;
    private int labelYRinneganTexture;
    private GuiTextField fieldRinneTomoeTexture;
    private int labelYRinneTomoeTexture;
    private GuiTextField fieldRinneSharinganTexture;
    private int labelYRinneSharinganTexture;
    private int labelYRinneganAbilities, labelYRinneTomoeAbilities;
    private MultiSelectList rinneganAbilityList, rinneTomoeAbilityList;

    // ── Permissions (shown on the Identity tab) ──────────────────────────────
    private Checkbox cbAllowOthers;
    private int labelYUUIDs;
    /**
     * uuidFields and removeButtons run in parallel: entry i of removeButtons is the {x, y, width,
     * height} box of the remove button beside uuidFields entry i. addUuidBtn uses the same
     * four-int layout.
     */
    private List<GuiTextField> uuidFields = new ArrayList<>();
    private List<int[]> removeButtons     = new ArrayList<>();
    private int[] addUuidBtn;

    // ── Footer ────────────────────────────────────────────────────────────────
    private int cancelBtnX, cancelBtnY;
    private static final int CANCEL_W = 70, CANCEL_H = 16;
    private int saveBtnX,   saveBtnY;
    private static final int SAVE_W   = 90, SAVE_H   = 16;
    /**
     * drawFooter sets these on each frame and mouseClicked reads them, so a click acts on the
     * hover state of the last drawn frame.
     */
    private boolean cancelHovered, saveHovered;

    private final TextureBrowserOverlay textureBrowser = new TextureBrowserOverlay();
    /**
     * Mouse position from the last drawScreen. isOverList uses it, because handleMouseInput itself
     * only reads raw Mouse coordinates.
     */
    private int lastMouseX, lastMouseY;

    // -----------------------------------------------------------------------
    // Constructor / lifecycle
    // -----------------------------------------------------------------------

    public EditSharinganState(GuiCustomDojutsuManager gui) {
        this.gui = gui;
    }

    /**
     * Must run before onEnter, since the build methods read workingLineage. Only the copy is
     * edited; the passed lineage is kept as it is for Cancel.
     */
    public void setLineage(String id, CustomDojutsuConfig.SharinganLineage lineage) {
        this.lineageId       = id;
        this.originalLineage = lineage;
        this.workingLineage  = deepCopy(lineage);
    }

    /**
     * Resets the screen to tab 0 each time it is shown. It closes any open texture browser,
     * creates a new TabBar with selection 0, places the footer buttons, and builds tab 0's widgets
     * from the working copy.
     */
    public void onEnter() {
        textureBrowser.close();
        tabBar = new TabBar(gui.panelX + 1, gui.panelY + HEADER_H,
                GuiCustomDojutsuManager.PANEL_W - 2, TAB_LABELS, 0);

        // Cancel is left-aligned 8 pixels in from the panel edge, and Save is right-aligned 8
        // pixels from the opposite edge; both share the same footer y.
        int footerY = gui.panelY + GuiCustomDojutsuManager.PANEL_H - FOOTER_H + 5;
        cancelBtnX = gui.panelX + 8;
        cancelBtnY = footerY;
        saveBtnX   = gui.panelX + GuiCustomDojutsuManager.PANEL_W - 8 - SAVE_W;
        saveBtnY   = footerY;

        buildTabContent(0);
    }

    // -----------------------------------------------------------------------
    // Shared layout helpers
    // -----------------------------------------------------------------------

    private int cx() { return gui.panelX + INDENT; }
    /**
     * cx and cy give the content area's top-left corner. cw and ch give its size: the panel width
     * minus an 8-pixel indent on each side, and the panel height minus the 38-pixel header/tab
     * area and the footer.
     */
    private int cy() { return gui.panelY + CONTENT_TOP; }
    private int cw() { return GuiCustomDojutsuManager.PANEL_W - INDENT * 2; }
    private int ch() { return GuiCustomDojutsuManager.PANEL_H - CONTENT_TOP - FOOTER_H; }

    /**
     * Leaves room for the label, the '?' and browse buttons, their two 2-pixel gaps, and 8 spare
     * pixels, so label + field + 32 = cw() - 8. For example, if cw() were 384, a texture field
     * would be 384 - 160 = 224 wide.
     */
    private int fieldW() {
        return cw() - LABEL_W - QBTN_W - BROWSE_GAP - BROWSE_BTN_W - 10;
    }

    /**
     * Rows are 17 pixels apart (a 14-pixel field plus a 3-pixel gap), so row 2 starts at cy() +
     * 34.
     */
    private int rowY(int r) { return cy() + r * (FIELD_H + ROW_GAP); }

    /**
     * Width of each ability list column. With cw() of 384 this gives (384 - 12) / 2 = 186, and the
     * second column starts at x + 186 + 6.
     */
    private int colW() { return (cw() - COL_GAP * 2) / 2; }

    // -----------------------------------------------------------------------
    // Tab content builder
    // -----------------------------------------------------------------------

    private void buildTabContent(int tab) {
        // Every widget of every tab is dropped first, so only the chosen tab's widgets exist. The
        // null checks across the draw, click, key and tick code rely on this. A tab value outside
        // 0-2 leaves them all null.
        fieldDisplayName        = null; fieldDescription        = null; fieldSusanooColor       = null;
        cbCanEvolveMS = cbCanEvolveEMS = cbCanEvolveRinnegan = cbMSRandomFallback = null;
        fieldTomoe1 = fieldTomoe2 = fieldTomoe3 = null;
        fieldMSTexture = null; msAbilityList = null;
        fieldEMSTexture = null; emsAbilityList = null;
        fieldRinneganTexture = null; rinneganAbilityList = null;
        fieldRinneTomoeTexture = fieldRinneSharinganTexture = null; rinneTomoeAbilityList = null;
        cbAllowOthers = null; uuidFields.clear(); removeButtons.clear(); addUuidBtn = null;

        switch (tab) {
            case 0: buildIdentityTab();              break;
            case 1: buildTomoeMSEMSTab();            break;
            case 2: buildRinneganRinneTomoeTab();    break;
        }
    }

    /**
     * Row 0 is left free for the read-only ID that drawIdentityTab paints, so fields start at row
     * 1. Rows 1-3 hold text fields, row 4 the flags header, rows 5-8 the checkboxes, row 9 a
     * spacer and row 10 the permissions header; the permissions block starts at row 11.
     */
    private void buildIdentityTab() {
        int x = cx(); int fw = fieldW();

        int row = 1;
        labelYDisplayName  = rowY(row); fieldDisplayName  = tf(0, x+LABEL_W, labelYDisplayName, fw); fieldDisplayName.func_146180_a(nvl(workingLineage.display_name)); row++;
        labelYDescription  = rowY(row); fieldDescription  = tf(1, x+LABEL_W, labelYDescription, fw); fieldDescription.func_146180_a(nvl(workingLineage.description)); row++;
        // The Susanoo colour field has no '?' or browse button, so it stretches to cw() - LABEL_W
        // - 4 instead of using fieldW().
        labelYSusanooColor = rowY(row); fieldSusanooColor = tf(2, x+LABEL_W, labelYSusanooColor, cw()-LABEL_W-4); fieldSusanooColor.func_146180_a(nvl(workingLineage.susanoo_color)); row++;

        labelYEvolutionFlags = rowY(row); row++;
        cbCanEvolveMS        = new Checkbox(x, rowY(row), "Can evolve to MS", workingLineage.can_evolve_to_ms); row++;
        cbCanEvolveEMS       = new Checkbox(x, rowY(row), "Can evolve to EMS", workingLineage.can_evolve_to_ems); row++;
        cbCanEvolveRinnegan  = new Checkbox(x, rowY(row), "Can evolve to Rinnegan", workingLineage.can_evolve_to_rinnegan); row++;
        cbMSRandomFallback   = new Checkbox(x, rowY(row), "MS random fallback", workingLineage.ms_random_fallback); row++;

        // Blank spacer row between the last evolution checkbox and the permissions header.
        row++;
        labelYPermissionsHeader = rowY(row); row++;
        buildPerms(rowY(row));
    }

    /**
     * Rows 0-4 hold five texture fields and row 5 the two ability headings (same y, different
     * columns). The lists fill from row 6 to 2 pixels above the content bottom, so their height is
     * ch() - 6*17 - 2 = ch() - 104.
     */
    private void buildTomoeMSEMSTab() {
        int x = cx(); int fw = fieldW();
        int row = 0;
        // Text field ids follow a per-tab scheme: 0-2 on Identity, 10-13 and 20 here, 30, 40 and
        // 41 on the last tab, and 100 plus the index for UUID rows.
        labelYTomoe1 = rowY(row); fieldTomoe1 = tf(10, x+LABEL_W, labelYTomoe1, fw); fieldTomoe1.func_146180_a(nvl(workingLineage.tomoe_1_texture)); row++;
        labelYTomoe2 = rowY(row); fieldTomoe2 = tf(11, x+LABEL_W, labelYTomoe2, fw); fieldTomoe2.func_146180_a(nvl(workingLineage.tomoe_2_texture)); row++;
        labelYTomoe3 = rowY(row); fieldTomoe3 = tf(12, x+LABEL_W, labelYTomoe3, fw); fieldTomoe3.func_146180_a(nvl(workingLineage.tomoe_3_texture)); row++;
        labelYMSTexture = rowY(row); fieldMSTexture = tf(13, x+LABEL_W, labelYMSTexture, fw); fieldMSTexture.func_146180_a(nvl(workingLineage.ms_texture)); row++;
        labelYEMSTexture = rowY(row); fieldEMSTexture = tf(20, x+LABEL_W, labelYEMSTexture, fw); fieldEMSTexture.func_146180_a(nvl(workingLineage.ems_texture)); row++;

        labelYMSAbilities  = rowY(row);
        labelYEMSAbilities = rowY(row);
        row++;

        int ly = rowY(row);
        int lh = cy() + ch() - ly - 2;
        int cw2 = colW();

        // A null ability list in the lineage is shown as an empty selection. On flush, the lineage
        // list is replaced by getOrdered() either way.
        msAbilityList  = new MultiSelectList(x,           ly, cw2, lh, DojutsuAbilityPool.ALL_ABILITIES,
                workingLineage.ms_abilities  != null ? workingLineage.ms_abilities  : new ArrayList<>());
        emsAbilityList = new MultiSelectList(x+cw2+COL_GAP, ly, cw2, lh, DojutsuAbilityPool.ALL_ABILITIES,
                workingLineage.ems_abilities != null ? workingLineage.ems_abilities : new ArrayList<>());
    }

    /**
     * Same layout as the previous tab with three texture fields. The ability headings sit on row 3
     * and the lists start at row 4, so list height is ch() - 4*17 - 2 = ch() - 70.
     */
    private void buildRinneganRinneTomoeTab() {
        int x = cx(); int fw = fieldW();
        int row = 0;

        labelYRinneganTexture = rowY(row);
        fieldRinneganTexture = tf(30, x+LABEL_W, labelYRinneganTexture, fw);
        fieldRinneganTexture.func_146180_a(nvl(workingLineage.rinnegan_texture));
        row++;

        labelYRinneTomoeTexture = rowY(row);
        fieldRinneTomoeTexture = tf(40, x+LABEL_W, labelYRinneTomoeTexture, fw);
        fieldRinneTomoeTexture.func_146180_a(nvl(workingLineage.rinne_tomoe_texture));
        row++;

        labelYRinneSharinganTexture = rowY(row);
        fieldRinneSharinganTexture = tf(41, x+LABEL_W, labelYRinneSharinganTexture, fw);
        fieldRinneSharinganTexture.func_146180_a(nvl(workingLineage.rinne_sharingan_texture));
        row++;

        labelYRinneganAbilities   = rowY(row);
        labelYRinneTomoeAbilities = rowY(row);
        row++;

        int ly = rowY(row);
        int lh = cy() + ch() - ly - 2;
        int cw2 = colW();

        rinneganAbilityList = new MultiSelectList(x,              ly, cw2, lh, DojutsuAbilityPool.ALL_ABILITIES,
                workingLineage.rinnegan_abilities != null ? workingLineage.rinnegan_abilities : new ArrayList<>());
        rinneTomoeAbilityList = new MultiSelectList(x+cw2+COL_GAP, ly, cw2, lh, DojutsuAbilityPool.ALL_ABILITIES,
                workingLineage.rinne_tomoe_abilities != null ? workingLineage.rinne_tomoe_abilities : new ArrayList<>());
    }

    /**
     * The allow-others checkbox sits 4 pixels into the block and the 'Player UUIDs' label 28
     * pixels in. rebuildUUIDFields lays out the rows below that label.
     */
    private void buildPerms(int y) {
        int x = cx();
        cbAllowOthers = new Checkbox(x, y+4, "Allow others (any player can use this lineage)",
                workingLineage.allow_others);
        labelYUUIDs = y+28;
        rebuildUUIDFields();
    }

    /**
     * Recreates one text field and one remove box per stored UUID, so text not yet synced into
     * workingLineage.player_uuids is lost. Callers that change the list run syncUUIDs first. Rows
     * start 12 pixels under the label at 17-pixel spacing.
     */
    private void rebuildUUIDFields() {
        uuidFields.clear(); removeButtons.clear();
        // Each UUID field is 26 pixels short of the content width: a 2-pixel gap plus the 18-pixel
        // remove box, leaving 6 pixels spare.
        int x = cx(); int baseY = labelYUUIDs + 12; int fw = cw() - 26;
        List<String> uuids = workingLineage.player_uuids != null ? workingLineage.player_uuids : new ArrayList<>();
        for (int i = 0; i < uuids.size(); i++) {
            int fy = baseY + i*(FIELD_H+ROW_GAP);
            GuiTextField f = tf(100+i, x, fy, fw); f.func_146180_a(uuids.get(i)); uuidFields.add(f);
            removeButtons.add(new int[]{x+fw+2, fy+1, 18, FIELD_H-2});
        }
        // The add button goes 4 pixels below the last row's slot; with no UUIDs it sits at baseY +
        // 4.
        addUuidBtn = new int[]{x, baseY + uuids.size()*(FIELD_H+ROW_GAP) + 4, 80, QBTN_H};
    }

    // -----------------------------------------------------------------------
    // Drawing
    // -----------------------------------------------------------------------

    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        FontRenderer fr = gui.getFontRenderer();
        // The position is stored for isOverList, which handleMouseInput calls between frames.
        lastMouseX = mouseX; lastMouseY = mouseY;

        // Header bar. The attribute push/pop keeps GL state changed by drawRect from carrying into
        // the text and widgets drawn next; the same pattern recurs around every drawRect group.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(gui.panelX+1, gui.panelY+3, gui.panelX + GuiCustomDojutsuManager.PANEL_W - 1, gui.panelY + HEADER_H, 0xFF222222);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        fr.func_175063_a("Edit Sharingan: " + lineageId, gui.panelX+8, gui.panelY+7, 0xFFCC4444);

        tabBar.draw(fr, mouseX, mouseY);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(gui.panelX+1, gui.panelY + HEADER_H + TAB_H,
                gui.panelX + GuiCustomDojutsuManager.PANEL_W - 1, gui.panelY + HEADER_H + TAB_H + 1, 0xFF444444);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        // Only the selected tab's draw method runs, matching the widgets buildTabContent created.
        switch (tabBar.getSelected()) {
            case 0: drawIdentityTab(fr, mouseX, mouseY);           break;
            case 1: drawTomoeMSEMSTab(fr, mouseX, mouseY);         break;
            case 2: drawRinneganRinneTomoeTab(fr, mouseX, mouseY); break;
        }

        // Order matters for tooltips. The tab body chooses activeTooltip, then the footer and
        // texture browser paint, and the tooltip is drawn last so it sits on top. It is suppressed
        // while the browser is open.
        drawFooter(fr, mouseX, mouseY);
        textureBrowser.draw(fr, mouseX, mouseY);
        if (activeTooltip != null && !textureBrowser.isOpen()) gui.drawTooltip(activeTooltip, mouseX, mouseY);
    }

    // -----------------------------------------------------------------------
    // Shared draw helpers
    // -----------------------------------------------------------------------

    private void drawQBtn(FontRenderer fr, int fieldX, int fieldW, int y, int mouseX, int mouseY) {
        // The '?' button sits 2 pixels right of the field. Hovering it makes
        // TextureFieldTooltip.HELP the tooltip for this frame, overriding anything set earlier in
        // the tab.
        int bx = fieldX + fieldW + 2;
        int by = y;
        boolean hov = isOver(mouseX, mouseY, bx, by, QBTN_W, QBTN_H);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(bx, by, bx+QBTN_W, by+QBTN_H, hov ? 0xFF3A3A5A : 0xFF222244);
        drawRect(bx, by, bx+QBTN_W, by+1, 0xFF6666AA);
        drawRect(bx, by, bx+1, by+QBTN_H, 0xFF444466);
        drawRect(bx+QBTN_W-1, by, bx+QBTN_W, by+QBTN_H, 0xFF444466);
        drawRect(bx, by+QBTN_H-1, bx+QBTN_W, by+QBTN_H, 0xFF444466);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        fr.func_175063_a("?", bx+4f, by+3, hov ? 0xFFFFFFFF : 0xFF8888CC);
        if (hov) activeTooltip = TextureFieldTooltip.HELP;
    }

    private void drawBrowseBtn(FontRenderer fr, int fieldX, int fieldW, int y, int mouseX, int mouseY) {
        // Same row as the '?' button, shifted past it by QBTN_W plus BROWSE_GAP. isBrowseBtn must
        // use this same offset, or clicks will not match what is drawn.
        int bx = fieldX + fieldW + 2 + QBTN_W + BROWSE_GAP;
        int by = y;
        boolean hov = isOver(mouseX, mouseY, bx, by, BROWSE_BTN_W, QBTN_H);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(bx, by, bx+BROWSE_BTN_W, by+QBTN_H, hov ? 0xFF2A3A2A : 0xFF1A2A1A);
        drawRect(bx, by, bx+BROWSE_BTN_W, by+1, 0xFF55AA55);
        drawRect(bx, by, bx+1, by+QBTN_H, 0xFF444444);
        drawRect(bx+BROWSE_BTN_W-1, by, bx+BROWSE_BTN_W, by+QBTN_H, 0xFF444444);
        drawRect(bx, by+QBTN_H-1, bx+BROWSE_BTN_W, by+QBTN_H, 0xFF444444);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        String lbl = "...";
        int lw = fr.func_78256_a(lbl);
        // The label is centred by half the leftover width, (14 - lw) / 2, using a float so odd
        // differences are not truncated.
        fr.func_175063_a(lbl, bx + (BROWSE_BTN_W - lw) / 2f, by+3, hov ? 0xFF88CC88 : 0xFF55AA55);
    }

    private void drawIdentityTab(FontRenderer fr, int mx, int my) {
        // activeTooltip is cleared at the start of this tab's draw pass, so a tooltip does not
        // survive a frame in which nothing is hovered.
        int x = cx(); activeTooltip = null;

        // Lineage ID — read-only
        fr.func_78276_b("Lineage ID:", x, rowY(0)+3, 0xFF888888);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        // The ID box is only painted, not a text field, so it cannot be focused or edited.
        drawRect(x+LABEL_W, rowY(0), x+LABEL_W+fieldW(), rowY(0)+FIELD_H, 0xFF111111);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        fr.func_78276_b(lineageId + " (read-only)", x+LABEL_W+3, rowY(0)+3, 0xFF555555);

        fr.func_78276_b("Display Name:", x, labelYDisplayName+3, 0xFF888888);
        if (fieldDisplayName != null) fieldDisplayName.func_146194_f();
        fr.func_78276_b("Description:", x, labelYDescription+3, 0xFF888888);
        if (fieldDescription != null) fieldDescription.func_146194_f();
        fr.func_78276_b("Susanoo Color:", x, labelYSusanooColor+3, 0xFF888888);
        if (fieldSusanooColor != null) fieldSusanooColor.func_146194_f();
        // The hover area covers the label and the field together: width LABEL_W + (cw() - LABEL_W
        // - 4) = cw() - 4.
        if (isOver(mx, my, x, labelYSusanooColor, LABEL_W + cw() - LABEL_W - 4, FIELD_H)) {
            activeTooltip = TIP_SUSANOO_COLOR;
        }

        fr.func_175063_a("Evolution Flags:", x, labelYEvolutionFlags+2, 0xFFCC4444);
        // Checkboxes are tested in order, so where hover areas overlap, the later checkbox's
        // tooltip wins.
        if (cbCanEvolveMS != null) { cbCanEvolveMS.draw(fr, mx, my); if (cbCanEvolveMS.isHovered(mx, my)) activeTooltip = TIP_CAN_EVOLVE_MS; }
        if (cbCanEvolveEMS != null) { cbCanEvolveEMS.draw(fr, mx, my); if (cbCanEvolveEMS.isHovered(mx, my)) activeTooltip = TIP_CAN_EVOLVE_EMS; }
        if (cbCanEvolveRinnegan != null) { cbCanEvolveRinnegan.draw(fr, mx, my); if (cbCanEvolveRinnegan.isHovered(mx, my)) activeTooltip = TIP_CAN_EVOLVE_RINNEGAN; }
        if (cbMSRandomFallback != null) { cbMSRandomFallback.draw(fr, mx, my); if (cbMSRandomFallback.isHovered(mx, my)) activeTooltip = TIP_MS_RANDOM_FALLBACK; }

        fr.func_175063_a("Permissions:", x, labelYPermissionsHeader+2, 0xFFCC4444);
        drawPerms(fr, mx, my);
        // Checked after drawPerms, so the allow-others tooltip is the last one chosen on this tab.
        if (cbAllowOthers != null && cbAllowOthers.isHovered(mx, my)) activeTooltip = TIP_ALLOW_OTHERS;
    }

    private void drawTomoeMSEMSTab(FontRenderer fr, int mx, int my) {
        // Each texture row draws its label, its field, then the '?' and browse buttons. The
        // buttons are placed from the same x + LABEL_W and fieldW() that built the field.
        int x = cx(); int fw = fieldW(); activeTooltip = null;

        fr.func_78276_b("Tomoe 1 texture:", x, labelYTomoe1+3, 0xFF888888);
        if (fieldTomoe1 != null) fieldTomoe1.func_146194_f();
        drawQBtn(fr, x+LABEL_W, fw, labelYTomoe1, mx, my);
        drawBrowseBtn(fr, x+LABEL_W, fw, labelYTomoe1, mx, my);

        fr.func_78276_b("Tomoe 2 texture:", x, labelYTomoe2+3, 0xFF888888);
        if (fieldTomoe2 != null) fieldTomoe2.func_146194_f();
        drawQBtn(fr, x+LABEL_W, fw, labelYTomoe2, mx, my);
        drawBrowseBtn(fr, x+LABEL_W, fw, labelYTomoe2, mx, my);

        fr.func_78276_b("Tomoe 3 texture:", x, labelYTomoe3+3, 0xFF888888);
        if (fieldTomoe3 != null) fieldTomoe3.func_146194_f();
        drawQBtn(fr, x+LABEL_W, fw, labelYTomoe3, mx, my);
        drawBrowseBtn(fr, x+LABEL_W, fw, labelYTomoe3, mx, my);

        fr.func_78276_b("MS texture:", x, labelYMSTexture+3, 0xFF888888);
        if (fieldMSTexture != null) fieldMSTexture.func_146194_f();
        drawQBtn(fr, x+LABEL_W, fw, labelYMSTexture, mx, my);
        drawBrowseBtn(fr, x+LABEL_W, fw, labelYMSTexture, mx, my);

        fr.func_78276_b("EMS texture:", x, labelYEMSTexture+3, 0xFF888888);
        if (fieldEMSTexture != null) fieldEMSTexture.func_146194_f();
        drawQBtn(fr, x+LABEL_W, fw, labelYEMSTexture, mx, my);
        drawBrowseBtn(fr, x+LABEL_W, fw, labelYEMSTexture, mx, my);

        int cw2 = colW();
        // Both headings use the row shared by labelYMSAbilities and labelYEMSAbilities; the second
        // is offset by one column width plus COL_GAP.
        fr.func_175063_a("MS Abilities (R/G/V/C):",   x,              labelYMSAbilities+2,  0xFFCC4444);
        fr.func_175063_a("EMS Abilities (R/G/V/C):", x+cw2+COL_GAP,  labelYEMSAbilities+2, 0xFFCC4444);

        if (msAbilityList  != null) msAbilityList.draw(fr, mx, my);
        if (emsAbilityList != null) emsAbilityList.draw(fr, mx, my);
    }

    private void drawRinneganRinneTomoeTab(FontRenderer fr, int mx, int my) {
        int x = cx(); int fw = fieldW(); activeTooltip = null;

        fr.func_78276_b("Rinnegan texture:", x, labelYRinneganTexture+3, 0xFF888888);
        if (fieldRinneganTexture != null) fieldRinneganTexture.func_146194_f();
        drawQBtn(fr, x+LABEL_W, fw, labelYRinneganTexture, mx, my);
        drawBrowseBtn(fr, x+LABEL_W, fw, labelYRinneganTexture, mx, my);

        fr.func_78276_b("Rinne-Tomoe texture:", x, labelYRinneTomoeTexture+3, 0xFF888888);
        if (fieldRinneTomoeTexture != null) fieldRinneTomoeTexture.func_146194_f();
        drawQBtn(fr, x+LABEL_W, fw, labelYRinneTomoeTexture, mx, my);
        drawBrowseBtn(fr, x+LABEL_W, fw, labelYRinneTomoeTexture, mx, my);

        fr.func_78276_b("Rinne-Sharingan tex:", x, labelYRinneSharinganTexture+3, 0xFF888888);
        if (fieldRinneSharinganTexture != null) fieldRinneSharinganTexture.func_146194_f();
        drawQBtn(fr, x+LABEL_W, fw, labelYRinneSharinganTexture, mx, my);
        drawBrowseBtn(fr, x+LABEL_W, fw, labelYRinneSharinganTexture, mx, my);

        int cw2 = colW();
        fr.func_175063_a("Rinnegan Abilities:",    x,             labelYRinneganAbilities+2,   0xFFCC4444);
        fr.func_175063_a("Rinne-Tomoe Abilities:", x+cw2+COL_GAP, labelYRinneTomoeAbilities+2, 0xFFCC4444);

        if (rinneganAbilityList   != null) rinneganAbilityList.draw(fr, mx, my);
        if (rinneTomoeAbilityList != null) rinneTomoeAbilityList.draw(fr, mx, my);
    }

    /**
     * Draws UUID rows by index and reads removeButtons entry i for row i, so the two lists must
     * stay the same length.
     */
    private void drawPerms(FontRenderer fr, int mx, int my) {
        int x = cx();
        if (cbAllowOthers != null) cbAllowOthers.draw(fr, mx, my);
        fr.func_175063_a("Player UUIDs:", x, labelYUUIDs+2, 0xFF888888);
        for (int i = 0; i < uuidFields.size(); i++) {
            uuidFields.get(i).func_146194_f();
            int[] rb = removeButtons.get(i);
            boolean rmH = isOver(mx, my, rb[0], rb[1], rb[2], rb[3]);
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            drawRect(rb[0], rb[1], rb[0]+rb[2], rb[1]+rb[3], rmH ? 0xFF5A1A1A : 0xFF3A1A1A);
            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
            fr.func_175063_a("\u00d7", rb[0]+5f, rb[1]+3, rmH ? 0xFFFF4444 : 0xFFCC4444);
        }
        if (addUuidBtn != null) {
            boolean ah = isOver(mx, my, addUuidBtn[0], addUuidBtn[1], addUuidBtn[2], addUuidBtn[3]);
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            drawRect(addUuidBtn[0], addUuidBtn[1], addUuidBtn[0]+addUuidBtn[2], addUuidBtn[1]+addUuidBtn[3],
                    ah ? 0xFF2A3A2A : 0xFF1A2A1A);
            drawRect(addUuidBtn[0], addUuidBtn[1], addUuidBtn[0]+addUuidBtn[2], addUuidBtn[1]+1, 0xFF444444);
            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
            fr.func_175063_a("+ Add UUID", addUuidBtn[0]+4f, addUuidBtn[1]+2,
                    ah ? 0xFF88CC88 : 0xFF55AA55);
        }
    }

    /**
     * Besides drawing, this refreshes cancelHovered and saveHovered, which mouseClicked uses to
     * decide between Cancel and Save.
     */
    private void drawFooter(FontRenderer fr, int mx, int my) {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(gui.panelX+1, gui.panelY+GuiCustomDojutsuManager.PANEL_H-FOOTER_H,
                gui.panelX+GuiCustomDojutsuManager.PANEL_W-1, gui.panelY+GuiCustomDojutsuManager.PANEL_H-FOOTER_H+1, 0xFF444444);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        cancelHovered = isOver(mx, my, cancelBtnX, cancelBtnY, CANCEL_W, CANCEL_H);
        saveHovered   = isOver(mx, my, saveBtnX,   saveBtnY,   SAVE_W,   SAVE_H);
        drawBtn(cancelBtnX, cancelBtnY, CANCEL_W, CANCEL_H, "Cancel", cancelHovered, 0xFFCC4444, fr);
        drawBtn(saveBtnX,   saveBtnY,   SAVE_W,   SAVE_H,   "Save Changes", saveHovered, 0xFF44AA44, fr);
    }

    /**
     * Button with a 1-pixel accent line on top and grey borders on the other three sides. The
     * label is centred horizontally and placed 4 pixels down.
     */
    private void drawBtn(int bx, int by, int bw, int bh, String label, boolean hov, int accent, FontRenderer fr) {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(bx, by, bx+bw, by+bh, hov ? 0xFF3A3A3A : 0xFF222222);
        drawRect(bx, by, bx+bw, by+1, accent);
        drawRect(bx, by, bx+1, by+bh, 0xFF444444);
        drawRect(bx+bw-1, by, bx+bw, by+bh, 0xFF444444);
        drawRect(bx, by+bh-1, bx+bw, by+bh, 0xFF444444);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        int lw = fr.func_78256_a(label);
        fr.func_175063_a(label, bx + (bw-lw)/2f, by+4, hov ? 0xFFFFFFFF : 0xFFCCCCCC);
    }

    /**
     * Hit test for the browse button beside a field whose row starts at y, using the same offsets
     * as drawBrowseBtn.
     */
    private boolean isBrowseBtn(int mx, int my, int fieldX, int fieldW, int y) {
        return isOver(mx, my, fieldX+fieldW+2+QBTN_W+BROWSE_GAP, y, BROWSE_BTN_W, QBTN_H);
    }

    // -----------------------------------------------------------------------
    // Input handling
    // -----------------------------------------------------------------------

    public void mouseClicked(int mx, int my, int button) {
        // Only the left button is handled. When the texture browser takes the click, all other
        // handling stops.
        if (button != 0) return;
        if (textureBrowser.mouseClicked(mx, my, button)) return;

        int newTab = tabBar.mouseClicked(mx, my);
        // Flushing must come before setSelected, because flushCurrentTabToLineage reads the
        // still-selected tab to know which widgets to save. Otherwise, the old tab's edits would
        // be lost when buildTabContent drops its widgets.
        if (newTab >= 0) { flushCurrentTabToLineage(); tabBar.setSelected(newTab); buildTabContent(newTab); return; }

        if (cancelHovered) {
            // Nothing is sent to the server. The view gets the lineage as it was before editing,
            // so edits flushed when earlier tabs were left are discarded.
            gui.showSharinganView(lineageId, originalLineage);
            return;
        }

        // Save and Cancel use the hover flags from the last draw rather than testing this click's
        // position.
        if (saveHovered) { doSave(); return; }

        // Browse buttons are tested before the tab's fields. A hit returns at once, so the same
        // click never also reaches a text field or list.
        int x = cx(); int fw = fieldW();
        switch (tabBar.getSelected()) {
            case 0: clickIdentity(mx, my); break;

            case 1:
                if (isBrowseBtn(mx, my, x+LABEL_W, fw, labelYTomoe1))  { openBrowser(fieldTomoe1,  mx, my); return; }
                if (isBrowseBtn(mx, my, x+LABEL_W, fw, labelYTomoe2))  { openBrowser(fieldTomoe2,  mx, my); return; }
                if (isBrowseBtn(mx, my, x+LABEL_W, fw, labelYTomoe3))  { openBrowser(fieldTomoe3,  mx, my); return; }
                if (isBrowseBtn(mx, my, x+LABEL_W, fw, labelYMSTexture))  { openBrowser(fieldMSTexture,  mx, my); return; }
                if (isBrowseBtn(mx, my, x+LABEL_W, fw, labelYEMSTexture)) { openBrowser(fieldEMSTexture, mx, my); return; }
                clickTomoeMSEMS(mx, my);
                break;

            case 2:
                if (isBrowseBtn(mx, my, x+LABEL_W, fw, labelYRinneganTexture))
                    { openBrowser(fieldRinneganTexture, mx, my); return; }
                if (isBrowseBtn(mx, my, x+LABEL_W, fw, labelYRinneTomoeTexture))
                    { openBrowser(fieldRinneTomoeTexture, mx, my); return; }
                if (isBrowseBtn(mx, my, x+LABEL_W, fw, labelYRinneSharinganTexture))
                    { openBrowser(fieldRinneSharinganTexture, mx, my); return; }
                clickRinneganRinneTomoe(mx, my);
                break;
        }
    }

    /**
     * The browser receives the field to fill, the click position, and the panel's bottom-right
     * corner.
     */
    private void openBrowser(GuiTextField target, int mx, int my) {
        textureBrowser.open(target, mx, my,
                gui.panelX + GuiCustomDojutsuManager.PANEL_W,
                gui.panelY + GuiCustomDojutsuManager.PANEL_H,
                gui.getFontRenderer());
    }

    /**
     * Every widget on the tab receives the click and does its own hit test; the fields get button
     * 0, which matches the left-click filter above.
     */
    private void clickIdentity(int mx, int my) {
        if (fieldDisplayName  != null) fieldDisplayName.func_146192_a(mx, my, 0);
        if (fieldDescription  != null) fieldDescription.func_146192_a(mx, my, 0);
        if (fieldSusanooColor != null) fieldSusanooColor.func_146192_a(mx, my, 0);
        if (cbCanEvolveMS        != null) cbCanEvolveMS.mouseClicked(mx, my);
        if (cbCanEvolveEMS       != null) cbCanEvolveEMS.mouseClicked(mx, my);
        if (cbCanEvolveRinnegan  != null) cbCanEvolveRinnegan.mouseClicked(mx, my);
        if (cbMSRandomFallback   != null) cbMSRandomFallback.mouseClicked(mx, my);
        clickPerms(mx, my);
    }

    private void clickTomoeMSEMS(int mx, int my) {
        if (fieldTomoe1 != null) fieldTomoe1.func_146192_a(mx, my, 0);
        if (fieldTomoe2 != null) fieldTomoe2.func_146192_a(mx, my, 0);
        if (fieldTomoe3 != null) fieldTomoe3.func_146192_a(mx, my, 0);
        if (fieldMSTexture  != null) fieldMSTexture.func_146192_a(mx, my, 0);
        if (fieldEMSTexture != null) fieldEMSTexture.func_146192_a(mx, my, 0);
        if (msAbilityList   != null) msAbilityList.mouseClicked(mx, my);
        if (emsAbilityList  != null) emsAbilityList.mouseClicked(mx, my);
    }

    private void clickRinneganRinneTomoe(int mx, int my) {
        if (fieldRinneganTexture != null) fieldRinneganTexture.func_146192_a(mx, my, 0);
        if (fieldRinneTomoeTexture != null) fieldRinneTomoeTexture.func_146192_a(mx, my, 0);
        if (fieldRinneSharinganTexture != null) fieldRinneSharinganTexture.func_146192_a(mx, my, 0);
        if (rinneganAbilityList   != null) rinneganAbilityList.mouseClicked(mx, my);
        if (rinneTomoeAbilityList != null) rinneTomoeAbilityList.mouseClicked(mx, my);
    }

    /**
     * Remove boxes are scanned from the last row back, and the first hit ends the method, so at
     * most one row is removed per click.
     */
    private void clickPerms(int mx, int my) {
        if (cbAllowOthers != null) cbAllowOthers.mouseClicked(mx, my);
        for (GuiTextField tf : uuidFields) tf.func_146192_a(mx, my, 0);
        for (int i = removeButtons.size()-1; i >= 0; i--) {
            int[] rb = removeButtons.get(i);
            if (isOver(mx, my, rb[0], rb[1], rb[2], rb[3])) {
                // The clicked field is removed, then the rest are synced back into the lineage so
                // typed text survives the rebuild. Blank rows are dropped at this point.
                if (i < uuidFields.size()) {
                    uuidFields.remove(i);
                }
                syncUUIDs();
                rebuildUUIDFields(); return;
            }
        }
        // Syncing first keeps typed text and drops blank rows, so each add leaves at most one
        // blank row. Example: rows "a" and "" sync to just "a", then "" is appended, giving two
        // rows again rather than three.
        if (addUuidBtn != null && isOver(mx, my, addUuidBtn[0], addUuidBtn[1], addUuidBtn[2], addUuidBtn[3])) {
            syncUUIDs();
            if (workingLineage.player_uuids == null) workingLineage.player_uuids = new ArrayList<>();
            workingLineage.player_uuids.add("");
            rebuildUUIDFields();
        }
    }

    /**
     * Only the texture browser gets releases; the tab widgets react to clicks alone.
     */
    public void mouseReleased(int mx, int my, int button) {
        textureBrowser.mouseReleased(mx, my, button);
    }

    /**
     * Input goes to the browser first, and while it is open no list gets any. Otherwise, only the
     * list under the last drawn mouse position gets it, with the left column checked before the
     * right. Tab 0 has no lists.
     */
    public void handleMouseInput() {
        int mx = Mouse.getX(), my = Mouse.getY();
        textureBrowser.handleMouseInput(mx, my);
        if (textureBrowser.isOpen()) return;
        switch (tabBar.getSelected()) {
            case 1:
                if (msAbilityList  != null && isOverList(msAbilityList))  msAbilityList.handleMouseInput();
                else if (emsAbilityList  != null && isOverList(emsAbilityList))  emsAbilityList.handleMouseInput();
                break;
            case 2:
                if (rinneganAbilityList   != null && isOverList(rinneganAbilityList))   rinneganAbilityList.handleMouseInput();
                else if (rinneTomoeAbilityList != null && isOverList(rinneTomoeAbilityList)) rinneTomoeAbilityList.handleMouseInput();
                break;
        }
    }

    private boolean isOverList(MultiSelectList list) {
        return isOver(lastMouseX, lastMouseY, list.x, list.y, list.width, list.height);
    }

    /**
     * Keys the browser consumes go no further. Otherwise, every text field on the current tab
     * receives the key, including each UUID field on tab 0; each field decides whether to act on
     * it.
     */
    public void keyTyped(char c, int key) {
        if (textureBrowser.keyTyped(c, key)) return;
        switch (tabBar.getSelected()) {
            case 0:
                if (fieldDisplayName  != null) fieldDisplayName.func_146201_a(c, key);
                if (fieldDescription  != null) fieldDescription.func_146201_a(c, key);
                if (fieldSusanooColor != null) fieldSusanooColor.func_146201_a(c, key);
                for (GuiTextField tf : uuidFields) tf.func_146201_a(c, key);
                break;
            case 1:
                if (fieldTomoe1 != null) fieldTomoe1.func_146201_a(c, key);
                if (fieldTomoe2 != null) fieldTomoe2.func_146201_a(c, key);
                if (fieldTomoe3 != null) fieldTomoe3.func_146201_a(c, key);
                if (fieldMSTexture != null) fieldMSTexture.func_146201_a(c, key);
                if (fieldEMSTexture!= null) fieldEMSTexture.func_146201_a(c, key);
                break;
            case 2:
                if (fieldRinneganTexture != null) fieldRinneganTexture.func_146201_a(c, key);
                if (fieldRinneTomoeTexture != null) fieldRinneTomoeTexture.func_146201_a(c, key);
                if (fieldRinneSharinganTexture != null) fieldRinneSharinganTexture.func_146201_a(c, key);
                break;
        }
    }

    /**
     * Ticks the browser and every existing text field; fields of tabs that are not shown are null
     * and skipped.
     */
    public void updateScreen() {
        textureBrowser.updateScreen();
        if (fieldDisplayName  != null) fieldDisplayName.func_146178_a();
        if (fieldDescription  != null) fieldDescription.func_146178_a();
        if (fieldSusanooColor != null) fieldSusanooColor.func_146178_a();
        if (fieldTomoe1 != null) fieldTomoe1.func_146178_a();
        if (fieldTomoe2 != null) fieldTomoe2.func_146178_a();
        if (fieldTomoe3 != null) fieldTomoe3.func_146178_a();
        if (fieldMSTexture  != null) fieldMSTexture.func_146178_a();
        if (fieldEMSTexture != null) fieldEMSTexture.func_146178_a();
        if (fieldRinneganTexture != null) fieldRinneganTexture.func_146178_a();
        if (fieldRinneTomoeTexture != null) fieldRinneTomoeTexture.func_146178_a();
        if (fieldRinneSharinganTexture != null) fieldRinneSharinganTexture.func_146178_a();
        for (GuiTextField tf : uuidFields) tf.func_146178_a();
    }

    // -----------------------------------------------------------------------
    // Save
    // -----------------------------------------------------------------------

    private void doSave() {
        // The open tab must be flushed here, since the other tabs were already written back when
        // they were left.
        flushCurrentTabToLineage();
        JutsuPacketHandler.INSTANCE.sendToServer(SaveLineagePacket.forSharingan(lineageId, workingLineage));
        // The view gets the edited working copy, not originalLineage, so it shows the values just
        // sent.
        gui.showSharinganView(lineageId, workingLineage);
    }

    /**
     * Writes back only the selected tab's widgets, since the other tabs' values already live in
     * workingLineage. Text is trimmed, and a blank field stores an empty string, except Susanoo
     * colour, which stores null.
     */
    private void flushCurrentTabToLineage() {
        switch (tabBar.getSelected()) {
            case 0:
                if (fieldDisplayName  != null) workingLineage.display_name   = fieldDisplayName.func_146179_b().trim();
                if (fieldDescription  != null) workingLineage.description     = fieldDescription.func_146179_b().trim();
                if (fieldSusanooColor != null) {
                    String v = fieldSusanooColor.func_146179_b().trim();
                    workingLineage.susanoo_color = v.isEmpty() ? null : v;
                }
                if (cbCanEvolveMS        != null) workingLineage.can_evolve_to_ms       = cbCanEvolveMS.isChecked();
                if (cbCanEvolveEMS       != null) workingLineage.can_evolve_to_ems      = cbCanEvolveEMS.isChecked();
                if (cbCanEvolveRinnegan  != null) workingLineage.can_evolve_to_rinnegan = cbCanEvolveRinnegan.isChecked();
                if (cbMSRandomFallback   != null) workingLineage.ms_random_fallback     = cbMSRandomFallback.isChecked();
                if (cbAllowOthers != null) workingLineage.allow_others = cbAllowOthers.isChecked();
                syncUUIDs();
                break;
            case 1:
                if (fieldTomoe1  != null) workingLineage.tomoe_1_texture  = fieldTomoe1.func_146179_b().trim();
                if (fieldTomoe2  != null) workingLineage.tomoe_2_texture  = fieldTomoe2.func_146179_b().trim();
                if (fieldTomoe3  != null) workingLineage.tomoe_3_texture  = fieldTomoe3.func_146179_b().trim();
                if (fieldMSTexture  != null) workingLineage.ms_texture  = fieldMSTexture.func_146179_b().trim();
                if (fieldEMSTexture != null) workingLineage.ems_texture = fieldEMSTexture.func_146179_b().trim();
                // Ability selections replace the lineage lists wholesale with each list's
                // getOrdered() result.
                if (msAbilityList   != null) workingLineage.ms_abilities  = msAbilityList.getOrdered();
                if (emsAbilityList  != null) workingLineage.ems_abilities = emsAbilityList.getOrdered();
                break;
            case 2:
                if (fieldRinneganTexture != null) workingLineage.rinnegan_texture = fieldRinneganTexture.func_146179_b().trim();
                if (fieldRinneTomoeTexture != null) workingLineage.rinne_tomoe_texture = fieldRinneTomoeTexture.func_146179_b().trim();
                if (fieldRinneSharinganTexture != null) workingLineage.rinne_sharingan_texture = fieldRinneSharinganTexture.func_146179_b().trim();
                if (rinneganAbilityList   != null) workingLineage.rinnegan_abilities     = rinneganAbilityList.getOrdered();
                if (rinneTomoeAbilityList != null) workingLineage.rinne_tomoe_abilities  = rinneTomoeAbilityList.getOrdered();
                break;
        }
    }

    /**
     * Rebuilds player_uuids from the fields in display order, trimming each value and dropping
     * blanks. With no fields, the list becomes empty, never null.
     */
    private void syncUUIDs() {
        List<String> u = new ArrayList<>();
        for (GuiTextField tf : uuidFields) { String v = tf.func_146179_b().trim(); if (!v.isEmpty()) u.add(v); }
        workingLineage.player_uuids = u;
    }

    // -----------------------------------------------------------------------
    // Utilities
    // -----------------------------------------------------------------------

    private GuiTextField tf(int id, int x, int y, int w) {
        // Every text field on the screen comes from here, with height FIELD_H and the same two
        // setup calls, so a change here affects all tabs and the UUID rows.
        GuiTextField f = new GuiTextField(id, gui.getFontRenderer(), x, y, w, FIELD_H);
        f.func_146203_f(512); f.func_146185_a(true); return f;
    }

    /**
     * Shows a null lineage value as an empty field.
     */
    private static String nvl(String s) { return s != null ? s : ""; }
    /**
     * Both edges are inclusive, so the hit area is one pixel wider and taller than bw by bh. With
     * bx 10 and bw 14, mx from 10 to 24 hits.
     */
    private static boolean isOver(int mx, int my, int bx, int by, int bw, int bh) {
        return mx >= bx && mx <= bx+bw && my >= by && my <= by+bh;
    }
    private static void drawRect(int x1, int y1, int x2, int y2, int c) {
        Gui.func_73734_a(x1, y1, x2, y2, c);
    }

    /**
     * Lists are copied into new ArrayLists, so edits to the working copy leave the original's
     * lists unchanged, and null lists become empty ones. Strings are shared references, as Java
     * strings are immutable. player_name and player_uuid are carried over, although this screen
     * never edits them.
     */
    private static CustomDojutsuConfig.SharinganLineage deepCopy(CustomDojutsuConfig.SharinganLineage s) {
        CustomDojutsuConfig.SharinganLineage d = new CustomDojutsuConfig.SharinganLineage();
        d.display_name            = s.display_name;
        d.player_name             = s.player_name;
        d.player_uuid             = s.player_uuid;
        d.player_uuids            = s.player_uuids != null ? new ArrayList<>(s.player_uuids) : new ArrayList<>();
        d.allow_others            = s.allow_others;
        d.description             = s.description;
        d.tomoe_1_texture         = s.tomoe_1_texture;
        d.tomoe_2_texture         = s.tomoe_2_texture;
        d.tomoe_3_texture         = s.tomoe_3_texture;
        d.ms_texture              = s.ms_texture;
        d.ms_abilities            = s.ms_abilities  != null ? new ArrayList<>(s.ms_abilities)  : new ArrayList<>();
        d.ems_texture             = s.ems_texture;
        d.ems_abilities           = s.ems_abilities != null ? new ArrayList<>(s.ems_abilities) : new ArrayList<>();
        d.rinnegan_texture        = s.rinnegan_texture;
        d.rinnegan_abilities      = s.rinnegan_abilities != null ? new ArrayList<>(s.rinnegan_abilities) : new ArrayList<>();
        d.rinne_tomoe_texture     = s.rinne_tomoe_texture;
        d.rinne_tomoe_abilities   = s.rinne_tomoe_abilities != null ? new ArrayList<>(s.rinne_tomoe_abilities) : new ArrayList<>();
        d.rinne_sharingan_texture = s.rinne_sharingan_texture;
        d.susanoo_color           = s.susanoo_color;
        d.can_evolve_to_ms        = s.can_evolve_to_ms;
        d.can_evolve_to_ems       = s.can_evolve_to_ems;
        d.can_evolve_to_rinnegan  = s.can_evolve_to_rinnegan;
        d.ms_random_fallback      = s.ms_random_fallback;
        return d;
    }
}
