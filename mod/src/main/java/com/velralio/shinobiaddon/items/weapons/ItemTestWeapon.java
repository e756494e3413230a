package com.velralio.shinobiaddon.items.weapons;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;

import net.minecraft.item.Item;
import net.minecraft.item.ItemSword;
import net.minecraftforge.common.util.EnumHelper;

/**
 * A plain sword for trying weapon handling: the material's 4 plus ItemSword's 3 gives 7 damage,
 * and it never wears out.
 */
public class ItemTestWeapon extends ItemSword {
    private static final Item.ToolMaterial TEST_WEAPON_MATERIAL = EnumHelper.addToolMaterial("TEST_WEAPON", 0, 0, 0.0F, 4.0F, 0);

    public ItemTestWeapon() {
        super(TEST_WEAPON_MATERIAL);
        this.func_77655_b("test_weapon");
        this.setRegistryName("test_weapon");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);
    }
}
