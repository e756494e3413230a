/*
 * castOnOpponent sets up the caster and the target, then connects the client as the victim, so any
 * packet sent afterwards comes from the trapped player. pressSequence reads the expected keys from
 * the victim's entity data and sends each one as a GenjutsuBreakoutPacket. The tests cover a wrong
 * key, running out of time, a Tsukuyomi that also needs sneaking, the screen closing when an NPC's
 * Tsukuyomi ends, Izanami, and a Tsukuyomi whose stored duration runs out.
 */
package com.velralio.shinobiaddon.dojutsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.gui.GuiGenjutsuBreakout;
import com.velralio.shinobiaddon.handler.NpcDojutsu;
import com.velralio.shinobiaddon.handler.dojutsuabilites.GenjutsuBreakoutHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.IzanamiGenjutsuHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.CoercionSharinganAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.ItachiTsukuyomi;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.GenjutsuBreakoutPacket;

import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.Test;

/**
 * The player casts a genjutsu on the opponent; then the client plays as the opponent, who breaks
 * free by pressing the keys of the challenge (what the breakout screen sends).
 */
public class GenjutsuBreakoutTest extends EyeTestBase {

    /**
     * Holds the player whose entity data holds the sequence. castOnOpponent sets it, and one test
     * sets it to the host player when the host is the target.
     */
    private EntityPlayerMP victim;

    /**
     * With no pattern, one form up is pressed before ability1. With a pattern, the pattern is
     * unlocked and form up is pressed twice. Chat and action bar are cleared after connecting, so
     * the asserts see only what follows the cast.
     */
    private void castOnOpponent(String pattern) throws Exception {
        victim = opponent(4.0D);
        wear(ItemDynamicSharingan.createBasicSharingan(player));
        command("/dojutsu reset " + player.func_70005_c_());
        if (pattern != null) {
            command("/dojutsu unlock " + player.func_70005_c_() + " " + pattern);
            press("sharingan_form_up");
        }
        press("sharingan_form_up");
        veteran();
        press("ability1");
        assertTrue(GenjutsuBreakoutHandler.hasActiveChallenge(victim));
        mc.connect(server, victim);
        chat.clear();
        actionBar.clear();
    }

    private void pressSequence() {
        // Every key is sent in order before a single tick runs.
        for (int key : victim.getEntityData().func_74759_k("genjutsu_breakout_sequence")) {
            JutsuPacketHandler.INSTANCE.sendToServer(new GenjutsuBreakoutPacket(key));
        }
        tick(1);
    }

    @Test
    public void theTrappedPlayerBreaksFreeWithTheKeySequence() throws Exception {
        castOnOpponent(null);
        assertTrue(CoercionSharinganAbility.isAffectedByCoercion(victim));
        int first = victim.getEntityData().func_74759_k("genjutsu_breakout_sequence")[0];
        // Adding one modulo 4 gives a key other than the expected first for any value from 0 to 3;
        // for example, 3 gives 0.
        JutsuPacketHandler.INSTANCE.sendToServer(new GenjutsuBreakoutPacket((first + 1) % 4));
        tick(1);
        assertEquals("Wrong key! Sequence reset.", lastActionBar());

        pressSequence();
        assertTrue(chat.contains("You broke free from Coercion Sharingan!"));
        assertFalse(GenjutsuBreakoutHandler.hasActiveChallenge(victim));
        assertFalse(CoercionSharinganAbility.isAffectedByCoercion(victim));
    }

    @Test
    public void tooLateAndTheChallengeIsLost() throws Exception {
        castOnOpponent(null);
        // 170 ticks pass before the right keys are sent, so the answer arrives after the challenge
        // has failed.
        tick(170);
        pressSequence();
        assertTrue(chat.contains("Failed to break free! Time's up!"));
        assertFalse(GenjutsuBreakoutHandler.hasActiveChallenge(victim));
    }

    @Test
    public void aStrongGenjutsuIsBrokenOnlyByRealisingTheIllusion() throws Exception {
        castOnOpponent("itachi");
        assertTrue(ItachiTsukuyomi.isTrappedInTsukuyomi(victim));
        // For Tsukuyomi the right keys are only the first step, and the victim stays trapped until
        // it sneaks.
        pressSequence();
        assertTrue(chat.contains("Now SNEAK to realize the illusion or TAKE DAMAGE to break free!"));
        assertTrue(ItachiTsukuyomi.isTrappedInTsukuyomi(victim));

        mc.setSneaking(true);
        tick(2);
        mc.setSneaking(false);
        assertTrue(chat.contains("You broke free from Tsukuyomi!"));
        assertFalse(ItachiTsukuyomi.isTrappedInTsukuyomi(victim));
    }

    @Test
    public void theScreenClosesWhenTheServerEndsTheChallenge() throws Exception {
        EntityLiving nanashi = summon(ShinobiAddonItems.CUSTOM_SPAWN_EGG_NANASHI_UCHIHA, 3.0D);
        // The NPC is set to half its max health, then the test waits up to 40 ticks for the
        // breakout screen to open.
        nanashi.func_70606_j(nanashi.func_110138_aP() / 2.0F);
        for (int i = 0; i < 40 && !(mc.field_71462_r instanceof GuiGenjutsuBreakout); i++) tick(1);
        // Here the host player is the victim, so pressSequence reads the host's own entity data.
        victim = player;
        pressSequence();
        // The screen stays open after the keys and closes only when sneaking ends the challenge on
        // the server.
        assertTrue(mc.field_71462_r instanceof GuiGenjutsuBreakout);

        mc.setSneaking(true);
        tick(2);
        mc.setSneaking(false);
        assertTrue(chat.contains("You broke free from Tsukuyomi!"));
        assertNull(mc.field_71462_r);
    }

    @Test
    public void izanamiIsEscapedByStandingStillNotByWalkingOn() throws Exception {
        // The opponent 3 blocks ahead casts on the player. Walking forward for 70 ticks leaves the
        // player trapped, and 100 ticks without input free them.
        assertTrue(NpcDojutsu.castIzanami(opponent(3.0D), player));
        mc.pressKey(key("key.forward"), 70);
        assertTrue(IzanamiGenjutsuHandler.isTrappedInIzanami(player));

        tick(100);
        assertTrue(chat.contains("You have accepted your fate and broken free from Izanami!"));
        assertFalse(IzanamiGenjutsuHandler.isTrappedInIzanami(player));
    }

    @Test
    public void aTsukuyomiCastByANinjaEndsWhenItsTimeIsUp() {
        EntityLiving nanashi = summon(ShinobiAddonItems.CUSTOM_SPAWN_EGG_NANASHI_UCHIHA, 3.0D);
        // The trap is written straight into entity data, with the NPC as caster, the current world
        // time as start and a duration of 1. Two ticks are then enough for the release message,
        // and for the trapped key to be removed.
        player.getEntityData().func_74757_a("tsukuyomi_trapped", true);
        player.getEntityData().func_74768_a("tsukuyomi_caster_id", nanashi.func_145782_y());
        player.getEntityData().func_74772_a("tsukuyomi_start_time", player.field_70170_p.func_82737_E());
        player.getEntityData().func_74768_a("tsukuyomi_duration", 1);
        tick(2);

        assertTrue(actionBar.contains("You have been released from Tsukuyomi..."));
        assertFalse(player.getEntityData().func_74764_b("tsukuyomi_trapped"));
    }
}
