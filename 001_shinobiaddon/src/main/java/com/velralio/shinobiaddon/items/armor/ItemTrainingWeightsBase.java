/*
 * Abstract leg-slot armour item for training weights. Each subclass passes a tier, a slowness
 * amplifier, a jump reduction, a set of XP rates and a name colour to the constructor, which
 * stores them in final fields, names and registers the item, and places it in the mod's tab. The
 * stored numbers can be read back through getters and fill the client tooltip, and the colour
 * tints both the display name and the tier label. The model and the texture are the same for every
 * tier.
 */
package com.velralio.shinobiaddon.items.armor;

import com.velralio.shinobiaddon.client.model.ModelTrainingWeights;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;

import java.util.List;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.util.EnumHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public abstract class ItemTrainingWeightsBase extends ItemArmor {

    /**
     * Every stat is zero (durability, the four slot values, enchantability and toughness), so
     * wearing the weights adds no armour stats through the material; the per-tier numbers live in
     * the fields below instead.
     */
    private static final ItemArmor.ArmorMaterial TRAINING_WEIGHTS_MATERIAL = EnumHelper.addArmorMaterial(
            "TRAINING_WEIGHTS",
            "shinobiaddon:training_weights",
            0, new int[]{0, 0, 0, 0}, 0,
            SoundEvents.field_187728_s, 0.0F);

    /**
     * Only 0 to 4 get a name in getTierName and any other value prints Unknown; the five
     * subclasses pass 0, 1, 2, 3 and 4.
     */
    private final int tier;
    private final int slownessAmplifier;
    private final int jumpReduction;
    private final double speedXpPerInterval;
    private final int gateXpPerHit;
    private final int heavensXpPerHit;
    private final int gateXpPerKill;
    private final int heavensXpPerKill;
    private final TextFormatting nameColor;

    protected ItemTrainingWeightsBase(String registryName, int tier, int slownessAmplifier,
                                       int jumpReduction, double speedXpPerInterval,
                                       int gateXpPerHit, int heavensXpPerHit,
                                       int gateXpPerKill, int heavensXpPerKill,
                                       TextFormatting nameColor) {
        super(TRAINING_WEIGHTS_MATERIAL, 0, EntityEquipmentSlot.LEGS);
        this.tier = tier;
        this.slownessAmplifier = slownessAmplifier;
        this.jumpReduction = jumpReduction;
        this.speedXpPerInterval = speedXpPerInterval;
        this.gateXpPerHit = gateXpPerHit;
        this.heavensXpPerHit = heavensXpPerHit;
        this.gateXpPerKill = gateXpPerKill;
        this.heavensXpPerKill = heavensXpPerKill;
        this.nameColor = nameColor;
        // One string names the item through both func_77655_b and setRegistryName, so a subclass
        // supplies it only once.
        this.func_77655_b(registryName);
        this.setRegistryName(registryName);
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
    }

    public int getTier() { return tier; }
    public int getSlownessAmplifier() { return slownessAmplifier; }
    public int getJumpReduction() { return jumpReduction; }
    public double getSpeedXpPerInterval() { return speedXpPerInterval; }
    public int getGateXpPerHit() { return gateXpPerHit; }
    public int getHeavensXpPerHit() { return heavensXpPerHit; }
    public int getGateXpPerKill() { return gateXpPerKill; }
    public int getHeavensXpPerKill() { return heavensXpPerKill; }

    @SideOnly(Side.CLIENT)
    @Override
    public ModelBiped getArmorModel(EntityLivingBase entityLiving, ItemStack itemStack,
                                    EntityEquipmentSlot armorSlot, ModelBiped defaultModel) {
        // No instance is kept, so each call creates a new ModelTrainingWeights; any slot other
        // than LEGS, the slot fixed in the constructor, gets null.
        if (armorSlot == EntityEquipmentSlot.LEGS) {
            return new ModelTrainingWeights(0.0f);
        }
        return null;
    }

    public String getArmorTexture(ItemStack stack, Entity entity, EntityEquipmentSlot slot, String type) {
        return "shinobiaddon:textures/models/armor/training_weights.png";
    }

    @Override
    public String func_77653_i(ItemStack stack) {
        // Concatenating the TextFormatting value ahead of the inherited name colours it, for
        // example RED for the super heavy tier.
        return nameColor + super.func_77653_i(stack);
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, World world, List<String> tooltip, ITooltipFlag flag) {
        // The inherited lines come first and the five added lines follow; for the heavy tier, the
        // hit line reads +3 Gate / +4 Heavens per hit.
        super.func_77624_a(stack, world, tooltip, flag);
        tooltip.add(TextFormatting.GRAY + "Tier: " + nameColor + getTierName());
        tooltip.add(TextFormatting.DARK_GRAY + "Slows movement, boosts training XP");
        // speedXpPerInterval is a double, so concatenation keeps its decimal: the light tier shows
        // +1.0 and the super light tier shows +0.5.
        tooltip.add(TextFormatting.DARK_GREEN + "+" + speedXpPerInterval + " Speed XP / 10s (while moving)");
        tooltip.add(TextFormatting.GOLD + "+" + gateXpPerHit + " Gate / +" + heavensXpPerHit + " Heavens per hit");
        tooltip.add(TextFormatting.GOLD + "+" + gateXpPerKill + " Gate / +" + heavensXpPerKill + " Heavens per kill");
    }

    private String getTierName() {
        switch (tier) {
            case 0: return "Super Light";
            case 1: return "Light";
            case 2: return "Middle";
            case 3: return "Heavy";
            case 4: return "Super Heavy";
            default: return "Unknown";
        }
    }
}
