// Stand-in for Minecraft's EntityTracker, written from this project's calls: a packet about an
// entity goes to every player of its world (the single-player host tracks everything; a player
// entity gets it too).
package net.minecraft.entity;

import java.util.ArrayList;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.Packet;
import net.minecraft.world.WorldServer;

public class EntityTracker {
    private final WorldServer world;

    public EntityTracker(WorldServer theWorldIn) {
        this.world = theWorldIn;
    }

    public java.util.Set<? extends EntityPlayer> getTrackingPlayers(Entity entity) {
        java.util.Set<EntityPlayer> players = new java.util.LinkedHashSet<>();
        for (EntityPlayer player : this.world.field_73010_i) {
            if (player != entity) {
                players.add(player);
            }
        }
        return players;
    }

    public void func_151247_a(Entity entityIn, Packet<?> packetIn) {
        for (EntityPlayer player : new ArrayList<>(this.world.field_73010_i)) {
            if (player instanceof EntityPlayerMP && ((EntityPlayerMP) player).field_71135_a != null) {
                ((EntityPlayerMP) player).field_71135_a.func_147359_a(packetIn);
            }
        }
    }

    public void func_151248_b(Entity entityIn, Packet<?> packetIn) {
        this.func_151247_a(entityIn, packetIn);
    }
}
