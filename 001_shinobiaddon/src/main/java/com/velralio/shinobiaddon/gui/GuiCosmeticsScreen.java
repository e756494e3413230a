/*
 * Client screen for choosing a standard eye-color preset and a Byakugan preset, and for switching
 * two overlays on or off. The constructor seeds the choices from CosmeticManager for the current
 * client player, or from defaults when there is none. The active tab drives three pieces that must
 * use the same grid math: rebuildButtons places hidden swatch buttons, drawSwatches paints and
 * hit-tests the swatches, and the click override turns a hit into a selection. Choices stay in
 * this screen until Confirm sends all four values to the server in one CosmeticPacket and closes
 * it.
 */
package com.velralio.shinobiaddon.gui;

import com.velralio.shinobiaddon.eyecolor.CosmeticManager;
import com.velralio.shinobiaddon.eyecolor.EyeColorPreset;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.CosmeticPacket;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * "Cosmetics" main screen — three tabs:
 *   0 – Eye Color   (standard presets)
 *   1 – Byakugan    (dojutsu/byakugan presets)
 *   2 – Cosmetics   (overlay toggles)
 */
@SideOnly(Side.CLIENT)
public class GuiCosmeticsScreen extends GuiScreen {

    // ── Layout ────────────────────────────────────────────────────────────────────
    private static final int GUI_WIDTH    = 220;
    private static final int GUI_HEIGHT   = 200;
    /**
     * Top-left corner of the centred panel, recomputed whenever the screen is initialised.
     */
    private int guiLeft, guiTop;

    // ── Tabs ──────────────────────────────────────────────────────────────────────
    private static final int TAB_EYES       = 0;
    private static final int TAB_BYAKUGAN   = 1;
    private static final int TAB_COSMETICS  = 2;
    /**
     * Decides which controls rebuildButtons creates, what gets drawn, and whether clicks are
     * tested against swatches.
     */
    private int activeTab = TAB_EYES;

    // ── Swatch grid ───────────────────────────────────────────────────────────────
    private static final int SWATCH_SIZE    = 24;
    private static final int SWATCH_PADDING = 4;
    /**
     * Swatch i sits at column i % 5 and row i / 5, with a 28-pixel step. Index 7 gives column 2,
     * row 1, so x = guiLeft + 12 + 56 and y = guiTop + 50 + 28.
     */
    private static final int SWATCHES_PER_ROW = 5;
    private static final int GRID_X         = 12;
    private static final int GRID_Y         = 50;

    // ── Button IDs ────────────────────────────────────────────────────────────────
    private static final int BTN_TAB_EYES      = 100;
    private static final int BTN_TAB_BYAKUGAN  = 101;
    private static final int BTN_TAB_COSMETICS = 102;
    private static final int BTN_CONFIRM       = 103;

    // Cosmetic toggle buttons
    private static final int BTN_HIRUKO_TOGGLE = 104;
    private static final int BTN_UKON_TOGGLE   = 105;

    // ── Selected state ────────────────────────────────────────────────────────────
    private String selectedStandardId;
    /**
     * Kept separately, so switching tabs does not lose the pick made on the other swatch tab.
     */
    private String selectedByakuganId;
    private boolean showHiruko;
    private boolean showUkon;

    // ── Tooltip ───────────────────────────────────────────────────────────────────
    private String hoveredPresetId = null;

    public GuiCosmeticsScreen() {
        // Load current values from CosmeticManager
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        if (player != null) {
            // When a player exists, all four values come from CosmeticManager, so the screen opens
            // showing what is currently stored.
            this.selectedStandardId = CosmeticManager.getStandardEyeColorId(player);
            this.selectedByakuganId = CosmeticManager.getByakuganEyeColorId(player);
            this.showHiruko         = CosmeticManager.getShowHiruko(player);
            this.showUkon           = CosmeticManager.getShowUkon(player);
        } else {
            this.selectedStandardId = EyeColorPreset.getDefaultStandard().getId();
            this.selectedByakuganId = EyeColorPreset.getDefaultByakugan().getId();
            this.showHiruko         = true;
            this.showUkon           = true;
        }
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // Integer centring: a 427-pixel-wide screen gives guiLeft = (427 - 220) / 2 = 103.
        guiLeft = (this.field_146294_l - GUI_WIDTH)  / 2;
        guiTop  = (this.field_146295_m - GUI_HEIGHT) / 2;
        rebuildButtons();
    }

