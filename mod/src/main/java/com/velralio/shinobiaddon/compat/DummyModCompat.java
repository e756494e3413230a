package com.velralio.shinobiaddon.compat;

import net.minecraft.entity.Entity;
import net.minecraftforge.fml.common.Loader;

/**
 * Checks whether the "Target Dummy" mod (MmmMmmMmmMmm) is loaded
 * and provides a safe way to check if an entity is a training dummy.
 *
 * Uses reflection so ShinobiAddon gains no hard compile-time dependency on the mod.
 */
public class DummyModCompat {

    // Populated lazily on first access.
    private static boolean checked = false;
    private static boolean modLoaded = false;
    private static Class<?> dummyEntityClass = null;

    /**
     * Runs at most once. checked is set before lookup, so a failed class lookup is never retried.
     */
    private static void init() {
        if (checked) return;
        checked = true;
        modLoaded = Loader.isModLoaded("dummmmmmy");
        if (modLoaded) {
            try {
                // Two class names are tried in turn. Dummy XP is enabled only if one of them
                // exists.
                dummyEntityClass = Class.forName("net.mehvahdjukaar.dummmmmmy.entity.TargetDummyEntity");
                System.out.println("[ShinobiAddon] MmmMmmMmmMmm (Target Dummy) mod detected — training dummy XP enabled.");
            } catch (ClassNotFoundException e) {
                // Try alternate class name
                try {
                    dummyEntityClass = Class.forName("net.mehvahdjukaar.dummmmmmy.EntityTargetDummy");
                } catch (ClassNotFoundException e2) {
                    System.out.println("[ShinobiAddon] MmmMmmMmmMmm mod loaded but entity class not found. Dummy XP disabled.");
                    // Reset so that isModLoaded() also reports false when neither dummy class is
                    // found, even though the mod id is loaded.
                    modLoaded = false;
                }
            }
        }
    }

    public static boolean isModLoaded() {
        init();
        return modLoaded;
    }

    /**
     * Returns true if the entity is a training dummy from the Target Dummy mod.
     * Always returns false if the mod is not loaded.
     */
    public static boolean isTargetDummy(Entity entity) {
        init();
        if (!modLoaded || dummyEntityClass == null) return false;
        // isInstance also covers subclasses of the dummy class and returns false for a null
        // entity.
        return dummyEntityClass.isInstance(entity);
    }
}
