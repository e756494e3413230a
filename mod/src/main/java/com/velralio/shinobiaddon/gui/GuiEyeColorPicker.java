/*
 * Lets the player pick an eye color preset from one of two palettes and send that choice to the
 * server. The constructor seeds selectedPresetId from EyeColorManager's stored standard color. The
 * tab buttons switch the palette, reload the stored id for it, and call rebuildButtons to recreate
 * the button list. Drawing, hover detection and click detection each recompute swatch positions
 * with the same grid formula, so a layout change must be made in all of them and in
 * rebuildButtons. Picking a swatch only changes local state; Confirm sends an EyeColorPacket with
 * the chosen id and the active tab, then closes the screen.
 */
package com.velralio.shinobiaddon.gui;

import com.velralio.shinobiaddon.eyecolor.EyeColorManager;
import com.velralio.shinobiaddon.eyecolor.EyeColorPreset;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.EyeColorPacket;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * GUI screen for picking Standard and Byakugan eye colors.
 * Shows a grid of colored swatches; hovering shows the color name; clicking
 * selects it.
 * Two tab buttons at the top allow switching between Standard and Byakugan
 * palettes.
 *
 * <p>
 * Pattern: Standard Minecraft screen override; responds to button clicks by
 * sending {@link EyeColorPacket} to the server.
 * </p>
 */
@SideOnly(Side.CLIENT)
public class GuiEyeColorPicker extends GuiScreen {

    private static final ResourceLocation BACKGROUND = new ResourceLocation(
            "shinobiaddon:textures/gui/eye_color_picker_bg.png");

    /**
     * Panel size, used both to centre the panel and to place the Confirm button 28 pixels above
     * its bottom edge.
     */
    private static final int GUI_WIDTH = 200;
    private static final int GUI_HEIGHT = 180;
    /**
     * Swatches repeat every SWATCH_SIZE + SWATCH_PADDING = 28 pixels, so a full row of 5 ends at
     * 16 + 4 * 28 + 24 = 152 pixels from the panel's left edge, inside the 200-pixel width.
     */
    private static final int SWATCH_SIZE = 24;
    private static final int SWATCH_PADDING = 4;
    private static final int SWATCHES_PER_ROW = 5;
    private static final int GRID_START_X = 16;
    private static final int GRID_START_Y = 40;

    private static final int TAB_STANDARD = 0;
    private static final int TAB_BYAKUGAN = 1;

    private int guiLeft;
    private int guiTop;
    private int activeTab = TAB_STANDARD;

    /**
     * Holds the choice for the active tab only; switching tabs overwrites it with that tab's
     * stored id.
     */
    private String selectedPresetId;
    private String hoveredPresetId = null;

    /**
     * These ids stay above the 0 to 49 range that the action handler treats as swatch indices, so
     * tab and confirm clicks are never read as swatches.
     */
    private static final int BTN_TAB_STANDARD = 100;
    private static final int BTN_TAB_BYAKUGAN = 101;
    private static final int BTN_CONFIRM = 102;

    public GuiEyeColorPicker() {
        // Load currently selected standard eye color
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        // With no client player, the default standard preset is preselected.
        if (player != null) {
            this.selectedPresetId = EyeColorManager.getStandardEyeColorId(player);
        } else {
            this.selectedPresetId = EyeColorPreset.getDefaultStandard().getId();
        }
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // Integer centring, e.g. a 427-pixel-wide screen gives guiLeft = (427 - 200) / 2 = 113.
        this.guiLeft = (this.field_146294_l - GUI_WIDTH) / 2;
        this.guiTop = (this.field_146295_m - GUI_HEIGHT) / 2;

        rebuildButtons();
    }

