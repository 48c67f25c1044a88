// Stand-in for Simple Structure Scanner's StructureProviderRegistry: keeps the registered providers.
package com.simplestructurescanner.structure;

import java.util.ArrayList;
import java.util.List;

public final class StructureProviderRegistry {
    public static final List<AbstractStructureProvider> PROVIDERS = new ArrayList<>();

    private StructureProviderRegistry() {}

    public static void registerProvider(AbstractStructureProvider provider) { PROVIDERS.add(provider); }
}
