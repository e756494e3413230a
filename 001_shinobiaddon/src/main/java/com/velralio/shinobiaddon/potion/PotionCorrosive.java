/*
 * Defines a harmful effect that deals magic damage at intervals that shorten as the level rises,
 * with green smoke around the victim each time it hits. The game checks readiness every tick with
 * the remaining duration and calls the damage method only on ticks where that check returns true.
 */
package com.velralio.shinobiaddon.potion;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.potion.Potion;
import net.minecraft.util.DamageSource;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.narutomod.Particles;

public class PotionCorrosive extends Potion {
    public static Potion INSTANCE = null;

    /**
     * Same RGB as the colour passed to the constructor, with a full alpha byte added for the
     * particles.
     */
    private static final int ACID_COLOR = 0xFF50FF05;

    public PotionCorrosive() {
        super(true, 0x50FF05);
        setRegistryName("shinobiaddon:corrosive");
        func_76390_b("effect.shinobiaddon.corrosive");
    }

    @Override
    public boolean func_76397_a(int duration, int amplifier) {
        // Ticks between applications: interval = max(1, 20 >> amplifier).
        int interval = Math.max(1, 20 >> amplifier);
        // Example: amplifier 1 gives 20 >> 1 = 10, so damage lands when the remaining duration is
        // a multiple of 10; from amplifier 5 the shift gives 0 and max raises it to 1, which means
        // every tick.
        return duration % interval == 0;
    }

    @Override
    public void func_76394_a(EntityLivingBase entity, int amplifier) {
        // 0.5 for level I, 1.0 for level II, +0.5 per level beyond.
        float damage = 0.5f + amplifier * 0.5f;
        entity.func_70097_a(DamageSource.field_76376_m, damage);

        // Acid-green smoke around the entity.
        Particles.spawnParticle(entity.field_70170_p,
                Particles.Types.SMOKE,
                entity.field_70165_t,
                entity.field_70163_u + 0.5D * entity.field_70131_O,
                entity.field_70161_v,
                amplifier + 1, // one particle per level
                entity.field_70130_N * 0.3D,
                entity.field_70131_O * 0.25D,
                entity.field_70130_N * 0.3D,
                0.0D, 0.01D, 0.0D,
                new int[]{ACID_COLOR, 8, 14, 0});
    }

    public static void register() {
        INSTANCE = new PotionCorrosive();
        ForgeRegistries.POTIONS.register(INSTANCE);
    }
}
