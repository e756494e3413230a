// Stand-in for Minecraft's GuiButton, written from this project's calls: a button with its bounds, label and
// state; drawing records its label through the FontRenderer.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class GuiButton extends Gui {
    public int field_146120_f;
    public int field_146121_g;
    public int field_146128_h;
    public int field_146129_i;
    public String field_146126_j;
    public int field_146127_k;
    public boolean field_146124_l = true;
    public boolean field_146125_m = true;
    protected boolean field_146123_n;

    public GuiButton(int id, int x, int y, String label) {
        this(id, x, y, 200, 20, label);
    }

    public GuiButton(int id, int x, int y, int width, int height, String label) {
        this.field_146127_k = id;
        this.field_146128_h = x;
        this.field_146129_i = y;
        this.field_146120_f = width;
        this.field_146121_g = height;
        this.field_146126_j = label;
    }

    public void func_191745_a(Minecraft mc, int mouseX, int mouseY, float partialTicks) {
        if (this.field_146125_m) {
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i
                    && mouseX < this.field_146128_h + this.field_146120_f
                    && mouseY < this.field_146129_i + this.field_146121_g;
            // The label colour ignores hovering, unlike Minecraft, which gives a hovered enabled
            // button's label the colour 16777120.
            this.func_73732_a(mc.field_71466_p, this.field_146126_j, this.field_146128_h + this.field_146120_f / 2,
                    this.field_146129_i + (this.field_146121_g - 8) / 2, this.field_146124_l ? 14737632 : 10526880);
        }
    }

    public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
        return this.field_146124_l && this.field_146125_m && mouseX >= this.field_146128_h
                && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f
                && mouseY < this.field_146129_i + this.field_146121_g;
    }

    public void func_146118_a(int mouseX, int mouseY) {
    }

    public boolean func_146115_a() {
        return this.field_146123_n;
    }
}
