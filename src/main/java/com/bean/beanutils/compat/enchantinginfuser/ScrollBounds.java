package com.bean.beanutils.compat.enchantinginfuser;

import java.util.List;

/** Keeps Enchanting Infuser's scrolling list position on one of its entries. */
public final class ScrollBounds {
    private ScrollBounds() {}

    /** Clamps the position to 0 .. size - 1; an empty list gives 0. */
    public static int clamp(int position, List<?> entries) {
        return Math.max(0, Math.min(position, entries.size() - 1));
    }
}
