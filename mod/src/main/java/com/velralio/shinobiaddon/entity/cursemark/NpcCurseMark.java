package com.velralio.shinobiaddon.entity.cursemark;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/**
 * Gives curse mark support to NPC entities.
 * Reuses EntityCurseMark — no new entity type needed.
 * Place an EntityCurseMark in the world for the NPC, set its stage,
 * and all existing stage effects apply to the NPC automatically.
 */
public final class NpcCurseMark {

	public static final String DEFAULT_TYPE = "dynamicdojutsu:cursemark_sasuke";

	private NpcCurseMark() {
	}

	/** Returns the NPC's existing EntityCurseMark, or null. */
	public static EntityCurseMark find(EntityLivingBase npc) {
		// Scans every loaded entity. The first mark whose user id matches wins.
		if (npc == null)
			return null;
		int id = npc.func_145782_y();
		for (Entity e : npc.field_70170_p.field_72996_f) {
			if (e instanceof EntityCurseMark && ((EntityCurseMark) e).getUserId() == id)
				return (EntityCurseMark) e;
		}
		return null;
	}

	/** Returns the NPC's EntityCurseMark, creating it at stage 0 if needed. */
	public static EntityCurseMark getOrCreate(EntityLivingBase npc, String curseItemId) {
		// Creates marks only where field_72995_K is false and the NPC passes func_70089_S.
		if (npc == null || npc.field_70170_p.field_72995_K || !npc.func_70089_S())
			return null;
		EntityCurseMark existing = find(npc);
		if (existing != null)
			return existing;
		// A null or empty id falls back to DEFAULT_TYPE. An unregistered id returns null and
		// spawns nothing.
		String typeId = (curseItemId == null || curseItemId.isEmpty()) ? DEFAULT_TYPE : curseItemId;
		Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(typeId));
		if (item == null)
			return null;
		EntityCurseMark cm = new EntityCurseMark(npc, new ItemStack(item), 0);
		// 200 is above the 150 cap, so the stage-2 growth step never runs for NPC marks.
		cm.setSyncedMastery(200);
		cm.setCurseType(typeId);
		npc.field_70170_p.func_72838_d(cm);
		return cm;
	}

	/** Sets the NPC's curse mark stage, clamped to 0-2. Returns true on success. */
	public static boolean setStage(EntityLivingBase npc, String curseItemId, int stage) {
		// For example, -3 becomes 0 and 7 becomes 2. Stage 0 never creates a mark, and counts as
		// success when there is none to clear.
		int clamped = (stage < 0) ? 0 : ((stage > 2) ? 2 : stage);
		EntityCurseMark cm = (clamped == 0) ? find(npc) : getOrCreate(npc, curseItemId);
		if (cm == null)
			return (clamped == 0);
		cm.setStage(clamped);
		return true;
	}

	/** Returns the NPC's curse mark stage (0-2), or -1 if no entity. */
	public static int getStage(EntityLivingBase npc) {
		EntityCurseMark cm = find(npc);
		return (cm != null) ? cm.getStage() : -1;
	}

	public static boolean isActive(EntityLivingBase npc) {
		return getStage(npc) >= 1;
	}

	/** Removes the NPC's curse mark entirely. */
	public static void remove(EntityLivingBase npc) {
		EntityCurseMark cm = find(npc);
		if (cm != null) {
			// Stage 0 is set before removal, so the stage-2 effect removal and the stage-1
			// cooldown are both skipped.
			cm.setStage(0);
			cm.func_70106_y();
		}
	}
}
