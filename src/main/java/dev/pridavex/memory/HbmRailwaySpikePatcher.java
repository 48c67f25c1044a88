package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/** Makes HBM's railway spike deal its direct hit damage before its special impact runs. */
final class HbmRailwaySpikePatcher implements Opcodes {
    static final String TARGET = "com/hbm/entity/projectile/EntityRailwaySpike";
    // Entity.attackEntityFrom(DamageSource, float).
    private static final String DAMAGE = "func_70097_a";
    private static final String DAMAGE_DESC = "(Lnet/minecraft/util/DamageSource;F)Z";
    // Added once patched: after the move a void call may still come before a damage call.
    private static final String MARKER = "beanutils$directDamageFirst";

    private HbmRailwaySpikePatcher() {}

    static boolean isTarget(String name) {
        return name != null && TARGET.equals(name.replace('.', '/'));
    }

    /**
     * The special impact is the void call just before the statement hit.attackEntityFrom(...)
     * whose result is popped. Only that call moves, to just after the POP: its arguments, already
     * loaded, wait under the damage statement on the stack. A jump or frame between the two
     * cancels the move. A class holding the MARKER field is returned unchanged.
     */
    static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!TARGET.equals(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        if (node.fields.stream().anyMatch(f -> f.name.equals(MARKER))) return original;
        boolean changed = false;
        for (MethodNode method : node.methods) {
            MethodInsnNode special = null;
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                if (insn instanceof JumpInsnNode || insn instanceof FrameNode) {
                    special = null;
                }
                if (!(insn instanceof MethodInsnNode)) continue;
                MethodInsnNode call = (MethodInsnNode) insn;
                // A constructor call belongs to an argument, such as a new damage source.
                if (call.desc.endsWith(")V") && !"<init>".equals(call.name)) {
                    special = call;
                } else if (special != null && DAMAGE.equals(call.name) && DAMAGE_DESC.equals(call.desc)
                        && call.getNext() != null && call.getNext().getOpcode() == POP) {
                    method.instructions.remove(special);
                    method.instructions.insert(call.getNext(), special);
                    special = null;
                    changed = true;
                }
            }
        }
        if (!changed) return original;
        node.fields.add(new FieldNode(ACC_PRIVATE | ACC_STATIC | ACC_FINAL | ACC_SYNTHETIC, MARKER, "Z", null, 1));
        // Frames stay as read: the stack at every frame is the same as before.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
