/*
 * Shows a one-time panel where the player picks one of two Rinnegan evolutions, with eye previews
 * and hover descriptions, and reports the pick to the server. Setup works out the panel origin
 * from the screen size and places the two choice buttons and Cancel. Each render redraws the
 * panel, reads the head-slot item to fill in a pattern name, and picks a description block from
 * whichever choice button is under the cursor. Clicking a choice sends a RinneganEvolutionPacket
 * whose flag is false for Rinnegan and true for Rinne-Tomoe, then clears the screen; Cancel and
 * key code 1 clear it without sending anything.
 */
package com.velralio.shinobiaddon.gui;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.RinneganEvolutionPacket;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * GUI for choosing the Rinnegan evolution path (two choice buttons).
 */
@SideOnly(Side.CLIENT)
public class GuiRinneganEvolution extends GuiScreen {

    private static final ResourceLocation BACKGROUND = new ResourceLocation(
        "shinobiaddon:textures/gui/rinnegan_evolution.png");
    private static final ResourceLocation RINNEGAN_TEXTURE = new ResourceLocation(
        "shinobiaddon:textures/gui/rinnegan_gui.png");
    private static final ResourceLocation RINNETOMOE_TEXTURE = new ResourceLocation(
        "shinobiaddon:textures/gui/rinnegantomoe_gui.png");

    /**
     * Panel size in screen pixels, used to centre the panel; for example, a 480-wide screen gives
     * guiLeft = (480 - 256) / 2 = 112.
     */
    private static final int GUI_WIDTH = 256;
    private static final int GUI_HEIGHT = 190;
    /**
     * Side length of each eye preview. Previews are centred on their anchor point, so a preview
     * anchored at x spans x - 16 to x + 16.
     */
    private static final int EYE_SIZE = 32;

    private GuiButton btnRinnegan;
    private GuiButton btnRinneTomoe;
    private GuiButton btnCancel;

    private int guiLeft;
    private int guiTop;
    /**
     * Holds -1 when neither choice button is hovered, otherwise that button's id, 0 or 1. It is
     * recomputed on every render before the description switch reads it.
     */
    private int hoveredButton = -1;

