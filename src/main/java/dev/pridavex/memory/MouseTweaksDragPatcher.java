/*
 * Parses a class into an ASM tree and rewrites one method, only when the class is the Mouse Tweaks
 * handler. It picks the handler's instance GuiContainer field, finds
 * disableRMBDraggingFunctionality()Z, and swaps its body for a short load-and-call to the hook.
 * The class is then written back with COMPUTE_MAXS. Any other class, or one already patched,
 * returns the same byte array it was given.
 */
package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Makes Mouse Tweaks' GuiContainerHandler.disableRMBDraggingFunctionality cancel the screen's
 * right-button drag split once, through RightDragCancellation.
 */
final class MouseTweaksDragPatcher implements Opcodes {
    static final String TARGET = "yalter/mousetweaks/handlers/GuiContainerHandler";
    private static final String HOOK = "com/bean/beanutils/compat/mousetweaks/RightDragCancellation";
    private static final String GUI = "Lnet/minecraft/client/gui/inventory/GuiContainer;";

    private MouseTweaksDragPatcher() {}

    /**
     * Replaces the method body with {@code return RightDragCancellation.cancel(this.<gui field>)},
     * using the handler's one instance field of type GuiContainer. Without that method or field,
     * or with the hook already called, the input comes back unchanged.
     */
    static byte[] patch(byte[] original) {
        ClassNode cls = new ClassNode();
        new ClassReader(original).accept(cls, 0);
        if (!TARGET.equals(cls.name)) return original;
        FieldNode gui = null;
        for (FieldNode field : cls.fields) {
            // With several matching instance fields the last one declared wins, since each match
            // overwrites gui.
            if (GUI.equals(field.desc) && (field.access & ACC_STATIC) == 0) gui = field;
        }
        for (MethodNode method : cls.methods) {
            // A missing field skips every method, so patch falls through to return the input.
            if (gui == null || !"disableRMBDraggingFunctionality".equals(method.name) || !"()Z".equals(method.desc)) {
                continue;
            }
            for (AbstractInsnNode insn : method.instructions) {
                if (insn instanceof MethodInsnNode && HOOK.equals(((MethodInsnNode) insn).owner)) return original;
            }
            // Try blocks and the local variable table point at labels that clear removes, so they
            // are dropped too; keeping them would hand the writer dangling labels.
            method.instructions.clear();
            method.tryCatchBlocks.clear();
            method.localVariables = null;
            // The stack peaks at one slot: this, then its field in its place, then the int result.
            // COMPUTE_MAXS works that out.
            method.instructions.add(new VarInsnNode(ALOAD, 0));
            method.instructions.add(new FieldInsnNode(GETFIELD, cls.name, gui.name, GUI));
            method.instructions.add(new MethodInsnNode(INVOKESTATIC, HOOK, "cancel", "(" + GUI + ")Z", false));
            method.instructions.add(new InsnNode(IRETURN));
            // No frames are computed, and the new body has no branch, so it needs none.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            cls.accept(writer);
            return writer.toByteArray();
        }
        return original;
    }
}
