/*
 * Checks the mod's network channel end to end: a moveset packet from the client stores a move in a
 * slot on the server, and a packet from the server opens a screen on the client. Most tests follow
 * the same order: equip a move in a slot with a MovesetPacket, fire that slot with a
 * MoveSlotActivationPacket, run one tick so the server handles both, then check target health,
 * action bar text and Taijutsu XP. The targetInFront helper logs in a second player beside the
 * test player, which gives the melee moves something to hit.
 */
package com.velralio.shinobiaddon.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.client.overlay.DrunkenHudOverlay;
import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.gui.GuiSharinganChoice;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.jutsu.taijutsu.IronBodyStanceAbility;
import com.velralio.shinobiaddon.moveset.MoveSchool;
import com.velralio.shinobiaddon.moveset.MovesetData;
import com.velralio.shinobiaddon.network.packets.MoveSlotActivationPacket;
import com.velralio.shinobiaddon.network.packets.MovesetPacket;
import com.velralio.shinobiaddon.network.packets.OpenSharinganChoiceGuiPacket;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

import org.junit.Test;

/** The mod's channel: messages both ways reach their handlers; moveset slots run their moves. */
public class JutsuPacketHandlerTest extends HostTest {

    /**
     * Logs in a second player with a no-op setup callback and moves it so it shares the test
     * player's first two coordinates, with the third offset by 2.0, which puts it within reach for
     * the close-range moves below.
     */
    private EntityPlayerMP targetInFront() {
        EntityPlayerMP target = server.func_184103_al().login("Target", false, p -> { });
        target.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v + 2.0D, 0.0F, 0.0F);
        return target;
    }

    @Test
    public void aMessageFromTheClientReachesTheServerHandler() {
        JutsuPacketHandler.INSTANCE.sendToServer(new MovesetPacket(MoveSchool.TAIJUTSU, 1, "leaf_gale"));
        tick(1);

        // A single tick is enough for the server to apply the packet, so the slot already holds
        // the move id when this is read.
        assertEquals("leaf_gale", MovesetData.getSlot(player, MoveSchool.TAIJUTSU, 1));
    }

    @Test
    public void aMessageFromTheServerReachesTheClientHandler() {
        JutsuPacketHandler.INSTANCE.sendTo(new OpenSharinganChoiceGuiPacket(), player);
        try {
            // This is checked with no tick, so the client handler must have opened the screen by
            // the time sendTo returns.
            assertTrue(mc.field_71462_r instanceof GuiSharinganChoice);
        } finally {
            // Closing in finally keeps the choice screen from leaking into later tests even when
            // the assertion fails.
            mc.closeScreen();
        }
    }

    @Test
    public void anEquippedMoveRunsAndAwardsXpWhileAnUnknownOneIsRefused() {
        EntityPlayerMP target = targetInFront();
        JutsuPacketHandler.INSTANCE.sendToServer(new MovesetPacket(MoveSchool.TAIJUTSU, 1, "leaf_gale"));
        // Slot 2 gets an id that names no move, so activating it later must do nothing; it is sent
        // before any activation so both slots are set in the same tick.
        JutsuPacketHandler.INSTANCE.sendToServer(new MovesetPacket(MoveSchool.TAIJUTSU, 2, "no_such_move"));

        JutsuPacketHandler.INSTANCE.sendToServer(new MoveSlotActivationPacket(MoveSchool.TAIJUTSU, 1));
        tick(1);

        // The target starts at 20 health, so 12 means Leaf Gale dealt 8; the XP equal to one
        // moveUseXp shows that one use awarded XP exactly once.
        assertEquals(12.0F, target.func_110143_aJ(), 0.001F);
        assertTrue(actionBar.contains("Leaf Gale!"));
        assertEquals(TaijutsuConfig.moveUseXp, NinjaStatTracker.getTaijutsuXp(player), 0.001D);

        // Clearing the action bar makes the later isEmpty check prove the refused slot printed
        // nothing, not just that it repeated the old message.
        actionBar.clear();
        JutsuPacketHandler.INSTANCE.sendToServer(new MoveSlotActivationPacket(MoveSchool.TAIJUTSU, 2));
        tick(1);

        // Health, message list and XP all stay as they were after the first move, so the unknown
        // slot neither hit nor paid XP.
        assertEquals(12.0F, target.func_110143_aJ(), 0.001F);
        assertTrue(actionBar.isEmpty());
        assertEquals(TaijutsuConfig.moveUseXp, NinjaStatTracker.getTaijutsuXp(player), 0.001D);
    }

    @Test
    public void twoIronBodyStancesHitBackOnceEach() {
        EntityPlayerMP target = targetInFront();
        Map<String, Object> dependencies = new HashMap<>();
        dependencies.put("entity", target);
        // The stance is started on the target directly through the procedure's dependency map
        // under the key "entity", while the player takes the same stance through its moveset slot.
        IronBodyStanceAbility.executeProcedure(dependencies);
        JutsuPacketHandler.INSTANCE.sendToServer(new MovesetPacket(MoveSchool.TAIJUTSU, 1, "iron_body_stance"));
        JutsuPacketHandler.INSTANCE.sendToServer(new MoveSlotActivationPacket(MoveSchool.TAIJUTSU, 1));
        tick(1);

        // The player's left click lands on a target that is also in the stance, so each side's
        // stance strikes the other once; both health checks below read that from health dropping
        // under 20.
        mc.leftClick();

        assertTrue(target.func_110143_aJ() < 20.0F);
        assertTrue(player.func_110143_aJ() < 20.0F);
    }

    @Test
    public void featherFlurryLandsItsFourHitsOverTheNextTicks() throws Exception {
        EntityPlayerMP target = targetInFront();
        JutsuPacketHandler.INSTANCE.sendToServer(new MovesetPacket(MoveSchool.TAIJUTSU, 1, "feather_flurry"));

        JutsuPacketHandler.INSTANCE.sendToServer(new MoveSlotActivationPacket(MoveSchool.TAIJUTSU, 1));
        // Thirty one-tick steps give the queued Feather Flurry hits time to come due, and the
        // sleep lets hits scheduled from the other thread reach the queue before the next tick.
        for (int i = 0; i < 30; i++) {
            tick(1);
            Thread.sleep(10); // a hit not yet due waits, queued from another thread, for a later tick
        }

        assertTrue(actionBar.contains("Feather Flurry!"));
        // The four hits together must bring the target from 20 to 12, so every hit has landed by
        // the end of the loop.
        assertEquals(12.0F, target.func_110143_aJ(), 0.001F);
    }

    @Test
    public void aThrustWhoseTrueDamageFinishesItachiKillsHimAndHeDropsHisEyes() throws Exception {
        float chance = BossStatsConfig.itachiDynamicDropChance;
        // The drop chance is forced to 1.0 so the eye drop cannot miss, and the old value goes
        // back in finally so other tests keep the configured chance.
        BossStatsConfig.itachiDynamicDropChance = 1.0F;
        try {
            // Builds the narutomod Itachi through the entity registry, places it 2.0 ahead on the
            // third coordinate turned to face the player with the 180 yaw, and adds it to the
            // world.
            EntityLivingBase itachi = (EntityLivingBase) ForgeRegistries.ENTITIES.getValue(new ResourceLocation("narutomod", "itachi")).newInstance(player.field_70170_p);
            itachi.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v + 2.0D, 180.0F, 0.0F);
            player.field_70170_p.func_72838_d(itachi);
            // Setting his health to 4 lets one Basic Thrust, a Kenjutsu move, kill him, which is
            // what triggers the drop.
            itachi.func_70606_j(4.0F);
            JutsuPacketHandler.INSTANCE.sendToServer(new MovesetPacket(MoveSchool.KENJUTSU, 1, "basic_thrust"));

            JutsuPacketHandler.INSTANCE.sendToServer(new MoveSlotActivationPacket(MoveSchool.KENJUTSU, 1));
            tick(1);

            // The eyes count as dropped when any item entity in the world holds the dynamic
            // sharingan helmet.
            assertTrue(player.field_70170_p.field_72996_f.stream().anyMatch(e -> e instanceof EntityItem
                    && ((EntityItem) e).func_92059_d().func_77973_b() == ItemDynamicSharingan.helmet));
        } finally {
            BossStatsConfig.itachiDynamicDropChance = chance;
        }
    }

    @Test
    public void tenketsuNeedleStrikesATargetOneBlockAhead() {
        EntityPlayerMP target = targetInFront();
        // Moves the target from 2.0 down to 1.0 ahead, matching the one-block reach named in the
        // test.
        target.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v + 1.0D, 180.0F, 0.0F);
        JutsuPacketHandler.INSTANCE.sendToServer(new MovesetPacket(MoveSchool.TAIJUTSU, 1, "tenketsu_needle"));

        JutsuPacketHandler.INSTANCE.sendToServer(new MoveSlotActivationPacket(MoveSchool.TAIJUTSU, 1));
        tick(1);

        assertTrue(actionBar.contains("Tenketsu Needle!"));
        assertTrue(target.func_110143_aJ() < 20.0F);
    }

    @Test
    public void drunkenMasterStartsTheFrenzyUntilItFades() {
        EntityPlayerMP attacker = targetInFront();
        JutsuPacketHandler.INSTANCE.sendToServer(new MovesetPacket(MoveSchool.TAIJUTSU, 1, "drunken_master"));

        JutsuPacketHandler.INSTANCE.sendToServer(new MoveSlotActivationPacket(MoveSchool.TAIJUTSU, 1));
        tick(1);

        // Drunken Master pays keystoneUseXp rather than moveUseXp, so the XP checks which reward
        // path the move took.
        assertEquals(TaijutsuConfig.keystoneUseXp, NinjaStatTracker.getTaijutsuXp(player), 0.001D);
        assertTrue(DrunkenHudOverlay.clientFrenzyActive);
        // While the frenzy is active, a 6-damage hit attributed to the other player is refused, so
        // the damage call returns false and health stays at 20.
        assertFalse(player.func_70097_a(DamageSource.func_76365_a(attacker), 6.0F));
        assertEquals(20.0F, player.func_110143_aJ(), 0.001F);

        // Two hundred ticks are enough for the frenzy to expire; the fade message, the cleared
        // client flag and an accepted hit show it ended on both sides.
        tick(200);

        assertTrue(actionBar.contains("Drunken Frenzy fades."));
        assertFalse(DrunkenHudOverlay.clientFrenzyActive);
        assertTrue(player.func_70097_a(DamageSource.func_76365_a(attacker), 6.0F));
    }
}
