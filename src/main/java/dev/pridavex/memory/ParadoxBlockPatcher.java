package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Just Dire Things' Paradox machine asks canSnapshotBlock(World, BlockPos) which blocks of its area
 * a snapshot takes in. Its body becomes a call to ParadoxSnapshots.canSnapshot, which takes in
 * every block except those that hold items, so a rewind cannot duplicate their contents.
 */
final class ParadoxBlockPatcher implements Opcodes {
    static final String TARGET = "com/zzhalex/justdirethings/common/blockentities/ParadoxMachineBE";
    static final String HOOK = "com/bean/beanutils/compat/justdirethings/ParadoxSnapshots";
    private static final String CHECK_DESC = "(Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;)Z";

    private ParadoxBlockPatcher() {}

    static boolean isTarget(String name) {
        return name != null && TARGET.equals(name.replace('.', '/'));
    }

    static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!TARGET.equals(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        for (MethodNode method : node.methods) {
            if (!"canSnapshotBlock".equals(method.name) || !CHECK_DESC.equals(method.desc)) continue;
            for (AbstractInsnNode insn : method.instructions) {
                // A body that already calls the hook was written by an earlier pass.
                if (insn instanceof MethodInsnNode && HOOK.equals(((MethodInsnNode) insn).owner)) return original;
            }
            int world = (method.access & ACC_STATIC) != 0 ? 0 : 1;
            InsnList body = new InsnList();
            body.add(new VarInsnNode(ALOAD, world));
            body.add(new VarInsnNode(ALOAD, world + 1));
            body.add(new MethodInsnNode(INVOKESTATIC, HOOK, "canSnapshot", CHECK_DESC, false));
            body.add(new InsnNode(IRETURN));
            // The new body has no branch, so it needs no stack map frame.
            method.instructions = body;
            method.tryCatchBlocks.clear();
            method.localVariables = null;
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            return writer.toByteArray();
        }
        return original;
    }
}
