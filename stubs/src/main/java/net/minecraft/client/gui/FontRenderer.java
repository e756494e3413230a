// Stand-in for Minecraft's FontRenderer, written from this project's calls: string widths computed per character
// (the default font's widths) and every string drawn recorded for the host (drawing itself does nothing).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer {
    public int field_78288_b = 9;
    // host: the text drawn since the host last cleared it, formatting codes removed, in drawing order.
    public final List<String> drawnText = new ArrayList<>();
    // host: where each of drawnText was drawn (GUI x and y)
    public final List<int[]> drawnAt = new ArrayList<>();

    private int charWidth(char c) {
        if (c == ' ') {
            return 4;
        }
        if ("!,.:;|'i".indexOf(c) >= 0) {
            return 2;
        }
        if ("l`".indexOf(c) >= 0) {
            return 3;
        }
        if ("It[]".indexOf(c) >= 0) {
            return 4;
        }
        if ("\"()*<>fk{}".indexOf(c) >= 0) {
            return 5;
        }
        if ("@~".indexOf(c) >= 0) {
            return 7;
        }
        return 6;
    }

    public int func_78256_a(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        boolean bold = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(++i));
                if (code == 'l') {
                    bold = true;
                } else if (code == 'r' || (code >= '0' && code <= '9') || (code >= 'a' && code <= 'f')) {
                    bold = false;
                }
                continue;
            }
            width += charWidth(c) + (bold && c != ' ' ? 1 : 0);
        }
        return width;
    }

    public int func_78276_b(String text, int x, int y, int color) {
        return record(text, x, y);
    }

    public int func_175063_a(String text, float x, float y, int color) {
        return record(text, (int) x, (int) y);
    }

    private int record(String text, int x, int y) {
        if (text == null) {
            return x;
        }
        String plain = text.replaceAll("\u00a7.", "");
        if (!plain.trim().isEmpty()) {
            this.drawnText.add(plain);
            this.drawnAt.add(new int[] {x, y});
        }
        return x + func_78256_a(text) + 1;
    }

    public String func_78269_a(String text, int width) {
        int end = 0;
        while (end < text.length() && func_78256_a(text.substring(0, end + 1)) <= width) {
            end++;
        }
        return text.substring(0, end);
    }

    /**
     * Wrapped lines do not carry the formatting codes in force at a break onto the next line,
     * unlike Minecraft's wrapping, which starts each following line with them.
     */
    public List<String> func_78271_c(String text, int wrapWidth) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (func_78256_a(candidate) <= wrapWidth || line.isEmpty() && word.isEmpty()) {
                    line = candidate;
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(line);
                }
                line = word;
                while (func_78256_a(line) > wrapWidth && line.length() > 1) {
                    String part = func_78269_a(line, wrapWidth);
                    if (part.isEmpty()) {
                        part = line.substring(0, 1);
                    }
                    lines.add(part);
                    line = line.substring(part.length());
                }
            }
            lines.add(line);
        }
        return lines;
    }
}
