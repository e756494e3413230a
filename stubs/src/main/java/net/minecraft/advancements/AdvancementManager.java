// Stand-in for Minecraft's AdvancementManager, written from this project's calls: the known
// advancements by id.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.util.ResourceLocation;

public class AdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    @Nullable
    public Advancement func_192778_a(ResourceLocation id) {
        return this.advancements.get(id);
    }

    // host: makes an advancement known (vanilla loads them from data files)
    public void add(Advancement advancement) {
        this.advancements.put(advancement.func_192067_g(), advancement);
    }
}
