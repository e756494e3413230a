// Stand-in for Forge's Configuration, written from this project's calls: a .cfg file of categories
// and typed properties (I: int, B: boolean, D: double, S: string, "<" ">" lists), read when made
// and on load(), written by save(). Values the file lacks are added with their defaults and mark
// the configuration changed.
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Configuration {

    private static final String RULE = "##########################################################################################################";
    private static final String UNDER = "#--------------------------------------------------------------------------------------------------------#";

    private final File file;
    private final Map<String, ConfigCategory> categories = new TreeMap<>();
    private boolean changed;

    public Configuration(File file) {
        this.file = file;
        // A file that cannot be read makes this constructor throw, whereas Forge's constructor
        // renames a file it fails to load aside and then loads a fresh, empty one.
        load();
    }

    // Reads the file (made empty if missing) into the categories; nothing is marked changed.
    public void load() {
        categories.clear();
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            if (!file.exists()) file.createNewFile();
            parse(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read config " + file, e);
        }
        changed = false;
        for (ConfigCategory c : categories.values()) {
            for (Property p : c.properties.values()) p.changed = false;
        }
    }

    public boolean hasChanged() {
        if (changed) return true;
        for (ConfigCategory c : categories.values()) {
            for (Property p : c.properties.values()) {
                if (p.changed) return true;
            }
        }
        return false;
    }

    public void save() {
        List<String> out = new ArrayList<>();
        out.add("# Configuration file");
        out.add("");
        for (ConfigCategory c : categories.values()) write(c, out);
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            Files.write(file.toPath(), out, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write config " + file, e);
        }
        changed = false;
        for (ConfigCategory c : categories.values()) {
            for (Property p : c.properties.values()) p.changed = false;
        }
    }

    public boolean hasCategory(String category) {
        return categories.containsKey(category.toLowerCase(Locale.ENGLISH));
    }

    public ConfigCategory getCategory(String category) {
        String key = category.toLowerCase(Locale.ENGLISH);
        ConfigCategory c = categories.get(key);
        if (c == null) {
            c = new ConfigCategory(key);
            categories.put(key, c);
            changed = true;
        }
        return c;
    }

    public void removeCategory(ConfigCategory category) {
        if (categories.remove(category.name) != null) changed = true;
    }

    public void addCustomCategoryComment(String category, String comment) {
        getCategory(category).comment = comment == null ? "" : comment;
    }

    public int getInt(String name, String category, int defaultValue, int minValue, int maxValue, String comment) {
        Property p = get(category, name, 'I', String.valueOf(defaultValue));
        p.setComment(comment + " [range: " + minValue + " ~ " + maxValue + ", default: " + defaultValue + "]");
        return Math.max(minValue, Math.min(maxValue, p.getInt(defaultValue)));
    }

    // Kept as a string property, as Forge does; a value that is not a number gives the default.
    public float getFloat(String name, String category, float defaultValue, float minValue, float maxValue, String comment) {
        Property p = get(category, name, 'S', Float.toString(defaultValue));
        p.setComment(comment + " [range: " + minValue + " ~ " + maxValue + ", default: " + defaultValue + "]");
        try {
            return Math.max(minValue, Math.min(maxValue, Float.parseFloat(p.getString())));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String name, String category, boolean defaultValue, String comment) {
        Property p = get(category, name, 'B', String.valueOf(defaultValue));
        p.setComment(comment + " [default: " + defaultValue + "]");
        return p.getBoolean(defaultValue);
    }

    public String getString(String name, String category, String defaultValue, String comment) {
        Property p = get(category, name, 'S', defaultValue);
        p.setComment(comment + " [default: " + defaultValue + "]");
        return p.getString();
    }

    public String[] getStringList(String name, String category, String[] defaultValues, String comment) {
        Property p = getList(category, name, 'S', defaultValues);
        p.setComment(comment + " [default: " + Arrays.toString(defaultValues) + "]");
        return p.getStringList();
    }

    /**
     * minValue and maxValue go unused in this stub, while Forge keeps them on the property as its
     * bounds (without clamping the value).
     */
    public Property get(String category, String key, double defaultValue, String comment, double minValue, double maxValue) {
        Property p = get(category, key, 'D', Double.toString(defaultValue));
        p.setComment(comment);
        if (!p.isDoubleValue()) p.set(Double.toString(defaultValue));
        return p;
    }

    public Property get(String category, String key, int[] defaultValues, String comment) {
        String[] s = new String[defaultValues.length];
        for (int i = 0; i < s.length; i++) s[i] = Integer.toString(defaultValues[i]);
        Property p = getList(category, key, 'I', s);
        p.setComment(comment);
        return p;
    }

    public Property get(String category, String key, double[] defaultValues, String comment) {
        String[] s = new String[defaultValues.length];
        for (int i = 0; i < s.length; i++) s[i] = Double.toString(defaultValues[i]);
        Property p = getList(category, key, 'D', s);
        p.setComment(comment);
        return p;
    }

    // The property as the file has it, or a new one with the default (which marks a change).
    private Property get(String category, String key, char type, String defaultValue) {
        ConfigCategory c = getCategory(category);
        Property p = c.properties.get(key);
        if (p == null || p.isList) {
            p = new Property(key, type, defaultValue);
            p.changed = true;
            c.properties.put(key, p);
        }
        return p;
    }

    private Property getList(String category, String key, char type, String[] defaultValues) {
        ConfigCategory c = getCategory(category);
        Property p = c.properties.get(key);
        if (p == null || !p.isList) {
            p = new Property(key, type, defaultValues);
            p.changed = true;
            c.properties.put(key, p);
        }
        return p;
    }

    private void parse(List<String> lines) {
        Deque<String> open = new ArrayDeque<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("~")) continue;
            if (line.endsWith("{")) {
                String name = unquote(line.substring(0, line.length() - 1).trim());
                open.push(open.isEmpty() ? name : open.peek() + "." + name);
                getCategory(open.peek());
            } else if (line.equals("}")) {
                if (!open.isEmpty()) open.pop();
            } else if (!open.isEmpty()) {
                ConfigCategory c = getCategory(open.peek());
                char type = 'S';
                if (line.length() > 2 && line.charAt(1) == ':') {
                    type = line.charAt(0);
                    line = line.substring(2);
                }
                if (line.endsWith("<")) {
                    String name = unquote(line.substring(0, line.length() - 1).trim());
                    List<String> values = new ArrayList<>();
                    while (++i < lines.size() && !lines.get(i).trim().equals(">")) values.add(lines.get(i).trim());
                    c.properties.put(name, new Property(name, type, values.toArray(new String[0])));
                } else if (line.indexOf('=') > 0) {
                    int eq = line.indexOf('=');
                    String name = unquote(line.substring(0, eq).trim());
                    c.properties.put(name, new Property(name, type, line.substring(eq + 1).trim()));
                }
            }
        }
    }

    private static void write(ConfigCategory c, List<String> out) {
        if (!c.comment.isEmpty()) {
            out.add(RULE);
            out.add("# " + c.name);
            out.add(UNDER);
            for (String l : c.comment.split("\r?\n")) out.add("# " + l);
            out.add(RULE);
            out.add("");
        }
        // Each category, subcategories included, is written as its own top-level block under its
        // full dotted name, which parse() splits back apart; Forge nests child categories inside
        // their parent's block.
        out.add(quote(c.name) + " {");
        boolean first = true;
        for (Property p : c.properties.values()) {
            if (!p.comment.isEmpty()) {
                if (!first) out.add("");
                for (String l : p.comment.split("\r?\n")) out.add("    # " + l);
            }
            first = false;
            if (p.isList) {
                out.add("    " + p.type + ":" + quote(p.name) + " <");
                for (String v : p.getStringList()) out.add("        " + v);
                out.add("     >");
            } else {
                out.add("    " + p.type + ":" + quote(p.name) + "=" + p.getString());
            }
        }
        out.add("}");
        out.add("");
    }

    private static String quote(String name) {
        return name.matches("[A-Za-z0-9._-]+") ? name : "\"" + name + "\"";
    }

    private static String unquote(String name) {
        return name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"") ? name.substring(1, name.length() - 1) : name;
    }
}
