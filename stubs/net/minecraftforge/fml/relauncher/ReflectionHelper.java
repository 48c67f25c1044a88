// Stand-in for Forge's ReflectionHelper: finds a field under any of its names.
package net.minecraftforge.fml.relauncher;

import java.lang.reflect.Field;
import java.util.Arrays;

public class ReflectionHelper {
    public static Field findField(Class<?> owner, String... names) {
        for (String name : names) {
            try {
                Field field = owner.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException tryNext) {
            }
        }
        throw new IllegalStateException("No field " + Arrays.toString(names) + " in " + owner.getName());
    }
}
