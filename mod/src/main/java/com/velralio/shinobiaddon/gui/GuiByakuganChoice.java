/*
 * Client screen that asks the player to pick one of two Byakugan systems. It sends the answer to
 * the server as a ByakuganChoicePacket, true for the dynamic system and false for the original,
 * then closes itself. Escape is swallowed, so a button press is the only way out through this
 * screen. Key repeat is switched on when the screen is initialised and off again when it closes.
 */
package com.velralio.shinobiaddon.gui;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.ByakuganChoicePacket;

import java.io.IOException;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.input.Keyboard;

@SideOnly(Side.CLIENT)
public class GuiByakuganChoice extends GuiScreen {
    
    private int guiLeft;
    private int guiTop;
    /**
     * Fixed 400 by 250 panel, centred in initialisation.
     */
    private final int xSize = 400;
    private final int ySize = 250;
    
    private GuiButton dynamicButton;
    private GuiButton originalButton;
    
    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        
        guiLeft = (this.field_146294_l - this.xSize) / 2;
        guiTop = (this.field_146295_m - this.ySize) / 2;
        
        // Matched by the call that turns repeat off in the close handler.
        Keyboard.enableRepeatEvents(true);
        // Clearing first stops a resize, which initialises again, from doubling the two buttons.
        this.field_146292_n.clear();
        
        int buttonWidth = 120;
        int buttonHeight = 20;
        // Both buttons sit 200 pixels below the panel top. They span 60–180 and 220–340, which
        // puts them symmetric about the panel's midpoint at 200.
        int buttonY = guiTop + 200;
        
        dynamicButton = new GuiButton(1, guiLeft + 60, buttonY, buttonWidth, buttonHeight, "Dynamic System");
        originalButton = new GuiButton(2, guiLeft + 220, buttonY, buttonWidth, buttonHeight, "Original System");
        
        this.field_146292_n.add(dynamicButton);
        this.field_146292_n.add(originalButton);
    }
    
    @Override
    public void func_146281_b() {
        super.func_146281_b();
        Keyboard.enableRepeatEvents(false);
    }
    
    public boolean func_73868_f() {
        return true; // Pause the game while open
    }
    
    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        // Disable ESC key - don't call super.func_73869_a() for ESC
        if (keyCode == Keyboard.KEY_ESCAPE) {
            // Do nothing - ESC is disabled
            return;
        }
        // Every key except Escape gets the base handling.
        super.func_73869_a(typedChar, keyCode);
    }
    
    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        // Id 1 is the dynamic system and id 2 the original, matching the button ids set in
        // initialisation.
        if (button.field_146127_k == 1) {
            // Dynamic system
            JutsuPacketHandler.INSTANCE.sendToServer(new ByakuganChoicePacket(true));
            this.field_146297_k.func_147108_a(null); // Close GUI
        } else if (button.field_146127_k == 2) {
            // Original system
            JutsuPacketHandler.INSTANCE.sendToServer(new ByakuganChoicePacket(false));
            this.field_146297_k.func_147108_a(null); // Close GUI
        }
    }
    
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_(); // Draw background
        
        // Reset draw color
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        
        // Draw semi-transparent background
        this.func_73734_a(guiLeft, guiTop, guiLeft + xSize, guiTop + ySize, 0xC0101010);
        
        // Draw border
        this.func_73734_a(guiLeft - 1, guiTop - 1, guiLeft + xSize + 1, guiTop + ySize + 1, 0xFFAAAAAA);
        
        // Draw title
        String title = "Byakugan System Choice";
        // Centres the title with integer division on the panel width minus the rendered string
        // width.
        int titleX = guiLeft + (xSize - this.field_146289_q.func_78256_a(title)) / 2;
        this.field_146289_q.func_78276_b(title, titleX, guiTop + 15, 0xFFFFFF);
        
        // Draw subtitle
        String subtitle = "Your Byakugan has awakened! Choose your system:";
        int subtitleX = guiLeft + (xSize - this.field_146289_q.func_78256_a(subtitle)) / 2;
        this.field_146289_q.func_78276_b(subtitle, subtitleX, guiTop + 35, 0xCCCCCC);
        
        // Draw descriptions
        drawDynamicDescription();
        drawOriginalDescription();
        
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
    
    private void drawDynamicDescription() {
        // Left column: the heading, then 15 pixels to the first line, 12 per line, and 20 before
        // the cyan footer. The footer lands at guiTop + 65 + 15 + 48 + 20 = guiTop + 148, clear of
        // the buttons at +200.
        int startY = guiTop + 65;
        int leftX = guiLeft + 20;
        
        // Dynamic system title
        this.field_146289_q.func_78276_b("Dynamic Byakugan:", leftX, startY, 0xFFFFFF);
        startY += 15;
        
        this.field_146289_q.func_78276_b("- Progressive evolution system", leftX, startY, 0xFFFFFF);
        startY += 12;
        this.field_146289_q.func_78276_b("- Dormant -> Awakened -> Tenseigan", leftX, startY, 0xFFFFFF);
        startY += 12;
        this.field_146289_q.func_78276_b("- Merge with 4 other Byakugan", leftX, startY, 0xFFFFFF);
        startY += 12;
        this.field_146289_q.func_78276_b("- Enhanced abilities", leftX, startY, 0xFFFFFF);
        startY += 12;
        this.field_146289_q.func_78276_b("- Kaiten, 64/128 Palms", leftX, startY, 0xFFFFFF);
        startY += 20;
        this.field_146289_q.func_78276_b("Best for enhanced gameplay", leftX, startY, 0x55FFFF);
    }
    
    private void drawOriginalDescription() {
        int startY = guiTop + 65;
        // The right column starts at x + 220, lined up with the original-system button beneath it.
        int rightX = guiLeft + 220;
        
        // Original system title
        this.field_146289_q.func_78276_b("Original Byakugan:", rightX, startY, 0xFFFFFF);
        startY += 15;
        
        this.field_146289_q.func_78276_b("- Keep base mod's system", rightX, startY, 0xFFFFFF);
        startY += 12;
        this.field_146289_q.func_78276_b("- Classic Naruto mod experience", rightX, startY, 0xFFFFFF);
        startY += 12;
        this.field_146289_q.func_78276_b("- Traditional Gentle Fist", rightX, startY, 0xFFFFFF);
        startY += 12;
        this.field_146289_q.func_78276_b("- Familiar mechanics", rightX, startY, 0xFFFFFF);
        startY += 12;
        this.field_146289_q.func_78276_b("- Separate Tenseigan item", rightX, startY, 0xFFFFFF);
        startY += 20;
        this.field_146289_q.func_78276_b("Best for classic experience", rightX, startY, 0x55FFFF);
    }
}
