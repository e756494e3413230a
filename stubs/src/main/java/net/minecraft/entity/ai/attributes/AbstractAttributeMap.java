// Stand-in for Minecraft's AbstractAttributeMap, written from this project's calls.
package net.minecraft.entity.ai.attributes;

import com.google.common.collect.Multimap;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

public abstract class AbstractAttributeMap {
    protected final Map<String, IAttributeInstance> attributesByName = new LinkedHashMap<>();

    @Nullable
    public IAttributeInstance func_111151_a(IAttribute attribute) {
        return this.attributesByName.get(attribute.func_111108_a());
    }

    /**
     * Matches names only, while Minecraft's map also falls back to attribute descriptions such as
     * "Max Health".
     */
    @Nullable
    public IAttributeInstance func_111152_a(String name) {
        return this.attributesByName.get(name);
    }

    public IAttributeInstance func_111150_b(IAttribute attribute) {
        if (this.attributesByName.containsKey(attribute.func_111108_a())) {
            throw new IllegalArgumentException("Attribute is already registered!");
        }
        IAttributeInstance instance = this.func_180376_c(attribute);
        this.attributesByName.put(attribute.func_111108_a(), instance);
        return instance;
    }

    protected abstract IAttributeInstance func_180376_c(IAttribute attribute);

    public void func_111148_a(Multimap<String, AttributeModifier> modifiers) {
        for (Map.Entry<String, AttributeModifier> e : modifiers.entries()) {
            IAttributeInstance instance = this.func_111152_a(e.getKey());
            if (instance != null) {
                instance.func_111124_b(e.getValue());
            }
        }
    }

    public void func_111147_b(Multimap<String, AttributeModifier> modifiers) {
        for (Map.Entry<String, AttributeModifier> e : modifiers.entries()) {
            IAttributeInstance instance = this.func_111152_a(e.getKey());
            if (instance != null) {
                instance.func_111124_b(e.getValue());
                instance.func_111121_a(e.getValue());
            }
        }
    }
}