    private void rebuildButtons() {
        // Clearing first keeps repeated tab switches from stacking duplicate buttons.
        this.field_146292_n.clear();

        // Tab buttons
        this.field_146292_n.add(new GuiButton(BTN_TAB_STANDARD,
                guiLeft + 8, guiTop + 20, 88, 16,
                activeTab == TAB_STANDARD ? "§nStandard" : "Standard"));
        // The §n formatting code underlines the active tab's label; labels only change when
        // rebuildButtons runs again.
        this.field_146292_n.add(new GuiButton(BTN_TAB_BYAKUGAN,
                guiLeft + 104, guiTop + 20, 88, 16,
                activeTab == TAB_BYAKUGAN ? "§nByakugan" : "Byakugan"));

        // Color swatch buttons (one per preset)
        EyeColorPreset[] presets = activeTab == TAB_STANDARD
                ? EyeColorPreset.getStandardPresets()
                : EyeColorPreset.getByakuganPresets();

        // Each swatch button's id is its preset index; index 7 gives col 2, row 1, so x = guiLeft
        // + 16 + 56 and y = guiTop + 40 + 28.
        for (int i = 0; i < presets.length; i++) {
            int col = i % SWATCHES_PER_ROW;
            int row = i / SWATCHES_PER_ROW;
            int x = guiLeft + GRID_START_X + col * (SWATCH_SIZE + SWATCH_PADDING);
            int y = guiTop + GRID_START_Y + row * (SWATCH_SIZE + SWATCH_PADDING);

            GuiButton btn = new GuiButton(i, x, y, SWATCH_SIZE, SWATCH_SIZE, "");
            // Because these buttons are hidden, swatch clicks are caught by the manual hit test in
            // the mouse handler.
            btn.field_146125_m = false; // Invisible — we render the colour swatch manually
            this.field_146292_n.add(btn);
        }

        // Confirm button
        this.field_146292_n.add(new GuiButton(BTN_CONFIRM,
                guiLeft + GUI_WIDTH / 2 - 40, guiTop + GUI_HEIGHT - 28, 80, 20, "§aConfirm"));
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // The default backdrop is drawn first so the panel fill lands on top of it.
        this.func_146276_q_();
        // Background
        func_73734_a(guiLeft, guiTop, guiLeft + GUI_WIDTH, guiTop + GUI_HEIGHT, 0xDD1A1A2E);
        // Four one-pixel lines form the border; the far edges use the size minus 1 so they stay
        // inside the panel.
        func_73730_a(guiLeft, guiLeft + GUI_WIDTH - 1, guiTop, 0xFF555577);
        func_73730_a(guiLeft, guiLeft + GUI_WIDTH - 1, guiTop + GUI_HEIGHT - 1, 0xFF555577);
        func_73728_b(guiLeft, guiTop, guiTop + GUI_HEIGHT - 1, 0xFF555577);
        func_73728_b(guiLeft + GUI_WIDTH - 1, guiTop, guiTop + GUI_HEIGHT - 1, 0xFF555577);

        // Title
        String title = "Eye Color";
        // The title is centred by subtracting its rendered width from the panel width.
        field_146289_q.func_175063_a(title,
                guiLeft + (GUI_WIDTH - field_146289_q.func_78256_a(title)) / 2.0f,
                guiTop + 6, 0xFFFFFF);

        // Color swatches
        EyeColorPreset[] presets = activeTab == TAB_STANDARD
                ? EyeColorPreset.getStandardPresets()
                : EyeColorPreset.getByakuganPresets();

        // Reset every frame so a tooltip appears only while the cursor is over a swatch in this
        // frame.
        hoveredPresetId = null;
        for (int i = 0; i < presets.length; i++) {
            EyeColorPreset preset = presets[i];
            int col = i % SWATCHES_PER_ROW;
            int row = i / SWATCHES_PER_ROW;
            int x = guiLeft + GRID_START_X + col * (SWATCH_SIZE + SWATCH_PADDING);
            int y = guiTop + GRID_START_Y + row * (SWATCH_SIZE + SWATCH_PADDING);

            boolean isSelected = preset.getId().equals(selectedPresetId);
            // Bounds are half-open: the pixel at x + 24 belongs to the padding, not the swatch.
            boolean isHovered = mouseX >= x && mouseX < x + SWATCH_SIZE
                    && mouseY >= y && mouseY < y + SWATCH_SIZE;

            if (isHovered)
                hoveredPresetId = preset.getId();

            // Draw color swatch
            int swatchColor = 0xFF000000 | preset.getColor();
            // OR-ing in 0xFF000000 makes the fill fully opaque whatever the top byte of getColor
            // holds; the one-pixel inset leaves room for the border lines.
            func_73734_a(x + 1, y + 1, x + SWATCH_SIZE - 1, y + SWATCH_SIZE - 1, swatchColor);

            // Draw border — gold if selected, light gray if hovered
            int borderColor = isSelected ? 0xFFFFD700 : isHovered ? 0xFFAAAAAA : 0xFF444444;
            // The selected state wins over hover when choosing the border color.
            func_73730_a(x, x + SWATCH_SIZE - 1, y, borderColor);
            func_73730_a(x, x + SWATCH_SIZE - 1, y + SWATCH_SIZE - 1, borderColor);
            func_73728_b(x, y, y + SWATCH_SIZE - 1, borderColor);
            func_73728_b(x + SWATCH_SIZE - 1, y, y + SWATCH_SIZE - 1, borderColor);

            // Draw check mark on selected element
            if (isSelected) {
                // The check mark is centred in the swatch using the string width and the font's
                // line height.
                field_146289_q.func_175063_a("✔",
                        x + (SWATCH_SIZE - field_146289_q.func_78256_a("✔")) / 2f,
                        y + (SWATCH_SIZE - field_146289_q.field_78288_b) / 2f,
                        0xFFFFFF);
            }
        }

        // Buttons
        super.func_73863_a(mouseX, mouseY, partialTicks);

        // Tooltip for hovered swatch
        if (hoveredPresetId != null) {
            // The id is looked up again; if no preset matches, no tooltip is drawn.
            EyeColorPreset hovered = EyeColorPreset.fromId(hoveredPresetId);
            if (hovered != null) {
                // Drawn after the buttons so the tooltip appears above them.
                func_146279_a(hovered.getDisplayName(), mouseX, mouseY);
            }
        }
    }

    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        // Switching tabs discards any unconfirmed pick and reloads the stored id for the new
        // palette.
        if (button.field_146127_k == BTN_TAB_STANDARD) {
            activeTab = TAB_STANDARD;
            EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
            if (player != null)
                selectedPresetId = EyeColorManager.getStandardEyeColorId(player);
            rebuildButtons();
        } else if (button.field_146127_k == BTN_TAB_BYAKUGAN) {
            activeTab = TAB_BYAKUGAN;
            EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
            if (player != null)
                selectedPresetId = EyeColorManager.getByakuganEyeColorId(player);
            rebuildButtons();
        } else if (button.field_146127_k == BTN_CONFIRM) {
            // The palette sent is the tab active at confirm time, paired with the id picked on
            // that tab.
            boolean isByakugan = activeTab == TAB_BYAKUGAN;
            JutsuPacketHandler.INSTANCE.sendToServer(
                    new EyeColorPacket(selectedPresetId, isByakugan));
            // The screen closes right after sending, without waiting for any reply from the
            // server.
            field_146297_k.func_147108_a(null);
        } else if (button.field_146127_k >= 0 && button.field_146127_k < 50) {
            // Swatch button clicked (IDs 0-49 map to swatch index)
            EyeColorPreset[] presets = activeTab == TAB_STANDARD
                    ? EyeColorPreset.getStandardPresets()
                    : EyeColorPreset.getByakuganPresets();
            // Guards against ids in the swatch range that exceed the current palette's length.
            if (button.field_146127_k < presets.length) {
                selectedPresetId = presets[button.field_146127_k].getId();
            }
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        // Only left clicks are hit-tested here; a match returns early, so that click never reaches
        // the parent handler.
        if (mouseButton == 0) {
            // Check swatch hover clicks manually (since we made buttons invisible)
            EyeColorPreset[] presets = activeTab == TAB_STANDARD
                    ? EyeColorPreset.getStandardPresets()
                    : EyeColorPreset.getByakuganPresets();
            for (int i = 0; i < presets.length; i++) {
                int col = i % SWATCHES_PER_ROW;
                int row = i / SWATCHES_PER_ROW;
                int x = guiLeft + GRID_START_X + col * (SWATCH_SIZE + SWATCH_PADDING);
                int y = guiTop + GRID_START_Y + row * (SWATCH_SIZE + SWATCH_PADDING);
                if (mouseX >= x && mouseX < x + SWATCH_SIZE && mouseY >= y && mouseY < y + SWATCH_SIZE) {
                    selectedPresetId = presets[i].getId();
                    return;
                }
            }
        }
        // Clicks that miss every swatch go to the parent handler, which dispatches to the visible
        // tab and confirm buttons.
        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }
}
