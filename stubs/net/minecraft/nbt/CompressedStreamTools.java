// Stand-in for Minecraft 1.12.2's CompressedStreamTools: reads gzipped named binary tags.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Unlike the game, reading keeps no byte quota and no nesting-depth limit, where the game stops a
 * tag nested deeper than 512 levels.
 */
public class CompressedStreamTools {
    public static NBTTagCompound func_74796_a(InputStream stream) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return (NBTTagCompound) read(in, 10);
        }
    }

    private static NBTBase read(DataInput in, int type) throws IOException {
        switch (type) {
            case 1: return new NBTValue(1, in.readByte());
            case 2: return new NBTValue(2, in.readShort());
            case 3: return new NBTValue(3, in.readInt());
            case 4: return new NBTValue(4, in.readLong());
            case 5: return new NBTValue(5, in.readFloat());
            case 6: return new NBTValue(6, in.readDouble());
            case 7: { byte[] bytes = new byte[in.readInt()]; in.readFully(bytes); return new NBTValue(7, bytes); }
            case 8: return new NBTValue(8, in.readUTF());
            case 9: {
                int elementType = in.readByte();
                NBTTagList list = new NBTTagList();
                for (int i = in.readInt(); i > 0; i--) list.func_74742_a(read(in, elementType));
                return list;
            }
            case 10: {
                NBTTagCompound compound = new NBTTagCompound();
                for (int child; (child = in.readByte()) != 0; ) compound.func_74782_a(in.readUTF(), read(in, child));
                return compound;
            }
            case 11: { int[] ints = new int[in.readInt()]; for (int i = 0; i < ints.length; i++) ints[i] = in.readInt(); return new NBTValue(11, ints); }
            case 12: { long[] longs = new long[in.readInt()]; for (int i = 0; i < longs.length; i++) longs[i] = in.readLong(); return new NBTValue(12, longs); }
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
