package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Hands the builder wand's real hit coordinates to Block.getStateForPlacement, so blocks whose
 * placed state depends on them, such as HBM's grate, get the state the click picks.
 */
final class BuilderWandPatcher implements Opcodes {
    static final String TARGET = "portablejim/bbw/core/items/ItemBasicWand";
    /** Forge's Block.getStateForPlacement(world, pos, facing, hitX, hitY, hitZ, meta, placer, hand). */
    static final String PLACEMENT = "(Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;"
            + "Lnet/minecraft/util/EnumFacing;FFFILnet/minecraft/entity/EntityLivingBase;Lnet/minecraft/util/EnumHand;)"
            + "Lnet/minecraft/block/state/IBlockState;";
    private static final String HOOK = "com/bean/beanutils/compat/builderwand/WandPlacement";

    private BuilderWandPatcher() {}

    static boolean isTarget(String name) {
        return name != null && TARGET.equals(name.replace('.', '/'));
    }

    /**
     * In each method whose last three parameters are floats, the hit coordinates as
     * Item.onItemUse takes them, every getStateForPlacement call gets those three floats added
     * and goes to WandPlacement, which places with them instead of the wand's own. Sent calls no
     * longer have the Block form, so a second pass returns the input unchanged.
     */
    static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!TARGET.equals(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        boolean changed = false;
        for (MethodNode method : node.methods) {
            Type[] args = Type.getArgumentTypes(method.desc);
            int count = args.length;
            if (count < 3 || !Type.FLOAT_TYPE.equals(args[count - 1]) || !Type.FLOAT_TYPE.equals(args[count - 2])
                    || !Type.FLOAT_TYPE.equals(args[count - 3])) continue;
            // The slot of hitX: past the receiver, if any, and every parameter before it.
            int hitX = (method.access & ACC_STATIC) != 0 ? 0 : 1;
            for (int i = 0; i < count - 3; i++) hitX += args[i].getSize();
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                if (!(insn instanceof MethodInsnNode)) continue;
                MethodInsnNode call = (MethodInsnNode) insn;
                if (call.getOpcode() != INVOKEVIRTUAL || !"getStateForPlacement".equals(call.name)
                        || !PLACEMENT.equals(call.desc)) continue;
                InsnList hit = new InsnList();
                for (int i = 0; i < 3; i++) hit.add(new VarInsnNode(FLOAD, hitX + i));
                method.instructions.insertBefore(call, hit);
                call.setOpcode(INVOKESTATIC);
                call.owner = HOOK;
                call.desc = "(Lnet/minecraft/block/Block;" + PLACEMENT.replace(";)", ";FFF)").substring(1);
                changed = true;
            }
        }
        if (!changed) return original;
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
