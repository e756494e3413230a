package com.velralio.shinobiaddon.jutsu.abilities;

import com.velralio.shinobiaddon.entity.susanoo.EntityChakraArrow;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.narutomod.item.ItemJutsu;

/**
 * Susanoo Drill Jutsu - Fires a shotgun-style blast of chakra arrows
 */
public class SusanooDrillJutsu implements ItemJutsu.IJutsuCallback {

    private static final float CHAKRA_COST = 500.0f;
    private static final int ARROW_COUNT = 50;  // Number of arrows in the spread
    private static final float ARROW_DAMAGE = 10.0f;
    private static final float SPREAD_ANGLE = 5.0f;  // Spread radius in degrees


    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (!(entity instanceof EntityPlayer)) return false;

        EntityPlayer player = (EntityPlayer) entity;
        World world = player.field_70170_p;

        // Only the server spawns arrows. Client calls return false.
        if (world.field_72995_K) return false;

        // Find the Susanoo Drill (could be in main hand or off hand)
        ItemStack drillStack = null;
        ItemStack mainHand = player.func_184586_b(EnumHand.MAIN_HAND);
        ItemStack offHand = player.func_184586_b(EnumHand.OFF_HAND);

        // If both hands hold a drill, the main hand wins.
        if (mainHand.func_77973_b() == ShinobiAddonItems.SUSANOO_DRILL) {
            drillStack = mainHand;
        } else if (offHand.func_77973_b() == ShinobiAddonItems.SUSANOO_DRILL) {
            drillStack = offHand;
        }

        // If no drill found, jutsu fails
        if (drillStack == null) {
            return false;
        }

        // Get the drill's color
        int drillColor = getDrillColor(drillStack);

        // Get player's look direction
        Vec3d lookVec = player.func_70040_Z();

        // Fire the arrow spread
        for (int i = 0; i < ARROW_COUNT; i++) {
            // Calculate spread direction
            Vec3d direction = calculateSpreadDirection(lookVec, i, ARROW_COUNT, SPREAD_ANGLE);

            // Create the arrow
            EntityChakraArrow arrow = new EntityChakraArrow(world, player);
            // Every arrow gets the same color and damage, and each one pierces.
            arrow.setSusanooColor(drillColor);
            arrow.setPiercing(true);
            arrow.func_70239_b(ARROW_DAMAGE);

            // Position arrow at player's eye level
            arrow.func_70012_b(
                    player.field_70165_t,
                    player.field_70163_u + player.func_70047_e(),
                    player.field_70161_v,
                    0, 0
            );

            // Set arrow velocity, scaling with power
            float velocity = 2.5f + (power * 0.3f);
            // Speed grows by 0.3 per power: power 1 gives 2.8, power 10 gives 5.5. The 0.1
            // inaccuracy adds a small random jitter on top of the ring.
            arrow.func_70186_c(direction.field_72450_a, direction.field_72448_b, direction.field_72449_c, velocity, 0.1f);

            // Spawn the arrow
            world.func_72838_d(arrow);
        }

        return true;
    }

    /**
     * Calculate spread direction for each arrow
     */
    private Vec3d calculateSpreadDirection(Vec3d baseDirection, int index, int totalCount, float maxSpread) {
        // Calculate circular spread pattern
        double angle = (2 * Math.PI * index) / totalCount;
        // 5 * π/180 ≈ 0.087 is added to a unit vector, giving a cone of roughly 5 degrees.
        double spreadRadius = maxSpread * Math.toRadians(1);

        // Create perpendicular vectors for spread
        Vec3d right = baseDirection.func_72431_c(new Vec3d(0, 1, 0)).func_72432_b();
        // Looking straight up or down makes the cross product zero. Both basis vectors then vanish
        // and every arrow follows the look vector.
        Vec3d up = baseDirection.func_72431_c(right).func_72432_b();

        // Calculate offset based on spread pattern
        double offsetX = Math.cos(angle) * spreadRadius;
        double offsetY = Math.sin(angle) * spreadRadius;

        // Apply offset to base direction
        Vec3d spreadDirection = baseDirection
                .func_178787_e(right.func_186678_a(offsetX))
                .func_178787_e(up.func_186678_a(offsetY))
                .func_72432_b();

        return spreadDirection;
    }

    /**
     * Get the color of the drill for arrow coloring
     */
    private int getDrillColor(ItemStack drillStack) {
        // Untagged drills fall back to green.
        if (drillStack.func_77942_o() && drillStack.func_77978_p().func_74764_b("susanoo_color")) {
            return drillStack.func_77978_p().func_74762_e("susanoo_color");
        }
        // Default green color for drill
        return 0x51FF00;
    }
}
