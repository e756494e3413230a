/*
 * Runs a client-side editor for one Sharingan lineage on a 560 by 380 panel of the manager GUI,
 * with a header, a six-tab bar, a content area and a Cancel/Save footer. setLineage stores the
 * given lineage and a deep copy, and every widget reads from and writes to that copy. Only the
 * selected tab's widgets exist at any time: buildTabContent nulls them all and builds one tab from
 * the copy, and flushCurrentTabToLineage writes that tab back before a tab switch or a save.
 * Mouse, scroll and key input go to the texture browser overlay first, and only then to the tab
 * bar, the footer and the selected tab. setLineage and onEnter must run before any draw or input
 * call, because tabBar and the copy are created there.
 */
package com.velralio.shinobiaddon.gui.customdojutsu.state;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.gui.customdojutsu.DojutsuAbilityPool;
import com.velralio.shinobiaddon.gui.customdojutsu.GuiCustomDojutsuManager;
import com.velralio.shinobiaddon.gui.customdojutsu.widget.Checkbox;
import com.velralio.shinobiaddon.gui.customdojutsu.widget.Dropdown;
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

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * Edit Sharingan state — tabbed layout (380 high).
 * Tabs: Identity | Tomoe&MS | EMS | Rinnegan | Rinne-Tomoe | Permissions
 */
public class EditSharinganState
{
    // ── Layout ────────────────────────────────────────────────────────────────
    private static final int HEADER_H  = 20;
    /**
     * CONTENT_TOP is 20 + 16 + 2 = 38, so tab content starts 2 pixels below the tab bar's bottom
     * edge.
     */
    private static final int TAB_H     = 16;
    private static final int CONTENT_TOP = HEADER_H + TAB_H + 2;
    /**
     * Reserved at the bottom of the 380-high panel. The divider sits at panelY + 354, and the
     * buttons sit 5 pixels lower, at panelY + 359.
     */
    private static final int FOOTER_H  = 26;
    private static final int INDENT    = 8;
    private static final int LABEL_W   = 120;
    private static final int FIELD_H   = 14;
    private static final int ROW_GAP   = 3;
    /**
     * The "?" button is as tall as a text field, so it lines up with the row it sits beside.
     */
    private static final int QBTN_W    = 14;
    private static final int QBTN_H    = FIELD_H;

    /**
     * A tab's position in this list is the index used by every switch on tabBar.getSelected(),
     * from 0 for Identity to 5 for Permissions.
     */
    private static final List<String> TAB_LABELS = Arrays.asList(
        "Identity", "Tomoe & MS", "EMS", "Rinnegan", "Rinne-Tomoe", "Permissions");

    /**
     * Options for the Susanoo color dropdown. Entry 0 ("red") is what the dropdown starts on when
     * the lineage's color is null or not in this list.
     */
    private static final List<String> AVAILABLE_SUSANOO_COLORS = Arrays.asList(
        "red", "blue", "green", "purple", "orange", "yellow", "gold", "black", "white", "pink");

    // ── State ─────────────────────────────────────────────────────────────────
    private final GuiCustomDojutsuManager gui;
    /**
     * Shown in the header and on the Identity tab. It is sent with the save packet and passed back
     * to the Sharingan view.
     */
    private String lineageId;
    /**
     * The lineage as passed to setLineage. It is never modified and is handed back on cancel.
     */
    private CustomDojutsuConfig.SharinganLineage originalLineage;
    /**
     * Deep copy made by setLineage. Every tab builds from it and flushes into it, and doSave sends
     * it.
     */
    private CustomDojutsuConfig.SharinganLineage workingLineage;
    private TabBar tabBar;
    /**
     * One overlay shared by all texture fields. open() points it at the field whose "?" button was
     * clicked.
     */
    private final TextureBrowserOverlay textureBrowser = new TextureBrowserOverlay();

    // ── Identity tab fields ───────────────────────────────────────────────────
    private GuiTextField fieldDisplayName;
    /**
     * The row y positions are set when a tab is built and reused by its draw and hit-test code.
     * They are not reset when another tab is built, so the Q-button tests in mouseClicked still
     * see the last values.
     */
    private int labelYDisplayName;
    private GuiTextField fieldDescription;
    private int labelYDescription;
    private Dropdown dropSusanooColor;
    private int labelYSusanooColor;
    private int labelYEvolutionFlags;
    // checkboxes
    private Checkbox cbCanEvolveMS;
    private Checkbox cbCanEvolveEMS;
    private Checkbox cbCanEvolveRinnegan;
    private Checkbox cbMSRandomFallback;

    // ── Tomoe & MS tab fields ─────────────────────────────────────────────────
    private GuiTextField fieldTomoe1, fieldTomoe2, fieldTomoe3, fieldMSTexture;
    private int labelYTomoe1, labelYTomoe2, labelYTomoe3, labelYMSTexture;
    private int labelYMSAbilities;
    private MultiSelectList msAbilityList;

    // ── EMS tab fields ────────────────────────────────────────────────────────
    private GuiTextField fieldEMSTexture;
    private int labelYEMSTexture;
    private int labelYEMSAbilities;
    private MultiSelectList emsAbilityList;

    // ── Rinnegan tab fields ───────────────────────────────────────────────────
    private GuiTextField fieldRinneganTexture;
    private int labelYRinneganTexture;
    private int labelYRinneganAbilities;
    private MultiSelectList rinneganAbilityList;

    // ── Rinne-Tomoe tab fields ────────────────────────────────────────────────
    private GuiTextField fieldRinneTomoeTexture, fieldRinneSharinganTexture;
    private int labelYRinneTomoeTexture, labelYRinneSharinganTexture;
    private int labelYRinneTomoeAbilities;
    private MultiSelectList rinneTomoeAbilityList;

    // ── Permissions tab fields ────────────────────────────────────────────────
    private Checkbox cbAllowOthers;
    /**
     * Rebuilt together with removeButtons, so entry i of each list belongs to the same row.
     */
    private List<GuiTextField> uuidFields = new ArrayList<>();
    /**
     * Rectangles for each row's "×" button, read by drawPermsTab and clickPerms.
     */
    private List<int[]>        removeButtons = new ArrayList<>(); // [x,y,w,h]
    /**
     * Same [x,y,w,h] layout. It is null on every tab except Permissions.
     */
    private int[]              addUuidBtn;
    private int                labelYUUIDs;

