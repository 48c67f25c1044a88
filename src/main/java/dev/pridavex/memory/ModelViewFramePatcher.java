/*
 * Injects a call to HOOK.recoverNow at the very start of the client's runGameLoop method,
 * discarding its int result. patch returns the input unchanged when the class name differs or the
 * method already calls into HOOK. It throws IllegalStateException when no no-argument runGameLoop
 * or func_71411_J method exists, so that layout aborts the transform instead of passing silently.
 */
package dev.pridavex.memory;

import java.util.Iterator;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class ModelViewFramePatcher implements Opcodes {
    public static final String TARGET = "net/minecraft/client/Minecraft";
    public static final String HOOK = "com/bean/beanutils/ClientMatrixStackRecovery";

    public static boolean isTarget(String name) {
        return name != null && TARGET.equals(name.replace('.', '/'));
    }

    public static byte[] patch(byte[] original) {
        ClassNode cls = new ClassNode();
        new ClassReader(original).accept(cls, 0);
        if (!TARGET.equals(cls.name)) {
            return original;
        }

        // If both names are present with a ()V descriptor, the one later in cls.methods is chosen.
        MethodNode method = null;
        for (MethodNode candidate : cls.methods) {
            if ((candidate.name.equals("runGameLoop") || candidate.name.equals("func_71411_J"))
                    && candidate.desc.equals("()V")) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new IllegalStateException("Unsupported Minecraft frame-loop layout");
        }

        Iterator<AbstractInsnNode> iterator = method.instructions.iterator();
        while (iterator.hasNext()) {
            AbstractInsnNode insn = iterator.next();
            if (insn instanceof MethodInsnNode
                    && ((MethodInsnNode) insn).owner.equals(HOOK)) {
                return original;
            }
        }

        // POP drops the int from recoverNow, so the operand stack is empty again before the
        // method's own first instruction, which insert places the hook ahead of.
        InsnList hook = new InsnList();
        hook.add(new MethodInsnNode(INVOKESTATIC, HOOK, "recoverNow", "()I", false));
        hook.add(new InsnNode(POP));
        method.instructions.insert(hook);

        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cls.accept(writer);
        return writer.toByteArray();
    }
}
