// Stand-in for JustEnoughResources' WorldGenEntry: an ore, where it generates and what it drops.
package jeresources.entry;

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

    public WorldGenEntry(ItemStack block, DistributionBase distribution, Restriction restriction, boolean silkTouch, LootDrop... drops) {
        this.block = block; this.distribution = distribution; this.restriction = restriction; this.silkTouch = silkTouch; this.drops = drops;
    }

    public ItemStack getBlock() { return block; }

    public String getDimension() { return restriction.getDimension(); }

    public Restriction getRestriction() { return restriction; }

    public DistributionBase getDistribution() { return distribution; }

    /** The lowest height with a chance; heights here start at 0. */
    public int getMinY() {
        float[] chances = distribution.getDistribution();
        for (int y = 0; y < chances.length; y++) if (chances[y] > 0) return y;
        return 0;
    }
}
