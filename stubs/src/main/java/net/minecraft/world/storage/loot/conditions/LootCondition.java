// Stand-in for Minecraft's LootCondition, written from this project's calls (the host generates no loot).
package net.minecraft.world.storage.loot.conditions;

public interface LootCondition {
}
