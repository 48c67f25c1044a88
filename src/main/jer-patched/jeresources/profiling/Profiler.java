// JerHeightPatcher's template: JER's Profiler profiling each world over its HeightBounds.
package jeresources.profiling;

import com.bean.beanutils.compat.jer.HeightBounds;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jeresources.json.ProfilingAdapter;

import net.minecraft.world.World;

public class Profiler {
    private Map<Integer, ProfiledDimensionData> dimensions;
    private ProfilingTimer timer;
    private File file;

    /**
     * Profiles the (2*radius+1) squared chunks centred on chunk 0,0, for example 9 for radius 1,
     * into one ProfiledDimensionData per dimension; that data is created the first time a
     * dimension is seen, with the world's HeightBounds, so a later world of the same dimension
     * adds to it.
     */
    public void profileWorld(World world, int radius) {
        int dimension = world.field_73011_w.getDimension();
        if (!dimensions.containsKey(dimension)) dimensions.put(dimension, new ProfiledDimensionData(HeightBounds.forWorld(world)));
        ChunkProfiler profiler = new ChunkProfiler(world, dimensions.get(dimension), timer);
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) profiler.profileChunk(x, z);
        }
        // Marks completion only after the last chunk, because each chunk's startChunk clears the
        // flag that writeData checks.
        timer.complete();
    }

    public void writeData() throws IOException {
        if (!timer.isCompleted()) throw new IllegalStateException("Profiling has not completed");
        Map<Integer, ProfilingAdapter.DimensionData> all = new HashMap<>();
        for (Map.Entry<Integer, ProfiledDimensionData> dimension : dimensions.entrySet()) {
            ProfilingAdapter.DimensionData data = new ProfilingAdapter.DimensionData();
            // Keeps the lowest height with the data, since index 0 of each chance array stands for
            // it.
            data.minY = dimension.getValue().bounds.minY;
            // Each layer's chance is its count over the blocks profiled per layer: 9 chunks give
            // 2304, so 23 blocks on a layer become about 0.01.
            float blocks = timer.getBlocksPerLayer(dimension.getKey());
            for (Map.Entry<String, int[]> block : dimension.getValue().counts.entrySet()) {
                Float[] chances = new Float[block.getValue().length];
                for (int i = 0; i < chances.length; i++) chances[i] = block.getValue()[i] / blocks;
                data.distribution.put(block.getKey(), chances);
            }
            all.put(dimension.getKey(), data);
        }
        ProfilingAdapter.write(file, all);
    }
}
