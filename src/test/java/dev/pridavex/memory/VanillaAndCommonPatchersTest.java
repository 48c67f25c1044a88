/*
 * Tests the transformer's patches to game and mod classes. Each class is built as a minimal class
 * with ASM, patched, loaded, and exercised by reflection. Every class that goes through patched
 * must come back as a new array from the first pass and as that same array from a second pass.
 * Several tests also feed a layout the patch does not support and expect the transformer to return
 * the input array itself. The other helpers build a class with a constructor, set a public field
 * on a new instance, and call a public method by name.
 */
package dev.pridavex.memory;

import static dev.pridavex.memory.Patching.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.fml.relauncher.ReflectionHelper;

class VanillaAndCommonPatchersTest implements Opcodes {
    private static final String PACK = "net/minecraft/client/resources/AbstractResourcePack";
    private static final String INFUSER = InfuserScrollPatcher.TARGET;
    private static final String TEXT = "Lnet/minecraft/util/text/ITextComponent;";
    private static final int PUBLIC_STATIC = ACC_PUBLIC | ACC_STATIC;
    private static final String OBJECT = "java/lang/Object";

    /**
     * access sets the constructor's access. The tessellator test passes ACC_PRIVATE, so
     * getConstructor cannot create that class and it is only reached through its static getter.
     */
    private static ClassNode constructed(String name, int access) {
        ClassNode node = type(name, OBJECT);
        MethodNode init = method(node, access, "<init>", "()V");
        init.visitVarInsn(ALOAD, 0);
        init.visitMethodInsn(INVOKESPECIAL, OBJECT, "<init>", "()V", false);
        init.visitInsn(RETURN);
        return node;
    }

    private static byte[] patched(ClassNode node) {
        byte[] bytes = write(node);
        byte[] once = transform(node.name, bytes);
        // A different array after the first pass is taken as proof the class was patched. Getting
        // the same array back means the transformer left it as it was.
        assertNotSame(bytes, once);
        assertSame(once, transform(node.name, once));
        return once;
    }

    private static Class<?> load(ClassNode node) throws Exception {
        return new Loader().with(node.name, patched(node)).load(node.name);
    }

    private static Object call(Class<?> type, String name, Object target, Object... arguments) throws Exception {
        // Takes the first public method with the name, so overloads are not told apart. A missing
        // name throws NoSuchMethodException.
        for (Method method : type.getMethods()) if (method.getName().equals(name)) return method.invoke(target, arguments);
        throw new NoSuchMethodException(name);
    }

    private static Object instance(Class<?> type, String field, Object value) throws Exception {
        // The type needs a public no-argument constructor and a public field with the given name.
        Object instance = type.getConstructor().newInstance();
        type.getField(field).set(instance, value);
        return instance;
    }

    /** String.format(format, "assets", namespace, path). */
    private static ClassNode resourcePack(String format, int count) {
        ClassNode node = type(PACK, OBJECT);
        String location = "net/minecraft/util/ResourceLocation";
        MethodNode method = method(node, PUBLIC_STATIC, "func_110592_c", "(L" + location + ";)Ljava/lang/String;");
        Label start = new Label(), end = new Label();
        method.visitLabel(start);
        method.visitLineNumber(7, start);
        method.visitLdcInsn(format);
        // count is pushed with ICONST_0 + count, so it must be 0 to 5. Element 0 is "assets",
        // element 1 comes from func_110624_b, and every later element from func_110623_a. With
        // count 2, only "assets" and the namespace are passed.
        method.visitInsn(ICONST_0 + count);
        method.visitTypeInsn(ANEWARRAY, OBJECT);
        for (int i = 0; i < count; i++) {
            method.visitInsn(DUP);
            method.visitInsn(ICONST_0 + i);
            if (i == 0) {
                method.visitLdcInsn("assets");
            } else {
                method.visitVarInsn(ALOAD, 0);
                method.visitMethodInsn(INVOKEVIRTUAL, location, i == 1 ? "func_110624_b" : "func_110623_a", "()Ljava/lang/String;", false);
            }
            method.visitInsn(AASTORE);
        }
        method.visitMethodInsn(INVOKESTATIC, "java/lang/String", "format",
                "(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/String;", false);
        method.visitInsn(ARETURN);
        method.visitLabel(end);
        // location is the only local, in slot 0, live from start to end, which together with the
        // line number forms the layout the patcher is given.
        method.visitLocalVariable("location", "L" + location + ";", null, start, end, 0);
        return node;
    }

    @Test
    void assetPathIsBuiltWithoutFormat() throws Exception {
        Class<?> pack = load(resourcePack("%s/%s/%s", 3));
        // The expected path has the namespace in lower case even though "Mod" was passed.
        assertEquals("assets/mod/textures/a.png", call(pack, "func_110592_c", null, new ResourceLocation("Mod", "textures/a.png")));
        // The patcher throws on another layout; the transformer keeps the class.
        byte[] other = write(resourcePack("%s/%s", 2));
        assertSame(other, transform(PACK, other));
    }

