// Stand-in for LaunchWrapper's Launch: holds the game's class loader.
package net.minecraft.launchwrapper;

public class Launch {
    public static LaunchClassLoader classLoader;
}
