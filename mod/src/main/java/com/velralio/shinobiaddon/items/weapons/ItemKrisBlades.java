/*
 * Defines a sword item registered as kris_blades that stacks to one and adds two fixed tooltip
 * lines. ItemSword derives its attack damage from this material's damage value of 12.
 */
package com.velralio.shinobiaddon.items.weapons;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;

import java.util.List;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.util.EnumHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class ItemKrisBlades extends ItemSword {

    private static final Item.ToolMaterial KRIS_BLADES_MATERIAL = EnumHelper.addToolMaterial(
            "KRIS_BLADES", 0, 0, 0.0f, 12.0f, 0);

    public ItemKrisBlades() {
        super(KRIS_BLADES_MATERIAL);
        this.func_77655_b("kris_blades");
        this.setRegistryName("kris_blades");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);
        this.func_77656_e(0);
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, World world, List<String> tooltip, ITooltipFlag flag) {
        super.func_77624_a(stack, world, tooltip, flag);
        tooltip.add(TextFormatting.GOLD + "Manifested by a Susanoo");
        tooltip.add(TextFormatting.GRAY + "Requires active Susanoo to use");
    }

    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Plays the re-equip animation only when the slot changes, so changes to the held stack in
        // the same slot do not restart it.
        return slotChanged;
    }

    public boolean func_77616_k(ItemStack stack) {
        return false;
    }
}
