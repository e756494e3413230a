/*
 * Presses the mod's chakra infuse key with different held stacks and reads the result from the
 * held item, the chakra pool and the last action-bar message. A screen left open by an earlier
 * test is closed first so the key press reaches the game. One test infuses a stack of three iron,
 * and the other checks the refusal of an item with no infused form and of a pool too small for the
 * stack.
 */
package com.velralio.shinobiaddon.gui;

import static org.junit.Assert.assertEquals;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import java.util.Arrays;

import net.minecraft.client.settings.KeyBinding;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.narutomod.Chakra;
import net.narutomod.PlayerTracker;

import org.junit.Before;
import org.junit.Test;

/** The chakra infuse key (I) turns the held stack into its chakra-infused material for chakra. */
public class ChakraInfuseKeyTest extends HostTest {

    @Before
    public void closeScreen() {
        mc.closeScreen();
    }

    private static void pressInfuse() throws Exception {
        // The key is found among all key bindings by its description name; get() fails the test if
        // no binding has that name.
        KeyBinding infuse = Arrays.stream(mc.field_71474_y.field_74324_K)
                .filter(k -> k.func_151464_g().equals("key.dynamicdojutsu.chakra_infuse")).findFirst().get();
        mc.pressKey(infuse, 1);
        // A tick lets the press be handled.
        tick(1);
    }

    @Test
    public void theHeldStackIsInfusedForChakraPerItem() throws Exception {
        PlayerTracker.addBattleXp(player, 2025.0D); // ninja level 45: the pool's maximum stays 1000 as it ticks
        Chakra.pathway(player).setMax(1000.0D).set(1000.0D);
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(Items.field_151042_j, 3));

        pressInfuse();

        ItemStack held = player.func_184614_ca();
        assertEquals(ShinobiAddonItems.CHAKRA_INFUSED_IRON, held.func_77973_b());
        assertEquals(3, held.func_190916_E());
        // Worked: 3 items take 300 from 1000, or 100 each, leaving 700, plus about 2 regenerated
        // during the tick.
        assertEquals(700.0D + 2.0D, Chakra.pathway(player).getAmount(), 1.0D); // and a tick's regeneration
        assertEquals("dynamicdojutsu.infuse.success", actionBar.get(actionBar.size() - 1));
    }

    @Test
    public void unknownItemsAndShortChakraAreRefused() throws Exception {
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(Items.field_151045_i));
        pressInfuse();
        assertEquals("dynamicdojutsu.infuse.not_infusable", actionBar.get(actionBar.size() - 1));

        Chakra.pathway(player).setMax(1000.0D).set(150.0D);
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(Items.field_151042_j, 2));
        // At the same 100 per item, two iron cost 200, more than the 150 available, so the press
        // is refused and the stack stays iron.
        pressInfuse();
        assertEquals("dynamicdojutsu.infuse.no_chakra", actionBar.get(actionBar.size() - 1));
        assertEquals(Items.field_151042_j, player.func_184614_ca().func_77973_b());
    }
}
