/*
 * Registers ModDirectorEarlyTransformer by class name with the current launch class loader, at
 * most once per loader. INSTALLED holds loaders weakly, and the synchronized block makes the check
 * and the registration one step for concurrent callers. With no loader yet, install does nothing.
 */
package dev.pridavex.memory;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.launchwrapper.Launch;
import net.minecraft.launchwrapper.LaunchClassLoader;

public final class ModDirectorEarlyBootstrap {
    private static final Set<ClassLoader> INSTALLED = Collections.newSetFromMap(new WeakHashMap<ClassLoader, Boolean>());

    private ModDirectorEarlyBootstrap() {
    }

    public static void install() {
        LaunchClassLoader loader = Launch.classLoader;
        if (loader == null) {
            return;
        }
        synchronized (INSTALLED) {
            if (INSTALLED.contains(loader)) {
                return;
            }
            loader.registerTransformer("dev.pridavex.memory.ModDirectorEarlyTransformer");
            INSTALLED.add(loader);
        }
    }
}
