package com.bean.beanutils.compat.taiga;

import com.bean.beanutils.config.WorldgenPerformanceConfig;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Sets the blocks of TAIGA's descending and stone-variant ores, at the positions TAIGA chose.
 */
public final class TaigaOrePlacement {
    /** Send to clients (2) and skip observers (16), without notifying neighbours (1). */
    private static final int FLAGS = 2 | 16;

    private TaigaOrePlacement() {
    }

    /**
     * While the TAIGA setting is on, the block is set with flags 2 | 16, so no neighbour update
     * can load or generate an adjacent chunk. Otherwise it takes the plain call, as TAIGA does.
     */
    public static boolean setOre(World world, BlockPos pos, IBlockState state) {
        return WorldgenPerformanceConfig.preventTaigaCascadingChunkLoads
                ? world.func_180501_a(pos, state, FLAGS)
                : world.func_175656_a(pos, state);
    }
}
