// Stand-in for FTB Utilities' ClaimedChunk.
package com.feed_the_beast.ftbutilities.data;

import com.feed_the_beast.ftblib.lib.math.ChunkDimPos;

public class ClaimedChunk {
    private final ChunkDimPos pos;
    private boolean invalid;

    public ClaimedChunk(ChunkDimPos pos) { this.pos = pos; }

    public ChunkDimPos getPos() { return pos; }

    public boolean isInvalid() { return invalid; }

    public void setInvalid() { invalid = true; }
}
