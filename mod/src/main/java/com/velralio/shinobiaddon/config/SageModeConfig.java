/*
 * Reads one flag, BlockWhileCurseMarkActive in the general category of
 * dynamicdojutsu/Sage_Mode.cfg, into a public static boolean. init creates the folder, builds the
 * Configuration and loads it. Until then save and reload do nothing, and the flag reads false even
 * though its default in the file is true.
 */
package com.velralio.shinobiaddon.config;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

public class SageModeConfig {

    private static Configuration config;

    /** When true, Sage Mode cannot be activated while a Curse Mark is active.
     *  Set to false to allow them to stack. */
    public static boolean blockWhileCurseMarkActive;

    public static void init(FMLPreInitializationEvent event) {
        File configDir = new File(event.getModConfigurationDirectory(), "dynamicdojutsu");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        config = new Configuration(new File(configDir, "Sage_Mode.cfg"));
        loadConfig();
    }

    private static void loadConfig() {
        try {
            config.load();

            String cat = "general";
            config.addCustomCategoryComment(cat, "General Sage Mode settings shared by all sage mode jutsu.");

            // A missing key is written with the default true, which marks the file as changed so
            // the finally block saves it.
            blockWhileCurseMarkActive = config.getBoolean("BlockWhileCurseMarkActive", cat, true,
                    "If true, players cannot activate Sage Mode while a Curse Mark is active (the two are not meant to stack). Set to false to allow stacking.");

        } catch (Exception e) {
            System.err.println("[ShinobiAddon] Error loading Sage Mode config!");
            e.printStackTrace();
        } finally {
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    public static void save() {
        if (config != null && config.hasChanged()) {
            config.save();
        }
    }

    public static Configuration getConfig() {
        return config;
    }

    /**
     * Re-reads the file so an edited flag takes effect without a restart. If loading fails, the
     * error is printed and the flag keeps its earlier value.
     */
    public static void reload() {
        if (config != null) {
            loadConfig();
        }
    }
}
