// Stand-in for Minecraft 1.12.2's DamageSource.
package net.minecraft.util;

public class DamageSource {
    public static final DamageSource field_76372_a = new DamageSource("inFire").func_76361_j();
    public final String field_76373_n;
    private boolean fire;

    public DamageSource(String type) { this.field_76373_n = type; }

    protected DamageSource func_76361_j() { fire = true; return this; }

    public boolean func_76347_k() { return fire; }
}