    // ── Footer buttons ────────────────────────────────────────────────────────
    private int cancelBtnX, cancelBtnY;
    private static final int CANCEL_W = 70, CANCEL_H = 16;
    private int saveBtnX, saveBtnY;
    private static final int SAVE_W = 90, SAVE_H = 16;
    /**
     * Written by drawFooter on every frame and read by mouseClicked. A click is therefore tested
     * against the hover state of the last drawn frame, not against the click's own coordinates.
     */
    private boolean cancelHovered, saveHovered;

    public EditSharinganState(GuiCustomDojutsuManager gui)
    {
        this.gui = gui;
    }

    /**
     * The lineage must not be null, because deepCopy reads its fields directly. It must be called
     * before onEnter so that tab 0 has data to build from.
     */
    public void setLineage(String id, CustomDojutsuConfig.SharinganLineage lineage)
    {
        this.lineageId      = id;
        this.originalLineage = lineage;
        this.workingLineage = deepCopy(lineage);
    }

    /**
     * Closes any browser left open and lays out the tab bar and footer. It then builds tab 0 to
     * match the tab bar's starting selection. Example: footerY = panelY + 380 - 26 + 5 = panelY +
     * 359.
     */
    public void onEnter()
    {
        textureBrowser.close();
        // A width of 558 starting at panelX + 1 keeps the bar inside the panel's 1-pixel edges on
        // a 560-wide panel.
        tabBar = new TabBar(gui.panelX + 1, gui.panelY + HEADER_H, 558, TAB_LABELS, 0);
        int footerY = gui.panelY + 380 - FOOTER_H + 5;
        cancelBtnX = gui.panelX + INDENT;
        cancelBtnY = footerY;
        // Aligns Save to the right edge: panelX + 560 - 8 - 90 = panelX + 462.
        saveBtnX   = gui.panelX + 560 - INDENT - SAVE_W;
        saveBtnY   = footerY;
        buildTabContent(0);
    }

    // ── Content area helpers ──────────────────────────────────────────────────

    private int cx() { return gui.panelX + INDENT; }
    private int cy() { return gui.panelY + CONTENT_TOP; }
    private int cw() { return 560 - INDENT * 2; }
    private int ch() { return 380 - CONTENT_TOP - FOOTER_H; }
    /**
     * 544 - 120 - 14 - 10 = 400 pixels. This leaves room for the label column on the left and a
     * "?" button plus margin on the right.
     */
    private int fieldW() { return cw() - LABEL_W - QBTN_W - 10; }
    /**
     * Rows are 17 pixels apart (14 field + 3 gap). Example: rowY(2) = cy() + 34.
     */
    private int rowY(int r) { return cy() + r * (FIELD_H + ROW_GAP); }
    private int qBtnX(int fieldRightEdge) { return fieldRightEdge + 2; }

    // ── Build tab content ─────────────────────────────────────────────────────

    private void buildTabContent(int tab)
    {
        // Every tab's widgets are nulled first, so draw, click, key and update code for the other
        // tabs finds null and skips them. The UUID lists are cleared here as well.
        fieldDisplayName = null; fieldDescription = null; dropSusanooColor = null;
        cbCanEvolveMS = null; cbCanEvolveEMS = null; cbCanEvolveRinnegan = null; cbMSRandomFallback = null;
        fieldTomoe1 = null; fieldTomoe2 = null; fieldTomoe3 = null; fieldMSTexture = null;
        msAbilityList = null;
        fieldEMSTexture = null; emsAbilityList = null;
        fieldRinneganTexture = null; rinneganAbilityList = null;
        fieldRinneTomoeTexture = null; fieldRinneSharinganTexture = null; rinneTomoeAbilityList = null;
        cbAllowOthers = null; uuidFields.clear(); removeButtons.clear(); addUuidBtn = null;

        // Any index outside 0 to 5 builds nothing and leaves every widget null.
        switch (tab)
        {
            case 0: buildIdentityTab();   break;
            case 1: buildTomoeTab();      break;
            case 2: buildEMSTab();        break;
            case 3: buildRinneganTab();   break;
            case 4: buildRinneTomoeTab(); break;
            case 5: buildPermsTab();      break;
        }
    }

    /**
     * Starts at row 1 because row 0 holds the read-only lineage ID drawn by drawIdentityTab.
     */
    private void buildIdentityTab()
    {
        int x = cx(); int fw = fieldW();
        int row = 1;

        labelYDisplayName = rowY(row);
        fieldDisplayName = tf(0, x + LABEL_W, labelYDisplayName, fw);
        fieldDisplayName.func_146180_a(nvl(workingLineage.display_name));
        row++;

        labelYDescription = rowY(row);
        fieldDescription = tf(1, x + LABEL_W, labelYDescription, fw);
        fieldDescription.func_146180_a(nvl(workingLineage.description));
        row++;

        labelYSusanooColor = rowY(row);
        // indexOf returns -1 for a null color (nvl turns it into "") or for a color not in the
        // list. Math.max then clamps it to 0, so the dropdown shows "red". A save from this tab
        // writes the dropdown's value back.
        int ci = AVAILABLE_SUSANOO_COLORS.indexOf(nvl(workingLineage.susanoo_color));
        dropSusanooColor = new Dropdown(x + LABEL_W, labelYSusanooColor + 1, fw, AVAILABLE_SUSANOO_COLORS, Math.max(0, ci));
        row++;

        // Row 4 holds only the "Evolution Flags" heading. The four checkboxes take rows 5 to 8.
        labelYEvolutionFlags = rowY(row);
        row++;
        cbCanEvolveMS        = new Checkbox(x, rowY(row), "Can evolve to MS",       workingLineage.can_evolve_to_ms);        row++;
        cbCanEvolveEMS       = new Checkbox(x, rowY(row), "Can evolve to EMS",      workingLineage.can_evolve_to_ems);       row++;
        cbCanEvolveRinnegan  = new Checkbox(x, rowY(row), "Can evolve to Rinnegan", workingLineage.can_evolve_to_rinnegan);  row++;
        cbMSRandomFallback   = new Checkbox(x, rowY(row), "MS random fallback",     workingLineage.ms_random_fallback);
    }

