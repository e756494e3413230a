/*
 * Casts the great waterfall technique by spawning an EntityGreatWaterfall at a chosen point.
 * createJutsu first checks the charged power and the caster's field_70122_E flag. It then takes a
 * chakra cost from the caster's Chakra.Pathway, picks the point the caster is looking at or a
 * fallback along the look vector, and adds the entity to the world. The base, max and
 * powerup-delay getters all read WaterJutsuConfig.
 */
package com.velralio.shinobiaddon.jutsu.water;

import com.velralio.shinobiaddon.config.WaterJutsuConfig;
import com.velralio.shinobiaddon.entity.water.EntityGreatWaterfall;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.narutomod.Chakra;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureUtils;

public class GreatWaterfallJutsu implements ItemJutsu.IJutsuCallback {


    @Override
    public boolean canBeCopied() {
        return true;
    }

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        
        // Both checks run before consume, so a rejected cast costs no chakra.
        if (power < getBasePower() || !entity.field_70122_E) {
            return false;
        }
        

        double chakraCost = WaterJutsuConfig.greatWaterfall_chakraCost;

        // Cheaper when the caster is wet
        if (entity.func_191953_am()) {
            chakraCost *= WaterJutsuConfig.greatWaterfall_waterDiscount;
        }

        Chakra.Pathway pathway = Chakra.pathway(entity);
        // If consume returns false, the cast ends with false before any targeting or spawning.
        if (!pathway.consume(chakraCost)) {
            return false;
        }


        RayTraceResult rayTrace = ProcedureUtils.objectEntityLookingAt(entity, WaterJutsuConfig.greatWaterfall_targetRange);
        Vec3d targetPos;
        if (rayTrace != null && rayTrace.field_72307_f != null) {
            targetPos = rayTrace.field_72307_f;
        } else {
            // Nothing hit: aim at a point two thirds of the range ahead
            Vec3d look = entity.func_70040_Z();
            // With a configured range of 30, for example, the fallback point lies 19.8 blocks
            // along the look vector from func_174791_d.
            targetPos = entity.func_174791_d().func_178787_e(look.func_186678_a(WaterJutsuConfig.greatWaterfall_targetRange * 0.66));
        }


        // The charged power goes to the entity unchanged.
        EntityGreatWaterfall waterfall = new EntityGreatWaterfall(entity, targetPos, power);
        entity.field_70170_p.func_72838_d(waterfall);
        
        return true;
    }

    public float getBasePower() {
        return WaterJutsuConfig.greatWaterfall_basePower;
    }

    public float getPowerupDelay() {
        return WaterJutsuConfig.greatWaterfall_powerupDelay;
    }

    public float getMaxPower() {
        return WaterJutsuConfig.greatWaterfall_maxPower;
    }
}
