/*
 * Runs a ten-screen custom-dojutsu editor inside one GuiScreen by holding a State value and one
 * sub-state object per value. The init override fits the 560x380 panel into the window, builds
 * every sub-state fresh and starts on LIST. Every later tick, draw, click, release, mouse-input
 * and key callback switches on currentState and forwards to the matching object, after dividing
 * mouse positions by drawScale. Sub-states move between screens only through the show helpers,
 * which set currentState and then call the target's onEnter. The three lineage maps are the data
 * all sub-states share through the getters, and applySync refills them in place.
 */
package com.velralio.shinobiaddon.gui.customdojutsu;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.gui.customdojutsu.state.CloneState;
import com.velralio.shinobiaddon.gui.customdojutsu.state.ConfirmDeleteState;
import com.velralio.shinobiaddon.gui.customdojutsu.state.CreateState;
import com.velralio.shinobiaddon.gui.customdojutsu.state.EditByakuganState;
import com.velralio.shinobiaddon.gui.customdojutsu.state.EditKetsuryuganState;
import com.velralio.shinobiaddon.gui.customdojutsu.state.EditSharinganState;
import com.velralio.shinobiaddon.gui.customdojutsu.state.ListState;
import com.velralio.shinobiaddon.gui.customdojutsu.state.NpcScriptState;
import com.velralio.shinobiaddon.gui.customdojutsu.state.RenameState;
import com.velralio.shinobiaddon.gui.customdojutsu.state.ViewState;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/**
 * Controller for the custom-dojutsu manager. Owns the panel geometry, the
 * shared palette, and the current state; delegates rendering + input to the
 * active sub-state for whichever screen is showing.
 *
 * The actual list, view, edit, create, clone, delete, and rename UIs each
 * live in their own class under {@code gui.customdojutsu.state.*};
 * this file is a thin dispatcher.
 */
public class GuiCustomDojutsuManager extends GuiScreen
{
    /**
     * One value per sub-state object below. VIEW is served by a single ViewState whatever the
     * lineage type, and currentState is set to LIST by the init override before any dispatch can
     * use it.
     */
    public enum State { LIST, NPC_SCRIPT, VIEW, EDIT_SHARINGAN, EDIT_BYAKUGAN, EDIT_KETSURYUGAN, CREATE, CONFIRM_DELETE, RENAME, CLONE }

    /**
     * Held by reference, not copied: sub-states edit these same instances through the getters, and
     * applySync refills them in place so those references stay live.
     */
    private final Map<String, CustomDojutsuConfig.SharinganLineage> sharinganLineages;
    private final Map<String, CustomDojutsuConfig.ByakuganLineage> byakuganLineages;
    private final Map<String, CustomDojutsuConfig.KetsuryuganLineage> ketsuryuganLineages;

    // ---- Panel geometry ------------------------------------------------------
    // Laid out in a fixed 560x380 design space; the whole panel is shrunk by
    // one uniform scale (drawScale) only when it would not fit the window.
    /** Design content size. */
    public static final int PANEL_W = 560, PANEL_H = 380;

    /** Panel top-left in scaled (design) space. */
    public int panelX, panelY;

    /** Uniform scale applied to drawing and mouse coordinates; never above 1. */
    public float drawScale = 1f;

    // ---- Shared palette (read by every State class) -------------------------
    public static final int COLOR_BG           = 0xEE111111;
    /**
     * Fill inside the 1-pixel border, and the fill of the inactive tab.
     */
    public static final int COLOR_BG_INNER     = 0xFF1A1A1A;
    public static final int COLOR_BORDER       = 0xFF444444;
    /**
     * Two-pixel strip across the panel top, and the top edge of the active tab.
     */
    public static final int COLOR_ACCENT       = 0xFF8B6914;
    public static final int COLOR_HEADER_BG    = 0xFF222222;
    /**
     * Used for the centered header title and the active tab's label.
     */
    public static final int COLOR_TITLE        = 0xFFFFEE88;
    public static final int COLOR_TEXT         = 0xFFCCCCCC;
    /**
     * Label colour of the inactive tab.
     */
    public static final int COLOR_TEXT_DIM     = 0xFF888888;
    public static final int COLOR_SHARINGAN    = 0xFFCC4444;
    public static final int COLOR_BYAKUGAN     = 0xFF88AACC;
    public static final int COLOR_KETSURYUGAN  = 0xFF9955CC;
    public static final int COLOR_HOVER_ROW    = 0xFF2A2A2A;

