package com.bean.beanutils.compat.justdirethings;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.items.CapabilityItemHandler;

/** Which blocks the Paradox machine's snapshots take in; called by the class ParadoxBlockPatcher patches. */
public final class ParadoxSnapshots {
    private ParadoxSnapshots() {}

    /**
     * Every block except one whose block entity exposes an item handler (on any side): restoring
     * such a block would bring back items that were taken out after the snapshot.
     */
    public static boolean canSnapshot(World world, BlockPos pos) {
        TileEntity tile = world.func_175625_s(pos);
        return tile == null || !tile.hasCapability(CapabilityItemHandler.ITEM_HANDLER_CAPABILITY, null);
    }
}
