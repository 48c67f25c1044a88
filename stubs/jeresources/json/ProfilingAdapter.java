// Stand-in for JustEnoughResources' ProfilingAdapter: writes a profile as world-gen JSON.
package jeresources.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ProfilingAdapter {
    /** One dimension's profile: by block name, the chance of the block at each height. */
    public static class DimensionData {
        public final Map<String, Float[]> distribution = new HashMap<>();
    }

    /** Writes a sample for each block of each dimension over the file; the index of a chance is its height. */
    public static void write(File file, Map<Integer, DimensionData> data) throws IOException {
        JsonArray samples = new JsonArray();
        for (Map.Entry<Integer, DimensionData> dimension : data.entrySet()) {
            for (Map.Entry<String, Float[]> block : dimension.getValue().distribution.entrySet()) {
                StringBuilder points = new StringBuilder();
                for (int y = 0; y < block.getValue().length; y++) points.append(y).append(',').append(block.getValue()[y]).append(';');
                JsonObject sample = new JsonObject();
                sample.addProperty("block", block.getKey());
                sample.addProperty("dim", "Dim " + dimension.getKey() + ":");
                sample.addProperty("distrib", points.toString());
                samples.add(sample);
            }
        }
        Files.write(file.toPath(), samples.toString().getBytes(StandardCharsets.UTF_8));
    }
}
