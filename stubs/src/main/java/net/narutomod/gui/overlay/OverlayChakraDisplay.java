// Stand-in for NarutoMod's OverlayChakraDisplay, written from this project's calls: the message that
// makes the chakra display show flames, which draws nothing here.
package net.narutomod.gui.overlay;

import net.minecraft.entity.player.EntityPlayerMP;

public class OverlayChakraDisplay {

    public static class ShowFlamesMessage {
        public static void send(EntityPlayerMP player, boolean show) {
        }
    }
}
