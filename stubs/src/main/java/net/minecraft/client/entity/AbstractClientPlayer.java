// Stand-in for Minecraft's AbstractClientPlayer, written from this project's calls: a player on the client, with
// the default skin its UUID picks.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public abstract class AbstractClientPlayer extends EntityPlayer {
    private static final ResourceLocation STEVE = new ResourceLocation("textures/entity/steve.png");
    private static final ResourceLocation ALEX = new ResourceLocation("textures/entity/alex.png");

    public AbstractClientPlayer(World world, GameProfile profile) {
        super(world, profile);
    }

    public String func_175154_l() {
        return (this.func_110124_au().hashCode() & 1) == 1 ? "slim" : "default";
    }

    public ResourceLocation func_110306_p() {
        return "slim".equals(this.func_175154_l()) ? ALEX : STEVE;
    }
}
