// Stand-in for Minecraft's NbtIo: the NBT binary file format, gzip-compressed, for saved data.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    public static void write(CompoundTag tag, Path file) {
        try {
            // Parent folders are created and failures come back unchecked; the game's compressed
            // write creates no folders and throws IOException.
            Files.createDirectories(file.getParent());
            try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
                out.writeByte(10);
                out.writeUTF("");
                writePayload(tag, out);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static CompoundTag read(Path file) {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            // The root type byte is skipped unchecked; the game throws if the root is not a
            // compound.
            in.readByte();
            in.readUTF();
            return (CompoundTag) readPayload((byte) 10, in);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static void writePayload(Tag tag, DataOutputStream out) throws IOException {
        if (tag instanceof CompoundTag compound) {
            for (String key : compound.m_128431_()) {
                Tag child = compound.m_128423_(key);
                out.writeByte(child.m_7060_());
                out.writeUTF(key);
                writePayload(child, out);
            }
            out.writeByte(0);
        } else if (tag instanceof ListTag list) {
            out.writeByte(list.m_7264_());
            out.writeInt(list.size());
            for (Tag child : list) {
                writePayload(child, out);
            }
        } else {
            Object value = ((ValueTag) tag).value();
            switch (tag.m_7060_()) {
                case 1 -> out.writeByte((Byte) value);
                case 3 -> out.writeInt((Integer) value);
                case 4 -> out.writeLong((Long) value);
                case 5 -> out.writeFloat((Float) value);
                case 6 -> out.writeDouble((Double) value);
                case 8 -> out.writeUTF((String) value);
                default -> {
                    int[] array = (int[]) value;
                    out.writeInt(array.length);
                    for (int part : array) {
                        out.writeInt(part);
                    }
                }
            }
        }
    }

    private static Tag readPayload(byte type, DataInputStream in) throws IOException {
        switch (type) {
            case 10 -> {
                CompoundTag compound = new CompoundTag();
                for (byte child = in.readByte(); child != 0; child = in.readByte()) {
                    String key = in.readUTF();
                    compound.m_128365_(key, readPayload(child, in));
                }
                return compound;
            }
            case 9 -> {
                byte elementType = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add(readPayload(elementType, in));
                }
                return list;
            }
            case 1 -> {
                return new ValueTag(type, in.readByte());
            }
            case 3 -> {
                return new ValueTag(type, in.readInt());
            }
            case 4 -> {
                return new ValueTag(type, in.readLong());
            }
            case 5 -> {
                return new ValueTag(type, in.readFloat());
            }
            case 6 -> {
                return new ValueTag(type, in.readDouble());
            }
            case 8 -> {
                return new ValueTag(type, in.readUTF());
            }
            case 11 -> {
                int[] array = new int[in.readInt()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = in.readInt();
                }
                return new ValueTag(type, array);
            }
            // Short, byte array and long array tags end up here and fail, though the game reads
            // them.
            default -> throw new IOException("Unknown tag type " + type);
        }
    }
}
