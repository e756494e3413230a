package com.velralio.shinobiaddon.compat.customnpcs;

import com.velralio.shinobiaddon.ShinobiAddon;

import java.lang.reflect.Method;

import net.minecraftforge.fml.common.Loader;

/**
 * Optional integration with CustomNPCs (modid: customnpcs).
 *
 * <p>Uses a reflective approach so that this class never references
 * CustomNPCs classes directly.
 *
 * <p>If CustomNPCs is present, it initialises the bridge that exposes
 * ShinobiAddon's abilities to CustomNPCs scripts.
 *
 * <p>If CustomNPCs is absent, this class does nothing visible — ShinobiAddon
 * functions normally.
 */
public final class CustomNPCsIntegration {

    private CustomNPCsIntegration() {}

    private static final String CUSTOMNPCS_MODID      = "customnpcs";
    /**
     * This must match CustomNPCsBridge's full class name. A rename fails only at run time, is
     * caught below, and leaves the integration disabled.
     */
    private static final String BRIDGE_CLASS_NAME     = "com.velralio.shinobiaddon.compat.customnpcs.CustomNPCsBridge";

    private static boolean enabled = false;

    /** Safe to call unconditionally. */
    public static void tryInit() {
        // enabled is set only after init returns, so a failed attempt can be retried by calling
        // tryInit again.
        if (enabled) return;

        if (!Loader.isModLoaded(CUSTOMNPCS_MODID)) {
            ShinobiAddon.logger.info("[CustomNPCs Integration] CustomNPCs not detected — skipping integration.");
            return;
        }

        try {
            // Reflectively call CustomNPCsBridge.init() so this class never directly
            // references CustomNPCs types at link time. The entire CustomNPCsBridge class
            // is only loaded when CustomNPCs is confirmed present.
            Class<?> bridgeClass = Class.forName(BRIDGE_CLASS_NAME);
            Method initMethod = bridgeClass.getMethod("init");
            // The receiver is null because init is static. init also returns normally when it
            // skips its setup, so enabled can be true while CustomNPCsBridge.isInitialized() is
            // false.
            initMethod.invoke(null);
            enabled = true;
            ShinobiAddon.logger.info("[CustomNPCs Integration] Successfully initialized.");
        } catch (Throwable t) {
            ShinobiAddon.logger.warn("[CustomNPCs Integration] Initialization failed: " + t.getMessage() +
                    " — integration will be disabled. Mod functions normally.");
            if (ShinobiAddon.logger.isDebugEnabled()) {
                t.printStackTrace();
            }
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
