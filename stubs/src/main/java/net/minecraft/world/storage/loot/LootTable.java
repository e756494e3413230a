// Stand-in for Minecraft's LootTable (with Forge's pool editing), written from this project's
// calls: its pools by name (the host generates no loot).
package net.minecraft.world.storage.loot;

import java.util.ArrayList;
import java.util.List;

public class LootTable {
    private final List<LootPool> pools;

    public LootTable(LootPool[] poolsIn) {
        this.pools = new ArrayList<>(java.util.Arrays.asList(poolsIn));
    }

    public void addPool(LootPool pool) {
        for (LootPool p : this.pools) {
            if (p.getName().equals(pool.getName())) {
                throw new RuntimeException("Attempted to add a duplicate pool to loot table: " + pool.getName());
            }
        }
        this.pools.add(pool);
    }
}
