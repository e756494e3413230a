/*
 * Defines a harmful effect that hits the entity with the Amaterasu damage source on every tick for
 * amplifier + 1 damage, and spawns dark flame particles at the same rate.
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
        super(true, -16777216);
        setRegistryName("shinobiaddon:dynamicamaterasu");
        func_76390_b("effect.shinobiaddon.dynamicamaterasu");
    }

    @Override
    public boolean func_76397_a(int duration, int amplifier) {
        return true;
    }

    @Override
    public void func_76394_a(EntityLivingBase entity, int amplifier) {
        entity.func_70097_a(ProcedureUtils.AMATERASU, amplifier + 1);

        Particles.spawnParticle(entity.field_70170_p,
            Particles.Types.FLAME,
            entity.field_70165_t,
            entity.field_70163_u + 0.5D * entity.field_70131_O,
            entity.field_70161_v,
            amplifier + 1, // one particle per level
            entity.field_70130_N * 0.25D,
            entity.field_70131_O * 0.2D,
            entity.field_70130_N * 0.25D,
            0.0D, 0.0D, 0.0D,
            new int[]{BLACK_FLAME_COLOR, 20});
    }

    public static void register() {
        // INSTANCE stays null until this runs, so anything that reads it before registration gets
        // null.
        INSTANCE = new PotionDynamicAmaterasu();
        ForgeRegistries.POTIONS.register(INSTANCE);
    }
}
