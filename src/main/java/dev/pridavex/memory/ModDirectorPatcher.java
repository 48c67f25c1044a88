/*
 * Rewrites the TARGET class so that its installSuccess(InstalledMod) method calls the static
 * HOOK.afterInstall with its argument just before it returns. isTarget is a cheap name test that
 * callers can run before handing bytes to patch. patch reads the bytes into an ASM tree and
 * returns the input unchanged in four cases: the class name differs, no single matching method is
 * found, the method already calls into HOOK, or it has other than exactly one RETURN.
 */
package dev.pridavex.memory;

import java.util.Iterator;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class ModDirectorPatcher implements Opcodes {
    public static final String TARGET = "net/jan/moddirector/core/ModDirector";
    public static final String HOOK = "com/bean/beanutils/compat/moddirector/ModDirectorLateDiscovery";

    private ModDirectorPatcher() {}

    /**
     * Dots are turned into slashes, so both the dotted and the internal form of the name match. A
     * null name gives false.
     */
    public static boolean isTarget(String name) {
        return name != null && TARGET.equals(name.replace('.', '/'));
    }

    public static byte[] patch(byte[] original) {
        ClassNode cls = new ClassNode();
        new ClassReader(original).accept(cls, 0);
        if (!TARGET.equals(cls.name)) {
            return original;
        }

        MethodNode target = null;
        for (MethodNode m : cls.methods) {
            if (!"installSuccess".equals(m.name)
                    || !"(Lnet/jan/moddirector/core/manage/install/InstalledMod;)V".equals(m.desc)) {
                continue;
            }
            // A second match would leave the insertion point ambiguous, so the class is returned
            // untouched.
            if (target != null) {
                return original;
            }
            target = m;
        }
        if (target == null) {
            return original;
        }

        // Finding an existing HOOK call makes the patch idempotent, so a class that was already
        // patched is not given a second hook call.
        int returns = 0;
        Iterator<AbstractInsnNode> iterator = target.instructions.iterator();
        while (iterator.hasNext()) {
            AbstractInsnNode insn = iterator.next();
            if (insn instanceof MethodInsnNode && ((MethodInsnNode) insn).owner.equals(HOOK)) {
                return original;
            }
            if (insn.getOpcode() == RETURN) {
                returns++;
            }
        }
        // Only plain RETURN is counted. Exits by throw or by another return opcode get no hook.
        if (returns != 1) {
            return original;
        }

        // toArray gives a fixed snapshot, so the inserted nodes are not visited again by this
        // loop.
        for (AbstractInsnNode insn : target.instructions.toArray()) {
            if (insn.getOpcode() != RETURN) {
                continue;
            }
            InsnList patch = new InsnList();
            // Slot 1 is the InstalledMod parameter when the method is an instance method, because
            // slot 0 then holds this.
            patch.add(new VarInsnNode(ALOAD, 1));
            patch.add(new MethodInsnNode(INVOKESTATIC, HOOK, "afterInstall",
                    "(Ljava/lang/Object;)V", false));
            target.instructions.insertBefore(insn, patch);
        }

        // COMPUTE_MAXS recomputes the stack depth for the extra pushed reference. The insertion
        // adds no branches.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cls.accept(writer);
        return writer.toByteArray();
    }
}
