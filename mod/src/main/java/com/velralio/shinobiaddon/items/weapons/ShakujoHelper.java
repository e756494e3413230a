package com.velralio.shinobiaddon.items.weapons;

import java.lang.reflect.Method;

import net.minecraft.entity.EntityLivingBase;
import net.narutomod.item.ItemBlackReceiver;

/**
 * Helper class to access ItemBlackReceiver's onHitEntity method via reflection,
 * handling failures gracefully
 */
public class ShakujoHelper {

    private static Method onHitEntityMethod;

    /**
     * Once set, every later call returns at once for the rest of the run. A single failure
     * disables the effect for good.
     */
    private static boolean reflectionFailed = false;

    public static void applyBlackReceiverEffect(EntityLivingBase target) {

        if (reflectionFailed) {
            return; // Already failed once, don't try again
        }

        // Invoking with a null receiver works only if the method is static. Any thrown exception
        // lands in the catch and trips reflectionFailed.
        try {
            if (onHitEntityMethod == null) {
                // Get the method from ItemBlackReceiver
                onHitEntityMethod = ItemBlackReceiver.class.getDeclaredMethod("onHitEntity", EntityLivingBase.class);
                // Needed because getDeclaredMethod can return a non-public method.
                onHitEntityMethod.setAccessible(true);
            }

            // Call the static method
            onHitEntityMethod.invoke(null, target);

        } catch (Exception e) {
            // Log the error but don't crash or spam the log
            System.err.println("[ShakujoHelper] Failed to invoke ItemBlackReceiver.onHitEntity: " + e.getMessage());
            reflectionFailed = true;
        }
    }
}
