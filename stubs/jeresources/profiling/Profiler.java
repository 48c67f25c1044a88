// Stand-in for JustEnoughResources' Profiler: profiles worlds, then writes what it found as world-gen JSON.
package jeresources.profiling;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jeresources.json.ProfilingAdapter;

import net.minecraft.world.World;

public class Profiler {
    private final Map<Integer, ProfiledDimensionData> dimensions = new HashMap<>();
    private final ProfilingTimer timer = new ProfilingTimer();
    private final File file;

    public Profiler(File file) { this.file = file; }

    /** Profiles the chunks within the radius around chunk 0,0. */
    public void profileWorld(World world, int radius) {
        int dimension = world.field_73011_w.getDimension();
        if (!dimensions.containsKey(dimension)) dimensions.put(dimension, new ProfiledDimensionData());
        ChunkProfiler profiler = new ChunkProfiler(world, dimensions.get(dimension), timer);
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) profiler.profileChunk(x, z);
        }
        timer.complete();
    }

    /** Writes each block's share of every layer at heights 0..255. */
    public void writeData() throws IOException {
        if (!timer.isCompleted()) throw new IllegalStateException("Profiling has not completed");
        Map<Integer, ProfilingAdapter.DimensionData> all = new HashMap<>();
        for (Map.Entry<Integer, ProfiledDimensionData> dimension : dimensions.entrySet()) {
            ProfilingAdapter.DimensionData data = new ProfilingAdapter.DimensionData();
            float blocks = timer.getBlocksPerLayer(dimension.getKey());
            for (Map.Entry<String, int[]> block : dimension.getValue().counts.entrySet()) {
                Float[] chances = new Float[256];
                for (int y = 0; y < 256; y++) chances[y] = block.getValue()[y] / blocks;
                data.distribution.put(block.getKey(), chances);
            }
            all.put(dimension.getKey(), data);
        }
        ProfilingAdapter.write(file, all);
    }
}
