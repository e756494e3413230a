/*
 * Lets the local player pick a standard eye color, a byakugan eye color, two overlay toggles and
 * an RGB chakra color. All choices are held only in this screen's fields until Confirm. The
 * constructor seeds those fields from the player's current values, init centers the panel, and
 * rebuildButtons creates the controls for the active tab. Each frame draws the panel and the
 * active tab's content, with swatches and sliders drawn by hand, and the mouse handlers hit-test
 * them with the same layout constants. Confirm sends two packets to the server and closes the
 * screen.
 */
package com.velralio.shinobiaddon.gui;

import com.velralio.shinobiaddon.eyecolor.ChakraColorManager;
import com.velralio.shinobiaddon.eyecolor.CosmeticManager;
import com.velralio.shinobiaddon.eyecolor.EyeColorPreset;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.CosmeticPacket;
import com.velralio.shinobiaddon.network.packets.PacketSetChakraColor;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Unified GUI for eye color and cosmetic selection.
 * Tabs: Eye Color | Byakugan | Cosmetics | Chakra
 * Sends CosmeticPacket and PacketSetChakraColor on confirm, then closes.
 */
@SideOnly(Side.CLIENT)
public class GuiCosmeticsScreen extends GuiScreen {

    /**
     * Panel size. guiLeft and guiTop center a box of this size, and the confirm button sits 28 px
     * above its bottom edge.
     */
    private static final int GUI_WIDTH = 260;
    private static final int GUI_HEIGHT = 200;

    // Tab indices
    private static final int TAB_EYES = 0;
    /**
     * Tab indices are compared only with activeTab. They are separate from the button ids below,
     * and the action handler maps each tab button to one of them.
     */
    private static final int TAB_BYAKUGAN = 1;
    private static final int TAB_COSMETICS = 2;
    private static final int TAB_CHAKRA = 3;

    // Swatch layout (5 columns)
    private static final int SWATCH_SIZE = 24;
    private static final int SWATCH_PADDING = 4;
    private static final int SWATCHES_PER_ROW = 5;
    /**
     * Grid origin relative to the panel. Each swatch cell advances SWATCH_SIZE + SWATCH_PADDING =
     * 28 px per column and per row.
     */
    private static final int GRID_X = 12;
    private static final int GRID_Y = 50;

    // Button IDs
    private static final int BTN_TAB_EYES = 100;
    /**
     * Action ids start at 100, so they never clash with swatch buttons, whose ids are their preset
     * indices 0 to 10.
     */
    private static final int BTN_TAB_BYAKUGAN = 101;
    private static final int BTN_TAB_COSMETICS = 102;
    private static final int BTN_CONFIRM = 103;
    private static final int BTN_HIRUKO_TOGGLE = 104;
    private static final int BTN_UKON_TOGGLE = 105;
    private static final int BTN_TAB_CHAKRA = 106;

    // Chakra color slider layout
    private static final int SLIDER_WIDTH = 180;
    private static final int SLIDER_HEIGHT = 8;
    /**
     * Track tops relative to guiTop sit 28 px apart. The hit boxes in isOverSlider reach 6 px
     * above and below each 8 px track, so they never overlap and the first match in the click loop
     * is the only one.
     */
    private static final int SLIDER_Y_R = 62;
    private static final int SLIDER_Y_G = 90;
    private static final int SLIDER_Y_B = 118;
    private static final int PREVIEW_Y = 148;
    private static final int PREVIEW_SIZE = 26;

    private int guiLeft;
    private int guiTop;

    /**
     * Decides which controls rebuildButtons creates and which content is drawn. Only the tab
     * buttons change it.
     */
    private int activeTab = TAB_EYES;

    // Selected state
    private String selectedStandardId;
    /**
     * Selections are plain preset ids and leave this screen only inside the CosmeticPacket sent on
     * confirm.
     */
    private String selectedByakuganId;
    private boolean showHiruko;
    private boolean showUkon;

    // Hover tooltip
    private String hoveredPresetId = null;

    // Slider state (RGB components 0-255)
    private int chakraR;
    /**
     * Each component stays in 0..255, because the constructor masks with 0xFF and
     * updateSliderFromMouse clamps before rounding.
     */
    private int chakraG;
    private int chakraB;
    // Which slider is being dragged: 0=R, 1=G, 2=B, -1=none
    private int draggingSlider = -1;

