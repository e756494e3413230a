// Stand-in for Minecraft's CooldownTracker, written from this project's calls: per-item use cooldowns
// of a player, counted in ticks.
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.item.Item;

public class CooldownTracker {

    private final Map<Item, Integer> cooldownEnds = new HashMap<>();
    private int ticks;

    public boolean func_185141_a(Item itemIn) {
        Integer end = this.cooldownEnds.get(itemIn);
        return end != null && end > this.ticks;
    }

    public void func_185144_a() {
        ++this.ticks;
        this.cooldownEnds.values().removeIf(end -> end <= this.ticks);
    }

    public void func_185145_a(Item itemIn, int ticksIn) {
        this.cooldownEnds.put(itemIn, this.ticks + ticksIn);
    }
}
