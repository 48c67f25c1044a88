/*
 * Builds small imitations of mod and game classes, runs them through the transformer, and checks
 * how the loaded result behaves. The cases cover slot textures tiled in rows, an array lookup that
 * falls back to index 0, a container button reaching the server, snow item use being logged, frost
 * calls being redirected, and village searches. Each case goes through load, which also asserts
 * that transforming the patched bytes again returns the very same array. The snow test changes
 * System.out and SnowItemTrace.enabled and restores both in a finally block. The tiling test reads
 * DRAWN, which is static and shared.
 */
package dev.pridavex.memory;

import static dev.pridavex.memory.Patching.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bean.beanutils.compat.diagnostics.SnowItemTrace;

import java.io.*;
import java.lang.reflect.*;
import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.*;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.*;
import net.minecraft.world.storage.WorldInfo;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.*;

public class StorageAndMiscPatchersTest implements Opcodes {
	static final String WORLD_POS = "Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;";
	/**
	 * Receives the y and height of each call to drawn, in call order, so the tiling test can see
	 * the strips the patched code drew.
	 */
	public static final List<Integer> DRAWN = new ArrayList<>();

	/**
	 * Called from the generated func_73729_b, whose six arguments arrive as x, y, u, v, width,
	 * height. Only y and height are kept.
	 */
	public static void drawn(int x, int y, int u, int v, int width, int height) {
		DRAWN.addAll(List.of(y, height));
	}

	/** Patches, checks that a second pass changes nothing, and loads. */
	static Class<?> load(ClassNode node) throws Exception {
		byte[] patched = transform(node.name, write(node));
		// The check is assertSame, not assertEquals. When there is nothing left to patch, the
		// transformer must hand back the same array it was given.
		assertSame(patched, transform(node.name, patched));
		return new Loader().with(node.name, patched).load(node.name);
	}

	/** A class with a public no-argument constructor. */
	static ClassNode target(String name, String superName) {
		ClassNode node = type(name, superName);
		// The constructor calls superName's no-argument constructor by name, so the superclass
		// must have one that this class can reach.
		MethodNode init = method(node, ACC_PUBLIC, "<init>", "()V");
		init.visitVarInsn(ALOAD, 0);
		init.visitMethodInsn(INVOKESPECIAL, superName, "<init>", "()V", false);
		init.visitInsn(RETURN);
		return node;
	}

	static Object create(Class<?> type) throws Exception {
		return type.getConstructor().newInstance();
	}

