// Stand-in for Minecraft's LootFunction, written from this project's calls (the host generates no loot).
package net.minecraft.world.storage.loot.functions;

import net.minecraft.world.storage.loot.conditions.LootCondition;

public abstract class LootFunction {
    private final LootCondition[] conditions;

    protected LootFunction(LootCondition[] conditionsIn) {
        this.conditions = conditionsIn;
    }
}
