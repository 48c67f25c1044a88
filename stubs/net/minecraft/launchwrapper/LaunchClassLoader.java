// Stand-in for LaunchWrapper's LaunchClassLoader: a URLClassLoader that runs Foundation's explicit
// transformers for a class, then every registered transformer, on each class that it loads itself.
package net.minecraft.launchwrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import top.outlands.foundation.TransformerDelegate;

/**
 * Unlike LaunchWrapper's loader, the parent-first prefixes here are a fixed list that cannot grow,
 * since there is no addClassLoaderExclusion. Each transformer gets the class name as both its name
 * and its transformed name, with no rename step.
 */
public class LaunchClassLoader extends URLClassLoader {
    /** Left to the parent, as LaunchWrapper leaves the JDK, the libraries and itself. */
    private static final String[] EXCLUDED = {"java.", "javax.", "jdk.", "sun.", "org.objectweb.asm.",
        "org.apache.logging.", "org.lwjgl.", "com.google.", "org.junit.", "org.opentest4j.",
        "net.minecraft.launchwrapper.", "top.outlands.foundation."};
    private final List<IClassTransformer> transformers = new ArrayList<>();
    private final List<String> transformerExclusions = new ArrayList<>();

    public LaunchClassLoader(URL[] sources) {
        super(sources, LaunchClassLoader.class.getClassLoader());
    }

    public void registerTransformer(String name) {
        try {
            transformers.add((IClassTransformer) loadClass(name).getConstructor().newInstance());
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Cannot register transformer " + name, error);
        }
    }

    /** Classes under this prefix are still loaded here, but no transformer runs on them. */
    public void addTransformerExclusion(String prefix) {
        transformerExclusions.add(prefix);
    }

    @Override
    public void addURL(URL url) {
        super.addURL(url);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            for (String prefix : EXCLUDED) if (type == null && name.startsWith(prefix)) type = getParent().loadClass(name);
            return type != null ? type : findClass(name);
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes;
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            bytes = in.readAllBytes();
        } catch (IOException error) {
            throw new ClassNotFoundException(name, error);
        }
        for (String prefix : transformerExclusions) if (name.startsWith(prefix)) return defineClass(name, bytes, 0, bytes.length);
        bytes = TransformerDelegate.transform(name, bytes);
        for (IClassTransformer transformer : transformers) bytes = transformer.transform(name, name, bytes);
        return defineClass(name, bytes, 0, bytes.length);
    }
}
