package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Makes Heroes Expansion's radioactive spider persistent: its canDespawn answers false, so
 * EntityLiving's despawn check never removes it. A spider class without its own canDespawn gets
 * one under the runtime (SRG) name.
 */
final class RadioactiveSpiderPatcher implements Opcodes {
    static final String TARGET = "lucraft/mods/heroesexpansion/entities/EntityRadioactiveSpider";

    private RadioactiveSpiderPatcher() {}

    static boolean isTarget(String name) {
        return name != null && TARGET.equals(name.replace('.', '/'));
    }

    static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!TARGET.equals(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        MethodNode canDespawn = null;
        for (MethodNode method : node.methods) {
            if (("canDespawn".equals(method.name) || "func_70692_ba".equals(method.name)) && "()Z".equals(method.desc)) {
                canDespawn = method;
            }
        }
        if (canDespawn == null) {
            canDespawn = new MethodNode(ACC_PROTECTED, "func_70692_ba", "()Z", null, null);
            node.methods.add(canDespawn);
        } else {
            // A body of only ICONST_0, IRETURN is this patch's own, left by an earlier pass.
            AbstractInsnNode first = canDespawn.instructions.getFirst();
            if (canDespawn.instructions.size() == 2 && first.getOpcode() == ICONST_0
                    && first.getNext().getOpcode() == IRETURN) return original;
            canDespawn.instructions.clear();
            canDespawn.tryCatchBlocks.clear();
            canDespawn.localVariables = null;
        }
        // The new body has no branch, so it needs no stack map frame.
        canDespawn.instructions.add(new InsnNode(ICONST_0));
        canDespawn.instructions.add(new InsnNode(IRETURN));
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
