/*
 * Covers the eye's controls rather than its abilities: the toggle and form keys, tomoe growth from
 * battle experience, the chakra drain while the eye is open, and blindness and ownership. It also
 * tests lock-on from the key, from a packet and from being hit. Packets 99 (toggle) and 102
 * (lock-on) are sent straight through JutsuPacketHandler. A second packet inside 100 ms is
 * dropped, so the tests sleep 110 ms before the next control.
 */
package com.velralio.shinobiaddon.dojutsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.SharinganLockOnHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.JutsuActivationPacket;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.narutomod.Chakra;
import net.narutomod.PlayerTracker;

import org.junit.Test;

public class SharinganControlsTest extends EyeTestBase {

    /**
     * Equips a basic eye and resets it to awakened, leaving it closed. It returns the stack so
     * tests can read or set its tags directly.
     */
    private ItemStack awakenedSharingan() {
        ItemStack eye = wear(ItemDynamicSharingan.createBasicSharingan(player));
        command("/dojutsu reset " + player.func_70005_c_());
        return eye;
    }

    @Test
    public void toggleKeyOpensTheEyeOnceItHasTomoe() throws Exception {
        wear(ItemDynamicSharingan.createBasicSharingan(player));
        press("sharingan_toggle");
        // A newly created basic eye has no tomoe, so the toggle refuses it.
        assertTrue(chat.contains("Your Sharingan hasn't awakened yet!"));

        command("/dojutsu reset " + player.func_70005_c_());
        press("sharingan_toggle");
        assertTrue(chat.contains("Sharingan activated: 3-Tomoe"));
        assertTrue(ItemDynamicSharingan.isActive(head()));
        // Opening the eye also places two potion effects on the wearer.
        assertTrue(player.func_70644_a(MobEffects.field_76439_r));
        assertTrue(player.func_70644_a(MobEffects.field_76424_c));

        press("sharingan_toggle");
        assertTrue(chat.contains("Sharingan deactivated"));
        assertFalse(ItemDynamicSharingan.isActive(head()));
    }

    @Test
    public void battleExperienceAwakensTheTomoeOneByOne() {
        wear(ItemDynamicSharingan.createBasicSharingan(player));
        // Adding 3000 battle experience reaches 2-Tomoe. A further 2100, for 5100 in total,
        // reaches 3-Tomoe. Each check waits 100 ticks, because the evolution happens on ticks and
        // not on the call.
        PlayerTracker.addBattleXp(player, 3000.0D);
        tick(100);
        assertTrue(chat.contains("Your Sharingan has evolved to 2-Tomoe!"));
        assertEquals(2, ItemDynamicSharingan.getTomoeLevel(head()));

        PlayerTracker.addBattleXp(player, 2100.0D);
        tick(100);
        assertTrue(chat.contains("Your Sharingan has evolved to 3-Tomoe!"));
        assertEquals(3, ItemDynamicSharingan.getTomoeLevel(head()));
    }

    @Test
    public void formKeysStepThroughTheUnlockedForms() throws Exception {
        awakenedSharingan();
        command("/dojutsu unlock " + player.func_70005_c_() + " itachi");

        // Starting from closed, the first step opens the eye at 3-Tomoe, the second reaches the
        // unlocked Mangekyo, and a third is refused.
        press("sharingan_form_up");
        assertEquals("Sharingan: 3-Tomoe", lastActionBar());
        press("sharingan_form_up");
        assertEquals("Sharingan: Itachi Mangekyo", lastActionBar());
        press("sharingan_form_up");
        assertEquals("Already at maximum form!", lastActionBar());

        press("sharingan_form_down");
        assertEquals("Sharingan: 3-Tomoe", lastActionBar());
        // Toggling off and on again leaves the eye open at 3-Tomoe. A step down from there closes
        // the eye, and another step down is refused.
        press("sharingan_toggle");
        press("sharingan_toggle");
        assertEquals("Sharingan activated: 3-Tomoe", chat.get(chat.size() - 1));
        press("sharingan_form_down");
        assertEquals("Sharingan deactivated", lastActionBar());
        press("sharingan_form_down");
        assertEquals("Already deactivated!", lastActionBar());
    }

    @Test
    public void activeEyesDrainChakraAndCloseWhenItRunsOut() throws Exception {
        awakenedSharingan();
        press("sharingan_toggle");
        Chakra.PathwayPlayer chakra = Chakra.pathway(player);
        // After 41 ticks open, more than 7 chakra has been drained.
        tick(41);
        assertTrue(chakra.getAmount() < chakra.getMax() - 7.0D);

        // With chakra emptied, the eye closes itself within 40 ticks.
        chakra.set(0.0D);
        tick(40);
        assertEquals("Not enough chakra! Sharingan deactivated.", lastActionBar());
        assertFalse(ItemDynamicSharingan.isActive(head()));
    }

