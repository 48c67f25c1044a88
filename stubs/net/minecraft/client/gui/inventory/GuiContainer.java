// Stand-in for Minecraft 1.12.2's GuiContainer: the drag-splitting state its mouse handling keeps.
package net.minecraft.client.gui.inventory;

import java.util.HashSet;
import java.util.Set;

public class GuiContainer {
    /** dragSplittingSlots */
    protected final Set<Object> field_147008_s = new HashSet<>();
    /** dragSplitting */
    protected boolean field_147007_t;
    /** dragSplittingButton */
    private int field_146988_G;
    /** ignoreMouseUp */
    private boolean field_146995_H;
}
