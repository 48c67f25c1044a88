// Test stand-in for Mod Director's installed mod.
package net.jan.moddirector.core.manage.install;

import java.nio.file.Path;

public record InstalledMod(Path getFile, boolean shouldInject) {
}