    @Override
    public void func_73866_w_() {
        this.guiLeft = (this.field_146294_l - GUI_WIDTH) / 2;
        this.guiTop = (this.field_146295_m - GUI_HEIGHT) / 2;

        // Both choice buttons share this row. They are 100 wide and sit 5 pixels either side of
        // the screen centre, so they span centre-105 to centre-5 and centre+5 to centre+105,
        // leaving a 10-pixel gap.
        int buttonY = this.guiTop + 85;
        int buttonCenterX = this.field_146294_l / 2;

        this.btnRinnegan = this.func_189646_b(new GuiButton(0, buttonCenterX - 105, buttonY, 
            100, 20, TextFormatting.LIGHT_PURPLE + "Rinnegan"));
        
        this.btnRinneTomoe = this.func_189646_b(new GuiButton(1, buttonCenterX + 5, buttonY, 
            100, 20, TextFormatting.LIGHT_PURPLE + "Rinne-Tomoe"));
        
        // Cancel is 80 wide and shifted left by 40 to centre it, on a lower row than the two
        // choices.
        this.btnCancel = this.func_189646_b(new GuiButton(2, buttonCenterX - 40, this.guiTop + 160, 
            80, 20, TextFormatting.GRAY + "Cancel"));
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        // The ids come from the setup step: 0 and 1 send the chosen path, while 2 only clears the
        // screen.
        switch (button.field_146127_k) {
            case 0: // Rinnegan
                // The packet is built from this one boolean: false here for the plain Rinnegan,
                // true below for Rinne-Tomoe.
                JutsuPacketHandler.INSTANCE.sendToServer(
                    new RinneganEvolutionPacket(false));
                // The screen is cleared straight after sending and does not wait for any reply.
                this.field_146297_k.func_147108_a(null);
                break;
            case 1: // Rinne-Tomoe
                JutsuPacketHandler.INSTANCE.sendToServer(
                    new RinneganEvolutionPacket(true));
                this.field_146297_k.func_147108_a(null);
                break;
            case 2: // Cancel
                this.field_146297_k.func_147108_a(null);
                break;
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // Draw order is background, panel, text, previews, and finally the superclass call, so the
        // buttons end up on top.
        this.func_146276_q_();

        // Draw main background panel
        func_73734_a(this.guiLeft, this.guiTop, this.guiLeft + GUI_WIDTH, 
            this.guiTop + GUI_HEIGHT, 0xCC000000);
        
        // Inset by 2 pixels on each side, so the outer 0xCC000000 fill shows as a dark frame
        // around this inner fill.
        func_73734_a(this.guiLeft + 2, this.guiTop + 2, 
            this.guiLeft + GUI_WIDTH - 2, this.guiTop + GUI_HEIGHT - 2, 0xCC1A1A2E);
        
        // Draw border
        func_73730_a(this.guiLeft, this.guiLeft + GUI_WIDTH - 1, this.guiTop, 0xFF9B59B6);
        func_73730_a(this.guiLeft, this.guiLeft + GUI_WIDTH - 1, this.guiTop + GUI_HEIGHT - 1, 0xFF9B59B6);
        // The -1 on the far edges keeps the right and bottom lines on the last pixel column and
        // row inside the 256 by 190 panel.
        func_73728_b(this.guiLeft, this.guiTop, this.guiTop + GUI_HEIGHT - 1, 0xFF9B59B6);
        func_73728_b(this.guiLeft + GUI_WIDTH - 1, this.guiTop, this.guiTop + GUI_HEIGHT - 1, 0xFF9B59B6);

        // Draw title
        int textCenterX = this.field_146294_l / 2;
        String title = TextFormatting.BOLD + "Rinnegan Evolution";
        func_73732_a(this.field_146289_q, title, textCenterX, 
            this.guiTop + 15, 0x9B59B6);
        
        // Draw subtitle
        func_73732_a(this.field_146289_q, 
            "Choose your path wisely...", textCenterX, 
            this.guiTop + 30, 0xAAAAAA);
        
        // Draw warning
        func_73732_a(this.field_146289_q, 
            TextFormatting.RED + " This choice is PERMANENT! ", textCenterX, 
            this.guiTop + 45, 0xFF5555);

        // Get eye info for preview
        String pattern = "Unknown";
        // Reads the local player's head slot. The pattern name is used only in the Rinne-Tomoe
        // description and stays "Unknown" unless that slot holds ItemDynamicSharingan.helmet.
        ItemStack helmet = this.field_146297_k.field_71439_g.func_184582_a(
            EntityEquipmentSlot.HEAD);
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            pattern = capitalizeFirst(
                ItemDynamicSharingan.getMangekyoType(helmet));
        }

        // Determine which option is hovered
        this.hoveredButton = -1;
        // The second check overwrites the first, so id 1 wins if both report hovered.
        if (this.btnRinnegan.func_146115_a()) {
            this.hoveredButton = 0;
        }
        if (this.btnRinneTomoe.func_146115_a()) {
            this.hoveredButton = 1;
        }

        // Description area
        int descY = this.guiTop + 110;
        
        // Draws a four-line description at 12- or 14-pixel steps below descY, or a single hint
        // line when hoveredButton is -1.
        switch (this.hoveredButton) {
            case 0: // Rinnegan
                func_73732_a(this.field_146289_q, 
                    TextFormatting.LIGHT_PURPLE + "Full Rinnegan", 
                    textCenterX, descY, 0xFFFFFF);
                func_73732_a(this.field_146289_q, 
                    "Both eyes evolve to Rinnegan", 
                    textCenterX, descY + 12, 0xAAAAAA);
                func_73732_a(this.field_146289_q, 
                    TextFormatting.GRAY + "Full Six Paths powers", 
                    textCenterX, descY + 26, 0x888888);
                func_73732_a(this.field_146289_q, 
                    TextFormatting.GRAY + "No EMS abilities in Rinnegan form", 
                    textCenterX, descY + 38, 0x888888);
                break;
                
            case 1: // Rinne-Tomoe
                // The helmet pattern appears in this title and in the third line, so a
                // non-matching helmet shows "(Unknown)" and "Keep Unknown MS abilities".
                func_73732_a(this.field_146289_q, 
                    TextFormatting.LIGHT_PURPLE + "Rinne-Tomoe " + 
                        TextFormatting.GRAY + "(" + pattern + ")", 
                    textCenterX, descY, 0xFFFFFF);
                func_73732_a(this.field_146289_q, 
                    "One Rinnegan eye + One EMS eye", 
                    textCenterX, descY + 12, 0xAAAAAA);
                func_73732_a(this.field_146289_q, 
                    TextFormatting.GRAY + "Keep " + pattern + " MS abilities", 
                    textCenterX, descY + 26, 0x888888);
                func_73732_a(this.field_146289_q, 
                    TextFormatting.GRAY + "Rinnegan powers (Shinra Tensei, etc.)", 
                    textCenterX, descY + 38, 0x888888);
                break;
                
            default:
                func_73732_a(this.field_146289_q, 
                    TextFormatting.ITALIC + "Hover over an option for details", 
                    textCenterX, descY + 15, 0x666666);
                break;
        }

        // Draw eye previews
        drawEyePreview(textCenterX - 80, this.guiTop + 65, false);
        // The left preview uses the Rinnegan texture and the right one uses Rinne-Tomoe, matching
        // the order of the buttons.
        drawEyePreview(textCenterX + 80, this.guiTop + 65, true);

        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    /**
     * Draws one 32 by 32 eye texture centred on (x, y). The GlStateManager calls after the draw
     * mirror the ones before it in reverse order, so the state changes are bracketed around the
     * draw.
     */
    private void drawEyePreview(int x, int y, boolean isRinneTomoe) {
        GlStateManager.func_179094_E();
        GlStateManager.func_179147_l();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        
        // Bind texture
        if (isRinneTomoe) {
            this.field_146297_k.func_110434_K().func_110577_a(RINNETOMOE_TEXTURE);
        } else {
            this.field_146297_k.func_110434_K().func_110577_a(RINNEGAN_TEXTURE);
        }
        
        // Draw the eye
        int drawX = x - EYE_SIZE / 2;
        int drawY = y - EYE_SIZE / 2;
        // Sampling starts at texture origin 0,0, and both the drawn size and the given texture
        // size are 32, so the whole image fills the preview.
        func_146110_a(
            drawX, drawY, 0.0F, 0.0F, EYE_SIZE, EYE_SIZE, 32.0F, 32.0F
        );
        
        GlStateManager.func_179084_k();
        GlStateManager.func_179121_F();
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "mIXED" becomes "Mixed". Null
     * and empty strings are returned unchanged, which keeps substring(0, 1) from failing on an
     * empty string.
     */
    private String capitalizeFirst(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        // Only key code 1 is handled, and the superclass handler is never called, so every other
        // key is ignored here.
        if (keyCode == 1) { // ESC key
            this.field_146297_k.func_147108_a(null);
        }
    }
}
