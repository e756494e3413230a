/*
 * Tests /dimtp, which moves the sender or a named player between the overworld and the mod's
 * dimensions, and checks mob griefing per dimension. The player's x and z are kept across a move
 * while the height comes from the destination.
 */
package com.velralio.shinobiaddon.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.world.WorldIceDimension;
import com.velralio.shinobiaddon.world.WorldLavaDimension;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.event.ForgeEventFactory;

import org.junit.Test;

public class DimTeleportCommandTest extends HostTest {

    @Test
    public void iceTakesThePlayerIntoTheIceDimensionAndOverworldBringsThemBack() {
        player.func_70634_a(12.5, 64, -7.5);

        assertEquals("Teleported " + player.func_70005_c_() + " to Ice Dimension (dim 51)", command("/dimtp ice").get(0));

        assertEquals(WorldIceDimension.DIMID, player.field_71093_bK);
        assertTrue(player.field_70170_p.field_73011_w instanceof WorldIceDimension.ProviderIce);
        assertEquals(12.5, player.field_70165_t, 0.0);
        // Entering the ice dimension puts the player at y = 150 while x and z stay 12.5 and −7.5.
        assertEquals(150.0, player.field_70163_u, 0.0);
        assertEquals(-7.5, player.field_70161_v, 0.0);
        tick(1);
        // One tick lets the client player follow the server player into dimension 51.
        assertEquals(WorldIceDimension.DIMID, mc.field_71439_g.field_71093_bK);

        assertEquals("Returned " + player.func_70005_c_() + " to the Overworld.", command("/dimtp overworld").get(0));
        assertEquals(0, player.field_71093_bK);
        assertEquals(80.0, player.field_70163_u, 0.0);
    }

    @Test
    public void aNamedPlayerIsMovedAndUnknownsAreReported() {
        EntityPlayerMP other = server.func_184103_al().login("DimOther", false, p -> { });

        // The dimension name matches without regard to case, and only the named player moves.
        command("/dimtp LAVA DimOther");
        assertEquals(WorldLavaDimension.DIMID, other.field_71093_bK);
        assertEquals(0, player.field_71093_bK);
        assertEquals(80.0, other.field_70163_u, 0.0);

        assertEquals("Unknown dimension: moon. Available: overworld, lava, ice, desert, core, acid",
                command("/dimtp moon").get(0));
        assertEquals("Player 'Nobody' cannot be found", command("/dimtp ice Nobody").get(0));
        assertEquals("Usage: /dimtp <lava|ice|desert|core|overworld> [player]", command("/dimtp").get(0));
        assertEquals(0, player.field_71093_bK);

        // Run by the non-op, the return is ignored and the player stays in the lava dimension.
        server.func_71187_D().func_71556_a(other, "/dimtp overworld");
        assertEquals(WorldLavaDimension.DIMID, other.field_71093_bK);
    }

    @Test
    public void mobGriefingIsOffInTheLavaDimensionOnlyAndStaysOnInTheOverworld() {
        command("/dimtp lava");
        assertEquals(WorldLavaDimension.DIMID, player.field_71093_bK);
        // The griefing event resolves to false in the lava dimension and to true again in the
        // overworld.
        assertFalse(ForgeEventFactory.getMobGriefingEvent(player.field_70170_p, player));

        command("/dimtp overworld");
        assertEquals(0, player.field_71093_bK);
        assertTrue(ForgeEventFactory.getMobGriefingEvent(player.field_70170_p, player));
    }
}