    private void rebuildButtons() {
        // Clearing first lets every tab switch or toggle replace the whole button set instead of
        // adding to it.
        this.field_146292_n.clear();

        // The active tab's label gets the §n underline formatting code.
        this.field_146292_n.add(new GuiButton(BTN_TAB_EYES,      guiLeft + 8,      guiTop + 18, 64, 16,
                activeTab == TAB_EYES      ? "§nEye Color"  : "Eye Color"));
        this.field_146292_n.add(new GuiButton(BTN_TAB_BYAKUGAN,  guiLeft + 78,     guiTop + 18, 64, 16,
                activeTab == TAB_BYAKUGAN  ? "§nByakugan"   : "Byakugan"));
        this.field_146292_n.add(new GuiButton(BTN_TAB_COSMETICS, guiLeft + 148,    guiTop + 18, 64, 16,
                activeTab == TAB_COSMETICS ? "§nCosmetics"  : "Cosmetics"));

        if (activeTab == TAB_EYES || activeTab == TAB_BYAKUGAN) {
            EyeColorPreset[] presets = activeTab == TAB_EYES
                    ? EyeColorPreset.getStandardPresets()
                    : EyeColorPreset.getByakuganPresets();

            for (int i = 0; i < presets.length; i++) {
                int col = i % SWATCHES_PER_ROW;
                int row = i / SWATCHES_PER_ROW;
                int x   = guiLeft + GRID_X + col * (SWATCH_SIZE + SWATCH_PADDING);
                int y   = guiTop  + GRID_Y + row * (SWATCH_SIZE + SWATCH_PADDING);
                // The button id is the preset's index. The button is hidden, so the base screen
                // neither draws it nor presses it; swatches are painted by drawSwatches and picked
                // in the click override.
                GuiButton btn = new GuiButton(i, x, y, SWATCH_SIZE, SWATCH_SIZE, "");
                btn.field_146125_m = false;
                this.field_146292_n.add(btn);
            }

        } else {
            // Each toggle is 150 wide and centred: x = guiLeft + 110 - 75 = guiLeft + 35. The
            // label colours ON green and OFF red.
            this.field_146292_n.add(new GuiButton(BTN_HIRUKO_TOGGLE,
                    guiLeft + GUI_WIDTH / 2 - 75, guiTop + 55, 150, 20,
                    "Hiruko's Mark: " + (showHiruko ? "§aON" : "§cOFF")));

            this.field_146292_n.add(new GuiButton(BTN_UKON_TOGGLE,
                    guiLeft + GUI_WIDTH / 2 - 75, guiTop + 82, 150, 20,
                    "Ukon's Head: " + (showUkon ? "§aON" : "§cOFF")));
        }

        // Confirm is added on every tab, so the player can send from any of them.
        this.field_146292_n.add(new GuiButton(BTN_CONFIRM,
                guiLeft + GUI_WIDTH / 2 - 40, guiTop + GUI_HEIGHT - 28, 80, 20, "§aConfirm"));
    }

    @Override
    public boolean func_73868_f() { return false; }

    // ── Draw ──────────────────────────────────────────────────────────────────────

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_();

        // Translucent panel fill, followed by a one-pixel border traced along all four edges.
        func_73734_a(guiLeft, guiTop, guiLeft + GUI_WIDTH, guiTop + GUI_HEIGHT, 0xDD1A1A2E);
        func_73730_a(guiLeft, guiLeft + GUI_WIDTH - 1, guiTop, 0xFF555577);
        func_73730_a(guiLeft, guiLeft + GUI_WIDTH - 1, guiTop + GUI_HEIGHT - 1, 0xFF555577);
        func_73728_b(guiLeft, guiTop, guiTop + GUI_HEIGHT - 1, 0xFF555577);
        func_73728_b(guiLeft + GUI_WIDTH - 1, guiTop, guiTop + GUI_HEIGHT - 1, 0xFF555577);

        String title = "Cosmetics";
        field_146289_q.func_175063_a(title, guiLeft + (GUI_WIDTH - field_146289_q.func_78256_a(title)) / 2f,
                guiTop + 6, 0xFFFFFF);

        if (activeTab == TAB_EYES || activeTab == TAB_BYAKUGAN) {
            drawSwatches(mouseX, mouseY);
        } else {
            String desc = "Toggle cosmetic overlays:";
            field_146289_q.func_175063_a(desc,
                    guiLeft + (GUI_WIDTH - field_146289_q.func_78256_a(desc)) / 2f,
                    guiTop + 42, 0xAAAAAA);
        }

        // The base pass draws the buttons over the custom panel; the tooltip comes after it so it
        // sits above everything.
        super.func_73863_a(mouseX, mouseY, partialTicks);

