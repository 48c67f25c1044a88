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

/**
 * Replaces AE2 GridStorage's javax.xml.bind.DatatypeConverter Base64 calls, whose class is gone
 * from modern Java, with java.util.Base64.
 */
final class Ae2GridStoragePatcher implements Opcodes {
    static final String TARGET = "appeng/me/GridStorage";
    private static final String JAXB = "javax/xml/bind/DatatypeConverter";

    private Ae2GridStoragePatcher() {}

    /**
     * printBase64Binary(byte[]) becomes Base64.getEncoder().encodeToString(byte[]), the same
     * padded text without line breaks. parseBase64Binary(String) becomes
     * Base64.getMimeDecoder().decode(String), which like JAXB skips characters outside the
     * alphabet. Other DatatypeConverter calls stay. No call left returns the input.
     */
    static byte[] patch(byte[] original) {
        ClassNode cls = new ClassNode();
        new ClassReader(original).accept(cls, 0);
        if (!TARGET.equals(cls.name)) return original;
        boolean changed = false;
        for (MethodNode method : cls.methods) {
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                if (!(insn instanceof MethodInsnNode) || !JAXB.equals(((MethodInsnNode) insn).owner)) continue;
                MethodInsnNode call = (MethodInsnNode) insn;
                boolean print = "printBase64Binary".equals(call.name) && "([B)Ljava/lang/String;".equals(call.desc);
                if (!print && !("parseBase64Binary".equals(call.name) && "(Ljava/lang/String;)[B".equals(call.desc))) {
                    continue;
                }
                String type = print ? "java/util/Base64$Encoder" : "java/util/Base64$Decoder";
                // Stack: [argument] -> [argument, codec] -> [codec, argument] -> [result].
                InsnList replacement = new InsnList();
                replacement.add(new MethodInsnNode(INVOKESTATIC, "java/util/Base64",
                        print ? "getEncoder" : "getMimeDecoder", "()L" + type + ";", false));
                replacement.add(new InsnNode(SWAP));
                replacement.add(new MethodInsnNode(INVOKEVIRTUAL, type, print ? "encodeToString" : "decode", call.desc, false));
                method.instructions.insertBefore(call, replacement);
                method.instructions.remove(call);
                changed = true;
            }
        }
        if (!changed) return original;
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cls.accept(writer);
        return writer.toByteArray();
    }
}
