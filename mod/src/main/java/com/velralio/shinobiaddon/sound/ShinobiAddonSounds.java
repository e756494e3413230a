/*
 * Creates and registers the mod's custom sound events under the dynamicdojutsu namespace when
 * Forge fires the SoundEvent registry event, and keeps each one in a public static field for code
 * that plays sounds. The class annotation subscribes the static registerSounds automatically. The
 * fields stay null until that event has run, so reading them earlier gives nothing to play.
 */
package com.velralio.shinobiaddon.sound;

import com.velralio.shinobiaddon.ShinobiAddon;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Custom sound events registered by Shinobi Addon.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class ShinobiAddonSounds {

    public static SoundEvent PHOENIX_SAGE_FIRE;
    public static SoundEvent DRAGON_FLAME_BULLET;
    public static SoundEvent GENJUTSU;
    public static SoundEvent SHARINGANFX;
    public static SoundEvent ELECTRICITY_SPARK;
    public static SoundEvent BLOOD_EXPLOSION;
    public static SoundEvent TRIGRAMS_ORB;
    public static SoundEvent TRIGRAMS_PALMS;
    public static SoundEvent VACUUM_PALM;
    public static SoundEvent OPEN_BOOK_FLIP_1;

    @SubscribeEvent
    public static void registerSounds(RegistryEvent.Register<SoundEvent> event) {
        // Each name becomes the sound's id in the dynamicdojutsu namespace, so it must match an
        // event key in that namespace's sounds.json for the sound to play.
        PHOENIX_SAGE_FIRE    = registerSound(event, "phoenix_sage_fire");
        DRAGON_FLAME_BULLET  = registerSound(event, "dragon_flame_bullet");
        GENJUTSU             = registerSound(event, "genjutsu");
        SHARINGANFX          = registerSound(event, "sharinganfx");
        ELECTRICITY_SPARK    = registerSound(event, "electricityspark");
        BLOOD_EXPLOSION      = registerSound(event, "blood_explosion");
        TRIGRAMS_ORB         = registerSound(event, "trigrams_orb");
        TRIGRAMS_PALMS       = registerSound(event, "trigrams_palms");
        VACUUM_PALM          = registerSound(event, "vacuum_palm");
        // The id differs from the field name here: the registered id is open_flip1.
        OPEN_BOOK_FLIP_1     = registerSound(event, "open_flip1");

        ShinobiAddon.logger.info("[ShinobiAddon] Registered custom sounds.");
    }

    private static SoundEvent registerSound(RegistryEvent.Register<SoundEvent> event, String name) {
        ResourceLocation loc = new ResourceLocation("dynamicdojutsu", name);
        // The same location serves as both the sound's own id and its registry key, so the two can
        // never differ.
        SoundEvent sound = new SoundEvent(loc).setRegistryName(loc);
        event.getRegistry().register(sound);
        return sound;
    }
}
