/*
 * Holds four world-generation toggles as static flags and fills them from a Forge Configuration
 * under one category. Until load runs, each flag keeps its initializer, which matches the default
 * that load passes for it. Each option's description states that changes need a restart.
 */
package com.bean.beanutils.config;

import net.minecraftforge.common.config.Configuration;

public final class WorldgenPerformanceConfig {

    private static final String CATEGORY = "worldgen performance";

    /**
     * Volatile, so values written by load are visible to worldgen threads reading the flags later.
     */
    public static volatile boolean preventTaigaCascadingChunkLoads = true;
    public static volatile boolean preventFfdWaterloggingChunkLoads = true;
    public static volatile boolean deferFfdImmediateLiquidCascades = true;
    public static volatile boolean disableFfdUnderwaterMagma = false;

    private WorldgenPerformanceConfig() {
    }

    /**
     * getBoolean creates any missing entry with the given default and comment. load itself never
     * saves the configuration, so writing the file back is left to the caller.
     */
    public static void load(Configuration config) {
        config.addCustomCategoryComment(
            CATEGORY,
            "World generation and fluid tick performance options."
        );
        preventTaigaCascadingChunkLoads = config.getBoolean(
            "preventTaigaCascadingChunkLoads",
            CATEGORY,
            true,
            "Use client-update/no-observer placement flags for TAIGA descending and stone-variant ores. This preserves ore positions and RNG while avoiding neighbor notifications that can recursively generate adjacent chunks. Restart required."
        );
        preventFfdWaterloggingChunkLoads = config.getBoolean(
            "preventFfdWaterloggingChunkLoads",
            CATEGORY,
            true,
            "Skip Farmer's Future Delight fluid-mixing checks across an unloaded chunk boundary. Mixing is evaluated normally after the neighboring chunk is loaded. Restart required."
        );
        deferFfdImmediateLiquidCascades = config.getBoolean(
            "deferFfdImmediateLiquidCascades",
            CATEGORY,
            true,
            "With FFD installed, queue vanilla-liquid updates during synchronous chunk population for normal server ticks instead of executing them recursively on the chunk-generation call stack. Existing chunks are unchanged. Restart required."
        );
        disableFfdUnderwaterMagma = config.getBoolean(
            "disableFfdUnderwaterMagma",
            CATEGORY,
            false,
            "Skip Farmer's Future Delight's underwater magma generator in new chunks. Existing magma blocks are unaffected. Restart required."
        );
    }
}
