/*
 * Maps numeric GUI IDs to screen objects on the client and to container objects on the server, for
 * Forge's GUI handler interface. Both switches list the same eight IDs, so each client window has
 * a matching server container, and the world and coordinates are passed through unchanged. An ID
 * that neither switch knows yields null on either side.
 */
package com.velralio.shinobiaddon.gui;

import com.velralio.shinobiaddon.gui.fire.GuiScrollFireChakraModeGui;
import com.velralio.shinobiaddon.gui.fire.GuiScrollFireDragonGui;
import com.velralio.shinobiaddon.gui.fire.GuiScrollFlameRasenganGui;
import com.velralio.shinobiaddon.gui.fire.GuiScrollPhoenixSageFireGui;
import com.velralio.shinobiaddon.gui.water.GuiScrollGreatWaterfallGui;
import com.velralio.shinobiaddon.gui.water.GuiScrollWaterBeastGui;
import com.velralio.shinobiaddon.gui.water.GuiScrollWaterQuakingPillarGui;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.network.IGuiHandler;

public class ShinobiAddonGuiHandler implements IGuiHandler {

    //Client side
    @Nullable
    @Override
    public Object getClientGuiElement(int ID, EntityPlayer player, World world, int x, int y,
                                      int z) {
        // ID 150 is a literal, while the other cases use GUIID constants. The server switch below
        // must use the same value.
        switch (ID) {
            case 150:
                return new GuiEMSAwakeningScroll.GuiEMSScrollWindow(world, x, y, z, player);
            // GUIID constants used as case labels must be compile-time constants and must differ
            // from each other and from 150, or the switch fails to compile.
            case GuiScrollFireChakraModeGui.GUIID:
                return new GuiScrollFireChakraModeGui.GuiWindow(world, x, y, z, player);
            case GuiScrollFireDragonGui.GUIID:
                return new GuiScrollFireDragonGui.GuiWindow(world, x, y, z, player);
            case GuiScrollFlameRasenganGui.GUIID:
                return new GuiScrollFlameRasenganGui.GuiWindow(world, x, y, z, player);
            case GuiScrollPhoenixSageFireGui.GUIID:
                return new GuiScrollPhoenixSageFireGui.GuiWindow(world, x, y, z, player);
            case GuiScrollGreatWaterfallGui.GUIID:
                return new GuiScrollGreatWaterfallGui.GuiWindow(world, x, y, z, player);
            case GuiScrollWaterBeastGui.GUIID:
                return new GuiScrollWaterBeastGui.GuiWindow(world, x, y, z, player);
            case GuiScrollWaterQuakingPillarGui.GUIID:
                return new GuiScrollWaterQuakingPillarGui.GuiWindow(world, x, y, z, player);
            default:
                // Unknown IDs get no screen.
                return null;
        }
    }

    //Server side
    @Nullable
    @Override
    public Object getServerGuiElement(int ID, EntityPlayer player, World world, int x, int y,
                                      int z) {
        // Must list the same IDs as the client switch so that each opened window has its
        // container.
        switch (ID) {
            case 150:
                return new GuiEMSAwakeningScroll.ContainerEMSScroll(world, x, y, z, player);
            case GuiScrollFireChakraModeGui.GUIID:
                return new GuiScrollFireChakraModeGui.GuiContainerMod(world, x, y, z, player);
            case GuiScrollFireDragonGui.GUIID:
                return new GuiScrollFireDragonGui.GuiContainerMod(world, x, y, z, player);
            case GuiScrollFlameRasenganGui.GUIID:
                return new GuiScrollFlameRasenganGui.GuiContainerMod(world, x, y, z, player);
            case GuiScrollPhoenixSageFireGui.GUIID:
                return new GuiScrollPhoenixSageFireGui.GuiContainerMod(world, x, y, z, player);
            case GuiScrollGreatWaterfallGui.GUIID:
                return new GuiScrollGreatWaterfallGui.GuiContainerMod(world, x, y, z, player);
            case GuiScrollWaterBeastGui.GUIID:
                return new GuiScrollWaterBeastGui.GuiContainerMod(world, x, y, z, player);
            case GuiScrollWaterQuakingPillarGui.GUIID:
                return new GuiScrollWaterQuakingPillarGui.GuiContainerMod(world, x, y, z, player);
            default:
                // Unknown IDs get no container.
                return null;
        }
    }
}
