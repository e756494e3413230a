// Stand-in for Minecraft's SoundEvent, written from this project's calls: a named sound (playing it
// does nothing); REGISTRY looks sounds up in Forge's sound registry.
package net.minecraft.util;

import net.minecraft.util.registry.RegistryNamespaced;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class SoundEvent extends IForgeRegistryEntry.Impl<SoundEvent> {

    public static final RegistryNamespaced<ResourceLocation, SoundEvent> field_187505_a = new RegistryNamespaced<ResourceLocation, SoundEvent>() {
        @Override
        public SoundEvent func_82594_a(ResourceLocation name) {
            return ForgeRegistries.SOUND_EVENTS.getValue(name);
        }
    };
    private final ResourceLocation field_187506_b;

    public SoundEvent(ResourceLocation soundNameIn) {
        this.field_187506_b = soundNameIn;
    }
}