    @Test
    void spaceOnlyTooltipLineGivesEmptyWord() throws Exception {
        ClassNode node = type("net/minecraft/client/gui/advancements/GuiAdvancement", OBJECT);
        MethodNode method = method(node, PUBLIC_STATIC, "func_192995_a", "(Ljava/lang/String;)Ljava/lang/String;");
        method.visitVarInsn(ALOAD, 0);
        method.visitLdcInsn(" ");
        // Java's split drops trailing empty strings, so "   ".split(" ") is an empty array and the
        // unpatched [0] throws ArrayIndexOutOfBoundsException. Patched, the method must return "".
        method.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "split", "(Ljava/lang/String;)[Ljava/lang/String;", false);
        method.visitInsn(ICONST_0);
        method.visitInsn(AALOAD);
        method.visitInsn(ARETURN);
        assertEquals("", call(load(node), "func_192995_a", null, "   "));
    }

    @Test
    void oversizedItemPreviewIsCutDownBeforeWriting() throws Exception {
        String name = ChatPacketPatcher.TARGET;
        ClassNode node = constructed(name, ACC_PUBLIC);
        node.visitField(ACC_PUBLIC, "chatComponent", TEXT, null, null);
        MethodNode method = method(node, ACC_PUBLIC, "func_148840_b", "(Lnet/minecraft/network/PacketBuffer;)V");
        method.visitVarInsn(ALOAD, 1);
        method.visitVarInsn(ALOAD, 0);
        method.visitFieldInsn(GETFIELD, name, "chatComponent", TEXT);
        method.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/network/PacketBuffer", "func_179256_a",
                "(" + TEXT + ")Lnet/minecraft/network/PacketBuffer;", false);
        method.visitInsn(POP);
        method.visitInsn(RETURN);
        // The item's tag holds 40000 x characters, so the hover value far exceeds a normal item
        // preview. The escaped \" sequences become quotes inside the JSON hover value.
        String item = "{id:\\\"minecraft:stone\\\",Count:1b,tag:{p:" + "x".repeat(40000) + "}}";
        Object packet = instance(load(node), "chatComponent", ITextComponent.Serializer.func_150699_a(
                "{\"text\":\"\",\"extra\":[{\"text\":\"i\",\"hoverEvent\":{\"action\":\"show_item\",\"value\":\"" + item + "\"}}]}"));
        PacketBuffer buffer = new PacketBuffer();
        call(packet.getClass(), "func_148840_b", packet, buffer);
        // The component read back from the buffer is turned into JSON text. It must keep the item
        // id and lose the long tag, so no two x characters stay together.
        String written = ITextComponent.Serializer.func_150696_a(buffer.func_179258_d());
        assertTrue(written.contains("minecraft:stone") && !written.contains("xx"));
    }

    @Test
    void gridStorageBase64UsesJavaUtil() throws Exception {
        String jaxb = "javax/xml/bind/DatatypeConverter";
        ClassNode node = type("appeng/me/GridStorage", OBJECT);
        MethodNode method = method(node, PUBLIC_STATIC, "reencode", "(Ljava/lang/String;)Ljava/lang/String;");
        method.visitVarInsn(ALOAD, 0);
        // reencode decodes and re-encodes Base64 through javax.xml.bind.DatatypeConverter.
        method.visitMethodInsn(INVOKESTATIC, jaxb, "parseBase64Binary", "(Ljava/lang/String;)[B", false);
        method.visitMethodInsn(INVOKESTATIC, jaxb, "printBase64Binary", "([B)Ljava/lang/String;", false);
        method.visitInsn(ARETURN);
        // The input holds a line break, which the patched decoding must accept. The output is the
        // same data without it.
        assertEquals("AQIDBA==", call(load(node), "reencode", null, "AQID\nBA=="));
    }

    @Test
    void rightDragIsCancelledOnce() throws Exception {
        ClassNode node = constructed("yalter/mousetweaks/handlers/GuiContainerHandler", ACC_PUBLIC);
        node.visitField(ACC_PUBLIC, "guiContainer", "Lnet/minecraft/client/gui/inventory/GuiContainer;", null, null);
        MethodNode method = method(node, ACC_PUBLIC, "disableRMBDraggingFunctionality", "()Z");
        // As written, the method always returns false.
        method.visitInsn(ICONST_0);
        method.visitInsn(IRETURN);
        GuiContainer gui = new GuiContainer();
        Object handler = instance(load(node), "guiContainer", gui);
        // The two private GuiContainer fields are set by their SRG names through ReflectionHelper.
        ReflectionHelper.findField(GuiContainer.class, "field_147007_t").setBoolean(gui, true);
        ReflectionHelper.findField(GuiContainer.class, "field_146988_G").setInt(gui, 1);
        // The first call reports true and the second, with nothing else changed, reports false, so
        // the cancel happens only once for that state.
        assertEquals(true, call(handler.getClass(), "disableRMBDraggingFunctionality", handler));
        assertEquals(false, call(handler.getClass(), "disableRMBDraggingFunctionality", handler));
    }

    private static ClassNode scrollingList(boolean entries) {
        ClassNode node = constructed(INFUSER, ACC_PUBLIC);
        // Without entries, the class lacks the field the patch needs, and the transformer must
        // return the input array unchanged.
        if (entries) node.visitField(ACC_PUBLIC, "entries", "Ljava/util/List;", null, null);
        node.visitField(ACC_PUBLIC, "scrollOffset", "I", null, null);
        MethodNode method = method(node, ACC_PUBLIC, "scrollTo", "(I)V");
        method.visitVarInsn(ALOAD, 0);
        method.visitVarInsn(ILOAD, 1);
        method.visitFieldInsn(PUTFIELD, INFUSER, "scrollOffset", "I");
        method.visitInsn(RETURN);
        return node;
    }

    @Test
    void infuserScrollStaysWithinTheList() throws Exception {
        Object list = instance(load(scrollingList(true)), "entries", Arrays.asList("a", "b", "c"));
        // With three entries, offset 7 must be clamped to 2, the last index.
        call(list.getClass(), "scrollTo", list, 7);
        assertEquals(2, list.getClass().getField("scrollOffset").get(list));
        byte[] unsupported = write(scrollingList(false));
        assertSame(unsupported, transform(INFUSER, unsupported));
    }

    @Test
    void infinityItemModelsGetOwnTessellator() throws Exception {
        String model = InfinityItemPatcher.MODEL;
        String tessellator = InfinityItemPatcher.TESSELLATOR;
        // The tessellator's constructor is private and getInstance returns null. Two distinct
        // results from the model can therefore come only from the patched code making its own
        // instances.
        ClassNode shared = constructed(tessellator, ACC_PRIVATE);
        String getter = "()L" + tessellator + ";";
        MethodNode get = method(shared, PUBLIC_STATIC, "getInstance", getter);
        get.visitInsn(ACONST_NULL);
        get.visitInsn(ARETURN);
        ClassNode node = type(model, OBJECT);
        MethodNode quads = method(node, PUBLIC_STATIC, "tessellator", "()Ljava/lang/Object;");
        quads.visitMethodInsn(INVOKESTATIC, tessellator, "getInstance", getter, false);
        quads.visitInsn(ARETURN);
        // Both classes go into one loader, so the model's patched call resolves to the patched
        // tessellator. patched also asserts that the tessellator itself is changed.
        Class<?> type = new Loader().with(tessellator, patched(shared))
                .with(model, patched(node)).load(model);
        // Unpatched, both give the shared instance (null here).
        assertNotSame(call(type, "tessellator", null), call(type, "tessellator", null));
    }

    @Test
    void questEditRefreshesThatQuestOnly() throws Exception {
        String name = FtbQuestEditPatcher.TARGET;
        ClassNode node = type(name, OBJECT);
        String list = "Ljava/util/List;";
        String iterator = "Ljava/util/Iterator;";
        node.visitField(PUBLIC_STATIC, "quests", list, null, null);
        node.visitField(PUBLIC_STATIC, "refreshing", iterator, null, null);
        // As written, refresh ignores its argument and stores an iterator over every quest.
        MethodNode method = method(node, PUBLIC_STATIC, "refresh", "(Ljava/lang/Object;)V");
        method.visitFieldInsn(GETSTATIC, name, "quests", list);
        method.visitMethodInsn(INVOKEINTERFACE, "java/util/List", "iterator", "()" + iterator, true);
        method.visitFieldInsn(PUTSTATIC, name, "refreshing", iterator);
        method.visitInsn(RETURN);
        Class<?> helper = load(node);
        // quests is set after loading, because the class has no static initialiser.
        helper.getField("quests").set(null, Arrays.asList("a", "b", "c"));
        // Refreshing for "b" must leave an iterator that yields only "b" out of a, b, c.
        call(helper, "refresh", null, "b");
        Iterator<?> refreshing = (Iterator<?>) helper.getField("refreshing").get(null);
        assertEquals("b", refreshing.next());
        assertFalse(refreshing.hasNext());
        // An edit of another kind keeps the whole loop.
        call(helper, "refresh", null, 1);
        assertEquals("a", ((Iterator<?>) helper.getField("refreshing").get(null)).next());
    }
}
