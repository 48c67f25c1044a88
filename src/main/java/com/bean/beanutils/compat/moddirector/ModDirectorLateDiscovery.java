/*
 * Makes a mod jar downloaded after startup usable in the running game. afterInstall reads the
 * definition by reflection and skips jars that are not marked for injection or that declare
 * tweakers, core plugins or mixin settings. It then adds the jar to the launch class loader. When
 * Cleanroom's discoverer is present, afterInstall first registers the jar through
 * registerWithDiscoverer, which changes the discoverer's private state by reflection while locking
 * on that discoverer instance. Any failure in afterInstall is rethrown as IllegalStateException
 * naming the jar.
 */
package com.bean.beanutils.compat.moddirector;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import net.minecraft.launchwrapper.Launch;
import net.minecraft.launchwrapper.LaunchClassLoader;

import org.apache.logging.log4j.LogManager;

/** Registers a downloaded mod jar in the current launch. */
public final class ModDirectorLateDiscovery {
    private ModDirectorLateDiscovery() {}

    public static void afterInstall(Object definition) {
        File jar = null;
        try {
            if (!(boolean) definition.getClass().getMethod("shouldInject").invoke(definition)) return;
            jar = ((Path) definition.getClass().getMethod("getFile").invoke(definition))
                .toAbsolutePath().normalize().toFile();
            LaunchClassLoader launch = Launch.classLoader;
            // A jar that needs a tweaker, core plugin or mixins is left out entirely: it is
            // neither discovered nor added to the class loader.
            if (!isPlainJar(jar)) return;
            Class<?> discoverer;
            try {
                // The class is loaded through the launch loader without initialization, so probing
                // for Cleanroom runs none of its static code.
                discoverer = Class.forName("com.cleanroommc.discovery.CleanroomModDiscoverer", false, launch);
            } catch (ClassNotFoundException vanillaForge) {
                // Without Cleanroom, only make the jar visible to the class loader.
                launch.addURL(jar.toURI().toURL());
                return;
            }
            Object discovery = discoverer.getMethod("instance").invoke(null);
            boolean registered = registerWithDiscoverer(discoverer, discovery, jar);
            // The URL is added only after registration, so a rejected registration throws before
            // the class loader can see the jar. A jar that was already discovered is still added.
            launch.addURL(jar.toURI().toURL());
            LogManager.getLogger("BeanUtils/ModDirector").info(
                registered ? "Registered downloaded mod {} in Cleanroom discovery for this launch"
                           : "Downloaded mod {} was already discovered; skipping duplicate",
                jar.getName()
            );
        } catch (Exception e) {
            throw new IllegalStateException("Cannot register downloaded mod in the current launch: " + jar, e);
        }
    }

    public static boolean isPlainJar(File jar) throws Exception {
        try (JarFile file = new JarFile(jar)) {
            Manifest manifest = file.getManifest();
            // A sibling file named after the jar plus .meta replaces the embedded manifest unless
            // the system property forge.disable_external_manifest is true.
            File external = new File(jar.getAbsolutePath() + ".meta");
            if (external.isFile() && !Boolean.getBoolean("forge.disable_external_manifest")) {
                try (InputStream stream = new FileInputStream(external)) {
                    manifest = new Manifest(stream);
                }
            }
            if (manifest == null) return true;
            Attributes attrs = manifest.getMainAttributes();
            return attrs.getValue("TweakClass") == null
                && attrs.getValue("FMLCorePlugin") == null
                && attrs.getValue("MixinConfigs") == null
                && attrs.getValue("MixinConnector") == null;
        }
    }

