/*
 * A single sword item for the addon's creative tab, shown on the wearer's torso through
 * ItemOnBody. Its main-hand stats come only from the modifier map it builds for each slot query;
 * the sword material it passes up is all zeros. It can disable a defender's shield.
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

/**
 * Sword subclass whose stats come entirely from the override below. The zeroed material
 * contributes nothing.
 */
public class ItemSakuraAxe extends ItemSword implements ItemOnBody.Interface
{
    /**
     * Static, so EnumHelper registers this material once, at class load, and every instance shares
     * it.
     */
    private static final Item.ToolMaterial SAKURA_AXE_MATERIAL =
            EnumHelper.addToolMaterial("SAKURA_AXE", 0, 0, 0f, 0f, 0);

    public ItemSakuraAxe()
    {
        super(SAKURA_AXE_MATERIAL);

        this.func_77655_b("sakura_axe");
        this.setRegistryName("sakura_axe");

        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);
        // Passes 0, where ItemKamaBlades passes 750.
        this.func_77656_e(0);
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, World worldIn, List<String> tooltip, ITooltipFlag flagIn)
    {
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
    }

    @Override
    public ItemOnBody.BodyPart showOnBody() {
        // Drawn on the torso, whereas both shakujo staffs go on the left arm.
        return ItemOnBody.BodyPart.TORSO;
    }

    @Override
    public boolean func_77616_k(ItemStack stack)
    {
        // Returns false, where ItemKamaBlades returns true for the same hook.
        return false;
    }

    /**
     * A fresh map replaces the superclass entries. Operation 0 adds flat amounts: +14 on the first
     * attribute and -3.2 on the second, main hand only.
     */
    @Override
    public Multimap<String, AttributeModifier> func_111205_h(EntityEquipmentSlot equipmentSlot)
    {
        Multimap<String, AttributeModifier> multimap = HashMultimap.create();
        if (equipmentSlot == EntityEquipmentSlot.MAINHAND)
        {
            multimap.put(SharedMonsterAttributes.field_111264_e.func_111108_a(), new AttributeModifier(field_111210_e, "Weapon modifier", 14d, Constants.AttributeModifierOperation.ADD));
            multimap.put(SharedMonsterAttributes.field_188790_f.func_111108_a(), new AttributeModifier(field_185050_h, "Weapon modifier", -3.2d, Constants.AttributeModifierOperation.ADD));
            // Reach +2.5 under the same UUID as ItemKamaBlades, so holding either one never stacks
            // the two.
            multimap.put(EntityPlayer.REACH_DISTANCE.func_111108_a(), new AttributeModifier(WeaponReachHelper.REACH_MODIFIER_UUID, "Weapon modifier", 2.5d, Constants.AttributeModifierOperation.ADD));
        }
        // For any slot but the main hand the map stays empty, so no modifiers apply there.
        return multimap;
    }

    @Override
    public boolean canDisableShield(ItemStack stack, ItemStack shield, EntityLivingBase entity, EntityLivingBase attacker) {
        // Every attack made with this item can disable a shield, whatever the stacks or entities
        // involved; ItemKamaBlades does not override this.
        return true;
    }

    @Override
    public boolean func_77662_d() {
        return true;
    }
}
