package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/** Makes Sophisticated Core's storage screen tile slot backgrounds taller than their texture. */
public final class StorageSlotBackgroundPatcher implements Opcodes {
    public static final String TARGET = "com/exiledradio/scorelegacy/client/gui/StorageScreenBase";
    public static final String HOOK = "com/bean/beanutils/compat/sophisticated/SlotBackgroundTiles";
    private static final String DRAW = "func_73729_b";
    private static final String DRAW_DESC = "(IIIIII)V";

    private StorageSlotBackgroundPatcher() {}

    /**
     * Sends every drawTexturedModalRect call of the screen, whatever Gui subclass it names, to
     * HOOK.draw with the screen as first argument. The stack already holds the screen and the six
     * ints in that order, so only the call changes. A class without such calls, including one
     * patched before, is returned unchanged.
     */
    public static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!TARGET.equals(reader.getClassName())) {
            return original;
        }
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        int changed = 0;
        for (MethodNode method : node.methods) {
            for (AbstractInsnNode instruction : method.instructions.toArray()) {
                if (instruction.getOpcode() != INVOKEVIRTUAL) {
                    continue;
                }
                MethodInsnNode call = (MethodInsnNode) instruction;
                if (DRAW.equals(call.name) && DRAW_DESC.equals(call.desc)) {
                    method.instructions.set(call, new MethodInsnNode(INVOKESTATIC, HOOK, "draw",
                            "(Lnet/minecraft/client/gui/Gui;IIIIII)V", false));
                    changed++;
                }
            }
        }
        if (changed == 0) {
            return original;
        }
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
