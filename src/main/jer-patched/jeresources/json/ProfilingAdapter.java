// JerHeightPatcher's template: JER's ProfilingAdapter writing graphs from their minY and keeping the dimensions not profiled.
package jeresources.json;

import com.bean.beanutils.compat.jer.WorldGenData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class ProfilingAdapter {
    public static class DimensionData {
        /**
         * Keyed by block, each array holds chances by height, with the first at minY.
         */
        public Map<String, Float[]> distribution;
        /** The height of each distribution's first chance. */
        public int minY;
    }

    public static void write(File file, Map<Integer, DimensionData> data) throws IOException {
        JsonArray samples = new JsonArray();
        // Writes one JSON sample per block per dimension; dimension -1 is labelled "Dim -1:".
        for (Map.Entry<Integer, DimensionData> dimension : data.entrySet()) {
            for (Map.Entry<String, Float[]> block : dimension.getValue().distribution.entrySet()) {
                JsonObject sample = new JsonObject();
                sample.addProperty("block", block.getKey());
                sample.addProperty("dim", "Dim " + dimension.getKey() + ":");
                // WorldGenData.points turns the array into the distrib string, counting heights
                // from the dimension's minY.
                sample.addProperty("distrib", WorldGenData.points(block.getValue(), dimension.getValue().minY));
                samples.add(sample);
            }
        }
        // A file already there is read as UTF-8 and must hold a JSON array; without a file the
        // merge starts from an empty one. The dimension ids of this run go to merge as well, and
        // the result replaces the whole file.
        JsonArray source = file.exists() ? new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray() : new JsonArray();
        Files.write(file.toPath(), WorldGenData.merge(source, samples, data.keySet()).toString().getBytes(StandardCharsets.UTF_8));
    }
}
