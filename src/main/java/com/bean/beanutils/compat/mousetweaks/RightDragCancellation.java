package com.bean.beanutils.compat.mousetweaks;

import java.lang.reflect.Field;
import java.util.Set;

import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraftforge.fml.relauncher.ReflectionHelper;

/**
 * Cancels a vanilla right-button drag split the way GuiContainer itself cancels one: the drag ends,
 * its slots are forgotten and the next mouse release is ignored once.
 */
public final class RightDragCancellation {
    private static final Field SLOTS = ReflectionHelper.findField(GuiContainer.class, "field_147008_s", "dragSplittingSlots");
    private static final Field SPLITTING = ReflectionHelper.findField(GuiContainer.class, "field_147007_t", "dragSplitting");
    private static final Field BUTTON = ReflectionHelper.findField(GuiContainer.class, "field_146988_G", "dragSplittingButton");
    private static final Field IGNORE_UP = ReflectionHelper.findField(GuiContainer.class, "field_146995_H", "ignoreMouseUp");

    private RightDragCancellation() {}

    /**
     * Returns true when a right-button drag split was running and is now cancelled. Once
     * cancelled the drag is no longer running, so a second call returns false.
     */
    public static boolean cancel(GuiContainer gui) {
        try {
            if (!SPLITTING.getBoolean(gui) || BUTTON.getInt(gui) != 1) return false;
            SPLITTING.setBoolean(gui, false);
            ((Set<?>) SLOTS.get(gui)).clear();
            IGNORE_UP.setBoolean(gui, true);
            return true;
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Could not cancel the container's right-button drag", exception);
        }
    }
}
