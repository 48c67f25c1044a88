package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * FFD marks the state id of a waterlogged block's break event with an alias bit, bit 16, just above
 * vanilla's 16-bit ids, and reads the plain id back with the mask 0xFFFF (or ~bit 16). REID's ids
 * use those bits for block ids, so the alias is taken for a real id and the mask cuts ids off.
 * Both sides are patched so the alias is the sign bit, which REID's ids leave free.
 */
final class FfdStateIdPatcher implements Opcodes {
    static final String FFD = "xy177/farmersfuturedelight/api/WaterloggedBlockApi";
    static final String REID = "org/dimdev/jeid/mixin/core/misc/MixinBlock";
    private static final String BY_ID = "(I)Lnet/minecraft/block/state/IBlockState;";
    private static final int ALIAS = 1 << 16;

    private FfdStateIdPatcher() {}

    /**
     * Moves FFD's alias to Integer.MIN_VALUE and its masks to Integer.MAX_VALUE. A class that
     * already uses the sign bit comes back unchanged. Throws when the class has no alias bit, or no
     * static getStateById(int) for REID's patched decoder to call.
     */
    static byte[] patchFfd(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!FFD.equals(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        boolean decoder = false;
        boolean alias = false;
        boolean signBit = false;
        for (MethodNode method : node.methods) {
            decoder |= "getStateById".equals(method.name) && BY_ID.equals(method.desc) && (method.access & ACC_STATIC) != 0;
            for (AbstractInsnNode instruction : method.instructions) {
                if (!(instruction instanceof LdcInsnNode) || !(((LdcInsnNode) instruction).cst instanceof Integer)) continue;
                LdcInsnNode constant = (LdcInsnNode) instruction;
                int value = (Integer) constant.cst;
                signBit |= value == Integer.MIN_VALUE;
                if (value == ALIAS) {
                    constant.cst = Integer.MIN_VALUE;
                    alias = true;
                } else if (value == ALIAS - 1 || value == ~ALIAS) {
                    constant.cst = Integer.MAX_VALUE;
                }
            }
        }
        if (!decoder || !alias && !signBit) {
            throw new IllegalStateException("Unsupported FFD waterlogged state-id codec");
        }
        if (!alias) return original;
        // Only constants change: the same sizes, no new branch.
        ClassWriter writer = new ClassWriter(reader, 0);
        node.accept(writer);
        return writer.toByteArray();
    }

    /**
     * Starts REID's static getStateById(int) with: an id with the sign bit set is FFD's alias and
     * goes to WaterloggedBlockApi.getStateById, which drops the alias, decodes the rest through
     * Block.getStateById (REID's own code, now with a plain id) and gives the waterlogged state.
     * Throws when REID has no such method.
     */
    static byte[] patchReid(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!REID.equals(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        for (MethodNode method : node.methods) {
            if (!("getStateById".equals(method.name) || "func_176220_d".equals(method.name))
                    || !BY_ID.equals(method.desc) || (method.access & ACC_STATIC) == 0) {
                continue;
            }
            for (AbstractInsnNode instruction : method.instructions) {
                if (instruction instanceof MethodInsnNode && FFD.equals(((MethodInsnNode) instruction).owner)) {
                    return original;
                }
            }
            LabelNode reid = new LabelNode();
            InsnList alias = new InsnList();
            alias.add(new VarInsnNode(ILOAD, 0));
            alias.add(new JumpInsnNode(IFGE, reid));
            alias.add(new VarInsnNode(ILOAD, 0));
            alias.add(new MethodInsnNode(INVOKESTATIC, FFD, "getStateById", BY_ID, false));
            alias.add(new InsnNode(ARETURN));
            alias.add(reid);
            // At the label the locals are still the arguments and the stack is empty.
            alias.add(new FrameNode(F_SAME, 0, null, 0, null));
            method.instructions.insert(alias);
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            return writer.toByteArray();
        }
        throw new IllegalStateException("Unsupported REID MixinBlock: no static getStateById(int)");
    }
}