    public GuiCosmeticsScreen() {
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        // Without a client player, the fields fall back to the preset defaults, both overlays on,
        // and the same golden color as ChakraColorManager.DEFAULT_COLOR.
        if (player != null) {
            selectedStandardId = CosmeticManager.getStandardEyeColorId(player);
            selectedByakuganId = CosmeticManager.getByakuganEyeColorId(player);
            showHiruko = CosmeticManager.getShowHiruko(player);
            showUkon = CosmeticManager.getShowUkon(player);
            // Initialize chakra sliders from current color
            int chakraColor = ChakraColorManager.getChakraColor(player);
            // Splits the packed RGB read from the player's own NBT: 0xFFC938 gives R = 255, G =
            // 0xC9 = 201 and B = 0x38 = 56.
            chakraR = (chakraColor >> 16) & 0xFF;
            chakraG = (chakraColor >> 8) & 0xFF;
            chakraB = chakraColor & 0xFF;
        } else {
            selectedStandardId = EyeColorPreset.getDefaultStandard().getId();
            selectedByakuganId = EyeColorPreset.getDefaultByakugan().getId();
            showHiruko = true;
            showUkon = true;
            // Fallback to default golden chakra color
            chakraR = 0xFF;
            chakraG = 0xC9;
            chakraB = 0x38;
        }
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // Centers the panel: on a 427-wide screen, guiLeft = (427 - 260) / 2 = 83. Buttons are
        // rebuilt afterwards because their positions depend on guiLeft and guiTop.
        guiLeft = (this.field_146294_l - GUI_WIDTH) / 2;
        guiTop = (this.field_146295_m - GUI_HEIGHT) / 2;
        rebuildButtons();
    }

