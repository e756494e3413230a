// Stand-in for CustomNPCs' EntityNPCInterface, written from this project's calls: the CustomNPCs NPC
// entity type (never made here, as CustomNPCs is absent).
package noppes.npcs.entity;

import net.minecraft.entity.EntityCreature;
import net.minecraft.world.World;

public abstract class EntityNPCInterface extends EntityCreature {

    public EntityNPCInterface(World world) {
        super(world);
    }
}
