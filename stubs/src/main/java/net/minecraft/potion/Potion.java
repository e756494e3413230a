// Stand-in for Minecraft's Potion, written from this project's calls: a status effect kind with its
// colour, harm flag, attribute modifiers (added while the effect lasts, scaled by level) and the
// periodic effect of the vanilla healing and damaging kinds.
package net.minecraft.potion;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.ai.attributes.AbstractAttributeMap;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.init.MobEffects;
import net.minecraft.util.DamageSource;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class Potion extends IForgeRegistryEntry.Impl<Potion> {

    private final Map<IAttribute, AttributeModifier> attributeModifierMap = new LinkedHashMap<>();
    private final boolean isBadEffect;
    private final int liquidColor;
    private String name = "";

    protected Potion(boolean isBadEffectIn, int liquidColorIn) {
        this.isBadEffect = isBadEffectIn;
        this.liquidColor = liquidColorIn;
    }

    // Ids are the registry's order (the vanilla effects are registered first, in their id order).
    @Nullable
    public static Potion func_188412_a(int potionID) {
        int id = 0;
        for (Potion potion : ForgeRegistries.POTIONS.getValuesCollection()) {
            if (++id == potionID) return potion;
        }
        return null;
    }

    public static int func_188409_a(Potion potionIn) {
        int id = 0;
        for (Potion potion : ForgeRegistries.POTIONS.getValuesCollection()) {
            ++id;
            if (potion == potionIn) return id;
        }
        return -1;
    }

    public void func_76394_a(EntityLivingBase entityLivingBaseIn, int amplifier) {
        // Only the four kinds below act in this stub; vanilla's version also handles hunger and
        // instant damage and turns healing into damage on undead.
        if (this == MobEffects.field_76428_l) {
            if (entityLivingBaseIn.func_110143_aJ() < entityLivingBaseIn.func_110138_aP()) entityLivingBaseIn.func_70691_i(1.0F);
        } else if (this == MobEffects.field_76436_u) {
            if (entityLivingBaseIn.func_110143_aJ() > 1.0F) entityLivingBaseIn.func_70097_a(DamageSource.field_76376_m, 1.0F);
        } else if (this == MobEffects.field_82731_v) {
            entityLivingBaseIn.func_70097_a(DamageSource.field_82727_n, 1.0F);
        } else if (this == MobEffects.field_76432_h) {
            entityLivingBaseIn.func_70691_i((float) Math.max(4 << amplifier, 0));
        }
    }

    public boolean func_76397_a(int duration, int amplifier) {
        int interval;
        if (this == MobEffects.field_76428_l) {
            interval = 50 >> amplifier;
        } else if (this == MobEffects.field_76436_u) {
            interval = 25 >> amplifier;
        } else if (this == MobEffects.field_82731_v) {
            interval = 40 >> amplifier;
        } else {
            // Vanilla returns true here only for hunger; instant effects act once through a
            // separate path instead.
            return this == MobEffects.field_76432_h;
        }
        return interval <= 0 || duration % interval == 0;
    }

    public Potion func_76390_b(String nameIn) {
        this.name = nameIn;
        return this;
    }

    public String func_76393_a() {
        return this.name;
    }

    public boolean func_76398_f() {
        return this.isBadEffect;
    }

    public Potion func_111184_a(IAttribute attribute, String uniqueId, double ammount, int operation) {
        this.attributeModifierMap.put(attribute, new AttributeModifier(UUID.fromString(uniqueId), this.func_76393_a(), ammount, operation));
        return this;
    }

    public void func_111187_a(EntityLivingBase entityLivingBaseIn, AbstractAttributeMap attributeMapIn, int amplifier) {
        for (Map.Entry<IAttribute, AttributeModifier> entry : this.attributeModifierMap.entrySet()) {
            IAttributeInstance instance = attributeMapIn.func_111151_a(entry.getKey());
            if (instance != null) instance.func_111124_b(entry.getValue());
        }
    }

    public void func_111185_a(EntityLivingBase entityLivingBaseIn, AbstractAttributeMap attributeMapIn, int amplifier) {
        for (Map.Entry<IAttribute, AttributeModifier> entry : this.attributeModifierMap.entrySet()) {
            IAttributeInstance instance = attributeMapIn.func_111151_a(entry.getKey());
            if (instance != null) {
                AttributeModifier modifier = entry.getValue();
                instance.func_111124_b(modifier);
                instance.func_111121_a(new AttributeModifier(modifier.func_111167_a(), this.func_76393_a() + " " + amplifier,
                        modifier.func_111164_d() * (amplifier + 1), modifier.func_111169_c()));
            }
        }
    }

    @Override
    public String toString() {
        return String.valueOf(getRegistryName());
    }
}
