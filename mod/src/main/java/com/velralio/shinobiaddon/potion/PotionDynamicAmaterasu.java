/*
 * Defines a harmful black-flame effect that hits its target every tick with the AMATERASU damage
 * source from ProcedureUtils for amplifier + 1 points, and spawns dark flame particles at the
 * body's midpoint; register() creates the one instance, publishes it through INSTANCE and
 * registers it with Forge.
 */
package com.velralio.shinobiaddon.potion;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.potion.Potion;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.narutomod.Particles;
import net.narutomod.procedure.ProcedureUtils;

public class PotionDynamicAmaterasu extends Potion {

    public static Potion INSTANCE = null;
    private static final int BLACK_FLAME_COLOR = 0xA0202020;

    public PotionDynamicAmaterasu() {
        super(true, 0xFF000000);  // harmful=true, color=black
        this.setRegistryName("dynamicdojutsu:dynamicamaterasu");
        this.func_76390_b("effect.dynamicdojutsu.dynamicamaterasu");
    }

    @Override
    public boolean func_76397_a(int duration, int amplifier) {
        return true; // apply every tick
    }

    @Override
    public void func_76394_a(EntityLivingBase entity, int amplifier) {
        // Apply the Amaterasu damage type each tick
        entity.func_70097_a(ProcedureUtils.AMATERASU, amplifier + 1);
        // The particle count follows amplifier + 1, and the spread is scaled from the entity's
        // width and height so larger bodies get a wider cloud; the int array passes the
        // translucent dark color to Particles.
        Particles.spawnParticle(entity.field_70170_p, Particles.Types.FLAME,
                entity.field_70165_t, entity.field_70163_u + entity.field_70131_O * 0.5, entity.field_70161_v,
                amplifier + 1, entity.field_70130_N * 0.25, entity.field_70131_O * 0.2, entity.field_70130_N * 0.25,
                0, 0, 0, new int[]{BLACK_FLAME_COLOR, 20});
    }

    public static void register() {
        INSTANCE = new PotionDynamicAmaterasu();
        ForgeRegistries.POTIONS.register(INSTANCE);
    }
}
