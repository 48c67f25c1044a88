// Stand-in for MixinBooter's ILateMixinLoader: mixin configs for mods' classes, queued once mods are known.
package zone.rong.mixinbooter;

import java.util.List;

public interface ILateMixinLoader {
    List<String> getMixinConfigs();

    default boolean shouldMixinConfigQueue(Context context) { return true; }
}
