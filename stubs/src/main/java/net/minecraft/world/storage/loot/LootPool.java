// Stand-in for Minecraft's LootPool, written from this project's calls.
package net.minecraft.world.storage.loot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.world.storage.loot.conditions.LootCondition;

public class LootPool {
    private final List<LootEntry> lootEntries;
    private final List<LootCondition> poolConditions;
    private RandomValueRange rolls;
    private RandomValueRange bonusRolls;
    private final String name;

    public LootPool(LootEntry[] lootEntriesIn, LootCondition[] poolConditionsIn, RandomValueRange rollsIn, RandomValueRange bonusRollsIn, String name) {
        this.lootEntries = new ArrayList<>(Arrays.asList(lootEntriesIn));
        this.poolConditions = new ArrayList<>(Arrays.asList(poolConditionsIn));
        this.rolls = rollsIn;
        this.bonusRolls = bonusRollsIn;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
