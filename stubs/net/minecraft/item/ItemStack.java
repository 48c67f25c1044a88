// Stand-in for Minecraft 1.12.2's ItemStack: an item, a count, metadata and an optional tag.
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.init.Items;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Holds only an item, count, metadata and tag; unlike the game, toString shows the registry name
 * where the game shows the item's translation key.
 */
public final class ItemStack {
    public static final ItemStack field_190927_a = new ItemStack((Item) null, 0, 0);
    private final Item item;
    private int count;
    private final int meta;
    private NBTTagCompound tag;

    public ItemStack(Item item) { this(item, 1, 0); }

    public ItemStack(Block block) { this(Item.func_150898_a(block)); }

    public ItemStack(Item item, int count, int meta) { this.item = item; this.count = count; this.meta = meta; }

    public boolean func_190926_b() { return item == null || item == Items.field_190931_a || count <= 0; }

    public Item func_77973_b() { return func_190926_b() ? Items.field_190931_a : item; }

    public int func_77960_j() { return meta; }

    public int func_190916_E() { return func_190926_b() ? 0 : count; }

    public void func_190920_e(int count) { this.count = count; }

    public boolean func_77942_o() { return tag != null; }

    public NBTTagCompound func_77978_p() { return tag; }

    public void func_77982_d(NBTTagCompound tag) { this.tag = tag; }

    public ItemStack func_77946_l() {
        ItemStack copy = new ItemStack(item, count, meta);
        copy.tag = tag == null ? null : tag.func_74737_b();
        return copy;
    }

    @Override public String toString() { return count + "x" + func_77973_b().getRegistryName() + "@" + meta; }
}
