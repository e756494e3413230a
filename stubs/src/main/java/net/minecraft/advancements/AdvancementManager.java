// Stand-in for Minecraft's AdvancementManager, written from this project's calls: the known
// advancements by id, the mods' ones read from their data files.
package net.minecraft.advancements;

import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.Collection;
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

    // host: makes known the advancement a mod's data file defines (read when the server starts)
    public void load(ResourceLocation id, Reader json) {
        this.add(new Advancement(id, JsonParser.parseReader(json).getAsJsonObject()));
    }

    // host: every known advancement (the triggers look through them)
    public Collection<Advancement> all() {
        return this.advancements.values();
    }
}
