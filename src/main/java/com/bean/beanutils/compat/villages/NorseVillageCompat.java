package com.bean.beanutils.compat.villages;

import java.util.List;

import net.minecraft.world.biome.Biome;
import net.minecraftforge.fml.common.Loader;

/**
 * Reads Heroes Expansion's Norse village switch and biomes by name, so its classes are never
 * referenced directly.
 */
final class NorseVillageCompat {
    private static final String PACKAGE = "lucraft.mods.heroesexpansion.";

    private NorseVillageCompat() {
    }

    /** True only with Heroes Expansion loaded and its Norse village generation switched on. */
    static boolean enabled() {
        return Loader.isModLoaded("heroesexpansion") && (boolean) read("config.HEConfig", "NORSE_VILLAGES");
    }

    /** The biomes that the Norse village generator places villages in. */
    @SuppressWarnings("unchecked")
    static List<Biome> biomes() {
        return (List<Biome>) read("worldgen.norsevillage.MapGenNorseVillage", "VILLAGE_SPAWN_BIOMES");
    }

    private static Object read(String owner, String field) {
        try {
            return Class.forName(PACKAGE + owner).getField(field).get(null);
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Unsupported Heroes Expansion API for Norse villages", error);
        }
    }
}
