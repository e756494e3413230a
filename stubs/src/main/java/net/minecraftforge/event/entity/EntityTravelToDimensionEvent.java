// Stand-in for Forge's EntityTravelToDimensionEvent, written from this project's calls: an entity
// is about to change dimension (canceled: it stays).
package net.minecraftforge.event.entity;

import net.minecraft.entity.Entity;
import net.minecraftforge.fml.common.eventhandler.Cancelable;

@Cancelable
public class EntityTravelToDimensionEvent extends EntityEvent {

    private final int dimension;

    public EntityTravelToDimensionEvent(Entity entity, int dimension) {
        super(entity);
        this.dimension = dimension;
    }

    public int getDimension() {
        return dimension;
    }
}