    @Test
    public void controlsAreTakenOncePer100MsAndNotByABlindEye() throws Exception {
        ItemStack eye = awakenedSharingan();
        // Two toggle packets arrive within one tick. The eye ends up open, so the second packet
        // was dropped; had it counted, it would have closed the eye again.
        JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(99, true));
        JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(99, true));
        tick(1);
        assertTrue(ItemDynamicSharingan.isActive(eye));

        // Sets the blinded tag on the worn stack directly, then waits out the 100 ms window. The
        // toggle and the ability key are refused with slightly different wording, and the eye
        // stays open.
        eye.func_77978_p().func_74757_a("sharingan_blinded", true);
        Thread.sleep(110);
        press("sharingan_toggle");
        assertEquals("Your Sharingan has lost its light.", lastActionBar());
        press("ability1");
        assertEquals("Your Sharingan has lost its light...", lastActionBar());
        assertTrue(ItemDynamicSharingan.isActive(eye));
    }

    @Test
    public void someoneElsesEyeGivesNoPowerNorDrain() throws Exception {
        // The eye is made for another player and worn by this one. After 41 ticks it is open, yet
        // it gives the wearer no effect and takes no chakra.
        EntityPlayerMP owner = opponent(-3.0D);
        ItemStack eye = wear(ItemDynamicSharingan.createBasicSharingan(owner));
        command("/dojutsu reset " + player.func_70005_c_());
        press("sharingan_toggle");
        tick(41);
        assertTrue(ItemDynamicSharingan.isActive(eye));
        assertFalse(player.func_70644_a(MobEffects.field_76439_r));
        assertEquals(Chakra.pathway(player).getMax(), Chakra.pathway(player).getAmount(), 0.001D);
    }

    @Test
    public void lockOnTakesTheOneInSightAndLetsGo() throws Exception {
        awakenedSharingan();
        EntityPlayerMP opponent = opponent(4.0D);
        // Lock-on sent before the eye is open is refused.
        JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(102, true));
        tick(1);
        assertEquals("Activate your Sharingan first!", lastActionBar());

        Thread.sleep(110);
        press("sharingan_toggle");
        JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(102, true));
        tick(1);
        assertEquals("Sharingan locked onto: Opponent", lastActionBar());
        assertEquals(opponent, SharinganLockOnHandler.getTarget(player));

        Thread.sleep(110);
        JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(102, true));
        tick(1);
        assertEquals("Lock-On released", lastActionBar());
        assertEquals(null, SharinganLockOnHandler.getTarget(player));

        // Turning to yaw 180 faces the player away from the opponent, so the next lock-on finds
        // nobody.
        player.func_70080_a(player.field_70165_t, player.field_70163_u, player.field_70161_v, 180.0F, 0.0F);
        Thread.sleep(110);
        JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(102, true));
        tick(1);
        assertEquals("No target in sight", lastActionBar());
    }

    @Test
    public void lockOnKeySearchesForTheEnemyInFront() throws Exception {
        awakenedSharingan();
        EntityPlayerMP opponent = opponent(4.0D);
        press("sharingan_toggle");
        // The lock-on key reports a search first, then the lock, and both messages must be in the
        // action bar history.
        press("sharingan_lockon");
        assertTrue(actionBar.contains("Searching for target..."));
        assertTrue(actionBar.contains("Locked onto: Opponent"));
        assertEquals(opponent, SharinganLockOnHandler.getTarget(player));
    }

    @Test
    public void beingAttackedLocksOntoTheAttacker() throws Exception {
        awakenedSharingan();
        EntityPlayerMP opponent = opponent(1.5D);
        press("sharingan_toggle");
        float dodge = DojutsuSettingsConfig.tomoe3Dodge;
        DojutsuSettingsConfig.tomoe3Dodge = 0.0F; // on solid ground the Sharingan may dodge the hit instead
        try {
            // The opponent, 1.5 blocks away, attacks the player directly. The lock-on must come
            // from being hit, since no lock-on key or packet is used.
            opponent.func_71059_n(player);
        } finally {
            DojutsuSettingsConfig.tomoe3Dodge = dodge;
        }
        assertEquals("Locked onto: Opponent", lastActionBar());
        assertEquals(opponent, SharinganLockOnHandler.getTarget(player));
    }
}
