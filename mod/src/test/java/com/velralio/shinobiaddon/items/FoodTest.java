/*
 * Checks what eating two food items does to the player, through HostTest's simulated client. Each
 * test puts a stack in the main hand and holds use with mc.rightClick. It then reads the result
 * back from the player's hunger, held stack or active effects.
 */
package com.velralio.shinobiaddon.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;

import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;

import org.junit.Test;

public class FoodTest extends HostTest {

    @Test
    public void anOnigiriIsEatenForFiveHunger() {
        player.func_71024_bL().func_75122_a(-10, 0.0F);
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.ONIGIRI, 2));

        mc.rightClick(32);

        assertEquals(15, player.func_71024_bL().func_75116_a());
        // The stack started at two, so exactly one onigiri must have been used up by a single
        // hold.
        assertEquals(1, player.func_184614_ca().func_190916_E());
    }

    @Test
    public void twoBeersMakeThePlayerDrunkEnoughForNausea() {
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.BEER, 2));

        mc.rightClick(32);
        mc.rightClick(32);
        assertTrue(player.func_184614_ca().func_190926_b());
        // Both beers are gone by this point; the 60 ticks only give any delayed effect from them
        // time to show before the check.
        tick(60);

        assertNotNull(player.func_70660_b(MobEffects.field_76431_k));
    }
}
