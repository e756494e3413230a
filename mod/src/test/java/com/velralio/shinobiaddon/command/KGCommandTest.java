/*
 * Exercises /kg give, which hands a named player a kekkei genkai release item, and the automatic
 * awakening of a custom kekkei genkai driven by the distribution config. Tests find the granted
 * item by scanning the target's main inventory with find, then check ownership with the item's
 * isOwner. The last test edits the config file on disk and reloads it. It then gives the player
 * battle XP, an advancement and two release blocks, ticks the server and watches chat. Its finally
 * block writes the original text back and reloads, so later tests see the unchanged config.
 */
package com.velralio.shinobiaddon.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.narutomod.PlayerTracker;
import net.narutomod.item.ItemDoton;
import net.narutomod.item.ItemRaiton;
import net.narutomod.item.ItemSharingan;

import org.junit.Test;

public class KGCommandTest extends HostTest {

    /**
     * Scans only the main inventory list and returns the first stack whose item matches. If
     * nothing matches, it returns ItemStack.field_190927_a, which callers treat as not found.
     */
    private static ItemStack find(EntityPlayerMP p, Item item) {
        for (ItemStack s : p.field_71071_by.field_70462_a) {
            if (s.func_77973_b() == item) return s;
        }
        return ItemStack.field_190927_a;
    }

    @Test
    public void giveHandsTheNamedPlayerAReleaseTheyOwn() {
        EntityPlayerMP target = server.func_184103_al().login("KGTarget", false, p -> { });

        List<String> lines = command("/kg give KGTarget STEEL");

        ItemStack given = find(target, ShinobiAddonItems.STEEL_RELEASE);
        assertFalse(given.func_190926_b());
        assertTrue(ShinobiAddonItems.STEEL_RELEASE.isOwner(given, target));
        // The grant message embeds the stack's display name, so the expected text is built from
        // the stack.
        assertEquals("Granted " + given.func_82833_r() + " to KGTarget", lines.get(0));
    }

    @Test
    public void giveSharinganReplacesTheBaseEyeWithTheDynamicOne() {
        // The base Sharingan starts in the head slot. Giving the sharingan release must empty that
        // slot and put the dynamic eye in the inventory.
        player.func_184201_a(EntityEquipmentSlot.HEAD, new ItemStack(ItemSharingan.helmet));

        List<String> lines = command("/kg give " + player.func_70005_c_() + " sharingan");

        assertTrue(player.func_184582_a(EntityEquipmentSlot.HEAD).func_190926_b());
        assertFalse(find(player, ItemDynamicSharingan.helmet).func_190926_b());
        // The banner line keeps its four leading spaces, and the grant line comes last, after the
        // bloodline text.
        assertTrue(lines.contains("    UCHIHA BLOODLINE DETECTED"));
        assertTrue(lines.get(lines.size() - 1).startsWith("Granted "));
    }

    @Test
    public void wrongUsageUnknownReleasesAndNonOpsGetNothing() {
        EntityPlayerMP plain = server.func_184103_al().login("KGPlain", false, p -> { });

        // A non-op player's attempt gives nothing. The same check is repeated after the op's
        // failing commands below.
        server.func_71187_D().func_71556_a(plain, "/kg give KGPlain steel");
        assertTrue(find(plain, ShinobiAddonItems.STEEL_RELEASE).func_190926_b());

        List<String> help = command("/kg");
        assertEquals("Usage: /kg give <player> <release>", help.get(0));
        assertEquals("Releases: steel, swift, typhoon, dark, blacklightning, sharingan, byakugan, ketsuryugan", help.get(1));
        assertEquals("Usage: /kg give <player> <release>", command("/kg give KGPlain").get(0));
        assertEquals("Unknown release: wood. Valid: steel, swift, typhoon, dark, blacklightning, sharingan, byakugan, ketsuryugan",
                command("/kg give KGPlain wood").get(0));
        assertEquals("Player 'Nobody' cannot be found", command("/kg give Nobody steel").get(0));
        assertTrue(find(plain, ShinobiAddonItems.STEEL_RELEASE).func_190926_b());
    }

    @Test
    public void aNinjaWithTwoReleasesAwakensACustomKGOnTheCountdownTheConfigSets() throws Exception {
        Path cfg = new File(configDir, "dynamicdojutsu/KG_Distribution_Config.cfg").toPath();
        String text = new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8);
        try {
            // Chance 1.0 makes an attempt succeed, and intervals of 1 let an attempt fall within
            // the three ticks below. replace matches exact text, so these default strings must
            // match the file as written.
            Files.write(cfg, text.replace("CustomKGChance=0.01", "CustomKGChance=1.0").replace("MaxKGAttemptInterval=200", "MaxKGAttemptInterval=1")
                    .replace("MinKGAttemptInterval=100", "MinKGAttemptInterval=1").getBytes(StandardCharsets.UTF_8));
            command("/dojutsu reload");
            // Battle XP, the ninja advancement, and a Doton and a Raiton block in the first two
            // slots make up the ninja with two releases named in the test.
            PlayerTracker.addBattleXp(player, 1000.0D);
            command("/advancement grant " + player.func_70005_c_() + " only narutomod:ninjaachievement");
            player.field_71071_by.field_70462_a.set(0, new ItemStack(ItemDoton.block));
            player.field_71071_by.field_70462_a.set(1, new ItemStack(ItemRaiton.block));
            tick(3);
            // Only the prefix is checked, which leaves open which kekkei genkai was awakened.
            assertTrue(chat.stream().anyMatch(line -> line.startsWith("You have awakened a rare Kekkei Genkai: ")));
        } finally {
            // Runs even when an assertion fails, restoring the saved text and reloading it.
            Files.write(cfg, text.getBytes(StandardCharsets.UTF_8));
            command("/dojutsu reload");
        }
    }
}
