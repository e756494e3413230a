/*
 * Toggles a per-player canopy barrier: each server-side cast by a player either clears it or
 * raises it with a radius scaled from the charge. The state lives in the player's entity data
 * under NBT_ACTIVE and NBT_RADIUS. activate and deactivate write each key locally and pass the
 * same key and value to ProcedureSync.EntityNBTTag.setAndSync, while isActive and getRadius read
 * the local data back.
 */
package com.velralio.shinobiaddon.jutsu.barrier;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.procedure.ProcedureSync;

public class CanopyMethodFormationJutsu implements ShinobiJutsuCallback {

    public static final String NBT_ACTIVE   = "canopy_barrier_active";
    public static final String NBT_RADIUS   = "canopy_barrier_radius";

    /** Starting radius in blocks. */
    public static final double BASE_RADIUS    = 16.0;
    /** Maximum radius. */
    public static final double MAX_RADIUS    = 256.0;
    /** Chakra drain per server tick while active. */
    public static final double CHAKRA_DRAIN_PER_TICK = 3.0;

    public float getBasePower()      { return 0.5F; }
    @Override public float getPowerupDelay()   { return 40F;  }
    @Override public float getMaxPower()       { return 10F;  }

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (entity.field_70170_p.field_72995_K) return false;
        if (!(entity instanceof EntityPlayer)) return false;
        EntityPlayer player = (EntityPlayer) entity;

        // A cast while the barrier is active always dismisses it, whatever the charge; the charge
        // only matters when raising.
        if (isActive(player)) {
            // Toggle off
            deactivate(player);
            player.func_146105_b(new TextComponentString(
                    TextFormatting.GRAY + "Canopy barrier dismissed."), true);
        } else {
            // Radius scales with charge
            double chargeFraction = Math.max(0, (power - getBasePower()) / (getMaxPower() - getBasePower()));
            // Charge maps linearly from base power 0.5 to max power 10. Power 0.5 gives 16 blocks,
            // power 5.25 gives fraction 0.5 and 16 + 240 × 0.5 = 136, and power 10 gives 256; any
            // power below 0.5 gives fraction 0, so 16.
            double radius = BASE_RADIUS + (MAX_RADIUS - BASE_RADIUS) * chargeFraction;
            activate(player, radius);
            player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "Canopy barrier raised! " + TextFormatting.GRAY
                    + "Radius: " + String.format("%.0f", radius) + " blocks."), true);
        }
        return true;
    }

    public boolean isActivated(EntityLivingBase entity) {
        return entity instanceof EntityPlayer && isActive((EntityPlayer) entity);
    }

    @Override
    public void deactivate(EntityLivingBase entity) {
        if (entity instanceof EntityPlayer) {
            // The cast to EntityPlayer selects the static deactivate overload, so this method does
            // not call itself; non-players are ignored.
            deactivate((EntityPlayer) entity);
        }
    }

    public static boolean isActive(EntityPlayer player) {
        return player.getEntityData().func_74767_n(NBT_ACTIVE);
    }

    public static double getRadius(EntityPlayer player) {
        double r = player.getEntityData().func_74769_h(NBT_RADIUS);
        // A missing or zero radius reads as BASE_RADIUS, so after deactivate, which stores 0, this
        // returns 16.
        return r > 0 ? r : BASE_RADIUS;
    }

    public static void activate(EntityPlayer player, double radius) {
        player.getEntityData().func_74757_a(NBT_ACTIVE, true);
        player.getEntityData().func_74780_a(NBT_RADIUS, radius);
        ProcedureSync.EntityNBTTag.setAndSync(player, NBT_ACTIVE, true);
        ProcedureSync.EntityNBTTag.setAndSync(player, NBT_RADIUS, radius);
    }

    public static void deactivate(EntityPlayer player) {
        player.getEntityData().func_74757_a(NBT_ACTIVE, false);
        player.getEntityData().func_74780_a(NBT_RADIUS, 0.0);
        ProcedureSync.EntityNBTTag.setAndSync(player, NBT_ACTIVE, false);
        ProcedureSync.EntityNBTTag.setAndSync(player, NBT_RADIUS, 0.0);
    }
}
