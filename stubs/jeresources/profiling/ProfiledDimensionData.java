// Stand-in for JustEnoughResources' ProfiledDimensionData: a dimension's block counts by height, summed over its chunks.
package jeresources.profiling;

import java.util.HashMap;
import java.util.Map;

public class ProfiledDimensionData {
    public final Map<String, int[]> counts = new HashMap<>();

    /** Adds a chunk's counts: by block name, a count for each height 0..255. */
    public void addCounts(Map<String, int[]> chunk) {
        chunk.forEach((block, layers) -> {
            int[] total = counts.get(block);
            if (total == null) counts.put(block, total = new int[256]);
            for (int y = 0; y < 256; y++) total[y] += layers[y];
        });
    }
}
