/*
 * Defines a harmful potion effect that damages its target on a schedule that tightens as the
 * amplifier rises, and puffs colored smoke around the target with each hit; register() builds the
 * single instance, stores it in INSTANCE for other code to apply and adds it to Forge's potion
 * registry.
 */
package com.velralio.shinobiaddon.potion;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.potion.Potion;
import net.minecraft.util.DamageSource;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.narutomod.Particles;

/**
 * Damage-over-time debuff with acid smoke particles; higher levels tick more often.
 */
public class PotionCorrosive extends Potion {

    public static Potion INSTANCE = null;
    private static final int ACID_COLOR = 0xFF50FF05;

    public PotionCorrosive() {
        super(true, 0x50FF05);
        this.setRegistryName("dynamicdojutsu:corrosive");
        this.func_76390_b("effect.dynamicdojutsu.corrosive");
    }

    @Override
    public boolean func_76397_a(int duration, int amplifier) {
        // The gap between hits halves with each amplifier level: 0 gives every 20 ticks, 1 every
        // 10, 2 every 5, and from 4 the shift yields 1 or 0, which max holds at 1 so it fires
        // every tick.
        int interval = Math.max(1, 20 >> amplifier);
        return duration % interval == 0;
    }

    @Override
    public void func_76394_a(EntityLivingBase entity, int amplifier) {
        // Damage grows by half a point per level: amplifier 0 deals 0.5 and amplifier 2 deals 1.5.
        entity.func_70097_a(DamageSource.field_76376_m, 0.5f + amplifier * 0.5f);
        Particles.spawnParticle(entity.field_70170_p, Particles.Types.SMOKE,
                entity.field_70165_t, entity.field_70163_u + entity.field_70131_O * 0.5,
                entity.field_70161_v, amplifier + 1,
                entity.field_70130_N * 0.3, entity.field_70131_O * 0.25, entity.field_70130_N * 0.3,
                0, 0.01, 0, new int[]{ACID_COLOR, 8, 14, 0});
    }

    public static void register() {
        INSTANCE = new PotionCorrosive();
        ForgeRegistries.POTIONS.register(INSTANCE);
    }
}
