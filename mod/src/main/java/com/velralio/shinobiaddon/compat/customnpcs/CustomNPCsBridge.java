package com.velralio.shinobiaddon.compat.customnpcs;

import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.api.ShinobiAddonAPI;

import net.minecraft.entity.EntityLivingBase;

import noppes.npcs.api.NpcAPI;
import noppes.npcs.api.entity.IEntityLivingBase;

/**
 * Initializes the bridge between CustomNPCs and ShinobiAddon.
 *
 * Abilities are exposed to CustomNPCs scripts through {@link ShinobiNPCScriptAPI},
 * reachable via {@code Java.type(...)}.
 *
 * This class is only invoked reflectively from {@link CustomNPCsIntegration} after
 * {@code Loader.isModLoaded("customnpcs")} succeeds, so it is only class-loaded when
 * CustomNPCs is actually present.
 */
public final class CustomNPCsBridge {

    private CustomNPCsBridge() {}

    private static boolean initialized = false;

    /**
     * Verifies that NpcAPI is available and activates the bridge.
     */
    public static void init() {
        // initialized turns true only after both checks pass. A call that was skipped or failed
        // can run again later.
        if (initialized) return;

        if (!NpcAPI.IsAvailable()) {
            ShinobiAddon.logger.warn("[CustomNPCs Bridge] CustomNPCs is loaded but NpcAPI.IsAvailable() returned false. Skipping bridge initialization.");
            return;
        }

        // Trigger ShinobiAddonAPI static init
        try {
            // Calling a static method forces ShinobiAddonAPI to load and run its static
            // initializer. Any error from that, including initializer errors, is caught here so
            // the bridge stays inactive.
            ShinobiAddonAPI.listAbilityIds();
        } catch (Throwable t) {
            ShinobiAddon.logger.error("[CustomNPCs Bridge] ShinobiAddonAPI failed to initialize: " + t.getMessage());
            return;
        }

        initialized = true;
        // This is the second call, made only to count the abilities for the log line.
        ShinobiAddon.logger.info("[CustomNPCs Bridge] Bridge active. " +
                ShinobiAddonAPI.listAbilityIds().size() +
                " KG abilities exposed to scripts via Java.type(\"com.velralio.shinobiaddon.compat.customnpcs.ShinobiNPCScriptAPI\").");
    }

    /**
     * Convenience: extract the underlying Minecraft EntityLivingBase from a CustomNPCs wrapper.
     *
     * @param wrapped CustomNPCs entity wrapper (may be null)
     * @return the raw EntityLivingBase, or null if unwrapping fails
     */
    public static EntityLivingBase unwrapEntity(IEntityLivingBase wrapped) {
        // A null wrapper, a failing getMCEntity, or a result that is not an EntityLivingBase all
        // give null, so callers must check for null.
        if (wrapped == null) return null;
        try {
            Object mc = wrapped.getMCEntity();
            return (mc instanceof EntityLivingBase) ? (EntityLivingBase) mc : null;
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
