package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/** Sends the block writes of HBM's explosions and bombs through the FTB Utilities claim check. */
final class HbmClaimPatcher implements Opcodes {
    private static final String[] PACKAGES = {"com/hbm/explosion/", "com/hbm/blocks/bomb/"};
    private static final String HOOK = "com/bean/beanutils/compat/hbm/HbmClaimProtection";

    private HbmClaimPatcher() {}

    static boolean isTarget(String name) {
        if (name == null) return false;
        String internal = name.replace('.', '/');
        for (String prefix : PACKAGES) {
            if (internal.startsWith(prefix)) return true;
        }
        return false;
    }

    /**
     * Rewrites each World.setBlockToAir(pos) and World.setBlockState(pos, state) call into the
     * hook method of that name, which takes the world first and leaves blocks in valid claims
     * alone. Rewritten calls no longer name World, so a second pass returns the input unchanged.
     */
    static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!isTarget(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        boolean changed = false;
        for (MethodNode method : node.methods) {
            for (AbstractInsnNode insn : method.instructions) {
                if (insn.getOpcode() != INVOKEVIRTUAL) continue;
                MethodInsnNode call = (MethodInsnNode) insn;
                String hook = "func_175698_g".equals(call.name) ? "setBlockToAir"
                        : "func_175656_a".equals(call.name) ? "setBlockState" : null;
                // The owner may be World or a subclass such as WorldServer.
                if (hook == null || !call.owner.startsWith("net/minecraft/world/World")) continue;
                // The receiver already on the stack becomes the hook's first argument.
                call.setOpcode(INVOKESTATIC);
                call.desc = "(Lnet/minecraft/world/World;" + call.desc.substring(1);
                call.owner = HOOK;
                call.name = hook;
                changed = true;
            }
        }
        if (!changed) return original;
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