    /** Registers one file with Cleanroom's discoverer; returns false if it was already discovered. */
    public static boolean registerWithDiscoverer(Class<?> discovererType, Object discoverer, File input) throws Exception {
        // The path is normalized again because the discovered-files lookup depends on File
        // equality, however the caller built the path.
        File jar = input.toPath().toAbsolutePath().normalize().toFile();
        // Every access to discoveredFiles in this method runs under the discoverer's monitor, so
        // two calls here for the same jar cannot both pass the containsKey check.
        synchronized (discoverer) {
            Field discoveredFiles = discovererType.getDeclaredField("discoveredFiles");
            discoveredFiles.setAccessible(true);
            Map<Object, Object> discovered = (Map<Object, Object>) discoveredFiles.get(discoverer);
            if (discovered.containsKey(jar)) return false;
            // When the older scan(File) or scan(File, boolean) signature exists, that scanner does
            // the whole registration itself, and the check at the end confirms it put the jar in
            // the map.
            Method legacyScan = findLegacyScanner(discovererType);
            if (legacyScan != null) {
                legacyScan.setAccessible(true);
                if (legacyScan.getParameterCount() == 1) legacyScan.invoke(discoverer, jar);
                else legacyScan.invoke(discoverer, jar, false);
            } else {
                Method scan = discovererType.getDeclaredMethod("scan", File.class, boolean.class, byte[][].class);
                scan.setAccessible(true);
                ClassLoader loader = discovererType.getClassLoader();
                Class<?> factory = Class.forName("net.minecraftforge.fml.common.ModContainerFactory", true, loader);
                Map<?, ?> modTypes = (Map<?, ?>) factory.getField("modTypes").get(null);
                List<byte[]> descriptors = new ArrayList<>();
                // The scan is told which annotations to look for as UTF-8 JVM type descriptors:
                // every annotation type in ModContainerFactory.modTypes plus three
                // mixin-configuration annotations.
                for (Object annotation : modTypes.keySet()) {
                    descriptors.add(((String) annotation.getClass().getMethod("getDescriptor")
                        .invoke(annotation)).getBytes(StandardCharsets.UTF_8));
                }
                for (String descriptor : new String[] {
                    "Lcom/cleanroommc/cleanmix/MixinConfiguration;",
                    "Lzone/rong/mixinbooter/util/MixinConfiguration;",
                    "Lfermiumbooter/annotations/MixinConfig;"
                }) {
                    descriptors.add(descriptor.getBytes(StandardCharsets.UTF_8));
                }
                Object found = scan.invoke(
                    discoverer, jar, false, descriptors.toArray(new byte[0][]));
                Class<?> scanType = found.getClass();
                List<?> modIds = (List<?>) scanType.getMethod("modIds").invoke(found);
                // Every mod id is checked before any is recorded. A built-in id, or one already
                // supplied by a different file, therefore throws while nothing is recorded for
                // this jar.
                for (Object modId : modIds) {
                    if ((boolean) discovererType.getMethod("isModBuiltIn", String.class).invoke(discoverer, modId)) {
                        throw new IllegalStateException("Downloaded jar declares built-in mod " + modId);
                    }
                    Set<?> sources = (Set<?>) discovererType.getMethod("modSources", String.class)
                        .invoke(discoverer, modId);
                    if (!sources.isEmpty() && !sources.contains(jar)) {
                        throw new IllegalStateException("Duplicate downloaded mod " + modId + " from " + sources);
                    }
                }
                Method recordMod = discovererType.getDeclaredMethod("recordMod", String.class, File.class);
                recordMod.setAccessible(true);
                for (Object modId : modIds) recordMod.invoke(discoverer, modId, jar);
                discovered.put(jar, found);
                // Only a scan result of type FML sets hasForgeMods; any other type leaves the flag
                // as it was.
                if ("FML".equals(scanType.getMethod("modType").invoke(found))) {
                    Field hasForgeMods = discovererType.getDeclaredField("hasForgeMods");
                    hasForgeMods.setAccessible(true);
                    hasForgeMods.setBoolean(discoverer, true);
                }
            }
            // This guards the legacy path, where the scanner itself must have added the jar.
            if (!discovered.containsKey(jar)) throw new IllegalStateException("Cleanroom did not publish " + jar);
            return true;
        }
    }

    private static Method findLegacyScanner(Class<?> type) {
        // Tries scan(File) first, then scan(File, boolean). A null result selects the
        // three-argument scan.
        try { return type.getDeclaredMethod("scan", File.class); }
        catch (NoSuchMethodException modern) {
            try { return type.getDeclaredMethod("scan", File.class, boolean.class); }
            catch (NoSuchMethodException absent) { return null; }
        }
    }
}
