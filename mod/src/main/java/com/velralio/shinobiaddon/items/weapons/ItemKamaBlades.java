/*
 * Defines a single-stack sword item, registered as kama_blades in ShinobiAddonTab, whose main-hand
 * combat numbers are set in func_111205_h rather than taken from its tool material: +7 and -2.4 on
 * two attributes and -1 on reach distance.
 */
package com.velralio.shinobiaddon.items.weapons;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.util.WeaponReachHelper;

import java.util.List;

import net.minecraft.client.util.ITooltipFlag;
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

public class ItemKamaBlades extends ItemSword implements ItemOnBody.Interface
{
    /**
     * Built once when the class loads. Every numeric argument is zero, so the item's nonzero
     * numbers are all set in the constructor and in func_111205_h.
     */
    private static final Item.ToolMaterial KAMA_BLADES_MATERIAL =
            EnumHelper.addToolMaterial("KAMA_BLADES", 0, 0, 0f, 0f, 0);

    public ItemKamaBlades()
    {
        super(KAMA_BLADES_MATERIAL);

        this.func_77655_b("kama_blades");
        this.setRegistryName("kama_blades");

        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);
        // 750 is passed to func_77656_e. Together with func_77625_d(1) above, each stack holds a
        // single item.
        this.func_77656_e(750);
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, World worldIn, List<String> tooltip, ITooltipFlag flagIn)
    {
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
    }

    @Override
    public boolean func_77616_k(ItemStack stack)
    {
        return true;
    }

    @Override
    public Multimap<String, AttributeModifier> func_111205_h(EntityEquipmentSlot equipmentSlot)
    {
        // A new HashMultimap is built instead of taking the superclass map. For the main hand only
        // these three modifiers are returned, and any other slot gets an empty map.
        Multimap<String, AttributeModifier> multimap = HashMultimap.create();
        if (equipmentSlot == EntityEquipmentSlot.MAINHAND)
        {
            multimap.put(SharedMonsterAttributes.field_111264_e.func_111108_a(), new AttributeModifier(field_111210_e, "Weapon modifier", 7d, Constants.AttributeModifierOperation.ADD));
            multimap.put(SharedMonsterAttributes.field_188790_f.func_111108_a(), new AttributeModifier(field_185050_h, "Weapon modifier", -2.4d, Constants.AttributeModifierOperation.ADD));
            // Uses WeaponReachHelper.REACH_MODIFIER_UUID. The ADD of -1 lowers REACH_DISTANCE by 1
            // while the blades are in the main hand.
            multimap.put(EntityPlayer.REACH_DISTANCE.func_111108_a(), new AttributeModifier(WeaponReachHelper.REACH_MODIFIER_UUID, "Weapon modifier", -1d, Constants.AttributeModifierOperation.ADD));
        }
        return multimap;
    }

    @Override
    public boolean func_77662_d() {
        return true;
    }
}
