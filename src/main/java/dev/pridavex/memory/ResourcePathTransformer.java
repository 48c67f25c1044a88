/*
 * Launchwrapper class transformer that checks each class as it loads against a fixed list of
 * target classes and passes the bytes of a match to that target's patcher. The checks run top to
 * bottom, and most branches return as soon as they match, so a class usually gets one patcher. The
 * JustDireInventory and HbmClaim branches instead store the result in bytes and fall through, so a
 * later branch can patch it again. A patcher that changes nothing returns the same array instance,
 * and each branch logs only when the reference differs. Failures are handled in three ways: some
 * branches abort class loading with IllegalStateException, some log and keep the original bytes,
 * and the rest let the exception propagate.
 */
package dev.pridavex.memory;

import net.minecraft.launchwrapper.IClassTransformer;

/** Coordinates all class-load optimizers. Classes without a target patch return their original bytes. */
public final class ResourcePathTransformer implements IClassTransformer {
	/**
	 * Launchwrapper calls this once per class it loads. Both the incoming name and the remapped
	 * transformedName are tested so a target matches under either spelling.
	 */
	@Override
	public byte[] transform(String name, String transformedName, byte[] bytes) {
		// A null array means there is no class data to patch. Returning null early also keeps null
		// out of every patcher below.
		if (bytes == null) return null;
		// Inline targets are written as slash paths and turned into dotted names with replace('/',
		// '.') before comparing, since both name arguments use dots.
		if ("xy177/farmersfuturedelight/common/worldgen/WorldGenUnderwaterMagma".replace('/', '.').equals(name)
			|| "xy177/farmersfuturedelight/common/worldgen/WorldGenUnderwaterMagma".replace('/', '.').equals(transformedName))
			return FfdUnderwaterMagmaPatcher.patch(bytes);
		// Patchers that expose isTarget do their own name matching; the other targets are matched
		// by literals here.
		if (QuarkBeaconPatcher.isTarget(name) || QuarkBeaconPatcher.isTarget(transformedName)) {
			byte[] patched = QuarkBeaconPatcher.patch(bytes);
			// The != test compares references, not contents, so a patcher returning its input
			// untouched produces no log line.
			if (patched != bytes) System.out.println("[BeanUtils] Restored vanilla beacon buttons after Quark rendering patch.");
			return patched;
		}
		if (ModelViewFramePatcher.isTarget(name) || ModelViewFramePatcher.isTarget(transformedName)) {
			byte[] patched = ModelViewFramePatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Installed model-view stack recovery at Minecraft frame entry.");
			}
			return patched;
		}
		if ("com/shiver/polymorphlegacy/crafting/CraftingService".replace('/', '.').equals(name)
			|| "com/shiver/polymorphlegacy/crafting/CraftingService".replace('/', '.').equals(transformedName)) {
			// This patcher gets the class loader that loaded this transformer and may return its
			// input unchanged, which the identity test below then treats as not installed.
			byte[] patched = PolymorphAe2IndexPatcher.patchIfAvailable(
				bytes, ResourcePathTransformer.class.getClassLoader());
			if (patched != bytes) {
				System.out.println("[BeanUtils] Connected Polymorph AE2 crafting candidates to Retro FastSuite's recipe index.");
			}
			return patched;
		}
		if (JerHeightPatcher.isTarget(name) || JerHeightPatcher.isTarget(transformedName)) {
			byte[] patched = JerHeightPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Installed optional JER height/graph compatibility: " + transformedName);
			}
			return patched;
		}
		if ("appeng/me/GridStorage".replace('/', '.').equals(name)
			|| "appeng/me/GridStorage".replace('/', '.').equals(transformedName)) {
			byte[] patched = Ae2GridStoragePatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Replaced AE2 grid storage JAXB Base64 calls for modern Java.");
			}
			return patched;
		}
		if ("com/exiledradio/scorelegacy/client/gui/StorageScreenBase".replace('/', '.').equals(name)
			|| "com/exiledradio/scorelegacy/client/gui/StorageScreenBase".replace('/', '.').equals(transformedName)) {
			byte[] patched = StorageSlotBackgroundPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Tiled Sophisticated inventory slot backgrounds for large chests.");
			}
			return patched;
		}
		if ("xy177/farmersfuturedelight/common/block/BlockFutureOre".replace('/', '.').equals(name)
			|| "xy177/farmersfuturedelight/common/block/BlockFutureOre".replace('/', '.').equals(transformedName)) {
			byte[] patched = FfdOrePickPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Separated FFD ore pick-block metadata from lapis dye drops.");
			}
			return patched;
		}
		if ("com/exiledradio/sstoragelegacy/item/BarrelMaterials".replace('/', '.').equals(name)
			|| "com/exiledradio/sstoragelegacy/item/BarrelMaterials".replace('/', '.').equals(transformedName)) {
			byte[] patched = StorageMaterialPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Guarded invalid Sophisticated Storage barrel-material metadata.");
			}
			return patched;
		}
		if ("yalter/mousetweaks/handlers/GuiContainerHandler".replace('/', '.').equals(name)
			|| "yalter/mousetweaks/handlers/GuiContainerHandler".replace('/', '.').equals(transformedName)) {
			byte[] patched = MouseTweaksDragPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Restored Mouse Tweaks' one-shot right-drag cancellation.");
			}
			return patched;
		}
		if ("net/minecraft/client/gui/advancements/GuiAdvancement".replace('/', '.').equals(name)
			|| "net/minecraft/client/gui/advancements/GuiAdvancement".replace('/', '.').equals(transformedName)) {
			byte[] patched = AdvancementTooltipPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Guarded space-only advancement tooltip lines.");
			}
			return patched;
		}
		if ("com/feed_the_beast/ftbquests/integration/jei/FTBQuestsJEIHelper".replace('/', '.').equals(name)
			|| "com/feed_the_beast/ftbquests/integration/jei/FTBQuestsJEIHelper".replace('/', '.').equals(transformedName)) {
			byte[] patched = FtbQuestEditPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Installed per-quest JEI/HEI recipe refresh for FTB Quests edits.");
			}
			return patched;
		}
		if ("xy177/farmersfuturedelight/common/registry/FFDRawOreOreDictionaryCompat".replace('/', '.').equals(name)
			|| "xy177/farmersfuturedelight/common/registry/FFDRawOreOreDictionaryCompat".replace('/', '.').equals(transformedName)) {
			byte[] patched = FfdOreSourcePatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Added registered-block fallback for FFD raw ores from late ore-dictionary providers.");
			}
			return patched;
		}
		if (FeralFlarePatcher.isTarget(name) || FeralFlarePatcher.isTarget(transformedName)) {
			// Like the Polymorph branch, this patcher is given this transformer's class loader.
			byte[] patched = FeralFlarePatcher.patchIfNeeded(
				bytes, ResourcePathTransformer.class.getClassLoader());
			if (patched != bytes) {
				System.out.println("[BeanUtils] Aligned Feral Flare light placement with FFD world height.");
			}
			return patched;
		}
		if (ChatPacketPatcher.isTarget(name) || ChatPacketPatcher.isTarget(transformedName)) {
			byte[] patched = ChatPacketPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Bounded oversized item previews in outgoing chat packets.");
			}
			return patched;
		}
		if (FirstFractalSidePatcher.isTarget(name) || FirstFractalSidePatcher.isTarget(transformedName)) {
			byte[] patched = FirstFractalSidePatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Restricted First Fractal attack requests to the client side.");
			}
			return patched;
		}
		if (AnimalGrowthPatcher.isTarget(name) || AnimalGrowthPatcher.isTarget(transformedName)) {
			byte[] patched = AnimalGrowthPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Linked Lucraft size-changing hitboxes to animal growth.");
			}
			return patched;
		}
		// This branch does not return, so the patched bytes continue through the checks below and
		// a class that another branch also targets gets both patches.
		if (JustDireInventoryPatcher.isTarget(name) || JustDireInventoryPatcher.isTarget(transformedName))
			bytes = JustDireInventoryPatcher.patch(bytes);
		if (ParadoxBlockPatcher.isTarget(name) || ParadoxBlockPatcher.isTarget(transformedName)) {
			byte[] patched = ParadoxBlockPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Enabled Paradox snapshots of blocks while excluding item containers.");
			}
			return patched;
		}
		if (ExtractorEnergyPatcher.isTarget(name) || ExtractorEnergyPatcher.isTarget(transformedName)) {
			byte[] patched = ExtractorEnergyPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Capped Lucraft/addon extractor recipes at 100000 FE.");
			}
			return patched;
		}
		if (SnowItemTracePatcher.isTarget(name) || SnowItemTracePatcher.isTarget(transformedName)) {
			byte[] patched = SnowItemTracePatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Installed dormant snow-item diagnostic hooks: " + transformedName);
			}
			return patched;
		}
		if (RadioactiveSpiderPatcher.isTarget(name) || RadioactiveSpiderPatcher.isTarget(transformedName)) {
			byte[] patched = RadioactiveSpiderPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Installed radioactive spider persistence: " + transformedName);
			}
			return patched;
		}
		if (DeviantOrePatcher.isTarget(name) || DeviantOrePatcher.isTarget(transformedName)) {
			byte[] patched = DeviantOrePatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Added deepslate ores to Deviant projectile conversions: "
					+ transformedName);
			}
			return patched;
		}
		if (HbmRailwaySpikePatcher.isTarget(name) || HbmRailwaySpikePatcher.isTarget(transformedName)) {
			byte[] patched = HbmRailwaySpikePatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Restored HBM railway spike direct damage before special impacts.");
			}
			return patched;
		}
		if (KineticBlastPatcher.isTarget(name) || KineticBlastPatcher.isTarget(transformedName)) {
			byte[] patched = KineticBlastPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Installed configurable kinetic blast damage multiplier.");
			}
			return patched;
		}
		if (BuilderWandPatcher.isTarget(name) || BuilderWandPatcher.isTarget(transformedName)) {
			byte[] patched = BuilderWandPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Installed builder wand hit-coordinate and HBM grate-state compatibility.");
			}
			return patched;
		}
		if (FfdMossPatcher.isTarget(name) || FfdMossPatcher.isTarget(transformedName)) {
			byte[] patched = FfdMossPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Added deepslate, tuff and gravel to FFD bonemeal moss spread.");
			}
			return patched;
		}
		if (VillageScannerPatcher.isTarget(name) || VillageScannerPatcher.isTarget(transformedName)) {
			byte[] patched = VillageScannerPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Installed village search compatibility: " + transformedName);
			}
			return patched;
		}
		if (DankControlsPatcher.isTarget(name) || DankControlsPatcher.isTarget(transformedName)) {
			byte[] patched = DankControlsPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Installed Dank control synchronization: " + transformedName);
			}
			return patched;
		}
		// Also falls through: assigning patched to bytes lets the HbmNegativeGui branch below work
		// on the claim-patched class when both match.
		if (HbmClaimPatcher.isTarget(name) || HbmClaimPatcher.isTarget(transformedName)) {
			byte[] patched = HbmClaimPatcher.patch(bytes);
			if (patched != bytes) {
				System.out.println("[BeanUtils] Installed HBM claim explosion protection: " + transformedName);
			}
			bytes = patched;
		}
		if (HbmNegativeGuiPatcher.isTarget(name) || HbmNegativeGuiPatcher.isTarget(transformedName)) {
			// Any RuntimeException here is rethrown as IllegalStateException, so the class fails
			// to load rather than loading without its extended-height routing.
			try {
				byte[] patched = HbmNegativeGuiPatcher.patch(bytes);
				if (patched != bytes) {
					System.out.println("[BeanUtils] Installed HBM extended-height GUI routing: " + transformedName);
				}
				return patched;
			} catch (RuntimeException error) {
				throw new IllegalStateException("Cannot safely install HBM extended-height GUI routing", error);
			}
		}
		if ("com/fuzs/enchantinginfuser/client/gui/screens/inventory/GuiInfuser$ScrollingList".replace('/', '.').equals(name)
			|| "com/fuzs/enchantinginfuser/client/gui/screens/inventory/GuiInfuser$ScrollingList".replace('/', '.').equals(transformedName)) {
			// Unlike the HBM branch, a failure here is not fatal: the error goes to stderr and the
			// class loads unmodified.
			try {
				byte[] patched = InfuserScrollPatcher.patch(bytes);
				if (patched != bytes) System.out.println("[BeanUtils] Installed Enchanting Infuser scroll-bounds guard.");
				return patched;
			} catch (RuntimeException error) {
				System.err.println("[BeanUtils] Unsupported Enchanting Infuser scrolling layout; leaving original class: "
					+ error);
				return bytes;
			}
		}
		// Two InfinityLib classes share one patcher, so four name comparisons feed this branch.
		if ("com/infinityraider/infinitylib/render/item/BakedInfItemSubModel".replace('/', '.').equals(name)
			|| "com/infinityraider/infinitylib/render/item/BakedInfItemSubModel".replace('/', '.').equals(transformedName)
			|| "com/infinityraider/infinitylib/render/tessellation/TessellatorBakedQuad".replace('/', '.').equals(name)
			|| "com/infinityraider/infinitylib/render/tessellation/TessellatorBakedQuad".replace('/', '.').equals(transformedName)) {
			byte[] patched = InfinityItemPatcher.patch(bytes);
			if (patched != bytes) System.out.println("[BeanUtils] Installed isolated InfinityLib item tessellation: " + transformedName);
			return patched;
		}
		// From here on, targets are written directly as dotted names with no replace step.
		if ("net.mx.eaddons.compat.IceAndFireCompat".equals(name)
			|| "net.mx.eaddons.compat.IceAndFireCompat".equals(transformedName)) {
			try {
				// A RuntimeException here aborts loading of this class, just as in the HBM GUI
				// branch.
				byte[] patched = EAddonsFrostPatcher.patchIfNeeded(
					bytes, ResourcePathTransformer.class.getClassLoader());
				// This branch logs both outcomes, so an unchanged class is still reported as
				// already compatible.
				System.out.println(patched == bytes
					? "[BeanUtils] Enigmatic Addons frost integration already compatible; unchanged."
					: "[BeanUtils] Installed Enigmatic Addons legacy Ice and Fire freeze compatibility.");
				return patched;
			} catch (RuntimeException error) {
				throw new IllegalStateException("Cannot install Enigmatic Addons frost compatibility fix", error);
			}
		}
		// The two flags are computed once and used twice: in the condition below, and to pick
		// which FfdStateIdPatcher entry point runs.
		boolean ffdIdCandidate = "xy177.farmersfuturedelight.api.WaterloggedBlockApi".equals(name)
			|| "xy177.farmersfuturedelight.api.WaterloggedBlockApi".equals(transformedName);
		// getResource only looks up the .class file and does not load or initialize the FFD class,
		// so no extra class loading starts inside this transformer.
		boolean reidIdCandidate = "org.dimdev.jeid.mixin.core.misc.MixinBlock".equals(name)
			|| "org.dimdev.jeid.mixin.core.misc.MixinBlock".equals(transformedName);
		// The REID side is only patched when the FFD API class is present.
		if (ffdIdCandidate
			|| (reidIdCandidate && ResourcePathTransformer.class.getClassLoader()
				.getResource("xy177/farmersfuturedelight/api/WaterloggedBlockApi.class") != null)) {
			try {
				// ffdIdCandidate takes precedence. For example, WaterloggedBlockApi goes to
				// patchFfd, while MixinBlock reaches patchReid only when the FFD class file was
				// found above.
				byte[] patched = ffdIdCandidate ? FfdStateIdPatcher.patchFfd(bytes) : FfdStateIdPatcher.patchReid(bytes);
				if (patched != bytes) {
					System.out.println("[BeanUtils] Installed " + (ffdIdCandidate
						? "FFD/REID break-event alias codec."
						: "REID waterlogged break-event preservation."));
				}
				return patched;
			} catch (RuntimeException error) {
				throw new IllegalStateException("Cannot safely install FFD/REID break-event fix", error);
			}
		}
		if ("net.minecraft.client.resources.AbstractResourcePack".equals(name)
			|| "net.minecraft.client.resources.AbstractResourcePack".equals(transformedName)) {
			try {
				byte[] patched = ResourcePathPatcher.patch(bytes);
				// Both outcomes are logged: returning the same array means the formatter was
				// already optimized or was not recognized.
				System.out.println(patched == bytes
					? "[PridaVex Memory] Asset-path formatter already optimized or not recognized; unchanged."
					: "[PridaVex Memory] Replaced asset-path String.format with direct string construction.");
				return patched;
			} catch (RuntimeException exception) {
				// Keep the client usable if this class has an unexpected layout.
				System.err.println("[PridaVex Memory] Could not patch asset path; leaving original class: " + exception);
				return bytes;
			}
		}
		// Unmatched classes are returned as is, including bytes already changed by the
		// JustDireInventory or HbmClaim branches when nothing later matched.
		return bytes;
	}
}
