package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * FFD's ore block gives the lapis dye metadata from damageDropped, and Block.getItem, which
 * pick-block uses, reads damageDropped too. The patch adds a getItem override, as vanilla's
 * BlockOre has, that gives the ore block's item with the state's own metadata. Drops still use
 * damageDropped.
 */
final class FfdOrePickPatcher implements Opcodes {
    static final String TARGET = "xy177/farmersfuturedelight/common/block/BlockFutureOre";
    private static final String GET_ITEM = "func_185473_a";
    private static final String GET_ITEM_DESC = "(Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;"
        + "Lnet/minecraft/block/state/IBlockState;)Lnet/minecraft/item/ItemStack;";

    private FfdOrePickPatcher() {}

    /**
     * Returns the input when the class is another one or already declares getItem: either this
     * patch ran before, or the block picks by its own rule.
     */
    static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!TARGET.equals(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        for (MethodNode method : node.methods) {
            if (GET_ITEM.equals(method.name) && GET_ITEM_DESC.equals(method.desc)) return original;
        }
        // return new ItemStack(Item.getItemFromBlock(this), 1, this.getMetaFromState(state));
        // The state is local 3, after this, the world and the position.
        MethodVisitor pick = node.visitMethod(ACC_PUBLIC, GET_ITEM, GET_ITEM_DESC, null, null);
        pick.visitCode();
        pick.visitTypeInsn(NEW, "net/minecraft/item/ItemStack");
        pick.visitInsn(DUP);
        pick.visitVarInsn(ALOAD, 0);
        pick.visitMethodInsn(INVOKESTATIC, "net/minecraft/item/Item", "func_150898_a",
            "(Lnet/minecraft/block/Block;)Lnet/minecraft/item/Item;", false);
        pick.visitInsn(ICONST_1);
        pick.visitVarInsn(ALOAD, 0);
        pick.visitVarInsn(ALOAD, 3);
        pick.visitMethodInsn(INVOKEVIRTUAL, TARGET, "func_176201_c", "(Lnet/minecraft/block/state/IBlockState;)I", false);
        pick.visitMethodInsn(INVOKESPECIAL, "net/minecraft/item/ItemStack", "<init>", "(Lnet/minecraft/item/Item;II)V", false);
        pick.visitInsn(ARETURN);
        pick.visitMaxs(0, 0);
        pick.visitEnd();
        // The new method has no branches, so no frames are needed; COMPUTE_MAXS sizes it.
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
