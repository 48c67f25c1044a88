/*
 * Names two mixin configs and queues each one only when the mods it needs are present: the
 * Cyclic/AgriCraft config needs both cyclicmagic and agricraft, and the Meteor Charms config needs
 * nyx.
 */
package com.bean.beanutils;

import java.util.Arrays;
import java.util.List;

import zone.rong.mixinbooter.Context;
import zone.rong.mixinbooter.ILateMixinLoader;

/** The mixins that target mods' classes, queued by MixinBooter once the loaded mods are known. */
public final class LateMixinLoader implements ILateMixinLoader {
    @Override
    public List<String> getMixinConfigs() {
        return Arrays.asList(
                "mixins.beanutils.cyclicagricraft.json",
                "mixins.beanutils.meteorcharms.json");
    }

    @Override
    public boolean shouldMixinConfigQueue(Context context) {
        if ("mixins.beanutils.cyclicagricraft.json".equals(context.mixinConfig())) {
            return context.isModPresent("cyclicmagic") && context.isModPresent("agricraft");
        }
        if ("mixins.beanutils.meteorcharms.json".equals(context.mixinConfig())) {
            return context.isModPresent("nyx");
        }
        // Any config name not matched above is never queued, so a name added to getMixinConfigs
        // also needs its own check here.
        return false;
    }
}