    // ---- State objects -------------------------------------------------------
    private State currentState;
    /**
     * Null until the init override runs, and every show helper and dispatch switch dereferences
     * these, so none may be called earlier. They are rebuilt on each init, which drops whatever a
     * sub-state held and returns to LIST.
     */
    private ListState listState;
    private NpcScriptState npcScriptState;
    private ViewState viewState;
    private EditSharinganState editSharinganState;
    private EditByakuganState editByakuganState;
    private EditKetsuryuganState editKetsuryuganState;
    private CreateState createState;
    private ConfirmDeleteState confirmDeleteState;
    private RenameState renameState;
    private CloneState cloneState;

    /**
     * Null arguments become empty LinkedHashMaps, so the getters never return null and applySync
     * can always clear them. Non-null maps are kept as given, so the caller's map objects see
     * every edit the sub-states make.
     */
    public GuiCustomDojutsuManager(Map<String, CustomDojutsuConfig.SharinganLineage> sharingan,
                                   Map<String, CustomDojutsuConfig.ByakuganLineage> byakugan,
                                   Map<String, CustomDojutsuConfig.KetsuryuganLineage> ketsuryugan)
    {
        this.sharinganLineages = sharingan != null ? sharingan : new LinkedHashMap<>();
        this.byakuganLineages = byakugan != null ? byakugan : new LinkedHashMap<>();
        this.ketsuryuganLineages = ketsuryugan != null ? ketsuryugan : new LinkedHashMap<>();
    }

    // Exposed for the sub-states.
    public FontRenderer getFontRenderer() { return field_146289_q; }

    /** Draws a hovering tooltip on behalf of the sub-states. */
    public void drawTooltip(java.util.List<String> lines, int mx, int my) { func_146283_a(lines, mx, my); }

    @Override
    public void func_73866_w_()
    {
        super.func_73866_w_();

        // Shrink only if the design size (plus a small margin) wouldn't fit
        // at 1:1 in the current window.
        float sx = (field_146294_l - 8) / (float) PANEL_W;
        float sy = (field_146295_m - 8) / (float) PANEL_H;
        // Example: with field_146294_l 480 and field_146295_m 320, sx = 472/560 ≈ 0.843 and sy =
        // 312/380 ≈ 0.821, so drawScale ≈ 0.821. At 1000x800 both ratios exceed 1 and the outer
        // min keeps it at 1.
        drawScale = Math.min(1f, Math.min(sx, sy));

        // Center the panel in scaled space.
        panelX = (int) ((field_146294_l / drawScale - PANEL_W) / 2);
        // Dividing by drawScale gives the window size in design units. In the 480x320 case panelX
        // = (584.6 - 560)/2 → 12 and panelY = (389.7 - 380)/2 → 4. At 1000x800 panelX = 220 and
        // panelY = 210. The int cast truncates.
        panelY = (int) ((field_146295_m / drawScale - PANEL_H) / 2);

        // Each sub-state gets this controller so it can read geometry, palette and maps and call
        // the show helpers.
        listState            = new ListState(this);
        npcScriptState       = new NpcScriptState(this);
        viewState            = new ViewState(this);
        editSharinganState   = new EditSharinganState(this);
        editByakuganState    = new EditByakuganState(this);
        editKetsuryuganState = new EditKetsuryuganState(this);
        createState          = new CreateState(this);
        confirmDeleteState   = new ConfirmDeleteState(this);
        renameState          = new RenameState(this);
        cloneState           = new CloneState(this);
        // Same two steps as showList: set the state first, then let the list screen prepare
        // itself.
        currentState = State.LIST;
        listState.onEnter();
    }

    @Override
    public void func_73876_c()
    {
        super.func_73876_c();
        // Forward tick updates for sub-states with cursor-blink timers
        switch (currentState)
        {
            // LIST and CONFIRM_DELETE fall to default and get no tick; a sub-state that needs one
            // must be added to this switch.
            case EDIT_SHARINGAN:   editSharinganState.updateScreen(); break;
            case EDIT_BYAKUGAN:    editByakuganState.updateScreen(); break;
            case EDIT_KETSURYUGAN: editKetsuryuganState.updateScreen(); break;
            case CREATE:           createState.updateScreen(); break;
            case RENAME:           renameState.updateScreen(); break;
            case CLONE:            cloneState.updateScreen(); break;
            case VIEW:             viewState.updateScreen();   break;
            case NPC_SCRIPT:       npcScriptState.updateScreen(); break;
            default: break;
        }
    }

