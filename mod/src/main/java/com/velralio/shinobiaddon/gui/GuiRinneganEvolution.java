/*
 * Lets the player choose between two evolutions, a full one or a hybrid, and sends the choice as a
 * RinneganEvolutionPacket whose boolean is false for button 0 and true for button 1. Each frame
 * draws the bordered panel and reads the player's head-slot item to name the current pattern. It
 * then shows a description for whichever choice button func_146115_a reports and draws two
 * 32-pixel eye previews. The button references are kept in fields because drawing queries the
 * first two. Escape or Cancel leave without sending anything.
 */
package com.velralio.shinobiaddon.gui;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.RinneganEvolutionPacket;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.input.Keyboard;

@SideOnly(Side.CLIENT)
public class GuiRinneganEvolution extends GuiScreen {

    private static final ResourceLocation BACKGROUND = new ResourceLocation(
        "dynamicdojutsu:textures/gui/rinnegan_evolution.png"
    );
    /**
     * Bound by drawEyePreview, this texture for the left preview and RINNETOMOE_TEXTURE for the
     * right one.
     */
    private static final ResourceLocation RINNEGAN_TEXTURE = new ResourceLocation(
        "dynamicdojutsu:textures/gui/rinnegan_gui.png"
    );

    private static final ResourceLocation RINNETOMOE_TEXTURE = new ResourceLocation(
        "dynamicdojutsu:textures/gui/rinnegantomoe_gui.png"
    );

    private static final int GUI_WIDTH = 256;
    private static final int GUI_HEIGHT = 190;
    private static final int EYE_SIZE = 32;
    private GuiButton btnRinnegan;
    private GuiButton btnRinneTomoe;
    private GuiButton btnCancel;
    /**
     * A value of -1 means neither choice button is reported; the field is recomputed every frame.
     */
    private int hoveredButton = -1;

    private int guiLeft;
    private int guiTop;

