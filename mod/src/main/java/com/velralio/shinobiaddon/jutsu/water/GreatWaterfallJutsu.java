package com.velralio.shinobiaddon.jutsu.water;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.WaterJutsuConfig;
import com.velralio.shinobiaddon.entity.water.EntityGreatWaterfall;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.narutomod.Chakra;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Great Waterfall Jutsu — spawns a great waterfall at the point the caster
 * is looking at.
 * <p>
 * Requires the player to be standing on ground to activate.
 */
public class GreatWaterfallJutsu implements ShinobiJutsuCallback {

    @Override
    public boolean canBeCopied() {
        return true;
    }

    @Override
    public boolean createJutsu(ItemStack itemStack, EntityLivingBase entity, float chargePower) {
        // Must reach the base power
        if (chargePower < getBasePower()) {
            return false;
        }
        // The cast is refused off the ground before any chakra is drawn, so a failed attempt costs
        // nothing.
        if (!entity.field_70122_E) {
            return false;
        }

        // Check chakra
        double cost = WaterJutsuConfig.greatWaterfall_chakraCost;
        // Water discount
        if (entity.func_191953_am()) {
            // The discount multiplies the cost: a cost of 100 with a discount of 0.5 draws 50
            // chakra.
            cost *= WaterJutsuConfig.greatWaterfall_waterDiscount;
        }
        Chakra.Pathway pathway = Chakra.pathway(entity);
        // Chakra is spent here, and nothing after this point returns false, so spent chakra always
        // produces a waterfall.
        if (!pathway.consume(cost)) {
            return false;
        }

        // Raycast to find target position
        RayTraceResult rayTrace = ProcedureUtils.objectEntityLookingAt(entity,
                WaterJutsuConfig.greatWaterfall_targetRange);
        Vec3d targetPos;
        if (rayTrace != null && rayTrace.field_72307_f != null) {
            targetPos = rayTrace.field_72307_f;
        } else {
            // Nothing hit — aim 2/3 of max range along look direction
            Vec3d look = entity.func_70040_Z();
            // If nothing is hit, the target is 66% of the range ahead of the caster's position: a
            // range of 30 places it 19.8 blocks along the look vector.
            targetPos = entity.func_174791_d()
                    .func_178787_e(look.func_186678_a(WaterJutsuConfig.greatWaterfall_targetRange * 0.66));
        }

        // Spawn the great waterfall entity
        EntityGreatWaterfall waterfall = new EntityGreatWaterfall(entity, targetPos, chargePower);
        entity.field_70170_p.func_72838_d(waterfall);
        return true;
    }

    public float getBasePower() {
        return WaterJutsuConfig.greatWaterfall_basePower;
    }

    @Override
    public float getPowerupDelay() {
        return WaterJutsuConfig.greatWaterfall_powerupDelay;
    }

    @Override
    public float getMaxPower() {
        return WaterJutsuConfig.greatWaterfall_maxPower;
    }
}
