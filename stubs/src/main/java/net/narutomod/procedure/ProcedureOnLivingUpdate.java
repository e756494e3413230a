// Stand-in for NarutoMod's ProcedureOnLivingUpdate, written from this project's calls: timed states on
// living entities (glowing, untargetable, no-clip), kept in the entity's data.
package net.narutomod.procedure;

import net.minecraft.entity.Entity;
import net.minecraft.init.MobEffects;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.potion.PotionEffect;

public class ProcedureOnLivingUpdate {

    public static void setGlowingFor(EntityLivingBase entity, int ticks) {
        entity.func_70690_d(new PotionEffect(MobEffects.field_188423_x, ticks, 0, false, false));
    }

    public static void setUntargetable(Entity entity, int ticks) {
        entity.getEntityData().func_74768_a("UntargetableTicks", ticks);
    }

    public static void setNoClip(Entity entity, boolean noClip) {
        entity.field_70145_X = noClip;
        entity.getEntityData().func_74757_a("NoClip", noClip);
    }
}
