package dev.pridavex.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Points Enigmatic Addons' Ice and Fire freeze calls at the legacy Ice and Fire API when only
 * that one is installed. Both APIs offer the same static freeze methods under a different class.
 */
public final class EAddonsFrostPatcher implements Opcodes {
    public static final String TARGET = "net/mx/eaddons/compat/IceAndFireCompat";
    public static final String CURRENT_API = "com/github/alexthe666/iceandfire/api/FrozenApi";
    public static final String LEGACY_API = "com/github/alexthe666/iceandfire/entity/FrozenApi";

    private EAddonsFrostPatcher() {}

    /**
     * Returns the input when the loader has the current API, has no legacy API, or the class
     * already calls the legacy one. Otherwise every call to the current API moves to the legacy
     * one. Throws when there is no freeze call to move, or when the legacy API lacks a called
     * method: the caller reports that the fix cannot be installed.
     */
    public static byte[] patchIfNeeded(byte[] original, ClassLoader loader) {
        if (loader.getResource(CURRENT_API + ".class") != null) {
            return original;
        }
        Set<String> legacy = new HashSet<>();
        try (InputStream stream = loader.getResourceAsStream(LEGACY_API + ".class")) {
            if (stream == null) {
                return original;
            }
            ClassNode api = new ClassNode();
            new ClassReader(stream).accept(api, ClassReader.SKIP_CODE);
            for (MethodNode method : api.methods) {
                legacy.add(method.name + method.desc);
            }
        } catch (IOException error) {
            throw new IllegalStateException("Cannot read the legacy Ice and Fire API", error);
        }

        ClassReader reader = new ClassReader(original);
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        int moved = 0;
        for (MethodNode method : node.methods) {
            for (AbstractInsnNode instruction : method.instructions) {
                if (!(instruction instanceof MethodInsnNode)) {
                    continue;
                }
                MethodInsnNode call = (MethodInsnNode) instruction;
                if (LEGACY_API.equals(call.owner)) {
                    return original;
                }
                if (!CURRENT_API.equals(call.owner)) {
                    continue;
                }
                if (!legacy.contains(call.name + call.desc)) {
                    throw new IllegalStateException("Legacy Ice and Fire has no " + call.name + call.desc);
                }
                call.owner = LEGACY_API;
                moved++;
            }
        }
        if (moved == 0) {
            throw new IllegalStateException("No Ice and Fire freeze call in " + node.name);
        }
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
