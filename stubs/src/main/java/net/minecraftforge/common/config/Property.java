// Stand-in for Forge's Property, written from this project's calls: one typed value (or list) of a
// config file, kept as text as the file has it.
package net.minecraftforge.common.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no default value, bounds or language key, which Forge's Property holds; typed reads fall
 * back only on the default the caller passes in.
 */
public class Property {

    final String name;
    final char type;
    final boolean isList;
    private String value;
    private String[] values;
    String comment = "";
    boolean changed;

    Property(String name, char type, String value) {
        this.name = name;
        this.type = type;
        this.isList = false;
        this.value = value;
    }

    Property(String name, char type, String[] values) {
        this.name = name;
        this.type = type;
        this.isList = true;
        this.values = values.clone();
    }

    void setComment(String comment) {
        this.comment = comment == null ? "" : comment;
    }

    public String getString() {
        return value;
    }

    public String[] getStringList() {
        return values.clone();
    }

    public void set(String value) {
        if (!value.equals(this.value)) changed = true;
        this.value = value;
    }

    public int getInt(int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(boolean defaultValue) {
        if ("true".equalsIgnoreCase(value)) return true;
        if ("false".equalsIgnoreCase(value)) return false;
        return defaultValue;
    }

    public double getDouble() {
        return Double.parseDouble(value);
    }

    boolean isDoubleValue() {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // The entries that read as numbers (others are left out).
    public int[] getIntList() {
        List<Integer> list = new ArrayList<>();
        for (String s : values) {
            try {
                list.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                // not an int: left out
            }
        }
        return list.stream().mapToInt(Integer::intValue).toArray();
    }

    public double[] getDoubleList() {
        List<Double> list = new ArrayList<>();
        for (String s : values) {
            try {
                list.add(Double.parseDouble(s.trim()));
            } catch (NumberFormatException e) {
                // not a number: left out
            }
        }
        return list.stream().mapToDouble(Double::doubleValue).toArray();
    }
}
