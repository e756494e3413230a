// Stand-in for Minecraft's GuiTextField, written from this project's calls: a text field with real text editing
// (cursor, selection, length limit, focus); drawing records its text through the FontRenderer.
package net.minecraft.client.gui;

public class GuiTextField extends Gui {
    private final FontRenderer fontRenderer;
    public int field_146209_f;
    public int field_146210_g;
    public int field_146218_h;
    public int field_146219_i;
    private String text = "";
    private int maxLength = 32;
    private boolean background = true;
    private boolean focused;
    private int cursor;
    private int selectionEnd;

    public GuiTextField(int id, FontRenderer fontRenderer, int x, int y, int width, int height) {
        this.fontRenderer = fontRenderer;
        this.field_146209_f = x;
        this.field_146210_g = y;
        this.field_146218_h = width;
        this.field_146219_i = height;
    }

    public void func_146178_a() {
    }

    /**
     * No validator is applied, unlike Minecraft, which keeps the old text when its validator
     * rejects the new one.
     */
    public void func_146180_a(String newText) {
        this.text = newText.length() > this.maxLength ? newText.substring(0, this.maxLength) : newText;
        this.func_146202_e();
    }

    public String func_146179_b() {
        return this.text;
    }

    public void func_146191_b(String input) {
        int start = Math.min(this.cursor, this.selectionEnd);
        int end = Math.max(this.cursor, this.selectionEnd);
        StringBuilder allowed = new StringBuilder();
        for (char c : input.toCharArray()) {
            if (isAllowed(c)) {
                allowed.append(c);
            }
        }
        int room = this.maxLength - this.text.length() + (end - start);
        String inserted = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        this.text = this.text.substring(0, start) + inserted + this.text.substring(end);
        this.setCursor(start + inserted.length());
    }

    private static boolean isAllowed(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    private void deleteFromCursor(int count) {
        if (this.selectionEnd != this.cursor) {
            this.func_146191_b("");
            return;
        }
        int from = Math.max(0, Math.min(this.cursor, this.cursor + count));
        int to = Math.min(this.text.length(), Math.max(this.cursor, this.cursor + count));
        this.text = this.text.substring(0, from) + this.text.substring(to);
        this.setCursor(from);
    }

    private void setCursor(int position) {
        this.cursor = Math.max(0, Math.min(this.text.length(), position));
        this.selectionEnd = this.cursor;
    }

    public void func_146202_e() {
        this.setCursor(this.text.length());
    }

    public void func_146199_i(int position) {
        this.selectionEnd = Math.max(0, Math.min(this.text.length(), position));
    }

    /**
     * Only backspace, delete, home, end, left, right and typed characters are handled, while
     * Minecraft also handles select-all, copy, paste, cut, shift selection and Ctrl word moves.
     */
    public boolean func_146201_a(char typedChar, int keyCode) {
        if (!this.focused) {
            return false;
        }
        switch (keyCode) {
            case 14:
                this.deleteFromCursor(-1);
                return true;
            case 211:
                this.deleteFromCursor(1);
                return true;
            case 199:
                this.setCursor(0);
                return true;
            case 207:
                this.func_146202_e();
                return true;
            case 203:
                this.setCursor(this.cursor - 1);
                return true;
            case 205:
                this.setCursor(this.cursor + 1);
                return true;
            default:
                if (isAllowed(typedChar)) {
                    this.func_146191_b(Character.toString(typedChar));
                    return true;
                }
                return false;
        }
    }

    public boolean func_146192_a(int mouseX, int mouseY, int mouseButton) {
        boolean inside = mouseX >= this.field_146209_f && mouseX < this.field_146209_f + this.field_146218_h
                && mouseY >= this.field_146210_g && mouseY < this.field_146210_g + this.field_146219_i;
        this.func_146195_b(inside);
        if (inside && mouseButton == 0) {
            int offset = mouseX - this.field_146209_f - (this.background ? 4 : 0);
            this.setCursor(this.fontRenderer.func_78269_a(this.text, offset).length());
        }
        return inside;
    }

    /**
     * Only the whole text is recorded, while Minecraft skips a field that is not visible and draws
     * the box, the cursor and just the scrolled visible part.
     */
    public void func_146194_f() {
        int x = this.background ? this.field_146209_f + 4 : this.field_146209_f;
        int y = this.background ? this.field_146210_g + (this.field_146219_i - 8) / 2 : this.field_146210_g;
        this.fontRenderer.func_175063_a(this.text, (float) x, (float) y, 14737632);
    }

    public void func_146203_f(int length) {
        this.maxLength = length;
        if (this.text.length() > length) {
            this.text = this.text.substring(0, length);
            this.func_146202_e();
        }
    }

    public void func_146185_a(boolean enable) {
        this.background = enable;
    }

    public void func_146195_b(boolean focus) {
        this.focused = focus;
    }
}
