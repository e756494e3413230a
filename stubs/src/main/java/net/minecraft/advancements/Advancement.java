// Stand-in for Minecraft's Advancement, written from this project's calls: an id, its criteria (each
// with its trigger and conditions when read from a data file) and the requirements (each group needs
// one of its criteria).
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.util.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final Map<String, Object> criteria = new LinkedHashMap<>();
    private final String[][] requirements;

    // host: an advancement with named criteria, each required (NarutoMod's stand-in makes its own so,
    // NarutoMod's data files not being shipped here)
    public Advancement(ResourceLocation id, String... criteria) {
        this.id = id;
        this.requirements = new String[criteria.length][];
        for (int i = 0; i < criteria.length; ++i) {
            this.criteria.put(criteria[i], criteria[i]);
            this.requirements[i] = new String[] {criteria[i]};
        }
    }

    // host: an advancement read from its data file (the plainest form: criteria, each required), each
    // criterion kept with its trigger and conditions
    public Advancement(ResourceLocation id, JsonObject json) {
        this(id, json.getAsJsonObject("criteria").keySet().toArray(new String[0]));
        json.getAsJsonObject("criteria").entrySet().forEach(e -> this.criteria.put(e.getKey(), e.getValue()));
    }

    public ResourceLocation func_192067_g() {
        return this.id;
    }

    public Map<String, Object> func_192073_f() {
        return this.criteria;
    }

    public String[][] func_192074_h() {
        return this.requirements;
    }
}
