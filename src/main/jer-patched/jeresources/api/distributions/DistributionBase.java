// JerHeightPatcher's template: the height-aware getMinY added to JER's DistributionBase.
package jeresources.api.distributions;

public abstract class DistributionBase {
    public abstract float[] getDistribution();

    /** The height of the first chance; DistributionOffset starts lower or higher. */
    public int getMinY() { return 0; }
}
