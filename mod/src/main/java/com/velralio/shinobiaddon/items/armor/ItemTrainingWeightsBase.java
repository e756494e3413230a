/*
 * Base class for leg-slot training weight items whose numbers differ by tier. A subclass passes
 * its registry name, tier, slowness and jump values, XP rates and name colour to the constructor,
 * which stores them unchanged and exposes them through getters. On the client the item draws with
 * a ModelTrainingWeights model and a fixed texture, shows its name in the tier colour, and lists
 * its XP rates in the tooltip.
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
     * Every number here is zero: durability factor, all four reductions, enchantability and
     * toughness, so the weights give no protection and the stack has no durability to wear down.
     */
    private static final ArmorMaterial TRAINING_WEIGHTS_MATERIAL =
            EnumHelper.addArmorMaterial("TRAINING_WEIGHTS",
                    "dynamicdojutsu:training_weights",
                    0,
                    new int[]{0, 0, 0, 0},
                    0,
                    SoundEvents.field_187728_s,
                    0.0F
            );

    /**
     * Per-tier settings fixed at construction; nothing in this class changes them afterwards.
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
                                      int jumpReduction, double speedXpPerInterval, int gateXpPerHit,
                                      int heavensXpPerHit, int gateXpPerKill,
                                      int heavensXpPerKill, TextFormatting nameColor) {
        // The slot is always LEGS, whichever subclass is built.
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
        // One string serves as both the func_77655_b argument and the registry name, so a subclass
        // sets both by passing a single name.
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
                                    EntityEquipmentSlot armorSlot, ModelBiped _default) {
        // A new ModelTrainingWeights with argument 0.0F is built on each call and none is kept;
        // any other slot gets null.
        if (armorSlot == EntityEquipmentSlot.LEGS) {
            return new ModelTrainingWeights(0.0F);
        }
        return null;
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity,
                                  EntityEquipmentSlot slot, String type) {
        return "dynamicdojutsu:textures/models/armor/training_weights.png";
    }

    @Override
    public String func_77653_i(ItemStack stack) {
        // The colour's string form is placed in front of the parent's name, so the name shows in
        // the tier colour.
        return nameColor + super.func_77653_i(stack);
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack stack, World world, List<String> tooltip, ITooltipFlag flag) {
        // The parent's lines come first and the five below follow. A speedXpPerInterval of 2.5
        // prints as "+2.5 Speed XP / 10s (while moving)", and 2.0 prints as "+2.0" since it is a
        // double; the 10-second interval is only label text here.
        super.func_77624_a(stack, world, tooltip, flag);
        tooltip.add(TextFormatting.GRAY + "Tier: " + nameColor + getTierName());
        tooltip.add(TextFormatting.DARK_GRAY + "Slows movement, boosts training XP");
        tooltip.add(TextFormatting.DARK_GREEN + "+" + speedXpPerInterval + " Speed XP / 10s (while moving)");
        tooltip.add(TextFormatting.GOLD + "+" + gateXpPerHit + " Gate / +" + heavensXpPerHit + " Heavens per hit");
        tooltip.add(TextFormatting.GOLD + "+" + gateXpPerKill + " Gate / +" + heavensXpPerKill + " Heavens per kill");
    }

    private String getTierName() {
        // Tiers 0 to 4 have names; any other value, such as -1 or 5, shows "Unknown" rather than
        // failing.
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
