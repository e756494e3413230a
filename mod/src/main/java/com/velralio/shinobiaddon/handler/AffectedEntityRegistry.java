package com.velralio.shinobiaddon.handler;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.EntityLivingBase;

/**
 * Ids of the entities that carry a lasting jutsu effect (genjutsu, paralysis, NPC gates, dojutsu
 * and so on), kept per dimension. ShinobiTickHandler scans only these ids on each world tick
 * instead of every loaded entity, and drops an id once no effect is left on it.
 */
public final class AffectedEntityRegistry {

    private static final Map<Integer, Set<Integer>> AFFECTED = new ConcurrentHashMap<>();

    private AffectedEntityRegistry() {}

    /**
     * Adds the entity's id to the set of its current dimension. Marking twice keeps one entry.
     */
    public static void mark(EntityLivingBase entity) {
        if (entity == null) return;
        getAffected(entity.field_71093_bK).add(entity.func_145782_y());
    }

    /**
     * The live set for the dimension, created empty on first use. Callers may remove ids from it.
     */
    public static Set<Integer> getAffected(int dimension) {
        return AFFECTED.computeIfAbsent(dimension, d -> ConcurrentHashMap.newKeySet());
    }
}
