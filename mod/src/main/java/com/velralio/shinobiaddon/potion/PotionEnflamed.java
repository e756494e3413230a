/*
 * Defines a harmful blue-flame effect that deals amplifier + 1 damage every tick from a
 * ninjutsu-named damage source and spawns blue flame particles around the target. While the effect
 * is active it also carries an armor attribute modifier whose base amount comes from
 * BlueFlamesConfig. register() builds the single instance into INSTANCE and registers it with
 * Forge.
 */
package com.velralio.shinobiaddon.potion;

import com.velralio.shinobiaddon.config.BlueFlamesConfig;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.potion.Potion;
import net.minecraft.util.DamageSource;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.narutomod.Particles;

/**
 * Deals damage every tick and modifies armor value by a configured amount while active.
 */
public class PotionEnflamed extends Potion {

    public static Potion INSTANCE = null;
    /** Blue flame color — #1E90FF */
    private static final int BLUE_FLAME_COLOR = 0xFF1E90FF;
    private static final DamageSource ENFLAMED_DAMAGE = new DamageSource("ninjutsu").func_76361_j();
    /**
     * A fixed UUID lets the attribute system match the modifier it adds when the effect starts
     * with the one it removes when the effect ends.
     */
    private static final String ARMOR_MODIFIER_UUID = "8f2f6b3a-6b0e-4b8a-9b1a-3a6f2e7d5c41";

    public PotionEnflamed() {
        super(true, 0x1E90FF);
        this.setRegistryName("dynamicdojutsu:enflamed");
        this.func_76390_b("effect.dynamicdojutsu.enflamed");
        // The config value is read once here, at construction, so the config must be loaded before
        // register() runs; operation 0 adds the amount to armor, and vanilla scales it by
        // amplifier + 1, so a setting of -2 at amplifier 1 changes armor by -4.
        this.func_111184_a(SharedMonsterAttributes.field_188791_g,
                ARMOR_MODIFIER_UUID,
                BlueFlamesConfig.enflamed_armorSunder, 0);
    }

    @Override
    public boolean func_76397_a(int duration, int amplifier) {
        return true; // apply every tick
    }

    @Override
    public void func_76394_a(EntityLivingBase entity, int amplifier) {
        entity.func_70097_a(ENFLAMED_DAMAGE, amplifier + 1);
        Particles.spawnParticle(entity.field_70170_p, Particles.Types.FLAME,
                entity.field_70165_t, entity.field_70163_u + entity.field_70131_O * 0.5, entity.field_70161_v,
                amplifier + 1, entity.field_70130_N * 0.25, entity.field_70131_O * 0.2, entity.field_70130_N * 0.25,
                0, 0, 0, new int[]{BLUE_FLAME_COLOR, 20});
    }

    public static void register() {
        INSTANCE = new PotionEnflamed();
        ForgeRegistries.POTIONS.register(INSTANCE);
    }
}
