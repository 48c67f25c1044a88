package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Guards Enchanting Infuser's ScrollingList so every write of its scroll position is clamped to
 * the list's entries by ScrollBounds.clamp.
 */
final class InfuserScrollPatcher implements Opcodes {
    static final String TARGET = "com/fuzs/enchantinginfuser/client/gui/screens/inventory/GuiInfuser$ScrollingList";
    private static final String HOOK = "com/bean/beanutils/compat/enchantinginfuser/ScrollBounds";

    private InfuserScrollPatcher() {}

    /**
     * The layout: one instance int field whose name contains "scroll" (any case), one instance
     * java.util.List field of entries, and at least one write of the scroll field outside the
     * constructors. Any other layout throws. A class that already calls the hook comes back
     * unchanged.
     */
    static byte[] patch(byte[] original) {
        ClassNode cls = new ClassNode();
        new ClassReader(original).accept(cls, 0);
        if (!TARGET.equals(cls.name)) return original;
        FieldNode scroll = null;
        FieldNode entries = null;
        int scrolls = 0;
        int lists = 0;
        for (FieldNode field : cls.fields) {
            if ((field.access & ACC_STATIC) != 0) continue;
            if ("I".equals(field.desc) && field.name.toLowerCase().contains("scroll")) {
                scroll = field;
                scrolls++;
            } else if ("Ljava/util/List;".equals(field.desc)) {
                entries = field;
                lists++;
            }
        }
        if (scrolls != 1 || lists != 1) throw new IllegalStateException("Unsupported scrolling list fields");
        int guarded = 0;
        for (MethodNode method : cls.methods) {
            // Constructors may write the position before the entries exist.
            if ("<init>".equals(method.name)) continue;
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                if (insn instanceof MethodInsnNode && HOOK.equals(((MethodInsnNode) insn).owner)) return original;
                if (insn.getOpcode() != PUTFIELD || !cls.name.equals(((FieldInsnNode) insn).owner)
                        || !scroll.name.equals(((FieldInsnNode) insn).name)) continue;
                // Stack: [list, position] -> [position, list] -> [list, position, list]
                // -> [list, position, entries] -> [list, clamped position].
                InsnList clamp = new InsnList();
                clamp.add(new InsnNode(SWAP));
                clamp.add(new InsnNode(DUP_X1));
                clamp.add(new FieldInsnNode(GETFIELD, cls.name, entries.name, entries.desc));
                clamp.add(new MethodInsnNode(INVOKESTATIC, HOOK, "clamp", "(ILjava/util/List;)I", false));
                method.instructions.insertBefore(insn, clamp);
                guarded++;
            }
        }
        if (guarded == 0) throw new IllegalStateException("No scroll position write in the scrolling list");
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cls.accept(writer);
        return writer.toByteArray();
    }
}
