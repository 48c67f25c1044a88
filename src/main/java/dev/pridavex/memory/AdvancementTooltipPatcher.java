package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Guards the first-word lookup in GuiAdvancement.findOptimalLines: split(" ")[0] on a line of
 * only spaces gives an empty array, which the patched code reads as an empty word.
 */
public final class AdvancementTooltipPatcher implements Opcodes {
    static final String TARGET = "net/minecraft/client/gui/advancements/GuiAdvancement";

    private AdvancementTooltipPatcher() {}

    /** Called from the patched tooltip code in place of the element read {@code [0]}. */
    public static String firstWord(String[] words) {
        return words.length == 0 ? "" : words[0];
    }

    /**
     * Replaces each ICONST_0, AALOAD that directly follows String.split(String) with a call to
     * firstWord. A patched class has no such pair left, so it comes back as the same array.
     */
    static byte[] patch(byte[] original) {
        ClassNode cls = new ClassNode();
        new ClassReader(original).accept(cls, 0);
        if (!TARGET.equals(cls.name)) return original;
        boolean changed = false;
        for (MethodNode method : cls.methods) {
            if (!"findOptimalLines".equals(method.name) && !"func_192995_a".equals(method.name)) continue;
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                if (!(insn instanceof MethodInsnNode) || !"java/lang/String".equals(((MethodInsnNode) insn).owner)
                        || !"split".equals(((MethodInsnNode) insn).name)) continue;
                // A split result is always used, so the instructions after it exist.
                AbstractInsnNode index = insn.getNext();
                AbstractInsnNode load = index.getNext();
                if (index.getOpcode() != ICONST_0 || load.getOpcode() != AALOAD) continue;
                method.instructions.remove(index);
                method.instructions.set(load, new MethodInsnNode(INVOKESTATIC,
                        Type.getInternalName(AdvancementTooltipPatcher.class), "firstWord",
                        "([Ljava/lang/String;)Ljava/lang/String;", false));
                changed = true;
            }
        }
        if (!changed) return original;
        // The stack shape is unchanged, so the original frames and sizes still hold.
        ClassWriter writer = new ClassWriter(0);
        cls.accept(writer);
        return writer.toByteArray();
    }
}
