// Stand-in for Forge's EntityItemPickupEvent, written from this project's calls: a player is about
// to pick up an item entity (canceled: it is not picked up).
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.eventhandler.Cancelable;
import net.minecraftforge.fml.common.eventhandler.Event;

@Cancelable
@Event.HasResult
public class EntityItemPickupEvent extends PlayerEvent {

    private final EntityItem item;

    public EntityItemPickupEvent(EntityPlayer player, EntityItem item) {
        super(player);
        this.item = item;
    }

    public EntityItem getItem() {
        return item;
    }
}
