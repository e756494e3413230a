package com.velralio.shinobiaddon.items.weapons;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;

import net.minecraft.item.Item;
import net.minecraft.item.ItemSword;
import net.minecraftforge.common.util.EnumHelper;

/**
 * The bone sword drawn from the spine by SpineSwordJutsu. ItemSword adds 3 to the material's 9,
 * so it hits for 12, and it wears out after 250 uses.
 */
public class ItemSpineSword extends ItemSword {
    private static final Item.ToolMaterial SPINE_SWORD_MATERIAL = EnumHelper.addToolMaterial("SPINE_SWORD", 0, 250, 0.0F, 9.0F, 0);

    public ItemSpineSword() {
        super(SPINE_SWORD_MATERIAL);
        this.func_77655_b("spine_sword");
        this.setRegistryName("spine_sword");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);
    }
}
