// Stand-in for Forge's ConfigCategory, written from this project's calls: a named block of
// properties in a config file, with its comment.
package net.minecraftforge.common.config;

import java.util.Map;
import java.util.TreeMap;

public class ConfigCategory {

    final String name;
    String comment = "";
    final Map<String, Property> properties = new TreeMap<>();

    ConfigCategory(String name) {
        this.name = name;
    }
}
