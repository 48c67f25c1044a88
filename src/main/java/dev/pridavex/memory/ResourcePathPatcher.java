package dev.pridavex.memory;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;

/**
 * Rewrites AbstractResourcePack.locationToName so it builds "assets/namespace/path" with a
 * StringBuilder instead of String.format.
 */
final class ResourcePathPatcher implements Opcodes {
    static final String TARGET = "net/minecraft/client/resources/AbstractResourcePack";
    private static final String DESC = "(Lnet/minecraft/util/ResourceLocation;)Ljava/lang/String;";
    private static final String BUILDER = "java/lang/StringBuilder";
    /** The code javac writes for String.format("%s/%s/%s", "assets", getter(), getter()). */
    private static final int[] LAYOUT = {
        LDC, ICONST_3, ANEWARRAY,
        DUP, ICONST_0, LDC, AASTORE,
        DUP, ICONST_1, ALOAD, INVOKEVIRTUAL, AASTORE,
        DUP, ICONST_2, ALOAD, INVOKEVIRTUAL, AASTORE,
        INVOKESTATIC, ARETURN
    };

    private ResourcePathPatcher() {}

    /**
     * Returns the input when the method has no String.format call, which includes a class this
     * patcher already changed. A format call in any other shape than LAYOUT throws.
     */
    static byte[] patch(byte[] original) {
        ClassNode cls = new ClassNode();
        new ClassReader(original).accept(cls, 0);
        if (!TARGET.equals(cls.name)) return original;
        for (MethodNode method : cls.methods) {
            if (!("locationToName".equals(method.name) || "func_110592_c".equals(method.name))
                    || !DESC.equals(method.desc)) continue;
            // Labels, line numbers and frames have opcode -1 and are left where they are.
            List<AbstractInsnNode> code = new ArrayList<>();
            boolean format = false;
            for (AbstractInsnNode insn : method.instructions) {
                if (insn.getOpcode() < 0) continue;
                code.add(insn);
                format |= insn instanceof MethodInsnNode && "java/lang/String".equals(((MethodInsnNode) insn).owner)
                        && "format".equals(((MethodInsnNode) insn).name);
            }
            if (!format) return original;
            boolean expected = code.size() == LAYOUT.length;
            for (int i = 0; expected && i < LAYOUT.length; i++) expected = code.get(i).getOpcode() == LAYOUT[i];
            if (!expected || !"%s/%s/%s".equals(((LdcInsnNode) code.get(0)).cst)) {
                throw new IllegalStateException("Unsupported asset-path format layout");
            }

            // new StringBuilder("assets/").append(namespace).append("/").append(path), with the
            // two getter calls moved over from the argument array. It stands where the old code stood,
            // after the labels that precede it, so line numbers and local variables keep their ranges.
            AbstractInsnNode at = code.get(0).getPrevious();
            for (AbstractInsnNode insn : code) method.instructions.remove(insn);
            InsnList body = new InsnList();
            body.add(new TypeInsnNode(NEW, BUILDER));
            body.add(new InsnNode(DUP));
            body.add(new LdcInsnNode(((LdcInsnNode) code.get(5)).cst + "/"));
            body.add(new MethodInsnNode(INVOKESPECIAL, BUILDER, "<init>", "(Ljava/lang/String;)V", false));
            body.add(code.get(9));
            body.add(code.get(10));
            body.add(append());
            body.add(new LdcInsnNode("/"));
            body.add(append());
            body.add(code.get(14));
            body.add(code.get(15));
            body.add(append());
            body.add(new MethodInsnNode(INVOKEVIRTUAL, BUILDER, "toString", "()Ljava/lang/String;", false));
            body.add(new InsnNode(ARETURN));
            if (at == null) method.instructions.insert(body);
            else method.instructions.insert(at, body);
            // Written without the reader, so the format string leaves the constant pool too.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            cls.accept(writer);
            return writer.toByteArray();
        }
        return original;
    }

    private static MethodInsnNode append() {
        return new MethodInsnNode(INVOKEVIRTUAL, BUILDER, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
    }
}
