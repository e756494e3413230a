// Stand-in for Minecraft's GuiScreen, written from this project's calls: a screen with its real button list,
// clicks, key handling and set-up; drawing draws its buttons (their labels are recorded by the FontRenderer).
package net.minecraft.client.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import org.lwjgl.input.Keyboard;

public class GuiScreen extends Gui {
    private static String clipboard = "";
    public Minecraft field_146297_k;
    protected List<GuiButton> field_146292_n = new ArrayList<>();
    public int field_146294_l;
    public int field_146295_m;
    public boolean field_146291_p;
    protected FontRenderer field_146289_q;
    private GuiButton selectedButton;

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (GuiButton button : new ArrayList<>(this.field_146292_n)) {
            button.func_191745_a(this.field_146297_k, mouseX, mouseY, partialTicks);
        }
    }

    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            this.field_146297_k.func_147108_a(null);
        }
    }

    protected <T extends GuiButton> T func_189646_b(T button) {
        this.field_146292_n.add(button);
        return button;
    }

    /**
     * The text only goes into a private field that nothing reads, unlike Minecraft, which puts it
     * on the system clipboard.
     */
    public static void func_146275_d(String text) {
        clipboard = text;
    }

    protected void func_146283_a(List<String> lines, int x, int y) {
        this.drawHoveringText(lines, x, y, this.field_146289_q);
    }

    /**
     * Lines are recorded at fixed offsets, with no tooltip box and no shift away from the screen
     * edges, unlike Minecraft.
     */
    protected void drawHoveringText(List<String> lines, int x, int y, FontRenderer font) {
        for (int i = 0; i < lines.size(); i++) {
            font.func_175063_a(lines.get(i), (float) x + 12, (float) y - 12 + i * 10, -1);
        }
    }

    protected void func_146279_a(String text, int x, int y) {
        List<String> lines = new ArrayList<>();
        lines.add(text);
        this.func_146283_a(lines, x, y);
    }

    /**
     * No Forge action-performed events are posted and no click sound plays, unlike Minecraft with
     * Forge, which does both around the button's action.
     */
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        if (mouseButton != 0) {
            return;
        }
        for (GuiButton button : new ArrayList<>(this.field_146292_n)) {
            if (button.func_146116_c(this.field_146297_k, mouseX, mouseY)) {
                this.selectedButton = button;
                this.func_146284_a(button);
                return;
            }
        }
    }

    protected void func_146286_b(int mouseX, int mouseY, int state) {
        if (this.selectedButton != null && state == 0) {
            this.selectedButton.func_146118_a(mouseX, mouseY);
            this.selectedButton = null;
        }
    }

    protected void func_146273_a(int mouseX, int mouseY, int clickedMouseButton, long timeSinceLastClick) {
    }

    protected void func_146284_a(GuiButton button) throws IOException {
    }

    public void func_146280_a(Minecraft mc, int width, int height) {
        this.field_146297_k = mc;
        this.field_146289_q = mc.field_71466_p;
        this.field_146294_l = width;
        this.field_146295_m = height;
        this.field_146292_n.clear();
        this.func_73866_w_();
    }

    public void func_73866_w_() {
    }

    public void func_146274_d() throws IOException {
    }

    public void func_146282_l() throws IOException {
        if (Keyboard.getEventKeyState()) {
            this.func_73869_a(Keyboard.getEventCharacter(), Keyboard.getEventKey());
        }
    }

    public void func_73876_c() {
    }

    public void func_146281_b() {
    }

    public void func_146276_q_() {
    }

    public boolean func_73868_f() {
        return true;
    }

    // host: the screen's buttons, in order.
    public List<GuiButton> hostButtons() {
        return this.field_146292_n;
    }

    // host: the host's mouse click at (x, y) with a button: press then release, as the game's input does.
    public void hostClick(int x, int y, int mouseButton) throws IOException {
        this.func_73864_a(x, y, mouseButton);
        this.func_146286_b(x, y, mouseButton);
    }
}
