// Stand-in for NarutoMod's ProcedureAmaterasuExtinguishEntities, written from this project's calls: puts
// out Amaterasu on the living entities around the given point.
package net.narutomod.procedure;

import java.util.Map;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.World;
import net.narutomod.potion.PotionAmaterasuFlame;

public class ProcedureAmaterasuExtinguishEntities {

    public static void executeProcedure(Map<String, Object> dependencies) {
        World world = (World) dependencies.get("world");
        double x = ((Number) dependencies.get("x")).doubleValue();
        double y = ((Number) dependencies.get("y")).doubleValue();
        double z = ((Number) dependencies.get("z")).doubleValue();
        for (EntityLivingBase e : world.func_72872_a(EntityLivingBase.class, new AxisAlignedBB(x - 8, y - 8, z - 8, x + 8, y + 8, z + 8))) {
            e.func_184589_d(PotionAmaterasuFlame.potion);
            e.func_70066_B();
        }
    }
}
