/*
 * Turns a "y,chance;y,chance" spec into a dense per-Y DistributionOffset covering at least
 * Y=0..255. It interpolates linearly between the given points and leaves Y values past the last
 * point at zero.
 */
package com.bean.beanutils.compat.jer;

import java.util.Map;
import java.util.TreeMap;

import jeresources.api.distributions.DistributionBase;

public final class HeightCurves {
    private HeightCurves() {}

    public static DistributionBase parse(String spec) {
        TreeMap<Integer, Float> points = new TreeMap<>();
        for (String part : spec.split(";")) {
            if (part.trim().isEmpty()) continue;
            String[] xy = part.split(",");
            if (xy.length != 2) throw new IllegalArgumentException("Invalid ore graph point: " + part);
            int y = Integer.parseInt(xy[0]);
            float chance = Float.parseFloat(xy[1]);
            if (y < -256 || y > 511 || !Float.isFinite(chance) || chance < 0.0F) {
                throw new IllegalArgumentException("Invalid ore graph at Y=" + y);
            }
            // A repeated Y overwrites the earlier chance, and the TreeMap keeps points sorted by Y
            // whatever their order in the spec.
            points.put(y, chance);
        }
        if (points.isEmpty()) throw new IllegalArgumentException("Empty ore graph");

        int minY = Math.min(0, points.firstKey());
        int maxY = Math.max(255, points.lastKey());
        float[] distribution = new float[maxY - minY + 1];
        int previousY = minY;
        // Before the first point the curve starts from 0 at minY. So "10,1;20,3" puts 0.5 at Y=5
        // and 2.0 at Y=15, and leaves Y=21..255 at 0.
        float previous = points.getOrDefault(minY, 0.0F);
        // Linearly interpolate between consecutive sample points.
        for (Map.Entry<Integer, Float> point : points.entrySet()) {
            int y = point.getKey();
            float chance = point.getValue();
            // When a point sits exactly at previousY this loop runs zero times, so the division
            // never sees a zero span.
            for (int current = previousY; current < y; current++) {
                distribution[current - minY] = previous + (chance - previous) * (current - previousY) / (y - previousY);
            }
            distribution[y - minY] = chance;
            previousY = y;
            previous = chance;
        }
        return new DistributionOffset(distribution, minY);
    }
}
