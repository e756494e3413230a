/*
 * Drives the edit screen for one Byakugan lineage inside GuiCustomDojutsuManager. The screen has
 * three tabs: identity with permissions, textures, and abilities, plus a Cancel/Save footer.
 * setLineage must run before onEnter. It stores the id and a deep copy that every widget reads
 * from and writes back to, while the passed object is kept as it was for Cancel. onEnter lays out
 * the tab bar and footer and builds tab 0. Each tab switch flushes the visible widgets into the
 * copy, drops them and builds the next tab's widgets from the copy. The host forwards drawing,
 * clicks, keys, raw mouse input and ticks here, and the texture browser overlay gets first claim
 * on input whenever it is open. Saving flushes the current tab, sends the copy to the server and
 * returns to the view screen.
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

public class EditByakuganState {

    // ── Layout ───────────────────────────────────────────────────────────────
    private static final int HEADER_H  = 20;
    private static final int TAB_H     = 16;
    /**
     * Content starts two pixels below the tab bar, leaving room for the one-pixel divider that
     * drawScreen paints at HEADER_H + TAB_H.
     */
    private static final int CONTENT_TOP = HEADER_H + TAB_H + 2;  // y=38 (rel)
    private static final int FOOTER_H  = 26;
    private static final int INDENT    = 8;
    private static final int LABEL_W   = 130;
    private static final int FIELD_H   = 14;
    private static final int ROW_GAP   = 3;
    /**
     * The ? button and the browse button sit to the right of each texture field. fieldW subtracts
     * both widths and BROWSE_GAP, so changing any of these constants shifts every field width on
     * both editable tabs.
     */
    private static final int QBTN_W    = 14;
    private static final int QBTN_H    = 14;
    private static final int BROWSE_BTN_W  = 14;
    private static final int BROWSE_GAP    = 2;

    // ── Tab labels ────────────────────────────────────────────────────────────
    private static final List<String> TAB_LABELS =
            Arrays.asList("Identity", "Textures", "Abilities");

    // ── Tooltip texts ─────────────────────────────────────────────────────────
    private static final List<String> TIP_CAN_EVOLVE_TENSEIGAN = Arrays.asList(
            TextFormatting.GRAY + "Allows this lineage to awaken",
            TextFormatting.GRAY + "the Tenseigan.");

    private static final List<String> TIP_CAN_EVOLVE_TCM = Arrays.asList(
            TextFormatting.GRAY + "Allows entering Tenseigan",
            TextFormatting.GRAY + "Chakra Mode.");

    private static final List<String> TIP_ALLOW_OTHERS = Arrays.asList(
            TextFormatting.GRAY + "If checked, any player can use",
            TextFormatting.GRAY + "this lineage - not just the",
            TextFormatting.GRAY + "UUIDs listed below.");

    // ── State ────────────────────────────────────────────────────────────────
    private final GuiCustomDojutsuManager gui;
    /**
     * A single overlay serves all four browsable texture fields. While it is open it is drawn last
     * and gets clicks, releases, keys and raw mouse input before any tab widget does.
     */
    private final TextureBrowserOverlay textureBrowser = new TextureBrowserOverlay();

    /**
     * Shown in the header and the read-only Lineage ID box, and used as the key in the save packet
     * and in both view-screen calls.
     */
    private String lineageId;
    /**
     * The editable deep copy. Every build method reads from it and flushCurrentTabToLineage writes
     * into it, so it always holds the latest flushed values of all tabs.
     */
    private CustomDojutsuConfig.ByakuganLineage workingLineage;
    /**
     * The object passed to setLineage. This class never writes to it, and it is handed back
     * unchanged on Cancel.
     */
    private CustomDojutsuConfig.ByakuganLineage originalLineage;

    private TabBar tabBar;

    // ── Identity tab ─────────────────────────────────────────────────────────
    private GuiTextField fieldDisplayName;
    /**
     * The labelY fields are screen y positions fixed by the build methods and reused by the draw
     * and click methods so that labels, fields and buttons line up. Values belonging to a tab that
     * is not currently built are left over from its last build.
     */
    private int labelYDisplayName;

    private GuiTextField fieldDescription;
    private int labelYDescription;

    private int labelYEvolutionFlags;
    private Checkbox cbCanEvolveTenseigan;
    private Checkbox cbCanEvolveTCM;

    private int labelYPermissionsHeader;

    /**
     * Chosen during drawing from whatever is hovered and shown at the end of drawScreen. The
     * identity and textures draws reset it to null first, so later hovers in the same frame
     * overwrite earlier ones.
     */
    private List<String> activeTooltip = null;

    // ── Textures tab ─────────────────────────────────────────────────────────
    private GuiTextField fieldByakuganTexture;

    private int labelYByakuganTexture;

    private GuiTextField fieldTenseiganTexture;
    private int labelYTenseiganTexture;

    private GuiTextField fieldTCMTexture;
    private int labelYTCMTexture;

    private GuiTextField fieldTCMArmorTexture;
    private int labelYTCMArmorTexture;

    private GuiTextField fieldTCMParticleColor;
    private int labelYTCMParticleColor;

    // ── Abilities tab ─────────────────────────────────────────────────────────
    private int labelYAbilities;
    private MultiSelectList abilityList;

    // ── Permissions section ───────────────────────────────────────────────────
    private Checkbox cbAllowOthers;

    private int labelYUUIDs;
    /**
     * Parallel lists: entry i of removeButtons holds {x, y, w, h} of the remove button beside
     * field i. Both are cleared and refilled together by rebuildUUIDFields, and drawPerms relies
     * on their sizes matching.
     */
    private List<GuiTextField> uuidFields = new ArrayList<>();
    private List<int[]> removeButtons = new ArrayList<>();
    /**
     * Same {x, y, w, h} layout as a remove button. It is null whenever the identity tab is not
     * built, which is how drawPerms and clickPerms skip it.
     */
    private int[] addUuidBtn;

    // ── Footer buttons ───────────────────────────────────────────────────────
    private int cancelBtnX, cancelBtnY;
    private static final int CANCEL_W = 70, CANCEL_H = 16;
    private int saveBtnX, saveBtnY;
    private static final int SAVE_W = 90, SAVE_H = 16;
    /**
     * Set in drawFooter from the pointer position of the last drawn frame. mouseClicked tests
     * these flags rather than the click point, so Cancel or Save only react after a frame has been
     * drawn with the pointer over them.
     */
    private boolean cancelHovered, saveHovered;

    // ─────────────────────────────────────────────────────────────────────────
    public EditByakuganState(GuiCustomDojutsuManager gui) {
        this.gui = gui;
    }

    // ── setLineage ────────────────────────────────────────────────────────────

    public void setLineage(String id, CustomDojutsuConfig.ByakuganLineage lineage) {
        // The working copy absorbs every edit, so Cancel can show the passed lineage as it was.
        // lineage must not be null because deepCopy reads its fields directly.
        this.lineageId = id;
        this.workingLineage = deepCopy(lineage);
        this.originalLineage = lineage;
    }

    // ── onEnter ───────────────────────────────────────────────────────────────

    public void onEnter() {
        // Closing first keeps a browser left open from an earlier visit from reappearing over the
        // freshly built widgets.
        textureBrowser.close();
        tabBar = new TabBar(gui.panelX + 1, gui.panelY + HEADER_H,
                GuiCustomDojutsuManager.PANEL_W - 2, TAB_LABELS, 0);

        // The footer divider is drawn at PANEL_H - FOOTER_H. The buttons start 5 px below it, and
        // at 16 px tall they leave 5 px free at the bottom of the 26-px footer.
        int fy = gui.panelY + GuiCustomDojutsuManager.PANEL_H - FOOTER_H + 5;
        cancelBtnX = gui.panelX + INDENT;
        cancelBtnY = fy;
        // Right-aligns Save so that its right edge sits INDENT pixels inside the panel, mirroring
        // Cancel's left margin.
        saveBtnX   = gui.panelX + GuiCustomDojutsuManager.PANEL_W - INDENT - SAVE_W;
        saveBtnY   = fy;

        // Builds tab 0 to match the tab bar's initial selection. The two must agree because
        // drawing, clicking and flushing all switch on tabBar.getSelected().
        buildTabContent(0);
    }

    // ── Coordinate helpers ───────────────────────────────────────────────────

    private int cx() { return gui.panelX + INDENT; }
    private int cy() { return gui.panelY + CONTENT_TOP; }
    private int cw() { return GuiCustomDojutsuManager.PANEL_W - INDENT * 2; }
    private int ch() { return GuiCustomDojutsuManager.PANEL_H - CONTENT_TOP - FOOTER_H; }

    /**
     * The content width minus the label column, the ? button, one gap, the browse button and a
     * 10-px margin, i.e. cw() - 170. If cw() were 300, fields would be 130 wide.
     */
    private int fieldW() { return cw() - LABEL_W - QBTN_W - BROWSE_GAP - BROWSE_BTN_W - 10; }

    /**
     * Each row is 17 px (14 for the field plus 3 gap), so row 2 lies at cy() + 34.
     */
    private int rowY(int r) { return cy() + r * (FIELD_H + ROW_GAP); }

    /**
     * This x must match drawBrowseBtn's. Here it is the field end + BROWSE_GAP + QBTN_W +
     * BROWSE_GAP, and there the field end + QBTN_W + BROWSE_GAP + 2. Both equal the field end + 18
     * only while BROWSE_GAP is 2.
     */
    private boolean isBrowseBtn(int mx, int my, int fieldX, int fw, int y) {
        int bx = fieldX + fw + BROWSE_GAP + QBTN_W + BROWSE_GAP;
        return isOver(mx, my, bx, y, BROWSE_BTN_W, FIELD_H);
    }

    // ── Build tab content ────────────────────────────────────────────────────

    private void buildTabContent(int tab) {
        // Every widget reference is cleared before building, so only the chosen tab's widgets
        // exist. The draw, click, key, tick and flush code skip null widgets, which is how they
        // ignore the other tabs.
        fieldDisplayName = null;
        fieldDescription = null;
        cbCanEvolveTenseigan = null;
        cbCanEvolveTCM = null;
        fieldByakuganTexture = null;
        fieldTenseiganTexture = null;
        fieldTCMTexture = null;
        fieldTCMArmorTexture = null;
        fieldTCMParticleColor = null;

        abilityList = null;

        cbAllowOthers = null;
        uuidFields.clear();
        removeButtons.clear();
        addUuidBtn = null;

        // An index outside 0–2 leaves every widget null, and the tab then draws and accepts
        // nothing.
        switch (tab) {
            case 0: buildIdentityTab(); break;
            case 1: buildTexturesTab(); break;
            case 2: buildAbilitiesTab(); break;
        }
    }

    // ── Identity tab ─────────────────────────────────────────────────────────

    private void buildIdentityTab() {
        int x  = cx();
        int fw = fieldW();
        // Starts at row 1 because row 0 holds the read-only Lineage ID, which drawIdentityTab
        // paints directly without a widget.
        int row = 1;

        labelYDisplayName = rowY(row);
        fieldDisplayName = tf(0, x + LABEL_W, labelYDisplayName, fw);
        fieldDisplayName.func_146180_a(nvl(workingLineage.display_name));
        row++;

        labelYDescription = rowY(row);
        fieldDescription = tf(1, x + LABEL_W, labelYDescription, fw);
        fieldDescription.func_146180_a(nvl(workingLineage.description));
        row++;

        // The flags heading takes a row of its own, so the two checkboxes land on rows 4 and 5.
        labelYEvolutionFlags = rowY(row);
        row++;
        cbCanEvolveTenseigan = new Checkbox(x, rowY(row), "Can evolve to Tenseigan",
                workingLineage.can_evolve_to_tenseigan);
        row++;
        cbCanEvolveTCM = new Checkbox(x, rowY(row), "Can evolve to TCM",
                workingLineage.can_evolve_to_tcm);
        row++;

        row++; // gap before Permissions section

        labelYPermissionsHeader = rowY(row);
        row++;

        // After the gap row and the heading row the section starts at row 8, i.e. cy() + 136.
        int permsY = rowY(row);
        buildPerms(permsY);
    }

    // ── Textures tab ─────────────────────────────────────────────────────────

    private void buildTexturesTab() {
        int x  = cx();
        int fw = fieldW();
        int row = 0;

        labelYByakuganTexture = rowY(row);
        // Texture fields use ids 10–14, the identity fields 0–1 and the UUID rows 100 upward, so
        // ids never collide across tabs.
        fieldByakuganTexture = tf(10, x + LABEL_W, labelYByakuganTexture, fw);
        fieldByakuganTexture.func_146180_a(nvl(workingLineage.byakugan_texture));
        row++;

        labelYTenseiganTexture = rowY(row);
        fieldTenseiganTexture = tf(11, x + LABEL_W, labelYTenseiganTexture, fw);
        fieldTenseiganTexture.func_146180_a(nvl(workingLineage.tenseigan_texture));
        row++;

        labelYTCMTexture = rowY(row);
        fieldTCMTexture = tf(12, x + LABEL_W, labelYTCMTexture, fw);
        fieldTCMTexture.func_146180_a(nvl(workingLineage.tcm_texture));
        row++;

        labelYTCMArmorTexture = rowY(row);
        fieldTCMArmorTexture = tf(13, x + LABEL_W, labelYTCMArmorTexture, fw);
        fieldTCMArmorTexture.func_146180_a(nvl(workingLineage.tcm_armor_texture));
        row++;

        // The particle colour row is the only texture row with no ? or browse button. mouseClicked
        // has no browse check for it, and drawTexturesTab prints a format hint under it instead.
        labelYTCMParticleColor = rowY(row);
        fieldTCMParticleColor = tf(14, x + LABEL_W, labelYTCMParticleColor, fw);
        fieldTCMParticleColor.func_146180_a(nvl(workingLineage.tcm_particle_color));
    }

    // ── Abilities tab ─────────────────────────────────────────────────────────

    private void buildAbilitiesTab() {
        int x  = cx();
        int row = 0;

        labelYAbilities = rowY(row);
        // The list starts 12 px under its heading. Since labelYAbilities equals cy(), lh works out
        // to ch() - 14, which ends the list 2 px above the footer divider.
        int ly = labelYAbilities + 12;
        int lh = cy() + ch() - ly - 2;

        // A null ability list is replaced by a fresh empty list here. Only the flush on leaving
        // the tab or saving writes the selection back into the working copy.
        abilityList = new MultiSelectList(x, ly, cw() - 6, lh,
                DojutsuAbilityPool.ALL_ABILITIES,
                workingLineage.abilities != null ? workingLineage.abilities : new ArrayList<>());
    }

    // ── Permissions section ───────────────────────────────────────────────────

    private void buildPerms(int y) {
        int x = cx();

        // The checkbox sits 4 px into the section, the UUID heading 28 px in, and the first UUID
        // field 40 px in (heading + 12).
        cbAllowOthers = new Checkbox(x, y + 4,
                "Allow others (any player can use this lineage)",
                workingLineage.allow_others);

        labelYUUIDs = y + 28;
        rebuildUUIDFields();
    }

    /**
     * Recreates every UUID row from workingLineage.player_uuids, so callers must first write the
     * typed text back into that list or it is lost. Rows start at labelYUUIDs + 12 and are 17 px
     * apart. With two UUIDs, the fields sit at +12 and +29 and the add button at +12 + 34 + 4 =
     * +50 below the heading.
     */
    private void rebuildUUIDFields() {
        uuidFields.clear();
        removeButtons.clear();

        int x  = cx();
        int baseY = labelYUUIDs + 12;
        int fw = cw() - 26;

        List<String> uuids = workingLineage.player_uuids != null
                ? workingLineage.player_uuids : new ArrayList<>();

        for (int i = 0; i < uuids.size(); i++) {
            int fy = baseY + i * (FIELD_H + ROW_GAP);
            // Width cw() - 26 leaves room for the 18-wide remove button placed 2 px after the
            // field, with 6 px to spare.
            GuiTextField f = tf(100 + i, x, fy, fw);
            f.func_146180_a(uuids.get(i));
            uuidFields.add(f);
            // The remove button is 1 px lower and 2 px shorter than the field, so it sits centred
            // in the 14-px row.
            removeButtons.add(new int[]{x + fw + 2, fy + 1, 18, 12});
        }
        addUuidBtn = new int[]{x, baseY + uuids.size() * (FIELD_H + ROW_GAP) + 4, 80, 14};
    }

    // ── drawScreen ───────────────────────────────────────────────────────────

    public void drawScreen(int mx, int my, float pt) {
        FontRenderer fr = gui.getFontRenderer();

        // The attribute push/pop keeps the GL state changes of the rectangle from leaking into the
        // text and widgets drawn after it. The same pattern wraps every rectangle in this class.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(gui.panelX+1, gui.panelY+3,
                gui.panelX+GuiCustomDojutsuManager.PANEL_W-1, gui.panelY+HEADER_H,
                0xFF222222);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
        fr.func_175063_a("Edit Byakugan: " + lineageId, gui.panelX + INDENT, gui.panelY + 7, 0xFF88AACC);

        tabBar.draw(fr, mx, my);

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(gui.panelX+1, gui.panelY+HEADER_H+TAB_H,
                gui.panelX+GuiCustomDojutsuManager.PANEL_W-1,
                gui.panelY+HEADER_H+TAB_H+1, 0xFF444444);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);

        // Only the selected tab is drawn, matching the single tab whose widgets buildTabContent
        // created.
        switch (tabBar.getSelected()) {
            case 0: drawIdentityTab(fr, mx, my);           break;
            case 1: drawTexturesTab(fr, mx, my);           break;
            case 2: drawAbilitiesTab(fr, mx, my);          break;
        }

        drawFooter(fr, mx, my);

        // The browser is drawn after the tab content and footer so it covers them, and the tooltip
        // is held back while it is open so it does not overlap the overlay.
        textureBrowser.draw(fr, mx, my);

        if (activeTooltip != null && !textureBrowser.isOpen()) {
            gui.drawTooltip(activeTooltip, mx, my);
        }
    }

    // ── Shared helpers ───────────────────────────────────────────────────────

    private void drawQBtn(FontRenderer fr, int fx, int fw, int y, int mx, int my) {
        // The ? button sits 2 px right of the field end. Hovering it sets the shared texture help
        // text as the tooltip, replacing anything chosen earlier in the frame.
        int bx = fx + fw + 2;
        boolean hov = isOver(mx, my, bx, y, QBTN_W, QBTN_H);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(bx, y, bx+QBTN_W, y+QBTN_H, hov ? 0xFF3A3A5A : 0xFF222244);
        drawRect(bx, y, bx+QBTN_W, y+1, 0xFF6666AA);
        drawRect(bx, y, bx+1, y+QBTN_H, 0xFF444466);
        drawRect(bx+QBTN_W-1, y, bx+QBTN_W, y+QBTN_H, 0xFF444466);
        drawRect(bx, y+QBTN_H-1, bx+QBTN_W, y+QBTN_H, 0xFF444466);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
        fr.func_175063_a("?", bx + 4.0F, y + 3, hov ? 0xFFFFFFFF : 0xFF8888CC);
        if (hov) activeTooltip = TextureFieldTooltip.HELP;
    }

    private void drawBrowseBtn(FontRenderer fr, int fx, int fw, int y, int mx, int my) {
        // With the current constants this is the field end + 18, i.e. 2 px past the ? button's
        // right edge at the field end + 16.
        int bx = fx + fw + QBTN_W + BROWSE_GAP + 2;
        boolean hov = isOver(mx, my, bx, y, BROWSE_BTN_W, FIELD_H);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(bx, y, bx+BROWSE_BTN_W, y+FIELD_H, hov ? 0xFF2A3A2A : 0xFF1A2A1A);
        drawRect(bx, y, bx+BROWSE_BTN_W, y+1, 0xFF55AA55);
        drawRect(bx, y, bx+1, y+FIELD_H, 0xFF444444);
        drawRect(bx+BROWSE_BTN_W-1, y, bx+BROWSE_BTN_W, y+FIELD_H, 0xFF444444);
        drawRect(bx, y+FIELD_H-1, bx+BROWSE_BTN_W, y+FIELD_H, 0xFF444444);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
        String lbl = "..."; int lw = fr.func_78256_a(lbl);
        // Centres the label horizontally inside the 14-px button using the rendered string width.
        fr.func_175063_a(lbl, bx + (BROWSE_BTN_W - lw)/2.0F, y + 3, hov ? 0xFF88CC88 : 0xFF55AA55);
    }

    // ── Identity tab draw ─────────────────────────────────────────────────────

    private void drawIdentityTab(FontRenderer fr, int mx, int my) {
        int x = cx();
        // The reset means a tooltip only survives while something is still hovered. Later checks
        // win, in this order: Tenseigan flag, TCM flag, then Allow others.
        activeTooltip = null;

        fr.func_78276_b("Lineage ID:", x, rowY(0)+3, 0xFF888888);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        // The Lineage ID is painted as a dark box with grey text rather than a text field, so it
        // cannot be edited and is never flushed.
        drawRect(x+LABEL_W, rowY(0), x+LABEL_W+fieldW(), rowY(0)+FIELD_H, 0xFF111111);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
        fr.func_78276_b(lineageId + " (read-only)", x+LABEL_W+3, rowY(0)+3, 0xFF555555);

        fr.func_78276_b("Display Name:", x, labelYDisplayName+3, 0xFF888888);
        if (fieldDisplayName != null) fieldDisplayName.func_146194_f();

        fr.func_78276_b("Description:", x, labelYDescription+3, 0xFF888888);
        if (fieldDescription != null) fieldDescription.func_146194_f();

        fr.func_175063_a("Evolution Flags:", x, labelYEvolutionFlags+2, 0xFF88AACC);
        if (cbCanEvolveTenseigan != null) {
            cbCanEvolveTenseigan.draw(fr, mx, my);
            if (cbCanEvolveTenseigan.isHovered(mx, my)) activeTooltip = TIP_CAN_EVOLVE_TENSEIGAN;
        }
        if (cbCanEvolveTCM != null) {
            cbCanEvolveTCM.draw(fr, mx, my);
            if (cbCanEvolveTCM.isHovered(mx, my)) activeTooltip = TIP_CAN_EVOLVE_TCM;
        }

        fr.func_175063_a("Permissions:", x, labelYPermissionsHeader+2, 0xFF88AACC);
        drawPerms(fr, mx, my);
        if (cbAllowOthers != null && cbAllowOthers.isHovered(mx, my)) {
            activeTooltip = TIP_ALLOW_OTHERS;
        }
    }

    // ── Textures tab draw ─────────────────────────────────────────────────────

    private void drawTexturesTab(FontRenderer fr, int mx, int my) {
        int x  = cx();
        int fw = fieldW();
        activeTooltip = null;

        fr.func_78276_b("Byakugan texture:", x, labelYByakuganTexture+3, 0xFF888888);
        if (fieldByakuganTexture != null) fieldByakuganTexture.func_146194_f();
        drawQBtn(fr, x + LABEL_W, fw, labelYByakuganTexture, mx, my);
        drawBrowseBtn(fr, x + LABEL_W, fw, labelYByakuganTexture, mx, my);

        fr.func_78276_b("Tenseigan texture:", x, labelYTenseiganTexture+3, 0xFF888888);
        if (fieldTenseiganTexture != null) fieldTenseiganTexture.func_146194_f();
        drawQBtn(fr, x + LABEL_W, fw, labelYTenseiganTexture, mx, my);
        drawBrowseBtn(fr, x + LABEL_W, fw, labelYTenseiganTexture, mx, my);

        fr.func_78276_b("TCM eye texture:", x, labelYTCMTexture+3, 0xFF888888);
        if (fieldTCMTexture != null) fieldTCMTexture.func_146194_f();
        drawQBtn(fr, x + LABEL_W, fw, labelYTCMTexture, mx, my);
        drawBrowseBtn(fr, x + LABEL_W, fw, labelYTCMTexture, mx, my);

        fr.func_78276_b("TCM armor texture:", x, labelYTCMArmorTexture+3, 0xFF888888);
        if (fieldTCMArmorTexture != null) fieldTCMArmorTexture.func_146194_f();
        drawQBtn(fr, x + LABEL_W, fw, labelYTCMArmorTexture, mx, my);
        drawBrowseBtn(fr, x + LABEL_W, fw, labelYTCMArmorTexture, mx, my);

        fr.func_78276_b("TCM particle color:", x, labelYTCMParticleColor+3, 0xFF888888);
        if (fieldTCMParticleColor != null) fieldTCMParticleColor.func_146194_f();
        // The hint is printed 2 px below the particle colour field, inset 3 px like the field
        // text.
        fr.func_78276_b("(e.g. 0xFF6B6B or FF6B6B)", cx() + LABEL_W + 3, labelYTCMParticleColor + FIELD_H + 2, 0xFF888888);
    }

    // ── Abilities tab draw ───────────────────────────────────────────────────

    private void drawAbilitiesTab(FontRenderer fr, int mx, int my) {
        fr.func_175063_a("Byakugan Abilities (R/G/V/C slots):", cx(), labelYAbilities+2, 0xFF88AACC);
        if (abilityList != null) abilityList.draw(fr, mx, my);
    }

    // ── Permissions section draw ──────────────────────────────────────────────

    private void drawPerms(FontRenderer fr, int mx, int my) {
        int x = cx();

        if (cbAllowOthers != null) cbAllowOthers.draw(fr, mx, my);

        fr.func_175063_a("Player UUIDs:",x,labelYUUIDs+2,0xFF888888);

        // Draws each field together with its remove button using the shared index. The button
        // brightens while the pointer is over it.
        for (int i = 0; i < uuidFields.size(); i++) {
            uuidFields.get(i).func_146194_f();
            int[] rb = removeButtons.get(i);
            boolean rh = isOver(mx,my,rb[0],rb[1],rb[2],rb[3]);
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            drawRect(rb[0],rb[1],rb[0]+rb[2],rb[1]+rb[3], rh ? 0xFF5A1A1A : 0xFF3A1A1A);
            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
            fr.func_175063_a("\u00d7", rb[0]+5.0F, rb[1]+3, rh ? 0xFFFF4444 : 0xFFCC4444);
        }

        if (addUuidBtn != null) {
            boolean ah = isOver(mx,my,addUuidBtn[0],addUuidBtn[1],addUuidBtn[2],addUuidBtn[3]);
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            drawRect(addUuidBtn[0],addUuidBtn[1],
                    addUuidBtn[0]+addUuidBtn[2], addUuidBtn[1]+addUuidBtn[3],
                    ah ? 0xFF2A3A2A : 0xFF1A2A1A);
            drawRect(addUuidBtn[0],addUuidBtn[1],
                    addUuidBtn[0]+addUuidBtn[2], addUuidBtn[1]+1, 0xFF444444);
            GL11.glPopAttrib();
            GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
            fr.func_175063_a("+ Add UUID", addUuidBtn[0]+4.0F, addUuidBtn[1]+2,
                    ah ? 0xFF88CC88 : 0xFF55AA55);
        }
    }

    // ── Footer draw ───────────────────────────────────────────────────────────

    private void drawFooter(FontRenderer fr, int mx, int my) {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(gui.panelX+1, gui.panelY+GuiCustomDojutsuManager.PANEL_H-FOOTER_H,
                gui.panelX+GuiCustomDojutsuManager.PANEL_W-1,
                gui.panelY+GuiCustomDojutsuManager.PANEL_H-FOOTER_H+1, 0xFF444444);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);

        // Recomputed every frame. mouseClicked reads these flags instead of testing the click
        // point itself.
        cancelHovered = isOver(mx, my, cancelBtnX, cancelBtnY, CANCEL_W, CANCEL_H);
        saveHovered   = isOver(mx, my, saveBtnX,   saveBtnY,   SAVE_W,   SAVE_H);

        drawBtn(cancelBtnX, cancelBtnY, CANCEL_W, CANCEL_H,
                "Cancel", cancelHovered, 0xFFCC4444, fr);
        drawBtn(saveBtnX,   saveBtnY,   SAVE_W,   SAVE_H,
                "Save Changes", saveHovered, 0xFF44AA44, fr);
    }

    private void drawBtn(int bx, int by, int bw, int bh,
                         String label, boolean hov, int accent, FontRenderer fr) {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        drawRect(bx, by, bx+bw, by+bh, hov ? 0xFF3A3A3A : 0xFF222222);
        drawRect(bx, by, bx+bw, by+1, accent);
        drawRect(bx, by, bx+1, by+bh, 0xFF444444);
        drawRect(bx+bw-1, by, bx+bw, by+bh, 0xFF444444);
        drawRect(bx, by+bh-1, bx+bw, by+bh, 0xFF444444);
        GL11.glPopAttrib();
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
        int lw = fr.func_78256_a(label);
        // Centres the label horizontally and places it 4 px down inside the 16-px button.
        fr.func_175063_a(label,bx+(bw-lw)/2.0F,by+4, hov ? 0xFFFFFFFF : 0xFFCCCCCC);
    }

    // ── mouseClicked ─────────────────────────────────────────────────────────

    public void mouseClicked(int mx, int my, int button) {
        // Only the left button is handled. Other buttons are dropped before even the texture
        // browser sees them.
        if (button != 0) return;

        // An open browser that claims the click stops everything else, so clicks on the overlay do
        // not reach the widgets beneath it.
        if (textureBrowser.mouseClicked(mx, my, button)) {
            return;
        }

        int newTab = tabBar.mouseClicked(mx, my);
        // A non-negative result is the tab that was hit. The flush must come before
        // buildTabContent, which discards the widgets and would lose any unflushed edits.
        if (newTab >= 0) {
            flushCurrentTabToLineage();
            tabBar.setSelected(newTab);
            buildTabContent(newTab);
            return;
        }

        // Cancel returns to the view screen with the original lineage. No packet is sent.
        if (cancelHovered) {
            gui.showByakuganView(lineageId, originalLineage);
            return;
        }
        // Save is checked after Cancel and before the tab content, so a click on either footer
        // button never also reaches a tab widget.
        if (saveHovered) { doSave(); return; }

        int x  = cx();
        int fw = fieldW();

        switch (tabBar.getSelected()) {
            case 0: clickIdentity(mx, my); break;
            case 1: {
                // Each browse hit returns at once, so that click is not also passed to the text
                // fields in clickTextures.
                if (isBrowseBtn(mx, my, x + LABEL_W, fw, labelYByakuganTexture)) {
                    openBrowser(fieldByakuganTexture, mx, my); return;
                }
                if (isBrowseBtn(mx, my, x + LABEL_W, fw, labelYTenseiganTexture)) {
                    openBrowser(fieldTenseiganTexture, mx, my); return;
                }
                if (isBrowseBtn(mx, my, x + LABEL_W, fw, labelYTCMTexture)) {
                    openBrowser(fieldTCMTexture, mx, my); return;
                }
                if (isBrowseBtn(mx, my, x + LABEL_W, fw, labelYTCMArmorTexture)) {
                    openBrowser(fieldTCMArmorTexture, mx, my); return;
                }
                clickTextures(mx, my);
                break;
            }
            case 2: {
                if (abilityList != null) abilityList.mouseClicked(mx, my);
                break;
            }
        }
    }

    private void openBrowser(GuiTextField t, int mx, int my) {
        // Targets the given text field and opens at the click point, passing the panel's right and
        // bottom edges to the overlay.
        textureBrowser.open(t, mx, my,
                gui.panelX+GuiCustomDojutsuManager.PANEL_W,
                gui.panelY+GuiCustomDojutsuManager.PANEL_H,
                gui.getFontRenderer());
    }

    /**
     * Every identity widget receives the click, and each decides for itself whether the point
     * falls on it.
     */
    private void clickIdentity(int mx, int my) {
        if (fieldDisplayName != null) fieldDisplayName.func_146192_a(mx,my,0);
        if (fieldDescription != null) fieldDescription.func_146192_a(mx,my,0);
        if (cbCanEvolveTenseigan != null) cbCanEvolveTenseigan.mouseClicked(mx,my);
        if (cbCanEvolveTCM != null) cbCanEvolveTCM.mouseClicked(mx,my);
        clickPerms(mx,my);
    }

    private void clickTextures(int mx, int my) {
        if (fieldByakuganTexture != null) fieldByakuganTexture.func_146192_a(mx,my,0);
        if (fieldTenseiganTexture != null) fieldTenseiganTexture.func_146192_a(mx,my,0);
        if (fieldTCMTexture != null) fieldTCMTexture.func_146192_a(mx,my,0);
        if (fieldTCMArmorTexture != null) fieldTCMArmorTexture.func_146192_a(mx,my,0);
        if (fieldTCMParticleColor != null) fieldTCMParticleColor.func_146192_a(mx,my,0);
    }

    /**
     * The checkbox and UUID fields see the click first, and then the remove and add buttons are
     * tested.
     */
    private void clickPerms(int mx, int my) {
        if (cbAllowOthers != null) cbAllowOthers.mouseClicked(mx,my);

        for (GuiTextField tf : uuidFields) tf.func_146192_a(mx,my,0);

        // A hit rebuilds the list from the raw field text with blank rows kept and drops entry i.
        // For example, fields "a", "" and "b" with the third remove button clicked give ["a", ""].
        // The return stops further checks against buttons that rebuildUUIDFields has just
        // replaced.
        for (int i = removeButtons.size()-1; i >= 0; i--) {
            int[] rb = removeButtons.get(i);
            if (isOver(mx,my,rb[0],rb[1],rb[2],rb[3])) {
                List<String> u = new ArrayList<>();
                for (GuiTextField tf : uuidFields) u.add(tf.func_146179_b().trim());
                u.remove(i);
                workingLineage.player_uuids = u;
                rebuildUUIDFields();
                return;
            }
        }
        // syncUUIDs first drops blank rows and then one empty entry is appended. With fields "a"
        // and "" showing, Add yields ["a", ""] again, so at most one new blank row appears per
        // click.
        if (addUuidBtn != null && isOver(mx,my,addUuidBtn[0],addUuidBtn[1],addUuidBtn[2],addUuidBtn[3])) {
            syncUUIDs();
            if (workingLineage.player_uuids == null)
                workingLineage.player_uuids = new ArrayList<>();
            workingLineage.player_uuids.add("");
            rebuildUUIDFields();
        }
    }

    // ── mouseReleased ────────────────────────────────────────────────────────

    public void mouseReleased(int mx, int my, int button) {
        // Releases are only forwarded to the texture browser, since none of the tab widgets here
        // handle them.
        textureBrowser.mouseReleased(mx, my, button);
    }

    // ── handleMouseInput ─────────────────────────────────────────────────────

    public void handleMouseInput() {
        // These are LWJGL's pointer coordinates in window pixels with y counted from the bottom.
        // Only the browser receives them, and the ability list takes no coordinates.
        int mx = Mouse.getX();
        int my = Mouse.getY();
        textureBrowser.handleMouseInput(mx, my);
        // While the browser is open, the ability list on tab 2 gets no mouse input.
        if (textureBrowser.isOpen()) return;
        if (tabBar.getSelected() == 2 && abilityList != null)
            abilityList.handleMouseInput();
    }

    // ── keyTyped ─────────────────────────────────────────────────────────────

    public void keyTyped(char c, int key) {
        // The browser gets the key first. Otherwise every text field of the current tab receives
        // it, including all UUID fields on the identity tab, while the abilities tab takes no
        // keys.
        if (textureBrowser.keyTyped(c, key)) return;
        switch (tabBar.getSelected()) {
            case 0:
                if (fieldDisplayName != null) fieldDisplayName.func_146201_a(c,key);
                if (fieldDescription != null) fieldDescription.func_146201_a(c,key);
                for (GuiTextField tf : uuidFields) tf.func_146201_a(c,key);
                break;
            case 1:
                if (fieldByakuganTexture != null) fieldByakuganTexture.func_146201_a(c,key);
                if (fieldTenseiganTexture != null) fieldTenseiganTexture.func_146201_a(c,key);
                if (fieldTCMTexture != null) fieldTCMTexture.func_146201_a(c,key);
                if (fieldTCMArmorTexture != null) fieldTCMArmorTexture.func_146201_a(c,key);
                if (fieldTCMParticleColor != null) fieldTCMParticleColor.func_146201_a(c,key);
                break;
            case 2:
                break;
        }
    }

    // ── updateScreen ─────────────────────────────────────────────────────────

    public void updateScreen() {
        // Only the current tab's fields are non-null, so only they are ticked. The UUID list is
        // empty on the other tabs.
        textureBrowser.updateScreen();
        if (fieldDisplayName != null) fieldDisplayName.func_146178_a();
        if (fieldDescription != null) fieldDescription.func_146178_a();
        if (fieldByakuganTexture != null) fieldByakuganTexture.func_146178_a();
        if (fieldTenseiganTexture != null) fieldTenseiganTexture.func_146178_a();
        if (fieldTCMTexture != null) fieldTCMTexture.func_146178_a();
        if (fieldTCMArmorTexture != null) fieldTCMArmorTexture.func_146178_a();
        if (fieldTCMParticleColor != null) fieldTCMParticleColor.func_146178_a();
        for (GuiTextField tf : uuidFields) tf.func_146178_a();
    }

    // ── Save / commit ────────────────────────────────────────────────────────

    private void doSave() {
        // Only the current tab needs flushing, because every other tab was flushed when it was
        // left. The view is then shown with the working copy, and originalLineage is not touched.
        flushCurrentTabToLineage();
        JutsuPacketHandler.INSTANCE.sendToServer(
                SaveLineagePacket.forByakugan(lineageId, workingLineage));
        gui.showByakuganView(lineageId, workingLineage);
    }

    /**
     * Text is trimmed, and an empty field is stored as "" rather than null. A tab whose widgets
     * are null changes nothing in the copy.
     */
    private void flushCurrentTabToLineage() {
        switch (tabBar.getSelected()) {
            case 0:
                if (fieldDisplayName != null) workingLineage.display_name = fieldDisplayName.func_146179_b().trim();
                if (fieldDescription != null) workingLineage.description = fieldDescription.func_146179_b().trim();
                if (cbCanEvolveTenseigan != null) workingLineage.can_evolve_to_tenseigan = cbCanEvolveTenseigan.isChecked();
                if (cbCanEvolveTCM != null) workingLineage.can_evolve_to_tcm = cbCanEvolveTCM.isChecked();
                if (cbAllowOthers != null) workingLineage.allow_others = cbAllowOthers.isChecked();
                // Blank UUID rows are dropped here, so they never reach the saved lineage.
                syncUUIDs();
                break;
            case 1:
                if (fieldByakuganTexture != null) workingLineage.byakugan_texture = fieldByakuganTexture.func_146179_b().trim();
                if (fieldTenseiganTexture != null) workingLineage.tenseigan_texture = fieldTenseiganTexture.func_146179_b().trim();
                if (fieldTCMTexture != null) workingLineage.tcm_texture = fieldTCMTexture.func_146179_b().trim();
                if (fieldTCMArmorTexture != null) workingLineage.tcm_armor_texture = fieldTCMArmorTexture.func_146179_b().trim();
                if (fieldTCMParticleColor != null) workingLineage.tcm_particle_color = fieldTCMParticleColor.func_146179_b().trim();
                break;
            case 2:
                if (abilityList != null) {
                    // Replaces the ability list with the list widget's ordering of the selected
                    // entries.
                    workingLineage.abilities = abilityList.getOrdered();
                }
                break;
        }
    }

    /**
     * Trims each field, skips empty results and stores a fresh list. For example, "  x " and ""
     * give ["x"].
     */
    private void syncUUIDs() {
        List<String> u = new ArrayList<>();
        for (GuiTextField tf : uuidFields) { String v = tf.func_146179_b().trim(); if (!v.isEmpty()) u.add(v); }
        workingLineage.player_uuids = u;
    }

    // ── Utilities ─────────────────────────────────────────────────────────────

    private GuiTextField tf(int id, int x, int y, int w) {
        // Every field is FIELD_H tall, and each caller chooses its width and id.
        GuiTextField f = new GuiTextField(id, gui.getFontRenderer(), x, y, w, FIELD_H);
        f.func_146203_f(512); f.func_146185_a(true);
        return f;
    }

    /**
     * Lets null config strings be shown as empty fields.
     */
    private static String nvl(String s) { return s != null ? s : ""; }

    private static boolean isOver(int mx, int my, int bx, int by, int bw, int bh) {
        // Bounds are inclusive on both sides, so a 14-wide button at bx reacts on bx through bx +
        // 14, which is 15 columns.
        return mx >= bx && mx <= bx+bw && my >= by && my <= by+bh;
    }

    private static void drawRect(int x1, int y1, int x2, int y2, int c) {
        Gui.func_73734_a(x1, y1, x2, y2, c);
    }

    /**
     * Copies both lists into new ArrayLists, and a null list becomes an empty one, so edits never
     * reach the source's lists. player_name and player_uuid have no widget here, so they pass
     * through to the save unchanged.
     */
    private static CustomDojutsuConfig.ByakuganLineage deepCopy(CustomDojutsuConfig.ByakuganLineage s) {
        CustomDojutsuConfig.ByakuganLineage d = new CustomDojutsuConfig.ByakuganLineage();
        d.display_name           = s.display_name;
        d.player_name            = s.player_name;
        d.player_uuid            = s.player_uuid;
        d.player_uuids           = s.player_uuids != null ? new ArrayList<>(s.player_uuids) : new ArrayList<>();
        d.allow_others           = s.allow_others;
        d.description            = s.description;
        d.byakugan_texture       = s.byakugan_texture;
        d.abilities              = s.abilities != null ? new ArrayList<>(s.abilities) : new ArrayList<>();
        d.tenseigan_texture      = s.tenseigan_texture;
        d.tcm_texture            = s.tcm_texture;
        d.tcm_armor_texture      = s.tcm_armor_texture;
        d.tcm_particle_color     = s.tcm_particle_color;
        d.can_evolve_to_tenseigan = s.can_evolve_to_tenseigan;
        d.can_evolve_to_tcm      = s.can_evolve_to_tcm;
        return d;
    }
}
