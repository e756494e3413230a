/*
 * Spawns a steel shield dome entity around the caster, on the server only, sized by charge power.
 * The base power, powerup delay and maximum power all come from config.
 */
package com.velralio.shinobiaddon.jutsu.steel;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.SteelReleaseConfig;
import com.velralio.shinobiaddon.entity.steel.EntitySteelShieldDome;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.MathHelper;

public class SteelShieldJutsu implements ShinobiJutsuCallback {

    @Override
    public boolean createJutsu(ItemStack itemStack, EntityLivingBase entityLivingBase, float power) {
        // On the client nothing is spawned and the cast reports failure.
        if (entityLivingBase.field_70170_p.field_72995_K) {
            return false;
        }

        int radius = calculateRadius(power);

        // Spawn the shield dome
        EntitySteelShieldDome shield = new EntitySteelShieldDome(
                entityLivingBase.field_70170_p, entityLivingBase, radius);
        entityLivingBase.field_70170_p.func_72838_d(shield);

        return true;
    }

    private int calculateRadius(float power) {
        // Radius scales with power, clamped to the configured bounds
        int radius = (int) (power * SteelReleaseConfig.steelShieldRadiusMultiplier);
        return MathHelper.func_76125_a(radius, SteelReleaseConfig.steelShieldMinRadius, SteelReleaseConfig.steelShieldMaxRadius);
    }

    public float getBasePower() {
        return SteelReleaseConfig.steelShieldBasePower;
    }

    @Override
    public float getPowerupDelay() {
        return SteelReleaseConfig.steelShieldPowerupDelay;
    }

    @Override
    public float getMaxPower() {
        return SteelReleaseConfig.steelShieldMaxPower;
    }
}
