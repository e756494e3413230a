/*
 * Provides the editor screen state for one Ketsuryugan lineage: two tabs, Identity and Texture &
 * Abilities, a footer with Cancel and Save, and a texture browser overlay. setLineage stores the
 * original and a deep copy, and every edit goes only to that copy. Each tab's widgets are rebuilt
 * from the copy whenever the tab changes, and the open tab's widget values are written back before
 * that rebuild and again on save. Save sends the copy to the server in a SaveLineagePacket, while
 * Cancel returns to the view with the untouched original. The hover flags and tooltip set during
 * drawing are read by the next click or by the tooltip pass.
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

public class EditKetsuryuganState {

    private static final int HEADER_H = 20;
    private static final int TAB_H = 16;
    /**
     * Content starts 2 pixels below the header (20) plus the tab bar (16), so it clears the
     * one-pixel separator drawn under the tabs.
     */
    private static final int CONTENT_TOP = 38;
    private static final int FOOTER_H = 26;
    private static final int INDENT = 8;
    private static final int LABEL_W = 130;
    private static final int FIELD_H = 14;
    private static final int ROW_GAP = 3;

    private static final int QBTN_W = 14, QBTN_H = 14;
    private static final int BROWSE_BTN_W = 14, BROWSE_GAP = 2;

    private static final List<String> TAB_LABELS = Arrays.asList(
            "Identity",
            "Texture & Abilities"
    );

    private static final List<String> TIP_ALLOW_OTHERS = Arrays.asList(
            TextFormatting.GRAY + "If checked, any player can use",
            TextFormatting.GRAY + "this lineage - not just the",
            TextFormatting.GRAY + "UUIDs listed below."
    );

    private final GuiCustomDojutsuManager gui;
    private final TextureBrowserOverlay textureBrowser = new TextureBrowserOverlay();

    private String lineageId;
    /**
     * Copy that all widgets read from and write to; it is sent to the server on save.
     */
    private CustomDojutsuConfig.KetsuryuganLineage workingLineage;
    /**
     * Kept unchanged so Cancel can show the lineage exactly as it was before editing.
     */
    private CustomDojutsuConfig.KetsuryuganLineage originalLineage;

    private TabBar tabBar;

    // Identity
    private GuiTextField fieldDisplayName;
    private int labelYDisplayName;
    private GuiTextField fieldDescription;
    private int labelYDescription;

    // Permissions
    private int labelYPermissionsHeader;
    /**
     * Cleared at the start of each tab draw and set again by whichever widget is hovered.
     * drawScreen then shows it after everything else.
     */
    private List<String> activeTooltip;

    // Texture & Abilities
    private GuiTextField fieldKetsuryuganTexture;
    private int labelYTexture;
    private int labelYAbilities;
    private MultiSelectList abilityList;
    // UUID permissions
    private Checkbox cbAllowOthers;
    private int labelYUUIDs;
    private List<GuiTextField> uuidFields = new ArrayList<>();
    /**
     * Each entry is {x, y, width, height} for the remove button on the UUID row with the same
     * index in uuidFields.
     */
    private List<int[]> removeButtons = new ArrayList<>();
    private int[] addUuidBtn;

    // Footer
    private int cancelBtnX, cancelBtnY;
    private static final int CANCEL_W = 70, CANCEL_H = 16;
    private int saveBtnX, saveBtnY;
    private static final int SAVE_W = 90, SAVE_H = 16;
    /**
     * Set by drawFooter on every frame; mouseClicked acts on them, so a click uses the hover state
     * from the last drawn frame.
     */
    private boolean cancelHovered, saveHovered;

    public EditKetsuryuganState(GuiCustomDojutsuManager gui) {
        this.gui = gui;
    }

    /**
     * Must run before onEnter, which builds widgets from workingLineage and would otherwise read
     * null.
     */
    public void setLineage(String id, CustomDojutsuConfig.KetsuryuganLineage lineage) {
        this.lineageId = id;
        this.originalLineage = lineage;
        this.workingLineage = deepCopy(lineage);
    }

    /**
     * Closes any open browser, recreates the tab bar on tab 0, places the footer buttons 5 pixels
     * inside the footer, and builds the first tab. Cancel sits at the left indent and Save is
     * right-aligned.
     */
    public void onEnter() {
        textureBrowser.close();
        tabBar = new TabBar(gui.panelX + 1, gui.panelY + HEADER_H, GuiCustomDojutsuManager.PANEL_W - 2, TAB_LABELS, 0);
        int fy = gui.panelY + GuiCustomDojutsuManager.PANEL_H - FOOTER_H + 5;
        cancelBtnX = gui.panelX + INDENT;
        cancelBtnY = fy;
        saveBtnX = gui.panelX + GuiCustomDojutsuManager.PANEL_W - INDENT - SAVE_W;
        saveBtnY = fy;
        buildTabContent(0);
    }

    private int cx() {
        return gui.panelX + INDENT;
    }

    private int cy() {
        return gui.panelY + CONTENT_TOP;
    }

    private int cw() {
        return GuiCustomDojutsuManager.PANEL_W - 2 * INDENT;
    }

    private int ch() {
        return GuiCustomDojutsuManager.PANEL_H - CONTENT_TOP - FOOTER_H;
    }

    /**
     * Leaves room after the label column for the "?" button, the browse button and their gaps:
     * cw() - 130 - 14 - 2 - 14 - 10, or cw() - 170.
     */
    private int fieldW() {
        return cw() - LABEL_W - QBTN_W - BROWSE_GAP - BROWSE_BTN_W - 10;
    }

    /**
     * Rows are 17 pixels apart (14 field + 3 gap), so rowY(2) = cy() + 34.
     */
    private int rowY(int r) {
        return cy() + r * (FIELD_H + ROW_GAP);
    }

    /**
     * Matches the x that drawBrowseBtn uses, which is field end + gap + "?" width + gap; both
     * button widths are 14.
     */
    private boolean isBrowseBtn(int mx, int my, int fx, int fw, int y) {
        return isOver(mx, my, fx + fw + BROWSE_GAP + BROWSE_BTN_W + BROWSE_GAP, y, BROWSE_BTN_W, FIELD_H);
    }

    /**
     * Drops every widget from the previous tab so that update, key and click handlers, which check
     * for null, only reach the current tab's widgets.
     */
    private void buildTabContent(int tab) {
        fieldDisplayName = null;
        fieldDescription = null;
        fieldKetsuryuganTexture = null;
        abilityList = null;
        cbAllowOthers = null;
        uuidFields.clear();
        removeButtons.clear();
        addUuidBtn = null;
        switch (tab) {
            case 0:
                buildIdentityTab();
                break;
            case 1:
                buildTextureAbilitiesTab();
                break;
        }
    }

    // ===== IDENTITY TAB =====

    private void buildIdentityTab() {
        int x = cx(), fw = fieldW();
        // Starts at row 1 because drawIdentityTab draws the read-only lineage ID box in row 0.
        int row = 1;

        labelYDisplayName = rowY(row);
        fieldDisplayName = tf(0, x + LABEL_W, labelYDisplayName, fw);
        fieldDisplayName.func_146180_a(nvl(workingLineage.display_name));
        row++;

        labelYDescription = rowY(row);
        fieldDescription = tf(1, x + LABEL_W, labelYDescription, fw);
        fieldDescription.func_146180_a(nvl(workingLineage.description));
        row++;

        // Row 3 stays empty, so the Permissions header sits in row 4 and the permission widgets
        // start in row 5.
        row++; // gap
        labelYPermissionsHeader = rowY(row);
        row++;

        int permsY = rowY(row);
        buildPerms(permsY);
    }

    private void buildTextureAbilitiesTab() {
        int x = cx(), fw = fieldW();
        int row = 0;

        labelYTexture = rowY(row);
        fieldKetsuryuganTexture = tf(10, x + LABEL_W, labelYTexture, fw);
        fieldKetsuryuganTexture.func_146180_a(nvl(workingLineage.ketsuryugan_texture));
        row++;

        labelYAbilities = rowY(row);

        // The list starts 12 pixels under its header and ends 2 pixels above the content bottom.
        // With labelYAbilities = cy() + 17, its height is ch() - 31.
        int ly = labelYAbilities + 12;
        int lh = cy() + ch() - ly - 2;
        // A lineage with null abilities gets an empty list here, so the list widget always has
        // something to show.
        abilityList = new MultiSelectList(x, ly, cw() - 6, lh, DojutsuAbilityPool.ALL_ABILITIES, workingLineage.abilities != null ? workingLineage.abilities : new ArrayList<String>());
    }

    private void buildPerms(int y) {
        int x = cx();

        // The checkbox is 4 pixels below the section start, and the "Player UUIDs:" label is 28
        // pixels below it, with the rows 12 pixels under that label.
        cbAllowOthers = new Checkbox(x, y + 4, "Allow others (any player can use this lineage)", workingLineage.allow_others);
        labelYUUIDs = y + 28;
        rebuildUUIDFields();
    }

    /**
     * Throws away and recreates one text field and one remove button per stored UUID. Callers sync
     * or edit player_uuids first, so the rows always mirror the list.
     */
    private void rebuildUUIDFields() {
        uuidFields.clear();
        removeButtons.clear();
        int x = cx(), baseY = labelYUUIDs + 12;
        // Fields are 26 pixels narrower than the content so the 18-pixel remove button fits 2
        // pixels to their right.
        int fw = cw() - 26;

        List<String> uuids = workingLineage.player_uuids != null ? workingLineage.player_uuids : new ArrayList<String>();

        for (int i = 0; i < uuids.size(); i++) {
            int fy = baseY + i * (FIELD_H + ROW_GAP);
            // Ids count up from 100 so they differ from the ids of the tab fields (0, 1, 10).
            GuiTextField f = tf(100 + i, x, fy, fw);
            f.func_146180_a(uuids.get(i));
            uuidFields.add(f);
            removeButtons.add(new int[]{x + fw + 2, fy + 1, 18, FIELD_H - 2});
        }

        // The add button sits 4 pixels below the last row; with no UUIDs it is at baseY + 4.
        addUuidBtn = new int[]{x, baseY + uuids.size() * (FIELD_H + ROW_GAP) + 4, 80, FIELD_H};
    }

    // ===== RENDER =====

    public void drawScreen(int mx, int my, float pt) {
        FontRenderer fr = gui.getFontRenderer();
        int pw = GuiCustomDojutsuManager.PANEL_W;

        // Each rectangle is wrapped in a push and pop of all GL attributes so the fill's state
        // changes don't reach the text and widgets drawn next.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(gui.panelX + 1, gui.panelY + 3, gui.panelX + pw - 1, gui.panelY + HEADER_H, 0xFF222222);
        GL11.glPopAttrib();

        // Resets the colour to opaque white so the text drawn next isn't tinted by the colour left
        // by the rectangle.
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        fr.func_175063_a("Edit Ketsuryugan: " + lineageId, gui.panelX + INDENT, gui.panelY + 7, 0xFF9955CC);

        tabBar.draw(fr, mx, my);

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(gui.panelX + 1, gui.panelY + HEADER_H + TAB_H, gui.panelX + pw - 1, gui.panelY + HEADER_H + TAB_H + 1, 0xFF444444);
        GL11.glPopAttrib();

        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

        switch (tabBar.getSelected()) {
            case 0:
                drawIdentityTab(fr, mx, my);
                break;
            case 1:
                drawTextureAbilitiesTab(fr, mx, my);
                break;
        }

        drawFooter(fr, mx, my);

        // Drawn after the tab content and footer so the open browser overlays them. Tooltips are
        // suppressed while it is open so they can't cover it.
        textureBrowser.draw(fr, mx, my);

        if (activeTooltip != null && !textureBrowser.isOpen()) {
            gui.drawTooltip(activeTooltip, mx, my);
        }
    }

    /**
     * The "?" button sits 2 pixels right of the field. Hovering it sets the texture help tooltip,
     * which works because the tab draw clears activeTooltip before calling this.
     */
    private void drawQBtn(FontRenderer fr, int fx, int fw, int y, int mx, int my) {
        int bx = fx + fw + BROWSE_GAP;
        boolean hov = isOver(mx, my, bx, y, QBTN_W, QBTN_H);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(bx, y, bx + QBTN_W, y + QBTN_H, hov ? 0xFF3A3A5A : 0xFF222244);
        drawRect(bx, y, bx + QBTN_W, y + 1, 0xFF6666AA);
        drawRect(bx, y, bx + 1, y + QBTN_H, 0xFF444466);
        drawRect(bx + QBTN_W - 1, y, bx + QBTN_W, y + QBTN_H, 0xFF444466);
        drawRect(bx, y + QBTN_H - 1, bx + QBTN_W, y + QBTN_H, 0xFF444466);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        fr.func_175063_a("?", bx + 4.0F, y + 3, hov ? 0xFFFFFFFF : 0xFF8888CC);
        if (hov) activeTooltip = TextureFieldTooltip.HELP;
    }

    private void drawBrowseBtn(FontRenderer fr, int fx, int fw, int y, int mx, int my) {
        int bx = fx + fw + BROWSE_GAP + QBTN_W + BROWSE_GAP;
        boolean hov = isOver(mx, my, bx, y, BROWSE_BTN_W, FIELD_H);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(bx, y, bx + BROWSE_BTN_W, y + FIELD_H, hov ? 0xFF2A3A2A : 0xFF1A2A1A);
        drawRect(bx, y, bx + BROWSE_BTN_W, y + 1, 0xFF55AA55);
        drawRect(bx, y, bx + 1, y + FIELD_H, 0xFF444444);
        drawRect(bx + BROWSE_BTN_W - 1, y, bx + BROWSE_BTN_W, y + FIELD_H, 0xFF444444);
        drawRect(bx, y + FIELD_H - 1, bx + BROWSE_BTN_W, y + FIELD_H, 0xFF444444);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        String lbl = "...";
        int lw = fr.func_78256_a(lbl);
        fr.func_175063_a(lbl, bx + (BROWSE_BTN_W - lw) / 2.0f, y + 3, hov ? 0xFF88CC88 : 0xFF55AA55);
    }

    private void drawIdentityTab(FontRenderer fr, int mx, int my) {
        int x = cx();
        activeTooltip = null;

        // Row 0 shows the lineage ID as a dark box with grey text rather than a text field, so it
        // can't be edited or focused.
        fr.func_78276_b("Lineage ID:", x, rowY(0) + 3, 0xFF888888);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(x + LABEL_W, rowY(0), x + LABEL_W + fieldW(), rowY(0) + FIELD_H, 0xFF111111);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        fr.func_78276_b(lineageId + " (read-only)", x + LABEL_W + 3, rowY(0) + 3, 0xFF555555);

        fr.func_78276_b("Display Name:", x, labelYDisplayName + 3, 0xFF888888);
        if (fieldDisplayName != null) fieldDisplayName.func_146194_f();

        fr.func_78276_b("Description:", x, labelYDescription + 3, 0xFF888888);
        if (fieldDescription != null) fieldDescription.func_146194_f();

        fr.func_175063_a("Permissions:", x, labelYPermissionsHeader + 2, 0xFF9955CC);
        drawPerms(fr, mx, my);

        // Checked after drawPerms so this tooltip replaces any other tooltip set earlier in the
        // frame.
        if (cbAllowOthers != null && cbAllowOthers.isHovered(mx, my)) {
            activeTooltip = TIP_ALLOW_OTHERS;
        }
    }

    private void drawTextureAbilitiesTab(FontRenderer fr, int mx, int my) {
        int x = cx();
        int fw = fieldW();
        activeTooltip = null;

        fr.func_78276_b("Ketsuryugan texture:", x, labelYTexture + 3, 0xFF888888);
        if (fieldKetsuryuganTexture != null) fieldKetsuryuganTexture.func_146194_f();
        drawQBtn(fr, x + LABEL_W, fw, labelYTexture, mx, my);
        drawBrowseBtn(fr, x + LABEL_W, fw, labelYTexture, mx, my);

        fr.func_175063_a("Ketsuryugan Abilities (R/G/V/C):", x, labelYAbilities + 2, 0xFF9955CC);
        if (abilityList != null) abilityList.draw(fr, mx, my);
    }

    private void drawPerms(FontRenderer fr, int mx, int my) {
        int x = cx();

        if (cbAllowOthers != null) cbAllowOthers.draw(fr, mx, my);

        fr.func_175063_a("Player UUIDs:", x, labelYUUIDs + 2, 0xFF888888);

        for (int i = 0; i < uuidFields.size(); i++) {
            uuidFields.get(i).func_146194_f();
            int[] rb = removeButtons.get(i);
            boolean rh = isOver(mx, my, rb[0], rb[1], rb[2], rb[3]);
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            drawRect(rb[0], rb[1], rb[0] + rb[2], rb[1] + rb[3], rh ? 0xFF5A1A1A : 0xFF3A1A1A);
            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            fr.func_175063_a("\u00d7", rb[0] + 5.0F, rb[1] + 3, rh ? 0xFFFF4444 : 0xFFCC4444);
        }

        if (addUuidBtn != null) {
            boolean ah = isOver(mx, my, addUuidBtn[0], addUuidBtn[1], addUuidBtn[2], addUuidBtn[3]);

            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            drawRect(addUuidBtn[0], addUuidBtn[1], addUuidBtn[0] + addUuidBtn[2], addUuidBtn[1] + addUuidBtn[3], ah ? 0xFF2A3A2A : 0xFF1A2A1A);
            drawRect(addUuidBtn[0], addUuidBtn[1], addUuidBtn[0] + addUuidBtn[2], addUuidBtn[1] + 1, 0xFF444444);

            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            fr.func_175063_a("+ Add UUID", addUuidBtn[0] + 4.0F, addUuidBtn[1] + 2, ah ? 0xFF88CC88 : 0xFF55AA55);
        }
    }

    private void drawFooter(FontRenderer fr, int mx, int my) {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(gui.panelX + 1, gui.panelY + GuiCustomDojutsuManager.PANEL_H - FOOTER_H, gui.panelX + GuiCustomDojutsuManager.PANEL_W - 1, gui.panelY + GuiCustomDojutsuManager.PANEL_H - FOOTER_H + 1, 0xFF444444);
        GL11.glPopAttrib();

        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

        cancelHovered = isOver(mx, my, cancelBtnX, cancelBtnY, CANCEL_W, CANCEL_H);
        saveHovered = isOver(mx, my, saveBtnX, saveBtnY, SAVE_W, SAVE_H);

        drawBtn(cancelBtnX, cancelBtnY, CANCEL_W, CANCEL_H, "Cancel", cancelHovered, 0xFFCC4444, fr);
        drawBtn(saveBtnX, saveBtnY, SAVE_W, SAVE_H, "Save Changes", saveHovered, 0xFF44AA44, fr);
    }

    private void drawBtn(int bx, int by, int bw, int bh, String label, boolean hov, int accent, FontRenderer fr) {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(bx, by, bx + bw, by + bh, hov ? 0xFF3A3A3A : 0xFF222222);
        drawRect(bx, by, bx + bw, by + 1, accent);
        drawRect(bx, by, bx + 1, by + bh, 0xFF444444);
        drawRect(bx + bw - 1, by, bx + bw, by + bh, 0xFF444444);
        drawRect(bx, by + bh - 1, bx + bw, by + bh, 0xFF444444);

        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

        int lw = fr.func_78256_a(label);
        fr.func_175063_a(label, bx + (bw - lw) / 2.0f, by + 4, hov ? 0xFFFFFFFF : 0xFFCCCCCC);
    }

    // ===== INPUT =====

    public void mouseClicked(int mx, int my, int button) {
        // Only the left button is handled.
        if (button != 0) return;

        // An open texture browser takes the click first; if it consumes it, nothing underneath
        // reacts.
        if (textureBrowser.mouseClicked(mx, my, button)) return;

        int newTab = tabBar.mouseClicked(mx, my);
        // The widgets of the old tab are written into the working copy before they are rebuilt for
        // the new tab; without this, edits would be lost on every tab change.
        if (newTab >= 0) {
            flushCurrentTabToLineage();
            tabBar.setSelected(newTab);
            buildTabContent(newTab);
            return;
        }

        if (cancelHovered) {
            // Returns to the view with the lineage as it was before editing, without sending
            // anything to the server.
            gui.showKetsuryuganView(lineageId, originalLineage);
            return;
        }
        // Save relies on saveHovered from the last drawFooter call, not on a fresh hit test.
        if (saveHovered) {
            doSave();
            return;
        }

        int x = cx(), fw = fieldW();

        switch (tabBar.getSelected()) {
            case 0:
                if (fieldDisplayName != null) fieldDisplayName.func_146192_a(mx, my, 0);
                if (fieldDescription != null) fieldDescription.func_146192_a(mx, my, 0);
                clickPerms(mx, my);
                break;
            case 1:
                // The browse hit test comes before field focusing and returns, so the click that
                // opens the browser doesn't also change focus.
                if (isBrowseBtn(mx, my, x + LABEL_W, fw, labelYTexture)) {
                    openBrowser(fieldKetsuryuganTexture, mx, my);
                    return;
                }
                if (fieldKetsuryuganTexture != null) fieldKetsuryuganTexture.func_146192_a(mx, my, 0);
                if (abilityList != null) abilityList.mouseClicked(mx, my);
                break;
        }
    }

    private void openBrowser(GuiTextField t, int mx, int my) {
        textureBrowser.open(t, mx, my, gui.panelX + GuiCustomDojutsuManager.PANEL_W, gui.panelY + GuiCustomDojutsuManager.PANEL_H, gui.getFontRenderer());
    }

    private void clickPerms(int mx, int my) {
        if (cbAllowOthers != null) cbAllowOthers.mouseClicked(mx, my);
        for (GuiTextField tf : uuidFields) tf.func_146192_a(mx, my, 0);

        // Example: rows "a", "", "b" and a click on the remove button of row 2. The field is
        // removed first, then the sync keeps ["a"]. Syncing first would give ["a","b"], and index
        // 2 would point past its end.
        for (int i = removeButtons.size() - 1; i >= 0; i--) {
            int[] rb = removeButtons.get(i);
            if (isOver(mx, my, rb[0], rb[1], rb[2], rb[3])) {
                // drop the clicked row before syncing so blank rows cannot shift the index
                uuidFields.remove(i);
                syncUUIDs();
                rebuildUUIDFields();
                return;
            }
        }

        if (addUuidBtn != null && isOver(mx, my, addUuidBtn[0], addUuidBtn[1], addUuidBtn[2], addUuidBtn[3])) {
            // Syncs first so typed text is kept and blank rows are dropped, then adds one empty
            // entry. Rows "a", "" become "a" plus a single new blank row.
            syncUUIDs();
            if (workingLineage.player_uuids == null)
                workingLineage.player_uuids = new ArrayList<>();
            workingLineage.player_uuids.add("");
            rebuildUUIDFields();
        }
    }

    public void mouseReleased(int mx, int my, int button) {
        textureBrowser.mouseReleased(mx, my, button);
    }

    public void handleMouseInput() {
        // The overlay gets the mouse position as LWJGL reports it, and while it is open, scrolling
        // never reaches the ability list.
        int mx = Mouse.getX(), my = Mouse.getY();
        textureBrowser.handleMouseInput(mx, my);
        if (textureBrowser.isOpen()) return;
        if (tabBar.getSelected() == 1 && abilityList != null) abilityList.handleMouseInput();

    }

    public void keyTyped(char c, int key) {
        // Keys go to the browser first; every field of the current tab then gets the rest and
        // ignores it unless it has focus.
        if (textureBrowser.keyTyped(c, key)) return;

        switch (tabBar.getSelected()) {
            case 0:
                if (fieldDisplayName != null) fieldDisplayName.func_146201_a(c, key);
                if (fieldDescription != null) fieldDescription.func_146201_a(c, key);
                for (GuiTextField tf : uuidFields) tf.func_146201_a(c, key);
                break;
            case 1:
                if (fieldKetsuryuganTexture != null) fieldKetsuryuganTexture.func_146201_a(c, key);
                break;
        }
    }

    /**
     * Ticks each live text field so cursors blink, plus the browser's own update.
     */
    public void updateScreen() {
        textureBrowser.updateScreen();
        if (fieldDisplayName != null) fieldDisplayName.func_146178_a();
        if (fieldDescription != null) fieldDescription.func_146178_a();
        if (fieldKetsuryuganTexture != null) fieldKetsuryuganTexture.func_146178_a();
        for (GuiTextField tf : uuidFields) tf.func_146178_a();
    }

    // ===== SAVE =====

    private void doSave() {
        // Writes only the open tab's widgets; values from the other tab are already in the copy
        // from the last tab switch.
        flushCurrentTabToLineage();
        JutsuPacketHandler.INSTANCE.sendToServer(SaveLineagePacket.forKetsuryugan(lineageId, workingLineage));
        // The view gets the local working copy at once, without waiting for any reply from the
        // server.
        gui.showKetsuryuganView(lineageId, workingLineage);
    }

    private void flushCurrentTabToLineage() {
        switch (tabBar.getSelected()) {
            case 0:
                // Text values are trimmed, so surrounding spaces are never stored.
                if (fieldDisplayName != null) workingLineage.display_name = fieldDisplayName.func_146179_b().trim();
                if (fieldDescription != null) workingLineage.description = fieldDescription.func_146179_b().trim();
                if (cbAllowOthers != null) workingLineage.allow_others = cbAllowOthers.isChecked();
                syncUUIDs();
                break;
            case 1:
                if (fieldKetsuryuganTexture != null)
                    workingLineage.ketsuryugan_texture = fieldKetsuryuganTexture.func_146179_b().trim();
                // Abilities are stored in the order the list reports, which replaces the previous
                // list.
                if (abilityList != null) workingLineage.abilities = abilityList.getOrdered();
                break;
        }
    }

    /**
     * Replaces player_uuids with a new list of trimmed, non-empty field values. Blank rows vanish,
     * so list indices can differ from row indices after a sync.
     */
    private void syncUUIDs() {
        List<String> u = new ArrayList<>();
        for (GuiTextField tf : uuidFields) {
            String v = tf.func_146179_b().trim();
            if (!v.isEmpty()) u.add(v);
        }
        workingLineage.player_uuids = u;
    }

    // ===== HELPERS =====

    private GuiTextField tf(int id, int x, int y, int w) {
        GuiTextField f = new GuiTextField(id, gui.getFontRenderer(), x, y, w, FIELD_H);
        // Fields accept up to 512 characters and draw their own background box.
        f.func_146203_f(512);
        f.func_146185_a(true);
        return f;
    }

    private static String nvl(String s) {
        return s != null ? s : "";
    }

    private static boolean isOver(int mx, int my, int bx, int by, int bw, int bh) {
        // The bounds are inclusive on both edges, so a 14-wide button answers on 15 pixel columns.
        return mx >= bx && mx <= bx + bw && my >= by && my <= by + bh;
    }

    private static void drawRect(int x1, int y1, int x2, int y2, int c) {
        Gui.func_73734_a(x1, y1, x2, y2, c);
    }

    /**
     * The lists are copied into new ArrayLists so editing never changes the original before save.
     * Null lists become empty lists, while string fields are shared as is.
     */
    private static CustomDojutsuConfig.KetsuryuganLineage deepCopy(CustomDojutsuConfig.KetsuryuganLineage s) {
        CustomDojutsuConfig.KetsuryuganLineage d = new CustomDojutsuConfig.KetsuryuganLineage();
        d.display_name = s.display_name;
        d.player_name = s.player_name;
        d.player_uuid = s.player_uuid;
        d.player_uuids = s.player_uuids != null ? new ArrayList<>(s.player_uuids) : new ArrayList<String>();
        d.allow_others = s.allow_others;
        d.description = s.description;
        d.ketsuryugan_texture = s.ketsuryugan_texture;
        d.abilities = s.abilities != null ? new ArrayList<>(s.abilities) : new ArrayList<String>();
        return d;
    }
}
