/*
 * Swaps one read of the Forge RECIPES registry in the TARGET class's resolve method for a call to
 * HOOK.get, which supplies an Iterable of candidate recipes. patchIfAvailable gates the rewrite:
 * the API class must be readable through the given loader and must declare a public static
 * getCandidateRecipes(InventoryCrafting) returning Iterable. patch then requires the right class
 * name, no existing HOOK call, and exactly one matching GETSTATIC. It logs and returns the input
 * unchanged when the count is off.
 */
package dev.pridavex.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class PolymorphAe2IndexPatcher implements Opcodes {
    public static final String TARGET = "com/shiver/polymorphlegacy/crafting/CraftingService";
    public static final String HOOK = "com/bean/beanutils/compat/polymorphfastsuite/Ae2RecipeCandidates";
    private static final String API = "com/sosea1/fastsuite112/api/FastSuiteAPI";
    private static final String CANDIDATES =
            "(Lnet/minecraft/inventory/InventoryCrafting;)Ljava/lang/Iterable;";
    private static final String RESOLVE =
            "(Lcom/shiver/polymorphlegacy/api/CraftingContext;"
                    + "Lnet/minecraft/inventory/InventoryCrafting;"
                    + "Lnet/minecraft/world/World;"
                    + "Lnet/minecraft/entity/player/EntityPlayer;)"
                    + "Lnet/minecraft/item/crafting/IRecipe;";

    public static byte[] patchIfAvailable(byte[] original, ClassLoader loader) {
        // getResourceAsStream yields null when the class file is absent, and try-with-resources
        // closes the stream on every path.
        try (InputStream stream = loader.getResourceAsStream(API + ".class")) {
            if (stream == null) {
                return original;
            }
            ClassNode api = new ClassNode();
            // SKIP_CODE suffices because only method names, descriptors and access flags are
            // inspected.
            new ClassReader(stream).accept(api, ClassReader.SKIP_CODE);
            boolean indexedApi = false;
            for (MethodNode method : api.methods) {
                // The mask must equal both flags together. For example, a public instance method
                // has only ACC_PUBLIC set, so the masked value differs and it is not accepted.
                if ("getCandidateRecipes".equals(method.name)
                        && CANDIDATES.equals(method.desc)
                        && (method.access & (Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC))
                        == (Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC)) {
                    indexedApi = true;
                }
            }
            if (!indexedApi) {
                return original;
            }
        } catch (IOException unavailable) {
            return original;
        }
        // patch runs only after the stream has been closed.
        return patch(original);
    }

    static byte[] patch(byte[] original) {
        ClassReader reader = new ClassReader(original);
        ClassNode cls = new ClassNode();
        reader.accept(cls, 0);
        if (!TARGET.equals(cls.name)) {
            return original;
        }

        MethodNode service = null;
        FieldInsnNode recipes = null;
        // matches counts every qualifying read across the resolve method, and recipes keeps the
        // last one seen.
        int matches = 0;
        for (MethodNode method : cls.methods) {
            if (!"resolve".equals(method.name) || !RESOLVE.equals(method.desc)) {
                continue;
            }
            service = method;
            Iterator<AbstractInsnNode> iterator = method.instructions.iterator();
            while (iterator.hasNext()) {
                AbstractInsnNode instruction = iterator.next();
                if (instruction instanceof MethodInsnNode
                        && ((MethodInsnNode) instruction).owner.equals(HOOK)) {
                    return original;
                }
                if (!(instruction instanceof FieldInsnNode)) continue;
                FieldInsnNode field = (FieldInsnNode) instruction;
                if (field.getOpcode() == GETSTATIC
                        && "net/minecraftforge/fml/common/registry/ForgeRegistries".equals(field.owner)
                        && "RECIPES".equals(field.name)
                        && "Lnet/minecraftforge/registries/IForgeRegistry;".equals(field.desc)) {
                    recipes = field;
                    matches++;
                }
            }
        }

        // For example, zero reads (or two, e.g. in different branches) leave no single spot to
        // replace, so nothing is rewritten.
        if (service == null || matches != 1) {
            System.out.println("[BeanUtils] Skipped optional AE2 recipe index bridge: "
                    + "unsupported Polymorph resolver layout.");
            return original;
        }

        InsnList patch = new InsnList();
        // HOOK.get takes an Object then an InventoryCrafting. That lines up with slots 0 and 1
        // when resolve is static, holding the CraftingContext and then the inventory.
        patch.add(new VarInsnNode(ALOAD, 0));
        patch.add(new VarInsnNode(ALOAD, 1));
        patch.add(new MethodInsnNode(INVOKESTATIC, HOOK, "get",
                "(Ljava/lang/Object;Lnet/minecraft/inventory/InventoryCrafting;)Ljava/lang/Iterable;",
                false));
        // The call is inserted before the field node and the node is removed afterwards. The value
        // that used to come from the static field now comes from the hook at the same point.
        service.instructions.insertBefore(recipes, patch);
        service.instructions.remove(recipes);

        // Passing the reader lets ASM reuse the original constant pool and copy unchanged methods.
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        cls.accept(writer);
        return writer.toByteArray();
    }
}
