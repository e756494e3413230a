// Stand-in for Minecraft's TextComponentString, written from this project's calls: literal text.
package net.minecraft.util.text;

public class TextComponentString extends TextComponentBase {

    private final String text;

    public TextComponentString(String text) {
        this.text = text;
    }

    @Override
    public String func_150261_e() {
        return this.text;
    }
}
