// Stand-in for JustEnoughResources' DimensionRestriction.
package jeresources.api.restrictions;

public class DimensionRestriction {
    public final String dimension;

    public DimensionRestriction(String dimension) { this.dimension = dimension; }
}
