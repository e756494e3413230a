// Stand-in for Minecraft's CompressedStreamTools, written from this project's calls (through Forge's
// ByteBufUtils): a compound tag in NBT's binary form, as a root tag with an empty name.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;

public class CompressedStreamTools {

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
