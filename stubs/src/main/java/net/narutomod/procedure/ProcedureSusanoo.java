// Stand-in for NarutoMod's ProcedureSusanoo, written from this project's calls: summoning the Susanoo of
// the entity in the dependencies, and upgrading it.
package net.narutomod.procedure;

import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.narutomod.entity.EntitySusanooBase;
import net.narutomod.entity.EntitySusanooClothed;
import net.narutomod.entity.EntitySusanooSkeleton;

public class ProcedureSusanoo {

    // Summons a Susanoo skeleton for the entity, or dismisses the one it rides.
    public static void executeProcedure(Map<String, Object> dependencies) {
        Object o = dependencies.get("entity");
        if (!(o instanceof EntityLivingBase)) {
            return;
        }
        EntityLivingBase entity = (EntityLivingBase) o;
        if (entity.field_70170_p.field_72995_K) {
            return;
        }
        Entity riding = entity.func_184187_bx();
        if (riding instanceof EntitySusanooBase) {
            riding.func_70106_y();
        } else {
            EntitySusanooSkeleton.EntityCustom susanoo = new EntitySusanooSkeleton.EntityCustom(entity);
            entity.field_70170_p.func_72838_d(susanoo);
            entity.func_184220_m(susanoo);
        }
    }

    // Replaces the skeleton the entity rides by a clothed Susanoo.
    public static void upgrade(EntityLivingBase entity) {
        Entity riding = entity.func_184187_bx();
        if (riding instanceof EntitySusanooSkeleton.EntityCustom) {
            riding.func_70106_y();
            EntitySusanooClothed.EntityCustom susanoo = new EntitySusanooClothed.EntityCustom(entity);
            entity.field_70170_p.func_72838_d(susanoo);
            entity.func_184220_m(susanoo);
        }
    }
}
