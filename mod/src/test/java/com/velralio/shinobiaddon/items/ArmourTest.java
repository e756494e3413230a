/*
 * Checks the mod's wearable armour items. Each listed item, looked up by registry name, must go
 * into its own armour slot on a right click and leave the hand empty. A blue Akatsuki robe and a
 * type 3 Anbu mask worn together must give an armour total of 8.
 */
package com.velralio.shinobiaddon.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeBlue;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType3;

import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

import org.junit.Test;

public class ArmourTest extends HostTest {

    /**
     * Registry paths under the dynamicdojutsu namespace; each must resolve to an ItemArmor, or the
     * cast below throws.
     */
    private static final String[] WORN = {
        "akatsuki_robe_blue", "akatsuki_robe_dark_green", "akatsuki_robe_gray", "akatsuki_robe_green",
        "akatsuki_robe_light_blue", "akatsuki_robe_orange", "akatsuki_robe_pink", "akatsuki_robe_purple",
        "akatsuki_robe_redblack", "akatsuki_robe_whitered", "akatsuki_robe_yellow",
        "anbu_mask_menma_helmet", "anbu_mask_type_1", "anbu_mask_type_2", "anbu_mask_type_3", "anbu_mask_type_4",
        "anbu_mask_type_5", "anbu_mask_type_6", "anbu_mask_type_7", "anbu_mask_type_8",
        "anbu_robe_black_body", "anbu_robe_white_body", "tenseigan_chakra_mode_body", "tenseigan_chakra_mode_legs",
        "tenseigan_chakra_mode_boots"};

    @Test
    public void armourGivenByNameIsWornByRightClick() {
        for (String name : WORN) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("dynamicdojutsu", name));
            EntityEquipmentSlot slot = ((ItemArmor) item).field_77881_a;
            // The item's own slot is emptied first, so the right click has somewhere to put the
            // armour.
            player.func_184201_a(slot, ItemStack.field_190927_a);
            player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(item));

            mc.rightClick(0);

            // The item name is used as the failure message, so a failing entry is identified by
            // name.
            assertSame(name, item, player.func_184582_a(slot).func_77973_b());
            assertTrue(name, player.func_184614_ca().func_190926_b());
        }
    }

    @Test
    public void aRobeAndAMaskGiveTheirArmour() {
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ItemAkatsukiRobeBlue.body));
        mc.rightClick(0);
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ItemAnbuMaskType3.helmet));
        mc.rightClick(0);
        // One tick passes after equipping, before the total is read.
        tick(1);

        assertEquals(8, player.func_70658_aO());
    }
}
