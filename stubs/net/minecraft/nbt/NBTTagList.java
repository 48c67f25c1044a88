// Stand-in for Minecraft 1.12.2's NBTTagList: tags of one type, in order.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    private final List<NBTBase> tags = new ArrayList<>();

    @Override public byte func_74732_a() { return 9; }

    @Override public NBTTagList func_74737_b() {
        NBTTagList copy = new NBTTagList();
        for (NBTBase tag : tags) copy.tags.add(tag.func_74737_b());
        return copy;
    }

    public void func_74742_a(NBTBase tag) {
        // The game logs a warning and drops a tag of the wrong type, where this throws instead.
        if (!tags.isEmpty() && tag.func_74732_a() != func_150303_d()) throw new IllegalArgumentException("Mixed list types");
        tags.add(tag);
    }

    public int func_74745_c() { return tags.size(); }

    public int func_150303_d() { return tags.isEmpty() ? 0 : tags.get(0).func_74732_a(); }

    public NBTTagCompound func_150305_b(int index) {
        return index < tags.size() && tags.get(index) instanceof NBTTagCompound ? (NBTTagCompound) tags.get(index) : new NBTTagCompound();
    }

    public int func_186858_c(int index) {
        return index < tags.size() && tags.get(index) instanceof NBTValue ? ((Number) ((NBTValue) tags.get(index)).value).intValue() : 0;
    }

    @Override public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (NBTBase tag : tags) out.append(out.length() > 1 ? "," : "").append(tag);
        return out.append(']').toString();
    }
}
