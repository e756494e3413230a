// Stand-in for Minecraft's SPacketEntityEquipment, written from this project's calls: carries its values; processing
// it does nothing (the host's sync keeps the client up to date; sounds and animations are not played).
package net.minecraft.network.play.server;

import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.network.Packet;
import net.minecraft.network.play.INetHandlerPlayClient;

public class SPacketEntityEquipment implements Packet<INetHandlerPlayClient> {
    private int entityID;
    private EntityEquipmentSlot equipmentSlot;
    private ItemStack itemStack;

    public SPacketEntityEquipment() {
    }

    public SPacketEntityEquipment(int entityId, EntityEquipmentSlot equipmentSlot, ItemStack itemStack) {
        this.entityID = entityId;
        this.equipmentSlot = equipmentSlot;
        this.itemStack = itemStack.func_77946_l();
    }

    @Override
    public void func_148833_a(INetHandlerPlayClient handler) {
    }
}