	static Object call(Object target, Class<?> type, String name, Object... arguments) throws Exception {
		// Returns on the first public method with the name, including inherited ones, so overloads
		// are not told apart. fail throws when nothing matches, so its return only satisfies the
		// compiler.
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name)) return method.invoke(target, arguments);
		}
		return fail(name);
	}

	static World world(boolean remote) {
		// The tests pass true for the client-side world and false for the server-side one.
		return new World(new WorldProvider(0, DimensionType.OVERWORLD), new WorldInfo(1L, true), remote);
	}

	@Test
	void slotAreaTallerThanTheTextureIsTiledInWholeRows() throws Exception {
		ClassNode node = target("com/exiledradio/scorelegacy/client/gui/StorageScreenBase", "net/minecraft/client/gui/Gui");
		MethodNode draw = method(node, ACC_PUBLIC, "func_73729_b", "(IIIIII)V");
		// func_73729_b forwards locals 1 to 6 unchanged to drawn, so every draw the patched code
		// makes is recorded.
		for (int local = 1; local <= 6; local++) draw.visitVarInsn(ILOAD, local);
		draw.visitMethodInsn(INVOKESTATIC, "dev/pridavex/memory/StorageAndMiscPatchersTest", "drawn", "(IIIIII)V", false);
		draw.visitInsn(RETURN);
		MethodNode slots = method(node, ACC_PUBLIC, "drawSlots", "()V");
		slots.visitVarInsn(ALOAD, 0);
		// The pushed values are x 0, y 10, u 0, v 200, width 162 and height 108. The 108-pixel
		// request must come out as two 54-pixel strips, at y 10 and at y 10 + 54 = 64, giving
		// DRAWN 10, 54, 64, 54.
		for (int value : new int[] {0, 10, 0, 200, 162, 108}) slots.visitIntInsn(SIPUSH, value);
		slots.visitMethodInsn(INVOKEVIRTUAL, node.name, "func_73729_b", "(IIIIII)V", false);
		slots.visitInsn(RETURN);
		Class<?> type = load(node);
		call(create(type), type, "drawSlots");
		// Three slot rows (54 pixels) fit below v 200.
		assertEquals(List.of(10, 54, 64, 54), DRAWN);
	}

	@Test
	void barrelMaterialOutOfRangeReadsAsTheDefault() throws Exception {
		String name = "com/exiledradio/sstoragelegacy/item/BarrelMaterials";
		ClassNode node = target(name, "java/lang/Object");
		node.visitField(ACC_PUBLIC | ACC_STATIC, "VALUES", "[L" + name + ";", null, null);
		// byMeta is a bare VALUES[meta] lookup, which throws ArrayIndexOutOfBoundsException for -1
		// as written. The assertions expect the patched method to return element 0 for -1, while
		// in-range index 1 still gives element 1.
		MethodNode byMeta = method(node, ACC_PUBLIC | ACC_STATIC, "byMeta", "(I)L" + name + ";");
		byMeta.visitFieldInsn(GETSTATIC, name, "VALUES", "[L" + name + ";");
		byMeta.visitVarInsn(ILOAD, 0);
		byMeta.visitInsn(AALOAD);
		byMeta.visitInsn(ARETURN);
		Class<?> type = load(node);
		// VALUES is filled by reflection only after loading, because the array's element type must
		// be the loaded class itself.
		Object[] values = (Object[]) Array.newInstance(type, 2);
		values[0] = create(type);
		values[1] = create(type);
		type.getField("VALUES").set(null, values);
		assertSame(values[1], call(null, type, "byMeta", 1));
		assertSame(values[0], call(null, type, "byMeta", -1));
	}

	@Test
	void dankControlChangedOnTheClientReachesTheServer() throws Exception {
		ClassNode node = target("tfar/dankstorage/container/DankContainer", "net/minecraft/inventory/Container");
		node.visitField(ACC_PUBLIC, "mode", "I", null, null);
		// As written, the button handler only stores its id in mode and returns true.
		MethodNode button = method(node, ACC_PUBLIC, "func_75140_a", "(Lnet/minecraft/entity/player/EntityPlayer;I)Z");
		button.visitVarInsn(ALOAD, 0);
		button.visitVarInsn(ILOAD, 2);
		button.visitFieldInsn(PUTFIELD, node.name, "mode", "I");
		button.visitInsn(ICONST_1);
		button.visitInsn(IRETURN);
		Class<?> type = load(node);
		Container server = (Container) create(type);
		EntityPlayer serverPlayer = new EntityPlayer(world(false));
		// The server container is tied to the server-side player, and that player to the
		// controller set on a new Minecraft. The press on a separate client-side container is
		// expected to travel that path.
		serverPlayer.field_71070_bA = server;
		new Minecraft().field_71442_b = new PlayerControllerMP(serverPlayer);
		((Container) create(type)).func_75140_a(new EntityPlayer(world(true)), 2);
		// mode reaching 2 on the server container shows the press was passed on. The client
		// container's own mode is not checked.
		assertEquals(2, type.getField("mode").get(server));
	}

	@Test
	void snowItemUseIsLoggedOnlyWhenSwitchedOn() throws Exception {
		ClassNode node = target("net/minecraft/item/ItemSnow", "net/minecraft/item/Item");
		String result = "Lnet/minecraft/util/EnumActionResult;";
		MethodNode use = method(node, ACC_PUBLIC, "func_180614_a", "(Lnet/minecraft/entity/player/EntityPlayer;"
				+ WORLD_POS + "Lnet/minecraft/util/EnumHand;Lnet/minecraft/util/EnumFacing;FFF)" + result);
		// The use places the last item of the stack.
		use.visitVarInsn(ALOAD, 1);
		use.visitVarInsn(ALOAD, 4);
		use.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/entity/player/EntityPlayer", "func_184586_b",
				"(Lnet/minecraft/util/EnumHand;)Lnet/minecraft/item/ItemStack;", false);
		use.visitInsn(ICONST_0);
		use.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_190920_e", "(I)V", false);
		use.visitFieldInsn(GETSTATIC, "net/minecraft/util/EnumActionResult", "PASS", result);
		use.visitInsn(ARETURN);
		Class<?> type = load(node);
		EntityPlayer player = new EntityPlayer(world(false));
		// A single redstone item is held, and the generated use sets the stack's count to 0.
		player.func_184201_a(EntityEquipmentSlot.MAINHAND, new ItemStack(Items.field_151137_ax));
		// Arguments for func_180614_a in order: player, the player's world, position, hand, face
		// and three hit coordinates.
		Object[] arguments = {player, player.field_70170_p, new BlockPos(1, 2, 3), EnumHand.MAIN_HAND, EnumFacing.UP, 0F, 0F, 0F};
		Object item = create(type);
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.out is swapped for an in-memory stream so the trace can be read back. The finally
		// block puts the real stream back and switches tracing off even if an assertion fails.
		System.setOut(new PrintStream(log, true));
		try {
			call(item, type, "func_180614_a", arguments);
			// Tracing is still off here, so this first use must print nothing.
			assertEquals("", log.toString());
			SnowItemTrace.enabled = true;
			// The first use emptied the held stack, so a fresh one is equipped before the traced
			// call.
			player.func_184201_a(EntityEquipmentSlot.MAINHAND, new ItemStack(Items.field_151137_ax));
			assertEquals(EnumActionResult.PASS, call(item, type, "func_180614_a", arguments));
		} finally {
			System.setOut(out);
			SnowItemTrace.enabled = false;
		}
		// The expected line still says 1x even though the use sets the count to 0, so the entry
		// must record the stack before the use shrinks it.
		assertTrue(log.toString().contains(player + " used 1xminecraft:redstone@0 at BlockPos{x=1, y=2, z=3}"));
	}

	@Test
	void frostCallsMoveToTheLegacyIceAndFireApiOrTheLayoutIsRefused() throws Exception {
		String name = "net/mx/eaddons/compat/IceAndFireCompat";
		String freeze = "(Lnet/minecraft/entity/EntityLivingBase;I)V";
		ClassNode node = type(name, "java/lang/Object");
		MethodNode method = method(node, ACC_PUBLIC | ACC_STATIC, "freeze", freeze);
		method.visitVarInsn(ALOAD, 0);
		method.visitVarInsn(ILOAD, 1);
		// As written, the call goes to the API class named by EAddonsFrostPatcher.CURRENT_API.
		// After patching, the freeze must land in the entity data under FrozenTicks.
		method.visitMethodInsn(INVOKESTATIC, EAddonsFrostPatcher.CURRENT_API, "freeze", freeze, false);
		method.visitInsn(RETURN);
		// The entity is built with a null world, and only its entity data is read.
		EntityLivingBase entity = new EntityLivingBase(null);
		call(null, load(node), "freeze", entity, 40);
		assertEquals(40, entity.getEntityData().func_74762_e("FrozenTicks"));
		// A class of that name with no freeze call at all makes the transformer throw
		// IllegalStateException instead of returning the bytes.
		assertThrows(IllegalStateException.class, () -> transform(name, write(type(name, "java/lang/Object"))));
	}

	@Test
	void scannerAndNorseVillageSearchesGoThroughVillageSearch() throws Exception {
		ClassNode scanner = type(VillageScannerPatcher.SCANNER, "java/lang/Object");
		MethodNode find = method(scanner, ACC_PUBLIC | ACC_STATIC, "findVillages", "(" + WORLD_POS + "JI)Ljava/util/List;");
		// As written, findVillages returns null. After patching, it must give an empty list for a
		// client world.
		find.visitInsn(ACONST_NULL);
		find.visitInsn(ARETURN);
		ClassNode norse = target(VillageScannerPatcher.NORSE, "java/lang/Object");
		MethodNode locate = method(norse, ACC_PUBLIC, "func_180706_b", "(" + WORLD_POS + "Z)Lnet/minecraft/util/math/BlockPos;");
		// As written, func_180706_b returns its BlockPos argument. After patching, it must give
		// null for a client world.
		locate.visitVarInsn(ALOAD, 2);
		locate.visitInsn(ARETURN);
		BlockPos origin = new BlockPos(0, 64, 0);
		assertEquals(List.of(), call(null, load(scanner), "findVillages", world(true), origin, 1L, 5));
		Class<?> type = load(norse);
		assertNull(call(create(type), type, "func_180706_b", world(true), origin, false));
	}
}
