/*
 * Defines the Rai Uchiha boss by answering the hook methods of EntityIzanagiUchihaNPCBase with a
 * pattern id, a fixed UUID, a yellow name color, and stat and drop-chance values from
 * BossStatsConfig.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;

import java.util.UUID;

import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

/**
 * Rai Uchiha - an Izanagi Uchiha boss.
 *
 * All shared boss machinery lives in EntityIzanagiUchihaNPCBase; this class
 * only supplies identity and config-driven stats.
 */
public class EntityRaiUchiha extends EntityIzanagiUchihaNPCBase {

    /**
     * UUID.nameUUIDFromBytes on a constant string yields the same UUID for every Rai instance and
     * on every run.
     */
    private static final UUID RAI_UUID = UUID.nameUUIDFromBytes("rai_uchiha".getBytes());

    public EntityRaiUchiha(World world) {
        super(world);
    }

    @Override protected String patternId() { return "rai"; }
    @Override protected UUID npcUUID() { return RAI_UUID; }
    @Override protected TextFormatting nameColor() { return TextFormatting.YELLOW; }

    /**
     * Each getter reads the static config field when called, so it returns what BossStatsConfig
     * holds at that moment rather than a value fixed at construction.
     */
    @Override protected double cfgHealth() { return BossStatsConfig.raiHealth; }
    @Override protected double cfgChakra() { return BossStatsConfig.raiChakra; }
    @Override protected double cfgDamage() { return BossStatsConfig.raiDamage; }
    @Override protected double cfgSpeed() { return BossStatsConfig.raiSpeed; }
    @Override protected double cfgArmor() { return BossStatsConfig.raiArmor; }
    @Override protected double cfgArmorToughness() { return BossStatsConfig.raiArmorToughness; }
    @Override protected float cfgMangekyoDropChance() { return BossStatsConfig.raiDropChance; }
    @Override protected float cfgIzanagiScrollDropChance() { return BossStatsConfig.raiIzanagiScrollDropChance; }

}
