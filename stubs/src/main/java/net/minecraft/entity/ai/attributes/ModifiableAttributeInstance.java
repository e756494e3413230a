// Stand-in for Minecraft's ModifiableAttributeInstance, written from this project's calls: a base
// value and modifiers by operation (0 add, 1 add base multiple, 2 multiply), clamped by the attribute.
package net.minecraft.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;

public class ModifiableAttributeInstance implements IAttributeInstance {
    private final IAttribute genericAttribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    /**
     * The map argument is ignored, so changes to the base value and modifiers are never reported
     * to it as Minecraft reports them.
     */
    public ModifiableAttributeInstance(AbstractAttributeMap map, IAttribute attribute) {
        this.genericAttribute = attribute;
        this.baseValue = attribute.func_111110_b();
    }

    @Override
    public IAttribute func_111123_a() {
        return this.genericAttribute;
    }

    @Override
    public double func_111125_b() {
        return this.baseValue;
    }

    @Override
    public void func_111128_a(double baseValue) {
        this.baseValue = baseValue;
    }

    @Override
    public Collection<AttributeModifier> func_111130_a(int operation) {
        List<AttributeModifier> list = new ArrayList<>();
        for (AttributeModifier m : this.modifiers.values()) {
            if (m.func_111169_c() == operation) {
                list.add(m);
            }
        }
        return list;
    }

    @Override
    public Collection<AttributeModifier> func_111122_c() {
        return new ArrayList<>(this.modifiers.values());
    }

    @Override
    public boolean func_180374_a(AttributeModifier modifier) {
        return this.modifiers.containsKey(modifier.func_111167_a());
    }

    @Override
    @Nullable
    public AttributeModifier func_111127_a(UUID id) {
        return this.modifiers.get(id);
    }

    @Override
    public void func_111121_a(AttributeModifier modifier) {
        if (this.modifiers.containsKey(modifier.func_111167_a())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        this.modifiers.put(modifier.func_111167_a(), modifier);
    }

    @Override
    public void func_111124_b(AttributeModifier modifier) {
        this.modifiers.remove(modifier.func_111167_a());
    }

    @Override
    public void func_188479_b(UUID id) {
        this.modifiers.remove(id);
    }

    @Override
    public void func_142049_d() {
        this.modifiers.clear();
    }

    @Override
    public double func_111126_e() {
        // Only this instance's modifiers count here; Minecraft also applies those on the parent
        // attribute's instance.
        double d0 = this.baseValue;
        for (AttributeModifier m : this.func_111130_a(0)) {
            d0 += m.func_111164_d();
        }
        double d1 = d0;
        for (AttributeModifier m : this.func_111130_a(1)) {
            d1 += d0 * m.func_111164_d();
        }
        for (AttributeModifier m : this.func_111130_a(2)) {
            d1 *= 1.0D + m.func_111164_d();
        }
        return this.genericAttribute.func_111109_a(d1);
    }
}
