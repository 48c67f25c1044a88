// Stand-in for Simple Structure Scanner's DimensionInfo.
package com.simplestructurescanner.structure;

public final class DimensionInfo {
    public static final DimensionInfo OVERWORLD = new DimensionInfo(0);
    public final int id;

    public DimensionInfo(int id) { this.id = id; }
}
