/*
 * Class transformer that passes a class to ModDirectorPatcher.patch when its raw or transformed
 * name is a target, then logs whether the patch took effect. Null bytes and non-target classes
 * pass through unchanged.
 */
package dev.pridavex.memory;

import net.minecraft.launchwrapper.IClassTransformer;

public final class ModDirectorEarlyTransformer implements IClassTransformer {
    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        if (bytes == null || !(ModDirectorPatcher.isTarget(name) || ModDirectorPatcher.isTarget(transformedName))) {
            return bytes;
        }

        byte[] patched = ModDirectorPatcher.patch(bytes);
        // A different array is taken to mean the patch was applied.
        if (patched != bytes) {
            System.out.println("[BeanUtils] Installed Mod Director same-launch discovery callback before tweaker startup.");
        } else {
            System.out.println("[BeanUtils] Mod Director callback already installed or its API layout is unsupported.");
        }
        return patched;
    }
}
