package dev.pridavex.memory;

import static dev.pridavex.memory.Patching.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bean.beanutils.config.WorldgenPerformanceConfig;
import com.cleanroommc.discovery.CleanroomModDiscoverer;
import com.shiver.polymorphlegacy.compat.ae2.Ae2CraftingContext;

import java.lang.reflect.*;
import java.net.URL;
import java.nio.file.*;
import java.util.jar.JarOutputStream;

import net.jan.moddirector.core.manage.install.InstalledMod;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.launchwrapper.*;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistryEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;

import top.outlands.foundation.TransformerDelegate;

class CoremodPatchersTest implements Opcodes {
    // Throws: shows the code ran.
    static final String FAIL = "NEW java/lang/IllegalStateException, DUP, INVOKESPECIAL java/lang/IllegalStateException <init> ()V, ATHROW";
    /**
     * Field descriptor of ItemStack, used to build the handler method descriptors in
     * justDireHandlersAnswerLookups.
     */
    static final String STACK = "Lnet/minecraft/item/ItemStack;";
    /**
     * Descriptor shared by the findMethod stubs and by the calls that lookup builds: a ClassNode
     * and three Strings in, a MethodNode out.
     */
    static final String LOOKUP = "(Lorg/objectweb/asm/tree/ClassNode;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lorg/objectweb/asm/tree/MethodNode;";

    /** Writes instructions such as "ALOAD 1, LDC a text, GETFIELD owner name desc, IFNE end, end:" (one label). */
    static MethodNode code(MethodNode method, String instructions) throws ReflectiveOperationException {
        // Only one label exists per call, so every "x:" entry and the target of every IFNE name
        // the same point; the text after IFNE or before the colon is ignored.
        Label label = new Label();
        for (String instruction : instructions.split(", ")) {
            // An LDC entry is split in two at most, so a constant with spaces such as "Failed to
            // patch onPickBlock" stays whole; other entries split at every space.
            String[] word = instruction.split(" ", instruction.startsWith("LDC") ? 2 : 0);
            // Entries ending in ":" become -1 and mark the label; any other mnemonic is looked up
            // as a field of Opcodes, so an unknown word throws NoSuchFieldException.
            int opcode = instruction.endsWith(":") ? -1 : Opcodes.class.getField(word[0]).getInt(null);
            // Cases are tried in order. One word is a plain instruction, and LDC always pushes a
            // String (so "LDC ()V" pushes the text "()V"). With four words, opcodes below
            // INVOKEVIRTUAL (GETSTATIC to PUTFIELD) are field instructions and the rest are method
            // calls, flagged as interface calls only for INVOKEINTERFACE. NEW and IFNE take a type
            // and the label, and any other two-word entry is a local slot.
            if (opcode < 0) method.visitLabel(label);
            else if (word.length == 1) method.visitInsn(opcode);
            else if (opcode == LDC) method.visitLdcInsn(word[1]);
            else if (word.length == 4 && opcode < INVOKEVIRTUAL) method.visitFieldInsn(opcode, word[1], word[2], word[3]);
            else if (word.length == 4) method.visitMethodInsn(opcode, word[1], word[2], word[3], opcode == INVOKEINTERFACE);
            else if (opcode == NEW) method.visitTypeInsn(opcode, word[1]);
            else if (opcode == IFNE) method.visitJumpInsn(opcode, label);
            else method.visitVarInsn(opcode, Integer.parseInt(word[1]));
        }
        // Returning the node lets a call wrap method(...) and still use the result.
        return method;
    }

    /**
     * An interface gets public, interface and abstract access and no constructor; a class gets a
     * public no-argument constructor that calls Object's, which run uses to make instances.
     */
    static ClassNode type(String name, boolean isInterface, String... interfaces) throws ReflectiveOperationException {
        ClassNode type = Patching.type(name, "java/lang/Object", interfaces);
        if (isInterface) type.access = ACC_PUBLIC | ACC_INTERFACE | ACC_ABSTRACT;
        else code(method(type, ACC_PUBLIC, "<init>", "()V"), "ALOAD 0, INVOKESPECIAL java/lang/Object <init> ()V, RETURN");
        return type;
    }

    static Class<?> patched(ClassNode... types) throws ClassNotFoundException {
        Loader loader = new Loader();
        // Every node is written and transformed under its own name into one loader, so the classes
        // can resolve each other; the first node is the one returned, and an empty array fails on
        // types[0].
        for (ClassNode type : types) loader.with(type.name, transform(type.name, write(type)));
        return loader.load(types[0].name);
    }

