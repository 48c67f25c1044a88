/*
 * JER height distribution whose array index 0 stands for a chosen minimum Y rather than Y=0,
 * checked to fit within Y=-256..511.
 */
package com.bean.beanutils.compat.jer;

import jeresources.api.distributions.DistributionBase;
import jeresources.api.distributions.DistributionHelpers;

public final class DistributionOffset extends DistributionBase {
    private final int minY;

    public DistributionOffset(float[] distribution, int minY) {
        super(distribution);
        // The check runs after super because Java requires super first; minY=-64 with 320 entries
        // ends at 256, inside the 512 cap.
        if (distribution.length == 0 || minY < -256 || minY + distribution.length > 512) {
            throw new IllegalArgumentException("Distribution must fit in Y=-256..511");
        }
        this.minY = minY;
        // The mean level comes from array positions, so adding minY turns it into a world height;
        // with minY=-64, a mean at index 70 gives Y=6.
        this.bestHeight = minY + DistributionHelpers.calculateMeanLevel(distribution, distribution.length / 2);
    }

    public int getMinY() { return minY; }
}
