// Stand-in for Minecraft 1.12.2's Blocks: the vanilla blocks that the code names, registered on first use.
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLiquid;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class Blocks {
    public static final Block field_150350_a = register("air", new Block());
    public static final Block field_150486_ae = register("chest", new Block());
    public static final Block field_150353_l = register("lava", new BlockLiquid());
    public static final Block field_150355_j = register("water", new BlockLiquid());

    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(block.setRegistryName("minecraft:" + name));
        return block;
    }
}
