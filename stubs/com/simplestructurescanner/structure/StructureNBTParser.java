// Stand-in for Simple Structure Scanner's StructureNBTParser: structure files turned into block layers and counts.
package com.simplestructurescanner.structure;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public final class StructureNBTParser {
    private StructureNBTParser() {}

    public static ParsedStructure parseStructureNbt(NBTTagCompound nbt) {
        NBTTagList size = nbt.func_150295_c("size", 3);
        ParsedStructureBuilder builder = new ParsedStructureBuilder(size.func_186858_c(0), size.func_186858_c(1), size.func_186858_c(2));
        NBTTagList palette = nbt.func_150295_c("palette", 10);
        NBTTagList blocks = nbt.func_150295_c("blocks", 10);
        for (int i = 0; i < blocks.func_74745_c(); i++) {
            NBTTagCompound entry = blocks.func_150305_b(i);
            Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(palette.func_150305_b(entry.func_74762_e("state")).func_74779_i("Name")));
            if (block == null || block == Blocks.field_150350_a) continue;
            NBTTagList pos = entry.func_150295_c("pos", 3);
            builder.addBlockCount(block, block.func_176223_P());
            builder.setLayerBlock(pos.func_186858_c(0), pos.func_186858_c(1), pos.func_186858_c(2), block.func_176223_P());
        }
        return builder.build();
    }

    public static final class ParsedStructure {
        public final IBlockState[][][] layers;
        public final Map<Block, Integer> blockCounts;

        ParsedStructure(IBlockState[][][] layers, Map<Block, Integer> blockCounts) { this.layers = layers; this.blockCounts = blockCounts; }
    }

    public static final class ParsedStructureBuilder {
        private final IBlockState[][][] layers;
        private final Map<Block, Integer> counts = new LinkedHashMap<>();

        public ParsedStructureBuilder(int x, int y, int z) { layers = new IBlockState[y][x][z]; }

        public void addBlockCount(Block block, IBlockState state) { counts.merge(block, 1, Integer::sum); }

        public void setLayerBlock(int x, int y, int z, IBlockState state) { layers[y][x][z] = state; }

        public ParsedStructure build() { return new ParsedStructure(layers, counts); }
    }
}
