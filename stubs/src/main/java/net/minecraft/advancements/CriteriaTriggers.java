// Stand-in for Minecraft's CriteriaTriggers, written from this project's calls (and the
// inventory_changed trigger the mod's advancement files use).
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.ConsumeItemTrigger;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;

public class CriteriaTriggers {
    public static final ConsumeItemTrigger field_193138_y = new ConsumeItemTrigger();
    // host: fired from the player's own inventory window
    public static final InventoryChangeTrigger INVENTORY_CHANGED = new InventoryChangeTrigger();
}