    private void rebuildButtons() {
        // All controls are recreated from scratch. Any change to activeTab, or to a toggle shown
        // in a label, must be followed by a call here.
        this.field_146292_n.clear();

        // - Tab buttons (top row) -
        int tabWidth = 56;
        int tabGap = 4;
        // Tabs step by tabWidth + tabGap = 60 px, and the active tab's label gets the underline
        // formatting code.
        this.field_146292_n.add(new GuiButton(BTN_TAB_EYES, guiLeft + 8, guiTop + 18, tabWidth, 16,
                activeTab == TAB_EYES ? "\u00a7nEye Color" : "Eye Color"));
        this.field_146292_n.add(new GuiButton(BTN_TAB_BYAKUGAN, guiLeft + 8 + (tabWidth + tabGap), guiTop + 18, tabWidth, 16,
                activeTab == TAB_BYAKUGAN ? "\u00a7nByakugan" : "Byakugan"));
        this.field_146292_n.add(new GuiButton(BTN_TAB_COSMETICS, guiLeft + 8 + 2 * (tabWidth + tabGap), guiTop + 18, tabWidth, 16,
                activeTab == TAB_COSMETICS ? "\u00a7nCosmetics" : "Cosmetics"));
        this.field_146292_n.add(new GuiButton(BTN_TAB_CHAKRA, guiLeft + 8 + 3 * (tabWidth + tabGap), guiTop + 18, tabWidth, 16,
                activeTab == TAB_CHAKRA ? "\u00a7nChakra" : "Chakra"));

        // - Color swatches (Eyes/Byakugan tabs) -
        if (activeTab == TAB_EYES || activeTab == TAB_BYAKUGAN) {
            EyeColorPreset[] presets = activeTab == TAB_EYES
                    ? EyeColorPreset.getStandardPresets()
                    : EyeColorPreset.getByakuganPresets();
            for (int i = 0; i < presets.length; i++) {
                int col = i % SWATCHES_PER_ROW;
                int row = i / SWATCHES_PER_ROW;
                // Index 7 lands in column 2, row 1: x = guiLeft + 12 + 56 and y = guiTop + 50 +
                // 28.
                int x = guiLeft + GRID_X + col * (SWATCH_SIZE + SWATCH_PADDING);
                int y = guiTop + GRID_Y + row * (SWATCH_SIZE + SWATCH_PADDING);
                // Each swatch button's id is its index in the preset array. The buttons stay
                // hidden, and clicks on them are resolved by the coordinate test in the
                // mouse-click handler.
                GuiButton swatch = new GuiButton(i, x, y, SWATCH_SIZE, SWATCH_SIZE, "");
                swatch.field_146125_m = false; // Hidden; swatches are drawn manually
                this.field_146292_n.add(swatch);
            }
        }

        // - Cosmetics tab buttons -
        if (activeTab == TAB_COSMETICS) {
            // Centered 150 px toggles whose labels show the current ON or OFF state in green or
            // red.
            this.field_146292_n.add(new GuiButton(BTN_HIRUKO_TOGGLE, guiLeft + (GUI_WIDTH / 2) - 75, guiTop + 55, 150, 20,
                    "Hiruko's Mark: " + (showHiruko ? "\u00a7aON" : "\u00a7cOFF")));
            this.field_146292_n.add(new GuiButton(BTN_UKON_TOGGLE, guiLeft + (GUI_WIDTH / 2) - 75, guiTop + 82, 150, 20,
                    "Ukon's Head: " + (showUkon ? "\u00a7aON" : "\u00a7cOFF")));
        }

        // - Confirm button -
        this.field_146292_n.add(new GuiButton(BTN_CONFIRM, guiLeft + (GUI_WIDTH / 2) - 40, guiTop + GUI_HEIGHT - 28, 80, 20, "\u00a7aConfirm"));
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_();

        // Main background
        func_73734_a(guiLeft, guiTop, guiLeft + GUI_WIDTH, guiTop + GUI_HEIGHT, 0xDD1A1A2E);

        // Border
        func_73730_a(guiLeft, guiLeft + GUI_WIDTH - 1, guiTop, 0xFF555577);
        func_73730_a(guiLeft, guiLeft + GUI_WIDTH - 1, guiTop + GUI_HEIGHT - 1, 0xFF555577);
        func_73728_b(guiLeft, guiTop, guiTop + GUI_HEIGHT - 1, 0xFF555577);
        func_73728_b(guiLeft + GUI_WIDTH - 1, guiTop, guiTop + GUI_HEIGHT - 1, 0xFF555577);

        // Title
        String title = "Cosmetics";
        this.field_146289_q.func_175063_a(title, guiLeft + (GUI_WIDTH - field_146289_q.func_78256_a(title)) / 2.0f, guiTop + 6, 0xFFFFFF);

        // Tab content
        if (activeTab == TAB_EYES || activeTab == TAB_BYAKUGAN) {
            // drawSwatches also refreshes hoveredPresetId, which the tooltip step below reads.
            drawSwatches(mouseX, mouseY);
        } else if (activeTab == TAB_COSMETICS) {
            String desc = "Toggle cosmetic overlays:";
            this.field_146289_q.func_175063_a(desc, guiLeft + (GUI_WIDTH - field_146289_q.func_78256_a(desc)) / 2.0f, guiTop + 42, 0xAAAAAA);
        } else if (activeTab == TAB_CHAKRA) {
            drawChakraTab();
        }

        // Buttons are drawn over the tab content. The swatch buttons are hidden, so only tabs,
        // toggles and confirm appear.
        super.func_73863_a(mouseX, mouseY, partialTicks);

        // Tooltip for hovered swatch (drawn after super so it is on top)
        if (hoveredPresetId != null) {
            // The id is mapped back to a preset for its display name, and an id with no preset
            // shows no tooltip.
            EyeColorPreset hovered = EyeColorPreset.fromId(hoveredPresetId);
            if (hovered != null) {
                this.func_146279_a(hovered.getDisplayName(), mouseX, mouseY);
            }
        }
    }

    private void drawSwatches(int mouseX, int mouseY) {
        EyeColorPreset[] presets = activeTab == TAB_EYES
                ? EyeColorPreset.getStandardPresets()
                : EyeColorPreset.getByakuganPresets();

        // The selection is matched by exact string equality with each preset id.
        String currentId = activeTab == TAB_EYES ? selectedStandardId : selectedByakuganId;
        // Cleared on every frame, so hoveredPresetId holds an id only while a swatch is under the
        // cursor.
        hoveredPresetId = null;

        for (int i = 0; i < presets.length; i++) {
            EyeColorPreset preset = presets[i];
            int col = i % SWATCHES_PER_ROW;
            int row = i / SWATCHES_PER_ROW;
            int x = guiLeft + GRID_X + col * (SWATCH_SIZE + SWATCH_PADDING);
            int y = guiTop + GRID_Y + row * (SWATCH_SIZE + SWATCH_PADDING);

            boolean isSelected = preset.getId().equals(currentId);
            // Bounds are half-open, so a swatch at x covers x to x + 23, matching the click test.
            boolean isHovered = mouseX >= x && mouseX < x + SWATCH_SIZE
                    && mouseY >= y && mouseY < y + SWATCH_SIZE;

            if (isHovered) {
                hoveredPresetId = preset.getId();
            }

            // Color fill
            func_73734_a(x + 1, y + 1, x + SWATCH_SIZE - 1, y + SWATCH_SIZE - 1, 0xFF000000 | preset.getColor());

            // Border
            int borderColor = isSelected ? 0xFFFFD700 : (isHovered ? 0xFFAAAAAA : 0xFF444444);
            // The gold selection border takes priority over the lighter gray hover border.
            func_73730_a(x, x + SWATCH_SIZE - 1, y, borderColor);
            func_73730_a(x, x + SWATCH_SIZE - 1, y + SWATCH_SIZE - 1, borderColor);
            func_73728_b(x, y, y + SWATCH_SIZE - 1, borderColor);
            func_73728_b(x + SWATCH_SIZE - 1, y, y + SWATCH_SIZE - 1, borderColor);

            // Checkmark for selected
            if (isSelected) {
                // The checkmark is centered using the glyph width and the font height.
                this.field_146289_q.func_175063_a("\u2714", x + (SWATCH_SIZE - field_146289_q.func_78256_a("\u2714")) / 2.0f,
                        y + (SWATCH_SIZE - this.field_146289_q.field_78288_b) / 2.0f, 0xFFFFFF);
            }
        }
    }

