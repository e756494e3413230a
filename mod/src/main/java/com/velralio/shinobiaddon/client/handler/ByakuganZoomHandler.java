/*
 * Turns mouse-wheel scrolling into Byakugan zoom requests: while the local player wears the
 * Byakugan helmet with the "byakugan_activated" flag set, each scroll sends its direction to the
 * server and is swallowed.
 */
package com.velralio.shinobiaddon.client.handler;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketByakuganZoom;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.event.MouseEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class ByakuganZoomHandler {
    @SubscribeEvent
    public void onMouseEvent(MouseEvent event) {
        // Mouse events also fire for clicks and movement; only a non-zero wheel delta counts as a
        // scroll.
        if (event.getDwheel() == 0) {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer player = mc.field_71439_g;

        if (player == null) {
            return;
        }

        ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicByakugan.helmet) {
            return;
        }

        // This reads the client-side entity data, so the flag must be set on this side for zoom to
        // work.
        if (!player.getEntityData().func_74767_n("byakugan_activated")) {
            return;
        }

        // A positive wheel delta (scroll up) means zoom in, and a negative one means zoom out.
        boolean zoomIn = event.getDwheel() > 0;
        JutsuPacketHandler.INSTANCE.sendToServer(new PacketByakuganZoom(zoomIn));
        // Cancelling keeps vanilla from also using this scroll to change the hotbar slot.
        event.setCanceled(true);
    }
}
