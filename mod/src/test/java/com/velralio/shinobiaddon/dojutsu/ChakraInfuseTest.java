/*
 * Presses the infuse key three times while two items are held in the main hand: first with too
 * little chakra, then as a veteran, and then on the stack that is already infused.
 */
package com.velralio.shinobiaddon.dojutsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.narutomod.Chakra;

import org.junit.Test;

/** The chakra infuse key turns the held stack into its chakra-infused form, for chakra per item. */
public class ChakraInfuseTest extends EyeTestBase {

    @Test
    public void infuseKeyTurnsTheHeldStackForItsChakra() throws Exception {
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(Items.field_151042_j, 2));
        press("chakra_infuse");
        // Without veteran's chakra the key is refused with a translation-key message, and the held
        // item is unchanged.
        assertTrue(lastActionBar().startsWith("dynamicdojutsu.infuse.no_chakra"));
        assertEquals(Items.field_151042_j, player.func_184614_ca().func_77973_b());

        veteran();
        double before = Chakra.pathway(player).getAmount();
        press("chakra_infuse");
        assertEquals(ShinobiAddonItems.CHAKRA_INFUSED_IRON, player.func_184614_ca().func_77973_b());
        assertEquals(2, player.func_184614_ca().func_190916_E());
        // Both items are converted, which costs more than 150 chakra in all, and the count stays
        // 2.
        assertTrue(Chakra.pathway(player).getAmount() < before - 150.0D);

        press("chakra_infuse");
        // The infused stack is refused when the key is pressed again.
        assertTrue(lastActionBar().startsWith("dynamicdojutsu.infuse.not_infusable"));
    }
}
