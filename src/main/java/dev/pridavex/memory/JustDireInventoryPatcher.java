/*
 * Renames references in classes under the MOD prefix so that the method name func_70301_a with
 * descriptor STACK_LOOKUP becomes getStackInSlot. One pass over each method does two things. In a
 * class listed in HANDLERS that lacks its own getStackInSlot(int), methods declared with that name
 * and descriptor are renamed. In every class under the prefix, non-static calls with that name and
 * descriptor whose owner is in HANDLERS are renamed. The class is rewritten only if something
 * changed; otherwise the original array is returned.
 */
package dev.pridavex.memory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

final class JustDireInventoryPatcher {
    private static final String MOD = "com/zzhalex/justdirethings/";
    private static final String STACK_LOOKUP = "(I)Lnet/minecraft/item/ItemStack;";
    /**
     * Matched against exact internal names, so an unlisted subclass is neither renamed nor treated
     * as a call owner.
     */
    private static final Set<String> HANDLERS = new HashSet<>(Arrays.asList(
            "net/minecraftforge/items/IItemHandler",
            "net/minecraftforge/items/IItemHandlerModifiable",
            "net/minecraftforge/items/ItemStackHandler",
            "com/zzhalex/justdirethings/capability/inventory/FilterItemHandler",
            "com/zzhalex/justdirethings/capability/inventory/InternalItemHandler",
            "com/zzhalex/justdirethings/capability/inventory/InventoryHolderItemHandler",
            "com/zzhalex/justdirethings/capability/inventory/PlayerAccessorItemHandler",
            "com/zzhalex/justdirethings/capability/item/StackItemInventoryHandler",
            "com/zzhalex/justdirethings/common/container/handler/FuelCanisterHandler",
            "com/zzhalex/justdirethings/common/container/handler/PocketGeneratorFuelHandler",
            "com/zzhalex/justdirethings/common/container/handler/PotionCanisterHandler"));

    private JustDireInventoryPatcher() {}

    static boolean isTarget(String name) {
        return name != null && name.replace('.', '/').startsWith(MOD);
    }

    static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        if (!isTarget(reader.getClassName())) return original;

        ClassNode node = new ClassNode();
        reader.accept(node, 0);

        // Checked before the loop so that a class that already declares getStackInSlot(int) does
        // not get a second method with the same name and descriptor.
        boolean hasOverride = node.methods.stream().anyMatch(candidate ->
                "getStackInSlot".equals(candidate.name) && STACK_LOOKUP.equals(candidate.desc));
        boolean changed = false;

        for (MethodNode method : node.methods) {
            if (!hasOverride && HANDLERS.contains(node.name) && isWrongLookup(method.name, method.desc)) {
                method.name = "getStackInSlot";
                changed = true;
            }

            for (Iterator<AbstractInsnNode> iterator = method.instructions.iterator(); iterator.hasNext();) {
                AbstractInsnNode instruction = iterator.next();
                if (instruction instanceof MethodInsnNode) {
                    MethodInsnNode call = (MethodInsnNode) instruction;

                    // Only virtual, interface and special calls qualify; static calls keep their
                    // name.
                    if (call.getOpcode() != Opcodes.INVOKESTATIC && isWrongLookup(call.name, call.desc)
                            && HANDLERS.contains(call.owner)) {
                        call.name = "getStackInSlot";
                        changed = true;
                    }
                }
            }
        }

        if (!changed) return original;
        // Frames are not recomputed; renaming changes no stack types, so the existing frames stay
        // valid.
        ClassWriter writer = new ClassWriter(reader, 0);
        node.accept(writer);
        return writer.toByteArray();
    }

    private static boolean isWrongLookup(String name, String descriptor) {
        return "func_70301_a".equals(name) && STACK_LOOKUP.equals(descriptor);
    }
}