    private int sliderTrackX() {
        // Drawing and hit-testing both use this, so every track starts 40 px into the panel, with
        // room for the letter label at trackX - 14.
        return guiLeft + 40;
    }

    private void drawChakraTab() {
        String desc = "Chakra Signature Color";
        this.field_146289_q.func_175063_a(desc, guiLeft + (GUI_WIDTH - field_146289_q.func_78256_a(desc)) / 2.0f, guiTop + 42, 0xAAAAAA);

        int trackX = sliderTrackX();

        // Draw 3 sliders: R, G, B
        drawSlider(trackX, guiTop + SLIDER_Y_R, "R", chakraR, 0xFFFF3333);
        drawSlider(trackX, guiTop + SLIDER_Y_G, "G", chakraG, 0xFF33FF33);
        drawSlider(trackX, guiTop + SLIDER_Y_B, "B", chakraB, 0xFF3388FF);

        // Color preview swatch (large)
        int composed = (chakraR << 16) | (chakraG << 8) | chakraB;
        // The preview is centered horizontally at (260 - 26) / 2 = 117 px from guiLeft, and its
        // fill is the composed color forced opaque.
        int px = guiLeft + (GUI_WIDTH - PREVIEW_SIZE) / 2;
        int py = guiTop + PREVIEW_Y;
        // Border
        func_73734_a(px - 1, py - 1, px + PREVIEW_SIZE + 1, py + PREVIEW_SIZE + 1, 0xFF888888);
        // Fill
        func_73734_a(px, py, px + PREVIEW_SIZE, py + PREVIEW_SIZE, 0xFF000000 | composed);
    }

    private void drawSlider(int trackX, int trackY, String label, int value, int trackTint) {
        // Label
        this.field_146289_q.func_175063_a(label, trackX - 14, trackY - 2, 0xFFFFFF);

        // Track background
        func_73734_a(trackX, trackY, trackX + SLIDER_WIDTH, trackY + SLIDER_HEIGHT, 0xFF222222);

        // Filled portion
        int filledWidth = (int) (SLIDER_WIDTH * (value / 255.0));
        // filledWidth is 180 * value / 255, truncated, so value 128 gives 90. At 0 nothing is
        // filled, but the handle still draws at the track start.
        if (filledWidth > 0) {
            func_73734_a(trackX, trackY, trackX + filledWidth, trackY + SLIDER_HEIGHT, trackTint);
        }

        // Handle
        int handleX = trackX + filledWidth;
        // The handle is a 2 px bar centered on the end of the fill, reaching 2 px above and below
        // the track.
        func_73734_a(handleX - 1, trackY - 2, handleX + 1, trackY + SLIDER_HEIGHT + 2, 0xFFFFFFFF);

        // Value text
        String valStr = String.valueOf(value);
        this.field_146289_q.func_175063_a(valStr, trackX + SLIDER_WIDTH + 8, trackY - 2, 0xCCCCCC);
    }

    private boolean isOverSlider(int sliderIndex, int mouseX, int mouseY) {
        int trackX = sliderTrackX();
        int trackY = guiTop + (sliderIndex == 0 ? SLIDER_Y_R : sliderIndex == 1 ? SLIDER_Y_G : SLIDER_Y_B);
        // The hit box pads the track by 4 px sideways and 6 px vertically, which makes the thin 8
        // px track easier to grab.
        return mouseX >= trackX - 4 && mouseX <= trackX + SLIDER_WIDTH + 4
                && mouseY >= trackY - 6 && mouseY <= trackY + SLIDER_HEIGHT + 6;
    }