    @Override
    public void func_73866_w_() {
        // Centers the 256x190 box. The buttons use field_146294_l / 2 directly, which equals
        // guiLeft + 128 whenever the screen is at least 256 wide.
        this.guiLeft = (this.field_146294_l - GUI_WIDTH) / 2;
        this.guiTop = (this.field_146295_m - GUI_HEIGHT) / 2;

        int centerX = this.field_146294_l / 2;
        int buttonY = this.guiTop + 85;

        // Both choice buttons are 100 wide, at centerX-105 and centerX+5, leaving a 10-pixel gap
        // at the center; they are stored so drawing can test them.
        this.btnRinnegan = this.func_189646_b(new GuiButton(
            0, centerX - 105, buttonY,
            100, 20,
            TextFormatting.LIGHT_PURPLE + "Rinnegan"
        ));

        this.btnRinneTomoe = this.func_189646_b(new GuiButton(
            1, centerX + 5, buttonY,
            100, 20,
            TextFormatting.LIGHT_PURPLE + "Rinne-Tomoe"
        ));

        this.btnCancel = this.func_189646_b(new GuiButton(
            2, centerX - 40, this.guiTop + 160,
            80, 20,
            TextFormatting.GRAY + "Cancel"
        ));
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        switch (button.field_146127_k) {
            // Sends false for the full form, while case 1 sends true for the hybrid; in both cases
            // func_147108_a(null) follows, as Cancel does alone.
            case 0: // Rinnegan (full)
                JutsuPacketHandler.INSTANCE.sendToServer(new RinneganEvolutionPacket(false));
                this.field_146297_k.func_147108_a(null);
                break;

            case 1: // Rinne-Tomoe (hybrid)
                JutsuPacketHandler.INSTANCE.sendToServer(new RinneganEvolutionPacket(true));
                this.field_146297_k.func_147108_a(null);
                break;

            case 2: // Cancel
                this.field_146297_k.func_147108_a(null);
                break;
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_();

        // A translucent black outer fill, with a translucent blue-grey fill inset 2 pixels.
        func_73734_a(this.guiLeft, this.guiTop, this.guiLeft + GUI_WIDTH,
                this.guiTop + GUI_HEIGHT, 0xCC000000);
        func_73734_a(this.guiLeft + 2, this.guiTop + 2, this.guiLeft + GUI_WIDTH - 2,
                this.guiTop + GUI_HEIGHT - 2, 0xCC1A1A2E);


        // One-pixel purple border; the end coordinates use GUI_WIDTH - 1 and GUI_HEIGHT - 1 so the
        // lines fall on the panel's last column and row.
        func_73730_a(this.guiLeft, this.guiLeft + GUI_WIDTH - 1, this.guiTop, 0xFF9B59B6);
        func_73730_a(this.guiLeft, this.guiLeft + GUI_WIDTH - 1,
                this.guiTop + GUI_HEIGHT - 1, 0xFF9B59B6);
        func_73728_b(this.guiLeft, this.guiTop, this.guiTop + GUI_HEIGHT - 1, 0xFF9B59B6);
        func_73728_b(this.guiLeft + GUI_WIDTH - 1, this.guiTop,
                this.guiTop + GUI_HEIGHT - 1, 0xFF9B59B6);

        int centerX = this.field_146294_l / 2;

        String title = TextFormatting.BOLD + "Rinnegan Evolution";
        func_73732_a(this.field_146289_q, title, centerX, this.guiTop + 15, 0x9B59B6);
        func_73732_a(this.field_146289_q, "Choose your path wisely...",
                centerX, this.guiTop + 30, 0xAAAAAA);
        func_73732_a(this.field_146289_q, TextFormatting.RED + " This choice is PERMANENT! ",
                centerX, this.guiTop + 45, 0xFF5555);

        // The local player's head slot is read every frame. The pattern is looked up only when
        // that slot holds ItemDynamicSharingan.helmet; otherwise the hybrid text shows "Unknown".
        EntityPlayer player = this.field_146297_k.field_71439_g;
        ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
        String currentPattern = "Unknown";
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            currentPattern = capitalizeFirst(
                ItemDynamicSharingan.getMangekyoType(helmet)
            );
        }

        // Reset before testing so no stale value survives into a new frame; if both tests passed,
        // the second would win.
        hoveredButton = -1;
        if (btnRinnegan.func_146115_a()) hoveredButton = 0;
        if (btnRinneTomoe.func_146115_a()) hoveredButton = 1;

        // The description starts at guiTop+110, below the buttons that end at guiTop+105. Its last
        // line starts at guiTop+148, above Cancel at guiTop+160.
        int descY = this.guiTop + 110;
        switch (hoveredButton) {
            case 0: // Rinnegan
                func_73732_a(this.field_146289_q, TextFormatting.LIGHT_PURPLE + "Full Rinnegan",
                        centerX, descY, 0xFFFFFF);
                func_73732_a(this.field_146289_q, "Both eyes evolve to Rinnegan",
                        centerX, descY + 12, 0xAAAAAA);
                func_73732_a(this.field_146289_q, TextFormatting.GRAY + "Full Six Paths powers",
                        centerX, descY + 26, 0x888888);
                func_73732_a(this.field_146289_q, TextFormatting.GRAY + "No EMS abilities in Rinnegan form",
                        centerX, descY + 38, 0x888888);
                break;

            case 1: // Rinne-Tomoe
                // The hybrid title includes the capitalized pattern from the helmet, so this text
                // changes with what the player wears.
                func_73732_a(this.field_146289_q,
                        TextFormatting.LIGHT_PURPLE + "Rinne-Tomoe " + TextFormatting.GRAY + "(" + currentPattern + ")",
                        centerX, descY, 0xFFFFFF);
                func_73732_a(this.field_146289_q, "One Rinnegan eye + One EMS eye",
                        centerX, descY + 12, 0xAAAAAA);
                func_73732_a(this.field_146289_q, TextFormatting.GRAY + "Keep " + currentPattern + " MS abilities",
                        centerX, descY + 26, 0x888888);
                func_73732_a(this.field_146289_q, TextFormatting.GRAY + "Rinnegan powers (Shinra Tensei, etc.)",
                        centerX, descY + 38, 0x888888);
                break;

            default:
                func_73732_a(this.field_146289_q, TextFormatting.ITALIC + "Hover over an option for details",
                        centerX, descY + 15, 0x666666);
                break;
        }

        // Previews sit 80 pixels either side of center at guiTop+65, so each 32-pixel eye spans
        // guiTop+49 to guiTop+81, just above the buttons at guiTop+85.
        drawEyePreview(centerX - 80, this.guiTop + 65, false);
        drawEyePreview(centerX + 80, this.guiTop + 65, true);

        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    private void drawEyePreview(int x, int y, boolean isRinneTomoe) {
        // The matrix push and the blend enable are undone at the end, so the buttons drawn
        // afterwards are not affected by them.
        GlStateManager.func_179094_E();

        GlStateManager.func_179147_l();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

        if (isRinneTomoe) {
            this.field_146297_k.func_110434_K().func_110577_a(RINNETOMOE_TEXTURE);
        } else {
            this.field_146297_k.func_110434_K().func_110577_a(RINNEGAN_TEXTURE);
        }

        // Draw the eye
        int drawX = x - EYE_SIZE / 2;
        // Subtracting half of EYE_SIZE centers the eye, so x = centerX - 80 gives drawX = centerX
        // - 96.
        int drawY = y - EYE_SIZE / 2;
        func_146110_a(
                drawX, drawY,
                0, 0,
                EYE_SIZE, EYE_SIZE,
                EYE_SIZE, EYE_SIZE
        );

        GlStateManager.func_179084_k();
        GlStateManager.func_179121_F();
    }

    private String capitalizeFirst(String str) {
        if (str == null || str.isEmpty()) return str;
        // Uppercases the first character and lowercases the rest, so "eTERNAL" becomes "Eternal";
        // null and empty strings come back unchanged.
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        // Only Escape is handled and super is not called, so every other key is ignored while this
        // screen is open.
        if (keyCode == Keyboard.KEY_ESCAPE) { // ESC
            this.field_146297_k.func_147108_a(null);
        }
    }
}
