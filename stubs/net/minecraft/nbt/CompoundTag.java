// Stand-in for Minecraft's CompoundTag: only the members this mod and its example call.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order, so NbtIo writes them in that order; the game's compound uses a
     * hash map.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte m_7060_() {
        return 10;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    public Set<String> m_128431_() {
        return tags.keySet();
    }

    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** Type 99 matches any number, as in the game. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        return tag.m_7060_() == type || type == 99 && tag.m_7060_() >= 1 && tag.m_7060_() <= 6;
    }

    private Object value(String key, int type) {
        return m_128425_(key, type) ? ((ValueTag) tags.get(key)).value() : null;
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, new ValueTag((byte) 1, (byte) (value ? 1 : 0)));
    }

    public boolean m_128471_(String key) {
        return value(key, 99) instanceof Number number && number.byteValue() != 0;
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new ValueTag((byte) 3, value));
    }

    public int m_128451_(String key) {
        // Number.intValue truncates a stored float or double toward zero, so -1.5 gives -1, where
        // the game floors it to -2.
        return value(key, 99) instanceof Number number ? number.intValue() : 0;
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new ValueTag((byte) 4, value));
    }

    public long m_128454_(String key) {
        return value(key, 99) instanceof Number number ? number.longValue() : 0L;
    }

    public void m_128350_(String key, float value) {
        tags.put(key, new ValueTag((byte) 5, value));
    }

    public float m_128457_(String key) {
        return value(key, 99) instanceof Number number ? number.floatValue() : 0.0F;
    }

    public void m_128347_(String key, double value) {
        tags.put(key, new ValueTag((byte) 6, value));
    }

    public double m_128459_(String key) {
        return value(key, 99) instanceof Number number ? number.doubleValue() : 0.0D;
    }

    public void m_128359_(String key, String value) {
        tags.put(key, new ValueTag((byte) 8, value));
    }

    public String m_128461_(String key) {
        return value(key, 8) instanceof String text ? text : "";
    }

    public void m_128385_(String key, int[] value) {
        tags.put(key, new ValueTag((byte) 11, value));
    }

    public int[] m_128465_(String key) {
        return value(key, 11) instanceof int[] array ? array : new int[0];
    }

    /** UUIDs are stored as an int array of four, most significant first. */
    public void m_128362_(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        m_128385_(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public boolean m_128403_(String key) {
        return m_128465_(key).length == 4;
    }

    public UUID m_128342_(String key) {
        int[] parts = m_128465_(key);
        // A missing or non-array tag reads as an empty array and fails this length check; the game
        // rejects those cases before checking the length.
        if (parts.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + parts.length);
        }
        return new UUID((long) parts[0] << 32 | parts[1] & 0xFFFFFFFFL, (long) parts[2] << 32 | parts[3] & 0xFFFFFFFFL);
    }

    public CompoundTag m_128469_(String key) {
        return m_128425_(key, 10) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    public ListTag m_128437_(String key, int elementType) {
        if (m_128425_(key, 9)) {
            ListTag list = (ListTag) tags.get(key);
            if (list.isEmpty() || list.m_7264_() == elementType) {
                return list;
            }
        }
        return new ListTag();
    }
}
