/*
 * Tests two worldgen options in WorldgenPerformanceConfig against worlds whose overridden methods
 * record each call. Each test saves the option's value, flips it around the calls under test and
 * restores it in a finally block.
 */
package com.bean.beanutils;

import static com.bean.beanutils.config.WorldgenPerformanceConfig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bean.beanutils.compat.ffd.FfdMixingNeighbour;
import com.bean.beanutils.compat.taiga.TaigaOrePlacement;

import java.util.*;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.*;

import org.junit.jupiter.api.Test;

class WorldgenOptionsTest {
    @Test
    void taigaOreFlags() {
        var flags = new ArrayList<Integer>();
        // Records the flags of every call to func_180501_a before doing the placement.
        World world = new World(new WorldProvider(0, null), null, false) {
            @Override public boolean func_180501_a(BlockPos p, IBlockState s, int f) { return flags.add(f) && super.func_180501_a(p, s, f); }
        };
        IBlockState ore = new Block().func_176223_P();
        BlockPos a = new BlockPos(3, 20, 3), b = new BlockPos(4, 20, 3);
        boolean was = preventTaigaCascadingChunkLoads;
        try {
            preventTaigaCascadingChunkLoads = true;
            TaigaOrePlacement.setOre(world, a, ore);
            preventTaigaCascadingChunkLoads = false;
            TaigaOrePlacement.setOre(world, b, ore);
            // Only the placement made with the option on goes through func_180501_a, with flags 2
            // | 16, that is 18; the one made with it off takes another path, yet both positions
            // end up holding the ore.
            assertEquals(List.of(2 | 16), flags);
            assertEquals(List.of(ore, ore), List.of(world.func_180495_p(a), world.func_180495_p(b)));
        } finally {
            preventTaigaCascadingChunkLoads = was;
        }
    }

    @Test
    void ffdSkipsUnloadedNeighbours() {
        var reads = new ArrayList<BlockPos>();
        World world = new World(new WorldProvider(0, null), null, false) {
            // Records every position read.
            @Override public IBlockState func_180495_p(BlockPos pos) { reads.add(pos); return super.func_180495_p(pos); }
        };
        // x 15 is in chunk 0, loaded by placing lava there, and x 16 is in chunk 1, which nothing
        // loads.
        BlockPos loaded = new BlockPos(15, 64, 0), unloaded = new BlockPos(16, 64, 0);
        IBlockState lava = Blocks.field_150353_l.func_176223_P();
        world.func_175656_a(loaded, lava);
        boolean was = preventFfdWaterloggingChunkLoads;
        try {
            preventFfdWaterloggingChunkLoads = true;
            assertSame(Blocks.field_150350_a, FfdMixingNeighbour.neighbourState(world, unloaded).func_177230_c());
            assertSame(lava, FfdMixingNeighbour.neighbourState(world, loaded));
            preventFfdWaterloggingChunkLoads = false;
            FfdMixingNeighbour.neighbourState(world, unloaded);
            // With the option on, the unloaded position gives Blocks.field_150350_a without being
            // read; with it off it is read, so the reads are the loaded position, then the
            // unloaded one.
            assertEquals(List.of(loaded, unloaded), reads);
        } finally {
            preventFfdWaterloggingChunkLoads = was;
        }
    }
}
