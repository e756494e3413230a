// Stand-in for Minecraft's NetHandlerPlayServer, written from this project's calls: a server
// player's connection; packets go to the client when the player is the client's player.
package net.minecraft.network;

import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.INetHandlerPlayClient;
import net.minecraft.network.play.server.SPacketPlayerPosLook;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.relauncher.Side;

public class NetHandlerPlayServer implements INetHandler {
    private final MinecraftServer server;
    public EntityPlayerMP field_147369_b;

    // host: vanilla also takes the network manager, which the single-JVM host has not
    public NetHandlerPlayServer(MinecraftServer server, EntityPlayerMP player) {
        this.server = server;
        this.field_147369_b = player;
        player.field_71135_a = this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void func_147359_a(Packet<?> packet) {
        Minecraft mc = Minecraft.func_71410_x();
        // Vanilla sends the packet over the network; here it is handled at once on the client's
        // handler, and only for the client's own player (same UUID), so packets for any other
        // player are dropped.
        if (mc.field_71439_g == null || !mc.field_71439_g.func_110124_au().equals(this.field_147369_b.func_110124_au())) {
            return;
        }
        INetHandlerPlayClient handler = mc.func_147114_u();
        Side previous = FMLCommonHandler.instance().setEffectiveSide(Side.CLIENT);
        try {
            ((Packet) packet).func_148833_a(handler);
        } finally {
            FMLCommonHandler.instance().setEffectiveSide(previous);
        }
    }

    public void func_147364_a(double x, double y, double z, float yaw, float pitch) {
        this.func_175089_a(x, y, z, yaw, pitch, java.util.Collections.emptySet());
    }

    public void func_175089_a(double x, double y, double z, float yaw, float pitch, Set<SPacketPlayerPosLook.EnumFlags> relativeSet) {
        EntityPlayerMP p = this.field_147369_b;
        double nx = relativeSet.contains(SPacketPlayerPosLook.EnumFlags.X) ? p.field_70165_t + x : x;
        double ny = relativeSet.contains(SPacketPlayerPosLook.EnumFlags.Y) ? p.field_70163_u + y : y;
        double nz = relativeSet.contains(SPacketPlayerPosLook.EnumFlags.Z) ? p.field_70161_v + z : z;
        float nyaw = relativeSet.contains(SPacketPlayerPosLook.EnumFlags.Y_ROT) ? p.field_70177_z + yaw : yaw;
        float npitch = relativeSet.contains(SPacketPlayerPosLook.EnumFlags.X_ROT) ? p.field_70125_A + pitch : pitch;
        // Only moves the player; vanilla also sends a position packet to the client.
        p.func_70080_a(nx, ny, nz, nyaw, npitch);
    }
}
