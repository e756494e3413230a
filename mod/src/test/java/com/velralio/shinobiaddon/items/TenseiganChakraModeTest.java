/*
 * Tests the Tenseigan Chakra Mode item and the armour set it puts on and takes off. Before each
 * test a Tenseigan eye stack is made for the player and worn on the head, and the item is put in
 * the main hand. Holding the item and toggling the eye stack's active flag is what equips or
 * removes the set on the next tick. The tenseigan_achieved advancement is granted by command where
 * needed. Breaking one piece removes the whole set and puts the item on a cooldown, during which
 * the set does not return.
 */
package com.velralio.shinobiaddon.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.items.armor.ItemTenseiganChakraModeArmor;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;

import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.narutomod.potion.PotionFlight;

import org.junit.Before;
import org.junit.Test;

public class TenseiganChakraModeTest extends HostTest {

    /**
     * The very stack worn on the head. setByakuganActive on it is how the tests switch the eyes on
     * and off.
     */
    private ItemStack eyes;

    @Before
    public void tenseiganEyesAndTheItem() {
        eyes = ItemDynamicByakugan.createTenseigan(player);
        player.func_184201_a(EntityEquipmentSlot.HEAD, eyes);
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_CUSTOM));
    }

    /**
     * Last line of a message list; it throws if the list is empty.
     */
    private static String last(java.util.List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    @Test
    public void withoutTheTenseiganAchievementTheItemIsRefusedAndTakenAway() {
        // Using the item gives the short refusal at once. The next tick also takes the item away,
        // as asserted below.
        mc.rightClick(0);
        assertEquals("You have not achieved the Tenseigan!", last(actionBar));

        tick(1);

        assertTrue(player.func_184614_ca().func_190926_b());
        assertEquals("You have not achieved the Tenseigan! Item removed.", last(actionBar));
    }

    @Test
    public void heldWithAnActiveTenseiganItPutsOnTheArmourAndTakesItOffAgain() {
        command("/advancement grant " + player.func_70005_c_() + " only narutomod:tenseigan_achieved");
        mc.rightClick(0);
        // The advancement is now held, but the eyes are not active yet, so use is still refused.
        assertEquals("Activate your Tenseigan first!", last(actionBar));

        ItemDynamicByakugan.setByakuganActive(eyes, true);
        // A single tick with the eyes active must put on chest, legs and feet, plus two effects,
        // one of them at amplifier 6.
        tick(1);

        assertSame(ItemTenseiganChakraModeArmor.body, player.func_184582_a(EntityEquipmentSlot.CHEST).func_77973_b());
        assertSame(ItemTenseiganChakraModeArmor.legs, player.func_184582_a(EntityEquipmentSlot.LEGS).func_77973_b());
        assertSame(ItemTenseiganChakraModeArmor.boots, player.func_184582_a(EntityEquipmentSlot.FEET).func_77973_b());
        assertNotNull(player.func_70660_b(PotionFlight.potion));
        assertEquals(6, player.func_70660_b(MobEffects.field_76420_g).func_76458_c());

        ItemDynamicByakugan.setByakuganActive(eyes, false);
        // Switching the eyes off removes all three pieces within one tick.
        tick(1);

        assertTrue(player.func_184582_a(EntityEquipmentSlot.CHEST).func_190926_b());
        assertTrue(player.func_184582_a(EntityEquipmentSlot.LEGS).func_190926_b());
        assertTrue(player.func_184582_a(EntityEquipmentSlot.FEET).func_190926_b());
    }

    @Test
    public void aWornOutPieceBreaksTheSetAndStartsTheCooldown() {
        command("/advancement grant " + player.func_70005_c_() + " only narutomod:tenseigan_achieved");
        ItemDynamicByakugan.setByakuganActive(eyes, true);
        tick(1);
        ItemStack legs = player.func_184582_a(EntityEquipmentSlot.LEGS);
        // Wears the legs piece out completely. One tick later the whole set must be gone, with the
        // 3 minute message and the item on cooldown.
        legs.func_77964_b(legs.func_77958_k());

        tick(1);

        assertTrue(player.func_184582_a(EntityEquipmentSlot.CHEST).func_190926_b());
        assertEquals("Tenseigan Chakra Mode armor broken! 3 minute cooldown.", last(actionBar));
        assertTrue(player.func_184811_cZ().func_185141_a(ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_CUSTOM));
    }

    @Test
    public void aBrokenSetStaysOffWhileTheCooldownRuns() {
        command("/advancement grant " + player.func_70005_c_() + " only narutomod:tenseigan_achieved");
        ItemDynamicByakugan.setByakuganActive(eyes, true);
        tick(1);
        ItemStack legs = player.func_184582_a(EntityEquipmentSlot.LEGS);
        legs.func_77964_b(legs.func_77958_k());
        tick(1);

        // Twenty more ticks pass with the eyes still active. The broken set must stay off while
        // the cooldown runs.
        tick(20);

        assertTrue(player.func_184582_a(EntityEquipmentSlot.CHEST).func_190926_b());
        assertTrue(player.func_184582_a(EntityEquipmentSlot.LEGS).func_190926_b());
        assertTrue(player.func_184582_a(EntityEquipmentSlot.FEET).func_190926_b());
    }
}
