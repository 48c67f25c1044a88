// Stand-in for FTB Library's ChunkDimPos: a chunk in a dimension.
package com.feed_the_beast.ftblib.lib.math;

public final class ChunkDimPos {
    public final int posX;
    public final int posZ;
    public final int dim;

    public ChunkDimPos(int x, int z, int dim) { this.posX = x; this.posZ = z; this.dim = dim; }

    @Override public boolean equals(Object o) {
        return o instanceof ChunkDimPos && ((ChunkDimPos) o).posX == posX && ((ChunkDimPos) o).posZ == posZ && ((ChunkDimPos) o).dim == dim;
    }

    @Override public int hashCode() { return (posX * 31 + posZ) * 31 + dim; }
}
