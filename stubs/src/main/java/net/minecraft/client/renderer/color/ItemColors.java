// Stand-in for Minecraft's ItemColors, written from this project's calls: the item tint handlers, by item.
package net.minecraft.client.renderer.color;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.item.Item;

public class ItemColors {
    private final Map<Item, IItemColor> handlers = new HashMap<>();

    public void func_186730_a(IItemColor handler, Item... items) {
        for (Item item : items) {
            this.handlers.put(item, handler);
        }
    }
}
