/*
 * Tests the /brawlevent command and the genin squad spawner on the shared server. Fighters are
 * recognized by a nonzero BrawlEventId long in entity data, and the tests that spawn them kill
 * every tagged entity and tick in a finally. The spawner test lowers four static BossSpawnConfig
 * values and restores them in a finally, since they stay set for the rest of the run.
 */
package com.velralio.shinobiaddon.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.config.BossSpawnConfig;
import com.velralio.shinobiaddon.entity.EntityEliteNinjaNPCBase;
import com.velralio.shinobiaddon.entity.npc.EntityGeninNinja;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.World;

import org.junit.Test;

public class BrawlEventCommandTest extends HostTest {

    private static List<Entity> fighters(World world) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : world.field_72996_f) {
            // getLong yields 0 for an absent key, so only entities tagged by an event are
            // collected.
            if (e.getEntityData().func_74763_f("BrawlEventId") != 0L) found.add(e);
        }
        return found;
    }

    @Test
    public void anOpSpawnsOneBrawlOnSolidGroundNearby() {
        World world = player.field_70170_p;
        EntityPlayerMP plain = server.func_184103_al().login("BrawlPlain", false, p -> { });
        try {
            server.func_71187_D().func_71556_a(plain, "/brawlevent");
            // Run by a player logged in without op, the command must spawn nothing.
            assertTrue(fighters(world).isEmpty());

            List<String> lines = command("/brawlevent");
            assertEquals("Uchiha brawl event spawned nearby.", lines.get(lines.size() - 1));
            List<Entity> spawned = fighters(world);
            assertTrue(spawned.size() >= 2);
            for (Entity e : spawned) {
                // Distance is horizontal from x = 0, z = 0, not from the player: a fighter at x =
                // 60, z = 80 is 100 away and passes, and every fighter must stand at exactly y =
                // 64.
                double d = Math.sqrt(e.field_70165_t * e.field_70165_t + e.field_70161_v * e.field_70161_v);
                assertTrue(d > 45 && d < 125);
                assertEquals(64.0, e.field_70163_u, 0.0);
            }
            // A second run while the first brawl's fighters live is refused and adds none.
            assertEquals("Couldn't spawn it — one is already running, or no valid ground was found nearby.",
                    command("/brawlevent").get(0));
            assertEquals(spawned.size(), fighters(world).size());
        } finally {
            for (Entity e : fighters(world)) e.func_70106_y();
            tick(10);
        }
    }

    @Test
    public void aGeninSquadTurnsUpAtTheFirstCheck() {
        World world = player.field_70170_p;
        List<Entity> before = new ArrayList<>(world.field_72996_f);
        int interval = BossSpawnConfig.geninSquadCheckInterval;
        int rarity = BossSpawnConfig.geninSquadRarity;
        int cooldown = BossSpawnConfig.geninSquadCooldownTicks;
        int cap = BossSpawnConfig.maxGeninFromSquadSpawner; // genin left by other tests count against it
        BossSpawnConfig.maxGeninFromSquadSpawner = Integer.MAX_VALUE;
        BossSpawnConfig.geninSquadCheckInterval = 200;
        BossSpawnConfig.geninSquadRarity = 1;
        BossSpawnConfig.geninSquadCooldownTicks = 0;
        List<Entity> genin = new ArrayList<>();
        try {
            // With the interval at 200, ticking 200 times reaches the first check; rarity 1 and no
            // cooldown let that check bring a squad of at least three.
            tick(200);
            for (Entity e : world.field_72996_f) {
                // Comparing with the snapshot taken before ticking leaves out genin that already
                // existed.
                if (e instanceof EntityGeninNinja && !before.contains(e)) genin.add(e);
            }
            assertTrue(genin.size() >= 3);
        } finally {
            BossSpawnConfig.geninSquadCheckInterval = interval;
            BossSpawnConfig.geninSquadRarity = rarity;
            BossSpawnConfig.geninSquadCooldownTicks = cooldown;
            BossSpawnConfig.maxGeninFromSquadSpawner = cap;
            for (Entity e : genin) e.func_70106_y();
        }
    }

    @Test
    public void theEliteUchihaFightTheirBrawlRivals() {
        World world = player.field_70170_p;
        try {
            command("/brawlevent");
            tick(20);
            // halfway between two of the event's retargeting passes, which run every 10 ticks
            while (world.func_82737_E() % 10 != 5) tick(1);

            // rival turns true once any elite fighter's current target is itself a brawl fighter.
            boolean rival = false;
            for (Entity e : fighters(world)) {
                EntityLivingBase target = e instanceof EntityEliteNinjaNPCBase ? ((EntityEliteNinjaNPCBase) e).func_70638_az() : null;
                rival |= target != null && fighters(world).contains(target);
            }
            assertTrue(rival);
        } finally {
            for (Entity e : fighters(world)) e.func_70106_y();
            tick(10);
        }
    }
}
