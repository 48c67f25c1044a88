/*
 * Tests a rectangle of chunk coordinates in one dimension for any valid FTB Utilities claim, on
 * behalf of MeteorClaimProtection.
 */
package com.bean.beanutils.compat.meteorcharms;

import com.feed_the_beast.ftblib.lib.math.ChunkDimPos;
import com.feed_the_beast.ftbutilities.data.ClaimedChunk;
import com.feed_the_beast.ftbutilities.data.ClaimedChunks;

/**
 * Keeps the FTB Utilities claim lookup in its own class.
 */
@SuppressWarnings({"MissingDeprecated", "deprecation"})
public final class FtbMeteorClaimAccess {
    private FtbMeteorClaimAccess() {}

    public static boolean intersects(int dimension, int west, int east, int north, int south) {
        // Bounds are inclusive chunk coordinates. The result is false when the claim system is
        // inactive or when west > east or north > south, and the scan stops at the first valid
        // claim.
        if (!ClaimedChunks.isActive()) return false;
        for (int x = west; x <= east; ++x) {
            for (int z = north; z <= south; ++z) {
                ClaimedChunk claim = ClaimedChunks.instance.getChunk(new ChunkDimPos(x, z, dimension));
                if (claim != null && !claim.isInvalid()) return true;
            }
        }
        return false;
    }
}
