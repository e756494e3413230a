// Stand-in for Minecraft's GameRules, written from this project's calls: named rule values.
package net.minecraft.world;

import java.util.TreeMap;

public class GameRules {
    private final TreeMap<String, String> rules = new TreeMap<>();

    public GameRules() {
        // Only these eight rules start set; Minecraft's other rules read false here until set.
        String[][] defaults = {{"doFireTick", "true"}, {"mobGriefing", "true"}, {"keepInventory", "false"}, {"doMobSpawning", "true"},
            {"doMobLoot", "true"}, {"doDaylightCycle", "true"}, {"naturalRegeneration", "true"}, {"sendCommandFeedback", "true"}};
        for (String[] rule : defaults) {
            this.rules.put(rule[0], rule[1]);
        }
    }

    public void func_82764_b(String key, String value) {
        this.rules.put(key, value);
    }

    public boolean func_82766_b(String name) {
        return "true".equals(this.rules.get(name));
    }
}
