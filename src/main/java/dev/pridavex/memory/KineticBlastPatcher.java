package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Scales the damage of Heroes Expansion's kinetic energy blast: the float amount of every
 * attackEntityFrom call in the ability passes through KineticBlastDamage.scale, which applies the
 * configured multiplier.
 */
final class KineticBlastPatcher implements Opcodes {
    static final String TARGET = "lucraft/mods/heroesexpansion/abilities/AbilityKineticEnergyBlast";
    static final String HOOK = "com/bean/beanutils/compat/heroesexpansion/KineticBlastDamage";
    private static final String ATTACK_DESC = "(Lnet/minecraft/util/DamageSource;F)Z";

    private KineticBlastPatcher() {}

    static boolean isTarget(String name) {
        return name != null && TARGET.equals(name.replace('.', '/'));
    }

    static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!TARGET.equals(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        boolean changed = false;
        for (MethodNode method : node.methods) {
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                if (!(insn instanceof MethodInsnNode)) continue;
                MethodInsnNode call = (MethodInsnNode) insn;
                if (!ATTACK_DESC.equals(call.desc)
                        || !"attackEntityFrom".equals(call.name) && !"func_70097_a".equals(call.name)) continue;
                // A scale call right before the attack was added by an earlier pass.
                AbstractInsnNode previous = call.getPrevious();
                if (previous instanceof MethodInsnNode && HOOK.equals(((MethodInsnNode) previous).owner)) continue;
                // The damage amount is on top of the stack here; it is replaced by its scaled value.
                method.instructions.insertBefore(call, new MethodInsnNode(INVOKESTATIC, HOOK, "scale", "(F)F", false));
                changed = true;
            }
        }
        if (!changed) return original;
        ClassWriter writer = new ClassWriter(reader, 0);
        node.accept(writer);
        return writer.toByteArray();
    }
}
