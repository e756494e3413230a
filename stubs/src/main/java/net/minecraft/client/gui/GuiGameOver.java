// Stand-in for Minecraft's GuiGameOver, written from this project's calls (the client shows it when its
// player is dead): the death title and a Respawn button that asks the server to respawn the player. It
// does not pause the game. The host has no title screen, so the screen has no button to leave for one.
package net.minecraft.client.gui;

import java.io.IOException;

public class GuiGameOver extends GuiScreen {

    @Override
    public void func_73866_w_() {
        this.field_146292_n.add(new GuiButton(0, this.field_146294_l / 2 - 100, this.field_146295_m / 4 + 72, "Respawn"));
    }

    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        if (button.field_146127_k == 0) {
            this.field_146297_k.field_71439_g.func_71004_bE();
            this.field_146297_k.func_147108_a(null);
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_73732_a(this.field_146289_q, "You Died!", this.field_146294_l / 2, 30, 16777215);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }
}
