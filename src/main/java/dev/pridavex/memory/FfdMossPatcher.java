package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * FFD's moss block spreads, when bonemealed, onto the states that its isMossReplaceable(IBlockState)
 * accepts. The patch passes each result of that method through HOOK, which also accepts deepslate,
 * tuff and gravel.
 */
final class FfdMossPatcher implements Opcodes {
    static final String TARGET = "xy177/farmersfuturedelight/common/block/BlockMoss";
    static final String HOOK = "com/bean/beanutils/compat/ffd/FfdMossSpread";
    private static final String STATE = "Lnet/minecraft/block/state/IBlockState;";

    private FfdMossPatcher() {}

    static boolean isTarget(String name) {
        return name != null && TARGET.equals(name.replace('.', '/'));
    }

    /** Returns the input for another class, a class without the method, or one patched before. */
    static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!TARGET.equals(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        boolean changed = false;
        for (MethodNode method : node.methods) {
            if (!"isMossReplaceable".equals(method.name) || !("(" + STATE + ")Z").equals(method.desc)) continue;
            // The state is the first argument: local 0 in a static method, else local 1.
            int state = (method.access & ACC_STATIC) != 0 ? 0 : 1;
            // A snapshot, so the calls inserted here are not met again.
            for (AbstractInsnNode instruction : method.instructions.toArray()) {
                // Every return of a patched method follows a HOOK call, so one is met first.
                if (instruction instanceof MethodInsnNode && HOOK.equals(((MethodInsnNode) instruction).owner)) {
                    return original;
                }
                if (instruction.getOpcode() != IRETURN) continue;
                // Stack: [replaceable] becomes [replaceable, state], then HOOK's answer.
                InsnList widen = new InsnList();
                widen.add(new VarInsnNode(ALOAD, state));
                widen.add(new MethodInsnNode(INVOKESTATIC, HOOK, "canSpreadOnto", "(Z" + STATE + ")Z", false));
                method.instructions.insertBefore(instruction, widen);
                changed = true;
            }
        }
        if (!changed) return original;
        // No branch is added, so the frames stay valid; only the stack grows by one.
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
