/*
 * Provides a single chest armor item, held in INSTANCE, that uses a model and texture from the
 * narutomod Asura Path armor. On each tick it checks the head slot: the piece stays only while
 * that slot holds an active ItemDynamicSharingan.helmet in effective form 4 or 6. Otherwise it
 * clears the chest slot and any ItemAsuraCanon.block held in the off hand. While worn in the chest
 * slot, it adds a flat attribute bonus and refuses to be dropped.
 */
package com.velralio.shinobiaddon.items.armor;

import com.google.common.collect.Multimap;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.UUID;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.world.World;
import net.minecraftforge.common.util.EnumHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemAsuraCanon;
import net.narutomod.item.ItemAsuraPathArmor;

public class ItemAsuraPathArmorWrapper extends ItemArmor
{
    public static final ItemAsuraPathArmorWrapper INSTANCE = new ItemAsuraPathArmorWrapper();

    private ItemAsuraPathArmorWrapper() {
        // Render index 0 and the CHEST slot make vanilla ItemArmor read reduction index 2, so the
        // piece gives 1024 armor. Its durability is the chest multiplier 16 times 1024, which is
        // 16384. The sound is null and toughness is 5.
        super(EnumHelper.addArmorMaterial("SHINOBIADDON_ASURAPATH", "narutomod:sasuke_", 1024, new int[] {2,5,1024,2}, 0, null, 5), 0, EntityEquipmentSlot.CHEST);
        this.func_77655_b("asura_path_armor_body");
        this.setRegistryName("shinobiaddon", "asura_path_armor_body");
    }

    @Override
    @SideOnly(Side.CLIENT)
    public ModelBiped getArmorModel(EntityLivingBase entityLiving, ItemStack itemStack, EntityEquipmentSlot armorSlot, ModelBiped _default) {
        // A new model instance is built on every call, and the base _default model is ignored.
        return new ItemAsuraPathArmor.ModelArmorCustom();
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EntityEquipmentSlot slot, String type) {
        return "narutomod:textures/pain_asura.png";
    }

    public void onArmorTick(World world, EntityPlayer player, ItemStack stack) {
        // Returns before any checks or slot changes when world.field_72995_K is true.
        if (world.field_72995_K) {
            return;
        }
        // The armor (and an off-hand Asura cannon) only stays while the matching Sharingan form is active
        final ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
        if (shouldKeepArmor(player, helmet)) {
            return;
        }
        // Runs only after shouldKeepArmor fails and clears the chest slot that holds this item.
        player.func_184201_a(EntityEquipmentSlot.CHEST, ItemStack.field_190927_a);
        final ItemStack offhand = player.func_184592_cb();
        // The off-hand stack is cleared only if it holds ItemAsuraCanon.block; other off-hand
        // items are left alone.
        if (!offhand.func_190926_b() && offhand.func_77973_b() == ItemAsuraCanon.block) {
            player.func_184611_a(EnumHand.OFF_HAND, ItemStack.field_190927_a);
        }
    }

    public Multimap<String, AttributeModifier> getAttributeModifiers(final EntityEquipmentSlot equipmentSlot, final ItemStack stack) {
        final Multimap<String, AttributeModifier> multimap = super.getAttributeModifiers(equipmentSlot, stack);
        if (equipmentSlot == EntityEquipmentSlot.CHEST) {
            // The fixed UUID keeps the modifier's identity the same on every call. Operation 0
            // adds a flat 40, and only for the CHEST slot.
            multimap.put(SharedMonsterAttributes.field_111267_a.func_111108_a(), new AttributeModifier(UUID.fromString("92f6ba90-c2b1-460d-a88e-5dd725be3c18"), "Asura Path bonus", 40, 0));
        }
        return multimap;
    }

    public boolean onDroppedByPlayer(ItemStack item, EntityPlayer player) {
        // In Forge, returning false blocks the player from dropping this stack.
        return false;
    }

    private static boolean shouldKeepArmor(EntityPlayer player, ItemStack helmet) {
        // Returns true only when all three checks pass. For example, an active helmet in form 5
        // fails the last check, so the next tick strips the armor.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return false;
        }
        if (!ItemDynamicSharingan.isActive(helmet)) {
            return false;
        }
        int form = ItemDynamicSharingan.getEffectiveForm(helmet);
        return form == 4 || form == 6;
    }
}
