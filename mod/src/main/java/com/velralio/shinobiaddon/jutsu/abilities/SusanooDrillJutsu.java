package com.velralio.shinobiaddon.jutsu.abilities;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.entity.susanoo.EntityChakraArrow;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/**
 * Susanoo Drill Jutsu - fires 50 piercing chakra arrows in a slight spread
 */
public class SusanooDrillJutsu implements ShinobiJutsuCallback {

    private static final float CHAKRA_COST = 500.0f;
    private static final int ARROW_COUNT = 50;
    private static final float ARROW_DAMAGE = 10.0f;
    private static final float SPREAD_ANGLE = 5.0f;

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Validate entity is a player
        if (!(entity instanceof EntityPlayer)) return false;

        EntityPlayer player = (EntityPlayer) entity;
        // World access happens after the player cast. Client-side calls return false before any
        // arrow is created.
        World world = player.field_70170_p;

        // Server-side only
        if (world.field_72995_K) return false;

        // Check if player has Drill in either hand
        ItemStack mainHandStack = player.func_184586_b(EnumHand.MAIN_HAND);
        ItemStack offHandStack = player.func_184586_b(EnumHand.OFF_HAND);

        ItemStack drillStack = null;
        // The main hand wins when both hands hold a drill; its color tag is used.
        if (mainHandStack.func_77973_b() == ShinobiAddonItems.SUSANOO_DRILL) {
            drillStack = mainHandStack;
        } else if (offHandStack.func_77973_b() == ShinobiAddonItems.SUSANOO_DRILL) {
            drillStack = offHandStack;
        }

        if (drillStack == null) return false;

        // Get Susanoo color from drill
        int drillColor = getDrillColor(drillStack);

        // Get player's look direction
        Vec3d lookVec = player.func_70040_Z();

        // Create and launch 50 arrows with slight spread
        for (int i = 0; i < ARROW_COUNT; i++) {
            // Calculate spread direction for this arrow
            Vec3d direction = calculateSpreadDirection(lookVec, i, ARROW_COUNT, SPREAD_ANGLE);

            // Create arrow entity
            EntityChakraArrow arrow = new EntityChakraArrow(world, player);
            arrow.setSusanooColor(drillColor);
            arrow.setPiercing(true);
            arrow.func_70239_b(ARROW_DAMAGE);

            // Set arrow position
            arrow.func_70012_b(
                player.field_70165_t,
                player.field_70163_u + player.func_70047_e(),
                player.field_70161_v,
                0.0f,
                0.0f
            );

            // Set velocity (fast, accurate ranged shots)
            float velocity = 2.5f + (power * 0.3f); // Base 2.5x speed, scaled up by power
            // The 0.1 inaccuracy adds random jitter on top of the fixed ring offsets.
            arrow.func_70186_c(direction.field_72450_a, direction.field_72448_b, direction.field_72449_c,
                              velocity, 0.1f); // Slight inaccuracy for grouped shots

            // Spawn arrow
            world.func_72838_d(arrow);
        }

        return true;
    }

    /**
     * Calculates the direction for each arrow with slight spread
     */
    private Vec3d calculateSpreadDirection(Vec3d baseDirection, int index, int totalCount, float maxSpread) {
        // Calculate spread angle for this arrow (ring pattern)
        double angle = 2 * Math.PI * index / totalCount;
        // 5 × 1° in radians is about 0.0873: the lateral offset before renormalising, roughly a 5°
        // cone.
        double spreadRadius = maxSpread * Math.toRadians(1.0);

        // Create perpendicular vectors for spread
        Vec3d right = baseDirection.func_72431_c(new Vec3d(0, 1, 0)).func_72432_b();
        // Crossing with right gives a second axis perpendicular to both, so the offsets form a
        // circle around the look direction.
        Vec3d up = baseDirection.func_72431_c(right).func_72432_b();

        // Calculate offset for this arrow
        double offsetX = Math.cos(angle) * spreadRadius;
        double offsetY = Math.sin(angle) * spreadRadius;

        // Apply offset to base direction
        return baseDirection
            .func_178787_e(right.func_186678_a(offsetX))
            .func_178787_e(up.func_186678_a(offsetY))
            .func_72432_b();
    }

    /**
     * Gets the color from the drill ItemStack NBT
     */
    private int getDrillColor(ItemStack drillStack) {
        if (drillStack.func_77942_o() && drillStack.func_77978_p().func_74764_b("susanoo_color")) {
            return drillStack.func_77978_p().func_74762_e("susanoo_color");
        }
        // Used only when the drill has no susanoo_color tag.
        return 0x51FF00; // Green color for drill
    }
}
