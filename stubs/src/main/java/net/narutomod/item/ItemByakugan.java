// Stand-in for NarutoMod's ItemByakugan, written from this project's calls: the holder of the "narutomod:byakugan" dojutsu helmet, and who wears it.
package net.narutomod.item;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;

public class ItemByakugan {

    // Set when NarutomodMod registers the item.
    public static Item helmet;

    // A Byakugan of any kind (the Byakugan or the Byakurinnesharingan) worn on the head.
    public static boolean wearingAny(EntityPlayer player) {
        Item head = player.func_184582_a(EntityEquipmentSlot.HEAD).func_77973_b();
        return head == helmet || head == ItemByakuRinnesharingan.helmet;
    }
}