    /**
     * This tab has no ID row, so its four texture fields fill rows 0 to 3 and the ability list
     * heading uses row 4.
     */
    private void buildTomoeTab()
    {
        int x = cx(); int fw = fieldW();
        int row = 0;

        // The text field ids are 10 to 13 here, 0 and 1 on Identity, 20, 30, 40 and 41 on the
        // other texture tabs, and 100 plus the row index for UUIDs.
        labelYTomoe1 = rowY(row); fieldTomoe1 = tf(10, x + LABEL_W, labelYTomoe1, fw);
        fieldTomoe1.func_146180_a(nvl(workingLineage.tomoe_1_texture)); row++;

        labelYTomoe2 = rowY(row); fieldTomoe2 = tf(11, x + LABEL_W, labelYTomoe2, fw);
        fieldTomoe2.func_146180_a(nvl(workingLineage.tomoe_2_texture)); row++;

        labelYTomoe3 = rowY(row); fieldTomoe3 = tf(12, x + LABEL_W, labelYTomoe3, fw);
        fieldTomoe3.func_146180_a(nvl(workingLineage.tomoe_3_texture)); row++;

        labelYMSTexture = rowY(row); fieldMSTexture = tf(13, x + LABEL_W, labelYMSTexture, fw);
        fieldMSTexture.func_146180_a(nvl(workingLineage.ms_texture)); row++;

        // The list starts 12 pixels under its heading and stretches to 2 pixels above the content
        // bottom. Example: heading at cy() + 68, list at cy() + 80, height cy() + 316 - (cy() +
        // 80) - 2 = 234.
        labelYMSAbilities = rowY(row);
        int ly = labelYMSAbilities + 12;
        int lh = cy() + ch() - ly - 2;
        // A null ability list in the copy is shown as an empty selection. deepCopy already
        // replaces null with an empty list, so this guard covers a null written later.
        msAbilityList = new MultiSelectList(x, ly, cw() - 6, lh,
            DojutsuAbilityPool.ALL_ABILITIES,
            workingLineage.ms_abilities != null ? workingLineage.ms_abilities : new ArrayList<>());
    }

    /**
     * Same layout as the Tomoe tab, with one texture row. The heading is at cy() + 17 and the list
     * at cy() + 29, giving a height of 316 - 29 - 2 = 285.
     */
    private void buildEMSTab()
    {
        int x = cx(); int fw = fieldW();
        int row = 0;

        labelYEMSTexture = rowY(row); fieldEMSTexture = tf(20, x + LABEL_W, labelYEMSTexture, fw);
        fieldEMSTexture.func_146180_a(nvl(workingLineage.ems_texture)); row++;

        labelYEMSAbilities = rowY(row);
        int ly = labelYEMSAbilities + 12;
        int lh = cy() + ch() - ly - 2;
        emsAbilityList = new MultiSelectList(x, ly, cw() - 6, lh,
            DojutsuAbilityPool.ALL_ABILITIES,
            workingLineage.ems_abilities != null ? workingLineage.ems_abilities : new ArrayList<>());
    }

    private void buildRinneganTab()
    {
        int x = cx(); int fw = fieldW();
        int row = 0;

        labelYRinneganTexture = rowY(row); fieldRinneganTexture = tf(30, x + LABEL_W, labelYRinneganTexture, fw);
        fieldRinneganTexture.func_146180_a(nvl(workingLineage.rinnegan_texture)); row++;

        labelYRinneganAbilities = rowY(row);
        int ly = labelYRinneganAbilities + 12;
        int lh = cy() + ch() - ly - 2;
        rinneganAbilityList = new MultiSelectList(x, ly, cw() - 6, lh,
            DojutsuAbilityPool.ALL_ABILITIES,
            workingLineage.rinnegan_abilities != null ? workingLineage.rinnegan_abilities : new ArrayList<>());
    }

    /**
     * Two texture rows put the heading at cy() + 34 and the list at cy() + 46, giving a height of
     * 316 - 46 - 2 = 268.
     */
    private void buildRinneTomoeTab()
    {
        int x = cx(); int fw = fieldW();
        int row = 0;

        labelYRinneTomoeTexture = rowY(row); fieldRinneTomoeTexture = tf(40, x + LABEL_W, labelYRinneTomoeTexture, fw);
        fieldRinneTomoeTexture.func_146180_a(nvl(workingLineage.rinne_tomoe_texture)); row++;

        labelYRinneSharinganTexture = rowY(row); fieldRinneSharinganTexture = tf(41, x + LABEL_W, labelYRinneSharinganTexture, fw);
        fieldRinneSharinganTexture.func_146180_a(nvl(workingLineage.rinne_sharingan_texture)); row++;

        labelYRinneTomoeAbilities = rowY(row);
        int ly = labelYRinneTomoeAbilities + 12;
        int lh = cy() + ch() - ly - 2;
        rinneTomoeAbilityList = new MultiSelectList(x, ly, cw() - 6, lh,
            DojutsuAbilityPool.ALL_ABILITIES,
            workingLineage.rinne_tomoe_abilities != null ? workingLineage.rinne_tomoe_abilities : new ArrayList<>());
    }

    /**
     * The checkbox sits 4 pixels into the content area, and the "Player UUIDs" heading sits 28
     * pixels down. The rows below the heading come from rebuildUUIDFields.
     */
    private void buildPermsTab()
    {
        int x = cx(); int y = cy();
        cbAllowOthers = new Checkbox(x, y + 4, "Allow others (any player can use this lineage)", workingLineage.allow_others);
        labelYUUIDs = y + 28;
        rebuildUUIDFields();
    }

    /**
     * Builds one field and one "×" button per entry of player_uuids, blank entries included, and
     * puts the add button under the last row. Example with two entries: rows at cy() + 40 and cy()
     * + 57, and the add button at cy() + 40 + 34 + 4 = cy() + 78.
     */
    private void rebuildUUIDFields()
    {
        uuidFields.clear(); removeButtons.clear();
        int x = cx(); int baseY = labelYUUIDs + 12;
        // Fields are 544 - 26 = 518 wide, which leaves room for the 18-pixel remove button placed
        // 2 pixels to their right.
        int fw = cw() - 26;

        List<String> uuids = workingLineage.player_uuids != null ? workingLineage.player_uuids : new ArrayList<>();
        for (int i = 0; i < uuids.size(); i++)
        {
            int fy = baseY + i * (FIELD_H + ROW_GAP);
            GuiTextField f = tf(100 + i, x, fy, fw);
            f.func_146180_a(uuids.get(i));
            uuidFields.add(f);
            // The remove button is inset 1 pixel vertically and is 2 pixels shorter than the
            // field, so it sits centred on the row.
            removeButtons.add(new int[]{ x + fw + 2, fy + 1, 18, FIELD_H - 2 });
        }
        addUuidBtn = new int[]{ x, baseY + uuids.size() * (FIELD_H + ROW_GAP) + 4, 80, 14 };
    }

