package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * FFD's raw-ore compat finds the source of each raw ore with OreDictionary.getOres(String). A
 * mod that fills the ore dictionary later leaves that list empty when FFD asks. The patch sends
 * those calls to HOOK, which falls back to the block registered under the same name.
 */
final class FfdOreSourcePatcher implements Opcodes {
    static final String TARGET = "xy177/farmersfuturedelight/common/registry/FFDRawOreOreDictionaryCompat";
    static final String HOOK = "com/bean/beanutils/compat/ffd/FfdRawOreSources";

    private FfdOreSourcePatcher() {}

    /**
     * Only the owner of each call changes, as HOOK.getOres has the same descriptor. A second pass
     * finds no OreDictionary call left and returns the input.
     */
    static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!TARGET.equals(reader.getClassName())) return original;
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        int calls = 0;
        for (MethodNode method : node.methods) {
            for (AbstractInsnNode instruction : method.instructions) {
                if (!(instruction instanceof MethodInsnNode)) continue;
                MethodInsnNode call = (MethodInsnNode) instruction;
                if (call.getOpcode() == INVOKESTATIC && "net/minecraftforge/oredict/OreDictionary".equals(call.owner)
                        && "getOres".equals(call.name)
                        && "(Ljava/lang/String;)Lnet/minecraft/util/NonNullList;".equals(call.desc)) {
                    call.owner = HOOK;
                    calls++;
                }
            }
        }
        if (calls == 0) return original;
        // Stack use and branches are unchanged, so the original sizes and frames are kept.
        ClassWriter writer = new ClassWriter(reader, 0);
        node.accept(writer);
        return writer.toByteArray();
    }
}
