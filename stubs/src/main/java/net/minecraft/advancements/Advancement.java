// Stand-in for Minecraft's Advancement, written from this project's calls: an id, its criteria and
// the requirements (each group needs one of its criteria).
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.util.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final Map<String, Object> criteria = new LinkedHashMap<>();
    private final String[][] requirements;

    // host: vanilla reads advancements from data files, which this project does not ship; the host
    // makes one with named criteria, each required
    public Advancement(ResourceLocation id, String... criteria) {
        this.id = id;
        this.requirements = new String[criteria.length][];
        for (int i = 0; i < criteria.length; ++i) {
            this.criteria.put(criteria[i], criteria[i]);
            this.requirements[i] = new String[] {criteria[i]};
        }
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
