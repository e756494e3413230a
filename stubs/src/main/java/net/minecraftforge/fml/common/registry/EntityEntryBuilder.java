// Stand-in for Forge's EntityEntryBuilder, written from this project's calls: builds an
// EntityEntry from a class, registry id, network id, name and tracking values.
package net.minecraftforge.fml.common.registry;

import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

public final class EntityEntryBuilder<E extends Entity> {

    private Class<? extends E> entity;
    private ResourceLocation id;
    private int network;
    private String name;
    private boolean tracked;
    private int trackingRange;

    private EntityEntryBuilder() {
    }

    public static <E extends Entity> EntityEntryBuilder<E> create() {
        return new EntityEntryBuilder<>();
    }

    @SuppressWarnings("unchecked")
    public <T extends E> EntityEntryBuilder<T> entity(Class<T> entity) {
        this.entity = entity;
        return (EntityEntryBuilder<T>) this;
    }

    public EntityEntryBuilder<E> id(ResourceLocation id, int network) {
        this.id = id;
        this.network = network;
        return this;
    }

    public EntityEntryBuilder<E> name(String name) {
        this.name = name;
        return this;
    }

    /**
     * The colours are ignored, so no spawn egg comes of this, unlike Forge, where the built entry
     * gets one.
     */
    public EntityEntryBuilder<E> egg(int primaryColor, int secondaryColor) {
        return this;
    }

    /**
     * Only the range is kept; Forge also applies the update frequency and velocity flag.
     */
    public EntityEntryBuilder<E> tracker(int range, int updateFrequency, boolean sendVelocityUpdates) {
        this.tracked = true;
        this.trackingRange = range;
        return this;
    }

    public EntityEntry build() {
        if (entity == null || id == null || name == null) {
            throw new IllegalStateException("An entity entry needs its class, id and name");
        }
        EntityEntry entry = new EntityEntry(entity, name);
        entry.setRegistryName(id);
        entry.networkId = network;
        if (tracked) {
            entry.trackingRange = trackingRange;
        }
        return entry;
    }
}
