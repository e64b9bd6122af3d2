// Stand-in for Minecraft's SynchedEntityData: an entity's defined data slots, ids counted per class.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();
    private final Map<Integer, Object[]> items = new TreeMap<>();

    /** Ids continue after the slots the superclasses defined, as the game counts them. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = nextId(owner);
        NEXT_IDS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static int nextId(Class<?> owner) {
        if (NEXT_IDS.containsKey(owner)) {
            return NEXT_IDS.get(owner);
        }
        Class<?> parent = owner.getSuperclass();
        return parent == null ? 0 : nextId(parent);
    }

    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        // A repeated id replaces the slot here; the game throws on a duplicate id.
        items.put(accessor.m_135015_(), new Object[] {accessor, value, value});
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        return (T) item(accessor)[2];
    }

    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        // The value is stored without marking it dirty or notifying the entity, as the game does.
        item(accessor)[2] = value;
    }

    private Object[] item(EntityDataAccessor<?> accessor) {
        Object[] item = items.get(accessor.m_135015_());
        if (item == null) {
            throw new IllegalArgumentException("Unknown data id " + accessor.m_135015_());
        }
        return item;
    }

    public List<DataValue<?>> m_252804_() {
        // No changed slots gives an empty list here; the game returns null.
        List<DataValue<?>> values = new ArrayList<>();
        for (Object[] item : items.values()) {
            if (!Objects.equals(item[1], item[2])) {
                EntityDataAccessor<?> accessor = (EntityDataAccessor<?>) item[0];
                values.add(new DataValue<>(accessor.m_135015_(), accessor.serializer()));
            }
        }
        return values;
    }

    public record DataValue<T>(int f_252469_, EntityDataSerializer<T> f_252511_) {
    }
}
