/*
 * Strips every call to ASMHooks.renderBeaconButton out of GuiBeacon$PowerButton, along with the
 * argument loads that feed it, the IFNE on its result and a RETURN directly after it. As a result,
 * the button's own code that follows runs without that early exit. Each call site must match an
 * exact seven-instruction prefix whose GETFIELD reads a GuiBeacon field of TARGET, or patch throws
 * IllegalStateException. A class with no call site comes back unchanged.
 */
package dev.pridavex.memory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class QuarkBeaconPatcher implements Opcodes {
    public static final String TARGET = "net/minecraft/client/gui/inventory/GuiBeacon$PowerButton";

    public static boolean isTarget(String name) {
        return name != null && TARGET.equals(name.replace('.', '/'));
    }

    public static byte[] patch(byte[] original) {
        ClassNode cls = new ClassNode();
        new ClassReader(original).accept(cls, 0);
        if (!TARGET.equals(cls.name)) {
            return original;
        }

        int matches = 0;
        for (MethodNode method : cls.methods) {
            // The snapshot allows removal during the loop. The removed jump and return stay in the
            // array but are not MethodInsnNode, so the instanceof test skips them.
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                if (!(insn instanceof MethodInsnNode)) {
                    continue;
                }
                MethodInsnNode call = (MethodInsnNode) insn;
                if (!call.owner.equals("vazkii/quark/base/asm/ASMHooks")
                        || !call.name.equals("renderBeaconButton")) {
                    continue;
                }

                // Walk back over the argument loads that feed the Quark hook call.
                AbstractInsnNode cursor = insn;
                // The opcodes are listed in reverse order of appearance. Read forward, the code
                // before the call is ALOAD, DUP, GETFIELD, ALOAD, ILOAD, ILOAD, FLOAD.
                int[] expected = {
                        FLOAD, ILOAD, ILOAD, ALOAD, GETFIELD, DUP, ALOAD
                };
                for (int opcode : expected) {
                    cursor = cursor.getPrevious();
                    if (cursor == null || cursor.getOpcode() != opcode) {
                        throw new IllegalStateException("Unexpected Quark beacon prefix");
                    }
                }
                // The cursor stops on the leading ALOAD, so two steps forward pass the DUP and
                // land on the GETFIELD. The cast holds because that opcode was checked.
                FieldInsnNode ownerField = (FieldInsnNode) cursor.getNext().getNext();
                if (!ownerField.owner.equals(TARGET)
                        || !ownerField.desc.equals("Lnet/minecraft/client/gui/inventory/GuiBeacon;")) {
                    throw new IllegalStateException("Unexpected Quark beacon owner");
                }

                // IFNE jumps when the hook returns non-zero.
                AbstractInsnNode branch = insn.getNext();
                if (!(branch instanceof JumpInsnNode) || branch.getOpcode() != IFNE) {
                    throw new IllegalStateException("Unexpected Quark beacon branch");
                }
                AbstractInsnNode returnInsn = branch.getNext();
                // If a RETURN follows the branch, removal goes past it. Otherwise removal stops at
                // that instruction and leaves it in place.
                AbstractInsnNode end = returnInsn.getOpcode() == RETURN
                        ? returnInsn.getNext()
                        : returnInsn;

                // Drop the hook call, its branch and the early return.
                AbstractInsnNode remove = cursor;
                // end itself is kept: the loop removes from the leading ALOAD up to, but not
                // including, end.
                while (remove != end) {
                    AbstractInsnNode next = remove.getNext();
                    method.instructions.remove(remove);
                    remove = next;
                }
                matches++;
            }
        }
        // With no call site found, the original bytes are kept rather than being rewritten.
        if (matches == 0) {
            return original;
        }

        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cls.accept(writer);
        return writer.toByteArray();
    }
}
