/*
 * Drives the Tenseigan Chakra Mode item from the client side. chakraMode grants the Tenseigan,
 * opens the eye, places an opponent, hands over the item and presses the switch key a given number
 * of times to pick the jutsu. Each test then holds the right button and looks for the wheel entity
 * the cast adds near the player. The first test also checks the refusal shown before the Byakugan
 * is evolved, and around() counts the wheels in a wide box so a wheel that has already flown off
 * is still found.
 */
package com.velralio.shinobiaddon.dojutsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.entity.dojutsu.EntityTenseiBakuGoldCustom;
import com.velralio.shinobiaddon.entity.dojutsu.EntityTenseiBakuSilverCustom;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;

import org.junit.Test;

/**
 * Tensei Baku from the Tenseigan Chakra Mode item: the jutsu picked with NarutoMod's switch key,
 * cast by holding and letting go of the right button while the Tenseigan is open.
 */
public class TenseiBakuTest extends EyeTestBase {

    /**
     * Target set up by chakraMode; its health and z position show whether a wheel reached it.
     */
    private EntityPlayerMP opponent;

    /** A Tenseigan bearer holding the chakra mode item, its jutsu switched the given times. */
    private void chakraMode(int switches) throws Exception {
        command("/advancement grant " + player.func_70005_c_() + " only narutomod:tenseigan_achieved");
        opponent = opponent(5.0D);
        plainByakugan();
        command("/dojutsu byakugan awaken");
        press("sharingan_toggle");
        veteran();
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_CUSTOM));
        // The number of switches picks the jutsu: one press leads to the silver wheel and two to
        // the golden wheel in the tests below.
        for (int i = 0; i < switches; i++) {
            mc.pressKey(key("key.narutomod.switchjutsu"), 1);
            // A tick after each press lets that press be handled before the next one.
            tick(1);
        }
    }

    private <T extends Entity> List<T> around(Class<T> type) {
        // The player's box is grown by 30 on every side, so a wheel that has moved away from the
        // player is still counted.
        return player.field_70170_p.func_72872_a(type, player.func_174813_aQ().func_186662_g(30.0D));
    }

    @Test
    public void silverWheelBurstsOnTheOneInFront() throws Exception {
        chakraMode(1);
        mc.rightClick(20);
        // Before evolve, the cast is refused with this action-bar text and no wheel is made.
        assertEquals("Activate your Tenseigan first!", lastActionBar());

        command("/dojutsu byakugan evolve");
        mc.rightClick(20);
        assertEquals(1, around(EntityTenseiBakuSilverCustom.class).size());
        tick(25);
        // Health under the full 20 shows the burst hit, and a z more than 6 past the player's
        // shows it drove the opponent away.
        assertTrue(opponent.func_110143_aJ() < 20.0F);
        assertTrue(opponent.field_70161_v > player.field_70161_v + 6.0D);
    }

    @Test
    public void goldenWheelBeamBurnsAlongItsLine() throws Exception {
        chakraMode(2);
        command("/dojutsu byakugan evolve");
        mc.rightClick(20);
        assertEquals(1, around(EntityTenseiBakuGoldCustom.class).size());
        tick(45);
        assertTrue(opponent.func_110143_aJ() < 20.0F);
        tick(30);
        // After 75 ticks in all, the golden wheel must be gone.
        assertTrue(around(EntityTenseiBakuGoldCustom.class).isEmpty());
    }
}
