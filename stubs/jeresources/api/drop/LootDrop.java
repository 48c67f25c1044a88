// Stand-in for JustEnoughResources' LootDrop.
package jeresources.api.drop;

import net.minecraft.item.ItemStack;

public class LootDrop {
    public final ItemStack item;
    public final float chance;
    public final int fortuneLevel;

    public LootDrop(ItemStack item, float chance, int fortuneLevel) { this.item = item; this.chance = chance; this.fortuneLevel = fortuneLevel; }
}
