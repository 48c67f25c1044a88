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
import org.objectweb.asm.tree.TypeInsnNode;

/**
 * Gives InfinityLib's item sub-models a tessellator of their own: TessellatorBakedQuad's no-argument
 * constructor is opened, and BakedInfItemSubModel builds a new tessellator where it fetched the
 * shared one.
 */
final class InfinityItemPatcher implements Opcodes {
    static final String MODEL = "com/infinityraider/infinitylib/render/item/BakedInfItemSubModel";
    static final String TESSELLATOR = "com/infinityraider/infinitylib/render/tessellation/TessellatorBakedQuad";

    private InfinityItemPatcher() {}

    /**
     * In TESSELLATOR, makes the no-argument constructor public. In MODEL, replaces each static
     * no-argument TESSELLATOR method returning a TESSELLATOR (the shared instance) with
     * {@code new TessellatorBakedQuad()}. Either class already in that shape comes back as the
     * same array.
     */
    static byte[] patch(byte[] original) {
        ClassNode cls = new ClassNode();
        new ClassReader(original).accept(cls, 0);
        boolean tessellator = TESSELLATOR.equals(cls.name);
        if (!tessellator && !MODEL.equals(cls.name)) return original;
        boolean changed = false;
        for (MethodNode method : cls.methods) {
            if (tessellator) {
                if ("<init>".equals(method.name) && "()V".equals(method.desc) && (method.access & ACC_PUBLIC) == 0) {
                    method.access = method.access & ~(ACC_PRIVATE | ACC_PROTECTED) | ACC_PUBLIC;
                    changed = true;
                }
                continue;
            }
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                if (insn.getOpcode() != INVOKESTATIC || !TESSELLATOR.equals(((MethodInsnNode) insn).owner)
                        || !("()L" + TESSELLATOR + ";").equals(((MethodInsnNode) insn).desc)) continue;
                InsnList own = new InsnList();
                own.add(new TypeInsnNode(NEW, TESSELLATOR));
                own.add(new InsnNode(DUP));
                own.add(new MethodInsnNode(INVOKESPECIAL, TESSELLATOR, "<init>", "()V", false));
                method.instructions.insertBefore(insn, own);
                method.instructions.remove(insn);
                changed = true;
            }
        }
        if (!changed) return original;
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cls.accept(writer);
        return writer.toByteArray();
    }
}
