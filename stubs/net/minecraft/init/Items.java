// Stand-in for Minecraft 1.12.2's Items: the vanilla items that the code names, registered on first use.
package net.minecraft.init;

import net.minecraft.item.Item;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class Items {
    public static final Item field_190931_a = register("air");
    public static final Item field_151137_ax = register("redstone");

    private static Item register(String name) {
        Item item = new Item().setRegistryName("minecraft:" + name);
        ForgeRegistries.ITEMS.register(item);
        return item;
    }
}
