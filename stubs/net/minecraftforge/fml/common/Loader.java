// Stand-in for Forge's Loader: the mods present in this run are listed, comma-separated, in the system property beanutils.loadedMods.
package net.minecraftforge.fml.common;

import java.util.Arrays;

public class Loader {
    public static boolean isModLoaded(String modId) {
        return Arrays.asList(System.getProperty("beanutils.loadedMods", "").split(",")).contains(modId);
    }
}
