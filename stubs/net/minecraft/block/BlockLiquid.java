// Stand-in for Minecraft 1.12.2's BlockLiquid.
package net.minecraft.block;

public class BlockLiquid extends Block {
}
