// Stand-in for Simple Structure Scanner's StructureLocation: one found structure and its place among the results.
package com.simplestructurescanner.structure;

import net.minecraft.util.math.BlockPos;

public final class StructureLocation {
    public final BlockPos position;
    public final int index;
    public final int total;
    public final boolean exact;

    public StructureLocation(BlockPos position, int index, int total, boolean exact) {
        this.position = position; this.index = index; this.total = total; this.exact = exact;
    }
}
