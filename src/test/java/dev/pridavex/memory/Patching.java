/*
 * Test helpers that build small Java 8 classes in memory with ASM tree nodes and write them to
 * bytes with computed stack frames. They run those bytes through ResourcePathTransformer and
 * define the result in a fresh class loader. A test calls type, then method once per member, and
 * fills each method node with instructions. It then calls write, transform, Loader.with and load
 * in that order. Each Loader keeps its own map, so classes given to different loaders are defined
 * separately.
 */
package dev.pridavex.memory;

import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/** Builds small target classes with ASM, sends them through the transformer and loads them. */
final class Patching implements Opcodes {
    private Patching() {}

    static byte[] transform(String name, byte[] bytes) {
        // The transformer gets the dotted class name as both its name and its transformed name,
        // because tests pass internal slash names.
        return new ResourcePathTransformer().transform(name.replace('/', '.'), name.replace('/', '.'), bytes);
    }

    static ClassNode type(String name, String superName, String... interfaces) {
        ClassNode node = new ClassNode();
        node.visit(V1_8, ACC_PUBLIC | ACC_SUPER, name, null, superName, interfaces);
        return node;
    }

    /** Adds a method; its code is written through the returned node. */
    static MethodNode method(ClassNode owner, int access, String name, String desc) {
        MethodNode method = new MethodNode(access, name, desc, null, null);
        owner.methods.add(method);
        return method;
    }

    static byte[] write(ClassNode node) {
        // COMPUTE_FRAMES makes ASM merge types at branch points. Answering java/lang/Object for
        // every pair stops the default lookup, which loads both classes through a class loader,
        // and the classes being built may not be loadable yet.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected String getCommonSuperClass(String one, String two) {
                return "java/lang/Object";
            }
        };
        node.accept(writer);
        return writer.toByteArray();
    }

    /** A loader that defines the given classes itself, ahead of any stand-in of the same name. */
    static final class Loader extends ClassLoader {
        private final Map<String, byte[]> classes = new HashMap<>();

        Loader() {
            // The parent is the loader of the test classes, so the generated code can refer to
            // test helpers and to the game classes on the test class path.
            super(Patching.class.getClassLoader());
        }

        Loader with(String name, byte[] bytes) {
            // Keys are stored in dotted form, the form loadClass receives, so callers may pass
            // slash or dot names.
            classes.put(name.replace('/', '.'), bytes);
            return this;
        }

        Class<?> load(String name) throws ClassNotFoundException {
            return loadClass(name.replace('/', '.'));
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Bytes registered through with are defined here before delegating, so they win over a
            // class of the same name the parent could find. A class this loader already defined is
            // returned again instead of being defined twice. Any name without bytes goes to the
            // parent, and the per-name lock keeps concurrent loads of one name from both reaching
            // defineClass.
            synchronized (getClassLoadingLock(name)) {
                Class<?> type = findLoadedClass(name);
                byte[] bytes = classes.get(name);
                if (type == null && bytes != null) type = defineClass(name, bytes, 0, bytes.length);
                return type != null ? type : super.loadClass(name, resolve);
            }
        }
    }
}
