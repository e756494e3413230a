// Stand-in for NarutoMod's OverlayByakuganView, written from this project's calls: the data the server
// sends to the Byakugan view overlay, which draws nothing here.
package net.narutomod.gui.overlay;

import net.minecraft.entity.player.EntityPlayer;

public class OverlayByakuganView {

    public static void sendCustomData(EntityPlayer player, boolean active, float fov) {
    }
}
