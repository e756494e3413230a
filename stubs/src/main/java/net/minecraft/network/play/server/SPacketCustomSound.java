// Stand-in for Minecraft's SPacketCustomSound, written from this project's calls: carries its values; processing
// it does nothing (the host's sync keeps the client up to date; sounds and animations are not played).
package net.minecraft.network.play.server;

import net.minecraft.network.Packet;
import net.minecraft.network.play.INetHandlerPlayClient;
import net.minecraft.util.SoundCategory;

public class SPacketCustomSound implements Packet<INetHandlerPlayClient> {
    private String soundName;
    private SoundCategory category;
    private double x;
    private double y;
    private double z;
    private float volume;
    private float pitch;

    public SPacketCustomSound() {
    }

    public SPacketCustomSound(String soundName, SoundCategory category, double x, double y, double z, float volume, float pitch) {
        this.soundName = soundName;
        this.category = category;
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
    }

    @Override
    public void func_148833_a(INetHandlerPlayClient handler) {
    }
}
