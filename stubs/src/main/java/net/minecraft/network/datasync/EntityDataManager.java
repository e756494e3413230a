// Stand-in for Minecraft's EntityDataManager, written from this project's calls: an entity's
// registered data parameters and their values.
package net.minecraft.network.datasync;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import net.minecraft.entity.Entity;

public class EntityDataManager {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, DataEntry<?>> entries = new TreeMap<>();

    public EntityDataManager(Entity entity) {
        this.entity = entity;
    }

    public static <T> DataParameter<T> func_187226_a(Class<? extends Entity> clazz, DataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer last = NEXT_ID.get(c);
            if (last != null) {
                id = last + 1;
                break;
            }
        }
        // Ids are not capped here; vanilla throws once an id passes 254.
        NEXT_ID.put(clazz, id);
        return serializer.func_187161_a(id);
    }

    public <T> void func_187214_a(DataParameter<T> key, T value) {
        if (this.entries.containsKey(key.func_187155_a())) {
            throw new IllegalArgumentException("Duplicate id value for " + key.func_187155_a() + "!");
        }
        this.entries.put(key.func_187155_a(), new DataEntry<>(key, value));
    }

    @SuppressWarnings("unchecked")
    private <T> DataEntry<T> entry(DataParameter<T> key) {
        DataEntry<?> entry = this.entries.get(key.func_187155_a());
        if (entry == null) {
            throw new IllegalArgumentException("Unknown data parameter " + key.func_187155_a() + " for " + this.entity);
        }
        return (DataEntry<T>) entry;
    }

    public <T> T func_187225_a(DataParameter<T> key) {
        return this.entry(key).value;
    }

    public <T> void func_187227_b(DataParameter<T> key, T value) {
        DataEntry<T> entry = this.entry(key);
        if (!Objects.equals(value, entry.value)) {
            entry.value = value;
            // Nothing is marked dirty for sending, unlike vanilla, which flags the entry and the
            // manager.
            this.entity.func_184206_a(key);
        }
    }

    // host: the client mirror takes the server entity's values (vanilla's data sync)
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyFrom(EntityDataManager other) {
        for (DataEntry<?> theirs : other.entries.values()) {
            DataEntry mine = this.entries.get(theirs.key.func_187155_a());
            if (mine == null) {
                continue;
            }
            Object value = theirs.value == null ? null : ((DataSerializer) theirs.key.func_187156_b()).func_192717_a(theirs.value);
            if (!Objects.equals(value, mine.value)) {
                mine.value = value;
                this.entity.func_184206_a(mine.key);
            }
        }
    }

    private static class DataEntry<T> {
        final DataParameter<T> key;
        T value;

        DataEntry(DataParameter<T> key, T value) {
            this.key = key;
            this.value = value;
        }
    }
}
