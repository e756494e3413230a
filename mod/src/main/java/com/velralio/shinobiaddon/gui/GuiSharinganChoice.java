/*
 * Shows a screen where the player picks between two Sharingan systems and sends the pick to the
 * server as a SharinganChoicePacket, true for Dynamic and false for Original. Setup centres a 400
 * by 250 panel, clears the button list and adds one button under each text column. Each render
 * draws the panel, the title, the two columns of fixed text, and then the buttons. Escape is
 * swallowed, and each button sends its packet before clearing the screen.
 */
package com.velralio.shinobiaddon.gui;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.SharinganChoicePacket;

import java.io.IOException;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.input.Keyboard;

@SideOnly(Side.CLIENT)
public class GuiSharinganChoice extends GuiScreen {
    private int guiLeft, guiTop;
    /**
     * Panel size used for centring; on an 854-wide screen, guiLeft = (854 - 400) / 2 = 227.
     */
    private final int xSize = 400;
    private final int ySize = 250;
    
    private GuiButton dynamicButton;
    private GuiButton originalButton;
    
    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        this.guiLeft = (this.field_146294_l - this.xSize) / 2;
        this.guiTop = (this.field_146295_m - this.ySize) / 2;
        // Key repeat is turned on here and off again in func_146281_b, so the two calls must stay
        // paired.
        Keyboard.enableRepeatEvents(true);
        
        // The list is cleared before adding, so running setup again still leaves exactly these two
        // buttons.
        this.field_146292_n.clear();
        
        // Buttons placed under each description
        int buttonWidth = 120;
        int buttonHeight = 20;
        // Both buttons share one row 200 pixels below the panel top. The x offsets 60 and 220 with
        // width 120 give spans of 60 to 180 and 220 to 340 inside the 400-wide panel.
        int buttonY = this.guiTop + 200;
        
        // Dynamic button under the dynamic description
        dynamicButton = new GuiButton(1, this.guiLeft + 60, buttonY, buttonWidth, buttonHeight, "Dynamic System");
        // Original button under the original description  
        originalButton = new GuiButton(2, this.guiLeft + 220, buttonY, buttonWidth, buttonHeight, "Original System");
        
        this.field_146292_n.add(dynamicButton);
        this.field_146292_n.add(originalButton);
    }
    
    @Override
    public void func_146281_b() {
        super.func_146281_b();
        Keyboard.enableRepeatEvents(false);
    }
    
    @Override
    public boolean func_73868_f() {
        // Returns true here, while the Rinnegan and wallet screens return false.
        return true;
    }
    
    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        // Escape is ignored so the choice cannot be skipped
        if (keyCode == Keyboard.KEY_ESCAPE) {
            // Returning before the superclass call keeps Escape from reaching the default
            // handling.
            return;
        }
        super.func_73869_a(typedChar, keyCode);
    }
    
    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        // Ids 1 and 2 match the buttons made in setup; any other id does nothing.
        if (button.field_146127_k == 1) {
            // Dynamic choice
            JutsuPacketHandler.INSTANCE.sendToServer(new SharinganChoicePacket(true));
            // The screen is cleared only after the packet has been handed to sendToServer.
            this.field_146297_k.func_147108_a(null);
        } else if (button.field_146127_k == 2) {
            // Original choice
            JutsuPacketHandler.INSTANCE.sendToServer(new SharinganChoicePacket(false));
            this.field_146297_k.func_147108_a(null);
        }
    }
    
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        
        // Draw background
        func_73734_a(this.guiLeft, this.guiTop, this.guiLeft + this.xSize, this.guiTop + this.ySize, 0xC0101010);
        func_73734_a(this.guiLeft - 1, this.guiTop - 1, this.guiLeft + this.xSize + 1, this.guiTop + this.ySize + 1, 0xFF555555);
        
        // Draw title and subtitle centered over the panel
        String mainTitle = "Sharingan System Choice";
        // Text is centred within the panel by halving the spare width: guiLeft + (400 - textWidth)
        // / 2.
        this.field_146289_q.func_78276_b(mainTitle, 
            this.guiLeft + (this.xSize - this.field_146289_q.func_78256_a(mainTitle)) / 2, 
            this.guiTop + 15, 0xFFFFFF);
        
        String subtitle = "Your Sharingan has awakened! Choose your system:";
        this.field_146289_q.func_78276_b(subtitle, 
            this.guiLeft + (this.xSize - this.field_146289_q.func_78256_a(subtitle)) / 2, 
            this.guiTop + 35, 0xCCCCCC);
        
        // Draw descriptions in their sections
        drawDynamicDescription();
        drawOriginalDescription();
        
        // The superclass call comes last so that the buttons are drawn over the descriptions.
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
    
    /**
     * Draws the left column, starting 20 pixels into the panel. It steps 15 pixels after the
     * heading, 12 after each of the first four bullets and 20 after the fifth, so bullets land at
     * guiTop + 80 to 128 and the closing line at guiTop + 148.
     */
    private void drawDynamicDescription() {
        int startY = this.guiTop + 65;
        int leftX = this.guiLeft + 20;
        
        this.field_146289_q.func_78276_b("Dynamic Sharingan:", leftX, startY, 0xFFAA00);
        startY += 15;
        
        this.field_146289_q.func_78276_b("- Single item with multiple forms", leftX, startY, 0xFFFFFF);
        startY += 12;
        this.field_146289_q.func_78276_b("- Switch between 1-3 tomoe", leftX, startY, 0xFFFFFF);
        startY += 12;
        this.field_146289_q.func_78276_b("- Enhanced progression system", leftX, startY, 0xFFFFFF);
        startY += 12;
        this.field_146289_q.func_78276_b("- Automatic upgrades", leftX, startY, 0xFFFFFF);
        startY += 12;
        this.field_146289_q.func_78276_b("- Advanced abilities", leftX, startY, 0xFFFFFF);
        startY += 20;
        
        this.field_146289_q.func_78276_b("Best for enhanced gameplay", leftX, startY, 0x55FFFF);
    }
    
    /**
     * Uses the same vertical steps as drawDynamicDescription, with the column starting at guiLeft
     * + 220, the same x as the Original button.
     */
    private void drawOriginalDescription() {
        int startY = this.guiTop + 65;
        int rightX = this.guiLeft + 220;
        
        this.field_146289_q.func_78276_b("Original Sharingan:", rightX, startY, 0xFFFF55);
        startY += 15;
        
        this.field_146289_q.func_78276_b("- Keep base mod's system", rightX, startY, 0xFFFFFF);
        startY += 12;
        this.field_146289_q.func_78276_b("- Separate items for each form", rightX, startY, 0xFFFFFF);
        startY += 12;
        this.field_146289_q.func_78276_b("- Classic Naruto mod experience", rightX, startY, 0xFFFFFF);
        startY += 12;
        this.field_146289_q.func_78276_b("- Traditional progression", rightX, startY, 0xFFFFFF);
        startY += 12;
        this.field_146289_q.func_78276_b("- Familiar mechanics", rightX, startY, 0xFFFFFF);
        startY += 20;
        
        this.field_146289_q.func_78276_b("Best for classic experience", rightX, startY, 0x55FFFF);
    }
}
