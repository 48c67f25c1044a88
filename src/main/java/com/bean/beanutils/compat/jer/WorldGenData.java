/*
 * Helpers for sampled ore graph data. points compresses a dense curve into the "y,chance;" text
 * that HeightCurves.parse reads, and merge replaces source samples of chosen dimensions with
 * measured ones.
 */
package com.bean.beanutils.compat.jer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;

public final class WorldGenData {
    private WorldGenData() {}

    // Emits only the endpoints and the points where the curve changes.
    public static String points(Float[] distribution, int minY) {
        StringBuilder points = new StringBuilder();
        for (int index = 0; index < distribution.length; index++) {
            // The endpoint checks come first and short-circuit, so index-1 and index+1 are never
            // read out of range; [0,0,0,1,1] with minY=-2 gives "-2,0.0;0,0.0;1,1.0;2,1.0;".
            if (index == 0 || index == distribution.length - 1 ||
                    !distribution[index].equals(distribution[index - 1]) ||
                    !distribution[index].equals(distribution[index + 1])) {
                points.append(index + minY).append(',').append(distribution[index]).append(';');
            }
        }
        return points.toString();
    }

    public static JsonArray merge(JsonArray source, JsonArray measured, Set<Integer> replacedDimensions) {
        JsonArray result = new JsonArray();
        for (JsonElement element : source) {
            JsonObject sample = element.getAsJsonObject();
            String dimension = sample.has("dim") ? sample.get("dim").getAsString() : "";
            boolean replaced = false;
            for (int id : replacedDimensions) {
                // Matching uses the literal, case-sensitive prefix "Dim <id>:", so a sample with
                // no dim, or a dim like "nether", is always kept; kept source samples come before
                // all measured ones.
                if (dimension.startsWith("Dim " + id + ":")) replaced = true;
            }
            if (!replaced) result.add(element);
        }
        for (JsonElement element : measured) result.add(element);
        return result;
    }
}
