// Stand-in for Minecraft's TextComponentTranslation, written from this project's calls: a language
// key with arguments, its text formatted through the host's language data (I18n).
package net.minecraft.util.text;

import net.minecraft.util.text.translation.I18n;

public class TextComponentTranslation extends TextComponentBase {

    private final String key;
    private final Object[] formatArgs;

    public TextComponentTranslation(String key, Object... args) {
        this.key = key;
        this.formatArgs = args;
    }

    @Override
    public String func_150261_e() {
        Object[] args = new Object[this.formatArgs.length];
        for (int i = 0; i < args.length; i++) {
            Object a = this.formatArgs[i];
            args[i] = a instanceof ITextComponent ? ((ITextComponent) a).func_150260_c() : a;
        }
        return I18n.func_74837_a(this.key, args);
    }
}