    // ── Draw ──────────────────────────────────────────────────────────────────

    public void drawScreen(int mouseX, int mouseY, float partialTicks)
    {
        // Paints in a fixed order: header, tab bar, divider, the selected tab, the footer, and
        // then the overlays. Later paint covers earlier paint.
        FontRenderer fr = gui.getFontRenderer();

        // Header title bar
        GL11.glPushAttrib(1048575);
        // Each fill is wrapped in glPushAttrib and glPopAttrib, and func_179131_c(1,1,1,1) is
        // called before text is drawn. The same pattern is repeated for every rectangle in this
        // class.
        drawRect(gui.panelX + 1, gui.panelY + 3, gui.panelX + 560 - 1, gui.panelY + HEADER_H, -14540254);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        fr.func_175063_a("Edit Sharingan: " + lineageId, gui.panelX + INDENT, gui.panelY + 7, -3390396);

        tabBar.draw(fr, mouseX, mouseY);
        // Tab underline divider
        GL11.glPushAttrib(1048575);
        // A 1-pixel line along the bottom of the tab bar, at panelY + 36.
        drawRect(gui.panelX + 1, gui.panelY + HEADER_H + TAB_H,
                 gui.panelX + 560 - 1, gui.panelY + HEADER_H + TAB_H + 1,
                 -12303292);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

        // Only the selected tab is drawn. Its widgets are the only non-null ones, but each draw
        // method still checks for null.
        switch (tabBar.getSelected())
        {
            case 0: drawIdentityTab(fr, mouseX, mouseY);   break;
            case 1: drawTomoeTab(fr, mouseX, mouseY);       break;
            case 2: drawEMSTab(fr, mouseX, mouseY);         break;
            case 3: drawRinneganTab(fr, mouseX, mouseY);    break;
            case 4: drawRinneTomoeTab(fr, mouseX, mouseY);  break;
            case 5: drawPermsTab(fr, mouseX, mouseY);       break;
        }

        // The footer also refreshes cancelHovered and saveHovered, which the next click reads.
        drawFooter(fr, mouseX, mouseY);

        // Dropdown overlays drawn last so popups float above panel
        if (tabBar.getSelected() == 0 && dropSusanooColor != null) dropSusanooColor.draw(fr, mouseX, mouseY);

        // Texture browser overlay drawn last (above everything)
        textureBrowser.draw(fr, mouseX, mouseY);
    }

    /**
     * Draws a "?" button 2 pixels right of a field: a filled body, then 1-pixel top, left, right
     * and bottom edges. Its rectangle must stay the same as the one isQBtn tests, or clicks and
     * visuals will drift apart.
     */
    private void drawQBtn(FontRenderer fr, int fieldX, int fieldW, int y, int mouseX, int mouseY)
    {
        int bx = fieldX + fieldW + 2;
        int by = y;
        boolean hov = isOver(mouseX, mouseY, bx, by, QBTN_W, QBTN_H);
        GL11.glPushAttrib(1048575);
        drawRect(bx, by, bx + QBTN_W, by + QBTN_H, hov ? -12961190 : -14540220);
        drawRect(bx, by, bx + QBTN_W, by + 1, -10066262);
        drawRect(bx, by, bx + 1, by + QBTN_H, -12303258);
        drawRect(bx + QBTN_W - 1, by, bx + QBTN_W, by + QBTN_H, -12303258);
        drawRect(bx, by + QBTN_H - 1, bx + QBTN_W, by + QBTN_H, -12303258);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        fr.func_175063_a("?", bx + 4.0F, by + 3, hov ? -1 : -7829300);
    }

    /**
     * Row 0 is drawn only as a filled box with text. No widget backs it, so the ID cannot be
     * edited or focused.
     */
    private void drawIdentityTab(FontRenderer fr, int mx, int my)
    {
        int x = cx(); int fw = fieldW();
        // Read-only lineage ID
        fr.func_78276_b("Lineage ID:", x, rowY(0) + 3, -7829368);
        GL11.glPushAttrib(1048575);
        drawRect(x + LABEL_W, rowY(0), x + LABEL_W + fw, rowY(0) + FIELD_H, -15658735);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        fr.func_78276_b(lineageId + " (read-only)", x + LABEL_W + 3, rowY(0) + 3, -11184811);

        fr.func_78276_b("Display Name:", x, labelYDisplayName + 3, -7829368);
        if (fieldDisplayName != null) fieldDisplayName.func_146194_f();
        fr.func_78276_b("Description:", x, labelYDescription + 3, -7829368);
        if (fieldDescription != null) fieldDescription.func_146194_f();
        fr.func_78276_b("Susanoo Color:", x, labelYSusanooColor + 3, -7829368);
        // Dropdown drawn at end of drawScreen

        fr.func_175063_a("Evolution Flags:", x, labelYEvolutionFlags + 2, -3390396);
        if (cbCanEvolveMS       != null) cbCanEvolveMS.draw(fr, mx, my);
        if (cbCanEvolveEMS      != null) cbCanEvolveEMS.draw(fr, mx, my);
        if (cbCanEvolveRinnegan != null) cbCanEvolveRinnegan.draw(fr, mx, my);
        if (cbMSRandomFallback  != null) cbMSRandomFallback.draw(fr, mx, my);
    }

    /**
     * Each texture row is drawn as label, field and "?" button, using the row y positions stored
     * by buildTomoeTab.
     */
    private void drawTomoeTab(FontRenderer fr, int mx, int my)
    {
        int x = cx(); int fw = fieldW();
        fr.func_78276_b("Tomoe 1 texture:", x, labelYTomoe1 + 3, -7829368);
        if (fieldTomoe1 != null) fieldTomoe1.func_146194_f();
        drawQBtn(fr, x + LABEL_W, fw, labelYTomoe1, mx, my);

        fr.func_78276_b("Tomoe 2 texture:", x, labelYTomoe2 + 3, -7829368);
        if (fieldTomoe2 != null) fieldTomoe2.func_146194_f();
        drawQBtn(fr, x + LABEL_W, fw, labelYTomoe2, mx, my);

        fr.func_78276_b("Tomoe 3 texture:", x, labelYTomoe3 + 3, -7829368);
        if (fieldTomoe3 != null) fieldTomoe3.func_146194_f();
        drawQBtn(fr, x + LABEL_W, fw, labelYTomoe3, mx, my);

        fr.func_78276_b("MS texture:", x, labelYMSTexture + 3, -7829368);
        if (fieldMSTexture != null) fieldMSTexture.func_146194_f();
        drawQBtn(fr, x + LABEL_W, fw, labelYMSTexture, mx, my);

        // This heading is drawn in the accent color, unlike the grey field labels.
        fr.func_175063_a("MS Abilities (R/G/V/C):", x, labelYMSAbilities + 2, -3390396);
        if (msAbilityList != null) msAbilityList.draw(fr, mx, my);
    }

