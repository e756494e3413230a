/*
 * Defines a single-stack melee weapon whose damage, speed and reach come entirely from main-hand
 * attribute modifiers rather than from its zero-valued tool material. The item also implements
 * ItemOnBody.Interface and answers the torso as its body part. Its boolean hooks, shield disabling
 * included, return true for every input, so none of these outcomes depend on the stack or its
 * state.
 */
package com.velralio.shinobiaddon.items.weapons;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.util.WeaponReachHelper;

import java.util.List;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.world.World;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.common.util.EnumHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemOnBody;

public class ItemBattleAxe extends ItemSword implements ItemOnBody.Interface {
    /**
     * Every material number is zero; the combat values come from the modifiers in func_111205_h,
     * not from this material.
     */
    private static final Item.ToolMaterial BATTLE_AXE_MATERIAL = EnumHelper.addToolMaterial("BATTLE_AXE", 0, 0, 0.0F, 0.0F, 0);

    public ItemBattleAxe() {
        super(BATTLE_AXE_MATERIAL);
        this.func_77655_b("battle_axe");
        this.setRegistryName("battle_axe");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);
        this.func_77656_e(100000);
    }

    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, World world, List<String> list, ITooltipFlag flag) {
        // Only delegates to super, so this item adds no tooltip lines of its own.
        super.func_77624_a(stack, world, list, flag);
    }

    public ItemOnBody.BodyPart showOnBody() {
        // No stack is passed in, so every battle axe reports the same body part.
        return ItemOnBody.BodyPart.TORSO;
    }

    /**
     * The stack argument is ignored; every battle axe stack gets true.
     */
    public boolean func_77616_k(ItemStack stack) {
        return true;
    }

    @Override
    public Multimap<String, AttributeModifier> func_111205_h(EntityEquipmentSlot slot) {
        // A fresh map rather than super's, so no inherited sword modifiers apply; any slot other
        // than MAINHAND gets an empty map.
        Multimap<String, AttributeModifier> multimap = HashMultimap.create();
        if (slot == EntityEquipmentSlot.MAINHAND) {
            // Operation 0 adds the amount: +12 here, -3 on the next attribute, +1 on
            // REACH_DISTANCE.
            multimap.put(SharedMonsterAttributes.field_111264_e.func_111108_a(), 
                new AttributeModifier(field_111210_e, "Weapon modifier", 12.0D, Constants.AttributeModifierOperation.ADD));
            // The -3 attack-speed modifier is paired with the +12 damage, so the axe hits hard but
            // swings slower than the base value.
            multimap.put(SharedMonsterAttributes.field_188790_f.func_111108_a(), 
                new AttributeModifier(field_185050_h, "Weapon modifier", -3.0D, Constants.AttributeModifierOperation.ADD));
            // The reach modifier takes its UUID from WeaponReachHelper, while the damage and speed
            // modifiers use inherited UUID fields.
            multimap.put(EntityPlayer.REACH_DISTANCE.func_111108_a(), 
                new AttributeModifier(WeaponReachHelper.REACH_MODIFIER_UUID, "Weapon modifier", 1.0D, Constants.AttributeModifierOperation.ADD));
        }
        // On MAINHAND the map holds exactly three modifiers, one per attribute.
        return multimap;
    }

    /**
     * Always true, whatever shield, entity or attacker is given.
     */
    public boolean canDisableShield(ItemStack stack, ItemStack shield, EntityLivingBase entity, EntityLivingBase attacker) {
        return true;
    }

    public boolean func_77662_d() {
        return true;
    }

}
