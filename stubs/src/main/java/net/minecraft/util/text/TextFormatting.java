// Stand-in for Minecraft's TextFormatting, written from this project's calls: the chat colour and
// style codes ("\u00a7" + code character).
package net.minecraft.util.text;

import java.util.regex.Pattern;

public enum TextFormatting {
    BLACK('0'),
    DARK_BLUE('1'),
    DARK_GREEN('2'),
    DARK_AQUA('3'),
    DARK_RED('4'),
    DARK_PURPLE('5'),
    GOLD('6'),
    GRAY('7'),
    DARK_GRAY('8'),
    BLUE('9'),
    GREEN('a'),
    AQUA('b'),
    RED('c'),
    LIGHT_PURPLE('d'),
    YELLOW('e'),
    WHITE('f'),
    OBFUSCATED('k'),
    BOLD('l'),
    STRIKETHROUGH('m'),
    UNDERLINE('n'),
    ITALIC('o'),
    RESET('r');

    private static final Pattern CODES = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");
    private final String code;

    TextFormatting(char code) {
        this.code = "\u00a7" + code;
    }

    public static String func_110646_a(String text) {
        return text == null ? null : CODES.matcher(text).replaceAll("");
    }

    @Override
    public String toString() {
        return this.code;
    }
}
