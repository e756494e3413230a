// Stand-in for FML's FMLCommonHandler, written from this project's calls: the running sides, the
// server instance and the player events the game fires through it.
package net.minecraftforge.fml.common;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.eventhandler.EventBus;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.relauncher.Side;

public class FMLCommonHandler {

    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();

    private Side effectiveSide = Side.CLIENT;
    private MinecraftServer server;

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    // The host is a physical client (with its integrated server).
    public Side getSide() {
        return Side.CLIENT;
    }

    public Side getEffectiveSide() {
        return effectiveSide;
    }

    // host: the side the host runs code for from now on; returns the previous one
    public Side setEffectiveSide(Side side) {
        Side prev = effectiveSide;
        effectiveSide = side;
        return prev;
    }

    public MinecraftServer getMinecraftServerInstance() {
        return server;
    }

    // host: set by the loader when the server starts
    public void setMinecraftServerInstance(MinecraftServer server) {
        this.server = server;
    }

    public EventBus bus() {
        return MinecraftForge.EVENT_BUS;
    }

    public void firePlayerLoggedIn(EntityPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void firePlayerRespawnEvent(EntityPlayer player, boolean endConquered) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, endConquered));
    }

    public void firePlayerChangedDimensionEvent(EntityPlayer player, int fromDim, int toDim) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, fromDim, toDim));
    }
}
