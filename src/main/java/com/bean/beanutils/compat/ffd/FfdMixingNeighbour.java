package com.bean.beanutils.compat.ffd;

import com.bean.beanutils.config.WorldgenPerformanceConfig;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Reads the neighbours that FFD's fluid mixing looks at, without loading their chunks.
 */
public final class FfdMixingNeighbour {
    private FfdMixingNeighbour() {
    }

    /**
     * While the FFD waterlogging setting is on, a position in an unloaded chunk reads as air,
     * which mixes with nothing, and its chunk is left unloaded. Loaded positions, and every
     * position with the setting off, read the world's state.
     */
    public static IBlockState neighbourState(World world, BlockPos pos) {
        return WorldgenPerformanceConfig.preventFfdWaterloggingChunkLoads && !world.func_175667_e(pos)
                ? Blocks.field_150350_a.func_176223_P()
                : world.func_180495_p(pos);
    }
}
