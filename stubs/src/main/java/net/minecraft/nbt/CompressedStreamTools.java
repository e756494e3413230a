// Stand-in for Minecraft's CompressedStreamTools, written from this project's calls (through Forge's
// ByteBufUtils, and the host's save files): a compound tag in NBT's binary form, as a root tag with an
// empty name, plain or gzip-compressed.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressedStreamTools {

    public static NBTTagCompound func_74796_a(InputStream is) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(is)))) {
            return func_74794_a(in);
        }
    }

    public static void func_74799_a(NBTTagCompound compound, OutputStream os) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(os)))) {
            func_74800_a(compound, out);
        }
    }

    public static NBTTagCompound func_74794_a(DataInputStream in) throws IOException {
        if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_152446_a(in, 0);
        return tag;
    }

    public static void func_74800_a(NBTTagCompound tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        tag.func_74734_a(out);
    }
}
