/*
 * Client-side confirmation dialog shown before one player shares their Sharingan with another.
 * Setup places a confirm and a cancel button just below the screen centre. Each frame draws a
 * title, the target's name and four warning lines above those buttons. A click on confirm sends
 * the target's UUID to the server in a PacketShareSharingan and closes the screen, while cancel
 * only closes it. The game keeps running while the dialog is open.
 */
package com.velralio.shinobiaddon.gui;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketShareSharingan;

import java.io.IOException;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.text.TextFormatting;

import org.lwjgl.input.Keyboard;

/**
 * Confirmation GUI before sharing Sharingan with another player
 */
public class GuiSharinganShareConfirmation extends GuiScreen {

    /**
     * Set once at construction and kept for the screen's life; its name is read on every frame and
     * its UUID only on confirm.
     */
    private final EntityPlayer targetPlayer;
    private GuiButton confirmButton;
    private GuiButton cancelButton;

    public GuiSharinganShareConfirmation(EntityPlayer target) {
        this.targetPlayer = target;
    }

    @Override
    public void func_73866_w_() {
        // Starts from an empty button list, so each run of setup leaves exactly the two buttons
        // added below.
        this.field_146292_n.clear();
        // Switched on here and off again in func_146281_b when the screen closes; keep the calls
        // paired.
        Keyboard.enableRepeatEvents(true);

        // Integer halves of the screen size. For example, a 427-wide screen gives centerX 213, so
        // the 90-wide buttons span 113..203 and 223..313, leaving a 20-pixel gap centred on the
        // middle.
        int centerX = this.field_146294_l / 2;
        int centerY = this.field_146295_m / 2;

        // Confirm button
        this.confirmButton = new GuiButton(0, centerX - 100, centerY + 40, 90, 20,
            TextFormatting.GREEN + "Share Eye");
        this.field_146292_n.add(this.confirmButton);

        // Cancel button
        this.cancelButton = new GuiButton(1, centerX + 10, centerY + 40, 90, 20,
            TextFormatting.RED + "Cancel");
        this.field_146292_n.add(this.cancelButton);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_(); // Draw dark background

        int centerX = this.field_146294_l / 2;
        int centerY = this.field_146295_m / 2;

        // Title
        String title = TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "Share Sharingan?";
        // Text rows sit at fixed offsets from centerY (-60, -40, -20, -5, +8, +21), all above the
        // buttons at +40.
        this.func_73732_a(this.field_146289_q, title, centerX, centerY - 60, 0xFFFFFF);

        // Target player name
        String target = TextFormatting.YELLOW + "Target: " + TextFormatting.WHITE + this.targetPlayer.func_70005_c_();
        this.func_73732_a(this.field_146289_q, target, centerX, centerY - 40, 0xFFFFFF);

        // Warning messages
        String warning1 = TextFormatting.GRAY + "This will split your Sharingan into two one-eyed helmets:";
        this.func_73732_a(this.field_146289_q, warning1, centerX, centerY - 20, 0xFFFFFF);

        String warning2 = TextFormatting.WHITE + "\u2022 You keep right eye (R/G/V at 50% power)";
        this.func_73732_a(this.field_146289_q, warning2, centerX, centerY - 5, 0xFFFFFF);

        String warning3 = TextFormatting.WHITE + "\u2022 They get left eye (only R at 50% power)";
        this.func_73732_a(this.field_146289_q, warning3, centerX, centerY + 8, 0xFFFFFF);

        String warning4 = TextFormatting.RED + "\u2022 Neither can use Susanoo";
        this.func_73732_a(this.field_146289_q, warning4, centerX, centerY + 21, 0xFFFFFF);

        // Called after the text so the base screen draws the two buttons on top of the dark
        // background.
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        // Ids match those given in setup, where 0 is confirm and 1 is cancel; any other id does
        // nothing.
        if (button.field_146127_k == 0) {
            // Confirm - send packet to server
            JutsuPacketHandler.INSTANCE.sendToServer(
                new PacketShareSharingan(targetPlayer.func_110124_au())
            );
            // Closing the screen also runs the close hook at the end of the class, which switches
            // key repeat back off.
            this.field_146297_k.func_147108_a(null);
        } else if (button.field_146127_k == 1) {
            // Cancel
            this.field_146297_k.func_147108_a(null);
        }
    }

    @Override
    public boolean func_73868_f() {
        return false; // Don't pause game
    }

    @Override
    public void func_146281_b() {
        Keyboard.enableRepeatEvents(false);
    }
}
