// Stand-in for JustEnoughResources' WorldGenEntry: an ore, where it generates and what it drops.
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

    /** Finds the lowest and highest height with a chance; the distribution's index is the height. */
    private void calcChances() {
        float[] chances = distribution.getDistribution();
        minY = Integer.MAX_VALUE;
        maxY = Integer.MIN_VALUE;
        for (int y = 0; y < chances.length; y++) {
            if (chances[y] > 0) {
                minY = Math.min(minY, y);
                maxY = y;
            }
        }
    }

    /** The chance at each height from the lowest to the highest that has one. */
    public Map<Integer, Float> getChances() {
        Map<Integer, Float> chances = new TreeMap<>();
        for (int y = minY; y <= maxY; y++) chances.put(y, distribution.getDistribution()[y]);
        return chances;
    }

    /** Each height's chance over the 16x16 blocks of a chunk layer, summed. */
    public float getAverageBlockCountPerChunk() {
        float count = 0;
        for (int y = minY; y <= maxY; y++) count += distribution.getDistribution()[y] * 256;
        return count;
    }

    public ItemStack getBlock() { return block; }

    public String getDimension() { return restriction.getDimension(); }

    public Restriction getRestriction() { return restriction; }

    public DistributionBase getDistribution() { return distribution; }

    /** The lowest height with a chance, as calcChances found it. */
    public int getMinY() { return minY; }
}
