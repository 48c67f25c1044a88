// Stand-in for Minecraft 1.12.2's IBlockState: a block with its properties (the stand-in has none).
package net.minecraft.block.state;

import net.minecraft.block.Block;

public interface IBlockState {
    Block func_177230_c();
}