    private void drawEMSTab(FontRenderer fr, int mx, int my)
    {
        int x = cx(); int fw = fieldW();
        fr.func_78276_b("EMS texture:", x, labelYEMSTexture + 3, -7829368);
        if (fieldEMSTexture != null) fieldEMSTexture.func_146194_f();
        drawQBtn(fr, x + LABEL_W, fw, labelYEMSTexture, mx, my);

        fr.func_175063_a("EMS Abilities (R/G/V/C):", x, labelYEMSAbilities + 2, -3390396);
        if (emsAbilityList != null) emsAbilityList.draw(fr, mx, my);
    }

    private void drawRinneganTab(FontRenderer fr, int mx, int my)
    {
        int x = cx(); int fw = fieldW();
        fr.func_78276_b("Rinnegan texture:", x, labelYRinneganTexture + 3, -7829368);
        if (fieldRinneganTexture != null) fieldRinneganTexture.func_146194_f();
        drawQBtn(fr, x + LABEL_W, fw, labelYRinneganTexture, mx, my);

        fr.func_175063_a("Rinnegan Abilities:", x, labelYRinneganAbilities + 2, -3390396);
        if (rinneganAbilityList != null) rinneganAbilityList.draw(fr, mx, my);
    }

    private void drawRinneTomoeTab(FontRenderer fr, int mx, int my)
    {
        int x = cx(); int fw = fieldW();
        fr.func_78276_b("Rinne-Tomoe texture:", x, labelYRinneTomoeTexture + 3, -7829368);
        if (fieldRinneTomoeTexture != null) fieldRinneTomoeTexture.func_146194_f();
        drawQBtn(fr, x + LABEL_W, fw, labelYRinneTomoeTexture, mx, my);

        fr.func_78276_b("Rinne-Sharingan tex:", x, labelYRinneSharinganTexture + 3, -7829368);
        if (fieldRinneSharinganTexture != null) fieldRinneSharinganTexture.func_146194_f();
        drawQBtn(fr, x + LABEL_W, fw, labelYRinneSharinganTexture, mx, my);

        fr.func_175063_a("Rinne-Tomoe Abilities:", x, labelYRinneTomoeAbilities + 2, -3390396);
        if (rinneTomoeAbilityList != null) rinneTomoeAbilityList.draw(fr, mx, my);
    }

    /**
     * Reads removeButtons by the same index as uuidFields. Both lists are filled together by
     * rebuildUUIDFields and cleared together by buildTabContent.
     */
    private void drawPermsTab(FontRenderer fr, int mx, int my)
    {
        int x = cx();
        if (cbAllowOthers != null) cbAllowOthers.draw(fr, mx, my);
        fr.func_175063_a("Player UUIDs:", x, labelYUUIDs + 2, -7829368);

        for (int i = 0; i < uuidFields.size(); i++)
        {
            uuidFields.get(i).func_146194_f();
            int[] rb = removeButtons.get(i);
            boolean rmH = isOver(mx, my, rb[0], rb[1], rb[2], rb[3]);
            GL11.glPushAttrib(1048575);
            drawRect(rb[0], rb[1], rb[0] + rb[2], rb[1] + rb[3], rmH ? -10872294 : -12969446);
            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            fr.func_175063_a("\u00d7", rb[0] + 5.0F, rb[1] + 3, rmH ? -48060 : -3390396);
        }

        // The add button is null on every tab except Permissions, and it is rebuilt after each add
        // or remove.
        if (addUuidBtn != null)
        {
            boolean ah = isOver(mx, my, addUuidBtn[0], addUuidBtn[1], addUuidBtn[2], addUuidBtn[3]);
            GL11.glPushAttrib(1048575);
            drawRect(addUuidBtn[0], addUuidBtn[1], addUuidBtn[0] + addUuidBtn[2], addUuidBtn[1] + addUuidBtn[3],
                     ah ? -14009814 : -15062502);
            drawRect(addUuidBtn[0], addUuidBtn[1], addUuidBtn[0] + addUuidBtn[2], addUuidBtn[1] + 1, -12303292);
            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            fr.func_175063_a("+ Add UUID", addUuidBtn[0] + 4.0F, addUuidBtn[1] + 2,
                             ah ? -7811960 : -11163051);
        }
    }

    /**
     * Draws a divider at the top of the footer, then both buttons. It recomputes hover state on
     * every frame.
     */
    private void drawFooter(FontRenderer fr, int mx, int my)
    {
        GL11.glPushAttrib(1048575);
        drawRect(gui.panelX + 1, gui.panelY + 380 - FOOTER_H,
                 gui.panelX + 560 - 1, gui.panelY + 380 - FOOTER_H + 1,
                 -12303292);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        cancelHovered = isOver(mx, my, cancelBtnX, cancelBtnY, CANCEL_W, CANCEL_H);
        saveHovered   = isOver(mx, my, saveBtnX,   saveBtnY,   SAVE_W,   SAVE_H);
        drawBtn(cancelBtnX, cancelBtnY, CANCEL_W, CANCEL_H, "Cancel",       cancelHovered, -3390396, fr);
        drawBtn(saveBtnX,   saveBtnY,   SAVE_W,   SAVE_H,  "Save Changes", saveHovered,   -12277180, fr);
    }

    /**
     * Centres the label using the width returned by func_78256_a. Example: bw 70 with a 30-pixel
     * label puts the text 20 pixels in from bx.
     */
    private void drawBtn(int bx, int by, int bw, int bh, String label, boolean hov, int accent, FontRenderer fr)
    {
        GL11.glPushAttrib(1048575);
        drawRect(bx, by, bx + bw, by + bh, hov ? -12961222 : -14540254);
        drawRect(bx, by, bx + bw, by + 1, accent);
        drawRect(bx, by, bx + 1, by + bh, -12303292);
        drawRect(bx + bw - 1, by, bx + bw, by + bh, -12303292);
        drawRect(bx, by + bh - 1, bx + bw, by + bh, -12303292);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        int lw = fr.func_78256_a(label);
        fr.func_175063_a(label, bx + (bw - lw) / 2.0F, by + 4, hov ? -1 : -3355444);
    }