    private void updateSliderFromMouse(int sliderIndex, int mouseX) {
        int trackX = sliderTrackX();
        // Maps mouse position to 0..255. mouseX = trackX + 45 gives ratio 0.25 and round(63.75) =
        // 64, and positions outside the track clamp to 0 or 255.
        double ratio = (mouseX - trackX) / (double) SLIDER_WIDTH;
        ratio = Math.max(0, Math.min(1, ratio));
        int value = (int) Math.round(ratio * 255);
        // An index outside 0 to 2 changes nothing.
        switch (sliderIndex) {
            case 0: chakraR = value; break;
            case 1: chakraG = value; break;
            case 2: chakraB = value; break;
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        // Color swatch selection (Eyes/Byakugan tabs)
        if (mouseButton == 0 && (activeTab == TAB_EYES || activeTab == TAB_BYAKUGAN)) {
            // This hit test repeats the grid math from rebuildButtons and drawSwatches, so all
            // three must change together.
            EyeColorPreset[] presets = activeTab == TAB_EYES
                    ? EyeColorPreset.getStandardPresets()
                    : EyeColorPreset.getByakuganPresets();
            for (int i = 0; i < presets.length; i++) {
                int col = i % SWATCHES_PER_ROW;
                int row = i / SWATCHES_PER_ROW;
                int x = guiLeft + GRID_X + col * (SWATCH_SIZE + SWATCH_PADDING);
                int y = guiTop + GRID_Y + row * (SWATCH_SIZE + SWATCH_PADDING);
                if (mouseX >= x && mouseX < x + SWATCH_SIZE && mouseY >= y && mouseY < y + SWATCH_SIZE) {
                    if (activeTab == TAB_EYES) {
                        selectedStandardId = presets[i].getId();
                    } else {
                        selectedByakuganId = presets[i].getId();
                    }
                    // Returning here skips the superclass handling for this click.
                    return;
                }
            }
        }

        // Chakra slider interaction
        if (mouseButton == 0 && activeTab == TAB_CHAKRA) {
            for (int i = 0; i < 3; i++) {
                if (isOverSlider(i, mouseX, mouseY)) {
                    // Starting a drag records the slider and also applies the click position at
                    // once, so a click without movement still sets the value.
                    draggingSlider = i;
                    updateSliderFromMouse(i, mouseX);
                    return;
                }
            }
        }

        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void func_146273_a(int mouseX, int mouseY, int clickedMouseButton, long timeSinceLastClick) {
        // While a drag is active, each call updates that slider from mouseX alone. The cursor may
        // leave the hit box vertically without ending the drag.
        if (draggingSlider != -1) {
            updateSliderFromMouse(draggingSlider, mouseX);
            return;
        }
        super.func_146273_a(mouseX, mouseY, clickedMouseButton, timeSinceLastClick);
    }

    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        // Any release ends the drag, whichever button was released.
        draggingSlider = -1;
        super.func_146286_b(mouseX, mouseY, state);
    }

    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        // Swatch ids 0 to 10 match no case here, so a swatch button reaching this handler does
        // nothing.
        switch (button.field_146127_k) {
            case BTN_TAB_EYES:
                activeTab = TAB_EYES;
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
            case BTN_TAB_CHAKRA:
                activeTab = TAB_CHAKRA;
                rebuildButtons();
                break;
            case BTN_HIRUKO_TOGGLE:
                // Toggles rebuild the buttons so the ON or OFF labels follow the new state.
                showHiruko = !showHiruko;
                rebuildButtons();
                break;
            case BTN_UKON_TOGGLE:
                showUkon = !showUkon;
                rebuildButtons();
                break;
            case BTN_CONFIRM:
                // Nothing in this screen writes the player's data directly; its choices reach
                // storage only through these two packets.
                JutsuPacketHandler.INSTANCE.sendToServer(
                        new CosmeticPacket(selectedStandardId, selectedByakuganId, showHiruko, showUkon));
                // Send chakra color
                int composed = (chakraR << 16) | (chakraG << 8) | chakraB;
                JutsuPacketHandler.INSTANCE.sendToServer(
                        new PacketSetChakraColor(composed));
                this.field_146297_k.func_147108_a(null);
                break;
        }
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }
}
