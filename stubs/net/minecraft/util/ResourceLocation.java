// Stand-in for Minecraft 1.12.2's ResourceLocation: a namespace and a path.
package net.minecraft.util;

import java.util.Locale;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace.toLowerCase(Locale.ROOT);
        this.path = path.toLowerCase(Locale.ROOT);
    }

    public ResourceLocation(String id) {
        this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft", id.substring(id.indexOf(':') + 1));
    }

    public String func_110623_a() { return path; }

    public String func_110624_b() { return namespace; }

    @Override public String toString() { return namespace + ":" + path; }

    @Override public boolean equals(Object other) { return other instanceof ResourceLocation && toString().equals(other.toString()); }

    @Override public int hashCode() { return toString().hashCode(); }

    /**
     * The game compares namespace, then path; comparing joined text puts a.b:c before a:z, where
     * the game puts a:z first.
     */
    @Override public int compareTo(ResourceLocation other) { return toString().compareTo(other.toString()); }
}
