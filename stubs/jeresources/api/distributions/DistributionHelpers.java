// Stand-in for JustEnoughResources' DistributionHelpers.
package jeresources.api.distributions;

public class DistributionHelpers {
    /** The index where the weighted chances balance; the fallback when all chances are zero. */
    public static int calculateMeanLevel(float[] distribution, int fallback) {
        double total = 0;
        double weighted = 0;
        for (int i = 0; i < distribution.length; i++) {
            total += distribution[i];
            weighted += i * (double) distribution[i];
        }
        return total > 0 ? (int) Math.round(weighted / total) : fallback;
    }

    /** Heights 0..255 from ascending "y,chance;" points, interpolated between them; points outside are dropped. */
    public static float[] getHeightDistributionFromPoints(String points) {
        float[] distribution = new float[256];
        int lastY = 0;
        float last = 0;
        for (String point : points.split(";")) {
            if (point.trim().isEmpty()) continue;
            String[] xy = point.split(",");
            int y = Integer.parseInt(xy[0].trim());
            float chance = Float.parseFloat(xy[1].trim());
            if (y < 0 || y > 255) continue;
            for (int height = lastY; height < y; height++) distribution[height] = last + (chance - last) * (height - lastY) / (y - lastY);
            distribution[y] = chance;
            lastY = y;
            last = chance;
        }
        return distribution;
    }

    public static float[] addDistribution(float[] base, float[] add) {
        float[] sum = new float[256];
        for (int y = 0; y < 256; y++) sum[y] = base[y] + add[y];
        return sum;
    }

    public static DistributionBase addDistribution(DistributionBase base, DistributionBase add) {
        return new DistributionCustom(addDistribution(base.getDistribution(), add.getDistribution()));
    }
}
