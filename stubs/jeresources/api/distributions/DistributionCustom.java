// Stand-in for JustEnoughResources' DistributionCustom: a distribution given height by height.
package jeresources.api.distributions;

public class DistributionCustom extends DistributionBase {
    public DistributionCustom(float[] distribution) {
        super(distribution);
        bestHeight = DistributionHelpers.calculateMeanLevel(distribution, distribution.length / 2);
    }
}
