package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Hands the village searches of Simple Structure Scanner and of Heroes Expansion's Norse village
 * generator to VillageSearch, which checks each candidate by building its structure start.
 */
public final class VillageScannerPatcher implements Opcodes {
    public static final String SCANNER = "com/simplestructurescanner/structure/vanilla/VanillaStructureProvider";
    public static final String NORSE = "lucraft/mods/heroesexpansion/worldgen/norsevillage/MapGenNorseVillage";
    public static final String HOOK = "com/bean/beanutils/compat/villages/VillageSearch";
    private static final String WORLD_POS = "Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;";
    private static final String VANILLA = "(" + WORLD_POS + "JI)Ljava/util/List;";
    private static final String LOCATE = "(" + WORLD_POS + ")Lnet/minecraft/util/math/BlockPos;";

    private VillageScannerPatcher() {}

    public static boolean isTarget(String name) {
        String internal = name == null ? null : name.replace('.', '/');
        return SCANNER.equals(internal) || NORSE.equals(internal);
    }

    /**
     * In the scanner, findVillages(World, BlockPos, long seed, int limit) becomes a call of
     * VillageSearch.vanilla with the same arguments. In the Norse generator,
     * getNearestStructurePos(World, BlockPos, boolean) becomes VillageSearch.locateNorse(world,
     * pos). Bodies that already call VillageSearch, or a class without the method, stay as they are.
     */
    public static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        boolean scanner = SCANNER.equals(reader.getClassName());
        if (!scanner && !NORSE.equals(reader.getClassName())) {
            return original;
        }
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        String name = scanner ? "findVillages" : "func_180706_b";
        String desc = scanner ? VANILLA : "(" + WORLD_POS + "Z)Lnet/minecraft/util/math/BlockPos;";
        for (MethodNode method : node.methods) {
            if (!name.equals(method.name) || !desc.equals(method.desc) || (method.access & ACC_ABSTRACT) != 0) {
                continue;
            }
            for (AbstractInsnNode instruction : method.instructions) {
                if (instruction instanceof MethodInsnNode && HOOK.equals(((MethodInsnNode) instruction).owner)) {
                    return original;
                }
            }
            int first = (method.access & ACC_STATIC) != 0 ? 0 : 1;
            InsnList body = new InsnList();
            body.add(new VarInsnNode(ALOAD, first));
            body.add(new VarInsnNode(ALOAD, first + 1));
            if (scanner) {
                body.add(new VarInsnNode(LLOAD, first + 2));
                body.add(new VarInsnNode(ILOAD, first + 4));
            }
            body.add(new MethodInsnNode(INVOKESTATIC, HOOK, scanner ? "vanilla" : "locateNorse",
                    scanner ? VANILLA : LOCATE, false));
            body.add(new InsnNode(ARETURN));
            method.instructions = body;
            method.tryCatchBlocks.clear();
            method.localVariables = null;
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            return writer.toByteArray();
        }
        return original;
    }
}
