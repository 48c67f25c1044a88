// Stand-in for Forge's IItemHandler: the inventory of a block entity, entity or item.
package net.minecraftforge.items;

public interface IItemHandler {
}
