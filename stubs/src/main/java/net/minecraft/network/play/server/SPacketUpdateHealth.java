// Stand-in for Minecraft's SPacketUpdateHealth, written from this project's calls: carries its values; processing
// it does nothing (the host's sync keeps the client up to date; sounds and animations are not played).
package net.minecraft.network.play.server;

import net.minecraft.network.Packet;
import net.minecraft.network.play.INetHandlerPlayClient;

public class SPacketUpdateHealth implements Packet<INetHandlerPlayClient> {
    private float health;
    private int foodLevel;
    private float saturationLevel;

    public SPacketUpdateHealth() {
    }

    public SPacketUpdateHealth(float health, int food, float saturation) {
        this.health = health;
        this.foodLevel = food;
        this.saturationLevel = saturation;
    }

    @Override
    public void func_148833_a(INetHandlerPlayClient handler) {
    }
}
