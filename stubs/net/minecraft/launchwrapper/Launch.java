// Stand-in for LaunchWrapper's Launch: holds the game's class loader, and main starts the coremod and the mod as FML does.
package net.minecraft.launchwrapper;

import java.io.File;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Manifest;

public class Launch {
    public static LaunchClassLoader classLoader;

    /**
     * Arguments: [--coremod class] [--mods id,id] --mod class [--mod class ...] [class ...]. Without --coremod the coremod
     * is the FMLCorePlugin of a manifest on the class path; --mods sets Forge's loaded mods.
     */
    public static void main(String[] args) throws Exception {
        String coremod = null;
        List<String> mods = new ArrayList<>();
        List<String> classes = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--coremod")) coremod = args[++i];
            else if (args[i].equals("--mod")) mods.add(args[++i]);
            else if (args[i].equals("--mods")) System.setProperty("beanutils.loadedMods", args[++i]);
            else classes.add(args[i]);
        }
        List<URL> urls = new ArrayList<>();
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) urls.add(new File(path).toURI().toURL());
        classLoader = new LaunchClassLoader(urls.toArray(new URL[0]));
        for (URL url : Collections.list(classLoader.getResources("META-INF/MANIFEST.MF"))) {
            try (InputStream in = url.openStream()) {
                if (coremod == null) coremod = new Manifest(in).getMainAttributes().getValue("FMLCorePlugin");
            }
        }
        if (coremod == null || mods.isEmpty()) throw new IllegalArgumentException("Needs --mod, and --coremod or the mod jar on the class path");

        // As FML does, the coremod's transformer exclusions are added before it is constructed.
        Class<?> plugin = classLoader.loadClass(coremod);
        Annotation exclusions = plugin.getAnnotation(classLoader.loadClass("net.minecraftforge.fml.relauncher.IFMLLoadingPlugin$TransformerExclusions").asSubclass(Annotation.class));
        if (exclusions != null) for (String prefix : (String[]) exclusions.annotationType().getMethod("value").invoke(exclusions)) classLoader.addTransformerExclusion(prefix);
        Object coremodInstance = plugin.getConstructor().newInstance();
        for (String transformer : (String[]) plugin.getMethod("getASMTransformerClass").invoke(coremodInstance)) {
            classLoader.registerTransformer(transformer);
            System.out.println("[Launch] Coremod " + coremod + " registered transformer " + transformer);
        }

        // The mods' classes and Forge's come from the class loader, so they are reached by name. As FML
        // does, every mod gets pre-init, then every mod gets init.
        Class<? extends Annotation> info = classLoader.loadClass("net.minecraftforge.fml.common.Mod").asSubclass(Annotation.class);
        Class<? extends Annotation> handler = classLoader.loadClass("net.minecraftforge.fml.common.Mod$EventHandler").asSubclass(Annotation.class);
        List<Object> instances = new ArrayList<>();
        for (String mod : mods) instances.add(classLoader.loadClass(mod).getConstructor().newInstance());
        for (String phase : new String[] {"FMLPreInitializationEvent", "FMLInitializationEvent"}) {
            Class<?> type = classLoader.loadClass("net.minecraftforge.fml.common.event." + phase);
            for (Object instance : instances) {
                Annotation mod = instance.getClass().getAnnotation(info);
                String modid = (String) info.getMethod("modid").invoke(mod);
                File config = new File("config", modid + ".cfg");
                config.getParentFile().mkdirs();
                Object event = phase.startsWith("FMLPre") ? type.getConstructor(File.class).newInstance(config) : type.getConstructor().newInstance();
                for (Method method : instance.getClass().getMethods()) {
                    if (method.isAnnotationPresent(handler) && method.getParameterTypes()[0].isInstance(event)) method.invoke(instance, event);
                }
                System.out.println("[Launch] Sent " + phase + " to " + modid);
                if (!phase.startsWith("FMLPre") && config.exists()) System.out.println("[Launch] Config of " + modid + ": " + config.getPath());
            }
        }

        for (String name : classes) {
            classLoader.loadClass(name);
            System.out.println("[Launch] Loaded " + name + " through the transformers");
        }
    }
}
