// Stand-in for Minecraft's MinecraftServer, written from this project's calls: the integrated
// server with its worlds by dimension id (made on demand, each posting Forge's world load event),
// saved data in its world folder's data/, player list, command manager, profile cache, advancements,
// the host's tick and stop (which saves, the world's time in level.dat too, read back when the server
// starts again). Scheduled tasks run at once on the server's thread; another thread's wait for the
// next tick, as on the host.
package net.minecraft.server;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import javax.annotation.Nullable;
import net.minecraft.advancements.AdvancementManager;
import net.minecraft.command.ICommandManager;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.ServerCommandManager;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.server.management.PlayerList;
import net.minecraft.server.management.PlayerProfileCache;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.MapStorage;
import net.minecraft.world.storage.WorldInfo;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MinecraftServer implements ICommandSender {
    private static final Logger LOGGER = LogManager.getLogger();
    public WorldServer[] field_71305_c = new WorldServer[0];
    private final TreeMap<Integer, WorldServer> worlds = new TreeMap<>();
    private final File dataDir;
    private final WorldInfo worldInfo = new WorldInfo("world", 0L);
    private final MapStorage mapStorage;
    private final Scoreboard scoreboard = new Scoreboard();
    private final PlayerList playerList;
    private final ServerCommandManager commandManager = new ServerCommandManager(this);
    private final PlayerProfileCache profileCache;
    private final AdvancementManager advancementManager = new AdvancementManager();
    private String owner;
    private final Thread thread = Thread.currentThread();
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    // host: the integrated server; vanilla takes its save format, proxy and services
    public MinecraftServer(File dataDir) {
        this.dataDir = dataDir;
        this.mapStorage = new MapStorage(new File(dataDir, "data"));
        this.profileCache = new PlayerProfileCache(new File(dataDir.getParentFile(), "usercache.json"));
        this.playerList = new PlayerList(this);
        File level = new File(dataDir, "level.dat");
        if (level.isFile()) {
            try (InputStream in = new FileInputStream(level)) {
                NBTTagCompound data = CompressedStreamTools.func_74796_a(in);
                this.worldInfo.func_82572_b(data.func_74763_f("Time"));
                this.worldInfo.func_76068_b(data.func_74763_f("DayTime"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Nullable
    public WorldServer func_71218_a(int dimension) {
        WorldServer world = this.worlds.get(dimension);
        if (world == null) {
            if (dimension != 0 && dimension != -1 && dimension != 1 && !DimensionManager.isDimensionRegistered(dimension)) {
                return null;
            }
            WorldInfo info = dimension == 0 ? this.worldInfo : new WorldInfo("world/DIM" + dimension, this.worldInfo.func_76063_b());
            world = new WorldServer(this, info, dimension, this.mapStorage);
            this.worlds.put(dimension, world);
            this.field_71305_c = this.worlds.values().toArray(new WorldServer[0]);
            MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(world));
        }
        return world;
    }

    // host: the world folder (saved data in data/, players in playerdata/, the time in level.dat)
    public File worldDirectory() {
        return this.dataDir;
    }

    // host: the server stops, as on leaving the game: every player's data, the saved data marked
    // dirty, the profile cache (usercache.json, in the run folder) and the world's time (level.dat)
    // are written
    public void stop() {
        this.playerList.func_72389_g();
        this.mapStorage.func_75744_a();
        NBTTagCompound data = new NBTTagCompound();
        data.func_74772_a("Time", this.worldInfo.func_82573_f());
        data.func_74772_a("DayTime", this.worldInfo.func_76073_f());
        this.dataDir.mkdirs();
        this.profileCache.save();
        try (OutputStream out = new FileOutputStream(new File(this.dataDir, "level.dat"))) {
            CompressedStreamTools.func_74799_a(data, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // host: the scoreboard every dimension shares
    public Scoreboard scoreboard() {
        return this.scoreboard;
    }

    public PlayerList func_184103_al() {
        return this.playerList;
    }

    public ICommandManager func_71187_D() {
        return this.commandManager;
    }

    public PlayerProfileCache func_152358_ax() {
        return this.profileCache;
    }

    public AdvancementManager func_191949_aK() {
        return this.advancementManager;
    }

    public ListenableFuture<Object> func_152344_a(Runnable runnableToSchedule) {
        if (Thread.currentThread() != this.thread) {
            ListenableFutureTask<Object> task = ListenableFutureTask.create(runnableToSchedule, null);
            synchronized (this.tasks) {
                this.tasks.add(task);
            }
            return task;
        }
        runnableToSchedule.run();
        return Futures.immediateFuture(null);
    }

    public boolean func_71264_H() {
        return true;
    }

    // the integrated server's owner: the player whose client started it, the first to log in
    public String func_71214_G() {
        return this.owner;
    }

    // host: a player logs in; the first is the owner
    public void joined(String name) {
        if (this.owner == null) {
            this.owner = name;
        }
    }

    public boolean func_71262_S() {
        return false;
    }

    public String[] func_71213_z() {
        return this.playerList.func_72369_d();
    }

    // host: one server tick: the tasks other threads queued, then every loaded world in turn, with
    // Forge's server and world tick events
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        synchronized (this.tasks) {
            while (!this.tasks.isEmpty()) {
                this.tasks.poll().run();
            }
        }
        List<WorldServer> loaded = new ArrayList<>(this.worlds.values());
        for (WorldServer world : loaded) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(net.minecraftforge.fml.relauncher.Side.SERVER, TickEvent.Phase.START, world));
            world.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(net.minecraftforge.fml.relauncher.Side.SERVER, TickEvent.Phase.END, world));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    @Override
    public String func_70005_c_() {
        return "Server";
    }

    @Override
    public void func_145747_a(ITextComponent component) {
        LOGGER.info(component.func_150260_c());
    }

    @Override
    public boolean func_70003_b(int permLevel, String commandName) {
        return true;
    }

    @Override
    public World func_130014_f_() {
        return this.func_71218_a(0);
    }

    @Override
    public MinecraftServer func_184102_h() {
        return this;
    }
}
