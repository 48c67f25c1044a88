package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/** Adds diagnostic hooks, dormant unless switched on, at the start and each return of the snow item's use. */
public final class SnowItemTracePatcher implements Opcodes {
    public static final String TARGET = "net/minecraft/item/ItemSnow";
    public static final String HOOK = "com/bean/beanutils/compat/diagnostics/SnowItemTrace";
    private static final String RESULT = "Lnet/minecraft/util/EnumActionResult;";
    private static final String ARGUMENTS = "Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/world/World;"
            + "Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/util/EnumHand;Lnet/minecraft/util/EnumFacing;";
    private static final String USE = "func_180614_a";
    private static final String USE_DESC = "(" + ARGUMENTS + "FFF)" + RESULT;

    private SnowItemTracePatcher() {}

    public static boolean isTarget(String name) {
        return name != null && TARGET.equals(name.replace('.', '/'));
    }

    /**
     * At the start of onItemUse, hands the player and hand (locals 1 and 4) to HOOK.began, which
     * keeps a copy of the held stack as the use begins. Before each ARETURN, passes the result with
     * the player, world, position, hand and face (locals 1 to 5) through HOOK.used, which logs them
     * when enabled and returns the result. A method that already calls HOOK, or a class without onItemUse, is left unchanged.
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
            if (!USE.equals(method.name) || !USE_DESC.equals(method.desc)) {
                continue;
            }
            AbstractInsnNode[] instructions = method.instructions.toArray();
            for (AbstractInsnNode instruction : instructions) {
                if (instruction instanceof MethodInsnNode && HOOK.equals(((MethodInsnNode) instruction).owner)) {
                    return original;
                }
            }
            for (AbstractInsnNode instruction : instructions) {
                if (instruction.getOpcode() != ARETURN) {
                    continue;
                }
                InsnList trace = new InsnList();
                for (int local = 1; local <= 5; local++) {
                    trace.add(new VarInsnNode(ALOAD, local));
                }
                trace.add(new MethodInsnNode(INVOKESTATIC, HOOK, "used", "(" + RESULT + ARGUMENTS + ")" + RESULT, false));
                method.instructions.insertBefore(instruction, trace);
                changed++;
            }
            InsnList began = new InsnList();
            began.add(new VarInsnNode(ALOAD, 1));
            began.add(new VarInsnNode(ALOAD, 4));
            began.add(new MethodInsnNode(INVOKESTATIC, HOOK, "began",
                    "(Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/util/EnumHand;)V", false));
            method.instructions.insert(began);
        }
        if (changed == 0) {
            return original;
        }
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
