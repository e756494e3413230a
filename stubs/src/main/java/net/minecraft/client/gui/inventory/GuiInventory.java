// Stand-in for Minecraft's GuiInventory, written for the start's inventory key: the player's own inventory screen
// over its ContainerPlayer (armour, main inventory and off hand slots), opened by the inventory key. Drawing does
// nothing.
package net.minecraft.client.gui.inventory;

import net.minecraft.entity.player.EntityPlayer;

public class GuiInventory extends GuiContainer {

    public GuiInventory(EntityPlayer player) {
        super(player.field_71069_bz);
    }

    @Override
    protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
    }
}
