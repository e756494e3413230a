package com.velralio.shinobiaddon.api;

import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;

/**
 * Resolves a sensible ground / aim Vec3d target for an entity, used when
 * casting beam / ground-target abilities from non-player casters.
 */
public final class NpcTargetingHelper {

    private NpcTargetingHelper() {}

    /**
     * Returns a groundTarget suitable for beam and aimed abilities.
     *
     * <p>Players (and null) receive {@code null}, leaving target resolution
     * to the caller's own player logic.
     *
     * <p>For non-player {@link EntityLivingBase}s we prefer their current
     * combat target, and otherwise fall back to a short look-ray projection
     * dropped onto the ground.
     */
    public static Vec3d resolveGroundTarget(EntityLivingBase caster) {
        // A null caster yields null, just as a player caster does, so callers cannot tell the two
        // apart.
        if (caster == null) return null;

        // Player caster: return null so the caller resolves the target itself.
        if (caster instanceof EntityPlayer) return null;

        // NPC caster: prefer combat target if present, else dummy forward.
        if (caster instanceof EntityLiving) {
            EntityLivingBase tgt = ((EntityLiving) caster).func_70638_az();
            // The target is only used while the second check also passes; otherwise control falls
            // through to the look-ray projection.
            if (tgt != null && tgt.func_70089_S()) {
                return new Vec3d(tgt.field_70165_t, tgt.field_70163_u, tgt.field_70161_v);
            }
        }

        // Fallback: short dummy projection along the caster's look vector.
        Vec3d look = caster.func_70040_Z();
        // Example: a caster at x=10, z=10 with look vector (0, 0, 1) projects to x=10, z=15.
        double dist = 5.0;
        double tx = caster.field_70165_t + look.field_72450_a * dist;
        double tz = caster.field_70161_v + look.field_72449_c * dist;
        BlockPos pos = new BlockPos(tx, caster.field_70163_u, tz);
        // walk down until we find ground or a minimum y
        while (pos.func_177956_o() > 1 && caster.field_70170_p.func_175623_d(pos))
            pos = pos.func_177977_b();
        // Y is one above the block where the descent stopped, while x and z keep their unfloored
        // projected values.
        return new Vec3d(tx, pos.func_177956_o() + 1.0, tz);
    }

    /** Convenience: returns true if the entity should be treated as an NPC. */
    public static boolean isNpc(EntityLivingBase entity) {
        // Any non-player counts, including entities that are not EntityLiving; null never does.
        return entity != null && !(entity instanceof EntityPlayer);
    }
}
