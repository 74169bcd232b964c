// Stand-in for Minecraft's FriendlyByteBuf: wraps a netty ByteBuf and encodes varints, strings, UUIDs, positions, enums and NBT.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagBinary;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Wraps a ByteBuf instead of extending it, so only these methods exist; Minecraft's
 * FriendlyByteBuf is itself a ByteBuf.
 */
public class FriendlyByteBuf {
    private static final int DEFAULT_MAX_STRING = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    // --- plain values ---

    public FriendlyByteBuf writeBoolean(boolean v) {
        source.writeBoolean(v);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeByte(int v) {
        source.writeByte(v);
        return this;
    }

    public byte readByte() {
        return source.readByte();
    }

    public FriendlyByteBuf writeInt(int v) {
        source.writeInt(v);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeLong(long v) {
        source.writeLong(v);
        return this;
    }

    public long readLong() {
        return source.readLong();
    }

    public FriendlyByteBuf writeFloat(float v) {
        source.writeFloat(v);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public FriendlyByteBuf writeDouble(double v) {
        source.writeDouble(v);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    // --- varints ---

    // writeVarInt: 7 bits per byte, high bit set while more follow
    public FriendlyByteBuf m_130130_(int value) {
        int v = value;
        while ((v & ~0x7F) != 0) {
            source.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        source.writeByte(v);
        return this;
    }

    // readVarInt
    public int m_130242_() {
        int result = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            b = source.readByte();
            result |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return result;
    }

    // --- strings ---

    // writeUtf(String)
    public FriendlyByteBuf m_130070_(String s) {
        return m_130072_(s, DEFAULT_MAX_STRING);
    }

    // writeUtf(String, maxLength)
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Checks only the char count and throws IllegalArgumentException; Minecraft throws
        // EncoderException and also caps UTF-8 bytes at three per char.
        if (s.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    // readUtf()
    public String m_130277_() {
        return m_130136_(DEFAULT_MAX_STRING);
    }

    // readUtf(maxLength)
    public String m_130136_(int maxLength) {
        int len = m_130242_();
        // Bad lengths throw IllegalArgumentException or IndexOutOfBoundsException; Minecraft
        // throws DecoderException.
        if (len < 0 || len > maxLength * 3) {
            throw new IllegalArgumentException("Bad string length " + len + " (max " + maxLength + " characters)");
        }
        if (len > source.readableBytes()) throw new IndexOutOfBoundsException("String longer than the buffer");
        byte[] bytes = new byte[len];
        source.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        return s;
    }

    // --- ids and positions ---

    // writeUUID
    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    // readUUID
    public UUID m_130259_() {
        long hi = source.readLong();
        long lo = source.readLong();
        return new UUID(hi, lo);
    }

    // writeBlockPos
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        source.writeLong(pos.asLong());
        return this;
    }

    // readBlockPos
    public BlockPos m_130135_() {
        return BlockPos.of(source.readLong());
    }

    // writeEnum: by ordinal
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    // readEnum
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        int i = m_130242_();
        T[] values = type.getEnumConstants();
        // An ordinal out of range throws IllegalArgumentException; Minecraft indexes the constants
        // directly and gets ArrayIndexOutOfBoundsException.
        if (i < 0 || i >= values.length) throw new IllegalArgumentException("Bad " + type.getSimpleName() + " ordinal " + i);
        return values[i];
    }

    // --- NBT: a presence byte, then the length and the tag's bytes ---

    // writeNbt
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        // A presence byte and a varint length precede the tag; Minecraft writes 0 for null or else
        // the tag with its own type byte, with no length prefix.
        if (tag == null) {
            source.writeByte(0);
            return this;
        }
        source.writeByte(1);
        byte[] bytes = TagBinary.toBytes(tag);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    // readNbt: null when none was written
    public CompoundTag m_130260_() {
        if (source.readByte() == 0) return null;
        int len = m_130242_();
        if (len < 0 || len > source.readableBytes()) throw new IndexOutOfBoundsException("NBT longer than the buffer");
        byte[] bytes = new byte[len];
        source.readBytes(bytes);
        return TagBinary.fromBytes(bytes);
    }
}
