// JerHeightPatcher's template: JER's WorldGenEntry reading heights from the distribution's getMinY.
package jeresources.entry;

import java.util.Map;
import java.util.TreeMap;

import jeresources.api.distributions.DistributionBase;
import jeresources.api.drop.LootDrop;
import jeresources.api.restrictions.Restriction;

import net.minecraft.item.ItemStack;

public class WorldGenEntry {
    private final ItemStack block;
    private final DistributionBase distribution;
    private final Restriction restriction;
    private final boolean silkTouch;
    private final LootDrop[] drops;
    private int minY;
    private int maxY;

    public WorldGenEntry(ItemStack block, DistributionBase distribution, Restriction restriction, boolean silkTouch, LootDrop... drops) {
        this.block = block; this.distribution = distribution; this.restriction = restriction; this.silkTouch = silkTouch; this.drops = drops;
        calcChances();
    }

    /** Finds the lowest and highest height with a chance; index 0 is the distribution's getMinY. */
    private void calcChances() {
        float[] chances = distribution.getDistribution();
        // If no chance is above 0, minY stays above maxY, so getChances returns an empty map and
        // the average is 0.
        minY = Integer.MAX_VALUE;
        maxY = Integer.MIN_VALUE;
        for (int i = 0; i < chances.length; i++) {
            if (chances[i] > 0) {
                minY = Math.min(minY, i + distribution.getMinY());
                // Indices rise, so the last positive chance sets maxY without a comparison. For
                // example, getMinY -64 with chances {0, 0.5, 0, 0.2} gives minY -63 and maxY -61.
                maxY = i + distribution.getMinY();
            }
        }
    }

    public Map<Integer, Float> getChances() {
        Map<Integer, Float> chances = new TreeMap<>();
        // Heights between minY and maxY whose chance is 0 are still listed. Subtracting getMinY
        // turns a height back into an index, so height -62 reads index 2.
        for (int y = minY; y <= maxY; y++) chances.put(y, distribution.getDistribution()[y - distribution.getMinY()]);
        return chances;
    }

    public float getAverageBlockCountPerChunk() {
        float count = 0;
        // Each chance from minY to maxY is scaled by 256 and summed, so the chances {0.5, 0, 0.2}
        // give 179.2.
        for (int y = minY; y <= maxY; y++) count += distribution.getDistribution()[y - distribution.getMinY()] * 256;
        return count;
    }
}
