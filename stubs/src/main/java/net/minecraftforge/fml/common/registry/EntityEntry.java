// Stand-in for Forge's EntityEntry, written from this project's calls: an entity type in the
// entity registry (its class, name, network id and tracking), able to make a new entity.
package net.minecraftforge.fml.common.registry;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class EntityEntry extends IForgeRegistryEntry.Impl<EntityEntry> {

    private final Class<? extends Entity> cls;
    private final String name;
    int networkId = -1;
    int trackingRange;

    public EntityEntry(Class<? extends Entity> cls, String name) {
        this.cls = cls;
        this.name = name;
    }

    public Class<? extends Entity> getEntityClass() {
        return cls;
    }

    public String getName() {
        return name;
    }

    // Makes the entity through its (World) constructor.
    public Entity newInstance(World world) {
        try {
            return cls.getConstructor(World.class).newInstance(world);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not make entity " + cls.getName(), e);
        }
    }

    // host: the mod-local network id given at registration
    public int getNetworkId() {
        return networkId;
    }

    // host: the tracking range (blocks) given at registration
    public int getTrackingRange() {
        return trackingRange;
    }
}