    /**
     * Returns false whatever screen is showing.
     */
    @Override
    public boolean func_73868_f() { return false; }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks)
    {
        // Reset lighting and color at frame start so nothing leaked from the
        // caller's GL state affects our drawing.
        GlStateManager.func_179140_f();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        // Called before the scale is pushed, so it works in unscaled window coordinates.
        this.func_146276_q_();
        // The scale is pushed here and popped after the switch, so the panel background and every
        // sub-state draw in design units while the later super call does not.
        GlStateManager.func_179094_E();
        GlStateManager.func_179152_a(drawScale, drawScale, 1f);
        // The background goes first so sub-state drawing lands on top of it; its header varies
        // with currentState.
        drawPanelBackground();
        // Cursor in scaled space — sub-states were built in the scaled coordinate frame
        int lx = (int)(mouseX / drawScale);
        int ly = (int)(mouseY / drawScale);
        // Example: at drawScale 0.821 a cursor at mouseX 200 becomes lx 243, matching a point
        // drawn at design x 243.
        switch (currentState)
        {
            case EDIT_SHARINGAN:   editSharinganState.drawScreen(lx, ly, partialTicks); break;
            case EDIT_BYAKUGAN:    editByakuganState.drawScreen(lx, ly, partialTicks); break;
            case EDIT_KETSURYUGAN: editKetsuryuganState.drawScreen(lx, ly, partialTicks); break;
            case CREATE:           createState.drawScreen(lx, ly, partialTicks); break;
            case RENAME:           renameState.drawScreen(lx, ly, partialTicks); break;
            case CLONE:            cloneState.drawScreen(lx, ly, partialTicks); break;
            case VIEW:             viewState.drawScreen(lx, ly, partialTicks); break;
            case NPC_SCRIPT:       npcScriptState.drawScreen(lx, ly, partialTicks); break;
            case LIST:             listState.drawScreen(lx, ly, partialTicks); break;
            case CONFIRM_DELETE:   confirmDeleteState.drawScreen(lx, ly, partialTicks); break;
            default: break;
        }
        // Pairs with the push above; the switch has no early return, so each frame pushes and pops
        // exactly once.
        GlStateManager.func_179121_F();
        // Let the parent class draw its own buttons and labels, unscaled.
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    // ---- Panel background + header (lays out the outer frame + tabs) --------
    public void drawPanelBackground()
    {
        // Each fill batch is wrapped in an attribute push and pop and then followed by a colour
        // reset to opaque white, so GL state changed while filling is restored before the next
        // drawing.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        // Layers paint over one another in order: outer COLOR_BG, inner fill inset by 1, a 2-pixel
        // accent strip from panelY+1 to +3, then four 1-pixel border lines last so they sit over
        // the edges of the fills.
        func_73734_a(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, COLOR_BG);
        func_73734_a(panelX + 1, panelY + 1, panelX + PANEL_W - 1, panelY + PANEL_H - 1, COLOR_BG_INNER);
        func_73734_a(panelX + 1, panelY + 1, panelX + PANEL_W - 1, panelY + 3, COLOR_ACCENT);
        func_73734_a(panelX, panelY, panelX + PANEL_W, panelY + 1, COLOR_BORDER);
        func_73734_a(panelX, panelY + PANEL_H - 1, panelX + PANEL_W, panelY + PANEL_H, COLOR_BORDER);
        func_73734_a(panelX, panelY, panelX + 1, panelY + PANEL_H, COLOR_BORDER);
        func_73734_a(panelX + PANEL_W - 1, panelY, panelX + PANEL_W, panelY + PANEL_H, COLOR_BORDER);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        // The header bar only shows on the list, script and view screens;
        // the list and script screens show tabs in it, the view screen a title.
        boolean hasTabs = (currentState == State.LIST || currentState == State.NPC_SCRIPT || currentState == State.VIEW);
        // hasTabs is also true for VIEW, so it only gates the header bar; isTabState decides tabs
        // versus title.
        if (hasTabs)
        {
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            // The header spans panelY+3 to +20, directly under the accent strip, and the 15-pixel
            // tabs at tabY fit inside it.
            func_73734_a(panelX + 1, panelY + 3, panelX + PANEL_W - 1, panelY + 20, COLOR_HEADER_BG);
            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

            if (isTabState())
            {
                // Two tabs centered on the panel
                drawTopTab(tab1X(), "Lineages", currentState == State.LIST);
                drawTopTab(tab2X(), "CustomNPCs Script", currentState == State.NPC_SCRIPT);
            }
            else
            {
                String t = "Custom Dojutsu Manager";
                // x = panelX + (PANEL_W - func_78256_a(t)) / 2f, the same centering drawTopTab
                // uses for its label within TAB_W.
                field_146289_q.func_175063_a(t, panelX + (PANEL_W - field_146289_q.func_78256_a(t)) / 2f, panelY + 7, COLOR_TITLE);
            }

            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            // One-pixel separator at panelY+20 closes the header off from the sub-state's content
            // area.
            func_73734_a(panelX + 1, panelY + 20, panelX + PANEL_W - 1, panelY + 21, COLOR_BORDER);
            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        }
    }

    // ---- Tab geometry (shared with click routing) ---------------------------
    public static final int TAB_W = 150, TAB_H = 15;
    /**
     * Narrower than hasTabs: VIEW shows the header but no tabs, and the click handler tests the
     * tabs only when this is true.
     */
    public boolean isTabState() { return currentState == State.LIST || currentState == State.NPC_SCRIPT; }
    // Left and right tab, centered on the panel.
    public int tab1X() { return panelX + (PANEL_W / 2) - TAB_W - 2; }
    /**
     * With PANEL_W 560 and TAB_W 150, tab1 spans panelX+128 to +278 and tab2 panelX+282 to +432,
     * leaving a 4-pixel gap around the centre at +280. The click handler uses these same methods,
     * so moving a tab here moves its hit area too.
     */
    public int tab2X() { return panelX + (PANEL_W / 2) + 2; }
    /**
     * Tabs start right below the accent strip and end at panelY+18, inside the header bar that
     * ends at +20.
     */
    public int tabY()  { return panelY + 3; }

    /**
     * Draws a fill, a top edge and two side borders but no bottom edge. The active tab gets a
     * lighter fill, an accent top edge and a bright label; the other gets COLOR_BG_INNER, a
     * border-coloured top and a dim label.
     */
    private void drawTopTab(int tx, String label, boolean active)
    {
        int ty = tabY();
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        func_73734_a(tx, ty, tx + TAB_W, ty + TAB_H, active ? 0xFF2E2E2E : COLOR_BG_INNER);
        func_73734_a(tx, ty, tx + TAB_W, ty + 1, active ? COLOR_ACCENT : COLOR_BORDER);
        func_73734_a(tx, ty, tx + 1, ty + TAB_H, COLOR_BORDER);
        func_73734_a(tx + TAB_W - 1, ty, tx + TAB_W, ty + TAB_H, COLOR_BORDER);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        int lw = field_146289_q.func_78256_a(label);
        field_146289_q.func_175063_a(label, tx + (TAB_W - lw) / 2f, ty + 4, active ? COLOR_TITLE : COLOR_TEXT_DIM);
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException
    {
        // mouseX/mouseY arrive in real-pixel space; convert once at the top
        // so the tab hit-test and the sub-state delegates both
        // speak in scaled-space coordinates.
        int lx = (int)(mouseX / drawScale);
        int ly = (int)(mouseY / drawScale);
        // Only the left button, only on LIST or NPC_SCRIPT, and only within the tab row. The
        // bounds are inclusive, so a click at exactly tab1X()+TAB_W still hits tab1.
        if (mouseButton == 0 && isTabState() && ly >= tabY() && ly <= tabY() + TAB_H)
        {
            if (lx >= tab1X() && lx <= tab1X() + TAB_W)
            {
                // Clicking the tab that is already active changes nothing, so its onEnter is not
                // rerun and the screen keeps its current state.
                if (currentState != State.LIST) showList();
                // A tab click still reaches super but never the sub-state, so the list or script
                // screen does not also react to it.
                super.func_73864_a(mouseX, mouseY, mouseButton);
                return;
            }
            if (lx >= tab2X() && lx <= tab2X() + TAB_W)
            {
                if (currentState != State.NPC_SCRIPT) showNpcScript();
                super.func_73864_a(mouseX, mouseY, mouseButton);
                return;
            }
        }
        // Any other click, including one in the gap between tabs, goes to the current sub-state in
        // design coordinates.
        switch (currentState)
        {
            case EDIT_SHARINGAN:   editSharinganState.mouseClicked(lx, ly, mouseButton); break;
            case EDIT_BYAKUGAN:    editByakuganState.mouseClicked(lx, ly, mouseButton); break;
            case EDIT_KETSURYUGAN: editKetsuryuganState.mouseClicked(lx, ly, mouseButton); break;
            case CREATE:           createState.mouseClicked(lx, ly, mouseButton); break;
            case RENAME:           renameState.mouseClicked(lx, ly, mouseButton); break;
            case CLONE:            cloneState.mouseClicked(lx, ly, mouseButton); break;
            case VIEW:             viewState.mouseClicked(lx, ly, mouseButton); break;
            case NPC_SCRIPT:       npcScriptState.mouseClicked(lx, ly, mouseButton); break;
            case LIST:             listState.mouseClicked(lx, ly, mouseButton); break;
            case CONFIRM_DELETE:   confirmDeleteState.mouseClicked(lx, ly, mouseButton); break;
            default: break;
        }
        // Super gets the raw coordinates because the parent's elements are drawn unscaled.
        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state)
    {
        // Same conversion as for clicks, but releases have no tab hit-test and always reach the
        // sub-state, then super.
        int lx = (int)(mouseX / drawScale);
        int ly = (int)(mouseY / drawScale);
        switch (currentState)
        {
            case EDIT_SHARINGAN:   editSharinganState.mouseReleased(lx, ly, state); break;
            case EDIT_BYAKUGAN:    editByakuganState.mouseReleased(lx, ly, state); break;
            case EDIT_KETSURYUGAN: editKetsuryuganState.mouseReleased(lx, ly, state); break;
            case CREATE:           createState.mouseReleased(lx, ly, state); break;
            case RENAME:           renameState.mouseReleased(lx, ly, state); break;
            case CLONE:            cloneState.mouseReleased(lx, ly, state); break;
            case VIEW:             viewState.mouseReleased(lx, ly, state); break;
            case NPC_SCRIPT:       npcScriptState.mouseReleased(lx, ly, state); break;
            case LIST:             listState.mouseReleased(lx, ly, state); break;
            case CONFIRM_DELETE:   confirmDeleteState.mouseReleased(lx, ly, state); break;
            default: break;
        }
        super.func_146286_b(mouseX, mouseY, state);
    }

    @Override
    public void func_146274_d() throws IOException
    {
        // Super runs before the sub-state here, unlike clicks, releases and keys, where the
        // sub-state goes first.
        super.func_146274_d();
        switch (currentState)
        {
            case EDIT_SHARINGAN:   editSharinganState.handleMouseInput(); break;
            case EDIT_BYAKUGAN:    editByakuganState.handleMouseInput(); break;
            case EDIT_KETSURYUGAN: editKetsuryuganState.handleMouseInput(); break;
            case CREATE:           createState.handleMouseInput(); break;
            case RENAME:           renameState.handleMouseInput(); break;
            case CLONE:            cloneState.handleMouseInput(); break;
            case VIEW:             viewState.handleMouseInput(); break;
            case NPC_SCRIPT:       npcScriptState.handleMouseInput(); break;
            case LIST:             listState.handleMouseInput(); break;
            case CONFIRM_DELETE:   confirmDeleteState.handleMouseInput(); break;
            default: break;
        }
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException
    {
        // Both Escape branches return before the switch and before super, so neither a sub-state
        // nor the parent class ever sees the Escape key.
        if (keyCode == Keyboard.KEY_ESCAPE)
        {
            // Escape backs out of sub-screens and the view to the list;
            // from the list or script screen it closes the GUI.
            if (currentState != State.LIST && currentState != State.VIEW && currentState != State.NPC_SCRIPT)
            {
                showList();
                return;
            }
            if (currentState == State.VIEW) { showList(); return; }
            this.field_146297_k.func_147108_a(null);
            return;
        }
        // Every other key goes to the current sub-state first, then to super.
        switch (currentState)
        {
            case EDIT_SHARINGAN:   editSharinganState.keyTyped(typedChar, keyCode); break;
            case EDIT_BYAKUGAN:    editByakuganState.keyTyped(typedChar, keyCode); break;
            case EDIT_KETSURYUGAN: editKetsuryuganState.keyTyped(typedChar, keyCode); break;
            case CREATE:           createState.keyTyped(typedChar, keyCode); break;
            case RENAME:           renameState.keyTyped(typedChar, keyCode); break;
            case CLONE:            cloneState.keyTyped(typedChar, keyCode); break;
            case VIEW:             viewState.keyTyped(typedChar, keyCode); break;
            case NPC_SCRIPT:       npcScriptState.keyTyped(typedChar, keyCode); break;
            case LIST:             listState.keyTyped(typedChar, keyCode); break;
            case CONFIRM_DELETE:   confirmDeleteState.keyTyped(typedChar, keyCode); break;
            default: break;
        }
        super.func_73869_a(typedChar, keyCode);
    }

    // =========================================================================
    //  Navigation helpers (called by sub-states)
    // =========================================================================

    public void showList()                                                                      { currentState = State.LIST;           listState.onEnter(); }
    /**
     * Each helper sets currentState first and calls the target's onEnter last; the screen being
     * left is not reset and keeps its state object as it was.
     */
    public void showNpcScript()                                                                 { currentState = State.NPC_SCRIPT;     npcScriptState.onEnter(); }
    /**
     * VIEW serves all three types: the setter stores the id and lineage before onEnter runs, so
     * onEnter sees the new lineage rather than the last one shown.
     */
    public void showSharinganView(String id, CustomDojutsuConfig.SharinganLineage l)            { currentState = State.VIEW;            viewState.setSharinganLineage(id, l); viewState.onEnter(); }
    public void showByakuganView(String id, CustomDojutsuConfig.ByakuganLineage l)              { currentState = State.VIEW;            viewState.setByakuganLineage(id, l);  viewState.onEnter(); }
    public void showKetsuryuganView(String id, CustomDojutsuConfig.KetsuryuganLineage l)        { currentState = State.VIEW;            viewState.setKetsuryuganLineage(id, l); viewState.onEnter(); }
    /**
     * Edit helpers follow the same order: setLineage, then onEnter.
     */
    public void showSharinganEdit(String id, CustomDojutsuConfig.SharinganLineage l)            { currentState = State.EDIT_SHARINGAN;  editSharinganState.setLineage(id, l); editSharinganState.onEnter(); }
    public void showByakuganEdit(String id, CustomDojutsuConfig.ByakuganLineage l)              { currentState = State.EDIT_BYAKUGAN;   editByakuganState.setLineage(id, l); editByakuganState.onEnter(); }
    public void showKetsuryuganEdit(String id, CustomDojutsuConfig.KetsuryuganLineage l)        { currentState = State.EDIT_KETSURYUGAN; editKetsuryuganState.setLineage(id, l); editKetsuryuganState.onEnter(); }
    /**
     * Create, delete, rename and clone take their inputs through onEnter itself; the int type code
     * is passed through unchanged.
     */
    public void showCreate(int preselectedType)                                                 { currentState = State.CREATE;         createState.onEnter(preselectedType); }
    public void showConfirmDelete(int type, String id)                                          { currentState = State.CONFIRM_DELETE; confirmDeleteState.onEnter(type, id); }
    public void showRename(int type, String currentId)                                          { currentState = State.RENAME;         renameState.onEnter(type, currentId); }
    public void showClone(int type, String sourceId, String sourceDisplay)                      { currentState = State.CLONE;          cloneState.onEnter(type, sourceId, sourceDisplay); }

    // =========================================================================
    //  Shared lineage maps (used by many sub-states)
    // =========================================================================

    public Map<String, CustomDojutsuConfig.SharinganLineage>    getSharinganLineages()    { return sharinganLineages; }
    /**
     * These are the live maps, not copies, so a put or remove by one sub-state changes what every
     * other screen sees.
     */
    public Map<String, CustomDojutsuConfig.ByakuganLineage>     getByakuganLineages()     { return byakuganLineages; }
    public Map<String, CustomDojutsuConfig.KetsuryuganLineage>  getKetsuryuganLineages()  { return ketsuryuganLineages; }

    /**
     * Takes the lineages a server sync brought into the maps the sub-states read; the list shows
     * them from its next onEnter.
     */
    public void applySync(Map<String, CustomDojutsuConfig.SharinganLineage> sharingan,
                          Map<String, CustomDojutsuConfig.ByakuganLineage> byakugan,
                          Map<String, CustomDojutsuConfig.KetsuryuganLineage> ketsuryugan)
    {
        // Clears and refills the existing instances instead of replacing the fields, so maps
        // already handed to sub-states see the synced content. A null argument leaves that map
        // empty.
        sharinganLineages.clear();   if (sharingan != null)   sharinganLineages.putAll(sharingan);
        byakuganLineages.clear();    if (byakugan != null)    byakuganLineages.putAll(byakugan);
        ketsuryuganLineages.clear(); if (ketsuryugan != null) ketsuryuganLineages.putAll(ketsuryugan);
    }
}
