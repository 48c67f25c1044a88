// JerHeightPatcher's template: JER's ChunkProfiler counting from the dimension's lowest height to its highest.
package jeresources.profiling;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Counts, for one chunk at a time, how many of each named block sit on each layer between the
 * data's bounds, and folds the result into the shared ProfiledDimensionData.
 */
public class ChunkProfiler {
    private final World world;
    private final ProfiledDimensionData data;
    private final ProfilingTimer timer;

    public ChunkProfiler(World world, ProfiledDimensionData data, ProfilingTimer timer) {
        this.world = world;
        this.data = data;
        this.timer = timer;
    }

    /**
     * Wraps the scan in timer.startChunk and endChunk for the world's dimension, so each profiled
     * chunk adds 256 blocks to the per-layer total that later divides these counts; the chunk's
     * own counts go to the data in a single addCounts call at the end.
     */
    public void profileChunk(int chunkX, int chunkZ) {
        int dimension = world.field_73011_w.getDimension();
        timer.startChunk(dimension);
        Map<String, int[]> counts = new HashMap<>();
        for (int y = data.bounds.minY; y < data.bounds.maxY; y++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    Block block = world.func_180495_p(new BlockPos(chunkX * 16 + x, y, chunkZ * 16 + z)).func_177230_c();
                    if (block == Blocks.field_150350_a) continue;
                    String name = block.getRegistryName().toString();
                    if (!counts.containsKey(name)) counts.put(name, new int[data.height()]);
                    // The layer index is y minus bounds.minY: with bounds -64 to 256, y -60 lands
                    // in index 4 and y 100 in index 164, of 320 layers.
                    counts.get(name)[y - data.bounds.minY]++;
                }
            }
        }
        data.addCounts(counts);
        timer.endChunk(dimension);
    }
}
