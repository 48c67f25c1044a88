// Stand-in for AgriCraft's IAgriCrop API.
package com.infinityraider.agricraft.api.v1.crop;

import java.util.function.Consumer;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public interface IAgriCrop {
    boolean isCrossCrop();

    boolean canBeHarvested();

    boolean onHarvest(Consumer<ItemStack> consumer, EntityPlayer player);
}
