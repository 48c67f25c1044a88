package com.bean.beanutils.compat.sophisticated;

import net.minecraft.client.gui.Gui;

/** Draws a slot background that would run past its 256-pixel texture as repeated tiles. */
public final class SlotBackgroundTiles {
    private static final int TEXTURE = 256;
    private static final int SLOT = 18;

    private SlotBackgroundTiles() {}

    /**
     * Called in place of Gui.drawTexturedModalRect. A rectangle that fits the texture is drawn as
     * before. A taller one repeats the whole 18-pixel slot rows found between v and the texture's
     * bottom, so rows stay aligned and nothing past the texture is sampled.
     */
    public static void draw(Gui gui, int x, int y, int u, int v, int width, int height) {
        int tile = (TEXTURE - v) / SLOT * SLOT;
        if (v + height <= TEXTURE || tile <= 0) {
            gui.func_73729_b(x, y, u, v, width, height);
            return;
        }
        for (int drawn = 0; drawn < height; drawn += tile) {
            gui.func_73729_b(x, y + drawn, u, v, width, Math.min(tile, height - drawn));
        }
    }
}
