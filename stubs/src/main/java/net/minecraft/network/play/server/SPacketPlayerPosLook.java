// Stand-in for Minecraft's SPacketPlayerPosLook, written from this project's calls.
package net.minecraft.network.play.server;

import java.util.Set;
import net.minecraft.network.Packet;
import net.minecraft.network.play.INetHandlerPlayClient;

public class SPacketPlayerPosLook implements Packet<INetHandlerPlayClient> {
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private Set<SPacketPlayerPosLook.EnumFlags> flags;
    private int teleportId;

    public SPacketPlayerPosLook() {
    }

    public SPacketPlayerPosLook(double x, double y, double z, float yaw, float pitch, Set<SPacketPlayerPosLook.EnumFlags> flags, int teleportId) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.flags = flags;
        this.teleportId = teleportId;
    }

    /**
     * Processing does nothing here; vanilla has the client handler move the player and confirm the
     * teleport.
     */
    @Override
    public void func_148833_a(INetHandlerPlayClient handler) {
    }

    public enum EnumFlags {
        X,
        Y,
        Z,
        Y_ROT,
        X_ROT
    }
}
