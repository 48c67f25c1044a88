/*
 * Caps the int that ExtractorRecipe.getRequiredEnergy returns at MAX_ENERGY by placing
 * Math.min(value, MAX_ENERGY) before each of its int returns. isCapped recognises returns capped
 * by an earlier pass, so a repeat pass returns the input unchanged, as does any other class.
 */
package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Lucraft Core and its addons register extractor recipes as instances of one recipe class, so
 * capping the value its getRequiredEnergy returns caps every recipe, whoever registered it.
 */
final class ExtractorEnergyPatcher implements Opcodes {
    static final String TARGET = "lucraft/mods/lucraftcore/extractor/ExtractorRecipe";
    /**
     * A recipe asking 250000 now needs 100000; one asking 40000 keeps 40000.
     */
    static final int MAX_ENERGY = 100000;

    private ExtractorEnergyPatcher() {}

    static boolean isTarget(String name) {
        return name != null && TARGET.equals(name.replace('.', '/'));
    }

    static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!TARGET.equals(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        boolean changed = false;
        for (MethodNode method : node.methods) {
            if (!"getRequiredEnergy".equals(method.name) || !"()I".equals(method.desc)) continue;
            // The snapshot keeps the inserted instructions out of this loop.
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                if (insn.getOpcode() != IRETURN || isCapped(insn)) continue;
                // The returned int becomes Math.min(value, MAX_ENERGY).
                InsnList cap = new InsnList();
                cap.add(new LdcInsnNode(MAX_ENERGY));
                cap.add(new MethodInsnNode(INVOKESTATIC, "java/lang/Math", "min", "(II)I", false));
                method.instructions.insertBefore(insn, cap);
                changed = true;
            }
        }
        if (!changed) return original;
        // The stack grows by one, the constant beside the value, so COMPUTE_MAXS resizes it; no
        // branch is added, so the frames read with the reader stay valid.
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }

    /** A return right after Math.min of MAX_ENERGY was capped by an earlier pass. */
    private static boolean isCapped(AbstractInsnNode returnInsn) {
        // Matches the exact tail this patch inserts: an LDC of MAX_ENERGY, then a java/lang/Math
        // call, right before the return.
        AbstractInsnNode min = returnInsn.getPrevious();
        return min instanceof MethodInsnNode && "java/lang/Math".equals(((MethodInsnNode) min).owner)
                && min.getPrevious() instanceof LdcInsnNode
                && Integer.valueOf(MAX_ENERGY).equals(((LdcInsnNode) min.getPrevious()).cst);
    }
}
