// Stand-in for NarutoMod's ProcedureKamuiTeleportEntity, written from this project's calls: moves an
// entity to a dimension, at the given x/z on the ground.
package net.narutomod.procedure;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;

public class ProcedureKamuiTeleportEntity {

    public static void eEntity(Entity entity, double x, double z, int dimId) {
        if (entity.field_70170_p.field_72995_K) {
            return;
        }
        Entity moved = entity.field_71093_bK != dimId ? entity.func_184204_a(dimId) : entity;
        if (moved != null) {
            int y = ProcedureUtils.getTopSolidBlockY(moved.field_70170_p, new BlockPos(x, 255, z));
            moved.func_70634_a(x, y, z);
        }
    }
}
