package com.velralio.shinobiaddon;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiNewChat;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.Loader;
import net.narutomod.NarutomodMod;

import org.junit.Before;

/**
 * Loads NarutoMod's stand-in and the mod once per test run, as the start does (config files in a
 * fresh folder), and logs a fresh op player into the overworld for every test, with the client
 * connected to it. Chat and action-bar text the player sees is collected, formatting removed.
 */
public abstract class HostTest {

    protected static File configDir;
    protected static MinecraftServer server;
    protected static final Minecraft mc = Minecraft.func_71410_x();
    protected static final List<String> chat = new ArrayList<>();
    protected static final List<String> actionBar = new ArrayList<>();
    private static int players;

    protected EntityPlayerMP player;

    @Before
    public void logIn() throws Exception {
        if (server == null) {
            File run = Files.createTempDirectory("dynamicdojutsu-test").toFile();
            configDir = new File(run, "config");
            Loader.instance().loadMods(configDir, NarutomodMod.class, ShinobiAddon.class);
            server = new MinecraftServer(new File(run, "world"));
            Loader.instance().serverStarting(server);
            GuiNewChat.hostListener = text -> chat.add(text.replaceAll("\u00a7.", ""));
            GuiIngame.hostListener = text -> actionBar.add(text.replaceAll("\u00a7.", ""));
        }
        for (EntityPlayerMP old : new ArrayList<>(server.func_184103_al().func_181057_v())) {
            old.field_70170_p.func_72900_e(old);
            server.func_184103_al().func_181057_v().remove(old);
        }
        // what earlier tests left or the timed spawners brought is gone
        for (WorldServer world : server.field_71305_c) {
            for (Entity e : new ArrayList<>(world.field_72996_f)) {
                if (!(e instanceof EntityPlayerMP)) world.removeEntityNow(e);
            }
        }
        player = server.func_184103_al().login("Dev" + ++players, true, p -> mc.connect(server, p));
        chat.clear();
        actionBar.clear();
    }

    /**
     * Stops the server, which saves the world and the players, and starts it again on the same world
     * folder, as quitting and starting the game does; the player logs in again.
     */
    protected void restart() {
        server.stop();
        server = new MinecraftServer(server.worldDirectory());
        Loader.instance().serverStarting(server);
        player = server.func_184103_al().login(player.func_70005_c_(), true, p -> mc.connect(server, p));
        chat.clear();
        actionBar.clear();
    }

    /** Runs a chat command as the player and returns the chat lines it produced. */
    protected List<String> command(String line) {
        chat.clear();
        server.func_71187_D().func_71556_a(player, line);
        return new ArrayList<>(chat);
    }

    protected static void tick(int n) {
        for (int i = 0; i < n; i++) mc.runTick();
    }
}
