package com.bean.beanutils.compat.torchmaster;

import com.bean.beanutils.compat.jer.HeightBounds;

import net.minecraft.world.World;

/**
 * Called by the patched Feral Flare Lantern in place of its clamp to 0..255.
 */
public final class FeralFlareHeight {
    private FeralFlareHeight() {
    }

    /** Keeps a light's Y inside the world's height; HeightBounds' maxY is exclusive. */
    public static int clampY(int y, World world) {
        HeightBounds bounds = HeightBounds.forWorld(world);
        return Math.max(bounds.minY, Math.min(y, bounds.maxY - 1));
    }
}
