// Stand-in for Minecraft's CompoundTag: named tags in insertion order, typed getters with defaults, deep copy.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, so iteration, write and toString follow it; Minecraft's
     * CompoundTag keeps them in a HashMap with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        for (Map.Entry<String, Tag> e : tags.entrySet()) c.tags.put(e.getKey(), e.getValue().copy());
        return c;
    }

    // --- put ---

    // put
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("Null tag for key " + key);
        return tags.put(key, tag);
    }

    public void m_128344_(String key, byte v) {
        tags.put(key, NumericTag.ofByte(v));
    }

    public void putShort(String key, short v) {
        tags.put(key, NumericTag.ofShort(v));
    }

    public void m_128405_(String key, int v) {
        tags.put(key, NumericTag.ofInt(v));
    }

    public void m_128356_(String key, long v) {
        tags.put(key, NumericTag.ofLong(v));
    }

    public void m_128350_(String key, float v) {
        tags.put(key, NumericTag.ofFloat(v));
    }

    // putDouble
    public void m_128347_(String key, double v) {
        tags.put(key, NumericTag.ofDouble(v));
    }

    public void m_128359_(String key, String v) {
        tags.put(key, StringTag.valueOf(v));
    }

    public void m_128379_(String key, boolean v) {
        tags.put(key, NumericTag.ofByte((byte) (v ? 1 : 0)));
    }

    // putUUID: kept as four ints
    public void m_128362_(String key, UUID id) {
        long hi = id.getMostSignificantBits();
        long lo = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }

    // --- queries ---

    // get
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    public byte getTagType(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.getId();
    }

    // contains
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    // contains(key, type): 99 matches any number
    public boolean m_128425_(String key, int type) {
        byte id = getTagType(key);
        if (id == type) return true;
        if (type != TAG_ANY_NUMERIC) return false;
        return id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    // hasUUID
    public boolean m_128403_(String key) {
        Tag t = tags.get(key);
        return t instanceof IntArrayTag a && a.getAsIntArray().length == 4;
    }

    // getAllKeys
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    // remove
    public void m_128473_(String key) {
        tags.remove(key);
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    // --- typed getters, default when missing or of another type ---

    private Number number(String key) {
        Tag t = tags.get(key);
        return t instanceof NumericTag n ? n.getAsNumber() : null;
    }

    public byte m_128445_(String key) {
        Number n = number(key);
        return n == null ? 0 : n.byteValue();
    }

    public short getShort(String key) {
        Number n = number(key);
        return n == null ? 0 : n.shortValue();
    }

    public int m_128451_(String key) {
        Number n = number(key);
        // A float or double is narrowed by Number.intValue, which truncates toward zero, so -1.5
        // gives -1 here, while Minecraft's float and double tags floor it to -2.
        return n == null ? 0 : n.intValue();
    }

    public long m_128454_(String key) {
        Number n = number(key);
        return n == null ? 0L : n.longValue();
    }

    public float m_128457_(String key) {
        Number n = number(key);
        return n == null ? 0f : n.floatValue();
    }

    // getDouble
    public double m_128459_(String key) {
        Number n = number(key);
        return n == null ? 0d : n.doubleValue();
    }

    public boolean m_128471_(String key) {
        return m_128445_(key) != 0;
    }

    public String m_128461_(String key) {
        Tag t = tags.get(key);
        return t instanceof StringTag ? t.getAsString() : "";
    }

    public UUID m_128342_(String key) {
        Tag t = tags.get(key);
        if (!(t instanceof IntArrayTag a)) throw new IllegalArgumentException("No UUID under " + key);
        int[] v = a.getAsIntArray();
        if (v.length != 4) throw new IllegalArgumentException("No UUID under " + key);
        long hi = ((long) v[0] << 32) | (v[1] & 0xFFFFFFFFL);
        long lo = ((long) v[2] << 32) | (v[3] & 0xFFFFFFFFL);
        return new UUID(hi, lo);
    }

    // getCompound: the stored compound (live), or a new empty one not stored
    public CompoundTag m_128469_(String key) {
        Tag t = tags.get(key);
        return t instanceof CompoundTag c ? c : new CompoundTag();
    }

    // getList(key, elementType): the stored list (live) when its elements have that type, else a new empty one
    public ListTag m_128437_(String key, int type) {
        Tag t = tags.get(key);
        if (t instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
