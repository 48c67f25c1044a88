// Stand-in for JustEnoughResources' Restriction.
package jeresources.api.restrictions;

public class Restriction {
    private final DimensionRestriction dimension;

    public Restriction(DimensionRestriction dimension) { this.dimension = dimension; }

    public String getDimension() { return dimension.dimension; }
}
