// Stand-in for Forge's EntityMobGriefingEvent, written from this project's calls: asks whether an
// entity may change the world (result DEFAULT: the mobGriefing game rule decides; ALLOW, DENY
// override it).
package net.minecraftforge.event.entity;

import net.minecraft.entity.Entity;
import net.minecraftforge.fml.common.eventhandler.Event;

@Event.HasResult
public class EntityMobGriefingEvent extends EntityEvent {

    public EntityMobGriefingEvent(Entity entity) {
        super(entity);
    }
}
