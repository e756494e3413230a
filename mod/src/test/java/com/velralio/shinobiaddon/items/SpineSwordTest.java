/*
 * Tests the spine sword: drawing it through the curse mark item, and hitting with it. Before each
 * test any open screen is closed, the curse mark goes into the main hand and the switch-jutsu key
 * is pressed once. That single press must leave spine_sword_jutsu selected. The tests then use the
 * curse mark with and without ItemShikotsumyaku carried and with no free slot. The last test
 * swings the sword itself at a second player.
 */
package com.velralio.shinobiaddon.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;

import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.narutomod.Chakra;
import net.narutomod.item.ItemShikotsumyaku;
import net.narutomod.procedure.ProcedureUtils;

import org.junit.Before;
import org.junit.Test;

public class SpineSwordTest extends HostTest {

    @Before
    public void kimimarosCurseMarkOnSpineSword() throws Exception {
        // Closes whatever screen is still open, so the key press below reaches the game's key
        // handling.
        mc.closeScreen();
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.CURSEMARK_KIMI));
        for (KeyBinding key : mc.field_71474_y.field_74324_K) {
            if (key.func_151464_g().equals("key.narutomod.switchjutsu")) {
                mc.pressKey(key, 1);
            }
        }
        assertEquals("Jutsu: spine_sword_jutsu", actionBar.get(actionBar.size() - 1));
    }

    @Test
    public void theBoneReleaseDrawsASpineSwordForItsChakra() {
        player.field_71071_by.field_70462_a.set(8, new ItemStack(ItemShikotsumyaku.block));
        // Chakra is read before the click. The draw must cost 45, within a margin of 1.
        double chakra = Chakra.pathway(player).getAmount();

        mc.rightClick(1);

        assertTrue(ProcedureUtils.hasItemInInventory(player, ShinobiAddonItems.SPINE_SWORD));
        assertEquals(chakra - 45.0D, Chakra.pathway(player).getAmount(), 1.0D);
    }

    @Test
    public void withoutTheBoneReleaseNoSwordIsDrawn() {
        mc.rightClick(1);

        // Without ItemShikotsumyaku anywhere in the inventory, the click only reports this on the
        // action bar and adds no sword.
        assertEquals("Requires the Bone kekkei genkai.", actionBar.get(actionBar.size() - 1));
        assertFalse(ProcedureUtils.hasItemInInventory(player, ShinobiAddonItems.SPINE_SWORD));
    }

    @Test
    public void withAFullInventoryTheSwordIsDropped() {
        // Every slot except index 0, where the curse mark sits in the main hand, is filled with
        // ItemShikotsumyaku. This both meets the bone requirement and leaves no room for the
        // sword.
        for (int i = 1; i < player.field_71071_by.field_70462_a.size(); i++) {
            player.field_71071_by.field_70462_a.set(i, new ItemStack(ItemShikotsumyaku.block));
        }

        mc.rightClick(1);

        boolean dropped = false;
        for (Entity e : player.field_70170_p.field_72996_f) {
            // Looks through every entity in the world for an item entity holding a spine sword.
            dropped |= e instanceof EntityItem && ((EntityItem) e).func_92059_d().func_77973_b() == ShinobiAddonItems.SPINE_SWORD;
        }
        assertTrue(dropped);
    }

    @Test
    public void theSpineSwordHitsForItsMaterialAndWearsOut() {
        EntityPlayerMP target = server.func_184103_al().login("Target", false, p -> { });
        // The target stands two blocks along +z, with yaw 180 so it faces the player.
        target.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v + 2.0D, 180.0F, 0.0F);
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.SPINE_SWORD));
        tick(1);

        mc.leftClick();

        // 20 - 13: the target starts at 20 health and the sword hits for 13. The single hit must
        // also put exactly 1 damage on the sword.
        assertEquals(20.0F - 13.0F, target.func_110143_aJ(), 0.01F);
        assertEquals(1, player.func_184614_ca().func_77952_i());
    }
}