    /**
     * Tests the same rectangle that drawQBtn paints: 14 by 14 pixels, starting 2 pixels right of
     * the field.
     */
    private boolean isQBtn(int mx, int my, int fieldX, int fieldW, int y)
    {
        return isOver(mx, my, fieldX + fieldW + 2, y, QBTN_W, QBTN_H);
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    public void mouseClicked(int mx, int my, int button)
    {
        // Only button 0 is handled. Any other button is dropped before the overlay sees it.
        if (button != 0) return;

        // Texture browser overlay gets the click first
        if (textureBrowser.mouseClicked(mx, my, button)) return;

        // A value of 0 or more means a tab was hit and gives the new index.
        int newTab = tabBar.mouseClicked(mx, my);
        if (newTab >= 0)
        {
            // The flush must come before the rebuild, because buildTabContent nulls the widgets
            // holding the unsaved edits. The flush picks which widgets to read from
            // tabBar.getSelected().
            flushCurrentTabToLineage();
            buildTabContent(newTab);
            return;
        }

        // Cancel discards the edits of every tab and passes back the lineage as it was when
        // editing began.
        if (cancelHovered) { gui.showSharinganView(lineageId, originalLineage); return; }
        // Both buttons act on the hover flags from the last frame, so these tests run before any
        // tab hit test.
        if (saveHovered)   { doSave(); return; }

        int x = cx(); int fw = fieldW();
        switch (tabBar.getSelected())
        {
            case 0:
                clickIdentity(mx, my); break;
            case 1:
                // The "?" buttons are tested first and return early, so a click that opens the
                // browser never reaches the fields or the ability list.
                if (isQBtn(mx,my,x+LABEL_W,fw,labelYTomoe1))  { openBrowser(fieldTomoe1, mx, my); return; }
                if (isQBtn(mx,my,x+LABEL_W,fw,labelYTomoe2))  { openBrowser(fieldTomoe2, mx, my); return; }
                if (isQBtn(mx,my,x+LABEL_W,fw,labelYTomoe3))  { openBrowser(fieldTomoe3, mx, my); return; }
                if (isQBtn(mx,my,x+LABEL_W,fw,labelYMSTexture)){ openBrowser(fieldMSTexture, mx, my); return; }
                clickTomoe(mx, my); break;
            case 2:
                if (isQBtn(mx,my,x+LABEL_W,fw,labelYEMSTexture)){ openBrowser(fieldEMSTexture, mx, my); return; }
                clickEMS(mx, my); break;
            case 3:
                if (isQBtn(mx,my,x+LABEL_W,fw,labelYRinneganTexture)){ openBrowser(fieldRinneganTexture, mx, my); return; }
                clickRinnegan(mx, my); break;
            case 4:
                if (isQBtn(mx,my,x+LABEL_W,fw,labelYRinneTomoeTexture))     { openBrowser(fieldRinneTomoeTexture, mx, my); return; }
                if (isQBtn(mx,my,x+LABEL_W,fw,labelYRinneSharinganTexture)) { openBrowser(fieldRinneSharinganTexture, mx, my); return; }
                clickRinneTomoe(mx, my); break;
            case 5:
                clickPerms(mx, my); break;
        }
    }

    /**
     * The panel's right and bottom edges are passed along with the click point and the font
     * renderer. The browser is attached to the given field.
     */
    private void openBrowser(GuiTextField target, int mx, int my)
    {
        textureBrowser.open(target, mx, my,
            gui.panelX + 560,
            gui.panelY + 380,
            gui.getFontRenderer());
    }

    /**
     * Every widget on the tab gets the click, and none of them stops the others from receiving it.
     */
    private void clickIdentity(int mx, int my)
    {
        if (fieldDisplayName != null) fieldDisplayName.func_146192_a(mx, my, 0);
        if (fieldDescription != null) fieldDescription.func_146192_a(mx, my, 0);
        if (dropSusanooColor != null) dropSusanooColor.mouseClicked(mx, my);
        if (cbCanEvolveMS       != null) cbCanEvolveMS.mouseClicked(mx, my);
        if (cbCanEvolveEMS      != null) cbCanEvolveEMS.mouseClicked(mx, my);
        if (cbCanEvolveRinnegan != null) cbCanEvolveRinnegan.mouseClicked(mx, my);
        if (cbMSRandomFallback  != null) cbMSRandomFallback.mouseClicked(mx, my);
    }

    private void clickTomoe(int mx, int my)
    {
        if (fieldTomoe1 != null) fieldTomoe1.func_146192_a(mx, my, 0);
        if (fieldTomoe2 != null) fieldTomoe2.func_146192_a(mx, my, 0);
        if (fieldTomoe3 != null) fieldTomoe3.func_146192_a(mx, my, 0);
        if (fieldMSTexture != null) fieldMSTexture.func_146192_a(mx, my, 0);
        if (msAbilityList != null) msAbilityList.mouseClicked(mx, my);
    }

    private void clickEMS(int mx, int my)
    {
        if (fieldEMSTexture != null) fieldEMSTexture.func_146192_a(mx, my, 0);
        if (emsAbilityList != null) emsAbilityList.mouseClicked(mx, my);
    }

    private void clickRinnegan(int mx, int my)
    {
        if (fieldRinneganTexture != null) fieldRinneganTexture.func_146192_a(mx, my, 0);
        if (rinneganAbilityList != null) rinneganAbilityList.mouseClicked(mx, my);
    }

    private void clickRinneTomoe(int mx, int my)
    {
        if (fieldRinneTomoeTexture != null) fieldRinneTomoeTexture.func_146192_a(mx, my, 0);
        if (fieldRinneSharinganTexture != null) fieldRinneSharinganTexture.func_146192_a(mx, my, 0);
        if (rinneTomoeAbilityList != null) rinneTomoeAbilityList.mouseClicked(mx, my);
    }

    /**
     * The text fields get the click before the buttons are tested. The remove loop stops at the
     * first hit, and after any hit the rows are rebuilt, so the stale rectangles are never used
     * again.
     */
    private void clickPerms(int mx, int my)
    {
        if (cbAllowOthers != null) cbAllowOthers.mouseClicked(mx, my);
        for (GuiTextField tf : uuidFields) tf.func_146192_a(mx, my, 0);
        for (int i = removeButtons.size() - 1; i >= 0; i--)
        {
            int[] rb = removeButtons.get(i);
            if (isOver(mx, my, rb[0], rb[1], rb[2], rb[3]))
            {
                // Field text is synced first, so edits in the other rows survive the rebuild. The
                // sync also drops blank rows, so the clicked row is removed by its text.
                String clicked = uuidFields.get(i).func_146179_b().trim();
                syncUUIDs();
                if (workingLineage.player_uuids != null)
                    workingLineage.player_uuids.remove(clicked);
                rebuildUUIDFields();
                return;
            }
        }
        // Example: pressing add twice leaves only one blank row. The second press syncs first,
        // which drops the blank row made by the first press, and then adds a single "" again.
        if (addUuidBtn != null && isOver(mx, my, addUuidBtn[0], addUuidBtn[1], addUuidBtn[2], addUuidBtn[3]))
        {
            syncUUIDs();
            // A null UUID list would otherwise fail on add.
            if (workingLineage.player_uuids == null) workingLineage.player_uuids = new ArrayList<>();
            workingLineage.player_uuids.add("");
            rebuildUUIDFields();
        }
    }

    /**
     * Only the texture browser receives release events.
     */
    public void mouseReleased(int mx, int my, int button)
    {
        textureBrowser.mouseReleased(mx, my, button);
    }

    public void handleMouseInput()
    {
        // The coordinates are passed on exactly as LWJGL's Mouse reports them, with no conversion
        // here.
        int mx = Mouse.getX();
        int my = Mouse.getY();
        textureBrowser.handleMouseInput(mx, my);
        // The open texture browser swallows scrolling
        if (textureBrowser.isOpen()) return;
        // Scrolling goes to the dropdown on Identity or to the ability list on the other tabs. The
        // Permissions tab has no scroll target.
        switch (tabBar.getSelected())
        {
            case 0: if (dropSusanooColor != null) dropSusanooColor.handleMouseInput(); break;
            case 1: if (msAbilityList != null) msAbilityList.handleMouseInput(); break;
            case 2: if (emsAbilityList != null) emsAbilityList.handleMouseInput(); break;
            case 3: if (rinneganAbilityList != null) rinneganAbilityList.handleMouseInput(); break;
            case 4: if (rinneTomoeAbilityList != null) rinneTomoeAbilityList.handleMouseInput(); break;
        }
    }

    // Key presses go to the text fields of the selected tab.
    public void keyTyped(char c, int key)
    {
        // When the browser reports that it used the key, no field on the tab sees it.
        if (textureBrowser.keyTyped(c, key)) return;
        switch (tabBar.getSelected())
        {
            case 0: if (fieldDisplayName != null) fieldDisplayName.func_146201_a(c, key); if (fieldDescription != null) fieldDescription.func_146201_a(c, key); break;
            case 1: if (fieldTomoe1 != null) fieldTomoe1.func_146201_a(c, key); if (fieldTomoe2 != null) fieldTomoe2.func_146201_a(c, key); if (fieldTomoe3 != null) fieldTomoe3.func_146201_a(c, key); if (fieldMSTexture != null) fieldMSTexture.func_146201_a(c, key); break;
            case 2: if (fieldEMSTexture != null) fieldEMSTexture.func_146201_a(c, key); break;
            case 3: if (fieldRinneganTexture != null) fieldRinneganTexture.func_146201_a(c, key); break;
            case 4: if (fieldRinneTomoeTexture != null) fieldRinneTomoeTexture.func_146201_a(c, key); if (fieldRinneSharinganTexture != null) fieldRinneSharinganTexture.func_146201_a(c, key); break;
            // Each UUID row receives the key. The "allow others" checkbox takes no keys.
            case 5: for (GuiTextField tf : uuidFields) tf.func_146201_a(c, key); break;
        }
    }

    /**
     * Calls func_178_a-style ticking through func_146178_a on every non-null field. Because
     * buildTabContent nulls the other tabs' fields, only the selected tab's fields are ticked.
     */
    public void updateScreen()
    {
        textureBrowser.updateScreen();
        if (fieldDisplayName != null)           fieldDisplayName.func_146178_a();
        if (fieldDescription != null)           fieldDescription.func_146178_a();
        if (fieldTomoe1 != null)               fieldTomoe1.func_146178_a();
        if (fieldTomoe2 != null)               fieldTomoe2.func_146178_a();
        if (fieldTomoe3 != null)               fieldTomoe3.func_146178_a();
        if (fieldMSTexture != null)             fieldMSTexture.func_146178_a();
        if (fieldEMSTexture != null)            fieldEMSTexture.func_146178_a();
        if (fieldRinneganTexture != null)       fieldRinneganTexture.func_146178_a();
        if (fieldRinneTomoeTexture != null)     fieldRinneTomoeTexture.func_146178_a();
        if (fieldRinneSharinganTexture != null) fieldRinneSharinganTexture.func_146178_a();
        for (GuiTextField tf : uuidFields)      tf.func_146178_a();
    }

    // ── Save ──────────────────────────────────────────────────────────────────

    private void doSave()
    {
        // Only the selected tab needs flushing here. Every other tab that was visited was flushed
        // when the user left it, and tabs never visited still hold the copied values.
        flushCurrentTabToLineage();
        // The server receives the whole working copy, including fields this screen does not edit,
        // such as player_name and player_uuid.
        JutsuPacketHandler.INSTANCE.sendToServer(SaveLineagePacket.forSharingan(lineageId, workingLineage));
        // Hands the edited copy to the Sharingan view. A later setLineage makes a fresh copy, so
        // further edits do not touch this one.
        gui.showSharinganView(lineageId, workingLineage);
    }

    /**
     * Writes only the selected tab's widgets into the copy. Each write is guarded by a null check,
     * because a tab index whose widgets were never built leaves the matching fields unchanged.
     */
    private void flushCurrentTabToLineage()
    {
        switch (tabBar.getSelected())
        {
            case 0: // Identity
                if (fieldDisplayName != null)   workingLineage.display_name = fieldDisplayName.func_146179_b().trim();
                if (fieldDescription != null)   workingLineage.description  = fieldDescription.func_146179_b().trim();
                // Saving from Identity stores the dropdown's value. A color that was not in the
                // list therefore becomes the dropdown's starting option.
                if (dropSusanooColor != null)   workingLineage.susanoo_color = dropSusanooColor.getSelectedValue();
                if (cbCanEvolveMS != null)      workingLineage.can_evolve_to_ms        = cbCanEvolveMS.isChecked();
                if (cbCanEvolveEMS != null)     workingLineage.can_evolve_to_ems       = cbCanEvolveEMS.isChecked();
                if (cbCanEvolveRinnegan != null) workingLineage.can_evolve_to_rinnegan = cbCanEvolveRinnegan.isChecked();
                if (cbMSRandomFallback != null) workingLineage.ms_random_fallback      = cbMSRandomFallback.isChecked();
                break;
            case 1: // Tomoe & MS
                if (fieldTomoe1 != null)    workingLineage.tomoe_1_texture = fieldTomoe1.func_146179_b().trim();
                if (fieldTomoe2 != null)    workingLineage.tomoe_2_texture = fieldTomoe2.func_146179_b().trim();
                if (fieldTomoe3 != null)    workingLineage.tomoe_3_texture = fieldTomoe3.func_146179_b().trim();
                if (fieldMSTexture != null) workingLineage.ms_texture      = fieldMSTexture.func_146179_b().trim();
                // The ability list is replaced with the list returned by getOrdered, not merged
                // into the old one.
                if (msAbilityList != null)  workingLineage.ms_abilities    = msAbilityList.getOrdered();
                break;
            case 2: // EMS
                if (fieldEMSTexture != null) workingLineage.ems_texture   = fieldEMSTexture.func_146179_b().trim();
                if (emsAbilityList != null)  workingLineage.ems_abilities = emsAbilityList.getOrdered();
                break;
            case 3: // Rinnegan
                if (fieldRinneganTexture != null) workingLineage.rinnegan_texture   = fieldRinneganTexture.func_146179_b().trim();
                if (rinneganAbilityList != null)  workingLineage.rinnegan_abilities = rinneganAbilityList.getOrdered();
                break;
            case 4: // Rinne-Tomoe
                if (fieldRinneTomoeTexture != null)     workingLineage.rinne_tomoe_texture      = fieldRinneTomoeTexture.func_146179_b().trim();
                if (fieldRinneSharinganTexture != null) workingLineage.rinne_sharingan_texture  = fieldRinneSharinganTexture.func_146179_b().trim();
                if (rinneTomoeAbilityList != null)      workingLineage.rinne_tomoe_abilities    = rinneTomoeAbilityList.getOrdered();
                break;
            case 5: // Permissions
                if (cbAllowOthers != null) workingLineage.allow_others = cbAllowOthers.isChecked();
                // The UUID list is replaced by the trimmed, non-blank contents of the fields.
                syncUUIDs();
                break;
        }
    }

    /**
     * Builds a new list from the fields' trimmed strings, skipping empty ones, and makes it
     * player_uuids. Example: rows "a", " " and " b " become ["a", "b"].
     */
    private void syncUUIDs()
    {
        List<String> u = new ArrayList<>();
        for (GuiTextField tf : uuidFields) { String v = tf.func_146179_b().trim(); if (!v.isEmpty()) u.add(v); }
        workingLineage.player_uuids = u;
    }

    // ── Shared helpers ────────────────────────────────────────────────────────

    private GuiTextField tf(int id, int x, int y, int w)
    {
        // Every field is FIELD_H tall, and func_146203_f(512) and func_146185_a(true) are called
        // on it before it is returned.
        GuiTextField f = new GuiTextField(id, gui.getFontRenderer(), x, y, w, FIELD_H);
        f.func_146203_f(512);
        f.func_146185_a(true);
        return f;
    }

    /**
     * Turns null into "", so widgets that are filled from lineage strings never receive null.
     */
    private static String nvl(String s) { return s != null ? s : ""; }

    /**
     * Both edges count as inside, so a button of width bw covers bw + 1 pixels. Example: bx 10 and
     * bw 14 are hit for x from 10 to 24.
     */
    private static boolean isOver(int mx, int my, int bx, int by, int bw, int bh)
    {
        return mx >= bx && mx <= bx + bw && my >= by && my <= by + bh;
    }

    /**
     * Draws one filled rectangle through func_73734_a, with corners (x1,y1) and (x2,y2) and packed
     * color c.
     */
    private static void drawRect(int x1, int y1, int x2, int y2, int c)
    {
        Gui.func_73734_a(x1, y1, x2, y2, c);
    }

    /**
     * Copies every field the editor reads or saves. Each of the five lists becomes a new
     * ArrayList, and a null list becomes empty, so editing the copy never changes the original's
     * lists. Strings and booleans are copied by assignment.
     */
    private static CustomDojutsuConfig.SharinganLineage deepCopy(CustomDojutsuConfig.SharinganLineage s)
    {
        CustomDojutsuConfig.SharinganLineage d = new CustomDojutsuConfig.SharinganLineage();
        d.display_name          = s.display_name;
        d.player_name           = s.player_name;
        d.player_uuid           = s.player_uuid;
        d.player_uuids          = s.player_uuids != null ? new ArrayList<>(s.player_uuids) : new ArrayList<>();
        d.allow_others          = s.allow_others;
        d.description           = s.description;
        d.tomoe_1_texture       = s.tomoe_1_texture;
        d.tomoe_2_texture       = s.tomoe_2_texture;
        d.tomoe_3_texture       = s.tomoe_3_texture;
        d.ms_texture            = s.ms_texture;
        d.ms_abilities          = s.ms_abilities  != null ? new ArrayList<>(s.ms_abilities)  : new ArrayList<>();
        d.ems_texture           = s.ems_texture;
        d.ems_abilities         = s.ems_abilities != null ? new ArrayList<>(s.ems_abilities) : new ArrayList<>();
        d.rinnegan_texture      = s.rinnegan_texture;
        d.rinnegan_abilities    = s.rinnegan_abilities != null ? new ArrayList<>(s.rinnegan_abilities) : new ArrayList<>();
        d.rinne_tomoe_texture   = s.rinne_tomoe_texture;
        d.rinne_tomoe_abilities = s.rinne_tomoe_abilities != null ? new ArrayList<>(s.rinne_tomoe_abilities) : new ArrayList<>();
        d.rinne_sharingan_texture = s.rinne_sharingan_texture;
        d.susanoo_color         = s.susanoo_color;
        d.can_evolve_to_ms      = s.can_evolve_to_ms;
        d.can_evolve_to_ems     = s.can_evolve_to_ems;
        d.can_evolve_to_rinnegan = s.can_evolve_to_rinnegan;
        d.ms_random_fallback    = s.ms_random_fallback;
        return d;
    }
}
