// Stand-in for Minecraft's PlayerList, written from this project's calls: the logged-in players,
// their op levels and advancements (each player's kept in world/advancements/<uuid>.json),
// messages to all, dimension transfer (with Forge's events), each player's data read at login
// from and written to world/playerdata/<uuid>.dat, and the new player made at respawn.
package net.minecraft.server.management;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.advancements.PlayerAdvancements;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.GameType;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PlayerList {
    private static final Logger LOGGER = LogManager.getLogger();
    private final MinecraftServer server;
    private final List<EntityPlayerMP> playerEntityList = new ArrayList<>();
    private final Map<UUID, Integer> opLevels = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
    private final Map<UUID, java.util.function.Consumer<EntityPlayerMP>> connections = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    // host: a player joins, single-player style: made in the overworld with a connection and an
    // interaction manager, its saved data read back (in the world of its saved dimension), added to
    // the list and the world, op level 4 when op; the client connects (the given callback, kept for
    // respawns); then FML's login event
    public EntityPlayerMP login(String name, boolean op, java.util.function.Consumer<EntityPlayerMP> connection) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.server.func_152358_ax().func_152649_a(profile);
        this.server.joined(name);
        WorldServer world = this.server.func_71218_a(0);
        PlayerInteractionManager manager = new PlayerInteractionManager(world);
        EntityPlayerMP player = new EntityPlayerMP(this.server, world, profile, manager);
        manager.func_73076_a(GameType.SURVIVAL);
        new NetHandlerPlayServer(this.server, player);
        File file = this.playerFile(player);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                player.func_70020_e(CompressedStreamTools.func_74796_a(in));
            } catch (IOException e) {
                LOGGER.error("Could not read the data of " + name, e);
            }
            WorldServer saved = this.server.func_71218_a(player.field_71093_bK);
            if (saved == null) {
                player.field_71093_bK = 0;
            } else {
                world = saved;
                player.field_70170_p = world;
                manager.func_73080_a(world);
            }
        }
        if (op) {
            this.func_152605_a(profile);
        }
        this.playerEntityList.add(player);
        world.func_72838_d(player);
        this.connections.put(profile.getId(), connection);
        connection.accept(player);
        FMLCommonHandler.instance().firePlayerLoggedIn(player);
        return player;
    }

    private File playerFile(EntityPlayerMP player) {
        return new File(new File(this.server.worldDirectory(), "playerdata"), player.func_110124_au() + ".dat");
    }

    public void func_72391_b(EntityPlayerMP player) {
        File file = this.playerFile(player);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            CompressedStreamTools.func_74799_a(player.func_189511_e(new NBTTagCompound()), out);
        } catch (IOException e) {
            LOGGER.error("Could not save the data of " + player.func_70005_c_(), e);
        }
    }

    public void func_72389_g() {
        for (EntityPlayerMP player : this.playerEntityList) {
            this.func_72391_b(player);
            this.func_192054_h(player).save();
        }
    }

    // A dead player asked to respawn: a new player entity in the given dimension's world at its
    // spawn, with the old one's connection, entity id and game type, and what the clone copies; it
    // replaces the old one in the list and the world, the client is connected to it (the login's
    // callback), then FML's respawn event.
    public EntityPlayerMP func_72368_a(EntityPlayerMP old, int dimension, boolean conqueredEnd) {
        WorldServer world = this.server.func_71218_a(dimension);
        this.playerEntityList.remove(old);
        old.field_70170_p.removeEntityNow(old);
        PlayerInteractionManager manager = new PlayerInteractionManager(world);
        EntityPlayerMP player = new EntityPlayerMP(this.server, world, old.func_146103_bH(), manager);
        player.field_71135_a = old.field_71135_a;
        player.field_71135_a.field_147369_b = player;
        player.func_193104_a(old, conqueredEnd);
        player.field_71093_bK = dimension;
        player.func_145769_d(old.func_145782_y());
        manager.func_73076_a(old.field_71134_c.func_73081_b());
        world.func_72838_d(player);
        this.playerEntityList.add(player);
        this.connections.get(player.func_110124_au()).accept(player);
        FMLCommonHandler.instance().firePlayerRespawnEvent(player, conqueredEnd);
        return player;
    }

    // host: the op level of a profile (0 when not op)
    public int opLevel(GameProfile profile) {
        return this.opLevels.getOrDefault(profile.getId(), 0);
    }

    public void func_152605_a(GameProfile profile) {
        this.opLevels.put(profile.getId(), 4);
    }

    public List<EntityPlayerMP> func_181057_v() {
        return this.playerEntityList;
    }

    public int func_72394_k() {
        return this.playerEntityList.size();
    }

    public String[] func_72369_d() {
        String[] names = new String[this.playerEntityList.size()];
        for (int i = 0; i < names.length; ++i) {
            names[i] = this.playerEntityList.get(i).func_70005_c_();
        }
        return names;
    }

    @Nullable
    public EntityPlayerMP func_152612_a(String username) {
        for (EntityPlayerMP player : this.playerEntityList) {
            if (player.func_70005_c_().equalsIgnoreCase(username)) {
                return player;
            }
        }
        return null;
    }

    @Nullable
    public EntityPlayerMP func_177451_a(UUID playerUUID) {
        for (EntityPlayerMP player : this.playerEntityList) {
            if (player.func_110124_au().equals(playerUUID)) {
                return player;
            }
        }
        return null;
    }

    public void func_148539_a(ITextComponent component) {
        this.server.func_145747_a(component);
        for (EntityPlayerMP player : new ArrayList<>(this.playerEntityList)) {
            player.func_145747_a(component);
        }
    }

    public PlayerAdvancements func_192054_h(EntityPlayerMP player) {
        PlayerAdvancements adv = this.advancements.get(player.func_110124_au());
        if (adv == null) {
            adv = new PlayerAdvancements(this.server, new File(new File(this.server.worldDirectory(), "advancements"),
                    player.func_110124_au() + ".json"), player);
            this.advancements.put(player.func_110124_au(), adv);
        }
        adv.func_192739_a(player);
        return adv;
    }

    public void transferPlayerToDimension(EntityPlayerMP player, int dimension, ITeleporter teleporter) {
        int from = player.field_71093_bK;
        if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(player, dimension))) {
            return;
        }
        WorldServer oldWorld = this.server.func_71218_a(from);
        WorldServer newWorld = this.server.func_71218_a(dimension);
        if (newWorld == null) {
            return;
        }
        player.field_71093_bK = dimension;
        oldWorld.removeEntityNow(player);
        player.field_70128_L = false;
        teleporter.placeEntity(newWorld, player, player.field_70177_z);
        player.field_70170_p = newWorld;
        player.field_71134_c.func_73080_a(newWorld);
        newWorld.func_72838_d(player);
        FMLCommonHandler.instance().firePlayerChangedDimensionEvent(player, from, dimension);
    }
}
