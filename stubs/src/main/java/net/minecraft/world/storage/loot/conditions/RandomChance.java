// Stand-in for Minecraft's RandomChance, written from this project's calls.
package net.minecraft.world.storage.loot.conditions;

public class RandomChance implements LootCondition {
    private final float chance;

    public RandomChance(float chanceIn) {
        this.chance = chanceIn;
    }
}
