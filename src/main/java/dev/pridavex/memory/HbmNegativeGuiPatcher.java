package dev.pridavex.memory;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/** Lets HBM's GUI routing open GUIs for blocks below Y=0 in extended-height worlds. */
final class HbmNegativeGuiPatcher implements Opcodes {
    /** The IGuiHandler form that HBM's handler and the blocks it routes to take: ID, player, world, x, y, z. */
    static final String ROUTE = "(ILnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/world/World;III)Ljava/lang/Object;";
    private static final String HOOK = "com/bean/beanutils/compat/hbm/HbmGuiRouting";

    private HbmNegativeGuiPatcher() {}

    // Every HBM class but the explosion engines, which open no GUI.
    static boolean isTarget(String name) {
        if (name == null) return false;
        String internal = name.replace('.', '/');
        return internal.startsWith("com/hbm/") && !internal.startsWith("com/hbm/explosion/");
    }

    /**
     * In each routing method, swaps World.isOutsideBuildHeight(pos), true below Y=0 in vanilla,
     * for HbmGuiRouting.isOutsideBuildHeight. A guarded routing method that writes its y
     * parameter would hand the GUI another position than the block's, so it throws. Swapped calls
     * no longer name World, so a second pass returns the input unchanged.
     */
    static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!isTarget(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        boolean changed = false;
        for (MethodNode method : node.methods) {
            if (!ROUTE.equals(method.desc)) continue;
            int y = (method.access & ACC_STATIC) != 0 ? 4 : 5;
            List<MethodInsnNode> guards = new ArrayList<>();
            boolean writesY = false;
            for (AbstractInsnNode insn : method.instructions) {
                if (insn instanceof MethodInsnNode && "func_189509_E".equals(((MethodInsnNode) insn).name)) {
                    guards.add((MethodInsnNode) insn);
                }
                writesY |= insn.getOpcode() == ISTORE && ((VarInsnNode) insn).var == y
                        || insn instanceof IincInsnNode && ((IincInsnNode) insn).var == y;
            }
            if (guards.isEmpty()) continue;
            if (writesY) {
                throw new IllegalStateException("HBM GUI routing changes its y coordinate: " + node.name + "." + method.name);
            }
            for (MethodInsnNode call : guards) {
                call.setOpcode(INVOKESTATIC);
                call.owner = HOOK;
                call.name = "isOutsideBuildHeight";
                call.desc = "(Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;)Z";
            }
            changed = true;
        }
        if (!changed) return original;
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
