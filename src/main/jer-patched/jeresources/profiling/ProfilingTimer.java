// JerHeightPatcher's template: JER's ProfilingTimer counting layers whatever their number, complete only once marked so.
package jeresources.profiling;

import java.util.Map;

public class ProfilingTimer {
    private Map<Integer, Integer> blocks;
    private boolean completed;

    public void startChunk(int dimension) { completed = false; }

    /** A chunk adds its 16x16 blocks to each layer, whatever the world's height. */
    public void endChunk(int dimension) { blocks.merge(dimension, 16 * 16, Integer::sum); }

    public void complete() { completed = true; }

    /** A timer that has profiled nothing yet is not complete. */
    public boolean isCompleted() { return completed; }

    public int getBlocksPerLayer(int dimension) { return blocks.getOrDefault(dimension, 0); }
}
