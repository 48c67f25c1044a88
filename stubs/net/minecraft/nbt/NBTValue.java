// Stand-in for Minecraft 1.12.2's number, string and array tags, held by the stand-in in one class.
package net.minecraft.nbt;

final class NBTValue extends NBTBase {
    final byte id;
    final Object value;

    NBTValue(int id, Object value) { this.id = (byte) id; this.value = value; }

    @Override public byte func_74732_a() { return id; }

    @Override public NBTBase func_74737_b() { return this; }

    /** Tag text, as JsonToNBT reads it back. */
    @Override public String toString() { return id == 8 ? "\"" + value + "\"" : value + (id > 6 ? "" : " bs Lfd".substring(id, id + 1).trim()); }
}
