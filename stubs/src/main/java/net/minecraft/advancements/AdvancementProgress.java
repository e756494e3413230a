// Stand-in for Minecraft's AdvancementProgress, written from this project's calls: one player's
// obtained criteria of one advancement, granted and revoked.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;

public class AdvancementProgress {
    /**
     * A LinkedHashMap keeps the criteria in the order they were first added, so the remaining and
     * completed lists come out in that order in this stub, unlike Minecraft, which keeps them in a
     * HashMap with no fixed order.
     */
    private final Map<String, CriterionProgress> criteria = new LinkedHashMap<>();
    private String[][] requirements = new String[0][];

    public void func_192099_a(Map<String, ?> criteriaIn, String[][] requirements) {
        for (String name : criteriaIn.keySet()) {
            this.criteria.putIfAbsent(name, new CriterionProgress());
        }
        this.criteria.keySet().retainAll(criteriaIn.keySet());
        this.requirements = requirements;
    }

    public boolean func_192105_a() {
        if (this.requirements.length == 0) {
            return false;
        }
        for (String[] group : this.requirements) {
            boolean any = false;
            for (String name : group) {
                CriterionProgress p = this.criteria.get(name);
                if (p != null && p.func_192151_a()) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    public boolean func_192109_a(String criterionIn) {
        CriterionProgress p = this.criteria.get(criterionIn);
        if (p != null && !p.func_192151_a()) {
            p.func_192153_b();
            return true;
        }
        return false;
    }

    public boolean func_192101_b(String criterionIn) {
        CriterionProgress p = this.criteria.get(criterionIn);
        if (p != null && p.func_192151_a()) {
            p.func_192154_c();
            return true;
        }
        return false;
    }

    @Nullable
    public CriterionProgress func_192106_c(String criterionIn) {
        return this.criteria.get(criterionIn);
    }

    public Iterable<String> func_192107_d() {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, CriterionProgress> e : this.criteria.entrySet()) {
            if (!e.getValue().func_192151_a()) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    public Iterable<String> func_192102_e() {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, CriterionProgress> e : this.criteria.entrySet()) {
            if (e.getValue().func_192151_a()) {
                list.add(e.getKey());
            }
        }
        return list;
    }
}
