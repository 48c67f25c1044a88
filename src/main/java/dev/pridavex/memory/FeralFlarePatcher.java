package dev.pridavex.memory;

import java.io.IOException;
import java.io.InputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Torchmaster's Feral Flare Lantern keeps the Y of its lights in vanilla's 0..255 through
 * MathHelper.clamp(y, 0, 255). With FFD's taller world the patch clamps to the range that
 * HeightBounds.forWorld gives for the lantern's world instead.
 */
final class FeralFlarePatcher implements Opcodes {
    static final String TARGET = "net/xalcon/torchmaster/common/tiles/TileEntityFeralFlareLantern";
    static final String HOOK = "com/bean/beanutils/compat/torchmaster/FeralFlareHeight";
    private static final String HEIGHT_HOOKS = "xy177/farmersfuturedelight/core/FFDHeightHooks";
    private static final String BOUND = "(Lnet/minecraft/world/World;)I";

    private FeralFlarePatcher() {}

    static boolean isTarget(String name) {
        return name != null && TARGET.equals(name.replace('.', '/'));
    }

    /**
     * Patches only when the loader can read FFD's height hooks as a resource and they declare the
     * public static minY(World) and maxYExclusive(World) that HeightBounds.forWorld calls. A missing
     * class, missing method or read error returns the input unchanged.
     */
    static byte[] patchIfNeeded(byte[] original, ClassLoader loader) {
        try (InputStream stream = loader.getResourceAsStream(HEIGHT_HOOKS + ".class")) {
            if (stream == null) return original;
            ClassNode hooks = new ClassNode();
            new ClassReader(stream).accept(hooks, ClassReader.SKIP_CODE);
            int bounds = 0;
            for (MethodNode method : hooks.methods) {
                if (("minY".equals(method.name) || "maxYExclusive".equals(method.name)) && BOUND.equals(method.desc)
                        && (method.access & (ACC_PUBLIC | ACC_STATIC)) == (ACC_PUBLIC | ACC_STATIC)) {
                    bounds++;
                }
            }
            if (bounds != 2) return original;
        } catch (IOException unavailable) {
            return original;
        }
        return patch(original);
    }

    /**
     * Replaces each MathHelper.clamp(value, 0, 255) in the lantern's instance methods with
     * HOOK.clampY(value, this.getWorld()). A second pass finds no such clamp and returns the input.
     */
    static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!TARGET.equals(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        boolean changed = false;
        for (MethodNode method : node.methods) {
            if ((method.access & ACC_STATIC) != 0) continue;
            for (AbstractInsnNode instruction : method.instructions.toArray()) {
                if (!(instruction instanceof MethodInsnNode)) continue;
                MethodInsnNode call = (MethodInsnNode) instruction;
                if (!"net/minecraft/util/math/MathHelper".equals(call.owner) || !"func_76125_a".equals(call.name)
                        || !"(III)I".equals(call.desc)) {
                    continue;
                }
                // The two pushes right before the call must be the constants 0 and 255. Other clamps,
                // of X or Z or to other bounds, stay as they are.
                AbstractInsnNode max = call.getPrevious();
                AbstractInsnNode min = max.getPrevious();
                if (max.getOpcode() != SIPUSH || ((IntInsnNode) max).operand != 255 || min.getOpcode() != ICONST_0) {
                    continue;
                }
                method.instructions.remove(min);
                method.instructions.remove(max);
                InsnList world = new InsnList();
                world.add(new VarInsnNode(ALOAD, 0));
                world.add(new MethodInsnNode(INVOKEVIRTUAL, "net/minecraft/tileentity/TileEntity", "func_145831_w",
                    "()Lnet/minecraft/world/World;", false));
                method.instructions.insertBefore(call, world);
                call.owner = HOOK;
                call.name = "clampY";
                call.desc = "(ILnet/minecraft/world/World;)I";
                changed = true;
            }
        }
        if (!changed) return original;
        // The stack holds the value and the world where it held three ints, and no branch is added.
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
