// Stand-in for Minecraft's SetMetadata, written from this project's calls.
package net.minecraft.world.storage.loot.functions;

import net.minecraft.world.storage.loot.RandomValueRange;
import net.minecraft.world.storage.loot.conditions.LootCondition;

public class SetMetadata extends LootFunction {
    private final RandomValueRange metaRange;

    public SetMetadata(LootCondition[] conditionsIn, RandomValueRange metaRangeIn) {
        super(conditionsIn);
        this.metaRange = metaRangeIn;
    }
}
