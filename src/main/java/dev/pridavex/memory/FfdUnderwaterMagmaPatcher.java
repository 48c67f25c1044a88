/*
 * Adds a guard at the start of WorldGenUnderwaterMagma.generateChunk that returns at once when the
 * static boolean disableFfdUnderwaterMagma in WorldgenPerformanceConfig is true; otherwise the
 * original body runs. Only the first method matching name and descriptor is patched, and any other
 * input comes back unchanged.
 */
package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Lets the worldgen performance config switch off FFD's underwater magma
 * generator by returning early from its generateChunk method.
 */
final class FfdUnderwaterMagmaPatcher implements Opcodes {
    static final String TARGET =
        "xy177/farmersfuturedelight/common/worldgen/WorldGenUnderwaterMagma";
    private static final String CONFIG = "com/bean/beanutils/config/WorldgenPerformanceConfig";
    private static final String SWITCH = "disableFfdUnderwaterMagma";

    private FfdUnderwaterMagmaPatcher() {}

    static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!TARGET.equals(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        for (MethodNode method : node.methods) {
            if (!"generateChunk".equals(method.name)
                    || !"(IILxy177/farmersfuturedelight/common/worldgen/WorldGenUnderwaterMagma$Access;)V"
                    .equals(method.desc)) continue;
            // A body that already begins with this GETSTATIC was patched before, so the original
            // bytes are returned and no second guard is stacked.
            if (method.instructions.getFirst() instanceof FieldInsnNode) {
                FieldInsnNode first = (FieldInsnNode) method.instructions.getFirst();
                if (first.getOpcode() == GETSTATIC && CONFIG.equals(first.owner)
                        && SWITCH.equals(first.name)) return original;
            }
            LabelNode vanilla = new LabelNode();
            InsnList guard = new InsnList();
            guard.add(new FieldInsnNode(GETSTATIC, CONFIG, SWITCH, "Z"));
            guard.add(new JumpInsnNode(IFEQ, vanilla));
            guard.add(new InsnNode(RETURN));
            guard.add(vanilla);
            // The writer below computes neither frames nor maxs, so the jump target needs this
            // explicit frame: locals as at method entry and an empty stack. maxStack must also fit
            // the one boolean pushed.
            guard.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
            method.instructions.insert(guard);
            method.maxStack = Math.max(method.maxStack, 1);
            // Passing the reader lets the writer copy the constant pool, and every method in node
            // is written out.
            ClassWriter writer = new ClassWriter(reader, 0);
            node.accept(writer);
            return writer.toByteArray();
        }
        return original;
    }
}