        if (hoveredPresetId != null) {
            EyeColorPreset hovered = EyeColorPreset.fromId(hoveredPresetId);
            if (hovered != null) func_146279_a(hovered.getDisplayName(), mouseX, mouseY);
        }
    }

    private void drawSwatches(int mouseX, int mouseY) {
        EyeColorPreset[] presets = activeTab == TAB_EYES
                ? EyeColorPreset.getStandardPresets()
                : EyeColorPreset.getByakuganPresets();
        // Picks the stored id that matches the visible tab, so only that tab's selection gets the
        // gold border and check mark.
        String currentId = activeTab == TAB_EYES ? selectedStandardId : selectedByakuganId;

        // Reset before the loop, so the tooltip disappears on the frame the cursor leaves every
        // swatch.
        hoveredPresetId = null;

        for (int i = 0; i < presets.length; i++) {
            EyeColorPreset preset = presets[i];
            int col = i % SWATCHES_PER_ROW;
            int row = i / SWATCHES_PER_ROW;
            int x   = guiLeft + GRID_X + col * (SWATCH_SIZE + SWATCH_PADDING);
            int y   = guiTop  + GRID_Y + row * (SWATCH_SIZE + SWATCH_PADDING);

            boolean isSelected = preset.getId().equals(currentId);
            // The range is half-open, so a 24-pixel swatch at x accepts mouseX from x through x +
            // 23.
            boolean isHovered  = mouseX >= x && mouseX < x + SWATCH_SIZE
                              && mouseY >= y && mouseY < y + SWATCH_SIZE;

            if (isHovered) hoveredPresetId = preset.getId();

            // OR-ing in 0xFF000000 forces full alpha onto the preset's RGB. The fill is inset one
            // pixel to leave room for the border.
            func_73734_a(x + 1, y + 1, x + SWATCH_SIZE - 1, y + SWATCH_SIZE - 1, 0xFF000000 | preset.getColor());

            // Selected wins over hovered, and hovered wins over the default grey, so the current
            // choice stays gold even under the cursor.
            int border = isSelected ? 0xFFFFD700 : (isHovered ? 0xFFAAAAAA : 0xFF444444);
            func_73730_a(x, x + SWATCH_SIZE - 1, y, border);
            func_73730_a(x, x + SWATCH_SIZE - 1, y + SWATCH_SIZE - 1, border);
            func_73728_b(x, y, y + SWATCH_SIZE - 1, border);
            func_73728_b(x + SWATCH_SIZE - 1, y, y + SWATCH_SIZE - 1, border);

            if (isSelected) {
                String check = "✔";
                // Centres the check mark using the glyph's string width and the font's line
                // height.
                float cx = x + (SWATCH_SIZE - field_146289_q.func_78256_a(check)) / 2f;
                float cy = y + (SWATCH_SIZE - field_146289_q.field_78288_b) / 2f;
                field_146289_q.func_175063_a(check, cx, cy, 0xFFFFFF);
            }
        }
    }

    // ── Click ─────────────────────────────────────────────────────────────────────

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        // Only left clicks on a swatch tab are tested against the grid. The first swatch hit sets
        // the selection and returns, so the base handler never sees that click.
        if (mouseButton == 0 && (activeTab == TAB_EYES || activeTab == TAB_BYAKUGAN)) {
            EyeColorPreset[] presets = activeTab == TAB_EYES
                    ? EyeColorPreset.getStandardPresets()
                    : EyeColorPreset.getByakuganPresets();

            for (int i = 0; i < presets.length; i++) {
                int col = i % SWATCHES_PER_ROW;
                int row = i / SWATCHES_PER_ROW;
                int x   = guiLeft + GRID_X + col * (SWATCH_SIZE + SWATCH_PADDING);
                int y   = guiTop  + GRID_Y + row * (SWATCH_SIZE + SWATCH_PADDING);

                if (mouseX >= x && mouseX < x + SWATCH_SIZE
                 && mouseY >= y && mouseY < y + SWATCH_SIZE) {
                    if (activeTab == TAB_EYES)     selectedStandardId = presets[i].getId();
                    else                           selectedByakuganId  = presets[i].getId();
                    return;
                }
            }
        }
        // Every other click goes to the base handler, which presses any visible button and calls
        // the button handler below.
        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    // ── Buttons ───────────────────────────────────────────────────────────────────

    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        // No case matches the swatch ids, so a swatch button reaching this switch would change
        // nothing.
        switch (button.field_146127_k) {
            case BTN_TAB_EYES:
                activeTab = TAB_EYES;
                // Rebuilding after a tab change lays out that tab's controls and moves the
                // underline.
                rebuildButtons();
                break;
            case BTN_TAB_BYAKUGAN:
                activeTab = TAB_BYAKUGAN;
                rebuildButtons();
                break;
            case BTN_TAB_COSMETICS:
                activeTab = TAB_COSMETICS;
                rebuildButtons();
                break;
            case BTN_HIRUKO_TOGGLE:
                showHiruko = !showHiruko;
                // The rebuild is needed so the toggle's label shows the new ON/OFF state.
                rebuildButtons();
                break;
            case BTN_UKON_TOGGLE:
                showUkon = !showUkon;
                rebuildButtons();
                break;
            case BTN_CONFIRM:
                // Sends all four current values together, including those from tabs the player
                // never opened. The screen is then closed.
                JutsuPacketHandler.INSTANCE.sendToServer(
                        new CosmeticPacket(selectedStandardId, selectedByakuganId, showHiruko, showUkon));
                field_146297_k.func_147108_a(null);
                break;
        }
    }
}
