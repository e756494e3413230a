package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;

import java.util.UUID;

import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

/**
 * Baru Uchiha boss. Only the identity fields (pattern id / UUID / name colour)
 * and the stats and drop chances read from {@link BossStatsConfig} are defined
 * here; everything else comes from {@link EntityIzanagiUchihaNPCBase}.
 */
public class EntityBaruUchiha extends EntityIzanagiUchihaNPCBase {

	/**
	 * Derived from a fixed string, so every Baru and every run share the same UUID.
	 */
	private static final UUID BARU_UUID =
			UUID.nameUUIDFromBytes("baru_uchiha".getBytes());

	public EntityBaruUchiha(World world) { super(world); }

	@Override protected String patternId() { return "baru"; }
	@Override protected UUID npcUUID() { return BARU_UUID; }
	@Override protected TextFormatting nameColor() { return TextFormatting.GOLD; }

	/**
	 * These getters only forward the static fields in BossStatsConfig.
	 */
	@Override protected double cfgHealth() { return BossStatsConfig.baruHealth; }
	@Override protected double cfgChakra() { return BossStatsConfig.baruChakra; }
	@Override protected double cfgDamage() { return BossStatsConfig.baruDamage; }
	@Override protected double cfgSpeed() { return BossStatsConfig.baruSpeed; }
	@Override protected double cfgArmor() { return BossStatsConfig.baruArmor; }
	@Override protected double cfgArmorToughness() { return BossStatsConfig.baruArmorToughness; }
	@Override protected float cfgMangekyoDropChance() { return BossStatsConfig.baruDropChance; }
	@Override protected float cfgIzanagiScrollDropChance() { return BossStatsConfig.baruIzanagiScrollDropChance; }
}