    /** Runs the named method, on a new instance unless static: gives its result or what it threw. */
    static Object run(Class<?> type, String name, Object... args) throws Exception {
        // The first declared method with the name wins; getDeclaredMethods has no set order, so
        // names must be unique within the stub.
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name)) try {
                // A fresh instance is made for each instance call, so no field state carries over
                // between calls.
                return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : type.getConstructor().newInstance(), args);
            } catch (InvocationTargetException thrown) {
                // The exception thrown inside the method is handed back as the result, so tests
                // can check it with assertInstanceOf instead of catching it.
                return thrown.getCause();
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * The stub body always throws, so a null result with the flag set shows the patched method
     * returned before reaching that body; with the flag cleared it must still throw.
     */
    @Test
    void ffdUnderwaterMagmaFollowsTheConfig() throws Exception {
        String target = "xy177/farmersfuturedelight/common/worldgen/WorldGenUnderwaterMagma";
        ClassNode magma = type(target, false);
        code(method(magma, ACC_PUBLIC, "generateChunk", "(IIL" + target + "$Access;)V"), FAIL);
        // The Access interface is loaded alongside because generateChunk's descriptor names it.
        Class<?> type = patched(magma, type(target + "$Access", true));
        assertInstanceOf(IllegalStateException.class, run(type, "generateChunk", 0, 0, null));
        // The flag is a static field, reset in finally so later tests see the default.
        WorldgenPerformanceConfig.disableFfdUnderwaterMagma = true;
        try {
            assertNull(run(type, "generateChunk", 0, 0, null));
        } finally {
            WorldgenPerformanceConfig.disableFfdUnderwaterMagma = false;
        }
    }

    /**
     * The stub returns early when renderBeaconButton answers zero and only reaches the throwing
     * code after "vanilla:" through the IFNE; the exception shows the patched method gets to that
     * code.
     */
    @Test
    void quarkBeaconDrawsTheVanillaButton() throws Exception {
        String target = QuarkBeaconPatcher.TARGET, gui = "Lnet/minecraft/client/gui/inventory/GuiBeacon;";
        ClassNode button = type(target, false);
        button.visitField(ACC_PUBLIC, "this$0", gui, null, null);
        code(method(button, ACC_PUBLIC, "drawButton", "(Ljava/lang/Object;IIF)V"), "ALOAD 0, DUP, GETFIELD " + target + " this$0 " + gui
            + ", ALOAD 1, ILOAD 2, ILOAD 3, FLOAD 4, INVOKESTATIC vazkii/quark/base/asm/ASMHooks renderBeaconButton (L" + target + ";"
            + gui + "Ljava/lang/Object;IIF)Z, IFNE vanilla, RETURN, vanilla:, " + FAIL);
        assertInstanceOf(IllegalStateException.class, run(patched(button), "drawButton", null, 0, 0, 0F));
    }

    @Test
    void frameLoopStartsWithStackRecovery() throws Exception {
        // The hook class is defined in the same loader so the call the patch adds resolves to this
        // throwing recoverNow.
        ClassNode minecraft = type(ModelViewFramePatcher.TARGET, false), hook = type(ModelViewFramePatcher.HOOK, false);
        code(method(minecraft, ACC_PUBLIC, "runGameLoop", "()V"), "RETURN");
        // The real hook reads OpenGL; this one shows it is reached.
        code(method(hook, ACC_PUBLIC | ACC_STATIC, "recoverNow", "()I"), FAIL);
        assertInstanceOf(IllegalStateException.class, run(patched(minecraft, hook), "runGameLoop"));
    }

    /**
     * Registrable recipe whose func_77569_a answers true only for its own grid, letting a lookup
     * be checked by the grid passed in.
     */
    static final class Recipe extends IForgeRegistryEntry.Impl<IRecipe> implements IRecipe {
        final InventoryCrafting grid = new InventoryCrafting();

        @Override
        public boolean func_77569_a(InventoryCrafting inventory, World world) {
            return inventory == grid;
        }
    }

    /**
     * The stub's resolve ignores its inputs and returns whatever the RECIPES iterator gives first,
     * so the expected recipe can only come back if the patched code matches by grid.
     */
    @Test
    void polymorphAe2UsesFastSuiteWhenPresent() throws Exception {
        ClassNode service = type(PolymorphAe2IndexPatcher.TARGET, false);
        code(method(service, ACC_PUBLIC | ACC_STATIC, "resolve", "(Lcom/shiver/polymorphlegacy/api/CraftingContext;Lnet/minecraft/"
            + "inventory/InventoryCrafting;Lnet/minecraft/world/World;Lnet/minecraft/entity/player/EntityPlayer;)Lnet/minecraft/item/"
            + "crafting/IRecipe;"), "GETSTATIC net/minecraftforge/fml/common/registry/ForgeRegistries RECIPES Lnet/minecraftforge/"
            + "registries/IForgeRegistry;, INVOKEINTERFACE java/lang/Iterable iterator ()Ljava/util/Iterator;, INVOKEINTERFACE "
            + "java/util/Iterator next ()Ljava/lang/Object;, ARETURN");
        byte[] original = write(service);
        // Passed an empty loader with no parent, patchIfAvailable returns the very same array,
        // meaning no change.
        assertSame(original, PolymorphAe2IndexPatcher.patchIfAvailable(original, new ClassLoader(null) {}));
        // A second recipe with a different grid, so a lookup that ignored the grid could return
        // the wrong entry.
        ForgeRegistries.RECIPES.register(new Recipe().setRegistryName("beanutils_test:other"));
        Recipe recipe = new Recipe();
        ForgeRegistries.RECIPES.register(recipe.setRegistryName("beanutils_test:polymorph"));
        Class<?> type = new Loader().with(service.name, transform(service.name, original)).load(service.name);
        // The grid of the second registered recipe must pick out that recipe.
        assertSame(recipe, run(type, "resolve", new Ae2CraftingContext(), recipe.grid, null, null));
    }

    @Test
    void justDireHandlersAnswerLookups() throws Exception {
        String api = "net/minecraftforge/items/IItemHandler";
        ClassNode handlerApi = type(api, true), handler = type("com/zzhalex/justdirethings/capability/inventory/FilterItemHandler", false, api);
        method(handlerApi, ACC_PUBLIC | ACC_ABSTRACT, "getStackInSlot", "(I)" + STACK);
        code(method(handler, ACC_PUBLIC, "func_70301_a", "(I)" + STACK), "GETSTATIC net/minecraft/item/ItemStack field_190927_a " + STACK + ", ARETURN");
        code(method(handler, ACC_PUBLIC, "first", "()" + STACK), "ALOAD 0, ICONST_0, INVOKEINTERFACE " + api + " func_70301_a (I)" + STACK + ", ARETURN");
        assertSame(ItemStack.field_190927_a, run(patched(handler, handlerApi), "first"));
    }

    /** A launch that finds Cleanroom's discoverer, or no class. */
    static LaunchClassLoader launch(boolean cleanroom) {
        // With cleanroom set, every class name resolves to CleanroomModDiscoverer; otherwise every
        // load fails. The empty URL array means getURLs starts empty.
        return new LaunchClassLoader(new URL[0]) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (cleanroom) return CleanroomModDiscoverer.class;
                throw new ClassNotFoundException(name);
            }
        };
    }

    /**
     * Two empty jars are made, and only coremod.jar gets a sibling .meta file with an
     * FMLCorePlugin line. The loop runs false before true, so the shared
     * CleanroomModDiscoverer.INSTANCE map is empty of the plain jar when the non-Cleanroom case is
     * checked.
     */
    @Test
    void modDirectorHandsPlainJarsToTheLaunch(@TempDir Path dir) throws Exception {
        ClassNode director = type(ModDirectorPatcher.TARGET, false);
        code(method(director, ACC_PUBLIC, "installSuccess", "(Lnet/jan/moddirector/core/manage/install/InstalledMod;)V"), "RETURN");
        // The early transformer is called directly with its three-argument transform, passing null
        // for the second argument.
        Class<?> type = new Loader().with(director.name, new ModDirectorEarlyTransformer().transform(director.name, null, write(director)))
            .load(director.name);
        Path plain = dir.resolve("plain.jar"), coremod = dir.resolve("coremod.jar");
        for (Path jar : new Path[] {plain, coremod}) new JarOutputStream(Files.newOutputStream(jar)).close();
        Files.writeString(dir.resolve("coremod.jar.meta"), "FMLCorePlugin: a.Plugin\n");
        try {
            for (boolean cleanroom : new boolean[] {false, true}) {
                // A new launch loader per mode makes the URL check below see only this round's
                // additions.
                Launch.classLoader = launch(cleanroom);
                assertNull(run(type, "installSuccess", new InstalledMod(coremod, true)));
                assertNull(run(type, "installSuccess", new InstalledMod(plain, true)));
                // After both installs, only the plain jar's URL has been added to the launch
                // loader.
                assertArrayEquals(new URL[] {plain.toFile().toURI().toURL()}, Launch.classLoader.getURLs());
                assertEquals(cleanroom, CleanroomModDiscoverer.INSTANCE.discoveredFiles.containsKey(plain.toFile()));
            }
        } finally {
            // Launch.classLoader is static, so the fake is cleared for other tests.
            Launch.classLoader = null;
        }
    }

    static String lookup(String name) {
        // Loads local 1 (the ClassNode), pushes the name twice and the text "()V", then calls
        // findMethod with the LOOKUP descriptor.
        return "ALOAD 1, LDC " + name + ", LDC " + name + ", LDC ()V, INVOKESTATIC " + FfdServerPatcher.TARGET + " findMethod " + LOOKUP;
    }

    /**
     * In transformBlock, local 1 is null and the first lookup's null result is stored in local 2
     * before its name field is read. Unpatched, that read throws NullPointerException, which run
     * would return instead of the bytes. The HBM stub's IFNE never jumps, so unpatched it always
     * throws.
     */
    @Test
    void serverPatchesApplyOnce() throws Exception {
        // Installed before the TransformerDelegate calls below.
        ServerCoremodBootstrap.install();
        // On a server the lookups find nothing.
        ClassNode ffd = type(FfdServerPatcher.TARGET, false), hbm = type(HbmForgeHooksPatcher.TARGET, false);
        for (String find : new String[] {"findMethod", "findMethodOptional"}) code(method(ffd, ACC_STATIC, find, LOOKUP), "ACONST_NULL, ARETURN");
        code(method(ffd, ACC_PUBLIC | ACC_STATIC, "transformBlock", "([B)[B"), "ACONST_NULL, ASTORE 1, " + lookup("canRenderInLayer")
            + ", ASTORE 2, ALOAD 2, GETFIELD org/objectweb/asm/tree/MethodNode name Ljava/lang/String;, POP, "
            + lookup("removedByPlayer") + ", POP, ALOAD 0, ARETURN");
        // HBM fails as onPickBlock, absent on a server, was not patched (ICONST_0).
        code(method(hbm, ACC_PUBLIC | ACC_STATIC, "transform", "(Ljava/lang/String;Ljava/lang/String;[B)[B"),
            "NEW org/objectweb/asm/tree/ClassNode, DUP, INVOKESPECIAL org/objectweb/asm/tree/ClassNode <init> ()V, ASTORE 3, "
            + "NEW org/objectweb/asm/ClassReader, DUP, ALOAD 2, INVOKESPECIAL org/objectweb/asm/ClassReader <init> ([B)V, ALOAD 3, "
            + "ICONST_0, INVOKEVIRTUAL org/objectweb/asm/ClassReader accept (Lorg/objectweb/asm/ClassVisitor;I)V, ICONST_0, IFNE done, "
            + "NEW java/lang/IllegalStateException, DUP, LDC Failed to patch onPickBlock, "
            + "INVOKESPECIAL java/lang/IllegalStateException <init> (Ljava/lang/String;)V, ATHROW, done:, ALOAD 2, ARETURN");
        // A real class as input, so ClassReader.accept in the HBM stub can parse it.
        byte[] server = write(type("ServerOnly", false));
        Loader loader = new Loader();
        for (ClassNode node : new ClassNode[] {ffd, hbm}) {
            // TransformerDelegate is given dotted class names.
            String name = node.name.replace('/', '.');
            byte[] patched = TransformerDelegate.transform(name, write(node));
            // Transforming the output again must return the same array: the patches are applied
            // once and a second pass leaves them alone.
            assertSame(patched, TransformerDelegate.transform(name, patched));
            loader.with(name, patched);
        }
        // Both patched methods must return their input bytes, not an exception.
        assertSame(server, run(loader.load(ffd.name), "transformBlock", (Object) server));
        assertSame(server, run(loader.load(hbm.name), "transform", null, null, server));
    }
}
