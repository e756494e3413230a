/*
 * Checks the Byakugan palm stance. A hit outside the stance reports nothing. Inside the stance,
 * each landed palm is counted toward 64, with special text at two. An unfinished combo times out
 * into a cooldown, and the stance is refused when nobody is in sight. The shared opponent field is
 * set by stance() or by the test before palm() moves it.
 */
package com.velralio.shinobiaddon.dojutsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.entity.dojutsu.EntityCustomEightTrigrams;

import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.Test;

/** Eight Trigrams 64 Palms: the stance on the Byakugan's third key, then palms landed by hand. */
public class SixtyFourPalmsTest extends EyeTestBase {

    /**
     * Must be set before palm() is called, because palm() repositions this player on every strike.
     */
    private EntityPlayerMP opponent;

    /** Steps up to the opponent and strikes once it can be hurt again. */
    private void palm() {
        // Puts the opponent back 2.5 blocks ahead along z and turned toward the player (yaw 180),
        // undoing any knockback from the previous palm. The 11 ticks that follow let the next hit
        // land.
        opponent.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v + 2.5D, 180.0F, 0.0F);
        assertTrue(mc.leftClick());
        tick(11);
    }

    private void stance() throws Exception {
        opponent = opponent(2.5D);
        plainByakugan();
        command("/dojutsu byakugan awaken");
        press("sharingan_toggle");
        veteran();
        press("ability3");
    }

    @Test
    public void palmsLandedInTheStanceAreCounted() throws Exception {
        opponent = opponent(2.5D);
        plainByakugan();
        command("/dojutsu byakugan awaken");
        press("sharingan_toggle");
        // Clearing the history lets the assertion below show that a palm outside the stance
        // produces no message.
        actionBar.clear();
        palm();
        assertTrue(actionBar.isEmpty());

        veteran();
        press("ability3");
        assertEquals("✦ Eight Trigrams 64 Palms - BEGIN!", lastActionBar());
        // Starting the stance spawns exactly one Eight Trigrams entity within five blocks of the
        // player.
        assertEquals(1, player.field_70170_p.func_72872_a(EntityCustomEightTrigrams.class, player.func_174813_aQ().func_186662_g(5.0D)).size());
        palm();
        assertEquals("Strike 1/64", lastActionBar());
        palm();
        assertEquals("✦ TWO PALMS!", lastActionBar());
        press("ability3");
        assertEquals("Already in 64 Palms stance! (2/64)", lastActionBar());
    }

    @Test
    public void anUnfinishedComboEndsInACooldown() throws Exception {
        stance();
        palm();
        // After 600 ticks with only one strike, the combo ends as incomplete, its entity is gone,
        // and the key reports a cooldown.
        tick(600);
        assertEquals("Combo incomplete! (1/64 strikes)", lastActionBar());
        assertTrue(player.field_70170_p.func_72872_a(EntityCustomEightTrigrams.class, player.func_174813_aQ().func_186662_g(5.0D)).isEmpty());
        press("ability3");
        assertTrue(lastActionBar().startsWith("64 Palms on cooldown! ("));
    }

    @Test
    public void theStanceNeedsSomeoneInSight() throws Exception {
        // No opponent is spawned, so nothing is in sight when the stance is tried.
        plainByakugan();
        command("/dojutsu byakugan awaken");
        press("sharingan_toggle");
        veteran();
        press("ability3");
        assertEquals("No valid target found! Look at an enemy to begin.", lastActionBar());
    }
}
