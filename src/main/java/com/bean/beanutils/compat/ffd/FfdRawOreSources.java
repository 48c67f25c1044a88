package com.bean.beanutils.compat.ffd;

import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.oredict.OreDictionary;

/**
 * Called in place of OreDictionary.getOres by FFD's raw-ore compat, once patched.
 */
public final class FfdRawOreSources {
    private FfdRawOreSources() {
    }

    /**
     * Gives the ore dictionary's entries for the name. While it has none, because the mod that
     * provides them fills it later, the block registered under the name stands in. The list is
     * empty only when neither exists.
     */
    public static NonNullList<ItemStack> getOres(String name) {
        NonNullList<ItemStack> ores = OreDictionary.getOres(name);
        ResourceLocation id = new ResourceLocation(name);
        if (!ores.isEmpty() || !ForgeRegistries.BLOCKS.containsKey(id)) {
            return ores;
        }
        NonNullList<ItemStack> registered = NonNullList.func_191196_a();
        registered.add(new ItemStack(ForgeRegistries.BLOCKS.getValue(id)));
        return registered;
    }
}
