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
}
