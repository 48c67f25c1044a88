// Stand-in for Cyclic's UtilHarvester: breaks a block and gives its item.
package com.lothrazar.cyclicmagic.util;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class UtilHarvester {
    private static final Set<ResourceLocation> IGNORED = new HashSet<>();

    public static NonNullList<ItemStack> harvestSingle(World world, BlockPos pos) {
        NonNullList<ItemStack> drops = NonNullList.func_191196_a();
        Block block = world.func_180495_p(pos).func_177230_c();
        if (block == Blocks.field_150350_a || isIgnored(block.getRegistryName())) return drops;
        world.func_175656_a(pos, Blocks.field_150350_a.func_176223_P());
        ItemStack drop = new ItemStack(block);
        if (!drop.func_190926_b()) drops.add(drop);
        return drops;
    }

    private static boolean isIgnored(ResourceLocation blockId) { return IGNORED.contains(blockId); }
}
