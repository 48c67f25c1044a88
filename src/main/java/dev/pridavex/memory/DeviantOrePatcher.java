package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Deviant's projectile chooses an ore's conversion from the block of the state it hits. The patch
 * passes every IBlockState.getBlock() result in the projectile through HOOK, which reads a
 * deepslate ore as its stone ore, so the deepslate variants convert as the stone ones do.
 */
final class DeviantOrePatcher implements Opcodes {
    static final String TARGET = "com/deviant/entity/EntityDeviantProjectile";
    static final String HOOK = "com/bean/beanutils/compat/deviant/DeviantOres";
    private static final String BLOCK = "Lnet/minecraft/block/Block;";

    private DeviantOrePatcher() {}

    static boolean isTarget(String name) {
        return name != null && TARGET.equals(name.replace('.', '/'));
    }

    /** Returns the input for another class, a class that reads no block, or one patched before. */
    static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!TARGET.equals(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        boolean changed = false;
        for (MethodNode method : node.methods) {
            for (AbstractInsnNode instruction : method.instructions.toArray()) {
                if (!(instruction instanceof MethodInsnNode)) continue;
                MethodInsnNode call = (MethodInsnNode) instruction;
                if (HOOK.equals(call.owner)) return original;
                if (!"net/minecraft/block/state/IBlockState".equals(call.owner) || !"func_177230_c".equals(call.name)
                        || !("()" + BLOCK).equals(call.desc)) {
                    continue;
                }
                // The block on the stack is replaced by its stone form: same type, same depth.
                method.instructions.insert(call,
                    new MethodInsnNode(INVOKESTATIC, HOOK, "stoneOre", "(" + BLOCK + ")" + BLOCK, false));
                changed = true;
            }
        }
        if (!changed) return original;
        ClassWriter writer = new ClassWriter(reader, 0);
        node.accept(writer);
        return writer.toByteArray();
    }
}
