/*
 * A boss in the Izanagi Uchiha family that supplies only identity data and stats; all behavior
 * lives in the base class. Each stat getter reads a static BossStatsConfig field when it is
 * called, so it returns whatever value that field holds at that moment.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;

import java.util.UUID;

import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

/**
 * Naka Uchiha — an Izanagi Uchiha boss NPC whose stats and drop chances come from
 * {@link BossStatsConfig}.
 */
public class EntityNakaUchiha extends EntityIzanagiUchihaNPCBase {

    /**
     * nameUUIDFromBytes derives the same UUID from the same bytes on every run, so every Naka
     * instance reports the same fixed id.
     */
    private static final UUID NAKA_UUID = UUID.nameUUIDFromBytes("naka_uchiha".getBytes());

    public EntityNakaUchiha(World world) {
        super(world);
    }

    // ---- identity ----
    @Override protected String patternId() { return "naka"; }
    @Override protected UUID   npcUUID()   { return NAKA_UUID; }
    @Override protected TextFormatting nameColor() { return TextFormatting.DARK_GRAY; }

    // ---- config-sourced stats ----
    @Override protected double cfgHealth()           { return BossStatsConfig.nakaHealth; }
    @Override protected double cfgChakra()           { return BossStatsConfig.nakaChakra; }
    @Override protected double cfgDamage()           { return BossStatsConfig.nakaDamage; }
    @Override protected double cfgSpeed()            { return BossStatsConfig.nakaSpeed; }
    @Override protected double cfgArmor()            { return BossStatsConfig.nakaArmor; }
    @Override protected double cfgArmorToughness()   { return BossStatsConfig.nakaArmorToughness; }
    @Override protected float  cfgMangekyoDropChance()       { return BossStatsConfig.nakaDropChance; }
    @Override protected float  cfgIzanagiScrollDropChance() { return BossStatsConfig.nakaIzanagiScrollDropChance; }

}
