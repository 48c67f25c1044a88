// JerHeightPatcher's template: JER's ProfiledDimensionData counting the world's whole height range.
package jeresources.profiling;

import com.bean.beanutils.compat.jer.HeightBounds;

import java.util.HashMap;
import java.util.Map;

public class ProfiledDimensionData {
    public final Map<String, int[]> counts = new HashMap<>();
    public final HeightBounds bounds;

    public ProfiledDimensionData(HeightBounds bounds) { this.bounds = bounds; }

    /** The number of layers; index 0 of a count is bounds.minY. */
    public int height() { return bounds.maxY - bounds.minY; }

    public void addCounts(Map<String, int[]> chunk) {
        chunk.forEach((block, layers) -> {
            int[] total = counts.get(block);
            if (total == null) counts.put(block, total = new int[height()]);
            for (int i = 0; i < height(); i++) total[i] += layers[i];
        });
    }
}
