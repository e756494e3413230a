// Stand-in for Minecraft's InventoryChangeTrigger, written from this project's calls: the
// minecraft:inventory_changed criteria of the known advancements, each met when the player's
// inventory holds a stack of every item its conditions list (by registry name).
package net.minecraft.advancements.critereon;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.util.ResourceLocation;

public class InventoryChangeTrigger {
    // host: the game fires it when a slot of the player's own inventory changes; the criteria met are
    // granted
    public void trigger(EntityPlayerMP player, InventoryPlayer inventory) {
        for (Advancement advancement : player.field_71133_b.func_191949_aK().all()) {
            for (Map.Entry<String, Object> criterion : advancement.func_192073_f().entrySet()) {
                if (criterion.getValue() instanceof JsonObject && this.test((JsonObject) criterion.getValue(), inventory)) {
                    player.func_192039_O().func_192750_a(advancement, criterion.getKey());
                }
            }
        }
    }

    private boolean test(JsonObject criterion, InventoryPlayer inventory) {
        if (!"minecraft:inventory_changed".equals(criterion.get("trigger").getAsString())) {
            return false;
        }
        for (JsonElement item : criterion.getAsJsonObject("conditions").getAsJsonArray("items")) {
            ResourceLocation name = new ResourceLocation(item.getAsJsonObject().get("item").getAsString());
            boolean held = false;
            for (int i = 0; i < inventory.func_70302_i_(); ++i) {
                held |= !inventory.func_70301_a(i).func_190926_b() && name.equals(inventory.func_70301_a(i).func_77973_b().getRegistryName());
            }
            if (!held) {
                return false;
            }
        }
        return true;
    }
}
