// Stand-in for Minecraft 1.12.2's NBTTagCompound: named tags; getters give 0, "" or an empty tag when absent.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keys keep insertion order here, unlike the game's hash map, so func_150296_c and toString list
 * them in the order they were added.
 */
public class NBTTagCompound extends NBTBase {
    private final Map<String, NBTBase> tags = new LinkedHashMap<>();

    @Override public byte func_74732_a() { return 10; }

    /**
     * Number, string and array tags go into the copy as the same objects, while the game copies
     * the contents of array tags.
     */
    @Override public NBTTagCompound func_74737_b() {
        NBTTagCompound copy = new NBTTagCompound();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.func_74737_b()));
        return copy;
    }

    public void func_74782_a(String key, NBTBase tag) { tags.put(key, tag); }

    public void func_82580_o(String key) { tags.remove(key); }

    public Set<String> func_150296_c() { return tags.keySet(); }

    public boolean func_82582_d() { return tags.isEmpty(); }

    public boolean func_74764_b(String key) { return tags.containsKey(key); }

    /** Type 99 accepts any number, as in the game. */
    public boolean func_150297_b(String key, int type) {
        NBTBase tag = tags.get(key);
        return tag != null && (tag.func_74732_a() == type || type == 99 && tag.func_74732_a() >= 1 && tag.func_74732_a() <= 6);
    }

    public NBTTagCompound func_74775_l(String key) {
        return func_150297_b(key, 10) ? (NBTTagCompound) tags.get(key) : new NBTTagCompound();
    }

    public NBTTagList func_150295_c(String key, int type) {
        NBTTagList list = func_150297_b(key, 9) ? (NBTTagList) tags.get(key) : null;
        return list != null && (list.func_74745_c() == 0 || list.func_150303_d() == type) ? list : new NBTTagList();
    }

    private Number number(String key) {
        return func_150297_b(key, 99) ? (Number) ((NBTValue) tags.get(key)).value : 0;
    }

    public byte func_74771_c(String key) { return number(key).byteValue(); }

    public boolean func_74767_n(String key) { return func_74771_c(key) != 0; }

    public int func_74762_e(String key) { return number(key).intValue(); }

    public long func_74763_f(String key) { return number(key).longValue(); }

    public double func_74769_h(String key) { return number(key).doubleValue(); }

    public String func_74779_i(String key) { return func_150297_b(key, 8) ? (String) ((NBTValue) tags.get(key)).value : ""; }

    public void func_74774_a(String key, byte value) { tags.put(key, new NBTValue(1, value)); }

    public void func_74757_a(String key, boolean value) { func_74774_a(key, (byte) (value ? 1 : 0)); }

    public void func_74768_a(String key, int value) { tags.put(key, new NBTValue(3, value)); }

    public void func_74772_a(String key, long value) { tags.put(key, new NBTValue(4, value)); }

    public void func_74780_a(String key, double value) { tags.put(key, new NBTValue(6, value)); }

    public void func_74778_a(String key, String value) { tags.put(key, new NBTValue(8, value)); }

    @Override public String toString() {
        StringBuilder out = new StringBuilder("{");
        tags.forEach((key, tag) -> out.append(out.length() > 1 ? "," : "").append(key).append(':').append(tag));
        return out.append('}').toString();
    }
}
