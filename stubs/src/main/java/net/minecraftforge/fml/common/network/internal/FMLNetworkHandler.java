// Stand-in for FML's FMLNetworkHandler, written from this project's calls: opens a mod GUI. For a
// server player the server part (a container becomes its open container) and then, on the client,
// the screen; for a client player the screen directly.
package net.minecraftforge.fml.common.network.internal;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.network.IGuiHandler;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.relauncher.Side;

public class FMLNetworkHandler {

    public static void openGui(EntityPlayer entityPlayer, Object mod, int modGuiId, World world, int x, int y, int z) {
        IGuiHandler handler = NetworkRegistry.INSTANCE.getGuiHandler(mod);
        if (handler == null) return;
        if (entityPlayer instanceof EntityPlayerMP) {
            Object server = handler.getServerGuiElement(modGuiId, entityPlayer, world, x, y, z);
            if (!(server instanceof Container)) return;
            entityPlayer.field_71070_bA = (Container) server;
            Minecraft mc = Minecraft.func_71410_x();
            if (mc.field_71439_g == null || !mc.field_71439_g.func_110124_au().equals(entityPlayer.func_110124_au())) return;
            Side prev = FMLCommonHandler.instance().setEffectiveSide(Side.CLIENT);
            try {
                show(handler.getClientGuiElement(modGuiId, mc.field_71439_g, mc.field_71441_e, x, y, z));
            } finally {
                FMLCommonHandler.instance().setEffectiveSide(prev);
            }
        } else {
            show(handler.getClientGuiElement(modGuiId, entityPlayer, world, x, y, z));
        }
    }

    private static void show(Object gui) {
        if (gui instanceof GuiScreen) Minecraft.func_71410_x().func_147108_a((GuiScreen) gui);
    }
}
