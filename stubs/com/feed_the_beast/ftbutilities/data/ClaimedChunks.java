// Stand-in for FTB Utilities' ClaimedChunks: claims by ChunkDimPos; active while an instance is set.
package com.feed_the_beast.ftbutilities.data;

import java.util.HashMap;
import java.util.Map;

import com.feed_the_beast.ftblib.lib.math.ChunkDimPos;

public class ClaimedChunks {
    public static ClaimedChunks instance;
    private final Map<ChunkDimPos, ClaimedChunk> chunks = new HashMap<>();

    public static boolean isActive() { return instance != null; }

    public ClaimedChunk getChunk(ChunkDimPos pos) { return chunks.get(pos); }

    public void addChunk(ClaimedChunk chunk) { chunks.put(chunk.getPos(), chunk); }
}
