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
 * EntityAgeable.setSize only records a new size (ageWidth/ageHeight) after the first call, so a
 * Lucraft size change made through setSize never reaches an animal's hitbox. Each return of
 * setSize gets setScaleForAge(isChild()), which applies the recorded size at the current growth
 * scale; later growth changes scale that same recorded size.
 */
final class AnimalGrowthPatcher implements Opcodes {
    static final String TARGET = "net/minecraft/entity/EntityAgeable";

    private AnimalGrowthPatcher() {}

    static boolean isTarget(String name) {
        return name != null && TARGET.equals(name.replace('.', '/'));
    }

    static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!TARGET.equals(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        for (MethodNode method : node.methods) {
            boolean srg = "func_70105_a".equals(method.name);
            if (!srg && !"setSize".equals(method.name) || !"(FF)V".equals(method.desc)) continue;
            String rescale = srg ? "func_98054_a" : "setScaleForAge";
            String isChild = srg ? "func_70631_g_" : "isChild";
            boolean changed = false;
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                // An existing call to setScaleForAge marks a method patched before.
                if (insn instanceof MethodInsnNode && rescale.equals(((MethodInsnNode) insn).name)) return original;
                if (insn.getOpcode() != RETURN) continue;
                InsnList hook = new InsnList();
                hook.add(new VarInsnNode(ALOAD, 0));
                hook.add(new VarInsnNode(ALOAD, 0));
                hook.add(new MethodInsnNode(INVOKEVIRTUAL, TARGET, isChild, "()Z", false));
                hook.add(new MethodInsnNode(INVOKEVIRTUAL, TARGET, rescale, "(Z)V", false));
                method.instructions.insertBefore(insn, hook);
                changed = true;
            }
            if (!changed) return original;
            // Only straight-line code is added before returns, so the existing frames stay valid.
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            return writer.toByteArray();
        }
        return original;
    }
}
