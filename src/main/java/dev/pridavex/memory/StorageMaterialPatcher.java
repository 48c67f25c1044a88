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
import org.objectweb.asm.tree.TypeInsnNode;

/** Makes Sophisticated Storage's barrel-material lookup read bad metadata as the default material. */
public final class StorageMaterialPatcher implements Opcodes {
    public static final String TARGET = "com/exiledradio/sstoragelegacy/item/BarrelMaterials";
    private static final String HELPER = Type.getInternalName(StorageMaterialPatcher.class);
    private static final String LOOKUP = "(I)L" + TARGET + ";";
    private static final String MATERIAL = "([Ljava/lang/Object;I)Ljava/lang/Object;";

    private StorageMaterialPatcher() {}

    /**
     * Called by the patched lookup in place of its array read. Metadata outside the materials
     * reads as the first one, the default material of metadata 0.
     */
    public static Object material(Object[] materials, int meta) {
        return materials[meta >= 0 && meta < materials.length ? meta : 0];
    }

    /**
     * In each static metadata lookup, int to BarrelMaterials, every array read of a material
     * (values()[meta] or a cached array) goes through material. Lookups that already call it are
     * left alone, and a class without lookups is returned unchanged.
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
            if ((method.access & ACC_STATIC) == 0 || !LOOKUP.equals(method.desc) || calls(method)) {
                continue;
            }
            for (AbstractInsnNode instruction : method.instructions.toArray()) {
                if (instruction.getOpcode() != AALOAD) {
                    continue;
                }
                InsnList guarded = new InsnList();
                guarded.add(new MethodInsnNode(INVOKESTATIC, HELPER, "material", MATERIAL, false));
                guarded.add(new TypeInsnNode(CHECKCAST, TARGET));
                method.instructions.insert(instruction, guarded);
                method.instructions.remove(instruction);
                changed++;
            }
        }
        if (changed == 0) {
            return original;
        }
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }

    private static boolean calls(MethodNode method) {
        for (AbstractInsnNode instruction : method.instructions) {
            if (instruction instanceof MethodInsnNode && HELPER.equals(((MethodInsnNode) instruction).owner)) {
                return true;
            }
        }
        return false;
    }
}
