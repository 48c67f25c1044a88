// Stand-in for JustEnoughResources' ProfilingTimer: follows the chunks profiled in each dimension.
package jeresources.profiling;

import java.util.HashMap;
import java.util.Map;

public class ProfilingTimer {
    private final Map<Integer, Integer> blocks = new HashMap<>();
    private int running;

    public void startChunk(int dimension) { running++; }

    /** A chunk holds 16x16 blocks on each of its 256 layers. */
    public void endChunk(int dimension) {
        running--;
        blocks.merge(dimension, 16 * 16 * 256, Integer::sum);
    }

    /** Stops waiting for chunks that never ended. */
    public void complete() { running = 0; }

    public boolean isCompleted() { return running == 0; }

    public int getBlocksPerLayer(int dimension) { return blocks.getOrDefault(dimension, 0) / 256; }
}
