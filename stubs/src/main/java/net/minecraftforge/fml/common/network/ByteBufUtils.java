// Stand-in for FML's ByteBufUtils, written from this project's calls: UTF-8 strings (length as a
// varint) and NBT compounds (binary NBT, a 0 byte for null) on a netty ByteBuf.
package net.minecraftforge.fml.common.network;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;

public class ByteBufUtils {

    /**
     * Unlike FML, which rejects a string whose UTF-8 length needs more than two varint bytes, this
     * stub writes any length.
     */
    public static void writeUTF8String(ByteBuf to, String string) {
        byte[] utf8 = string.getBytes(StandardCharsets.UTF_8);
        writeVarInt(to, utf8.length);
        to.writeBytes(utf8);
    }

    public static String readUTF8String(ByteBuf from) {
        int len = readVarInt(from);
        String s = from.toString(from.readerIndex(), len, StandardCharsets.UTF_8);
        from.readerIndex(from.readerIndex() + len);
        return s;
    }

    public static void writeTag(ByteBuf to, NBTTagCompound tag) {
        if (tag == null) {
            to.writeByte(0);
            return;
        }
        try {
            CompressedStreamTools.func_74800_a(tag, new ByteBufOutputStream(to));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * FML limits a read compound to 2 MiB of NBT; this stub reads one of any size.
     */
    public static NBTTagCompound readTag(ByteBuf from) {
        if (from.getByte(from.readerIndex()) == 0) {
            from.readByte();
            return null;
        }
        try {
            return CompressedStreamTools.func_74794_a(new DataInputStream(new ByteBufInputStream(from)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void writeVarInt(ByteBuf to, int value) {
        while ((value & ~0x7F) != 0) {
            to.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        to.writeByte(value);
    }

    private static int readVarInt(ByteBuf from) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = from.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }
}
