package com.bean.beanutils.compat.deviant;

import net.minecraft.block.Block;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/**
 * Called on each block that the patched Deviant projectile reads.
 */
public final class DeviantOres {
    private static final String DEEPSLATE = "deepslate_";

    private DeviantOres() {
    }

    /**
     * A deepslate ore, registered as namespace:deepslate_<name>_ore, gives the stone ore
     * registered as namespace:<name>_ore, else as minecraft:<name>_ore. Any other block, or a
     * deepslate ore without a stone one, is returned as it is.
     */
    public static Block stoneOre(Block block) {
        ResourceLocation id = block.getRegistryName();
        String path = id == null ? "" : id.func_110623_a();
        if (!path.startsWith(DEEPSLATE) || !path.endsWith("_ore")) {
            return block;
        }
        for (String namespace : new String[]{id.func_110624_b(), "minecraft"}) {
            ResourceLocation stone = new ResourceLocation(namespace, path.substring(DEEPSLATE.length()));
            if (ForgeRegistries.BLOCKS.containsKey(stone)) {
                return ForgeRegistries.BLOCKS.getValue(stone);
            }
        }
        return block;
    }
}
