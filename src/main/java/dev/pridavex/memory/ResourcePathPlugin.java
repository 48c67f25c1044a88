/*
 * Serves as an FML coremod entry point for 1.12.2 and as an early mixin loader. Constructing it
 * runs two bootstrap installs, and it registers ResourcePathTransformer as its one ASM
 * transformer. It lists eight mixin configs, and shouldMixinConfigQueue decides per config, from
 * which mods are present, whether each is applied. The null returns declare no mod container,
 * setup class or access transformer.
 */
package dev.pridavex.memory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

import zone.rong.mixinbooter.Context;
import zone.rong.mixinbooter.IEarlyMixinLoader;

/**
 * SortingIndex places this plugin among other coremods by ascending index. TransformerExclusions
 * keeps classes in this package out of transformation, including the patchers themselves.
 */
@IFMLLoadingPlugin.Name("PridaVex Resource Path Memory Fix")
@IFMLLoadingPlugin.MCVersion("1.12.2")
@IFMLLoadingPlugin.SortingIndex(1002)
@IFMLLoadingPlugin.TransformerExclusions("dev.pridavex.memory")
public final class ResourcePathPlugin implements IFMLLoadingPlugin, IEarlyMixinLoader {
    /**
     * Both installs happen when FML constructs the plugin during coremod loading.
     */
    public ResourcePathPlugin() {
        ModDirectorEarlyBootstrap.install();
        ServerCoremodBootstrap.install();
    }

    @Override
    public String[] getASMTransformerClass() {
        return new String[] {
                "dev.pridavex.memory.ResourcePathTransformer"
        };
    }

    @Override
    public String getModContainerClass() {
        return null;
    }

    @Override
    public String getSetupClass() {
        return null;
    }

    @Override
    public void injectData(Map<String, Object> data) {
    }

    @Override
    public String getAccessTransformerClass() {
        return null;
    }

    @Override
    public List<String> getMixinConfigs() {
        return Arrays.asList(
                "mixins.beanutils.depthsffd.json",
                "mixins.beanutils.ffd_performance.json",
                "mixins.beanutils.ffd_world_type.json",
                "mixins.beanutils.kami.json",
                "mixins.beanutils.hbm_ffd.json",
                "mixins.beanutils.toolprogression.json",
                "mixins.beanutils.placement.json",
                "mixins.beanutils.flux.json");
    }

    @Override
    public boolean shouldMixinConfigQueue(Context context) {
        // The placement config is queued whatever mods are present.
        if ("mixins.beanutils.placement.json".equals(context.mixinConfig())) {
            return true;
        }
        if ("mixins.beanutils.ffd_performance.json".equals(context.mixinConfig())
                || "mixins.beanutils.ffd_world_type.json".equals(context.mixinConfig())) {
            return context.isModPresent("farmers_future_delight");
        }
        if ("mixins.beanutils.kami.json".equals(context.mixinConfig())) {
            return context.isModPresent("kami");
        }
        if ("mixins.beanutils.hbm_ffd.json".equals(context.mixinConfig())) {
            // This config needs both mods.
            return context.isModPresent("hbm") && context.isModPresent("farmers_future_delight");
        }
        if ("mixins.beanutils.toolprogression.json".equals(context.mixinConfig())) {
            return context.isModPresent("toolprogression");
        }
        if ("mixins.beanutils.flux.json".equals(context.mixinConfig())) {
            return context.isModPresent("fluxnetworks");
        }
        // This fallback covers the depthsffd config and any config not named above. Such a config
        // is queued only when farmers_future_delight is present and depthsupdate is absent.
        return context.isModPresent("farmers_future_delight") && !context.isModPresent("depthsupdate");
    }
}
